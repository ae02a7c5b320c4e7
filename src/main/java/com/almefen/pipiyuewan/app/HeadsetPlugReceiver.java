/*
 * Listens for a wired headset being plugged in or out and a Bluetooth headset connecting or
 * disconnecting, and posts HeadSetConnectStateChangeEvent with the new state.
 */
package com.almefen.pipiyuewan.app;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almefen.pipiyuewan.event.HeadSetConnectStateChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // "state" is 1 when plugged in, 0 when unplugged.
            if (intent.hasExtra("state")) {
                EventBus.getDefault().post(new HeadSetConnectStateChangeEvent(intent.getIntExtra("state", 0) == 1));
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                EventBus.getDefault().post(new HeadSetConnectStateChangeEvent(true));
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                EventBus.getDefault().post(new HeadSetConnectStateChangeEvent(false));
            }
        }
    }
}

/*
 * Carries a single dialogAction string, registered as "VA:RoomTipDialog" with the annotation's
 * default flags. encode and the byte[] constructor move it as UTF-8 JSON under the "dialogAction"
 * key. writeToParcel and the Parcel constructor move it as one parcel string.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room 提示感谢对话框消息
 */

@MessageTag("VA:RoomTipDialog")
public class RoomTipDialogMessage extends MessageContent {

    private String dialogAction; //html action 地址


    public String getDialogAction() {
        return dialogAction;
    }

    public void setDialogAction(String dialogAction) {
        this.dialogAction = dialogAction;
    }

    public static final Parcelable.Creator<RoomTipDialogMessage> CREATOR = new Parcelable.Creator<RoomTipDialogMessage>() {
        @Override
        public RoomTipDialogMessage createFromParcel(Parcel source) {
            return new RoomTipDialogMessage(source);
        }

        @Override
        public RoomTipDialogMessage[] newArray(int size) {
            return new RoomTipDialogMessage[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads exactly this one string back, so any added field must be
        // written and read in the same order.
        dest.writeString(this.dialogAction);
    }

    /**
     * Leaves dialogAction null until setDialogAction is called.
     */
    public RoomTipDialogMessage() {
    }

    /**
     * A missing key or malformed JSON leaves dialogAction null; the error is only logged.
     */
    public RoomTipDialogMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("dialogAction")) {
                this.setDialogAction(jsonObject.optString("dialogAction"));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }

    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // A null dialogAction is dropped by put, giving {}, which decodes back to null.
            jsonObj.put("dialogAction", this.getDialogAction());

        } catch (JSONException e) {
            RLog.e("RoomTipDialogMessage", "JSONException " + e.getMessage());
        }

        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }


    protected RoomTipDialogMessage(Parcel in) {
        this.dialogAction = in.readString();
    }

}

/*
 * After the base adapter returns a fragment, reads the fragment's private mSavedFragmentState by
 * reflection and sets that bundle's class loader to the one that loaded the fragment's class. Any
 * reflection failure is logged and the fragment is returned unchanged.
 */
package com.almefen.pipiyuewan.widgt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.util.Reflector;

/**
 * 重写FragmentStatePagerAdapter，为Fragment保存的状态设置Fragment自身的类加载器，避免恢复时的类加载错误
 */

public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        try {
            // The field name must match the support Fragment's private field; if it is absent, the
            // exception is caught below.
            Bundle savedState = (Bundle) Reflector.with(fragment).field("mSavedFragmentState").get();
            if (savedState != null) {
                savedState.setClassLoader(fragment.getClass().getClassLoader());
            }
        } catch (Exception e) {
            Log.e("Reflector", e.getMessage());
        }
        return fragment;
    }
}

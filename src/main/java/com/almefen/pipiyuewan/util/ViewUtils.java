/*
 * Shows, hides and removes popup components (fragments, mostly DialogFragments) by tag. Showing
 * brings back a hidden component of the same class under that tag, otherwise creates a new
 * instance of the class with the given arguments and returns it.
 */
package com.almefen.pipiyuewan.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ViewUtils {

    /**
     * A hidden instance of the same class under the tag is shown again with its old state, and
     * args are not applied to it; a visible one, or one of another class, is removed and replaced
     * by a new instance built with args. Each transaction uses commitAllowingStateLoss, so it does
     * not throw after state is saved, but the change may be lost on restore.
     */
    public static <T extends Fragment> Fragment showPopupComponent(Activity activity, FragmentManager manager,
                                                                   Bundle args, Class<T> clazz, String tag) {
        Fragment old = manager.findFragmentByTag(tag);
        if (old != null && old.getClass() == clazz && old.isHidden()) {
            manager.beginTransaction().show(old).commitAllowingStateLoss();
            // Undoes the dialog.hide() done by hideComponent, which the fragment show transaction
            // alone does not reverse.
            Dialog dialog = old instanceof DialogFragment ? ((DialogFragment) old).getDialog() : null;
            if (dialog != null) {
                dialog.show();
            }
            return old;
        }
        if (old != null) {
            manager.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        Fragment fragment = Fragment.instantiate(activity, clazz.getName(), args);
        // Dialog fragments are added without a container and draw in their own window; any other
        // fragment is placed over the activity's content view.
        if (fragment instanceof DialogFragment) {
            manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().add(android.R.id.content, fragment, tag).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Hides the component but keeps it, so showPopupComponent can bring it back; a null manager or
     * an unknown tag does nothing.
     */
    public static void hideComponent(Activity activity, FragmentManager manager, String tag) {
        Fragment fragment = manager == null ? null : manager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
        if (dialog != null) {
            dialog.hide();
        }
        manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    /**
     * Discards the instance, so the next show for this tag creates a new one.
     */
    public static void removeComponent(Activity activity, FragmentManager manager, String tag) {
        Fragment fragment = manager == null ? null : manager.findFragmentByTag(tag);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}

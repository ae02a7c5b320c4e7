/*
 * Content contract that DialogLinkManager.showDialog shows, then initializes.
 */
package com.almefen.pipiyuewan.voiceroom.widget.dialog;

import android.app.Dialog;

public interface IBaseDialog {

    int getLayoutResId();

    void init(Dialog dialog);

}

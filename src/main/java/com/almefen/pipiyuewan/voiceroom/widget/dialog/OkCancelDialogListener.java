/*
 * Button callbacks, each run after the dialog is dismissed.
 */
package com.almefen.pipiyuewan.voiceroom.widget.dialog;

public interface OkCancelDialogListener {

    void onOk();
    void onCancel();

}

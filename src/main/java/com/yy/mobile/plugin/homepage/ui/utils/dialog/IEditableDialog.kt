/*
 * Marks dialogs that have editable input; implementers report whether dismissing them should hide
 * the keyboard.
 */
package com.yy.mobile.plugin.homepage.ui.utils.dialog

import com.almefen.pipiyuewan.voiceroom.widget.dialog.IBaseDialog

interface IEditableDialog : IBaseDialog {

    /**
     * 会话取消或点击其他地方的时候是否需要隐藏键盘
     */
    fun needDismissHideSoftInput(): Boolean

}

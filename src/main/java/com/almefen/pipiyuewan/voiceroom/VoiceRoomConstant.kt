/*
 * Groups the string constants for voice room routing: path segments, plus marker keys for page
 * actions and dialogs.
 */
package com.almefen.pipiyuewan.voiceroom

object VoiceRoomConstant {

    /**
     * 房间跳转
     */
    const val ROOM_TAB = "/Room"

    /**
     * 页面跳转标记
     */
    const val ACTION_TAB = "Action"

    /**
     * 弹窗标记
     */
    const val AUTHORITY_TIP_DIALOG = "TipDialog"

    const val AUTHORITY_WEB_ACT_BAR = "WebActBar"

    /**
     * 跳转标签
     */
    const val ACTION_GOTO = "/Goto"

}

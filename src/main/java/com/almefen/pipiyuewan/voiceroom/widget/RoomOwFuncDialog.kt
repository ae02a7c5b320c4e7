/*
 * Builds the room owner's action menu on top of BasicControlDialog, adding one labelled, coloured
 * entry per addFuncItem call inside initFuncItem. Two pairs of entries are decided from
 * VoiceRoomCore's cached room info when the menu is built. One pair is unlock versus lock, chosen
 * by whether the room has a password. The other is open versus close public chat, chosen by
 * chatStatus. Actions that change server state call RoomService asynchronously and report the
 * outcome with toasts. Password changes then refresh room info through queryRoomInfoAsync. Every
 * entry calls dismissAllowingStateLoss right after starting its action, so the request callbacks
 * only show toasts and update core state.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.util.Base64
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.Base64Utils
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.RSAUtils
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.widgt.CommonInputDialog
import java.io.IOException

class RoomOwFuncDialog: BasicControlDialog() {

    companion object {

        /**
         * Fragment tag passed to showPopupComponent for this dialog.
         */
        const val TAG = "RoomOwFuncDialog"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager) {
            // The bundle stays empty because the menu reads everything it needs from VoiceRoomCore
            // while it is being built.
            val args = Bundle()
            ViewUtils.showPopupComponent(activity, manager, args, RoomOwFuncDialog::class.java, TAG)
        }

    }

    /**
     * Each conditional label is chosen once, when this runs, so later room changes show only after
     * the menu is opened again.
     */
    override fun initFuncItem() {
        addFuncItem("退出房間", "#00b4ff", View.OnClickListener {
            // Leaves the room through the core before finishing the hosting activity. A detached
            // dialog skips the finish.
            VoiceRoomCore.leaveRoom(null, 0L)
            activity?.finish()
            dismissAllowingStateLoss()
        })

        addFuncItem("修改房間信息", "#333333", View.OnClickListener {
            ActivityUtil.gotoEditRoomInfoPage(activity)
            dismissAllowingStateLoss()
        })

        // The == true comparison treats missing cached info as having no password, so the lock
        // entry is offered instead.
        if (VoiceRoomCore.cacheRoomInfo?.hasPassword() == true) {
            addFuncItem("房間解鎖", "#333333", View.OnClickListener {

                // Unlocking sends the password update for the current room at once, with no
                // confirmation step.
                RoomService.setRoomPassword(VoiceRoomCore.getCurrentRoomId(), "", object :RestRequestCallback{
                    override fun onFailure(e: IOException?) {
                        Logger.e(e, "setRoomPassword onFailure")
                        CommonToast.show("房間解鎖失敗,請稍後重試")
                    }

                    override fun onSuccess(responseBody: JSONObject?) {
                        // Success needs a non-null body with code 200. Otherwise the server's desc
                        // is toasted, which is null when the body itself is null.
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            CommonToast.show("房間解鎖成功")
                            // Refreshes the cached room info so that hasPassword reflects the
                            // change the next time this menu is built.
                            VoiceRoomCore.queryRoomInfoAsync(null)
                        } else {
                            CommonToast.show(responseBody?.getString("desc"))
                        }
                    }

                })

                dismissAllowingStateLoss()
            })
        } else {
            addFuncItem("房間加鎖", "#333333", View.OnClickListener {
                CommonInputDialog.show(activity!!, activity!!.supportFragmentManager, "請設置房間密碼", "在此輸入密碼", "取消", "確定", 2, object : CommonInputDialog.OnConfirmOrCancelListener {
                    override fun onConfirm(text: String): Boolean {
                        Logger.d("房間加鎖 onConfirm")

                        // onConfirm returns false after each validation toast and true once the
                        // request has been sent. Example: an 11-character "12345678901" fails the
                        // FP.length check, while "1234567890" passes.
                        if (FP.empty(text)) {
                            CommonToast.show("密碼不能為空")
                            return false
                        }

                        if (FP.length(text) > 10) {
                            CommonToast.show("密碼最多10位")
                            return false
                        }

                        // The RSA public key is initialised lazily, on first use.
                        if (RSAUtils.publicKey == null) {
                            RSAUtils.initPublicKey()
                        }

                        // The password is UTF-8 encoded by toByteArray, RSA-encrypted, then
                        // Base64-encoded with Base64.DEFAULT, so RoomService receives only the
                        // encoded ciphertext.
                        val enStr = RSAUtils.encrypt(RSAUtils.publicKey, text.toByteArray())

                        RoomService.setRoomPassword(VoiceRoomCore.getCurrentRoomId(), Base64Utils.encodeToString(enStr, Base64.DEFAULT), object :RestRequestCallback{
                            override fun onFailure(e: IOException?) {
                                Logger.e(e, "setRoomPassword onFailure")
                                CommonToast.show("房間加鎖失敗,請稍後重試")
                            }

                            override fun onSuccess(responseBody: JSONObject?) {
                                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                    CommonToast.show("房間加鎖成功")
                                    VoiceRoomCore.queryRoomInfoAsync(null)
                                } else {
                                    CommonToast.show(responseBody?.getString("desc"))
                                }
                            }

                        })

                        return true
                    }

                    override fun onCancel() {
                        Logger.d("房間加鎖 onCancel")

                    }

                })

                // This menu closes right after opening the input dialog. The confirm callback uses
                // only static helpers and the input text, not this dialog.
                dismissAllowingStateLoss()
            })
        }

        addFuncItem("設置管理員", "#333333", View.OnClickListener {
            // The manager-mode selection dialog opens only while this dialog is still attached to
            // an activity.
            activity?.let {
                AddManagerModeSelectDialog.show(activity!!, activity!!.supportFragmentManager)
            }
            dismissAllowingStateLoss()
        })

        // When chatStatus is 2, the menu offers to open public chat. Any other value, or no cached
        // info, offers to close it.
        if (VoiceRoomCore.cacheRoomInfo?.chatStatus == 2) {
            addFuncItem("開啟公屏", "#333333", View.OnClickListener {
                // The boolean passed to lockRoomChat is false to open chat and true to close it.
                // Unlike the password entries, no room info refresh follows.
                RoomService.lockRoomChat(VoiceRoomCore.getCurrentRoomId(), false, object : RestRequestCallback {
                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            CommonToast.show("開啟公屏成功")
                        } else {
                            CommonToast.show(responseBody?.getString("desc"))
                        }
                    }

                    override fun onFailure(e: IOException?) {
                        Logger.e("openRoomChat onFailure", e)
                        CommonToast.show("服務器異常，開啟公屏失敗")
                    }
                })
                dismissAllowingStateLoss()
            })
        } else {
            addFuncItem("關閉公屏", "#333333", View.OnClickListener {
                RoomService.lockRoomChat(VoiceRoomCore.getCurrentRoomId(), true, object : RestRequestCallback {
                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            CommonToast.show("關閉公屏成功")
                        } else {
                            CommonToast.show(responseBody?.getString("desc"))
                        }
                    }

                    override fun onFailure(e: IOException?) {
                        Logger.e("openRoomChat onFailure", e)
                        CommonToast.show("服務器異常，關閉公屏失敗")
                    }
                })
                dismissAllowingStateLoss()
            })
        }
        // Cancel only dismisses, leaving room state untouched.
        addFuncItem("取消", "#999999", View.OnClickListener {
            dismissAllowingStateLoss()
        })
    }

}

/*
 * Shows a toast with the outcome of a request that sets or closes a room theme. A themeId of zero
 * counts as closing the theme, and every other value counts as setting one.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast

import java.io.IOException

class SetRoomThemeIdCallback(private val themeId: Int) : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "setRoomThemeId error", e)
        if (themeId != 0) {
            CommonToast.show("服務器異常，設置主題失敗")
        } else {
            CommonToast.show("服務器異常，關閉主題失敗")
        }
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Log.d("VoiceRoomCore", "setRoomThemeId result = ${responseBody?.toJSONString()}")
        // A null body or any code other than 200 gives the same failure toast as an IOException.
        // For example, themeId 3 with code 500 shows the set-theme failure text.
        if (responseBody?.getIntValue("code") == 200) {
            if (themeId != 0) {
                CommonToast.show("設置主題成功")
            } else {
                CommonToast.show("關閉主題成功")
            }
        } else {
            if (themeId != 0) {
                CommonToast.show("服務器異常，設置主題失敗")
            } else {
                CommonToast.show("服務器異常，關閉主題失敗")
            }
        }
    }
}

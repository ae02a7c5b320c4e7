/*
 * 订单提示消息: a tip about an order, shown centred in a private chat
 * by OrderTipsMessageItemProvider. Sent by the server as UTF-8 JSON; missing keys keep 0 or null.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value names this type on the wire; the flags keep the message in local storage and count
 * it toward unread.
 */
@MessageTag(value = "VA:OrderTips", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OrderTipsMessage extends MessageContent {
    private String msg; // 提示内容

    public OrderTipsMessage() {
    }

    /**
     * Decodes the bytes written by encode or sent by the server. A JSON error is logged and leaves
     * unread fields unset, while a msg already read survives a bad user value.
     */
    public OrderTipsMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("msg")) {
                setMsg(jsonObject.optString("msg"));
            }
            if (jsonObject.has("user")) {
                // getJSONObject throws when user is not an object, and the catch below absorbs
                // that.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("OrderTipsMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A null msg removes the key instead of writing null, so decoding leaves msg null
            // again.
            jsonObj.put("msg", getMsg());
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("OrderTipsMessage", "JSONException " + e.getMessage());
        }
        // UTF-8 on both sides, matching the decoding constructor.
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Same order as writeToParcel.
     */
    public OrderTipsMessage(Parcel in) {
        // Reads msg and then user info; changing this order without changing writeToParcel garbles
        // both.
        setMsg(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getMsg());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Parcelable.Creator<OrderTipsMessage> CREATOR = new Parcelable.Creator<OrderTipsMessage>() {

        @Override
        public OrderTipsMessage createFromParcel(Parcel source) {
            return new OrderTipsMessage(source);
        }

        @Override
        public OrderTipsMessage[] newArray(int size) {
            return new OrderTipsMessage[size];
        }
    };

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // User info is left out of the printed form.
        return "OrderTipsMessage{" +
                "msg='" + msg + '\'' +
                '}';
    }
}

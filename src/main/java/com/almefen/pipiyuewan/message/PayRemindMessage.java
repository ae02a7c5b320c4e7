/*
 * 订单支付提醒消息: reminds the user to pay an order (cost, the other side's avatar and a
 * text), drawn as a price card by PayRemindMessageItemProvider. Missing keys keep 0 or null.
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
 * Identified by this tag value; stored locally and counted as unread, like the order tips.
 */
@MessageTag(value = "VA:PayRemind", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PayRemindMessage extends MessageContent {
    /**
     * Stays 0 when the key is missing.
     */
    private double cost; // 订单金额
    private String avatar;
    private String msg;

    public PayRemindMessage() {
    }

    /**
     * Each key is read only when present, so missing ones keep their defaults. A JSON error stops
     * decoding at that point and keeps what was read before it.
     */
    public PayRemindMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("cost")) {
                // optDouble coerces a numeric string, so "12.5" gives 12.5, and it yields NaN for
                // a value it cannot read as a number.
                setCost(jsonObject.optDouble("cost"));
            }
            if (jsonObject.has("avatar")) {
                setAvatar(jsonObject.optString("avatar"));
            }
            if (jsonObject.has("msg")) {
                setMsg(jsonObject.optString("msg"));
            }
            if (jsonObject.has("user")) {
                // Throws when user is not an object; the cost, avatar and msg read above are kept.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("PayRemindMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject rejects a NaN or infinite cost with a JSONException, in which case
            // avatar, msg and user are left out of the bytes.
            jsonObj.put("cost", getCost());
            // A null avatar or msg removes its key, which decodes back to null.
            jsonObj.put("avatar", getAvatar());
            jsonObj.put("msg", getMsg());
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("PayRemindMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Same order as writeToParcel.
     */
    public PayRemindMessage(Parcel in) {
        // The order must match writeToParcel: cost, avatar, msg, then user info.
        setCost(ParcelUtils.readDoubleFromParcel(in));
        setAvatar(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getCost());
        ParcelUtils.writeToParcel(dest, getAvatar());
        ParcelUtils.writeToParcel(dest, getMsg());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Parcelable.Creator<PayRemindMessage> CREATOR = new Parcelable.Creator<PayRemindMessage>() {

        @Override
        public PayRemindMessage createFromParcel(Parcel source) {
            return new PayRemindMessage(source);
        }

        @Override
        public PayRemindMessage[] newArray(int size) {
            return new PayRemindMessage[size];
        }
    };

    /**
     * 0 when the reply had no cost, and NaN when its value could not be read as a number.
     */
    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // User info is not printed.
        return "PayRemindMessage{" +
                "cost=" + cost +
                ", avatar='" + avatar + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}

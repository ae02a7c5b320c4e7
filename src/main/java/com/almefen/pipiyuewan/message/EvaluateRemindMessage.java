/*
 * A Rong IM message tagged "VA:EvaluateRemind" with the counted and persisted flags, asking the
 * user to evaluate an order. It carries an order id, a cost, avatar and message strings, and the
 * UserInfo held by MessageContent. obtain builds outgoing messages. encode and the byte-array
 * constructor handle UTF-8 JSON, and writeToParcel with the Parcel constructor handle Parcel
 * transfer in one fixed order. EvaluateRemindMessageItemProvider reads the avatar, the message
 * text and the order id to draw the item and handle taps.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价提醒消息
 */
@MessageTag(value = "VA:EvaluateRemind", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class EvaluateRemindMessage extends MessageContent {

    private long orderId;

    private double cost;

    private String avatar;
    private String msg;

    @Override
    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();
        try {
            // User info is written under "user", which the byte constructor reads back.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
            // orderId and cost are always written, even as 0. org.json rejects a NaN or infinite
            // double, so such a cost throws at the next line. That skips avatar and msg, but the
            // user info already added stays.
            jsonObject.put("orderId", getOrderId());
            jsonObject.put("cost", getCost());
            // A null or empty avatar or msg is left out, so decoding leaves that field null.
            if (!TextUtils.isEmpty(getAvatar())) {
                jsonObject.putOpt("avatar", getAvatar());
            }
            if (!TextUtils.isEmpty(getMsg())) {
                jsonObject.putOpt("msg", getMsg());
            }
        } catch (JSONException e) {
            RLog.e("VAEvaluateRemindMessage", "JSONException " + e.getMessage());
        }

        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Protected, so callers outside the package or subclasses go through obtain or one of the
     * decoding constructors.
     */
    protected EvaluateRemindMessage() {
    }

    public static EvaluateRemindMessage obtain(long orderId, double cost, String avatar, String msg) {
        EvaluateRemindMessage message = new EvaluateRemindMessage();
        message.setOrderId(orderId);
        message.setCost(cost);
        message.setAvatar(avatar);
        message.setMsg(msg);
        return message;
    }

    /**
     * Each field is set only when its key is present; otherwise it keeps its default, 0 or null.
     */
    public EvaluateRemindMessage(byte[] data) {

        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("orderId")) {
                setOrderId(jsonObject.optLong("orderId"));
            }

            if (jsonObject.has("cost")) {
                // optDouble gives NaN when the value is not a number.
                setCost(jsonObject.optDouble("cost"));
            }

            if (jsonObject.has("avatar")) {
                setAvatar(jsonObject.optString("avatar"));
            }

            if (jsonObject.has("msg")) {
                setMsg(jsonObject.optString("msg"));
            }

            if (jsonObject.has("user")) {
                // getJSONObject throws when "user" is not an object. The catch below logs it, the
                // fields already set stay, and the user info stays unset.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The Parcel constructor reads in this same order: orderId, cost, avatar, msg, userInfo.
        ParcelUtils.writeToParcel(dest, getOrderId());
        ParcelUtils.writeToParcel(dest, getCost());
        ParcelUtils.writeToParcel(dest, getAvatar());
        ParcelUtils.writeToParcel(dest, getMsg());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public EvaluateRemindMessage(Parcel in) {

        setOrderId(ParcelUtils.readLongFromParcel(in));
        setCost(ParcelUtils.readDoubleFromParcel(in));
        setAvatar(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<EvaluateRemindMessage> CREATOR = new Creator<EvaluateRemindMessage>() {

        @Override
        public EvaluateRemindMessage createFromParcel(Parcel source) {
            return new EvaluateRemindMessage(source);
        }

        @Override
        public EvaluateRemindMessage[] newArray(int size) {
            return new EvaluateRemindMessage[size];
        }
    };

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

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
}

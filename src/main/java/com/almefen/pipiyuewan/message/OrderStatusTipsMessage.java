/*
 * A Rong IM message tagged "VA:OrderStatus" with the STATUS flag, carrying an order id string, an
 * optional Integer status and the sender UserInfo. It is built with obtain or the String
 * constructor, which set only the order id. encode and the byte-array constructor convert it to
 * and from UTF-8 JSON. writeToParcel and the Parcel constructor move orderId, status and userInfo
 * through a Parcel in that order.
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
 * 下单提醒消息
 */

@MessageTag(value = "VA:OrderStatus", flag = MessageTag.STATUS)
public class OrderStatusTipsMessage extends MessageContent {


    private String orderId;

    /**
     * An Integer, so that "not set" (null) differs from 0; encode leaves the key out when it is
     * null.
     */
    private Integer status;

    @Override
    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();

        try {
            // A null or empty order id is left out of the JSON, so decoding leaves it null.
            if (!TextUtils.isEmpty(getOrderId())) {
                jsonObject.put("orderId", getOrderId());
            }
            if (getStatus() != null) {
                jsonObject.put("status", getStatus());
            }
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("VAInformationNotificationMessage", "JSONException " + e.getMessage());
        }

        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected OrderStatusTipsMessage() {
    }

    /**
     * 实例化
     */
    public static OrderStatusTipsMessage obtain(String orderId) {
        OrderStatusTipsMessage model = new OrderStatusTipsMessage();
        model.setOrderId(orderId);
        return model;
    }

    public OrderStatusTipsMessage(byte[] data) {

        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("orderId")) {
                setOrderId(jsonObject.optString("orderId"));
            }

            if (jsonObject.has("status")) {
                // optInt gives 0 when the value is not a number, so such a status decodes as 0
                // rather than null.
                setStatus(jsonObject.optInt("status"));
            }

            if (jsonObject.has("user")) {
                // getJSONObject throws when "user" is not an object. The catch below logs it, and
                // orderId and status, already set, are kept.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeToParcel(dest, getOrderId());
        // Read back with the int reader in the Parcel constructor, so the write order orderId,
        // status, userInfo must stay in step with it.
        ParcelUtils.writeToParcel(dest, getStatus());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public OrderStatusTipsMessage(Parcel in) {

        setOrderId(ParcelUtils.readFromParcel(in));
        setStatus(ParcelUtils.readIntFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Does the same as obtain: it sets only the order id and leaves status and user info null.
     */
    public OrderStatusTipsMessage(String orderId) {
        setOrderId(orderId);
    }

    public static final Parcelable.Creator<OrderStatusTipsMessage> CREATOR = new Parcelable.Creator<OrderStatusTipsMessage>() {

        @Override
        public OrderStatusTipsMessage createFromParcel(Parcel source) {
            return new OrderStatusTipsMessage(source);
        }

        @Override
        public OrderStatusTipsMessage[] newArray(int size) {
            return new OrderStatusTipsMessage[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}

/*
 * 陪玩名片消息: a vactor's card (avatar, intro text, price and price unit) sent into a
 * private chat, drawn by VactorCardMessageItemProvider. Missing keys keep 0 or null.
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
 * The tag value is the wire type name; the order of the OR'ed flags makes no difference.
 */
@MessageTag(value = "VA:VactorCard", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VactorCardMessage extends MessageContent {
    private String avatar;
    private String msg; // 介绍
    /**
     * The price stays 0.0 when the key is absent.
     */
    private double price;
    private String unit; // 价格单位

    public VactorCardMessage() {
    }

    /**
     * Decodes the UTF-8 JSON body key by key; a missing key keeps its default, and a malformed
     * body keeps whatever was set before the exception.
     */
    public VactorCardMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("avatar")) {
                setAvatar(jsonObject.optString("avatar"));
            }
            if (jsonObject.has("msg")) {
                setMsg(jsonObject.optString("msg"));
            }
            if (jsonObject.has("price")) {
                // optDouble returns NaN when "price" is present but not numeric.
                setPrice(jsonObject.optDouble("price"));
            }
            if (jsonObject.has("unit")) {
                setUnit(jsonObject.optString("unit"));
            }
            if (jsonObject.has("user")) {
                // The user object is parsed by the MessageContent helper; a non-object value
                // throws into the catch after the other four fields are set.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("VactorCardMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * Writes the same keys the decoding constructor reads; null strings are dropped by put.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("avatar", getAvatar());
            jsonObj.put("msg", getMsg());
            // org.json refuses NaN or infinite doubles. For example, a price of NaN throws here,
            // so "unit" and "user" are never added and the body carries only avatar and msg.
            jsonObj.put("price", getPrice());
            jsonObj.put("unit", getUnit());
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("VactorCardMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Same order as writeToParcel.
     */
    public VactorCardMessage(Parcel in) {
        // Read types must line up with writeToParcel: string, string, double, string, then
        // UserInfo.
        setAvatar(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setPrice(ParcelUtils.readDoubleFromParcel(in));
        setUnit(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getAvatar());
        ParcelUtils.writeToParcel(dest, getMsg());
        ParcelUtils.writeToParcel(dest, getPrice());
        ParcelUtils.writeToParcel(dest, getUnit());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Android finds this creator by name when it unparcels the message.
     */
    public static final Parcelable.Creator<VactorCardMessage> CREATOR = new Parcelable.Creator<VactorCardMessage>() {

        @Override
        public VactorCardMessage createFromParcel(Parcel source) {
            return new VactorCardMessage(source);
        }

        @Override
        public VactorCardMessage[] newArray(int size) {
            return new VactorCardMessage[size];
        }
    };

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        // The user info is left out of this text.
        return "VactorCardMessage{" +
                "avatar='" + avatar + '\'' +
                ", msg='" + msg + '\'' +
                ", price=" + price +
                ", unit='" + unit + '\'' +
                '}';
    }
}

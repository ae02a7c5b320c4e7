/*
 * 全频道礼物横幅消息: a gift banner broadcast to every room, with the same fields as
 * RoomGiftStreamLightMessage; VoiceRoomCore posts it as a VoiceRoomAllChannelGiftBroEvent.
 * Missing keys keep 0 or null.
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
 * The tag value is the type name carried on the wire; the two flags make the SDK store the message
 * and count it as unread.
 */
@MessageTag(value = "VA:RoomAllChannelGift", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class RoomAllChannelGiftMessage extends MessageContent {
    private String nickFrom; // 送礼者昵称
    private String nickTo; // 收礼者昵称
    private int num; // 礼物数量
    private String gift; // 礼物名称
    private String icon; // 礼物icon 地址
    private int hit; // 点击礼物事件累加数字
    private long fromUid; // 送礼者uid
    private long toUid; // 接收者uid
    private String fromUserAvatar; // 送礼者头像
    private String toUserAvatar; // 接收者头像
    private long showTime; // 显示时长
    private String bannerBgResUrl; // 横幅背景地址

    public RoomAllChannelGiftMessage() {
    }

    /**
     * Decodes the UTF-8 JSON body. Each key is read only when it is present, so an absent key
     * leaves the field at 0 for numbers and null for strings.
     */
    public RoomAllChannelGiftMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        // Parsing stops at the first JSONException and keeps the fields already set. For example,
        // a body whose "user" is a string instead of an object has all twelve fields set and then
        // throws at getJSONObject, so the user info stays unset. A body that is not JSON at all
        // sets nothing.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("nickFrom")) {
                setNickFrom(jsonObject.optString("nickFrom"));
            }
            if (jsonObject.has("nickTo")) {
                setNickTo(jsonObject.optString("nickTo"));
            }
            if (jsonObject.has("num")) {
                // optInt gives 0 when the value cannot be read as a number.
                setNum(jsonObject.optInt("num"));
            }
            if (jsonObject.has("gift")) {
                setGift(jsonObject.optString("gift"));
            }
            if (jsonObject.has("icon")) {
                setIcon(jsonObject.optString("icon"));
            }
            if (jsonObject.has("hit")) {
                setHit(jsonObject.optInt("hit"));
            }
            if (jsonObject.has("fromUid")) {
                setFromUid(jsonObject.optLong("fromUid"));
            }
            if (jsonObject.has("toUid")) {
                setToUid(jsonObject.optLong("toUid"));
            }
            if (jsonObject.has("fromUserAvatar")) {
                setFromUserAvatar(jsonObject.optString("fromUserAvatar"));
            }
            if (jsonObject.has("toUserAvatar")) {
                setToUserAvatar(jsonObject.optString("toUserAvatar"));
            }
            if (jsonObject.has("showTime")) {
                setShowTime(jsonObject.optLong("showTime"));
            }
            if (jsonObject.has("bannerBgResUrl")) {
                setBannerBgResUrl(jsonObject.optString("bannerBgResUrl"));
            }
            // The user object is turned into UserInfo by the MessageContent helper; it is the only
            // key read with a throwing getter.
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("RoomAllChannelGiftMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * Writes all twelve fields under the same keys the decoding constructor reads, so encode and
     * decode round-trip. A null string field is left out because org.json's put with a null value
     * removes the key, and the decoder then keeps that field null.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("nickFrom", getNickFrom());
            jsonObj.put("nickTo", getNickTo());
            jsonObj.put("num", getNum());
            jsonObj.put("gift", getGift());
            jsonObj.put("icon", getIcon());
            jsonObj.put("hit", getHit());
            jsonObj.put("fromUid", getFromUid());
            jsonObj.put("toUid", getToUid());
            jsonObj.put("fromUserAvatar", getFromUserAvatar());
            jsonObj.put("toUserAvatar", getToUserAvatar());
            jsonObj.put("showTime", getShowTime());
            jsonObj.put("bannerBgResUrl", getBannerBgResUrl());
            // The user key is added only when the base class holds user info.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("RoomAllChannelGiftMessage", "JSONException " + e.getMessage());
        }
        // Even after a JSONException the keys put before the failure are still sent, as UTF-8
        // text.
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Same order as writeToParcel.
     */
    public RoomAllChannelGiftMessage(Parcel in) {
        // Each read must use the same type as the matching write: num and hit are ints, the two
        // uids and showTime are longs, and the rest are strings. A field added to one side but not
        // the other shifts every later read.
        setNickFrom(ParcelUtils.readFromParcel(in));
        setNickTo(ParcelUtils.readFromParcel(in));
        setNum(ParcelUtils.readIntFromParcel(in));
        setGift(ParcelUtils.readFromParcel(in));
        setIcon(ParcelUtils.readFromParcel(in));
        setHit(ParcelUtils.readIntFromParcel(in));
        setFromUid(ParcelUtils.readLongFromParcel(in));
        setToUid(ParcelUtils.readLongFromParcel(in));
        setFromUserAvatar(ParcelUtils.readFromParcel(in));
        setToUserAvatar(ParcelUtils.readFromParcel(in));
        setShowTime(ParcelUtils.readLongFromParcel(in));
        setBannerBgResUrl(ParcelUtils.readFromParcel(in));
        // UserInfo comes last and is rebuilt through its class, matching the final write of
        // getUserInfo.
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The overload ParcelUtils uses is chosen by the getter's static type, so changing a
        // field's type here also changes which read method the Parcel constructor needs.
        ParcelUtils.writeToParcel(dest, getNickFrom());
        ParcelUtils.writeToParcel(dest, getNickTo());
        ParcelUtils.writeToParcel(dest, getNum());
        ParcelUtils.writeToParcel(dest, getGift());
        ParcelUtils.writeToParcel(dest, getIcon());
        ParcelUtils.writeToParcel(dest, getHit());
        ParcelUtils.writeToParcel(dest, getFromUid());
        ParcelUtils.writeToParcel(dest, getToUid());
        ParcelUtils.writeToParcel(dest, getFromUserAvatar());
        ParcelUtils.writeToParcel(dest, getToUserAvatar());
        ParcelUtils.writeToParcel(dest, getShowTime());
        ParcelUtils.writeToParcel(dest, getBannerBgResUrl());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Android looks up this field by name to rebuild the message through the Parcel constructor.
     */
    public static final Parcelable.Creator<RoomAllChannelGiftMessage> CREATOR = new Parcelable.Creator<RoomAllChannelGiftMessage>() {

        @Override
        public RoomAllChannelGiftMessage createFromParcel(Parcel source) {
            return new RoomAllChannelGiftMessage(source);
        }

        @Override
        public RoomAllChannelGiftMessage[] newArray(int size) {
            return new RoomAllChannelGiftMessage[size];
        }
    };

    public String getNickFrom() {
        return nickFrom;
    }

    public void setNickFrom(String nickFrom) {
        this.nickFrom = nickFrom;
    }

    public String getNickTo() {
        return nickTo;
    }

    public void setNickTo(String nickTo) {
        this.nickTo = nickTo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public void setToUserAvatar(String toUserAvatar) {
        this.toUserAvatar = toUserAvatar;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public String getBannerBgResUrl() {
        return bannerBgResUrl;
    }

    public void setBannerBgResUrl(String bannerBgResUrl) {
        this.bannerBgResUrl = bannerBgResUrl;
    }

    /**
     * The user info is not part of this text.
     */
    @Override
    public String toString() {
        return "RoomAllChannelGiftMessage{" +
                "nickFrom='" + nickFrom + '\'' +
                ", nickTo='" + nickTo + '\'' +
                ", num=" + num +
                ", gift='" + gift + '\'' +
                ", icon='" + icon + '\'' +
                ", hit=" + hit +
                ", fromUid=" + fromUid +
                ", toUid=" + toUid +
                ", fromUserAvatar='" + fromUserAvatar + '\'' +
                ", toUserAvatar='" + toUserAvatar + '\'' +
                ", showTime=" + showTime +
                ", bannerBgResUrl='" + bannerBgResUrl + '\'' +
                '}';
    }
}

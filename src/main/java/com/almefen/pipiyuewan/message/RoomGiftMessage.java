/*
 * Carries a room gift event as RongCloud message content: sender and receiver nicknames and ids,
 * gift name, icon, unit, quantities, a display template, an animation URL and a gift-count string.
 * Instances are built with obtain, sent as UTF-8 JSON by encode and rebuilt by the byte[]
 * constructor, which also takes an optional "user" object into the user info. The Parcel path
 * writes all fourteen fields plus the user info, in an order different from the JSON order. The
 * Parcel constructor must mirror that order exactly.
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
 * The tag value identifies this content type on send and receive, and the flags mark it as counted
 * and persisted.
 */
@MessageTag(value = "VA:RoomGift", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomGiftMessage extends MessageContent {
    private String nickFrom;
    private String nickTo;
    private String unit;
    private int num;
    private String gift;
    private String icon;
    private int hit;
    private String template;
    private long fromUid;
    private long toUid;
    /**
     * Kept as a plain string beside the single toUid; nothing in this class parses it.
     */
    private String toUids;
    private String animationResUrl;
    private int count;
    /**
     * Passed through as an opaque string in both the JSON and the parcel; no map is built here.
     */
    private String giftCountMap;

    @Override
    public byte[] encode() {

        // Null strings are dropped by org.json put, while the int and long fields are always
        // written, so a decoded copy gets 0 for unset numbers either way.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("nickFrom", getNickFrom());
            jsonObj.put("nickTo", getNickTo());
            jsonObj.put("unit", getUnit());
            jsonObj.put("num", getNum());
            jsonObj.put("gift", getGift());
            jsonObj.put("icon", getIcon());
            jsonObj.put("template", getTemplate());
            jsonObj.put("hit", getHit());
            // The ids go in as JSON numbers and come back through optLong, so the full long range
            // round-trips.
            jsonObj.put("fromUid", getFromUid());
            jsonObj.put("toUid", getToUid());
            jsonObj.put("toUids", getToUids());
            jsonObj.put("animationResUrl", getAnimationResUrl());
            jsonObj.put("count", getCount());
            jsonObj.put("giftCountMap", getGiftCountMap());
        } catch (JSONException e) {
            RLog.e("RoomGiftMessage", "JSONException " + e.getMessage());
        }

        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Protected so that code elsewhere builds instances through obtain.
     */
    protected RoomGiftMessage() {
    }

    /**
     * Fills every field from the arguments in one call. The parameters are positional and several
     * share a type, so swapping num and hit, fromUid and toUid, or any two strings still compiles.
     */
    public static RoomGiftMessage obtain(String nickFrom, String nickTo, String unit, int num, String gift, String icon, String template,
                                         int hit, long fromUid, long toUid,
                                         String toUids, String animationResUrl, int count, String giftCountMap
    ) {
        RoomGiftMessage msg = new RoomGiftMessage();
        msg.setNickFrom(nickFrom);
        msg.setNickTo(nickTo);
        msg.setUnit(unit);
        msg.setNum(num);
        msg.setGift(gift);
        msg.setIcon(icon);
        msg.setTemplate(template);
        msg.setHit(hit);
        msg.setFromUid(fromUid);
        msg.setToUid(toUid);
        msg.setToUids(toUids);
        msg.setAnimationResUrl(animationResUrl);
        msg.setCount(count);
        msg.setGiftCountMap(giftCountMap);
        return msg;

    }

    /**
     * Every key is optional, and a missing key leaves its field at null or 0. The checks run in
     * order, so if "user" holds something that is not an object, getJSONObject throws. The catch
     * then leaves fromUid through giftCountMap unset, while nickFrom through hit are kept.
     */
    public RoomGiftMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("nickFrom"))
                this.setNickFrom(jsonObject.optString("nickFrom"));
            if (jsonObject.has("nickTo"))
                this.setNickTo(jsonObject.optString("nickTo"));
            if (jsonObject.has("unit"))
                this.setUnit(jsonObject.optString("unit"));
            // optInt gives 0 for a value that is neither a number nor a numeric string; hit and
            // count behave the same way.
            if (jsonObject.has("num"))
                this.setNum(jsonObject.optInt("num"));
            if (jsonObject.has("gift"))
                this.setGift(jsonObject.optString("gift"));
            if (jsonObject.has("icon"))
                this.setIcon(jsonObject.optString("icon"));
            if (jsonObject.has("template"))
                this.setTemplate(jsonObject.optString("template"));
            if (jsonObject.has("hit"))
                this.setHit(jsonObject.optInt("hit"));
            if (jsonObject.has("user"))
                this.setUserInfo(this.parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            if (jsonObject.has("fromUid"))
                this.setFromUid(jsonObject.optLong("fromUid"));
            if (jsonObject.has("toUid"))
                this.setToUid(jsonObject.optLong("toUid"));
            if (jsonObject.has("toUids"))
                this.setToUids(jsonObject.optString("toUids"));
            if (jsonObject.has("animationResUrl"))
                this.setAnimationResUrl(jsonObject.optString("animationResUrl"));
            if (jsonObject.has("count"))
                this.setCount(jsonObject.optInt("count"));
            if (jsonObject.has("giftCountMap"))
                this.setGiftCountMap(jsonObject.optString("giftCountMap"));
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }

    }

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<RoomGiftMessage> CREATOR = new Parcelable.Creator<RoomGiftMessage>() {
        public RoomGiftMessage createFromParcel(Parcel source) {
            return new RoomGiftMessage(source);
        }

        public RoomGiftMessage[] newArray(int size) {
            return new RoomGiftMessage[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Write order: nickFrom, nickTo, gift, icon, unit, num, hit, template, fromUid, toUid, toUids,
     * animationResUrl, count, giftCountMap, then the user info. It differs from the JSON key
     * order; only the Parcel constructor's read order must match it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getNickFrom());
        ParcelUtils.writeToParcel(dest, this.getNickTo());
        ParcelUtils.writeToParcel(dest, this.getGift());
        ParcelUtils.writeToParcel(dest, this.getIcon());
        ParcelUtils.writeToParcel(dest, this.getUnit());
        ParcelUtils.writeToParcel(dest, this.getNum());
        ParcelUtils.writeToParcel(dest, this.getHit());
        ParcelUtils.writeToParcel(dest, this.getTemplate());
        ParcelUtils.writeToParcel(dest, this.getFromUid());
        ParcelUtils.writeToParcel(dest, this.getToUid());
        ParcelUtils.writeToParcel(dest, this.getToUids());
        ParcelUtils.writeToParcel(dest, this.getAnimationResUrl());
        ParcelUtils.writeToParcel(dest, this.getCount());
        ParcelUtils.writeToParcel(dest, this.getGiftCountMap());
        // The user info goes last and is read back as a UserInfo in the final step of the Parcel
        // constructor.
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    /**
     * Reads each value with the reader that matches how it was written: plain reads for strings,
     * readIntFromParcel for num, hit and count, and readLongFromParcel for the two ids. A
     * reordered or mismatched read shifts every later field.
     */
    public RoomGiftMessage(Parcel in) {
        this.setNickFrom(ParcelUtils.readFromParcel(in));
        this.setNickTo(ParcelUtils.readFromParcel(in));
        this.setGift(ParcelUtils.readFromParcel(in));
        this.setIcon(ParcelUtils.readFromParcel(in));
        this.setUnit(ParcelUtils.readFromParcel(in));
        this.setNum(ParcelUtils.readIntFromParcel(in));
        this.setHit(ParcelUtils.readIntFromParcel(in));
        this.setTemplate(ParcelUtils.readFromParcel(in));
        this.setFromUid(ParcelUtils.readLongFromParcel(in));
        this.setToUid(ParcelUtils.readLongFromParcel(in));
        this.setToUids(ParcelUtils.readFromParcel(in));
        this.setAnimationResUrl(ParcelUtils.readFromParcel(in));
        this.setCount(ParcelUtils.readIntFromParcel(in));
        this.setGiftCountMap(ParcelUtils.readFromParcel(in));
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public String getGiftCountMap() {
        return giftCountMap;
    }

    public void setGiftCountMap(String giftCountMap) {
        this.giftCountMap = giftCountMap;
    }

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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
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

    public String getToUids() {
        return toUids;
    }

    public void setToUids(String toUids) {
        this.toUids = toUids;
    }

    public String getAnimationResUrl() {
        return animationResUrl;
    }

    public void setAnimationResUrl(String animationResUrl) {
        this.animationResUrl = animationResUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Lists all fourteen fields for logging, but not the user info.
     */
    @Override
    public String toString() {
        return "RoomGiftMessage{" +
                "nickFrom='" + nickFrom + '\'' +
                ", nickTo='" + nickTo + '\'' +
                ", num=" + num +
                ", gift='" + gift + '\'' +
                ", icon='" + icon + '\'' +
                ", hit=" + hit +
                ", fromUid=" + fromUid +
                ", toUid=" + toUid +
                ", toUids='" + toUids + '\'' +
                ", animationResUrl='" + animationResUrl + '\'' +
                ", count=" + count +
                ", unit='" + unit + '\'' +
                ", template='" + template + '\'' +
                ", giftCountMap='" + giftCountMap + '\'' +
                '}';
    }
}

/*
 * Holds a room banner notice (a title, a display time and two resource URLs) as RongCloud message
 * content, and converts it in two directions. encode and the byte[] constructor turn it to and
 * from UTF-8 JSON for sending. writeToParcel, the Parcel constructor and CREATOR carry it across
 * Android parcels. Each pair must agree: the JSON keys must match, and the parcel fields must be
 * read in the order they are written.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value names this content type for the library's message registry, and the flags mark
 * such messages as counted and persisted.
 */
@MessageTag(value = "VA:RoomBannerNotice", flag = MessageTag.ISCOUNTED|MessageTag.ISPERSISTED)
public class RoomBannerNoticeMessage  extends MessageContent {
    private String title;
    private int showTime;
    private String bannerBgResUrl;
    private String animationResUrl;
    /**
     * Leaves every string null and showTime 0 until the setters run.
     */
    public RoomBannerNoticeMessage() {
    }

    /**
     * Rebuilds the fields from the JSON that encode writes. A missing key leaves its field at the
     * default, and malformed JSON is only logged, so the object still comes back with defaults.
     * For example, {"title":"Hi","showTime":5} gives title "Hi", showTime 5 and both URLs null.
     */
    public RoomBannerNoticeMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("title"))
                this.setTitle(jsonObject.optString("title"));
            // optInt yields 0 when the value is neither a number nor a numeric string.
            if (jsonObject.has("showTime"))
                this.setShowTime(jsonObject.optInt("showTime"));
            if (jsonObject.has("bannerBgResUrl"))
                this.setBannerBgResUrl(jsonObject.optString("bannerBgResUrl"));
            if (jsonObject.has("animationResUrl"))
                this.setAnimationResUrl(jsonObject.optString("animationResUrl"));
        } catch (JSONException e) {
            RLog.e("RoomBannerNoticeMessage", "JSONException " + e.getMessage());
        }

    }
    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            // org.json removes the key when put is given null, so unset strings are left out of
            // the JSON and a decoded copy keeps them null.
            jsonObj.put("title", this.getTitle());
            jsonObj.put("showTime", this.getShowTime());
            jsonObj.put("bannerBgResUrl", this.getBannerBgResUrl());
            jsonObj.put("animationResUrl", this.getAnimationResUrl());
        } catch (JSONException e) {
            RLog.e("RoomBannerNoticeMessage", "JSONException " + e.getMessage());
        }

        // UTF-8 here matches the charset the byte[] constructor decodes with.
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Must read in exactly the order writeToParcel writes: title, showTime, bannerBgResUrl,
     * animationResUrl.
     */
    protected RoomBannerNoticeMessage(Parcel in) {
        this.title = in.readString();
        this.showTime = in.readInt();
        this.bannerBgResUrl = in.readString();
        this.animationResUrl = in.readString();
    }

    public static final Creator<RoomBannerNoticeMessage> CREATOR = new Creator<RoomBannerNoticeMessage>() {
        @Override
        public RoomBannerNoticeMessage createFromParcel(Parcel source) {
            return new RoomBannerNoticeMessage(source);
        }

        @Override
        public RoomBannerNoticeMessage[] newArray(int size) {
            return new RoomBannerNoticeMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.showTime);
        dest.writeString(this.bannerBgResUrl);
        dest.writeString(this.animationResUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public String getBannerBgResUrl() {
        return bannerBgResUrl;
    }

    public void setBannerBgResUrl(String bannerBgResUrl) {
        this.bannerBgResUrl = bannerBgResUrl;
    }

    public String getAnimationResUrl() {
        return animationResUrl;
    }

    public void setAnimationResUrl(String animationResUrl) {
        this.animationResUrl = animationResUrl;
    }

    @Override
    public String toString() {
        return "RoomBannerNoticeMessage{" +
                "title='" + title + '\'' +
                ", showTime=" + showTime +
                ", bannerBgResUrl='" + bannerBgResUrl + '\'' +
                ", animationResUrl='" + animationResUrl + '\'' +
                '}';
    }
}

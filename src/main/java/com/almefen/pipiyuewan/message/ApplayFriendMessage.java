/*
 * A Rong IM message tagged "VA:ApplayCmd" that carries one add-friend record: an id, the sender
 * and receiver uids, an int result, remark text and a creation time. The byte-array constructor
 * and encode convert it to and from UTF-8 JSON, where createTime is stored as epoch milliseconds.
 * The Parcel constructor and writeToParcel carry the same six fields in a fixed order through
 * ParcelUtils, and CREATOR rebuilds the message from a Parcel.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   :添加好友
 */

@MessageTag(value = "VA:ApplayCmd")
public class ApplayFriendMessage extends MessageContent {

    private long id;
    private long fromUid;
    private long toUid;
    private int result;
    private String remark;
    /**
     * Stays null until it is set from JSON, a Parcel or setCreateTime.
     */
    private Date createTime;

    public ApplayFriendMessage() {
    }

    /**
     * Each field is set only when its key is present. Missing numeric keys leave 0, and a missing
     * remark or createTime stays null.
     */
    public ApplayFriendMessage(byte[] bytes) {
        String jsonStr = new String(bytes, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("id")) {
                setId(jsonObject.optLong("id"));
            }
            if (jsonObject.has("fromUid")) {
                setFromUid(jsonObject.optLong("fromUid"));
            }
            if (jsonObject.has("toUid")) {
                setToUid(jsonObject.optLong("toUid"));
            }
            if (jsonObject.has("result")) {
                setResult(jsonObject.optInt("result"));
            }
            if (jsonObject.has("remark")) {
                setRemark(jsonObject.optString("remark"));
            }
            if (jsonObject.has("createTime")) {
                // The long is epoch milliseconds; for example, 0 becomes the epoch instant itself.
                long long_createTime = jsonObject.optLong("createTime");
                setCreateTime(new Date(long_createTime));
            }
        } catch (JSONException e) {
            // When the JSON is malformed, no setter has run yet, so every field keeps its default.
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * The fields are read in the order writeToParcel writes them: id, fromUid, toUid, result,
     * remark, createTime.
     */
    public ApplayFriendMessage(Parcel in) {
        setId(ParcelUtils.readLongFromParcel(in));
        setFromUid(ParcelUtils.readLongFromParcel(in));
        setToUid(ParcelUtils.readLongFromParcel(in));
        setResult(ParcelUtils.readIntFromParcel(in));
        setRemark(ParcelUtils.readFromParcel(in));
        setCreateTime(ParcelUtils.readDateFromParcel(in));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("id", getId());
            jsonObject.put("fromUid", getFromUid());
            jsonObject.put("toUid", getToUid());
            jsonObject.put("result", getResult());
            // org.json drops the key when put is given a null value, so a null remark is left out
            // and decodes back to null.
            jsonObject.put("remark", getRemark());
            // Omitted when createTime was never set, for example when the
            // received JSON had no createTime.
            if (getCreateTime() != null) {
                // Stored as epoch milliseconds so that the byte-array constructor can rebuild the
                // Date.
                jsonObject.put("createTime", getCreateTime().getTime());
            }
        } catch (JSONException e) {
            RLog.e("RoomGiftMessage", "JSONException " + e.getMessage());
        }
        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getId());
        ParcelUtils.writeToParcel(dest, getFromUid());
        ParcelUtils.writeToParcel(dest, getToUid());
        ParcelUtils.writeToParcel(dest, getResult());
        ParcelUtils.writeToParcel(dest, getRemark());
        ParcelUtils.writeToParcel(dest, getCreateTime());
    }

    public static final Parcelable.Creator<ApplayFriendMessage> CREATOR = new Parcelable.Creator<ApplayFriendMessage>() {
        @Override
        public ApplayFriendMessage createFromParcel(Parcel source) {
            return new ApplayFriendMessage(source);
        }

        @Override
        public ApplayFriendMessage[] newArray(int size) {
            return new ApplayFriendMessage[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreateTime() {
         return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}

/*
 * 进房消息: a user entering a voice room. The template holds "$A" where
 * VoiceRoomEntryMessageItemProvider puts the nick. Missing keys keep 0 or null.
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
 * The tag value is the wire type name; the flags make the SDK store the message and count it as
 * unread.
 */
@MessageTag(value = "VA:VoiceRoomEntry", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceRoomEntryMessage extends MessageContent {
    private String nick; // 进房者昵称
    private String template; // 显示模板

    public VoiceRoomEntryMessage() {
    }

    /**
     * Decodes the UTF-8 JSON body. A missing key leaves that field null, and a missing template
     * later renders as an empty line.
     */
    public VoiceRoomEntryMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("nick")) {
                setNick(jsonObject.optString("nick"));
            }
            // The template may hold "$A" as the slot for the nick; other text passes through
            // unchanged.
            if (jsonObject.has("template")) {
                setTemplate(jsonObject.optString("template"));
            }
            // The user object is parsed by the MessageContent helper. A non-object value throws,
            // the catch logs it, and nick and template keep what was already read.
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("VoiceRoomEntryMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * Writes the keys the decoding constructor reads. A null nick or template is dropped because
     * put with null removes the key, and decoding then leaves it null again.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("nick", getNick());
            jsonObj.put("template", getTemplate());
            // The user key is added only when the base class holds user info.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("VoiceRoomEntryMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Same order as writeToParcel.
     */
    public VoiceRoomEntryMessage(Parcel in) {
        // Read order must mirror writeToParcel: nick, then template, then UserInfo.
        setNick(ParcelUtils.readFromParcel(in));
        setTemplate(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getNick());
        ParcelUtils.writeToParcel(dest, getTemplate());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Android finds this creator by name to rebuild the message through the Parcel constructor.
     */
    public static final Parcelable.Creator<VoiceRoomEntryMessage> CREATOR = new Parcelable.Creator<VoiceRoomEntryMessage>() {

        @Override
        public VoiceRoomEntryMessage createFromParcel(Parcel source) {
            return new VoiceRoomEntryMessage(source);
        }

        @Override
        public VoiceRoomEntryMessage[] newArray(int size) {
            return new VoiceRoomEntryMessage[size];
        }
    };

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    @Override
    public String toString() {
        // The user info is left out of this text.
        return "VoiceRoomEntryMessage{" +
                "nick='" + nick + '\'' +
                ", template='" + template + '\'' +
                '}';
    }
}

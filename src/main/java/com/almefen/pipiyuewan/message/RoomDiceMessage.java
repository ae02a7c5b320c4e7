/*
 * Carries a dice roll notice as RongCloud message content: a nickname, a dice value and a display
 * template. Callers build it with obtain, and encode sends it as UTF-8 JSON. The byte[]
 * constructor reads it back and also takes an optional "user" object into the sender's user info.
 * Across parcels only the three strings travel, in the order nick, dice, template.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value identifies this content type when messages are sent and received, and the flags
 * mark it as counted and persisted.
 */
@MessageTag(value = "VA:RoomDice", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomDiceMessage extends MessageContent {
    private String nick;
    private String dice;
    private String template;

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("nick", getNick());
            jsonObj.put("dice", getDice());
            jsonObj.put("template", getTemplate());
        } catch (JSONException e) {
            RLog.e("RoomDiceMessage", "JSONException " + e.getMessage());
        }

        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Protected so that code elsewhere builds instances through obtain.
     */
    protected RoomDiceMessage() {
    }

    public static RoomDiceMessage obtain(String nick,String dice,String template){
        RoomDiceMessage msg = new RoomDiceMessage();
        msg.setNick(nick);
        msg.setDice(dice);
        msg.setTemplate(template);
        return msg;

    }

    /**
     * Each key is optional, and a missing one leaves its field null. Because "user" is checked
     * last, a getJSONObject failure on a non-object value is caught only after nick, dice and
     * template are already set.
     */
    public RoomDiceMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("nick"))
                this.setNick(jsonObject.optString("nick"));
            if (jsonObject.has("dice"))
                this.setDice(jsonObject.optString("dice"));
            if (jsonObject.has("template"))
                this.setTemplate(jsonObject.optString("template"));
            if (jsonObject.has("user"))
                this.setUserInfo(this.parseJsonToUserInfo(jsonObject.getJSONObject("user")));
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }

    }
    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<RoomDiceMessage> CREATOR = new Parcelable.Creator<RoomDiceMessage>() {
        public RoomDiceMessage createFromParcel(Parcel source) {
            return new RoomDiceMessage(source);
        }

        public RoomDiceMessage[] newArray(int size) {
            return new RoomDiceMessage[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads these back in the same order, so the two must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getNick());
        ParcelUtils.writeToParcel(dest, this.getDice());
        ParcelUtils.writeToParcel(dest, this.getTemplate());
    }

    public RoomDiceMessage(Parcel in) {
        this.setNick(ParcelUtils.readFromParcel(in));
        this.setDice(ParcelUtils.readFromParcel(in));
        this.setTemplate(ParcelUtils.readFromParcel(in));
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDice() {
        return dice;
    }

    public void setDice(String dice) {
        this.dice = dice;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}

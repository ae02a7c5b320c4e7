/*
 * Wraps one webAction string as a room message under "VA:RoomWebAction", with no flags given in
 * the annotation. The value moves as UTF-8 JSON under the key "webAction" through encode and the
 * byte[] constructor. It moves as a single parcel string through writeToParcel and the protected
 * Parcel constructor, which CREATOR calls.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间web 消息
 */

@MessageTag("VA:RoomWebAction")
public class RoomWebActionMessage extends MessageContent {

    private String webAction; //html action 地址


    public String getWebAction() {
        return webAction;
    }

    public void setWebAction(String webAction) {
        this.webAction = webAction;
    }

    public static final Parcelable.Creator<RoomWebActionMessage> CREATOR = new Parcelable.Creator<RoomWebActionMessage>() {
        @Override
        public RoomWebActionMessage createFromParcel(Parcel source) {
            return new RoomWebActionMessage(source);
        }

        @Override
        public RoomWebActionMessage[] newArray(int size) {
            return new RoomWebActionMessage[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads just this one string.
        dest.writeString(this.webAction);
    }


    /**
     * Without the key, or on a JSON error that is only logged, webAction stays null.
     */
    public RoomWebActionMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("webAction")) {
                this.setWebAction(jsonObject.optString("webAction"));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }

    }

    /**
     * webAction stays null until setWebAction is called.
     */
    public RoomWebActionMessage() {
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // put drops the key when webAction is null, so the payload is then {} and decodes to a
            // null webAction.
            jsonObj.put("webAction", this.getWebAction());

        } catch (JSONException e) {
            RLog.e("RoomWebActMessage", "JSONException " + e.getMessage());
        }

        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }


    protected RoomWebActionMessage(Parcel in) {
        this.webAction = in.readString();
    }

}

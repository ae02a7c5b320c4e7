/*
 * A plain room chat message holding the sender's nickname, uid and text, registered as
 * "VA:RoomText", stored and counted toward unread. encode writes nick, msg and uid as UTF-8 JSON,
 * first turning every [/uHEX] code in msg into the character it names. The byte[] constructor
 * reads those keys plus an optional "user" object and converts nothing back. The parcel pair
 * copies uid, nick, msg and user info unchanged.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间内普通文本消息
 */

@MessageTag(value = "VA:RoomText", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class RoomTextMessage extends MessageContent {
    private String nick;
    private String msg;
    private long uid;

    public static final Parcelable.Creator<RoomTextMessage> CREATOR = new Parcelable.Creator<RoomTextMessage>() {

        @Override
        public RoomTextMessage createFromParcel(Parcel source) {
            return new RoomTextMessage(source);
        }

        @Override
        public RoomTextMessage[] newArray(int size) {
            return new RoomTextMessage[size];
        }
    };

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("nick", getNick());
            // Only the encoded copy is converted; getMsg keeps returning the text with its codes.
            jsonObj.put("msg", getEmotion(getMsg()));
            jsonObj.put("uid", getUid());
        } catch (JSONException e) {
            RLog.e("RoomTextMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Protected, so code outside this package that is not a subclass has to use obtain.
     */
    protected RoomTextMessage() {
    }

    public static RoomTextMessage obtain(long uid,String nick,String msg){
        RoomTextMessage message = new RoomTextMessage();
        message.setNick(nick);
        message.setUid(uid);
        message.setMsg(msg);
        return message;
    }

    /**
     * Absent keys leave uid at 0 and the strings null. A JSON error is logged and skips every key
     * after it.
     */
    public RoomTextMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("uid")) {
                setUid((jsonObject.optLong("uid")));
            }

            if (jsonObject.has("msg")) {
                setMsg(jsonObject.optString("msg"));
            }

            if (jsonObject.has("nick")) {
                setNick(jsonObject.optString("nick"));
            }

            if (jsonObject.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getUid());
        ParcelUtils.writeToParcel(dest, this.getNick());
        ParcelUtils.writeToParcel(dest, this.getMsg());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match writeToParcel: uid, nick, msg, then user info.
     */
    public RoomTextMessage(Parcel in) {
        this.setUid(ParcelUtils.readLongFromParcel(in));
        this.setNick(ParcelUtils.readFromParcel(in));
        this.setMsg(ParcelUtils.readFromParcel(in));
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


    /**
     * 将 [/uXXXX] 形式的十六进制码点替换为对应字符
     */
    private String getEmotion(String content){

        StringBuffer sb = new StringBuffer();
        // Example: "hi[/u1F600]" yields "hi" followed by the two UTF-16 chars of code point
        // 0x1F600.
        Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher matcher = pattern.matcher(content);
        while(matcher.find()){
            // A code point that is too large or invalid is kept as the original code text.
            String rep;
            try {
                // parseInt throws NumberFormatException past int range, for example FFFFFFFF, and
                // toChars throws above 0x10FFFF. Both extend IllegalArgumentException, so one
                // catch covers them.
                int x = Integer.parseInt(matcher.group(1), 16);
                rep = String.valueOf(Character.toChars(x));
            } catch (IllegalArgumentException e) {
                rep = matcher.group();
            }
            // quoteReplacement keeps a produced $ or backslash from being read as a group
            // reference; for example, [/u24] becomes a literal $.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }


    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}

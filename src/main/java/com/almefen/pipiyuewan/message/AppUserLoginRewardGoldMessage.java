/*
 * A Rong IM message tagged "VA:userLoginRewardGold" that carries two ints, a day count and a
 * free-coin amount. The byte-array constructor and encode convert it to and from UTF-8 JSON for
 * the wire. The Parcel constructor, writeToParcel and CREATOR move it through a Parcel. The Parcel
 * form depends on reading and writing in one fixed order: dayCount, then freeCoin.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 自定义消息体,用户登录奖励金币
 * */
@MessageTag(value = "VA:userLoginRewardGold")
public class AppUserLoginRewardGoldMessage extends MessageContent {

    private int dayCount;
    private int freeCoin;

    /**
     * Both fields stay 0 until set.
     */
    public AppUserLoginRewardGoldMessage() {
    }

    /**
    * 从消息中初始化
    * */
    public AppUserLoginRewardGoldMessage(byte[] data) {
        // Decoded as UTF-8 to match the bytes encode produces.
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing key leaves its field at 0, and optInt also gives 0 for a value that is not
            // a number. For example, {"dayCount":3} yields dayCount 3 and freeCoin 0.
            if (jsonObject.has("dayCount")) {
                setDayCount(jsonObject.optInt("dayCount"));
            }
            if (jsonObject.has("freeCoin")) {
                setFreeCoin(jsonObject.optInt("freeCoin"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. The parse fails before any setter runs, so both
            // fields stay 0.
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both keys are always written, even when their values are 0.
            jsonObject.put("dayCount", getDayCount());
            jsonObject.put("freeCoin", getFreeCoin());
        } catch (JSONException e) {
            RLog.e("UserLevelEnumDtoMessage", "JSONException " + e.getMessage());
        }
        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
    * 给消息赋值
    * */
    public AppUserLoginRewardGoldMessage(Parcel intentIn) {
        // The read order must match writeToParcel exactly; swapping the two lines would exchange
        // dayCount and freeCoin.
        setDayCount(ParcelUtils.readIntFromParcel(intentIn));
        setFreeCoin(ParcelUtils.readIntFromParcel(intentIn));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getDayCount());
        ParcelUtils.writeToParcel(dest, getFreeCoin());
    }

    public static final Creator<AppUserLoginRewardGoldMessage> CREATOR = new Creator<AppUserLoginRewardGoldMessage>() {

        @Override
        public AppUserLoginRewardGoldMessage createFromParcel(Parcel source) {
            return new AppUserLoginRewardGoldMessage(source);
        }

        @Override
        public AppUserLoginRewardGoldMessage[] newArray(int size) {
            return new AppUserLoginRewardGoldMessage[size];
        }
    };

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getFreeCoin() {
        return freeCoin;
    }

    public void setFreeCoin(int freeCoin) {
        this.freeCoin = freeCoin;
    }
}

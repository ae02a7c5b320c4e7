/*
 * 用户等级变更消息: tells the app that the user's level changed; VactorApplication then reloads the
 * user info. It carries no fields of its own.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "VA:UserLevelEnumDto")
public class UserLevelEnumDtoMessage extends MessageContent {

    public UserLevelEnumDtoMessage() {
    }

    /**
     * The body holds nothing to read.
     */
    public UserLevelEnumDtoMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return "{}".getBytes(StandardCharsets.UTF_8);
    }

    public UserLevelEnumDtoMessage(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<UserLevelEnumDtoMessage> CREATOR = new Parcelable.Creator<UserLevelEnumDtoMessage>() {

        @Override
        public UserLevelEnumDtoMessage createFromParcel(Parcel source) {
            return new UserLevelEnumDtoMessage(source);
        }

        @Override
        public UserLevelEnumDtoMessage[] newArray(int size) {
            return new UserLevelEnumDtoMessage[size];
        }
    };
}

/*
 * 账号封禁消息: tells the app that the account was locked; VactorApplication then logs out. It
 * carries no fields of its own.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "VA:UserLockedToExit")
public class UserLockedToExitMessage extends MessageContent {

    public UserLockedToExitMessage() {
    }

    /**
     * The body holds nothing to read.
     */
    public UserLockedToExitMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return "{}".getBytes(StandardCharsets.UTF_8);
    }

    public UserLockedToExitMessage(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<UserLockedToExitMessage> CREATOR = new Parcelable.Creator<UserLockedToExitMessage>() {

        @Override
        public UserLockedToExitMessage createFromParcel(Parcel source) {
            return new UserLockedToExitMessage(source);
        }

        @Override
        public UserLockedToExitMessage[] newArray(int size) {
            return new UserLockedToExitMessage[size];
        }
    };
}

/*
 * 接单通知消息: tells the app that an order was taken. It carries no fields of its own; only its
 * type is registered.
 */
package com.almefen.pipiyuewan.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "VA:TakeOrderInfo")
public class TakeOrderInfoMessage extends MessageContent {

    public TakeOrderInfoMessage() {
    }

    /**
     * The body holds nothing to read.
     */
    public TakeOrderInfoMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return "{}".getBytes(StandardCharsets.UTF_8);
    }

    public TakeOrderInfoMessage(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<TakeOrderInfoMessage> CREATOR = new Parcelable.Creator<TakeOrderInfoMessage>() {

        @Override
        public TakeOrderInfoMessage createFromParcel(Parcel source) {
            return new TakeOrderInfoMessage(source);
        }

        @Override
        public TakeOrderInfoMessage[] newArray(int size) {
            return new TakeOrderInfoMessage[size];
        }
    };
}

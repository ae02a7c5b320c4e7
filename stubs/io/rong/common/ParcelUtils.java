/*
 * Stand-in for the RongCloud IM SDK (io.rong.common): null-safe Parcel writing and reading of the
 * field types message contents carry. Each nullable value is written as a presence flag followed by
 * the value, so a read in the same order gives back exactly what was written (null included).
 */
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static void writeToParcel(Parcel out, Integer value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            out.writeInt(value);
        }
    }

    public static void writeToParcel(Parcel out, Long value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            out.writeLong(value);
        }
    }

    public static void writeToParcel(Parcel out, Double value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            out.writeDouble(value);
        }
    }

    public static void writeToParcel(Parcel out, Date value) {
        writeToParcel(out, value == null ? null : value.getTime());
    }

    public static void writeToParcel(Parcel out, Parcelable value) {
        out.writeParcelable(value, 0);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return in.readParcelable(cls.getClassLoader());
    }

    public static Integer readIntFromParcel(Parcel in) {
        return in.readInt() == 0 ? null : in.readInt();
    }

    public static Long readLongFromParcel(Parcel in) {
        return in.readInt() == 0 ? null : in.readLong();
    }

    public static Double readDoubleFromParcel(Parcel in) {
        return in.readInt() == 0 ? null : in.readDouble();
    }

    public static Date readDateFromParcel(Parcel in) {
        Long time = readLongFromParcel(in);
        return time == null ? null : new Date(time);
    }
}

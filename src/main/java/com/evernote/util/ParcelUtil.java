/*
 * Writes and reads nullable strings, booleans and dates on an Android Parcel, each behind a
 * one-byte flag: 1 means a value follows and 0 means none. The flag and the value are read by
 * position, so each read must match its write in type and order.
 */
package com.evernote.util;

import android.os.Parcel;

import java.util.Date;

public final class ParcelUtil {

    public static String readString(Parcel parcel) {
        return readStringWithDefault(parcel, null);
    }

    public static String readStringWithDefault(Parcel parcel, String str) {
        // Any flag other than 1 returns the default and consumes only the flag byte.
        if (1 == parcel.readByte()) {
            str = parcel.readString();
        }
        return str;
    }

    public static void writeString(Parcel dest, String val) {
        if (val == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(val);
        }
    }

    public static boolean readBoolean(Parcel parcel) {
        return 1 == parcel.readByte();
    }

    public static void writeBoolean(Parcel dest, boolean val) {
        dest.writeByte(val ? (byte) 1 : 0);
    }

    public static Date readDate(Parcel parcel) {
        if (readBoolean(parcel)) {
            return new Date(parcel.readLong());
        }
        return null;
    }

    public static void writeDate(Parcel dest, Date val) {
        writeBoolean(dest, val != null);
        if (val != null) {
            dest.writeLong(val.getTime());
        }
    }
}

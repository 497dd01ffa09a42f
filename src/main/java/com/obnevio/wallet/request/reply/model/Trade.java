package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * One transcription trade: what was converted, when, its conversion status (a ConvertStatus
 * value), the amount (seconds of audio) and the note it belongs to (accountId holds the note
 * guid).
 */
@Keep
public class Trade implements Parcelable {
    public String title;
    public int status;
    public long time;
    public long amount;
    public String accountId;

    public Trade() {
    }

    @Keep
    protected Trade(Parcel in) {
        title = in.readString();
        status = in.readInt();
        time = in.readLong();
        amount = in.readLong();
        accountId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(status);
        dest.writeLong(time);
        dest.writeLong(amount);
        dest.writeString(accountId);
    }

    public static final Creator<Trade> CREATOR = new Creator<Trade>() {
        @Override
        public Trade createFromParcel(Parcel in) {
            return new Trade(in);
        }

        @Override
        public Trade[] newArray(int size) {
            return new Trade[size];
        }
    };
}

/*
 * Carries a cipher text with its passphrase and hint as one immutable value that can be passed
 * between Android components through a Parcel. writeToParcel writes the three strings in field
 * order, and CREATOR reads them back in that same order to rebuild the request.
 */
package com.evernote.crypto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represent a decryption request, including passphrase and hint for the passphrase.
 */
public class DecryptionRequest implements Parcelable {
    public final String cipherText;
    public final String passphrase;
    public final String hint;

    public DecryptionRequest(String cipherText, String passphrase, String hint) {
        this.cipherText = cipherText;
        this.passphrase = passphrase;
        this.hint = hint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cipherText);
        dest.writeString(passphrase);
        dest.writeString(hint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DecryptionRequest> CREATOR = new Creator<DecryptionRequest>() {
        @Override
        public DecryptionRequest createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these three reads line up with the
            // cipherText, passphrase, hint order of writeToParcel.
            return new DecryptionRequest(source.readString(), source.readString(), source.readString());
        }

        @Override
        public DecryptionRequest[] newArray(int size) {
            return new DecryptionRequest[size];
        }
    };
}

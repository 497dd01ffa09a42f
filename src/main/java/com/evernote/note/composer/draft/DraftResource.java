/*
 * Extends the stored resource type with a source Uri and the account that Uri resolves to, and
 * carries the Uri through Parcel, JSON and copy round trips. setUri is the only place the Uri is
 * assigned, so every constructor that takes a Uri also looks up the account through the service
 * locator's account manager. The Uri travels after the base fields: as a 0/1 int marker plus
 * string in parcels, and as an optional "uri" key in JSON.
 */
package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftResource extends Resource {
    public static final Parcelable.Creator<DraftResource> CREATOR = new Parcelable.Creator<DraftResource>() {
        @Override
        public DraftResource createFromParcel(Parcel source) {
            return new DraftResource(source);
        }

        @Override
        public DraftResource[] newArray(int size) {
            return new DraftResource[size];
        }
    };
    /**
     * Source location of the resource bytes; stays null for the cursor and no-argument
     * constructors.
     */
    protected Uri uri;
    @Nullable
    protected Account2 account;

    protected DraftResource(Parcel in) {
        super(in);
        // Reads the marker that writeToParcel writes last; the base fields have to be read first
        // so the order matches.
        boolean valid = in.readInt() == 1;
        if (valid) {
            setUri(Uri.parse(in.readString()));
        }
    }

    public DraftResource(DraftResource r) {
        super(r);
        setUri(r.getUri());
    }

    public DraftResource(Cursor cursor, boolean fullyLoaded) {
        super(cursor, fullyLoaded);
    }

    public DraftResource(Uri uri, byte[] data, String mime) {
        super(data, mime);
        setUri(uri);
    }

    public DraftResource() {
    }

    public DraftResource(JSONObject json) throws JSONException {
        super(json);
        if (json.has("uri")) {
            setUri(Uri.parse(json.getString("uri")));
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (this.getUri() != null) {
            json.put("uri", getUri().toString());
        }
        return json;
    }

    @Nullable
    public Account2 getAccount() {
        return account;
    }

    public Uri getUri() {
        return uri;
    }

    public DraftResource setUri(Uri uri) {
        this.uri = uri;
        // A result of -1 skips the lookup and leaves any account set earlier in place.
        int accountId = ScannableUris.getUserId(uri);
        if(accountId != -1) {
            this.account = ServiceLocator.accountManager().getAccountById(accountId);
        }
        return this;
    }

    @Override
    public String toString() {
        return "uri=" + getUri() + "::size=" + length + "::mime=" + mime + "::hash=" + (hash == null ? "is null" : "is not null");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first and the DraftResource(Parcel) constructor reads in the same
        // order, so the marker and the Uri must stay last.
        super.writeToParcel(dest, flags);
        if (this.getUri() != null) {
            dest.writeInt(1);
            dest.writeString(getUri().toString());
        } else {
            dest.writeInt(0);
        }
    }
}

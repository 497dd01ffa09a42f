/*
 * Parses a shared-note https link of the form /shard/<shardId>/sh/<noteGuid>/<authKey> into its
 * parts and derives the shard's notestore URI from it. fromUri and fromString go through a
 * ten-entry LruCache whose create hook runs isValidUri first, so only validated URIs ever reach
 * the parsing constructor. isContentEmpty fills a lazily set flag from the account's search and
 * filter helpers. Instances are Parcelable, and the write and read sides must keep the same field
 * order.
 */
package com.evernote.publicinterface;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.evernote.client.Account2;
import com.evernote.constants.ServiceUrls;
import com.evernote.util.ParcelUtil;

import logging2.TagLogger;

import java.util.List;

public class PublicNoteUrl implements Parcelable {

    protected static final TagLogger log = TagLogger.forClass(PublicNoteUrl.class);

    /**
     * Holds at most 10 entries. On a miss, create runs; when it returns null, LruCache.get returns
     * null and stores nothing, so an invalid URI is checked again on every lookup.
     */
    private static final LruCache<Uri, PublicNoteUrl> cache = new LruCache<Uri, PublicNoteUrl>(10) {
        @Override
        protected PublicNoteUrl create(Uri key) {
            return isValidUri(key)
                    ? new PublicNoteUrl(key)
                    : null;
        }
    };

    private final Uri uri;
    private final String noteGuid;
    private final String authKey;
    private final Uri notestoreUri;
    private final String shardId;

    /**
     * Stays null until isContentEmpty runs on this instance or a parceled copy carries a value
     * over.
     */
    private Boolean contentEmpty;

    protected PublicNoteUrl(Uri uri) {
        final List<String> pathSegments = uri.getPathSegments();

        this.uri = uri;
        this.noteGuid = pathSegments.get(3);
        this.authKey = pathSegments.get(4);
        this.shardId = pathSegments.get(1);
        this.notestoreUri = uri.buildUpon()
                .path(pathSegments.get(0))
                .appendPath(pathSegments.get(1))
                .appendPath("notestore")
                .build();
    }

    /**
     * A null URI returns null without touching the cache. Otherwise an equal URI returns the same
     * cached instance until it is evicted.
     */
    public static PublicNoteUrl fromUri(final Uri uri) {
        return uri == null ? null : cache.get(uri);
    }

    /**
     * Null or "" returns null before parsing.
     */
    public static PublicNoteUrl fromString(final String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        return fromUri(Uri.parse(uriString));
    }

    /**
     * The checks run in order: non-null, a host that ServiceUrls accepts, the https scheme,
     * exactly five path segments, then the literals at positions 0 and 2. For example
     * /shard/s1/sh/g has only four segments and fails.
     */
    public static boolean isValidUri(final Uri uri) {
        if (uri == null) {
            return false;
        }
        if (!ServiceUrls.isTrustedUri(uri)) {
            return false;
        }
        if (!"https".equals(uri.getScheme())) {
            return false;
        }
        // expected path: /shard/<shardId>/sh/<noteGuid>/<authKey>
        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() != 5) {
            return false;
        }
        return pathSegments.get(0).equals("shard") && pathSegments.get(2).equals("sh");
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    public Uri getNotestoreUri() {
        return this.notestoreUri;
    }

    public String getShardId() {
        return this.shardId;
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * A note missing from the search index (index below 0) is recorded as not empty. Otherwise it
     * is empty when the stored public URL string is null or "". A lookup exception is logged and
     * counted as not empty. The stored field is returned.
     */
    public boolean isContentEmpty(@NonNull Account2 account) {
        if (account.getSearchHelper().getNoteIndex(noteGuid) < 0) {
            this.contentEmpty = false;
        } else {
            boolean contentEmpty = false;
            try {
                contentEmpty = TextUtils.isEmpty(account.getNoteFilterHelper().getPublicNoteUrlString(noteGuid));
            } catch (Exception e) {
                log.error("Could not read value from db", e);
            }
            this.contentEmpty = contentEmpty;
        }
        return contentEmpty;
    }

    public static final Parcelable.Creator<PublicNoteUrl> CREATOR = new Parcelable.Creator<PublicNoteUrl>() {
        @Override
        public PublicNoteUrl createFromParcel(Parcel source) {
            return new PublicNoteUrl(source);
        }

        @Override
        public PublicNoteUrl[] newArray(int size) {
            return new PublicNoteUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.noteGuid);
        dest.writeString(this.authKey);
        dest.writeString(this.shardId);
        dest.writeParcelable(this.notestoreUri, flags);
        ParcelUtil.writeBoolean(dest, this.contentEmpty);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected PublicNoteUrl(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.noteGuid = in.readString();
        this.authKey = in.readString();
        this.shardId = in.readString();
        this.notestoreUri = in.readParcelable(Uri.class.getClassLoader());
        this.contentEmpty = ParcelUtil.readBoolean(in);
    }
}

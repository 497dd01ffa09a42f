/*
 * Keeps business-user profiles for an account in the user_profile table, with an LRU cache of 300
 * entries keyed by user id in front of it. getProfile reads the cache first and falls back to the
 * table. syncUserProfiles, at most once per hour per account, downloads the business's user list,
 * upserts it, marks vanished users as no longer in the business, evicts stale avatar images and
 * drops changed ids from the cache. A sentinel empty profile in the cache marks users known to be
 * outside the business, so repeat lookups return null without a query.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.util.DateUtil2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account3.BusinessUser;
import logging2.TagLogger;

public enum UserProfileManager {
    INSTANCE;
    protected static final TagLogger LOGGER = TagLogger.forClass(UserProfileManager.class);
    private static final String[] PROFILE_COLUMNS = {"user_id", "name", "email", "username", "time_joined", "photo_last_updated", "photo_url", "same_business"};
    private static final long SYNC_INTERVAL_MS = DateUtil2.hoursToMillis(1);
    // Cached in place of a profile for users outside the business
    private static final BusinessUser EMPTY_PROFILE = new BusinessUser();
    /**
     * Held by the single enum instance, so it is shared across accounts and keyed only by user id.
     */
    private LruCache<Integer, BusinessUser> userProfileCache = new LruCache<>(300);

    /**
     * Signals a row whose same_business flag is not 1, so getProfile can tell it apart from a
     * missing row and from a real failure.
     */
    private static class HiddenProfileException extends Exception {
        HiddenProfileException() {
        }
    }

    public static UserProfileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the profile when the row has same_business = 1, null when no row exists, and throws
     * HiddenProfileException for any other flag value; column indexes follow PROFILE_COLUMNS
     * order, with 7 being same_business. The cursor is closed on every path, including failures.
     */
    public static BusinessUser getProfileInDB(@NonNull Account2 account, int userId) throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("user_profile", PROFILE_COLUMNS, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(7) == 1) {
                    BusinessUser user = new BusinessUser();
                    user.setName(cursor.getString(1));
                    user.setEmail(cursor.getString(2));
                    user.setUsername(cursor.getString(3));
                    user.setJoined(cursor.getLong(4));
                    user.setPhotoLastUpdated(cursor.getLong(5));
                    user.setPhotoUrl(cursor.getString(6));
                    cursor.close();
                    return user;
                }
                throw new HiddenProfileException();
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public String getPhotoUrl(@NonNull Account2 account, int userId) {
        BusinessUser user = getProfile(account, userId);
        return user != null ? user.getPhotoUrl() : null;
    }

    /**
     * A cached EMPTY_PROFILE is reported as null. On a miss only non-null profiles are cached, so
     * hidden or absent users are queried again on each call; other database errors are logged and
     * return what was read so far, null if the read itself failed.
     */
    public BusinessUser getProfile(@NonNull Account2 account, int userId) {
        BusinessUser user = this.userProfileCache.get(Integer.valueOf(userId));
        if (user != null) {
            return user == EMPTY_PROFILE ? null : user;
        } else {
            try {
                user = getProfileInDB(account, userId);
                if (user != null) {
                    this.userProfileCache.put(Integer.valueOf(userId), user);
                }
                return user;
            } catch (HiddenProfileException e) {
                return null;
            } catch (Exception e2) {
                LOGGER.error("Failed to fetch URL in DB", e2);
                return user;
            }
        }
    }

    public void invalidateEntry(int userId) {
        this.userProfileCache.remove(Integer.valueOf(userId));
    }

    /**
     * Does nothing and returns null for non-business accounts. For a real userId whose local row
     * has same_business = 0, it caches EMPTY_PROFILE and returns without contacting the server;
     * otherwise it lists all business users remotely and rewrites the table. Returns the remote
     * profile whose id equals userId, or null if none matches.
     */
    private synchronized BusinessUser syncBusinessProfiles(@NonNull Account2 account, int userId) throws Exception {
        BusinessUser user = null;
        if (account.getAccountInfo().isBusinessUser()) {
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            if (userId != -1) {
                Cursor cursor = null;
                try {
                    cursor = db.query("user_profile", new String[]{"same_business"}, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
                    if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 0) {
                        this.userProfileCache.put(Integer.valueOf(userId), EMPTY_PROFILE);
                        cursor.close();
                        return null;
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            }
            BusinessSession businessSession = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo()).getBusinessSession(Evernote.getAppContext());
            List<BusinessUser> remoteProfileList = businessSession.getUserStoreClient().listBusinessUsers(businessSession.getAuthenticationToken(), null);
            Map<Integer, BusinessUser> remoteProfileMap = new HashMap<>(remoteProfileList.size());
            for (BusinessUser remoteProfile : remoteProfileList) {
                if (remoteProfile.getId() == userId) {
                    user = remoteProfile;
                }
                remoteProfileMap.put(Integer.valueOf(remoteProfile.getId()), remoteProfile);
            }
            Cursor cursor = null;
            try {
                // The local pass and the upsert share one transaction, so a failure in either
                // leaves setTransactionSuccessful unreached and rolls both back.
                db.beginTransaction();
                ContentValues values = new ContentValues();
                try {
                    cursor = db.query("user_profile", new String[]{"user_id", "same_business", "photo_last_updated", "photo_url"}, null, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            int localUserId = cursor.getInt(0);
                            boolean localSameBusiness = cursor.getInt(1) == 1;
                            long localPhotoLastUpdated = cursor.getLong(2);
                            String localPhotoUrl = cursor.getString(3);
                            BusinessUser remote = remoteProfileMap.get(Integer.valueOf(localUserId));
                            // A row flagged same-business but absent from the remote list is
                            // downgraded to same_business = 0 and its cache entry dropped. A row
                            // present remotely has its cached avatar evicted when the remote photo
                            // time is newer or 0 and a local URL exists; for example local 100 and
                            // remote 200 evict.
                            if (!localSameBusiness || remote != null) {
                                if (remote != null) {
                                    long remotePhotoLastUpdated = remote.getPhotoLastUpdated();
                                    if ((remotePhotoLastUpdated > localPhotoLastUpdated || remotePhotoLastUpdated == 0) && !TextUtils.isEmpty(localPhotoUrl)) {
                                        account.getAvatarImageFetcher().evict(localPhotoUrl);
                                    }
                                }
                            } else {
                                values.clear();
                                values.put("same_business", Integer.valueOf(0));
                                db.update("user_profile", values, "user_id=?", new String[]{String.valueOf(localUserId)});
                                getInstance().invalidateEntry(localUserId);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Every remote user is written with replace, inserting or overwriting its row with
                // same_business = 1, and its cache entry is dropped so the next getProfile reads
                // the new row.
                for (BusinessUser remoteProfile2 : remoteProfileList) {
                    values.clear();
                    values.put("user_id", Integer.valueOf(remoteProfile2.getId()));
                    values.put("name", remoteProfile2.getName());
                    values.put("email", remoteProfile2.getEmail());
                    values.put("username", remoteProfile2.getUsername());
                    values.put("time_joined", Long.valueOf(remoteProfile2.getJoined()));
                    values.put("photo_last_updated", Long.valueOf(remoteProfile2.getPhotoLastUpdated()));
                    values.put("same_business", Integer.valueOf(1));
                    values.put("photo_url", remoteProfile2.getPhotoUrl());
                    db.replace("user_profile", null, values);
                    getInstance().invalidateEntry(remoteProfile2.getId());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return user;
    }

    public void syncUserProfiles(@NonNull Account2 account) throws Exception {
        // Throttles to once per SYNC_INTERVAL_MS, one hour. The timestamp is stored only after the
        // sync returns, so a thrown exception leaves it unchanged and the next call tries again.
        // Passing -1 skips the single-user check and, for business accounts, goes straight to the
        // full download.
        if (System.currentTimeMillis() > account.getSyncHelper().lastUserProfileSyncMs.getValue() + SYNC_INTERVAL_MS) {
            syncBusinessProfiles(account, -1);
            account.getSyncHelper().lastUserProfileSyncMs.setValue(System.currentTimeMillis());
        }
    }
}

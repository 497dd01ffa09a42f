/*
 * Resolves display names, photo URLs, blocked status and shared-business status for the users of
 * one account. It asks the user profile manager first and then the local identities table, through
 * the account's provider. Blocked user ids are read once into an in-memory set guarded by the
 * object's lock: isBlocked loads the set on demand, and reset empties it so the next check reads
 * the table again. Profile name and photo changes go to the service through a session for the same
 * account.
 */
package app.identity;

import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.UserProfileManager;
import com.evernote.client.tracker.Tracker;

import account3.BusinessUser;
import account3.ContactType;

import database.cursor.CursorMapper;

import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Single;

final class ContactsIdentityProvider extends IdentityProvider {
    private final Account2 account;

    /**
     * This flag becomes true only after a load finishes without an exception, so a failed load is
     * retried by the next isBlocked call.
     */
    private boolean blockedCacheLoaded;
    private final Set<Integer> blockedUserIds;
    private boolean businessFlag;
    private static final String[] contactColumns;
    /**
     * Column order matters here: lookupName reads index 2 as the name, and findPhotoUrl reads
     * index 3 as the photo URL.
     */
    private static final String[] identityColumns;

    static {
        identityColumns = new String[]{"user_id", "contact_id", "name", "photo_url", "same_business", "blocked", "blocked_timestamp"};
        contactColumns = new String[]{"display_name", "data1", "photo_uri"};
    }

    ContactsIdentityProvider(@NonNull Account2 account) {
        this.account = account;
        this.blockedUserIds = Collections.newSetFromMap(new ConcurrentHashMap());
    }

    /**
     * Clears the flags and the blocked set under the same lock that loadBlockedIds uses, so a load
     * cannot interleave with a reset.
     */
    public synchronized void reset() {
        this.blockedCacheLoaded = false;
        this.blockedUserIds.clear();
        this.businessFlag = false;
    }

    /**
     * Nothing runs until subscription. The key uses the account's own id, which findPhotoUrl
     * answers from the account info without querying the database.
     */
    public Single<String> getCurrentUserPhotoObservable() {
        return Single.fromCallable(new Callable<String>() {
            public String call() {
                IdentityKey key = new IdentityKey();
                key.userId = Long.toString(ContactsIdentityProvider.this.account.getId());
                key.serviceType = ContactType.EVERNOTE;
                return ContactsIdentityProvider.this.findPhotoUrl(key);
            }
        });
    }

    public String lookupName(IdentityKey key, String defaultName) {
        String[] selectionArgs = new String[3];
        // The first two placeholders both take the user id, so the query matches either the
        // user_id column or the contact_id column. The third holds the numeric contact type, or
        // null when the key has no type.
        selectionArgs[1] = selectionArgs[0] = key.userId;
        ContactType serviceType = key.serviceType;
        Cursor cursor = null;
        String name = null;
        selectionArgs[2] = serviceType != null ? Integer.toString(serviceType.getValue()) : null;
        // Only EVERNOTE keys with a non-empty id are looked up. Any other key skips both sources
        // and falls through to the defaults below.
        if (!TextUtils.isEmpty(key.userId) && key.serviceType == ContactType.EVERNOTE) {
            try {
                // A non-numeric id makes parseInt throw here. The catch turns that into a null
                // name, so the identities table is still tried.
                BusinessUser profile = UserProfileManager.getInstance().getProfile(this.account, Integer.parseInt(key.userId));
                if (profile != null) {
                    // Preference order is full name, then username, then email. A profile with
                    // none of these set leaves the name null.
                    if (profile.isSetName()) {
                        name = profile.getName();
                    } else if (profile.isSetUsername()) {
                        name = profile.getUsername();
                    } else if (profile.isSetEmail()) {
                        name = profile.getEmail();
                    }
                }
            } catch (Exception e) {
                log.error("Error querying business profiles", e);
                name = null;
            }
            // Fall back to the locally stored identities
            if (name == null) {
                try {
                    cursor = this.account.getTagProvider().query(ScannableUris.Identities.uri, identityColumns,
                            "user_id = ? OR (contact_id = ? AND contact_type = ?)", selectionArgs, null);
                    // Only the first matching row is read, and a null name column in that row
                    // counts as not found.
                    if (cursor != null && cursor.moveToFirst() && !cursor.isNull(2)) {
                        name = cursor.getString(2);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        log.debug("READ_CONTACTS permission not granted");
        // Example: an EVERNOTE key with no name in either source returns defaultName, while a key
        // of any other type returns its raw user id string.
        if (name != null) {
            return name;
        }
        if (key.serviceType == ContactType.EVERNOTE) {
            return defaultName;
        }
        return key.userId;
    }

    public String findPhotoUrl(IdentityKey key) {
        String userIdText = key.userId;
        String photoUrl = null;
        String fallbackUrl;
        // A photo lookup needs an EVERNOTE key with a non-null id. That id must be numeric,
        // because parseInt below sits outside any try block.
        if (userIdText != null && key.serviceType == ContactType.EVERNOTE) {
            // For the account's own id, the avatar URL comes straight from the account info,
            // skipping the profile and table lookups.
            if (Integer.parseInt(userIdText) == this.account.getId()) {
                return this.account.getAccountInfo().getAvatarUrl();
            }
            BusinessUser profile = UserProfileManager.getInstance().getProfile(this.account, Integer.parseInt(key.userId));
            if (profile != null && !TextUtils.isEmpty(profile.getPhotoUrl())) {
                // A photo without an update time is only used when nothing better is found
                if (profile.getPhotoLastUpdated() != 0L) {
                    photoUrl = profile.getPhotoUrl();
                    fallbackUrl = null;
                } else {
                    fallbackUrl = profile.getPhotoUrl();
                }
            } else {
                fallbackUrl = null;
            }
            // The table is queried only when the profile gave no dated photo.
            if (photoUrl == null) {
                String[] selectionArgs = {key.userId, key.userId, Integer.toString(ContactType.EVERNOTE.getValue())};
                try (Cursor cursor = this.account.getTagProvider().query(ScannableUris.Identities.uri, identityColumns,
                        "user_id = ? OR (contact_id = ? AND contact_type = ?)", selectionArgs, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column 3 is photo_url, and only the first matching row is used. A query
                        // error is logged and leaves photoUrl null.
                        photoUrl = cursor.getString(3);
                    }
                } catch (Exception e) {
                    log.error("Failed to query for identity", e);
                }
            }
        } else {
            fallbackUrl = null;
        }
        log.debug("findProfilePictureUrl(): READ_CONTACTS permission not granted");
        // Example: an undated profile photo plus a table row without a photo_url returns the
        // profile URL; with neither, the result is null.
        return photoUrl == null ? fallbackUrl : photoUrl;
    }

    /**
     * Runs at most once until reset; after a successful load, repeated calls return at once.
     */
    public synchronized void loadBlockedIds() {
        if (!this.blockedCacheLoaded) {
            Cursor cursor = null;
            try {
                // This query goes directly through the account's database helper, not through the
                // provider used by the other lookups.
                cursor = this.account.getDatabaseHelper().getWritableDatabase().rawQuery("SELECT DISTINCT user_id FROM identities WHERE blocked = 1", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int userId = cursor.getInt(0);
                        // User id 0 is skipped because isBlocked never reports 0 as blocked.
                        if (userId != 0) {
                            this.blockedUserIds.add(userId);
                        }
                    }
                }
                this.blockedCacheLoaded = true;
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                log.error("initBlockedCache() failed", e);
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
    }

    public synchronized boolean isBlocked(int userId) {
        // The load runs inside this synchronized method, so the first caller pays for the query.
        // The log only notes when that caller is on the main thread.
        if (!this.blockedCacheLoaded) {
            log.warn("Blocked cache not initialized");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                log.warn("Initializing on main thread :(");
            }
            loadBlockedIds();
        }
        // The cache is loaded before this check, so even a call with id 0 triggers the first load.
        if (userId == 0) {
            log.warn("userId 0 is not a valid user and cannot be blocked");
            return false;
        }
        return this.blockedUserIds.contains(userId);
    }

    /**
     * Returns true if any row matching the user, by user_id or as an EVERNOTE contact_id, has
     * same_business equal to 1. Id 0 or no matching rows give false.
     */
    public boolean isSameBusiness(int userId) {
        if (userId == 0) {
            return false;
        }
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(userId), Integer.toString(ContactType.EVERNOTE.getValue())};
        try (Cursor cursor = this.account.getTagProvider().query(ScannableUris.Identities.uri, identityColumns,
                "user_id = ? OR (contact_id = ? AND contact_type = ?)", selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The column index is looked up by name, so this loop does not depend on the order
                // of identityColumns.
                int columnIndex = cursor.getColumnIndex("same_business");
                do {
                    if (cursor.getInt(columnIndex) == 1) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        }
        return false;
    }

    public int getUserIdForIdentity(long identityId) {
        // Reads user_id from the first identities row with the given identity_id, and returns 0
        // when no row matches.
        return (Integer) ProviderQueries.tableQuery("identities")
                .setProjection("user_id")
                .whereEquals("identity_id", String.valueOf(identityId))
                .buildFor(this.account)
                .first(CursorMapper.INTEGER_MAPPER)
                .orElse(0);
    }

    /**
     * Any exception from the service call propagates before tracking, so the event is recorded
     * only after the name is set. The second argument is passed as the first argument of
     * Tracker.trackEvent.
     */
    public void setUserFullName2(String fullName, String errorMessage) throws Exception {
        EvernoteService.getSession2(Evernote.getAppContext(), this.account.getAccountInfo()).setUserFullName(fullName);
        Tracker.trackEvent(errorMessage, "set_name", "set_name", 0L);
    }

    public boolean uploadProfilePicture(byte[] data) {
        // Accepts 1 to 716800 bytes (700 × 1024). Null, empty or larger data returns false without
        // contacting the service, and upload errors are logged and also return false.
        if (data != null && data.length != 0 && data.length <= 716800) {
            try {
                EvernoteService.getSession2(Evernote.getAppContext(), this.account.getAccountInfo()).setUserProfilePhoto(data);
                return true;
            } catch (Exception e) {
                log.error("Error uploading profile picture", e);
            }
        }
        return false;
    }
}

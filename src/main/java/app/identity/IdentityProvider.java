/*
 * Defines how users' names, photos, blocked status and business status are resolved, and how the
 * current user's profile is updated. Its final helpers turn an int user id into an EVERNOTE
 * identity key and then delegate to the abstract lookups. forAccount picks the concrete
 * implementation from the account's invalidated flag. The constructor captures the application
 * context and a plural formatter from the component registry, so the app context must be available
 * whenever any provider is built.
 */
package app.identity;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;

import account3.ContactType;

import app.component.ComponentFinder;

import logging2.TagLogger;

import io.reactivex.Single;

public abstract class IdentityProvider {
    protected static final TagLogger log = TagLogger.forTag(IdentityProvider.class.getSimpleName());

    protected final Context appContext;
    protected PluralFormatter cache;

    /**
     * An invalidated account gets the contacts-backed provider; any other account gets
     * NoOpIdentityUtil.
     */
    public static IdentityProvider forAccount(@NonNull Account2 account) {
        if (account.isInvalidated()) {
            return new ContactsIdentityProvider(account);
        } else {
            return new NoOpIdentityUtil();
        }
    }

    public final String getDisplayName(int userId) {
        return getDisplayNameOrDefault(userId, null);
    }

    public final String getDisplayNameOrDefault(int userId, String defaultName) {
        // Ids of zero or below return the default without any lookup, and an empty lookup result
        // also falls back to the default.
        if (userId <= 0) {
            return defaultName;
        }
        String name = lookupName(IdentityKey.forUserId(userId), defaultName);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return defaultName;
    }

    public final String getPhotoUrl(int userId) {
        return findPhotoUrl(IdentityKey.forUserId(userId));
    }

    public final String getDefaultPhotoUri() {
        // Builds an android.resource URI that points at a fixed resource id in the app's own
        // package.
        return "android.resource://" + appContext.getPackageName() + "/2131232042";
    }

    public IdentityProvider() {
        this.appContext = Evernote.getAppContext();
        this.cache = ComponentFinder.INSTANCE.getFromContext(this.appContext, PluralFormatterProvider.class).getFormatter();
    }

    public abstract void reset();

    public abstract Single<String> getCurrentUserPhotoObservable();

    public abstract String lookupName(IdentityKey key, String defaultName);

    public abstract String findPhotoUrl(IdentityKey key);

    public abstract void loadBlockedIds();

    public abstract boolean isBlocked(int userId);

    public abstract boolean isSameBusiness(int userId);

    public abstract int getUserIdForIdentity(long identityId);

    public abstract void setUserFullName2(String fullName, String errorMessage) throws Exception;

    public abstract boolean uploadProfilePicture(byte[] data);

    public static class IdentityKey {
        public String userId;
        public ContactType serviceType;

        /**
         * The int id is widened only to get its string form, so 42 becomes the key "42".
         */
        private static IdentityKey forUserId(int userId) {
            IdentityKey identityKey = new IdentityKey();
            identityKey.userId = Long.toString(userId);
            identityKey.serviceType = ContactType.EVERNOTE;
            return identityKey;
        }
    }
}

/*
 * Finds Evernote user profiles stored for the account, excluding the account's own user, by
 * querying the account's tag provider on the thread pool. buildRecipient turns rows into
 * RecipientItems and skips rows with neither a name nor an email. complete delivers the list only
 * when the task finished without an exception.
 */
package recipient.lookup;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.publicinterface.ScannableUris;

import java.util.ArrayList;
import java.util.List;

import account3.ContactType;
import logging2.TagLogger;
import recipient.cache.RecipientCallback;

public class UserProfileProvider implements RecipientProvider {

    protected static final TagLogger LOG = TagLogger.forTag(UserProfileProvider.class.getSimpleName());

    /**
     * buildRecipient reads these columns by position: 0 is user_id, 1 is name, 2 is email, 3 is
     * photo_url, and 4 is same_business.
     */
    protected static final String[] PROJECTION = new String[]{
            "user_id", "name", "email",
            "photo_url", "same_business"};

    @Override
    public void fetch(final Context context, final Account2 account, final String filter,
                      final RecipientCallback callback) {
        new GenericAsyncTask<>(new Task<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> call() throws Exception {
                final long start = System.currentTimeMillis();
                final List<RecipientItem> result = new ArrayList<>();
                // The account id as a string, used to exclude the account's own profile from both
                // queries.
                final String userId = String.valueOf(account.getId());
                Cursor cursor = null;
                try {
                    // Both branches sort by name. The filtered branch matches the filter anywhere
                    // in the name or email; for example, "bo" becomes "%bo%".
                    if (TextUtils.isEmpty(filter)) {
                        cursor = account.getTagProvider().query(ScannableUris.UserProfiles.uri, PROJECTION,
                                "user_id!= ?",
                                new String[]{userId},
                                "name");
                    } else {
                        String mySearchFilter = "%" + filter + "%";
                        cursor = account.getTagProvider().query(ScannableUris.UserProfiles.uri, PROJECTION,
                                "(name LIKE ? OR email LIKE ?) AND user_id!= ?",
                                new String[]{mySearchFilter, mySearchFilter, userId},
                                "name");
                    }
                    // Rows for which buildRecipient returns null are skipped rather than added.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final RecipientItem recipient = buildRecipient(cursor, account.getAccountInfo());
                            if (recipient != null) {
                                result.add(recipient);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // The cursor is closed in finally even when a row throws; in that case the
                    // timing log below is skipped.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                LOG.debug("Time to query UserProfileProvider=" + (System.currentTimeMillis() - start));
                return result;
            }

            @Override
            public void complete(final Exception e, final List<RecipientItem> result) {
                // Unlike the other providers, an error stops delivery entirely, even if a result
                // exists.
                if (e != null) {
                    LOG.error("error retrieving UserProfile contacts", e);
                } else if (result != null) {
                    callback.onRecipientsLoaded(UserProfileProvider.this, filter, result);
                }
            }

            @Override
            public void cancel() {
            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds one EVERNOTE-type recipient from the current cursor row, or returns null when the row
     * has no usable display text.
     */
    protected RecipientItem buildRecipient(Cursor cursor, AppAccountInfo info) {
        String name = cursor.getString(1);
        // A missing name falls back to the email column; when both are empty, the row is dropped.
        if (TextUtils.isEmpty(name)) {
            name = cursor.getString(2);
            if (TextUtils.isEmpty(name)) {
                return null;
            }
        }
        String email = null;
        // When same_business is 1 and account info is available, the email is taken from the
        // account info. Otherwise the row's email column is used, since the name is always
        // non-empty at this point.
        if (cursor.getInt(4) == 1 && info != null) {
            email = info.getEmail();
        } else if (!TextUtils.isEmpty(name)) {
            email = cursor.getString(2);
        }
        final String key = cursor.getString(0);
        final RecipientItem recipient = new RecipientItem(UserProfileProvider.this,
                name, key, ContactType.EVERNOTE);
        recipient.email = email;
        // The user id key also becomes the numeric index when it parses as an integer. Otherwise
        // the exception is swallowed and the index is left unchanged.
        try {
            recipient.index = Integer.parseInt(key);
        } catch (Exception e) {
        }
        recipient.avatarUrl = cursor.getString(3);
        return recipient;
    }

    @Override
    public String getName() {
        return ContactSource.UserProfiles.name();
    }

    @Override
    public boolean matches(RecipientItem item, RecipientField.Callbacks callbacks) {
        return false;
    }

    @Override
    public boolean isSuggestible(RecipientItem item) {
        return false;
    }
}

/*
 * Finds recipients among identities the account has exchanged messages with, reading the account's
 * local SQLite database on the thread pool. fetch normalizes the filter and prepares the LIKE
 * arguments. The task then picks one of two joined queries, depending on whether a filter is
 * present. Each row with a contact id becomes a RecipientItem, and complete passes the list to the
 * callback along with the normalized filter. Results come back most recently active conversation
 * first.
 */
package recipient.lookup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.Account2;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.List;

import account3.ContactType;
import logging2.TagLogger;
import recipient.cache.RecipientCallback;

public class IdentitiesProvider implements RecipientProvider {

    protected static final TagLogger LOG = TagLogger.forTag(IdentitiesProvider.class.getSimpleName());

    @Override
    public void fetch(final Context context, final Account2 account, String filter,
                      final RecipientCallback callback) {
        // A null filter becomes empty, so the unfiltered query runs and the callback later
        // receives "" rather than null.
        if (filter == null) {
            filter = "";
        }
        final String filterStr = filter;

        // The two LIKE patterns wrap the filter in wildcards; for example "ann" becomes "%ann%"
        // and matches a name such as "Joanna". The third slot is left empty for the account id,
        // which is filled in on the worker thread.
        final String[] args = {"%" + filterStr + "%", "%" + filterStr + "%", null};

        new GenericAsyncTask<>(new Task<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> call() throws Exception {
                final long start = System.currentTimeMillis();
                final List<RecipientItem> result = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Fills the user_id exclusion argument. Only the filtered query uses this
                    // array; the unfiltered query builds its own one-element array.
                    args[2] = String.valueOf(account.getId());
                    final SQLiteDatabase database = account.getDatabaseHelper().getReadableDatabase();
                    if (TextUtils.isEmpty(filterStr)) {
                        // With no filter, every identity that took part in a thread with messages
                        // is returned, except the account's own user. GROUP BY collapses the
                        // one-row-per-message join into one row per identity, and ORDER BY
                        // MAX(sent_at) puts the most recently active identity first.
                        cursor = database.rawQuery("SELECT identities.identity_id, identities.name, identities.photo_url, identities.contact_type, identities.contact_id, " +
                                        "identities.user_id, message_thread_participants.participant_id, message_thread_participants.message_thread_id, messages.message_thread_id, messages.sent_at " +
                                        "FROM identities, message_thread_participants, messages " +
                                        "WHERE " +
                                        "message_thread_participants.message_thread_id = messages.message_thread_id AND " +
                                        "message_thread_participants.participant_id = identities.identity_id AND " +
                                        "((identities.user_id IS NULL) OR " +
                                        "(identities.user_id != ?)) " +
                                        "GROUP BY identities.identity_id " +
                                        "ORDER BY MAX(messages.sent_at) DESC",
                                new String[]{String.valueOf(account.getId())});
                    } else {
                        // Same join as above, narrowed to identities whose name or contact id
                        // contains the filter. Its three placeholders take the args array in
                        // order: name pattern, contact id pattern, account id.
                        cursor = database.rawQuery("SELECT identities.identity_id, identities.name, identities.photo_url, identities.contact_type, identities.contact_id, " +
                                        "identities.user_id, message_thread_participants.participant_id, message_thread_participants.message_thread_id, messages.message_thread_id, messages.sent_at " +
                                        "FROM identities, message_thread_participants, messages " +
                                        "WHERE " +
                                        "message_thread_participants.message_thread_id = messages.message_thread_id AND " +
                                        "message_thread_participants.participant_id = identities.identity_id AND " +
                                        "((identities.name LIKE ?) OR " +
                                        "(identities.contact_id LIKE ?)) AND " +
                                        "((identities.user_id IS NULL) OR " +
                                        "(identities.user_id != ?)) " +
                                        "GROUP BY identities.identity_id " +
                                        "ORDER BY MAX(messages.sent_at) DESC",
                                args);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // Column indexes follow the SELECT list: 1 is name, 2 is photo_url, 3
                            // is contact_type, 4 is contact_id (used as the key), and 5 is
                            // user_id.
                            final String name = cursor.getString(1);
                            String photoUrl = cursor.getString(2);
                            final ContactType contactType = ContactType.findByValue(cursor.getInt(3));
                            final String key = cursor.getString(4);
                            final String value = cursor.getString(5);
                            // Rows without a contact id are dropped. A missing name falls back to
                            // the key as the display text.
                            if (key != null) {
                                final RecipientItem recipient = new RecipientItem(IdentitiesProvider.this, name != null ? name : key, key, contactType);
                                // Identities without a photo get the account's default photo URI.
                                if (photoUrl == null) {
                                    photoUrl = account.getShortcutHelper().getDefaultPhotoUri();
                                }
                                recipient.avatarUrl = photoUrl;
                                // When present, the user id is parsed into the numeric index. A
                                // value that is not an integer throws, which ends call() with an
                                // exception.
                                if (value != null) {
                                    recipient.index = Integer.parseInt(value);
                                }
                                result.add(recipient);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Closing in finally releases the cursor even when a query or a parse throws,
                    // and the timing is logged in either case.
                    if (cursor != null) {
                        cursor.close();
                    }
                    LOG.debug("Time to query IdentityProvider=" + (System.currentTimeMillis() - start));
                }
                return result;
            }

            @Override
            public void complete(final Exception e, final List<RecipientItem> result) {
                if (e != null) {
                    LOG.error("error retrieving Identity contacts", e);
                }
                // An error is logged, but a non-null result is still delivered.
                if (result != null) {
                    callback.onRecipientsLoaded(IdentitiesProvider.this, filterStr, result);
                }
            }

            @Override
            public void cancel() {
            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getName() {
        return ContactSource.Identities.name();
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

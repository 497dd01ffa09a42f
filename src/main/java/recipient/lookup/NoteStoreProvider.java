/*
 * Looks up recipients by asking the account's Evernote session for contacts that match the filter,
 * on the thread pool. The task borrows a sync connection and releases it after the lookup. It then
 * converts the returned contacts into RecipientItems, and complete delivers them to the callback
 * with the original filter.
 */
package recipient.lookup;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreCache;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.List;

import account3.Contact;
import account3.ContactType;
import logging2.TagLogger;
import recipient.cache.RecipientCallback;

public class NoteStoreProvider implements RecipientProvider {

    protected static final TagLogger LOG = TagLogger.forTag(NoteStoreProvider.class.getSimpleName());

    @Override
    public void fetch(final Context context, final Account2 account, final String filter,
                      final RecipientCallback callback) {
        new GenericAsyncTask<>(new Task<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> call() throws Exception {
                final long start = System.currentTimeMillis();
                final EvernoteSession session = EvernoteService.getSession2(context, account.getAccountInfo());
                // The connection taken here must be released; the finally block below does so even
                // if findContacts throws.
                final NoteStoreCache conn = session.getSyncConnection();
                List<Contact> evernoteContacts;
                try {
                    evernoteContacts = session.findContacts(conn, filter);
                } finally {
                    conn.release();
                }
                // A null contact list ends the task with a null result, so complete skips the
                // callback.
                if (evernoteContacts == null) {
                    return null;
                }
                // Sized to the full contact count as an upper bound, since the check below can
                // only remove entries.
                final List<RecipientItem> evernoteList = new ArrayList<>(evernoteContacts.size());

                for (final Contact contact : evernoteContacts) {
                    // Contacts without a name or an id are skipped, as are contacts of type
                    // EVERNOTE. Every other contact keeps its own type on the item.
                    if (contact.getName() != null && contact.getId() != null &&
                            contact.getType() != ContactType.EVERNOTE) {
                        final RecipientItem recipient = new RecipientItem(
                                NoteStoreProvider.this, contact.getName(), contact.getId(),
                                contact.getType());
                        recipient.avatarUrl = contact.getPhotoUrl();
                        evernoteList.add(recipient);
                    }
                }
                LOG.debug("Time to query NoteStoreProvider=" + (System.currentTimeMillis() - start));
                return evernoteList;
            }

            @Override
            public void complete(final Exception e, final List<RecipientItem> result) {
                if (e != null) {
                    LOG.error("error fetching NoteStore contacts", e);
                }
                // The result is delivered even after an error was logged, but only when it is
                // non-null.
                if (result != null) {
                    callback.onRecipientsLoaded(NoteStoreProvider.this, filter, result);
                }
            }

            @Override
            public void cancel() {

            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getName() {
        return ContactSource.NoteStore.name();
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

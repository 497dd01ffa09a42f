/*
 * Finds people connected to the account through notebook sharing, and only for a non-empty filter.
 * The task collects share recipients from the account's notebook provider. It drops the account's
 * own user and any entry named like the account's business. It then appends the owner of a linked
 * notebook found for the same filter, and complete passes the list on. It is the only provider
 * here whose items are suggestible.
 */
package recipient.lookup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.Account2;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.UserProfileManager;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.List;

import account3.Contact;
import account3.ContactType;
import logging2.TagLogger;
import recipient.cache.RecipientCallback;

public class RelatedPeopleProvider implements RecipientProvider {

    protected static final TagLogger LOG = TagLogger.forTag(RelatedPeopleProvider.class.getSimpleName());

    @Override
    public void fetch(final Context context, final Account2 account, final String filter, final RecipientCallback callback) {
        new GenericAsyncTask<>(new Task<List<RecipientItem>>() {

            @Override
            public List<RecipientItem> call() throws Exception {
                final long start = System.currentTimeMillis();
                // An empty or null filter yields a null result, so no callback fires.
                if (TextUtils.isEmpty(filter)) {
                    return null;
                }
                List<Contact> contacts = account.getNotebookProvider().getShareRecipients(filter);
                List<RecipientItem> result = new ArrayList<>(contacts.size());
                for (Contact contact : contacts) {
                    // skip the current user and entries named like the account's business
                    if (contact.getName() != null && !String.valueOf(account.getId()).equals(contact.getId()) &&
                            (account.getAccountInfo().getBusinessName() == null || !account.getAccountInfo().getBusinessName().equals(contact.getName()))) {
                        RecipientItem recipientItem = new RecipientItem(RelatedPeopleProvider.this, contact.getName(), contact.getId(), contact.getType());
                        // Only EVERNOTE-type contacts carry a photo URL; other types keep no
                        // avatar.
                        if (contact.getType() == ContactType.EVERNOTE) {
                            recipientItem.avatarUrl = contact.getPhotoUrl();
                        }
                        result.add(recipientItem);
                    }
                }
                // The same filter is also looked up as linked notebook info. When found, its owner
                // is added as an EVERNOTE recipient keyed by the owner's user id as a string; for
                // example, owner 42 gives key "42" and index 42.
                NotebookShareInfo info = account.getNotebookProvider().getLinkedNotebookInfo(filter);
                if (info != null) {
                    String userId = String.valueOf(info.ownerUserId);
                    RecipientItem recipientItem = new RecipientItem(RelatedPeopleProvider.this, info.linkedNotebook.getUsername(),
                            userId, ContactType.EVERNOTE);
                    recipientItem.index = info.ownerUserId;
                    // The avatar is fetched using the index assigned just above, so that
                    // assignment must come first.
                    recipientItem.avatarUrl = UserProfileManager.getInstance().getPhotoUrl(account, recipientItem.index);
                    result.add(recipientItem);
                }
                LOG.debug("Time to query RelatedPeopleProvider=" + (System.currentTimeMillis() - start));
                return result;
            }

            @Override
            public void complete(final Exception e, final List<RecipientItem> result) {
                // Errors are not logged here; the callback runs only for a non-null result.
                if (result != null) {
                    callback.onRecipientsLoaded(RelatedPeopleProvider.this, filter, result);
                }
            }

            @Override
            public void cancel() {

            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public String getName() {
        return ContactSource.RelatedPeople.name();
    }

    @Override
    public boolean matches(RecipientItem item, RecipientField.Callbacks callbacks) {
        return false;
    }

    @Override
    public boolean isSuggestible(RecipientItem item) {
        // Returns true for every item, unlike the other providers here.
        return true;
    }
}

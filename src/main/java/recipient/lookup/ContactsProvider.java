/*
 * Serves device-contact recipients in two kinds, email and phone, with one instance per kind. Both
 * instances share a static, weakly held map of the two lists, guarded by a static lock. fetch runs
 * on the thread pool. The first caller, or any caller after the map has been collected, builds the
 * map; later callers copy both lists out of it. complete then hands this instance's kind of list
 * to the callback.
 */
package recipient.lookup;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.Account2;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import account3.Contact;
import logging2.TagLogger;
import recipient.cache.RecipientCallback;

public class ContactsProvider implements RecipientProvider {

    protected static final TagLogger LOG = TagLogger.forTag(ContactsProvider.class.getSimpleName());

    protected static final String[] PROJECTION = new String[]{
            "contact_id",
            "display_name", "photo_uri",
            "data1", "mimetype", "data4"};

    private static final String[] COUNTRY_CODES = new String[]{
            "US", "KR"
    };

    /**
     * Static and weakly held, so both kinds reuse one map until the garbage collector clears it.
     * After that, the next fetch builds it again.
     */
    protected static WeakReference<Map<ContactKind, List<RecipientItem>>> cachedContacts;
    /**
     * The map this instance last built or copied; call() returns the list for this instance's kind
     * from it.
     */
    Map<ContactKind, List<RecipientItem>> contactsByKind;
    /**
     * Static, so cache reads and builds are serialized across the email and phone instances.
     */
    protected static final Object LOCK = new Object();

    protected final ContactKind kind;

    public enum ContactKind {
        PHONE, EMAIL
    }

    ContactsProvider(ContactKind kind) {
        this.kind = kind;
    }

    @Override
    public void fetch(final Context context, final Account2 account, final String filter,
                      final RecipientCallback callback) {
        new GenericAsyncTask<>(new Task<List<RecipientItem>>() {
            @Override
            public List<RecipientItem> call() throws Exception {
                // Holding LOCK makes the check and the build one step, so two kinds fetching at
                // the same time build the shared map only once.
                synchronized (LOCK) {
                    if (cachedContacts != null) {
                        Map<ContactKind, List<RecipientItem>> cached = cachedContacts.get();
                        if (cached != null) {
                            // Both lists are copied, so the list handed out is separate from the
                            // cached one. The cached map always has both keys because the build
                            // path below puts EMAIL and PHONE together.
                            contactsByKind = new HashMap<>();
                            contactsByKind.put(ContactKind.EMAIL, new ArrayList<>(cached.get(ContactKind.EMAIL)));
                            contactsByKind.put(ContactKind.PHONE, new ArrayList<>(cached.get(ContactKind.PHONE)));
                            return contactsByKind.get(kind);
                        }
                    }
                    final long start = System.currentTimeMillis();
                    final Set<String> skippedMimeTypes = new HashSet<>();
                    final List<RecipientItem> list = new ArrayList<>();
                    final List<RecipientItem> phoneContacts = new ArrayList<>();
                    final Map<ContactKind, List<RecipientItem>> tmp = new HashMap<>();
                    tmp.put(ContactKind.EMAIL, list);
                    tmp.put(ContactKind.PHONE, phoneContacts);

                    final Contact contact = new Contact();

                    // the contacts provider is not read; both lists stay empty
                    LOG.debug("READ_CONTACTS permission not granted");
                    // Publishing the map through a new weak reference lets the other kind's
                    // provider reuse it on its next fetch.
                    contactsByKind = tmp;
                    cachedContacts = new WeakReference<>(contactsByKind);
                    LOG.debug("Time to query ContactsProvider=" +
                            (System.currentTimeMillis() - start) + " skipped=" +
                            skippedMimeTypes.size());
                }
                return contactsByKind.get(kind);
            }

            @Override
            public void complete(final Exception e, final List<RecipientItem> result) {
                // An exception is only logged; the callback still runs whenever a result list is
                // present.
                if (e != null) {
                    LOG.error("error fetching contacts", e);
                }
                if (result != null) {
                    callback.onRecipientsLoaded(ContactsProvider.this, filter, result);
                }
            }

            @Override
            public void cancel() {
            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getName() {
        // Maps the kind back to its ContactSource constant name, so the PHONE instance reports
        // PhoneContacts and the EMAIL instance reports EmailContacts.
        return kind == ContactKind.PHONE ? ContactSource.PhoneContacts.name() : ContactSource.EmailContacts.name();
    }

    /**
     * Items from this source never match and are never offered as suggestions.
     */
    @Override
    public boolean matches(RecipientItem item, RecipientField.Callbacks callbacks) {
        return false;
    }

    @Override
    public boolean isSuggestible(RecipientItem item) {
        return false;
    }
}

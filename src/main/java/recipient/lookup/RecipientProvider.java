/*
 * Contract shared by the lookup sources: fetch delivers results asynchronously through the
 * callback, and getName identifies the source.
 */
package recipient.lookup;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import recipient.cache.RecipientCallback;

public interface RecipientProvider {

    void fetch(Context context, Account2 account, String filter, RecipientCallback callback);

    String getName();

    boolean matches(RecipientItem item, RecipientField.Callbacks callbacks);

    /**
     * Whether items from this source may be offered as suggestions.
     */
    boolean isSuggestible(RecipientItem item);

}

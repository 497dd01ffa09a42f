package recipients;

import android.widget.ListAdapter;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

/**
 * A list adapter that is used to store the list of available recipient items. This interface is used to encapsulate
 * different implementations of adapters.
 */
public interface RecipientSearchAdapter extends ListAdapter
{
    /**
     * Update the query and, if nothing has been loaded yet, start an asynchronous call to fetch recipient items.
     * Returns false if a fetch was started, true if the results were filtered from the items already loaded.
     * @param constraint the constraint to filter query by
     * @param fetch true to filter even when the constraint is empty
     * @param items the items to filter, or null to keep the current ones
     */
    boolean updateQuery(final String constraint, boolean fetch, List<RecipientItem> items);

    /**
     * Reapplies the results from the current query and populates the UI.
     * @param notify true to notify the underlying adapter
     */
    void refresh(boolean notify);
}

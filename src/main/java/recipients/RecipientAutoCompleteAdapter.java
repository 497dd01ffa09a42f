package recipients;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ServiceLocator;
import com.evernote.util.CollectionUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;

import logging2.TagLogger;

import recipient.cache.RecipientCallback;
import recipient.lookup.ContactSource;
import recipient.lookup.RecipientProvider;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This list adapter should be used to show lists of contacts. It filters the
 * loaded recipients as the user types in the text view, and asks the provider
 * to fetch recipients when none have been loaded yet.
 */
public class RecipientAutoCompleteAdapter extends BaseAdapter implements RecipientCallback, RecipientSearchAdapter
{

    protected static final TagLogger LOG = TagLogger.forTag(RecipientAutoCompleteAdapter.class.getSimpleName());

    protected static final boolean loggingEnabled= ServiceLocator.features().isDebug();

    /**
     * Must not be null; the constructor throws otherwise. Filtering adds the index of every item
     * it returns, so the caller's set grows as results are produced and an index already in it is
     * skipped. Index 0 is never treated as excluded.
     */
    protected final Set<Integer> excludedUserIds;

    /**
     * The search query the user wishes to find suggestions for
     */
    protected String query;

    /**
     * cache of the filtered results, keyed by query
     */
    protected HashMap<String, List<RecipientItem>> queryCache;

    /**
     * List of all the items that are stored in the adapter
     */
    protected List<RecipientItem> items;

    /**
     * The list of recipients that should be displayed
     */
    protected List<RecipientItem> displayItems;

    /**
     * Bound to the main looper. Fetch callbacks and posted filter results are applied here, so
     * changes to items and displayItems and calls to notifyDataSetChanged stay on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Compared by identity in updateQuery. While items is still this exact list, no fetch result
     * has arrived and a fetch may be started.
     */
    private List<RecipientItem> initialItems = new ArrayList<>();

    private RecipientFilter filter;

    /**
     * Snapshot of the last list passed to updateQuery, used only to decide whether queryCache is
     * stale.
     */
    private List<RecipientItem> previousItems = new ArrayList<>();

    /**
     * The type of provider plugged into this adapter
     */
    protected RecipientProvider provider;

    /**
     * The context that we are using to be able to lookup resources
     */
    protected Context context;

    private int layoutRes;

    private LayoutInflater inflater;

    private int highlightColor;

    public RecipientAutoCompleteAdapter(Context context, ContactSource source, Set<Integer> excludedUserIds, int layoutRes)
    {
        queryCache = new HashMap<>();
        initialItems = new ArrayList<>();
        // items must refer to this same instance for the identity check in updateQuery to detect
        // the unfetched state.
        items = initialItems;
        displayItems = new ArrayList<>();
        filter = new RecipientFilter();
        this.context = context;
        this.inflater = SystemServices.getLayoutInflater(context);
        this.provider = source.getProvider();

        this.excludedUserIds = excludedUserIds;
        // A null set is rejected because filtering both reads and adds to it.
        if(excludedUserIds == null)
        {
            throw new IllegalArgumentException("recipientUserIds can't be null");
        }

        highlightColor = context.getResources().getColor(R.color.selected_text);
        this.layoutRes = layoutRes;
    }


    /**
     * Drops queryCache when the given list differs from the previous snapshot. Only size and
     * membership are compared, so a reordering counts as unchanged, as does [a, a, b] after [a, b,
     * b].
     */
    private void updateLastItems(List<RecipientItem> values)
    {
        boolean updateCache = true;
        try  {
            if(values.size() == previousItems.size() && previousItems.containsAll(values))
            {
                updateCache = false;
            }
        } catch(ConcurrentModificationException e)
        {
            updateCache = true;
        }

        if(updateCache)
        {
            // Copied so later changes to the caller's list cannot make the snapshot look equal.
            previousItems = new ArrayList<>(values);
            // Cached results were filtered from the earlier list.
            queryCache.clear();
        }
    }

    /**
     * Private class used to filter values
     */
    private class RecipientFilter
    {
        /**
         * Last output of performFilter. publishTask reads it when it runs, so a newer filter call
         * before then replaces what gets shown.
         */
        protected List<RecipientItem> results;

        private Runnable publishTask = new Runnable()
        {
            @Override
            public void run()
            {
                publishResults(results, true);
            }
        };

        /**
         * Private method to encapsulate the filtering logic. Will filter the results from a query
         * and return sublist of the suggested recipients.
         * @param constraint string to filter results by
         * @param addExcluded true to return all items that are not excluded when the constraint is empty
         * @return a list of items that have been filtered down.
         */
        private List<RecipientItem> performFilter(CharSequence constraint, boolean addExcluded)
        {
            List<RecipientItem> temp = null;

            // With an empty constraint and addExcluded false, temp stays null and the display is
            // cleared.
            if (TextUtils.isEmpty(constraint))
            {
                // if we are publishing the results of a fetch, add everything to the list
                if(addExcluded)
                {
                    if(queryCache.containsKey(""))
                    {
                        return queryCache.get(""); // returns the cached values if it has them
                    }
                    else
                    {
                        List<RecipientItem> newItems = items;
                        temp = new ArrayList<>(items.size());
                        for(RecipientItem item : newItems)
                        {
                            // Index 0 always passes. Any other index passes once and is then added
                            // to the set.
                            if(item.index == 0 || !excludedUserIds.contains(item.index))
                            {
                                excludedUserIds.add(item.index);
                                temp.add(item);
                            }
                        }
                    }
                }
            }
            else
            {
                long start = System.currentTimeMillis();

                // set up the list to iterate over for results
                List<RecipientItem> itemsToCheck = items;
                String key = null;
                // Lower-cased so it matches the cache keys written below.
                String queryToMatch = constraint.toString().toLowerCase(); // always lower case queries
                int len = 0;
                for(String k : queryCache.keySet())
                {
                    // find the longest cached query that this query starts with
                    if(queryToMatch.startsWith(k))
                    {
                        //set the item to check the subset
                        if(k.length() > len)
                        {
                            len = k.length();
                            key = k;
                        }
                    }
                }
                // Narrows from the longest cached prefix: with "j" and "jo" cached, "joh" scans
                // only the results for "jo". Without a prefix, every item is scanned.
                if(key == null)
                {
                    itemsToCheck = items;
                }
                else
                {
                    itemsToCheck = queryCache.get(key);
                }
                // We only need to query if the cache for our constraint does not exist already
                if(key == null || !key.equalsIgnoreCase(queryToMatch))
                {
                    List<RecipientItem> mutableResults = new ArrayList<>();
                    List<RecipientItem> startsWithValues = new ArrayList<>();

                    for (RecipientItem item : itemsToCheck)
                    {
                        // Used as stored, not lower-cased; the matching below ignores case.
                        String displayNameLowerCase = item.displayName;
                        int queryIndex = StringUtils.indexOfIgnoreCase(displayNameLowerCase, queryToMatch);

                        // Drops the item whose non-zero index matches the account from the
                        // context. Otherwise keeps suggestible items and names that contain the
                        // query anywhere.
                        boolean addItem = !(item.index != 0 && ViewUtils.getAccountFromContext(context).getAccountInfo().getUserId() == item.index) && (provider.isSuggestible(item) || queryIndex != -1);
                        boolean startsWithEmail = false;

                        // Email is only tried when the name test failed, and it must start with
                        // the query.
                        if (!addItem && !TextUtils.isEmpty(item.email))
                        {
                            startsWithEmail = StringUtils.startsWithIgnoreCase(item.email, queryToMatch);
                            addItem = startsWithEmail;
                        }

                        // Skips an index already in the set, then records it so it is not returned
                        // twice.
                        if (addItem && (item.index == 0 || !(excludedUserIds.contains(item.index))))
                        {
                            excludedUserIds.add(item.index);
                            // Names matching at position 0 and emails starting with the query go
                            // first.
                            if (queryIndex == 0 || startsWithEmail)
                            {
                                mutableResults.add(item);
                            }
                            else
                            {
                                // check for a space before query string to verify it's the beginning of a word
                                int spaceBeforeIndex = queryIndex - 1;
                                // For "an", "Joe Anders" matches at 4, after a space, and is kept;
                                // "Joanna" matches at 2, after 'o', and is dropped.
                                if(StringUtils.isWhitespaceAt(displayNameLowerCase, spaceBeforeIndex))
                                {
                                    startsWithValues.add(item);
                                }
                            }
                        }
                    }

                    /*
                     * Build the final result sort.  Start with names that start with query (or emails that start with it),
                     * then names where the query starts after a space
                     */
                    temp = new ArrayList<>(mutableResults.size() + startsWithValues.size());
                    temp.addAll(mutableResults);
                    temp.addAll(startsWithValues);
                    // Stored under the lower-cased query so longer queries can start from it. The
                    // same list is returned and may become displayItems.
                    queryCache.put(queryToMatch, temp);
                }
                else
                {
                    temp = queryCache.get(key);
                }

                LOG.debug("Time to query filter results " + provider.getName() + " =" + (System.currentTimeMillis() - start));
            }
            // Null only for an empty constraint without addExcluded.
            return temp;
        }

        /**
         * Only calls from the fetch callback publish, posted to the main thread with a notify.
         * Otherwise results wait for refresh.
         */
        public void filter(CharSequence constraint, boolean fromCallback, boolean addExcluded)
        {
            results = performFilter(constraint, addExcluded);
            if(fromCallback)
            {
                handler.post(publishTask);
            }
        }

        /**
         * A null list becomes an empty one so getCount never sees null. A non-null list is kept as
         * is and may be the instance held in queryCache.
         */
        protected void publishResults(List<RecipientItem> publish, boolean applyTo)
        {
            if(publish != null)
            {
                if(loggingEnabled)
                {
                    LOG.debug("Finished filtering, adding the following number of items: " + publish.size());
                }

                displayItems = publish;
            }
            else
            {
                displayItems = new ArrayList<>();
            }

            if(applyTo)
            {
                notifyDataSetChanged();
            }
        }

        protected void publish(boolean applyTo)
        {
            publishResults(results, applyTo);
        }
    }

    /**
     * May be called off the main thread, so all state changes are posted to the handler.
     */
    @Override
    public void onRecipientsLoaded(RecipientProvider provider, final String queryParam, final List<RecipientItem> values)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // items no longer equals initialItems, so updateQuery will not fetch again.
                items = values;
                queryCache.clear();

                LOG.debug("Finished fetching, all items now contain #items: " + items.size());

                // An empty queryParam only notifies, and the display is left as it was.
                if(!TextUtils.isEmpty(queryParam))
                {
                    if(queryParam.equalsIgnoreCase(query))
                    {
                        // Fetched values are appended unfiltered when the fetch was for the
                        // current query.
                        displayItems.addAll(values);
                        // Copied so later changes to displayItems do not alter the cached entry.
                        // Stored under queryParam as given.
                        queryCache.put(queryParam, new ArrayList<>(displayItems));
                    }
                    else
                    {
                        // The query changed during the fetch. Filter the new items for it and
                        // publish on the main thread.
                        getFilter().filter(query, true, false);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public synchronized void refresh(boolean notify)
    {
        getFilter().publish(notify);
    }

    /**
     * Never forces a fetch; an empty query clears the results.
     */
    public synchronized boolean search(String query, List<RecipientItem> items)
    {
        return updateQuery(query, false, items);
    }


    @Override
    public synchronized boolean updateQuery(String constraint, boolean fetch, List<RecipientItem> items)
    {
        // Becomes false only when a fetch is started.
        boolean returnFilteredResults = true;
        if(!fetch && TextUtils.isEmpty(constraint))
        {
            if(loggingEnabled)
            {
                LOG.debug("Clearing results");
            }
            // query is non-null afterwards, so the next call will not start a fetch.
            this.query = "";
            // Results are null here, which publish turns into an empty list. Nothing is shown
            // until refresh.
            getFilter().filter(constraint, false, false);
        }
        else
        {
            String oldQuery = this.query;
            // Lower-cased for highlighting and for comparison with fetch results. Null stays null.
            this.query = constraint == null ? null : constraint.toLowerCase();

            // Only used to decide whether cached results are stale; filtering still runs over
            // this.items.
            if (items != null)
            {
                updateLastItems(items);
            }

            //we only send a fetch request if the items are still the initial items and we have no current query
            if (this.items == initialItems && oldQuery == null)
            {
                if(loggingEnabled)
                {
                    LOG.debug("Fetching new results force: " + fetch + " query:" + constraint);
                }
                // Results come back through onRecipientsLoaded, which publishes them.
                provider.fetch(context, ViewUtils.getAccountFromContext(context), constraint, this);
                returnFilteredResults = false;
            }
            else
            {
                if(loggingEnabled)
                {
                    LOG.debug("Updating results");
                }
                // fetch doubles as addExcluded: an empty constraint with fetch true lists every
                // item not excluded. Call refresh to show the results.
                getFilter().filter(constraint, false, fetch);
            }
        }

        return returnFilteredResults;
    }

    /**
     * Returns the filter that is used to narrow down the list of recipients
     * for the current query.
     * @return a filter in order to find possible results
     */
    public RecipientFilter getFilter()
    {
        return filter;
    }

    /////////////////////////////////////////////////////////////////////
    //////////////////////// Overrides for the ListAdapter //////////////
    /////////////////////////////////////////////////////////////////////


    @Override
    public int getCount()
    {
        return displayItems.size();
    }

    /**
     * An out-of-range position yields an empty RecipientItem rather than an exception.
     */
    @Override
    public Object getItem(int position)
    {
        if(CollectionUtils.isValidIndex(position, displayItems))
        {
            return displayItems.get(position);
        }
        return new RecipientItem();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // Only views already bound to a RecipientItem are reused. Others are inflated fresh.
        if(convertView == null || !(convertView.getTag() instanceof RecipientItem))
        {
            view = inflater.inflate(layoutRes, parent, false);
        }
        else
        {
            view = convertView;
        }

        AvatarImageView iconView = view.findViewById(R.id.image_view);
        ImageView icon = view.findViewById(R.id.account_icon);
        TextView name = view.findViewById(R.id.name);
        TextView email = view.findViewById(R.id.email);

        if(CollectionUtils.isValidIndex(position, displayItems))
        {
            // Set the id
            RecipientItem item = displayItems.get(position);
            // The tag marks the view as bound so getView may reuse it.
            view.setTag(item);

            // Set the image resource if they have an avatar
            if(!TextUtils.isEmpty(item.avatarUrl))
            {
                if(!iconView.loadUri(Uri.parse(item.avatarUrl), AvatarSize.LARGE.getWidthPx()))
                {
                    // Cleared so a reused view does not keep the previous avatar.
                    iconView.setImageDrawable(null);
                }
            }
            else
            {
                iconView.setImageDrawable(null);
            }

            // Set the display name and highlight the text of the query if there is one
            String displayName = item.displayName;
            name.setText(displayName);
            // Suggestible items are never highlighted, and only the first case-insensitive match
            // is marked.
            if(query != null && !provider.isSuggestible(item))
            {
                int start = StringUtils.indexOfIgnoreCase(displayName, query);
                if (start != -1)
                {
                    SpannableString s = new SpannableString(displayName);
                    s.setSpan(new ForegroundColorSpan(highlightColor), start, start + query.length(), 0);
                    name.setText(s);
                }
            }

            // Set the icon
            int iconRes = 0;
            // Types other than these two get no icon.
            switch(item.type)
            {
                case EVERNOTE:
                    iconRes = R.drawable.ic_evernote_ricon;
                    break;
                case LINKEDIN:
                    iconRes = R.drawable.ic_linkedin_ricon;
                    break;
            }

            if(iconRes != 0)
            {
                icon.setImageResource(iconRes);
                icon.setVisibility(View.VISIBLE);
            }
            else
            {
                icon.setVisibility(View.GONE);
            }

            // Set the email address
            if(item.email != null)
            {
                // Visibility is set both ways because views are reused.
                email.setVisibility(View.VISIBLE);
                email.setText(item.email);
            }
            else
            {
                email.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public long getItemId(int position)
    {
        // These are positions, so ids change whenever the results are refiltered.
        return position;
    }
}

/*
 * Runs the search screen: a text field in a custom action-bar view, a set of refine filters
 * (notebook, tags, attachment types, to-do terms, dates and one location), and one fragment
 * container that switches between the search home list, a results list and a refine screen. Edits
 * in the field push TRUE into a BehaviorSubject, which is debounced by 500 ms and then either
 * reloads the refine screen's count or filters the home list. Submitting turns the filter fields
 * and the field text into a query string and a Bundle of arguments for a new results fragment.
 * Filters come from launch intent extras, saved state, parsed query tokens (applyQuery, runQuery)
 * or the refine screen through onSearchParamsChanged. onCreate must assign searchEditText before
 * setupListeners runs, because setupListeners creates the subject that the watcher and
 * performSearch push into.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import binding.ActiveFilter;
import com.evernote.util.rx.RxTransformers;
import binding.SyncActionListener;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.helper.NoteQuery;
import com.evernote.ui.search.ActionModeListeningEditText;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.search.SearchListFragment;
import com.evernote.ui.search.SearchParamsListener;
import com.evernote.ui.search.SearchQueryParser;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.ui.search.SearchToken;
import com.evernote.ui.search.SearchTokenView;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SearchSessionManager;
import com.evernote.util.SearchUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;

import io.reactivex.disposables.Disposable;
import logging2.TagLogger;
import paywall2.PayWallDiscountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SearchActivity extends EvernoteFragmentActivity implements FragmentManager.OnBackStackChangedListener,
                                                                        SearchParamsListener, SyncActionListener {

    protected static final TagLogger LOG = TagLogger.forTag(SearchActivity.class.getSimpleName());
    /**
     * Read from the SEARCH_CONTEXT extra or from saved state, with -1 when it is absent. Value 1
     * makes NotebookParam.fromIntent build a notebook filter, value 2 makes getSearchContextQuery
     * return a tag list, and isPersonalScope is true for both.
     */
    protected int searchContext;
    /**
     * The full query that applyQuery keeps when the field shows different text. getCurrentQuery
     * falls back to it when the field is empty, and afterTextChanged sets it back to null once the
     * field is emptied.
     */
    protected String pendingQuery;
    /**
     * Starts from the SEARCH_CONTEXT_QUERY extra or from saved state, and is overwritten with the
     * latest query each time the debounced subscriber runs.
     */
    protected String searchContextQuery;
    // set to false to skip the next text change once
    protected boolean handleTextChange = true;
    /**
     * The search home fragment, tagged "SearchHomeFragment". onCreate or showSearchHome create it,
     * and on restore it is recovered from the container only when the container holds a
     * SearchListFragment.
     */
    protected SearchListFragment searchListFragment;
    /**
     * Set from the extra_from_mainactivity extra. When true, onCreate does not force focus or the
     * soft keyboard, and recreate() does nothing.
     */
    public boolean fromMainActivity = false;
    protected ActionModeListeningEditText searchEditText;
    protected View clearButton;
    protected View actionModeView;
    /**
     * When this is non-null and not disposed, a subscription is live, and subscribeToQueries
     * returns without subscribing again. onDestroy sets it to null, so the next call builds a
     * fresh chain.
     */
    protected Disposable queryDisposable;
    /**
     * Receives TRUE from onTextChanged and FALSE from performSearch. Because it is a
     * BehaviorSubject, a subscriber that attaches later also gets the latest value. getQueryRelay
     * creates it lazily.
     */
    protected io.reactivex.subjects.BehaviorSubject<Boolean> queryRelay;
    /**
     * Recomputed on every debounced non-empty query: 5 in personal scope, 3 for a business
     * account, and 2 otherwise.
     */
    private int searchMode;
    private boolean isBusinessAccount;
    /**
     * Set when handleFragmentAction opens the refine screen, and looked up by the
     * "AdvancedSearchFragment" tag when onCreate restores state.
     */
    private RefineSearchFragment refineFragment;
    /**
     * Assigned only by the restore path in onCreate, from the "NoteListFragment" tag. Otherwise it
     * stays null and the note-list branches are skipped.
     */
    private NoteListFragment noteListFragment;
    /**
     * The fragment that setMainFragment last recorded as placed in the container. applyQuery,
     * onNewIntent and shouldToolbarCastShadow read it to decide what is on screen.
     */
    public EvernoteFragment mainFragment;
    /**
     * The inflated action-bar view that holds the search field and the clear button. getCustomView
     * hands it out.
     */
    private View customView;
    /**
     * Shown or hidden by setResultsVisible.
     */
    private View progressView;
    /**
     * A null list means no filter of that kind. The same list objects are handed to the refine
     * screen by onRefineRequested, replaced by onSearchParamsChanged, written into the query by
     * buildQueryString and saved across rotation.
     */
    public ArrayList<String> tagFilters,
            attachmentFilters,
            todoFilters;
    /**
     * Entries are added only when no existing entry matches on both field and value, compared
     * case-insensitively (containsDate).
     */
    private ArrayList<DateParam> dateFilters;
    /**
     * Holds at most one location, and a new LOCATION token replaces it.
     */
    private LocationParam locationFilter;
    /**
     * When linked or business, its guid reaches results as LINKED_NB, and buildSearchArguments
     * leaves the notebook term out of the query for linked notebooks.
     */
    public NotebookParam notebookFilter;
    /**
     * If set, onDestroy ends its search session.
     */
    SearchSessionManager subscription;

    /**
     * Attached by setupListeners, which removes it first so that repeated calls leave a single
     * instance on the field.
     */
    private TextWatcher textWatcher = new com.evernote.ui.widget.SimpleTextWatcher() {

        // Runs even when onTextChanged skipped a programmatic change, so the clear button always
        // matches the field. An empty field also drops pendingQuery, so getCurrentQuery cannot
        // return a stale query.
        @Override
        public void afterTextChanged(Editable editable) {
            LOG.debug("afterTextChanged called!!");
            // if there's no text in the search edit-box, then we'll clear any locally stored
            // text..
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                pendingQuery = null;
                clearButton.setVisibility(View.GONE);
            }
        }

        // The skip flag is one-shot. setSearchText sets it to false, its setText call lands here
        // once, the flag is reset to true, and the next keystroke is handled normally.
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (!handleTextChange) {
                handleTextChange = true;
                return;
            }

            // make sure there's text or a tag edit view is visible..
            RefineSearchFragment fragment = findAdvancedSearchFragment();
            // An empty field with no refine screen goes to the search home at once, without the
            // debounce. Any other edit pushes TRUE and is acted on only after 500 ms with no
            // further edits.
            if (TextUtils.isEmpty(text) && fragment == null) {
                showSearchHome();
            } else {
                queryRelay.onNext(Boolean.TRUE);
            }
        }
    };

    /**
     * Returns null when no fragment has the tag, when the tagged fragment is not added, or when it
     * is not a RefineSearchFragment. Callers can therefore treat a non-null result as a live
     * refine screen.
     */
    @Nullable
    private RefineSearchFragment findAdvancedSearchFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("AdvancedSearchFragment");
        if (f != null && !f.isAdded() || !(f instanceof RefineSearchFragment)) {
            f = null;
        }
        return (RefineSearchFragment) f;
    }

    /**
     * Counts the filter entries of the given category and of every category after it in the order
     * tags, attachments, to-do, dates, location, where a location counts as one. The notebook is
     * never counted, and other types give 0. Example: 2 tags, 1 date and a location give 4 for
     * SEARCH_TAGS and 2 for SEARCH_DATES.
     */
    private int countFilters(RefineSearchFragment.FilterType type) {
        int count = 0;
        switch (type) {
            case SEARCH_DATES:
                count += (dateFilters == null) ? 0 : dateFilters.size();
                count += locationFilter == null ? 0 : 1;
                break;
            case SEARCH_PLACES:
                count += locationFilter == null ? 0 : 1;
                break;
            case SEARCH_TAGS:
                count += (tagFilters == null) ? 0 : tagFilters.size();
                count += (attachmentFilters == null) ? 0 : attachmentFilters.size();
                count += (todoFilters == null) ? 0 : todoFilters.size();
                count += (dateFilters == null) ? 0 : dateFilters.size();
                count += locationFilter == null ? 0 : 1;
                break;
            case SEARCH_ATTACHMENTS:
                count += (attachmentFilters == null) ? 0 : attachmentFilters.size();
                count += (todoFilters == null) ? 0 : todoFilters.size();
                count += (dateFilters == null) ? 0 : dateFilters.size();
                count += locationFilter == null ? 0 : 1;
                break;
            case SEARCH_TODO:
                count += (todoFilters == null) ? 0 : todoFilters.size();
                count += (dateFilters == null) ? 0 : dateFilters.size();
                count += locationFilter == null ? 0 : 1;
                break;
        }
        return count;
    }

    /**
     * An immutable notebook filter. It is Parcelable so onSaveInstanceState can store it.
     */
    public static class NotebookParam implements Parcelable {

        public final String guid;
        public final String name;
        public final boolean linked;
        public final boolean business;

        /**
         * Builds a personal notebook that is neither linked nor business.
         */
        public NotebookParam(String guid, String name) {
            this(guid, name, false, false);
        }

        public NotebookParam(String guid, String name, boolean linked, boolean business) {
            this.guid = guid;
            this.name = name;
            this.linked = linked;
            this.business = business;
        }

        /**
         * Returns a filter only when SEARCH_CONTEXT is 1, and null for any other value or a null
         * intent. A non-empty LINKED_NB extra wins over NB_GUID and marks the notebook linked. The
         * business flag comes from the account, not from the intent.
         */
        static NotebookParam fromIntent(Intent intent, boolean isBusinessAccount) {
            if (intent != null && intent.getIntExtra("SEARCH_CONTEXT", -1) == 1) {
                String name = intent.getStringExtra("SEARCH_CONTEXT_QUERY");
                String linkedNbGuid = intent.getStringExtra("LINKED_NB");
                boolean linked = !TextUtils.isEmpty(linkedNbGuid);
                String nbGuid = linked ? linkedNbGuid : intent.getStringExtra("NB_GUID");
                return new NotebookParam(nbGuid, name, linked, isBusinessAccount);
            }
            return  null;
        }

        /**
         * For example, name Work gives notebook:"Work" followed by a space, which keeps it apart
         * from the next term that buildQueryString appends.
         */
        public String toQueryString() {
            return "notebook:\"" + name + "\" ";
        }

        /**
         * Personal notebooks give null, so createSearchRequest passes no linked guid for them.
         */
        public String getLinkedGuid() {
            return (business || linked) ? guid : null;
        }

        // implementation for Parcelable interface
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match createFromParcel. Each boolean goes out as a one-element
         * array and is read back into an array of the same length.
         */
        @Override
        public void writeToParcel(Parcel p, int arg1) {
            p.writeString(guid);
            p.writeString(name);
            p.writeBooleanArray(new boolean[]{ linked });
            p.writeBooleanArray(new boolean[]{ business });
        }

        public static final Parcelable.Creator<NotebookParam> CREATOR =
            new Parcelable.Creator<NotebookParam>() {
                @Override
                public NotebookParam createFromParcel(Parcel p) {
                    String guid = p.readString();
                    String name = p.readString();
                    // Parcel.readBooleanArray needs the target length to equal the written length,
                    // which is one here.
                    boolean[] linked = new boolean [1];
                    p.readBooleanArray(linked);
                    boolean[] business = new boolean [1];
                    p.readBooleanArray(business);
                    return new NotebookParam(guid, name, linked[0], business[0]);
                }

                @Override
                public NotebookParam[] newArray(int size) {
                    return new NotebookParam[size];
                }
            };
    }

    /**
     * A date filter made of a field label and a value label. Both are matched against resource
     * arrays in buildQueryString.
     */
    public static class DateParam implements Parcelable {
        public final String dateField;
        public final String dateValue;

        public DateParam(String dateField, String dateValue) {
            this.dateField = dateField;
            this.dateValue = dateValue;

        }

        /**
         * For example, field F and value V give F:V. applyFilterItem splits a DATE token on ':' to
         * recover the pair, so only the first two pieces survive a value that itself contains ':'.
         */
        public String toQueryValue() {
            //The ':' is needed for the query
            return dateField + ':' + dateValue;
        }

        // implementation for Parcelable interface
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Java evaluates arguments left to right, so the two readString calls in createFromParcel
         * return dateField and then dateValue, the same order as written here.
         */
        @Override
        public void writeToParcel(Parcel p, int flags) {
            p.writeString(dateField);
            p.writeString(dateValue);
        }

        public static final Parcelable.Creator<DateParam> CREATOR =
                new Parcelable.Creator<DateParam>() {
                    @Override
                    public DateParam createFromParcel(Parcel p) {
                        return new DateParam(p.readString(), p.readString());
                    }

                    @Override
                    public DateParam[] newArray(int size) {
                        return new DateParam[size];
                    }
                };
    }

    /**
     * A location filter: coordinates plus the label that buildQueryString looks up to find the
     * search radius.
     */
    public static class LocationParam implements Parcelable {

        public final double latitude;
        public final double longitude;
        public final String label;

        public LocationParam(double latitude, double longitude, String label) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.label = label;
        }

        /**
         * Takes the first run of digits in the label as the radius. A label like "within 5 km"
         * gives 5, and "10 miles" gives 10. A label with no digits makes nextInt throw. The
         * address comes from a locality lookup on the coordinates.
         */
        public String getDisplayText(Context context) {
            String address = getAddress(context);
            String radius = new Scanner(label).useDelimiter("[^0-9]+").nextInt() + "";
            return context.getResources().getString(R.string.location_within_radius_format, Integer.valueOf(radius), address);
        }

        public String getAddress(Context context) {
            return AppHelper.getLocality(context, latitude, longitude);
        }

        // implementation for Parcelable interface
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order must stay latitude, longitude, label, matching the left-to-right reads in
         * createFromParcel.
         */
        @Override
        public void writeToParcel(Parcel p, int flags) {
            p.writeDouble(latitude);
            p.writeDouble(longitude);
            p.writeString(label);
        }

        public static final Parcelable.Creator<LocationParam> CREATOR =
                new Parcelable.Creator<LocationParam>() {
                    @Override
                    public LocationParam createFromParcel(Parcel p) {
                        return new LocationParam(p.readDouble(), p.readDouble(), p.readString());
                    }

                    @Override
                    public LocationParam[] newArray(int size) {
                        return new LocationParam[size];
                    }
                };
    }

    /**
     * Lazily creates the subject. The text watcher and performSearch call queryRelay.onNext
     * directly, which relies on subscribeToQueries, run from setupListeners in onCreate, having
     * created it first.
     */
    private io.reactivex.Observable<Boolean> getQueryRelay() {
        if (queryRelay == null) {
            queryRelay = io.reactivex.subjects.BehaviorSubject.create();
        }
        return queryRelay;
    }

    /**
     * Returns SEARCH_CONTEXT_QUERY only when SEARCH_CONTEXT is 2. In that case the extra holds the
     * tag list that parseTagList splits.
     */
    private String getSearchContextQuery(Intent intent) {
        if (intent != null && intent.getIntExtra("SEARCH_CONTEXT", -1) == 2) {
            return intent.getStringExtra("SEARCH_CONTEXT_QUERY");
        }
        return null;
    }

    /**
     * Adds the counts of the remaining categories to the running count and formats the total into
     * the count token. For example, 3 plus SEARCH_TODO with 1 to-do, no dates and no location
     * gives 4. A null type uses the count unchanged.
     */
    private SearchToken createFilterItem(int count, RefineSearchFragment.FilterType type) {
        if (type != null) {
            count += countFilters(type);
        }
        return new SearchToken(getResources().getString(R.string.search_filter_count_token, Integer.toString(count)));
    }

    /**
     * Splits on commas and trims each piece, so "a, b ,c" becomes [a, b, c]. Returns null when the
     * context is not 2. An empty string gives a list with one empty tag.
     */
    private ArrayList<String> parseTagList(Intent intent) {
        ArrayList<String> tags = null;
        String contextQuery = getSearchContextQuery(intent);
        if (contextQuery != null) {
            // intent items will be passed as a comma delimited string
            String[] parsedTags = contextQuery.split(",");
            tags = new ArrayList<String>();
            for (String parsedTag : parsedTags) {
                tags.add(parsedTag.trim());
            }
        }
        return tags;
    }

    /**
     * The chain is bound to the activity lifecycle, debounced by 500 ms on the computation
     * scheduler, passed through ActiveFilter.INSTANCE and delivered on the main thread. If "abc"
     * is typed quickly, three TRUE values are pushed, but only the last one arrives, 500 ms after
     * the final key.
     */
    private void subscribeToQueries() {
        if (queryDisposable == null || queryDisposable.isDisposed()) {
            queryDisposable = getQueryRelay().compose(RxTransformers.bindToLifecycle(this))
                    .subscribeOn(Schedulers.computation())
                    .debounce(500L, TimeUnit.MILLISECONDS)
                    .filter(ActiveFilter.INSTANCE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // While a refine screen is showing, only its count is refreshed. The
                            // home list is filtered only when no refine screen is present.
                            final RefineSearchFragment fragment = findAdvancedSearchFragment();
                            if (fragment != null) {
                                fragment.reloadCount();
                            } else {
                                // always get the latest text query
                                final String query = getCurrentQuery();
                                searchContextQuery = query;
                                if (TextUtils.isEmpty(query)) {
                                    showSearchHome(); // displays the search home when the filter is emptied
                                } else { // only for starting a new search
                                    // For example, context 1 or 2 gives 5; context -1 on a
                                    // business account gives 3; context -1 on a personal account
                                    // gives 2.
                                    searchMode = isPersonalScope() ? 5 : isBusinessAccount() ? 3 : 2;
                                    // Only the home list is refiltered. A results fragment in the
                                    // container is left alone until performSearch builds a new
                                    // one.
                                    if (searchListFragment != null && searchListFragment.isAdded()) {
                                        searchListFragment.resetSearchFilter();
                                        searchListFragment.filterResults(query);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * True for the notebook context (1) and the tag context (2).
     */
    private boolean isPersonalScope() {
        return (searchContext == 1 ||
                searchContext == 2);
    }

    /**
     * Posted to the activity's handler, so it runs after the caller returns. For restoreSearch
     * this means after showSearchResults has committed. Each parsed token is merged with the given
     * linked guid and business flag. setSearchText ignores a null label and suppresses the watcher
     * for its own change.
     */
    private void runQuery(final String query, final String linkedNbGuid, final boolean isBusiness) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final SearchQueryParser results = SearchQueryParser.parseQuery(getApplicationContext(), query);
                final Iterator<SearchToken> it = results.iterator2();
                setSearchText(results.getLocationLabel(SearchActivity.this));
                while (it.hasNext()) {
                    applyFilterItem(it.next(), linkedNbGuid, isBusiness);
                }
            }
        });
    }

    /**
     * Safe to call more than once, because the watcher and back-stack listener are removed before
     * they are added and subscribeToQueries skips a live subscription. onOptionsItemSelected
     * relies on that when it calls it again.
     */
    private void setupListeners() {
        subscribeToQueries();

        searchEditText.removeTextChangedListener(textWatcher);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Accepts either the IME search action or an Enter key-down from a hardware
                // keyboard. It returns true so the field does not also handle the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // listen for changes to the backstack
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        // Removing before adding keeps a single registration, which onDestroy later removes.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * refreshFilters first resets every filter to what the launch intent supplies, so only the
     * intent's notebook or tag context survives. If the home fragment is not added, it is placed
     * without a back-stack entry, and the transaction is executed immediately so applyScopeFilter
     * runs on an attached fragment.
     */
    private void showSearchHome() {
        refreshFilters();
        if (searchListFragment != null && searchListFragment.isAdded()) {
            searchListFragment.applyScopeFilter(true);
        } else {
            if (searchListFragment == null) {
                searchListFragment = new SearchListFragment();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            setMainFragment(searchListFragment);
            ft.replace(R.id.fragment_container, searchListFragment, "SearchHomeFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            searchListFragment.applyScopeFilter(true);
        }
    }

    /**
     * Shows the progress view and builds a new results fragment on each call, replacing the
     * container without a back-stack entry. commitAllowingStateLoss lets this run even after state
     * has been saved.
     */
    private void showSearchResults(Bundle arguments) {
        setResultsVisible(true);
        SearchResultsListFragment fragment = SearchResultsListFragment.newInstance();
        fragment.setArguments(arguments);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setMainFragment(fragment);
        ft.replace(R.id.fragment_container, fragment, "SearchResultsListFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Creates the list when it is null and returns it, so callers must store the return value.
     * Duplicates are found with String.equals, so "work" and "Work" are both kept.
     */
    private ArrayList<String> addUniqueToken(ArrayList<String> currentFilters, SearchTokenView item) {
        if (currentFilters == null) {
            currentFilters = new ArrayList<>();
        }
        if (!currentFilters.contains(item.getValue(this))) {
            currentFilters.add(item.getValue(this));
        }
        return currentFilters;
    }

    /**
     * Matches only when both field and value are equal ignoring case. An entry with a null field
     * or value never matches, so a duplicate of it would be added again.
     */
    private boolean containsDate(final @NonNull List<DateParam> dateParams, @NonNull final DateParam dateParam) {
        for (DateParam param : dateParams) {
            boolean fieldMatches = param.dateField != null && param.dateField.equalsIgnoreCase(dateParam.dateField);
            boolean valueMatches = param.dateValue != null && param.dateValue.equalsIgnoreCase(dateParam.dateValue);
            if (fieldMatches && valueMatches) {
                return true;
            }
        }
        return false;
    }

    /**
     * The query goes in as the guid argument. A linked guid is passed only for linked or business
     * notebook filters.
     */
    public NoteQuery createSearchRequest(int searchType, String query) {
        NoteQuery request = new NoteQuery(getAccount());
        request.setTypeAndGuidAndLinkedGuid(searchType, query, notebookFilter == null ? null : notebookFilter.getLinkedGuid());
        return request;
    }

    /**
     * FILTER_BY for a non-empty query is 2 in context 1, 1 in context 2, 9 for a business notebook
     * and 3 otherwise. An empty query gives 7 for business and 0 otherwise. Example: context -1,
     * personal account, field "receipts", no filters give FILTER_BY 3 and KEY "receipts".
     * includeNotebook reaches buildQueryString as includeFilters, which gates only the notebook
     * term.
     */
    @NonNull
    public Bundle buildSearchArguments(int searchContext, @Nullable NotebookParam notebookFilter, boolean isBusinessNb, boolean includeNotebook) {
        final Bundle arguments = new Bundle();
        final String query = getSearchQuery(includeNotebook, true);
        if (!TextUtils.isEmpty(query)) {
            int filter = 3;
            if (searchContext == 1) {
                filter = 2;
            } else if (searchContext == 2) {
                filter = 1;
            } else if (isBusinessNb) {
                filter = 9;
            }

            arguments.putInt("FILTER_BY", filter);
            arguments.putString("KEY", query);
        } else {
            // we'll assume the search is a request to view the contents of a notebook if there's no search string..
            arguments.putInt("FILTER_BY", isBusinessNb ? 7 : 0);
        }

        // LINKED_NB is added below only for linked notebooks or business accounts, so results get
        // a guid exactly when the notebook term may have been left out of KEY.
        arguments.putBoolean("IS_BUSINESS_NB", isBusinessNb);
        // pass the notebook guid only for linked or business notebooks
        if (notebookFilter != null && (notebookFilter.linked || isBusinessNb)) {
            arguments.putString("LINKED_NB", notebookFilter.guid);
        }
        return arguments;
    }

    /**
     * Builds from the activity's current filter fields and search field.
     */
    @NonNull
    public String getSearchQuery(boolean includeFilters, boolean includeSearchText) {
        return buildQueryString(includeFilters, includeSearchText, notebookFilter, tagFilters, attachmentFilters, todoFilters, dateFilters, locationFilter);
    }

    /**
     * Appends terms in a fixed order: notebook, field text, tags, attachments, to-do, dates,
     * location. Each term is followed by a space and the result is trimmed. includeFilters
     * controls only the notebook term; all other filters are appended whenever present. Example:
     * notebook Work, text pie and tag "a b" give notebook:"Work" pie tag:"a b".
     */
    @NonNull
    public String buildQueryString(
            boolean includeFilters,
            boolean includeSearchText,
            @Nullable NotebookParam notebookFilter,
            @Nullable ArrayList<String> tagFilters,
            @Nullable ArrayList<String> attachmentFilters,
            @Nullable ArrayList<String> todoFilters,
            @Nullable ArrayList<DateParam> dateFilters,
            @Nullable LocationParam locationFilter) {
        final Resources res = getResources();
        // build the search request
        final StringBuilder builder = new StringBuilder();
        if (includeFilters && notebookFilter != null) {
            builder.append(notebookFilter.toQueryString());
        }

        // now append searchText with spaces adjusted
        if (includeSearchText) {
            // getSearchText returns null for an empty field, and an empty normalized text adds
            // nothing, not even a space.
            String q = SearchUtils.normalizeSearchGrammar(getSearchText());
            if (!TextUtils.isEmpty(q)) {
                builder.append(q);
                builder.append(" ");
            }
        }

        if (tagFilters != null) {
            for (String tag : tagFilters) {
                builder.append("tag:");
                builder.append("\"");
                builder.append(tag);
                builder.append("\"");
                builder.append(" ");
            }
        }

        if (attachmentFilters != null) {
            int i;
            // The two arrays are parallel: the label at index i of note_types maps to the search
            // term at index i of refine_search_note_type_terms. Labels missing from note_types are
            // skipped.
            String[] searchStrings = res.getStringArray(R.array.refine_search_note_type_terms);
            String[] attachmentItems = res.getStringArray(R.array.note_types);
            List<String> attachmentList = Arrays.asList(attachmentItems);

            for (String attachment : attachmentFilters) {
                if ((i = attachmentList.indexOf(attachment)) != -1) {
                    builder.append(searchStrings[i]);
                    builder.append(" ");
                }
            }
        }
        if (todoFilters != null) {
            int i;
            // Same parallel-array mapping as for attachments: title_options labels index into
            // refine_search_todo_terms.
            final List<String> items = Arrays.asList(res.getStringArray(R.array.title_options));
            final String[] todos = res.getStringArray(R.array.refine_search_todo_terms);
            for (String todo : todoFilters) {
                if ((i = items.indexOf(todo)) != -1) {
                    builder.append(todos[i]);
                    builder.append(" ");
                }
            }
        }

        if (dateFilters != null) {
            // A field label found in date_options maps to its native term. The value is then
            // either a fixed label in date_limits, mapped the same way, or a dash-separated date
            // whose pieces are reordered.
            final List<String> createdUpdatedList = Arrays.asList(res.getStringArray(R.array.date_options));
            final String[] nativeCreatedUpdatedList = res.getStringArray(R.array.refine_search_date_field_terms);
            final List<String> datesList = Arrays.asList(res.getStringArray(R.array.date_limits));
            final String[] nativeDatesList = res.getStringArray(R.array.refine_search_date_terms);
            for (DateParam dateParam : dateFilters) {
                StringBuilder dateBuilder = new StringBuilder();
                try {
                    int dateIndex;
                    boolean appendDate = false;

                    dateIndex = createdUpdatedList.indexOf(dateParam.dateField);
                    if (dateIndex != -1) {
                        dateBuilder.append(nativeCreatedUpdatedList[dateIndex]);
                        dateIndex = datesList.indexOf(dateParam.dateValue);
                        if (dateIndex != -1) {
                            // date param is one of fixed set values
                            dateBuilder.append(nativeDatesList[dateIndex]);
                            appendDate = true;
                        } else {
                            // With three or more pieces p0-p1-p2, the output is p2 p0 p1 joined,
                            // so MM-DD-YYYY becomes YYYYMMDD. Values with fewer pieces, or an
                            // unknown field label, add nothing for that date.
                            final String[] pieces = dateParam.dateValue.split("-");
                            if (pieces.length > 2) {
                                // date param is a specific date
                                dateBuilder.append(pieces[2]);
                                dateBuilder.append(pieces[0]);
                                dateBuilder.append(pieces[1]);
                                dateBuilder.append(" ");
                                appendDate = true;
                            }
                        }
                    }
                    if (appendDate) {
                        builder.append(dateBuilder.toString());
                        builder.append(" ");
                    }
                } catch(Exception error) {
                    // An exception, such as a null dateValue or an index past the end of a terms
                    // array, skips only this date, and the rest of the query is still built.
                    LOG.error("Exception while parsing DateParameter", error);
                }
            }
        }

        if (locationFilter != null) {
            // The label must appear in the locations array at an index that also exists in the
            // radius array. That radius in kilometres and the coordinates produce the location
            // term. An unknown label, or an empty result, adds no location term.
            List<String> placesNamesList = Arrays.asList(res.getStringArray(R.array.locations));
            int[] placesRadiusKms = res.getIntArray(R.array.refine_search_place_radius_km);

            int selectedPlaceIndex = placesNamesList.indexOf(locationFilter.label);
            if (selectedPlaceIndex >= 0 && selectedPlaceIndex < placesRadiusKms.length) {
                int radiusKms = placesRadiusKms[selectedPlaceIndex];
                String bbox = AppHelper.getLocationSearchQuery(locationFilter.latitude,
                        locationFilter.longitude, radiusKms);

                if (!TextUtils.isEmpty(bbox)) {
                    builder.append(bbox);
                    builder.append(" ");
                }
            }
        }
        LOG.info("\nAfter Location");
        // The trim drops the trailing separator space. With no filters and no text, the result is
        // an empty string, never null.
        return builder.toString().trim();
    }

    /**
     * Returns one token describing the single filter in use, a count token when two or more are in
     * use, or null when none are. Categories are visited in the order notebook, tags, attachments,
     * to-do, dates, location. As soon as a second item appears, the running count is returned
     * together with the category that counts exactly the unvisited filters.
     */
    public SearchToken getActiveFilterItem() {

        // we need to figure out how many filters are being *used*, not just active.
        int itemCount = 0;
        boolean hasFilter = false;
        SearchToken item = null;

        // check notebook first
        NotebookParam currentNb = notebookFilter;
        // The notebook token is provisional. Any later filter turns the result into a count token.
        if (currentNb != null) {
            item = new SearchToken(SearchTokenView.SearchTokenType.NOTEBOOK, currentNb.name);
            itemCount++;
        }

        // check for tags
        if (tagFilters != null && !tagFilters.isEmpty()) {
            // A second item appears either when the list has more than one entry or when one entry
            // follows an earlier item. Example: notebook plus 2 tags plus 1 date gives itemCount
            // 3, and createFilterItem(3, SEARCH_ATTACHMENTS) adds 0 + 0 + 1 + 0 to reach 4.
            if (tagFilters.size() > 1 || (tagFilters.size() == 1 && itemCount >= 1)) {
                itemCount += tagFilters.size();
                hasFilter = true;
            } else {
                item = new SearchToken(SearchTokenView.SearchTokenType.TAG, tagFilters.get(0));
                itemCount++;
            }
        }

        // SEARCH_ATTACHMENTS counts attachments, to-do, dates and location, which are exactly the
        // categories not yet visited. The later returns follow the same pattern with SEARCH_TODO,
        // SEARCH_DATES and SEARCH_PLACES.
        if (hasFilter) {
            return createFilterItem(itemCount, RefineSearchFragment.FilterType.SEARCH_ATTACHMENTS);
        }

        // check attachments
        if (attachmentFilters != null && !attachmentFilters.isEmpty()) {
            if (attachmentFilters.size() > 1 || (attachmentFilters.size() == 1 && itemCount >= 1)) {
                itemCount += attachmentFilters.size();
                hasFilter = true;
            } else {
                item = new SearchToken(SearchTokenView.SearchTokenType.ATTACHMENT, attachmentFilters.get(0));
                itemCount++;
            }
        }

        if (hasFilter) {
            return createFilterItem(itemCount, RefineSearchFragment.FilterType.SEARCH_TODO);
        }

        // check for todo items
        if (todoFilters != null && !todoFilters.isEmpty()) {
            if (todoFilters.size() > 1 || (todoFilters.size() == 1 && itemCount >= 1)) {
                itemCount += todoFilters.size();
                hasFilter = true;
            } else {
                item = new SearchToken(SearchTokenView.SearchTokenType.TODO, todoFilters.get(0));
                itemCount++;
            }
        }

        if (hasFilter) {
            return createFilterItem(itemCount, RefineSearchFragment.FilterType.SEARCH_DATES);
        }

        // check for dates
        if (dateFilters != null && !dateFilters.isEmpty()) {
            if (dateFilters.size() > 1 || (dateFilters.size() == 1 && itemCount >= 1)) {
                itemCount += dateFilters.size();
                hasFilter = true;
            } else {
                item = new SearchToken(SearchTokenView.SearchTokenType.DATE, dateFilters.get(0).toQueryValue());
                itemCount++;
            }
        }

        if (hasFilter) {
            return createFilterItem(itemCount, RefineSearchFragment.FilterType.SEARCH_PLACES);
        }

        // check for locations
        if (locationFilter != null) {
            // The location is shown as its address only when it is the sole filter. Otherwise it
            // joins the count, and null is passed because nothing is left to count.
            if (itemCount < 1) {
                item = new SearchToken(SearchTokenView.SearchTokenType.LOCATION, locationFilter.getAddress(getApplicationContext()));
            } else {
                hasFilter = true;
            }
            itemCount++;
        }

        if (hasFilter) {
            return createFilterItem(itemCount, null);
        }
        return item;
    }

    public int getSearchContext() {
        return searchContext;
    }

    public String getSearchContextText() {
        return searchContextQuery;
    }

    /**
     * Returns the trimmed text, or null for a missing or empty field. Text made only of spaces
     * returns an empty string, not null, because the length check runs before trimming. Exceptions
     * are logged and give null.
     */
    public String getSearchText() {
        try {
            if (searchEditText != null) {
                Editable searchEditable = searchEditText.getText();
                int searchTextLength = searchEditText.length();
                // The length is checked before trimming, so a field holding only spaces still
                // returns an empty string here.
                if (searchEditable != null && searchTextLength > 0) {
                    return searchEditable.toString().trim();
                }
            }
        } catch(Exception error) {
            LOG.error("getSearchString - exception thrown: ", error);
        }
        return null;
    }

    public int getSearchMode() {
        return searchMode;
    }

    /**
     * Prefers the field text and falls back to pendingQuery. It returns null when both are empty,
     * so a field of only spaces also falls back.
     */
    public String getCurrentQuery() {
        if (!TextUtils.isEmpty(getSearchText())) {
            return getSearchText();
        } else if (!TextUtils.isEmpty(pendingQuery)) {
            return pendingQuery;
        }
        return null;
    }

    public boolean isBusinessAccount() {
        return isBusinessAccount;
    }

    /**
     * Empty lists count as no filter, the same as null.
     */
    public boolean hasActiveFilters() {
        return !(locationFilter == null && notebookFilter == null
                && (dateFilters == null || dateFilters.isEmpty())
                && (tagFilters == null || tagFilters.isEmpty())
                && (attachmentFilters == null || attachmentFilters.isEmpty())
                && (todoFilters == null || todoFilters.isEmpty()));
    }

    /**
     * runQuery is posted, so the results fragment is committed first, and the tokens from KEY are
     * merged into the filters afterwards.
     */
    public void restoreSearch(final Bundle bundle) {
        runQuery(bundle.getString("KEY"), bundle.getString("LINKED_NB"), bundle.getBoolean("IS_BUSINESS_NB", false));
        showSearchResults(bundle);
    }

    /**
     * The tokens are merged into the filters right away, by the loop below. The field text is
     * updated later, in the posted runnable.
     */
    public void applyQuery(final String query, boolean isBusiness) {
        pendingQuery = null;
        final SearchQueryParser results = SearchQueryParser.parseQuery(getApplicationContext(), query);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The results screen that applied the query was left for the search home (the field
                // emptied) before this ran: the field stays empty and the home keeps its list.
                if (searchListFragment != null && mainFragment == searchListFragment) {
                    return;
                }
                String label = results.getLocationLabel(SearchActivity.this);
                // getCurrentQuery returns pendingQuery only when the field is empty, so it matters
                // when the label is null or empty.
                if (!TextUtils.equals(label, query)) {
                    // the search box shows different text, so keep the original query
                    pendingQuery = query;
                }
                // Marks the next onTextChanged as programmatic, so setting the label neither opens
                // the search home nor pushes to the relay.
                handleTextChange = false;
                searchEditText.setText(label);
                if (label != null) {
                    searchEditText.setSelection(label.length());
                }
            }
        });

        // A null linked guid makes any NOTEBOOK token start the background guid lookup in
        // applyFilterItem.
        final Iterator<SearchToken> it = results.iterator2();
        while (it.hasNext()) {
            applyFilterItem(it.next(), null, isBusiness);
        }
    }

    /**
     * Replaces all six filters. The notebook and tags come from the launch intent, and
     * attachments, to-do, location and dates become null.
     */
    public void refreshFilters() {
        onSearchParamsChanged(NotebookParam.fromIntent(getIntent(), isBusinessAccount), parseTagList(getIntent()), null, null, null, null);
    }

    /**
     * The tracking label depends only on whether the combined query is non-empty. For a linked
     * notebook, the notebook term is left out of the query and its guid travels as LINKED_NB.
     */
    public void executeSearch() {
        if (!TextUtils.isEmpty(getSearchQuery(true, true))) {
            Tracker.trackEvent("search", "search_scope", "personal_notes", 0L);
        } else {
            Tracker.trackEvent("search", "search_scope", "all_notes", 0L);
        }

        int filterContext = searchContext;
        boolean includeNotebook = notebookFilter == null || !notebookFilter.linked;
        showSearchResults(buildSearchArguments(filterContext, notebookFilter, isBusinessAccount, includeNotebook));
    }

    public void setMainFragment(EvernoteFragment fragment) {
        this.mainFragment = fragment;
    }

    public void setHandleTextChange(boolean handleTextChange) {
        this.handleTextChange = handleTextChange;
    }

    /**
     * Returns the activity's own objects, not copies, so changes the refine screen makes to a
     * returned list show up here directly. SEARCH_NOTEBOOKS gives the notebook filter, and any
     * type not listed gives null.
     */
    @Override
    public Object onRefineRequested(RefineSearchFragment.FilterType type) {
        Object items = null;
        switch (type) {
            case SEARCH_DATES:
                items = dateFilters;
                break;
            case SEARCH_PLACES:
                items = locationFilter;
                break;
            case SEARCH_NOTEBOOKS:
                items = notebookFilter;
                break;
            case SEARCH_TAGS:
                items = tagFilters;
                break;
            case SEARCH_ATTACHMENTS:
                items = attachmentFilters;
                break;
            case SEARCH_TODO:
                items = todoFilters;
                break;
        }
        return items;
    }

    /**
     * A null string is ignored. The cursor goes to the end, and the watcher skips this one change.
     */
    public void setSearchText(String searchString) {
        if (searchEditText != null && searchString != null) {
            handleTextChange = false;
            searchEditText.setText(searchString);
            searchEditText.setSelection(searchString.length());
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so the layout does not shift when the view
     * is toggled.
     */
    public void setResultsVisible(boolean resultsVisible) {
        progressView.setVisibility(resultsVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stores the passed references wholesale. A null argument clears that filter, so callers must
     * pass every filter they want to keep.
     */
    @Override
    public void onSearchParamsChanged(
            NotebookParam notebook,
            ArrayList<String> tags,
            ArrayList<String> attachments,
            ArrayList<String> todo,
            LocationParam location,
            ArrayList<DateParam> dates) {
        notebookFilter = notebook;
        tagFilters = tags;
        attachmentFilters = attachments;
        todoFilters = todo;
        locationFilter = location;
        dateFilters = dates;
    }

    /**
     * Copies selected entries from the caller's bundle under new keys. A -1 search type, sort or
     * filter, and an empty query, are omitted. The back-stack entry makes Back return to the
     * previous screen, and the tag is the one findAdvancedSearchFragment looks up.
     */
    public void showAdvancedSearch(Bundle bundle, boolean isFromSearchListFragment, String screenName) {
        Tracker.trackEvent("internal_android_show", screenName, "/advanced", 0L);
        Tracker.trackPageView("/advancedSearch");

        final RefineSearchFragment fragment = RefineSearchFragment.newInstance();
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Get the search type (result list, filter list) so the advanced search knows
        // where to return
        int searchType = bundle.getInt("SearchType", -1);

        // Should the query be linked to a notebook?
        boolean linked = bundle.getBoolean("is_linked");
        String query = bundle.getString("SEARCH_QUERY", null);
        int sortCriteria = bundle.getInt("current_sort_criteria", -1);
        int filterBy = bundle.getInt("filter_by", -1);

        Bundle args = new Bundle();

        if (searchType != -1) {
            args.putInt("SearchType", searchType);
        }

        args.putBoolean("IS_LINKED", linked);

        // Called from the search list to pre-populate the screen?
        args.putBoolean("IS_FROM_SEARCH_LIST_FRAGMENT",
                        isFromSearchListFragment);

        if (!TextUtils.isEmpty(query)) {
            args.putString("SEARCH_QUERY", query);
        }

        if (sortCriteria != -1) {
            args.putInt("SORT_CRITERIA", sortCriteria);
        }

        if (filterBy != -1) {
            args.putInt("FILTER_BY", filterBy);
        }

        fragment.setArguments(args);

        // setMainFragment runs before the commit, so mainFragment already points at the refine
        // screen when executePendingTransactions attaches it.
        setMainFragment(fragment);
        ft.replace(R.id.fragment_container, fragment, "AdvancedSearchFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    @Deprecated
    public View getCustomView() {
        return customView;
    }

    @Override
    public EvernoteFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * Intents whose component short class name contains "AdvanceSearchActivity" are shown as an
     * in-place refine fragment instead of starting that activity. "NoteViewActivity" is only
     * tracked, and all other intents, including that one, go to the superclass.
     */
    @Override
    public void handleFragmentAction(Fragment fromFragment, android.content.Intent intent, int requestCode, Bundle extras) {
        LOG.debug("handleFragmentAction() fragment=" + fromFragment + " intent=" + intent);
        LOG.debug("handleFragmentAction() component=" + intent.getComponent());

        EvernoteFragment fragment = null;
        String tag = null;

        ComponentName componentName = intent.getComponent();
        String shortClassName = null;

        if (componentName != null) {
            shortClassName = componentName.getShortClassName();
            LOG.debug("handleFragmentAction() shortClassName=" + shortClassName);
        }

        if (shortClassName != null && shortClassName.contains("AdvanceSearchActivity")) {

            // Tracker
            Tracker.trackEvent("internal_android_show", getGAName(), "/advanced", 0L);
            Tracker.trackPageView("/advancedSearch");

            fragment = RefineSearchFragment.newInstance();
            refineFragment = (RefineSearchFragment)fragment;
            tag = "AdvancedSearchFragment";
        } else if (shortClassName != null && shortClassName.contains("NoteViewActivity")) {

            // Tracker
            Tracker.trackEvent("internal_android_show", getClass().getSimpleName(), "/results", 0L);
        }

        // The keyboard is hidden, and the home list and any visible older refine screen are hidden
        // in the same transaction before the replace. The entry goes on the back stack so Back
        // restores them.
        if (fragment != null) {
            // hide the keyboard
            KeyboardUtils.hideKeyboardWithToken2(
                    this, searchEditText.getApplicationWindowToken(), 0);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (searchListFragment != null && searchListFragment.isVisible()) {
                LOG.debug("Hiding fragment=" + searchListFragment);
                ft.hide(searchListFragment);
            }

            if (refineFragment != null && refineFragment.isVisible()) {
                LOG.debug("Hiding fragment=" + refineFragment);
                ft.hide(refineFragment);
            }

            setMainFragment(fragment);
            ft.replace(R.id.fragment_container, fragment, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            super.handleFragmentAction(fromFragment, intent, requestCode, extras);
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        return null;
    }

    /**
     * The home fragment gets the sync event first and can consume it. Next comes the note list,
     * and only when neither is visible are the results checked.
     */
    @Override
    protected boolean handleSyncEvent(Context context, Intent intent) {
        if (searchListFragment != null && searchListFragment.isVisible()) {
            boolean handled = searchListFragment.handleSyncEvent(context, intent);
            if (handled) {
                return true;
            }
        }
        if (noteListFragment != null && noteListFragment.isVisible()) {
            return noteListFragment.handleSyncEvent(context, intent);
        } else {
            // A result-received broadcast counts as handled whenever its SEARCH_QUERY matches the
            // current query, even if the results fragment is not visible. Other actions are
            // handled only by a visible results fragment.
            SearchResultsListFragment searchResultsListFragment =
                (SearchResultsListFragment)getSupportFragmentManager().findFragmentByTag(
                    "SearchResultsListFragment");

            // refresh the visible search results when results for the current query are received
            if ("com.obnevio.scannable.action.SEARCH_RESULT_RECEIVED".equals(intent.getAction())) {
                String query = intent.getStringExtra("SEARCH_QUERY");
                String currentQuery = getCurrentQuery();
                if (SearchUtils.searchQueriesEqual(query, currentQuery)) {
                    if (searchResultsListFragment != null && searchResultsListFragment.isVisible()) {
                        searchResultsListFragment.onSearchQueryUpdated(currentQuery);
                    }
                    return true;
                }
            } else {
                return searchResultsListFragment != null && searchResultsListFragment.isVisible() && searchResultsListFragment.handleSyncEvent(context, intent);
            }
        }
        return false;
    }

    /**
     * A refine screen handles the home icon itself, for example to save its changes. Without one,
     * the icon behaves like Back.
     */
    @Override
    public void onActionBarHomeIconClicked() {
        RefineSearchFragment fragment = findAdvancedSearchFragment();
        if (fragment != null) {
            fragment.onHomeIconClicked();
        } else {
            onBackPressed();
        }
    }

    /**
     * When the home list shows again, it gets focus, and the soft keyboard is requested 200 ms
     * later. Then either the home list is refiltered with the trimmed field text, or a visible,
     * attached refine screen receives that text.
     */
    @Override
    public void onBackStackChanged() {
        LOG.debug("onBackStackChanged()");
        // if the search list fragment is visible, we want to make
        // sure the keyboard is visible as well
        if (searchListFragment != null && searchListFragment.isVisible()) {
            try {
                AppHelper.focusKeyboardDefault(searchEditText);
            } catch (Exception e) {
                // ignore..
            }

            // delay a bit to give the keyboard time to show; a hardKeyboardHidden
            // value of 1 means a hardware keyboard is available to the user.
            searchEditText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // SystemServices.keyboard is used here, while onCreate calls getSystemService
                    // directly. In both places the request uses SHOW_IMPLICIT.
                    if (getResources().getConfiguration().hardKeyboardHidden != 1) {
                        SystemServices.keyboard(SearchActivity.this)
                                .showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 200);
        }

        if (searchListFragment != null && searchListFragment.isVisible()) {
            Tracker.trackEvent("internal_android_show", getClass().getSimpleName(), "", 0L);
            searchListFragment.filterResults(
                searchEditText.getText().toString().trim());
        } else if (refineFragment != null && refineFragment.isAttachedToActivity()
                && refineFragment.isVisible()) {
            Tracker.trackEvent("internal_android_show", getClass().getSimpleName(), "/advanced", 0L);
            refineFragment.onQueryChanged(searchEditText.getText().toString().trim());
        }
    }

    /**
     * The focus call uses a 500 ms delay so the new configuration can settle. A failure is only
     * logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // set the focus against the search edit box
        try {
            AppHelper.setKeyboardFocus(searchEditText, 500);
        } catch (Exception e) {
            LOG.debug("exception setting keyboard focus...", e);
        }
    }

    /**
     * A fragment that opened the context menu gets the first chance to handle the item.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (mContextMenuFragment != null) {
            if (mContextMenuFragment.onContextItemSelected(item)) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * After the account check, saved state takes precedence over intent extras for the context.
     * The view is then built, and one of three start paths runs: results shown directly for a
     * view-result action, a fresh search home that runs an initial query right away, or
     * restoration of filters and fragment references. All paths that do not finish early end in
     * setupListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the paywall discount cache each time the screen is created.
        PayWallDiscountManager.INSTANCE.clearCache();
        Intent intent = getIntent();
        if (intent.hasExtra("extra_from_mainactivity")) {
            fromMainActivity = intent.getBooleanExtra("extra_from_mainactivity", false);
        }

        isBusinessAccount = getAccount().isBusiness();
        // the search result action may come from a user who has logged out since
        if ("com.obnevio.scannable.action.VIEW_SEARCH_RESULT".equals(intent.getAction())
                && (ServiceLocator.accountManager().getAccountFromIntent(getIntent()) == null
                    || !getAccount().isInvalidated())) {
            LOG.error("launched by user who is not logged in anymore");
            finish();
            return;
        }

        // The context query is restored only when a context was saved. The filters themselves are
        // restored further down, in the last start branch.
        if (savedInstanceState != null) {
            searchContext = savedInstanceState.getInt("searchContext");
            if (searchContext != -1) {
                searchContextQuery = savedInstanceState.getString("searchContextQuery");
            }
        } else {
            // first get the search context
            searchContext = intent.getIntExtra("SEARCH_CONTEXT", -1);
            // On a fresh launch, the notebook and tag filters come from the intent only when a
            // context is given.
            if (searchContext != -1) {
                searchContextQuery = intent.getStringExtra("SEARCH_CONTEXT_QUERY");
                notebookFilter = NotebookParam.fromIntent(intent, isBusinessAccount);
                tagFilters = parseTagList(intent);
            }
        }

        customView = getLayoutInflater().inflate(R.layout.search_ab_custom_view, null);
        progressView = findViewById(R.id.progress_bar);
        searchEditText = customView.findViewById(R.id.search_textview);
        // A business account with a business name gets a hint naming it, and a notebook context
        // then overrides the hint with the notebook name.
        String personal = getAccount().getAccountInfo().getBusinessName();
        String hint = isBusinessAccount && personal != null ?
                getString(R.string.search_hint_in_named_scope, personal) :
                getString(R.string.search_hint_default);

        if (intent.getIntExtra("SEARCH_CONTEXT", -1) == 1) {
            String nbName = intent.getStringExtra("SEARCH_CONTEXT_QUERY");
            if (!TextUtils.isEmpty(nbName)) {
                hint = getString(R.string.search_hint_in_named_scope, nbName);
            }
        }
        searchEditText.setHint(hint);
        searchEditText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        LOG.debug("Search focus has changed to " + hasFocus);
                    }
                });

        // handle a case for keyboard focus if the caller requests keeping it closed, but let
        // the search activity decide when to show it for new instances
        if (!fromMainActivity) {
            // ALWAYS_VISIBLE keeps the soft keyboard open whenever this window gets focus, in
            // addition to the immediate showSoftInput request.
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // While text-selection mode is active, the close button is pushed below the status bar,
        // unless it is the floating mode. onDestroyActionMode removes the padding.
        searchEditText.setActionModeListener(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                actionModeView = findViewById(R.id.action_mode_close_button);
                if (actionModeView != null && !actionMode.getClass().getName().equals("com.android.internal.view.FloatingActionMode")) {
                    actionModeView.setPadding(0, com.evernote.help.SpotlightView.getStatusBarHeight(SearchActivity.this), 0, 0);
                }
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // reset the padding
                if (actionModeView != null) {
                    actionModeView.setPadding(0, 0, 0, 0);
                }
            }
        });

        // Hidden at start. The watcher shows it once the field has text.
        clearButton = customView.findViewById(R.id.search_clear_btn);
        clearButton.setVisibility(View.GONE);

        // Emptying the field goes through the watcher, so without a refine screen the search home
        // is shown immediately.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });

        // The results arguments are copied from the intent extras, with FILTER_BY defaulting to 3.
        // No home fragment is created on this path.
        if ("com.obnevio.scannable.action.VIEW_SEARCH_RESULT".equals(intent.getAction())) {
            // show the requested search results directly
            String searchKey = intent.getStringExtra("KEY");
            Bundle showResultsParameters = new Bundle();
            showResultsParameters.putString("KEY", searchKey);
            showResultsParameters.putString("NAME",
                    intent.getStringExtra("NAME"));
            showResultsParameters.putInt("FILTER_BY",
                    intent.getIntExtra("FILTER_BY", 3));
            showResultsParameters.putBoolean("IS_BUSINESS_NB",
                    intent.getBooleanExtra("IS_BUSINESS_NB", false));
            showResultsParameters.putString("LINKED_NB",
                    intent.getStringExtra("LINKED_NB"));
            showSearchResults(showResultsParameters);
        } else if (savedInstanceState == null) {
            // The fragment is added, not replaced, because the container is empty on a fresh
            // start. It is executed before executeSearch so the results fragment can replace it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            Intent searchIntent = getIntent();
            String searchStr = searchIntent.getStringExtra("query");
            if (!TextUtils.isEmpty(searchStr)) {
                setSearchText(searchStr);
            }
            // hint is reused here to hold the trimmed field text, and doSearch is true only when
            // the "query" extra left text in the field.
            hint = getSearchText();

            // create and add the fragment
            searchListFragment = new SearchListFragment();
            setMainFragment(searchListFragment);
            ft.add(R.id.fragment_container, searchListFragment, "SearchHomeFragment");

            boolean doSearch = !TextUtils.isEmpty(hint);

            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();

            // if the current text is non-empty, then we want to launch the search
            // immediately
            if (doSearch) {
                executeSearch();
            }

        } else {
            // The keys match those written by onSaveInstanceState. setSearchText ignores a null
            // string.
            setSearchText(savedInstanceState.getString("searchString"));
            tagFilters = savedInstanceState.getStringArrayList("tags");
            attachmentFilters = savedInstanceState.getStringArrayList("attachments");
            todoFilters = savedInstanceState.getStringArrayList("todo");
            dateFilters = savedInstanceState.getParcelableArrayList("date");
            notebookFilter = savedInstanceState.getParcelable("notebook");
            locationFilter = savedInstanceState.getParcelable("location");

            try {
                FragmentManager fm = getSupportFragmentManager();

                // NOTE: it's important the we check the fragment container layout
                // resource ID for the main fragment.  That makes sure if there are
                // fragments in the backstack, that the main fragment is not lost
                Fragment fragment = fm.findFragmentById(R.id.fragment_container);
                // The fragment is looked up by container id rather than tag, so a fragment behind
                // others on the back stack is not mistaken for the one on screen.
                if (fragment instanceof SearchListFragment) {
                    searchListFragment = (SearchListFragment)fragment;
                }
                refineFragment =
                    (RefineSearchFragment)fm.findFragmentByTag("AdvancedSearchFragment");
                noteListFragment = (NoteListFragment)fm.findFragmentByTag("NoteListFragment");
            } catch (Exception e) {
                LOG.debug("Exception (possibly valid) while trying to restore references "
                          + "to fragments", e);
            }
        }

        // Skipped only by the finish() return above. Every other path ends here, so the subject
        // and listeners exist before the first keystroke.
        setupListeners();
    }

    /**
     * Dialogs whose id belongs to the results fragment, or to group 2100, are built by that
     * fragment while it is added. All other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        SearchResultsListFragment searchResultsListFragment =
                (SearchResultsListFragment)getSupportFragmentManager().findFragmentByTag(
                        "SearchResultsListFragment");

        if (searchResultsListFragment != null && searchResultsListFragment.isAdded()
                && (DialogIdHelper.isSameDialog(id, searchResultsListFragment)
                    || DialogIdHelper.isSameDialogGroup(id, 2100))) {
            return searchResultsListFragment.onCreateDialog(id);
        }
        return super.onCreateDialog(id);
    }

    /**
     * The lifecycle binding on the query chain is what ends the stream. Setting the field to null
     * only lets a later subscribeToQueries call start a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.endSearchSession2(null);
        }

        queryDisposable = null;
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    /**
     * A non-empty "query" extra replaces the field text without triggering the watcher. A new
     * search runs only if results are already on screen, so the home list is not refiltered here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // first check if a new intent was received..
        String searchString = intent == null ? null : intent.getStringExtra("query");

        if (!TextUtils.isEmpty(searchString)) {
            // run the search
            setSearchText(searchString);
            if (mainFragment instanceof SearchResultsListFragment) {
                executeSearch();
            }
        }

    }

    /**
     * After the note list consumes a menu item, the listeners are installed again. setupListeners
     * is idempotent, so this adds no duplicates.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (noteListFragment != null &&
                noteListFragment.onOptionsItemSelected(item)) {
            setupListeners();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Dialog 451's edit box is refilled with the current field text after rotation. A null text
     * puts the cursor at 0.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // there's a case where the user can rotate the screen while editing,
        // when that happens, we should update the edit field with latest
        // query text
        if (id == 451) {
            EditText editText = dialog.findViewById(R.id.edit);
            if (editText != null) {
                String querystr = getSearchText();
                editText.setText(querystr);
                // move cursor to end
                editText.setSelection(querystr == null ? 0 : querystr.length());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView(getGAName());
    }

    /**
     * Each key here is read back in onCreate. The lists and parcelables are stored as they are,
     * and null values are saved as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        outstate.putString("searchString", getSearchText());
        outstate.putInt("searchContext", searchContext);
        outstate.putString("searchContextQuery", searchContextQuery);
        outstate.putStringArrayList("tags", tagFilters);
        outstate.putStringArrayList("attachments", attachmentFilters);
        outstate.putStringArrayList("todo", todoFilters);
        outstate.putParcelableArrayList("date", dateFilters);
        outstate.putParcelable("notebook", notebookFilter);
        outstate.putParcelable("location", locationFilter);
    }

    /**
     * While the screen sits on top of the main screen, recreate requests are ignored.
     */
    @Override
    public void recreate() {
        if (fromMainActivity) {
            //intentional...we don't want the activity to recreate if we're here on 'top' of the MainActivity..
            return;
        }
        super.recreate();
    }

    @Override
    public String getGAName() {
        return "/search";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Only a restored note list is refreshed, and nothing happens when there is none.
     */
    @Override
    protected void refreshActivity() {
        if (noteListFragment != null) {
            noteListFragment.refresh();
        }
    }

    /**
     * Registers the result-received action, so that handleSyncEvent receives those broadcasts
     * alongside the superclass's actions.
     */
    @Override
    public void setSyncIntentFilter(IntentFilter filter) {
        filter.addAction("com.obnevio.scannable.action.SEARCH_RESULT_RECEIVED");
        super.setSyncIntentFilter(filter);
    }

    /**
     * Defaults to a shadow when no main fragment has been set.
     */
    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return mainFragment == null || mainFragment.shouldToolbarCastShadow();
    }

    /**
     * "REBIND_TAG_SEARCH" re-runs subscribeToQueries, which does nothing while the current
     * subscription is still live. Other actions are ignored.
     */
    @Override
    public void onSyncAction(@NonNull String syncAction) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (syncAction) {
            case "REBIND_TAG_SEARCH": {
                subscribeToQueries();
                break;
            }
        }
    }

    /**
     * Merges one parsed token into the filter fields. Tokens whose kind is not 2 are ignored.
     * Tags, to-do items and attachments are added only if not already present, a location replaces
     * the old one, and dates are added unless they duplicate an existing entry.
     */
    protected void applyFilterItem(final SearchToken item, final String linkedNbGuid, final boolean isBusinessNb) {
        // only tokens rendered by a SearchTokenView carry a filter
        if (item.getKind() == 2) {
            // Only tokens of kind 2 reach this cast, so the renderer is taken to be a
            // SearchTokenView.
            SearchTokenView itemView = (SearchTokenView)item.getRenderer();
            switch (itemView.getType()) {
                case DATE:
                    try {
                        // For example, "created: today" gives field "created" and value "today". A
                        // value with no ':' throws at pieces[1], which is logged, and no date is
                        // added.
                        final String[] pieces = itemView.getValue(this).split(":");
                        final String dateFilter = pieces[0].trim(),
                                dateValue = pieces[1].trim();
                        if (dateFilters == null) {
                            dateFilters = new ArrayList<>();
                        }

                        // The date is added only if containsDate finds no entry matching on both
                        // field and value, ignoring case.
                        DateParam dParam = new DateParam(dateFilter, dateValue);
                        if (!containsDate(dateFilters, dParam)) {
                            dateFilters.add(dParam);
                        }
                    } catch (Exception error) {
                        LOG.error("Error while parsing Date Query", error);
                    }
                    break;
                case TAG:
                    tagFilters = addUniqueToken(tagFilters, itemView);
                    break;
                case LOCATION:
                    locationFilter = itemView.getLocationParam(this);
                    break;
                // An empty name changes nothing, and a token naming the current notebook keeps the
                // existing filter, including its guid.
                case NOTEBOOK: {
                    final String name = itemView.getValue(this);
                    if (!TextUtils.isEmpty(name)) {
                        // shortcut for the same notebook
                        if (notebookFilter != null && name.equals(notebookFilter.name)) {
                            break;
                        }

                        String nbGuid = null;
                        // A given linked guid is used directly and marks the notebook linked.
                        // Without one, the filter below is first stored with a null guid, and the
                        // background lookup replaces it once a non-empty guid arrives.
                        if (!TextUtils.isEmpty(linkedNbGuid)) {
                            nbGuid = linkedNbGuid;
                        } else {
                            // look up the notebook guid in the background
                            io.reactivex.Single.fromCallable(new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    return getAccount().getNotebookProvider().getNotebookGuidByName(name, isBusinessNb);
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new io.reactivex.functions.Consumer<String>() {
                                        @Override
                                        public void accept(String nbGuid) throws Exception {
                                            // On the main thread, a found guid replaces the filter
                                            // and resets the home list's filter. An empty result
                                            // leaves the null-guid filter, and errors go to an
                                            // empty consumer.
                                            if (!TextUtils.isEmpty(nbGuid)) {
                                                notebookFilter = new NotebookParam(nbGuid, name, false, isBusinessNb);
                                                if (searchListFragment != null && searchListFragment.isAttachedToActivity()) {
                                                    searchListFragment.resetSearchFilter();
                                                }
                                            }
                                        }
                                    }, io.reactivex.internal.functions.Functions.emptyConsumer());
                        }
                        // This runs before the lookup can finish. When there is no linked guid,
                        // the filter holds a null guid and linked is false until the callback
                        // replaces it.
                        notebookFilter = new NotebookParam(nbGuid, name, linkedNbGuid != null, isBusinessNb);
                    }
                    break;
                }
                case TODO:
                    todoFilters = addUniqueToken(todoFilters, itemView);
                    break;
                case ATTACHMENT:
                    attachmentFilters = addUniqueToken(attachmentFilters, itemView);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pending refine choices are applied first, so that executeSearch builds its arguments from
     * the updated filter fields.
     */
    protected void performSearch() {
        if (refineFragment != null && refineFragment.isVisible()) {
            refineFragment.applyFilters();
        }

        // Replaces the container with a new results fragment built from the current fields.
        executeSearch();
        // hide keyboard after submitting search
        KeyboardUtils.hideKeyboardWithToken2(this, searchEditText.getApplicationWindowToken(), 0);
        // Pushes FALSE through the debounced chain, where it goes through the same
        // ActiveFilter.INSTANCE step as the TRUE values.
        queryRelay.onNext(Boolean.FALSE);
    }

}

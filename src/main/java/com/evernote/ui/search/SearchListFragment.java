/*
 * Shows the search screen's suggestion list: in mode 4 it loads recent and saved searches into a
 * MergeAdapter, and in the other modes it queries a content URI built from the typed text, scope
 * and active filters and shows the rows in one dynamic section. The searchType, searchScope and
 * scopeValue fields are shared state, set by buildView and applyScopeFilter and read by
 * queryResults, the row click handler and onResume. Tapping a row either opens a note or builds a
 * filter string, and openSearchResult then starts a lookup thread for a single tag or notebook
 * name whose task posts back through mHandler to open a note list or restore the search. Upsell
 * views are shown or hidden from the adapter count callback and from filter updates.
 */
package com.evernote.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.multishotcamera.R;
import com.evernote.adapter.MergeAdapter;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.Log2;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SearchUtils;
import com.evernote.util.UpsellPrefs;
import com.evernote.util.ViewUtils;

import account2.ServiceLevel;
import app.scan.ScannableIntentKt;
import com.obnevio.rxbus.RxBus;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;

public class SearchListFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    protected static final TagLogger LOG = TagLogger.forTag(SearchListFragment.class.getSimpleName());
    /**
     * Gates debug logging to builds that are not restricted.
     */
    protected static final boolean DEBUG = !Evernote.isRestrictedBuild();
    /**
     * Replaced wholesale by each recents load and by UpdateAdapter when no dynamic section exists
     * yet.
     */
    protected MergeAdapter listAdapter;
    protected ListView listView;
    /**
     * Cursors behind the recent and saved sections; loadTask swaps them and onDestroyView closes
     * them.
     */
    protected Cursor recentCursor;
    protected Cursor savedCursor;
    protected boolean isLinked;
    /**
     * Taken from SearchActivity.getSearchContext; in mode 5, 1 prefixes picked rows with a
     * notebook clause and 2 with a tag clause, and both choose URIs in queryResults.
     */
    protected int searchScope;
    protected String scopeValue;
    protected boolean isFreeAccount;
    protected SearchActivity searchActivity = null;
    /**
     * Starts at 4, the mode that loads recent and saved searches, and is overwritten from saved
     * state, fragment arguments or applyScopeFilter.
     */
    private int searchType = 4;
    private View suggestionsHeader;
    private ImageView upsellImage;
    private View embeddedUpsellContainer;
    private View rootView;
    private TextView upsellTextView;
    private ListPaddingAdjuster viewTreeHelper;
    private TextView learnMoreView;
    /**
     * Found inside the refine_search header, so it stays null until addSearchHeader runs with a
     * mode other than 4; animateUpsellVisibility and applyScopeFilter check for that.
     */
    private View embeddedUpsellView;
    private LinearLayout attachmentsHeaderLayout;
    /**
     * Section for the latest filtered query; UpdateAdapter swaps its cursor or recreates it, and
     * onDestroyView closes its cursor.
     */
    protected SearchResultAdapter dynamicSearchSection = null;
    private Uri tagSearchUri = null;
    /**
     * Both URIs are chosen in buildView before any query runs.
     */
    private Uri notebookSearchUri = null;
    protected MergeAdapter.CountListener countListener = new MergeAdapter.CountListener() {
        @Override
        public void onCountChanged(int totalCount) {
            // Continues when the account is free or can purchase premium; otherwise this count
            // triggers no upsell work.
            boolean isAccountPremium = isFreeAccount || getAccount().getAccountInfo().canPurchasePremium();
            if (!isAccountPremium) {
                SearchListFragment.LOG.warn("onCountResult - accountInfo is null OR user is not eligible to purchase premium; aborting!");
                return;
            }
            boolean searchTextEmpty = SearchListFragment.this.searchActivity == null ||
                    TextUtils.isEmpty(SearchListFragment.this.searchActivity.getSearchText());
            if (DEBUG) {
                SearchListFragment.LOG.debug("onCountResult - count = " + totalCount + "; searchTextIsEmpty = " + searchTextEmpty);
            }
            // An empty list with an empty search box shows the full embedded upsell; with rows or
            // typed text, the attachments header is considered only once UpsellPrefs reports its
            // check interval has elapsed.
            if (totalCount == 0 && searchTextEmpty) {
                if (DEBUG) {
                    SearchListFragment.LOG.debug("onCountResult - calling showEmbeddedSearchInsideAttachmentsUpsell()");
                }
                showEmbeddedUpsell();
            } else if (UpsellPrefs.hasCheckIntervalElapsed()) {
                if (DEBUG) {
                    SearchListFragment.LOG.debug("onCountResult - calling addSearchInsideAttachmentsListViewHeader()");
                }
                addAttachmentsHeader();
            }
        }
    };

    /**
     * Loads the recent and saved search cursors in call and builds the list from them in complete;
     * started from onAttach, from buildView in mode 4 and from applyScopeFilter on reset.
     */
    private final GenericAsyncTask<Void> loadTask = new GenericAsyncTask<>(new Task<Void>() {
        private Cursor oldRecentCursor;
        private Cursor oldSavedCursor;

        @Override
        public Void call() throws Exception {
            // The list may still show the earlier cursors, so complete() closes them.
            this.oldRecentCursor = SearchListFragment.this.recentCursor;
            this.oldSavedCursor = SearchListFragment.this.savedCursor;
            // Recent searches come from a business or a personal URI by account type; every query
            // here goes through the tag provider with the shared SearchColumns projection.
            SearchListFragment.this.recentCursor = SearchListFragment.this.getAccount().getTagProvider().query(SearchListFragment.this.searchActivity.isBusinessAccount() ? ScannableUris.RecentSearches.businessRecentSearchUri : ScannableUris.RecentSearches.recentSearchUri, SearchResultAdapter.SearchColumns.COLUMNS, (String)null, (String[])null, (String)null);
            if (SearchListFragment.this.searchActivity.isBusinessAccount()) {
                // Business saved searches use the shared saved-search URI filtered with
                // is_business = 1, while personal ones use their own URI with no selection.
                SearchListFragment.this.savedCursor = SearchListFragment.this.getAccount().getTagProvider().query(ScannableUris.SavedSearches.savedSearchUri, SearchResultAdapter.SearchColumns.COLUMNS, "is_business =?", new String[]{"1"}, (String)null);
            } else {
                SearchListFragment.this.savedCursor = SearchListFragment.this.getAccount().getTagProvider().query(ScannableUris.SavedSearches.personalSavedSearchUri, SearchResultAdapter.SearchColumns.COLUMNS, (String)null, (String[])null, (String)null);
            }

            // Inflated once and reused across reloads; with a null parent it stays detached until
            // complete adds it to the list.
            if (SearchListFragment.this.suggestionsHeader == null) {
                SearchListFragment.this.suggestionsHeader = LayoutInflater.from(SearchListFragment.this.mActivity.getApplicationContext()).inflate(R.layout.search_list_fragment_list_header_padding, (ViewGroup)null);
            }

            return null;
        }

        @Override
        public void complete(Exception e, Void result) {
            // The fragment may have detached, or left recents mode, while the query ran, so views
            // are not touched then.
            if (!SearchListFragment.this.isAttachedToActivity() || SearchListFragment.this.listView == null || SearchListFragment.this.searchType != 4) {
                return;
            }

            // On failure the progress bar is hidden and the list keeps its earlier adapter and
            // cursors.
            if (e != null) {
                SearchListFragment.LOG.error("loadTask::complete", e);
                SearchListFragment.this.setProgressBarVisibility(false);
                return;
            }

            // Each load builds a fresh MergeAdapter that replaces whatever was set before,
            // including a dynamic section; recents go in under id 1 and saved searches under id 2,
            // in that order.
            SearchListFragment.this.listAdapter = new MergeAdapter(SearchListFragment.this.mActivity);
            SearchResultAdapter recentsResultAdapter;
            SearchResultAdapter savedResultAdapter;
            recentsResultAdapter = new SearchResultAdapter(SearchListFragment.this.mActivity, SearchListFragment.this.recentCursor, SearchResultAdapter.ListItemLayout.SIMPLE_LIST_ITEM, ((EvernoteFragmentActivity)SearchListFragment.this.mActivity).getString(R.string.search_list_recent_searches_header), 2);
            SearchListFragment.this.listAdapter.addAdapter(1, "RecentSearch", recentsResultAdapter);
            savedResultAdapter = new SearchResultAdapter(SearchListFragment.this.mActivity, SearchListFragment.this.savedCursor, SearchResultAdapter.ListItemLayout.SIMPLE_LIST_ITEM, ((EvernoteFragmentActivity)SearchListFragment.this.mActivity).getString(R.string.search_list_saved_searches_header), 1);
            SearchListFragment.this.listAdapter.addAdapter(2, "SavedSearch", savedResultAdapter);


            // The count listener is attached here, so the upsell decisions react to the counts of
            // these two sections.
            SearchListFragment.this.listAdapter.setCountListener(SearchListFragment.this.countListener);

            // Removing before adding keeps a single copy of the header when the load runs more
            // than once.
            if (SearchListFragment.this.suggestionsHeader != null) {
                SearchListFragment.this.listView.removeHeaderView(SearchListFragment.this.suggestionsHeader);
                SearchListFragment.this.listView.addHeaderView(SearchListFragment.this.suggestionsHeader);
            }

            SearchListFragment.this.listView.setAdapter(SearchListFragment.this.listAdapter);
            SearchListFragment.this.listView.setVisibility(View.VISIBLE);
            SearchListFragment.this.setProgressBarVisibility(false);
            // Old cursors are closed only after the list has been switched to the new adapter, so
            // the visible list never reads from a closed cursor.
            if (this.oldRecentCursor != null) {
                this.oldRecentCursor.close();
            }
            if (this.oldSavedCursor != null) {
                this.oldSavedCursor.close();
            }
        }

        @Override
        public void cancel() {
        }
    });

    /**
     * Adds the refine_search header only outside mode 4 and keeps it hidden until
     * animateUpsellVisibility or UpdateAdapter shows it; its click opens advanced search with the
     * mode and linked flag captured when the header was built, not their later values.
     */
    private void addSearchHeader() {
        final Bundle args = new Bundle();
        args.putInt("SearchType", this.searchType);
        args.putBoolean("is_linked", this.isLinked);
        if (this.searchType != 4) {
            View searchHeader = LayoutInflater.from(this.mActivity).inflate(R.layout.refine_search, (ViewGroup)null);
            this.embeddedUpsellView = searchHeader.findViewById(R.id.search_embedded_upsell);
            this.listView.addHeaderView(searchHeader);
            this.embeddedUpsellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchListFragment.this.searchActivity.showAdvancedSearch(args, true, "SearchListFragment");
                }
            });
            this.embeddedUpsellView.setVisibility(View.GONE);
        }
    }

    /**
     * true fades the refine header to half opacity over 200 ms and then sets it GONE, skipping it
     * if already GONE; false shows it at once, resetting alpha to 1 because an earlier fade leaves
     * it at 0.5.
     */
    private void animateUpsellVisibility(boolean hideUpsell) {
        if (this.embeddedUpsellView != null) {
            if (hideUpsell) {
                if (this.embeddedUpsellView.getVisibility() != View.GONE) {
                    this.embeddedUpsellView.animate().alpha(0.5F).setDuration(200L)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    SearchListFragment.this.embeddedUpsellView.setVisibility(View.GONE);
                                }
                            });
                }
            } else {
                this.embeddedUpsellView.setAlpha(1.0F);
                this.embeddedUpsellView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the text between a prefix and a closing delimiter when the trimmed query is exactly
     * one such clause, else null. Example: tag:"Work" with type tag:" and delimiter " has length
     * 10, above 5 + 1, so substring(5, 9) gives Work.
     */
    private String extractQuotedValue(String searchQuery, String type, String delimChar) {
        if (searchQuery != null) {
            searchQuery = searchQuery.trim();
            int queryLen = searchQuery.length();
            int typeLen = type.length();
            int delimLen = delimChar.length();
            // An empty value such as tag:"" fails the length test.
            if (queryLen > typeLen + delimLen && searchQuery.startsWith(type) && searchQuery.endsWith(delimChar)) {
                String quotedValue = searchQuery.substring(typeLen, queryLen - delimLen).trim();
                // Values with a quote or comma are rejected, so tag:"a" tag:"b", which passes the
                // prefix and suffix tests, yields null.
                if (!quotedValue.contains("\"") && !quotedValue.contains(",")) {
                    return quotedValue;
                }
            }
        }

        return null;
    }

    /**
     * Called from onCreateView: restores the mode and linked flag from saved state, or on a fresh
     * start reads the mode from fragment arguments and a linked notebook guid from the activity
     * intent, then picks the URIs, wires the views and row clicks, and starts the work for the
     * current mode.
     */
    private View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.searchActivity = (SearchActivity)this.mActivity;
        this.searchActivity.setMainFragment(this);
        String linkedNb = null;
        // linkedNb is read only on a fresh start, so after recreation from saved state the click
        // handler sees a null guid while isLinked is still restored.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            LOG.debug("SavedInstanceState is not empty!");
            this.isLinked = savedInstanceState.getBoolean("SI_IS_LINKED");
            this.searchType = savedInstanceState.getInt("SearchType");
            LOG.debug("SEARCH_TYPE set to :" + this.searchType);
        } else {
            Intent i = this.mActivity.getIntent();
            Bundle extras = i.getExtras();
            if (this.getArguments() != null) {
                this.searchType = this.getArguments().getInt("SearchType", 4);
            }

            if (extras != null) {
                LOG.info("Extra is not null");
                linkedNb = extras.getString("LINKED_NB");
                if (!TextUtils.isEmpty(linkedNb)) {
                    this.isLinked = true;
                }
            }
        }

        // Mode 4 starts with an empty search box to match the recents list that loadTask fills.
        if (this.searchType == 4) {
            this.searchActivity.setSearchText("");
        }

        LOG.debug("mIsLinked: " + this.isLinked);
        this.notebookSearchUri = com.evernote.publicinterface.ScannableUris.BusinessFilters.uri;
        // Linked contexts query tags through the linked search filter URI; notebook searches
        // always use the business filter URI.
        if (this.isLinked) {
            this.tagSearchUri = com.evernote.publicinterface.ScannableUris.SearchFilters.linkedSearchFilterUri;
        } else {
            this.tagSearchUri = com.evernote.publicinterface.ScannableUris.SearchFilters.searchFiltersUri;
        }

        this.rootView = inflater.inflate(R.layout.search_list_fragment, container, false);
        Toolbar toolbar = this.rootView.findViewById(R.id.toolbar);
        this.setToolbar(toolbar);
        this.listView = this.rootView.findViewById(R.id.search_results_list);
        this.embeddedUpsellContainer = this.rootView.findViewById(R.id.search_embedded_upsell_container);
        this.upsellImage = this.rootView.findViewById(R.id.search_upsell_image);
        this.learnMoreView = this.rootView.findViewById(R.id.search_upsell_learn_more);
        this.upsellTextView = this.rootView.findViewById(R.id.search_upsell_text);
        this.addSearchHeader();
        final String linkedNbGuidFinal = linkedNb;
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                LOG.debug("Count: " + SearchListFragment.this.listView.getAdapter().getCount());
                LOG.debug("onItemClick" + position);
                // Only cursor items are handled below; column 0 holds the row type, column 1 its
                // label and, for several types, column 2 an id or stored query.
                final Object obj = SearchListFragment.this.listView.getAdapter().getItem(position);
                if (obj == null) {
                    LOG.debug("onItemClick - object was null");
                } else {
                    LOG.debug(obj.getClass().getName());
                    if (obj instanceof Cursor) {
                        boolean openedPremiumUpsell = false;
                        Cursor c = (Cursor)obj;
                        String label = c.getString(1);
                        int type = c.getInt(0);
                        // Type 6 opens a note directly: its notebook guid is looked up first in
                        // the current business context and, if absent, in the other, and the
                        // context that answered decides between LINKED_NOTEBOOK_GUID and
                        // NOTEBOOK_GUID; if neither answers, no notebook extra is sent.
                        if (type == 6) {
                            String guid = c.getString(2);
                            Intent editActivityIntent = new Intent();
                            editActivityIntent.putExtra("GUID", guid);
                            editActivityIntent.putExtra("NAME", label);
                            editActivityIntent.putExtra("EXTRA_KEY", SearchListFragment.this.searchActivity.getSearchText());
                            editActivityIntent.setClass(SearchListFragment.this.mActivity.getApplicationContext(), CeNavigation.NoteActivityResolver.resolveNoteEditor());
                            boolean isLinked = SearchListFragment.this.getAccount().isBusinessContext();
                            String notebookGuid = SearchListFragment.this.getAccount().getSearchHelper().getNotebookGuid(guid, isLinked);
                            if (notebookGuid == null) {
                                isLinked = !isLinked;
                                notebookGuid = SearchListFragment.this.getAccount().getSearchHelper().getNotebookGuid(guid, isLinked);
                            }

                            if (notebookGuid != null) {
                                if (isLinked) {
                                    editActivityIntent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
                                } else {
                                    editActivityIntent.putExtra("NOTEBOOK_GUID", notebookGuid);
                                }
                            }

                            // The editor intent goes out with request code 2101.
                            SearchListFragment.this.handleFragmentAction(editActivityIntent, 2101);
                        } else {
                            boolean isBusiness = SearchListFragment.this.searchActivity.isBusinessAccount();
                            String searchText = null;
                            // Other types become search grammar: a tag row labelled Work gives
                            // tag:"Work" plus a trailing space, types 3 and 5 give a notebook
                            // clause, type 4 normalizes the stored query from column 2, and any
                            // other type uses column 2 as is.
                            switch(type) {
                                case 2:
                                    searchText = "tag:\"" + label + "\" ";
                                    Tracker.trackEvent("search", "search_scope", "tag", 0L);
                                    break;
                                case 3:
                                case 5:
                                    searchText = "notebook:\"" + label + "\" ";
                                    Tracker.trackEvent("search", "search_scope", "notebook", 0L);
                                    break;
                                case 4:
                                    searchText = SearchUtils.normalizeSearchGrammar(c.getString(2));
                                    break;
                                default:
                                    searchText = c.getString(2);
                            }

                            // In mode 5 the current scope is prefixed: scope 1 with scopeValue
                            // Home turns a tag pick into notebook:"Home" tag:"Work"; only that
                            // scope 1 path sets the flag later passed as the second argument to
                            // trackSearchSelection.
                            if (SearchListFragment.this.searchType == 5) {
                                if (SearchListFragment.this.searchScope == 1) {
                                    searchText = " notebook:\"" + SearchListFragment.this.scopeValue + "\" " + searchText;
                                    openedPremiumUpsell = true;
                                } else if (SearchListFragment.this.searchScope == 2) {
                                    searchText = " tag:\"" + SearchListFragment.this.scopeValue + "\" " + searchText;
                                }
                            }

                            // The current query is fetched without quotes when the new text
                            // already holds a notebook clause, and the row text is appended after
                            // a space.
                            boolean addQuotes = searchText == null || !searchText.contains("notebook");
                            String filterValue = SearchListFragment.this.searchActivity.getSearchQuery(addQuotes, false);
                            if (searchText != null) {
                                filterValue = filterValue + " " + searchText;
                            }

                            Bundle extras = new Bundle();
                            extras.putBoolean("IS_BUSINESS_NB", isBusiness);
                            // A linked notebook guid is attached only in linked or business
                            // contexts: the guid from the launching intent wins, otherwise type 5
                            // rows supply column 2.
                            if (SearchListFragment.this.isLinked || isBusiness) {
                                if (linkedNbGuidFinal != null) {
                                    extras.putString("LINKED_NB", linkedNbGuidFinal);
                                } else if (type == 5) {
                                    extras.putString("LINKED_NB", c.getString(2));
                                }
                            }

                            // The bundle holds everything restoreSearch needs, because both lookup
                            // paths fall back to it when no single tag or notebook is found.
                            extras.putString("KEY", filterValue);
                            // computeFilterBy sees the combined text, so only an empty combined
                            // string picks the empty-text codes.
                            extras.putInt("FILTER_BY", SearchListFragment.this.computeFilterBy(filterValue, isBusiness));
                            SearchListFragment.this.openSearchResult(filterValue, extras);
                        }

                        boolean finalOpenedPremiumUpsell = openedPremiumUpsell;
                        // Tracked for every cursor row, note rows included, with the mode tested
                        // against 3 and 2.
                        Tracker.trackSearchSelection(type, finalOpenedPremiumUpsell, false, SearchListFragment.this.searchType == 3, SearchListFragment.this.searchType == 2);
                    }

                }
            }
        });
        // Read by countListener, showEmbeddedUpsell and trackUpsellEvent to choose free or paid
        // wording, counters and tracking.
        this.isFreeAccount = !this.getAccount().getAccountInfo().isPremium();
        // Business users never see the learn-more link.
        if (this.getAccount().getAccountInfo().isBusinessUser()) {
            this.learnMoreView.setVisibility(View.GONE);
        }

        // Mode 4 shows progress and loads recents; modes 2 and 3 filter on the current text; mode
        // 5 first copies scope and scope text from the activity because queryResults and the click
        // handler read them. Any other value starts nothing.
        switch(this.searchType) {
            case 4:
                this.setProgressBarVisibility(true);
                this.loadTask.execute();
                break;
            case 2:
            case 3:
                this.updateFilter(this.searchActivity.getSearchText());
                break;
            case 5:
                this.searchScope = this.searchActivity.getSearchContext();
                this.scopeValue = this.searchActivity.getSearchContextText();
                this.updateFilter(this.searchActivity.getSearchText());
        }

        // viewTreeHelper is created last, and onGlobalLayout, onResume and onConfigurationChanged
        // all call it, so they rely on buildView having run.
        this.viewTreeHelper = new ListPaddingAdjuster(this.mActivity, this.listView);
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this.rootView;
    }

    /**
     * Guards against layouts lacking either view.
     */
    private boolean hasUpsellViews() {
        return this.embeddedUpsellContainer != null && this.upsellImage != null;
    }

    /**
     * Tries a single tag clause first, then a single notebook clause, each resolved on a
     * background lookup thread; anything else, including combined queries, goes straight to
     * restoreSearch with the prepared extras.
     */
    private void openSearchResult(String filterValue, Bundle extras) {
        String tagName = this.extractQuotedValue(filterValue, "tag:\"", "\"");
        String notebookName;
        if (tagName != null) {
            this.openTagByName(tagName, extras);
        } else {
            notebookName = this.extractQuotedValue(filterValue, "notebook:\"", "\"");
            if (notebookName != null) {
                this.openNotebookByName(notebookName, extras);
            } else {
                this.searchActivity.restoreSearch(extras);
            }
        }
    }

    /**
     * Replaces the summary container's contents with one view built from the active filter; does
     * nothing if either argument is null or the container isn't in the given view.
     */
    private void showFilterSummary(View parentView, SearchToken activeFilter) {
        if (parentView != null && activeFilter != null) {
            LOG.debug("Label: " + activeFilter.getRenderer().getText(this.mActivity));
            LinearLayout view = parentView.findViewById(R.id.search_filter_summary_container);
            if (view != null) {
                view.removeAllViews();
                View child = activeFilter.createView(this.mActivity);
                view.addView(child);
                view.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * isAttachmentsHeaderEnabled returns false in this class, so here a visible embedded upsell is
     * hidden instead; only an override reaches the branch that resets upsell state, tracks an
     * impression and adds an empty padded header that hideEmbeddedUpsell later removes.
     */
    protected void addAttachmentsHeader() {
        if (!this.isAttachmentsHeaderEnabled()) {
            if (DEBUG) {
                LOG.debug("addSearchInsideAttachmentsListViewHeader - already showed the header upsell; aborting!");
            }

            if (this.embeddedUpsellContainer != null && this.embeddedUpsellContainer.getVisibility() == View.VISIBLE) {
                this.hideEmbeddedUpsell();
            }
        } else {
            UpsellPrefs.resetUpsellState();
            if (this.isFreeAccount) {
                // Free accounts report a message impression and others an upsell impression.
                this.trackUpsellEvent("saw_message", "rglr_docsearch_card_searchInput", true);
            } else {
                this.trackUpsellEvent("saw_upsell", "rglr_docsearch_card_searchInput", true);
            }

            this.attachmentsHeaderLayout = new LinearLayout(this.mActivity);
            ViewUtils.setPaddingHorizontal(this.attachmentsHeaderLayout, AppHelper.dpToPx(4.0F));
            this.listView.addHeaderView(this.attachmentsHeaderLayout);
        }
    }

    protected boolean isAttachmentsHeaderEnabled() {
        return false;
    }

    /**
     * Registers the suggestions broadcast so handleSyncEvent receives it.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.scannable.action.SEARCH_SUGGESTIONS_RECEIVED");
    }

    /**
     * Maps text emptiness and business context to a filter code: empty text gives 7 for business
     * or 0 otherwise, and any other text gives 9 or 3.
     */
    protected int computeFilterBy(String filterText, boolean isBusinessNb) {
        int filterBy;
        if (TextUtils.isEmpty(filterText)) {
            filterBy = isBusinessNb ? 7 : 0;
        } else {
            filterBy = isBusinessNb ? 9 : 3;
        }

        return filterBy;
    }

    /**
     * Hides the empty-state upsell with its image and drops any attachments header; expects
     * buildView to have set embeddedUpsellContainer.
     */
    protected void hideEmbeddedUpsell() {
        if (this.embeddedUpsellContainer.getVisibility() == View.VISIBLE) {
            this.embeddedUpsellContainer.setVisibility(View.GONE);
            this.upsellImage.setVisibility(View.GONE);
        }

        if (this.attachmentsHeaderLayout != null && this.listView != null) {
            this.listView.removeHeaderView(this.attachmentsHeaderLayout);
        }

    }

    /**
     * Free and paid accounts keep separate counters chosen by upsellCountKey; showEmbeddedUpsell
     * increments the one in use each time it shows.
     */
    protected void incrementUpsellCount(boolean isFreeAccount) {
        PreferenceStore.incrementInt(upsellCountKey(isFreeAccount), 0);
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (DEBUG) {
            LOG.debug("handleSyncEvent()::start:: action=" + intent.getAction());
        }

        // Acts only while attached, only for the suggestions broadcast and only once
        // searchActivity is set; the method returns false in every case.
        if (this.isAttachedToActivity() && "com.obnevio.scannable.action.SEARCH_SUGGESTIONS_RECEIVED".equals(intent.getAction()) && this.searchActivity != null) {
            String filterText = intent.getStringExtra("SEARCH_QUERY");
            String searchString = this.searchActivity.getSearchText();
            // The broadcast names the query it answers, so results for any text other than what is
            // now in the box are logged and ignored.
            if (filterText.equals(searchString)) {
                this.filterResults(searchString);
            } else {
                Log2.logWithDetail(LOG, "handleSyncEvent()::String Mismatch", "::searchString=" + searchString + "::filterText=" + filterText);
            }
        }

        return false;
    }

    /**
     * Opens the premium tier carousel for the given tracking scope, highlighting the search
     * feature unless the account hides highlighted features.
     */
    protected void openPremiumTier(String scope) {
        Intent intent = NewTierCarouselActivity.newIntent(this.getAccount(), this.mActivity, true, ServiceLevel.PREMIUM, scope);
        // The highlight is added to the intent before the activity starts.
        if (!this.getAccount().getAccountInfo().hidesHighlightedFeatures()) {
            NewTierCarouselActivity.putHighlightedFeature(intent, "SEARCH");
        }

        this.startActivity(intent);
    }

    public void filterResults(CharSequence filterText) {
        this.updateFilter(filterText.toString());
    }

    /**
     * Runs the name lookup on a new thread; NotebookLookupTask posts its result back through
     * mHandler.
     */
    protected void openNotebookByName(String notebookName, Bundle extras) {
        (new Thread(new NotebookLookupTask(this, notebookName, extras))).start();
    }

    protected void openTagByName(String tagName, Bundle extras) {
        (new Thread(new TagLookupTask(this, tagName, extras))).start();
    }

    /**
     * Builds the suggestion URI for the current mode and returns a cursor over it, or null in mode
     * 4, when no URI applies, when detached, or when anything throws. Mode 2 uses the tag URI,
     * mode 3 the notebook filter URI, and mode 5 depends on scope and active filters.
     */
    protected Cursor queryResults(String filterText) {
        Log2.logWithDetail(LOG, "query()", "::mFilterText=" + filterText);
        Cursor result = null;

        try {
            boolean isBusiness = this.searchActivity.isBusinessAccount();
            Uri uri = null;
            String contextGuid;
            switch(this.searchType) {
                case 2:
                    uri = this.tagSearchUri;
                    break;
                case 3:
                    uri = this.notebookSearchUri;
                    break;
                case 4:
                default:
                    break;
                case 5:
                    // In mode 5 with active filters, business uses notebookSearchUri and personal
                    // tagSearchUri; without filters, scope 1 uses a notebook context URI and scope
                    // 2 a tag context URI.
                    if (this.searchScope == 1) {
                        if (this.searchActivity.hasActiveFilters()) {
                            if (isBusiness) {
                                uri = this.notebookSearchUri;
                            } else {
                                uri = this.tagSearchUri;
                            }
                        } else if (isBusiness) {
                            uri = com.evernote.publicinterface.ScannableUris.NotebookContexts.businessNotebookContextUri;
                        } else {
                            uri = com.evernote.publicinterface.ScannableUris.NotebookContexts.notebookContextUri;
                        }
                    } else if (this.searchScope == 2) {
                        if (this.searchActivity.hasActiveFilters()) {
                            if (isBusiness) {
                                uri = this.notebookSearchUri;
                            } else {
                                uri = this.tagSearchUri;
                            }
                        } else {
                            if (isBusiness) {
                                uri = com.evernote.publicinterface.ScannableUris.NotebookContexts.businessTagContextUri;
                            } else {
                                uri = com.evernote.publicinterface.ScannableUris.NotebookContexts.tagContextUri;
                            }

                            // scopeValue is appended without encoding, so it must already be a
                            // valid path segment.
                            uri = uri.buildUpon().appendEncodedPath(this.scopeValue).build();
                        }
                    }
            }

            if (uri != null) {
                // appendPath encodes the typed text, so a space or slash in it stays inside one
                // segment.
                if (!TextUtils.isEmpty(filterText)) {
                    uri = uri.buildUpon().appendPath(filterText).build();
                }

                // Outside mode 4 two more segments follow: the notebook filter guid and the
                // current query, each written as XYZ when missing, so the path keeps the same
                // number of segments.
                if (this.searchType != 4) {
                    contextGuid = "XYZ";
                    if (this.searchActivity.notebookFilter != null && this.searchActivity.notebookFilter.guid != null) {
                        contextGuid = this.searchActivity.notebookFilter.guid;
                    }

                    String searchFilter = this.searchActivity.getSearchQuery(false, false);
                    if (TextUtils.isEmpty(searchFilter)) {
                        searchFilter = "XYZ";
                    }

                    // Slashes are masked so the query stays a single encoded path segment.
                    searchFilter = searchFilter.replace("/", "yx$xy");
                    if (this.searchType == 5 && this.searchActivity.hasActiveFilters() && this.searchScope == 2) {
                        searchFilter = searchFilter + " " + this.scopeValue;
                    }

                    // Example in mode 2 with text wo, no notebook filter and query tag:"x": the
                    // URI becomes the tag URI followed by wo, XYZ and tag:"x", with the last two
                    // unencoded.
                    uri = uri.buildUpon().appendEncodedPath(contextGuid).build();
                    // Mode 5 without active filters omits the query segment, so those URIs end at
                    // the guid segment.
                    if (this.searchType != 5 || this.searchActivity.hasActiveFilters()) {
                        uri = uri.buildUpon().appendEncodedPath(searchFilter).build();
                    }
                }

                // A detached fragment returns null instead of querying.
                if (this.isAttachedToActivity()) {
                    result = this.getAccount().getTagProvider().query(uri, SearchResultAdapter.SearchColumns.COLUMNS, (String)null, (String[])null, (String)null);
                }
            }
        } catch (Exception e) {
            LOG.error("initSearch()::ex", e);
        }

        return result;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // searchActivity is set before the load starts because loadTask reads isBusinessAccount
        // from it.
        this.searchActivity = (SearchActivity)context;
        this.loadTask.execute();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requires buildView to have created viewTreeHelper and embeddedUpsellContainer.
        this.viewTreeHelper.onWindowReady();
        if (this.embeddedUpsellContainer.getVisibility() == View.VISIBLE) {
            // Mirrors showEmbeddedUpsell: while the upsell is visible, the image is hidden on
            // non-tablet landscape screens and shown otherwise.
            if (this.hasUpsellViews() && ScannableIntentKt.isLandscape(this.mActivity) && !ScreenUtil.isTablet2()) {
                this.upsellImage.setVisibility(View.GONE);
            } else if (this.hasUpsellViews()) {
                this.upsellImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the bus subscription follows the
        // view's lifetime.
        RxBus.getInstance().register(this);
        return this.buildView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getInstance().unregister(this);

        try {
            // Cursors are nulled after closing so a later load finds no old cursor to close again.
            if (this.recentCursor != null && !this.recentCursor.isClosed()) {
                this.recentCursor.close();
                this.recentCursor = null;
            }

            if (this.savedCursor != null && !this.savedCursor.isClosed()) {
                this.savedCursor.close();
                this.savedCursor = null;
            }

            // The dynamic section exists only after a filtered query has returned rows.
            if (this.dynamicSearchSection != null) {
                // Stops any running scroll before the dynamic section's cursor is closed.
                this.listView.smoothScrollBy(0, 0);
                this.dynamicSearchSection.closeCursor();
            }
        } catch (Exception e) {
            LOG.error("Error destroying view", e);
        }

        // Removes the layout listener added at the end of buildView.
        if (this.rootView != null && this.rootView.getViewTreeObserver() != null) {
            ViewUtils.removeGlobalLayoutListenerFrom(this.rootView.getViewTreeObserver(), this);
        }

    }

    @Override
    public void onGlobalLayout() {
        // Forwards each layout pass of the root view to the helper created in buildView.
        this.viewTreeHelper.onWindowResized();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.viewTreeHelper.onConfigurationChanged();
        // Outside mode 4 the filter summary and results are rebuilt from the activity's current
        // filter and text, which may have changed while paused.
        if (this.searchType != 4) {
            LOG.debug("Trying to set the filter summary!");
            SearchToken activeFilter = this.searchActivity.getActiveFilterItem();
            this.showFilterSummary(this.embeddedUpsellView, activeFilter);
            this.updateFilter(this.searchActivity.getSearchText());
        }

        this.searchActivity.refreshToolbar();
        LOG.debug("mSearchType: " + this.searchType);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        LOG.debug("Saving the Search Type: " + this.searchType);
        // Saves the two values buildView reads back from a non-empty saved state.
        outState.putInt("SearchType", this.searchType);
        outState.putBoolean("SI_IS_LINKED", this.isLinked);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "SearchListFragment";
    }

    @Override
    public String getGAName() {
        return "SearchListFragment";
    }

    /**
     * True while the stored counter for this account type is at least 0, read as 0 when unset.
     */
    protected boolean shouldShowUpsell(boolean isFreeAccount) {
        return PreferenceStore.getInt2(upsellCountKey(isFreeAccount), 0) >= 0;
    }

    /**
     * Chooses free or paid wording and tracking, shows the container, shows the image only on
     * tablets or in portrait, wires learn more to the premium carousel, and increments the counter
     * read by shouldShowUpsell.
     */
    protected void showEmbeddedUpsell() {
        if (!this.shouldShowUpsell(this.isFreeAccount)) {
            if (DEBUG) {
                LOG.debug("showEmbeddedSearchInsideAttachmentsUpsell - shouldShowEmptyUpsell returned false; aborting!");
            }

        } else {
            if (this.isFreeAccount) {
                this.trackUpsellEvent("saw_message", "perm_docsearch_emptystate_searchInput", true);
                this.upsellTextView.setText(R.string.search_attachments_upsell_free);
            } else {
                this.trackUpsellEvent("saw_upsell", "perm_docsearch_emptystate_searchInput", true);
                this.upsellTextView.setText(R.string.search_attachments_upsell_paid);
            }

            this.embeddedUpsellContainer.setVisibility(View.VISIBLE);
            if (ScreenUtil.isTablet2() || ScannableIntentKt.isPortrait(this.mActivity)) {
                this.upsellImage.setVisibility(View.VISIBLE);
            }

            // The listener is set again on each show, replacing the earlier one.
            this.learnMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SearchListFragment.DEBUG) {
                        SearchListFragment.LOG.debug("showEmbeddedSearchInsideAttachmentsUpsell/onClick - learn more clicked");
                    }

                    SearchListFragment.this.openPremiumTier("perm_docsearch_emptystate_searchInput");
                    if (SearchListFragment.this.isFreeAccount) {
                        SearchListFragment.this.trackUpsellEvent("accepted_message", "perm_docsearch_emptystate_searchInput", true);
                    } else {
                        SearchListFragment.this.trackUpsellEvent("accepted_upsell", "perm_docsearch_emptystate_searchInput", true);
                    }

                }
            });
            this.incrementUpsellCount(this.isFreeAccount);
        }
    }

    /**
     * Free accounts report the tier as message_premium and others by their service level name;
     * impressions and actions go to different tracker calls.
     */
    protected void trackUpsellEvent(String action, String location, boolean isImpression) {
        String tier;
        if (this.isFreeAccount) {
            tier = "message_premium";
        } else {
            tier = com.evernote.servicelevel.ServiceLevelNames.getName(this.getAccount().getLevel());
        }

        if (isImpression) {
            Tracker.trackPaywallEvent(tier, action, location);
        } else {
            Tracker.trackPaywallAction(tier, action, location);
        }

    }

    /**
     * Empty text is ignored and the list is left as it is; a new UpdateAdapter is made each call
     * because an AsyncTask instance runs only once.
     */
    public void updateFilter(String newFilterText) {
        if (!TextUtils.isEmpty(newFilterText)) {
            this.hideEmbeddedUpsell();
            (new SearchListFragment.UpdateAdapter()).execute(new String[]{newFilterText});
        }

    }

    public void resetSearchFilter() {
        this.applyScopeFilter(false);
    }

    /**
     * true returns to mode 4: clears the scope text, fades the refine header and reloads recents
     * and saved searches. false takes scope, scope text and mode from the activity, removes the
     * suggestions header, calls addSearchHeader if the refine header doesn't exist yet, and shows
     * it. resetSearchFilter takes the false path.
     */
    public void applyScopeFilter(boolean doReset) {
        if (doReset) {
            this.scopeValue = null;
            this.searchType = 4;
            this.animateUpsellVisibility(true);
            this.setProgressBarVisibility(true);
            this.loadTask.execute();
        } else {
            this.searchScope = this.searchActivity.getSearchContext();
            this.scopeValue = this.searchActivity.getSearchContextText();
            this.searchType = this.searchActivity.getSearchMode();
            if (this.suggestionsHeader != null) {
                this.listView.removeHeaderView(this.suggestionsHeader);
            }

            if (this.embeddedUpsellView == null) {
                this.addSearchHeader();
            }

            this.animateUpsellVisibility(false);
        }

    }

    /**
     * Separate preference keys hold the free and paid counters.
     */
    protected String upsellCountKey(boolean isFreeAccount) {
        return isFreeAccount ? "SHOW_EMBEDDED_UPSELL_COUNTPREMIUM_SUFFIX" : "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX";
    }

    /**
     * Runs one filtered query off the main thread and updates the list on it; doInBackground
     * returns -2 when the box text changed before the query, -1 for no rows or a failure, and 1
     * when rows came back.
     */
    public class UpdateAdapter extends AsyncTask<String, Void, Integer> {
        private String searchText;
        private String currentSearchText;
        private Cursor resultCursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown here and hidden at the end of onPostExecute while attached.
            SearchListFragment.this.setProgressBarVisibility(true);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = -1;
            this.searchText = params[0];
            this.currentSearchText = SearchListFragment.this.searchActivity.getSearchText();
            // If the box text no longer matches the requested text, no query runs, so a stale
            // request can't overwrite newer results.
            if (!this.searchText.equals(this.currentSearchText)) {
                result = -2;
            } else {
                try {
                    this.resultCursor = SearchListFragment.this.queryResults(this.searchText);
                } catch (Exception e) {
                    this.resultCursor = null;
                    SearchListFragment.LOG.error("Exception in UpdateAdapter::doInBackground", e);
                }

                if (this.resultCursor == null) {
                    result = -1;
                } else if (this.resultCursor.getCount() == 0) {
                    // Empty cursors are closed here, so only a cursor with rows reaches the
                    // adapter code in onPostExecute.
                    this.resultCursor.close();
                    result = -1;
                } else {
                    result = 1;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A detached fragment skips every view update, the progress bar included.
            if (SearchListFragment.this.isAttachedToActivity()) {
                switch(result) {
                    case -2:
                        if (!Evernote.isRestrictedBuild()) {
                            SearchListFragment.LOG.debug("updateAdapter()::String Mismatch::mSearchString=" + this.currentSearchText + "::mFilterText=" + this.searchText);
                        }
                        break;
                    case -1:
                        // No rows hide both the list and the refine header.
                        SearchListFragment.this.listView.setVisibility(View.GONE);
                        SearchListFragment.this.embeddedUpsellView.setVisibility(View.GONE);
                        break;
                    case 1:
                        SearchListFragment.this.listView.setVisibility(View.VISIBLE);
                        // Rows show the list and the refine header and hide the empty-state
                        // upsell.
                        SearchListFragment.this.embeddedUpsellView.setVisibility(View.VISIBLE);
                        SearchListFragment.this.embeddedUpsellContainer.setVisibility(View.GONE);
                        // If the current adapter already has a DynamicSearch section, its cursor
                        // is swapped in place; otherwise, as after a recents load, a new
                        // MergeAdapter holding only that section replaces the list adapter, after
                        // the earlier section's cursor is closed.
                        if (SearchListFragment.this.listView.getAdapter() != null && SearchListFragment.this.listAdapter.findAdapter("DynamicSearch") != null) {
                            if (SearchListFragment.this.listAdapter.findAdapter("DynamicSearch") != null) {
                                SearchListFragment.this.dynamicSearchSection = (SearchResultAdapter)SearchListFragment.this.listAdapter.findAdapter("DynamicSearch");
                                SearchListFragment.this.dynamicSearchSection.setQuery(this.searchText);
                                SearchListFragment.this.dynamicSearchSection.swapCursor(this.resultCursor);
                                SearchListFragment.this.listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (SearchListFragment.this.dynamicSearchSection != null) {
                                SearchListFragment.this.dynamicSearchSection.closeCursor();
                            }
                            SearchListFragment.this.listAdapter = new MergeAdapter(SearchListFragment.this.mActivity);
                            SearchListFragment.this.dynamicSearchSection = new SearchResultAdapter(SearchListFragment.this.mActivity, this.resultCursor, SearchResultAdapter.ListItemLayout.IMAGE_PREFIXED_LIST_ITEM, 1);
                            SearchListFragment.this.dynamicSearchSection.setQuery(this.searchText);
                            SearchListFragment.this.listAdapter.addAdapter(1, "DynamicSearch", SearchListFragment.this.dynamicSearchSection);
                            SearchListFragment.this.listView.setAdapter(SearchListFragment.this.listAdapter);
                        }
                }

                SearchListFragment.this.setProgressBarVisibility(false);
            }
        }
    }
}

/*
 * Shows the notes that match a search query inside SearchActivity. It builds a cursor from the
 * query text, the filter code and an optional linked notebook guid, hands that cursor to a grouped
 * adapter, and switches between the list and an empty-state panel. The query state is read first
 * from the saved instance state, then from the fragment arguments, then from the activity's
 * default query, and onSaveInstanceState writes it back. A sort change, whether from the menu
 * dialog or an RxBus event, goes through setSortOrder, which posts message 2 to sortHandler; a
 * worker thread then builds a new cursor under sortLock and posts it back to the main thread.
 * onResume reruns the filters through two AsyncTasks that also redraw the query view in each
 * header. Tapping a result opens the note editor and logs a search record.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.GroupedNoteAdapter;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.LinkedTagList;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteQuery;
import com.evernote.util.DateUtil2;
import com.evernote.util.DialogHelper;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SearchSessionManager;
import com.evernote.util.SearchUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.UpsellPrefs;
import com.evernote.util.ViewUtils;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.search.bean.SearchRxBean;

import account2.ServiceLevel;
import app.notes.nav.CeNavigation;
import app.notestore.LogRequest;
import com.obnevio.rxbus.RxBus;
import logging2.TagLogger;
import paywall2.PayWallDiscountManager;

/**
 * Implements the global layout listener so that every layout pass resizes both padding adjusters;
 * initView registers the listener and onDestroyView removes it.
 */
public class SearchResultsListFragment extends NoteListFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG22 = TagLogger.forTag(SearchResultsListFragment.class.getSimpleName());

    protected SearchActivity searchActivity;
    /**
     * When non-empty, this marks the list as linked and is passed into the note query, except when
     * the activity's search context is 2.
     */
    protected String linkedNotebookGuid;
    /**
     * Filter code passed to NoteQuery. initView uses the codes 3 and 9 for a non-empty query and 0
     * and 7 for an empty one, with 9 and 7 for business searches. onItemSelected sends 9 or 3.
     */
    protected int filterBy;

    /**
     * Two adjusters, one for the list and one for the empty state, driven by global layout,
     * configuration changes and resume.
     */
    private ListPaddingAdjuster listLayoutHelper;
    private ListPaddingAdjuster emptyLayoutHelper;

    /**
     * Current query text. It feeds the cursor query, is saved in instance state and is compared in
     * onSearchQueryUpdated.
     */
    private String searchQuery2;
    private View accountSwitcherView;
    private AvatarImageView accountAvatar;
    private TextView accountNameView;
    private View accountBadge;
    protected View sortView;
    protected View headerSortView;
    /**
     * Copied from searchActivity.isBusinessAccount() in initView. It selects the business filter
     * codes, forces isLinked on and rules out sorting by note size.
     */
    protected boolean businessSearch;
    private View headerHintView;
    private View hintView;
    private TextView headerCountView;
    private ImageView emptyIconView;
    private TextView emptyTitleView;
    private TextView emptyMessageView2;

    /**
     * Used only by onItemSelected, to log the selected result and then end the search session.
     */
    SearchSessionManager searchManager;

    /**
     * Held by the sort worker thread while it builds a cursor, so two quick sort changes build
     * their cursors one after the other, never at the same time.
     */
    protected final Object sortLock = new Object();
    /**
     * Set to 0 while a sort rebuild is running and to -1 once the new cursor has been applied on
     * the main thread.
     */
    protected int sortState = 0;
    private View emptyStateView = null;
    /**
     * Starts as title order, but initView replaces it through loadCurrentSortCriteria before any
     * cursor is built.
     */
    @NonNull
    protected NoteListCursor.SortOrder sortCriteria = NoteListCursor.SortOrder.BY_TITLE_AZ;

    public static SearchResultsListFragment newInstance() {
        return new SearchResultsListFragment();
    }

    /**
     * Takes whatever mainHandler the superclass holds when this field is initialized, and is later
     * passed into each NoteListAdapter this fragment creates.
     */
    protected Handler mainHandler2 = mainHandler;

    /**
     * Runs on the main looper. Message 2 is its only message; other code also uses it to post UI
     * work from worker threads and to post the delayed keyboard hide in onResume.
     */
    protected Handler sortHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment has been destroyed or detached, so they are
            // dropped before any view is touched.
            if (isDestroyed || !isAttachedToActivity()) {
                return;
            }
            switch (msg.what) {
                // change of the sort criteria
                case 2: {
                    LOG22.info("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + sortCriteria);
                    setProgressBarVisibility(true);

                    // Create a new cursor helper on a background thread
                    (new Thread(new Runnable() {

                        @Override
                        public void run() {
                            synchronized (sortLock) {
                                // A rebuild that was queued before onDestroy stops here instead of
                                // querying for a fragment that is gone.
                                if (isDestroyed) {
                                    return;
                                }
                                sortState = 0;
                                final NoteListCursor cursor = createSearchCursor();
                                sortHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // If the fragment went away while the cursor was being
                                        // built, the new cursor is closed here so it is not left
                                        // open; a null cursor leaves nothing to apply.
                                        if (isDestroyed || !isAttachedToActivity() || cursor == null) {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                            return;
                                        }
                                        setProgressBarVisibility(false);
                                        mActivity.closeContextMenu();
                                        // The cursor currently held in noteListAdapter is closed
                                        // before the new one is applied, so each rebuild keeps
                                        // only one open cursor.
                                        final NoteListCursor oldCursor = noteListAdapter;
                                        if (null != oldCursor) {
                                            oldCursor.close();
                                        }
                                        applyCursor(cursor);
                                        sortState = -1;
                                        // createAdapter2 swaps the cursor into the existing
                                        // adapter, or creates an adapter on first use, and then
                                        // updates the empty state and the sort bars.
                                        createAdapter2(cursor, false);
                                    }
                                });
                            }
                        }
                    })).start();

                    Tracker.trackEvent("internal_android_view_opts", "SearchResultsListFragment",
                            "changeListSort" + sortCriteria, 0L);
                    break;
                }
            }
        }
    };

    protected void setSearchActivity(Activity activity) {
        searchActivity = (SearchActivity) activity;
    }

    /**
     * Subclasses can override this hook. This version blocks until its cursor is loaded, which is
     * why the sort path calls it from a worker thread.
     */
    protected NoteListCursor createSearchCursor() {
        return createEntityHelperWithOptions(false, false);
    }

    /**
     * Called from initView when the arguments carry a query. It enables text-change handling first
     * and then pushes the query and the business flag into the activity.
     */
    protected void applySearchFilters() {
        searchActivity.setHandleTextChange(true);
        searchActivity.applyQuery(searchQuery2, businessSearch);
    }

    protected String getDefaultSearchQuery() {
        return searchActivity.getSearchQuery(true, true);
    }

    /**
     * With a query, UpdateFilters reapplies it and then chains CreateEntityHelper(false); without
     * one, CreateEntityHelper(true) reads the active filter itself. Both paths end with the
     * headers redrawn and the list refreshed.
     */
    protected void refreshFilters() {
        if (!TextUtils.isEmpty(searchQuery2)) {
            new UpdateFilters().execute(searchQuery2, businessSearch);
        } else {
            new CreateEntityHelper().execute(true);
        }
    }

    /**
     * Refreshes the list in the background. A true argument also fetches the activity's active
     * filter item and redraws both headers with it once the task completes.
     */
    class CreateEntityHelper extends AsyncTask<Boolean, Void, Void> {

        SearchToken entity;
        boolean filtersRequested = false;

        @Override
        protected void onPreExecute() {
            setProgressBarVisibility(true);
        }

        @Override
        protected Void doInBackground(Boolean... updateFilters) {
            // Only the first argument is read, so every execute call must pass at least one
            // Boolean.
            filtersRequested = updateFilters[0];
            if (filtersRequested) {
                entity = searchActivity.getActiveFilterItem();
            }
            refresh();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The headers are updated in onPostExecute because view changes must run on the main
            // thread, while the filter item was read in the background.
            if (filtersRequested) {
                addHeaderContent(headerSortView, entity);
                addHeaderContent(sortView, entity);
            }
        }
    }

    /**
     * Expects params[0] to be the query String and params[1] the business Boolean; the casts throw
     * if the order or the types differ.
     */
    class UpdateFilters extends AsyncTask<Object, Void, Void> {

        SearchToken updatedEntity;

        @Override
        protected Void doInBackground(Object... params) {
            // applyQuery runs in the background here, unlike the direct call made from initView.
            searchActivity.applyQuery((String) params[0], (Boolean) params[1]);
            updatedEntity = searchActivity.getActiveFilterItem();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Both headers get the updated filter, and the list refresh that follows passes false
            // because the headers are already current.
            addHeaderContent(headerSortView, updatedEntity);
            addHeaderContent(sortView, updatedEntity);
            (new CreateEntityHelper()).execute(false);
        }
    }

    /**
     * Shows the hint views again, which resetActionMode hides.
     */
    @Override
    protected void dismissSkittlesMenu() {
        super.dismissSkittlesMenu();
        setHeaderVisibility(View.VISIBLE);
    }

    @Override
    protected void setSortOrder(@NonNull NoteListCursor.SortOrder sortOrder) {
        if (sortCriteria != sortOrder) {
            Tracker.trackEvent("note_list", "note_list_sort", sortOrder.getAnalyaticsLabel(), 0L);
            sortCriteria = sortOrder;
            changeSortCriteria(sortCriteria);
            sortHandler.sendEmptyMessage(2);
            NoteListCursor.SortOrder.save("searchResults", sortCriteria);
        }
    }

    @Override
    public void onItemSelected(int position, @Nullable View v) {
        Intent intent = new Intent();

        String pattern = getSearchKeyword();
        String guid;
        String title;
        // A non-empty keyword gets a trailing wildcard: "recipe" becomes "recipe*", while
        // "recipe*" stays unchanged. A null or empty keyword is passed on as it is.
        if (!TextUtils.isEmpty(pattern)) {
            if (!pattern.endsWith("*")) {
                pattern += "*";
            }
        }
        guid = noteListAdapter.getNoteGuid(position);
        intent.putExtra("GUID", guid);
        title = noteListAdapter.getNoteTitle(position);
        intent.putExtra("NAME", title);
        intent.putExtra("EXTRA_KEY", pattern);
        intent.putExtra("POSITION", position);

        String notebookGuid = noteListAdapter.getNotebookGuid(position);
        if (notebookGuid != null) {
            boolean isLinkedNote = false;
            try {
                // If the lookup throws, the note is treated as not linked, so the guid goes under
                // NOTEBOOK_GUID.
                isLinkedNote = getAccount().getSearchHelper().isLinkedNotebook(guid);
            } catch (Exception ignored) {
            }
            intent.putExtra(isLinkedNote ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
        }

        intent.putExtra("KEY", searchQuery2);

        // These are the same codes initView picks for a non-empty query in business and personal
        // searches.
        if (businessSearch) {
            intent.putExtra("FILTER_BY", 9);
        } else {
            intent.putExtra("FILTER_BY", 3);
        }

        intent.putExtra("SHOW_LEFT_FRAGMENT", true);
        intent.putExtra("IS_BUSINESS_NB", businessSearch);
        intent.putExtra("SORT_CRITERIA", sortCriteria.ordinal());
        intent.putExtra("ACTION_CAUSE", 8);
        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
            intent.putExtra("LINKED_NB", linkedNotebookGuid);
        }

        // Stores the first visible row and its top offset so that restoreScrollPosition can bring
        // the list back to the same place when it is rebuilt from these arguments.
        putScrollState(intent);

        intent.setClass(mActivity.getApplicationContext(), CeNavigation.NoteActivityResolver.resolveNoteEditor());
        handleFragmentAction(intent, 2101);

        if (pattern != null && !TextUtils.isEmpty(pattern)) {
            Tracker.trackEvent("internal_android_click", ((EvernoteFragmentActivity) mActivity).getClass().getSimpleName(), "note_search", 0L);
        } else {
            Tracker.trackEvent("internal_android_click", ((EvernoteFragmentActivity) mActivity).getClass().getSimpleName(), "note", 0L);
        }
        // endSearchSession2 runs only after the log request completes. Exceptions thrown while
        // building or sending the record are printed, and the note has already been opened by this
        // point.
        try {
            LogRequest searchRecord = searchManager.createSearchRecordRequest(null, pattern, guid,
                    position, null, businessSearch, 0L, null, null);
            searchManager.sendSearchLogRequest(searchRecord)
                    .subscribe(new io.reactivex.functions.Action() {
                        @Override
                        public void run() {
                            searchManager.endSearchSession2(guid);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean hasToolbar) {
        pageSize = 0;
        rootView = (ViewGroup) inflater.inflate(R.layout.search_notelist_layout, container, false);
        listView = rootView.findViewById(R.id.list);
        searchActivity = (SearchActivity) mActivity;
        searchActivity.setMainFragment(this);
        setToolbar((Toolbar) rootView.findViewById(com.evernote.android.multishotcamera.R.id.toolbar));

        sortView = rootView.findViewById(R.id.search_sort_bar);
        hintView = rootView.findViewById(R.id.search_hint);
        emptyStateView = rootView.findViewById(R.id.empty_state);

        emptyIconView = rootView.findViewById(R.id.empty_icon);
        emptyTitleView = rootView.findViewById(R.id.empty_title);
        emptyMessageView2 = rootView.findViewById(R.id.empty_message);

        accountSwitcherView = rootView.findViewById(R.id.layout_account_switcher);

        accountAvatar = rootView.findViewById(R.id.avatar_account);
        accountNameView = rootView.findViewById(R.id.textview_account_name);
        accountBadge = rootView.findViewById(R.id.account_expired_badge);

        // The top account switcher is shown only when more than one account is signed in.
        accountSwitcherView.setVisibility(ServiceLocator.accountManager().hasMultipleAccounts() ? View.VISIBLE : View.GONE);

        registerForContextMenu(listView);

        reminderAdapter = reminderAdapter.copy(reminderAdapter.getSort(), false, false);

        // Failures in header, account or state setup are logged, and setup then continues with the
        // sort order and click listeners.
        try {
            final LayoutInflater headerInflater = mActivity.getLayoutInflater();
            final View headerView = headerInflater.inflate(R.layout.search_header, null);
            headerSortView = headerView.findViewById(R.id.search_sort_bar);
            headerHintView = headerView.findViewById(R.id.search_hint);
            headerCountView = headerView.findViewById(R.id.header_count);
            listView.addHeaderView(headerView);

            AccountManager2 accountManager = ServiceLocator.accountManager();
            if (accountManager.hasMultipleAccounts()) {
                final View accountHeader = LayoutInflater.from(mActivity).inflate(R.layout.account_switcher_header, null);

                // Takes the first account other than the current one and stops there, so at most
                // one switcher header is added. Both the header in the list and the top switcher
                // show that account.
                for (final Account2 account : accountManager.getAccounts(false)) {
                    if (!account.equals(getAccount())) {
                        TextView nameView = accountHeader.findViewById(R.id.textview_account_name);
                        AvatarImageView avatarView = accountHeader.findViewById(R.id.avatar_account);
                        View badgeView = accountHeader.findViewById(R.id.account_expired_badge);
                        // An expired account shows the badge instead of the avatar, in both
                        // switcher views at once.
                        if (account.isExpired()) {
                            badgeView.setVisibility(View.VISIBLE);
                            accountBadge.setVisibility(View.VISIBLE);
                            avatarView.setVisibility(View.GONE);
                            accountAvatar.setVisibility(View.GONE);
                        } else {
                            badgeView.setVisibility(View.GONE);
                            accountBadge.setVisibility(View.GONE);
                            avatarView.setVisibility(View.VISIBLE);
                            accountAvatar.setVisibility(View.VISIBLE);
                            avatarView.setAccount(account);
                            accountAvatar.setAccount(account);
                        }

                        // Relaunches the current activity's intent with the search-result action,
                        // search arguments that carry the account's expiry flag, and the other
                        // account as an extra.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mActivity.getIntent());
                                intent.setAction("com.obnevio.scannable.action.VIEW_SEARCH_RESULT");
                                intent.putExtras(searchActivity.buildSearchArguments(0, null, account.isExpired(), false));
                                ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                                startActivity(intent);
                            }
                        };

                        final TextView[] texts = new TextView[]{nameView, accountNameView};
                        for (TextView textView : texts) {
                            textView.setText(AppHelper.getFormattedHtml(mActivity, R.string.clickable_account_switcher, account.getAccountInfo().getDisplayName()));

                            textView.setOnClickListener(onClickListener);
                        }

                        listView.addHeaderView(accountHeader);
                        break; // we only want 1 account
                    }
                }
            }

            businessSearch = searchActivity.isBusinessAccount();
            // An empty saved bundle is treated like no saved state, so the arguments are used
            // instead.
            if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
                searchQuery2 = savedInstanceState.getString("searchQuery");
                filterBy = savedInstanceState.getInt("filterBy");
                linkedNotebookGuid = savedInstanceState.getString("linkedNB");
            } else {
                final Bundle arguments = getArguments();
                if (arguments != null) {
                    searchQuery2 = arguments.getString("KEY");
                    applySearchFilters();
                    filterBy = arguments.getInt("FILTER_BY");
                    linkedNotebookGuid = arguments.getString("LINKED_NB");
                    // KEY is removed once it has been read. A later recreation without saved state
                    // then finds no query and falls back to the activity's default query.
                    arguments.remove("KEY");
                }
            }
            if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                isLinked = true;
            }

            // Only filter codes 0, 7, 9 and 3 are recalculated from the default query. For
            // example, a personal search with code 0 and default query "cat" becomes 3; an empty
            // query gives 0; a business search gives 9 or 7. Other codes are kept.
            if (searchQuery2 == null) {
                searchQuery2 = getDefaultSearchQuery();
                if (filterBy == 0 || filterBy == 7 || filterBy == 9 || filterBy == 3) {
                    if (!TextUtils.isEmpty(searchQuery2)) {
                        filterBy = businessSearch ? 9 : 3;
                    } else {
                        filterBy = businessSearch ? 7 : 0;
                    }
                }
            }

            // hasResults is false while noteAdapter is null, so the sort bars stay hidden until an
            // adapter with results exists.
            updateFilterBarVisibility();
        } catch (Exception e) {
            LOG22.error(e.getLocalizedMessage());
        }

        // Must run after businessSearch and isLinked are set, because both decide whether sorting
        // by size is allowed.
        loadCurrentSortCriteria();
        // Arguments for the advanced search screen
        final Bundle args = new Bundle();
        args.putString("SEARCH_QUERY", searchQuery2);
        args.putInt("SORT_CRITERIA", sortCriteria.ordinal());
        args.putInt("FILTER_BY", filterBy);

        headerSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                searchActivity.showAdvancedSearch(args, false, "SearchResultsListFragment");
            }
        });

        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchActivity.showAdvancedSearch(args, false, "SearchResultsListFragment");
            }
        });

        if (headerHintView != null) {
            headerHintView.setSoundEffectsEnabled(false);
        }

        if (hintView != null) {
            hintView.setSoundEffectsEnabled(false);
        }

        // Business searches are treated as linked too, which makes the cursor a LinkedTagList and
        // passes the linked flag to the adapter.
        isLinked = isLinked || businessSearch;

        listLayoutHelper = new ListPaddingAdjuster(mActivity, listView);
        emptyLayoutHelper = new ListPaddingAdjuster(mActivity, emptyStateView);
        // The listener is removed again in onDestroyView.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return rootView;
    }

    /**
     * The offline title is used only when the activity has to-do filters, offline search is
     * enabled and the network is unreachable. Otherwise the search icon and the generic title are
     * shown. Both cases use the same retry message and hide the list.
     */
    private void showEmptyState() {
        if (searchActivity != null && searchActivity.todoFilters != null && !searchActivity.todoFilters.isEmpty() && SearchUtils.isOfflineSearchEnabled() && AppHelper.isNetworkUnreachable(mActivity)) {
            emptyTitleView.setText(R.string.no_search_results_offline);
        } else {
            emptyIconView.setImageResource(R.drawable.ic_us_search);
            emptyIconView.setVisibility(View.VISIBLE);
            emptyTitleView.setText(R.string.no_search_results);
        }
        emptyMessageView2.setText(mActivity.getString(R.string.no_search_results_try_again));
        listView.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
    }

    /**
     * The header sort bar and the top sort bar both follow hasResults, so they are either both
     * visible or both hidden.
     */
    private void updateFilterBarVisibility() {
        int visibility = hasResults() ? View.VISIBLE : View.GONE;
        headerSortView.setVisibility(visibility);
        sortView.setVisibility(visibility);
    }

    private void showResultsList() {
        emptyStateView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void createAdapter2(final NoteListCursor newCursor, final boolean reminderViewButtonsInitialized) {
        if (noteAdapter == null) {
            if (newCursor == null) {
                LOG22.info("createAdapter()::cursor == null");
                return;
            }
            noteAdapter = new GroupedNoteAdapter(newCursor, new NoteListAdapter(mActivity, getAccount(), this,
                    avatarCache, mainHandler2, newCursor, isLinked));
            restoreScrollPosition();
            listView.setAdapter(noteAdapter);
        } else {
            if (listView.getAdapter() == null) {
                listView.setAdapter(noteAdapter);
            }
            noteAdapter.swapCursor(newCursor);
        }

        Tracker.trackSearchResults(filterBy, sortCriteria, newCursor.getCount());

        if (noteAdapter.isEmpty()) {
            showEmptyState();
        } else {
            showResultsList();
            final PrefKeys.TimestampPref frequency = PrefKeys.docSearchResultFrequency;
            // The upsell is marked as shown before it is displayed, so it cannot appear again
            // within 24 hours. The header background switches to the upsell style until the upsell
            // is accepted or closed, and the callback then restores it.
            if (shouldShowUpsell(frequency)) {
                frequency.markNow();
                UpsellPrefs.resetUpsellState();
                headerSortView.setBackgroundResource(R.drawable.sort_search_upsell_background);
                addUpsellHeader(new UpsellCallback() {
                    @Override
                    public void onComplete() {
                        headerSortView.setBackgroundResource(R.drawable.sort_search_background);
                    }
                });
            }
        }

        updateFilterBarVisibility();
        initListView();
        setProgressBarVisibility(false);
    }

    @Override
    protected NoteListCursor createEntityHelper2(boolean reminderViewButtonsInitialized) {
        final NoteListCursor ret = createEntityHelperWithOptions(false, false);
        sortHandler.post(new Runnable() {
            @Override
            public void run() {
                if (searchActivity != null) {
                    searchActivity.setResultsVisible(false);
                }
            }
        });
        return ret;
    }

    @Override
    protected NoteListCursor createEntityHelperWithOptions(boolean includeSpecialNotebooks, boolean excludeTrash) {
        String linkedGuid = linkedNotebookGuid;
        final NoteQuery query = new NoteQuery(getAccount());

        // the linked notebook guid is not used in search context 2
        if (searchActivity != null && searchActivity.getSearchContext() == 2) {
            linkedGuid = null;
        }

        query.setTypeAndGuid(filterBy, searchQuery2, linkedGuid, true, isLinked);
        final boolean defaultOrder;
        switch (sortCriteria) {
            case BY_NOTE_SIZE:
            case BY_NOTEBOOK_AZ:
                defaultOrder = false;
                break;
            default:
                defaultOrder = true;
        }

        final NoteListCursor cursor;
        // Linked and business searches use LinkedTagList; all others use a plain NoteListCursor,
        // with the same arguments in both cases.
        if (isLinked) {
            cursor = new LinkedTagList(getAccount(), 0, sortCriteria, query,
                    defaultOrder);
        } else {
            cursor = new NoteListCursor(getAccount(), 0, sortCriteria, query,
                    defaultOrder);
        }
        // The rows are loaded before returning, so callers receive a filled cursor and can read
        // its count at once.
        cursor.refreshSync();
        return cursor;
    }

    @Override
    public View getListView() {
        return listView;
    }

    @Override
    public String getGAName() {
        return "SearchResultsListFragment";
    }

    @Override
    protected void resetActionMode() {
        super.resetActionMode();
        setHeaderVisibility(View.GONE);
        listView.clearChoices();
    }

    private void setHeaderVisibility(final int visibility) {
        if (headerHintView != null) {
            headerHintView.setVisibility(visibility);
        }

        if (hintView != null) {
            hintView.setVisibility(visibility);
        }
    }

    /**
     * Reads the saved search sort order, defaulting to creation date. For example, a saved size
     * sort in a linked or business search becomes sort by update date, since the cursor is then a
     * LinkedTagList.
     */
    private void loadCurrentSortCriteria() {
        final NoteListCursor.SortOrder sortOrder =
                NoteListCursor.SortOrder.load("searchResults", NoteListCursor.SortOrder.BY_DATE_CREATED_91);
        sortCriteria = sortOrder;
        if ((isLinked || businessSearch) && sortCriteria == NoteListCursor.SortOrder.BY_NOTE_SIZE) {
            LOG22.warn("loadCurrentSortCriteria - isLinked/isBusinessNB is true and sorting by size; defaulting to" +
                    " sorting by recently updated");
            sortCriteria = NoteListCursor.SortOrder.BY_DATE_UPDATED_91;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setSearchActivity(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listLayoutHelper.onWindowReady();
        emptyLayoutHelper.onWindowReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering in onCreate and unregistering in onDestroy keeps rx receiving sort events
        // for the fragment's whole life.
        super.onCreate(savedInstanceState);
        RxBus.getInstance().register(this);
    }

    /**
     * Replaces the contents of header_query_layout with a fresh view built by the token. It does
     * nothing for a null header, a null token or a header without that layout, and each header
     * gets its own view.
     */
    protected void addHeaderContent(View headerView, SearchToken entity) {
        if (headerView == null || entity == null) {
            return;
        }
        final LinearLayout layout = headerView.findViewById(R.id.header_query_layout);
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        View entityView = entity.createView(mActivity);
        layout.addView(entityView);
        layout.setVisibility(View.VISIBLE);
    }

    // --------------------------------------------------------------------------------------------
    // Begin dialog management code

    @Override
    public int getDialogId() {
        return 450;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // 451 is the add shortcut dialog
        if (id != 451) {
            return super.onCreateDialog(id);
        }

        try {
            final AlertDialog.Builder shortcutBuilder = DialogHelper.createPaddedAlertDialogBuilder(mActivity);
            final View dialogView = mActivity.getLayoutInflater()
                    .inflate(R.layout.add_shortcut, null);
            shortcutBuilder.setView(dialogView);
            shortcutBuilder.setTitle(R.string.shortcut_setname);
            final EditText input = dialogView.findViewById(R.id.shortcut_input);
            input.setText(getSearchKeyword());
            shortcutBuilder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    final Context context = Evernote.getAppContext();
                    String shortcutName = input.getText().toString().trim();
                    // A blank name falls back to a default shortcut title, so the shortcut always
                    // has a label.
                    if (TextUtils.isEmpty(shortcutName)) {
                        shortcutName = context.getString(R.string.search_result_empty_shortcut_title);
                    }

                    // The shortcut reopens SearchActivity with the activity's default query rather
                    // than the typed keyword, along with the filter code, the account and any
                    // linked notebook. The flags start a new task and clear activities above
                    // SearchActivity.
                    final Intent intent = new Intent(context, SearchActivity.class);
                    intent.setAction("com.obnevio.scannable.action.VIEW_SEARCH_RESULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("KEY", getDefaultSearchQuery());
                    intent.putExtra("NAME", shortcutName);
                    intent.putExtra("FILTER_BY", filterBy);
                    ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
                    if (linkedNotebookGuid != null) {
                        intent.putExtra("LINKED_NB", linkedNotebookGuid);
                    }

                    ShortcutUtils.createShortcut(getAccount(), shortcutName, intent, R.drawable.shortcut_search,
                            null, true);
                    dialog.dismiss();
                }
            });
            shortcutBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            return shortcutBuilder.create();
        } catch (Exception ex) {
            LOG22.error("Exception while creating the shortcut dialog", ex);
        }

        return null;
    }

    // End Dialog management code
    // -------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Removing the listener keeps layout passes from calling into a fragment whose view is
        // gone.
        super.onDestroyView();
        if (rootView != null && rootView.getViewTreeObserver() != null) {
            ViewUtils.removeGlobalLayoutListenerFrom(rootView.getViewTreeObserver(), this);
        }
    }

    @Override
    public void onGlobalLayout() {
        listLayoutHelper.onWindowResized();
        emptyLayoutHelper.onWindowResized();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case R.id.menu_shortcut:
                Tracker.trackEvent("internal_android_option", "SearchResultsListFragment", "createShortcut", 0L);
                showDialog(451);
                return true;
            case R.id.menu_preferences:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.sort: {
                Tracker.trackEvent("internal_android_option", "SearchResultsListFragment", "sort", 0L);
                // The sort dialog receives isLinked, which is also true for business searches.
                showSortOptionsDialog(sortCriteria, isLinked, false);
                return true;
            }
            case R.id.menu_sync:
                SyncService.requestSync(mActivity,
                        new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL),
                        "manual sync via menu," + getClass().getName());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Each resume reruns the filters and the list query, adjusts padding for the current
        // configuration, and hides the keyboard 200 ms later on the main looper.
        super.onResume();

        listLayoutHelper.onConfigurationChanged();
        emptyLayoutHelper.onConfigurationChanged();

        Tracker.trackEvent("internal_android_show", "SearchResultsListFragment", "/results", 0L);

        Tracker.trackScreen("/searchResults");

        mActivity.refreshToolbar();

        refreshFilters();

        sortHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboardInContent(mActivity);
            }
        }, 200L);
    }

    /**
     * -1 marks a missing position. For example, SCROLL_POSITION 12 with SCROLL_OFFSET_TOP -30 puts
     * row 12 at the top, scrolled 30 pixels above the list's edge.
     */
    private void restoreScrollPosition() {
        if (getArguments() != null && getArguments().getInt("SCROLL_POSITION", -1) != -1) {
            int position = getArguments().getInt("SCROLL_POSITION", 0);
            int topOfFirstVisibleElement = getArguments().getInt("SCROLL_OFFSET_TOP", 0);
            listView.setSelectionFromTop(position, topOfFirstVisibleElement);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchQuery", searchQuery2);
        outState.putInt("filterBy", filterBy);
        outState.putString("linkedNB", linkedNotebookGuid);
    }

    protected String getSearchKeyword() {
        return searchActivity.getSearchText();
    }

    protected boolean hasResults() {
        return noteAdapter != null && !noteAdapter.isEmpty();
    }

    @Override
    public boolean hasToken(String token) { return false; }
    @Override
    public void onTokenChanged(String token) { }
    @Override
    public Boolean removeToken(String token) { return null; }

    @Override
    public int getOptionMenuResId() {
        return R.menu.options_search;
    }

    /**
     * Keep stops code shrinking from removing or renaming this method, because no code here calls
     * it directly.
     */
    @Keep
    @RxBusSubscribe
    public void rx(SearchRxBean bean) {
        // Only events with code 1 change the sort. Data values 0 to 4 map to updated date, created
        // date, title, notebook and size; any other value is ignored.
        if (bean != null && bean.getCode() != null && bean.getCode() == 1) {
            switch ((int) bean.getData()) {
                case 0:
                    setSortOrder(NoteListCursor.SortOrder.BY_DATE_UPDATED_91);
                    break;
                case 1:
                    setSortOrder(NoteListCursor.SortOrder.BY_DATE_CREATED_91);
                    break;
                case 2:
                    setSortOrder(NoteListCursor.SortOrder.BY_TITLE_AZ);
                    break;
                case 3:
                    setSortOrder(NoteListCursor.SortOrder.BY_NOTEBOOK_AZ);
                    break;
                case 4:
                    setSortOrder(NoteListCursor.SortOrder.BY_NOTE_SIZE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes the list only when the updated query matches the current one. It passes false, so
     * the headers are not redrawn.
     */
    public void onSearchQueryUpdated(String query) {
        if (SearchUtils.searchQueriesEqual(query, searchQuery2)) {
            new CreateEntityHelper().execute(false);
        }
    }

    private interface UpsellCallback {
        void onComplete();
    }

    @Override
    public Intent putScrollState(Intent intent) {
        if (listView == null) {
            intent.putExtra("SCROLL_POSITION", 0);
            intent.putExtra("SCROLL_OFFSET_TOP", 0);
            return intent;
        }

        int topOfFirstVisibleElement;
        int firstVisiblePosition = listView.getFirstVisiblePosition();

        View firstChild = listView.getChildAt(0);
        topOfFirstVisibleElement = firstChild == null ? 0 : firstChild.getTop();
        intent.putExtra("SCROLL_POSITION", firstVisiblePosition);
        intent.putExtra("SCROLL_OFFSET_TOP", topOfFirstVisibleElement);
        return intent;
    }

    /**
     * Adds the upsell header to the list. Its text is the discount text if there is any, otherwise
     * a default body. Tapping the text opens the premium tier screen highlighting search; tapping
     * close only removes the header. Both remove the header, run the callback and record which
     * choice was made.
     */
    private void addUpsellHeader(final UpsellCallback callback) {
        final View upsellHeaderView = View.inflate(mActivity, R.layout.search_upsell_header, null);
        listView.addHeaderView(upsellHeaderView);
        TextView upsellTextView = upsellHeaderView.findViewById(R.id.textview_upsell_content);
        // The same key is used for the text and for the promotion code, so a discount message and
        // its code stay paired.
        final String discountText = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_doc_search");
        upsellTextView.setText(TextUtils.isEmpty(discountText) ? mActivity.getString(R.string.search_upsell_body) : discountText);
        upsellTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String promotionCode = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_doc_search");
                String orderSourc = TextUtils.isEmpty(promotionCode) ? "ctxt_docSearch_searchResults" : promotionCode;
                Intent launchIntent = NewTierCarouselActivity.newIntent(getAccount(), mActivity, true, ServiceLevel.PREMIUM, orderSourc);
                NewTierCarouselActivity.putHighlightedFeature(launchIntent, "SEARCH");
                startActivity(launchIntent);
                listView.removeHeaderView(upsellHeaderView);
                callback.onComplete();
                trackUpsellEvent("accepted_upsell");
            }
        });
        View close = upsellHeaderView.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.removeHeaderView(upsellHeaderView);
                callback.onComplete();
                trackUpsellEvent("dismissed_upsell");
            }
        });
        trackUpsellEvent("saw_upsell");
    }

    /**
     * True only for non-premium accounts whose upsell check interval has elapsed and whose last
     * display was at least 24 hours ago. For example, a display 10 hours earlier blocks it.
     */
    private boolean shouldShowUpsell(PrefKeys.TimestampPref frequency) {
        return !getAccount().getAccountInfo().isPremium() &&
                UpsellPrefs.hasCheckIntervalElapsed() &&
                DateUtil2.hasElapsed(frequency.getValue(),
                        DateUtil2.hoursToMillis(24));
    }

    private void trackUpsellEvent(String action) {
        Tracker.trackEventForScreen(Tracker.getCurrentScreen(), action, "ctxt_docSearch_searchResults");
    }

    @Override
    protected void onAdapterItemClick(View view, int position, long id) {
        LOG22.debug("onAdapterItemClick()::position=" + position + "id=" + id);
        final int adapterPosition = noteAdapter.getAdapterPosition(position);
        if (isActionModeStarted()) {
            super.handleNoteClick2(adapterPosition, view, false);

            LOG22.error("onListViewAdapterItemClick - positionInAdapter = " + adapterPosition + "; contains = "
                    + selectedNoteGuids.containsKey(adapterPosition));
        } else {
            onItemSelected(adapterPosition, view);
        }
    }
}

/*
 * Shows the list of notes and notebooks shared with the current account, with sorting, filtering,
 * search and pull-to-refresh, all driven by SharedWithMeViewModel. onCreate injects the view-model
 * factory and the main-thread scheduler. onViewCreated builds the toolbar, refresh container,
 * search header, filter bar and list adapter. onStart subscribes to slices of the view model's
 * state to redraw the list, filter bar, empty views and sort header, and feeds clicks back to the
 * view model as SharedWithMeUiEvent values; onStop drops those subscriptions. Sync broadcasts,
 * sort-dialog results and filter choices also reach the view model as events.
 */
package com.evernote.messaging.notesoverview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.android.account.AccountArgs
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker
import com.evernote.dagger.android.component.lookup.fragment.Components
import com.evernote.eninkcontrol.GroupListUtil
import com.evernote.messaging.MessageAttachmentItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.shortcut.CreateShortcutDialog
import com.evernote.messaging.notesoverview.shortcut.ShortcutArgs
import com.evernote.messaging.notesoverview.sort.SortArgs
import com.evernote.messaging.notesoverview.sort.SortOptionsDialogFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.ListSearchManager
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.ScreenUtil
import com.evernote.util.ActionBarUtils
import com.evernote.util.ViewUtils
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.scrollEvents
import com.obnevio.base.BaseFragment
import com.obnevio.scannable.R
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.withLatestFrom
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.jetbrains.anko.AnkoLogger

/**
 * Request code set on the sort dialog as its target request code in onOptionsItemSelected, and
 * matched in onActivityResult to read the chosen order back.
 */
private const val SORT_OPTIONS_REQUEST_CODE = 6129

/**
 * Implements OnFilterSelectedListener so the child filter fragment can hand the chosen filter back
 * through onFilterSelected.
 */
class SharedWithMeFragment : BaseFragment(), SharedWithMeFilterFragment.OnFilterSelectedListener, AnkoLogger {
    /**
     * Injected in onCreate. It must be set before the viewModel delegate is first read, or the
     * lateinit access throws.
     */
    lateinit var factory: ViewModelProvider.Factory
    /**
     * Injected in onCreate and used by observeOn in onStart, so UI updates from view-model state
     * run on this scheduler.
     */
    lateinit var mainThreadScheduler: Scheduler

    // Creates the view model on first access and binds it to the fragment lifecycle.
    private val viewModel: SharedWithMeViewModel by object : ReadOnlyProperty<Fragment, SharedWithMeViewModel> {
        // Caches the model after the first lookup, so the lifecycle observer below is added only
        // once per fragment instance.
        private var value: SharedWithMeViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): SharedWithMeViewModel {
            if (value == null) {
                val model = ViewModelProviders.of(thisRef, factory).get(SharedWithMeViewModel::class.java)
                // Registers an ObservableViewModelInstructor for the model on this fragment's
                // lifecycle, so the model follows the fragment's lifecycle events.
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                value = model
            }
            return value!!
        }
    }
    /**
     * Built in onViewCreated and read by the onStart subscriptions, which therefore depend on the
     * view already being created.
     */
    private lateinit var adapter: MessageNotesAdapter

    /**
     * Read by shouldToolbarCastShadow: while the floating header is shown, the toolbar casts no
     * shadow.
     */
    private var floatingHeaderVisible = false
    private lateinit var searchHeader: ViewGroup
    /**
     * Null until the empty state is first needed, because a ViewStub can be inflated only once;
     * later calls only toggle visibility.
     */
    private var emptyView: ViewGroup? = null
    private var emptyFilterView: ViewGroup? = null
    /**
     * True only when the fragment is created without saved state. The first list emission in
     * onStart clears it, so the first item is auto-opened at most once.
     */
    private var firstLoad = false
    private var searchManager: ListSearchManager? = null

    private val disposables = CompositeDisposable()

    /**
     * Inflates the empty view from its stub on first use and fills its texts, then only shows or
     * hides it. A false value before the first inflation does nothing.
     */
    private fun updateEmptyView(showEmpty: Boolean) {
        if (showEmpty) {
            if (emptyView == null) {
                emptyView = requireView().findViewById<ViewStub>(R.id.empty_view).inflate() as ViewGroup
                emptyView!!.findViewById<TextView>(R.id.empty_view_title).setText(R.string.shared_is_empty_title)
                emptyView!!.findViewById<TextView>(R.id.empty_view_text).setText(R.string.shared_is_empty_desc)
            }
            emptyView!!.visibility = View.VISIBLE

            // The image is set again each time the view is shown, not only when it is first
            // inflated.
            val emptyViewImage = emptyView!!.findViewById<ImageView>(R.id.empty_view_image)
            emptyViewImage.setImageResource(R.mipmap.ic_empty)
        } else {
            if (emptyView != null) emptyView!!.visibility = View.GONE
        }
    }

    /**
     * Same lazy stub pattern as updateEmptyView, for the case where an active filter matches
     * nothing.
     */
    private fun updateFilterEmptyView(showEmpty: Boolean) {
        if (showEmpty) {
            if (emptyFilterView == null) {

                emptyFilterView = requireView().findViewById<ViewStub>(R.id.filter_empty_view).inflate() as ViewGroup
            }
            emptyFilterView!!.visibility = View.VISIBLE
        } else {
            if (emptyFilterView != null) emptyFilterView!!.visibility = View.GONE
        }
    }

    /**
     * Clears the item container on each call, so the bar holds at most one filter chip. A null
     * item hides the whole bar.
     */
    private fun updateFilterBar(filterItem: SharedWithMeFilterFragment.FilterItem?) {
        val filterContainer = requireView().findViewById<FrameLayout>(R.id.filter_bar_container)
        val itemContainer = filterContainer.findViewById<FrameLayout>(R.id.filter_item_view)

        itemContainer.removeAllViews()

        if (filterItem != null) {
            requireView().findViewById<FrameLayout>(R.id.filter_bar_container).visibility = View.VISIBLE

            when (filterItem.type) {
                SharedWithMeFilterFragment.FilterType.NOTES -> {
                    addFilterTypeItem(itemContainer, R.string.notes, filterItem.type)
                }
                SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> {
                    addFilterTypeItem(itemContainer, R.string.notebooks, filterItem.type)
                }

                SharedWithMeFilterFragment.FilterType.SHARED_BY -> {
                    val filterItemView = LayoutInflater.from(requireContext()).inflate(R.layout.shared_by_filter_item, null, false)
                    itemContainer.addView(filterItemView)
                    // SHARED_BY items must carry a sharedBy contact; the non-null assertion throws
                    // otherwise.
                    val contact = filterItem.sharedBy!!
                    val name = filterItemView.findViewById<TextView>(R.id.shared_by_name)
                    name.setTextAppearance(R.style.shared_filter_bar_text)
                    name.text = contact.name
                    val icon = filterItemView.findViewById<AvatarImageView>(R.id.shared_by_avatar)
                    icon.loadUrl(contact.avatarUrl)
                }

                SharedWithMeFilterFragment.FilterType.NO_FILTER -> {
                    TODO()
                }
            }

        } else {
            requireView().findViewById<FrameLayout>(R.id.filter_bar_container).visibility = View.GONE
        }

        // Visibility of the bar has just changed, so the toolbar shadow is recomputed to match.
        ActionBarUtils.refreshToolbarShadow2(requireActivity(), this)
    }

    /**
     * Views are inflated with a null root and then added by hand, which is what the InflateParams
     * suppression covers.
     */
    @SuppressLint("InflateParams")
    private fun addFilterTypeItem(itemContainer: ViewGroup, @StringRes name: Int, filterType: SharedWithMeFilterFragment.FilterType) {
        val filterItemView = LayoutInflater.from(requireContext()).inflate(R.layout.shared_filter_type_item, null, false)
        itemContainer.addView(filterItemView)
        val filterIconView = filterItemView.findViewById<TextView>(R.id.filter_text)
        filterIconView.setText(name)

        // NOTES gets the all-notes icon; any other type, such as NOTEBOOKS, gets the notebook
        // drawable.
        val iconResId = when (filterType) {
            SharedWithMeFilterFragment.FilterType.NOTES -> R.mipmap.ic_notebook_allnote
            else -> R.drawable.redesign_vd_notebook
        }
        filterItemView.findViewById<ImageView>(R.id.filter_icon).setImageResource(iconResId)
    }

    /**
     * Uses INVISIBLE rather than GONE, so the header keeps its layout height;
     * getPullToRefreshEndPosition reads that height.
     */
    private fun updateFloatingHeader(show: Boolean, title: String?) {
        // The flag is stored even when the header view is missing, so the toolbar shadow still
        // follows the requested state.
        floatingHeaderVisible = show

        requireView().findViewById<View>(R.id.floating_header)?.let {
            it.visibility = if (show) View.VISIBLE else View.INVISIBLE
            ActionBarUtils.refreshToolbarShadow2(requireActivity(), this)
            requireView().findViewById<View>(R.id.floating_header).findViewById<TextView>(R.id.title).text = title
        }
    }

    /**
     * Called when a filter is chosen: it removes the filter fragment, if one is attached, and
     * hides its container.
     */
    private fun removeChildFragment() {
        /*
        * FILTER FRAGMENT
        * */
        val filterFragment: Fragment? = childFragmentManager.findFragmentById(R.id.child_fragment_container)

        if (filterFragment != null) {
            childFragmentManager.beginTransaction().remove(filterFragment).commit()
        }
        requireView().findViewById<FrameLayout>(R.id.child_fragment_container).visibility = View.GONE
    }

    /**
     * Hides the search header's first child while a search is active, even when show is true. It
     * needs searchManager from onViewCreated.
     */
    private fun updateSearchHeaderVisibility(show: Boolean) {
        val firstChild = searchHeader.getChildAt(0)
        firstChild.visibility = if (show && !searchManager!!.isSearchActive()) View.VISIBLE else View.GONE
    }

    /**
     * The three actions here must match addSyncIntentFilter. Each one makes the view model
     * refresh; any other action returns false.
     */
    override fun handleSyncEvent(context: Context, intent: Intent): Boolean {

        var handled = false
        when (intent.action) {
            "com.obnevio.scannable.action.MESSAGE_SYNC_DONE",
            "com.obnevio.scannable.action.THREAD_STATE_UPDATED",
            "com.obnevio.scannable.action.ACTION_LINKED_NOTEBOOK_ADDED" -> {
                viewModel.accept(SharedWithMeUiEvent.Refresh)
                handled = true
            }
        }
        return handled
    }

    /**
     * Safe to call before onViewCreated: a null search manager is skipped.
     */
    fun closeSearchIfOpen() {
        searchManager?.let {
            if (it.isSearchActive()) {
                it.exitSearch()
            }
        }
    }

    /**
     * The filter fragment is removed before the event is sent, so the list is no longer covered
     * when the filtered state arrives.
     */
    override fun onFilterSelected(filterItem: SharedWithMeFilterFragment.FilterItem) {
        removeChildFragment()
        viewModel.accept(SharedWithMeUiEvent.FilterSelected(filterItem))
    }

    /**
     * Exhaustive over the three order types, so a new OrderType will not compile until it gets a
     * label here.
     */
    fun getSortOrderLabel(orderType: GroupSort.OrderType): String {
        return when (orderType) {
            GroupSort.OrderType.BY_DATE_ADDED -> getString(R.string.sort_date_shared)
            GroupSort.OrderType.BY_TITLE -> getString(R.string.title)
            GroupSort.OrderType.BY_SENDER_NAME -> getString(R.string.shared_by)
        }
    }

    /**
     * A pull gesture starts a message sync for the current account; the results come back through
     * the sync broadcasts.
     */
    override fun onPullSync() {
        MessageSyncService.requestSync(account)
    }

    /**
     * The showProgress argument is ignored: progress is always requested.
     */
    override fun refreshWithProgress(userInitiated: Boolean, showProgress: Boolean) {
        super.refreshWithProgress(userInitiated, true)
    }

    /**
     * The actions registered here are the ones handleSyncEvent turns into Refresh events.
     */
    override fun addSyncIntentFilter(syncIntent: IntentFilter) {
        syncIntent.addAction("com.obnevio.scannable.action.MESSAGE_SYNC_DONE")
        syncIntent.addAction("com.obnevio.scannable.action.THREAD_STATE_UPDATED")
        syncIntent.addAction("com.obnevio.scannable.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    override fun shouldRegisterSyncReceiver(): Boolean {
        return true
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Picks how far the refresh spinner travels. At the top of the list it is 5/3 of the search
     * header's height. Further down it is twice the floating header's height while the header is
     * visible, and DEFAULT_OFFSET otherwise. The result is never below DEFAULT_OFFSET.
     */
    override fun getPullToRefreshEndPosition(): Int {
        val list = requireView().findViewById<ListView>(R.id.list)

        val offset = if (list.firstVisiblePosition == 0) {
            // Multiplying before dividing keeps integer precision: a 60 px header gives 60*5/3 =
            // 100, and 61 px gives 305/3 = 101.
            ViewUtils.measureHeight(searchHeader) * 5 / 3
        } else {
            val headerView = requireView().findViewById<View>(R.id.floating_header)
            if (headerView != null) {
                if (headerView.visibility == View.VISIBLE) {
                    headerView.height * 2
                } else {
                    CustomSwipeRefreshLayout.DEFAULT_OFFSET
                }
            } else {
                CustomSwipeRefreshLayout.DEFAULT_OFFSET
            }
        }

        // If a computed value such as 100 is below DEFAULT_OFFSET, the default is returned
        // instead.
        return Math.max(CustomSwipeRefreshLayout.DEFAULT_OFFSET, offset)
    }

    /**
     * The sort dialog's result arrives here because it was shown with this fragment as its target.
     * The order is read only when the returned intent has extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            SORT_OPTIONS_REQUEST_CODE -> {
                val args = data?.extras
                if (args != null) {
                    val sortOrder = SortArgs.from(args).order
                    viewModel.accept(SharedWithMeUiEvent.SortOrderSelected(sortOrder))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getFragmentName() = "SharedWithMeFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dependency injection must run before anything reads viewModel, since the delegate needs
        // the injected factory.
        val componentBuilder = Components.from(this, SharedWithMeComponentProvider::class.java).sharedWithMeComponentBuilder()
        componentBuilder.fragment(this)
        componentBuilder.build().inject(this)
        setScreenTitle(getString(R.string.sharing_title))
        // A recreated fragment restores its list without auto-opening the first item again, and it
        // is not tracked as a new page view.
        firstLoad = savedInstanceState == null
        if (savedInstanceState == null) {
            Tracker.trackPageView("/workChat_shared_content")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.message_notes_overview_fragment, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item!!.itemId) {
            R.id.settings -> {
                val preferenceIntent = Intent(requireContext(), EvernotePreferenceActivity::class.java)
                startActivity(preferenceIntent)
                true
            }
            R.id.sort_options -> {
                Tracker.trackEvent("internal_android_option", "MessageNotesOverview", "sort", 0)
                Tracker.logEvent("sharing", "show_sort_by", "blank", 0)
                // The current order is put into the dialog's arguments through SortArgs, the same
                // helper used to read the chosen order in onActivityResult.
                val currentOrder = viewModel.currentOrder()
                val dialog = SortOptionsDialogFragment()
                val args = Bundle()
                SortArgs.putOrder(args, currentOrder)
                dialog.arguments = args
                // The target fragment and request code route the dialog's result to
                // onActivityResult.
                dialog.setTargetFragment(this, SORT_OPTIONS_REQUEST_CODE)
                dialog.show(parentFragmentManager, "SortOptionsDialogFragment")

                true
            }
            R.id.create_android_shortcut -> {
                Tracker.trackEvent("internal_android_option", "MessageNotesOverview", "createShortcut", 0)
                // Copied into locals first. Inside the apply blocks the receivers are the dialog
                // and the bundle, so the locals make sure this fragment's values are used.
                val account = account
                val screenTitle = mScreenTitle
                val creationExtras = getCurrentIntent()?.extras
                val fragment = CreateShortcutDialog().apply {
                    arguments = Bundle().apply {
                        AccountArgs.putAccount(this, account)
                        ShortcutArgs.putScreenTitle(this, screenTitle)
                        // Missing intent extras are stored as an empty bundle rather than null.
                        ShortcutArgs.putExtras(this, creationExtras ?: Bundle.EMPTY)
                    }
                }
                fragment.show(childFragmentManager, "CreateShortcutDialog")
                true
            }
            // The sync menu item calls the base handler and also requests a message sync for the
            // account.
            R.id.sync -> {
                onSyncOptionMenuSelected()
                MessageSyncService.requestSync(account)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getOptionMenuResId(): Int {
        return R.menu.messages_notes_overview_fragment
    }

    /**
     * Every subscription made here goes into disposables, which onStop clears, so each start
     * subscribes again from scratch.
     */
    override fun onStart() {
        super.onStart()

        // distinctUntilChanged skips state emissions whose groups did not change. replayingShare
        // shares one upstream and replays the latest groups to later subscribers, such as the
        // scroll handler's withLatestFrom.
        val adapterGroups = viewModel.observeState()
                .map { it.adapterGroups }
                .distinctUntilChanged()
                .replayingShare()

        // The shared sort order feeds the list binding, the header label and the sort-click
        // events, all from one upstream subscription.
        val sortOrders = viewModel.observeState()
                .map { it.sortOrder }
                .distinctUntilChanged()
                .replayingShare()

        // combineLatest emits only after both groups and sort order have arrived, then again on
        // every change of either, rebinding the adapter each time.
        disposables += Observables.combineLatest(adapterGroups, sortOrders)
                .observeOn(mainThreadScheduler)
                .subscribe { (groups, sortOrder) ->
                    adapter.setGroups(groups, sortOrder)

                    if (firstLoad) {
                        firstLoad = false

                        val activity = requireActivity()
                        // The auto-open runs only on the first emission. It opens the item at
                        // adapter position 1, and only if that item is a MessageAttachmentItem and
                        // the device is a tablet in dual-pane TabletMainActivity.
                        val firstItem = adapter.getItem(1)
                        if (firstItem is MessageAttachmentItem && ScreenUtil.isTablet()) {
                            if (activity is TabletMainActivity) {
                                if (activity.isDualPane()) {
                                    adapter.openItem(firstItem)
                                }
                            }
                        }
                    }
                }

        // The filter bar is redrawn only when the filter item in state changes.
        disposables += viewModel.observeState()
                .map { it.filterBarItem }
                .distinctUntilChanged()
                .observeOn(mainThreadScheduler)
                .subscribe {
                    updateFilterBar(it.filterBarItem)
                }

        // Not deduplicated: this runs on every state emission, so the snackbar appears each time
        // an emitted state has displayLinkedNotebookError set.
        disposables += viewModel.observeState()
                .observeOn(mainThreadScheduler)
                .subscribe {
                    updateEmptyView(it.showEmpty)
                    updateFilterEmptyView(it.showFilterEmpty)

                    if (it.displayLinkedNotebookError) {
                        Snackbar.make(requireView().findViewById<LinearLayout>(R.id.search_list_root_container), R.string.shared_with_me_fle, Snackbar.LENGTH_LONG).show()
                    }
                }

        // Updates the sort label and animates the arrow to 180 degrees for reversed order, or back
        // to 0 otherwise.
        disposables += sortOrders
                .observeOn(mainThreadScheduler)
                .subscribe {
                    val headerView = requireView().findViewById<View>(R.id.floating_header)
                    headerView.findViewById<TextView>(R.id.sort_order).text = getSortOrderLabel(it.orderType)
                    requireView()
                            .findViewById<View>(R.id.floating_header)
                            .findViewById<ImageView>(R.id.down_arrow)
                            .animate()
                            .rotation(if (it.isReversed) 180f else 0f)

                }
        /*
         * LIST VIEW SCROLL HANDLING
         * */
        disposables += requireView().findViewById<ListView>(R.id.list).scrollEvents()
                .withLatestFrom(adapterGroups) { scrollEvent, groups ->
                    val showHeader = scrollEvent.visibleItemCount() != 0 && scrollEvent.firstVisibleItem() > 0
                    // The header shows only when the list has visible rows and the first visible
                    // row is past position 0. Header views are subtracted before the group lookup:
                    // with row 3 first and the search header as the one header view, the title is
                    // read at index 2.
                    val message = GroupListUtil.titleAt(groups, scrollEvent.firstVisibleItem() - requireView().findViewById<ListView>(R.id.list).headerViewsCount)
                    // A missing title becomes an empty string, so the pair compares cleanly in
                    // distinctUntilChanged.
                    Pair(showHeader, message ?: "")
                }
                .distinctUntilChanged()
                .startWith(Pair(false, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { pair ->
                    updateFloatingHeader(pair.first, pair.second)
                    // The refresh end target depends on scroll position and header visibility, so
                    // it is recomputed after each header update.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).setProgressViewEndTarget(true, getPullToRefreshEndPosition())
                }
        /*
         * ROW SELECTION HANDLING
         * */
        disposables += Observable.merge(
                requireView().findViewById<View>(R.id.floating_header).clicks(),
                adapter.groupOrderClicks()
        )
                .withLatestFrom(sortOrders) { _, sortOrder -> SharedWithMeUiEvent.SortOrderClicked(sortOrder) }
                .subscribe(viewModel)

        // The view model also acts as the subscriber for UI events. Item clicks are forwarded
        // here, just as header and group-order clicks above become SortOrderClicked with the
        // latest sort order.
        disposables += adapter.itemClicks()
                .map { SharedWithMeUiEvent.ItemClicked(it) }
                .subscribe(viewModel)

        // Tapping the clear icon in the filter bar sends ClearFilter; the bar hides once state no
        // longer holds a filter item.
        disposables += requireView().findViewById<FrameLayout>(R.id.filter_bar_container)
                .findViewById<ImageView>(R.id.clear_filter_text_image_view)
                .clicks()
                .map { SharedWithMeUiEvent.ClearFilter() }
                .subscribe(viewModel)
    }

    override fun onStop() {
        // clear() rather than dispose() keeps the composite usable, so onStart can add new
        // subscriptions after a restart.
        disposables.clear()
        super.onStop()
    }

    override fun shouldToolbarCastShadow(): Boolean {
        // The toolbar shadow is suppressed while the floating header is shown, since the header
        // sits directly under it.
        return !floatingHeaderVisible
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Tracker.trackEvent("SHARING_NOTE", "Share_with_me_page", "ShowPage", null)
        // The toolbar is assigned before initPullToRefresh and the search manager are set up.
        this.mToolbar = requireView().findViewById<View>(R.id.toolbar_include) as Toolbar
        this.mToolbar.overflowIcon = resources.getDrawable(R.drawable.ic_more_green)
        this.mToolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
        mPullToRefreshContainer = requireView().findViewById(R.id.pull_to_refresh_container)
        // The refresh gesture is blocked while the child or the list can still scroll up, so
        // pulling down mid-list scrolls instead of refreshing.
        mPullToRefreshContainer.setOnChildScrollUpCallback { parent, child ->
            (child?.canScrollVertically(-1) == true)
                    || (requireView().findViewById<ListView>(R.id.list) != null && requireView().findViewById<ListView>(R.id.list).canScrollVertically(-1))
        }

        initPullToRefresh(mPullToRefreshContainer, this)

        /*
        * SEARCH HEADER
        * */
        val inflater = LayoutInflater.from(requireContext())
        // Inflated against the list for layout params but not attached (false); it is then added
        // as a list header, before the adapter is set.
        searchHeader = inflater.inflate(R.layout.list_search_layout, requireView().findViewById<ListView>(R.id.list), false) as ViewGroup
        val searchBtn = searchHeader.findViewById<View>(R.id.search_button)
        val searchTxt = searchHeader.findViewById<TextView>(R.id.search_hint)
        searchTxt.ellipsize = TextUtils.TruncateAt.END
        searchTxt.setSingleLine(true)
        searchTxt.setText(R.string.find_shared_note_notebooks)
        requireView().findViewById<ListView>(R.id.list).addHeaderView(searchHeader)

        val callback = SharedWithMeSearchCallback(this)
        searchManager = ListSearchManager(requireActivity(), this, requireActivity().getString(R.string.find_shared_note_notebooks), callback, searchHeader, searchBtn, requireView().findViewById<ListView>(R.id.list))

        // The business search option is added only for business accounts.
        if (account.getAccountInfo().isBusinessUser()) {
            searchManager!!.setBusinessOption(BusinessSearchOption())
        }

        searchManager!!.setSearchListener(SharedWithMeSearchListener(this))
        searchManager!!.setOnSearchOpenListener(NavigationOnClickListener(0, this))
        searchManager!!.setOnSearchCloseListener(NavigationOnClickListener(1, this))
        // The search manager itself handles clicks on the search button.
        searchBtn.setOnClickListener(searchManager)

        // The filter bar layout is attached straight into its container (true). updateFilterBar
        // later looks up its item view and clear icon there.
        inflater.inflate(R.layout.filter_bar_layout, requireView().findViewById<FrameLayout>(R.id.filter_bar_container), true)
        ViewUtils.setShadowOnView2(requireActivity(), requireView().findViewById<FrameLayout>(R.id.filter_bar_container), true)

        // The adapter is created last because it takes the search manager built above, and it is
        // then set on the list that already has the search header.
        adapter = MessageNotesAdapter(requireActivity(), account, this, searchManager!!)
        requireView().findViewById<ListView>(R.id.list).adapter = adapter
    }
}

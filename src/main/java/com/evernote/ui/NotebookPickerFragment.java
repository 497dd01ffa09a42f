/*
 * Shows a picker that lets the user choose a notebook, a workspace or a shared space, and hands
 * the choice back to the hosting activity as an Intent result. onCreateView reads the launch
 * extras into fields, and every reload goes through refreshNotebookList, which pushes into
 * filterSubject. The stream built in onStart debounces those pushes, builds the grouped list on an
 * io thread from the notebook cursor, workspace groups and spaces, and hands it to the adapter on
 * the main thread. onSelectPressed picks a return path by mode and by the adapter's last checked
 * item, and selectNotebook may first wait for an upload via SyncStatusChecker,
 * SyncCompletionRunnable and onRequestClosed. The filter fields and the account-switch flag
 * survive recreation through StateSaver.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.client.Account2;
import com.evernote.client.NotebookFlags;
import com.evernote.client.NotebookPrivilegeCodec;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.UploadQueue;
import com.evernote.ui.notebook.NotebookDialogManager;
import com.evernote.ui.notebook.NotebookListDao.NotebookListItem;
import com.evernote.ui.notebook.NotebookListDao.NotebookListResult;
import com.evernote.util.CollectionUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;
import com.evernote.util.TextHelper;
import com.evernote.util.ThreadUtils;
import com.evernote.util.UpdateGuidFetcher;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import app.velvitra.VelviTraHelper;
import app.velvitra.VelviTraMemberHelper;
import app.velvitra.SpaceNotebookDao;
import app.obveto.VelviTra;
import app.obveto.VelviTraNotebook;
import app.component.ComponentFinder;
import app.scan.ScannableIntentKt;
import app.sync.model.NotebookModel;
import logging2.TagLogger;
import model.codes.SharePrivilege;
import share.roles.MemberRole;
import workspace.Workspace;
import workspace.WorkspaceRestrictions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NotebookPickerFragment extends EvernoteFragment implements UploadQueue.RequestListener {
    /**
     * Reloads the list whenever the notebook-updated broadcast arrives; it is registered in
     * onCreateView and unregistered in onDestroy, so it only fires between those two calls.
     */
    private final BroadcastReceiver notebooksUpdatedReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(final Context context, final Intent intent)
        {
            LOG.debug("mNotebooksUpdatedOnSyncReceiver/onReceive - called");
            reloadNotebooks();
        }
    };

    /**
     * Keeps the launch intent on the instance; onCreateView falls back to the activity's own
     * intent when none was given here.
     */
    public static NotebookPickerFragment newInstance(Intent intent) {
        NotebookPickerFragment fragment = new NotebookPickerFragment();
        fragment.mIntent = intent;
        return fragment;
    }

    protected static final TagLogger LOG = TagLogger.forClass(NotebookPickerActivity.class);
    protected ViewGroup rootView;
    protected RecyclerView recyclerView;
    protected NotebookPickerAdapter adapter;
    protected ProgressBar progressBar;
    protected View emptyView;
    protected String titleText;
    protected TextView primaryButton;
    /**
     * True when the caller passed a positive EXTRA_NOTES_MOVE_COUNT; it changes the title, the
     * button label, the search hint and adds the move-note restriction check in canMoveToNotebook.
     */
    protected boolean hasNotesToMove;
    /**
     * When true, canMoveToNotebook accepts a notebook that passed the restriction checks without
     * consulting its sync mode.
     */
    protected boolean allowSelectReadOnly;
    protected boolean switchAccountEnabled;
    // wait to make sure sync is not needed, before returning the dialog result.
    protected boolean waitUploadSelected = true;
    /**
     * Overwritten from EXTRA_MAX_UPLOAD_WAIT_MS in onCreateView and handed to the upload queue as
     * its wait limit.
     */
    protected long maxUploadWaitMs = 3000; // 3 seconds
    protected int notesMoveCount;
    protected boolean canCreateNotebook = true;
    /**
     * When set, canMoveToNotebook first requires canUseNotebook, and queryNotebookCursor uses the
     * narrower per-type queries for isExpired accounts.
     */
    protected boolean pickDefaultBusiness;
    protected ViewStub emptyStub;
    protected View emptyStateView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment; SyncStatusChecker clears its queue and reuses it.
     */
    protected final Handler mainHandler = new Handler();
    protected View accountSwitchBar;
    protected TextView headerText;
    protected SearchView searchView;
    /**
     * The last list built by the loading stream in onStart, shared with the adapter.
     */
    protected List<ExpandableNotebookItem> items;
    protected RecyclerView.LayoutManager layoutManager;
    protected Context appContext;
    protected AtomicBoolean isLoading = new AtomicBoolean(false);
    private PluralFormatter pluralsFormatter;

    // Account type tabs and toolbar buttons
    protected TextView personalTab;
    protected TextView businessTab;
    protected TextView cancelButton;
    protected TextView confirmButton;


    private boolean moveNotebookMode;
    /**
     * Restriction flags of the notebook being moved, from EXTRA_SELECTED_NB_RESTRICTIONS with a
     * default of 0; they are checked against each target's flags.
     */
    private int selectedNbRestrictions;
    private boolean excludeJoinedNb;
    // the guid selected when the picker was opened
    private String selectedGuid;
    /**
     * When set, the first load scrolls to the matching item and shows the primary button.
     */
    private boolean forceItemSelection;
    /**
     * When set, every space and its notebooks are built as disabled.
     */
    private boolean spaceDisabled;
    /**
     * Id of the space the caller is working in; it decides which spaces are enabled and removes
     * the add-notebook menu item.
     */
    private String currentVelviTraId;

    /**
     * Restored and saved by StateSaver in onCreate and onSaveInstanceState; the loading stream
     * reads it once at the start of each load.
     */
    @State
    protected boolean mFilteringMode = false;
    @State
    protected String mFilterText = null;
    @State
    protected boolean mAccountViewSwitched = false;

    private boolean showVelviTra;

    private boolean showVelviTraOnly;

    private String notebookGuid;

    /**
     * Index of the personal item matching selectedGuid, or -1 until one is found; the search
     * requires -1, so it is set at most once.
     */
    private int notebookPosition = -1;

    /**
     * Index of the selected workspace group, or -1; the first load's scroll prefers it over
     * notebookPosition.
     */
    private int workspacePosition = -1;

    /**
     * Created lazily by getFilterSubject; each onNext asks the stream from onStart for one more
     * load.
     */
    protected io.reactivex.subjects.BehaviorSubject<Boolean> filterSubject;

    /**
     * Guid picked through the adapter callback, written as the account's default when the confirm
     * button is pressed.
     */
    private String defaultNotebookGuid = "";

    @Override
    public int getOptionMenuResId() {
        return R.menu.notebook_picker_options;
    }

    @Override
    protected String getFragmentName() {
        return "NotebookPickerFragment";
    }

    @Override
    public String getTitleText() {
        return titleText;
    }

    /**
     * Appends one group per named space from getValidSpaces, blocking on each query, and returns
     * true if at least one space was added so the caller can put a header in front. While
     * filtering, a space is kept only if its name contains text case-sensitively. Notebooks are
     * skipped in move mode, and while filtering a notebook is dropped only when it has a non-empty
     * name without text: for text "plan", "my plans" stays, "Notes" goes and an unnamed one stays.
     */
    @WorkerThread
    private boolean loadExpandableNotebooks(@NonNull final List<ExpandableNotebookItem> notebookItems,
                                            final String text, final boolean filteringMode) {
        final List<NotebookItem> children = new ArrayList<>();
        List<VelviTra> list = new VelviTraHelper().getValidSpaces().blockingFirst(Collections.emptyList());
        if (list != null && list.size() > 0) {
            for (VelviTra space : list) {
                if (space == null || TextHelper.isEmpty(space.getName()))
                    continue;
                if(!filteringMode || filteringMode && space.getName().contains(text)){
                    // Status is decided for the space and inherited by its notebooks:
                    // spaceDisabled disables all, with no current space only owned spaces are
                    // enabled, and with a current space only that space is enabled, for owners or
                    // content managers.
                    SelectionType status = SelectionType.ENABLED;
                    if (spaceDisabled) {
                        status = SelectionType.DISABLED;
                    } else {
                        // 先获取角色权限
                        int roleValue = new VelviTraMemberHelper().getCurrentRole(space.getGuidValue()).blockingFirst(-1);
                        MemberRole role = MemberRole.valueOf(roleValue);

                        if (TextHelper.isEmpty(currentVelviTraId)) {
                            status = role == MemberRole.OWNER ? SelectionType.ENABLED : SelectionType.DISABLED;
                        } else if (TextHelper.contentEquals(currentVelviTraId, space.getGuidValue())) {
                            status = role == MemberRole.MANAGER_CONTENT || role == MemberRole.OWNER ?
                                    SelectionType.ENABLED : SelectionType.DISABLED;
                        } else {
                            status = SelectionType.DISABLED;
                        }
                    }
                    NotebookItem notebookItem = new NotebookItem(space, true, status);
                    children.add(notebookItem);

                    List<NotebookItem> spaceNotebooks = new ArrayList<>();
                    if (!moveNotebookMode) {
                        List<VelviTraNotebook> nbList = new SpaceNotebookDao()
                                .getActiveSpaceNotebooks(space.getGuidValue())
                                .blockingFirst(Collections.emptyList());

                        if (nbList != null && nbList.size() > 0) {
                            for (VelviTraNotebook nb2 : nbList) {
                                if (filteringMode && !TextHelper.isEmpty(nb2.getName()) && !nb2.getName().contains(text)) {
                                    continue;
                                }
                                spaceNotebooks.add(new NotebookItem(nb2, true, status));
                            }
                        }
                    }
                    // The space item is the group's parent and its notebooks the children; in move
                    // mode the group has no children.
                    notebookItems.add(new ExpandableNotebooks(space.getName(), notebookItem, spaceNotebooks));
                }
            }
        }

        return children.size() > 0;
    }

    /**
     * Marks the business tab when the account reports isExpired and the personal tab otherwise;
     * the same check drives the tab click handlers and the create-notebook dialog.
     */
    private void updateTabSelection() {
        if (getAccount().isExpired()) {
            businessTab.setSelected(true);
            personalTab.setSelected(false);
        } else {
            personalTab.setSelected(true);
            businessTab.setSelected(false);
        }
    }

    /**
     * Logs a click event whose label depends on isExpired, then shows dialog 5701, which
     * buildDialog turns into the create-notebook dialog.
     */
    private void showAddNotebookDialog() {
        if (getAccount().isExpired()) {
            Tracker.trackEvent(
                    "internal_android_click",
                    "NotebookPickerActivity",
                    "addNewBusinessNotebookButtonPressed",
                    0L);
        } else {
            Tracker.trackEvent(
                    "internal_android_click",
                    "NotebookPickerActivity",
                    "addNewNotebookButtonPressed",
                    0L);
        }
        betterShowDialog(5701);
    }


    /**
     * @return true if the note be moved to the notebook.
     */
    private boolean canMoveToNotebook(@Nullable final Boolean isRemote,
                                      @Nullable final SharePrivilege syncMode,
                                      @Nullable final Integer notebookRestrictions) throws Exception {

        // Checks run in order and the first failing one returns false: pickDefaultBusiness needs
        // canUseNotebook, moving notes needs both the source and target flags to allow it, and
        // then allowSelectReadOnly or isSyncModeAllowed decides.
        final boolean isRemoteNotebook = isRemote != null && !isRemote;
        // Missing restrictions are treated as all restriction flags set.
        final int notebookFlags = notebookRestrictions != null ? notebookRestrictions : NotebookFlags.getAllRestrictionFlags();
        if(pickDefaultBusiness && !canUseNotebook(isRemoteNotebook, notebookFlags)){
            return false;
        }
        if (hasNotesToMove && (!NotebookFlags.canMoveNote(selectedNbRestrictions)
                || !NotebookFlags.canMoveNote(notebookFlags))) {
            return false;
        }

        LOG.debug("canNoteBeMovedToNotebook(): syncMode:" + syncMode + " notebookRestrictions:" + notebookRestrictions);
        return allowSelectReadOnly || isSyncModeAllowed(isRemoteNotebook, syncMode, notebookFlags);
    }

    /**
     * A workspace accepts the move only if the moved notebook's flags allow moving into a
     * container and the workspace's own restrictions do not forbid moving notebooks.
     */
    private boolean canMoveWorkspaceNotebook(@NonNull WorkspaceRestrictions notebookRestrictions){
        boolean isNoteMovable  = NotebookFlags.canMoveToContainer(selectedNbRestrictions);
        boolean isNbMovable = !notebookRestrictions.isNoCanMoveNotebook();
        return isNoteMovable && isNbMovable;
    }

    /**
     * Needs both the EXTRA_SWITCH_ACCOUNT_ENABLED extra and more than one account in the account
     * manager.
     */
    private boolean isSwitchAccountAllowed() {
        return switchAccountEnabled && ServiceLocator.accountManager().hasMultipleAccounts();
    }

    /**
     * BehaviorSubject keeps the latest value, so a subscriber added by a later onStart receives
     * the last request and loads at once.
     */
    private Observable<Boolean> getFilterSubject(){
        if(filterSubject == null){
            filterSubject = io.reactivex.subjects.BehaviorSubject.create();
        }
        return filterSubject;
    }

    /**
     * Returns the business name when isExpired is true and the user name otherwise; updateTitle
     * uses it as the title while the account view is switched.
     */
    private String getDefaultNotebookGuid(){
        return getAccount().isExpired() ?  getAccount().getAccountInfo().getBusinessName() : getAccount().getAccountInfo().getUsername();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The plural formatter is fetched before super.onCreate; buildTitleText needs it when
        // notes are being moved.
        pluralsFormatter = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);
        // Restores the @State fields, so a recreated picker keeps its filter text, filtering mode
        // and switched account view.
        StateSaver.restoreInstanceState(this, savedInstanceState);
        appContext = Evernote.getAppContext();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem searchItem = menu.findItem(R.id.menu_search_notebooks);
        searchView = (SearchView) searchItem.getActionView();
        final SearchManager searchManager = SystemServices.getSearchManager(mActivity);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
        }

        // Set up search view
        // change the icon image
        final ImageView searchButton = searchView.findViewById(com.bun.miitmdid.R.id.search_button);
        // Replaces the SearchView's search icon with a back arrow; iconified-by-default false
        // keeps the field expanded inside the action view.
        searchButton.setImageResource(R.drawable.ic_back_green);
        searchView.setIconifiedByDefault(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);


        final MenuItem addNotebookItem = menu.findItem(R.id.menu_add_notebook);

        // Expanding search enters filtering mode and hides the add-notebook item and the account
        // bar; collapsing leaves filtering mode, restores the item unless in move mode, and
        // rebuilds the menu through invalidateOptionsMenu.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                mFilteringMode = true;
                if (canCreateNotebook && addNotebookItem != null) {
                    addNotebookItem.setVisible(false);
                }
                searchView.setQueryHint(getString(hasNotesToMove ? R.string.notebook_picker_move_search_hint : R.string.notebook_picker_search_hint));
                setSwitchBarVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                mFilteringMode = false;

                if (!moveNotebookMode && canCreateNotebook && addNotebookItem != null) {
                    addNotebookItem.setVisible(true);
                }
                setSwitchBarVisible(switchAccountEnabled && getAccount().getAccountInfo().isPremium());
                mActivity.invalidateOptionsMenu();
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search view and hides the keyboard.
                if (!hasFocus) {
                    searchView.setIconified(true);
                    KeyboardUtils.hideKeyboard(mActivity, searchView);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;// handled searching in onQueryTextChange()
            }

            // Each keystroke stores the text and requests a reload without the progress bar; the
            // 300 ms debounce in onStart merges a burst of typing into one load.
            @Override
            public boolean onQueryTextChange(String newText) {
                mFilterText = newText;
                refreshNotebookList(false);
                return true;
            }
        });

        // The add-notebook item is removed when creation is disabled, in move mode, or when a
        // current space id is set; this is checked on each menu build.
        if (!canCreateNotebook || moveNotebookMode) {
            menu.removeItem(R.id.menu_add_notebook);
        }

        if (!TextUtils.isEmpty(currentVelviTraId)) {
            menu.removeItem(R.id.menu_add_notebook);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Extras are read from the intent given to newInstance or else the activity's intent; they
        // fill the mode fields that the loading stream and result methods read.
        if (mIntent == null) {
            mIntent = mActivity.getIntent();
        }
        final Intent intent = mIntent;

        excludeJoinedNb = intent.getBooleanExtra("EXTRA_EXCLUDE_JOINED_NB", false);
        moveNotebookMode = intent.getBooleanExtra("EXTRA_MOVE_NOTEBOOK", false);
        allowSelectReadOnly = intent.getBooleanExtra("EXTRA_ALLOW_SELECT_OF_READ_ONLY", false);
        // Move mode reads the selected workspace into selectedGuid, other modes the selected
        // notebook guid; both feed EXTRA_DID_CHANGE and the initial selection.
        selectedGuid = intent.getStringExtra(moveNotebookMode ? "EXTRA_SELECTED_WORKSPACE" : "EXTRA_SELECTED_NB_GUID");
        forceItemSelection = intent.getBooleanExtra("EXTRA_FORCE_ITEM_SELECTION", false);
        selectedNbRestrictions = intent.getIntExtra("EXTRA_SELECTED_NB_RESTRICTIONS", 0);
        switchAccountEnabled = intent.getBooleanExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", true);
        waitUploadSelected = intent.getBooleanExtra("EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK", false);
        maxUploadWaitMs = intent.getIntExtra("EXTRA_MAX_UPLOAD_WAIT_MS", 3 * 1000);
        canCreateNotebook = intent.getBooleanExtra("EXTRA_CAN_CREATE_NOTEBOOK", true);
        pickDefaultBusiness = intent.getBooleanExtra("EXTRA_PICK_DEFAULT_BIZ_NB", false);
        notesMoveCount = intent.getIntExtra("EXTRA_NOTES_MOVE_COUNT", 0);
        notebookGuid = intent.getStringExtra("notebookGuid");
        spaceDisabled = intent.getBooleanExtra("EXTRA_SPACE_DISABLE", false);
        showVelviTra = intent.getBooleanExtra("EXTRA_SHOW_CO_SPACE", false);
        showVelviTraOnly = intent.getBooleanExtra("EXTRA_SHOW_CO_SPACE_ONLY", false);
        currentVelviTraId = intent.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID");
        hasNotesToMove = notesMoveCount > 0;
        // The primary button says select unless notes or a notebook are being moved, in which case
        // it says move.
        final boolean isDoOption = !(hasNotesToMove || moveNotebookMode);
        // rootView is not inflated yet and accountSwitchBar is still null, so only the title
        // changes here; titleText is set again after inflation.
        updateTitle();
        rootView = (ViewGroup) inflater.inflate(R.layout.notebook_picker
                , container, false);

        headerText = rootView.findViewById(R.id.header_text_view);
        setToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

        initPullToRefresh((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh),
                NotebookPickerFragment.this);

        recyclerView = rootView.findViewById(R.id.notebook_list_view);
        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = rootView.findViewById(R.id.progress);

        emptyView = rootView.findViewById(R.id.empty_view);
        accountSwitchBar = rootView.findViewById(R.id.account_view_layout);
        emptyStub = rootView.findViewById(R.id.empty_view_stub);

        titleText = buildTitleText();

        primaryButton = rootView.findViewById(R.id.primary_btn);
        primaryButton.setText(isDoOption ? R.string.notebook_picker_select_button : R.string.notebook_picker_move_button);
        primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSelectPressed();
            }
        });

        // Registered with the activity so notebook updates trigger reloadNotebooks; the matching
        // unregister is in onDestroy.
        IntentFilter f = new IntentFilter("com.obnevio.scannable.action.NOTEBOOK_UPDATED");
        mActivity.registerReceiver(notebooksUpdatedReceiver, f);

        this.setupTabs();
        this.setupToolbarButtons();
        this.setupFilterField(inflater);
        onRefresh();
        return rootView;
    }

    /**
     * Builds one expandable group for a workspace, appends it to notebookItems and returns false
     * when nothing is added. Outside move mode it blocks on the workspace's members, keeps those
     * matching text case-insensitively plus the backing notebook, uses the backing notebook as
     * parent and the others as children, and records each member's remote guid in
     * containedNotebooks. In move mode the workspace itself is the only selectable item.
     */
    @WorkerThread
    protected boolean addWorkspaceGroup(@NonNull WorkspaceDataObject wdo, final String text,
                                        @NonNull List<ExpandableNotebookItem> notebookItems,
                                        @NonNull Set<String> containedNotebooks,
                                        @Nullable WorkspaceDataObject selectedWorkspace) throws Exception {

        final List<NotebookItem> childItems = new ArrayList<>();
        Workspace workspace = wdo.getWorkspace();
        NotebookItem parentItem = null;
        if (!moveNotebookMode) {
            // If the workspace is associated with a base notebook, then that notebook should act as the "parent" object of the workspace. We then create separate NotebookItem objects for all of the remaining notebooks associated with the workspace.
            // Create a DTO for each notebook associated with the workspace.
            List<NotebookModel> notebooks = getAccount().getNotebookDao().observeMembers(workspace.getGuid(), false)
                    .filter(new Predicate<NotebookModel>() {
                        @Override
                        public boolean test(NotebookModel notebookModel) throws Exception {
                            String notebookName = notebookModel.getName();
                            // An empty filter keeps every member; the backing notebook always
                            // passes so the group keeps a parent while filtering.
                            return TextUtils.isEmpty(text) || TextHelper.contentEquals(notebookModel.getGuid(), workspace.getBackingNotebookGuid()) || notebookName != null && kotlin.text.StringsKt.contains(notebookName, text, true);
                        }
                    })
                    .toList()
                    .blockingGet();

            for (NotebookModel ndo : notebooks) {

                SelectionType notebookState;
                // Members are enabled or disabled by the same canMoveToNotebook rules as personal
                // notebooks.
                if (canMoveToNotebook(ndo.isRemote(), SharePrivilege.Companion.fromValue(ndo.getSyncMode()), ndo.getPermissions())) {
                    notebookState = SelectionType.ENABLED;
                } else {
                    notebookState = SelectionType.DISABLED;
                }

                if (TextUtils.equals(ndo.getGuid(), workspace.getBackingNotebookGuid())) {
                    parentItem = new NotebookItem(ndo, true, true, notebookState);
                    containedNotebooks.add(parentItem.getRemoteGuid());
                    continue;
                }

                NotebookItem childItem = new NotebookItem(ndo, true, false, notebookState);
                childItems.add(childItem);
                containedNotebooks.add(childItem.getRemoteGuid());
            }
        } else {
            // In move notebook mode the workspace itself is the selectable item.
            WorkspaceRestrictions restrictions = getAccount().getNotebookDao().findRestrictions(workspace.getGuid()).blockingGet(new WorkspaceRestrictions());

            parentItem = new NotebookItem(workspace.getGuid(), workspace.getName(), NotebookPrivilegeCodec.toBitmask(restrictions),
                    canMoveWorkspaceNotebook(restrictions) ? SelectionType.ENABLED : SelectionType.DISABLED);
        }

        // The group is dropped when no backing notebook was found, or when a filter matched no
        // child and not the workspace name: with text "tax", a workspace "Finance" whose notebooks
        // lack "tax" is skipped, while "Taxes" is kept.
        if (parentItem == null || (childItems.isEmpty() && !TextUtils.isEmpty(text) && !kotlin.text.StringsKt.contains(wdo.getWorkspace().getName(), text, true))) {
            LOG.error("Unable to create ExpandableNotebook for workspace " + workspace.getGuid() + "/" + workspace.getName());
            return false;
        }

        ExpandableNotebookItem notebookNotes = new ExpandableNotebooks(wdo.getWorkspace().getName(), parentItem, childItems);

        if (selectedWorkspace != null && workspace.getGuid().equals(selectedWorkspace.getWorkspace().getGuid())) {
            // If the workspace is selected then toggle it so it appears opened
            notebookNotes.setExpanded(true);
        }
        notebookItems.add(notebookNotes);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreateView.
        mActivity.unregisterReceiver(notebooksUpdatedReceiver);
    }

    /**
     * Refreshes the switch bar visibility, then titles a switched view with getDefaultNotebookGuid
     * and any other with buildTitleText.
     */
    protected void updateTitle() {
        setSwitchBarVisible(isSwitchAccountAllowed());
        this.titleText = mAccountViewSwitched ? getDefaultNotebookGuid() : buildTitleText();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/notebookPicker");
        // Reloads on every resume so the list reflects notebooks changed while the picker was
        // hidden.
        reloadNotebooks();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 account) {
        super.onActiveAccountChanged(account);
        updateTabSelection();
    }

    /**
     * Handles the notebook select button
     */
    public void onSelectPressed() {
        // Returns a result for the adapter's selected guid and does nothing when none is selected.
        // In move mode the branch for a true getLastChecked asks for confirmation and returns a
        // space result, and any other item returns a workspace result; outside move mode that
        // branch returns a space result and a notebook goes through selectNotebook.
        final String selectedVelviTra = adapter.getSelectedGuid();
        if (selectedVelviTra != null) {
            final NotebookItem notebookItem = adapter.findNotebook(selectedVelviTra);
            if (moveNotebookMode) {
                if (adapter.getLastChecked() != null && adapter.getLastChecked()) {
                    LOG.debug("========, is co space notebook.");

                    if (notebookItem != null) {
                        new ENAlertDialogBuilder(getContext())
                                .setTitle(R.string.move_to_space_notebook_title)
                                .setMessage(R.string.move_to_space_notebook_message)
                                .setPositiveButton(R.string.notebook_picker_move_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                returnVelviTraResult(notebookItem.getGuid(), notebookItem.getName(), "");
                                            }
                                        })
                                .setNegativeButton(R.string.dialog_cancel_label,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    }
                } else {
                    if (notebookItem != null) {
                        returnWorkspaceResult(notebookItem.getGuid(), notebookItem.getName());
                    }
                    LOG.debug("========, not co space notebook.");
                }
            } else {
                if (adapter.getLastChecked() != null && adapter.getLastChecked()) {
                    LOG.debug("========, is co space note.");
                    if (notebookItem != null) {
                        // A space notebook with a remote guid returns that as the space id and its
                        // own guid as the notebook id; without one the item's guid is the space id
                        // and the notebook id is empty.
                        if (!TextHelper.isEmpty(notebookItem.getRemoteGuid())) {
                            returnVelviTraResult(notebookItem.getRemoteGuid(), notebookItem.getName(),
                                    notebookItem.getGuid());
                        } else {
                            returnVelviTraResult(notebookItem.getGuid(), notebookItem.getName(), "");
                        }
                    }
                } else {
                    if(notebookItem != null) {
                        // Remote or business notebooks count as linked: they are returned by
                        // remote guid with permissions rebuilt from their restrictions, while
                        // others use the local guid and -1.
                        boolean isLinkedNb = notebookItem.isRemote() || notebookItem.isBusiness();
                        int linkedNbPermissions = isLinkedNb ? NotebookFlags.toFlags(NotebookFlags.toRestrictions(notebookItem.getNotebookRestrictions())) : -1;
                        selectNotebook(isLinkedNb ? notebookItem.getRemoteGuid() : notebookItem.getGuid(), isLinkedNb,
                                notebookItem.isBusiness(), notebookItem.getName(),
                                linkedNbPermissions);
                    }
                    LOG.debug("========, not co space note.");
                }
            }
        }

    }

    protected void setSwitchBarVisible(boolean visible) {
        if (accountSwitchBar != null) {
            if (!TextUtils.isEmpty(currentVelviTraId) && ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isVelviTraUser()) {
                accountSwitchBar.setVisibility(View.GONE);
                return;
            }
            accountSwitchBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getDialogId() {
        return 5700;
    }

    @Override
    public Dialog buildDialog(final int id) {
        // Id 5701 builds the create-notebook dialog and 5702 the notebook-limit alert; other ids
        // go to the base class.
        switch (id) {
            case 5701: {
                return new CreateNotebookDialog(mActivity, getAccount(), CreateNotebookDialog.Host.NOTEBOOK_PICKER_ACTIVITY)
                        .setBusiness(getAccount().isExpired())
                        .setLiveValidation(!getAccount().isExpired())
                        .create(new CreateNotebookDialog.NotebookCreateCallback() {
                            @Override
                            public void setProcessing(final boolean isLoading) {

                            }

                            @Override
                            public void submit(final NotebookListItem ignored, final String originalNotebookName, final String normalizedName,
                                                         final boolean personal, final boolean shared, final boolean business, final boolean linked, final boolean offline) {
                                // Validation runs on the normalized name; a null error means
                                // success, and result.guid and result.intent are used below.
                                final NotebookUtil.NameValidationResult result = getAccount().getNotebookProvider().validateNotebookName(normalizedName, business);
                                if (result.error == null) {
                                    // A non-null original name has its workspace association
                                    // updated for result.guid, blocking until the Completable
                                    // finishes.
                                    if (originalNotebookName != null) {
                                        getAccount().getNotebookProvider().updateWorkspaceAssociation(result.guid, originalNotebookName, true).blockingAwait();
                                    }

                                    // The UI steps run through mainHandler: the dialog is closed,
                                    // the notebook is selected with business notebooks counted as
                                    // linked and given public sharing flags while others get -1,
                                    // and result.intent is broadcast.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int linkedNbPermissions = business ? NotebookFlags.getPublicSharingFlags() : -1;
                                            setProcessing(false);
                                            onFinished(personal);
                                            selectNotebook(result.guid, linked || business, business, normalizedName, linkedNbPermissions);
                                            ScannableIntentKt.sendScannableOrderedBroadcast(mActivity, result.intent);
                                        }
                                    });
                                } else {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final int type;
                                            // Maps the validation error to the dialog type: empty
                                            // is 0, too long and already exists are 1 (the name in
                                            // use), and anything else is 2.
                                            switch (result.error) {
                                                case NAME_EMPTY:
                                                    type = 0;
                                                    break;
                                                case NAME_LONG:
                                                    type = 1;
                                                    break;
                                                case NAME_EXISTS:
                                                    type = 1;
                                                    break;
                                                default:
                                                    type = 2;
                                            }

                                            setProcessing(false);
                                            onFinished(personal);
                                            // The create dialog is closed before the error dialog
                                            // is shown with the type chosen above.
                                            showErrorDialog(0, type);
                                        }
                                    });
                                }
                            }

                            @Override
                            public boolean confirm(final boolean select, final boolean personal) {
                                // Delegates to checkNotebookLimits, passing select as its business
                                // flag.
                                return checkNotebookLimits(select, personal);
                            }

                            @Override
                            public void onFinished(final boolean personal) {
                                // Removing dialog 5701 is the close path for both success and
                                // error.
                                betterRemoveDialog(5701);
                            }
                        });
            }
            case 5702: {
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.notebook_error_dialog_title)
                        .setMessage(R.string.notebook_limit_reached_message)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }
            default:
                return super.buildDialog(id);
        }
    }

    protected void showErrorDialog(final int type, final int errorType) {
        NotebookDialogManager.buildErrorDialog(mActivity, type, errorType).show();
    }

    /**
     * Move-notebook mode wins over note moving; with notes the plural string's N placeholder is
     * filled with the count, so 3 notes gives the form for 3.
     */
    protected String buildTitleText() {
        if (moveNotebookMode) {
            return getString(R.string.notebook_picker_move_notebook_title);
        } else if (hasNotesToMove) {
            return pluralsFormatter.format(R.string.notebook_picker_move_notes_title, "N", String.valueOf(notesMoveCount));
        } else {
            return getString(R.string.notebook_picker_title);
        }
    }

    /**
     * Only non-empty text triggers a reload, so clearing this field leaves the last filtered list
     * in place.
     */
    private void setupFilterField(LayoutInflater inflater) {
        ((EditText) rootView.findViewById(R.id.notebook_picker_search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mFilterText = s.toString();
                if (!TextUtils.isEmpty(mFilterText)) {
                    refreshNotebookList(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * The tab bar is hidden, and a tab click switches accounts only when it targets the other
     * kind: the personal tab acts for an isExpired account, the business tab for the rest.
     */
    private void setupTabs(){
        this.personalTab = rootView.findViewById(R.id.type_nb_personal);
        this.businessTab = rootView.findViewById(R.id.type_nb_business);
        rootView.findViewById(R.id.notebook_top_bar).setVisibility(View.GONE);
        this.personalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAccount().isExpired()) {
                    toggleAccountView();
                    updateTabSelection();
                }
            }
        });
        this.businessTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getAccount().isExpired()) {
                    toggleAccountView();
                    updateTabSelection();
                }
            }
        });
    }

    /**
     * Cancel closes the activity without a result. Confirm starts disabled; the adapter callback
     * enables it once a guid differing from the current default is picked, and pressing it stores
     * that guid as the default.
     */
    private void setupToolbarButtons() {
        this.cancelButton = rootView.findViewById(R.id.toolbar_btn_cancel);
        this.confirmButton = rootView.findViewById(R.id.toolbar_btn_storage);
        this.cancelButton.setEnabled(true);
        this.confirmButton.setEnabled(false);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmButton.isEnabled()) {
                    Tracker.logEvent("settings", "click_default_notebook_success", "");
                    mActivity.getAccount().getAccountInfo().setDefaultNotebookGuid(defaultNotebookGuid);
                    mActivity.finish();
                }
            }
        });
    }

    protected void hideCreateButton(){
        if(this.primaryButton != null && this.primaryButton.getVisibility() == View.VISIBLE){
            this.primaryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when other accounts exist: it sets the tabs, makes the header a switch control and
     * refreshes the title.
     */
    protected void setupAccountSwitchButton() {
        if (ServiceLocator.accountManager().hasOtherAccounts()) {
            updateTabSelection();
            headerText.setText(getString(R.string.notebook_picker_switch_account_header).toUpperCase());
            headerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAccountView();
                }
            });
            updateTitle();
        }
    }

    /**
     * Remote notebooks pass without further checks. Others need the move-note flag and a sync mode
     * of ALL or META; a null sync mode throws, and the exception leaves canMoveToNotebook and the
     * load that called it.
     */
    protected boolean isSyncModeAllowed(boolean isRemoteNotebook, @Nullable SharePrivilege syncMode, int notebookRestrictions) throws Exception {
        if (isRemoteNotebook) {
            // any remote notebook is allowed
            return true;
        }

        if (syncMode == null) {
            throw new Exception("Sync mode is null");
        }

        return NotebookFlags.canMoveNote(notebookRestrictions) && (syncMode == SharePrivilege.ALL || syncMode == SharePrivilege.META);
    }

    protected void selectNotebook(final String guid, final boolean linked, final boolean business, final String title, final int linkedNbPermissions) {
        // With waitUploadSelected the usn check runs on a new thread via SyncStatusChecker, which
        // either returns the result or first enqueues an upload; otherwise the result is returned
        // at once.
        if (waitUploadSelected) {
            new Thread(new SyncStatusChecker(NotebookPickerFragment.this, guid, linked, business, title, linkedNbPermissions)).start();
        } else {
            returnNotebookResult(guid, linked, business, title, linkedNbPermissions);
        }
    }

    protected void returnNotebookResult(final String guid, final boolean linked, final boolean business, final String title, final int linkedNbPermissions) {
        // Recording the selection time as notebook order runs on its own thread, so setting the
        // result and finishing do not wait for it.
        new Thread() {
            @Override
            public void run() {
                getAccount().getNotebookProvider().setNotebookOrder(guid, linked, System.currentTimeMillis());
            }
        }.start();
        final Intent result = new Intent();
        ServiceLocator.accountManager().putAccountIntentExtra(result, getAccount());
        result.putExtra("EXTRA_NB_GUID", guid);
        result.putExtra("EXTRA_IS_LINKED_NB", linked);
        result.putExtra("EXTRA_IS_BUSINESS_NB", business);
        // Permissions are only sent for linked notebooks; for others the value is -1.
        if (linked) {
            result.putExtra("EXTRA_NB_PERMISSIONS", linkedNbPermissions);
        }
        // True when nothing was preselected or the guid differs: preselected "a" and picked "a"
        // gives false, picked "b" gives true.
        result.putExtra("EXTRA_DID_CHANGE", selectedGuid == null || !selectedGuid.equals(guid));
        result.putExtra("EXTRA_NB_TITLE", title);
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    }

    protected void returnWorkspaceResult(final String guid, final String name){
        final Intent result = new Intent();
        ServiceLocator.accountManager().putAccountIntentExtra(result, getAccount());
        result.putExtra("EXTRA_WORK_SPACE_GUID", guid);
        result.putExtra("EXTRA_WORK_SPACE_NAME", name);
        // A null guid, as sent by the remove-from-space footer, always yields true here.
        result.putExtra("EXTRA_DID_CHANGE", selectedGuid == null || !selectedGuid.equals(guid));
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    }

    /**
     * Carries no account extra; onSelectPressed passes an empty notebookGuid except for a space
     * notebook with a remote guid.
     */
    protected void returnVelviTraResult(final String guid, final String name, final String notebookGuid){
        final Intent result = new Intent();
        result.putExtra("EXTRA_CO_SPACE_ID", guid);
        result.putExtra("EXTRA_CO_SPACE_NAME", name);
        result.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", notebookGuid);
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rootView.requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each push to filterSubject is debounced by 300 ms, built into the list on an io thread
        // and delivered on the main thread; the lifecycle transformer ties the subscription to
        // this fragment.
        getFilterSubject().compose(com.evernote.util.rx.RxTransformers.bindToLifecycle(this)).debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, List<ExpandableNotebookItem>>() {
                    @WorkerThread
                    @Override public List<ExpandableNotebookItem> apply(final Boolean data)
                            throws Exception {

                        // Filter mode and text are read once so the whole build uses one snapshot
                        // even while the user keeps typing.
                        final boolean filteringMode = mFilteringMode;
                        final String text = mFilterText;
                        SyncService.setSyncPaused(false);

                        final List<ExpandableNotebookItem> notebookItems = new ArrayList<>();

                        NotebookListResult result = null;
                        try {
                            // Both hideJoinedNotebooks and enabledReadOnly are passed as false
                            // here.
                            result = queryNotebookCursor(text, filteringMode, false, false);
                            int offset = 0;
                            Cursor cursor = result != null ? result.cursor : null;
                            // When the cursor has a merged top, its first three rows become the
                            // recent section and offset counts the rows read; with 5 rows offset
                            // ends at 3, so the main list starts at row 3 without repeating them.
                            if (result != null && result.hasMergedTop && cursor != null && cursor.getCount() > 0) {
                                final String header = appContext.getString(R.string.notebook_picker_recent_header);
                                notebookItems.add(new ExpandableHeader(header));
                                // Add the first 3 items as recent notebooks
                                for (int i = 0; i < 3; i++) {
                                    if (cursor.moveToPosition(i)) {
                                        final NotebookListItem notebookListItem = readNotebookFromCursor(cursor);
                                        final int noteCount = getAccount().getNotebookProvider().countNotes(notebookListItem.guid, notebookListItem.isLinked || notebookListItem.isBusiness, true);
                                        final SelectionType itemState = canMoveToNotebook(!notebookListItem.isRemote, notebookListItem.syncMode, notebookListItem.permissions) ? SelectionType.ENABLED : SelectionType.DISABLED;
                                        final NotebookItem parentItem = new NotebookItem(notebookListItem, false, noteCount, itemState);
                                        String parentName = parentItem.getName() != null ? parentItem.getName() : "";
                                        List<NotebookItem> childItems = Collections.emptyList();
                                        notebookItems.add(new ExpandableNotebooks(parentName, parentItem, childItems));
                                        ++offset;
                                    }
                                }
                            }

                            // Filled by addWorkspaceGroup with member guids; the personal list
                            // below skips any notebook whose guid is in it.
                            final Set<String> containedNotebooks = new HashSet<>();

                            List<WorkspaceDataObject> workspaces = null;
                            boolean hasWorkspaces = false;
                            // Workspaces are only loaded when the account reports isExpired;
                            // otherwise hasWorkspaces stays false and the plain notebooks header
                            // is used.
                            if (getAccount().isExpired()) {
                                workspaces = getAccount()
                                        .getNotebookDao()
                                        .observeWorkspaceData()
                                        .toList()
                                        .blockingGet();
                                hasWorkspaces = !CollectionUtils.isEmptyCollection(workspaces);
                            }

                            if (hasWorkspaces) {
                                final int startingSize = notebookItems.size();

                                WorkspaceDataObject selectedWorkspace = null;
                                // A missing or failing lookup completes empty, leaving
                                // selectedWorkspace null so no group is expanded or scrolled to.
                                if (selectedGuid != null) selectedWorkspace = getAccount().getNotebookDao().getWorkspaceData(selectedGuid).toMaybe().onErrorComplete().blockingGet();

                                for (WorkspaceDataObject workspace : workspaces) {
                                    boolean added = addWorkspaceGroup(workspace, text, notebookItems, containedNotebooks, selectedWorkspace);
                                    Workspace work = workspace.getWorkspace();
                                    if (added && selectedWorkspace != null && work.getGuid().equals(selectedWorkspace.getWorkspace().getGuid())) {
                                        // The group is the last item; the header inserted in front of the groups shifts it by one.
                                        workspacePosition = notebookItems.size();
                                    }
                                }

                                if (notebookItems.size() != startingSize) {
                                    // Workspace groups were added, so put a workspace header in front of them.
                                    String title = appContext.getResources().getString(R.string.notebook_picker_spaces_header);
                                    notebookItems.add(startingSize, new ExpandableHeader(title));
                                }

                                // The remove-from-space footer appears only without filter text,
                                // in move mode, with a preselected workspace and when the moved
                                // notebook's flags allow canMoveToContainer; it returns a null
                                // workspace guid with the current workspace name.
                                if (TextHelper.isEmpty(mFilterText) && moveNotebookMode && selectedGuid != null && NotebookFlags.canMoveToContainer(selectedNbRestrictions)) {
                                    WorkspaceDataObject w = getAccount().getNotebookDao().getWorkspaceData(selectedGuid).blockingGet();
                                    final String workspaceName = w != null ? w.getWorkspace().getName() : "";
                                    final View.OnClickListener listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            returnWorkspaceResult(null, workspaceName);
                                        }
                                    };

                                    notebookItems.add(new RemoveFromSpaceFooter(listener));
                                }

                            }

                            // Space-only mode discards everything built so far, including the
                            // recent and workspace groups.
                            if (showVelviTraOnly) {
                                notebookItems.clear();
                            }
                            // Spaces are added for accounts not reporting isExpired; pos marks
                            // where the space header goes if loadExpandableNotebooks added any
                            // group.
                            if ((showVelviTra || showVelviTraOnly) && !getAccount().isExpired()) {
                                int pos = notebookItems.size();
                                if (loadExpandableNotebooks(notebookItems, text, filteringMode)) {
                                    String title = getString(R.string.co_space_group_title);
                                    notebookItems.add(pos, new ExpandableHeader(title));
                                }
                            }

                            // The personal list starts at offset, after the recent rows, and is
                            // skipped in space-only and move-notebook modes; its header depends on
                            // whether workspaces were found.
                            if (!showVelviTraOnly && !moveNotebookMode) {
                                if (cursor != null && cursor.moveToPosition(offset)) {
                                    final String header = appContext.getString(hasWorkspaces ? R.string.notebook_picker_personal_notebooks_header : R.string.pref_header_notebooks);
                                    notebookItems.add(new ExpandableHeader(header));
                                    do {
                                        final NotebookListItem notebookListItem = readNotebookFromCursor(cursor);
                                        if (!containedNotebooks.contains(notebookListItem.guid)) {
                                            final int noteCount = getAccount().getNotebookProvider().countNotes(notebookListItem.guid, notebookListItem.isLinked || notebookListItem.isBusiness, true);
                                            final SelectionType itemState = canMoveToNotebook(!notebookListItem.isRemote, notebookListItem.syncMode, notebookListItem.permissions) ? SelectionType.ENABLED : SelectionType.DISABLED;
                                            final NotebookItem parentItem = new NotebookItem(notebookListItem, false, noteCount, itemState);
                                            String parentName = parentItem.getName() != null ? parentItem.getName() : "";
                                            List<NotebookItem> childItems = Collections.emptyList();
                                            ExpandableNotebooks notebooks = new ExpandableNotebooks(parentName, parentItem, childItems);
                                            notebookItems.add(notebooks);

                                            // Only the first match is recorded, by local or remote
                                            // guid ignoring case, and only when forced selection
                                            // is on.
                                            if (forceItemSelection && notebookPosition == -1 && selectedGuid != null) {
                                                if (selectedGuid.equalsIgnoreCase(parentItem.getGuid()) || selectedGuid.equalsIgnoreCase(parentItem.getRemoteGuid())) {
                                                    notebookPosition = notebookItems.indexOf(notebooks);
                                                }
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                            }
                        } finally {
                            // The cursor result is closed even when a check throws.
                            if (result != null) {
                                getAccount().getNotebookProvider().closeResult(result, "loadData");
                            }
                        }
                        return notebookItems;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ExpandableNotebookItem>>() {
            @Override public void accept(final List<ExpandableNotebookItem> notebookItems) throws Exception {
                // Results arriving after the fragment detaches are dropped.
                if (isAttachedToActivity()) {
                    items = notebookItems;
                    progressBar.setVisibility(View.GONE);
                    // A search with no hits shows the empty-state stub and hides the primary
                    // button, while an empty list without filter text shows emptyView: filter "zz"
                    // with no hits gives the stub, no text and no notebooks gives emptyView.
                    boolean showEmptyState = !TextHelper.isEmpty(mFilterText) && items.isEmpty();
                    setEmptyViewVisible(showEmptyState);
                    // The adapter is built on the first result only, preselected with the
                    // account's default notebook and given its name as header; later results just
                    // replace its data.
                    if (adapter == null) {
                        if (isSwitchAccountAllowed()) {
                            setupAccountSwitchButton();
                        }
                        adapter = new NotebookPickerAdapter(mActivity, getAccount(), recyclerView, new StringCallback() {
                            @Override public void onString(@Nullable final String defaultNotebookGuid) {
                                NotebookPickerFragment.this.defaultNotebookGuid = defaultNotebookGuid;
                                // Confirm is enabled only for a non-null guid different from the
                                // account's current default.
                                if(defaultNotebookGuid != null && !defaultNotebookGuid.equals(mActivity.getAccount().getAccountInfo().getDefaultNotebookGuid())) {
                                    confirmButton.setEnabled(true);
                                } else {
                                    confirmButton.setEnabled(false);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }, getLayoutInflater(), items);

                        adapter.setSelectedGuid(getAccount().getAccountInfo().getDefaultNotebookGuid());
                        String defaultNbGuid = mActivity.getAccount().getAccountInfo().getDefaultNotebookGuid();
                        boolean isLinked = mActivity.getAccount().getNotebookProvider().existsRemoteNotebook(defaultNbGuid);
                        String defaultNbName = mActivity.getAccount().getNotebookProvider().getNotebookName(defaultNbGuid, isLinked);
                        if(!TextUtils.isEmpty(defaultNbName)){
                            adapter.setHeaderText(defaultNbName);
                        }

                        recyclerView.setAdapter(adapter);
                        // Forced selection scrolls to the selected workspace if found, else to the
                        // selected notebook, and shows the primary button; this happens only when
                        // the adapter is first built.
                        if (forceItemSelection) {
                            if (workspacePosition != -1) {
                                recyclerView.scrollToPosition(workspacePosition);
                            } else if (notebookPosition != -1) {
                                recyclerView.scrollToPosition(notebookPosition);
                            }
                            primaryButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter.updateData(items);
                        setSwitchBarVisible(isSwitchAccountAllowed());
                    }

                    if(showEmptyState){
                        primaryButton.setVisibility(View.GONE);
                        // After an empty search the adapter selection goes back to the guid passed
                        // at launch.
                        adapter.setSelectedGuid(selectedGuid);
                    }
                    emptyView.setVisibility(items.isEmpty() && !showEmptyState ? View.VISIBLE : View.GONE);


                    isLoading.set(false);
                }
            }
        });
    }

    @Override public void onHomeIconClicked() {
        // Back first collapses an open search; while switched to another account it switches back
        // instead of leaving.
        if(!this.searchView.isIconified()){
            this.searchView.setIconified(true);
        }
        if (mAccountViewSwitched) {
            toggleAccountView();
        } else {
            super.onHomeIconClicked();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_notebook: {
                showAddNotebookDialog();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    protected void setEmptyViewVisible(final boolean visible) {
        // The stub is inflated on first use only, since a ViewStub can be inflated once; later
        // calls just toggle the inflated view.
        if (visible) {
            if (emptyStateView == null) {
                emptyStateView = emptyStub.inflate();
                TextView emptyStateTitle = emptyStateView.findViewById(R.id.empty_state_title);
                TextView emptyStateSubtitle = emptyStateView.findViewById(R.id.empty_state_subtitle);

                emptyStateTitle.setText(R.string.notebook_picker_empty_title);
                emptyStateSubtitle.setText(R.string.notebook_picker_empty_subtitle);
            }
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            if (emptyStateView != null) {
                emptyStateView.setVisibility(View.GONE);
            }
        }
    }

    // Switches the picker to the other account
    protected void toggleAccountView() {
        // Flips the flag and moves the activity to the next account from the account manager, then
        // the title, primary button and list follow the new account.
        mAccountViewSwitched = !mAccountViewSwitched;
        mActivity.setAccount(ServiceLocator.accountManager().getNextAccount2(getAccount()), false);
        updateTitle();
        hideCreateButton();
        reloadNotebooks();
    }

    @Override
    public void onRequestClosed(final UploadQueue.UploadRequest request) {
        // Runs on mainHandler since it touches the progress bar and finishes the activity; the
        // guid passes through UpdateGuidFetcher before the result is returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                Enum state = request.getState();
                LOG.debug(String.format("onUploadRequestClosed(): state=%s reason=" + request.getTag(), state.toString()));
                String notebookGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(getAccount(), request.guid);
                returnNotebookResult(notebookGuid, request.linked, request.business, request.linkedNotebookGuid, request.priority);

            }
        });
    }

    protected boolean canUseNotebook(boolean isRemoteNotebook, int notebookRestrictions){
        // Remote notebooks are always usable; business-only accounts need the create-notes flag,
        // other accounts the set-default flag.
        if(isRemoteNotebook){
            return true;
        }
        if(getAccount().getAccountInfo().isBusinessOnly()){
            return NotebookFlags.canCreateNotes(notebookRestrictions);
        }
        return NotebookFlags.canSetDefaultNotebook(notebookRestrictions);
    }

    protected boolean checkNotebookLimits(final boolean isBusiness, final boolean isPersonal) {
        // Any exception while counting returns false without a dialog; reaching the end posts
        // dialog 5702 to the main thread and returns true.
        final boolean result = true;
        try {
            if (isBusiness && getAccount().getNotebookProvider().getNotebookCountByType(excludeJoinedNb) < getAccount().getAccountInfo().getNotebookMax()) {
                return false;
            }

            if (getAccount().getAccountInfo().isPremium() && isPersonal && getAccount().getNotebookProvider().getNotebookCount() < 10000) {
                return false;
            }

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    betterShowDialog(5702);
                }
            });
        } catch (Exception ignored) {
            return false;
        }

        return result;
    }

    public void reloadNotebooks() {
        // Shows the progress bar and requests a load.
        refreshNotebookList(true);
    }

    private NotebookListItem readNotebookFromCursor(@Nullable Cursor cursor) {
        // Column 0 holds the notebook type: 1 or 2 are read as linked items, any other value as a
        // regular item; a null or empty cursor gives null.
        NotebookListItem notebookListItem = null;
        if (cursor != null && cursor.getCount() > 0) {
            final int notebookType = cursor.getInt(0);
            if (notebookType == 1 || notebookType == 2) {
                notebookListItem = getAccount().getNotebookProvider().populateLinkedItem(cursor, null, false);
            } else {
                notebookListItem = getAccount().getNotebookProvider().populateListItem(cursor, null, false);
            }
        }
        return notebookListItem;
    }

    private void refreshNotebookList(boolean clear) {
        // clear only decides whether the progress bar shows; filterSubject is created by
        // getFilterSubject in onStart, so this expects onStart to have run.
        progressBar.setVisibility(clear ? View.VISIBLE: View.GONE);
        filterSubject.onNext(true);
    }

    /**
     * isExpired accounts use the narrower type-1 queries when pickDefaultBusiness, excludeJoinedNb
     * or a business-only account applies and the full ones otherwise; other accounts consult
     * excludeJoinedNb only while filtering. Filtering mode always uses a name query with text.
     */
    @WorkerThread
    public NotebookListResult queryNotebookCursor(String text, boolean filteringMode, boolean hideJoinedNotebooks, boolean enabledReadOnly)
            throws Exception {
        NotebookListResult result = null;
        if (getAccount().isExpired()) {
            if (pickDefaultBusiness || excludeJoinedNb || getAccount().getAccountInfo().isBusinessOnly()) {
                result = filteringMode ? getAccount().getNotebookProvider().findNotebookByNameType(text, 1)
                        : getAccount().getNotebookProvider().getNotebookByTypeOrDefault(1, hideJoinedNotebooks);
            } else {
                result = filteringMode ? getAccount().getNotebookProvider().findNotebookByNameOrCreate(text, 1, true)
                        : getAccount().getNotebookProvider().getNotebookByTypeFull(1, hideJoinedNotebooks, enabledReadOnly, true);

            }
        } else {
            if (filteringMode) {
                result = excludeJoinedNb ? getAccount().getNotebookProvider().findNotebookByNameAndType(text, 1)
                        : getAccount().getNotebookProvider().findNotebookByNameOrCreate(text, 1, false);
            } else {
                result = getAccount().getNotebookProvider().getNotebookDetails(1, hideJoinedNotebooks, enabledReadOnly, excludeJoinedNb);
            }
        }
        return result;
    }
}

/*
 * Shows one page of notebooks as a list inside a parent NotebookFragment. Rows come from a
 * GenericAsyncTask: its call() runs a notebook-provider query and its complete() hands the result
 * cursor to a NotebookListAdapter. Arguments and saved state pick the page type, mode, optional
 * stack and filter. Text typed into the parent's search input, or into the phone search bar, sets
 * filterActive and filterText and then calls reloadNotebooks. Long-press menus are built from the
 * selected notebook's kind, sync privilege and restrictions, and onContextItemSelected turns each
 * menu item into a dialog, an offline toggle, a shortcut task or a save intent.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bun.miitmdid.R;
import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.asynctask.Task;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.EvernoteService;
import com.evernote.client.NotebookFlags;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.SearchModeController;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.login.LoginHelper;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.notebookstack.NotebookStackActivity;

import java.util.HashMap;
import java.util.Map;

import launcher.FilterLauncher;
import logging2.TagLogger;
import com.obnevio.rxbus.RxBus;
import model.codes.SharePrivilege;
import model.codes.NotificationLevel;
import account3.NotebookRestrictions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * List page for one notebook type. It is also the shortcut-task listener, the tutorial host and a
 * layout listener on its own root view. It reads and writes the parent's selectedNotebook,
 * actionMode and notebookOpened fields directly.
 */
public class NotebookListPageFragment extends EvernotePageFragment implements
        ShortcutUtil.ShortcutUpdateListener, Tutorial.TutorialHost, ViewTreeObserver.OnGlobalLayoutListener {
    protected static final TagLogger LOG = TagLogger.forTag(NotebookListPageFragment.class.getSimpleName());

    /**
     * Root view width last seen by onGlobalLayout on tablets. A different width resizes the footer
     * spacer and redraws the rows.
     */
    public int lastWidth;
    /**
     * Mode passed to every provider query and to the adapter. Modes 2, 3 and 5 hide the stack
     * items in the context menu.
     */
    protected int notebookMode;
    /**
     * Page type. 1 marks a business page: it sets isBusiness, picks the business cursor columns
     * and the business query. 2 runs the personal query, and any other value makes loadNotebooks'
     * call() throw when no stack, filter or business-on-business branch applies first.
     */
    public int type;
    public boolean isBusiness;
    protected Context context;
    protected String stackGuid;
    /**
     * Latest query result. Its cursor is walked by the select methods and closed in onDestroy,
     * after the adapter has let go of it.
     */
    public NotebookListDao.NotebookListResult data;
    protected NotebookListAdapter adapter;
    protected NotebookFragment notebookFragment;
    /**
     * Share counts by notebook guid, replaced on every load. The business context menu shows both
     * share items when the selected guid has an entry here.
     */
    protected Map<String, Integer> guidCounts = new HashMap<>();
    /**
     * Tutorial steps already built, keyed by id. A step removes itself when completed, so the next
     * request builds a fresh one.
     */
    protected Map<Tutorial.TutorialStepId, Tutorial.TutorialStep> tutorialSteps = new HashMap<Tutorial.TutorialStepId, Tutorial.TutorialStep>(
            2);
    private ViewGroup legacyFilterBar;
    /**
     * Search controller for phones only. It stays null on tablets, and code that asks whether a
     * search is running treats null as not searching.
     */
    SearchModeController filterBar;

    /**
     * Passed to the full queries. It defaults to true when no saved state exists and is read again
     * only on the next load.
     */
    protected boolean showAllNotebooks;
    /**
     * Cleared at the start of each load and set only after a successful complete, so it is false
     * while a query is running or after one failed.
     */
    protected boolean hasLoaded;

    /**
     * Refreshes the adapter when the NOTE_LIST_FRAGMENT_DETACHED broadcast arrives. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver detachedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapter();
        }

    };

    /**
     * Shared by the parent's search input and the phone SearchModeController. Each edit stores the
     * text and reloads the list. Empty text turns the filter off only when no controller search is
     * running; otherwise the filter stays on so the search UI keeps its state.
     */
    private TextWatcher filterTextWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // The flag is set to true first; applyFilterActive acts only on a real change, so
            // setting it back to false below still removes the footer spacer.
            try {
                setFilterActive(true);
                filterText = editable.toString();
                if (TextUtils.isEmpty(filterText)) {
                    final SearchModeController controller = filterBar;
                    // On tablets filterBar is null, so clearing the text always ends filtering and
                    // hides the clear icon.
                    if (controller == null || !controller.isSearching()) {
                        setFilterActive(false);
                        notebookFragment.getSearchIcon().setVisibility(View.GONE);
                    } else {
                        setFilterActive(true);
                        notebookFragment.getSearchIcon().setVisibility(View.VISIBLE);
                        hideFooterView();
                    }
                } else {
                    setFilterActive(true);
                    notebookFragment.getSearchIcon().setVisibility(View.VISIBLE);
                    hideFooterView();
                }
                // The reload reads filterText as it is now and passes that value to the query.
                reloadNotebooks();
            } catch (Throwable t) {
                LOG.error("", t);
            }
        }
    };

    private int headerHeight;
    private int filterBarHeight;
    /**
     * Decor height last seen while filtering. A change, such as the window resizing, recomputes
     * the half-height footer spacer.
     */
    private int lastHeight;
    private int minSize;
    private int maxSize;
    /**
     * Stored in onCreateView. On phones onGlobalLayout stops after the height check, so width
     * tracking runs only on tablets.
     */
    private boolean isTablet;

    /**
     * Saved under s4. It drives the empty card, the footer spacer, the adapter flag and which
     * query branch runs.
     */
    protected boolean filterActive;
    private EditText filterEditText;
    private EditTextContainerView filterContainerView;
    /**
     * Query text for the filtered lookups. It is saved under s6 and replayed into the phone search
     * bar when the view is recreated.
     */
    protected String filterText;
    /**
     * Copy of the row last clicked or long-pressed. The menu builder, the menu actions and the
     * save intent all read it; it is restored from s5.
     */
    protected NotebookListDao.NotebookListItem selectedNotebook;
    protected View searchButton;
    /**
     * Contacts footer, inflated once per fragment and re-added each time the view is created. It
     * is not created inside the stack activity.
     */
    private View footerView;

    /**
     * Stub inflated at most once. Whichever of the filter-empty card or the SSO reminder card
     * inflates it first remains as emptyView.
     */
    private ViewStub emptyViewStub;
    private View emptyView;

    private View footerSpacer;
    private View rootView;

    /**
     * Reads argument keys "1", "2" and "3". Saved state then overrides them, so a restored page
     * keeps its mode, filter and stack. The receiver registration needs mActivity to be set by
     * this point.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        context = Evernote.getAppContext();
        // This page only runs inside a NotebookFragment; the cast throws for any other non-null
        // parent.
        notebookFragment = (NotebookFragment) getParentFragment();
        final Bundle args = getArguments();

        // A missing type argument yields -1, and the check below stops creation.
        type = args.getInt("1", -1);
        if (type == -1) {
            throw new RuntimeException("invalid type");
        }

        if (type == 1) {
            isBusiness = true;
        }

        notebookMode = args.getInt("2", -1);
        stackGuid = args.getString("3");

        if (type == -1) {
            throw new RuntimeException("invalid type");
        }

        // Saved values win over the arguments. isBusiness is replaced only when s8 was saved, and
        // showAllNotebooks falls back to true.
        if (savedState != null) {
            final Bundle bundle = savedState.getBundle("s5");
            if (bundle != null) {
                selectedNotebook = NotebookListDao.NotebookListItem
                        .fromBundle(bundle);
            }
            type = savedState.getInt("s1");
            notebookMode = savedState.getInt("s2");
            filterActive = savedState.getBoolean("s4");
            filterText = savedState.getString("s6");
            stackGuid = savedState.getString("s7");
            if (savedState.containsKey("s8")) {
                isBusiness = savedState.getBoolean("s8");
            }
            showAllNotebooks = savedState.getBoolean("s9", true);
        } else {
            showAllNotebooks = true;
        }

        // Registered on the activity, so onDestroy has to unregister it from the same activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTE_LIST_FRAGMENT_DETACHED");
        mActivity.registerReceiver(detachedReceiver, intentFilter);
    }

    /**
     * The adapter is swapped to a null cursor before the data cursor is closed, so the adapter is
     * not left holding a closed cursor. Close failures are logged and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null && detachedReceiver != null) {
            mActivity.unregisterReceiver(detachedReceiver);
        }

        try {
            if (adapter != null) {
                adapter.swapCursor(null, 0, filterActive);
            }
            if (data != null && data.cursor != null) {
                try {
                    data.cursor.close();
                } catch (Throwable t) {
                    LOG.error("", t);
                }
            }
        } catch (Throwable t) {
            LOG.error("", t);
        }
    }

    /**
     * On tablets an orientation change can move between portrait and landscape, and the empty card
     * is hidden in landscape, so its state is recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ScreenUtil.isTablet2()) {
            updateEmptyState();
        }
        if (adapter != null) {
            adapter.onConfigChanged(newConfig);
        }
    }

    /**
     * Delegates to filterBar.dismissSearch() and returns its result. It is false on tablets, where
     * no controller exists.
     */
    public boolean isFilterShowing() {
        return filterBar != null && filterBar.dismissSearch();
    }

    /**
     * Needs a loaded adapter; before the first load completes, adapter is null.
     */
    public Dialog getActionDialog() {
        return adapter.buildAllViewersDialog();
    }

    /**
     * Shows the progress bar and clears any text left in the filter container. It then queries
     * again with the new mode, and the adapter receives that mode in complete.
     */
    public void setNotebookMode(int mode) {
        this.notebookMode = mode;
        notebookFragment.setProgressBarVisibility(true);

        if (filterEditText != null && !TextUtils.isEmpty(filterEditText.getText())) {
            filterEditText.setText(null);
        }

        reloadNotebooks();
    }

    /**
     * Only stores the flag; the caller must reload for it to take effect.
     */
    public void setShowAllNotebooks(boolean showAllNotebooks) {
        this.showAllNotebooks = showAllNotebooks;
    }

    @Override
    public boolean isAttachedToActivity() {
        return !isRemoving() && !mbIsExited && mActivity != null
                && !((EvernoteFragmentActivity) mActivity).isFinishing();
    }

    /**
     * Landscape tablets never show the filter-empty card; see updateEmptyState.
     */
    public boolean isLandscapeTablet() {
        return ScreenUtil.isTablet2()
                && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Skipped while the parent is in action mode or when no notebook is selected. The branches go
     * in order: stack row (selected and hidden), business, linked, then everything else. The
     * finally block attaches the click listener to every item, even after an early return.
     */
    @Override
    public void onCreateContextMenu(@NonNull final ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (notebookFragment.isActionModeStarted()) {
            return;
        }

        if (selectedNotebook == null) {
            return;
        }

        try {
            super.onCreateContextMenu(menu, v, menuInfo);

            menu.setHeaderTitle(R.string.notebook_options);
            String itemGuid = null;

            // A selected hidden row stands for a stack, so its stack value is used as the item
            // key.
            if (selectedNotebook.isSelected && selectedNotebook.isHidden) {
                mActivity.getMenuInflater().inflate(R.menu.notebook_stack_context, menu);
                itemGuid = selectedNotebook.stack;
            } else if (selectedNotebook.isBusiness) {
                mActivity.getMenuInflater().inflate(
                        R.menu.notebook_linked_notebooks_context, menu);
                menu.findItem(R.id.menu_item_leave_notebook).setVisible(false);
                if (selectedNotebook.syncMode == SharePrivilege.REVOKED) {
                    menu.findItem(R.id.menu_item_rename_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_share_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_share_privately).setVisible(false);
                    menu.findItem(R.id.menu_item_sync_preferences).setVisible(false);
                    menu.findItem(R.id.menu_item_add_shortcut_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_remove_shortcut).setVisible(false);
                    menu.findItem(R.id.menu_item_rename_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_move_stack).setVisible(false);
                    menu.findItem(R.id.menu_item_new_stack).setVisible(false);
                    menu.findItem(R.id.remove_stack).setVisible(false);
                    return;
                }
                itemGuid = selectedNotebook.guid;

                updateRenameVisibility(menu);
                updateStackMenuItems(menu);
                // Restrictions arrive later on the main thread, after the menu may already be
                // showing. Until then, the share items keep whatever state the menu resource and
                // the steps above gave them.
                PermissionsHelper.getNotebookRestrictions(getAccount(), selectedNotebook.guid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.BiConsumer<NotebookRestrictions, Throwable>() {
                            @Override
                            public void accept(
                                    NotebookRestrictions restrictions,
                                    Throwable error) throws Exception {
                                if (restrictions != null) {
                                    // Restriction rules: no shared-notebook creation hides and
                                    // disables both share items. An existing share count or a
                                    // published notebook shows both. Otherwise only "share
                                    // privately" is shown.
                                    if (restrictions.isNoCreateSharedNotebooks()) {
                                        menu.findItem(R.id.menu_item_share_notebook).setVisible(false);
                                        menu.findItem(R.id.menu_item_share_privately).setVisible(false);
                                        menu.findItem(R.id.menu_item_share_notebook).setEnabled(false);
                                        menu.findItem(R.id.menu_item_share_privately).setEnabled(false);
                                    } else if (guidCounts.get(selectedNotebook.guid) != null || selectedNotebook.isPublished) {
                                        menu.findItem(R.id.menu_item_share_notebook).setVisible(true);
                                        menu.findItem(R.id.menu_item_share_notebook).setEnabled(true);
                                        menu.findItem(R.id.menu_item_share_privately).setEnabled(true);
                                        menu.findItem(R.id.menu_item_share_privately).setVisible(true);
                                    } else {
                                        menu.findItem(R.id.menu_item_share_privately).setEnabled(true);
                                        menu.findItem(R.id.menu_item_share_privately).setVisible(true);
                                    }
                                    menu.findItem(R.id.menu_item_leave_notebook).setVisible(!restrictions.isNoSetInMyList());
                                } else {
                                    LOG.info("No restriction was found for notebook!!! " + error);
                                }
                            }
                        });
            } else if (selectedNotebook.isLinked) {
                mActivity.getMenuInflater().inflate(R.menu.notebook_linked_stack_context, menu);

                if (selectedNotebook.syncMode == SharePrivilege.REVOKED) {
                    menu.findItem(R.id.menu_item_share_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_share_privately).setVisible(false);
                    menu.findItem(R.id.menu_item_sync_preferences).setVisible(false);
                    menu.findItem(R.id.menu_item_add_shortcut_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_remove_shortcut).setVisible(false);
                    menu.findItem(R.id.menu_item_rename_notebook).setVisible(false);
                    return;
                }
                itemGuid = selectedNotebook.guid;
                menu.findItem(R.id.menu_item_share_notebook).setVisible(true);
                menu.findItem(R.id.menu_item_share_privately).setVisible(true);
                // NotebookFlags turns the stored permission integer into the same restrictions
                // type that the business branch loads.
                final NotebookRestrictions rest = NotebookFlags.toRestrictions(selectedNotebook.permissions);
                if (rest.isNoCreateSharedNotebooks()) {
                    menu.findItem(R.id.menu_item_share_notebook).setEnabled(false);
                    menu.findItem(R.id.menu_item_share_privately).setEnabled(false);
                } else {
                    menu.findItem(R.id.menu_item_share_notebook).setEnabled(true);
                    menu.findItem(R.id.menu_item_share_privately).setEnabled(true);
                }
                menu.findItem(R.id.menu_item_leave_notebook).setVisible(!rest.isNoSetInMyList());
                updateRenameVisibility(menu);
                updateStackMenuItems(menu);
            } else {
                mActivity.getMenuInflater().inflate(R.menu.notebook_context, menu);
                final boolean offline;
                if (selectedNotebook.isPersonal) {
                    itemGuid = selectedNotebook.guid;
                    offline = selectedNotebook.isOffline;
                    menu.findItem(R.id.menu_item_rename_notebook).setVisible(true);
                    menu.findItem(R.id.menu_item_new_stack).setVisible(true);
                    menu.findItem(R.id.menu_item_share_notebook)
                            .setVisible(selectedNotebook.isPublished);
                    updateStackMenuItems(menu);

                    final MenuItem deleteMenuItem = menu.findItem(R.id.menu_item_delete_notebook);
                    if (deleteMenuItem != null) {
                        deleteMenuItem.setVisible(true);
                        // The last notebook cannot be deleted outside a stack page. For example, a
                        // count of 1 with no stackGuid disables the item and replaces its title
                        // with a greyed explanation.
                        if (getAccount().getNotebookProvider().getNotebookCount() <= 1
                                && stackGuid == null) {
                            deleteMenuItem.setEnabled(false);
                            final SpannableString span = new SpannableString(getResources().getString(
                                    R.string.cannot_delete_last_notebook));
                            final int color = getResources().getColor(R.color.disabled_icon_color);
                            final ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
                            // The span covers the whole title, so the entire label takes the
                            // disabled colour.
                            span.setSpan(foregroundSpan, 0, span.length(), 0);
                            deleteMenuItem.setTitle(span);
                        } else {
                            deleteMenuItem.setEnabled(true);
                        }
                    }
                    // Private sharing depends on the account's capability rather than on the
                    // notebook.
                    menu.findItem(R.id.menu_item_share_privately).setVisible(
                            getAccount().getAccountInfo().canSharePrivately());
                } else {
                    menu.findItem(R.id.menu_item_rename_notebook).setVisible(false);
                    hideStackMenuItems(menu);
                    menu.findItem(R.id.menu_item_share_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_share_privately).setVisible(false);
                    menu.findItem(R.id.menu_item_add_shortcut_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_remove_shortcut).setVisible(false);
                    offline = false;
                }
                // enable offline logic
                if (itemGuid != null) {
                    if (offline) {
                        menu.findItem(R.id.menu_item_set_offline_notebook).setVisible(false);
                        menu.findItem(R.id.menu_item_set_local_notebook).setVisible(true);
                    } else {
                        menu.findItem(R.id.menu_item_set_offline_notebook).setVisible(true);
                        menu.findItem(R.id.menu_item_set_local_notebook).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.menu_item_set_offline_notebook).setVisible(false);
                    menu.findItem(R.id.menu_item_set_local_notebook).setVisible(false);
                }
            }

            final Map shortcuts =
                    getAccount().shortcuts().getShortcutMap();
            // Shortcut keys are the item type value, an underscore, then the guid (or, for stacks,
            // the stack value; for shared and loaded notebooks, the notebookGuid they are added
            // under). The same rule is used in onContextItemSelected.
            final String key;
            if (selectedNotebook.isSelected && selectedNotebook.isHidden) {
                key = ItemType.STACK.getValue() + "_" + itemGuid;
            } else if (selectedNotebook.isLinked || selectedNotebook.isBusiness) {
                key = ItemType.NOTEBOOK.getValue() + "_" + selectedNotebook.notebookGuid;
            } else {
                key = ItemType.NOTEBOOK.getValue() + "_" + itemGuid;
            }

            // An existing shortcut swaps "add shortcut" for "remove shortcut". This runs last, so
            // it overrides any shortcut visibility set earlier in this method.
            if (shortcuts.containsKey(key)) {
                menu.findItem(R.id.menu_item_add_shortcut_notebook).setVisible(false);
                menu.findItem(R.id.menu_item_remove_shortcut).setVisible(true);
            } else {
                menu.findItem(R.id.menu_item_add_shortcut_notebook).setVisible(true);
                menu.findItem(R.id.menu_item_remove_shortcut).setVisible(false);
            }

        } finally {
            // Context menu clicks on these items go through menuItemClickListener instead of the
            // default dispatch.
            final int size = menu.size();
            for (int i = 0; i < size; i++) {
                final MenuItem item = menu.getItem(i);
                item.setOnMenuItemClickListener(menuItemClickListener);
            }
        }
    }

    /**
     * Forwards to onContextItemSelected and always reports the click as handled, whatever that
     * method returns.
     */
    private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            onContextItemSelected(item);
            return true;
        }
    };

    /**
     * Rename visibility comes only from the permission bits and overrides any earlier setting.
     */
    private void updateRenameVisibility(ContextMenu menu) {
        boolean canRename = NotebookFlags.canRenameNotebook(selectedNotebook.permissions);
        menu.findItem(R.id.menu_item_rename_notebook).setVisible(canRename);
    }

    /**
     * All stack items are hidden in modes 2, 3 and 5 or when the restrictions forbid stack
     * changes. Otherwise "remove" needs the notebook to have a stack. "Move" needs at least one
     * stack that is not its own: with stackCounts {"A"}, a notebook in A gets no move, while one
     * in B or in no stack does.
     */
    private void updateStackMenuItems(ContextMenu menu) {
        if (notebookMode == 2
                || notebookMode == 3
                || notebookMode == 5
                || NotebookFlags.toRestrictions(selectedNotebook.permissions)
                .isNoSetRecipientSettingsStack()) {
            hideStackMenuItems(menu);
        } else {
            if (TextUtils.isEmpty(selectedNotebook.stack)) {
                menu.findItem(R.id.remove_stack).setVisible(false);
            } else {
                menu.findItem(R.id.remove_stack).setVisible(true);
            }

            // Without stack counts there is nowhere to move to.
            if (data == null || data.stackCounts == null || data.stackCounts.size() <= 0) {
                menu.findItem(R.id.menu_item_move_stack).setVisible(false);
                return;
            }

            if (data.stackCounts.containsKey(selectedNotebook.stack)
                    && data.stackCounts.size() == 1) {
                menu.findItem(R.id.menu_item_move_stack).setVisible(false);
            } else {
                menu.findItem(R.id.menu_item_move_stack).setVisible(true);
            }
        }
    }

    /**
     * Used for modes and notebooks where stack changes are not allowed.
     */
    private void hideStackMenuItems(ContextMenu menu) {
        menu.findItem(R.id.remove_stack).setVisible(false);
        menu.findItem(R.id.menu_item_move_stack).setVisible(false);
        menu.findItem(R.id.menu_item_new_stack).setVisible(false);
    }

    /**
     * Returns false when nothing is selected. Most items consume the click here; delete shows its
     * dialog and then falls through to the superclass result. Any exception is logged and reported
     * as unhandled.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (selectedNotebook == null) {
            return false;
        }

        try {
            final ItemType type;
            final String itemGuid;

            // The target guid follows the same item order as the menu builder; shared and loaded
            // notebooks use notebookGuid, as the menu builder's shortcut key does.
            if (selectedNotebook.isSelected && selectedNotebook.isHidden) {
                type = ItemType.STACK;
                itemGuid = selectedNotebook.stack;
            } else if (selectedNotebook.isLinked || selectedNotebook.isBusiness) {
                type = ItemType.NOTEBOOK;
                itemGuid = selectedNotebook.notebookGuid;
            } else {
                type = ItemType.NOTEBOOK;
                itemGuid = selectedNotebook.guid;
            }
            final Map shortcuts = getAccount().shortcuts()
                    .getShortcutMap();

            switch (item.getItemId()) {
                case R.id.menu_item_rename_notebook:
                    Tracker.trackEvent("internal_android_context", "NotebookFragment", "renameNotebook", 0);
                    // Rename uses betterShowDialog; the other dialogs go through showDialog with
                    // their numeric ids.
                    mActivity.betterShowDialog(78);
                    return true;
                case R.id.menu_item_new_stack:
                    Tracker.trackEvent("internal_android_context", "NotebookFragment", "newStack", 0);
                    mActivity.showDialog(82);
                    return true;
                case R.id.menu_item_sync_preferences:
                    Tracker.trackEvent("internal_android_context", "NotebookFragment", "syncPrefs", 0);
                    mActivity.showDialog(87);
                    return true;
                case R.id.menu_item_set_offline_notebook:
                    // Accounts without the offline feature get the upsell flow instead, and
                    // nothing changes.
                    if (!ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.OFFLINE_NOTEBOOK,
                            getAccount())) {
                        getAccount().getNotebookProvider().showOfflineUpsell(mActivity,
                                notebookFragment, 103, LOG,
                                selectedNotebook.guid);
                        return true;
                    }

                    Tracker.trackEventWithoutValue("notebook", "set_offline", "notebook_option_personal");
                    // The offline change runs on a new thread, which then starts a reload. The
                    // toast shows at once, before the change has finished.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAccount().getNotebookProvider().setOffline(selectedNotebook.guid,
                                    selectedNotebook.isBusiness
                                            || selectedNotebook.isLinked, true);
                            reloadNotebooks();
                        }
                    }).start();

                    ToastUtils.showLongText(mActivity.getString(R.string.set_notebook_offline_toast));

                    return true;
                case R.id.menu_item_add_shortcut_notebook:
                    LOG.debug("attempting to add shortcut...");
                    // With 250 or more shortcuts already, a dialog is shown instead of adding one.
                    if (shortcuts.size() >= 250) {
                        Tracker.trackEvent("internal_android_option", "NotebookFragment",
                                "tooManyShortcuts", 0);
                        mActivity.showDialog(95);
                        return true;
                    }
                    LOG.debug("current shortcuts: " + shortcuts.size());
                    Tracker.trackDataEvent("notebook-shortcutted",
                            "notebook_list",
                            "add_to_shortcuts");
                    Tracker.trackEvent("internal_android_option", "NotebookFragment", "addShortcut"
                            + type, 0);
                    // This fragment is the listener, but onShortcutsUpdated is empty; the menu
                    // learns the new state from the shortcut refresh in the next load.
                    new ShortcutAdditionTask(context, getAccount(), type, itemGuid, null,
                            false,
                            this).execute();
                    return true;
                case R.id.menu_item_remove_shortcut:
                    Tracker.trackDataEvent("notebook-shortcutted",
                            "notebook_list",
                            "remove_from_shortcuts");
                    Tracker.trackEvent("internal_android_option", "NotebookFragment",
                            "removeShortcut" + type, 0);
                    new ShortcutDeletionTask(context, getAccount(), type, itemGuid, null,
                            false,
                            this)
                            .execute();
                    return true;
                case R.id.menu_item_move_stack:
                    Tracker.trackEvent("internal_android_context", "NotebookFragment", "moveStack", 0);
                    mActivity.showDialog(83);
                    return true;
                case R.id.menu_item_rename_stack:
                    Tracker.trackEvent("internal_android_context", "NotebookFragment", "renameStack", 0);
                    mActivity.showDialog(79);
                    return true;
                case R.id.remove_stack:
                    Tracker.trackEvent("internal_android_context", "NotebookFragment", "removeStack", 0);
                    // A null target stack in the save intent removes the notebook from its stack.
                    sendSaveNotebookIntent(null);
                    return true;
                case R.id.menu_item_share_notebook:
                case R.id.menu_item_share_privately:
                    // Sharing requires identity verification. Once verified, the share screen
                    // opens with the selected guid, name and linked flag, and the tracking label
                    // depends on which of the two items was picked.
                    LoginHelper.verifyIdentity(getHostActivity(), new LoginHelper.VerificationCallback() {
                        @Override
                        public void onVerified() {
                            Tracker.trackEvent(
                                    "notebook",
                                    item.getItemId() == R.id.menu_item_share_privately ? "share_notebook" : "modify_sharing",
                                    "notebooks_list_overflow", 0);
                            Intent intent = new Intent(mActivity, NotebookShareActivity.class);
                            intent.putExtra("EXTRA_NOTEBOOK_GUID", selectedNotebook.guid);
                            intent.putExtra("EXTRA_NOTEBOOK_NAME", selectedNotebook.name);
                            intent.putExtra("EXTRA_IS_LINKED", selectedNotebook.isLinked);
                            startActivity(intent);
                        }

                        @Override
                        public void onUnverified() {
                            // Which bind dialog appears depends only on whether the selected
                            // notebook has a guid.
                            if (TextUtils.isEmpty(selectedNotebook.guid)) {
                                LoginHelper.showBindMobileNoteDialog(mActivity);
                            } else {
                                LoginHelper.showBindMobileNotebookDialog(mActivity);
                            }
                        }
                    });
                    return true;
                case R.id.menu_item_leave_notebook:
                    Tracker.trackEvent("internal_android_context", "NotebookFragment", "leave_notebook", 0);
                    mActivity.showDialog(93);
                    return true;
                case R.id.menu_item_set_local_notebook:
                    Tracker.trackEvent("internal_android_context", "NotebookFragment", "disableOffline", 0);
                    // Same pattern as "set offline", with the flag false and no feature check.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAccount().getNotebookProvider().setOffline(selectedNotebook.guid,
                                    selectedNotebook.isBusiness
                                            || selectedNotebook.isLinked, false);
                            reloadNotebooks();
                        }
                    }).start();
                    ToastUtils.showLongText(mActivity.getString(R.string.set_notebook_local_toast));
                    return true;
                case R.id.menu_item_delete_notebook:
                    Tracker.trackEvent("notebook", "NotebookFragment", "initiate_delete_notebook", 0);
                    mActivity.showDialog(99);
                    // Falls through to the superclass result instead of returning true.
                    break;
                default:
                    break;
            }
            return super.onContextItemSelected(item);
        } catch (Exception e) {
            LOG.error("onContextItemSelected", e);
            return false;
        }
    }

    /**
     * Builds the list, wires the parent's search input to the shared watcher and creates the
     * search header. On phones it swaps that header for the legacy bar driven by
     * SearchModeController. It then adds the contacts footer, registers the context menu and
     * starts the first load. The fragment registers itself as a layout listener, and onDestroyView
     * removes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.notebook_page_list);
        listView.setFooterDividersEnabled(false);
        Context context = Evernote.getAppContext();

        // The assignment also records isTablet for onGlobalLayout. The decor size is sampled here,
        // before the new view is laid out.
        if (isTablet = ScreenUtil.isTablet2()) {
            View decorView = mActivity.getWindow().getDecorView();
            int width = decorView.getWidth();
            int height = decorView.getHeight();
            if (height < width) {
                minSize = height;
                maxSize = width;
            } else {
                maxSize = height;
                minSize = width;
            }
            headerHeight = (int) (context.getResources()
                    .getDimension(R.dimen.pane_headerheight));
        }
        filterBarHeight = (int) (context.getResources()
                .getDimension(R.dimen.filterbar_height));

        LOG.debug("Notebook filterbar being inflated..");
        // The parent's input is the main filter source, so every edit there runs filterTextWatcher
        // and reloads.
        notebookFragment.getSearchInput().addTextChangedListener(filterTextWatcher);
        notebookFragment.getSearchInput().setHint(getFilterHint());
        notebookFragment.getSearchInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (b && mActivity instanceof NotebookActivity) {
                    ((NotebookActivity) mActivity).onFilterFocused();
                }

            }
        });
        // Clearing the input fires the watcher, which ends filtering unless a search is running,
        // and then reloads. The soft keyboard is then hidden.
        notebookFragment.getSearchIcon().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                notebookFragment.getSearchInput().setText("");
                notebookFragment.getSearchInput().clearFocus();
                InputMethodManager imm = (InputMethodManager)
                        notebookFragment.getSearchInput().getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(notebookFragment.getSearchInput().getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                }

            }
        });
        // On tablets this container stays as searchHeader; on phones it is replaced below, and its
        // edit text only gets a focus tracker.
        filterContainerView = EditTextContainerView.inflate(inflater, null, false);
        searchHeader = filterContainerView;
        filterContainerView.setText(filterText);
        filterEditText = filterContainerView.getEditText();
        filterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (isBusiness) {
                        Tracker.trackEvent("notebook", "filter_notebooks", "filter_business", 0);
                    } else {
                        Tracker.trackEvent("notebook", "filter_notebooks", "filter_personal", 0);
                    }
                }
            }
        });
        if (!ScreenUtil.isTablet2()) {
            legacyFilterBar = (ViewGroup) inflater.inflate(R.layout.simple_search_header, null, false);
            searchHeader = legacyFilterBar;
            searchButton = legacyFilterBar.findViewById(R.id.search_button);
            final TextView hint = legacyFilterBar.findViewById(R.id.search_text);
            hint.setEllipsize(TextUtils.TruncateAt.END);
            hint.setSingleLine(true);
            hint.setText(getFilterHint());

            filterBar = new SearchModeController(mActivity, notebookFragment, getFilterHint(), filterTextWatcher,
                    legacyFilterBar, searchButton, listView);
            // Business accounts get fixed toolbar offsets: 25dp at the top and minus 60dp at the
            // bottom, both converted to pixels.
            if (getAccount().getAccountInfo().hasBusiness()) {
                filterBar.setOffsetProvider(new SearchModeController.ToolbarInsets() {
                    @Override
                    public int getTopInset() {
                        return AppHelper.dpToPx(25.0F);
                    }

                    @Override
                    public int getBottomInset() {
                        return -AppHelper.dpToPx(60.0F);
                    }
                });
            }
            // Starting a search switches the adapter to simple mode at once; a later dismiss turns
            // it back.
            filterBar.setOnSearchStart(new Runnable() {

                @Override
                public void run() {

                    if (adapter != null) {
                        adapter.setSimpleMode(true);
                        adapter.notifyDataSetChanged();
                    }

                }
            });

            filterBar.setOnCollapsed(new Runnable() {

                @Override
                public void run() {

                    // Posted to the pager so the check runs after the collapse has settled. A
                    // search still running keeps the filter on and hides the header's first child.
                    notebookFragment.pager.post(new Runnable() {

                        @Override
                        public void run() {
                            if (filterBar.isSearching()) {
                                setFilterActive(true);
                                setFilterBarVisibility(false);
                            }
                        }
                    });
                }
            });
            filterBar.setOnDismiss(new Runnable() {

                @Override
                public void run() {

                    // Dismissal is ignored while the parent's action mode runs. Otherwise the
                    // filter is forced off (force removes the spacer even if the flag was already
                    // false), the header returns, full mode comes back with a reload and the list
                    // scrolls to the top.
                    if (notebookFragment.isActionModeStarted()) {
                        return;
                    }

                    applyFilterActive(false, true);
                    setFilterBarVisibility(true);
                    if (adapter != null) {
                        adapter.setSimpleMode(false);
                        reloadNotebooks();
                    }

                    if (listView != null) {
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                listView.setSelection(0);
                            }
                        });
                    }
                }
            });
            // The parent fragment and activity keep the controller's ActionMode. Creating it turns
            // the filter on; destroying it clears both references and tells the parent.
            filterBar.setActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    notebookFragment.actionMode = null;
                    notebookFragment.mActivity.setActionMode(null);
                    notebookFragment.onActionModeStarted(false);
                }

                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    notebookFragment.actionMode = actionMode;
                    notebookFragment.mActivity.setActionMode(actionMode);
                    notebookFragment.onActionModeStarted(true);
                    setFilterActive(true);

                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                    return false;
                }
            });

            searchButton.setOnClickListener(filterBar);
            // Restores a filter from saved state. The action mode restarts with the saved text
            // once the search button has been laid out, and the button's parent is hidden.
            if (filterActive && !notebookFragment.isActionModeStarted()) {
                filterBar.setSearching(true);
                searchButton.post(new Runnable() {

                    @Override
                    public void run() {

                        filterBar.startActionMode2(filterText);
                        ((View) searchButton.getParent()).setVisibility(View.GONE);
                    }
                });
            }

        }
        // Any layout change of the search header resets the parent's pull-to-refresh end position.
        addGlobalLayoutListenerToSearchHeader2(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                notebookFragment.resetPullToRefreshEndPosition();
            }
        });
        // The contacts footer is left out inside the stack activity. It shows the contact count
        // for the current account's business flag, and tapping it opens the filter activity.
        if (!(mActivity instanceof NotebookStackActivity)) {
            if (footerView == null) {
                footerView = inflater.inflate(R.layout.contacts_footerview, null, false);
            }

            boolean business = ServiceLocator.accountManager().getCurrentAccount().isBusiness();

            ((TextView) footerView.findViewById(R.id.conversation_count)).setText(String
                    .valueOf(ServiceLocator.defaultAccount().contacts()
                            .getContactCount(business)));

            ((TextView) footerView.findViewById(R.id.conversation_count_str))
                    .setText(business ? R.string.user_contacts : R.string.user_conversations);
            footerView.findViewById(R.id.contacts_footer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterLauncher.INSTANCE.launchFilterActivity(getContext());
                }
            });
            // The footer view outlives view recreation, so any earlier attachment is removed
            // before adding it again; failures are only printed.
            if (listView.getFooterViewsCount() > 0) {
                try {
                    listView.removeFooterView(footerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The footer starts hidden; the watcher hides it again whenever filter text is
            // present.
            hideFooterView();
            listView.addFooterView(footerView, null, false);
        }
        // Needed for showNotebookContextMenu, which opens the menu on this list view.
        registerForContextMenu(listView);
        notebookFragment.setProgressBarVisibility(true);
        emptyViewStub = rootView.findViewById(R.id.empty_dashboard_empty_card_stub);
        reloadNotebooks();

        this.rootView = rootView;

        // The fragment reacts to its own layout through onGlobalLayout; onDestroyView removes the
        // listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return rootView;
    }

    /**
     * Detaches the layout listener and both text-watcher registrations so the old views stop
     * calling into this fragment. Failures are logged, and the superclass is still called.
     */
    @Override
    public void onDestroyView() {
        try {
            ViewUtils.removeGlobalLayoutListenerFrom(rootView.getViewTreeObserver(), this);

            if (filterEditText != null) {
                filterEditText.removeTextChangedListener(filterTextWatcher);
                filterEditText.setOnFocusChangeListener(null);
            }
            if (notebookFragment != null && notebookFragment.getSearchInput() != null) {
                notebookFragment.getSearchInput().removeTextChangedListener(filterTextWatcher);
            }
        } catch (Exception e) {
            LOG.error("Couldn't remove listeners", e);
        }
        super.onDestroyView();
    }

    /**
     * Only applies while filtering. The stub is inflated once with the filter-empty texts; later
     * calls only show it.
     */
    private void showEmptyView() {
        if (filterActive) {
            if (emptyView == null) {
                emptyView = emptyViewStub.inflate();
                final TextView header = emptyView.findViewById(R.id.empty_dashboard_header);
                final TextView subtitle = emptyView.findViewById(R.id.empty_dashboard_subtitle);
                final TextView title = emptyView.findViewById(R.id.empty_dashboard_title);
                header.setText("b");
                subtitle.setText(R.string.filter_empty_subtitle);
                title.setText(R.string.filter_empty_title);
            }

            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A business page for a legacy SSO account shows an upgrade card in place of the list.
     * Returning true makes loadNotebooks skip the query.
     */
    private boolean showSsoBannerIfNeeded() {
        if (type == 1 && getAccount().getAccountInfo().isLegacySsoUser()) {
            if (emptyView == null) {
                // The layout must be set before the first inflate; after that the stub is gone and
                // emptyView is reused.
                emptyViewStub.setLayoutResource(R.layout.sso_legacy_reminder_card);
                emptyView = emptyViewStub.inflate();
                emptyView.findViewById(R.id.sso_reminder_upgrade).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SSOLegacyWebActivity.launch(mActivity, "NotebookListPageFragment");
                    }
                });
            }

            emptyView.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The card shows only for an active filter with loaded data of zero rows, outside landscape
     * tablets. For example, filter "xyz" with 0 results on a phone shows it, while the same case
     * on a landscape tablet hides it.
     */
    public void updateEmptyState() {
        if (filterActive && data != null && data.getCount() == 0 && !isLandscapeTablet()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Keys mirror onCreate. An empty stackGuid is not stored, so a restore reads it back as null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (selectedNotebook != null) {
            final Bundle savedNotebook = new Bundle();
            selectedNotebook.saveToBundle(savedNotebook);

            outState.putBundle("s5", savedNotebook);
        }
        outState.putInt("s1", type);
        outState.putInt("s2", notebookMode);
        outState.putBoolean("s4", filterActive);
        outState.putString("s6", filterText);
        if (!TextUtils.isEmpty(stackGuid)) {
            outState.putString("s7", stackGuid);
        }
        outState.putBoolean("s8", isBusiness);
        outState.putBoolean("s9", showAllNotebooks);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null with no activity. A cached step is returned as is. Only CREATE_NOTEBOOKS builds
     * a step; any other id caches and returns null.
     */
    @Override
    public Tutorial.TutorialStep loadTutorialStep(final Tutorial.TutorialStepId stepId, final Bundle bundle) {

        final Activity activity = mActivity;
        if (activity == null) {
            LOG.warn("loadTutorialStep mActivity is null!");
            return null;
        }
        Tutorial.TutorialStep step = tutorialSteps.get(stepId);
        if (step != null) {
            return step;
        }

        switch (stepId) {
            case CREATE_NOTEBOOKS:
                step = new Tutorial.TutorialStep(stepId, activity.getString(R.string.create_notebooks_modal_header),
                        activity.getString(R.string.create_notebooks_modal_body)) {

                    @Override
                    public void complete() {
                        super.complete();
                        // Dropping the cached step on completion means the next request builds a
                        // fresh one.
                        tutorialSteps.remove(stepId);
                    }

                    @Override
                    public void onVisibilityChanged(boolean isVisible) {
                        NotebookListPageFragment.this.setMaskVisibility(isVisible);
                    }

                    @Override
                    public void execute() {
                        // Posted to the list view so the tracking call and the parent's dialog run
                        // on the UI thread after pending layout.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                Tracker.trackPageView("/onboardingNotebooks");
                                notebookFragment.betterShowDialog(98);
                            }
                        });
                    }
                };
                break;
            default:
                break;
        }
        tutorialSteps.put(stepId, step);
        return step;
    }

    @Override
    public int getDialogId() {
        return 4800;
    }

    /**
     * Same as a reload, except the progress bar is shown first.
     */
    @Override
    public void refresh() {
        notebookFragment.setProgressBarVisibility(true);
        reloadNotebooks();
    }

    @Override
    public void onShortcutsUpdated() {

    }

    /**
     * Walks the current cursor for a guid and scrolls to that row. When the top is merged, rows 0
     * to 2 are skipped: the cursor starts at 2, so the first row checked is 3 and position moves
     * in step with it. Business pages compare column 8, other pages column 2.
     */
    public boolean selectNotebookByGuid(String guid) {

        if (data == null) {
            return false;
        }

        Cursor cursor = data.cursor;
        int position = data.hasMergedTop ? 2 : -1;
        cursor.moveToPosition(position);

        while (cursor.moveToNext()) {
            position++;
            String currentGuid = getGuidFromCursor(cursor);
            if (guid.equals(currentGuid)) {
                scrollToPosition(position);
                return true;
            }
        }

        return false;
    }

    /**
     * Finds a notebook by guid, or by name when it has none, and fills the passed item from the
     * matching row. It can also scroll to the row and open it. Name-only lookups are allowed only
     * for a business notebook on the business page, or for a plain personal notebook on a
     * non-business page.
     */
    public boolean selectNotebookItem(NotebookListDao.NotebookListItem notebook, boolean clickNotebook) {

        boolean searchByGuid = !TextUtils.isEmpty(notebook.guid);

        if (data == null || data.cursor == null || !searchByGuid && TextUtils.isEmpty(notebook.name)) {
            return false;
        }

        // For example, a linked notebook with no guid on the personal page fails here, as does a
        // personal one on the business page.
        if (!searchByGuid &&
                !(type == 1 && notebook.isBusiness) &&
                !(type != 1 && !notebook.isBusiness && !notebook.isLinked)) {
            return false;
        }

        Cursor cursor = data.cursor;
        int position = data.hasMergedTop ? 2 : -1;
        cursor.moveToPosition(position);

        while (cursor.moveToNext()) {
            position++;
            if (searchByGuid ? notebook.guid.equals(getGuidFromCursor(cursor)) :
                    notebook.name.equals(getNameFromCursor(cursor))) {
                break;
            }
        }

        // Running off the end means no row matched.
        if (cursor.isAfterLast()) {
            return false;
        }

        if (type == 1) {
            fillBusinessNotebookFromCursor(cursor, position, notebook);
        } else {
            fillNotebookFromCursor(cursor, position, notebook);
        }

        if (clickNotebook) {
            scrollToPosition(position);
            handleNotebookClick(notebook);
        }

        return true;
    }

    public void hideFooterView() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getFragmentName() {
        return "NotebookListPageFragment";
    }

    /**
     * Posted so the selection applies after pending adapter and layout changes.
     */
    private void scrollToPosition(final int position) {

        listView.post(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(position);
            }
        });

    }

    /**
     * Stores a copy shared with the parent, then opens the menu, which calls onCreateContextMenu
     * with this selection.
     */
    public void showNotebookContextMenu(NotebookListDao.NotebookListItem notebook) {
        selectedNotebook = notebook.clone();
        notebookFragment.selectedNotebook = selectedNotebook;
        listView.showContextMenu();
    }

    /**
     * The tutorial step calls this on visibility changes; this page does nothing with it.
     */
    @Override
    public void setMaskVisibility(boolean visibility) {}

    /**
     * Fills a personal item from fixed cursor columns. Unknown enum values become NONE. Published
     * is true if either column 12 or column 13 is positive. isPartial tells whether the position
     * falls in the merged range.
     */
    private void fillNotebookFromCursor(Cursor cursor, int position, NotebookListDao.NotebookListItem notebook) {

        String name = cursor.getString(1);
        notebook.isPersonal = true;
        notebook.isPartial = data.isInMergedRange(position);
        notebook.name = name;
        notebook.stack = cursor.getString(10);
        notebook.guid = cursor.getString(2);
        NotificationLevel notificationLevel = NotificationLevel.Companion.fromValue(cursor.getInt(16));
        notebook.subscriptionSettings = notificationLevel == null ? NotificationLevel.NONE : notificationLevel;
        notebook.isOffline = cursor.getInt(11) > 0;
        notebook.size = cursor.getLong(23);
        notebook.isDownloaded = cursor.getInt(25) > 0;

        SharePrivilege privilege = SharePrivilege.Companion.fromValue(cursor.getInt(5));
        notebook.syncMode = privilege == null ? SharePrivilege.NONE : privilege;
        notebook.isPublished = cursor.getInt(12) > 0;
        if (!notebook.isPublished) {
            notebook.isPublished = cursor.getInt(13) > 0;
        }
        notebook.businessId = cursor.getInt(14);
        notebook.notebookGuid = cursor.getString(8);
        notebook.isDirty = cursor.getInt(9) > 0;
        notebook.permissions = cursor.getInt(6);
        notebook.lastNoteChangeDate = cursor.getLong(22);
    }

    /**
     * Business rows use the same columns, but published requires column 12 to be exactly 1, and
     * isPersonal is left as it was.
     */
    private void fillBusinessNotebookFromCursor(Cursor cursor, int position, NotebookListDao.NotebookListItem notebook) {

        notebook.isBusiness = true;
        notebook.isPartial = data.isInMergedRange(position);
        notebook.isPublished = cursor.getInt(12) == 1;
        notebook.guid = cursor.getString(2);
        notebook.isOffline = cursor.getInt(11) > 0;
        notebook.size = cursor.getLong(23);
        notebook.isDownloaded = cursor.getInt(25) > 0;

        SharePrivilege privilege =
                SharePrivilege.Companion.fromValue(cursor.getInt(5));
        notebook.syncMode = privilege == null ? SharePrivilege.NONE : privilege;
        notebook.notebookGuid = cursor.getString(8);
        notebook.name = cursor.getString(1);
        notebook.stack = cursor.getString(10);
        notebook.permissions = cursor.getInt(6);
        NotificationLevel notificationLevel = NotificationLevel.Companion
                .fromValue(cursor.getInt(16));
        notebook.subscriptionSettings = notificationLevel == null ? NotificationLevel.NONE : notificationLevel;
        notebook.lastNoteChangeDate = cursor.getLong(22);
        notebook.isDirty = cursor.getInt(9) > 0;

    }

    /**
     * Enqueues a save request for the selected notebook with its account, flags and workspace.
     * Null or empty moveToStack is sent as null, which is how "remove stack" clears the stack.
     */
    private void sendSaveNotebookIntent(String moveToStack) {

        if (selectedNotebook == null) {
            return;
        }

        final Intent intent = new Intent("com.obnevio.scannable.action.SAVE_NOTEBOOK");
        ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
        intent.putExtra("guid", selectedNotebook.guid);
        intent.putExtra("name", selectedNotebook.name);
        intent.putExtra("stack",
                TextUtils.isEmpty(moveToStack) ? null : moveToStack);
        intent.putExtra("is_linked", selectedNotebook.isLinked);
        intent.putExtra("is_business",
                selectedNotebook.isBusiness);
        intent.putExtra("workspace",
                selectedNotebook.workspaceGuid);

        EvernoteService.enqueueIntent(intent);
    }

    /**
     * Business pages match on column 8, which the fill methods store as notebookGuid; other pages
     * use column 2, stored as guid.
     */
    private String getGuidFromCursor(Cursor cursor) {

        String guid = null;
        if (type == 1) {
            guid = cursor.getString(8);

        } else {
            guid = cursor.getString(2);
        }

        return guid;
    }

    private String getNameFromCursor(Cursor cursor) {

        String name = null;
        if (type == 1) {
            name = cursor.getString(1);

        } else {
            name = cursor.getString(1);
        }

        return name;
    }

    /**
     * Business pages with a known business name get a hint that includes that name; otherwise the
     * generic hint is used.
     */
    private String getFilterHint() {

        final NotebookFragment fragment = notebookFragment;
        if (fragment != null && fragment.isBusiness()) {

            String businessName = getAccount().getAccountInfo().getBusinessName();
            if (!TextUtils.isEmpty(businessName)) {
                return context.getString(R.string.filter_notebooks_search_hint_business, businessName);
            }
        }

        return context.getString(R.string.filter_notebooks_search_hint);
    }

    public void reloadNotebooks() {

        loadNotebooks(null);
    }

    /**
     * Starts a reload unless the SSO card takes over, in which case it returns without starting a
     * task or calling the callback. The filter flag and text are copied first, so later edits do
     * not change this run's query.
     */
    public void loadNotebooks(final TaskCallback<Boolean> callback) {

        hasLoaded = false;

        if (showSsoBannerIfNeeded()) {
            return;
        }

        final boolean filterOn = filterActive;
        final String filterQuery = filterText;
        new GenericAsyncTask<NotebookListDao.NotebookListResult>(new Task<NotebookListDao.NotebookListResult>() {
            @Override
            public NotebookListDao.NotebookListResult call() throws Exception {
                long start;
                long after;

                // Share counts, shortcuts and the parent's expanded stacks are refreshed alongside
                // the rows, so the menu checks and the stack display match the new data.
                guidCounts = getAccount().getNotebookProvider().getAllShareCounts();
                getAccount().shortcuts().refresh(false);

                notebookFragment.loadExpandedStacks();

                NotebookListDao.NotebookListResult result;
                // Branch order: stack page, then business-on-business, then filter, then type 1,
                // then type 2. For example, a type-2 page with filter "work", no stack and no
                // business-on-business runs findNotebookByNameOrCreate("work", 6, false).
                if (stackGuid != null) {
                    start = System.currentTimeMillis();
                    result = getAccount().getNotebookProvider().getNotebookByType(
                            notebookMode, stackGuid,
                            filterQuery);

                    after = System.currentTimeMillis();
                    LOG.debug("query-stack-tags: time = " + (after - start) + " count = "
                            + result.getCount());

                } else if (getAccount().getAccountInfo().isBusinessOnBusiness()) {

                    start = System.currentTimeMillis();
                    // Business-on-business accounts search by name with the create flag true while
                    // filtering; otherwise they load the full list.
                    if (filterOn) {
                        result = getAccount().getNotebookProvider()
                                .findNotebookByNameOrCreate(filterQuery, 6,
                                        true);
                    } else {
                        result = getAccount().getNotebookProvider().getNotebookByTypeFull(notebookMode,
                                showAllNotebooks, true, true);
                    }

                    if (result != null) {
                        after = System.currentTimeMillis();
                        LOG.debug(String.format("BoB: query-filter-tags: time = %d count = %d",
                                (int) (after - start), result.getCount()));
                    }

                } else if (filterOn) {
                    // A business page on an account with business data uses the plain name lookup
                    // with type 7. Every other filtered page uses the create-capable lookup, with
                    // 7 for business pages and 6 otherwise.
                    boolean useSimpleLookup = type == 1
                            && getAccount().getAccountInfo().hasBusiness();
                    int noteType = 6;
                    if (type == 1) {
                        noteType = 7;
                    }

                    start = System.currentTimeMillis();
                    if (useSimpleLookup) {
                        result = getAccount().getNotebookProvider().findNotebookByNameType(
                                filterQuery, noteType);
                    } else {
                        result = getAccount().getNotebookProvider().findNotebookByNameOrCreate(
                                filterQuery, noteType, false);
                    }
                    after = System.currentTimeMillis();
                    if (result != null) {
                        LOG.debug("query-filter-tags: time = " + (after - start) + " count = "
                                + result.getCount());
                    }

                } else if (type == 1) {

                    start = System.currentTimeMillis();
                    result = getAccount().getNotebookProvider().getNotebookByTypeFull(notebookMode,
                            showAllNotebooks,
                            true, false);
                    after = System.currentTimeMillis();
                    LOG.debug("query-biz-nb: time = " + (after - start) + " count = "
                            + result.getCount());
                } else if (type == 2) {
                    start = System.currentTimeMillis();

                    result = getAccount().getNotebookProvider().getNotebookDetails(notebookMode,
                            showAllNotebooks,
                            true, false);
                    after = System.currentTimeMillis();
                    LOG.debug("query-pers-nb time = :" + (after - start) + " count = " +
                            result.getCount());
                } else {
                    throw new RuntimeException("invalid type");
                }

                return result;
            }

            // Cancellation only reaches the caller's callback.
            @Override
            public void cancel() {

                if (callback != null) {
                    callback.cancel();
                }

            }

            // Ignored if the parent is no longer attached, and then the callback is not called. A
            // failure reports false to the callback and is rethrown into the catch, which shows a
            // toast but skips the callback because it was already told.
            @Override
            public void complete(Exception exception, NotebookListDao.NotebookListResult data) {
                try {

                    if (!notebookFragment.isAttachedToActivity()) {
                        return;
                    }

                    if (exception != null) {
                        if (type != 3) {
                            setFilterBarVisibility(false);
                        }
                        if (callback != null) {
                            callback.complete(exception, Boolean.FALSE);
                        }
                        throw exception;
                    }
                    // The first success builds the adapter and shows the list. Later loads swap
                    // the cursor in, with the current mode and filter flag.
                    NotebookListPageFragment.this.data = data;
                    if (adapter == null) {
                        notebookFragment.setProgressBarVisibility(false);
                        listView.setVisibility(View.VISIBLE);
                        adapter = new NotebookListAdapter((EvernoteFragmentActivity) mActivity, notebookFragment,
                                NotebookListPageFragment.this,
                                NotebookListPageFragment.this.data, type, notebookMode, filterActive);
                        listView.setAdapter(adapter);
                    } else {
                        notebookFragment.setProgressBarVisibility(false);
                        adapter.swapCursor(NotebookListPageFragment.this.data, notebookMode, filterActive);
                    }

                    if (type != 3) {
                        setFilterBarVisibility(true);
                    }

                    updateEmptyState();
                    hasLoaded = true;
                    notebookFragment.refreshToolbar();
                    // A notebook requested before the data arrived is selected now, and pending
                    // selections are applied.
                    if (notebookFragment.hasSelectedNotebook()) {
                        notebookFragment.selectNotebook(notebookFragment.getPendingNotebook().guid);
                    }

                    if (notebookFragment.hasSelection()) {
                        notebookFragment.updatePendingSelection();
                    }

                    if (callback != null) {
                        callback.complete(null, Boolean.TRUE);
                    }

                } catch (Throwable t) {
                    LOG.error("", t);
                    ToastUtils.show(R.string.error_notebooks_refresh, Toast.LENGTH_LONG);

                    if (callback != null && exception == null) {
                        callback.complete(new Exception("Error processing loadData result", t), Boolean.FALSE);
                    }
                }
            }
        }).execute();

    }

    /**
     * Acts only on a real change unless forced, and keeps the footer spacer in step with the flag.
     */
    protected void applyFilterActive(boolean active, boolean force) {
        if (filterActive != active || force) {
            filterActive = active;
            updateFooterSpacer(active);
        }
    }

    protected void setFilterActive(boolean active) {
        applyFilterActive(active, false);
    }

    /**
     * While a controller search runs, the header's first child stays hidden whatever vis says.
     * Needs searchHeader, which onCreateView sets.
     */
    public void setFilterBarVisibility(boolean vis) {
        noOp();

        if (filterBar != null && filterBar.isSearching()) {
            searchHeader.getChildAt(0).setVisibility(View.GONE);
        } else {
            searchHeader.getChildAt(0)
                    .setVisibility(vis ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Redraws the rows and reapplies the spacer for the current filter state.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateFooterSpacer(filterActive);
    }

    /**
     * While filtering, the list gets a blank footer half the window height tall, for example 960
     * px for a 1920 px decor. It is created once and only resized afterwards. Turning the filter
     * off removes and drops it.
     */
    protected void updateFooterSpacer(boolean filterActive) {

        if (listView == null) {
            return;
        }

        if (filterActive) {
            final View activityDecorView = mActivity.getWindow().getDecorView();
            final int spacerHeight = activityDecorView != null ? activityDecorView.getHeight() / 2 : 0;
            if (footerSpacer == null) {
                footerSpacer = new View(mActivity);
                footerSpacer.setMinimumHeight(spacerHeight);
                listView.addFooterView(footerSpacer, null, false);
            } else {
                footerSpacer.setMinimumHeight(spacerHeight);
            }
            // Layout params exist only after the spacer's first layout; before that, the minimum
            // height alone sizes it.
            final ViewGroup.LayoutParams layoutParams = footerSpacer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = spacerHeight;
                footerSpacer.invalidate();
                footerSpacer.requestLayout();
            }
        } else {
            if (footerSpacer != null) {
                listView.removeFooterView(footerSpacer);
                footerSpacer = null;
            }
        }

        listView.invalidateViews();
    }

    /**
     * Stores a copy of the clicked row, shared with the parent. Business and linked notebooks with
     * a revoked privilege show dialog 88; NONE or NEVER show dialog 87. Otherwise the notebook is
     * opened: inside the stack activity through the parent, elsewhere by posting a HomeRxBusBean
     * and finishing the host activity.
     */
    public void handleNotebookClick(NotebookListDao.NotebookListItem notebook) {
        try {
            LOG.debug("handleClick()");
            selectedNotebook = notebook.clone();
            notebookFragment.selectedNotebook = selectedNotebook;
            // Active rows open the provider's filter intent for their business flag and stop here.
            if (notebook.isActive) {
                LOG.debug("handleClick(): Opening trash of type business:" + notebook.isBusiness);
                notebookFragment.setNotebookSelection(notebook);
                notebookFragment.handleFragmentAction(
                        getAccount().getNotebookProvider().createFilterIntent(notebook.isBusiness));
                return;
            }

            if (notebook.isBusiness) {
                if (notebook.syncMode == SharePrivilege.REVOKED) {
                    mActivity.showDialog(88);
                } else if (notebook.syncMode == SharePrivilege.NONE || notebook.syncMode == SharePrivilege.NEVER) {
                    mActivity.showDialog(87);
                } else {
                    final Intent i = getAccount().getNotebookProvider()
                            .createLinkedNotebookIntent(notebook.guid, notebook.name, notebook
                                    .permissions, notebook
                                    .isPublished);
                    // The linked intent also carries the row's notebookGuid as the original guid.
                    i.putExtra("ORIGINAL_NOTEBOOK_GUID", notebook.notebookGuid);
                    notebookFragment.notebookOpened = true;
                    if (this.mActivity instanceof NotebookStackActivity) {
                        notebookFragment.handleFragmentAction(i);
                        Tracker.trackEvent("business", "notebook_click", "", 0);
                        return;
                    }
                    HomeRxBusBean rxBusBean = new HomeRxBusBean();
                    rxBusBean.setType(0);
                    rxBusBean.setNotebookGuid(notebook.guid);
                    rxBusBean.setIntent(i);
                    RxBus.getInstance().post(rxBusBean);
                    getHostActivity().finish();
                    Tracker.trackEvent("business", "notebook_click", "", 0);
                }
            } else if (notebook.isLinked) {
                if (notebook.syncMode == SharePrivilege.REVOKED) {
                    mActivity.showDialog(88);
                } else if (notebook.syncMode == SharePrivilege.NONE || notebook.syncMode == SharePrivilege.NEVER) {
                    mActivity.showDialog(87);
                } else {
                    final Intent i = getAccount().getNotebookProvider()
                            .createLinkedIntent(notebook.guid, notebook.name, notebook
                                    .permissions);
                    notebookFragment.notebookOpened = true;
                    if (this.mActivity instanceof NotebookStackActivity) {
                        notebookFragment.handleFragmentAction(i);
                        return;
                    }
                    HomeRxBusBean rxBusBean = new HomeRxBusBean();
                    rxBusBean.setType(0);
                    rxBusBean.setNotebookGuid(notebook.guid);
                    rxBusBean.setIntent(i);
                    RxBus.getInstance().post(rxBusBean);
                    getHostActivity().finish();
                }
            } else {
                Intent i;

                // A selected hidden row opens its stack and does not set notebookOpened.
                if (notebook.isSelected && notebook.isHidden) {
                    i = getAccount().getNotebookProvider().createStackIntent(notebook.stack, notebook.isBusiness);
                } else {
                    notebookFragment.notebookOpened = true;
                    i = getAccount().getNotebookProvider()
                            .createNotebookIntent(notebook.guid, notebook.name);
                }

                if (this.mActivity instanceof NotebookStackActivity) {
                    notebookFragment.handleFragmentAction(i);
                    notebookFragment.setNotebookSelection(notebook);
                    return;
                }
                HomeRxBusBean rxBusBean = new HomeRxBusBean();
                rxBusBean.setType(0);
                rxBusBean.setNotebookGuid(notebook.guid);
                rxBusBean.setIntent(i);
                RxBus.getInstance().post(rxBusBean);
                getHostActivity().finish();
            }

            // Not reached by the early returns above, which handle selection through the parent or
            // skip it.
            notebookFragment.setNotebookSelection(notebook);
        } catch (Exception e) {
            LOG.error("Exception when handling click!", e);
        }
    }

    private void noOp() {}

    /**
     * While filtering, a change in decor height resizes the spacer. On tablets, a change in root
     * width also refreshes the spacer and redraws the rows.
     */
    @Override
    public void onGlobalLayout() {
        if (listView == null || rootView == null) {
            return;
        }

        if (filterActive) {
            View decorView = mActivity.getWindow().getDecorView();
            final int height = decorView != null ? decorView.getHeight() : 0;
            if (height != lastHeight) {
                lastHeight = height;
                updateFooterSpacer(true);
            }
        }

        if (!isTablet) {
            return;
        }
        final int width = rootView.getWidth();
        if (width != lastWidth) {
            lastWidth = width;
            updateFooterSpacer(filterActive);
            listView.invalidateViews();
        }
    }

    /**
     * The contacts count in the footer is reloaded on each resume; failures are only printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (footerView != null) {
                boolean business = ServiceLocator.accountManager().getCurrentAccount().isBusiness();

                ((TextView) footerView.findViewById(R.id.conversation_count)).setText(String.valueOf(ServiceLocator.defaultAccount().contacts()
                        .getContactCount(business)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

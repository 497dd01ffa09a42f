package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.PreferenceStore;
import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.asynctask.DeleteNotesAsyncTask;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.asynctask.MoveNotesPreCheckAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.help.Tutorial;
import com.evernote.messages.FirstLaunchTutorial;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.LinkedTagList;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteQuery;
import com.evernote.ui.search.SearchTokenListener;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittlesProvider;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.component.ComponentFinder;
import logging2.TagLogger;
import model.codes.NotificationLevel;

/**
 * The main note list. It shows the notes of one filter (all notes, a notebook, a tag, a search)
 * from a NoteListCursor, grouped by a GroupedNoteAdapter in a ListView. Cursor work runs on
 * worker threads; NoteListHandler on the main looper applies the results (see its message codes).
 */
public class NoteListFragment extends EvernoteFragment implements SearchTokenListener, Tutorial.TutorialHost,
        SwipeRefreshLayout.OnRefreshListener, ProgressAsyncTask.ProgressCallback {

    public static final TagLogger LOG = TagLogger.forClass(NoteListFragment.class);
    public static final boolean DEBUG = false;
    static boolean debugLogging = false;

    /**
     * The preference key of the list's view options, as NoteListAdapter reads it.
     */
    protected static final String VIEW_OPTIONS_KEY = "NoteListFragmentVIEW_OPTIONS";

    /**
     * Finds where a note sits in a new cursor; -1 when it is not found.
     */
    public interface ItemPositionResolver {
        int findPosition(NoteListCursor cursor, int defaultPos, String guid);
    }

    /**
     * Told about configuration changes of the list, with the changed bits as diff.
     */
    public interface ConfigChangeListener {
        void handleConfigChange(Configuration newConfig, int diff);
    }

    /**
     * How the list shows reminders: the sort and two display flags. copy() gives a changed
     * instance.
     */
    public static class ReminderOptions {
        private final NoteListCursor.SortOrder sort;
        private final boolean showReminders;
        private final boolean showCompleted;

        public ReminderOptions(NoteListCursor.SortOrder sort, boolean showReminders, boolean showCompleted) {
            this.sort = sort;
            this.showReminders = showReminders;
            this.showCompleted = showCompleted;
        }

        public ReminderOptions copy(NoteListCursor.SortOrder sort, boolean showReminders, boolean showCompleted) {
            return new ReminderOptions(sort, showReminders, showCompleted);
        }

        public NoteListCursor.SortOrder getSort() {
            return sort;
        }

        public boolean isShowReminders() {
            return showReminders;
        }

        public boolean isShowCompleted() {
            return showCompleted;
        }
    }

    // Message handling state (see NoteListHandler)
    public final Handler mainHandler = new NoteListHandler(this, Looper.getMainLooper());
    protected final Object lock = new Object();
    protected boolean isDestroyed;
    /** True while the fragment is paused; refreshes are then only marked in isDisplayed. */
    protected boolean isShowHeader;
    /** A refresh came while paused and is run on resume. */
    protected boolean isDisplayed;
    protected boolean adapterReady;
    protected boolean isSearchActive;
    protected boolean isDeleting;
    protected boolean isLoadingMore;
    protected boolean isDataChanged;
    /** The refresh type merged while detached, -1 when none is waiting. */
    protected int requestCode = -1;
    /** Writes that are still pending; refreshes wait until they are done. */
    protected int columnCount;

    // The filter shown
    protected int filterBy;
    protected String filterGuid;
    protected String linkedNotebookGuid;
    protected String notebookGuid;
    /** The display name of the notebook or filter. */
    protected String accountKey;
    protected boolean isLinked;
    protected boolean isBusiness;
    protected boolean isOffline;
    protected NotificationLevel listType;

    // Sort and view
    protected NoteListCursor.SortOrder sortMode = NoteListCursor.SortOrder.BY_DATE_UPDATED_91;
    protected int viewOptions = 6;
    protected ReminderOptions reminderAdapter = new ReminderOptions(NoteListCursor.SortOrder.BY_DATE_UPDATED_91, true, false);
    protected int pageSize;

    // Cursor, adapter and views
    protected NoteListCursor noteListAdapter;
    protected GroupedNoteAdapter noteAdapter;
    protected final Map<String, HashMap<Integer, AvatarEntry>> avatarCache = new HashMap<>();
    public ViewGroup rootView;
    protected ListView listView;
    protected View contentContainer;
    protected View emptyView;
    protected ViewGroup bannerContainer2;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected int listPosition = -1;
    protected int dragPosition = -1;

    // Selection
    protected final Map<Integer, String> selectedNoteGuids = new HashMap<>();
    protected final Map<Integer, String> actionModeSelection = new HashMap<>();
    protected int selectedPosition = -1;
    protected String selectedGuid;
    protected boolean selectedStateEnabled;
    protected boolean highlightEnabled = true;
    protected boolean multiSelect;
    protected ItemPositionResolver sortResolver;

    // Skittles and tutorials
    protected Skittle skittles;
    protected Skittle skittlesController;
    protected SkittleTutorialPrompt tutorialPrompt;
    protected boolean reminderTutorialDisabled;

    protected PluralFormatter pluralsHelper;

    public static NoteListFragment newInstance() {
        return new NoteListFragment();
    }

    /**
     * Whether note snippets are shown, from the view options saved for the account.
     */
    public static boolean getNoteListOption(AppAccountInfo info) {
        return NotebookFlags.isFlag2Set(info.getPreferences().getInt(VIEW_OPTIONS_KEY, 6));
    }

    /**
     * Merges two refresh types: -1 is none, 0 (new cursor) covers the others, and 2 (rebuild and
     * refresh) covers 1 (rebuild).
     */
    static int mergeRefreshType(int current, int requested) {
        if (current < 0) {
            return requested;
        }
        if (requested < 0) {
            return current;
        }
        if (current == 0 || requested == 0) {
            return 0;
        }
        return Math.max(current, requested);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentFinder.INSTANCE.getFromContext(mActivity, NoteListFragmentCallback.class).onFragment(this);
        setHasOptionsMenu(true);
        viewOptions = PreferenceStore.getPreferences(mActivity).getInt(VIEW_OPTIONS_KEY, 6);
        sortMode = NoteListCursor.SortOrder.load(getGAName(), NoteListCursor.SortOrder.BY_DATE_UPDATED_91);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("SELECTED_POSITION", -1);
            selectedGuid = savedInstanceState.getString("SELECTED_GUID");
        }
        if (mIntent == null && mActivity != null) {
            readFilter(mActivity.getIntent());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A screen with an action bar of its own hosts the list without its toolbar.
        return initView(inflater, container, savedInstanceState, mActivity.getSupportActionBar() == null);
    }

    /**
     * Builds the list view; subclasses give their own layout.
     */
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean hasToolbar) {
        rootView = (ViewGroup) inflater.inflate(R.layout.note_list_layout, container, false);
        listView = rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty_state);
        contentContainer = rootView.findViewById(R.id.content_container);
        bannerContainer2 = rootView.findViewById(R.id.banner_container);
        swipeRefreshLayout = rootView.findViewById(R.id.swl);
        if (swipeRefreshLayout != null) {
            initPullToRefresh(swipeRefreshLayout, this);
        }
        if (hasToolbar) {
            setToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
        } else {
            rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        registerForContextMenu(listView);
        initListView();
        return rootView;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.note_list_options;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort) {
            showSortOptionsDialog(sortMode, isLinked, isNotebookSelection());
            return true;
        }
        if (item.getItemId() == R.id.move) {
            // The ticked notes go to the notebook picked (request 3).
            Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
            intent.putExtra("EXTRA_NOTES_MOVE_COUNT", selectedNoteGuids.size());
            intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
            handleFragmentAction(intent, 3);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Move is offered while notes are ticked.
     */
    @Override
    protected void onPrepareOptionsMenuInternal(Menu menu) {
        MenuItem move = menu.findItem(R.id.move);
        if (move != null) {
            move.setVisible(multiSelect && !selectedNoteGuids.isEmpty());
        }
    }

    /**
     * The sort screen (request 9) gives the index that showSortOptionsDialog names: updated 0,
     * created 1, title 2, notebook 3, size 4. The note opened from the list (request 2101) is
     * back: it may have been edited or moved to the trash, so the list is read again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2101) {
            refreshCursorDelayed(0, 0L);
            return;
        }
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                moveNotesAfterPickingNotebook(data);
            }
            return;
        }
        if (requestCode != 9 || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        NoteListCursor.SortOrder[] orders = {NoteListCursor.SortOrder.BY_DATE_UPDATED_91,
                NoteListCursor.SortOrder.BY_DATE_CREATED_91, NoteListCursor.SortOrder.BY_TITLE_AZ,
                NoteListCursor.SortOrder.BY_NOTEBOOK_AZ, NoteListCursor.SortOrder.BY_NOTE_SIZE};
        setSortOrder(orders[data.getIntExtra("SELECT_INDEX_EXTRA", 0)]);
    }

    /**
     * Sets the click listeners of the list.
     */
    protected void initListView() {
        if (listView == null) {
            return;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAdapterItemClick(view, position - listView.getHeaderViewsCount(), id);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int flat = position - listView.getHeaderViewsCount();
                if (noteAdapter == null || flat < 0) {
                    return false;
                }
                NoteListFragment.this.onItemLongClick(view, noteAdapter.getAdapterPosition(flat));
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity instanceof SkittlesProvider) {
            skittles = ((SkittlesProvider) mActivity).forFragment(this);
            skittlesController = skittles;
            // a business notebook's new note goes to the business, as on the notebooks screen
            if (skittles != null) {
                skittles.setBusiness(isBusinessNotebook());
            }
        }
        refreshCursorDelayed(0, 0L);
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowHeader = false;
        if (requestCode != -1) {
            refreshCursorDelayed(requestCode, 0L);
        } else if (isDisplayed) {
            mainHandler.sendEmptyMessage(100);
        }
    }

    @Override
    public void onPause() {
        isShowHeader = true;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SELECTED_POSITION", selectedPosition);
        outState.putString("SELECTED_GUID", selectedGuid);
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (noteAdapter != null) {
            noteAdapter.release();
        }
        if (noteListAdapter != null) {
            noteListAdapter.release();
            noteListAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (noteAdapter != null) {
            noteAdapter.handleConfigChange(newConfig, 0);
        }
    }

    @Override
    public String getGAName() {
        return "NoteListFragment";
    }

    // --------------------------------------------------------------------------------------------
    // The filter

    @Override
    public boolean handleIntent(Intent intent) {
        boolean result = super.handleIntent(intent);
        if (intent != null) {
            readFilter(intent);
            if (isAttachedToActivity()) {
                refreshCursorDelayed(0, 0L);
            }
        }
        return result;
    }

    /**
     * Replaces the shown filter with the one of the intent.
     */
    public void updateIntent(Intent intent) {
        handleIntent(intent);
    }

    private void readFilter(Intent intent) {
        if (intent == null) {
            return;
        }
        filterBy = intent.getIntExtra("FILTER_BY", 0);
        filterGuid = intent.getStringExtra("KEY");
        linkedNotebookGuid = intent.getStringExtra("LINKED_NB");
        accountKey = intent.getStringExtra("NAME");
        isBusiness = intent.getBooleanExtra("IS_BUSINESS_NB", false);
        isLinked = !TextUtils.isEmpty(linkedNotebookGuid) || isBusiness;
        notebookGuid = isNotebookSelection() ? filterGuid : null;
    }

    public String getFilterGuid() {
        return isLinked && linkedNotebookGuid != null ? linkedNotebookGuid : filterGuid;
    }

    /**
     * Filter 2 shows one notebook.
     */
    protected boolean isNotebookSelection() {
        return filterBy == 2;
    }

    protected boolean isBusinessNotebook() {
        return isBusiness;
    }

    protected void updateNotebookState(String notebookName, boolean offline) {
        isOffline = offline;
    }

    /**
     * The title names the notebook as it is now called (it may be renamed after the intent named it), else the
     * intent's name; a title shown before gives way to the all-notes title when the intent sets no notebook.
     */
    protected void refreshNotebookHeader(String notebookName) {
        String current = notebookGuid == null ? null : getAccount().getNotebookProvider().getNotebookName(notebookGuid, isLinked);
        if (!TextUtils.isEmpty(current)) {
            notebookName = current;
        } else if (TextUtils.isEmpty(notebookName) && mScreenTitle != null && notebookGuid == null) {
            notebookName = Evernote.getAppContext().getString(R.string.notes);
        }
        if (!TextUtils.isEmpty(notebookName)) {
            mScreenTitle = notebookName;
            refreshToolbar();
        }
    }

    // --------------------------------------------------------------------------------------------
    // The cursor and the adapter

    /**
     * Asks the handler for a refresh of the given type (0 new cursor, 1 rebuild, 2 rebuild and
     * refresh) after delay ms.
     */
    protected void refreshCursorDelayed(int type, long delay) {
        Message message = mainHandler.obtainMessage(5, type, 0);
        mainHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Reloads the list from a new cursor.
     */
    public void reLoadData() {
        refreshCursorDelayed(0, 0L);
    }

    /**
     * Broadcasts that change the notes reload the list; it never consumes one.
     */
    public boolean handleBroadcast(Context context, Intent intent) {
        if (intent != null && isAttachedToActivity()) {
            refreshCursorDelayed(0, 0L);
        }
        return false;
    }

    /**
     * A sync's end reloads the list too, as the activity hands each broadcast to its main fragment.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.scannable.action.SYNC_DONE");
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        return handleBroadcast(context, intent);
    }

    protected NoteListCursor createEntityHelper2(boolean reminderViewButtonsInitialized) {
        return createEntityHelperWithOptions(false, false);
    }

    protected NoteListCursor createEntityHelperWithOptions(boolean includeSpecialNotebooks, boolean excludeTrash) {
        final NoteQuery query = new NoteQuery(getAccount());
        query.setTypeAndGuid(filterBy, filterGuid, linkedNotebookGuid, false, isLinked);
        final NoteListCursor cursor;
        if (isLinked) {
            cursor = new LinkedTagList(getAccount(), 0, sortMode, query, false);
        } else {
            cursor = new NoteListCursor(getAccount(), 0, sortMode, query, false);
        }
        cursor.refreshSync();
        return cursor;
    }

    protected void setNoteListCursor(NoteListCursor cursor) {
        noteListAdapter = cursor;
        adapterReady = true;
    }

    protected void applyCursor(NoteListCursor cursor) {
        setNoteListCursor(cursor);
    }

    protected void createAdapter2(NoteListCursor newCursor, boolean reminderViewButtonsInitialized) {
        if (noteAdapter == null) {
            if (newCursor == null) {
                LOG.info("createAdapter()::cursor == null");
                return;
            }
            noteAdapter = new GroupedNoteAdapter(newCursor, new NoteListAdapter(mActivity, getAccount(), this,
                    avatarCache, mainHandler, newCursor, NotebookFlags.isFlag2Set(viewOptions)));
            listView.setAdapter(noteAdapter);
        } else {
            if (listView.getAdapter() == null) {
                listView.setAdapter(noteAdapter);
            }
            noteAdapter.swapCursor(newCursor);
        }
        adapterReady = true;
        getAdapterCount();
        setProgressBarVisibility(false);
    }

    /**
     * The number of notes shown; also shows the empty view when there are none.
     */
    protected int getAdapterCount() {
        int count = noteAdapter == null ? 0 : noteAdapter.getCount();
        setEmptyViewVisibility(count == 0 ? View.VISIBLE : View.GONE);
        return count;
    }

    protected void setEmptyViewVisibility(int visibility) {
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
        if (listView != null) {
            listView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    protected void onCursorRefreshed(boolean force) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing() && !mPullToRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (sortResolver != null && noteListAdapter != null && selectedGuid != null) {
            new NoteListFragment$ThumbnailLoaderThread(this, sortResolver, noteListAdapter, selectedPosition, selectedGuid, false).start();
        }
    }

    protected void resetNoteListCache() {
        if (noteAdapter != null) {
            noteAdapter.clearSnippetCache();
        }
    }

    protected void updateNoteList() {
        if (noteAdapter != null) {
            noteAdapter.setSelectedIds(selectedNoteGuids.values());
        }
    }

    protected void updateNoteCount() {
        if (noteListAdapter != null && isNotebookSelection()) {
            LOG.debug("updateNoteCount - " + noteListAdapter.getCount());
        }
    }

    /**
     * Marks position and guid selected again after the list changed.
     */
    protected void onNoteListUpdated(NoteListCursor cursor, int position, String guid) {
        if (cursor == null || position < 0 || guid == null) {
            return;
        }
        if (position < cursor.getCount() && guid.equals(cursor.getNoteGuid(position))) {
            return;
        }
        if (sortResolver != null) {
            new NoteListFragment$ThumbnailLoaderThread(this, sortResolver, cursor, position, guid,
                    selectedNoteGuids.containsKey(position)).start();
        }
    }

    /**
     * Turns the reminder rows off when they were on; true when that was the case.
     */
    protected boolean toggleReminders() {
        if (!reminderAdapter.isShowReminders()) {
            return false;
        }
        reminderAdapter = reminderAdapter.copy(reminderAdapter.getSort(), false, reminderAdapter.isShowCompleted());
        return true;
    }

    protected boolean isDragSortInProgress() {
        return dragPosition >= 0;
    }

    // --------------------------------------------------------------------------------------------
    // Sort

    protected void setSortOrder(@NonNull NoteListCursor.SortOrder sortOrder) {
        if (sortMode != sortOrder) {
            sortMode = sortOrder;
            changeSortCriteria(sortOrder);
            mainHandler.sendEmptyMessage(2);
            NoteListCursor.SortOrder.save(getGAName(), sortOrder);
        }
    }

    protected void changeSortCriteria(NoteListCursor.SortOrder sortOrder) {
        reminderAdapter = reminderAdapter.copy(sortOrder, reminderAdapter.isShowReminders(), reminderAdapter.isShowCompleted());
    }

    // --------------------------------------------------------------------------------------------
    // Clicks and selection

    protected void onAdapterItemClick(View view, int position, long id) {
        if (noteAdapter == null || position < 0) {
            return;
        }
        handleNoteClick2(noteAdapter.getAdapterPosition(position), view, false);
    }

    /**
     * A click on a note: it toggles the note's selection in multi-select, else it opens it.
     */
    protected void handleNoteClick2(int position, View itemView, boolean isCheckBoxTouchEvent) {
        if (position < 0 || noteListAdapter == null) {
            return;
        }
        if (multiSelect || isCheckBoxTouchEvent || isActionModeStarted()) {
            if (selectedNoteGuids.containsKey(position)) {
                selectedNoteGuids.remove(position);
            } else {
                selectedNoteGuids.put(position, noteListAdapter.getNoteGuid(position));
            }
            if (selectedNoteGuids.isEmpty()) {
                // the last note unticked ends the selection
                resetActionMode();
                return;
            }
            updateSelectionActionMode();
            return;
        }
        onItemSelected(position, itemView);
    }

    @Override
    public void onItemSelected(int position, @Nullable View view) {
        if (noteListAdapter == null) {
            return;
        }
        selectPosition(position, noteListAdapter.getNoteGuid(position));
        Intent intent = new Intent();
        intent.putExtra("GUID", selectedGuid);
        intent.putExtra("NAME", noteListAdapter.getNoteTitle(position));
        intent.putExtra("POSITION", position);
        intent.putExtra("FILTER_BY", filterBy);
        intent.putExtra("KEY", filterGuid);
        if (linkedNotebookGuid != null) {
            intent.putExtra("LINKED_NB", linkedNotebookGuid);
        }
        putScrollState(intent);
        intent.setClass(mActivity.getApplicationContext(), app.notes.nav.CeNavigation.NoteActivityResolver.resolveNoteEditor());
        handleFragmentAction(intent, 2101);
    }

    @Override
    public void onItemLongClick(View view, int index) {
        startMultiSelect();
        handleNoteClick2(index, view, true);
    }

    public void selectPosition(int position, String guid) {
        selectedPosition = position;
        selectedGuid = guid;
        int row = (noteAdapter != null && position >= 0) ? noteAdapter.getPositionOfItem(position) : -1;
        if (listView != null && highlightEnabled && selectedStateEnabled && row >= 0) {
            listView.setItemChecked(row + listView.getHeaderViewsCount(), true);
        }
    }

    public void setSelectedStateEnabled(boolean enabled) {
        selectedStateEnabled = enabled;
        if (listView != null) {
            listView.setChoiceMode(enabled ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        if (!enabled && listView != null) {
            listView.clearChoices();
        }
    }

    public void setSortResolver(ItemPositionResolver resolver) {
        sortResolver = resolver;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (!multiSelect) {
            resetActionMode();
        }
    }

    public void startMultiSelect() {
        multiSelect = true;
        updateSelectionActionMode();
    }

    protected void updateSelectionActionMode() {
        if (noteAdapter != null) {
            // The rows show their check marks and the selection is posted to the hosting screen.
            noteAdapter.setSelectionMode(multiSelect);
            noteAdapter.setCheckedIds(selectedNoteGuids.values());
        }
        refreshToolbar();
    }

    protected void resetActionMode() {
        selectedNoteGuids.clear();
        actionModeSelection.clear();
        multiSelect = false;
        updateSelectionActionMode();
    }

    public Map<Integer, String> getSelectedNotes() {
        return selectedNoteGuids;
    }

    public void deleteSelectedNotes() {
        List<String> guids = new ArrayList<>(selectedNoteGuids.values());
        if (guids.isEmpty()) {
            return;
        }
        new DeleteNotesAsyncTask(this, getAccount(), guids, isLinked).executeMultiNoteTask();
        resetActionMode();
    }

    /**
     * The selected notes' delete or move has finished: the list shows them where they are now.
     */
    @Override
    public void onTaskFinished(Object result, boolean canceled) {
        refreshCursorDelayed(0, 0L);
    }

    public Intent putScrollState(Intent intent) {
        int position = listView == null ? 0 : listView.getFirstVisiblePosition();
        View firstChild = listView == null ? null : listView.getChildAt(0);
        intent.putExtra("SCROLL_POSITION", position);
        intent.putExtra("SCROLL_OFFSET_TOP", firstChild == null ? 0 : firstChild.getTop());
        return intent;
    }

    @Override
    public View getListView() {
        return listView;
    }

    // --------------------------------------------------------------------------------------------
    // Reminder rows

    /** Done states toggled in the list and not yet stored, by note guid. */
    protected final Map<String, Boolean> pendingCheckStates = new HashMap<>();

    @Override
    public Boolean getPendingCheckState(String guid) {
        return pendingCheckStates.get(guid);
    }

    @Override
    public void clearPendingCheckState(String guid) {
        pendingCheckStates.remove(guid);
    }

    /**
     * The list slides no row in.
     */
    @Override
    public boolean shouldAnimateIn(String guid) {
        return false;
    }

    // --------------------------------------------------------------------------------------------
    // Moving notes

    /**
     * The picker's notebook (its result) takes the ticked notes: each is checked first, and the
     * user is asked when the move changes who sees a note (NoteListFragment$MoveNotesCallback).
     */
    protected void moveNotesAfterPickingNotebook(Intent data) {
        Account2 targetAccount = ServiceLocator.accountManager().getAccountFromIntent(data);
        String targetGuid = data.getStringExtra("EXTRA_NB_GUID");
        boolean targetLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
        String targetName = data.getStringExtra("EXTRA_NB_TITLE");
        HashMap<Integer, String> notes = new HashMap<>(selectedNoteGuids);
        new MoveNotesPreCheckAsyncTask(this, getAccount(), targetAccount, noteListAdapter, notes, isLinked, targetGuid,
                targetName, targetLinked, new NoteListFragment$MoveNotesCallback(this, notes, getAccount(), targetAccount,
                isLinked, notebookGuid, targetGuid, targetLinked, targetName)).execute();
    }

    protected void moveNotes(Account2 sourceAccount, Account2 targetAccount, HashMap noteEntries, boolean sourceLinked,
                             String sourceNotebookGuid, String targetNotebookGuid, boolean targetLinked, String newNotebookName) {
        @SuppressWarnings("unchecked")
        List<String> guids = new ArrayList<String>(((HashMap<Integer, String>) noteEntries).values());
        // The task takes the target notebook's guid and name, then the source's, as its pre-check does.
        new MoveNotesAsyncTask(this, sourceAccount, targetAccount, guids, sourceLinked, targetNotebookGuid,
                newNotebookName, targetLinked, sourceNotebookGuid).executeMultiNoteTask();
        resetActionMode();
    }

    protected void abortMoveNotes() {
        LOG.warn("abortMoveNotes - the notes stay where they are");
        setProgressBarVisibility(false);
    }

    // --------------------------------------------------------------------------------------------
    // Search tokens (the list shows no tokens of its own)

    @Override
    public boolean hasToken(String token) {
        return false;
    }

    public void onTokenChanged(String token) {
    }

    @Override
    public Boolean removeToken(String token) {
        return Boolean.FALSE;
    }

    @Override
    public void addToken(String token) {
    }

    @Override
    public void showTokenMenu(View view, int index) {
    }

    // --------------------------------------------------------------------------------------------
    // Skittles and tutorials

    protected void dismissSkittlesMenu() {
        if (skittles != null) {
            skittles.collapse(true);
        }
    }

    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId id, Bundle extras) {
        Tutorial.TutorialStep step;
        switch (id) {
            case SKITTLE_CLICK_TEXT_NOTE:
            case SKITTLE_CLICK_CAMERA:
            case SKITTLE_CLICK_REMINDER:
            case SKITTLE_CLICK_HANDWRITING:
                step = new NoteListTutorialStep(this, id, id);
                break;
            default:
                return null;
        }
        mLoadedTutorialSteps.put(id, step);
        return step;
    }

    @Override
    public void setMaskVisibility(boolean visible) {
        if (contentContainer != null) {
            contentContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    protected void onTutorialStepHidden(Tutorial.TutorialStepId stepId, boolean cancelledLater) {
        if (contentContainer != null && !cancelledLater) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records a first-launch tutorial event once; consume also takes the pending delay.
     */
    protected void showTutorialOnce(FirstLaunchTutorial.FirstLaunchEvent event, boolean consume) {
        FirstLaunchTutorial.trackFirstLaunchEvent(event);
        if (consume) {
            FirstLaunchTutorial.consumeDelay(true);
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public int getDialogId() {
        return 2100;
    }

    /**
     * Dialog 2135 tells that the shown notebook is gone; closing it leaves the list.
     */
    @Override
    public Dialog buildDialog(int dialogId) {
        if (dialogId != 2135) {
            return super.buildDialog(dialogId);
        }
        return new AlertDialog.Builder(mActivity)
                .setMessage(R.string.notebook_no_longer_available)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                })
                .create();
    }

    protected void hideKeyboard() {
        if (mActivity == null || rootView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }
}

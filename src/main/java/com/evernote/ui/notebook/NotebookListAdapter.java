/*
 * Turns the rows of the cursor held in a NotebookListResult into notebook list rows for an adapter
 * view, with section headers, foldable stack headers, a recent block and a footer. getView
 * positions the cursor and dispatches on column 0 to getNotebookView or getSharedNotebookView.
 * Both call getItemView to pick or inflate a layout, then bind names, counts, sync progress,
 * presence avatars, offline switches or notification toggles according to fragment.selectionMode.
 * NotebookFragment holds the shared state: stackNames for folded stacks, subscription and
 * selection overrides, and a per-guid cache of notebook sizes. Sizes, avatars and trash counts
 * load in the background, and a size result is dropped when its row has since been rebound to
 * another notebook. swapCursor replaces and closes the cursor under a lock and recomputes the view
 * type count.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.notebook.NotebookListDao.NotebookListItem;
import com.evernote.ui.notebook.NotebookListDao.NotebookListResult;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.ui.widget.ViewPresenceLayout;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;

import app.component.ComponentFinder;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import io.reactivex.observers.DisposableObserver;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;
import model.codes.SharePrivilege;
import model.codes.NotificationLevel;
import app.state.TextStore;
import app.scan.ContextUtilsKt;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the owner of each row's ViewPresenceLayout in getView; buildAllViewersDialog
 * reads the layout stored in lastClickedPresenceLayout.
 */
public class NotebookListAdapter extends BaseAdapter implements ViewPresenceLayout.PresenceOwner {

    protected static final TagLogger log = TagLogger.forTag(NotebookListAdapter.class.getSimpleName());
    /**
     * At least one thread, even if availableProcessors reports zero.
     */
    private static final int corePoolSize = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    /**
     * Static, so the executor of every adapter instance drains this same unbounded queue; with an
     * unbounded queue the pool never grows beyond its core size.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    /**
     * Taken only by swapCursor, so closing the old cursor and installing the new one happen as one
     * step against concurrent swaps.
     */
    private final Object cursorLock = new Object();
    /**
     * Runs the avatar lookups started by bindPresence; core and maximum size are equal, and the
     * constructor lets core threads end after one idle second so an idle adapter holds no threads.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 1, keepAliveUnit, workQueue);
    /**
     * Pixel value read from a dimension resource; used only as the width threshold for
     * isWideScreen.
     */
    private int headerMargin;
    private LayoutInflater inflater;
    private PluralFormatter pluralsHelper;
    private String notifyOffLabel;
    private String notifyOnLabel;
    private int activeTextColor;
    private int inactiveTextColor;
    /**
     * True only on tablets in landscape; user names are hidden while it is set.
     */
    private boolean isLandscape;
    private boolean isBusiness;
    private String businessName;
    /**
     * When true, getItemView builds every row with buildFilterHeaderView instead of the stack and
     * recent-block logic, and setMode uses its own view type count.
     */
    private boolean simpleMode;
    private Context context;
    /**
     * Click handler for the business footer made in createItemView; opens the note list filtered
     * by stack through the fragment.
     */
    private View.OnClickListener stackAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads column 10 of whatever row the shared cursor is on when the click arrives,
            // since the footer keeps no position of its own.
            String stackName = dataSet.cursor.getString(10);

            Intent intent = new Intent();
            intent.putExtra("NAME", stackName);
            intent.putExtra("KEY", stackName);
            intent.putExtra("FILTER_BY", 5);
            intent.putExtra("IS_BUSINESS_STACK", dataSet.businessCount > 0);
            intent.setClass(activity, CeNavigation.NoteListResolver.resolveActivityClass());
            fragment.handleFragmentAction(intent);
        }
    };
    /**
     * Attached to both the overflow icon and the stack icon in bindStackActions; the clicked
     * view's tag carries the NotebookListItem for the context menu.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookListItem notebookListItem = (NotebookListItem) v.getTag();
            listPageFragment.showNotebookContextMenu(notebookListItem);
        }
    };
    /**
     * Returning true consumes long presses on rows and stack headers so they trigger nothing
     * further.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };
    /**
     * Each row is tagged with its NotebookListItem when bound; the fragment decides what opening
     * it means.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookListItem notebookListItem = (NotebookListItem) v.getTag();
            listPageFragment.handleNotebookClick(notebookListItem);
        }
    };
    /**
     * Folds or unfolds a stack: the clicked header or checkbox is tagged with an item naming the
     * stack, and toggling that name in fragment.stackNames changes how getStackView draws the
     * whole stack on the next pass.
     */
    private View.OnClickListener checkToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookListItem notebookListItem = (NotebookListItem) v.getTag();
            if (fragment.stackNames.contains(notebookListItem.stack)) {
                fragment.stackNames.remove(notebookListItem.stack);
            } else {
                fragment.stackNames.add(notebookListItem.stack);
            }
            // Rebinding is what applies the change; this adapter's override also starts a trash
            // recount.
            notifyDataSetChanged();
        }
    };
    /**
     * Bell toggle: a level stored in the fragment wins over the one read from the cursor; NONE
     * turns on NOTIFICATION and any other level unsubscribes.
     */
    private View.OnClickListener notificationToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookListItem notebookListItem = (NotebookListItem) v.getTag();
            NotificationLevel notificationLevel = fragment.getSubscriptionMode(notebookListItem.guid);
            if (notificationLevel == null) {
                notificationLevel = notebookListItem.subscriptionSettings;
            }

            if (notificationLevel == NotificationLevel.NONE) {
                NotificationLevel nextLevel = NotificationLevel.NOTIFICATION;
                fragment.setSubscriptionMode(notebookListItem.guid, nextLevel);
            } else {
                fragment.unsubscribeNotebook(notebookListItem.guid);
            }
            notifyDataSetChanged();
            fragment.refreshToolbar();
        }
    };
    /**
     * Email toggle beside the bell: revoked notebooks ignore it and a disabled digest starts the
     * digest task instead. Otherwise the level flips between EMAIL_AND_NOTIFICATION and
     * NOTIFICATION, for example NOTIFICATION becomes EMAIL_AND_NOTIFICATION, written to both the
     * item and the fragment.
     */
    private View.OnClickListener shareToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookListItem notebookListItem = (NotebookListItem) v.getTag();
            if (notebookListItem.syncMode == SharePrivilege.REVOKED) {
                return;
            }

            if (!fragment.isDigestEnabled()) {
                fragment.startDigestTask(notebookListItem);
                return;
            }
            if (notebookListItem.subscriptionSettings == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                NotificationLevel nextLevel = NotificationLevel.NOTIFICATION;
                notebookListItem.subscriptionSettings = nextLevel;
                fragment.setSubscriptionMode(notebookListItem.guid, nextLevel);
            } else {
                NotificationLevel nextLevel = NotificationLevel.EMAIL_AND_NOTIFICATION;
                notebookListItem.subscriptionSettings = nextLevel;
                fragment.setSubscriptionMode(notebookListItem.guid, nextLevel);
            }
            notifyDataSetChanged();
            fragment.refreshToolbar();
        }
    };
    /**
     * Offline switch handler; the flag passed with the guid is true for linked or business
     * notebooks.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            NotebookListItem notebookListItem = (NotebookListItem) buttonView.getTag();
            fragment.updateOfflineSelection(notebookListItem.guid, notebookListItem.isLinked || notebookListItem.isBusiness,
                    isChecked);
            fragment.refreshToolbar();
        }
    };
    /**
     * Indexed by NotificationLevel.getValue(), so the three levels used must map to 0, 1 and 2;
     * bindNotificationState takes the status text from here.
     */
    protected String[] labels;
    /**
     * Set once a NullPointerException on a MergeCursor has triggered a page refresh; swapCursor
     * clears it, so each new cursor gets at most one such refresh.
     */
    private boolean refreshedOnMergeCursor;
    /**
     * -1 means not counted yet. Volatile because each refreshTrashState thread writes it and a
     * later thread reads it; lastTrashCount serves fragmentType 2 and lastTrashCountLinked
     * fragmentType 1.
     */
    protected volatile int lastTrashCount = -1;
    protected volatile int lastTrashCountLinked = -1;
    protected EvernoteFragmentActivity activity;
    protected Account2 account;
    protected NotebookFragment fragment;
    protected NotebookListPageFragment listPageFragment;
    /**
     * Fixed at construction; getView, getItem and the row builders branch on 1, 2 and 3, and
     * getSortedItemView throws for any other value.
     */
    protected int fragmentType;
    /**
     * Set by setMode and reported by getViewTypeCount.
     */
    private int viewTypeCount;
    /**
     * Cursor plus layout facts such as hasMergedTop, stackCount and stackCounts; replaced, with
     * its cursor closed, by swapCursor.
     */
    protected NotebookListResult dataSet;
    /**
     * Set by setMode; the value 3 routes rows to getSortedItemView, other values to the
     * stack-based builders in getItemView.
     */
    private int mainFragmentType;

    private boolean isWideScreen;
    private ViewPresenceLayout lastClickedPresenceLayout;

    /**
     * Business state and simpleMode are assigned before setMode because it counts view types from
     * them. Every stack name in the initial result is added to fragment.stackNames, so those
     * stacks start folded. A background trash count starts at the end.
     */
    public NotebookListAdapter(EvernoteFragmentActivity activity, NotebookFragment fragmentIncoming,
                               NotebookListPageFragment listPageFragment, NotebookListResult dataSet,
                               int fragmentType, int mainFragmentTypeIncoming, boolean simpleMode) {
        this.activity = activity;
        pluralsHelper = ComponentFinder.INSTANCE.getFromContext(activity, PluralFormatterProvider.class).getFormatter();
        this.account = this.activity.getAccount();
        this.context = Evernote.getAppContext();
        this.fragment = fragmentIncoming;
        this.simpleMode = simpleMode;

        this.isBusiness = this.account.getAccountInfo().isBusinessUser();
        if (this.isBusiness) {
            this.businessName = this.account.getAccountInfo().getBusinessName();
        }
        this.listPageFragment = listPageFragment;
        this.fragmentType = fragmentType;
        setMode(mainFragmentTypeIncoming);
        this.dataSet = dataSet;

        // Rows are inflated through the dark theme wrapped around the activity, whatever the
        // activity's own theme is.
        inflater = SystemServices.getLayoutInflater(new ContextThemeWrapper(this.activity, R.style.Theme_Evernote_Dark));
        labels = new String[3];
        labels[NotificationLevel.NONE.getValue()] = this.activity.getString(R.string.off);
        labels[NotificationLevel.NOTIFICATION.getValue()] = this.activity.getString(R.string.notify);
        labels[NotificationLevel.EMAIL_AND_NOTIFICATION.getValue()] = this.activity.getString(R.string.notify_and_email);
        Resources res = context.getResources();
        headerMargin = (int) this.activity.getResources().getDimension(R.dimen.tag_spinner_header_dropdown_text_margin_right);
        activeTextColor = res.getColor(R.color.green);
        inactiveTextColor = res.getColor(R.color.off_white);
        notifyOffLabel = res.getString(R.string.notify_off);
        notifyOnLabel = res.getString(R.string.notify_on);
        isLandscape = ScreenUtil.isTablet2() && ActivityTracker.isLandscape(activity.getApplicationContext());

        if (dataSet.stackCounts != null) {
            fragment.stackNames.addAll(dataSet.stackCounts.keySet());
        }

        // Wide screen when the list page is wider than the header margin
        this.isWideScreen = (this.listPageFragment != null && this.listPageFragment.lastWidth > this.headerMargin);
        log.debug("NotebookListAdapter - mIsWideScreen = " + isWideScreen);
        executor.allowCoreThreadTimeOut(true);

        refreshTrashState();
    }

    /**
     * True when fragment.selectionMode equals either argument; passing one value twice tests a
     * single mode.
     */
    private boolean isFragmentMode(int fragmentType1, int fragmentType2) {
        return fragment.selectionMode == fragmentType1 || fragment.selectionMode == fragmentType2;
    }

    /**
     * Wires the overflow icon and the stack icon to the context-menu listener; the stack icon is
     * hidden but keeps its listener and tag.
     */
    private void bindStackActions(ViewGroup cell, NotebookListItem notebookListItem) {
        ImageView menuView = cell.findViewById(R.id.notebook_list_item_action_menu);
        menuView.setOnClickListener(tagClickListener);
        menuView.setTag(notebookListItem);
        ImageView shareTag = cell.findViewById(R.id.notebook_list_item_action_stack);
        shareTag.setVisibility(View.GONE);
        shareTag.setOnClickListener(tagClickListener);
        shareTag.setTag(notebookListItem);
    }

    /**
     * Resolves the same theme drawable as applyBackground and setItemBackground; the stack builder
     * picks between the two for the last row of a stack and the other rows.
     */
    private void applyCardBackground(ViewGroup rootLayout) {
        @DrawableRes int bgResId = ContextUtilsKt.resolveThemeResourceId(activity, R.attr.bgPrimaryDrawable);
        rootLayout.setBackgroundResource(bgResId);
    }

    /**
     * Replaces the header's layout params instead of editing them, so notebook_inner_div must sit
     * inside a LinearLayout; width becomes MATCH_PARENT and only the top margin, converted from dp
     * to pixels, is set. A missing header is logged and skipped.
     */
    private void setHeaderTopMargin(ViewGroup parentView, int topMarginDp) {
        View rootLytHeaderView = parentView.findViewById(R.id.notebook_inner_div);
        if (rootLytHeaderView == null) {
            log.warn("setHeaderTopMargin - rootLytHeaderView is null; aborting!");
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppHelper.dpToPx(topMarginDp), 0, 0);
        rootLytHeaderView.setLayoutParams(layoutParams);
    }

    private void setSelectedState(View itemView, boolean isSelected) {
        itemView.setSelected(isSelected);
    }

    /**
     * Example: not simple, fragmentType 1 and mainFragmentType 1 give 1 from the last else plus 1
     * for fragmentType 1, so 2; fragmentType 2 with mainFragmentType 1 gives 5. Simple mode
     * returns 1, or 2 for business accounts, before the fragmentType bump.
     */
    private void setMode(int fragmentType) {
        mainFragmentType = fragmentType;

        if (simpleMode) {
            viewTypeCount = (!isBusiness ? 1 : 2);
            return;
        }

        if (mainFragmentType == 3) {
            viewTypeCount = 2;
        } else if (this.fragmentType == 2 && mainFragmentType == 1) {
            viewTypeCount = 5;
        } else if (this.fragmentType == 3) {
            viewTypeCount = 2;
        } else {
            viewTypeCount = 1;
        }

        if (this.fragmentType == 1) {
            viewTypeCount += 1;
        }
    }

    /**
     * Sets the background of the given layout from the theme's primary background drawable.
     */
    private void applyBackground(ViewGroup rootLayout) {
        @DrawableRes int bgResId = ContextUtilsKt.resolveThemeResourceId(activity, R.attr.bgPrimaryDrawable);
        rootLayout.setBackgroundResource(bgResId);
    }

    /**
     * From API 24 every builder drops the convertView and inflates a new row, so the type checks
     * before it only matter on older releases.
     */
    private boolean supportsRecycling() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns false only for a null parent; a parent lacking the child still returns true without
     * changing anything.
     */
    private boolean setViewVisibility(ViewGroup parentView, int viewId, boolean isVisible) {
        if (parentView == null) {
            return false;
        }
        View v = parentView.findViewById(viewId);
        if (v != null) {
            v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    /**
     * Passing a false offline flag and a null item hides the download icon, progress bar, size
     * text and spacer.
     */
    private void hidePresence(ViewGroup parentView, boolean isOfflineStack) {
        updateSyncStatus(parentView, isOfflineStack, null);
    }

    /**
     * A fully downloaded offline notebook shows only the download icon. One still downloading
     * shows the progress bar and subscribes a ProgressObserver to its sync progress, first
     * disposing the item's earlier subscription so a rebound row is not fed by two observers.
     * Offline rows also show their size through bindNoteCount.
     */
    private void updateSyncStatus(ViewGroup parentView, boolean isOfflineStack, @Nullable NotebookListItem notebookListItem) {
        if (parentView == null) {
            log.warn("showOfflineStatus - parentView is null; aborting!");
            return;
        }

        ProgressBar progressBar = parentView.findViewById(R.id.col2_progress_indicator);
        setViewVisibility(parentView, R.id.col2_download_status, (isOfflineStack && (notebookListItem == null || notebookListItem.isDownloaded)));

        if (isOfflineStack && notebookListItem != null && !notebookListItem.isDownloaded) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (notebookListItem.disposable != null) {
                if (!notebookListItem.disposable.isDisposed()) {
                    notebookListItem.disposable.dispose();
                }
            }

            // The disposable is kept on the item so the next bind of the same item can dispose it;
            // the observer also disposes itself when its progress bar leaves the window.
            notebookListItem.disposable = account.getNotebookProvider().getSyncProgress(notebookListItem.guid, notebookListItem.isLinked || notebookListItem.isBusiness)
                    .subscribeWith(new ProgressObserver((ImageView) parentView.findViewById(R.id.col2_download_status), progressBar));
        } else if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // bindNoteCount dereferences the item, so a true offline flag needs a non-null item.
        if (isOfflineStack) {
            bindNoteCount(parentView, notebookListItem);
        }

        setViewVisibility(parentView, R.id.col2_solid_element_count, isOfflineStack);
        setViewVisibility(parentView, R.id.col2_space_view, isOfflineStack);
    }

    /**
     * The size text comes from the fragment's per-guid cache when present (-1 means absent);
     * otherwise a background task asks the notebook provider, caches the answer and shows it.
     * Personal notebooks are always looked up; linked or business ones only when syncMode is
     * neither NONE nor REVOKED, and their text otherwise stays invisible.
     */
    private void bindNoteCount(ViewGroup parentView, NotebookListItem notebookListItem) {
        final TextView noteCountView = parentView.findViewById(R.id.col2_solid_element_count);
        // INVISIBLE rather than GONE keeps the column width while the size loads.
        noteCountView.setVisibility(View.INVISIBLE);
        final String guid = notebookListItem.guid;
        long notebookSize = fragment.getSyncTime(guid);
        if (notebookSize != -1) {
            noteCountView.setText(formatFileSize(notebookSize));
            noteCountView.setVisibility(View.VISIBLE);
            return;
        }
        final boolean sharedOrLoaded = notebookListItem.isLinked || notebookListItem.isBusiness;
        final boolean needNoteCount = !sharedOrLoaded || (notebookListItem.syncMode != SharePrivilege.NONE && notebookListItem.syncMode != SharePrivilege.REVOKED);
        // A weak reference lets the row be collected if it is discarded before the task finishes.
        final WeakReference<TextView> noteCountViewRef = new WeakReference<TextView>(noteCountView);
        if (needNoteCount) {
            // complete() compares this guid tag with the view's current tag; if the row was
            // rebound to another notebook meanwhile, the late result is dropped.
            noteCountView.setTag(guid);
            GenericAsyncTask<Void> notebookNoteCountTask = new GenericAsyncTask<Void>(new Task<Void>() {
                long count;

                @Override
                public Void call() throws Exception {
                    long notebookSize = fragment.getSyncTime(guid);
                    if (notebookSize != -1) {
                        count = notebookSize;
                    }
                    count = account.getNotebookProvider().getNotebookSize(guid, sharedOrLoaded);
                    return null;
                }

                @Override
                public void complete(Exception e, Void aVoid) {
                    if (e != null) {
                        log.error("", e);
                        return;
                    }
                    // A size of -1 from the provider is neither cached nor shown.
                    if (count != -1) {
                        fragment.putSyncTime(guid, count);
                        TextView countView = noteCountViewRef.get();
                        if (countView != null && guid.equals(countView.getTag())) {
                            countView.setText(formatFileSize(count));
                            countView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void cancel() {
                }
            });
            notebookNoteCountTask.execute();
        }
    }

    /**
     * Shows the notebook's user name only when it is non-empty and the screen is not a landscape
     * tablet; a null view is ignored.
     */
    private void bindUserName(@Nullable TextView userNameView, NotebookListItem notebookItem,
                              boolean fromAll, @Nullable TextView lastUpdatedView) {
        if (userNameView == null) {
            return;
        }

        if (!TextUtils.isEmpty(notebookItem.userName) && !isLandscape) {
            userNameView.setText(notebookItem.userName);
            userNameView.setVisibility(View.VISIBLE);

            if (fromAll && lastUpdatedView != null) {
                lastUpdatedView.setText(lastUpdatedView.getText());
            }
        } else {
            userNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Row builder for simple mode. Non-business accounts get plain item rows. Business accounts
     * get a section header on the first row and wherever column 0 changes to or from 3, titled
     * with the notebooks string for types 1 and 2 and the business name otherwise. Returns null if
     * the cursor cannot reach a needed position.
     */
    private ViewGroup buildFilterHeaderView(@Nullable ViewGroup view, Cursor cursor, int position, ViewGroup parent) {
        if (!cursor.moveToPosition(position)) {
            log.error("applyFilterHeaders - cursor could not be moved to pos: " + position);
            return null;
        }

        if (!isBusiness) {

            if (view != null) {
                NotebookListItem tag = (NotebookListItem) view.getTag();
                // A recycled row whose nbOrder differs from the current layout set is discarded;
                // with the extra view type off only nbOrder 0 passes.
                if (tag.nbOrder != (supportsExtraViewType() ? 1 : 0)) {
                    view = null;
                }
                if (isRecycleMismatch(tag)) {
                    view = null;
                }
            }

            // recycled views are not reused on API 24+
            if (supportsRecycling()) {
                view = null;
            }

            if (view == null) {
                NotebookListItem notebookListItem = new NotebookListItem();
                view = createItemView(false, position, notebookListItem, parent);
                view.setTag(notebookListItem);
            }
            return view;
        }

        boolean isFirst = cursor.isFirst();
        boolean isLast = cursor.isLast();

        int type = cursor.getInt(0);

        boolean isSectionHeader = false;

        if (!isFirst) { // not the first item
            int posPrev = position - 1;
            if (!cursor.moveToPosition(posPrev)) {
                log.error("cursor could not be moved to prev-pos:" + posPrev);
                return null;
            }

            final int prevType = cursor.getInt(0);
            // Example: column 0 values 2, 2, 3, 1 give headers at positions 0, 2 and 3, while a
            // change from 1 to 2 alone gives none.
            if (prevType != type && (prevType == 3 || type == 3)) {
                isSectionHeader = true;
            }
        } else { // first item is always a section header
            isSectionHeader = true;
        }

        if (!isLast) { // not the last item
            int posNext = position + 1;
            if (!cursor.moveToPosition(posNext)) {
                log.error("cursor could not be moved to next-pos:" + posNext);
                return null;
            }
            cursor.getInt(0);
        }

        // move back to current position
        if (!cursor.moveToPosition(position)) {
            log.error("cursor could not be moved to pos-again:" + position);
            return null;
        }

        if (view != null) {

            // compute section header ui
            NotebookListItem tag = (NotebookListItem) view.getTag();
            if (tag.nbOrder != (supportsExtraViewType() ? 1 : 0)) {
                view = null;
            }

            // Header rows are reused only if they were inflated as headers for the same
            // selectionMode (itemType 7, 9 or 8, as set in createItemView); other rows go through
            // isRecycleMismatch.
            if (isSectionHeader) {
                if (fragment.selectionMode == 0) {
                    if (tag.itemType == 7) {
                        tag.reset();
                    } else {
                        view = null;
                    }
                } else if (fragment.selectionMode == 1) {
                    if (tag.itemType == 9) {
                        tag.reset();
                    } else {
                        view = null;
                    }
                } else if (fragment.selectionMode == 2) {
                    if (tag.itemType == 8) {
                        tag.reset();
                    } else {
                        view = null;
                    }
                }
            } else {
                if (isRecycleMismatch(tag)) {
                    view = null;
                }
            }
        }

        // recycled views are not reused on API 24+
        if (supportsRecycling()) {
            view = null;
        }

        if (view == null) {
            NotebookListItem notebookListItem = new NotebookListItem();
            view = createItemView(isSectionHeader, position, notebookListItem, parent);
            view.setTag(notebookListItem);
        }

        // apply section header's title
        if (isSectionHeader) {
            String title;
            switch (type) {
                case 1:
                case 2:
                    title = context.getString(R.string.notebooks);
                    break;
                default:
                    title = businessName;
                    break;
            }

            TextView textView = view.findViewById(R.id.col1_primary_element_txt);
            if (textView != null) {
                textView.setText(title);
                // A positive test preference sets the label size to its value plus 10; otherwise
                // tablets use 16.
                if (PrefKeys.TestPrefKeys.overrideSectionLabelSize.getValue() > 0) {
                    textView.setTextSize(PrefKeys.TestPrefKeys.overrideSectionLabelSize.getValue() + 10);
                } else if (ScreenUtil.isTablet2()) {
                    textView.setTextSize(16f);
                }
            }
        }
        return view;
    }

    /**
     * Counts trashed notes on a new thread and repaints only when the count crosses between zero
     * and non-zero. Example: from the initial -1, a count of 0 keeps the state and a count of 4
     * repaints; a later change from 4 to 2 does not. Nothing runs while the fragment's action mode
     * is started, or for fragmentType 3.
     */
    private void refreshTrashState() {
        if (fragment.isActionModeStarted()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sameState = true;
                if (fragmentType == 2) {
                    int count = account.getSearchHelper().countTrashedNotes(false);
                    if (count != lastTrashCount) {
                        sameState = ((count > 0 && lastTrashCount > 0) || (count == 0 && lastTrashCount <= 0));
                        lastTrashCount = count;
                    }
                } else if (fragmentType == 1) {
                    int count = account.getSearchHelper().countTrashedNotes(true);
                    if (count != lastTrashCountLinked) {
                        sameState = ((count > 0 && lastTrashCountLinked > 0) || (count == 0 && lastTrashCountLinked <= 0));
                        lastTrashCountLinked = count;
                    }
                }
                if (!sameState) {
                    log.debug("Trash state changed, repaint notebook list");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the superclass directly, so the repaint skips this adapter's
                            // notifyDataSetChanged, which would start another trash count.
                            NotebookListAdapter.super.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * The bell icon and status text follow the item's level, the text coming from labels. The
     * email label and its spacer show only when notifications are on and showOptions is set:
     * notifyOnLabel in the active color for EMAIL_AND_NOTIFICATION, notifyOffLabel in the inactive
     * color otherwise.
     */
    private void bindNotificationState(ViewGroup parentView, NotebookListItem notebookListItem, boolean showOptions) {
        ImageView notification = parentView.findViewById(R.id.col2_notification_tag);
        TextView status = parentView.findViewById(R.id.col2_notification_status);
        TextView fitTextView = parentView.findViewById(R.id.col2_notification_view_arrow_label);
        TextView fitTextViewSpace = parentView.findViewById(R.id.col2_notification_view_arrow_label_spacer);

        notification.setOnClickListener(notificationToggleListener);
        notification.setTag(notebookListItem);
        NotificationLevel currentLevel = notebookListItem.subscriptionSettings;
        if (currentLevel == NotificationLevel.NONE) {
            notification.setImageResource(R.drawable.ic_notification_off_24dp);

            status.setTextColor(inactiveTextColor);

            // Hide email options
            fitTextView.setVisibility(View.GONE);
            fitTextViewSpace.setVisibility(View.GONE);
        } else {
            notification.setImageResource(R.drawable.ic_notification_on_24dp);

            status.setTextColor(activeTextColor);
            if (showOptions) {
                fitTextView.setVisibility(View.VISIBLE);
                fitTextViewSpace.setVisibility(View.VISIBLE);

                if (currentLevel == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                    fitTextView.setText(notifyOnLabel);
                    fitTextView.setTextColor(activeTextColor);
                    fitTextViewSpace.setTextColor(activeTextColor);
                } else {
                    fitTextView.setText(notifyOffLabel);
                    fitTextView.setTextColor(inactiveTextColor);
                    fitTextViewSpace.setTextColor(inactiveTextColor);
                }

                fitTextView.setTag(notebookListItem);
                fitTextView.setOnClickListener(shareToggleListener);
                fitTextViewSpace.setTag(notebookListItem);
                fitTextViewSpace.setOnClickListener(shareToggleListener);
            } else {
                fitTextView.setVisibility(View.GONE);
                fitTextViewSpace.setVisibility(View.GONE);
            }
        }
        status.setText(labels[currentLevel.getValue()]);
    }

    /**
     * True when the recycled tag's itemType is not the plain-item type of the current
     * selectionMode (1, 3 or 2 for modes 0, 1 and 2). On a match it resets the tag as a side
     * effect so the caller can refill it; any other mode returns false.
     */
    private boolean isRecycleMismatch(NotebookListItem tag) {
        if (fragment.selectionMode == 0) {
            if (tag.itemType != 1) {
                return true;
            } else {
                tag.reset();
            }
        } else if (fragment.selectionMode == 1) {
            if (tag.itemType != 3) {
                return true;
            } else {
                tag.reset();
            }
        } else if (fragment.selectionMode == 2) {
            if (tag.itemType != 2) {
                return true;
            } else {
                tag.reset();
            }
        }
        return false;
    }

    /**
     * Binds a personal notebook row: populateListItem fills the row's tag from the cursor, then a
     * subscription level held by the fragment replaces the cursor's. Mode 0 adds menu actions,
     * sync status and click handlers, mode 1 an offline switch and size, mode 2 the notification
     * controls. When getItemView yields null the convertView is handed back unchanged.
     */
    private View getNotebookView(View convertView, Cursor cursor, int position, ViewGroup parent, boolean afterMerge) {
        ViewGroup rootView = getItemView((ViewGroup) convertView, cursor, position, parent, true);
        if (rootView == null) {
            return convertView;
        }

        NotebookListItem listItem = (NotebookListItem) rootView.getTag();
        NotebookListItem notebookItem = account.getNotebookProvider().populateListItem(cursor, listItem, afterMerge);
        NotificationLevel appliedNotification = fragment.getSubscriptionMode(notebookItem.guid);
        if (appliedNotification != null) {
            notebookItem.subscriptionSettings = appliedNotification;
        }

        applyIndent(rootView, notebookItem);

        // When the populated item is flagged isSelected and its stack is in fragment.stackNames,
        // the row is returned as getItemView built it, without notebook binding.
        if (notebookItem.isSelected && fragment.stackNames.contains(notebookItem.stack)) {
            return rootView;
        }
        TextView text = ((TextView) rootView.findViewById(androidx.media.R.id.title));
        text.setText(notebookItem.name);

        // Checked when syncMode is ALL unless the fragment holds a choice for this guid; revoked
        // notebooks stay unchecked.
        boolean isChecked = false;
        if (notebookItem.syncMode != SharePrivilege.REVOKED) {
            isChecked = (notebookItem.syncMode == SharePrivilege.ALL);
            Boolean temp = fragment.getSelectionValue(notebookItem.guid, true);
            if (temp != null) {
                isChecked = temp;
            }
        }

        // note count
        TextView count = rootView.findViewById(R.id.col1_secondary_element_txt);
        if (isFragmentMode(0, 1)) {
            TextView fromTextView = rootView.findViewById(R.id.col1_secondary_element_icon);
            if (fromTextView != null) {
                if (ScreenUtil.isTablet2()) {
                    fromTextView.setTextSize(16f);
                }
                bindUserName(fromTextView, notebookItem, false, count);
            }
            if (count != null) {
                count.setText(Integer.toString(cursor.getInt(3)));
                count.setVisibility(View.VISIBLE);
            }
            bindPresence(notebookItem, rootView, false);
        }

        if (isFilterType(0)) {
            bindStackActions(rootView, notebookItem);
            updateSyncStatus(rootView, notebookItem.syncMode == SharePrivilege.ALL, notebookItem);
            rootView.setOnClickListener(itemClickListener);
            rootView.setOnLongClickListener(longClickListener);
        } else if (isFilterType(1)) {
            hidePresence(rootView, false);
            SwitchCompatFix enableDisableSwitch = rootView.findViewById(R.id.col2_switch);
            enableDisableSwitch.setTag(notebookItem);
            // Detaching the listener before setting the state keeps a rebind from reporting a
            // toggle to the fragment; it is reattached only for notebooks that are not revoked,
            // whose switch stays disabled.
            enableDisableSwitch.setOnCheckedChangeListener(null);
            if (notebookItem.syncMode != SharePrivilege.REVOKED) {
                enableDisableSwitch.setEnabled(true);
                enableDisableSwitch.setCheckedDontNotify(isChecked);
                enableDisableSwitch.setOnCheckedChangeListener(checkedChangeListener);
            } else {
                enableDisableSwitch.setEnabled(false);
            }
            bindNoteCount(rootView, notebookItem);
        } else if (isFilterType(2)) {
            // Email options are offered only for rows whose column 0 is 3.
            bindNotificationState(rootView, notebookItem, cursor.getInt(0) == 3);
            hidePresence(rootView, false);
        }

        // The item's isPartial is compared with the pending notebook's; getSharedNotebookView
        // passes afterMerge in this slot instead.
        updateSelection(rootView, notebookItem.guid, notebookItem.isPartial);

        return rootView;
    }

    /**
     * Binds a shared or business notebook row through populateLinkedItem. In selectionMode 2
     * before the merged range, column 0 value 1 yields an empty business_dummy row. A
     * NullPointerException while reading from a MergeCursor is absorbed: the page is refreshed
     * once per cursor and a bare View tagged Boolean.FALSE is returned; with any other cursor it
     * is rethrown.
     */
    private View getSharedNotebookView(View convertView, Cursor cursor, int position, ViewGroup parent, boolean afterMerge) {
        try {
            // A bare View tagged Boolean.FALSE by the exception path is never reused.
            if (convertView != null && convertView.getTag() instanceof Boolean && !(Boolean) convertView.getTag()) {
                convertView = null;
            }
            final int type = cursor.getInt(0);

            if (!afterMerge && isFilterType(2) && type == 1) {
                NotebookListItem notebookListItem = new NotebookListItem();
                ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.business_dummy, parent, false);
                notebookListItem.isPersonal = true;
                notebookListItem.itemType = 4;
                rootView.setTag(notebookListItem);
                return rootView;
            }

            ViewGroup rootView = getItemView((ViewGroup) convertView, cursor, position, parent, false);
            if (rootView == null) {
                return convertView;
            }

            NotebookListItem listItem = (NotebookListItem) rootView.getTag();
            NotebookListItem notebookItem = account.getNotebookProvider().populateLinkedItem(cursor, listItem, afterMerge);
            NotificationLevel appliedNotification = fragment.getSubscriptionMode(notebookItem.guid);
            if (appliedNotification != null) {
                notebookItem.subscriptionSettings = appliedNotification;
            }

            applyIndent(rootView, notebookItem);

            if (notebookItem.isSelected && fragment.stackNames.contains(notebookItem.stack)) {
                return rootView;
            }

            boolean isChecked;
            boolean isDisabled = false;
            // Column 0 value 1 takes the checked state from isOffline; other values from syncMode
            // ALL, with REVOKED disabling the switch. A choice held by the fragment overrides
            // either.
            if (type == 1) {
                isChecked = notebookItem.isOffline;
            } else {
                isChecked = notebookItem.syncMode == SharePrivilege.ALL;
                isDisabled = (notebookItem.syncMode == SharePrivilege.REVOKED);
            }

            Boolean override = fragment.getSelectionValue(notebookItem.guid, notebookItem.isLinked);
            if (override != null) {
                isChecked = override;
            }

            TextView nameText = ((TextView) rootView.findViewById(androidx.media.R.id.title));
            TextView lastUpdatedView = rootView.findViewById(R.id.col1_secondary_element_txt);

            nameText.setText(notebookItem.name);
            // The notebook whose guid equals TextStore's value is drawn in current_notebook_text;
            // every other row is reset to the title color, which a recycled row needs.
            if (notebookItem.guid.equals(TextStore.INSTANCE.getValue())) {
                nameText.setTextColor(nameText.getResources().getColor(R.color.current_notebook_text));
            } else {
                nameText.setTextColor(nameText.getResources().getColor(R.color.action_bar_title_text_color));
            }

            String count = "";
            TextView userNameView = null;
            if (afterMerge || isFragmentMode(0, 1)) {
                if (isFilterType(0)) {
                    bindStackActions(rootView, notebookItem);
                }

                // Linked notebooks whose syncMode is neither ALL nor META show the noAccess text
                // instead of a count and skip presence.
                if (notebookItem.isLinked && notebookItem.syncMode != SharePrivilege.ALL && notebookItem.syncMode != SharePrivilege.META) {
                    count = context.getResources().getString(R.string.noAccess);
                } else {
                    count = Integer.toString(cursor.getInt(3));
                    // The stack icon may be hidden for column 0 value 1 when published, or for
                    // value 2.
                    bindPresence(notebookItem, rootView, type == 1 && notebookItem.isPublished || type == 2);
                }

                if (lastUpdatedView != null) {
                    lastUpdatedView.setText(count);
                }

                if (fragment.selectionMode == 1) {
                    hidePresence(rootView, false);
                } else if (!notebookItem.isLinked) {
                    updateSyncStatus(rootView, notebookItem.isOffline, notebookItem);
                } else {
                    updateSyncStatus(rootView, notebookItem.syncMode == SharePrivilege.ALL, notebookItem);
                }

                userNameView = rootView.findViewById(R.id.col1_secondary_element_icon);
                if (ScreenUtil.isTablet2()) {
                    userNameView.setTextSize(16f);
                }
            }

            if (isFilterType(0) || afterMerge) {
                if (userNameView != null) {
                    if (!TextUtils.isEmpty(notebookItem.userName) && !isLandscape) {
                        userNameView.setText(notebookItem.userName);
                        userNameView.setVisibility(View.VISIBLE);
                    } else {
                        userNameView.setVisibility(View.GONE);
                    }
                }

                bindUserName(userNameView, notebookItem, true, lastUpdatedView);
                rootView.setOnClickListener(itemClickListener);
                rootView.setOnLongClickListener(longClickListener);
            } else if (fragment.selectionMode == 1) {
                SwitchCompatFix enableDisableSwitch = rootView.findViewById(R.id.col2_switch);
                enableDisableSwitch.setTag(notebookItem);
                enableDisableSwitch.setOnCheckedChangeListener(null);
                if (!isDisabled) {
                    enableDisableSwitch.setEnabled(true);
                    enableDisableSwitch.setCheckedDontNotify(isChecked);
                    enableDisableSwitch.setOnCheckedChangeListener(checkedChangeListener);
                } else {
                    enableDisableSwitch.setEnabled(false);
                }
                bindUserName(userNameView, notebookItem, false, lastUpdatedView);
                bindNoteCount(rootView, notebookItem);
            } else if (fragment.selectionMode == 2) {
                hidePresence(rootView, false);
                bindNotificationState(rootView, notebookItem, type == 3);
            }

            updateSelection(rootView, notebookItem.guid, afterMerge);
            return rootView;
        } catch (NullPointerException npe) {
            if (dataSet.cursor instanceof MergeCursor) {
                if (!refreshedOnMergeCursor) {
                    refreshedOnMergeCursor = true;
                    listPageFragment.refresh();
                }
                View rootView = new View(activity);
                rootView.setTag(Boolean.FALSE);
                return rootView;
            } else {
                throw npe;
            }
        }
    }

    /**
     * Shows recent editors' avatars when a note changed within the DAO cache TTL or the
     * fake-presence test preference is on; otherwise hides the layout and, if showNotShared is
     * set, the stack icon. Avatars load on the adapter's executor.
     */
    private void bindPresence(final NotebookListItem notebookItem, final ViewGroup rootView, final boolean showNotShared) {
        final ViewPresenceLayout presenceLayout = rootView.findViewById(R.id.presence_layout);
        if (presenceLayout == null) {
            log.warn("fillPresenceView - presenceLayout is null; aborting");
            return;
        }

        boolean showSharingIcon = PrefKeys.TestPrefKeys.testFakeViewPresence.getValue() ||
                notebookItem.lastNoteChangeDate > System.currentTimeMillis() - NotebookListDao.getCacheTtl();

        if (!showSharingIcon) {
            if (showNotShared) {
                hideSharingIcon(rootView);
            }
            presenceLayout.setVisibility(View.GONE);
            return;
        }

        final Task<Map<Integer, AvatarEntry>> task = new Task<Map<Integer, AvatarEntry>>() {

            @Override
            public Map<Integer, AvatarEntry> call() throws Exception {
                return account.getNotebookProvider().getNotebookAvatars(rootView.getContext(), notebookItem.guid, true);
            }

            @Override
            public void complete(Exception exception, Map<Integer, AvatarEntry> data) {
                if (exception != null) {
                    log.error("fillPresenceView - error in getRecentNoteEditors: ", exception);
                    return;
                }

                if (data == null) {
                    log.warn("fillPresenceView - data is null; aborting");
                    return;
                }

                if (data.size() > 0) {
                    int individualWidth = (int) activity.getResources().getDimension(R.dimen
                            .presence_view_height);

                    // Example: one avatar gives one presence height plus one shared-icon width;
                    // three avatars give two of each, matching the two-avatar limit set in
                    // getView.
                    int width = (data.size() == 1 ? individualWidth : (individualWidth * 2));
                    width += (int) activity.getResources().getDimension(R.dimen.shared_icon_width)
                            * Math.min(2, data.size());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                            individualWidth);
                    presenceLayout.setLayoutParams(params);
                    presenceLayout.setViewers(data);
                    presenceLayout.setVisibility(View.VISIBLE);
                } else {
                    presenceLayout.setVisibility(View.GONE);
                    if (showNotShared) {
                        hideSharingIcon(rootView);
                    }
                }
            }

            @Override
            public void cancel() {

            }
        };

        final GenericAsyncTask<Map<Integer, AvatarEntry>> presenceTask =
                new GenericAsyncTask<>(task);
        presenceTask.executeOn(executor);
    }

    /**
     * Only selectionMode 0 changes selection: the row, or its col_layout child when present, is
     * selected when the fragment allows it and the pending notebook has this guid and the same
     * isPartial flag; other modes leave the previous state.
     */
    private void updateSelection(ViewGroup rootView, String guid, boolean isPartial) {
        View selectionView = rootView;
        View cl = rootView.findViewById(R.id.col_layout);
        if (cl != null) {
            selectionView = cl;
        }
        if (fragment.selectionMode == 0) {
            NotebookListItem item = fragment.getPendingNotebook();
            if (fragment.isSelectedStateEnabled() && guid != null && item != null && guid.equals(item.guid) && item.isPartial == isPartial) {
                setSelectedState(selectionView, true);
            } else {
                setSelectedState(selectionView, false);
            }
        }
    }

    /**
     * Walks at most five ancestors up from the presence layout and returns the first
     * NotebookListItem tag found, or null.
     */
    private NotebookListItem findItemInfo(ViewPresenceLayout presenceLayout) {
        View iteratingView = null;
        ViewParent iteratingParent = null;
        iteratingParent = presenceLayout.getParent();
        for (int i = 0; i < 5; i++) {
            if (iteratingParent == null || !(iteratingParent instanceof View)) {
                return null;
            }
            iteratingView = (View) iteratingParent;
            if (iteratingView.getTag() instanceof NotebookListItem) {
                return (NotebookListItem) (iteratingView.getTag());
            }
            iteratingParent = iteratingParent.getParent();
        }
        return null;
    }

    /**
     * Builds rows without a stack name outside mainFragmentType 3. In mainFragmentType 1 with
     * stacks, column 0 types 1 and 2 first try getStackView, and a cursor failure there yields
     * null. Otherwise a recycled row is kept only if its nbOrder and itemType match, then gets the
     * card background.
     */
    private ViewGroup getNonOwnerSortedViewItem(ViewGroup view, Cursor cursor, int position, ViewGroup parent) {
        int type = cursor.getInt(0);

        if (mainFragmentType == 1 && dataSet.stackCount > 0 &&
                (type == 1 || type == 2)) {
            ViewGroup stackView = null;
            try {
                stackView = getStackView(view, cursor, position, parent, false);
            } catch (RuntimeException e) {
                log.error("getNonOwnerSortedViewItem - exception thrown: ", e);
                return null;
            }

            if (stackView != null) {
                return stackView;
            }
        }

        if (view != null) {
            NotebookListItem tag = (NotebookListItem) view.getTag();

            if (tag.nbOrder != (supportsExtraViewType() ? 1 : 0)) {
                view = null;
            }

            if (isRecycleMismatch(tag)) {
                view = null;
            }
        }

        // recycled views are not reused on API 24+
        if (supportsRecycling()) {
            view = null;
        }

        if (view == null) {
            NotebookListItem notebookListItem = new NotebookListItem();
            view = createItemView(false, position, notebookListItem, parent);
            view.setTag(notebookListItem);
        }

        ViewGroup layout = view.findViewById(R.id.col_layout);
        if (layout != null) {
            applyCardBackground(layout);
        }

        return view;
    }

    /**
     * Row builder for mainFragmentType 3, where column 4 holds the stack title. A header starts at
     * the first row, at position 3 when the result has a merged top block, or where the title
     * differs from the previous row; a null title falls back to the linked, personal or pinned
     * string for column 0 values 1, 2 or 3.
     */
    private ViewGroup getSortedItemView(ViewGroup view, Cursor cursor, int position, ViewGroup parent) {
        // check if the current position is the first or last
        boolean isFirst = cursor.isFirst();
        boolean isLast = cursor.isLast();

        // A personal list can end before the cursor does, so dataSet's last position also counts
        // as last.
        if (!isLast && fragmentType == 1 && dataSet.isLastPosition(position)) {
            isLast = true;
        }

        int type = cursor.getInt(0);
        boolean isSectionHeader = false;

        if (dataSet.hasMergedTop && position == 3) {
            isSectionHeader = true;
        }

        String curStackTitle;

        // Every supported fragmentType reads column 4; any other value throws.
        switch (fragmentType) {
            case 2:
            case 3:
                curStackTitle = cursor.getString(4);
                break;
            case 1:
                curStackTitle = cursor.getString(4);
                break;
            default:
                throw new RuntimeException("not handled");
        }

        if (!isSectionHeader) {

            if (isFirst && isLast) { // first and last item is always a stack header and there is just one item
                isSectionHeader = true;
            } else if (isFirst) { // first item is always a stack header
                isSectionHeader = true;
            } else { // check for a difference in stack name with previous item
                int posPrev = position - 1;
                if (!cursor.moveToPosition(posPrev)) {
                    log.error("cursor could not be moved to prev-pos:" + posPrev);
                    return null;
                }

                String currentStack = null;

                switch (fragmentType) {
                    case 3:
                        currentStack = cursor.getString(4);
                        break;
                    case 2:
                        currentStack = cursor.getString(4);
                        break;
                    case 1:
                        currentStack = cursor.getString(4);
                        break;
                }

                // Example: titles A, A, B put headers at positions 0 and 2; TextUtils.equals
                // treats two nulls as equal.
                if (!TextUtils.equals(currentStack, curStackTitle)) {
                    isSectionHeader = true;
                }
            }
        }

        if (!isLast) { // not the last item
            int posNext = position + 1;
            if (!cursor.moveToPosition(posNext)) {
                log.error("cursor could not be moved to next-pos:" + posNext);
                return null;
            }

            String nextStack = null;
            switch (fragmentType) {
                case 3:
                    nextStack = cursor.getString(4);
                    break;
                case 2:
                    nextStack = cursor.getString(4);
                    break;
                case 1:
                    nextStack = cursor.getString(4);
                    break;
            }
            boolean isNextStack = TextUtils.equals(nextStack, curStackTitle);
        }

        // move back to current position
        if (!cursor.moveToPosition(position)) {
            log.error("cursor could not be moved to pos-again:" + position);
            return null;
        }

        NotebookListItem tag = null;

        if (view != null) {
            // compute section header ui
            tag = (NotebookListItem) view.getTag();

            // Matching tags are not reset inside these checks; the single reset below covers any
            // kept view.
            if (isSectionHeader) {
                if (fragment.selectionMode == 0) {
                    if (tag.itemType != 7) {
                        view = null;
                    }
                } else if (fragment.selectionMode == 1) {
                    if (tag.itemType != 9) {
                        view = null;
                    }
                } else if (fragment.selectionMode == 2) {
                    if (tag.itemType != 8) {
                        view = null;
                    }
                }
            } else {
                if (fragment.selectionMode == 0) {
                    if (tag.itemType != 1) {
                        view = null;
                    }
                } else if (fragment.selectionMode == 1) {
                    if (tag.itemType != 3) {
                        view = null;
                    }
                } else if (fragment.selectionMode == 2) {
                    if (tag.itemType != 2) {
                        view = null;
                    }
                }
            }
        }

        // recycled views are not reused on API 24+
        if (supportsRecycling()) {
            view = null;
        }

        if (view == null) {
            NotebookListItem notebookListItem = new NotebookListItem();
            view = createItemView(isSectionHeader, position, notebookListItem, parent);
            view.setTag(notebookListItem);
        } else {
            if (tag == null) {
                tag = (NotebookListItem) view.getTag();
            }
            tag.reset();
            view.setTag(tag);
        }

        if (isSectionHeader) {
            String title = null;

            title = curStackTitle;

            if (title == null) {
                switch (type) {
                    case 1:
                        title = activity.getResources().getString(R.string.linked_notebook_header);
                        break;
                    case 2:
                        title = activity.getResources().getString(R.string.notebooks_header);
                        break;
                    case 3:
                        title = activity.getResources().getString(R.string.pinned_notebooks);
                        break;
                }
            }

            TextView textView = view.findViewById(R.id.col1_primary_element_txt);
            if (textView != null) {
                textView.setText(title.toUpperCase());

                if (PrefKeys.TestPrefKeys.overrideSectionLabelSize.getValue() > 0) {
                    textView.setTextSize(PrefKeys.TestPrefKeys.overrideSectionLabelSize.getValue() + 10);
                } else if (ScreenUtil.isTablet2()) {
                    textView.setTextSize(16f);
                }
            }
        }

        ViewGroup layout = view.findViewById(R.id.col_layout);
        if (layout != null) {
            applyCardBackground(layout);
        }

        return view;
    }

    /**
     * Example: 900 gives a byte string, 1536 gives 1 through file_size_kb, and 5,000,000 gives 4
     * through file_size_mb because integer division truncates.
     */
    private String formatFileSize(long size) {
        if (size == 0) {
            return context.getString(R.string.file_size_b, 0);
        }
        if (size < 1024) {
            return context.getString(R.string.file_size_b, (int) size);
        }
        if (size < 1024 * 1024) {
            int numKB = (int) size / 1024;
            if (numKB == 0) {
                numKB = 1;
            }
            return context.getString(R.string.file_size_kb, numKB);
        }
        int numMB = (int) (size / (1024 * 1024));
        if (numMB == 0) {
            numMB = 1;
        }
        return context.getString(R.string.file_size_mb, numMB);
    }

    /**
     * Groups notebooks by the stack name in column 10, returning null when it is empty so the
     * caller falls back. The first row, position 3 under a merged top block, or a change of stack
     * name starts a header; member rows of a folded stack become business_dummy rows tagged
     * itemType 4. The cursor returns to position before the method ends, and a failed move throws.
     */
    private ViewGroup getStackView(ViewGroup view, Cursor cursor, int position, ViewGroup parent, boolean after) {
        final boolean isPersonal = fragmentType == 1;
        final String currentStack = cursor.getString(10);
        if (TextUtils.isEmpty(currentStack)) {
            return null;
        }

        // check if the current position is the first
        boolean isFirst = cursor.isFirst();
        // Folded when the fragment lists this stack name.
        final boolean selected = fragment.stackNames.contains(currentStack);
        boolean isHeader = false;

        if (!isFirst) {
            if (dataSet.hasMergedTop && position == 3) {
                isHeader = true;
            } else {
                int posPrev = position - 1;
                if (!cursor.moveToPosition(posPrev)) {
                    log.error("handleStacks - cursor post not moved to " + posPrev);
                    throw new RuntimeException("handleStacks - cursor issue");
                }

                String prevStack = cursor.getString(10);
                if (!TextUtils.equals(currentStack, prevStack)) {
                    isHeader = true;
                }
            }
        } else {
            isHeader = true;
        }

        NotebookListItem tag;

        if (view != null) {
            tag = (NotebookListItem) view.getTag();

            if (tag.nbOrder != (supportsExtraViewType() ? 1 : 0)) {
                view = null;
            }
            // With after set, as loadRecentItemView does for position 3, the header must be the
            // recent-stack layout, itemType 13; other stack headers are 10, 12 or 11 for
            // selectionMode 0, 1 and 2.
            if (isHeader && after) {
                if (tag.itemType != 13) {
                    view = null;
                } else {
                    tag.reset();
                }
            } else if (isHeader) {
                if (fragment.selectionMode == 0) {
                    if (tag.itemType != 10) {
                        view = null;
                    } else {
                        tag.reset();
                    }
                } else if (fragment.selectionMode == 1) {
                    if (tag.itemType != 12) {
                        view = null;
                    } else {
                        tag.reset();
                    }
                } else if (fragment.selectionMode == 2) {
                    if (tag.itemType != 11) {
                        view = null;
                    } else {
                        tag.reset();
                    }
                }
            } else {
                if (selected) {
                    if (tag.itemType != 4) {
                        view = null;
                    } else {
                        tag.reset();
                    }
                    // recycled views are not reused on API 24+
                    if (supportsRecycling()) {
                        view = null;
                    }
                    if (view == null) {
                        tag = new NotebookListItem();
                        view = (ViewGroup) inflater.inflate(R.layout.business_dummy, parent, false);
                        view.setTag(tag);
                    }
                    tag.itemType = 4;
                    tag.isSelected = true;
                    tag.stack = currentStack;
                    return view;
                }
                if (isRecycleMismatch(tag)) {
                    view = null;
                }
            }
        } else {
            tag = null;
        }

        // recycled views are not reused on API 24+
        if (supportsRecycling()) {
            view = null;
        }

        if (view == null) {
            tag = new NotebookListItem();

            if (isHeader && after) {
                view = (ViewGroup) inflater.inflate(R.layout.notebook_col2_recent_stack_header, parent, false);
                tag.nbOrder = 0;
                tag.itemType = 13;
                setItemBackground(view);
            } else if (isHeader) {
                if (fragment.selectionMode == 0) {
                    view = (ViewGroup) inflater.inflate(R.layout.notebook_col2_stack_header, parent, false);
                    tag.nbOrder = 0;
                    setItemBackground(view);
                    tag.itemType = 10;
                } else if (fragment.selectionMode == 1) {
                    view = (ViewGroup) inflater.inflate(R.layout.notebook_col2_stack_header_pinned, parent, false);
                    tag.itemType = 12;
                } else if (fragment.selectionMode == 2) {
                    view = (ViewGroup) inflater.inflate(R.layout.notebook_col2_stack_header_linked, parent, false);
                    tag.itemType = 11;
                }
            } else {
                if (fragment.selectionMode == 0) {
                    if (!selected) {
                        view = (ViewGroup) inflater.inflate(R.layout.notebook_col2_item, parent, false);
                        tag.nbOrder = 0;
                        setItemBackground(view);
                        tag.itemType = 1;
                    } else {
                        view = (ViewGroup) inflater.inflate(R.layout.business_dummy, parent, false);
                        tag.itemType = 4;
                    }
                } else if (fragment.selectionMode == 1) {
                    if (!selected) {
                        view = (ViewGroup) inflater.inflate(R.layout.notebook_col2_item_pinned, parent, false);
                        tag.itemType = 3;
                    } else {
                        view = (ViewGroup) inflater.inflate(R.layout.business_dummy, parent, false);
                        tag.itemType = 4;
                    }
                } else if (fragment.selectionMode == 2) {
                    if (!selected) {
                        view = (ViewGroup) inflater.inflate(R.layout.notebook_col2_item_linked, parent, false);
                        tag.itemType = 2;
                    } else {
                        view = (ViewGroup) inflater.inflate(R.layout.business_dummy, parent, false);
                        tag.itemType = 4;
                    }
                }
            }
            view.setTag(tag);
        }

        // Every row built here is flagged isSelected, which applyIndent indents unless isHidden is
        // set; rank comes from stackCounts for this stack name.
        tag.isSelected = true;
        tag.isPersonal = !isPersonal;
        tag.stack = currentStack;
        tag.rank = dataSet.stackCounts.get(currentStack);

        ViewGroup layout = view.findViewById(R.id.col_layout);
        // A header gets its own tag with isHidden set, so clicks pass a header item to
        // checkToggleListener; when folded, its col_layout part is hidden and the checkbox shows
        // checked.
        if (isHeader) {
            ViewGroup parentView = view.findViewById(R.id.notebook_stack_header);

            if (selected) {
                @DrawableRes int bgResId = ContextUtilsKt.resolveThemeResourceId(activity, R.attr.bgPrimaryDrawable);
                parentView.setBackgroundResource(bgResId);
            } else {
                @DrawableRes int bgResId = ContextUtilsKt.resolveThemeResourceId(activity, R.attr.bgPrimaryDrawable);
                parentView.setBackgroundResource(bgResId);
            }
            applyBackground(layout);
            ImageView toggleCheckButton = parentView.findViewById(R.id.stack_checkbox);
            toggleCheckButton.setTag(tag);
            toggleCheckButton.setOnClickListener(checkToggleListener);
            if (selected) {
                layout.setVisibility(View.GONE);
                toggleCheckButton.setImageResource(R.drawable.checkbox_checked);
            } else {
                layout.setVisibility(View.VISIBLE);
                toggleCheckButton.setImageResource(R.drawable.checkbox_unchecked);
            }
            ((TextView) parentView.findViewById(R.id.notebook_stack_header_text)).setText(currentStack);
            NotebookListItem headerTag = new NotebookListItem();
            headerTag.isHidden = true;
            headerTag.isSelected = true;
            headerTag.stack = currentStack;
            parentView.setTag(headerTag);
            parentView.setOnClickListener(checkToggleListener);
            parentView.setOnLongClickListener(longClickListener);
        } else {
            // Unfolded member rows get the card background on the last row of their stack and the
            // plain background otherwise; both resolve the same theme attribute.
            if (!selected) {
                if (layout != null) {
                    if (isLastItemInStack(cursor, currentStack, position)) {
                        applyCardBackground(layout);
                    } else {
                        applyBackground(layout);
                    }
                }
            }
        }

        if (!cursor.moveToPosition(position)) {
            log.error("handleStacks - cursor post not moved to " + position);
            throw new RuntimeException("handleStacks - cursor issue");
        }

        return view;
    }

    /**
     * Inflates a plain row or section header for the current selectionMode and records the kind in
     * itemType: 1 or 7 in mode 0, 3 or 9 in mode 1, 2 or 8 in mode 2. In fragmentType 3 the last
     * position becomes the business footer wired to stackAddListener. Only mode-0 and footer rows
     * set nbOrder and the themed background.
     */
    private ViewGroup createItemView(boolean isSectionHeader, int position, NotebookListItem notebookItem, ViewGroup parent) {
        ViewGroup rootView = null;

        if (fragmentType == 3 && dataSet.isLastPosition(position)) {
            rootView = (ViewGroup) inflater.inflate(R.layout.business_footer, parent, false);
            notebookItem.nbOrder = 0;
            setItemBackground(rootView);
            rootView.findViewById(R.id.business_footer).setOnClickListener(stackAddListener);
            notebookItem.itemType = 1;
        } else {
            if (fragment.selectionMode == 0) {
                rootView = (ViewGroup) inflater.inflate(isSectionHeader ? R.layout.notebook_col2_section_header : R.layout.notebook_col2_item, parent, false);
                notebookItem.nbOrder = 0;
                setItemBackground(rootView);
                notebookItem.itemType = (isSectionHeader ? 7 : 1);
            } else if (fragment.selectionMode == 1) {
                rootView = (ViewGroup) inflater.inflate(isSectionHeader ? R.layout.notebook_col2_section_header_pinned : R.layout.notebook_col2_item_pinned, parent, false);
                notebookItem.itemType = (isSectionHeader ? 9 : 3);
            } else if (fragment.selectionMode == 2) {
                rootView = (ViewGroup) inflater.inflate(isSectionHeader ? R.layout.notebook_col2_section_header_linked : R.layout.notebook_col2_item_linked, parent, false);
                notebookItem.itemType = (isSectionHeader ? 8 : 2);
            }
        }

        return rootView;
    }

    /**
     * True when the next row has a different stack name or there is no next row; the cursor goes
     * back to origPosition either way. Example: names X, X, Y at positions 0 to 2 give false for 0
     * and true for 1.
     */
    private boolean isLastItemInStack(Cursor cursor, String stackTitle, int origPosition) {
        // Move to the current position
        if (!cursor.moveToPosition(origPosition)) {
            log.warn("isLastItemInStack - first call to moveToPosition returned false");
        }

        boolean isLast = true;
        if (cursor.moveToPosition(origPosition + 1)) {
            String nextStackItem = cursor.getString(10);

            isLast = !TextUtils.equals(stackTitle, nextStackItem);
        }

        // Move the cursor back
        if (!cursor.moveToPosition(origPosition)) {
            log.warn("isLastItemInStack - closing call to moveToPosition returned false");
        }

        return isLast;
    }

    /**
     * Builds the recent block at the top of a merged result: position 0 is a header titled with
     * the recent string and a 30dp top margin, positions 1 and 2 are item rows, and position 3
     * outside mainFragmentType 3 is the notebooks header, built by getStackView when stacks are in
     * use. Returns null for other positions, letting getItemView carry on.
     */
    private ViewGroup loadRecentItemView(ViewGroup view, ViewGroup parent, Cursor cursor,
                                         int position, boolean isModeStack, boolean isHeader) {

        ViewGroup parentView = null;

        if (position >= 0 && position < 3) {

            if (view != null) {
                NotebookListItem tag = (NotebookListItem) view.getTag();

                if (tag.nbOrder != (supportsExtraViewType() ? 1 : 0)) {
                    view = null;
                }

                if (position == 0) {
                    if (tag.itemType != 7) {
                        view = null;
                    } else {
                        tag.reset();
                    }
                } else {
                    if (tag.itemType != 1) {
                        view = null;
                    } else {
                        tag.reset();
                    }
                }
            }

            // recycled views are not reused on API 24+
            if (supportsRecycling()) {
                view = null;
            }

            if (view == null) {
                NotebookListItem notebookListItem = new NotebookListItem();

                if (position == 0) {
                    view = createHeaderView(notebookListItem, parent);
                } else {
                    view = createItemView(false, position, notebookListItem, parent);
                }
                view.setTag(notebookListItem);
            }

            ViewGroup layout = view.findViewById(R.id.col_layout);
            if (position == 0) {
                TextView textView = view.findViewById(R.id.col1_primary_element_txt);
                if (textView != null) {
                    textView.setText(R.string.recent);
                    if (PrefKeys.TestPrefKeys.overrideSectionLabelSize.getValue() > 0) {
                        textView.setTextSize(PrefKeys.TestPrefKeys.overrideSectionLabelSize.getValue() + 10);
                    } else if (ScreenUtil.isTablet2()) {
                        textView.setTextSize(16f);
                    }
                }
                // adjust margin
                setHeaderTopMargin(view, 30);
                if (layout != null) {
                    applyCardBackground(layout);
                }
            } else {
                if (layout != null) {
                    applyCardBackground(layout);
                }
            }

            return view;
        } else if (position == 3 && mainFragmentType != 3) {
            if (isModeStack) {
                parentView = getStackView(view, cursor, position, parent, true);
            } else {
                if (view != null) {
                    NotebookListItem tag = (NotebookListItem) view.getTag();

                    if (tag.nbOrder != (supportsExtraViewType() ? 1 : 0)) {
                        view = null;
                    }

                    if (tag.itemType != 7) {
                        view = null;
                    } else {
                        tag.reset();
                    }
                }

                // recycled views are not reused on API 24+
                if (supportsRecycling()) {
                    view = null;
                }

                // A header is created here only when selectionMode is neither 1 nor 2; otherwise
                // the view may stay null and the method returns null.
                boolean shouldCreateView = (view == null && !isFragmentMode(2, 1));
                if (shouldCreateView) {
                    NotebookListItem notebookListItem = new NotebookListItem();
                    view = createHeaderView(notebookListItem, parent);
                    view.setTag(notebookListItem);
                }

                parentView = view;
            }

            if (parentView != null) {
                TextView textView = parentView.findViewById(R.id.col1_primary_element_txt);
                if (textView != null) {
                    textView.setText(context.getString(R.string.notebooks).toUpperCase(Locale.getDefault()));
                    if (PrefKeys.TestPrefKeys.overrideSectionLabelSize.getValue() > 0) {
                        textView.setTextSize(PrefKeys.TestPrefKeys.overrideSectionLabelSize.getValue() + 10);
                    } else if (ScreenUtil.isTablet2()) {
                        textView.setTextSize(16f);
                    }
                }
                // The notebooks header sits 13dp below the recent block.
                setHeaderTopMargin(parentView, 13);
            }

            return parentView;
        }

        if (mainFragmentType != 3) {
            log.error("loadListItemForRecentItemsPosition - reached end of method; this should NOT happen");
        }
        return null;
    }

    /**
     * Same layout, nbOrder, background and itemType 7 as a mode-0 section header from
     * createItemView, whatever selectionMode is.
     */
    private ViewGroup createHeaderView(NotebookListItem notebookItem, ViewGroup parent) {
        ViewGroup rootView;
        rootView = (ViewGroup) inflater.inflate(R.layout.notebook_col2_section_header, parent, false);
        notebookItem.nbOrder = 0;
        setItemBackground(rootView);
        notebookItem.itemType = 7;
        return rootView;
    }

    /**
     * Picks the row builder: simple mode uses buildFilterHeaderView; a merged recent block covers
     * positions 0 to 3 when selectionMode is neither 1 nor 2; then mainFragmentType 3 uses
     * getSortedItemView, and otherwise rows with a stack name, when the result has stacks, go to
     * getStackView and the rest to getNonOwnerSortedViewItem.
     */
    private ViewGroup getItemView(ViewGroup view, Cursor cursor, int position, ViewGroup parent, boolean afterMerge) {

        if (simpleMode) {
            return buildFilterHeaderView(view, cursor, position, parent);
        }

        if (!cursor.moveToPosition(position)) {
            log.error("cursor could not be moved to pos:" + position);
            return null;
        }

        boolean isDeviceWide = dataSet != null && dataSet.stackCount > 0 && cursor.getString(10) != null;
        boolean isRecent = dataSet.hasMergedTop && !isFragmentMode(2, 1);

        if (isRecent && position <= 3) {
            view = loadRecentItemView(view, parent, cursor, position, isDeviceWide, afterMerge);
            // A null from the recent builder falls through to the normal builders.
            if (view != null) {
                return view;
            }
        }

        if (mainFragmentType != 3) {
            if (isDeviceWide) {
                return getStackView(view, cursor, position, parent, false);
            } else {
                return getNonOwnerSortedViewItem(view, cursor, position, parent);
            }
        } else {
            return getSortedItemView(view, cursor, position, parent);
        }
    }

    /**
     * Despite the parameter name, this compares fragment.selectionMode against the single given
     * value.
     */
    private boolean isFilterType(int fragmentType) {
        return isFragmentMode(fragmentType, fragmentType);
    }

    /**
     * Closes the previous cursor before adopting the new result, logging rather than rethrowing a
     * failure, so callers must not touch the old cursor afterwards. A null result leaves the view
     * type count as it was and makes getCount return 0.
     */
    public void swapCursor(NotebookListResult oCursor, int fragmentIncoming, boolean simpleMode) {
        synchronized (cursorLock) {
            if (this.dataSet != null && this.dataSet.cursor != null) {
                try {
                    this.dataSet.cursor.close();
                } catch (final Throwable t) {
                    log.error("notifyDataSetChanged - exception thrown closing cursor: ", t);
                }
            }
            this.simpleMode = simpleMode;
            this.dataSet = oCursor;
            if (this.dataSet != null) {
                setMode(fragmentIncoming);
            }
            refreshedOnMergeCursor = false;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Only tablets can count as landscape; the value applies on the next bind because nothing is
     * refreshed here.
     */
    public void onConfigChanged(Configuration configuration) {
        isLandscape = ScreenUtil.isTablet2() && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Unlike swapCursor, this neither recomputes the view type count nor refreshes the list.
     */
    public void setSimpleMode(boolean mode) {
        this.simpleMode = mode;
    }

    /**
     * Changes only the left padding of col_indent_layout and keeps the other three; items flagged
     * isSelected but not isHidden get 30dp.
     */
    void applyIndent(ViewGroup rootView, NotebookListItem notebookItem) {
        ViewGroup indentView = rootView.findViewById(R.id.col_indent_layout);
        if (indentView != null) {
            int paddingRight = indentView.getPaddingRight();
            int paddingTop = indentView.getPaddingTop();
            int paddingBottom = indentView.getPaddingBottom();
            // items inside a stack are indented
            indentView.setPadding(notebookItem.isSelected && !notebookItem.isHidden ? AppHelper.dpToPx(30f) : 0,
                    paddingTop, paddingRight, paddingBottom);
        }
    }

    protected void hideSharingIcon(ViewGroup parentView) {
        if (!setViewVisibility(parentView, R.id.notebook_list_item_action_stack, false)) {
            log.warn("showSharingIcon - parentView is null; aborting!");
        }
    }

    public void setItemBackground(View view) {
        View layout = view.findViewById(R.id.col_layout);
        if (layout != null) {
            layout.setBackgroundResource(ContextUtilsKt.resolveThemeResourceId(activity, R.attr.bgPrimaryDrawable));
        }
    }

    /**
     * Uses the presence layout recorded as last clicked only once, since the field is cleared
     * first and a second call returns null. The row's item is found through findItemInfo; picking
     * a viewer in the dialog does nothing.
     */
    public Dialog buildAllViewersDialog() {
        final ViewPresenceLayout presenceLayout = lastClickedPresenceLayout;
        lastClickedPresenceLayout = null;

        if (presenceLayout == null) {
            log.error("buildAllViewersDialog: mLastClickedPresenceLayout is null");
            return null;
        }

        NotebookListItem notebookItem = findItemInfo(presenceLayout);
        if (notebookItem == null) {
            log.error("buildAllViewersDialog: could not find ItemInfo");
            return null;
        }
        return presenceLayout.createViewersDialog(
                activity, R.string.paste_action, new ItemConsumer<AvatarEntry>() {
                    @Override
                    public void accept(AvatarEntry selectedEntry) {

                    }
                });
    }

    @Override
    public int getCount() {
        // Zero when no result or cursor is held.
        return dataSet != null && dataSet.cursor != null ? dataSet.getCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for the footer row of fragmentType 3, else 0.
        if (dataSet.isLastPosition(position) && fragmentType == 3) {
            return 1;
        }
        return 0;
    }

    /**
     * Clears any click listener left on a recycled row, since only some builders set one. Rows
     * whose position cannot be reached, or whose builder returns null, become an empty
     * business_dummy row with a fresh tag. Other rows get a ripple hotspot on col_layout, and
     * those tagged with a NotebookListItem get a presence layout owned by this adapter showing at
     * most two avatars.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            convertView.setOnClickListener(null);
        }

        Cursor cursor = dataSet.cursor;
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {

            // check if the element falls under merged cursor
            boolean afterMerge = dataSet.isInMergedRange(position);

            // In simple mode, fragmentType 3, or for an account showing mixed notebooks, column 0
            // values 1 and 2 bind as shared notebooks and the rest as personal; otherwise
            // fragmentType picks the binder and any other value throws.
            if (simpleMode || fragmentType == 3 || (account != null && account.getAccountInfo().showsMixedNotebooks())) {
                final int type = cursor.getInt(0);
                if (type == 1 || type == 2) {
                    convertView = getSharedNotebookView(convertView, cursor, position, parent, afterMerge);
                } else {
                    convertView = getNotebookView(convertView, cursor, position, parent, afterMerge);
                }
            } else if (fragmentType == 1) {
                convertView = getNotebookView(convertView, cursor, position, parent, afterMerge);
            } else if (fragmentType == 2) {
                convertView = getSharedNotebookView(convertView, cursor, position, parent, afterMerge);
            } else {
                throw new RuntimeException("getView - mMainFragmentType not handled!");
            }
        }

        if (convertView == null) {
            log.error("getView - convertView is null; inflating an empty view to avoid crashing");
            convertView = inflater.inflate(R.layout.business_dummy, parent, false);
            convertView.setTag(new NotebookListItem());
            return convertView;
        }

        ViewUtils.enableRippleHotspot(convertView.findViewById(R.id.col_layout));

        Object tag = convertView.getTag();
        if (tag == null || !(tag instanceof NotebookListItem)) {
            return convertView;
        }

        ViewPresenceLayout presenceLayout =
                (ViewPresenceLayout) convertView.findViewById(R.id.presence_layout);
        if (presenceLayout != null) {
            presenceLayout.setOwner(this);
            presenceLayout.setMaxElementsToShow(2);
            presenceLayout.setAvatarTemplates(R.layout.generic_presence_avatar_round,
                    R.layout.generic_presence_avatar_overflow);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // With supportsExtraViewType returning false this is viewTypeCount itself.
        return viewTypeCount + (supportsExtraViewType() ? 1 : 0);
    }

    /**
     * Every change notification also schedules a trash recount; refreshTrashState repaints through
     * the superclass so it does not come back here.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        refreshTrashState();
    }

    /**
     * Builds a fresh NotebookListItem from the cursor instead of the one bound to a row, so
     * subscription overrides held by the fragment are not applied. Returns null when the cursor is
     * missing, closed or cannot reach the position, and for fragmentType outside 1 to 3 when not
     * in simple mode.
     */
    @Override
    public NotebookListItem getItem(int position) {
        Cursor cursor = dataSet.cursor;
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        if (!cursor.moveToPosition(position)) {
            return null;
        }

        // check if the element falls under merged cursor
        boolean afterMerge = dataSet.isInMergedRange(position);
        if (!simpleMode && fragmentType != 3) {
            if (fragmentType == 1) {
                NotebookListItem notebookItem = new NotebookListItem();
                return account.getNotebookProvider().populateListItem(cursor, notebookItem, afterMerge);
            } else if (fragmentType == 2) {
                NotebookListItem notebookItem = new NotebookListItem();
                return account.getNotebookProvider().populateLinkedItem(cursor, notebookItem, afterMerge);
            }
        } else {
            final int type = cursor.getInt(0);

            if (type == 1 || type == 2) {
                NotebookListItem notebookItem = new NotebookListItem();
                return account.getNotebookProvider().populateLinkedItem(cursor, notebookItem, afterMerge);
            } else {
                NotebookListItem notebookItem = new NotebookListItem();
                return account.getNotebookProvider().populateListItem(cursor, notebookItem, afterMerge);
            }
        }

        return null;
    }

    /**
     * Fixed at false, so every nbOrder check compares against 0.
     */
    private boolean supportsExtraViewType() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Drives a row's download indicator from a stream of sync progress fractions, and disposes
     * itself when the progress bar leaves its window so a discarded row stops receiving updates.
     */
    protected static class ProgressObserver extends DisposableObserver<Float> implements View.OnAttachStateChangeListener {
        ImageView imageView;
        ProgressBar progressBar;

        ProgressObserver(ImageView imageView, ProgressBar progressBar) {
            this.imageView = imageView;
            this.progressBar = progressBar;
            // Needs a non-null progressBar, since the detach listener is registered on it.
            this.progressBar.addOnAttachStateChangeListener(this);
        }

        /**
         * toReset hides the bar and shows ic_notebook_download_24dp; otherwise the bar shows with
         * ic_notebook_downloaded_24dp.
         */
        private void updateIndicator(boolean toReset) {
            if (progressBar != null) {
                progressBar.setVisibility(toReset ? View.GONE : View.VISIBLE);
            }
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(toReset ? R.drawable.ic_notebook_download_24dp : R.drawable.ic_notebook_downloaded_24dp);
            }
        }

        @Override
        public void onNext(Float progress) {
            if (isDisposed()) {
                return;
            }
            // Example: 0.42 shows the bar at 42, and 1.0 or more resets the indicator.
            if (progress < 1f) {
                updateIndicator(false);
                if (progressBar != null) {
                    progressBar.setProgress((int) (progress * 100));
                }
            } else {
                updateIndicator(true);
            }
        }

        @Override
        public void onError(Throwable e) {
            log.error("ProgressObserver - sync progress failed: ", e);
            updateIndicator(true);
        }

        @Override
        public void onComplete() {
            if (isDisposed()) {
                return;
            }
            updateIndicator(true);
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        /**
         * Removes itself from the view so the view keeps no reference to a disposed observer.
         */
        @Override
        public void onViewDetachedFromWindow(View v) {
            if (!isDisposed()) {
                dispose();
            }
            v.removeOnAttachStateChangeListener(this);
        }
    }

}

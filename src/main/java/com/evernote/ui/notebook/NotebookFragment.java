/*
 * Shows the notebook list as a pager of NotebookListPageFragment pages, built by init() through
 * NotebookPagerAdapter, along with dialogs to create, rename, restack, link, unlink and set the
 * sync mode of notebooks. startActionMode3 opens a multi-select action mode: selection mode 1
 * chooses notebooks to keep offline and mode 2 chooses reminder subscriptions. Each choice is
 * stored as a GUID key in paired Bundles, which pages read back through getSelectionValue and
 * getSubscriptionMode. exitActionMode hands those Bundles to a worker that writes them to the
 * content provider, then unpauses and requests a sync. Linking a shared notebook takes two
 * AsyncTasks: linkNotebookFromUri resolves the share into a join dialog, and linkSharedNotebook
 * performs the link. The Bundles, counts, selection mode and pending items are saved in
 * onSaveInstanceState and restored in onCreate.
 */
package com.evernote.ui.notebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.asynctask.EmailDigestTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.MessagesModule;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.TException;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotebookFragmentCallback;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.skittles.BaseSkittles;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.ui.skittles.SkittlesProvider;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.util.ActivityTracker;
import com.evernote.util.DialogHelper;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.SvgImageUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidFetcher;
import com.obnevio.notebook.activity.NotebookActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.component.ComponentFinder;
import logging2.TagLogger;
import app.scan.ScannableIntentKt;
import model.codes.NotificationLevel;
import model.codes.SharePrivilege;
import account3.LinkedNotebook;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Implements ShortcutUpdateListener only to hide the progress bar when shortcuts finish updating.
 * It implements TutorialHost to supply the CREATE_NOTEBOOKS spotlight step, and OnScrollListener
 * so that every list scroll recomputes the pull-to-refresh end target.
 */
public class NotebookFragment extends EvernoteFragment
        implements ShortcutUtil.ShortcutUpdateListener, Tutorial.TutorialHost, AbsListView.OnScrollListener {

    /**
     * Both switcher buttons share this listener. The tapped view picks the personal or business
     * page, and the fragment reinitialises for the account the account manager reports as active.
     */
    private class AccountChangeListener implements View.OnClickListener {

        /**
         * personalShown is assigned before onActiveAccountChanged runs because init(), reached
         * from there, calls isBusiness(). That returns false whenever personalShown is true, and
         * that choice picks the adapter type. Reversing the two steps would build the pager for
         * the previous switcher choice.
         */
        @Override
        public void onClick(View v) {
            personalShown = v.getId() == R.id.type_nb_personal;
            final Account2 newActiveAcount = ServiceLocator.accountManager().getActiveAccount();
            onActiveAccountChanged(newActiveAcount);
        }
    }

    protected static final TagLogger LOG = TagLogger.forTag(NotebookFragment.class.getSimpleName());

    /**
     * Remembers a notebook chosen by name whose GUID may not be known yet, such as one named in
     * the create dialog, and selects it in the pager once a GUID is attached. A set name with a
     * null guid means waiting for a GUID; a set guid means the item is ready to select. Every
     * public method synchronizes on this object, so the broadcast path and the GUID observer can
     * update it from different places.
     */
    class NotebookSelection {
        /**
         * Set by setPending; selectPendingPage only acts while it is 1, which is the value the
         * create-notebook NameListener passes.
         */
        int pageIndex;
        NotebookListDao.NotebookListItem pendingNotebook = new NotebookListDao.NotebookListItem();

        /**
         * Subscribes to GUID updates for the pending GUID and handles each emitted value on the
         * main thread. A value that differs from the watched GUID is treated as the notebook's new
         * GUID: it is stored under the pending name and the selection is retried once.
         */
        private void watchLinkedName(final String name, final String guid) {
            UpdateGuidFetcher.getInstance().getUpdateGuidObservable2(getAccount(), guid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // An empty value, or one equal to the GUID already watched, means
                            // nothing changed, so no retry happens.
                            if (!TextUtils.isEmpty(s) && !s.equals(guid)) {
                                // Takes the same monitor as the synchronized methods, so the name
                                // comparison and the reselect run as one step and cannot
                                // interleave with setPending.
                                synchronized (NotebookSelection.this) {
                                    if (updatePendingGuid(name, s)) {
                                        // Passes false so that a retry which still finds no
                                        // matching page does not start another watcher, which
                                        // would otherwise stack subscriptions on every emission.
                                        selectPendingPage(false);
                                    }
                                }
                            }
                        }
                    });
        }

        /**
         * Asks each page in index order to select the pending item. The first page that accepts
         * becomes the pager's current item, the item becomes the selected notebook, and the
         * pending state is reset. It returns false when nothing is pending, when pageIndex is not
         * 1, or when no page matched. In the last case, watch=true starts watchLinkedName so that
         * a later GUID can retry the selection.
         */
        private synchronized boolean selectPendingPage(boolean watch) {
            if (hasPendingNotebook() && pageIndex == 1) {
                int c = pagerAdapter.getCount();
                for (int i = 0; i < c; i++) {
                    NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                    if (f != null && f.selectNotebookItem(pendingNotebook, true)) {
                        pager.setCurrentItem(i);
                        setSelectedNotebook(pendingNotebook.clone());
                        clearPending();
                        return true;
                    }
                }
                if (watch) {
                    watchLinkedName(pendingNotebook.name, pendingNotebook.guid);
                }
            }
            return false;
        }

        /**
         * Tries to select right after setPending only when a GUID is already set. With just a
         * name, nothing happens until updatePendingGuid supplies a GUID and a caller asks again.
         */
        private void applyPending() {
            if (hasPendingNotebook()) {
                updatePending();
            }
        }

        public synchronized void clearPending() {
            pendingNotebook.reset();
        }

        /**
         * A failed attempt starts a GUID watcher only outside business mode, as isBusiness()
         * decides.
         */
        public synchronized void updatePending() {
            selectPendingPage(!isBusiness());
        }

        public synchronized boolean hasPendingNotebook() {
            return pendingNotebook.guid != null;
        }

        /**
         * True for a name still waiting for its GUID, not for a notebook that is ready.
         * hasSelectedNotebook returns this value, and handleSyncEvent checks it before copying a
         * new notebook's GUID from a broadcast.
         */
        public synchronized boolean hasPendingOnly() {
            return !hasPendingNotebook() && pendingNotebook.name != null;
        }

        /**
         * Resets the item before storing the new name and business flag, so no field from an
         * earlier pending notebook is mixed in. It then tries an immediate selection through
         * applyPending.
         */
        public synchronized void setPending(int pageIndex, String notebookName, boolean isBusiness) {
            pendingNotebook.reset();
            this.pageIndex = pageIndex;
            pendingNotebook.name = notebookName;
            pendingNotebook.isBusiness = isBusiness;
            applyPending();
        }

        /**
         * Attaches the GUID only when the incoming name equals the pending name exactly, case
         * included. For example, pending "Work" with incoming "work" returns false and changes
         * nothing. A true result tells the caller that a selection retry can now succeed.
         */
        public synchronized boolean updatePendingGuid(String name, String guid) {
            if (pendingNotebook.name != null && pendingNotebook.name.equals(name)) {
                pendingNotebook.guid = guid;
                return true;
            }
            return false;
        }
    }

    /**
     * Runs the reminder email digest request and, on success, toggles the remembered
     * selectedNotebook in the subscription Bundles. A notebook at EMAIL_AND_NOTIFICATION becomes
     * unsubscribed, and any other level is raised to EMAIL_AND_NOTIFICATION.
     */
    @SuppressLint("StaticFieldLeak")
    private class EmailDigestAsyncTask extends EmailDigestTask {

        public EmailDigestAsyncTask(Context context, AppAccountInfo accountInfo) {
            super(context, accountInfo);
        }

        /**
         * A null or false result shows the server error toast instead of changing anything. While
         * the fragment is attached, both outcomes then clear selectedNotebook, hide the progress
         * bar and null digestTask, which lets startDigestTask accept the next request.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAttachedToActivity()) {
                return;
            }

            if (result != null && result) {
                if (selectedNotebook != null) {
                    // Redrawing page 0 afterwards makes the new level visible. Without a
                    // remembered notebook, a successful result changes nothing in the Bundles.
                    if (selectedNotebook.subscriptionSettings == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                        unsubscribeNotebook(selectedNotebook.guid);
                    } else {
                        setSubscriptionMode(selectedNotebook.guid, NotificationLevel.EMAIL_AND_NOTIFICATION);
                    }
                    refreshCurrentPage();
                }
            } else {
                ToastUtils.show(R.string.email_digest_server_error, Toast.LENGTH_SHORT);
            }
            selectedNotebook = null;
            setProgressBarVisibility(false);
            digestTask = null;
        }
    }

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the fragment.
     * updatePages, handleIntent, handleSyncEvent and the subscription worker use it to run work
     * back on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Names of expanded stacks. loadExpandedStacks fills it once from the account, and
     * saveExpandedStacks writes it back in onDestroy.
     */
    protected HashSet<String> stackNames = new HashSet<>();
    /**
     * True from the toolbar action mode's onCreateActionMode until endActionMode or onDestroyView.
     * getOptionMenuResId reads it to choose the multi-select menu, and endActionMode reads it to
     * decide whether exitActionMode must save choices.
     */
    protected boolean actionModeActive = false;
    private boolean selectedStateEnabled = false;
    protected boolean showHints = true;
    /**
     * Set by selectNotebook when no page could select the requested GUID, and cleared when a page
     * succeeds; read through hasNoResults.
     */
    private boolean noResultsPending = false;
    /**
     * Set by handleIntent when the launch intent asks to open offline mode, and cleared by the
     * download worker after it writes the offline choices.
     */
    private boolean offlineRequestPending = false;
    /**
     * 0 means no selection mode, 1 offline selection and 2 subscription selection, as
     * startActionMode3 assigns them. isActionModeStarted is simply selectionMode != 0, and the
     * value survives recreation so that onActivityCreated can reopen the mode.
     */
    public int selectionMode = 0;
    public boolean notebookOpened;
    /**
     * The share info resolved by linkNotebookFromUri. Dialog 90 is built only while it is
     * non-null, and onPrepareDialog reads the sharer and notebook name from it.
     */
    protected NotebookShareInfo pendingJoinInfo = null;
    /**
     * Message for error dialog 92. Callers set it just before showing the dialog. An empty value
     * makes onCreateDialog return null for 92, and onPrepareDialog copies the latest text into a
     * reused dialog.
     */
    protected String errorMessage = "";
    /**
     * Holds a dialog id that showDialogIfVisible could not show because mVisibleState was not 2.
     */
    protected int pendingDialogId = -1;
    protected boolean sharingEnabled = false;
    /**
     * Offline choices, each Bundle keyed by notebook GUID. offlineBundle and syncBundle are the on
     * and off sides for rows whose column 0 is 1; the worker writes them to the offline column of
     * the notebooks table. offlineAllBundle and offlineModeBundle are the on and off sides for the
     * other rows and become sync_mode ALL or META on linked notebooks. A GUID sits in at most one
     * side of a pair, because every mutation puts it into one side and removes it from the other.
     */
    protected Bundle offlineAllBundle = new Bundle();
    protected Bundle offlineBundle = new Bundle();
    /**
     * Marks the GUIDs of the first pair that the user changed; only marked GUIDs are written on
     * exit. updateOfflineSelection flips membership, so switching a notebook on and then off again
     * leaves it unmarked, and nothing is written for it. dirtySyncBundle plays the same role for
     * the second pair.
     */
    protected Bundle dirtyOfflineBundle = new Bundle();
    protected Bundle offlineModeBundle = new Bundle();
    /**
     * The SharePrivilege value read for each row of the second pair when the mode loaded. The
     * download worker skips switching off any GUID whose stored value maps to NONE.
     */
    protected Bundle syncModeBundle = new Bundle();
    protected Bundle dirtySyncBundle = new Bundle();
    protected Bundle syncBundle = new Bundle();
    /**
     * Per-GUID times, accessed only inside blocks synchronized on this Bundle by putSyncTime,
     * getSyncTime and clearSyncTimes. An unknown GUID reads as -1.
     */
    protected Bundle syncTimes = new Bundle();
    /**
     * Subscription choices keyed by GUID: subscribeBundle maps a GUID to its chosen
     * NotificationLevel value, and unsubscribeBundle holds GUIDs switched to NONE.
     * flushSubscriptions turns both into provider writes and a broadcast.
     */
    protected Bundle subscribeBundle = new Bundle();
    protected Bundle unsubscribeBundle = new Bundle();
    /**
     * Set when a data broadcast arrives while the fragment is not fully visible. onResume clears
     * it and refreshes once, so several missed broadcasts cost only one reload.
     */
    protected boolean refreshPending = false;
    /**
     * The ACTION_LINK_NOTEBOOK intent being handled. It is saved across recreation so that
     * onCreate can restart linking from its data URI, and it is dropped when error dialog 92 opens
     * or the join dialog is cancelled.
     */
    protected Intent pendingIntent = null;
    /**
     * Dialog 89 is built only while this is true. handleIntent sets it when a link starts, and the
     * resolving task's onPostExecute clears it.
     */
    protected boolean linkInProgress = false;
    /**
     * Source value that onActivityCreated passes to startActionMode3 when it reopens offline mode
     * after recreation; it is saved and restored with the instance state.
     */
    protected int defaultOfflineSource = 101;
    protected View emptyView = null;
    /**
     * Last item accepted by setSelectedNotebook. getPendingNotebook exposes it only while
     * selectedStateEnabled is true. It is separate from selectionState's own pending item.
     */
    protected NotebookListDao.NotebookListItem pendingNotebook = null;
    protected NotebookSelection selectionState = new NotebookSelection();
    /**
     * Main list sort, read from preference NB_SORT_BY with default 1. The sort dialog maps rows 0,
     * 1 and 2 to orders 1, 2 and 3.
     */
    protected int sortOrder;
    /**
     * Sort used by pages in offline mode. The sort-title action stores 5, the sort-date action
     * stores sortOrder, and updatePages saves the current value to
     * PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY each time it runs.
     */
    protected int offlineSortOrder;
    protected Skittle skittles;
    private SkittlesProvider skittleHost;
    protected int currentPageIndex;
    /**
     * Taken from the intent extra ex1. When set, init builds a type-3 adapter titled with it, and
     * getTitleText returns it outside action mode.
     */
    private String titleOverride;
    private String restoredTitle;
    private boolean tagsLoaded;
    protected boolean digestEnabled;
    private Context appContext;
    protected ProgressDialog progressDialog;
    /**
     * Non-null while a digest request runs. startDigestTask ignores new requests until the task's
     * onPostExecute clears it.
     */
    protected EmailDigestAsyncTask digestTask;
    /**
     * Set once the default business notebook screen has launched, so
     * maybeShowDefaultBusinessNotebook does not launch it again. openNewNoteSkittle clears it and
     * tries again before opening a note; the flag is saved across recreation.
     */
    private boolean businessDefaultShown;
    /**
     * Set by the switcher buttons. While true, isBusiness() reports false even for a business
     * account.
     */
    private boolean personalShown;
    PluralFormatter pluralFormatter;
    private ImageView searchIcon;
    private NotebookDialogManager notebookController;
    private MenuItem offlineMenuItem;
    /**
     * Whether the current action mode was opened for offline choices; getOptionMenuResId uses it
     * to choose between the two multi-select menus.
     */
    private boolean offlineModeRequested;
    /**
     * True once loadOfflineState has filled the Bundles for the current selection mode.
     * startActionMode3 skips reloading while it is set, and it is cleared when the mode ends.
     */
    protected boolean dataLoaded;
    /**
     * New stack name waiting for confirmation in dialog 80 after renameStackInBackground found
     * that the stack already holds notebooks.
     */
    protected String pendingStackName;
    /**
     * The notebook that context dialogs act on. Dialogs 78, 79, 80, 81, 83, 87, 93 and 99 and the
     * digest task all read it.
     */
    protected NotebookListDao.NotebookListItem selectedNotebook;
    protected ActionMode actionMode;
    protected Menu actionMenu;
    protected MenuItem downloadItem;
    /**
     * Number of notebooks switched on in offline mode. It is shown in the action mode title by
     * getTitleText and adjusted by one on each selection change.
     */
    protected int selectedCount;
    protected MenuItem removeOfflineItem;
    protected AsyncTask<Uri, Void, NotebookShareInfo> linkTask;
    protected String linkedUsername;
    protected MenuItem sortTitleItem;
    protected MenuItem sortDateItem;
    /**
     * Number of subscribed notebooks in subscription mode, shown in the title. Only a GUID new to
     * subscribeBundle raises it.
     */
    protected int selectedSubscriptionCount;
    protected AsyncTask<NotebookShareInfo, Void, LinkedNotebook> linkNotebookTask;
    protected CustomViewPager pager;
    protected AsyncTask<String, Void, Integer> unlinkTask;
    protected NotebookPagerAdapter pagerAdapter;
    private EditText searchInput;
    private TextView customTitleView = null;

    /**
     * Attached only in business mode by updateSkittle. A tap opens a new note of the tapped
     * skittle type from the tapped view.
     */
    private Skittle.Callback skittleCallback = new Skittle.SimpleCallback() {
        @Override
        public void onSkittleClicked(@NonNull View view, @NonNull SkittleType skittleType) {
            openNewNoteSkittle(mActivity, view, true, skittleType);
        }

        @Override
        public void onOpened() {
        }
    };

    /**
     * Registered in onStart and removed in onStop, so preference changes are seen only while the
     * fragment is started. The note-count and notebook-count keys reload page 0, and
     * reminder_email_digests rereads the digest flag.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (!isAttachedToActivity()) {
                return;
            }
            preferences.getInt("SYNC_STATUSE", 2);
            if ("SYNC_STATUS_PROGRESS".equals(key) || "SYNC_STATUS_MSG".equals(key) || "SYNC_STATUSE".equals(key)
                    || "SYNC_STATUS_NOTEBOOK".equals(key)) {
                preferences.getString("SYNC_STATUS_MSG", "");
                TextUtils.isEmpty(preferences.getString("SYNC_STATUS_NOTEBOOK", null));
            } else if ("NUMBER_OF_NOTES".equals(key) || "NUMBER_OF_LINKED_NOTEBOOKS".equals(key)
                    || "NUMBER_OF_NOTEBOOKS".equals(key)) {
                // Any of the three count keys reloads page 0 through refreshFragments2, which also
                // rereads the digest flag.
                refreshFragments2();
            } else if ("reminder_email_digests".equals(key)) {
                if (mActivity != null) {
                    digestEnabled = getAccount().getAccountInfo().isReminderEmailDigestsEnabled();
                    // Only selection mode 2 redraws the page after the digest flag changes; other
                    // modes just keep the new flag for the next draw.
                    if (selectionMode == 2) {
                        refreshCurrentPage();
                    }
                }
            }
        }
    };

    /**
     * Keyboard events are requested only on tablets, as ScreenUtil.isTablet2 reports at
     * construction.
     */
    public NotebookFragment() {
        mInterestedInKeyboardEvents = ScreenUtil.isTablet2();
    }

    /**
     * True only while a name is waiting for its GUID, not once a notebook is fully selected;
     * hasSelection reports the latter case.
     */
    public boolean hasSelectedNotebook() {
        return selectionState.hasPendingOnly();
    }

    public boolean isSelectedStateEnabled() {
        return this.selectedStateEnabled;
    }

    /**
     * Links a shared notebook on a background AsyncTask. A null share info sets the generic
     * message and shows error dialog 92 at once. Otherwise progress dialog 91 shows while the
     * session links the notebook. The result then triggers either a success toast or error dialog
     * 92, which uses the no-network text when the network is unreachable.
     */
    @SuppressLint("StaticFieldLeak")
    protected void linkSharedNotebook(final NotebookShareInfo linkJoinInfo, final SharePrivilege notebookMode) {
        if (linkJoinInfo == null) {
            errorMessage = mActivity.getString(R.string.couldNotLoadFriendsNotebooks);
            showDialogIfVisible(92);
        } else {
            linkNotebookTask = new AsyncTask<NotebookShareInfo, Void, LinkedNotebook>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress dialog is skipped once the fragment has exited, because there
                    // is nothing left to show it on.
                    if (!mbIsExited) {
                        showDialogIfVisible(91);
                    }
                }

                @Override
                protected LinkedNotebook doInBackground(NotebookShareInfo... params) {
                    // Each missing piece, whether no params, a null share info or a null
                    // linkedNotebook, returns null, which onPostExecute reports as a failure.
                    if (params == null || params.length < 1) {
                        return null;
                    } else {
                        NotebookShareInfo shareJoinInfo = params[0];
                        if (shareJoinInfo == null) {
                            return null;
                        } else {
                            LinkedNotebook linkedNotebook = shareJoinInfo.linkedNotebook;
                            if (linkedNotebook == null) {
                                return null;
                            } else {
                                try {
                                    EvernoteSession session = EvernoteService.getSession2(mActivity, NotebookFragment.this.getAccount().getAccountInfo());
                                    linkedNotebook = session.linkSharedNotebook(linkedNotebook);
                                    if (linkedNotebook != null) {
                                        // A linked notebook whose business ID equals the account's
                                        // business ID is created as a remote notebook of the
                                        // account. Any other one is added as a linked notebook
                                        // with the given SharePrivilege.
                                        if (linkedNotebook.getBusinessId() == NotebookFragment.this.getAccount().getAccountInfo().getBusinessId()) {
                                            SyncService.createRemoteNotebook(NotebookFragment.this.getAccount(), shareJoinInfo.notebook, session, true);
                                        } else {
                                            SyncService.addLinkedNotebook(NotebookFragment.this.getAccount(), linkedNotebook, session, notebookMode);
                                        }

                                        // Records the new GUID in the notebook order with the
                                        // current time, then requests a sync to fetch its
                                        // contents.
                                        NotebookFragment.this.getAccount().getNotebookProvider().setNotebookOrder(linkedNotebook.getGuid(), true, System.currentTimeMillis());
                                        SyncService.requestSync(NotebookFragment.this.mActivity.getApplicationContext(), null, "linkNotebook(1)," + this.getClass().getName());
                                    }
                                } catch (result.AccountLimitsException | result.AuthInfo | TException | result.UserInfo exceptionLink) {
                                    // Known service errors end with null, so onPostExecute shows
                                    // the failure dialog and no sync is requested.
                                    NotebookFragment.LOG.error("Can't Link Notebook", exceptionLink);
                                    return null;
                                } catch (Exception e) {
                                    // Any other exception still requests a sync and falls through
                                    // to return linkedNotebook. That holds the server's result if
                                    // the link call returned, or the share's original notebook if
                                    // it threw earlier. Either way onPostExecute treats the
                                    // non-null value as success.
                                    NotebookFragment.LOG.error("Couldn't add Linked Notebook to DB", e);
                                    SyncService.requestSync(NotebookFragment.this.mActivity.getApplicationContext(), null, "linkNotebook(2)," + this.getClass().getName());
                                }
                                return linkedNotebook;
                            }
                        }
                    }
                }

                @Override
                protected void onPostExecute(LinkedNotebook result) {
                    // Once the fragment has detached, all UI work is skipped, including removing
                    // dialog 91 and showing error dialog 92.
                    if (!NotebookFragment.this.isAttachedToActivity()) {
                        return;
                    }

                    NotebookFragment.this.removeDialog(91);
                    if (result != null) {
                        ToastUtils.show(R.string.notebook_linked, Toast.LENGTH_LONG);
                    } else {
                        if (AppHelper.isNetworkUnreachable(mActivity)) {
                            errorMessage = mActivity.getString(R.string.couldNotLoadFriendsNotebooksNoNetwork);
                        } else {
                            errorMessage = mActivity.getString(R.string.couldNotLoadFriendsNotebooks);
                        }

                        NotebookFragment.this.showDialogIfVisible(92);
                    }

                }
            }.execute(linkJoinInfo);
        }
    }

    /**
     * Reads each page's current offline or subscription state from its cursor into the bundles.
     * This happens once per selection mode, guarded by dataLoaded. A progress dialog stays up
     * while it runs, and each page cursor stays open for the page to draw from.
     */
    void loadOfflineState() {
        if (!dataLoaded) {
            GenericAsyncTask task = new GenericAsyncTask<>(new Task<Void>() {
                @Override
                public Void call() throws Exception {
                    // call() only reads the row count of page 0's cursor. The Bundles are filled
                    // in complete, which afterwards walks every page's cursor.
                    if (pager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
                        NotebookListPageFragment f0 = pagerAdapter.getPageFragment(0);
                        if (f0 != null && f0.data != null && f0.data.cursor != null) {
                            f0.data.cursor.getCount();
                        }
                    }

                    return null;
                }

                @Override
                public void complete(Exception exception, Void result) {
                    if (exception != null) {
                        NotebookFragment.LOG.error("", exception);
                    }

                    if (pagerAdapter != null && pager != null) {
                        int c = pagerAdapter.getCount();
                        // Both counts restart at zero because every row is counted again below.
                        // Mode 1 counts rows that are on, and mode 2 counts rows whose level is
                        // not NONE.
                        selectedCount = 0;
                        selectedSubscriptionCount = 0;

                        for (int i = 0; i < c; i++) {
                            NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                            // A page without data or a cursor is skipped, and so is an empty
                            // cursor, because moveToPosition(0) fails on it.
                            if (f != null && f.data != null && f.data.cursor != null && f.data.cursor.moveToPosition(0)) {
                                int firstAggPos = 3;
                                boolean cursorEmpty = false;
                                // With hasMergedTop, three moveToNext calls put the cursor on row
                                // index 3, so the top three rows are skipped. Example: a five-row
                                // cursor is read from rows 3 and 4, while a three-row cursor fails
                                // on the third move and is skipped.
                                if (f.data.hasMergedTop) {
                                    for (int j = 0; j < firstAggPos; ++j) {
                                        if (!f.data.cursor.moveToNext()) {
                                            cursorEmpty = true;
                                            break;
                                        }
                                    }
                                }

                                if (!cursorEmpty) {
                                    do {
                                        // Column 0 equal to 1 sets isLinked and column 11 above
                                        // zero sets expanded. Column 5 holds the SharePrivilege,
                                        // column 2 the GUID and column 16 the NotificationLevel;
                                        // an unknown privilege or level falls back to NONE.
                                        int linked = f.data.cursor.getInt(0);
                                        boolean isLinked = linked == 1;
                                        boolean expanded = f.data.cursor.getInt(11) > 0;
                                        SharePrivilege nsm = SharePrivilege.Companion.fromValue(f.data.cursor.getInt(5));
                                        if (nsm == null) {
                                            nsm = SharePrivilege.NONE;
                                        }

                                        String notebookGuid = f.data.cursor.getString(2);
                                        NotificationLevel notebookMode = NotificationLevel.Companion.fromValue(f.data.cursor.getInt(16));
                                        if (notebookMode == null) {
                                            notebookMode = NotificationLevel.NONE;
                                        }

                                        // In mode 1, rows with isLinked go into the offlineBundle
                                        // pair according to expanded. Other rows go into the
                                        // offlineAllBundle pair according to whether their
                                        // privilege is ALL, and their privilege is kept in
                                        // syncModeBundle. REVOKED rows are neither stored nor
                                        // counted.
                                        if (selectionMode == 1) {
                                            if (isLinked) {
                                                if (expanded) {
                                                    offlineBundle.putBoolean(notebookGuid, true);
                                                    syncBundle.remove(notebookGuid);
                                                    ++selectedCount;
                                                } else {
                                                    syncBundle.putBoolean(notebookGuid, true);
                                                    offlineBundle.remove(notebookGuid);
                                                }
                                            } else if (nsm != SharePrivilege.REVOKED) {
                                                if (nsm == SharePrivilege.ALL) {
                                                    offlineAllBundle.putBoolean(notebookGuid, true);
                                                    offlineModeBundle.remove(notebookGuid);
                                                    ++selectedCount;
                                                } else {
                                                    offlineModeBundle.putBoolean(notebookGuid, true);
                                                    offlineAllBundle.remove(notebookGuid);
                                                }

                                                syncModeBundle.putInt(notebookGuid, nsm.getValue());
                                            }
                                        } else if (!isLinked) {
                                            // In mode 2 only rows without isLinked are tracked. A
                                            // level of NONE goes to unsubscribeBundle; any other
                                            // level goes to subscribeBundle and raises the count.
                                            if (notebookMode == NotificationLevel.NONE) {
                                                unsubscribeBundle.putInt(notebookGuid, notebookMode.getValue());
                                                subscribeBundle.remove(notebookGuid);
                                            } else {
                                                subscribeBundle.putInt(notebookGuid, notebookMode.getValue());
                                                unsubscribeBundle.remove(notebookGuid);
                                                ++selectedSubscriptionCount;
                                            }
                                        }
                                    } while (f.data.cursor.moveToNext());
                                }
                            }
                        }

                        // dataLoaded is set before the attach check, so the load is recorded even
                        // if the fragment detached meanwhile, and startActionMode3 will not load
                        // again in this mode.
                        dataLoaded = true;
                        if (!isAttachedToActivity()) {
                            return;
                        }

                        // The finally block dismisses the progress dialog shown before execute,
                        // even if a refresh throws.
                        try {
                            refreshCurrentPage();
                            refreshToolbar();
                        } finally {
                            progressDialog.dismiss();
                        }

                        mActivity.setActionModeTitle(getTitleText());
                    }
                }

                @Override
                public void cancel() {
                }
            });
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mActivity);
            }

            progressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
            progressDialog.show();
            task.execute();
        }
    }

    /**
     * Rereads the digest flag, then reloads only page 0 and leaves other pages alone. Without an
     * activity it returns before doing either.
     */
    protected void refreshFragments2() {
        LOG.debug("refreshFragments()");
        if (mActivity == null) {
            return;
        }

        digestEnabled = getAccount().getAccountInfo().isReminderEmailDigestsEnabled();
        if (pager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            NotebookListPageFragment f0 = pagerAdapter.getPageFragment(0);
            if (f0 != null) {
                f0.refresh();
            }

        }
    }

    /**
     * Moves a GUID from subscribeBundle to unsubscribeBundle, keeping its previous level value, or
     * NONE's value if it had none, and lowers the count by one. Download is then enabled because
     * an unsubscribed GUID now exists, and deselect-all stays enabled only while any subscription
     * remains.
     */
    void unsubscribeNotebook(String lguid) {
        int nsm = subscribeBundle.getInt(lguid, NotificationLevel.NONE.getValue());
        subscribeBundle.remove(lguid);
        unsubscribeBundle.putInt(lguid, nsm);
        --selectedSubscriptionCount;
        if (downloadItem != null) {
            downloadItem.setEnabled(true);
        }

        if (removeOfflineItem != null) {
            removeOfflineItem.setEnabled(!subscribeBundle.isEmpty());
        }

        mActivity.setActionModeTitle(getTitleText());
    }

    /**
     * Runs once per fragment instance, guarded by tagsLoaded. The stored string is split on ",;,",
     * and Java's split drops trailing empty strings, so "Work,;,Home,;," yields Work and Home.
     */
    void loadExpandedStacks() {
        if (!tagsLoaded) {
            String expandedStacks = this.getAccount().getAccountInfo().getExpandedStacks();
            if (!TextUtils.isEmpty(expandedStacks)) {
                String[] arr = expandedStacks.split(",;,");
                Collections.addAll(this.stackNames, arr);
            }

            this.tagsLoaded = true;
        }
    }

    /**
     * Writes every name followed by ",;,", in HashSet iteration order, so two stacks give
     * "A,;,B,;," with a trailing separator that loadExpandedStacks tolerates. An empty set stores
     * an empty string.
     */
    void saveExpandedStacks() {
        Iterator<String> it = this.stackNames.iterator();
        StringBuilder builder = new StringBuilder();

        while (it.hasNext()) {
            String stack = it.next();
            builder.append(stack);
            builder.append(",;,");
        }

        // trim only strips whitespace at the ends; the final ",;," separator remains.
        this.getAccount().getAccountInfo().setExpandedStacks(builder.toString().trim());
    }

    /**
     * Redraws the adapter of page 0, whichever page the pager currently shows. The call is skipped
     * when the pager or adapter is missing or has no pages.
     */
    protected void refreshCurrentPage() {
        if (pager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            NotebookListPageFragment f0 = pagerAdapter.getPageFragment(0);
            if (f0 != null) {
                f0.refreshAdapter();
            }
        }
    }

    /**
     * Ignores an item that has no GUID unless it is a stack. It also ignores a business or linked
     * notebook that is not a stack and whose sync mode is REVOKED, NONE or NEVER. An accepted item
     * is cloned into pendingNotebook, and while selected state is enabled every page's adapter is
     * refreshed.
     */
    protected void setSelectedNotebook(NotebookListDao.NotebookListItem notebook) {
        if (notebook.guid == null && !notebook.isStack) {
            return;
        }

        if ((notebook.isBusiness || notebook.isLinked) && !notebook.isStack && (notebook.syncMode == SharePrivilege.REVOKED || notebook.syncMode ==
                SharePrivilege.NONE || notebook.syncMode == SharePrivilege.NEVER)) {
            return;
        }

        pendingNotebook = notebook.clone();
        if (selectedStateEnabled) {
            int c = pagerAdapter.getCount();

            for (int i = 0; i < c; ++i) {
                NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                if (f != null) {
                    f.refreshAdapter();
                }
            }
        }
    }

    /**
     * Synchronizes on the same Bundle as getSyncTime and clearSyncTimes, so reads and writes of
     * the time map do not interleave.
     */
    void putSyncTime(String notebookGuid, long time) {
        synchronized (syncTimes) {
            syncTimes.putLong(notebookGuid, time);
        }
    }

    /**
     * fullSync picks the offlineAllBundle pair and otherwise the offlineBundle pair; toggle true
     * switches the GUID on and false switches it off. The dirty mark flips on every call, so on
     * and then off leaves the GUID clean and it is not written on exit. selectedCount rises only
     * for a GUID not already on, and falls on each off.
     */
    void updateOfflineSelection(String notebookGuid, boolean fullSync, boolean toggle) {
        if (toggle) {
            Tracker.logEvent("notebook", "set_offline", "offline_notebook_list");
        }

        if (fullSync) {
            toggleBundleKey(dirtySyncBundle, notebookGuid);
            if (toggle) {
                boolean alreadySelected = offlineAllBundle.containsKey(notebookGuid);
                offlineAllBundle.putBoolean(notebookGuid, true);
                offlineModeBundle.remove(notebookGuid);
                if (!alreadySelected) {
                    ++selectedCount;
                }
            } else {
                offlineModeBundle.putBoolean(notebookGuid, true);
                offlineAllBundle.remove(notebookGuid);
                --selectedCount;
            }
        } else {
            toggleBundleKey(dirtyOfflineBundle, notebookGuid);
            if (toggle) {
                boolean alreadySelected = offlineBundle.containsKey(notebookGuid);
                offlineBundle.putBoolean(notebookGuid, true);
                syncBundle.remove(notebookGuid);
                if (!alreadySelected) {
                    ++selectedCount;
                }
            } else {
                syncBundle.putBoolean(notebookGuid, true);
                offlineBundle.remove(notebookGuid);
                --selectedCount;
            }
        }

        // Download stays enabled while any notebook of either pair is off, and deselect-all while
        // any is on.
        if (downloadItem != null) {
            downloadItem.setEnabled(!offlineModeBundle.isEmpty() || !syncBundle.isEmpty());
        }

        if (removeOfflineItem != null) {
            removeOfflineItem.setEnabled(!offlineAllBundle.isEmpty() || !offlineBundle.isEmpty());
        }

        // Both sort actions are disabled while any dirty mark exists, and re-enabled once every
        // change has been undone.
        boolean dirty = !dirtySyncBundle.isEmpty() || !dirtyOfflineBundle.isEmpty();
        if (sortDateItem != null) {
            sortDateItem.setEnabled(!dirty);
        }

        if (sortTitleItem != null) {
            sortTitleItem.setEnabled(!dirty);
        }

        mActivity.setActionModeTitle(getTitleText());
    }

    /**
     * Acts only while selected state is enabled. It records a bare item carrying just the GUID,
     * then asks each page in order to select it; the first page that succeeds becomes the pager's
     * current item. When no page succeeds, noResultsPending is set for hasNoResults.
     */
    public void selectNotebook(String notebookGuid) {
        if (selectedStateEnabled) {
            NotebookListDao.NotebookListItem notebook = new NotebookListDao.NotebookListItem();
            notebook.guid = notebookGuid;
            notebook.isExpanded = false;
            setSelectedNotebook(notebook);
            int c = pagerAdapter.getCount();

            for (int i = 0; i < c; ++i) {
                NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                if (f != null && f.selectNotebookByGuid(notebookGuid)) {
                    pager.setCurrentItem(i);
                    noResultsPending = false;
                    return;
                }
            }
            noResultsPending = true;
        }
    }

    /**
     * Only a GUID not yet in subscribeBundle raises the count, so changing an existing
     * subscription's level leaves the count as it was. Download stays enabled only while
     * unsubscribed GUIDs remain, and deselect-all is enabled because at least one subscription now
     * exists.
     */
    void setSubscriptionMode(String lguid, @NonNull NotificationLevel nsm) {
        boolean newSelection = !subscribeBundle.containsKey(lguid);
        subscribeBundle.putInt(lguid, nsm.getValue());
        unsubscribeBundle.remove(lguid);
        if (newSelection) {
            ++selectedSubscriptionCount;
        }

        if (downloadItem != null) {
            downloadItem.setEnabled(!unsubscribeBundle.isEmpty());
        }

        if (removeOfflineItem != null) {
            removeOfflineItem.setEnabled(true);
        }

        mActivity.setActionModeTitle(getTitleText());
    }

    /**
     * Launches DefaultBusinessNotebookActivity only in business mode, and only when business note
     * creation is allowed, no default business notebook is set, the test preference does not
     * suppress it and the account may set one. It returns true when it launched, which makes
     * openNewNoteSkittle stop before opening a note. businessDefaultShown blocks repeats until
     * openNewNoteSkittle clears it.
     */
    protected boolean maybeShowDefaultBusinessNotebook() {
        if (!businessDefaultShown && isAttachedToActivity()) {
            if (!isBusiness()) {
                return false;
            }
            if (getAccount().getAccountInfo().isBusinessNoteCreationDisabled()) {
                return false;
            }
            if (getAccount().getAccountInfo().getDefaultBusinessNotebookGuid() == null
                    && !PrefKeys.TestPrefKeys.neverShowDefaultBusinessNotebookDialog.getValue()
                    && getAccount().getAccountInfo().canSetDefaultBusinessNotebook()) {
                Intent intent = new Intent(mActivity, DefaultBusinessNotebookActivity.class);
                handleFragmentAction(intent);
                businessDefaultShown = true;
                return true;
            }
        }
        return false;
    }

    public boolean hasNoResults() {
        return noResultsPending;
    }

    /**
     * Choosing the current order again does nothing. Otherwise the choice is tracked (1 as
     * sort_title, 2 sort_count, 3 sort_user, anything else with an empty label), saved to
     * NB_SORT_BY, and applied to the current page before the others so the visible list updates
     * first.
     */
    protected void setSortOrder(int order) {
        if (order != sortOrder) {
            Tracker.trackEvent("notebook", "sort_notebook", order == 1 ? "sort_title"
                    : (order == 2 ? "sort_count" :
                    (order == 3 ? "sort_user" : "")), 0L);
            sortOrder = order;
            appContext.getSharedPreferences("nb_pref", 0).edit().putInt("NB_SORT_BY", sortOrder).apply();
            int sortIndex = pagerAdapter.getCount();
            int currentIndex = pager.getCurrentItem();
            NotebookListPageFragment currentPage;
            if (currentIndex >= 0) {
                currentPage = pagerAdapter.getPageFragment(currentIndex);
                if (currentPage != null) {
                    currentPage.setNotebookMode(sortOrder);
                }
            }

            for (int i = 0; i < sortIndex; i++) {
                if (i != currentIndex) {
                    currentPage = pagerAdapter.getPageFragment(i);
                    if (currentPage != null) {
                        currentPage.setNotebookMode(sortOrder);
                    }
                }
            }
        }

    }

    /**
     * Shows the dialog now when mVisibleState is 2; otherwise it stores the id in pendingDialogId
     * and returns false.
     */
    protected boolean showDialogIfVisible(int dialogId) {
        if (mVisibleState == 2) {
            showDialog(dialogId);
            return true;
        } else {
            pendingDialogId = dialogId;
            return false;
        }
    }

    /**
     * Returns what the dialog manager's checkLimits decides, or false when no adapter exists.
     * newNotebook shows create dialog 81 only when this returns false.
     */
    protected boolean tryAutoSelect(boolean newNotebook, boolean offline) {
        return pagerAdapter != null && pagerAdapter != null && notebookController.checkLimits(newNotebook, offline);
    }

    /**
     * Opens offline selection (1) or subscription selection (2). If a mode is already set, the
     * mode is kept and only the toolbar action mode starts again, as onActivityCreated needs after
     * recreation. Offline mode for an account without the premium feature shows the upsell and
     * returns before anything changes. Data is loaded once per mode, and sync is paused until the
     * mode ends.
     */
    public void startActionMode3(final boolean enableOffline, int source) {
        offlineModeRequested = enableOffline;
        boolean active = selectionMode != 0;
        if (!active) {
            if (enableOffline && !ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature
                    .OFFLINE_NOTEBOOK, getAccount())) {
                getAccount().getNotebookProvider().showOfflineUpsell(mActivity, this, source, LOG, null);
                return;
            }

            selectionMode = enableOffline ? 1 : 2;
            if (offlineMenuItem != null) {
                offlineMenuItem.setEnabled(!enableOffline);
            }

            if (selectionMode == 1) {
                Tracker.trackPageView("/offlineNotebooks");
            } else if (mActivity != null) {
                // Entering subscription mode sends a SUBSCRIPTIONS_UPDATED broadcast with no GUID
                // lists.
                Intent intent = new Intent("com.obnevio.scannable.action.SUBSCRIPTIONS_UPDATED");
                ScannableIntentKt.sendScannableBroadcast(mActivity, intent);
            }
        }

        this.refreshToolbar();
        if (mActivity instanceof NotebookActivity) {
            getToolbar().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMode = mode;
                    actionMenu = menu;
                    actionModeActive = true;
                    mActivity.setActionMode(mode);
                    mode.getMenuInflater().inflate(enableOffline ? R.menu.notebook_multiselect_menu_offline : R.menu
                            .notebook_multiselect_menu, menu);
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // The menu items are looked up again on every prepare and kept in fields, so
                    // selection changes can enable or disable them directly between prepares.
                    downloadItem = actionMenu.findItem(R.id.menu_download);
                    removeOfflineItem = actionMenu.findItem(R.id.notebook_menu_deselect_all);
                    sortTitleItem = actionMenu.findItem(R.id.menu_sort_title);
                    sortDateItem = actionMenu.findItem(R.id.menu_sort_date);
                    // Mode 1 enables download while any notebook is off; mode 2 enables it while
                    // any notebook is unsubscribed. Deselect-all mirrors this for the on side.
                    if (downloadItem != null) {
                        //noinspection SimplifiableIfStatement
                        if (selectionMode == 1) {
                            downloadItem.setEnabled(!offlineModeBundle.isEmpty() || !syncBundle.isEmpty());
                        } else {
                            downloadItem.setEnabled(!unsubscribeBundle.isEmpty());
                        }
                    }

                    if (removeOfflineItem != null) {
                        if (selectionMode == 1) {
                            removeOfflineItem.setEnabled(!offlineAllBundle.isEmpty() || !offlineBundle.isEmpty());
                        } else {
                            removeOfflineItem.setEnabled(!subscribeBundle.isEmpty());
                        }
                    }

                    // The date action shows only when the offline sort is 5, and the title action
                    // otherwise. So in mode 1 exactly one of the two is visible, and in mode 2
                    // neither is.
                    int s = menu.size();

                    for (int i = 0; i < s; ++i) {
                        MenuItem mi = menu.getItem(i);
                        switch (mi.getItemId()) {
                            case R.id.menu_sort_date:
                                mi.setVisible(selectionMode == 1 && offlineSortOrder == 5);
                                break;
                            case R.id.menu_sort_title:
                                mi.setVisible(selectionMode == 1 && offlineSortOrder != 5);
                                break;
                        }
                    }
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Action items go through the fragment's normal onOptionsItemSelected, so the
                    // same handlers serve both the toolbar menu and the action mode.
                    return NotebookFragment.this.onOptionsItemSelected(item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Closing the action mode by any route, including Back, goes through
                    // endActionMode, which saves the choices when the toolbar mode was active.
                    endActionMode();
                }
            });
        } else
            getToolbar().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMode = mode;
                    actionMenu = menu;
                    actionModeActive = true;
                    mActivity.setActionMode(mode);
                    onActionModeStarted(true);
                    mode.getMenuInflater().inflate(enableOffline ? R.menu.notebook_multiselect_menu_offline : R.menu
                            .notebook_multiselect_menu, menu);
                    mode.setTitle(getTitleText());
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    downloadItem = actionMenu.findItem(R.id.menu_download);
                    removeOfflineItem = actionMenu.findItem(R.id.notebook_menu_deselect_all);
                    sortTitleItem = actionMenu.findItem(R.id.menu_sort_title);
                    sortDateItem = actionMenu.findItem(R.id.menu_sort_date);
                    if (downloadItem != null) {
                        //noinspection SimplifiableIfStatement
                        if (selectionMode == 1) {
                            downloadItem.setEnabled(!offlineModeBundle.isEmpty() || !syncBundle.isEmpty());
                        } else {
                            downloadItem.setEnabled(!unsubscribeBundle.isEmpty());
                        }
                    }

                    if (removeOfflineItem != null) {
                        if (selectionMode == 1) {
                            removeOfflineItem.setEnabled(!offlineAllBundle.isEmpty() || !offlineBundle.isEmpty());
                        } else {
                            removeOfflineItem.setEnabled(!subscribeBundle.isEmpty());
                        }
                    }

                    int s = menu.size();

                    for (int i = 0; i < s; ++i) {
                        MenuItem mi = menu.getItem(i);
                        switch (mi.getItemId()) {
                            case R.id.menu_sort_date:
                                mi.setVisible(selectionMode == 1 && offlineSortOrder == 5);
                                break;
                            case R.id.menu_sort_title:
                                mi.setVisible(selectionMode == 1 && offlineSortOrder != 5);
                                break;
                        }
                    }
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return NotebookFragment.this.onOptionsItemSelected(item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    endActionMode();
                }
            });
        // The first entry reloads each page with the mode's sort and the supplied callback. Each
        // page reports to it, and a successful report calls loadOfflineState, whose dataLoaded
        // guard stops repeat loads once the first has finished. Later entries only redraw the
        // toolbar.
        if (!dataLoaded) {
            updatePages(true, false, new TaskCallback<Boolean>() {
                @Override
                public void complete(Exception e, Boolean result) {
                    if (e == null && result == Boolean.TRUE) {
                        loadOfflineState();
                    }
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            this.refreshToolbar();
        }

        // Sync stays paused until the download worker, the subscription worker, endActionMode or
        // onDestroy unpauses it.
        SyncService.setSyncPaused(true);
    }

    /**
     * Blanks the action on the fragment's intent, so replaying the intent through handleIntent
     * does not start the same link again.
     */
    protected void clearIntentAction(String action) {
        if (action.equals(mIntent.getAction())) {
            mIntent.setAction("");
        }

    }

    /**
     * A missing Bundle in the saved state becomes a fresh empty one, so later put, remove and
     * isEmpty calls never meet null.
     */
    private Bundle getBundleOrEmpty(Bundle bundle, String key) {
        Bundle b = bundle.getBundle(key);
        return b == null ? new Bundle() : b;
    }

    /**
     * false reloads pages with showAll on and the main sort. true reloads them without showAll and
     * uses the offline sort when in mode 1.
     */
    private void applyOfflineSelection(boolean offline) {
        updatePages(offline, !offline, null);
    }

    /**
     * True when page 0 reports type 3. onPrepareOptionsMenuInternal then hides the offline and
     * subscribe items and stops.
     */
    private boolean isFirstPageSpecial() {
        if (pager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            NotebookListPageFragment notebookListPageFragment = pagerAdapter.getPageFragment(0);
            return notebookListPageFragment != null && notebookListPageFragment.type == 3;
        } else {
            return false;
        }
    }

    /**
     * Switches every choice on or off, then redraws page 0 and the toolbar so the counts and
     * checkboxes match.
     */
    private void finishSelection(boolean offline) {
        applySelectAll(offline);
        refreshCurrentPage();
        refreshToolbar();
    }

    /**
     * Posts the reload to handler, so it runs after the current call returns. Each page gets
     * showAll, a sort (the offline sort only when the mode is 1 and offline is true, otherwise
     * sortOrder) and a load that reports to taskCallback. The offline sort is saved on every call,
     * before the posted reload runs.
     */
    private void updatePages(final boolean offline, final boolean showAll, final TaskCallback<Boolean>
            taskCallback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int c = pagerAdapter.getCount();

                for (int i = 0; i < c; ++i) {
                    NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                    if (f != null) {
                        f.setShowAllNotebooks(showAll);
                        f.setNotebookMode(selectionMode == 1 && offline ? offlineSortOrder : sortOrder);
                        f.loadNotebooks(taskCallback);
                    }
                }

            }
        };
        handler.post(task);
        SharedPreferences prefs = appContext.getSharedPreferences("nb_pref", 0);
        prefs.edit().putInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", offlineSortOrder).apply();
    }

    /**
     * Applies only in business mode. It sums businessCount and sharedCount over all pages and
     * returns true when business notebooks exist but sharedCount totals zero; for example, 4 and 0
     * give true, while 4 and 1 give false. The download action then asks for confirmation with
     * dialog 96.
     */
    private boolean allNotebooksOffline() {
        boolean retval = false;
        if (pagerAdapter != null && pager != null && isBusiness()) {
            int c = pagerAdapter.getCount();
            int businessCount = 0;
            int offlineCount = 0;

            for (int i = 0; i < c; ++i) {
                NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                if (f != null && f.data != null) {
                    businessCount += f.data.businessCount;
                    offlineCount += f.data.sharedCount;
                }
            }

            // With no business notebooks at all the result stays false, so subscribing proceeds
            // without confirmation.
            if (businessCount > 0 && offlineCount == 0) {
                retval = true;
            }
        }

        return retval;
    }

    /**
     * downloadAll true moves every off entry to on. In mode 2, each unsubscribed GUID becomes
     * NOTIFICATION; in mode 1, both pairs move and each moved GUID's dirty mark is set with
     * putBoolean rather than toggled. false does the reverse: mode 2 sets each subscribed GUID to
     * NONE, and mode 1 returns every on entry to off. Each move changes the matching count by one,
     * and iter.remove takes the key out of the source Bundle.
     */
    private void applySelectAll(boolean downloadAll) {
        Iterator iter;
        String guid;
        boolean offline;
        if (downloadAll) {
            if (selectionMode == 2) {
                iter = unsubscribeBundle.keySet().iterator();

                while (iter.hasNext()) {
                    guid = (String) iter.next();
                    // Select-all subscribes at NOTIFICATION, while the confirmed subscribe-all in
                    // subscribeAllNotebooks uses EMAIL_AND_NOTIFICATION.
                    subscribeBundle.putInt(guid, NotificationLevel.NOTIFICATION.getValue());
                    ++selectedSubscriptionCount;
                    iter.remove();
                }
            } else {
                Tracker.logEvent("notebook", "set_offline", "switch_all_to_offline");
                iter = syncBundle.keySet().iterator();

                while (iter.hasNext()) {
                    guid = (String) iter.next();
                    // The stored value is moved as is. loadOfflineState and updateOfflineSelection
                    // store only true, so the moved GUID is marked dirty and will be written on
                    // exit.
                    offline = syncBundle.getBoolean(guid);
                    offlineBundle.putBoolean(guid, offline);
                    dirtyOfflineBundle.putBoolean(guid, offline);
                    ++selectedCount;
                    iter.remove();
                }

                iter = offlineModeBundle.keySet().iterator();

                while (iter.hasNext()) {
                    guid = (String) iter.next();
                    offline = offlineModeBundle.getBoolean(guid);
                    offlineAllBundle.putBoolean(guid, offline);
                    dirtySyncBundle.putBoolean(guid, offline);
                    ++selectedCount;
                    iter.remove();
                }
            }
        } else if (selectionMode == 2) {
            iter = subscribeBundle.keySet().iterator();

            while (iter.hasNext()) {
                guid = (String) iter.next();
                unsubscribeBundle.putInt(guid, NotificationLevel.NONE.getValue());
                iter.remove();
                --selectedSubscriptionCount;
            }
        } else {
            iter = offlineBundle.keySet().iterator();

            while (iter.hasNext()) {
                guid = (String) iter.next();
                offline = offlineBundle.getBoolean(guid);
                syncBundle.putBoolean(guid, offline);
                dirtyOfflineBundle.putBoolean(guid, offline);
                iter.remove();
                --selectedCount;
            }

            iter = offlineAllBundle.keySet().iterator();

            while (iter.hasNext()) {
                guid = (String) iter.next();
                offline = offlineAllBundle.getBoolean(guid);
                offlineModeBundle.putBoolean(guid, offline);
                dirtySyncBundle.putBoolean(guid, offline);
                iter.remove();
                --selectedCount;
            }
        }

        mActivity.setActionModeTitle(getTitleText());
    }

    /**
     * Flips membership: a present key is removed, and an absent one is added as true. For example,
     * two toggles of the same GUID leave the Bundle as it was.
     */
    private void toggleBundleKey(Bundle b, String key) {
        if (b.containsKey(key)) {
            b.remove(key);
        } else {
            b.putBoolean(key, true);
        }

    }

    /**
     * Lists the stacks the selected notebook can move to: business stacks for a business notebook
     * and the stack list otherwise, minus its current stack. Picking one saves the notebook into
     * that stack, and dismissing the dialog removes dialog 83.
     */
    private Dialog createStackDialog() {
        if (selectedNotebook == null) {
            return null;
        }
        ENAlertDialogBuilder builder = DialogHelper.createENAlertDialogBuilder(mActivity);
        builder.setTitle(R.string.notebook_stack_position);

        try {
            List<String> stackList;
            if (selectedNotebook.isBusiness) {
                stackList = getAccount().getNotebookProvider().getBusinessStacks();
            } else {
                stackList = NotebookStackList.Companion.loadStackNames();
            }

            // No selection or no stacks returns null, so nothing is shown. An exception while
            // loading is swallowed and leaves a dialog with a title but no items.
            if (stackList == null || stackList.isEmpty()) {
                return null;
            }

            if (selectedNotebook.inStack) {
                stackList.remove(selectedNotebook.stack);
            }
            final String[] stacks = stackList.toArray(new String[stackList.size()]);
            builder.setItems(stacks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveNotebook(selectedNotebook, stacks[which]);
                }
            });
        } catch (Exception ignored) {
        }

        Dialog settings = builder.create();
        settings.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeDialog(83);
            }
        });
        return settings;
    }

    /**
     * saveAsNew true builds the naming dialog (id 82) that passes its text to saveNotebookName.
     * false builds the stack rename dialog (id 79), prefilled with the current stack and passing
     * its text to renameNotebook. Both confirm through OK or through the key-down of key code 66.
     */
    private Dialog createNotebookNameDialog(final boolean saveAsNew) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater factory = mActivity.getLayoutInflater();
        View customView = factory.inflate(R.layout.create_notebook_dialog, null);
        builder.setView(customView);
        final EditText nameInput = customView.findViewById(R.id.notebook_field);
        if (saveAsNew) {
            builder.setTitle(R.string.newNotebook);
            nameInput.setHint(R.string.noteBookNamePrompt);
        } else {
            // Renaming needs a selected notebook. The saveAsNew path does not check, and
            // saveNotebookName does nothing for a null item.
            if (selectedNotebook == null) {
                return null;
            }

            builder.setTitle(R.string.rename_stack_dialog_title);
            nameInput.setHint(R.string.noteBookNamePrompt2);
            nameInput.setText(selectedNotebook.stack);
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // The 100-character cap matches the length check in renameNotebook and saveNotebookName,
        // so typed text cannot exceed it.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
                // Only the key-down of code 66 is handled, and it is consumed. In rename mode the
                // text is applied only when the notebook is in a stack, while the OK button
                // applies it in every case.
                if (keyevent.getAction() == 0 && 66 == keyCode) {
                    String notebookName;
                    if (saveAsNew) {
                        notebookName = nameInput.getText().toString().trim();
                        saveNotebookName(selectedNotebook, notebookName);
                        NotebookFragment.this.removeDialog(82);
                    } else {
                        if (selectedNotebook.inStack) {
                            notebookName = nameInput.getText().toString().trim();
                            NotebookFragment.this.renameNotebook(selectedNotebook, notebookName);
                        }

                        NotebookFragment.this.removeDialog(79);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                NotebookFragment.this.removeDialog(79);
            }
        });
        // Text is trimmed before validation, so surrounding spaces never reach the name pattern.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String notebookName;
                if (saveAsNew) {
                    notebookName = nameInput.getText().toString().trim();
                    saveNotebookName(selectedNotebook, notebookName);
                } else {
                    notebookName = nameInput.getText().toString().trim();
                    NotebookFragment.this.renameNotebook(selectedNotebook, notebookName);
                }

                dialog.dismiss();
            }
        });

        // Focusing the keyboard is attempted, and any exception is ignored, so the dialog is still
        // created.
        try {
            AppHelper.focusKeyboardDefault(nameInput);
        } catch (Exception ignored) {
        }

        return builder.create();
    }

    /**
     * Sends one tracking event for each non-null GUID; the event carries no GUID.
     */
    private void trackOfflineNotebooks(List<String> notebooks) {
        Iterator iter = notebooks.iterator();

        while (iter.hasNext()) {
            String guid = (String) iter.next();
            if (guid != null) {
                ServiceLocator.tracker().trackEvent("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }
        }

    }

    /**
     * Hands the current offline Bundles to a worker thread and gives the fragment fresh empty ones
     * at once, so choices made after exit cannot change what the worker writes. The worker writes
     * only dirty GUIDs, and each of its four updates fails independently and is logged. It then
     * unpauses and requests a sync, shows a toast saying whether anything changed, and refreshes
     * page 0 on the UI thread.
     */
    private void downloadOfflineNotebooks2() {
        final EvernoteFragmentActivity activity = mActivity;
        final Bundle offlineBundleCopy = this.offlineBundle;
        final Bundle syncBundleCopy = this.syncBundle;
        final Bundle offlineAllBundleCopy = this.offlineAllBundle;
        final Bundle offlineModeBundleCopy = this.offlineModeBundle;
        final Bundle dirtyOfflineBundleCopy = this.dirtyOfflineBundle;
        final Bundle dirtySyncBundleCopy = this.dirtySyncBundle;
        final Bundle syncModeBundleCopy = this.syncModeBundle;
        // The fields are replaced before the thread starts, and exitActionMode's clear calls
        // afterwards hit the new empty Bundles, not the copies the worker reads.
        this.offlineBundle = new Bundle();
        this.syncBundle = new Bundle();
        this.offlineAllBundle = new Bundle();
        this.offlineModeBundle = new Bundle();
        this.dirtyOfflineBundle = new Bundle();
        this.dirtySyncBundle = new Bundle();
        this.syncModeBundle = new Bundle();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                List offlineNotebooks = new ArrayList();
                List syncOnlyNotebooks = new ArrayList();
                List offlineLinkedNotebooks = new ArrayList();
                List syncOnlyLinkedNotebooks = new ArrayList();

                Iterator changed;
                String guid;
                // Example: offlineBundle holding a and b, with only a dirty, puts just a into
                // offlineNotebooks.
                for (changed = offlineBundleCopy.keySet().iterator(); changed.hasNext(); ) {
                    guid = (String) changed.next();
                    if (dirtyOfflineBundleCopy.getBoolean(guid)) {
                        offlineNotebooks.add(guid);
                    }
                }

                for (changed = syncBundleCopy.keySet().iterator(); changed.hasNext(); ) {
                    guid = (String) changed.next();
                    if (dirtyOfflineBundleCopy.getBoolean(guid)) {
                        syncOnlyNotebooks.add(guid);
                    }
                }

                for (changed = offlineAllBundleCopy.keySet().iterator(); changed.hasNext(); ) {
                    guid = (String) changed.next();
                    if (dirtySyncBundleCopy.getBoolean(guid)) {
                        offlineLinkedNotebooks.add(guid);
                    }
                }

                for (changed = offlineModeBundleCopy.keySet().iterator(); changed.hasNext(); ) {
                    guid = (String) changed.next();
                    // A GUID switched off whose stored sync mode maps to NONE is left out, so it
                    // is not raised to META.
                    if (dirtySyncBundleCopy.getBoolean(guid)
                            && SharePrivilege.Companion.fromValue(syncModeBundleCopy.getInt(guid)) != SharePrivilege.NONE) {
                        syncOnlyLinkedNotebooks.add(guid);
                    }
                }

                boolean changed2 = false;
                Context appContext1 = Evernote.getAppContext();
                ContentValues values = new ContentValues();

                if (offlineNotebooks.size() > 0) {
                    values.put("offline", Boolean.TRUE);
                    try {
                        // GUIDs are joined into a quoted IN list, so a and b give guid IN
                        // ("a","b").
                        getAccount().getSyncClock().update(ScannableUris.Notebooks.notebooksUri, values, "guid IN (\"" +
                                TextUtils.join("\",\"", offlineNotebooks) + "\")", null);
                        changed2 = true;
                        trackOfflineNotebooks(offlineNotebooks);
                        changed2 = true;
                    } catch (Exception e) {
                        LOG.error("downloadOfflineNotebooks()", e);
                    }
                }

                if (syncOnlyNotebooks.size() > 0) {
                    values = new ContentValues();
                    values.put("offline", Boolean.FALSE);
                    try {
                        getAccount().getSyncClock().update(ScannableUris.Notebooks.notebooksUri, values, "guid IN (\"" +
                                TextUtils.join("\",\"", syncOnlyNotebooks) + "\")", null);
                        // Switching off also clears the cached data of those notebooks through
                        // clearCachedNotebook; the linked variant below does the same with
                        // clearLinkedNotebookCache.
                        ProviderUtils.clearCachedNotebook(appContext1, activity.getAccount(), syncOnlyNotebooks);
                        changed2 = true;
                    } catch (Exception e) {
                        LOG.error("downloadOfflineNotebooks()", e);
                    }
                }

                if (offlineLinkedNotebooks.size() > 0) {
                    values = new ContentValues();
                    values.put("sync_mode", Integer.valueOf(SharePrivilege.ALL.getValue()));
                    try {
                        getAccount().getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values, "guid IN (\"" +
                                TextUtils.join("\",\"", offlineLinkedNotebooks) + "\")", null);
                        changed2 = true;
                        trackOfflineNotebooks(offlineLinkedNotebooks);
                        changed2 = true;
                    } catch (Exception e) {
                        LOG.error("downloadOfflineNotebooks()", e);
                    }
                }

                if (syncOnlyLinkedNotebooks.size() > 0) {
                    values = new ContentValues();
                    values.put("sync_mode", Integer.valueOf(SharePrivilege.META.getValue()));
                    try {
                        getAccount().getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values, "guid IN (\"" +
                                TextUtils.join("\",\"", syncOnlyLinkedNotebooks) + "\")", null);
                        ProviderUtils.clearLinkedNotebookCache(appContext1, activity.getAccount(), syncOnlyLinkedNotebooks);
                        changed2 = true;
                    } catch (Exception e) {
                        LOG.error("downloadOfflineNotebooks()", e);
                    }
                }

                // Unpausing runs after all four writes, including failed ones, so a write error
                // never leaves sync paused.
                offlineRequestPending = false;
                SyncService.setSyncPaused(false);
                SyncService.requestSync(appContext1, null, "downloadOfflineNotebooks," + this.getClass().getName());
                if (changed2) {
                    ToastUtils.show(R.string.notebooks_updated, Toast.LENGTH_SHORT);
                    SyncService.sendEvent(new MessagesModule.NotebookUpdated(getAccount()), true);
                } else {
                    ToastUtils.show(R.string.no_changes_synchronized, Toast.LENGTH_SHORT);
                }

                // Refreshing touches views, so it is posted to the activity captured when the work
                // started.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotebookFragment.this.refreshFragments2();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * With no subscription choices it only reloads page 0 when asked. Otherwise it sorts the
     * subscribed GUIDs by level and takes every unsubscribed GUID. It tells the account about
     * unsubscribes at once, then runs the provider writes, the broadcast and the sync_mode raise
     * on a worker. Afterwards sync resumes and the reminder service restarts.
     */
    private void flushSubscriptions(boolean refreshToolbar) {
        LOG.debug("flushing subscriptions...");
        if (subscribeBundle.size() == 0 && unsubscribeBundle.size() == 0) {
            if (refreshToolbar) {
                refreshFragments2();
            }

            return;
        }

        final ArrayList<String> unsubscribeGuids = new ArrayList();
        final ArrayList<String> subscribeGuids = new ArrayList();
        final ArrayList<String> updateGuids = new ArrayList();

        Iterator it;
        String lguid;
        for (it = subscribeBundle.keySet().iterator(); it.hasNext(); ) {
            lguid = (String) it.next();
            NotificationLevel nsm = NotificationLevel.Companion.fromValue(subscribeBundle.getInt(lguid));
            if (nsm == null) {
                nsm = NotificationLevel.NONE;
            }

            // NOTIFICATION goes to subscribe and EMAIL_AND_NOTIFICATION to update. The switch has
            // no default, so a GUID at any other level lands in neither list.
            switch (nsm) {
                case NOTIFICATION:
                    subscribeGuids.add(lguid);
                    break;
                case EMAIL_AND_NOTIFICATION:
                    updateGuids.add(lguid);
            }
        }

        // Every unsubscribed GUID is collected, whatever value it holds. subscribeBundle is
        // cleared here, and unsubscribeBundle is cleared later by exitActionMode.
        unsubscribeGuids.addAll(unsubscribeBundle.keySet());
        subscribeBundle.clear();
        if (unsubscribeGuids.size() > 0) {
            getAccount().getAccountInfo().unsubscribeNotebooks((String[]) unsubscribeGuids.toArray(new String[unsubscribeGuids.size()]));
        }

        // The application context is captured for the worker so it does not depend on the
        // fragment's activity.
        final Context context = Evernote.getAppContext();
        (new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Intent scannableIntent = new Intent("com.obnevio.scannable.action.SUBSCRIPTIONS_UPDATED");
                    Account2 account = getAccount();
                    ContentValues values;
                    if (unsubscribeGuids.size() > 0) {
                        values = new ContentValues();
                        values.put("are_subscription_settings_dirty", Integer.valueOf(1));
                        values.put("subscription_settings", Integer.valueOf(NotificationLevel.NONE.getValue()));
                        if (account != null) {
                            account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                                    "guid IN (\"" + TextUtils.join("\",\"", unsubscribeGuids) + "\")", null);
                        }

                        scannableIntent.putStringArrayListExtra("no_subscription_guids", unsubscribeGuids);
                    }

                    if (subscribeGuids.size() > 0) {
                        values = new ContentValues();
                        values.put("are_subscription_settings_dirty", Integer.valueOf(1));
                        values.put("subscription_settings", Integer.valueOf(NotificationLevel.NOTIFICATION.getValue()));
                        if (account != null) {
                            account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                                    "guid IN (\"" + TextUtils.join("\",\"", subscribeGuids) + "\")", null);
                        }

                        scannableIntent.putStringArrayListExtra("subscription_guids", subscribeGuids);
                    }

                    if (updateGuids.size() > 0) {
                        values = new ContentValues();
                        values.put("are_subscription_settings_dirty", Integer.valueOf(1));
                        values.put("subscription_settings", Integer.valueOf(NotificationLevel.EMAIL_AND_NOTIFICATION.getValue()));
                        if (account != null) {
                            account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                                    "guid IN (\"" + TextUtils.join("\",\"", updateGuids) + "\")", null);
                        }

                        scannableIntent.putStringArrayListExtra("email_subscription_guids", updateGuids);
                    }

                    ScannableIntentKt.sendScannableBroadcast(context, scannableIntent);
                    // The unsubscribe list is reused to collect the subscribe and update GUIDs for
                    // one more write.
                    unsubscribeGuids.clear();
                    unsubscribeGuids.addAll(subscribeGuids);
                    unsubscribeGuids.addAll(updateGuids);
                    if (unsubscribeGuids.size() > 0) {
                        values = new ContentValues();
                        values.put("sync_mode", Integer.valueOf(SharePrivilege.META.getValue()));
                        if (account != null) {
                            // Among those GUIDs, only notebooks whose sync_mode is NONE or NEVER
                            // are raised to META; notebooks already syncing keep their mode.
                            account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                                    "(sync_mode=? OR sync_mode=?) AND guid IN (\"" + TextUtils.join("\",\"", unsubscribeGuids) +
                                            "\")", new String[]{"" + SharePrivilege.NONE.getValue(), "" + SharePrivilege.NEVER.getValue()});
                        }
                    }

                    // The UI refresh is posted back through handler and skipped if the fragment
                    // detached meanwhile.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAttachedToActivity()) {
                                    refreshFragments2();
                                    refreshToolbar();
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    LOG.error("error writing new subscription values", e);
                }

                // These steps sit after the try, so sync resumes, a sync is requested and
                // reminders restart even when a write throws.
                SyncService.setSyncPaused(false);
                SyncService.requestSync(context, null, "flushSubscriptions," + this.getClass().getName());
                ReminderUtil.startReminderService(context);
            }
        })).start();
    }

    /**
     * Adds businessCount plus sharedCount over every page with data; pages without data add
     * nothing, and zero hides the subscribe item.
     */
    private int getTotalCount() {
        if (pagerAdapter != null && pager != null) {
            int c = pagerAdapter.getCount();
            int totalCount = 0;

            for (int i = 0; i < c; ++i) {
                NotebookListPageFragment f = pagerAdapter.getPageFragment(i);
                if (f != null && f.data != null) {
                    totalCount += f.data.businessCount + f.data.sharedCount;
                }
            }

            return totalCount;
        } else {
            return 0;
        }
    }

    /**
     * Defaults to the given value, which onCreateView passes as the main sort, so offline mode
     * starts with the main order until a sort action stores another.
     */
    private int getOfflineSortBy(int def) {
        return appContext.getSharedPreferences("nb_pref", 0).getInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", def);
    }

    private int getSortBy() {
        return appContext.getSharedPreferences("nb_pref", 0).getInt("NB_SORT_BY", 1);
    }

    /**
     * When the toolbar mode was active, exitActionMode first saves the choices and resets the
     * selection to mode 0. The rest then runs only if a selection mode is still set, discarding
     * choices without writing them, resuming sync and resetting the menu fields.
     */
    public void endActionMode() {
        if (actionModeActive) {
            exitActionMode();
        }
        actionModeActive = false;
        offlineModeRequested = false;
        // After exitActionMode, selectionMode is 0, so this returns early.
        if (!isActionModeStarted()) {
            return;
        }
        applyOfflineSelection(false);
        // True for offline selection (mode 1), which picks the toast below.
        boolean wasOfflineMode = selectionMode != 2;
        selectionMode = 0;
        clearSyncTimes();
        dataLoaded = false;
        selectedSubscriptionCount = 0;
        selectedCount = 0;
        offlineBundle.clear();
        syncBundle.clear();
        offlineAllBundle.clear();
        offlineModeBundle.clear();
        subscribeBundle.clear();
        unsubscribeBundle.clear();
        SyncService.setSyncPaused(false);
        SyncService.requestSync(mActivity.getApplicationContext(), null, "dismissActionMode," + getClass().getName());
        refreshCurrentPage();
        refreshToolbar();
        // Leaving offline mode while the activity is started shows no_changes_synchronized; any
        // other exit posts NotebookUpdated.
        if (mActivity.isActivityStarted() && wasOfflineMode) {
            ToastUtils.show(R.string.no_changes_synchronized, Toast.LENGTH_SHORT);
        } else {
            SyncService.sendEvent(new MessagesModule.NotebookUpdated(getAccount()), true);
        }
        actionMode = null;
        sortDateItem = null;
        sortTitleItem = null;
        removeOfflineItem = null;
        downloadItem = null;
        dirtyOfflineBundle.clear();
        dirtySyncBundle.clear();
        actionMenu = null;
        mActivity.setActionMode(null);
        refreshToolbar();
        onActionModeStarted(false);
        KeyboardUtils.hideKeyboard(mActivity);
    }

    public void updatePendingSelection() {
        selectionState.updatePending();
    }

    /**
     * Leaves a linked notebook on a background AsyncTask. An empty GUID shows error dialog 92 at
     * once. The task returns 0 after leaving and requesting a sync, or -1 after any exception; -1
     * picks the no-network or generic text for dialog 92, and 0 shows the unlinked toast.
     */
    @SuppressLint("StaticFieldLeak")
    protected void unlinkNotebook(final String lguid) {
        LOG.debug("unlinkNotebook linkedNotebook=" + lguid + " from NotebookFragment " + this.hashCode());
        if (TextUtils.isEmpty(lguid)) {
            errorMessage = mActivity.getString(R.string.could_not_unlink_shared_notebook);
            showDialogIfVisible(92);
        } else {
            this.unlinkTask = new AsyncTask<String, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Integer doInBackground(String... params) {
                    if (params != null && params.length >= 1) {
                        String lguid = params[0];

                        try {

                            EvernoteSession session = EvernoteService.getSession2(mActivity, getAccount().getAccountInfo());
                            ProviderUtils.leaveLinkedNotebook(getAccount(), session, mActivity.getApplicationContext(), lguid);
                            LOG.debug("unlinked shared notebook: " + 0);
                            SyncService.requestSync(mActivity.getApplicationContext(), null, "unlinkNotebook," + this.getClass()
                                    .getName());
                            return Integer.valueOf(0);
                        } catch (result.AccountLimitsException | TException | result.UserInfo linkException) {
                            LOG.error("Can't Link Notebook", linkException);
                        } catch (Exception e) {
                            LOG.error("Can't Link Notebook", e);
                        }
                    }

                    return Integer.valueOf(-1);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (!NotebookFragment.this.isAttachedToActivity()) {
                        return;
                    }

                    // Only a negative result is a failure; onPostExecute does nothing once the
                    // fragment has detached.
                    if (result.intValue() < 0) {
                        if (AppHelper.isNetworkUnreachable(mActivity)) {
                            errorMessage = mActivity.getString(R.string.couldNotUnlinkFriendsNotebooksNoNetwork);
                        } else {
                            errorMessage = mActivity.getString(R.string.could_not_unlink_shared_notebook);
                        }

                        NotebookFragment.this.showDialogIfVisible(92);
                    } else {
                        ToastUtils.show(R.string.notebook_unlinked, Toast.LENGTH_LONG);
                    }

                }
            }.execute(lguid);
        }
    }

    /**
     * Forwards to selectionState; true means the name matched and its GUID was stored.
     */
    public boolean updateNotebookGuid(String notebookName, String notebookGuid) {
        return selectionState.updatePendingGuid(notebookName, notebookGuid);
    }

    /**
     * Hidden in action mode, and in business mode when business note creation is disabled.
     * Otherwise it is shown for the current mode, with the click callback attached only in
     * business mode.
     */
    protected void updateSkittle() {
        if (skittles != null) {
            if (!shouldShowSkittle()) {
                skittles.setVisibility(View.GONE);
            } else {
                boolean isBusiness = isBusiness();
                skittles.setVisibility(View.VISIBLE);
                skittles.setBusiness(isBusiness);
                skittles.setSkittleCallback(isBusiness ? skittleCallback : null);
            }
        }
    }

    @Override
    public boolean shouldShowSkittle() {
        // Without an activity the account check is skipped, so business mode still shows the
        // skittle.
        return !isActionModeStarted() && (!isBusiness() || mActivity == null || !getAccount().getAccountInfo().isBusinessNoteCreationDisabled());
    }

    /**
     * Returns the pending level for a subscribed GUID and NONE for an unsubscribed one. It returns
     * null when the GUID is in neither Bundle.
     */
    @Nullable
    NotificationLevel getSubscriptionMode(String notebookGuid) {
        if (subscribeBundle.containsKey(notebookGuid)) {
            return NotificationLevel.Companion.fromValue(subscribeBundle.getInt(notebookGuid));
        } else {
            return unsubscribeBundle.containsKey(notebookGuid) ? NotificationLevel.NONE :
                    null;
        }
    }

    public void setNotebookSelection(NotebookListDao.NotebookListItem notebook) {
        setSelectedNotebook(notebook.clone());
    }

    /**
     * Ignores the call while a request runs. The notebook is cloned into selectedNotebook so the
     * task's onPostExecute can update its subscription.
     */
    void startDigestTask(NotebookListDao.NotebookListItem notebook) {
        if (digestTask == null) {
            selectedNotebook = notebook.clone();
            digestTask = new EmailDigestAsyncTask(Evernote.getAppContext(), getAccount().getAccountInfo());
            digestTask.execute(new Boolean[]{Boolean.valueOf(true)});
        }
    }

    /**
     * Opens a new note of the given skittle type, with an intent tagged with this fragment's
     * account, started with a transition from the tapped view. A null activity or a null intent
     * for the type does nothing.
     */
    public void openNewNoteSkittle(final Activity activity, final View view, final boolean isSkittle, @NonNull final SkittleType skittleType) {
        LOG.info("handleNewNoteClick() - " + skittleType);
        if (activity == null) {
            return;
        }

        // If the default-notebook screen was shown before, the flag is cleared and the check runs
        // again; if the screen launches, no note is opened this time.
        if (businessDefaultShown) {
            Tracker.trackEvent("internal_android_click", "NotebookFragment",
                    "addBusinessNoteDefaultNoteSetup", 0L);
            businessDefaultShown = false;
            if (maybeShowDefaultBusinessNotebook()) {
                return;
            }

        }

        Intent intent = new Intent();
        Intent nextIntent = BaseSkittles.createIntentForType(mActivity, intent, skittleType, isSkittle, isBusiness());
        if (nextIntent == null) {
            return;
        }
        ServiceLocator.accountManager().putAccountIntentExtra(nextIntent, this.getAccount());

        ActivityTracker.startActivityWithTransition(activity, nextIntent, view);
    }

    /**
     * True once the pending notebook has a GUID, unlike hasSelectedNotebook, which is true only
     * while it lacks one.
     */
    public boolean hasSelection() {
        return this.selectionState.hasPendingNotebook();
    }

    /**
     * Rereads the flag from the account when an activity is present; otherwise it returns the last
     * cached value.
     */
    boolean isDigestEnabled() {
        if (mActivity != null) {
            digestEnabled = getAccount().getAccountInfo().isReminderEmailDigestsEnabled();
        }

        return digestEnabled;
    }

    @Override
    public boolean canHaveThirdColumnForTablet() {
        return true;
    }

    /**
     * When the current page is at its top, the target is five thirds of its search header height,
     * but never below the default. For example, a header of 90 gives 150, and a smaller result is
     * raised to the default. Once scrolled down, the default is used.
     */
    @Override
    public int getPullToRefreshEndPosition() {
        EvernotePageFragment f = this.pagerAdapter.getPageFragment(this.pager.getCurrentItem());
        int endPosition;
        if (f != null && f.getFirstVisibleItem() <= 0) {
            endPosition = f.getSearchHeaderHeight() * 5 / 3;
            int defaultEndPosition = CustomSwipeRefreshLayout.DEFAULT_END_TARGET;
            if (endPosition < defaultEndPosition) {
                endPosition = defaultEndPosition;
            }
        } else {
            endPosition = CustomSwipeRefreshLayout.DEFAULT_END_TARGET;
        }

        return endPosition;
    }

    /**
     * In mode 2 it formats the subscription count and in mode 1 the offline count, replacing N
     * with the number. Outside action mode it returns titleOverride, or the consolidated notebooks
     * title when none is set.
     */
    @Override
    public String getTitleText() {
        if (isActionModeStarted()) {
            int count;
            if (selectionMode == 2) {
                count = selectedSubscriptionCount;
                return pluralFormatter.format(R.string.subscription_count, "N", Integer.toString(count));
            } else {
                count = selectedCount;
                return pluralFormatter.format(R.string.offline_count, "N", Integer.toString(count));
            }
        } else {
            // titleOverride comes from intent extra ex1 or the saved state.
            return titleOverride == null ? mActivity.getString(R.string.consolidated_notebooks) : titleOverride;
        }
    }

    @Override
    public int getDialogId() {
        return 75;
    }

    @Override
    protected String getFragmentName() {
        return "NotebookFragment";
    }

    @Override
    public String getGAName() {
        return "NotebookFragment";
    }

    /**
     * The title view is created once and reused; it is returned only while a selection mode is
     * set.
     */
    @Override
    @Deprecated
    public View getCustomView() {
        if (isActionModeStarted()) {
            if (customTitleView == null) {
                customTitleView = new TextView(mActivity);
                customTitleView.setId(R.id.notebook_title);
                customTitleView.setBackgroundResource(0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                customTitleView.setLayoutParams(params);
            }

            return customTitleView;
        } else {
            return null;
        }
    }

    /**
     * Chooses the offline or subscription multi-select menu while the toolbar mode is active, and
     * the normal notebook menu otherwise.
     */
    @Override
    public int getOptionMenuResId() {
        return this.actionModeActive ? (this.offlineModeRequested ? R.menu.notebook_multiselect_menu_offline : R
                .menu.notebook_multiselect_menu) : R.menu.notebook;
    }

    @Override
    public void onShortcutsUpdated() {
        if (isAttachedToActivity()) {
            this.setProgressBarVisibility(false);
        }

    }

    /**
     * Saves the choices: mode 2 flushes subscriptions, and any other mode writes offline changes.
     * Pages are reloaded first. Then the mode, counts and Bundles are reset. If the launching
     * intent asked for a context reset, its account extra becomes the active account and init
     * rebuilds the pager after the reset.
     */
    protected void exitActionMode() {
        boolean didReset = false;
        // The extra is removed after use, so the reset happens once per intent.
        if (this.mIntent != null && this.mIntent.getBooleanExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT", false)) {
            ServiceLocator.accountManager().putAccountIntentExtra(this.mIntent, ServiceLocator.accountManager().getActiveAccount());
            this.mIntent.removeExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT");
            didReset = true;
        }

        refreshToolbar();
        // The reload is posted to handler, so it runs after the write work below has been handed
        // off.
        this.applyOfflineSelection(false);
        if (this.selectionMode != 2) {
            // downloadOfflineNotebooks2 swaps in fresh Bundles, so the clear calls below act on
            // the new empty ones rather than the worker's copies.
            this.downloadOfflineNotebooks2();
        } else {
            // flushSubscriptions copies the GUIDs into lists before its worker starts, so clearing
            // the Bundles below does not change what is written.
            this.flushSubscriptions(true);
        }

        this.selectionMode = 0;
        this.clearSyncTimes();
        this.dataLoaded = false;
        this.selectedSubscriptionCount = 0;
        this.selectedCount = 0;
        this.offlineBundle.clear();
        this.syncBundle.clear();
        this.offlineAllBundle.clear();
        this.offlineModeBundle.clear();
        this.subscribeBundle.clear();
        this.unsubscribeBundle.clear();
        // init runs after the reset so that the rebuilt pages draw with no selection mode.
        if (didReset) {
            this.init();
        }

    }

    /**
     * Needs an activity and an active account. It stores the intent and the ex1 title. Before the
     * view exists it returns true and does nothing more, and onCreateView calls it again with the
     * stored intent. Once the pager exists it rebuilds the pager, reopens offline mode when
     * requested, and starts linking for ACTION_LINK_NOTEBOOK with data.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (this.mActivity == null) {
            return false;
        } else if (!ServiceLocator.accountManager().hasActiveAccount()) {
            return false;
        } else {
            this.mIntent = intent;
            if (intent == null) {
                return false;
            } else {
                String action = intent.getAction();
                Uri data = intent.getData();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    this.titleOverride = extras.getString("ex1");
                }

                // Without a pager, init would fail on setAdapter, so the rest waits until
                // onCreateView replays the intent.
                if (this.pager == null) {
                    return true;
                } else {
                    this.init();
                    // The offline mode start is posted rather than called, so it runs after this
                    // method returns.
                    if (intent.hasExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME") && this.pagerAdapter != null) {
                        this.offlineRequestPending = true;
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NotebookFragment.this.startActionMode3(true, 102);
                            }
                        });
                    }

                    // The intent is kept as pendingIntent so the link can restart after
                    // recreation.
                    if ("ACTION_LINK_NOTEBOOK".equals(action) && data != null) {
                        LOG.debug("ACTION_LINK_NOTEBOOK()::data=" + data);
                        this.pendingIntent = intent;
                        this.linkInProgress = true;
                        this.linkNotebookFromUri(data);
                    }

                    return true;
                }
            }
        }
    }

    @Override
    public void handleNewNoteClick() {
        openNewNoteSkittle(mActivity, null, false, SkittleType.TEXT);
    }

    /**
     * Returns false after exit or before the adapter exists. After the superclass, it declines
     * every event in action mode. A new notebook's local update fills the GUID of a name waiting
     * in selectionState. Data broadcasts refresh page 0 after 250 ms when visible, or set
     * refreshPending otherwise. Pull-to-refresh events are handed on, and anything else is
     * declined.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (!this.mbIsExited && this.pagerAdapter != null) {
            if (super.handleSyncEvent(context, intent)) {
                return true;
            } else if (this.isActionModeStarted()) {
                return false;
            } else {
                String action = intent.getAction();
                // Only a new notebook carrying both a name and a GUID, while a name is waiting,
                // updates the pending selection.
                if ("com.obnevio.scannable.action.NOTEBOOK_LOCAL_UPDATED".equals(action) && intent.getBooleanExtra("EXTRA_IS_NEW_NOTEBOOK", false) && this.hasSelectedNotebook()) {
                    String notebookName = intent.getStringExtra("name");
                    String notebookGuid = intent.getStringExtra("guid");
                    if (notebookName != null && notebookGuid != null) {
                        this.updateNotebookGuid(notebookName, notebookGuid);
                    }
                }

                // Every action outside this list of data broadcasts is checked only as a
                // pull-to-refresh event.
                if (!"com.obnevio.scannable.action.CHUNK_DONE".equals(action) && !"com.obnevio.scannable.action.NOTE_DELETED".equals(action) && !"com.obnevio.scannable.action.NOTE_UPLOADED".equals(action) && !"com.obnevio.scannable.action.NOTEBOOK_LOCAL_UPDATED".equals(action) && !"com.obnevio.scannable.action.NOTEBOOK_LOCAL_DELETED".equals(action) && !"com.obnevio.scannable.action.NOTEBOOK_UPDATED".equals(action) && !"com.obnevio.scannable.action.NOTEBOOK_UPLOADED".equals(action)) {
                    if (this.isPullToRefreshSyncEvent(intent)) {
                        this.handlePullToRefreshSyncEvent(intent.getStringExtra("message"));
                        return true;
                    } else {
                        return false;
                    }
                } else if (this.mVisibleState < 2 || !this.isVisible()) {
                    this.refreshPending = true;
                } else {
                    // The 250 ms delay lets a quick run of broadcasts queue their refreshes after
                    // the current event; each one still runs.
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NotebookFragment.this.maybeShowDefaultBusinessNotebook();
                            NotebookFragment.this.refreshFragments2();
                        }
                    }, 250L);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds a new pager adapter and sets it, replacing any previous pages. With titleOverride it
     * makes type 3 titled with the override. Otherwise it makes type 1 titled with the
     * shared-notes text in business mode, or type 2 untitled, then tracks the page view and
     * updates the skittle. It needs the pager from onCreateView; without an activity it only logs.
     */
    protected void init() {

        if (this.mActivity == null) {
            LOG.warn("init - mActivity or mAccountInfo is null; aborting");
        } else {
            boolean forBusiness = this.isBusiness();
            if (this.titleOverride != null) {
                this.pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 3, this.titleOverride, this.sortOrder);
            } else {
                if (forBusiness) {
                    String title = this.mActivity.getString(R.string.share_list_switcher_shared_notes);
                    this.pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 1, title, this.sortOrder);
                } else {
                    this.pagerAdapter = new NotebookPagerAdapter(getChildFragmentManager(), this, 2, null, this.sortOrder);
                }

                if (forBusiness) {
                    Tracker.trackPageView("/businessNotebooks");
                } else {
                    Tracker.trackPageView("/notebooks");
                }

                updateSkittle();
            }

            this.pager.setAdapter(this.pagerAdapter);
        }
    }

    @Override
    public boolean isActionModeStarted() {
        return this.selectionMode != 0;
    }

    /**
     * A business account shows personal notebooks while personalShown is true.
     */
    @Override
    public boolean isBusiness() {
        return !this.personalShown && this.getAccount().isBusiness();
    }

    /**
     * Returns null when the pager has no current item.
     */
    public NotebookListPageFragment getCurrentPageFragment() {
        int itemPosition = this.pager.getCurrentItem();
        return itemPosition >= 0 ? this.pagerAdapter.getPageFragment(itemPosition) : null;
    }

    public EditText getSearchInput() {
        return this.searchInput;
    }

    public ImageView getSearchIcon() {
        return this.searchIcon;
    }

    /**
     * Steps are cached in mLoadedTutorialSteps. Completing the CREATE_NOTEBOOKS step removes it
     * from the cache, so the next request builds a new one. Any other id caches and returns null.
     */
    @Override
    public Tutorial.TutorialStep loadTutorialStep(final Tutorial.TutorialStepId stepId, Bundle args) {
        Activity activity = this.mActivity;
        if (activity == null) {
            LOG.warn("loadTutorialStep mActivity is null!");
            return null;
        }

        Tutorial.TutorialStep step = this.mLoadedTutorialSteps.get(stepId);
        if (step != null) {
            return step;
        }
        switch (stepId) {
            case CREATE_NOTEBOOKS:
                step = new Tutorial.TutorialStep(stepId, activity.getString(R.string.add_a_notebook),
                        activity.getString(R.string.notebooks_help_message)) {

                    @Override
                    public void onVisibilityChanged(boolean visible) {
                        setMaskVisibility(visible);
                    }

                    @Override
                    public void execute() {
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        mLoadedTutorialSteps.remove(stepId);
                    }
                };
                break;
            default:
                break;
        }

        this.mLoadedTutorialSteps.put(stepId, step);
        return step;
    }

    /**
     * Hides the pending item while selected state is disabled, even if one was recorded.
     */
    public NotebookListDao.NotebookListItem getPendingNotebook() {
        return selectedStateEnabled ? this.pendingNotebook : null;
    }

    /**
     * Touches the skittle only when the host still returns this same skittle for the fragment.
     */
    @Override
    public void onActionModeStarted(boolean modeStarted) {
        super.onActionModeStarted(modeStarted);
        if (this.skittles != null && this.skittleHost.forFragment(this) == skittles) {
            this.skittles.setVisibility(modeStarted ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Rebuilds the pager for the switched account; an exception from init is logged rather than
     * rethrown.
     */
    @Override
    public void onActiveAccountChanged(@NonNull Account2 newAccount) {
        try {
            this.init();
        } catch (Exception e) {
            LOG.error("onViewCreated/call - exception thrown calling init: ", e);
        }

    }

    /**
     * A restored selection mode restarts its action mode: offline with the saved source,
     * subscriptions with source 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.selectionMode != 0) {
            if (this.selectionMode == 1) {
                this.startActionMode3(true, this.defaultOfflineSource);
            } else {
                this.startActionMode3(false, 0);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The skittle receives the configuration change, then page 0 is redrawn for the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.skittles != null) {
            this.skittles.onConfigurationChanged(newConfig);
        }

        this.refreshCurrentPage();
    }

    /**
     * Registers with the NotebookFragmentCallback component and caches the application context
     * before super.onCreate. It keeps the activity as skittle host when it provides skittles and
     * creates the dialog manager. With saved state it restores the pending and selected items,
     * Bundles, counts and flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ComponentFinder.INSTANCE.getFromFragment(this, NotebookFragmentCallback.class).onFragment(this);
        this.appContext = Evernote.getAppContext();
        super.onCreate(savedInstanceState);
        BetterFragmentActivity activity = this.mActivity;
        if (activity instanceof SkittlesProvider) {
            this.skittleHost = (SkittlesProvider) activity;
        }

        this.notebookController = new NotebookDialogManager(this, this.getAccount());
        if (savedInstanceState != null) {
            Bundle temp = savedInstanceState.getBundle("s23");
            if (temp != null) {
                this.pendingNotebook = NotebookListDao.NotebookListItem.fromBundle(temp);
            }

            this.refreshPending = savedInstanceState.getBoolean("s21", false);
            this.selectionMode = savedInstanceState.getInt("s9", 0);
            this.titleOverride = savedInstanceState.getString("s6");
            this.pendingIntent = savedInstanceState.getParcelable("s5");
            // A saved link intent with data restarts linking at once, because the earlier task did
            // not survive recreation.
            if (this.pendingIntent != null && this.pendingIntent.getData() != null) {
                this.linkNotebookFromUri(this.pendingIntent.getData());
            }

            Bundle nb = savedInstanceState.getBundle("s3");
            if (nb != null) {
                this.selectedNotebook = NotebookListDao.NotebookListItem.fromBundle(nb);
            }

            this.restoredTitle = savedInstanceState.getString("s4");
            this.offlineBundle = this.getBundleOrEmpty(savedInstanceState, "s8");
            this.offlineAllBundle = this.getBundleOrEmpty(savedInstanceState, "s7");
            this.syncBundle = this.getBundleOrEmpty(savedInstanceState, "s12");
            this.offlineModeBundle = this.getBundleOrEmpty(savedInstanceState, "s11");
            this.subscribeBundle = this.getBundleOrEmpty(savedInstanceState, "s10");
            this.unsubscribeBundle = this.getBundleOrEmpty(savedInstanceState, "s13");
            this.dirtyOfflineBundle = this.getBundleOrEmpty(savedInstanceState, "s18");
            this.dirtySyncBundle = this.getBundleOrEmpty(savedInstanceState, "s19");
            this.syncModeBundle = this.getBundleOrEmpty(savedInstanceState, "s20");
            this.syncTimes = this.getBundleOrEmpty(savedInstanceState, "s17");
            this.selectedCount = savedInstanceState.getInt("s14");
            this.selectedSubscriptionCount = savedInstanceState.getInt("s15");
            this.dataLoaded = savedInstanceState.getBoolean("s16");
            this.selectedStateEnabled = savedInstanceState.getBoolean("s24", false);
            this.businessDefaultShown = savedInstanceState.getBoolean("s25", false);
            this.showHints = savedInstanceState.getBoolean("s26");
            this.defaultOfflineSource = savedInstanceState.getInt("s27");
        }

    }

    /**
     * Id 98 builds the CREATE_NOTEBOOKS spotlight over the create menu item, completing the step
     * and removing the dialog on click or dismiss. Id 100 asks the current page for its action
     * dialog. Ids 84 and 101 to 104 build the offline upsell with a source label chosen by id.
     * Other ids go to the superclass.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (id != 84) {
            if (id == 98) {
                SpotlightDialog dialog = new SpotlightDialog(this.mActivity, this, this.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_NOTEBOOKS));
                dialog.setPlacement(SpotlightDialog.Placement.nearBottomRight());
                dialog.setTabletPlacement(SpotlightDialog.Placement.nearTopRight());
                dialog.attachSpotlight(new RectSpotlightView.RectTarget(this.mActivity, R.id.notebook_create_menu_item));
                dialog.setListener(new SpotlightDialog.LoggingListener() {
                    private void finishTutorial() {
                        Tutorial.TutorialStep step = NotebookFragment.this.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_NOTEBOOKS);
                        if (step != null) {
                            step.complete();
                        }

                        NotebookFragment.this.betterRemoveDialog(98);
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.trackEvent("tour", "Milestone", "NewNotebookTapped", 0L);
                        this.finishTutorial();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        this.finishTutorial();
                    }
                });
                return dialog;
            }
            switch (id) {
                case 100: {
                    NotebookListPageFragment fragment = getCurrentPageFragment();
                    if (fragment == null) {
                        return null;
                    }
                    return fragment.getActionDialog();
                }
                case 101:
                case 102:
                case 103:
                case 104:
                    break;
                default:
                    return super.buildDialog(id);
            }
        }

        String source;
        if (this.selectedNotebook != null) {
            source = this.selectedNotebook.name;
        }

        // Ids 84, 102, 103 and 104 have their own labels. Id 101 falls to the last branch, which
        // reports an exception and uses the default entry label.
        if (id == 103) {
            source = "perm_offline_longpress_notebook";
        } else if (id == 104) {
            source = "perm_offline_syncpref_notebook";
        } else if (id == 102) {
            source = "perm_offline_overflow_notebook";
        } else if (id == 84) {
            source = "ctxt_offline_dialog_3rdNotebook";
        } else {
            SystemUtils.reportException(new Throwable("Unexpected code pathway entered, logging."));
            source = "perm_offline_defaultentry_notebook";
        }

        return this.getAccount().getNotebookProvider().createOfflineUpsellDialog(mActivity, source);
    }

    /**
     * Builds managed dialogs for the ids used across the fragment; an id not handled here, or one
     * whose case breaks out, goes to the superclass.
     */
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(int id) {
        switch (id) {
            // Maps sortOrder 1, 2 and 3 to rows 0, 1 and 2, and any other order checks row 0. A
            // pick maps back to an order and goes to setSortOrder, which ignores an unchanged
            // order.
            case 77: {
                int checkedItem;
                switch (this.sortOrder) {
                    case 1:
                        checkedItem = 0;
                        break;
                    case 2:
                        checkedItem = 1;
                        break;
                    case 3:
                        checkedItem = 2;
                        break;
                    default:
                        checkedItem = 0;
                }

                return DialogHelper.createENAlertDialogBuilder(mActivity).setTitle(R.string.sortBy).setSingleChoiceItems(R.array.notebook_sort_order, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 remains only for a row outside 0 to 2.
                        int sortOrder = -1;
                        switch (which) {
                            case 0:
                                sortOrder = 1;
                                break;
                            case 1:
                                sortOrder = 2;
                                break;
                            case 2:
                                sortOrder = 3;
                                break;
                        }

                        NotebookFragment.this.setSortOrder(sortOrder);
                        NotebookFragment.this.removeDialog(77);
                    }
                }).create();
            }
            // Ids 78 and 81 both come from the dialog manager; only 81 gets a NameListener.
            case 78:
                return this.notebookController.createDefaultNotebookDialog(false, selectedNotebook, null);
            case 79:
                return this.createNotebookNameDialog(false);
            case 80: {
                // The item is captured when the dialog is built, so a later change of
                // selectedNotebook does not change which stack OK renames.
                final NotebookListDao.NotebookListItem item = this.selectedNotebook;
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity).setMessage(R.string.stackExistsMessage).setTitle(R.string.stackExistsTitle).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent("com.obnevio.scannable.action.SAVE_STACK");
                        ServiceLocator.accountManager().putAccountIntentExtra(intent, NotebookFragment.this.getAccount());
                        intent.putExtra("old_stack", item.stack);
                        intent.putExtra("new_stack", pendingStackName);
                        EvernoteService.enqueueIntent(intent);
                        NotebookFragment.this.removeDialog(79);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                }).create();
            }
            // The chosen name is made pending on page index 1 and selected once its GUID is known.
            case 81:
                return this.notebookController.createDefaultNotebookDialog(true, selectedNotebook, new NotebookDialogManager.NameListener() {
                    @Override
                    public void onNameChosen(String name, boolean isBusiness) {
                        NotebookFragment.this.selectionState.setPending(1, name, isBusiness);
                    }
                });
            case 82:
                return this.createNotebookNameDialog(true);
            case 83:
                return this.createStackDialog();
            case 85:
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.notebook_error_dialog_title).setMessage(R.string.error_cannot_update_offline_status).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
            // Sync mode dialog for the selected notebook. The radio button matching its current
            // mode is checked, and the starting choice is recorded so that OK acts only when the
            // choice changed.
            case 87:
                if (this.selectedNotebook == null) {
                    return null;
                } else {
                    String format = mActivity.getString(R.string.notebook_sync_mode_dialog_title);
                    ENAlertDialogBuilder builder = DialogHelper.createENAlertDialogBuilder(mActivity);
                    LayoutInflater factory = mActivity.getLayoutInflater();
                    final View customView = factory.inflate(R.layout.sync_pref_notebook_dialog, null);
                    RadioButton offlineRadio = customView.findViewById(R.id.check_offline);
                    offlineRadio.setVisibility(View.VISIBLE);
                    customView.findViewById(R.id.check_dont_sync).setVisibility(View.GONE);
                    switch (this.selectedNotebook.syncMode) {
                        case NONE:
                        case NEVER:
                            ((RadioButton) customView.findViewById(R.id.check_dont_sync)).setChecked(true);
                            break;
                        case META:
                            ((RadioButton) customView.findViewById(R.id.sync_pref_radio_meta)).setChecked(true);
                            break;
                        case ALL:
                            offlineRadio.setChecked(true);
                            break;
                        default:
                            break;
                    }

                    final RadioGroup group = customView.findViewById(R.id.rgSyncPref);
                    final int initialChecked = group.getCheckedRadioButtonId();
                    builder.setTitle(String.format(format, this.selectedNotebook.name));
                    builder.setView(customView);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An unchanged choice just closes the dialog. A row outside the three
                            // known ids leaves sm at NONE.
                            int newChecked = group.getCheckedRadioButtonId();
                            if (initialChecked != newChecked) {
                                SharePrivilege sm = SharePrivilege.NONE;
                                switch (newChecked) {
                                    case R.id.check_dont_sync:
                                        NotebookFragment.LOG.info("Don't Sync Chosen");
                                        sm = SharePrivilege.NEVER;
                                        break;
                                    case R.id.check_offline:
                                        TagLogger logger = NotebookFragment.LOG;
                                        logger.info("Offline Chosen");
                                        // Choosing offline without the premium feature closes this
                                        // dialog and shows the upsell with source 104 before
                                        // anything is written.
                                        if (!ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.OFFLINE_NOTEBOOK, NotebookFragment.this.getAccount())) {
                                            NotebookFragment.this.removeDialog(87);
                                            getAccount().getNotebookProvider().showOfflineUpsell(mActivity, NotebookFragment.this, 104, logger, NotebookFragment.this.selectedNotebook.guid);
                                            return;
                                        }

                                        Tracker.logEvent("notebook", "set_offline", "notebook_option_business");
                                        sm = SharePrivilege.ALL;
                                        break;
                                    case R.id.sync_pref_radio_meta:
                                        NotebookFragment.LOG.info("Sync Chosen");
                                        sm = SharePrivilege.META;
                                        break;
                                }

                                // The old mode is kept so that a failed write can restore the
                                // in-memory item.
                                SharePrivilege oldSm = NotebookFragment.this.selectedNotebook.syncMode;
                                NotebookFragment.this.selectedNotebook.syncMode = sm;
                                Tracker.trackEvent("internal_android_context", "NotebookFragment", "setSyncMode", sm.getValue());

                                try {
                                    final boolean isOn = sm == SharePrivilege.ALL;
                                    getAccount().getNotebookProvider().setOffline(NotebookFragment.this.selectedNotebook.guid, true, isOn);
                                    ContentValues values = new ContentValues();
                                    values.put("sync_mode", Integer.valueOf(sm.getValue()));
                                    getAccount().getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values, "guid=?", new String[]{NotebookFragment.this.selectedNotebook.guid});
                                    NotebookFragment.this.refreshFragments2();
                                } catch (Exception e) {
                                    // Only the in-memory mode is restored. A setOffline call that
                                    // succeeded before the failure is not undone.
                                    NotebookFragment.this.selectedNotebook.syncMode = oldSm;
                                    NotebookFragment.LOG.error("error when updating linked notebook: " + e);
                                }
                            }

                            NotebookFragment.this.removeDialog(87);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotebookFragment.this.removeDialog(87);
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            NotebookFragment.this.removeDialog(87);
                        }
                    });
                    return builder.create();
                }
            case 88:
                return DialogHelper.createENAlertDialogBuilder(mActivity).setTitle(R.string.duplicate_linked_notebook_join_title).setMessage(R.string.duplicate_linked_notebook_join_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotebookFragment.this.removeDialog(88);
                    }
                }).create();
            // Returns null unless linking is in progress.
            case 89:
                if (!this.linkInProgress) {
                    return null;
                } else {
                    ProgressDialog dialog = new ProgressDialog(this.mActivity);
                    dialog.setMessage(this.mActivity.getString(R.string.linkingJoinedNotebooks));
                    dialog.setIndeterminate(true);
                    return dialog;
                }
            // Only the dialog shell is built here. onPrepareDialog fills the title and buttons on
            // every show, because they depend on pendingJoinInfo.
            case 90:
                if (this.pendingJoinInfo == null) {
                    return null;
                } else {
                    LayoutInflater inflater = this.mActivity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.notebook_join_dialog, null);
                    SvgImageUtil.setSvgImageToLayout((ImageView) layout.findViewById(R.id.cover), R.raw.ic_shared_notebook_placeholder_cover, this.mActivity);
                    Dialog dialog = new Dialog(this.mActivity);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(layout);
                    return dialog;
                }
            case 91: {
                ProgressDialog dialog = new ProgressDialog(this.mActivity);
                dialog.setMessage(this.mActivity.getString(R.string.joiningNotebook));
                dialog.setIndeterminate(true);
                return dialog;
            }
            // Opening the error dialog drops the pending link intent; without a message, no dialog
            // is built.
            case 92:
                this.pendingIntent = null;
                if (TextUtils.isEmpty(this.errorMessage)) {
                    return null;
                }

                return DialogHelper.createPaddedAlertDialogBuilder(this.mActivity)
                        .setTitle(R.string.error_dialog_generic_title)
                        .setMessage(this.errorMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NotebookFragment.this.removeDialog(92);
                            }
                        }).create();
            // Built only for a linked or business notebook. Delete checks the selection again when
            // clicked before unlinking, and both buttons remove dialog 93.
            case 93:
                if (this.selectedNotebook == null || !this.selectedNotebook.isLinked && !this.selectedNotebook.isBusiness) {
                    return null;
                } else {
                    return DialogHelper.createENAlertDialogBuilder(this.mActivity).setTitle(R.string.unlink_delete_linked_notebook_title).setMessage(String.format(this.mActivity.getString(R.string.dialog_message_delete_linked_notebook), this.selectedNotebook.name)).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection may have changed since the dialog was built, so it is
                            // checked again before unlinking.
                            if (selectedNotebook != null && (selectedNotebook.isLinked || selectedNotebook.isBusiness)) {
                                NotebookFragment.this.unlinkNotebook(selectedNotebook.guid);
                            }

                            NotebookFragment.this.removeDialog(93);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotebookFragment.this.removeDialog(93);
                        }
                    }).create();
                }
            case 95:
                return DialogHelper.createPaddedAlertDialogBuilder(this.mActivity).setTitle(R.string.overlapping_offline_save_status_title).setMessage(R.string.overlapping_offline_save_status_text).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotebookFragment.this.removeDialog(95);
                    }
                }).create();
            // Yes subscribes every notebook that is not revoked through subscribeAllNotebooks.
            case 96:
                return DialogHelper.createPaddedAlertDialogBuilder(this.mActivity).setTitle(R.string.confirm_subscription_select_all_title).setMessage(R.string.confirm_subscription_select_all_message).setPositiveButton(R.string.select_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotebookFragment.this.subscribeAllNotebooks();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
            // Without a selected notebook this case breaks out to the superclass.
            case 99:
                if (this.selectedNotebook != null) {
                    NotebookUtil notebookUtil = this.getAccount().getNotebookProvider();
                    return notebookUtil.createDeleteNotebookDialog(this.selectedNotebook.guid, this.selectedNotebook.name, this, this.mActivity);
                }
                break;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Inflates the layout and wires the toolbar and pull-to-refresh. With an activity, it reads
     * both sorts, attaches and restores the host's skittle, then builds the pager. The business
     * and personal switcher appears only for accounts with a business, and the pressed button
     * matches the active account.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View contentView = this.inflateLayout(LayoutInflater.from(this.mActivity), parent);
        this.setToolbar((Toolbar) contentView.findViewById(R.id.toolbar));
        this.initPullToRefresh((SwipeRefreshLayout) contentView.findViewById(R.id.ptr_layout), this);
        if (this.mActivity == null) {
            return contentView;
        } else {
            this.pager = contentView.findViewById(R.id.pager);
            // The sorts are read before init or handleIntent runs, because the adapter is built
            // with sortOrder.
            this.sortOrder = this.getSortBy();
            this.offlineSortOrder = this.getOfflineSortBy(this.sortOrder);
            if (skittleHost != null && skittleHost.forFragment(this) != null) {
                this.skittles = this.skittleHost.forFragment(this);
                this.skittles.restoreState(savedInstanceState);
            }

            // Restored state rebuilds the pager directly. Otherwise a stored intent is replayed
            // through handleIntent, which now finds the pager and calls init.
            if (savedInstanceState != null) {
                this.init();
            } else if (this.mIntent != null) {
                this.handleIntent(this.mIntent);
            }

            this.maybeShowDefaultBusinessNotebook();
            this.searchInput = contentView.findViewById(R.id.searchInput);
            this.searchIcon = contentView.findViewById(R.id.search_icon);
            TextView businessSwitcher = contentView.findViewById(R.id.type_nb_business);
            TextView personalSwitcher = contentView.findViewById(R.id.type_nb_personal);
            AccountChangeListener accountChangeListener = new AccountChangeListener();
            businessSwitcher.setOnClickListener(accountChangeListener);
            personalSwitcher.setOnClickListener(accountChangeListener);
            // The switcher reflects the active account's business flag, not personalShown.
            if (ServiceLocator.accountManager().getActiveAccount().getAccountInfo().hasBusiness()) {
                if (ServiceLocator.accountManager().getActiveAccount().isBusiness()) {
                    businessSwitcher.setPressed(true);
                    personalSwitcher.setPressed(false);
                } else {
                    personalSwitcher.setPressed(true);
                    businessSwitcher.setPressed(false);
                }
            } else {
                contentView.findViewById(R.id.notebook_top_bar).setVisibility(View.GONE);
            }
            ((EditText) contentView.findViewById(R.id.notebook_create_name_edit)).requestFocus();

            return contentView;
        }
    }

    /**
     * Sync is unpaused and expanded stacks are saved only while an account is active; the loading
     * dialog is dismissed so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        LOG.debug("onDestroy() - start : " + this.hashCode());
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            SyncService.setSyncPaused(false);
            this.saveExpandedStacks();
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * The action mode is dismissed with the view, and actionModeActive is reset first so the
     * teardown does not count as an active mode.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.actionModeActive = false;
        this.mActivity.dismissActionMode();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The skittle gets the key first. Back is consumed while the page's filter is showing;
     * otherwise the superclass handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.skittles != null && this.skittles.onKeyDown(keyCode, event)) {
            return true;
        } else {
            if (this.pagerAdapter != null) {
                NotebookListPageFragment f = this.pagerAdapter.getPageFragment(this.currentPageIndex);
                if (f != null && keyCode == KeyEvent.KEYCODE_BACK && f.isFilterShowing()) {
                    return true;
                }
            }

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Dispatches menu and action mode items. Sort, subscribe, offline and sync items open their
     * dialogs or modes, and the selection items change all choices at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.notebook_create_menu_item:
                this.newNotebook();
                return true;
            // Deselect all enables download and disables deselect-all, then switches every choice
            // off.
            case R.id.notebook_menu_deselect_all:
                if (this.downloadItem != null) {
                    this.downloadItem.setEnabled(true);
                }

                if (this.removeOfflineItem != null) {
                    this.removeOfflineItem.setEnabled(false);
                }

                this.finishSelection(false);
                return true;
            case R.id.menu_download:
                // In mode 2, when business notebooks exist but sharedCount is zero, dialog 96 asks
                // first. Otherwise everything is switched on, download is disabled because nothing
                // is left off, and deselect-all is enabled.
                if (this.selectionMode == 2 && this.allNotebooksOffline()) {
                    this.showDialog(96);
                    return true;
                } else {
                    item.setEnabled(false);
                    this.finishSelection(true);
                    if (this.downloadItem != null) {
                        this.downloadItem.setEnabled(false);
                    }

                    if (this.removeOfflineItem != null) {
                        this.removeOfflineItem.setEnabled(true);
                    }

                    return true;
                }
            case R.id.menu_enable_offline:
                this.startActionMode3(true, 102);
                return true;
            case R.id.menu_search:
                handleSearchClick();
                return true;
            case R.id.menu_settings:
                this.startActivity(new Intent(this.mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.menu_sort:
                Tracker.trackEvent("internal_android_option", "NotebookFragment", "sort", 0L);
                this.showDialog(77);
                return true;
            // Title sort stores 5 and reloads with the offline sort. Date sort stores the main
            // order and passes offline false, so updatePages uses sortOrder.
            case R.id.menu_sort_date:
            case R.id.menu_sort_title:
                boolean sortTitle = item.getItemId() == R.id.menu_sort_title;
                this.offlineSortOrder = sortTitle ? 5 : this.sortOrder;
                this.updatePages(sortTitle, false, null);
                return true;
            case R.id.menu_subscribe:
                Tracker.trackEvent("internal_android_option", "NotebookFragment", "reminderSubscriptions", 0L);
                this.startActionMode3(false, 0);
                return true;
            case R.id.sync_pref_radio_meta:
                this.onSyncOptionMenuSelected();
                Tracker.trackEvent("internal_android_click", "NotebookFragment", "sync", 0L);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes reused dialogs before they show; a null dialog is ignored.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (dialog == null) {
            return;
        }
        switch (id) {
            // Fills the join dialog. The title names the sharer, taken from linkedUsername, else
            // the link's username, else "a friend", and the shared notebook, in HTML. Add hands
            // the join info to AddToNotebookClickListener. Cancel and Back both drop the pending
            // intent; Back also finishes the activity.
            case 90:
                Tracker.trackPageView("/joinSharedNotebook");
                NotebookShareInfo joinInfo = this.pendingJoinInfo;
                LinkedNotebook link = joinInfo.linkedNotebook;
                if (link != null) {
                    TextView title = dialog.findViewById(R.id.title);
                    String username = this.linkedUsername == null ? link.getUsername() : this.linkedUsername;
                    if (TextUtils.isEmpty(username)) {
                        username = this.mActivity.getResources().getString(R.string.a_friend);
                    }

                    title.setText(Html.fromHtml("<font color=#898e90>" + String.format(this.mActivity.getResources().getString(R.string.shared_notebook_wants_to_share), username, "</font><font color=#656565><b>" + link.getShareName() + "</b></font><font color=#898e90>") + "</font>"));
                }

                dialog.findViewById(R.id.add_to_notebook).setOnClickListener(
                        new AddToNotebookClickListener(this, joinInfo));
                dialog.findViewById(R.id.cancel_adding).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearIntentAction("ACTION_LINK_NOTEBOOK");
                        Tracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                        pendingIntent = null;
                        NotebookFragment.this.removeDialog(90);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Tracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                        pendingIntent = null;
                        NotebookFragment.this.finishActivity();
                    }
                });
                break;
            // A reused error dialog gets the latest errorMessage, since the text changes between
            // failures.
            case 92:
                this.pendingIntent = null;
                TextView messageView = dialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setText(this.errorMessage);
                }
                break;
            case 93:
                if (this.selectedNotebook != null && (this.selectedNotebook.isLinked || this.selectedNotebook.isBusiness)) {
                    TextView textView = dialog.findViewById(android.R.id.message);
                    // The message view exists only once the dialog has been shown; before that,
                    // the message onCreateDialog set stands.
                    if (textView != null) {
                        textView.setText(String.format(this.mActivity.getString(R.string.dialog_message_delete_linked_notebook), this.selectedNotebook.name));
                    }
                }
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }

    }

    /**
     * On tablets, search shows only while this fragment has focus. When page 0 is type 3, the
     * offline and subscribe items are hidden and nothing else changes. Otherwise subscribe also
     * hides when there are no business or shared notebooks, and only one sort action shows in mode
     * 1.
     */
    @Override
    @SuppressLint("AlwaysShowAction")
    public void onPrepareOptionsMenuInternal(Menu menu) {
        if (menu == null) {
            return;
        }

        if (ScreenUtil.isTablet2()) {
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem != null) {
                searchItem.setVisible(mActivity.getFocusedEvernoteFragment() == this);
            }
        }

        // The offline item is disabled during offline selection, so the mode cannot be started
        // twice.
        boolean firstEntry = this.isFirstPageSpecial();
        offlineMenuItem = menu.findItem(R.id.menu_enable_offline);
        if (offlineMenuItem != null) {
            offlineMenuItem.setVisible(!firstEntry);
            offlineMenuItem.setEnabled(this.selectionMode != 1);
        }

        MenuItem subscribeItem = menu.findItem(R.id.menu_subscribe);
        if (subscribeItem != null) {
            subscribeItem.setVisible(!firstEntry);
        }

        if (firstEntry) {
            return;
        }

        boolean empty = this.getTotalCount() <= 0;
        if (subscribeItem != null) {
            subscribeItem.setVisible(!empty);
        }

        int s = menu.size();

        for (int i = 0; i < s; ++i) {
            MenuItem mi = menu.getItem(i);
            switch (mi.getItemId()) {
                case R.id.menu_sort_date:
                    mi.setVisible(this.selectionMode == 1 && this.offlineSortOrder == 5);
                    break;
                case R.id.menu_sort_title:
                    mi.setVisible(this.selectionMode == 1 && this.offlineSortOrder != 5);
                    break;
            }
        }

    }

    /**
     * Rereads the sharing flag, refreshes once if a broadcast was missed, and shows the
     * third-notebook upsell once, clearing its trigger and marking it seen. It also hides the
     * new-stack option in an open dialog 81 when stack creation is disabled.
     */
    @Override
    public void onResume() {
        LOG.debug("onResume() " + this.hashCode());
        super.onResume();
        this.sharingEnabled = this.getAccount().getAccountInfo().isNotebookSharingEnabled();
        LOG.debug("onResume()mIsNBSharingEnabled=" + this.sharingEnabled);
        this.refreshToolbar();
        if (this.refreshPending) {
            this.refreshPending = false;
            this.refreshFragments2();
        }

        if (PrefKeys.offlineNotebooksUpsellActivatedFor3rdNb.getValue()) {
            LOG.debug("onResume(): launching offline notebooks upsell, since the user has created his 3rd or more notebook");
            this.betterShowDialog(84);
            PrefKeys.offlineNotebooksUpsellActivatedFor3rdNb.setValue(Boolean.FALSE);
            PrefKeys.offlineNotebooksUpsellSeen.setValue(Boolean.TRUE);
        }

        // Errors while adjusting dialog 81 are logged, so resuming continues.
        if (this.isDialogShowing(81)) {
            try {
                Dialog dialog = this.getDialogById(81);
                if (this.getAccount().getAccountInfo().isStackCreationDisabled()) {
                    dialog.findViewById(R.id.new_stack).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LOG.error("onResume - exception thrown when updating notebook dialog views: ", e);
            }
        }

    }

    @Override
    protected void onSSOStateUpdated() {
        NotebookListPageFragment f = this.getCurrentPageFragment();
        if (f != null) {
            f.refresh();
        }

    }

    /**
     * Empty Bundles, zero counts, a false dataLoaded and mode 0 are not written. onCreate's
     * defaults, an empty Bundle, 0 and false, restore the same values. The last four values are
     * written in every case.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (this.pendingNotebook != null) {
            Bundle nb = new Bundle();
            this.pendingNotebook.saveToBundle(nb);
            outState.putBundle("s23", nb);
        }

        if (this.titleOverride != null) {
            outState.putString("s6", this.titleOverride);
        }

        if (this.pendingIntent != null) {
            outState.putParcelable("s5", this.pendingIntent);
        }

        outState.putBoolean("s21", this.refreshPending);
        if (this.selectedNotebook != null) {
            Bundle nb = new Bundle();
            this.selectedNotebook.saveToBundle(nb);
            outState.putBundle("s3", nb);
        }

        if (this.offlineBundle.size() > 0) {
            outState.putBundle("s8", this.offlineBundle);
        }

        if (this.offlineAllBundle.size() > 0) {
            outState.putBundle("s7", this.offlineAllBundle);
        }

        if (this.syncBundle.size() > 0) {
            outState.putBundle("s12", this.syncBundle);
        }

        if (this.offlineModeBundle.size() > 0) {
            outState.putBundle("s11", this.offlineModeBundle);
        }

        if (this.dirtyOfflineBundle.size() > 0) {
            outState.putBundle("s18", this.dirtyOfflineBundle);
        }

        if (this.dirtySyncBundle.size() > 0) {
            outState.putBundle("s19", this.dirtySyncBundle);
        }

        if (this.syncModeBundle.size() > 0) {
            outState.putBundle("s20", this.syncModeBundle);
        }

        if (this.selectionMode != 0) {
            outState.putInt("s9", this.selectionMode);
        }

        if (this.subscribeBundle.size() > 0) {
            outState.putBundle("s10", this.subscribeBundle);
        }

        if (this.unsubscribeBundle.size() > 0) {
            outState.putBundle("s13", this.unsubscribeBundle);
        }

        if (this.selectedCount > 0) {
            outState.putInt("s14", this.selectedCount);
        }

        if (this.selectedSubscriptionCount > 0) {
            outState.putInt("s15", this.selectedSubscriptionCount);
        }

        if (this.dataLoaded) {
            outState.putBoolean("s16", this.dataLoaded);
        }

        if (this.syncTimes.size() > 0) {
            outState.putBundle("s17", this.syncTimes);
        }

        outState.putBoolean("s24", this.selectedStateEnabled);
        outState.putBoolean("s25", this.businessDefaultShown);
        outState.putBoolean("s26", this.showHints);
        outState.putInt("s27", this.defaultOfflineSource);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every scroll recomputes the pull-to-refresh target, because it depends on whether the page
     * is at its top.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.resetPullToRefreshEndPosition();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The skittle arrives after the view exists, so its visibility and callback are set at once.
     */
    @Override
    public void onSkittleReady(@NonNull Skittle skittle) {
        skittles = skittle;
        updateSkittle();
    }

    /**
     * Keyboard changes reach the skittle only on tablets.
     */
    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);
        if (ScreenUtil.isTablet2() && this.skittles != null) {
            if (visible) {
                this.skittles.onKeyboardShown();
            } else {
                this.skittles.onKeyboardHidden();
            }
        }

    }

    /**
     * Registered here and removed in onStop, so preference changes are handled only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.getAccount().getAccountInfo().registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    @Override
    public void onStop() {
        LOG.debug("onStop() : " + this.hashCode());
        this.getAccount().getAccountInfo().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onStop();
    }

    protected ViewGroup inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return (ViewGroup) inflater.inflate(R.layout.notebook, container, false);
    }

    /**
     * Clears the times under the same lock that putSyncTime and getSyncTime use.
     */
    void clearSyncTimes() {
        synchronized (syncTimes) {
            syncTimes.clear();
        }
    }

    /**
     * Resolves a share link on a background AsyncTask while progress dialog 89 shows. The path
     * needs four slash-separated segments, of which groups 2 and 4 give the user and the key.
     * Example: for /x/a/b/c/d, find starts at x, so the groups are x, a, b and c, and a and c are
     * used. A resolved share shows join dialog 90; otherwise a result code chooses the message for
     * dialog 92.
     */
    @SuppressLint("StaticFieldLeak")
    protected void linkNotebookFromUri(final Uri data) {
        linkTask = new AsyncTask<Uri, Void, NotebookShareInfo>() {
            int resultCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog(89);
            }

            @Override
            protected NotebookShareInfo doInBackground(Uri... params) {
                NotebookShareInfo joinInfo = null;

                try {
                    EvernoteSession session = EvernoteService.getSession2(mActivity, getAccount().getAccountInfo());
                    if (params[0] == null) {
                        return null;
                    }

                    String uri = params[0].getPath();
                    Matcher matcher = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)").matcher(uri);
                    if (!matcher.find()) {
                        return null;
                    }

                    // An empty user or key stops with null and no result code, which gives the
                    // generic message.
                    String u = matcher.group(2);
                    String key = matcher.group(4);
                    if (TextUtils.isEmpty(u) || TextUtils.isEmpty(key)) {
                        return null;
                    }

                    joinInfo = session.getLinkedNotebookInfo(u, key);
                    LinkedNotebook linkedNotebook = joinInfo.linkedNotebook;
                    if (joinInfo.notebook != null && joinInfo.notebook.getContact() != null) {
                        linkedUsername = SyncService.getContactName(joinInfo.notebook, linkedNotebook.getUsername());
                    }

                    // A cancelled task stops before any local lookup.
                    if (isCancelled()) {
                        return null;
                    }

                    if (linkedNotebook == null) {
                        return null;
                    }

                    // Code 1 means the session reports the notebook as already linked.
                    if (session.isNotebookLinked(linkedNotebook)) {
                        resultCode = 1;
                        return null;
                    }

                    Cursor c = null;

                    try {
                        Account2 account = getAccount();
                        if (account != null) {
                            c = account.getTagProvider().query(ScannableUris.Notebooks.notebooksUri, null, "guid=?", new String[]{linkedNotebook.getGuid()}, null);
                        }

                        // If no local notebook has this GUID, the GUID is cleared on the linked
                        // notebook before the join dialog; a local match stops with code 2.
                        if (c == null || c.getCount() <= 0) {
                            linkedNotebook.setGuid((String) null);
                        } else {
                            resultCode = 2;
                            return null;
                        }
                    } catch (Exception e) {
                        NotebookFragment.LOG.error("Exception querying for linked notebook", e);
                        return null;
                    } finally {
                        if (c != null) {
                            c.close();
                        }

                    }
                } catch (result.AccountLimitsException userException) {
                    // Code 3 is permission denied on SharedNotebook.username, and code 4 is
                    // invalid authentication. Other errors keep code 0, which picks a
                    // network-aware message.
                    if (result.ErrorCode.PERMISSION_DENIED == userException.getErrorCode()) {
                        if ("SharedNotebook.username".equals(userException.getParameter())) {
                            resultCode = 3;
                        }
                    } else if (result.ErrorCode.INVALID_AUTH == userException.getErrorCode()) {
                        resultCode = 4;
                    }

                    NotebookFragment.LOG.error("Can't Link Notebook", userException);
                } catch (result.UserInfo | TException linkException) {
                    NotebookFragment.LOG.error("Can't Link Notebook", linkException);
                } catch (Exception e) {
                    NotebookFragment.LOG.error("Can't Link Notebook", e);
                }

                return joinInfo;
            }

            @Override
            protected void onPostExecute(NotebookShareInfo result) {
                // When the fragment has detached, nothing runs, so dialog 89 is not removed and
                // linkInProgress stays set.
                if (NotebookFragment.this.isAttachedToActivity()) {
                    NotebookFragment.this.removeDialog(89);
                    NotebookFragment.this.linkInProgress = false;
                    if (result != null && result.linkedNotebook != null) {
                        NotebookFragment.this.pendingJoinInfo = result;
                        NotebookFragment.this.showDialog(90);
                    } else {
                        // Codes 1 to 4 each map to their own message. Otherwise the text depends
                        // on whether the network is reachable.
                        if (this.resultCode == 1) {
                            NotebookFragment.this.errorMessage = NotebookFragment.this.mActivity.getString(R.string.already_subscribed_to_notebook);
                        } else if (this.resultCode == 2) {
                            NotebookFragment.this.errorMessage = NotebookFragment.this.mActivity.getString(R.string.already_in_notebook);
                        } else if (this.resultCode == 3) {
                            NotebookFragment.this.errorMessage = NotebookFragment.this.mActivity.getString(R.string.contact_not_on_evernote);
                        } else if (this.resultCode == 4) {
                            NotebookFragment.this.errorMessage = NotebookFragment.this.mActivity.getString(R.string.authentication_error_try_again_later);
                        } else if (AppHelper.isNetworkUnreachable(NotebookFragment.this.mActivity)) {
                            NotebookFragment.this.errorMessage = NotebookFragment.this.mActivity.getString(R.string.couldNotJoinFriendsNotebooksNoNetwork);
                        } else {
                            NotebookFragment.this.errorMessage = NotebookFragment.this.mActivity.getString(R.string.couldNotJoinFriendsNotebooks);
                        }

                        // The link action is cleared before showing the error, so the failed link
                        // does not restart when the intent is replayed.
                        NotebookFragment.this.clearIntentAction("ACTION_LINK_NOTEBOOK");
                        NotebookFragment.this.showDialog(92);
                    }

                }
            }
        };
        linkTask.execute(new Uri[]{data});
    }

    /**
     * Subscribes to the data broadcasts that handleSyncEvent refreshes on, plus logout, plus the
     * pull-to-refresh actions.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        filter.addAction("com.obnevio.scannable.action.CHUNK_DONE");
        filter.addAction("com.obnevio.scannable.action.NOTEBOOK_LOCAL_UPDATED");
        filter.addAction("com.obnevio.scannable.action.NOTEBOOK_LOCAL_DELETED");
        filter.addAction("com.obnevio.scannable.action.NOTEBOOK_UPDATED");
        filter.addAction("com.obnevio.scannable.action.NOTEBOOK_UPLOADED");
        filter.addAction("com.obnevio.scannable.action.LOGOUT_DONE.V2");
        filter.addAction("com.obnevio.scannable.action.NOTE_DELETED");
        filter.addAction("com.obnevio.scannable.action.NOTE_UPLOADED");
        this.addPullToRefreshSyncIntentFilter(filter);
        super.addSyncIntentFilter(filter);
    }

    /**
     * -1 means no time is recorded for the GUID.
     */
    long getSyncTime(String notebookGuid) {
        synchronized (syncTimes) {
            return syncTimes.getLong(notebookGuid, -1L);
        }
    }

    /**
     * Gives a page the pending choice for a GUID: true for on, false for off, null when untouched.
     * isForOfflineWorkspace picks the offlineAllBundle pair instead of the offlineBundle pair.
     */
    Boolean getSelectionValue(final String notebookGuid, final boolean isForOfflineWorkspace) {
        if (isForOfflineWorkspace) {
            if (this.offlineAllBundle.containsKey(notebookGuid)) {
                return Boolean.valueOf(true);
            }

            if (offlineModeBundle.containsKey(notebookGuid)) {
                return Boolean.valueOf(false);
            }
        } else {
            if (offlineBundle.containsKey(notebookGuid)) {
                return Boolean.valueOf(true);
            }

            if (syncBundle.containsKey(notebookGuid)) {
                return Boolean.valueOf(false);
            }
        }

        return null;
    }

    /**
     * Shows create dialog 81 only when tryAutoSelect returns false.
     */
    public void newNotebook() {
        Tracker.trackEvent("internal_android_option", "NotebookFragment", "newNotebook", 0L);
        if (!this.tryAutoSelect(true, true)) {
            this.showDialog(81);
        }

    }

    /**
     * Loads notebook type 1 on the task and collects the GUIDs of rows whose column 5 privilege is
     * not REVOKED, closing the cursor in a finally. complete sets each GUID to
     * EMAIL_AND_NOTIFICATION, then redraws and dismisses the progress dialog while the fragment is
     * attached. A failure yields an empty list.
     */
    protected void subscribeAllNotebooks() {
        GenericAsyncTask task = new GenericAsyncTask<>(new Task<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> guids = new ArrayList<>();
                NotebookListDao.NotebookListResult data = NotebookFragment.this.getAccount().getNotebookProvider().getNotebookByTypeOrDefault(1, false);
                if (data != null) {
                    try {
                        if (data.cursor.moveToFirst()) {
                            do {
                                // Column 2 is the GUID, as in loadOfflineState.
                                if (SharePrivilege.Companion.fromValue(data.cursor.getInt(5)) != SharePrivilege.REVOKED) {
                                    guids.add(data.cursor.getString(2));
                                }
                            } while (data.cursor.moveToNext());
                        }
                    } finally {
                        Cursor cursor = data.cursor;
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return guids;
            }

            @Override
            public void complete(Exception exception, List<String> guids) {
                if (exception != null) {
                    NotebookFragment.LOG.error("", exception);
                    // A failed load subscribes nothing but still redraws and dismisses the
                    // progress dialog.
                    guids = Collections.emptyList();
                }
                for (String guid : guids) {
                    NotebookFragment.this.setSubscriptionMode(guid, NotificationLevel.EMAIL_AND_NOTIFICATION);
                }
                if (!NotebookFragment.this.isAttachedToActivity()) {
                    return;
                }
                try {
                    NotebookFragment.this.refreshCurrentPage();
                    NotebookFragment.this.refreshToolbar();
                } finally {
                    NotebookFragment.this.progressDialog.dismiss();
                }
            }

            @Override
            public void cancel() {
            }
        });
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
        }
        progressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        progressDialog.show();
        task.execute();
    }

    /**
     * Rereads the sharing flag after the superclass refresh, but only when an activity is present.
     */
    @Override
    public void refresh() {
        LOG.debug("refresh()");
        super.refresh();
        if (this.mActivity != null) {
            this.sharingEnabled = this.getAccount().getAccountInfo().isNotebookSharingEnabled();
            LOG.debug("refresh()mIsNBSharingEnabled=" + this.sharingEnabled);
        }

    }

    /**
     * Does nothing before pull-to-refresh is set up.
     */
    @Override
    public void resetPullToRefreshEndPosition() {
        SwipeRefreshLayout container = this.mPullToRefreshContainer;
        if (container != null) {
            container.setProgressViewEndTarget(true, this.getPullToRefreshEndPosition());
        }
    }

    /**
     * Refreshes after the change so pages redraw with or without the selection highlight.
     */
    @Override
    public void setSelectedStateEnabled(final boolean selectedStateEnabled) {
        this.selectedStateEnabled = selectedStateEnabled;
        this.refresh();
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    @Override
    public void setMaskVisibility(boolean visible) {
    }

    /**
     * Runs on the rename task's worker. If both names are empty or they are equal, it only closes
     * dialog 79. If the new stack already holds notebooks, it keeps the name and shows dialog 80
     * to confirm. Otherwise it queues SAVE_STACK, sending an empty new name as null, and closes
     * dialog 79. UI steps are posted to the UI thread.
     */
    protected void renameStackInBackground(NotebookListDao.NotebookListItem item, String newStackString) {
        final String oldStack = item.stack;
        if (!TextUtils.isEmpty(oldStack) || !TextUtils.isEmpty(newStackString)) {
            if (!newStackString.equals(oldStack)) {
                NotebookUtil notebookUtil = getAccount().getNotebookProvider();
                // Dialog 79 stays open here; OK in dialog 80 closes it after queuing the rename.
                if (notebookUtil.hasStackedNotebooks(newStackString, this.isBusiness())) {
                    this.pendingStackName = newStackString;
                    this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NotebookFragment.this.showDialog(80);
                        }
                    });
                } else {
                    Intent intent = new Intent("com.obnevio.scannable.action.SAVE_STACK");
                    ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
                    intent.putExtra("old_stack", oldStack);
                    intent.putExtra("new_stack", TextUtils.isEmpty(newStackString) ? null : newStackString);
                    EvernoteService.enqueueIntent(intent);
                    this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NotebookFragment.this.removeDialog(79);
                        }
                    });
                }

                return;
            }
        }

        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotebookFragment.this.removeDialog(79);
            }
        });
    }

    /**
     * Validates before starting the task. Empty text shows error 0, more than 100 characters error
     * 1, and a pattern mismatch error 2. The task's exception text is shown as a toast, and the
     * progress bar is shown while it runs.
     */
    protected void renameNotebook(NotebookListDao.NotebookListItem item, String newName) {
        AsyncTask task = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                try {
                    NotebookListDao.NotebookListItem item = (NotebookListDao.NotebookListItem) params[0];
                    String newStack = (String) params[1];
                    NotebookFragment.this.renameStackInBackground(item, newStack);
                    return null;
                } catch (Exception e) {
                    NotebookFragment.LOG.error(e.toString(), e);
                    return NotebookFragment.this.mActivity.getResources().getString(R.string.error_dialog_generic_title) + ", " + e.toString();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                NotebookFragment.this.setProgressBarVisibility(true);
            }

            @Override
            protected void onCancelled() {
                NotebookFragment.this.setProgressBarVisibility(false);
            }

            @Override
            protected void onPostExecute(String result) {
                if (NotebookFragment.this.isAttachedToActivity()) {
                    NotebookFragment.this.setProgressBarVisibility(false);
                    if (result != null) {
                        ToastUtils.showText(result, Toast.LENGTH_SHORT);
                    }
                }
            }
        };
        if (TextUtils.isEmpty(newName)) {
            this.notebookController.showErrorDialog(1, 0);
        } else if (newName.length() > 100) {
            this.notebookController.showErrorDialog(1, 1);
        } else {
            // The first and last characters must be neither control characters nor any Unicode
            // separator. Up to 98 characters may sit between them, including spaces but no
            // control, line or paragraph separator characters, so the length is 1 to 100. Example:
            // "My Stack" passes; " My Stack" and "Stack " fail.
            Pattern pattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$");
            Matcher matcher = pattern.matcher(newName);
            if (!matcher.matches()) {
                this.notebookController.showErrorDialog(1, 2);
            } else {
                task.execute(new Object[]{item, newName});
            }

        }
    }

    /**
     * Queues SAVE_NOTEBOOK with the item's identity, linked flag, workspace and this account,
     * sending an empty stack as null; a null item does nothing.
     */
    protected void saveNotebook(NotebookListDao.NotebookListItem item, String stackString) {
        if (item != null) {
            Intent intent = new Intent("com.obnevio.scannable.action.SAVE_NOTEBOOK");
            intent.putExtra("is_business", item.isBusiness);
            intent.putExtra("guid", item.guid);
            intent.putExtra("name", item.name);
            intent.putExtra("stack", TextUtils.isEmpty(stackString) ? null : stackString);
            intent.putExtra("is_linked", item.isLinked);
            intent.putExtra("workspace", item.workspaceGuid);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());

            EvernoteService.enqueueIntent(intent);
        }

    }

    /**
     * Validates like renameNotebook, then compares the text with the item's current stack. An
     * unchanged name only closes dialog 82; a new one queues SAVE_NOTEBOOK with the text as the
     * stack. A validation failure leaves dialog 82 open, and a null item does nothing.
     */
    protected void saveNotebookName(NotebookListDao.NotebookListItem item, String newName) {
        if (item != null) {
            String oldName = item.stack;
            if (TextUtils.isEmpty(newName)) {
                this.notebookController.showErrorDialog(1, 0);
            } else if (newName.length() > 100) {
                this.notebookController.showErrorDialog(1, 1);
            } else {
                Pattern pattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$");
                Matcher matcher = pattern.matcher(newName);
                if (!matcher.matches()) {
                    this.notebookController.showErrorDialog(1, 2);
                } else {
                    // Validation above guarantees a non-empty name, so only the equality check can
                    // end here early.
                    if (TextUtils.isEmpty(oldName) && TextUtils.isEmpty(newName) || newName.equals(oldName)) {
                        this.removeDialog(82);
                        return;
                    }

                    Intent intent = new Intent("com.obnevio.scannable.action.SAVE_NOTEBOOK");
                    intent.putExtra("is_business", item.isBusiness);
                    intent.putExtra("guid", item.guid);
                    intent.putExtra("name", item.name);
                    intent.putExtra("stack", TextUtils.isEmpty(newName) ? null : newName);
                    intent.putExtra("is_linked", item.isLinked);
                    intent.putExtra("workspace", item.workspaceGuid);
                    ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
                    EvernoteService.enqueueIntent(intent);
                    this.removeDialog(82);
                }

            }
        }
    }
}

/*
 * Base fragment for screens that show one note. It resolves a NoteListCursor for the note guid,
 * retrying with a guid refreshed from the server and then with the other linked state. Menu items,
 * sharing and deletion are then gated on that cursor and on the note's permissions. Reminder edits
 * run through ReminderAsyncTask with ReminderCallback subclasses, which hide the progress bar and
 * update the shared reminder and header. A lock-status poll on mHandler is started by message 1,
 * stopped in onPause, and repeats while syvoTroState.lockable holds; SmartNoteUpdater compares the
 * note with its server copy on a background thread.
 */
package com.evernote.ui.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.room.types.ItemType;
import com.evernote.android.state.State;
import com.evernote.asynctask.VelviTraRestoreNoteAsyncTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.MultiNoteAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.asynctask.RestoreNoteAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;
import com.evernote.context.RelatedContentManager;
import com.evernote.note.Reminder;
import com.evernote.note.composer.Attachment;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.servicelevel.ServiceLevelNames;
import com.evernote.ui.ContextActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NoteHeaderView;
import com.evernote.ui.NoteListDialogHelper;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.AttachmentAdapter;
import com.evernote.ui.helper.BaseCursorList;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteStoreHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.FirstReminderBannerActivity;
import com.evernote.ui.widget.ViewPresenceLayout;
import com.evernote.util.BillingCycleUtil;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DialogHelper;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.velvitra.request.VelviTraNoteRequest;
import com.obnevio.retrofit.error.ApiErrorHandler;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.utils.AlarmManagerUtils;

import errorhandling.ErrorCallback;
import app.component.ComponentFinder;
import app.velvitra.VelviTraNoteRepository;
import app.diagnostics2.BreadcrumbWriter;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;
import app.notes.NoteLinkUtils;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import app.syvotro.SyvoTroManager;
import app.syvotro.NoteSyncHelper;
import app.syvotro.NoteSyncResult;
import app.note.persist.EditLockManager;
import app.common.support.ListPreferences;
import share.roles.ErrorToaster;
import share.roles.MemberRole;
import share.manager.ShareHelper;
import app.scan.ContextUtilsKt;


import io.reactivex.disposables.Disposable;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import account3.NoteAttributes;
import account3.NoteRestrictions;
import account2.ServiceLevel;
import account3.NotebookRestrictions;
import account3.Note;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Contains common bits and pieces for a fragment that displays a single note.
 */
public abstract class SingleNoteFragment extends EvernoteFragment implements Handler.Callback, ProgressAsyncTask.ProgressCallback {

    /**
     * Shared with the reminder callbacks and SmartNoteUpdater, which log through this fragment's
     * logger.
     */
    protected static final TagLogger LOG = TagLogger.forClass(SingleNoteFragment.class);

    /**
     * Poll intervals for lockCheckRunnable, picked by getLockCheckDelay: 3,600,000 ms while the
     * delaySyvoTroPollFrequency test pref is on, 15,000 ms otherwise.
     */
    protected static final long LONG_LOCK_CHECK_DELAY = TimeUnit.HOURS.toMillis(1);
    protected static final long SHORT_LOCK_CHECK_DELAY = TimeUnit.SECONDS.toMillis(15);

    /**
     * Built lazily by initSyvoTroBanner, so it stays null until lock text is first shown;
     * hideSyvoTroBanner checks for null for that reason.
     */
    protected NoteEditorBanner lockBanner;

    /**
     * Taken from the header in initNoteHeaderView; getNoteTitle returns null while this is still
     * unset.
     */
    protected EvernoteEditText headerTitle;

    /**
     * Name view taken from the same header as headerTitle.
     */
    protected TextView headerTextView;

    // loads the note's attachments for the export picker
    protected AsyncTask<Void, Void, String> attachmentTask;

    /**
     * Cache for getSharedTemplateData. Once built, later calls return it without reading the
     * intent again.
     */
    private SharedTemplateData helperCache;

    /**
     * Set in onCreate from the fragment's PluralFormatterProvider; it formats the days-left text
     * of the over-quota dialog.
     */
    private PluralFormatter pluralsHelper;

    /**
     * Current note guid. It is saved and restored through the save_instance_state_key_guid bundle
     * key, and it changes when refreshGuidFromServer finds an updated guid.
     */
    @Nullable
    private String noteGuid;

    /**
     * Explicit note store URL. While it is empty, getNoteStoreUrl2 looks the URL up from the
     * note's notebook instead.
     */
    @Nullable
    private String noteStoreUrl;

    /**
     * Holds the conflict and default banners; clearBannerContainer hides it and removes its views.
     */
    protected FrameLayout bannerContainer;
    /**
     * A non-empty value, together with a guid, sends restoreNote through the VelviTra request
     * path.
     */
    protected String spaceGuid;
    /**
     * Chooses which notes URI the cursor is read from. buildNotesHelper2 flips it only when the
     * other state finds the note.
     */
    public boolean linked;

    /**
     * Set from the DELETED_NOTE intent extra and cleared after a restore returns guids. The
     * header's deleted flag follows it.
     */
    private boolean deletedNote;
    private boolean needsRefresh;
    /**
     * Member role code from the CO_SPACE_ROLE extra, which defaults to the none role when missing;
     * hasSharedRole also treats -1 as unknown.
     */
    private int velviTraRole;
    /**
     * May be null. canEditNote and the delete menu item treat null as no restriction.
     */
    protected Permissions permissions;
    protected NoteRestrictions documentHelper;
    /**
     * Null for notes outside a linked notebook. loadAttachments chooses its resource table by this
     * value, and reminder tasks, shortcuts and the share dialog receive it.
     */
    protected String linkedNotebookGuid;
    protected NotebookRestrictions sharingHelper;
    /**
     * Cursor over the note's row, always read at index 0. It is closed under lockObject in
     * onDestroy. Many checks treat a null or closed cursor as a note that can't be edited.
     */
    protected NoteListCursor noteHelper;
    /**
     * Combined with linkedNotebookGuid to build the note URI opened from the conflict banner's
     * editor button.
     */
    public String shareKey;
    /**
     * Millisecond time shown in the conflict banner's offline-since description.
     */
    public long updatedTimestamp;

    protected LinearLayout topContainer;
    protected LinearLayout bottomContainer;

    /**
     * Built on first use by showUpsellBanner and reused after that.
     */
    protected DateFormat dateFormat;
    protected String noteTitleCache;
    /**
     * When this is null, buildPresenceDialog returns null.
     */
    protected ViewPresenceLayout presenceLayout;

    /**
     * Non-null once getPublicNoteUrl has run, even when no URL was found, so the intent is read
     * only once.
     */
    private PublicNoteUrlHolder publicNoteUrlHolder;
    /**
     * Looked up in onCreateView; it is the parent view that the lazily built lock banner is
     * attached to.
     */
    protected ViewGroup bannerParent;
    /**
     * buildOpenLinkDialog returns null while this is empty; otherwise it uses this value as an app
     * search term.
     */
    protected String filePath = null;

    /**
     * State for the lock poll. lockable gates every poll run, updateLockHolder refills the editor
     * fields, and the lock banner reads its display text from here.
     */
    public final SyvoTroState syvoTroState = new SyvoTroState("note_lock");

    protected String previousGuid = null;
    public String linkedGuid = null;
    /**
     * Passed to the lock status request, to both restore tasks and to ContextActivity.
     */
    protected boolean businessNote = false;

    /**
     * Guards closing noteHelper in onDestroy.
     */
    protected final Object lockObject = new Object();

    /**
     * Starts empty. The reminder callbacks change this object in place before the header and
     * reminder UI are redrawn from it.
     */
    @NonNull
    public Reminder reminder = new Reminder();

    /**
     * Set by showProgressDialog, which first hides any dialog it still holds.
     */
    protected Dialog progressDialog = null;

    /**
     * Null until initNoteHeaderView runs; it is unregistered from the RxBus in onDestroy.
     */
    public NoteHeaderView headerView = null;

    protected int lastRoleCode = -1;

    /**
     * Kept across state saves. It is set once a date comes back from the first-reminder banner, so
     * that handleReminderDatePicked2 logs split-test events instead of the regular reminder
     * events.
     */
    @State
    protected boolean mSetUsingFirstReminder = false;

    /**
     * Base class for a callback that responds to reminder task results once the progress bar is hidden.
     */
    protected abstract class ReminderCallback implements TaskCallback<Void> {
        /**
         * exception is null on success. This runs only while the fragment is attached, after the
         * progress bar has been hidden.
         */
        protected abstract void onResult(Exception exception);

        /**
         * A cancelled task is reported like a failure. A detached fragment returns early, because
         * it has no UI to update.
         */
        @Override
        public final void cancel() {
            if (!isAttachedToActivity()) {
                return;
            }
            setProgressBarVisibility(false);
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
        }

        /**
         * Final, so that every subclass gets the attach check and the progress-bar reset before
         * onResult runs.
         */
        @Override
        public final void complete(Exception exception, Void param) {
            if (!isAttachedToActivity()) {
                return;
            }
            setProgressBarVisibility(false);
            onResult(exception);
        }
    }

    /**
     * Requests the lock status of the note and keeps polling while the check can run or fails.
     */
    protected final Runnable lockCheckRunnable = new Runnable() {
        public void run() {
            // Removes any queued copy first, so at most one instance is pending. This holds
            // whether the run came from its own delayed post or from handleSyvoTroMessage.
            mHandler.removeCallbacks(this);
            // The loop is rescheduled only when a check was requested or threw. If canAcquireLock
            // is false, polling stops until handleSyvoTroMessage posts the runnable again.
            boolean called = false;
            try {
                if (canAcquireLock()) {
                    LOG.debug("lock:runnable invoking lock status");
                    SyvoTroManager linkedHelper = getAccount().getLinkedNotebookHelper();
                    linkedHelper.getLockStatus(getNoteGuid2(), SingleNoteFragment.this.linked,
                            SingleNoteFragment.this.businessNote, getLockType());
                    LOG.debug("lock:runnable invoked lock status");
                    called = true;
                }
            } catch (Throwable throwable) {
                // a failed check is retried as well
                called = true;
                LOG.error("lock:", throwable);
            } finally {
                if (called) {
                    LOG.debug("lock:runnable reset");
                    // Keep the loop going
                    mHandler.postDelayed(this, getLockCheckDelay());
                } else {
                    LOG.debug("lock:runnable NOT reset");
                }

            }
        }
    };

    /**
     * Builds lockBanner once inside bannerParent, so later calls return early. The primary action
     * hands the change over to onLockStateChanged.
     */
    private void initSyvoTroBanner() {
        if (lockBanner != null) {
            return;
        }
        LOG.debug("inflateSyvoTroBanner(): start");
        lockBanner = new NoteEditorBanner(bannerParent)
                .setPrimaryAction(new Runnable() {
                    @Override
                    public void run() {
                        onLockStateChanged();
                    }
                })
                .setSecondaryAction(new Runnable() {
                    @Override
                    public void run() {
                        // Only records in syvoTroState that the update was postponed.
                        syvoTroState.updateLaterDismissed = true;
                    }
                });
    }


    /**
     * Opens the share dialog, first warning once when the note has attachments of the listed
     * types. Once the share_note_with_attachment_file preference is true, the dialog opens
     * directly without scanning.
     */
    private void shareNoteWithAttachments() {
        if (ListPreferences.getBoolean(mActivity, "share_note_with_attachment_file", false)) {
            ShareNoteDialog.Companion.show(mActivity, noteGuid, getNoteStoreUrl2(), isBusiness(), headerView.isPermitted());
            return;
        }
        // The scan queries the resource tables, so it runs on the io scheduler, and its result is
        // handled on the main thread.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                ArrayList<AttachmentAdapter.AttachmentItem> attachmentItems = new ArrayList<AttachmentAdapter.AttachmentItem>();

                loadAttachments(attachments, attachmentItems);
                boolean isHas = false;

                // isHas becomes true when any attachment has one of the listed type codes. An
                // empty list leaves it false, and the dialog then opens at once.
                for (int i = 0; i < attachments.size(); i++) {
                    Attachment attach = attachments.get(i);
                    switch (attach.attachmentType) {
                        case 0:
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            isHas = true;
                            break;

                        default:
                            break;

                    }
                }

                emitter.onNext(isHas);

            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // With matching attachments the warning is shown and the share dialog
                        // opens from its button; without them the dialog opens now.
                        if (aBoolean) {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setMessage(R.string.note_attachments_not_shareable);
                            alertDialog.setPositiveButton(R.string.dialog_button_got_it, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ShareNoteDialog.Companion.show(mActivity, noteGuid, getNoteStoreUrl2(), isBusiness(), headerView.isPermitted());
                                }
                            });
                            alertDialog.create().show();
                            // The flag is stored when the warning is shown, so cancelling the
                            // warning instead of pressing its button still skips it next time.
                            ListPreferences.putBoolean(mActivity, "share_note_with_attachment_file", true);
                        } else {
                            ShareNoteDialog.Companion.show(mActivity, noteGuid, getNoteStoreUrl2(), isBusiness(), headerView.isPermitted());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }


    /**
     * With a pending reminder this only redraws the header and reminder UI. Otherwise it creates a
     * reminder due 24 hours (86,400,000 ms) from now; for example, a call at 09:00 sets the
     * reminder for 09:00 the next day.
     */
    private void toggleDefaultReminder() {
        if (reminder.isPending()) {
            updateReminderHeader();
            refreshReminderUI();
        } else {
            Tracker.trackEventWithValue("reminder", "reminder_action", "add_reminder", 0);
            LOG.debug("reminder: creating default reminder");
            createDefaultReminder2(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
        }
    }

    /**
     * Finds a cursor for the note in three tries: the current guid and linked state, then after
     * refreshGuidFromServer, then with linked flipped. Each failed cursor is closed before the
     * next try. this.linked changes only when the flipped try succeeds, and null means all three
     * tries failed. It calls the worker-thread refreshGuidFromServer, so it must run off the UI
     * thread.
     */
    @Nullable
    private NoteListCursor buildNotesHelper2() {
        // A local copy, so the flipped value is stored in the field only when it finds the note.
        boolean linked = this.linked;

        // first, we try with the current guid (without doing anything else)
        NoteListCursor helperLinked = NoteListCursor.forUriPath(getAccount(), ScannableUris.getNotesUri(isNoteDeleted(), linked), getNoteGuid2());
        if (isHelperValid3(helperLinked, "first try")) {
            return helperLinked;
        }
        if (helperLinked != null) {
            helperLinked.close();
        }

        // the first attempt didn't work, check what happens if we refresh the guid
        LOG.info("Didn't find the guid passed in, let's see if it changed!");
        refreshGuidFromServer();

        helperLinked = NoteListCursor.forUriPath(getAccount(), ScannableUris.getNotesUri(isNoteDeleted(), linked), getNoteGuid2());
        if (isHelperValid3(helperLinked, "updated guid")) {
            return helperLinked;
        }
        if (helperLinked != null) {
            helperLinked.close();
        }

        // Next, we check what happens with the other linked state
        LOG.info("helper construction failed with linked=" + linked + ", switching");
        linked = !linked;

        helperLinked = NoteListCursor.forUriPath(getAccount(), ScannableUris.getNotesUri(isNoteDeleted(), linked), getNoteGuid2());
        if (isHelperValid3(helperLinked, "switching linked value")) {
            this.linked = linked;
            return helperLinked;
        }
        if (helperLinked != null) {
            helperLinked.close();
        }

        LOG.info("helper construction still failing, revert linked=" + this.linked);
        return null;
    }

    /**
     * Returns false when permissions forbid sharing, or forbid public sharing while
     * checkCanSharePublicly is set. Otherwise it needs an open cursor, canModify and a guid. Null
     * permissions skip the first two checks.
     */
    private boolean canEditNote(boolean checkCanSharePublicly) {

        if (permissions != null) {
            if (permissions.noShare) {
                return false;
            }

            if (checkCanSharePublicly && permissions.noSharePublicly) {
                return false;
            }
        }
        return !BaseCursorList.isNullOrClosed(noteHelper) && canModify() && getNoteGuid2() != null;
    }

    /**
     * Reads a public note URL from the activity's intent data on the first call and caches the
     * result in publicNoteUrlHolder, a null result included.
     */
    @Nullable
    private PublicNoteUrl getPublicNoteUrl() {
        if (publicNoteUrlHolder != null) {
            return publicNoteUrlHolder.url;
        }
        publicNoteUrlHolder = new PublicNoteUrlHolder();
        final Intent intent = mActivity.getIntent();
        // Missing or invalid intent data leaves holder.url null, so later calls return null
        // without checking the intent again.
        if (intent != null && PublicNoteUrl.isValidUri(intent.getData())) {
            publicNoteUrlHolder.url = PublicNoteUrl.fromUri(intent.getData());
            return publicNoteUrlHolder.url;
        }
        return null;
    }

    /**
     * add is true when there was no original date. The work is posted to mHandler. A positive
     * newDate sets the reminder at that minute, while zero or a negative value clears the reminder
     * together with its date.
     */
    private void scheduleReminderSet(final long originalDate, final long newDate) {
        final boolean add = originalDate == 0;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // positive non-zero date
                if (newDate > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(newDate);

                    // zero out seconds and millis
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // For example, a picked time of 10:15:42.500 is stored as 10:15:00.000.
                    Date date = cal.getTime();

                    LOG.debug("reminder: adding = " + add + " " + date);
                    setReminderTime(date, add);
                } else {
                    clearReminder();
                }

            }
        });
    }

    /**
     * Read on every reschedule, so changing the test preference takes effect at the next poll.
     */
    protected static long getLockCheckDelay() {
        return PrefKeys.TestPrefKeys.delaySyvoTroPollFrequency.getValue().booleanValue() ? LONG_LOCK_CHECK_DELAY : SHORT_LOCK_CHECK_DELAY;
    }

    /**
     * Loads the note's attachments on the thread pool behind progress dialog 306, then shows the
     * picker and removes that dialog. The task cancels itself in onPreExecute if the fragment has
     * already exited, and cancelling dialog 306 cancels the task.
     */
    protected void exportResourcesAsync() {
        attachmentTask = new AsyncTask<Void, Void, String>() {

            ArrayList<Attachment> attachments;
            ArrayList<AttachmentAdapter.AttachmentItem> attachmentItems;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mbIsExited) {
                    cancel(false);
                    return;
                }

                showDialog(306);
            }

            @Override
            protected String doInBackground(Void... params) {
                // When the task is cancelled, AsyncTask calls onCancelled instead of
                // onPostExecute, so this null result never reaches the picker.
                if (isCancelled()) {
                    return null;
                }
                if (mbIsExited) {
                    return null;
                }
                attachments = new ArrayList<Attachment>();
                attachmentItems = new ArrayList<AttachmentAdapter.AttachmentItem>();
                loadAttachments(attachments, attachmentItems);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (isAttachedToActivity()) {
                    if (!isActivityRunning()) {
                        return;
                    }

                    showAttachmentPicker(mActivity, attachments, attachmentItems);
                    removeDialog(306);
                }
            }
        };
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it on
        // the default serial executor.
        attachmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the subclass's discard dialog, which buildDialog builds as a message with an OK
     * button.
     */
    protected void showPrimaryDialog() {
        betterShowDialog(getDiscardDialogId());
    }

    /**
     * Show the attachment picker dialog. This will include all supported attachments from
     * the note, if there are any.
     */
    public void showAttachmentPicker(Activity activity, final List<Attachment> mAttachments, final List<AttachmentAdapter.AttachmentItem> mAttachmentUris) {
        final AttachmentAdapter adapter = new AttachmentAdapter(activity, mAttachments, mAttachmentUris);
        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle(R.string.attachment_picker_dialog_title)
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is exported when no rows are selected. Otherwise the selected
                        // guids and their positions go to exportResources with the current guid
                        // and linked state.
                        final String[] validFileNames = adapter.getSelectedGuids();
                        if (validFileNames.length > 0) {
                            final int[] iconIndexes = adapter.getSelectedPositions();
                            exportResources(getAccount(), validFileNames, getNoteGuid2(), linked, iconIndexes);
                        }
                    }
                })
                .create();
        // Replacing the list's item listener keeps the dialog open on a tap. Each tap flips the
        // row's checkbox and the adapter's selection for that position.
        dlg.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                CheckBox cb = v.findViewById(R.id.single_note_item_checkbox);
                cb.toggle();

                // save the current selection
                adapter.toggleSelection(position);
            }
        });
        dlg.show();
    }

    /**
     * Compares the picker's original and new dates by formatted time of day and by calendar day to
     * choose tracking events, then schedules the set or the clear. A zero newDate skips tracking
     * and clears the reminder. For example, moving an existing reminder from 09:00 to 17:00 on the
     * same day changes only the time string, so only change_time is tracked.
     */
    protected void handleReminderDatePicked2(Intent data) {
        final boolean dateChanged;
        final boolean timeChanged;
        final long originalDate = data.getLongExtra("EXTRA_RESULT_ORIGINAL_DATE", 0);
        final long newDate = data.getLongExtra("EXTRA_RESULT_DATE", 0);
        if (newDate != 0) {
            // Each pattern is applied to both dates, so time of day and calendar day are compared
            // separately.
            final SimpleDateFormat timeStringFormat = new SimpleDateFormat("HHmmssSS");
            timeChanged = !timeStringFormat.format(new Date(originalDate)).equals(timeStringFormat.format(new Date(newDate)));
            final SimpleDateFormat dateStringFormat = new SimpleDateFormat("yyyyMMdd");
            dateChanged = !dateStringFormat.format(new Date(originalDate)).equals(dateStringFormat.format(new Date(newDate)));

            if (mSetUsingFirstReminder) {
                LOG.debug("handleReminderDatePicked(): " + originalDate + "->" + newDate + " " + dateChanged + "/" + timeChanged);
                if (dateChanged) {
                    Tracker.trackAction("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_change_date");
                }
                if (timeChanged) {
                    Tracker.trackAction("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_change_time");
                }
            } else if (originalDate == 0) {
                if (timeChanged || dateChanged) {
                    Tracker.trackAction("reminder", "reminder_action", "set_date");
                    Tracker.trackAction("reminder", "reminder_action", "set_time");
                }
            } else {
                if (timeChanged) {
                    Tracker.trackAction("reminder", "reminder_action", "change_time");
                }
                if (dateChanged) {
                    Tracker.trackAction("reminder", "reminder_action", "change_date");
                }
            }
        }
        scheduleReminderSet(originalDate, newDate);
    }

    /**
     * Toggle the default reminder once exact alarms are allowed.
     */
    protected void showReminderPicker() {
        SingleNoteFragment singleNoteFragment = this;
        AlarmManagerUtils.runWhenExactAlarmAllowed(requireActivity(), () -> singleNoteFragment.toggleDefaultReminder());
    }

    /**
     * Request code 6 comes back to onActivityResult, which sets the reminder from
     * EXTRA_NEW_REMINDER_DATE.
     */
    protected void startFirstReminderBanner() {
        startActivityForResult(new Intent(mActivity, FirstReminderBannerActivity.class), 6);
    }

    /**
     * True when the cursor's note state at row 0 is below the stored USN for this guid and linked
     * state; false when there is no cursor.
     */
    protected boolean needsReminderRefresh() {
        return noteHelper != null && noteHelper.getNoteState(0) < getAccount().getSearchHelper().getUsn(getNoteGuid2(), linked);
    }

    /**
     * Shows the banner
     */
    protected void showUpsellBanner() {
        final EvernoteBanner banner = new EvernoteBanner(bannerContainer.getContext());
        banner.showTitle();
        banner.showCloseButton();
        banner.setStyle(0, R.drawable.ic_banner_close);
        banner.setTitle(mActivity.getString(R.string.note_conflicting_changes_title));
        banner.setImage(R.drawable.vd_note_conflict_image);

        // One listener serves all banner buttons. The add action hides the upper banner and shows
        // the secondary text, resolve clears the conflict guid in the background behind the
        // progress dialog, and open-editor launches the note editor on the shared note URI.
        EvernoteBanner.BannerClickListener clickListener = new EvernoteBanner.BannerClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.add_action_button:
                        banner.setUpperBannerVisibility(View.GONE);
                        banner.setLowerBannerSecondaryTextVisibility(View.VISIBLE);
                        break;
                    case R.id.shared_note_banner_resolve:
                    case R.id.shared_note_banner_resolve_alt:
                        // The background call sets the note's conflict guid to null. Both cancel
                        // and complete hide the progress dialog, but only while the fragment is
                        // attached.
                        GenericAsyncTask<Void> task = new GenericAsyncTask<Void>(new Task<Void>() {
                            @Override
                            public void cancel() {
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                hideProgressDialog();
                            }

                            @Override
                            public Void call() throws Exception {
                                getAccount().getSearchHelper().setConflictNoteGuid2(getNoteGuid2(),
                                        linked, null, true);
                                return null;
                            }

                            @Override
                            public void complete(Exception exception, Void param) {
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                hideProgressDialog();
                                if (exception != null) {
                                    ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                                    LOG.error(exception);
                                }
                            }
                        });
                        // The banner is removed before the task starts, so a failure only toasts
                        // and the banner does not come back.
                        clearBannerContainer();
                        showProgressDialog();
                        try {
                            task.execute();
                        } catch (Throwable th) {
                            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                            LOG.error(th);
                        }
                        break;
                    case R.id.shared_note_banner_open_editor:
                        Intent intent = new Intent();
                        intent.setClass(mActivity.getApplicationContext(), CeNavigation.NoteActivityResolver.resolveNoteEditor());
                        intent.setData(NoteLinkUtils.buildNoteUri(getAccount(), shareKey, linkedNotebookGuid));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
        banner.setLowerBannerSecondaryAction(mActivity.getString(R.string.banner_not_now_text),
                clickListener, R.style.banner_grey_action_text, true);
        // The secondary text starts hidden; the add action button makes it visible.
        banner.setLowerBannerSecondaryTextVisibility(View.GONE);
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MMM d yyyy h:mm a");
        }
        final String droppedOffline = dateFormat.format(new Date(updatedTimestamp));
        banner.setDescription(mActivity.getString(R.string.note_offline_since_banner, droppedOffline));
        banner.setBannerClickListener(clickListener);
        banner.setLowerBannerAction(mActivity.getString(R.string.note_offline_banner_refresh_action), clickListener);

        ViewUtils.showBanner(bannerContainer, banner);
    }

    /**
     * Does nothing when the container is missing or already gone; otherwise it hides the container
     * and drops its views.
     */
    public void clearBannerContainer() {
        if (bannerContainer != null && bannerContainer.getVisibility() != View.GONE) {
            bannerContainer.setVisibility(View.GONE);
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Display the note lock helper text.
     */
    protected final void showLockBannerText() {
        initSyvoTroBanner();
        // Creates the banner on demand. The text is HTML taken from syvoTroState.
        lockBanner.show(Html.fromHtml(syvoTroState.getDisplayText(mActivity)));
    }

    /**
     * Hide the note lock banner.
     */
    protected final void hideSyvoTroBanner() {
        if (lockBanner != null) {
            lockBanner.hide();
        }
    }

    /** ABSTRACT METHODS **/

    protected abstract ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Id that buildDialog answers with the discard-changes dialog; showPrimaryDialog shows it.
     */
    protected abstract int getDiscardDialogId();

    /**
     * show warning dialog and finish activity
     */
    protected abstract void onHelperFailed();

    /**
     * Receives the typed text from buildNoteTitleDialog's OK button or from the keyboard's Done
     * action.
     */
    protected abstract void onTitleConfirmed(String editText);

    /**
     * Called both for the dialog's cancel button and when the dialog is cancelled.
     */
    protected abstract void onTitleEditCanceled(EditText editText);

    /**
     * return id for dialog to show when over limits
     */
    protected abstract int getOverQuotaDialogId();

    /**
     * The Id used in the last sub section of the event path for tracking.
     */
    protected abstract String getTrackingSource();

    protected abstract void openNotebookPicker();

    /**
     * Passed with each lock status request in lockCheckRunnable.
     */
    protected abstract SyvoTroManager.LockCallback getLockType();

    // invoked from the lock banner's primary action
    protected abstract void onLockStateChanged();

    /**
     * Called from the header's info button.
     */
    protected abstract void onInfoButtonClicked();

    /**
     * Editors answer true while the note can't be changed.
     */
    protected boolean isReadOnlyMode() {
        return false;
    }

    /**
     * Overrides must call super.
     */
    @CallSuper
    protected void onCloseNote() {
    }

    @CallSuper
    protected void initHeaderViews() {
    }

    @CallSuper
    protected void resetNoteState() {
    }

    public boolean isScanListShowing() {
        return false;
    }

    protected void decryptContent(String passphrase) {
    }

    protected void exitNote() {
        finishNoteActivity();
    }

    /**
     * Takes the note's guid (the argument is the guid, whatever its name says).
     */
    @CallSuper
    protected void updateTitle(@Nullable String title) {
        setGuid3(title);
    }

    /**
     * Public accessor that returns the same value as getNoteGuid2.
     */
    @Nullable
    public String getNoteGuid() {
        return getNoteGuid2();
    }

    protected String getNoteTitle() {
        return headerTitle != null ? headerTitle.getText().toString() : null;
    }

    protected void setReminderDate(Date date) {
    }

    protected void onReminderChanged(Date reminder, boolean sendNotification) {
    }

    protected void onNoteRefreshed() {
    }

    protected void onRefreshDone(boolean force) {
    }

    protected void onSharingRefresh() throws IOException {
    }

    /**
     * Called by createNotesHelper2 with the cursor that passed isHelperValid3, before that cursor
     * is returned.
     */
    protected abstract void initDataFromHelper2(@NonNull NoteListCursor mHelper);

    protected void onNoteRemoteUpdated() {
    }

    /**
     * SmartNoteUpdater calls this with reason 3 on its worker thread and skips the server
     * comparison when it returns true.
     */
    @WorkerThread
    protected boolean isNoteExistsUnsavedChanges(int reason) throws InterruptedException {
        return false;
    }

    /**
     * When true, the active-status and share menu items depend on the header's member count and
     * shared state.
     */
    protected boolean isVelviTraActions() {
        return true;
    }

    /**
     * Reads the deleted flag and the co-space role from the intent; a missing role extra becomes
     * the none role. It returns true after the base handling.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);

        setDeletedNote(intent.getBooleanExtra("DELETED_NOTE", false));

        setVelviTraRole(intent.getIntExtra("CO_SPACE_ROLE", MemberRole.ROLE_NONE.getRole()));

        if (headerView != null) {
            headerView.setIsDeletedNote(isNoteDeleted());
        }

        return true;
    }

    /** STANDARD METHODS **/

    /**
     * Handle messages posted to this fragment's handler.
     *
     * @param message The message sent from some other part of the system.
     * @return True if handled, false otherwise
     */
    @Override
    public final boolean handleMessage(@NonNull Message message) {
        LOG.info("handleMessage()::" + message.what);

        // Messages that arrive after detach or while the activity is finishing are consumed
        // without acting, so the poll is not restarted.
        if (!isAttachedToActivity() || mActivity.isFinishing()) {
            return true;
        }

        return handleSyvoTroMessage(message);
    }

    /**
     * Request codes 5 and 116 share the result-code branch at the end. Code 6 comes from the
     * first-reminder banner, and 1001 opens sharing only when the account has a mobile number.
     * Every other code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 5) {
            if (requestCode == 6) {
                // Missing data or a zero date leaves the reminder untouched. For example, a
                // returned date with no existing reminder time schedules an add with originalDate
                // 0.
                long newDate;
                if (data == null) {
                    newDate = 0L;
                } else {
                    newDate = data.getLongExtra("EXTRA_NEW_REMINDER_DATE", 0L);
                }
                Date time = reminder.time;
                long originalDate;
                if (time != null) {
                    originalDate = time.getTime();
                } else {
                    originalDate = 0L;
                }
                LOG.debug("onActivityResult(): REQUEST_FIRST_REMINDER " + originalDate + " -> " + newDate);
                if (newDate > 0L) {
                    scheduleReminderSet(originalDate, newDate);
                    // Set so that handleReminderDatePicked2 tracks later picker changes as
                    // split-test events.
                    mSetUsingFirstReminder = true;
                    PrefKeys.firstReminderUsed.setValue(Boolean.TRUE);
                }
                return;
            }
            if (requestCode != 116) {
                if (requestCode != 1001) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                if (!TextUtils.isEmpty(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getUserMobile())) {
                    shareNoteWithAttachments();
                }
                return;
            }
        }
        // Result 7 refreshes sharing, result 8 goes back, and any other result refreshes the
        // header when it exists.
        if (resultCode == 7) {
            try {
                onSharingRefresh();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 8) {
            mActivity.onBackPressed();
        } else {
            LOG.debug("onActivityResult(): REQUEST_CODE_SHARE");
            if (headerView != null) {
                LOG.debug("onActivityResult(): REQUEST_CODE_SHARE refreshSharing");
                headerView.refresh();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ShareNoteDialog.Companion.dismissIfShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final ComponentFinder finder = ComponentFinder.INSTANCE;
        final PluralFormatterProvider pluralsProvider = finder.getFromFragment(this, PluralFormatterProvider.class);
        pluralsHelper = pluralsProvider.getFormatter();
        if (savedInstanceState != null) {
            noteGuid = savedInstanceState.getString("save_instance_state_key_guid");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Tracker.trackEventTwo("SHARING_NOTE", "Sharing_note_page", "ShowPage");
        final ViewGroup r = createContentView(inflater, container, savedInstanceState);

        // The layout from createContentView must contain this id, because initSyvoTroBanner needs
        // bannerParent.
        bannerParent = r.findViewById(R.id.single_note_banner_parent);

        // A restored fragment may already have a header, so its deleted flag is applied again.
        if (savedInstanceState != null && headerView != null) {
            headerView.setIsDeletedNote(isNoteDeleted());
        }

        return r;
    }

    /**
     * Unregisters the header from the RxBus and closes the cursor under lockObject before the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        if (headerView != null) {
            com.obnevio.rxbus.RxBus.getDefault().unregister(headerView);
        }

        synchronized (lockObject) {
            if (noteHelper != null) {
                noteHelper.close();
            }
        }

        super.onDestroy();
    }

    /**
     * Handles the note menu. Every case shown returns true, including those that stop early when
     * canUseHelper fails; unknown ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.note_menu_context: {
                Intent intent = new Intent(mActivity, ContextActivity.class);
                intent.putExtra("EXTRA_GUID", getNoteGuid2());
                intent.putExtra("EXTRA_IS_LINKED", linked);
                intent.putExtra("EXTRA_IS_BUSINESS", businessNote);
                intent.putExtra("EXTRA_IS_DELETED", isNoteDeleted());
                startActivity(intent);
                return true;
            }

            case R.id.note_menu_create_shortcut:
                if (canUseHelper()) {
                    Tracker.trackEventWithValue("action bar", getTrackingSource(), "createShortcut", 0);
                    ShortcutUtils.addNoteShortcut(noteHelper, 0, mActivity, getAccount(), linked);
                }
                return true;

            case R.id.note_menu_add_shortcut: {
                if (!canUseHelper()) {
                    return true;
                }
                // The shortcut's extras come from cursor row 0. The toolbar is refreshed
                // afterwards only if the fragment is still attached.
                Intent intent = new Intent(Evernote.getAppContext(), HomeDrawerFragment.class);
                intent.putExtra("guid", noteHelper.getNoteGuid(0));
                intent.putExtra("linked_notebook_guid", linkedNotebookGuid);
                intent.putExtra("TYPE", ItemType.NOTE.getValue());
                intent.putExtra("title", noteHelper.getTitle(0));
                Tracker.trackAction("note-shortcutted", "note_overflow", "add_to_shortcuts");
                LOG.debug("attempting to add shortcut...");
                new ShortcutAdditionTask(mActivity, getAccount(), intent, new ShortcutUtil.ShortcutUpdateListener() {
                    @Override
                    public void onShortcutsUpdated() {
                        if (isAttachedToActivity()) {
                            refreshToolbar();
                        }
                    }
                }).execute();
                return true;
            }

            case R.id.note_menu_debug_sync:
                SyncService.requestSync(mActivity, null, "debug-option-in-editor");
                return true;

            case R.id.note_menu_delete_note:
                deleteNote();
                return true;

            case R.id.ce_menu_tables:
                Tracker.trackEventWithValue("action bar", getTrackingSource(), "exportRes", 0);
                exportResourcesAsync();
                return true;

            case R.id.ce_menu_go_to_source:
                Tracker.trackEventWithValue("action bar", getTrackingSource(), "goToSource", 0);
                try {
                    String url = noteHelper.getNoteOwner(0);
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    final Uri source = Uri.parse(url);
                    handleFragmentAction(
                            new Intent(Intent.ACTION_VIEW).setData(source));
                } catch (Exception e) {
                    LOG.error("Got to source error:=" + e.toString(), e);
                }
                return true;

            case R.id.note_menu_share_permissions:
            case R.id.note_menu_active_status:
            case R.id.note_menu_share_workchat:
            case R.id.note_menu_share:
                // These ids record the entry point. One id stores the action-bar key; the
                // other three store the overflow key. The share item then offers the note's link
                // to the apps that send text.
                PreferenceUtils.setPreference(mActivity,
                        menuItem.getItemId() == R.id.note_menu_share_workchat ? "action-bar-share-workchat" : "overflow-share-workchat",
                        "action.tracker.share.note.workchat");
                if (menuItem.getItemId() == R.id.note_menu_share) {
                    startActivity(new Intent(mActivity, ShareDialogActivity.class).putExtra("EXTRA_SHARE_TYPE", 1)
                            .putExtra("GUID", getNoteGuid2()).putExtra("LINKED_NB", linkedNotebookGuid));
                }
                return true;

            case R.id.note_menu_public_share:
                shareNoteWithAttachments();
                return true;

            case R.id.note_menu_shortcut_add:
                if (!canUseHelper()) {
                    return true;
                }
                Tracker.trackAction("note-shortcutted", "note_overflow", "remove_from_shortcuts");
                // This item removes the shortcut; updateMenuItem shows it only for notes that are
                // already shortcutted.
                new ShortcutDeletionTask(mActivity, getAccount(), ItemType.NOTE, getNoteGuid2(), linkedNotebookGuid, linked, new ShortcutUtil.ShortcutUpdateListener() {
                    @Override
                    public void onShortcutsUpdated() {
                        if (isAttachedToActivity()) {
                            refreshToolbar();
                        }
                    }
                }).execute();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused. sendSyvoTroMessage restarts it through
        // handleSyvoTroMessage.
        if (syvoTroState.lockable) {
            mHandler.removeCallbacks(lockCheckRunnable);
        }
    }

    /**
     * Applies updateMenuItem again to every item each time the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        for (MenuItem menuItem : ActionBarUtils.getMenuItems(menu)) {
            updateMenuItem(menu, menuItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ShareNoteDialog.Companion.checkNoteExists(noteGuid);

        Tracker.trackEventTwo("SHARING_NOTE", "Sharing_note_page", "ShowPage");
    }

    /**
     * Pairs with onCreate, which reads the same key back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("save_instance_state_key_guid", noteGuid);
    }

    protected int getVelviTraRole() {
        return velviTraRole;
    }

    /**
     * SmartNoteUpdater compares this value with the server note's content hash. Without a cursor
     * it returns an empty array, which never equals a non-empty server hash.
     */
    protected byte[] getContentHash() {
        if (noteHelper != null) {
            return noteHelper.getThumbnail(0);
        } else {
            return new byte[]{};
        }
    }

    protected void setVelviTraRole(int role) {
        velviTraRole = role;
    }

    protected void setDeletedNote(boolean deleted) {
        deletedNote = deleted;

        if (headerView != null) {
            headerView.setIsDeletedNote(isNoteDeleted());
        }
    }

    /**
     * Logs the new guid with a three-frame stack trace, showing which caller changed it.
     */
    protected void setGuid3(@Nullable String guid) {
        LOG.debug("setGuid()::" + guid + " " + SystemUtils.getStackTraceString(3));
        noteGuid = guid;
    }

    @Override
    protected void setToolbar(@NonNull Toolbar toolbar) {
        setScreenTitle("");
        super.setToolbar(toolbar);
    }

    /**
     * Hides any earlier dialog first, so that only the newest one is held in progressDialog.
     */
    public void showProgressDialog() {
        hideProgressDialog();
        progressDialog = buildProgressDialog(mActivity.getString(R.string.signing_in_progress), false);
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Nullable
    protected String getNoteGuid2() {
        return noteGuid;
    }

    protected void setNoteStoreUrl(@Nullable String url) {
        LOG.debug("setNoteStoreUrl()::" + url + " " + SystemUtils.getStackTraceString(3));
        noteStoreUrl = url;
    }

    /**
     * Uses the explicit URL when one is set. Otherwise it looks up the note's notebook and that
     * notebook's note store for the current account, and on any failure falls back to the
     * account's own note store URL.
     */
    @Nullable
    protected String getNoteStoreUrl2() {
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return noteStoreUrl;
        }
        try {
            return NoteStoreHelper.getNoteStore(
                    NoteStoreHelper.findNotebook(ServiceLocator.accountManager().getCurrentAccount(), getNoteGuid2()).notebookGuid,
                    getNoteGuid2(), ServiceLocator.accountManager().getCurrentAccount()).getNoteStoreUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getNoteStoreUrl();
        }
    }

    /**
     * Logs the old and new values and forwards the new ones to the header when it exists.
     */
    protected void setPermissions(Permissions newPermissions) {
        LOG.debug("setPermissions(), old = " + (permissions != null ? permissions.toString() : null)
                + ", new = " + (newPermissions != null ? newPermissions.toString() : null));
        permissions = newPermissions;
        if (headerView != null) {
            headerView.setPermissions(newPermissions);
        }
    }

    /**
     * Reads the note's resources into attachments and picker items.
     */
    protected void loadAttachments(@NonNull ArrayList<Attachment> attachments,
                                   @NonNull ArrayList<AttachmentAdapter.AttachmentItem> attachmentItems) {
        Cursor cursor = null;
        try {
            // Both callers run this off the UI thread. Notes outside a linked notebook query the
            // personal resource table, while linked ones also filter the linked table by notebook
            // guid. Each row adds one Attachment and one picker item, so both lists stay the same
            // length.
            if (linkedNotebookGuid == null) {
                cursor = getAccount().getTagProvider().query(ScannableUris.Resources2.uri, AttachmentAdapter.ATTACHMENT_PROJECTION,
                        "note_guid=?", new String[]{getNoteGuid2()}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String resourceGuid = cursor.getString(0);
                        String mimeType = cursor.getString(1);
                        String fileName = cursor.getString(2);
                        int size = cursor.getInt(3);
                        byte[] hash = cursor.getBlob(4);
                        // The hash bytes become hex for the resource content URI.
                        String hashHex = HashUtil.toHex(hash);
                        // A value above zero in column 5 marks the picker item as enabled.
                        boolean enabled = cursor.getInt(5) > 0;
                        Uri uri = ScannableUris.ResourceUris.getNoteResourceUri(getAccount().getAccountInfo().getUserId(), false, getNoteGuid2(), hashHex);
                        attachments.add(new Attachment(mActivity, uri, 0, mimeType, fileName, size, null, hash));
                        Uri itemUri = ScannableUris.ResourceUris.getResourceUri(getAccount().getAccountInfo().getUserId(), linked, resourceGuid);
                        attachmentItems.add(new AttachmentAdapter.AttachmentItem(itemUri.toString(), size, enabled));
                        cursor.moveToNext();
                    }
                }
            } else {
                cursor = getAccount().getTagProvider().query(ScannableUris.LinkedResources.uri, AttachmentAdapter.ATTACHMENT_PROJECTION_COPY,
                        "note_guid=? AND linked_notebook_guid=?", new String[]{getNoteGuid2(), linkedNotebookGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String resourceGuid = cursor.getString(0);
                        String mimeType = cursor.getString(1);
                        String fileName = cursor.getString(2);
                        int size = cursor.getInt(3);
                        byte[] hash = cursor.getBlob(4);
                        String hashHex = HashUtil.toHex(hash);
                        boolean enabled = cursor.getInt(5) > 0;
                        Uri uri = ScannableUris.ResourceUris.getNoteResourceUri(getAccount().getAccountInfo().getUserId(), true, getNoteGuid2(), hashHex);
                        attachments.add(new Attachment(mActivity, uri, 0, mimeType, fileName, size, null, hash));
                        Uri itemUri = ScannableUris.ResourceUris.getResourceUri(getAccount().getAccountInfo().getUserId(), linked, resourceGuid);
                        attachmentItems.add(new AttachmentAdapter.AttachmentItem(itemUri.toString(), size, enabled));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            // A failed query keeps the rows already added, and the finally block closes the cursor
            // in both cases.
            LOG.error("Query Failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Built once from the public note URL, or from null when there is none, and cached in
     * helperCache.
     */
    public SharedTemplateData getSharedTemplateData() {
        if (helperCache != null) {
            return helperCache;
        }
        PublicNoteUrl url = getPublicNoteUrl();
        if (url == null) {
            helperCache = SharedTemplateData.fromUri(null);
        } else {
            helperCache = SharedTemplateData.fromUri(url.getUri());
        }
        return helperCache;
    }

    /**
     * Shows the progress bar, then starts the due-date task; ReminderSetCallback hides the bar and
     * applies the date.
     */
    protected void setReminderTime(Date date, boolean add) {
        setProgressBarVisibility(true);
        newReminderTask(new ReminderSetCallback(this, date, add)).setDueDate(date.getTime(), true, true, false);
    }

    /**
     * Method to determine whether a helper is behaving as expected.
     *
     * @param helperLinked   the helper to query
     * @param failureTrigger an indicator that describes what type of failure occurred
     * @return true if the helper is as expected, false otherwise
     */
    protected boolean isHelperValid3(@Nullable NoteListCursor helperLinked, String failureTrigger) {
        if (BaseCursorList.isNullOrClosed(helperLinked)) {
            LOG.error("isHelperValid(" + failureTrigger + ")::null or empty helper");
            return false;
        }
        // Row 0 must hold the current guid, so a cursor still pointing at a stale guid is
        // rejected.
        if (!getNoteGuid2().equals(helperLinked.getNoteGuid(0))) {
            LOG.error("isHelperValid(" + failureTrigger + ")::helper is for the wrong guid");
            return false;
        }
        return true;
    }

    /**
     * Sets needsRefresh and returns true. initNoteHeaderView passes that result to the header as
     * its refresh flag.
     */
    protected boolean markNeedsRefresh() {
        needsRefresh = true;
        return true;
    }

    // True if a co-space role is known and it is neither "none" nor owner.
    public boolean hasSharedRole() {
        return velviTraRole != -1 //-1 = no role info
                && velviTraRole != MemberRole.ROLE_NONE.getRole()
                && velviTraRole != MemberRole.OWNER.getRole();
    }

    /**
     * Blocks the calling thread until the repository's first role pair arrives, or uses the
     * default pair with role 0 if none is emitted. Role 0 returns true; any other role returns
     * true only for OWNER or MANAGER_CONTENT.
     */
    protected boolean isOwnerOrManager() {
        VelviTraNoteRepository repository = new VelviTraNoteRepository();
        io.reactivex.Observable observable = repository.getRoleInfoByNote(getNoteGuid2());
        kotlin.Pair pair = (kotlin.Pair) observable.blockingFirst(new kotlin.Pair<>(0, ""));

        if (pair != null && ((Integer) pair.getFirst()).intValue() != 0) {
            return MemberRole.valueOf(((Integer) pair.getFirst()).intValue()) == MemberRole.OWNER ||
                    MemberRole.valueOf(((Integer) pair.getFirst()).intValue()) == MemberRole.MANAGER_CONTENT;
        }

        return true;
    }


    /**
     * A convenience method to determine if this is a public share note being viewed by a shared note recipient.
     *
     * @return True if it's clear that this is a public shared note view. False otherwise.
     */
    protected boolean isPublicSharedNote() {
        final Account2 account = getAccount();
        // Only invalidated accounts go on; a valid account is never treated as viewing a public
        // share.
        if (!account.isInvalidated()) {
            return false;
        }
        try {
            if (getNoteGuid2() != null) {
                // Any of the listed types means the note is stored locally, so the view isn't
                // public. Other types and lookup errors fall through to the URL check.
                NoteListCursor.AccountType accountType = account.getSearchHelper().getNoteType(getNoteGuid2());
                switch (accountType) {
                    case PERSONAL:
                    case LINKED:
                    case BUSINESS:
                    case SINGLE:
                    case COOPERATION_SPACE_SHARE_NOTE:
                        return false;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LOG.warn("isViewPublicSharedNote():", e);
        }

        final PublicNoteUrl publicNoteUrl = getPublicNoteUrl();
        return publicNoteUrl != null && !publicNoteUrl.isContentEmpty(account);
    }

    /**
     * Returns null without a presence layout.
     */
    protected Dialog buildPresenceDialog() {
        if (presenceLayout == null) {
            return null;
        }

        return presenceLayout.createViewersDialog(mActivity, R.string.note_viewers_dialog_title, new ItemConsumer<AvatarEntry>() {
            @Override
            public void accept(final AvatarEntry avatarEntry) {
            }
        });
    }

    /**
     * Create a presence layout.
     *
     * @return A presence layout
     */
    protected ViewPresenceLayout createPresenceLayout(int iconId) {

        ViewPresenceLayout presenceLayout = new ViewPresenceLayout(mActivity);
        if (ScreenUtil.isTablet2()) {
            presenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar_tablet, R.layout.view_presence_collapsed_toolbar_tablet);
        } else {
            presenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar, R.layout.view_presence_collapsed_toolbar);
        }
        presenceLayout.setOwner(new ViewPresenceLayout.PresenceOwner() {
        });
        return presenceLayout;
    }

    /**
     * Launch the date time picker for the reminder.
     */
    protected final void launchDateTimePicker() {
        if (!isAttachedToActivity()) {
            return;
        }
        final Intent intent = new Intent(mActivity, DateTimePickerActivity.class);
        Date time = reminder.time;
        // Without a reminder time, no EXTRA_DATE is sent and the picker opens with its own
        // default.
        if (time != null) {
            intent.putExtra("EXTRA_DATE", time.getTime());
        }
        startActivityForResult(intent, 2);
    }

    protected boolean canUseHelper() {
        return !BaseCursorList.isNullOrClosed(noteHelper) && !noteHelper.isClosed();
    }

    /**
     * Compares the note with the server copy on a background thread.
     *
     * @param showRefreshProgress True to show the lock banner text when the check fails.
     */
    @CallSuper
    protected void refreshNoteAsync(boolean showRefreshProgress) {
        SmartNoteUpdater runnable = new SmartNoteUpdater(this, showRefreshProgress);
        // This is a plain thread, so UI work has to go through mHandler, as the runnables posted
        // by SmartNoteUpdater do.
        new Thread(runnable).start();
    }

    protected boolean isNoteDeleted() {
        return deletedNote;
    }

    public final boolean isNoteReadOnly() {
        // Read-only when there is no open cursor, or when the note is in the trash.
        return BaseCursorList.isNullOrClosed(noteHelper) || isNoteDeleted();
    }

    /**
     * Check this and only this note to see if the GUID is outdated, and if
     * so, set the new value.
     *
     * @return True if the GUID changed
     */
    @WorkerThread
    protected boolean refreshGuidFromServer() {
        if (getNoteGuid2() == null) {
            return false;
        }

        String oldGuid = getNoteGuid2();
        try {
            // Editing of the old guid is locked during the lookup and unlocked in finally, even
            // when the lookup throws; an IOException on unlock is only logged.
            EditLockManager.getInstance().lockEditing(oldGuid);
            String newGuid = EvernoteService.findUpdatedGuid(getAccount(), getNoteGuid2(), 0);
            // For example, old guid A with found guid B stores B and returns true; a lookup that
            // returns A changes nothing and returns false.
            if (!getNoteGuid2().equals(newGuid)) {
                setGuid3(newGuid);
            }
            return !TextUtils.equals(getNoteGuid2(), oldGuid);
        } finally {
            try {
                EditLockManager.getInstance().unlockEditing2(oldGuid);
            } catch (IOException e) {
                LOG.error("IOException while trying to unlock guid");
            }
        }
    }

    /**
     * True only with an open cursor whose row 0 reports isTaskOverdue. canEditNote and several
     * menu items depend on this value.
     */
    public final boolean canModify() {
        return !BaseCursorList.isNullOrClosed(noteHelper) && noteHelper.isTaskOverdue(0);
    }

    /**
     * Commits the title change through the account's note updater for the current guid.
     */
    public void saveNoteTitle(String editText) {
        getAccount().getNoteUpdater()
                .updateTitle(editText, getNoteGuid2())
                .commit();
    }

    /**
     * An mVisibleState of 2 counts as running; the lock poll and the attachment picker both
     * require it.
     */
    public boolean isActivityRunning() {
        return mVisibleState == 2;
    }

    protected final void updateLockHolder(SyvoTroManager.LockOperation op, SyvoTroManager.LockResult result, NoteSyncResult remoteUserNote) {
        // Acts only on a successful GET_LOCK_STATUS whose remote note is newer and has no lock
        // holder. Then syvoTroState is reset and refilled from the local note's last editor. Errors
        // are logged.
        if (result != SyvoTroManager.LockResult.SUCCESS
                || op != SyvoTroManager.LockOperation.GET_LOCK_STATUS
                || remoteUserNote.note.isSetLockHolderUserId()
                || !remoteUserNote.isRemoteNewer()) {
            return;
        }

        try {
            NoteHelper otherNoteDbUtils = getAccount().getSearchHelper();
            syvoTroState.clear();
            Note localNote = NoteSyncHelper.getInstance().downloadNote(getAccount(), getNoteGuid2());
            final NoteAttributes attributes = localNote.getAttributes();
            if (attributes.isSetLastEditorId()) {
                syvoTroState.lastEditedUser = otherNoteDbUtils.getUserName2(attributes.getLastEditorId());
            }

            if (syvoTroState.lastEditedUser != null) {
                // Uses the downloaded note's own updated time when it is set, and otherwise the
                // updated time stored locally for this guid and linked state.
                syvoTroState.lastEditedTime = localNote.isSetUpdated() ? localNote.getUpdated() : otherNoteDbUtils
                        .getNoteUpdatedTime(getNoteGuid2(), linked);
            }
        } catch (Throwable t) {
            LOG.error(t);
        }
    }

    /** UTILITY METHODS **/

    /**
     * Decides whether the note lock status should be polled.
     */
    @WorkerThread
    protected void checkNoteLockable() {
        NoteListCursor helper = noteHelper;
        // The USN comes from the open cursor when there is one, else from the database. The note
        // is lockable only with a USN above zero and when it is shared or a space note; for
        // example, a note with USN 0 is never polled.
        int usn = helper != null ? helper.getNoteState(0) : getAccount().getSearchHelper().getUsn(getNoteGuid2(), linked);
        syvoTroState.lockable = usn > 0 && (getAccount().getSearchHelper().isNoteShared(getNoteGuid2(), linked)
                || getAccount().getSearchHelper().isSpaceNote(getNoteGuid2()));
    }

    /**
     * Mark this reminder as completed.
     */
    protected void markReminderDone() {
        try {
            // The progress bar shows first. ReminderCompleteCallback hides it, and a failure to
            // start the task hides it here.
            setProgressBarVisibility(true);
            newReminderTask(new ReminderCompleteCallback(this)).completeReminder(true, true);
            Tracker.trackEventWithValue("internal_android_click", getTrackingSource(),
                    "done_reminder", 0);
        } catch (Exception e) {
            setProgressBarVisibility(false);
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
            LOG.error("reminder could not be marked complete:", e);
        }
    }

    /**
     * Build a dialog that the user can use to edit the title of this note.
     *
     * @param originalTitle The title to show as the original title, not editable.
     * @return The title creator dialog
     */
    protected AlertDialog buildNoteTitleDialog(String originalTitle) {
        final View dialogLayout = LayoutInflater.from(mActivity).inflate(R.layout.decrypt_password_dialog, null);
        final EditText titleEdit = dialogLayout.findViewById(R.id.rename_title_edit);
        titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        final TextView originalTitleView = dialogLayout.findViewById(R.id.rename_original_title);

        // Original title
        if (originalTitle != null && originalTitle.length() > 0 && !originalTitle.equals("null")) {
            originalTitleView.setText(mActivity.getString(R.string.rename_note_original_title_label) + " " + originalTitle);
        } else {
            originalTitleView.setVisibility(View.GONE);
        }

        // Setup the dialog box
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.note_title_edit_dialog_title));
        builder.setView(dialogLayout);

        builder.setPositiveButton(mActivity.getString(R.string.common_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                onTitleConfirmed(titleEdit.getText().toString());
            }
        });

        // So we know when the dialog is canceled
        builder.setNegativeButton(mActivity.getString(R.string.dialog_cancel_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onTitleEditCanceled(titleEdit);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onTitleEditCanceled(titleEdit);
            }
        });

        final AlertDialog dialog = builder.create();

        // Handle pressing the "Done" button on the keyboard
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.dismiss();
                    onTitleConfirmed(titleEdit.getText().toString());
                }
                // Returning false leaves the key event unconsumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        return dialog;
    }

    /**
     * Starts the due-date task without showing the progress bar. Start failures are only logged,
     * while ReminderAddCallback handles the task's result.
     */
    protected void createDefaultReminder2(Date date) {
        try {
            newReminderTask(new ReminderAddCallback(this, date)).setDueDate(
                    date.getTime(), true, true, true);
        } catch (Exception e) {
            LOG.error("createDefaultReminder()", e);
        }
    }

    //refresh the ui after a date change
    protected void refreshReminderUI() {
        headerView.updateReminder(permissions, reminder);
    }

    @CallSuper
    protected void initNoteHeaderView() {
        LOG.debug("createNoteHeaderView()");
        // Overrides must call super. headerTitle and headerTextView are taken from the new
        // header.
        headerView = new NoteHeaderView(mActivity, this, getAccount(), new NotebookPickerClickListener());
        headerTitle = headerView.getTitleView();
        headerTextView = headerView.getNameView();

        headerView.setTagButtonClickListeners();
        headerView.setReminderMenuItemClickListener(new ReminderMenuClickListener());
        headerView.setInfoButtonClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("Info button clicked");
                onInfoButtonClicked();
            }
        });
        headerView.setReminderButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("Reminder button clicked");
                showReminderPicker();
            }
        });
        headerView.setIsDeletedNote(isNoteDeleted());
        // markNeedsRefresh also sets needsRefresh, so building the header marks the fragment for a
        // refresh.
        headerView.setRefreshNeeded(markNeedsRefresh());
    }

    /**
     * Enablement follows canEditNote; passing true also requires permission to share publicly.
     */
    protected void setMenuItemEnabled(MenuItem menuItem, boolean checkCanSharePublicly) {
        menuItem.setEnabled(canEditNote(checkCanSharePublicly));
    }

    /**
     * Returns null after calling onHelperFailed when no cursor is found. Otherwise
     * initDataFromHelper2 fills the subclass's state before the cursor is returned. It goes
     * through refreshGuidFromServer, so call it off the UI thread.
     */
    protected final NoteListCursor createNotesHelper2() {
        LOG.debug("createNotesHelper()");
        final NoteListCursor helperLinked = buildNotesHelper2();
        LOG.debug("createNotesHelper() buildNotesHelper() done");
        if (helperLinked == null) {
            LOG.error("createNotesHelper()::Failed to create a helper");
            onHelperFailed();
            return null;
        }
        initDataFromHelper2(helperLinked);
        LOG.debug("createNotesHelper() initDataFromHelper() done");
        return helperLinked;
    }

    /**
     * Each reminder operation gets a new task bound to the current guid and linked notebook, with
     * the callback that receives its outcome.
     */
    protected ReminderAsyncTask newReminderTask(ReminderCallback callback) {
        return new ReminderAsyncTask(Evernote.getAppContext(), getAccount(), getNoteGuid2(), linkedNotebookGuid, callback);
    }

    /**
     * Zero days left shows the billing-cycle reset message; otherwise the plural days-until-reset
     * text is used, for example 3 days fills N with "3". Both buttons track and remove the dialog
     * only while the fragment is attached, and the upgrade button also opens the learn-more page.
     */
    protected Dialog buildOverQuotaDialog() {
        final String category = Tracker.categoryFor(null);
        Tracker.trackEventTwo(category, "saw_dialog", "ctxt_overquota_dialog_hardlimit");
        int daysLeft = BillingCycleUtil.getBillingDaysLeft(mActivity.getAccount());
        String message = daysLeft == 0
                ? String.format(mActivity.getResources().getString(R.string.over_quota_resets_on_message),
                BillingCycleUtil.formatBillingCycle(mActivity, getAccount().getAccountInfo()))
                : pluralsHelper.format(R.string.over_quota_days_until_reset_message, "N", Integer.toString(daysLeft));
        return DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                .setTitle(getString(R.string.over_quota_dialog_title, ServiceLevelNames.getName(ServiceLevel.PRO)))
                .setMessage(message)
                .setPositiveButton(R.string.upgrade_account_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAttachedToActivity()) {
                            Tracker.trackEventTwo(category, "accepted_learn_more", "ctxt_overquota_dialog_hardlimit");
                            betterRemoveDialog(getOverQuotaDialogId());
                            AppHelper.showLearnMore(mActivity);
                        }
                    }
                })
                .setNegativeButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAttachedToActivity()) {
                            Tracker.trackEventTwo(category, "dismissed_dialog", "ctxt_overquota_dialog_hardlimit");
                            betterRemoveDialog(getOverQuotaDialogId());
                        }
                    }
                })
                .setCancelable(true)
                .create();
    }

    /**
     * Space notes, meaning a non-empty spaceGuid and guid, ask the server first. onRetry maps the
     * guid to TRUE and requests a sync, while onError maps it to FALSE and toasts the error code;
     * either way VelviTraRestoreNoteAsyncTask runs with that map. Other notes go straight to
     * RestoreNoteAsyncTask.
     */
    protected void restoreNote() {
        if (!TextUtils.isEmpty(spaceGuid) && !TextUtils.isEmpty(getNoteGuid2())) {
            final HashMap resultMap = new HashMap();
            VelviTraNoteRequest.Companion.getInstance().refreshNoteUpdate(spaceGuid, getNoteGuid2(), new ErrorCallback() {
                @Override
                public void onRetry() {
                    resultMap.put(getNoteGuid2(), Boolean.TRUE);
                    new VelviTraRestoreNoteAsyncTask(SingleNoteFragment.this, getAccount(), resultMap, businessNote).executeMultiNoteTask();
                    SyncService.requestSync(new SyncService.SyncOptions(), "Restore note.");
                }

                @Override
                public void onError(ApiErrorHandler.ApiException e) {
                    resultMap.put(getNoteGuid2(), Boolean.FALSE);
                    new VelviTraRestoreNoteAsyncTask(SingleNoteFragment.this, getAccount(), resultMap, businessNote).executeMultiNoteTask();
                    ErrorToaster.showErrorToast(e.getCode());
                }
            });
        } else {
            new RestoreNoteAsyncTask(this, getAccount(), getNoteGuid2(), businessNote).executeMultiNoteTask();
        }
    }

    /**
     * Updates the note from the server, falling back to the public note link.
     *
     * @return the server check result and whether {@code runnable} was posted
     */
    protected Pair<Boolean, Boolean> ensureNoteUpToDate(@NonNull Account2 account, String guid, Intent intent, Runnable runnable) {
        final SingleNoteShareClient client = account.getNoteFilterHelper();
        boolean inTrash = false;
        boolean newAuthToken;
        try {
            // The refresh result is kept as the first element of the returned pair.
            inTrash = client.refreshAttachment(guid, true);
            newAuthToken = false;
        } catch (Exception e) {
            // An access error on a note that isn't a space note removes the inaccessible local
            // copy and, unless this is a public shared view, posts runnable. The space check
            // blocks until its first value, defaulting to FALSE.
            if (client.isNoteAccessError(e) && !(Boolean) new VelviTraNoteRepository().isSpaceNote(guid).blockingFirst(Boolean.FALSE)) {
                getAccount().getSearchHelper().removeInaccessibleNote(guid);
                if (!isPublicSharedNote()) {
                    mHandler.post(runnable);
                    newAuthToken = true;
                } else {
                    newAuthToken = false;
                }
            } else {
                LOG.error("failed to update note from server.", e);
                newAuthToken = false;
            }
        }
        // The public-link save runs only when neither the refresh result nor a posted runnable has
        // settled the outcome; a successful save sets the first element to true. For example, an
        // access error on a personal note that isn't publicly viewed removes the note, posts
        // runnable and returns (false, true).
        if (!inTrash && !newAuthToken) {
            try {
                if (isPublicSharedNote() && account.getNoteFilterHelper().saveSharedNoteUri(intent.getData())) {
                    inTrash = true;
                }
            } catch (Exception e) {
                if (client.isNoteAccessError(e)) {
                    mHandler.post(runnable);
                    newAuthToken = true;
                } else {
                    LOG.error("failed to update note from server.", e);
                }
            }
        }
        return Pair.create(inTrash, newAuthToken);
    }

    public final class NotebookPickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Tracker.trackPage("/notebookPicker");
            if (markNeedsRefresh()) {
                return;
            }
            openNotebookPicker();
        }
    }

    /**
     * Maps the header's reminder menu. Clear dismisses the reminder but keeps its date, mark done
     * completes it, and set date opens the picker; other ids return false.
     */
    private class ReminderMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.reminder_menu_clear:
                    Tracker.trackEventWithValue("reminder", "reminder_action", "clear_reminder", 0);
                    dismissReminder();
                    return true;
                case R.id.reminder_mark_done:
                    Tracker.trackEventWithValue("reminder", "reminder_action", "mark_done", 0);
                    markReminderDone();
                    return true;
                case R.id.reminder_menu_set_date:
                    launchDateTimePicker();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Updates the state of a note menu item.
     *
     * @param menu
     * @param menuItem
     */
    protected void updateMenuItem(Menu menu, final MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.note_menu_context: {
                // Context needs the feature to be on for the account and a cursor whose note isn't
                // standalone; the item is shown and enabled together.
                boolean visible = RelatedContentManager.getInstance().isContextEnabled(getAccount())
                        && noteHelper != null && !noteHelper.isStandalone(0);
                menuItem.setVisible(visible);
                menuItem.setEnabled(visible);
                break;
            }
            case R.id.note_menu_create_shortcut:
                menuItem.setEnabled(canModify());
                break;
            case R.id.note_menu_add_shortcut:
            case R.id.note_menu_shortcut_add: {
                // Shortcut keys are the note item type value, an underscore and the guid.
                Map map = getAccount().shortcuts().getShortcutMap();
                menuItem.setEnabled(canModify());
                // the remove item shows for shortcutted notes, the add item for the others
                menuItem.setVisible((menuItem.getItemId() == R.id.note_menu_shortcut_add)
                        == map.containsKey(ItemType.NOTE.getValue() + "_" + getNoteGuid2()));
                break;
            }
            case R.id.note_menu_debug_sync:
                menuItem.setVisible(PrefKeys.TestPrefKeys.noteDebugSyncEnabled.getValue());
                break;
            case R.id.note_menu_delete_note:
                // Delete is enabled unless permissions forbid it, and it needs an open cursor and
                // a guid; null permissions don't block it.
                menuItem.setEnabled(!(permissions != null && permissions.noDelete) && canUseHelper() && getNoteGuid2() != null);
                break;
            case R.id.ce_menu_go_to_source:
                menuItem.setVisible(canUseHelper() && !TextUtils.isEmpty(noteHelper.getNoteOwner(0)));
                break;
            case R.id.note_menu_share_permissions: {
                // The item is shown at once and then updated in the background with the
                // share-permission check, where an exception counts as false. A result that
                // arrives after exit, or that failed, leaves the item visible.
                if (getNoteGuid2() != null && canUseHelper() && noteHelper.isTaskOverdue(0)) {
                    menuItem.setVisible(true);
                    GenericAsyncTask<Boolean> genericAsyncTask = new GenericAsyncTask<Boolean>(new Task<Boolean>() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public Boolean call() throws Exception {
                            try {
                                return getAccount().getSearchHelper().canModifySingleNoteSharePermissions(getNoteGuid2());
                            } catch (Exception e) {
                                LOG.error("Disable note permission menu due to error in canModifySingleNoteSharePermissions", e);
                                return false;
                            }
                        }

                        @Override
                        public void complete(Exception exception, Boolean result) {
                            if (!mbIsExited && exception == null && result != null) {
                                menuItem.setVisible(result);
                            }
                        }
                    });
                    genericAsyncTask.execute();
                    break;
                }
                menuItem.setVisible(false);
                break;
            }
            case R.id.note_menu_active_status: {
                // Blocks for the repository's active status, with -1 as the default when nothing
                // is emitted; a status of 0 hides the item.
                if (getNoteGuid2() != null && !TextUtils.isEmpty(getNoteGuid2())
                        && ((Integer) new VelviTraNoteRepository().getNoteActiveStatus(getNoteGuid2()).blockingFirst(Integer.valueOf(-1))).intValue() == 0) {
                    menuItem.setVisible(false);
                    break;
                }
                int users_count = headerView.getMemberCount();
                // Shown when VelviTra actions apply and the note has more than one member or is
                // shared; the badge count is visible only above one.
                if (isVelviTraActions() && (users_count > 1 || headerView.isShared())) {
                    menuItem.setVisible(true);
                    View menuItemView = menuItem.getActionView();
                    TextView badgeTextView = menuItemView.findViewById(R.id.menu_item_badge_text);
                    String text = String.valueOf(users_count);
                    badgeTextView.setText(text);

                    badgeTextView.setVisibility((users_count > 1) ? View.VISIBLE : View.GONE);

                    // Taps on the custom action view don't go through the menu's own item click,
                    // so they are forwarded to onOptionsItemSelected.
                    menuItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onOptionsItemSelected(menuItem);
                        }
                    });
                } else {
                    menuItem.setVisible(false);
                }
                break;
            }
            case R.id.note_menu_public_share:
                // When public sharing is allowed the item follows canEditNote; otherwise it is
                // hidden. The role check then overrides the enabled state whenever an activity
                // exists: only the owner role enables the item, and a missing extra defaults to
                // owner.
                if (ShareHelper.getInstance().canPublicShare()) {
                    setMenuItemEnabled(menuItem, false);
                } else {
                    menuItem.setVisible(false);
                }
                // available only for the owner role
                if (getActivity() != null) {
                    menuItem.setEnabled(getActivity().getIntent().getIntExtra("CO_SPACE_ROLE", MemberRole.OWNER.getRole()) == MemberRole.OWNER.getRole());
                }
                break;
            case R.id.note_menu_share_workchat:
            case R.id.note_menu_share: {
                // Hidden when VelviTra actions apply and the note has several members, is shared,
                // or has sharing turned off in the header. A known role then overrides the enabled
                // state, disabling the item only for MEMBER_READ.
                setMenuItemEnabled(menuItem, false);
                int users_count = headerView.getMemberCount();
                if (isVelviTraActions() && (users_count > 1 || headerView.isShared() || !headerView.shareEnabled)) {
                    menuItem.setVisible(false);
                }
                if (getActivity() != null) {
                    int intExtra = getActivity().getIntent().getIntExtra("CO_SPACE_ROLE", MemberRole.ROLE_NONE.getRole());
                    if (intExtra != MemberRole.ROLE_NONE.getRole()) {
                        menuItem.setEnabled(intExtra != MemberRole.MEMBER_READ.getRole());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * All three conditions must hold for a poll run, and each failed condition is logged.
     */
    protected boolean canAcquireLock() {
        if (!isAttachedToActivity()) {
            LOG.debug("lock:runnable fragment not attached ");
            return false;
        }

        if (!syvoTroState.lockable) {
            LOG.debug("lock:runnable note lockable check disabled");
            return false;
        }
        if (!isActivityRunning()) {
            LOG.debug("lock:runnable activity is not running");
            return false;
        }
        return true;
    }

    /**
     * Lets getPublicNoteUrl cache a null URL as well as a found one.
     */
    private static class PublicNoteUrlHolder {
        protected PublicNoteUrl url;
    }

    /**
     * Builds the discard dialog, the attachment-loading progress dialog (306), the open-link
     * dialog (311), the too-large dialog (321 or 3417) and the delete confirmation (303 or 3422).
     * Any other id goes to the base class.
     */
    @Override
    public Dialog buildDialog(final int dialogId, int dialogExtra) {
        if (dialogId == getDiscardDialogId()) {
            return new ENAlertDialogBuilder(mActivity)
                    .setMessage(R.string.discard_note_changes_dialog_message)
                    .setTitle(R.string.discard_note_changes_dialog_title)
                    .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(dialogId);
                        }
                    })
                    .create();
        }
        // Id 303 skips straight to the delete confirmation, while 3422 reaches it after the other
        // checks.
        if (dialogId != 303) {
            if (dialogId == 306) {
                final ProgressDialog d = new ProgressDialog(mActivity);
                d.setMessage(mActivity.getString(R.string.note_view_loading_progress));
                d.setIndeterminate(true);
                d.setCancelable(true);
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(
                            DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the attachment load, so AsyncTask
                        // never shows the picker.
                        if (attachmentTask != null) {
                            attachmentTask.cancel(true);
                        }
                    }
                });
                return d;
            }
            if (dialogId == 311) {
                return buildOpenLinkDialog();
            }
            if (dialogId == 321 || dialogId == 3417) {
                AlertDialog dlg = DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                        .setMessage(mActivity.getString(R.string.note_too_large_to_open))
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                removeDialog(dialogId);
                                // The dialog can't be cancelled; OK removes it and finishes the
                                // activity while the fragment is attached.
                                finishActivity();
                            }
                        })
                        .setCancelable(false)
                        .create();
                // Shown here so the positive button exists for recolouring, because
                // AlertDialog.getButton returns null before the dialog is shown.
                dlg.show();
                int theme = ContextUtilsKt.getThemeColor(mActivity, R.attr.dialogBoxButton);
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme);
                return dlg;
            }
            if (dialogId != 3422) {
                return super.buildDialog(dialogId, dialogExtra);
            }
        }

        // delete note confirmation
        if (noteHelper == null) {
            return null;
        }
        final String title = noteHelper.getTitle(0);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.delete_note_message);
        if (!TextHelper.isEmpty(title)) {
            builder.setTitle(mActivity.getResources().getString(R.string.delete_note_named_title, title));
        }

        AlertDialog dialog = builder
                .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        removeDialog(dialogId);
                        try {
                            String noteId = noteHelper.getNoteGuid(0);
                            // Waits up to one second for the note's space id. An empty completion
                            // gives an empty id, while a timeout error goes to the catch below.
                            // Space notes are removed through syncNoteShortcuts, and other notes
                            // through the cursor's delete at row 0.
                            String spaceId = (String) new VelviTraNoteRepository().getSpaceIdByNote(noteId).timeout(1000L, TimeUnit.MILLISECONDS).blockingFirst("");
                            if (!TextHelper.isEmpty(spaceId)) {
                                VelviTraNoteRequest.Companion.getInstance()
                                        .syncNoteShortcuts(spaceId, new String[]{noteId}, new ErrorCallback() {
                                            @Override
                                            public void onRetry() {
                                                // For this request, onRetry counts as success: it
                                                // toasts the move to trash and finishes the
                                                // activity.
                                                LOG.debug("Deleting note: " + noteHelper.getNoteGuid(0));
                                                Tracker.trackEventTwo("SPACE", "Move_Note_to_Trash", "Success");
                                                new ToastUtils.ToastBuilder(R.string.note_moved_to_trash_toast, Toast.LENGTH_SHORT)
                                                        .untracked().show();
                                                finishNoteActivity();
                                            }

                                            @Override
                                            public void onError(ApiErrorHandler.ApiException e) {
                                                ErrorToaster.showErrorToast(e.getCode());
                                                hideProgressDialog();
                                                LOG.debug("Deleting note failed : " + e.getMessage());
                                            }
                                        });
                            } else {
                                noteHelper.delete(0);
                                LOG.debug("Deleting note: " + noteHelper.getNoteGuid(0));
                                BreadcrumbWriter.logNote("from overflow menu", title);
                                new ToastUtils.ToastBuilder(R.string.note_moved_to_trash_toast, Toast.LENGTH_SHORT).untracked().show();
                                finishNoteActivity();
                            }
                        } catch (Exception e) {
                            LOG.error("Deleting note failed", e);
                            hideProgressDialog();
                            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        removeDialog(dialogId);
                        hideProgressDialog();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();


        int color = ContextUtilsKt.getThemeColor(mActivity, R.attr.dialogBoxButton);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);

        return dialog;
    }

    /**
     * Returns null while filePath is empty. The search button looks for an app using filePath with
     * slashes turned into spaces, so docs/report.pdf becomes "docs report.pdf", and it toasts when
     * no intent is found or the search throws.
     */
    @Nullable
    public Dialog buildOpenLinkDialog() {
        if (TextUtils.isEmpty(filePath))
            return null;

        AlertDialog dlg = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.no_app_to_edit_attachment)
                .setMessage(R.string.open_link_dialog_message)
                .setPositiveButton(R.string.no_app_search_store_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(311);
                        try {
                            Intent intent = AppInstaller.createSearchIntent(mActivity, filePath.replace("/", " "));

                            if (intent != null) {
                                startActivity(intent);
                            } else {
                                ToastUtils.show(R.string.no_app_to_edit_attachment, Toast.LENGTH_SHORT);
                            }

                        } catch (Exception e) {
                            LOG.error("open link failed", e);
                            ToastUtils.show(R.string.no_app_to_edit_attachment, Toast.LENGTH_SHORT);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(311);
                    }
                })
                .create();
        dlg.show();
        int color = ContextUtilsKt.getThemeColor(mActivity, R.attr.dialogBoxButton);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        return dlg;
    }

    /**
     * switch the activity to the given account if it differs
     *
     * @param helper
     */
    protected boolean switchAccount(Account2 helper) {
        if (helper != null && !getAccount().equals(helper)) {
            mActivity.setAccount(helper, false);
        }
        // Returns false whether or not the account was switched.
        return false;
    }

    protected void deleteNote() {
        Tracker.trackEventWithValue("note", "note_action", "delete", 0);
        // Ids 303 and 3422 build the same delete confirmation in buildDialog: it is asked once.
        betterShowDialog(303);
    }

    /**
     * When the quota is reached and the dialog flag isn't yet set, this shows the over-quota
     * dialog once and sets the flag. Otherwise it shows the default banner unless that dialog is
     * already on screen.
     */
    protected void showReminderBanner(AppAccountInfo accountInfo) {
        if (accountInfo != null
                && accountInfo.isQuotaReached()
                && !AppAccountInfo.isProQuotaReachedDialogShown(mActivity)) {
            betterShowDialog(getOverQuotaDialogId());
            AppAccountInfo.setProQuotaReachedDialogShown(true);
        } else if (!isDialogShowing(getOverQuotaDialogId())) {
            EvernoteBanner.showWithDefaults(mActivity, this, bannerContainer);
        }
    }

    /**
     * Skips both the dialog and the banner when the choice-screen test is on and the network is
     * reachable.
     */
    protected void showQuotaOrBanner(AppAccountInfo accountInfo) {
        if (!QuotaChoiceScreenTest.showChoiceScreen() || AppHelper.isNetworkUnreachable(mActivity)) {
            showReminderBanner(accountInfo);
        }
    }

    protected boolean handleSyvoTroMessage(@NonNull Message message) {

        // Only what == 1 (sendSyvoTroMessage) is handled; anything else returns false.
        if (message.what != 1) {
            return false;
        }

        // Removing first means a restart never leaves two poll runs queued; a note that isn't
        // lockable stays stopped.
        mHandler.removeCallbacks(lockCheckRunnable);
        if (syvoTroState.lockable) {
            LOG.debug("handleMessage:MSG_RESET_SYVOTRO_STATUS_RUNNABLE: post(mSyvotroCheckRunnable) for guid: " + getNoteGuid2());
            mHandler.post(lockCheckRunnable);
        }
        return true;
    }

    protected void updateReminderHeader() {
        headerView.showReminderMenu(reminder);
    }

    /**
     * Remove the reminder but keep its date.
     */
    protected void dismissReminder() {
        removeReminder(false, R.string.reminder_dismissed_toast);
    }

    /**
     * Clear a reminder including its date.
     */
    protected void clearReminder() {
        Tracker.trackEventWithValue("reminder", "reminder_action", "remove_date", 0);
        removeReminder(true, R.string.reminder_cleared_toast);
    }

    /**
     * Polling stops at its next run, because lockCheckRunnable then finds canAcquireLock false and
     * doesn't reschedule itself.
     */
    protected void disableLockFlow() {
        syvoTroState.lockable = false;
    }

    /**
     * Remove a reminder
     *
     * @param removeDate True to remove the date, false to keep it
     * @param message    String to display, resource identifier
     */
    protected void removeReminder(boolean removeDate, @StringRes int message) {
        try {
            setProgressBarVisibility(true);
            // ReminderRemoveCallback receives the same removeDate, so the local clear matches what
            // the task removes.
            newReminderTask(new ReminderRemoveCallback(this, removeDate, message)).removeReminderDetails(
                    true, true, removeDate);
        } catch (Exception e) {
            setProgressBarVisibility(false);
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
            LOG.error("reminder could not be removed:", e);
        }
    }

    /**
     * 当前笔记被移动到trash, 需要finish当前编辑的笔记；
     *
     * @param guids
     * @param isTrash
     */
    public void onNotesChanged(@Nullable List<String> guids, boolean isTrash) {

        if (isTrash) {
            finishNoteActivity();
        } else {
            // A trash event finishes the activity whatever the guids are. Otherwise only a list
            // containing the current guid finishes it, and a null or empty list is ignored.
            if (CollectionUtils.isEmptyCollection(guids)) return;
            for (String guid : guids) {
                if (guid.equals(getNoteGuid2())) {
                    finishNoteActivity();
                    break;
                }
            }
        }
    }

    /**
     * Handles multi-note results only while attached. A restore that returned guids clears the
     * deleted state in the fragment, the intent, the menu and the header, redraws the reminder and
     * shows the result snackbar. Every restore then calls onRefreshDone(true), and an expunge
     * finishes the activity.
     */
    @Override
    public void onTaskFinished(Object data, boolean success) {
        if (data instanceof MultiNoteAsyncTask.MultiNoteResult) {
            if (isAttachedToActivity()) {
                MultiNoteAsyncTask.MultiNoteResult result = (MultiNoteAsyncTask.MultiNoteResult) data;
                switch (result.getMode()) {
                    case RESTORE:
                        if (!result.getGuids().isEmpty()) {
                            setDeletedNote(false);
                            // The intent extra is reset too, so a later handleIntent call doesn't
                            // mark the note deleted again.
                            if (mIntent != null) {
                                mIntent.putExtra("DELETED_NOTE", false);
                            }
                            mActivity.invalidateOptionsMenu();
                            this.headerView.setIsDeletedNote(false);
                            refreshReminderUI();
                            result.makeSnackbar(mActivity, getView());
                        }
                        onRefreshDone(true);
                        break;
                    case EXPUNGE:
                        finishNoteActivity();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Send a lock status message to the UI thread
     */
    protected void sendSyvoTroMessage() {
        // Message 1 restarts the lock poll through handleSyvoTroMessage.
        mHandler.sendEmptyMessage(1);
    }

    protected void finishNoteActivity() {
        finishActivity();
    }

    /**
     * Launch the dialog when the user chooses to expunge a note.
     */
    protected void showNoteListDialog() {
        // Ask for confirmation
        NoteListDialogHelper.showExpungeNoteDialogForGuid(this, getNoteGuid2(), linked);
    }

}

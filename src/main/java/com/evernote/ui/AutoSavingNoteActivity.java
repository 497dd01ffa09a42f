/*
 * Keeps an in-progress quick note alive across stop and start. onStop saves the subclass's current
 * values through QuickNotePreferences under a key built from the initial notebook and the class
 * name, and onStart posts restoreLastSavedNote, which reloads the stored note on a background
 * thread and either reapplies the draft or clears everything. saveNote puts title, content,
 * reminder, tags, notebook and account extras into a PersistableBundleCompat and schedules an
 * ENOperationService job that creates or updates the note. The notebook comes from intent extras
 * in onCreate, can change through NotebookPickerActivity, and is checked again by
 * refreshNotebookInfo on a worker thread. The isSavingAndFinishing flag keeps a note from being
 * saved twice and is reset in onResume.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.AccountUtils;
import com.evernote.client.EvernoteService;
import com.evernote.note.Reminder;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.ActivityTracker;
import com.evernote.util.DialogHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidFetcher;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import logging2.TagLogger;
import exceptions.NotebookNotFoundException;
import notesource.NoteSource;
import notesource.ResourceNoteSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * <p> Base class for activities that save the note in progress when they are stopped and
 * restore it when they are started again.</p>
 *
 * @see NotebookPickerActivity
 * */
public abstract class AutoSavingNoteActivity extends EvernoteFragmentActivity {
    protected final static TagLogger log = TagLogger.forTag(AutoSavingNoteActivity.class.getSimpleName());
    /**
     * Gates the verbose debug logging, which is off in restricted builds.
     */
    protected final static boolean debugEnabled = !Evernote.isRestrictedBuild();

    // 1 to 255 characters, no control characters, no separators at either end
    protected final static Pattern titlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    // 10800000 ms = 3 hours;
    private static final long persistenceTimeoutMillis = TimeUnit.HOURS.toMillis(3);
    /**
     * Read from intent extras in onCreate only when no linked notebook guid was given, and sent by
     * saveNote as CO_SPACE_GUID when non-empty.
     */
    protected String velviTraGuid;
    protected String velviTraNotebookGuid;

    /**
     * Stays null unless shouldLoadNotebookTitle returns true during refreshNotebookInfo, or a
     * picker result supplies it.
     */
    protected String notebookTitle;

    /** controlled by the caller */
    protected String initialNotebookGuid;
    /**
     * Snapshot of the notebook choice made in onCreate. clearNoteValues resets notebookGuid and
     * notebookLinked to it, and the guid is part of getPersistenceKey.
     */
    protected boolean initialNotebookLinked;

    /**
     * Current target notebook. The picker, a restored note or refreshNotebookInfo can change it
     * when the stored guid no longer exists.
     */
    protected String notebookGuid;
    protected boolean notebookLinked = false;
    protected boolean notebookBusiness = false;
    /**
     * True for any non-linked notebook. For a linked one the notebook provider decides, and
     * NotebookNotFoundException makes it false.
     */
    protected boolean notebookWritable;

    /**
     * Set once a save or discard has begun, so saveNote and the onStop save do nothing more;
     * onResume clears it.
     */
    protected boolean isSavingAndFinishing = false;
    /**
     * True while a notebook picker result is being applied. onStart skips restoring the draft
     * while it is set, and it is cleared after the UI refresh or in onResume.
     */
    protected boolean pendingNotebookResult = false;

    /**
     * Created and shown by refreshNotebookInBackground, and dismissed when its task completes or
     * is cancelled.
     */
    protected ProgressDialog progressDialog;

    // shown in a confirmation dialog before saving, if set
    protected String successDialogBody;

    /**
     * Pin lock and account-change listening are both turned off for these activities.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    /**
     * @return whether the note is empty or not
     */
    protected abstract boolean isNoteEmpty();

    /**
     * @return the current values of the note to be saved
     * */
    protected abstract QuickNotePreferences.QuickNoteValues getPreferences();

    /**
     * @return the fields that are loaded and compared by {@link #restoreLastSavedNote()}
     */
    protected abstract QuickNotePreferences.QuickNoteKey[] getRequiredFields();

    /** Refreshes the UI after the note values or the notebook have changed. */
    protected abstract void updateUi();

    /**
     * <p>Called by {@link #clearNoteValues(boolean)} and {@link #restoreLastSavedNote()}.</p>
     *
     * @param values the values to show in the note
     * */
    protected abstract void applyPreferences(QuickNotePreferences.QuickNoteValues values);

    /** @return the key value for {@link QuickNotePreferences#forSuffix(String)} */
    protected String getPersistenceKey() {
        // For example, initial guid "abc" in a subclass named QuickActivity gives "abc__" followed
        // by that class's full name, so each notebook and activity class keeps its own draft. A
        // null guid becomes the text "null" before the separator.
        return initialNotebookGuid + "__" + getClass().getName();
    }

    /** @return the expiry timeout for persisted notes */
    protected long getPersistenceTimeout() {
	    // Subclasses may override this to change how long a draft stays restorable; isStillValid
	    // is checked against it.
	    return persistenceTimeoutMillis;
    }

    /**
     * Every auto-save path checks this. A subclass returning false turns off saving to and
     * restoring from preferences, and also makes shouldRemoveTaskOnFinish false.
     */
    protected boolean isAutoSavingActivity2() {
        return true;
    }

    /**
     * Must run off the main thread because it queries the notebook provider and may fetch an
     * updated guid. It returns whether the guid or the title differs from the values captured on
     * entry.
     */
    @WorkerThread
    private boolean refreshNotebookInfo() {
        final String startNotebookGuid = notebookGuid;
        final String startNotebookTitle = notebookTitle;

        {
            //check for updated guids
            if (notebookGuid != null) {
                // A linked notebook that is missing locally has its guid remapped through
                // UpdateGuidFetcher and is then looked up remotely; a guid that still cannot be
                // found becomes null.
                if (notebookLinked) {
                    //verify the nb still exists
                    if (!getAccount().getNotebookProvider().notebookExists(notebookGuid, true)) {
                        notebookGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(getAccount(), notebookGuid);
                        if (!getAccount().getNotebookProvider().existsRemoteNotebook(notebookGuid)) {
                            notebookGuid = null;
                        }
                    }
                } else {
                    //check for current guid
                    if (!getAccount().getNotebookProvider().notebookExists(notebookGuid, false)) {
                        // A non-linked notebook gets the same remapping, but the new guid is
                        // checked only against local notebooks.
                        notebookGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(getAccount(), notebookGuid);
                        if (!getAccount().getNotebookProvider().notebookExists(notebookGuid, false)) {
                            notebookGuid = null;
                        }
                    }
                }
            }

            if (notebookGuid == null) {
                if (!getAccount().isInvalidated()) {
                    log.error("QuickReminderActivity:User not signed in");
                    throw new IllegalStateException("QuickReminderActivity:User not signed in");
                }
                // Falls back to the account's default notebook, which is treated as non-linked.
                notebookGuid = getAccount().getAccountInfo().getDefaultNotebookGuid();
                notebookLinked = false;
            }
        }

        // The business flag can only be true for linked notebooks. The name is fetched with the
        // matching linked flag, and only when a subclass asks for it.
        if (notebookLinked) {
            notebookTitle = shouldLoadNotebookTitle()
                    ? getAccount().getNotebookProvider().getNotebookName(notebookGuid, true)
                    : null;
            notebookBusiness = getAccount().getNotebookProvider().isBusinessNotebook(notebookGuid);
        } else {
            notebookTitle = shouldLoadNotebookTitle()
                    ? getAccount().getNotebookProvider().getNotebookName(notebookGuid, false)
                    : null;
            notebookBusiness = false;
        }
        try {
            // Non-linked notebooks count as writable here; only linked ones are asked.
            notebookWritable = !notebookLinked || getAccount().getNotebookProvider().isNotebookWritable(notebookGuid);
        } catch (NotebookNotFoundException e) {
            notebookWritable = false;
        }

        // For example, starting at guid A with a null title and remapping to B returns true even
        // though both titles stay null.
        return !TextUtils.equals(startNotebookGuid, notebookGuid)
                || !TextUtils.equals(startNotebookTitle, notebookTitle);
    }

    /**
     * Subclasses that display the notebook name override this to true. Otherwise titles stay null,
     * and refreshNotebookInBackground does not treat a null title as a failure.
     */
    protected boolean shouldLoadNotebookTitle() {
        return false;
    }

    /**
     * Posts clearNoteValues through mHandler so the background restore thread never calls the UI
     * methods directly.
     */
    private void clearNoteValuesLater(final boolean emit) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearNoteValues(emit);
            }
        });
    }

    /**
     * Blanks the note by applying empty values and returns the notebook to the onCreate choice.
     * The flag is only logged here.
     */
    private void clearNoteValues(boolean bEmitNewNoteTrackerEvent) {
        if(debugEnabled)
            log.debug("clearNoteValues - bEmitNewNoteTrackerEvent = " + bEmitNewNoteTrackerEvent);

        applyPreferences(new QuickNotePreferences.QuickNoteValues());

        // The title is dropped unless the current guid equals the initial one, so a title that
        // belongs to another notebook is not kept.
        if (initialNotebookGuid == null
                || !initialNotebookGuid.equals(this.notebookGuid)) {

            this.notebookTitle = null;
        }
        this.notebookGuid = initialNotebookGuid;
        this.notebookLinked = initialNotebookLinked;
        updateUi();
    }

    /**
     * Wipes the stored draft. With a null argument the preferences are looked up by
     * getPersistenceKey; nothing happens when auto-saving is off or no preferences are found.
     */
    private void clearPersistence2(QuickNotePreferences prefs) {
        if(debugEnabled){
            log.debug("clearPersistence()");
        }

        if(this.isAutoSavingActivity2()){
            if(prefs == null) {
                prefs = QuickNotePreferences.forSuffix(this.getPersistenceKey());
            }

            if(prefs != null){
                if(debugEnabled)
                    log.debug("clearPersistence() call prefs.resetAllData()");

                prefs.resetAllData();
            }
        }
    }

    /**
     * Marks the activity as finishing first so the onStop save is skipped, then drops the stored
     * draft before finishing.
     */
    protected void discardAndFinish() {
        isSavingAndFinishing = true;
        if (this.isAutoSavingActivity2()) {
            clearPersistence2(null);
        }
        finish();
    }

    /**
     * An empty note closes at once; anything else opens dialog 1, whose OK button calls
     * discardAndFinish.
     */
    protected void finishOrConfirm() {
        if (isNoteEmpty()) {
            finish();
        } else {
            betterShowDialog(1);
        }
    }

    /**
     * Close requests route through here, so subclasses can change close behaviour; by default it
     * is finishOrConfirm.
     */
    protected void requestClose() {
        finishOrConfirm();
    }

    /**
     * When the intent supplied a success message, dialog 3 shows it and saves only after the user
     * taps its button. Otherwise the note is saved and the activity finished right away.
     */
    protected void saveOrShowSuccessDialog() {
        if (successDialogBody != null) {
            betterShowDialog(3);
        } else {
            saveNote(true, true);
        }
    }

    /**
     * There are three outcomes. No preferences clears the note; expired preferences clear both the
     * note and storage; otherwise a background thread reloads the saved note and, back through
     * mHandler, reapplies the draft only if it still matches that note.
     */
    protected void restoreLastSavedNote() {
	    if(debugEnabled) log.debug("restoreLastSavedNoteIfApplied - isAutoSavingActivity() = " + isAutoSavingActivity2());
	    if(!isAutoSavingActivity2()) return;
	    final QuickNotePreferences prefs = QuickNotePreferences.forSuffix(this.getPersistenceKey());

	    if(prefs == null) {
	    	log.warn("restoreTitleAndContentIfNeeded - prefs is null; setting title/content to blank strings");
	    	this.clearNoteValues(false);

	    }else if(!prefs.isStillValid(this.getPersistenceTimeout())) {
		    if(debugEnabled) log.debug("restoreLastSavedNoteIfApplied - inavlid prefs");
	    	this.clearNoteValues(true);
		    clearPersistence2(prefs);

	    }else{
		    // Read on the calling thread, so the worker thread uses only these captured values.
		    final String noteGuid = prefs.getNoteGuid();
		    final boolean linked = prefs.hasLinkedNotebook();
		    new Thread(new Runnable() {
			    @Override
			    public void run() {
				    final QuickNotePreferences.QuickNoteValues values = new QuickNotePreferences.QuickNoteValues();
				    NoteListCursor notesHelper = null;
				    try {

					    // The stored guid may have been replaced, so the current guid is looked up
					    // before the note is read.
					    final String updatedGuid = EvernoteService.findUpdatedGuid(getAccount(), noteGuid, 0);
					    if(debugEnabled) log.debug("restoreTitleAndContentIfNeeded - saveNoteGuid = "
							    + noteGuid + "; updatedGuid = " + updatedGuid);
					    notesHelper = NoteListCursor.forGuid(getAccount(), updatedGuid, linked);
					    if(debugEnabled) log.debug("onCreate - notesHelper.getCount() = " + notesHelper.getCount());

					    final NoteSource noteSource = new ResourceNoteSource(AutoSavingNoteActivity.this, notesHelper, 0, false);
					    final String notebookNoteBody = noteSource.readText();
					    // The notebook is taken from the note itself and then validated by
					    // refreshNotebookInfo, which this worker thread is allowed to call.
					    notebookGuid = noteSource.getNotebookGuid();
					    notebookLinked = linked;
					    refreshNotebookInfo();

					    //strip the ENML wrapper from the note body
					    Html.fromHtml(notebookNoteBody.replace(
							    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
									    "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
									    "<div>", ""
					    ).replace("</div></en-note>", "")).toString();

					    Reminder reminder = notesHelper.getReminder(0);
					    if(reminder != null && reminder.time != null) {
						    reminder.time.getTime();
					    }

					    // Fills only the fields listed by getRequiredFields, the same set that is
					    // loaded and compared below.
					    values.fillFromNote(getRequiredFields(), notesHelper, noteSource);

				    } catch(Exception e) {
					    // Any exception clears the note values through mHandler and skips the
					    // comparison; the finally block still closes the cursor.
					    log.error("onCreate - exception thrown restoring title/body text: ", e);
					    clearNoteValuesLater(true);
					    return;

				    }finally {
					    if (notesHelper != null) {
						    notesHelper.close();
					    }
				    }

				    // When the stored draft no longer matches the note's current fields, both the
				    // draft and its storage are cleared; a match reapplies the draft.
				    final QuickNotePreferences.QuickNoteValues savedValues = prefs.load(getRequiredFields());
				    final boolean same = savedValues.isSameAs(getRequiredFields(), values);
				    mHandler.post(new Runnable() {
					    @Override
					    public void run() {
						    if (!same) {
							    clearNoteValues(true);
							    clearPersistence2(null);
						    } else {
							    applyPreferences(savedValues);
						    }

						    updateUi();
					    }
				    });
			    }
		    }).start();
	    }
    }


    /**
     * onStop calls this with (false, false) and the success paths with (true, true). closeNote
     * decides whether the stored draft is dropped or rewritten, and finishActivity decides whether
     * the activity ends after the job is scheduled.
     */
    protected void saveNote(boolean closeNote, boolean finishActivity) {

        // A save or discard that is already under way turns later calls into no-ops until onResume
        // resets the flag.
        if(isSavingAndFinishing) {
            log.warn("saveNoteWithOptions(): mIsSavingAndFinishing=true");
            return;
        }

        if(debugEnabled) {
            log.debug("saveNoteWithOptions - bCloseNote=" + closeNote
                    + "; bFinishActivity=" + finishActivity
                    + "; mIsSavingAndFinishing=" + isSavingAndFinishing);
        }

        // Set before the empty check, so even an empty note blocks a second save.
        isSavingAndFinishing = true;

        // An empty note is not sent and its stored draft is dropped; the activity is not finished
        // here.
        if(isNoteEmpty()) {
            log.debug("saveNoteWithOptions - nothing to save; returning now");
            clearPersistence2(null);
            return;
        }

        final QuickNotePreferences.QuickNoteValues values = getPreferences();

        String title = values.getStringValue(QuickNotePreferences.QuickNoteKey.TITLE, "");
        title = title == null ? null : title.trim();
        // Titles that are empty after trimming or fail titlePattern, such as one longer than 255
        // characters or one containing a tab, are replaced with the localized untitled string,
        // both here and in values.
        if(TextUtils.isEmpty(title) || !titlePattern.matcher(title).matches()) {
            String titleFormat;
            titleFormat = getString(R.string.default_note_title_untitled);
            title = titleFormat;
            values.setValue(QuickNotePreferences.QuickNoteKey.TITLE, title);
        }

        String saveNoteGuid2 = null;
        if(this.isAutoSavingActivity2()) {
            // The stored note guid shows whether this draft has already been created as a note,
            // which chooses update over create below.
            QuickNotePreferences prefs2 = QuickNotePreferences.forSuffix(this.getPersistenceKey());
            if(prefs2 == null) {
                log.warn("restoreTitleAndContentIfNeeded - prefs is null; setting title/content to blank strings");
                this.clearNoteValues(false);
                return;
            } else {
                saveNoteGuid2 = prefs2.getNoteGuid();
                // Closing drops the draft; otherwise the current values are stored so the next
                // onStart can restore them.
                if(closeNote) {
                    this.clearPersistence2(prefs2);

                } else {
                    if(!this.isNoteEmpty()) {
                        prefs2.save(values);
                    } else {
                        //clear the saved preferences once the note has become empty
                        this.clearPersistence2(prefs2);
                    }
                }
            }
        }

        final PersistableBundleCompat params = new PersistableBundleCompat();

        // For example, a stored guid "g1" produces the update action with note_guid "g1"; without
        // a stored guid the create-new-note action is used.
        if(!TextUtils.isEmpty(saveNoteGuid2)) {
            params.putString("EXTRA_ACTION",
                    "com.obnevio.scannable.action.UPDATE_NOTE.bg.V2");
            params.putString("note_guid", saveNoteGuid2);

        } else {
            params.putString("EXTRA_ACTION",
                    "com.obnevio.scannable.action.CREATE_NEW_NOTE.bg.V2");
        }
        params.putBoolean("FROM_THIRD_PARTY_APP", false);

        String content = values.getStringValue(QuickNotePreferences.QuickNoteKey.CONTENT, "");
        // Zero means no reminder, so REMINDER_TIME and REMINDER_ORDER are each added only when
        // their value is non-zero.
        final long dueDate = values.getLongValue(QuickNotePreferences.QuickNoteKey.REMINDER_DUE_DATE, 0);

        params.putString(Intent.EXTRA_TITLE, title);
        {
            if (!TextUtils.isEmpty(content)) {
                params.putString(Intent.EXTRA_TEXT, content);
            }

            if (dueDate != 0) {
                params.putLong("REMINDER_TIME", dueDate);
            }

            long reminderTaskOrder = values.getLongValue(QuickNotePreferences.QuickNoteKey.REMINDER_TASK_ORDER, 0);
            if (reminderTaskOrder != 0) {
                params.putLong("REMINDER_ORDER", reminderTaskOrder);
            }
        }

        if (getIntent() != null) {
            // Tags are passed through from the launching intent; a missing list is stored as null.
            ArrayList<String> tagList = getIntent().getStringArrayListExtra("TAG_NAME_LIST");
            params.putStringArray("TAG_NAME_LIST",
                    tagList != null ? tagList.toArray(new String[tagList.size()]) : null);
        }

        if(!TextUtils.isEmpty(notebookGuid)) {
            // The key depends on notebookLinked, so the job can tell a linked notebook from a
            // non-linked one.
            params.putString(notebookLinked ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
        }

        if (!TextUtils.isEmpty(velviTraGuid)) {
            params.putString("CO_SPACE_GUID", velviTraGuid);
        }

        if (!TextHelper.isEmpty(velviTraNotebookGuid)) {
            params.putString("CO_SPACE_NOTEBOOK_GUID", velviTraNotebookGuid);
        }

        // Adds the current account's extras to the bundle before the job is scheduled.
        ServiceLocator.accountManager().putAccountPrefsExtra(params, getAccount());

        // schedule the save operation
        ENOperationService.ENOperationJob.scheduleJob(params);

        // When shouldRemoveTaskOnFinish holds (by default whenever auto-saving is on),
        // finishAndRemoveTask also removes the activity's task.
        if (finishActivity) {
            if (this.shouldRemoveTaskOnFinish()) {
                finishAndRemoveTask();

            } else {
                finish();
            }
        }
    }

    protected boolean shouldRemoveTaskOnFinish() {
        return this.isAutoSavingActivity2();
    }

    /**
     * Passes the current notebook as the preselection and carries the account over; the result
     * returns to onActivityResult under request code 2201.
     */
    protected void launchNotebookPicker() {
        final Intent intent = new Intent();
        intent.setClass(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
        AccountUtils.transferAccount(getIntent(), intent);
        startActivityForResult(intent, 2201);
    }

    //Dialog User Events

    @Override
    public Dialog buildDialog(int id) {
        // Dialog 1 confirms discarding a non-empty draft. Dialog 3 shows successDialogBody and
        // cannot be cancelled, so its only button saves and finishes. Other ids go to the
        // superclass.
        switch (id) {
            case 1:
                return DialogHelper.createPaddedAlertDialogBuilder(this)
                        .setTitle(R.string.discard_draft_dialog_title)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                discardAndFinish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            case 3:
                return DialogHelper.createPaddedAlertDialogBuilder(this)
                        .setMessage(successDialogBody)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_button_got_it, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveNote(true, true);
                                betterRemoveDialog(3);
                            }
                        })
                        .create();

            default:
                break;
        }
        return super.buildDialog(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2201:
                // Set for any picker result, including a cancel, which leaves it set until
                // onResume clears it.
                pendingNotebookResult = true;
                if (resultCode == RESULT_OK && data != null) {
                    notebookLinked = data.getBooleanExtra(
                            "EXTRA_IS_LINKED_NB", false);
                    notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    notebookBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                    // When the picker chose a notebook in another account, the activity switches
                    // to that account before writability is checked.
                    if (ServiceLocator.accountManager().isDifferentAccountIntent(data, getAccount())) {
                        setAccount(ServiceLocator.accountManager().getAccountFromIntent(data), true);
                    }
                    // check writability in the background, then refresh the UI on the main thread
                    io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            try {
                                // Evaluated on an io thread; updateUi and clearing the pending
                                // flag then run on the main thread.
                                notebookWritable = !notebookLinked || getAccount().getNotebookProvider().isNotebookWritable(notebookGuid);
                            } catch (NotebookNotFoundException e) {
                                notebookWritable = false;
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            updateUi();
                            pendingNotebookResult = false;
                        }
                    });
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent there are no extras to set the activity up from, so it shows a failure
        // toast and closes.
        if (intent == null) {
            log.error("QuickNoteActivity:intent is null");
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
            finish();
            return;
        }

        // In multi-window mode the decor view takes focus before its children.
        if (ActivityTracker.isInMultiWindow(this)) {
            getWindow().getDecorView().setFocusableInTouchMode(true);
            ((ViewGroup)getWindow().getDecorView()).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }

        // Notebook precedence is the LINKED_NOTEBOOK_GUID extra, then NOTEBOOK_GUID, then the
        // account's linked default notebook, then its default notebook.
        notebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
        if (!TextUtils.isEmpty(notebookGuid)) {
            notebookLinked = true;
        } else {
            notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
            if (TextUtils.isEmpty(notebookGuid)
                    && getAccount().getAccountInfo() != null) {
                if (getAccount().getAccountInfo().hasLinkedDefaultNotebook()) {
                    notebookGuid = getAccount().getAccountInfo().getLinkedDefaultNotebookGuid();
                    notebookLinked = true;
                } else {
                    notebookGuid = getAccount().getAccountInfo().getDefaultNotebookGuid();
                    notebookLinked = false;
                }
            }

            // These extras are read only on the non-linked path.
            velviTraGuid = intent.getStringExtra("EXTRA_CO_SPACE_ID");
            velviTraNotebookGuid = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        }
        // The snapshot must be taken here, before any save or restore builds the persistence key
        // from it.
        initialNotebookGuid = notebookGuid;
        initialNotebookLinked = notebookLinked;

        successDialogBody = intent.getStringExtra("EXTRA_DIALOG_BODY_ON_SUCCESS");

        // A fresh launch drops any earlier draft for this key; a recreated activity keeps it for
        // onStart to restore.
        if(savedInstanceState == null) clearPersistence2(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A non-empty note asks first; the back key is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishOrConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms auto-save for the next onStop and clears a pending-picker flag left behind by a
        // cancelled pick.
        isSavingAndFinishing = false;
        pendingNotebookResult = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The restore is posted rather than run inline, and is skipped while a picker result is
        // pending. The login check runs after the restore in the same posted runnable.
        if (this.isAutoSavingActivity2() && !pendingNotebookResult) {
	        mHandler.post(new Runnable() {
		        @Override
		        public void run() {
			        restoreLastSavedNote();
			        AppHelper.isLoggedInOrLaunchLogin(AutoSavingNoteActivity.this, 2, true);
		        }
	        });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping without an explicit save or discard stores the draft but keeps the activity
        // open and the draft in storage.
        if( !this.isSavingAndFinishing && this.isAutoSavingActivity2()) {
            this.saveNote(false, false);
        }
    }

    /**
     * Shows a cancelable progress dialog and runs refreshNotebookInfo in a GenericAsyncTask;
     * cancelling the dialog finishes the activity. On completion a failure toast appears if an
     * exception occurred, no notebook was found, or a requested title is missing, and the UI
     * refresh is posted in every case.
     */
    protected void refreshNotebookInBackground() {
        final GenericAsyncTask<Boolean> task = new GenericAsyncTask<>(new Task<Boolean>() {
            @Override
            public void cancel() {
                // Once the activity is finishing, the dialog is left alone.
                if (isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
            }

            @Override
            public Boolean call() throws Exception {
                return refreshNotebookInfo();
            }

            @Override
            public void complete(Exception e, Boolean changed) {
                if (isFinishing()) {
                    log.debug("QuickReminderActivity:Activity has finished before nb aync task");
                    return;
                }

                // The title is null unless shouldLoadNotebookTitle asked for it.
                if (e != null || notebookGuid == null || (notebookTitle == null && shouldLoadNotebookTitle())) {
                    log.error("QuickReminderActivity:notebook not loaded", e);
                    ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                }

                progressDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUi();
                    }
                });
            }
        });
        // The dialog is assigned before execute, so both task callbacks find it set.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.generic_progress_please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.show();
        task.execute();
    }
}

package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.edam.note.repair.RepairDialog;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialOverlay;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ToastUtils;
import app.db.SdCardManager;
import app.note.persist.NoteDraft;
import logging2.TagLogger;
import notesource.NoteSource;
import account3.NotebookRestrictions;
import account3.ServiceLevel;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Abstract base for note editing fragments, parameterised by the rich text composer type. It
 * builds the editor's dialogs by id and handles the exit path for unsaved notes.
 */
abstract public class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback,
        Tutorial.TutorialHost,
        FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    protected boolean isReadOnly;
    protected boolean firstReminderPending;

    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;

    protected String dialogTitle = null;
    protected String dialogMessage = null;

    protected Context appContext = Evernote.getAppContext();

    protected boolean canSave;
    protected boolean isLoaded = false;
    boolean dismissedTour;
    private Uri attachmentUri = null;

    private String salesForceUrl;
    private int updateSequenceNum;
    protected String notebookGuid = null;
    protected NotebookRestrictions notebookRestrictions = null;

    public NoteSource draftManager;
    private boolean isAccountSwitching;

    public NoteDraft draft = null;
    protected int acquireCount;
    protected int requestCode = -1;

    protected ComposerListener attachmentListener;
    private boolean hasPendingAttachment;

    private final JSEditBlock jsEditBlock = new JSEditBlock();

    /**
     * Starts at one, so a single countDown() releases every waiter.
     */
    protected CountDownLatch initLatch2 = new CountDownLatch(1);
    private int retryCount = 0;
    private ServiceLevel editorMode = ServiceLevel.BASIC;

    protected LocationManager locationManager = null;

    private boolean isCameraOpen = false;
    private int lastPostItValue = -1;

    private ProgressDialog progressDialog;

    /**
     * Builds the dialog for each id handled here; any other id goes to the superclass. messageId
     * is read only by dialogs 3379 and 3380.
     */
    @Override
    public Dialog buildDialog(final int id, final int messageId) {
        LOG.debug("buildDialog id=" + id);
        switch (id) {
            case 3377:
                LOG.debug("Showing NEW_NOTE_ENML_VALIDATION dialog");

                final RepairDialog repairDialog = new RepairDialog(mActivity);
                // The title is looked up only when no screen title is set. A failure there is
                // logged and does not stop the dialog from being built.
                if (mScreenTitle == null) {
                    try {
                        final EditorMetaSettings editorMeta = validateTitle();
                        String title = editorMeta.hint;
                    } catch (Throwable e) {
                        LOG.error(e);
                    }
                }

                repairDialog.setMessage(Html.fromHtml(Evernote.getAppContext().getString(2131887816)));
                // Ignore is offered only when the note has no draft content; choosing it removes
                // the dialog and finishes the activity.
                if (!NoteDraft.hasDraftContent(getAccount(), getNoteGuid2(), isLinkedNote)) {
                    repairDialog.showIgnoreOption();
                }

                repairDialog.setListener(new RepairDialog.RepairListener() {
                    @Override
                    public void onRepairNote() {
                        // Each repair choice removes dialog 3377 before acting, so the dialog is
                        // gone before the activity restarts or finishes.
                        betterRemoveDialog(3377);
                        try {
                            EnmlAsyncTask task = new EnmlAsyncTask(getAccount(), new TaskCallback() {
                                @Override
                                public void complete(Exception ex, Object result) {
                                    // complete() can run after the fragment has left its activity;
                                    // the result is then dropped, since the dialogs and the
                                    // activity can no longer be touched.
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        hideProgressDialog();
                                        // Rethrowing sends a task failure and a restart failure to
                                        // the same handler, which logs, shows a toast and finishes
                                        // the activity.
                                        if (ex != null) {
                                            throw ex;
                                        }
                                        restartActivity();
                                    } catch (Exception e) {
                                        LOG.error(e, e);
                                        new ToastUtils.ToastBuilder(2131888872, Toast.LENGTH_LONG).setGravity(Gravity.CENTER).untracked().show();
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            // The progress dialog goes up before the task starts; complete() hides
                            // it whether the repair succeeded or failed.
                            showProgressDialog2(3386);
                            // repairNote() needs the draft path, so a draft object is created
                            // first when none exists yet, passing !canSave.
                            if (draft == null) {
                                createDraftObject2(!canSave);
                            }
                            task.repairNote(getNoteGuid2(), isLinkedNote, true, draft.getDraftPath2());
                        } catch (Exception e) {
                            LOG.error(e, e);
                            new ToastUtils.ToastBuilder(2131888872, Toast.LENGTH_LONG).setGravity(Gravity.CENTER).untracked().show();
                            finishActivity();
                        }
                    }

                    @Override
                    public void onRepairForAccount() {
                        betterRemoveDialog(3377);
                        try {
                            EnmlAsyncTask task = new EnmlAsyncTask(getAccount(), new TaskCallback() {
                                @Override
                                public void complete(Exception ex, Object result) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        hideProgressDialog();
                                        if (ex != null) {
                                            throw ex;
                                        }
                                        restartActivity();
                                    } catch (Exception e) {
                                        LOG.error(e, e);
                                        new ToastUtils.ToastBuilder(2131888872, Toast.LENGTH_LONG).setGravity(Gravity.CENTER).untracked().show();
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            showProgressDialog2(3386);
                            // Unlike onRepairNote(), this path passes no draft path, so it never
                            // needs a draft object.
                            task.repairNoteForAccount(getAccount(), getNoteGuid2(), isLinkedNote, true);
                        } catch (Exception e) {
                            LOG.error(e, e);
                            new ToastUtils.ToastBuilder(2131888872, Toast.LENGTH_LONG).setGravity(Gravity.CENTER).untracked().show();
                            finishActivity();
                        }
                    }

                    @Override
                    public void onIgnore() {
                        betterRemoveDialog(3377);
                        finishActivity();
                    }
                });
                return repairDialog;
            case 3378:
                LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
                return createLockEditingDialog();
            case 3379:
                LOG.debug("Showing NEW_NOTE_LOCK_PROGRESS_STATUS dialog");
                // Calling cancel() on the old progress dialog also runs its cancel listener below,
                // which removes dialog 3379 and shows dialog 3380 before the new dialog replaces
                // the field.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                progressDialog = new ProgressDialog(mActivity);
                // A messageId of zero or less selects the default message.
                progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(messageId > 0 ? messageId : 2131889030));
                progressDialog.setIndeterminate(true);
                // Back cancels the dialog and runs the cancel listener, but a touch outside does
                // not cancel it.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            betterRemoveDialog(3379);
                            // The follow-up dialog 3380 shows one of two messages, chosen only by
                            // whether the progress dialog was opened with messageId 2131886144.
                            int message = 2131887733;
                            if (messageId == 2131886144) {
                                message = 2131887732;
                            }
                            betterShowDialog(3380, message);
                        } catch (Throwable e) {
                            LOG.error(e, e);
                        }
                    }
                });
                return progressDialog;
            case 3380:
                LOG.debug("Showing NEW_NOTE_LOCK_CONTINUE_EDITING dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(messageId).setCancelable(false);

                // With a pending load, only a save button is offered. Otherwise the negative
                // button fails the note and calls initLockedNote(). The dialog cannot be
                // cancelled, so a button must be chosen.
                if (!TextUtils.isEmpty(pendingLoad)) {
                    builder.setPositiveButton(2131889749, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                saveDraft();
                            } catch (Throwable e) {
                                LOG.error(e, e);
                            }
                        }
                    });
                } else {
                    builder.setNegativeButton(2131887740, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(3380);
                            onNoteFailed();
                            initLockedNote();
                        }
                    });
                    builder.setPositiveButton(2131887191, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                saveDraft();
                            } catch (Throwable e) {
                                LOG.error(e, e);
                            }
                        }
                    });
                }

                return builder.create();
            case 3381:
                return new AlertDialog.Builder(mActivity)
                        .setMessage(2131888594)
                        .setPositiveButton(2131887942, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(3381);
                                finishActivity();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancel can arrive after the fragment has detached; the activity
                                // is finished only while attached.
                                if (isAttachedToActivity()) {
                                    finishActivity();
                                }
                            }
                        })
                        .create();
            case 829:
                LOG.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                return SdCardManager.createProgressDialog(mActivity);

            case 826: {
                LOG.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");
                AlertDialog dlg3 = new AlertDialog.Builder(mActivity)
                        .setTitle(canSave ? 2131887763 : 2131887573)
                        .setMessage(SdCardManager.getStatusText(appContext))
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(3387);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // A cancel that arrives after detach is ignored.
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                betterRemoveDialog(3387);
                            }
                        })
                        .create();
                return dlg3;
            }
            case 3383: {
                return createLoadingDialog();
            }
            case 3421: {
                final SpotlightDialog helpDialog = new SpotlightDialog(mActivity, this);
                SpotlightDialog.Placement placement = SpotlightDialog.Placement.center();
                helpDialog.setPrimaryPlacement(placement);
                helpDialog.setSecondaryPlacement(placement);
                helpDialog.setButtonText(2131888120);
                // Not cancelable, so only the button closes this dialog, after it sends message
                // 201 to mHandler.
                helpDialog.setCancelable(false);
                // An empty title keeps the dialog's default title; an empty message falls back to
                // the resource message.
                if (!TextUtils.isEmpty(dialogTitle)) {
                    helpDialog.setTitle(dialogTitle);
                }
                helpDialog.setHeaderEnabled(true);
                if (!TextUtils.isEmpty(dialogMessage)) {
                    helpDialog.setMessageText(dialogMessage);
                } else {
                    helpDialog.setMessage(2131888157);
                }
                helpDialog.setImage(((EvernoteFragmentActivity) mActivity).getResources().getDrawable(2131231763));
                helpDialog.setListener(new SpotlightDialog.LoggingListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        mHandler.sendEmptyMessage(201);
                        betterRemoveDialog(3421);
                    }
                });
                return helpDialog;
            }
            case 3427: {
                String headerText = headerTitle.getText().toString();
                String message = ((EvernoteFragmentActivity) mActivity).getString(2131887742, headerText);

                // highlight the header text inside the message
                int startIndex = message.indexOf(headerText);
                // Relies on the formatted message containing headerText verbatim. For example, a
                // header "Trip" found at index 10 gives a span from 10 to 14.
                int endIndex = headerText.length() + startIndex;
                SpannableString styledMessage = new SpannableString(message);
                styledMessage.setSpan(new TextAppearanceSpan(mActivity, 2131952065), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                return new ENAlertDialogBuilder(mActivity)
                        .setCancelable(false)
                        .setTitle(2131888623)
                        .setMessage(styledMessage)
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            }
            case 3424: {
                return showChecklistTutorialDialog();
            }
            case 3423: {
                final SpotlightDialog spotlightDialog = new TutorialOverlay(mActivity, this);
                spotlightDialog.setPlacements(SpotlightDialog.Placement.nearTopLeft());
                final SpotlightView.Target toolbarTarget = new RectSpotlightView.RectTarget(mActivity, R.id.formatting_toolbar);
                // The toolbar target is marked interactive while the overlay highlights it.
                toolbarTarget.setInteractive(true);
                spotlightDialog.attachSpotlight(toolbarTarget);
                spotlightDialog.setCancelable(false);
                spotlightDialog.setMessage(2131887367);
                spotlightDialog.setListener(new SpotlightDialog.LoggingListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The tour counts as dismissed even when the tutorial step is not loaded;
                        // the step is completed only if it is present in mLoadedTutorialSteps.
                        dismissedTour = true;
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3423);
                        final Tutorial.TutorialStep tutorialStepToComplete = mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING);
                        if (tutorialStepToComplete != null) {
                            tutorialStepToComplete.complete();
                        }
                    }
                });

                return spotlightDialog;
            }
            case 3425: {
                return createNoteFailedDialog();
            }
            case 3430: {
                // Until the account is sync-ready the dialog shows a fixed limit of 1000; after
                // that the limit comes from the account info.
                final int MAX_NUM_NOTES = (getAccount().isSyncReady() ? getAccount().getAccountInfo().getMaxNotes() : 1000);
                String quotaLimitExceptionMessage = ((EvernoteFragmentActivity) mActivity).getString(2131890173, MAX_NUM_NOTES);
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(2131890174)
                        .setMessage(quotaLimitExceptionMessage)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isLoaded = false;
                                focusEditor();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isLoaded = false;
                                focusEditor();
                            }
                        })
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                                isLoaded = false;
                                focusEditor();
                            }
                        })
                        .create();
            }
        }
        return super.buildDialog(id, messageId);
    }

    public boolean isLinked() {
        return isLinkedNote;
    }

    /**
     * Does nothing without a location manager. Updates are removed only while isCameraOpen is set.
     * The flag stays set if removal throws SecurityException, so a later call tries again.
     */
    protected void disableLocationReceiver2() {
        if (locationManager == null) {
            return;
        }
        if (isCameraOpen) {
            try {
                locationManager.removeUpdates(locationListener);
                isCameraOpen = false;
            } catch (SecurityException e) {
                LOG.error("disableLocationReceiver() Security Exception::error" + e.toString(), e);
            }
        }
    }

    /**
     * Writes notebookGuid, the same field that getShareUrl() returns and that
     * discardUnsavedNoteAndExit2() passes to updateServerNote().
     */
    protected void setSourceUrl(String url) {
        notebookGuid = url;
    }

    public String getShareUrl() {
        return this.notebookGuid;
    }

    @Override
    protected void completeReminder() {
        // The save time, the reminder views, the success toast and the tracking event follow only
        // a successful complete(). Any exception logs the error and shows the error toast instead.
        try {
            reminderController.complete();
            updateSaveTime();
            refreshReminderViews();
            ToastUtils.show(2131889511, Toast.LENGTH_LONG);
            Tracker.trackEvent("internal_android_click", "NewNoteFragment", "done_reminder", 0L);
        } catch (Exception e) {
            LOG.error("completeReminder", e);
            ToastUtils.show(2131888872, Toast.LENGTH_LONG);
        }
    }

    protected void resetViewState() {
        updateSmartNotebookSettings();
        loadPostItSettings();
        launchPageCamera();
    }

    protected void startSyncForAccount(String notebookGuid) {
        setNotebookName2(notebookGuid, getAccount());
    }

    protected void discardUnsavedNoteAndExit2() {
        LOG.debug("discardUnsavedNoteAndExit()");
        exitDrafts2(true);
        exitEditMode2();

        // Drafts and edit mode are exited first, so hasUnsavedEdits2() is read after both.
        // RESULT_OK is set when there are unsaved edits or retryCount is -1. The result carrying
        // SFActionCompleteUrl is set only when neither holds and salesForceUrl is present.
        if (hasUnsavedEdits2() || retryCount == -1) {
            setActivityResult2(Activity.RESULT_OK);
        } else if (salesForceUrl != null) {
            Intent data = new Intent();
            data.putExtra("SFActionCompleteUrl", salesForceUrl);
            data.putExtra("USN", updateSequenceNum);
            // This branch runs only after hasUnsavedEdits2() returned false in the condition
            // above.
            data.putExtra("EDITED", hasUnsavedEdits2());
            ((EvernoteFragmentActivity) mActivity).setResult(Activity.RESULT_OK, data);
        }

        // A linked note with a pending upload is pushed through updateServerNote() instead of a
        // general sync. Its errors are only logged, so the exit still completes, and no sync is
        // started on that path.
        if (LinkedSyncFlags.enabled
                && hasPendingAttachments()
                && getAccount().getLinkedNotebookHelper().hasPendingUpload(getNoteGuid2())) {
            LOG.debug("discardUnsavedNoteAndExit(): calling updateServerNote()");
            try {
                getAccount().getLinkedNotebookHelper().updateServerNote(getNoteGuid2(), isLinkedNote, linkedNotebookGuid, true, notebookGuid, notebookRestrictions);
            } catch (Throwable e) {
                LOG.error(e, e);
            }
        } else {
            LOG.debug("discardUnsavedNoteAndExit(): calling startSync()");
            SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP), "on note discarded," + getClass().getName());
        }
    }
}

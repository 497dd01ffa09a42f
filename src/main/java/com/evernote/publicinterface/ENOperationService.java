/*
 * Takes note create, update and delete requests that arrive as intents, and carries them out on a
 * background job rather than on the service thread. The service only wraps each non-null intent in
 * a job request, and ENOperationJob rebuilds the intent if it was stored as persisted extras. The
 * job then checks the account and dispatches on the intent action. Create and update parse the
 * intent into a NoteDraft, validate it and save it through a draft object whose
 * QuickSendSaveCallback shows a toast when the save finishes. Failures in create and update, and
 * account failures on V2 actions, are reported back to the requesting app through broadcastError
 * as a numeric result code together with a request code.
 */
package com.evernote.publicinterface;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;

import app.notes.IntentNoteParser;
import app.notes.NoteDraft;
import app.notes.NoteDraftApplier;

import app.velvitra.VelviTraNoteRepository;
import app.obveto.VelviTraNote;

import app.errors.IoFailureException;

import app.note.persist.DraftNote;
import app.note.persist.MetaInfo;
import app.note.persist.NewNoteDraft;

import account3.Note;

import logging2.TagLogger;

import alnemex.ContentClass;
import alnemex.ExternalAppTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * This class receives intents from third party applications that make modifications to notes.
 * Data from these intents is converted into NoteDrafts and are saved.
 */
public class ENOperationService extends IntentService {
    /**
     * Static so the nested static job class can share it with the service.
     */
    protected static final TagLogger log = TagLogger.forTag(ENOperationService.class.getSimpleName());

    /**
     * Save callback handed to DraftNote and NewNoteDraft; most hooks are empty or return
     * constants, so the save proceeds with the parsed draft exactly as it is, since isReady and
     * isModified always report true.
     */
    private static class QuickSendSaveCallback extends NoteDraftApplier {
        /**
         * Chooses the toast text: create passes true for the quick-send toast, update passes false
         * for the OCR-note toast.
         */
        private boolean showSavedToast;

        private QuickSendSaveCallback(NoteDraft nd, boolean showSavedToast) {
            super(nd);
            this.showSavedToast = showSavedToast;
        }
        @Override
        public void setNote(final MetaInfo note) {
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void reset() {

        }

        @Override
        public void setDirty(final boolean dirty) {

        }

        @Override
        public boolean isModified() {
            return true;
        }

        /**
         * Runs when the save finishes; a toast is shown only when error is null or empty, while
         * the reminder check below runs whether or not the save failed.
         */
        @Override
        public void updateContent(String error, String guid, boolean done) {
            LOG.debug("Quick_send::onSaveFinish()::" + guid);
            if (TextUtils.isEmpty(error)) {
                if (showSavedToast){
                    ToastUtils.show(R.string.scannable_quick_send_toast, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(R.string.scannable_quick_send_ocr_note, Toast.LENGTH_SHORT);
                }
            }
            // the reminder job, rescheduled hours ahead when it found none, takes the note's reminder
            if (draft.reminderTime != null) {
                ReminderUtil.startReminderService(context);
            }
        }

        /**
         * Always answers TAKE_LOCAL, so when the stored note conflicts with the draft, the
         * intent's content is the one kept.
         */
        @Override
        public app.note.persist.NoteDraft.ConflictResponse startLoad(Note current) {
            return app.note.persist.NoteDraft.ConflictResponse.TAKE_LOCAL;
        }

    }

    public ENOperationService() {
        // The name is handed to IntentService for its worker thread.
        super("ENOperationService");
    }

    /**
     * No work is done here; each intent is rescheduled as a job that starts at once, and null
     * intents are ignored.
     */
    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (intent != null) {
            ENOperationJob.scheduleIntent(intent);
        }
    }

    /**
     * Job that does the actual note operations; onRunJob is its single entry point and decides
     * which of the three operations runs.
     */
    public static final class ENOperationJob extends Job {
        /**
         * Its account is set in onRunJob before verifyV2Request, so validateAccount and
         * parseIntent depend on that ordering.
         */
        private final IntentNoteParser operationHelper = new IntentNoteParser(Evernote.getAppContext());

        /**
         * Broadcast to third parties if needed that note syncing failed.
         */
        private void broadcastError(final Intent intent, final int resultCode, final int requestCode) {
            alnemex.ContentClass contentClass = alnemex.ContentClass.fromIntent(intent);

            String noteAppDataValue = intent.getStringExtra("NOTEAPPDATA_VALUE");

            ExternalAppTarget receiver = contentClass.getTarget();

            // Code 0 means success, so nothing is sent; a non-zero code is sent only when the
            // content class names a target, and the request code tells the target which operation
            // failed (1 create, 2 update, 3 delete).
            if (resultCode != 0 && receiver != null) {
                log.debug("failed, broadcasting error : " + resultCode + " requestType : " + requestCode);
                receiver.onSyncError(null, contentClass, noteAppDataValue, requestCode, resultCode);
            }
        }

        /**
         * Used while rebuilding an intent so that this key comes back as a String ArrayList while
         * every other String array stays an array.
         */
        private boolean isTagNameList(String key) {
            return "TAG_NAME_LIST".equals(key);
        }


        /**
         * Only the three legacy non-V2 actions are checked here; any other action passes straight
         * through.
         */
        private boolean passesAccountCheck(Intent intent) {
            final String action = intent.getAction();

            // legacy scannable create/update/delete intents need a usable default account,
            // which is then attached to the intent
            if ("com.obnevio.scannable.action.CREATE_NEW_NOTE.bg".equals(action) ||
                    "com.obnevio.scannable.action.UPDATE_NOTE.bg".equals(action) ||
                    "com.obnevio.scannable.action.DELETE_NOTE.bg".equals(action)) {

                com.evernote.client.Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
                if (!account.isInvalidated() || !account.isSyncReady()) {
                    return false;
                }
                // The later getAccountFromIntent calls in onRunJob and in each operation read this
                // extra back.
                ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
            }

            return true;
        }

        /**
         * Schedules a new job with the passed in extras
         * @param params Pre-created job parameters
         */
        public static void scheduleJob(@NonNull PersistableBundleCompat params) {
            // The extras are persisted and later turned back into an intent in onRunJob: the
            // EXTRA_ACTION key becomes the action, EXTRA_STREAM is parsed as a Uri, and only the
            // value types handled there survive.
            new JobRequest.Builder("ENOperationJob")
                    .setExtras(params)
                    .startNow()
                    .build()
                    .schedule();
        }

        /**
         * Schedules a new job for the passed in Intent
         * @param intent Intent to schedule
         */
        public static void scheduleIntent(@NonNull Intent intent) {
            // Transient extras can hold the Intent itself as a Parcelable, which a persistable
            // bundle cannot; onRunJob reads it back under the same EXTRA_INTENT key.
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_INTENT", intent);
            new JobRequest.Builder("ENOperationJob")
                    .setTransientExtras(bundle)
                    .startNow()
                    .build()
                    .schedule();
        }

        /**
         * Runs for every action once passesAccountCheck has passed. Any non-zero account error
         * fails the job, but only V2 actions broadcast it, so legacy requests fail without notice.
         */
        private boolean verifyV2Request(Intent intent) {
            // check account needs to validate
            int errorType = operationHelper.validateAccount();

            if (errorType != 0){
                final String action = intent.getAction();

                if ("com.obnevio.scannable.action.CREATE_NEW_NOTE.bg.V2".equals(action)){
                    broadcastError(intent, errorType, 1);
                } else if ("com.obnevio.scannable.action.UPDATE_NOTE.bg.V2".equals(action)){
                    broadcastError(intent, errorType, 2);
                } else if ("com.obnevio.scannable.action.DELETE_NOTE.bg.V2".equals(action)){
                    broadcastError(intent, errorType, 3);
                }

                return false;
            }

            return true;
        }

        /**
         * resultCode starts at 0 and the finally block always broadcasts with request code 2, so
         * an early return on an account error still reports that errorType.
         */
        protected void updateNote3(Intent intent) {
            log.debug("ENOperationService::updateNote()");

            int resultCode = 0;

            try {
                // check account needs to validate
                int errorType = operationHelper.validateAccount();

                if (errorType != 0) {
                    // account related error - no save
                    resultCode = errorType;
                    return;
                }

                NoteDraft nd = operationHelper.parseIntent(intent);

                final Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
                // The DraftNote is built for the existing note's guid and notebook; its callback
                // is created with showSavedToast false.
                DraftNote note = new DraftNote(getContext().getApplicationContext(), nd.noteGuid, nd.notebookGuid,
                        nd.linked, new QuickSendSaveCallback(nd, false), account);

                int validateError = operationHelper.validateNote(nd, note);

                // Any non-zero validation code skips the save; code 5 also posts the note-size
                // notification before the broadcast in finally.
                if (validateError != 0){
                    resultCode = validateError;
                    if (resultCode == 5){
                        NotificationUtil.notifyNoteSizeExceeded(getContext(), account);
                    }
                } else{
                    note.saveIntermediate3(getContext().getApplicationContext(), true, false);

                    resultCode = 0;
                }
            } catch (IllegalStateException e) {
                log.error("User not logged in.", e);
                resultCode = 1;
            } catch (IoFailureException e) {
                log.error("Illegal arguments passed to ENOperationService -- guid not found", e);
                resultCode = 7;
            } catch (IllegalArgumentException e) {
                log.error("Illegal arguments passed to ENOperationService", e);
                resultCode = 2;
            } catch (Exception e) {
                log.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
                resultCode = 4;
            }finally {
                broadcastError(intent, resultCode, 2);
            }
        }

        /**
         * Unlike create and update, no result code is computed or broadcast here; a failure in the
         * delete call propagates out of onRunJob.
         */
        protected void deleteNote3(Intent intent) {
            String noteGuid = intent.getStringExtra("note_guid");
            String linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");

            log.debug("ENOperationService::deleteNote()::noteGuid=" + noteGuid + "::lnbGuid=" + linkedNotebookGuid);

            Uri noteUri = ScannableUris.Notes.notesUri;
            // A non-empty linked notebook guid switches the delete to the linked-notes URI; a null
            // or empty one keeps the personal notes URI.
            if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                noteUri = ScannableUris.LinkedNotes.linkedNotesUri;
            }
            final Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
            account.getSearchHelper().deleteNote(noteGuid, noteUri);
        }

        /**
         * Same pattern as updateNote3 with request code 1, plus a possible wait of up to ten
         * minutes for the default notebook before the draft is parsed.
         */
        private void createNewNote2(Intent intent) {
            log.debug("ENOperationService::createNewNote()");

            int resultCode = 0;

            try {
                // check account needs to validate
                int errorType = operationHelper.validateAccount();

                if (errorType != 0) {
                    // account related error - no save
                    resultCode = errorType;
                    return;
                }

                {
                    Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
                    AppAccountInfo accountInfo = account.getAccountInfo();
                    log.debug("ENOperationService::createNewNote(): " + account.getId());
                    if (!account.isSyncReady()) {
                        log.debug("ENOperationService::createNewNote(): not logged in and authenticated ");
                        // Caught below and reported as code 1.
                        throw new IllegalStateException("user not logged in");
                    }

                    // Only a note headed for a non-linked notebook needs the personal default
                    // notebook guid to be present.
                    if (!operationHelper.isLinkedNotebook(intent)) {
                        if (TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                            log.debug("ENOperationService::createNewNote(): default notebook guid not found, waiting until it's synced down.");

                            // wait up to 10 minutes for the default notebook to be synced down
                            CountDownLatch latch = new CountDownLatch(1);
                            // Releases the waiting thread either when the guid appears or when the
                            // account stops being sync-ready, so a sign-out does not hold the job
                            // for the full ten minutes.
                            BroadcastReceiver notebookSyncedDown = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    if (!account.isSyncReady()
                                            || !TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                                        // release the waiting job thread
                                        log.debug("ENOperationService::createNewNote(): latch count down.");
                                        latch.countDown();
                                    }
                                }
                            };

                            // Registered before the wait and unregistered in finally, so the
                            // receiver is removed on every path, including the early returns.
                            getContext().registerReceiver(notebookSyncedDown, new IntentFilter(
                                    new IntentFilter("com.obnevio.scannable.action.NOTEBOOK_UPDATED")));

                            try {
                                log.debug("ENOperationService::createNewNote(): wait for latch.");
                                // The boolean result is ignored; a timeout and an early release
                                // both reach the re-check below. For example, a sign-out releases
                                // the latch with the guid still empty, which gives code 9.
                                latch.await(10, TimeUnit.MINUTES);
                                log.debug("ENOperationService::createNewNote(): latch wait done.");

                                // still no default notebook guid
                                if (TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                                    log.error("ENOperationService::createNewNote(): default notebook not found ..");
                                    resultCode = 9;
                                    return;
                                } else {
                                    log.debug("ENOperationService::createNewNote(): default notebook guid synced!");
                                }

                            } catch (InterruptedException e) {
                                // there was an error while waiting notebook updated ..
                                log.error("ENOperationService::createNewNote(): error:", e);
                                // Restores the interrupt flag that await cleared, so the job
                                // thread still sees the interruption.
                                Thread.currentThread().interrupt();
                                resultCode = 9;
                                return;
                            } finally {
                                getContext().unregisterReceiver(notebookSyncedDown);
                            }
                        }
                    }

                    NoteDraft nd = operationHelper.parseIntent(intent);
                    // A reminder with no order gets the current time as its order.
                    if (nd.reminderTime != null && nd.reminderOrder == null) {
                        nd.reminderOrder = new Date();
                    }

                    nd.notebookGuid = EvernoteService.findUpdatedGuid(account, nd.notebookGuid, 0);

                    String notebookName;

                    notebookName = account.getNotebookProvider().getNotebookName(nd.notebookGuid, nd.linked);

                    // An empty name is treated as an unknown notebook. A business user falls back
                    // to the default business notebook (linked true), or to the personal default
                    // (linked false) when there is none; other users get the personal default with
                    // its own linked flag.
                    if (TextUtils.isEmpty(notebookName)) {
                        log.debug("createNewNote - notebookName is empty; setting notebookGuid to default notebook GUID");
                        if (accountInfo.isBusinessUser()) {
                            // If this is a business user and the notebook name is empty, attempt to grab default Business
                            // notebook first
                            nd.notebookGuid = accountInfo.getDefaultBusinessNotebookGuid();
                            // Check again if the Business notebook is null or empty string.
                            if (TextUtils.isEmpty(nd.notebookGuid)) {
                                log.debug("createNewNote -- default business notebook non-existant, saving in personal default notebook");
                                nd.notebookGuid = accountInfo.getDefaultNotebookGuid();
                                nd.linked = false;
                            } else {
                                nd.linked = true;
                            }
                        } else {
                            nd.notebookGuid = accountInfo.getDefaultNotebookGuid();
                            nd.linked = accountInfo.isDefaultNotebookLinked();
                        }
                    }

                    // Null is passed because no note exists yet; code 5 again triggers the size
                    // notification.
                    int validateError = operationHelper.validateNote(nd, null);
                    if (validateError != 0) {
                        log.debug("ENOperationService::createNewNote(): ERROR:" + validateError);
                        resultCode = validateError;
                        if (resultCode == 5) {
                            NotificationUtil.notifyNoteSizeExceeded(getContext(), accountInfo.getAccount());
                        }
                    } else {
                        // The extra defaults to true, so only an explicit false skips tracking;
                        // the inverse of this flag is passed to NewNoteDraft.
                        boolean fromThirdParty = intent.getBooleanExtra("FROM_THIRD_PARTY_APP", true);
                        if (fromThirdParty){
                            Tracker.trackEvent("new_note", "new_note", "3rd_party");
                        }
                        final String velviTraGuid = intent.getStringExtra("CO_SPACE_GUID");
                        final String velviTraNotebookGuid = intent.getStringExtra("CO_SPACE_NOTEBOOK_GUID");
                        // The generated guid is shared by the VelviTraNote row and the new draft,
                        // so both refer to the same note.
                        final String cs_note_guid = Evernote.generateUuid();
                        if (!TextHelper.isEmpty(velviTraGuid)) {
                            // The insert runs asynchronously on the io scheduler and is not waited
                            // for before the draft below is saved.
                            new VelviTraNoteRepository().insert(
                                    new VelviTraNote(cs_note_guid, velviTraNotebookGuid, velviTraGuid,
                                            false, 0, true)
                            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
                        }
                        // The callback is created with showSavedToast true, so a successful create
                        // shows the quick-send toast.
                        NewNoteDraft draft = new NewNoteDraft(getContext().getApplicationContext(), cs_note_guid,
                                nd.notebookGuid, nd.linked, !fromThirdParty,
                                new QuickSendSaveCallback(nd, true), accountInfo.getAccount(), velviTraGuid);
                        draft.saveIntermediate3(getContext().getApplicationContext(), true, false);

                        resultCode = 0;
                    }
                }
            } catch (IllegalStateException e) {
                log.error("User not logged in.", e);
                resultCode = 1;
            } catch (IOException e) {
                log.error("IOException", e);
                resultCode = 9;
            } catch (IllegalArgumentException e) {
                log.error("Illegal arguments passed to ENOperationService", e);
                resultCode = 2;
            } catch (Exception e) {
                log.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
                resultCode = 4;
            } finally {
                broadcastError(intent, resultCode, 1);
            }
        }

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            log.debug("ENOperationJob::onRunJob()");

            // the intent is passed as a transient extra; otherwise rebuild it from the persisted extras
            Intent intent = params.getTransientExtras().getParcelable("EXTRA_INTENT");

            if (intent == null) {
                PersistableBundleCompat extras = params.getExtras();
                // With no transient intent and empty persisted extras, intent stays null and the
                // job returns FAILURE below.
                if (!extras.isEmpty()) {
                    log.debug("ENOperationJob::onRunJob(): converting bundle of size " + extras.size() + " to intent...");
                    intent = new Intent();
                    for (final String key : extras.keySet()) {
                        switch (key) {
                            case Intent.EXTRA_STREAM:
                                // The persisted stream is a string, so it is parsed back into the
                                // Uri that readers of EXTRA_STREAM expect.
                                intent.putExtra(key, Uri.parse(extras.getString(key, null)));
                                break;
                            case "EXTRA_ACTION":
                                intent.setAction(extras.getString(key, null));
                                break;
                            default:
                                // Values are matched by runtime type, with arrays checked
                                // explicitly so each one reaches the matching typed putExtra
                                // overload.
                                Object value = extras.get(key);
                                if (value instanceof Boolean) {
                                    intent.putExtra(key, (Boolean) value);
                                } else if (value instanceof double[]) {
                                    intent.putExtra(key, (double[])value);
                                } else if (value instanceof Double) {
                                    intent.putExtra(key, (Double)value);
                                } else if (value instanceof int[]) {
                                    intent.putExtra(key, (int[])value);
                                } else if (value instanceof Integer) {
                                    intent.putExtra(key, (Integer)value);
                                } else if (value instanceof long[]) {
                                    intent.putExtra(key, (long[])value);
                                } else if (value instanceof Long) {
                                    intent.putExtra(key, (Long)value);
                                } else if (value instanceof String) {
                                    intent.putExtra(key, (String)value);
                                } else if (value instanceof String[]) {
                                    if (isTagNameList(key)) {
                                        // For example, a String array of "a" and "b" is stored as
                                        // an ArrayList holding "a" and "b", the form read back
                                        // with getStringArrayListExtra.
                                        intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList((String[]) value)));
                                    } else {
                                        intent.putExtra(key, (String[]) value);
                                    }
                                } else if (value == null){
                                    log.warn("null value for key:" + key);
                                } else {
                                    log.error("unhandled key:" + key + " " + value);
                                    // Only debug builds stop on an unknown value type; release
                                    // builds log it and skip the key.
                                    if (ServiceLocator.features().isDebugBuild()) {
                                        throw new RuntimeException("unhandled key: " + key);
                                    }
                                }
                        }
                    }
                }
            }

            // invalid intent - no broadcast needed
            if (intent == null) {
                log.warn("Intent is null");
                return Result.FAILURE;
            }

            // Legacy create, update and delete intents that fail the account check are dropped
            // without any broadcast.
            if (!passesAccountCheck(intent)) {
                log.warn("Invalid legacy intent received from third parties. Dropping intent " + intent.getAction());
                return Result.FAILURE;
            }

            // Read after passesAccountCheck, which may have just attached the account to the
            // intent.
            final Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
            operationHelper.setAccount(account);

            if (!verifyV2Request(intent)) {
                return Result.FAILURE;
            }

            final String action = intent.getAction();
            // Legacy and V2 action names go to the same handler; they differ only in the checks
            // made earlier.
            if ("com.obnevio.scannable.action.CREATE_NEW_NOTE.bg.V2".equals(action) ||
                    "com.obnevio.scannable.action.CREATE_NEW_NOTE.bg".equals(action)) {
                createNewNote2(intent);
            } else if ("com.obnevio.scannable.action.UPDATE_NOTE.bg.V2".equals(action) ||
                    "com.obnevio.scannable.action.UPDATE_NOTE.bg".equals(action)) {
                updateNote3(intent);
            } else if ("com.obnevio.scannable.action.DELETE_NOTE.bg.V2".equals(action) ||
                    "com.obnevio.scannable.action.DELETE_NOTE.bg".equals(action)) {
                deleteNote3(intent);
            }

            return Result.SUCCESS;
        }
    }
}

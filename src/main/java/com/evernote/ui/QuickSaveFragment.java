/*
 * Saves notes without showing any UI, for intents sent to the hosting activity: it imports ENEX
 * files, swaps a resource image, creates a note or updates one. onCreate (unless state is restored
 * or the upload is manual) and onActiveAccountChanged call handleSilentUpload2. That method checks
 * login and sync state, sets the window's full-screen flags and then runs startSilentUpload2 on a
 * new thread, which checks edit permission and picks a path from the MIME type and action. The
 * create and update paths build a draft around a QuickSendCallback subclass that supplies content
 * and metadata. updateContent then posts back to the handler to set the activity result and
 * finish.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.permission.UriPermissionChecker;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.ComposerException;
import com.evernote.note.composer.ComposerStateException;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.NoteResourceSaver;
import com.evernote.util.ArrowOperation;
import com.evernote.util.SystemServices;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidFetcher;

import logging2.TagLogger;
import app.note.persist.DraftEditHelper;
import app.note.persist.DraftNote;
import app.note.persist.EmptyNoteEditor;
import app.note.persist.MetaInfo;
import app.note.persist.NewNoteDraft;
import app.note.persist.NoteDraft;
import note.location.NoteLocationUpdater;
import account3.Note;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This is used for Quick Save action.
 * It is also called when saving an ENEX file, swapping a resource, or creating
 * or updating a note.
 */
public class QuickSaveFragment extends NativeEditorNoteFragment {

    /**
     * Shared with NewNoteAttributes and UpdateNoteAttributes, which log through it.
     */
    protected static final TagLogger LOG11 = TagLogger.forClass(QuickSaveFragment.class);
    /**
     * Bound to the looper of the thread that constructs the fragment. The upload thread posts
     * toasts, results and finish calls through it.
     */
    protected Handler handler = new Handler();
    /**
     * Title chosen by createNewNote3 and read by NewNoteAttributes.bindNote, which clears it
     * again. Null means no usable title has been found yet.
     */
    protected String title = null;
    /**
     * Set from the NOTIFY extra before any path runs, and read later by updateContent to decide
     * whether to show the saved toast.
     */
    protected boolean notify = true;
    /**
     * From the KEY_MANUAL_UPLOAD argument. When true, onCreate does not start the upload itself.
     */
    private boolean manualUpload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns no view; all the work happens off screen, and the activity is finished when the
        // work is done.
        return null;
    }

    @Override
    protected boolean isScanListActive() {
        return false;
    }

    /**
     * Updates currentLocation only when both permission checks pass. A fix counts only if it is
     * younger than NoteLocationUpdater.TWO_MINUTES_MS. GPS is taken first, and a fresh network fix
     * replaces it only if its accuracy value is smaller: for example, GPS at 20 m and network at
     * 15 m picks network. If neither fix is fresh, currentLocation keeps whatever value it had.
     */
    protected void updateLastKnownLocation() {
        if (PermissionManager.get().hasPermission(Permission.LOCATION) && hasLocationPermission()) {
            locationManager = SystemServices.getLocationManager(appContext);
            long curTime = System.currentTimeMillis();
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Only save the location obtained from provider if it's not too old.
            if (gpsLocation != null
                    && curTime - gpsLocation.getTime() < NoteLocationUpdater.TWO_MINUTES_MS) {
                currentLocation = gpsLocation;
            }
            if (networkLocation != null
                    && curTime - networkLocation.getTime() < NoteLocationUpdater.TWO_MINUTES_MS
                    && (currentLocation == null || networkLocation.getAccuracy() < currentLocation
                    .getAccuracy())) {
                currentLocation = networkLocation;
            }
        }
    }

    /**
     * Runs on the thread started by handleSilentUpload2. Any exception thrown along any path is
     * caught here, shown as a failure toast, and the note is exited.
     */
    @WorkerThread
    protected void startSilentUpload2(final Intent intent) {
        try {
            final String mimeType = intent.getType();
            LOG11.debug("startSilentUpload() with mime: " + mimeType);

            final String noteGuid = intent.getStringExtra("note_guid");
            // The first argument is true only for the swap and update actions, which change an
            // existing note. A true noUpdateContent result stops every path, including ENEX import
            // and note creation.
            boolean noPermission = fetchPermissions2("com.obnevio.scannable.action.SWAP_RESOURCE".equals(intent.getAction())
                    || "com.obnevio.scannable.action.UPDATE_NOTE".equals(intent.getAction()), linked, noteGuid, notebookGuid).noUpdateContent;

            if (noPermission) {
                // No permission for the note, cancel silent upload
                ToastUtils.show(R.string.note_no_edit_permission, Toast.LENGTH_LONG);
                exitNote();
            } else {
                notify = intent.getBooleanExtra("NOTIFY", true);
                // The MIME type is checked before the action, so an application/enex intent is
                // imported whatever its action is.
                if ("application/enex".equals(mimeType)) {
                    Tracker.trackEvent("internal_android_show", "QSvFrag", "/enex", 0L);
                    importEnex(intent);
                } else if ("com.obnevio.scannable.action.SWAP_RESOURCE".equals(intent.getAction())) {
                    Tracker.trackEvent("internal_android_show", "QSvFrag", "/swapRes", 0L);
                    swapResource(intent);
                } else if ("com.obnevio.scannable.action.CREATE_NEW_NOTE".equals(intent.getAction())) {
                    Tracker.trackEvent("internal_android_show", "QSvFrag", "/newnote", 0L);
                    createNewNote3(intent);
                } else if ("com.obnevio.scannable.action.UPDATE_NOTE".equals(intent.getAction())) {
                    Tracker.trackEvent("internal_android_show", "QSvFrag", "/updatenote", 0L);
                    updateNote(intent);
                } else if ("com.obnevio.scannable.action.DELETE_NOTE".equals(intent.getAction())) {
                    Tracker.trackEvent("internal_android_show", "QSvFrag", "/delete", 0L);
                }
            }
        } catch (Exception e) {
            LOG11.error("startSilentUpload()::Failed", e);
            ToastUtils.show(R.string.note_save_failed, Toast.LENGTH_SHORT);
            exitNote();
        }
    }

    @Override
    public void finishActivity() {
        mActivity.finish();
    }

    /**
     * A draft editor whose content comes straight from the intent: text from EXTRA_TEXT converted
     * to ENML, tags from TAG_NAME_LIST, and resources and the ENML URI from the extras. It always
     * reports itself as modified and ready, ignores reset and dirty calls, and keeps the local
     * copy on conflict, so the draft saves without any user input. Subclasses fill in the metadata
     * in bindNote.
     */
    abstract class QuickSendCallback extends EmptyNoteEditor {

        private final Intent intent;
        protected final Bundle extras;

        protected QuickSendCallback(Intent i) {
            this.intent = i;
            // Captured once at construction. It can be null for an intent with no extras, which is
            // why createNewNote3 and updateNote return early before building a callback.
            this.extras = intent.getExtras();
        }

        @Override
        public final boolean isModified() {
            // Always true, so the draft never treats the intent content as unchanged.
            return true;
        }

        @Override
        public final String readContent() {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (text == null) {
                // A missing text extra becomes an empty body rather than null.
                text = "";
            }
            return RichTextComposer.toEnml(text);
        }

        @Override
        public final List<String> getTags() {
            // Returns null when the extra is absent.
            return intent.getStringArrayListExtra("TAG_NAME_LIST");
        }

        @Override
        public final List<DraftResource> getResources() {
            return getSharedResources(extras);
        }

        @Override
        public final void setNote(MetaInfo noteTitleInfo) {
        }

        @Override
        public final boolean isReady() {
            return true;
        }

        @Override
        public final void reset() {
        }

        @Override
        public final void setDirty(boolean dirty) {
        }

        /**
         * Called when the draft save ends; a null or empty error means success. The work is posted
         * to the handler and skipped if the fragment has been detached by then.
         */
        @Override
        public final void updateContent(final @Nullable String error, final String guid,
                                        final boolean syncWhenFinished) {
            LOG11.debug("Quick_send::onSavemActivity.finish()::" + error);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    if (TextUtils.isEmpty(error)) {
                        // set activity result and finish activity
                        NewNoteFragment.updateLaunchTime(mActivity.getApplicationContext());
                        if (notify) {
                            // Names the notebook when its display name is known; otherwise shows a
                            // generic progress toast.
                            if (!TextUtils.isEmpty(notebookDisplayName)) {
                                new ToastUtils.ToastBuilder(appContext.getResources().getString(R.string.note_saved_to_notebook_toast,
                                        notebookDisplayName), Toast.LENGTH_LONG).untracked().show();
                            } else {
                                new ToastUtils.ToastBuilder(R.string.note_saving_progress,
                                        Toast.LENGTH_LONG).untracked().show();
                            }
                        }
                        Intent data = new Intent();
                        data.putExtra("note_guid", guid);
                        // Pass back the application data to the caller
                        data.putExtra("NOTEAPPDATA_VALUE", extras.getString("NOTEAPPDATA_VALUE"));
                        LOG11.debug("Quick send save successful");
                        mActivity.setResult(Activity.RESULT_OK, data);
                    } else {
                        ToastUtils.show(R.string.note_save_failed, Toast.LENGTH_SHORT);
                        LOG11.error("Quick send save failed with error " + error);
                        setActivityResult2(Activity.RESULT_CANCELED);
                    }

                    // The draft is cleared while holding saveLock, on both the success and failure
                    // paths, before the activity finishes.
                    synchronized (saveLock) {
                        setDraft2(null);
                    }

                    mActivity.finish();
                }
            });

        }

        @Override
        public final Uri getUri() {
            return NewNoteFragment.getEnmlUri(extras);
        }

        @Override
        public final NoteDraft.ConflictResponse startLoad(Note remoteNote) {
            // A conflict with the server copy always keeps the local draft.
            return NoteDraft.ConflictResponse.TAKE_LOCAL;
        }
    }

    /**
     * The draft is created around NewNoteAttributes before the source URL, title and reminder are
     * worked out. This order works because bindNote reads those fields only when draft.saveNow at
     * the end runs the save.
     */
    private void createNewNote3(Intent intent) throws Exception {
        LOG11.debug("startSilentUpload(): createNewNote()");
        setSuppressed(true);
        // Check inputs
        if (intent.getExtras() == null) {
            // Without extras there is nothing to save, so the request is cancelled.
            setActivityResult2(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        } else if ((UriPermissionChecker.hasIntentUriPermission(
                appContext, intent, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                || UriPermissionChecker.isUriAccessDenied(
                appContext, NewNoteFragment.getEnmlUri(intent.getExtras()), Intent.FLAG_GRANT_READ_URI_PERMISSION))
                // Request storage permission if we will be reading from the filesystem
                && PermissionExplanationActivity.checkPermission(
                mActivity, Permission.STORAGE,
                PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT)
                != PermissionManager.PermissionState.GRANTED) {
            // Reached when the intent carries a read URI grant, or its ENML URI cannot be read,
            // and storage permission is still not granted after asking.
            LOG11.error("Storage permission denied, cancel silent upload");
            setActivityResult2(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        final NewNoteAttributes metadata = new NewNoteAttributes(this, intent, intent);
        updateTitle(Evernote.generateUuid());
        setDraft2(new NewNoteDraft(mActivity.getApplicationContext(), getNoteGuid2(),
                notebookGuid, linked, true, metadata, getAccount()));

        // Was the source URL set?
        lastSavedHtml = intent.getStringExtra("SOURCE_URL");
        // The source URL is the SOURCE_URL extra, else the intent data string; it may stay null or
        // empty.
        if (TextUtils.isEmpty(lastSavedHtml)) {
            lastSavedHtml = intent.getDataString();
        }

        // The title is EXTRA_TITLE, else EXTRA_SUBJECT, trimmed. A title that fails titlePattern
        // is dropped so that the text below can supply one.
        title = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        }
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }
        // Validate current titles
        if (TextUtils.isEmpty(title) || !NewNoteFragment.titlePattern.matcher(title).matches()) {
            title = null;
        }

        CharSequence text = intent.getCharSequenceExtra("android.intent.extra.TEXT");
        if (text != null && text.length() > 0) {
            // Short text (128 characters or fewer) with no source URL is tried as a URI, and a
            // syntax error is ignored. A single word such as "hello" parses as a relative URI and
            // so becomes the source URL; "hello world" throws and is skipped.
            if (TextUtils.isEmpty(lastSavedHtml) && text.length() <= 128) {
                try {
                    java.net.URI uri = java.net.URI.create(text.toString());
                    lastSavedHtml = uri.toString();
                } catch (Exception e) {
                    // invalid uri, do nothing
                }
            }

            if (TextUtils.isEmpty(title)) {
                String txt = text.toString();
                // Skips empty lines. For "\n\nAbc\nD" the loop gives start 0 and end 0, then 1 and
                // 1, then 2 and 5, which yields "Abc". Lines holding only spaces are not skipped.
                // With no newline after the start, the end becomes the text length; text of just
                // "\n" ends with an empty title.
                int startIndex = -1;
                int endIndex = -1;

                // use the first non-empty line of the text as title
                do {
                    startIndex = endIndex + 1;
                    endIndex = txt.indexOf('\n', startIndex);
                    LOG11.debug("*** found index startIndex:" + startIndex + " endIndex:" + endIndex);
                } while (startIndex == endIndex && endIndex >= 0);

                if (endIndex < 0) {
                    endIndex = text.length();
                    LOG11.debug("*** overriding endIndex *** startIndex:" + startIndex + " endIndex:" + endIndex);
                }

                CharSequence subString = text.subSequence(startIndex, endIndex);
                // The title is capped at 80 characters.
                title = subString.toString().substring(0, Math.min(subString.length(), 80));
            }

            if (!TextUtils.isEmpty(title)) {
                // Each whitespace character, such as a tab or \r, becomes one space; runs of
                // whitespace are not merged.
                title = title.trim().replaceAll("\\s", " ");
            }
        }

        // Zero, the default when the extra is absent, leaves the reminder field unchanged; any
        // other value is read as epoch milliseconds.
        long reminderOrder = intent.getLongExtra("REMINDER_ORDER", 0L);
        if (reminderOrder != 0) {
            reminder.order = (new Date(reminderOrder));
        }

        long reminderTime = intent.getLongExtra("REMINDER_TIME", 0L);
        if (reminderTime != 0) {
            reminder.time = (new Date(reminderTime));
        }

        // Check title format, and replace with a default title in case of invalid title
        if (TextUtils.isEmpty(title) || !NewNoteFragment.titlePattern.matcher(title).matches()) {
            // Falls back to the localized untitled default, so on this path bindNote always
            // receives a title that is not null.
            title = mActivity.getString(R.string.default_note_title_untitled);
        }

        String updatedGuid =
                UpdateGuidFetcher.getInstance().fetchUpdateGuid(getAccount(), notebookGuid);
        if (!TextUtils.equals(notebookGuid, updatedGuid)) {
            LOG11.debug("createNewNote(): Updating notebookGuid to " + notebookGuid);
            setSourceUrl(updatedGuid);
        }

        // Get the display name of the notebook
        notebookDisplayName = getAccount().getNotebookProvider().getNotebookName(notebookGuid, linked);

        // notebookDisplayName, set just above, is read later by updateContent for the
        // saved-to-notebook toast.
        notebookName = getNotebookName(getAccount());
        // Saves the note using the NewNoteAttributes callback set above; updateContent then sets
        // the result and finishes the activity.
        draft.saveNow();
    }

    /**
     * Imports the data URI, else a single EXTRA_STREAM URI, else every URI in an EXTRA_STREAM
     * list. A failure in one file is logged by importEnexFile and does not stop the rest. A sync
     * is then requested and the activity returns RESULT_OK, even if some files failed.
     */
    private void importEnex(Intent i) {

        // ensure we have permission to read the file
        if (needsStoragePermission(i)) {
            PermissionManager.PermissionState state = PermissionExplanationActivity.checkPermission(
                    mActivity, Permission.STORAGE,
                    PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
            if (state != PermissionManager.PermissionState.GRANTED) {
                LOG11.debug("Missing read permission for intent " + i);
                return;
            }
        }

        setSuppressed(true);

        Uri uri = i.getData();

        if (uri == null) {
            // If EXTRA_STREAM holds a list rather than a single Uri, this returns null and the
            // list branch below handles it.
            uri = (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        if (uri != null) {
            importEnexFile(uri);
        } else {
            ArrayList<Uri> uris = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                final Iterator<Uri> iter = uris.iterator();
                while (iter.hasNext()) {
                    uri = iter.next();
                    importEnexFile(uri);
                }
            }
        }

        // A single sync covers all the imported files.
        SyncService.requestSync(appContext,
                new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP),
                "saveENEX," + this.getClass().getName());
        setActivityResult2(Activity.RESULT_OK);
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Needs both original_uri and replacement_uri as Uri parcelables; a value of any other type
     * counts as missing and cancels the request.
     */
    private void swapResource(final Intent intent) throws Exception {

        String noteGuid = intent.getStringExtra("note_guid");
        Parcelable origParcelable = intent.getParcelableExtra("original_uri");
        Uri origResourceUri = origParcelable instanceof Uri ? (Uri) origParcelable : null;

        Parcelable swapParcelable = intent.getParcelableExtra("replacement_uri");
        Uri swapResourceUri = swapParcelable instanceof Uri ? (Uri) swapParcelable : null;

        LOG11.debug("swap resource request with note: " + noteGuid
                + ", original uri: " + origResourceUri
                + ", image to replace uri: " + swapResourceUri);

        if (origResourceUri == null || swapResourceUri == null) {
            LOG11.error("requires both the original uri and the uri to swap with.");
            setActivityResult2(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        // DraftEditHelper returns the new resource URI as a string. Whatever the outcome, the
        // finally block posts finishActivity; the IOException case sets no result before that.
        try {
            // replace the resource in the note
            String newResourceUri = DraftEditHelper.swapResource(noteGuid, notebookGuid,
                    origResourceUri, swapResourceUri, linked, mActivity, getAccount().getAccountInfo());

            Uri newResourceUriDecoded = Uri.parse(newResourceUri);
            LOG11.debug("swapped resource and got result: " + newResourceUri);
            // The note GUID is taken from the second path segment of the returned URI: for
            // example, the path /notes/abc/res/x gives abc. This replaces the GUID that was
            // requested.
            noteGuid = newResourceUriDecoded.getPathSegments().get(1);
            LOG11.debug("note guid after swap: " + noteGuid);

            // save all results of the swap operation in an intent for the caller
            Intent result = new Intent();
            result.setDataAndType(newResourceUriDecoded, "image/*");
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            result.putExtra("updated_resource_uri", newResourceUriDecoded);
            result.putExtra("guid", noteGuid);
            mActivity.setResult(Activity.RESULT_OK, result);
        } catch (final IOException e) {
            LOG11.error("startSilentUpload() swap resource IO Exception: ", e);
        } catch (final ComposerStateException e) {
            LOG11.error("note size requires premium,", e);
            // Posted to the handler because this code runs on the upload thread.
            handler.post(new Runnable() {
                public void run() {
                    if (isAttachedToActivity()) {
                        ToastUtils.show(R.string.note_too_large_toast, Toast.LENGTH_SHORT);
                    }
                }
            });
            setActivityResult2(Activity.RESULT_CANCELED);
        } catch (final ComposerException e) {
            LOG11.error("note size would exceed max length,", e);
            handler.post(new Runnable() {
                public void run() {
                    if (isAttachedToActivity()) {
                        ToastUtils.show(R.string.note_too_large_toast, Toast.LENGTH_SHORT);
                    }
                }
            });
            setActivityResult2(Activity.RESULT_CANCELED);
        } finally {
            // ensure we close the activity because we're not using a content view
            handler.post(new Runnable() {
                public void run() {
                    finishActivity();
                }
            });
        }

    }

    /**
     * Opens the URI through the content resolver and passes each parsed note to a
     * NoteResourceSaver for the fragment's notebook. Exceptions are only logged, and the stream is
     * closed in every case.
     */
    private void importEnexFile(Uri uri) {
        if (uri == null) {
            LOG11.debug("Uri to enex file was null");
            return;
        }

        InputStream is = null;
        try {
            is = appContext.getContentResolver().openInputStream(uri);
            NoteResourceSaver saver = new NoteResourceSaver(appContext, getAccount(), notebookGuid);
            ArrowOperation reader = new ArrowOperation();
            reader.parseNotes(is, saver);
        } catch (Exception e) {
            LOG11.error(e.toString(), e);
        } finally {
            IoUtil.close(is);
        }
    }

    /**
     * Loads the existing note named by note_guid into a DraftNote whose metadata comes from
     * UpdateNoteAttributes, then saves at once. With no extras it cancels and finishes.
     */
    private void updateNote(Intent intent) throws Exception {
        // Check inputs
        if (intent.getExtras() == null) {
            setActivityResult2(Activity.RESULT_CANCELED);
            finishActivity();
        } else {
            String noteGuid = intent.getStringExtra("note_guid");
            UpdateNoteAttributes metadata = new UpdateNoteAttributes(this, intent, intent);
            setDraft2(new DraftNote(mActivity.getApplicationContext(), noteGuid,
                    notebookGuid, linked, metadata, getAccount()));
            setSourceUrl(draft.getMetaInfo().getNotebookGuid());
            draft.saveNow();
        }
    }

    /**
     * Always returns true, whether the upload has started or is waiting for login or sync.
     */
    public boolean handleSilentUpload2() {
        final Intent intent = mActivity.getIntent();
        LOG11.debug("handleSilentUpload()");

        // Copies the lowercase key's value to the uppercase key, so both spellings are present for
        // later reads.
        if (intent.hasExtra("linked_notebook_guid")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", intent.getStringExtra("linked_notebook_guid"));
        }
        attachmentsLoaded = true;
        // Force login if needed
        if (!AppHelper.isLoggedInOrLaunchLogin(mActivity, 104, ((EvernoteFragmentActivity) mActivity).isInvokefromThirdParty())) {
            LOG11.debug("handleSilentUpload() - login pending");
            return true;
        }

        // Sanity checks
        if (!continueInitAfterLoginCheck2()) {
            LOG11.debug("handleSilentUpload() - not synced yet, can't continue");
            return true;
        }

        // Show/clear full screen
        if (intent.getBooleanExtra("FULL_SCREEN", false)) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Work that reaches storage and the network runs off the calling thread; results come back
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSilentUpload2(intent);
            }
        }).start();

        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            manualUpload = args.getBoolean("KEY_MANUAL_UPLOAD", false);
        }
        attachmentsLoaded = true;
        // Skipped when state is restored, so a recreated fragment does not upload again, and
        // skipped in manual mode.
        if (savedInstanceState == null && !manualUpload) {
            handleSilentUpload2();
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 newAccount) {
        // An invalidated new account restarts the upload flow; any other account change exits the
        // note.
        if (newAccount.isInvalidated()) {
            handleSilentUpload2();
        } else {
            exitNote();
        }
    }
}

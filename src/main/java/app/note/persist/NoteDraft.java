package app.note.persist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import app.contact.EditabilityResult;

import app.errors.NoteValidation;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeResolver;
import com.evernote.util.ServiceLocator;

import account3.Note;
import data.ResourceType;
import logging2.TagLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * Base of the drafts of one note: the new-note draft and the draft of an existing note. The
 * draft keeps its content in the note's draft folder (draft/content.enml), asks its editor
 * ({@link NoteEditor}) for meta info, tags, resources and content when it saves, and writes the
 * note row through {@link NoteWriter}. All work on a note runs under the note's edit lock.
 */
public abstract class NoteDraft {

    protected static final TagLogger LOG = TagLogger.forClass(NoteDraft.class);

    /**
     * How a conflict between the draft and a newer server copy was settled.
     */
    public enum ConflictResponse {
        NO_RESPONSE,
        OVERWRITE_WITH_LATEST,
        TAKE_LOCAL,
        MOVED_LOCAL_TO_NEW_NOTE,
        LOCAL_DISCARDED,
        UPDATE_EDITOR_WITH_SERVER_COPY
    }

    /**
     * The file that holds the checked content, and whether that content was found invalid.
     */
    public static class RepairResult {
        public final String path;
        public final boolean invalid;

        public RepairResult(String path, boolean invalid) {
            this.path = path;
            this.invalid = invalid;
        }
    }

    /**
     * Told when a save is over.
     */
    public interface SaveCallback {
        void onComplete();
    }

    /**
     * A save callback that also hears about validation failures, background syncs and the save
     * result.
     */
    public interface SaveCallbackExtended extends SaveCallback {
        void onConflict(@Nullable NoteValidation validation);

        void onBgSyncStarted(String noteGuid);

        void onSaved();

        void onSaveFailed();
    }

    /**
     * Told when a draft is released.
     */
    public interface DraftListener {
        void onDraftReleased(NoteDraft noteDraft);
    }

    protected final Context context;
    protected final Account2 account;
    protected final NoteEditor host;
    protected final MetaInfo metaInfo = new MetaInfo();
    protected final String linkedNotebookId;
    protected final boolean publicClip;

    protected List<DraftResource> resources = new ArrayList<DraftResource>();
    protected List<String> tags = new ArrayList<String>();
    protected String plainText;
    protected boolean simpleRichText;
    protected boolean useAccountStorage;
    protected String draftPath;
    protected int usn;
    protected boolean newNote;
    protected boolean noteCreated;
    protected volatile boolean exited;
    /** Set while the editor leaves: the sync that its saves ask for waits for requestDone's save. */
    protected volatile boolean syncOnDone;

    private DraftListener listener;

    /**
     * @param linkedNotebookId can be null
     */
    public NoteDraft(Context context, String notebookGuid, boolean isLinked, boolean publicClip,
                     NoteEditor host, Account2 account, String linkedNotebookId) {
        this.context = context;
        this.account = account;
        this.host = host;
        this.publicClip = publicClip;
        this.linkedNotebookId = linkedNotebookId;
        if (!TextUtils.isEmpty(notebookGuid)) {
            metaInfo.setNotebook(notebookGuid, isLinked);
        }
    }

    /**
     * Loads the note's content, resources and state into the draft.
     */
    public abstract void loadDraftContent() throws IOException;

    public Account2 getAccount() {
        return account;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public String getNotebookGuid() {
        return metaInfo.getNotebookGuid();
    }

    public boolean isLinked() {
        return isLinked2();
    }

    protected boolean isLinked2() {
        return metaInfo.isLinked();
    }

    public int getUsn() {
        return usn;
    }

    public String getPlainText() throws IOException {
        return plainText;
    }

    public List<DraftResource> getResources() {
        return resources;
    }

    public List<DraftResource> getDraftResources() throws IOException {
        return resources;
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean isSimpleRichText() {
        return simpleRichText;
    }

    public void setSimpleRichText(boolean simpleRichText) {
        this.simpleRichText = simpleRichText;
    }

    public boolean isLoaded() {
        return noteCreated;
    }

    public void setListener(DraftListener listener) {
        this.listener = listener;
    }

    /**
     * The note's draft folder, created on first use and then cached.
     */
    public synchronized String getDraftPath2() throws FileNotFoundException {
        if (draftPath == null) {
            draftPath = account.getNoteProvider().getDraftPath(metaInfo.getGuid(), isLinked2(), true);
        }
        return draftPath;
    }

    /**
     * Makes sure the draft folder exists.
     */
    protected void ensureEnmlPath() throws IOException {
        File dir = new File(getDraftPath2());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("could not create draft folder " + dir);
        }
    }

    /**
     * The base URI of the note rows of this draft's kind (linked or not).
     */
    protected Uri getContentUri() {
        return isLinked2() ? ScannableUris.LinkedNotes.linkedNotesUri : ScannableUris.Notes.notesUri;
    }

    /**
     * Opens the note's ENML. With fromDraft set, the draft content is read when there is one;
     * otherwise, and when there is no draft, the note's own content.
     */
    public Reader openContentReader(boolean fromDraft) throws IOException {
        InputStream in;
        File draftFile = new File(getDraftPath2(), "content.enml");
        if (fromDraft && draftFile.exists()) {
            in = new FileInputStream(draftFile);
        } else {
            in = account.getNoteProvider().openContentStream(metaInfo.getGuid(), isLinked2());
        }
        return new InputStreamReader(in, "UTF-8");
    }

    /**
     * Registers the draft as the open session of its note.
     */
    protected void initDraft() throws Exception {
        EditLockManager.getInstance().addSession(this, metaInfo.getGuid());
    }

    /**
     * Called when a sync has replaced the note: the draft takes over the new guid and USN.
     */
    public void updateNote4(int newUsn, String oldGuid, String newGuid) {
        synchronized (this) {
            usn = newUsn;
            if (!TextUtils.isEmpty(newGuid) && !TextUtils.equals(oldGuid, newGuid)) {
                metaInfo.setGuid2(newGuid);
                draftPath = null;
            }
        }
        host.setNote(metaInfo);
    }

    /**
     * Checks the ENML at path. Invalid content is repaired into path + ".repaired", which is then
     * the result's path.
     */
    protected RepairResult validateAndRepairEnml(String path) {
        try {
            if (EnmlValidator.isValidEnml2(new File(path), false)) {
                return new RepairResult(path, false);
            }
        } catch (Exception e) {
            LOG.error("validateAndRepairEnml()::validation failed", e);
        }
        String repairedPath = path + ".repaired";
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(repairedPath);
            EnmlValidator.repairEnml(in, out);
            out.close();
            out = null;
            return new RepairResult(repairedPath, !EnmlValidator.isValidEnml2(new File(repairedPath), true));
        } catch (Exception e) {
            LOG.error("validateAndRepairEnml()::repair failed", e);
            new File(repairedPath).delete();
            return new RepairResult(path, true);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore close failures
            }
        }
    }

    /**
     * Copies the resource's file into the note folder and adds its row, unless the note already
     * has a resource with that hash.
     */
    protected void addResource2(Context context, DraftResource resource, boolean dirty) throws Exception {
        String noteGuid = metaInfo.getGuid();
        if (resource.hash == null) {
            InputStream in = context.getContentResolver().openInputStream(resource.getUri());
            try {
                resource.hash = HashUtil.md5Digest(in);
            } finally {
                in.close();
            }
        }
        // resolve the mime type when it is missing
        if (TextUtils.isEmpty(resource.mime)) {
            resource.mime = MimeResolver.resolveUriMimeType(resource.getUri(), context);
        }
        String hashHex = resource.getHashHex();
        File file = new File(account.getNoteProvider().getResourcePath(noteGuid, hashHex, isLinked2(), true));
        if (!file.exists()) {
            InputStream in = context.getContentResolver().openInputStream(resource.getUri());
            try {
                resource.length = FileUtils2.copyStreamToFileStrict(in, file);
            } finally {
                in.close();
            }
        } else if (resource.length < 0) {
            resource.length = file.length();
        }

        ContentValues values = new ContentValues();
        values.put("note_guid", noteGuid);
        values.put("hash", resource.hash);
        values.put("mime", resource.mime);
        values.put("length", resource.length);
        values.put("width", resource.width);
        values.put("height", resource.height);
        values.put("cached", true);
        values.put("dirty", dirty);
        if (!TextUtils.isEmpty(resource.fileName)) {
            values.put("filename", resource.fileName);
        }
        ProviderUtils.addInkSignatureIfApplicable(values, account, file.getAbsolutePath(), resource.mime, false);
        Uri uri = isLinked2() ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri;
        if (account.getSyncClock().update(uri, values, "note_guid=? AND lower(hex(hash)) =?",
                new String[]{noteGuid, hashHex}) == 0) {
            if (resource.guid == null) {
                resource.guid = Evernote.generateUuid();
            }
            values.put("guid", resource.guid);
            // A new resource has no recognition data yet; only an indexable type is marked for search.
            values.put("has_recognition", (OfflineSearchQueries.isIndexableMime(resource.mime)
                    ? ResourceType.DOCUMENT_SEARCH_STRING : ResourceType.NONE).getValue());
            values.put("reco_cached", false);
            if (isLinked2()) {
                values.put("linked_notebook_guid", metaInfo.getNotebookGuid());
            }
            account.getSyncClock().insert(uri, values);
        }
        resource.noteGuid = noteGuid;
        resource.cached = true;
        resource.dirty = dirty;
        if (!resources.contains(resource)) {
            resources.add(resource);
        }
    }

    /**
     * Updates the row of the note's resource with the given hash.
     */
    protected void updateResourceRecord(byte[] hash, ContentValues values) {
        Uri uri = isLinked2() ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri;
        account.getSyncClock().update(uri, values, "note_guid=? AND lower(hex(hash)) =?",
                new String[]{metaInfo.getGuid(), HashUtil.bytesToHex(hash)});
    }

    /**
     * The draft's content as a file URI, after making sure the draft content exists.
     */
    public synchronized Uri getDefaultUri(Context context) throws IOException {
        File file = new File(getDraftPath2(), "content.enml");
        if (!file.exists()) {
            ensureEnmlPath();
            FileUtils2.copyStreamToFileStrict(
                    account.getNoteProvider().openContentStream(metaInfo.getGuid(), isLinked2()), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Saves the draft at once and asks for an upload.
     */
    public void saveNow() throws Exception {
        save2(true, true, null);
    }

    /**
     * Saves the draft: the editor fills in the meta info, then content, resources and the note row
     * are written. The editor hears the result through updateContent(error, guid, done).
     */
    public void save2(boolean done, boolean upload, SaveCallback callback) {
        saveIntermediateInternal2(context, done, upload, true, callback);
    }

    /**
     * Saves the draft's current state; see {@link #save2}.
     */
    public void saveIntermediate3(Context context, boolean done, boolean upload) {
        saveIntermediateInternal2(context, done, upload, true, null);
    }

    /**
     * Saves the draft. With updateTimestamp unset, the note keeps its updated time.
     */
    public void saveIntermediateInternal2(Context context, boolean done, boolean upload,
                                          boolean updateTimestamp, SaveCallback callback) {
        String guid = metaInfo.getGuid();
        final String lockedGuid = guid;
        String error = null;
        try {
            EditLockManager.getInstance().lockEditing(guid);
            // An editor with nothing changed (a note not yet shown in it, too) has nothing to
            // save, so the note keeps its title and body.
            if (exited || !host.isModified()) {
                notifyConflictResponse(callback, null);
                return;
            }
            host.bindNote(metaInfo);
            guid = metaInfo.getGuid();

            List<String> editorTags = host.getTags();
            if (editorTags != null) {
                EvernoteService.updateNoteTags2(account, guid, isLinked2() ? metaInfo.getNotebookGuid() : null, tags, editorTags);
                tags = new ArrayList<String>(editorTags);
            }

            writeContent();

            List<DraftResource> editorResources = host.getResources();
            if (editorResources != null) {
                // the note keeps the resources that its content or its editor holds; the row of one
                // neither holds any more (a picture replaced by its markup, or removed) goes
                List<String> kept = new EditabilityResult().parseResourceHashes(
                        new StringReader(FileUtils2.readFileAsText(new File(getDraftPath2(), "content.enml")).toString()));
                for (DraftResource resource : new ArrayList<DraftResource>(editorResources)) {
                    addResource2(context != null ? context : this.context, resource, true);
                    kept.add(resource.getHashHex());
                }
                account.getAccountFacade().delete(isLinked2() ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri,
                        "note_guid=? AND lower(hex(hash)) NOT IN (" + TextUtils.join(",", Collections.nCopies(kept.size(), "?")) + ")",
                        Stream.concat(Stream.of(guid), kept.stream()).toArray(String[]::new));
            }

            File draftFile = new File(getDraftPath2(), "content.enml");
            File noteFile = new File(account.getNoteProvider().getNotePath2(guid, isLinked2(), true), "content.enml");
            FileUtils2.copyFileStrict(draftFile, noteFile);

            long now = System.currentTimeMillis();
            InputStream in = new FileInputStream(noteFile);
            try {
                metaInfo.setContentHash(HashUtil.md5Digest(in));
            } finally {
                in.close();
            }
            long size = noteFile.length();
            for (DraftResource resource : resources) {
                if (resource.length > 0) {
                    size += resource.length;
                }
            }
            metaInfo.setContentLength(noteFile.length()).setSize(size);
            if (updateTimestamp) {
                metaInfo.setUpdated(now);
            }
            if (!noteCreated && metaInfo.getCreated() <= 0) {
                metaInfo.setCreated(now);
            }

            new NoteWriter(account, metaInfo).save(updateTimestamp, noteCreated, false, linkedNotebookId);
            noteCreated = true;
            host.setDirty(false);

            if (callback instanceof SaveCallbackExtended) {
                ((SaveCallbackExtended) callback).onSaved();
            }
            if (upload) {
                notifyBgSyncStarted(callback, guid);
                if (!syncOnDone) {
                    requestSync();
                }
            }
        } catch (Exception e) {
            LOG.error("save2()::failed", e);
            error = e.toString();
            if (callback instanceof SaveCallbackExtended) {
                ((SaveCallbackExtended) callback).onSaveFailed();
            }
        } finally {
            EditLockManager.getInstance().tryUnlockEditing2(lockedGuid);
        }
        host.updateContent(error, guid, done);
        notifySyncDone(callback);
    }

    /**
     * Writes the editor's content into the draft: from its source URI when it gives one, else its
     * rich text.
     */
    private void writeContent() throws IOException {
        ensureEnmlPath();
        File draftFile = new File(getDraftPath2(), "content.enml");
        Uri source = host.getUri();
        if (source != null) {
            if ("file".equals(source.getScheme()) && draftFile.getAbsolutePath().equals(source.getPath())) {
                return;
            }
            InputStream in = context.getContentResolver().openInputStream(source);
            FileUtils2.copyStreamToFileStrict(in, draftFile);
            return;
        }
        String content = host.readContent();
        if (content != null) {
            FileUtils2.writeTextFile(draftFile.getAbsolutePath(), content);
            plainText = content;
        }
    }

    /**
     * Saves the draft as done on a worker thread and waits at most timeoutMillis for the save.
     */
    public void saveWithTimeout(final Context context, final boolean upload, long timeoutMillis) {
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                saveIntermediateInternal2(context, true, upload, true, null);
            }
        });
        saveThread.start();
        try {
            saveThread.join(timeoutMillis);
        } catch (InterruptedException e) {
            LOG.error("saveWithTimeout()::interrupted", e);
        }
    }

    /**
     * Marks the draft as unchanged: the editor's dirty flag is cleared.
     */
    public void markClean() {
        host.setDirty(false);
    }

    /**
     * The number of resources the draft holds.
     */
    public int getHoldCount() {
        return resources.size();
    }

    /**
     * Ends editing: the draft is saved as done with an upload, then released.
     */
    public void requestDone() {
        saveIntermediateInternal2(context, true, true, true, null);
        if (syncOnDone) {
            requestSync();
        }
        release2();
    }

    /**
     * The editor is leaving: the sync that its save on leaving asks for is asked for by requestDone,
     * once its save is done (a sync before it may move the note's folder, draft included, to the
     * note's new guid under that save).
     */
    public void holdSyncUntilDone() {
        syncOnDone = true;
    }

    private void requestSync() {
        SyncService.requestSync(Evernote.getAppContext(),
                new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP),
                "note save," + this.getClass().getName());
    }

    /**
     * Drops the draft's unsaved content, then releases the draft.
     */
    public void requestDiscard() {
        String guid = metaInfo.getGuid();
        try {
            EditLockManager.getInstance().lockEditing(guid);
            exited = true;
            FileUtils2.deleteFileOrDirectory(new File(getDraftPath2()));
            draftPath = null;
        } catch (Exception e) {
            LOG.error("requestDiscard()::failed", e);
        } finally {
            EditLockManager.getInstance().tryUnlockEditing2(guid);
        }
        release2();
    }

    /**
     * A newer server copy arrived while the note is open: the editor decides how to settle it.
     */
    public ConflictResponse notifyNoteConflict2(Context context, Note remote) {
        return host.startLoad(remote);
    }

    /**
     * Loads the draft content again, after the note's local copy was replaced by the server's.
     */
    public void prepareContent(Context context) throws IOException {
        loadDraftContent();
    }

    /**
     * Ends the draft: later edits are ignored, the note's session is closed and the listener told.
     */
    public void release2() {
        exited = true;
        EditLockManager.getInstance().removeSession(metaInfo.getGuid());
        DraftListener l = listener;
        if (l != null) {
            l.onDraftReleased(this);
        }
    }

    /**
     * Whether the note has draft content in its draft folder.
     */
    public static boolean hasDraftContent(Account2 account, String guid, boolean isLinked) {
        try {
            return new File(account.getNoteProvider().getDraftPath(guid, isLinked, false), "content.enml").exists();
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Moves the draft folder of a note to the note that replaces it.
     */
    public static void moveDraftDirectory(int accountId, String oldGuid, String newGuid) throws IOException {
        Account2 account = ServiceLocator.accountManager().getAccountById(accountId);
        if (account == null) {
            return;
        }
        for (boolean linked : new boolean[]{false, true}) {
            File oldDir = new File(account.getNoteProvider().getDraftPath(oldGuid, linked, false));
            if (oldDir.exists()) {
                File newDir = new File(account.getNoteProvider().getDraftPath(newGuid, linked, false));
                newDir.getParentFile().mkdirs();
                FileUtils2.moveFileOrThrow(oldDir, newDir);
                return;
            }
        }
    }

    /**
     * Moves a note into another account (a space's account): the note row, its files and its
     * resources are copied under a new guid into the move-to notebook set on metaInfo, as a new
     * note for sync to upload (dirty, usn 0). The source note is then marked deleted and dirty, so
     * sync removes it there. Returns the new guid; throws if the source row is missing.
     */
    public static String moveNoteToSpace(Context context, MetaInfo metaInfo, Account2 source, Account2 target)
            throws Exception {
        final String guid = metaInfo.getGuid();
        final boolean sourceLinked = metaInfo.isLinked();
        final String targetNotebookGuid = metaInfo.getMoveToNotebookGuid();
        final boolean targetLinked = metaInfo.isMoveToNotebookGuidIsLinked();
        final String newGuid = Evernote.generateUuid();

        ContentValues values = new ContentValues();
        Cursor noteCursor = source.getTagProvider().query(
                Uri.withAppendedPath(ScannableUris.getNotesUri(false, sourceLinked), guid), null, null, null, null);
        try {
            if (noteCursor == null || !noteCursor.moveToFirst()) {
                throw new IOException("moveNoteToSpace()::note not found " + guid);
            }
            AppHelper.copyCursorRow(noteCursor, values);
        } finally {
            if (noteCursor != null) {
                noteCursor.close();
            }
        }
        if (sourceLinked && !targetLinked) {
            values = AppHelper.filterNoteColumns(target, values);
        }

        // files: content, resources and app data, except the sync state file
        File sourceDir = new File(source.getNoteProvider().getNotePath2(guid, sourceLinked, false));
        File targetDir = new File(target.getNoteProvider().getNotePath2(newGuid, targetLinked, true));
        if (sourceDir.isDirectory()) {
            FileUtils2.copyDirectoryFiltered(sourceDir, new FilenameFilter() {
                @Override
                public boolean accept(File parent, String name) {
                    return !TextUtils.isEmpty(name) && !name.equalsIgnoreCase("n1.json");
                }
            }, false, targetDir);
        }

        values.put("guid", newGuid);
        values.put("notebook_guid", targetNotebookGuid);
        if (targetLinked) {
            values.put("linked_notebook_guid", targetNotebookGuid);
        }
        values.put("dirty", true);
        values.put("usn", 0);
        if (target.getSyncClock().insert(ScannableUris.getNotesUri(false, targetLinked), values) != null) {
            target.getNotebookProvider().updateNoteCount(targetNotebookGuid, targetLinked, true, 1);
        }

        Cursor resCursor = source.getTagProvider().query(
                sourceLinked ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri,
                null, "note_guid=?", new String[]{guid}, null);
        try {
            if (resCursor != null && resCursor.moveToFirst()) {
                do {
                    ContentValues resValues = new ContentValues();
                    AppHelper.copyCursorRow(resCursor, resValues);
                    resValues.put("note_guid", newGuid);
                    resValues.put("guid", Evernote.generateUuid());
                    resValues.put("dirty", true);
                    resValues.put("usn", 0);
                    if (targetLinked) {
                        resValues.put("linked_notebook_guid", targetNotebookGuid);
                    } else {
                        resValues.remove("linked_notebook_guid");
                    }
                    target.getSyncClock().insert(
                            targetLinked ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri, resValues);
                } while (resCursor.moveToNext());
            }
        } finally {
            if (resCursor != null) {
                resCursor.close();
            }
        }

        moveDraftDirectory(source.getId(), guid, newGuid);

        ContentValues deleted = new ContentValues();
        deleted.put("is_active", false);
        deleted.put("dirty", true);
        source.getSyncClock().update(ScannableUris.getNotesUri(false, sourceLinked), deleted, "guid=?", new String[]{guid});
        String sourceNotebookGuid = metaInfo.getNotebookGuid();
        if (sourceNotebookGuid != null) {
            source.getNotebookProvider().updateNoteCount(sourceNotebookGuid, sourceLinked, false, 1);
        }
        return newGuid;
    }

    public static void notifyConflictResponse(SaveCallback callback, @Nullable NoteValidation validation) {
        if (callback instanceof SaveCallbackExtended) {
            ((SaveCallbackExtended) callback).onConflict(validation);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    public static void notifySyncDone(SaveCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public static void notifyBgSyncStarted(SaveCallback callback, String noteGuid) {
        if (callback instanceof SaveCallbackExtended) {
            ((SaveCallbackExtended) callback).onBgSyncStarted(noteGuid);
        }
    }
}

/*
 * Applies one change to a stored note without an open editor: it can append or replace a resource,
 * set an app-data value, or update checklist boxes. Each instance method builds a fresh DraftNote
 * that is wired to the `listener` stub, makes its edit, saves, and then sets `used`. A second
 * append, replace or checkbox edit through the same helper therefore throws IOException. Errors
 * that the draft pushes through the stub's updateContent are stored in errorMessage and rethrown
 * as IOException after saving. The static helpers turn a resource Uri or guid into a
 * DraftResource, and swapResource joins that lookup to replaceResource2.
 */
package app.note.persist;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import account3.Note;

import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.android.edam.HashUtil;
import com.evernote.note.composer.ComposerException;
import com.evernote.note.composer.ComposerStateException;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper for changing a saved note through a draft, without an open editor.
 */
public class DraftEditHelper {

    protected static final TagLogger LOG = TagLogger.forClass(DraftEditHelper.class);

    private String noteGuid;
    private String notebookGuid;
    /**
     * Passed to every DraftNote this helper builds; swapResource fills it with its own linked
     * flag.
     */
    private boolean shared;
    private AppAccountInfo accountInfo = null;

    /**
     * Filled by the stub's updateContent. A non-empty value after saving makes the append, replace
     * and checkbox methods throw IOException with this text.
     */
    protected String errorMessage = null;
    /**
     * Replaced by a new DraftNote on each edit call. The stub's readContent reads plainText from
     * it, so it has to be assigned before the draft calls back.
     */
    protected DraftNote noteEditor = null;
    /**
     * One-shot guard: once an append, replace or checkbox edit has saved, further ones through
     * this helper throw IOException.
     */
    private boolean used = false;

    /**
     * Nothing in this class assigns it, so the stub reports null resources unless it is set from
     * outside.
     */
    protected ArrayList<DraftResource> resources = null;

    /**
     * Only stores the identifiers; no draft is built until an edit method runs.
     */
    public DraftEditHelper(String noteGuid, String notebookGuid,
                           boolean shared, AppAccountInfo accountInfo) throws Exception {
        this.noteGuid = noteGuid;
        this.notebookGuid = notebookGuid;
        this.shared = shared;
        this.accountInfo = accountInfo;
    }

    /**
     * Stub NoteEditor handed to each DraftNote in place of a real editor. It reports itself ready
     * and modified, answers conflicts with NO_RESPONSE, and ignores binding, reset and dirty-state
     * calls.
     */
    private NoteEditor listener = new EmptyNoteEditor() {
        @Override
        public Uri getUri() {
            return null;
        }

        @Override
        public void reset() {
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setNote(MetaInfo n) {
        }

        @Override
        public void bindNote(MetaInfo info) {
        }

        @Override
        public void updateContent(String html, String plainText, boolean simple) {
            // The draft's content callback is used as an error channel: whatever html arrives here
            // is later treated as a failure message.
            errorMessage = html;
        }

        @Override
        public String readContent() {
            // Hands the draft back its own plainText, or null when none has been loaded.
            if (noteEditor.plainText != null) {
                return noteEditor.plainText;
            }
            return null;
        }

        @Override
        public List<String> getTags() {
            return null;
        }

        @Override
        public boolean isModified() {
            return true;
        }

        @Override
        public NoteDraft.ConflictResponse startLoad(Note rn) {
            return NoteDraft.ConflictResponse.NO_RESPONSE;
        }

        @Override
        public List<DraftResource> getResources() {
            if (resources != null) {
                return resources;
            }
            return null;
        }

        @Override
        public void setDirty(boolean dirty) {
        }
    };

    /**
     * Builds a DraftResource from a resource Uri. Uris whose type segment contains "resources" get
     * their hash, mime and length from the linked or personal resource table, chosen by `linked`,
     * and throw IOException when no row is found. Any other Uri takes its hash from hex in path
     * segment 3 and gets a null mime and a length of 0.
     */
    public static DraftResource loadResourceFromUri(Uri src, boolean linked, Context context) throws Exception {

        Cursor c = null;
        byte[] hash0 = null;
        String mime0 = null;
        long len0 = 0;

        // A value of -1 means the Uri has no user-id prefix, so the type and guid sit in segments
        // 0 and 1 instead of 2 and 3.
        int ownerId = ScannableUris.getUserId(src);
        String type0;
        String guid0;
        if (ownerId == -1) {
            type0 = src.getPathSegments().get(0);
            guid0 = src.getPathSegments().get(1);
        } else {
            type0 = src.getPathSegments().get(2);
            guid0 = src.getPathSegments().get(3);
        }

        try {
            Uri u0 = linked
                    ? ScannableUris.LinkedResources.uri.buildUpon().appendPath(guid0)
                    .build()
                    : ScannableUris.Resources2.uri.buildUpon().appendPath(guid0).build();

            Account2 account = ServiceLocator.accountManager().getAccountById(ownerId);
            // Only old-style resource Uris are looked up in the database. When no account matches
            // ownerId, c stays null and the lookup yields nothing.
            if (type0.contains("resources")) {
                LOG.debug("processing old style resources uri");
                if (account == null) {
                    c = null;
                } else {
                    c = account.getTagProvider().query(u0,
                            new String[]{"hash", "mime", "length"},
                            null, null, null);
                }

                // Columns are read by position, in the projection's order: hash, mime, length.
                if (c != null && c.moveToFirst()) {
                    hash0 = c.getBlob(0);
                    mime0 = c.getString(1);
                    len0 = c.getLong(2);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if the query or a column read
            // throws.
            if (c != null) {
                c.close();
            }
        }

        // An old-style Uri with no matching row cannot supply a hash, so it fails here rather than
        // producing a resource with no hash.
        if (hash0 == null && type0.contains("resources")) {
            throw new IOException();
        }

        // Non-resource Uris carry the hash as hex in path segment 3.
        if (hash0 == null) {
            String h = src.getPathSegments().get(3);
            LOG.debug("pulling hash from uri - got: " + h);
            hash0 = HashUtil.hexToBytes(h);
        }

        DraftResource resource0 = new DraftResource(src, hash0, mime0);
        resource0.length = len0;

        return resource0;
    }

    /**
     * Looks up one resource row by guid in the account's linked or personal resource table. It
     * wraps the row in a DraftResource and gives it a note-resource Uri built from the account id,
     * the row's note guid and its hex hash. Returns null when there is no cursor or no row; if
     * several rows match, only the first is used.
     */
    public static DraftResource loadResourceByGuid(Account2 account,
                                                   String guid, boolean linked) {
        Cursor cursor = null;
        try {
            if (linked) {
                cursor = account.getTagProvider().query(
                        ScannableUris.LinkedResources.uri, null,
                        "guid=?", new String[]{guid}, null);
            } else {
                cursor = account.getTagProvider().query(
                        ScannableUris.Resources2.uri, null,
                        "guid=?", new String[]{guid}, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                DraftResource ret = new DraftResource(cursor, linked);
                ret.setUri(ScannableUris.ResourceUris.getNoteResourceUri(account.getId(),
                        linked, ret.noteGuid, ret.getHashHex()));
                return ret;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;

    }

    /**
     * Replaces oldResource with newResource in a note in a single call. oldResource is resolved
     * exactly as loadResourceFromUri does, newResource is wrapped with only its Uri, and
     * replaceResource2 runs on a new helper. Returns the Uri string replaceResource2 reports, or
     * throws IOException for an old-style Uri with no row.
     */
    public static String swapResource(
            String noteGuid, String notebookGuid, Uri oldResource, Uri newResource, boolean linked,
            Activity activity, AppAccountInfo accountInfo) throws Exception {

        LOG.debug("replaceResource()::noteGuid=" + noteGuid
                + "::srcUri=" + oldResource
                + "::resultUri=" + newResource);

        int ownerId;
        byte[] hash0 = null;
        String mime0 = null;
        long len0 = 0;

        Cursor c = null;

        // Same segment parsing, table lookup and hex fallback as loadResourceFromUri.
        ownerId = ScannableUris.getUserId(oldResource);
        String type0;
        String guid0;
        if (ownerId == -1) {
            type0 = oldResource.getPathSegments().get(0);
            guid0 = oldResource.getPathSegments().get(1);
        } else {
            type0 = oldResource.getPathSegments().get(2);
            guid0 = oldResource.getPathSegments().get(3);
        }

        try {
            Uri u0 = linked
                    ? ScannableUris.LinkedResources.uri.buildUpon().appendPath(guid0)
                    .build()
                    : ScannableUris.Resources2.uri.buildUpon().appendPath(guid0).build();

            Account2 account = ServiceLocator.accountManager().getAccountById(ownerId);
            if (type0.contains("resources")) {
                LOG.debug("processing old style resources uri");
                if (account == null) {
                    c = null;
                } else {
                    c = account.getTagProvider().query(u0,
                            new String[]{"hash", "mime", "length"},
                            null, null, null);
                }

                if (c != null && c.moveToFirst()) {
                    hash0 = c.getBlob(0);
                    mime0 = c.getString(1);
                    len0 = c.getLong(2);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (hash0 == null && type0.contains("resources")) {
            throw new IOException();
        }

        if (hash0 == null) {
            String h = oldResource.getPathSegments().get(3);
            LOG.debug("pulling hash from uri - got: " + h);
            hash0 = HashUtil.hexToBytes(h);
        }

        DraftResource resource0 = new DraftResource(oldResource, hash0, mime0);
        resource0.length = len0;
        // The replacement is passed with only its Uri; its hash and mime are null.
        DraftResource resource1 = new DraftResource(newResource, null, null);

        // The linked flag fills the helper's shared argument. The helper is used once and then
        // dropped, so its one-shot guard cannot trip here.
        String newResourceUri = new DraftEditHelper(noteGuid, notebookGuid, linked, accountInfo)
                .replaceResource2(activity, resource0, resource1, accountInfo);

        LOG.debug("swap resource - got a newResourceUri: " + newResourceUri);

        return newResourceUri;

    }

    /**
     * Adds a resource to the note and saves the draft. The size check runs before the append, so a
     * resource over the limit throws and nothing is saved. Afterwards the helper is marked used,
     * and any error reported through the stub becomes an IOException.
     */
    public void appendResource2(Context context, DraftResource resource,
                                long resourceSize, boolean userCanUpgrade) throws Exception {
        LOG.debug("appendResource()::resource="
                + resource);

        // The int argument is 1 here and in the replace and checkbox edits, and 0 in updateText.
        noteEditor = new DraftNote(context, noteGuid, notebookGuid, shared,
                1, listener, accountInfo.getAccount());

        if (used) {
            throw new IOException();
        }
        checkNoteSize(resourceSize, userCanUpgrade);
        noteEditor.appendResource(context, resource);
        noteEditor.saveIntermediate3(context, true, true);
        used = true;

        if (!TextUtils.isEmpty(errorMessage)) {
            throw new IOException(errorMessage);
        }
    }

    /**
     * Rejects a resource that would push the note's total resource size past the account's maximum
     * note size. Sizes of zero or less skip the check. Example: current 20000000, resource 6000000
     * and max 25000000 give 26000000 > 25000000, so it throws ComposerException if the user can
     * upgrade and ComposerStateException if not. A total exactly equal to the max passes.
     */
    protected void checkNoteSize(long resourceSize, boolean userCanUpgrade)
            throws Exception {
        if (resourceSize <= 0)
            return;

        // add new resource size, and compare with limit size
        long curSize = noteEditor.getTotalResourceSize();
        long maxAllowed = accountInfo.getMaxNoteSize();
        long willSize = curSize + resourceSize;
        final String message = "current notesize:" + curSize
                + " required:" + willSize + " maxAllowed:" + maxAllowed + " isUpgradeable:"
                + userCanUpgrade;

        if (maxAllowed < willSize) {
            if (userCanUpgrade) {
                throw new ComposerException(message);
            } else {
                throw new ComposerStateException(message);
            }
        }
    }

    /**
     * Swaps origRes for destRes in the draft, saves, and returns the Uri string the draft reports
     * for the new resource. The draft is built with this helper's stored account, while the
     * accountInfo parameter goes to the draft's replaceResource.
     */
    public String replaceResource2(Context context, DraftResource origRes,
                                   DraftResource destRes, AppAccountInfo accountInfo)
            throws Exception {

        LOG.debug("replaceResource()::origRes="
                + origRes + "::destRes=" + destRes);

        noteEditor = new DraftNote(context, noteGuid, notebookGuid, shared,
                1, listener, this.accountInfo.getAccount());

        if (used) {
            throw new IOException();
        }

        String newResourceUri = noteEditor.replaceResource(context, origRes,
                destRes, accountInfo);

        noteEditor.saveIntermediate3(context, true, true);
        used = true;

        if (!TextUtils.isEmpty(errorMessage)) {
            throw new IOException(errorMessage);
        }

        return newResourceUri;
    }

    /**
     * Stores value under key in the note's app data and saves through saveIntermediateInternal2.
     * Unlike the other edits it neither checks nor sets `used` and ignores errorMessage, so it can
     * run repeatedly on one helper.
     */
    public void updateText(Context context, String key, String value) throws Exception {
        noteEditor = new DraftNote(context, noteGuid, notebookGuid, shared,
                0, listener, accountInfo.getAccount());

        noteEditor.getMetaInfo().putAppData(key, value);

        noteEditor.saveIntermediateInternal2(context, true, true, false, null);
    }

    public void updateCheckBoxes(Context context, Account2 account, int[] identifiers, boolean[] statuses, boolean createConflictNote) throws Exception {
        LOG.debug("updateCheckBox() :: createConflictNote:"+createConflictNote);

        // Pairs arrays by index: identifiers[i] gets statuses[i]. A duplicate identifier keeps its
        // last status, and a statuses array shorter than identifiers throws
        // ArrayIndexOutOfBoundsException.
        Map<Integer, Boolean> checks = new HashMap<Integer, Boolean>();
        int size = identifiers.length;
        for (int i = 0; i < size; i++) {
            checks.put(identifiers[i], statuses[i]);
        }
        noteEditor = new DraftNote(context, noteGuid, notebookGuid, shared,
                1, listener, accountInfo.getAccount());

        if (used) {
            throw new IOException();
        }

        noteEditor.replaceChecklists(checks);

        // With createConflictNote set, this draft is not saved. Instead a conflict note is created
        // from the note's identifiers and a sync is requested.
        if(createConflictNote) {
            DraftNote.createConflictNote(context, account, noteGuid, notebookGuid, shared);
            SyncService.requestSync(context, null, "DraftEditHelper::updateCheckBox with conflict note");
        } else {
            noteEditor.saveIntermediate3(context, true, true);
        }

        // Set on both branches, so either path uses up the helper.
        used = true;

        if (!TextUtils.isEmpty(errorMessage)) {
            throw new IOException(errorMessage);
        }
    }
}

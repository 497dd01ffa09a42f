/*
 * Maps each account's notes and attachments to files in a local cache directory and fetches
 * missing content from the server on demand. forAccount hands out an AccountNoteFileCache tied to
 * one account, or a shared NO_OP that only logs, returns nothing or fails. openFile is the main
 * entry point: it matches a content URI and works out the file path, preferring a note's draft
 * copy. In read mode it first downloads the ENML, attachments or recognition data that are
 * missing, then returns that path. Several downloads go to a temporary file, which is synced and
 * then moved into place under the note's EditLockManager lock, and the matching database row is
 * flagged cached. Own and linked notes use separate tables, directories and sessions, and rendered
 * HTML views are cached per hash-reference list.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.edam.ResourceStoreImpl;
import com.evernote.android.edam.ScaledNoteRenderer;
import com.evernote.android.edam.ThumbnailUrls;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.MessagesModule;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LocalNoteStore;
import com.evernote.client.SessionNoteClient;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.SyncService;
import com.evernote.client.ThriftClientHolder;
import com.evernote.database.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.SearchUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;
import com.evernote.util.SystemUtils;
import com.evernote.util.UpdateGuidFetcher;

import data.ResourceType;
import app.db.ProviderUris;
import app.db.WriteHelper;
import app.download.DownloadListener2;
import account3.LinkedNotebook;
import account3.Note;
import account3.NotebookRestrictions;
import app.contact.Area;
import app.contact.BaseXmlParser;
import app.contact.DefaultNoteRenderer;
import app.contact.NoteRenderer;
import ink.render.InkExporter;
import logging2.TagLogger;
import app.notes.NoteLinkUtils;
import app.notestore.NoteStoreClient;
import app.note.persist.EditLockManager;
import database.cursor.AbstractQueryBuilder;
import result.AccountLimitsException;
import result.ErrorCode;
import app.scan.ScannableIntentKt;
import com.evernote.R;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class NoteFileCache {
    protected static final TagLogger log = TagLogger.forClass(NoteFileCache.class);

    /**
     * Projection for a resource row looked up by guid. getResourcePathForGuid and findResourceFile
     * read note_guid at index 2 and the hash blob at index 3, so this order must stay.
     */
    private static final String[] resourceColumns = {
            "guid",
            "mime",
            "note_guid",
            "hash"
    };

    /**
     * Same columns in the same order as resourceColumns, used when the lookup goes to the linked
     * resources URI instead of the own resources URI.
     */
    private static final String[] linkedResourceColumns = {
            "guid",
            "mime",
            "note_guid",
            "hash"
    };

    /**
     * Column order is a contract: syncNoteContent reads guid at 0, usn at 1, cached at 2,
     * content_length at 3, title at 4 and the three task dates at 5 to 7. Any cursor handed to it
     * must use this projection.
     */
    public static final String[] noteColumns = {
            "guid",
            "usn",
            "cached",
            "content_length",
            "title",
            "task_date",
            "task_due_date",
            "task_complete_date"
    };

    /**
     * Matches every HTML file name that generateNoteHtml writes, whatever its version, hash list
     * or scaled suffix. For example, note-v5-8-0-2914.html and note-v5-8-0-2914scaled.html both
     * match.
     */
    private static final String noteHtmlPattern = "^" + "note-v" + ".+html$";

    /**
     * Preview box handed to ScaledNoteRenderer when a scaled HTML view is built.
     */
    private static final Area previewSize = new Area(240, 240);

    /**
     * Called before downloads that write into the cache; its only step is ensureDirectories.
     */
    static void initialize() {
        ensureDirectories();
    }

    /**
     * Creates no directory itself: its only step is the MemoryUtils.enoughMemoryToContinue2 check
     * on the app context.
     */
    private static void ensureDirectories() {
        MemoryUtils.enoughMemoryToContinue2(Evernote.getAppContext());
    }

    /**
     * Returns a new AccountNoteFileCache when account.isInvalidated() is true and the shared NO_OP
     * instance otherwise. Callers always get an object, so they must expect NO_OP to log and then
     * fail, return null or false, or do nothing.
     */
    public static final NoteFileCache forAccount(@NonNull Account2 account) {
        return account.isInvalidated() ? new AccountNoteFileCache(account) : NO_OP;
    }

    /**
     * Recognition data sits next to the note's files as <hash>.recodata; for example, hash ab12
     * gives ab12.recodata. openFile and getRecognitionPath build the full path with this name.
     */
    public static String getRecoFileName(String hash) {
        return hash + ".recodata";
    }

    public abstract String getResourcePath(String noteGuid, String hash, boolean isLinkedNote, boolean create) throws FileNotFoundException;

    public abstract InputStream openContentStream(String noteGuid, boolean isLinked) throws IOException;

    public abstract void markResourceCached(String resourceGuid, String fileName, String mime);

    public abstract void downloadNote(Context context, String noteGuid, String notebookGuid, boolean isLinked) throws Exception;

    public abstract String fetchSnippet(String noteGuid, boolean isLinked);

    /**
     * The cursor must be positioned on a row projected with noteColumns. A non-empty notebookGuid
     * selects the linked-note path and a null or empty one the own-note path.
     */
    public abstract void syncNoteContent(Cursor cursor, BaseSession session, String notebookGuid, String sourceName, int maxTasks)
            throws Exception;

    public abstract boolean downloadLinkedNote(String noteGuid);

    public abstract void applyNoteRecord(String noteGuid, boolean isActive, LinkedNotebook linkedNotebook) throws Exception;

    public abstract void downloadLinkedRecoData2(String noteGuid, String resourceHash, String filePath) throws Exception;

    public abstract Map<String, String> fetchLinkedSnippets(LinkedNotebook linkedNotebook, List<String> snippetGuids)
            throws Exception;

    /**
     * Reports failure by returning false rather than by throwing.
     */
    public abstract boolean syncNote(String noteGuid, boolean downloadImages);

    public abstract void processNoteRecord(String noteGuid, boolean isActive, BaseSession session) throws Exception;

    public abstract void downloadRecoData2(Context context, String noteGuid, String resourceHash, File destination)
            throws Exception;

    public abstract Map<String, String> fetchSnippets(List<String> snippetGuids) throws Exception;

    @NonNull
    public abstract String getEnmlPath(String noteGuid, boolean isLinkedNote, boolean create, boolean deleteStaleDraft)
            throws FileNotFoundException;

    public abstract String getDraftPath(String noteGuid, boolean isLinkedNote, boolean create) throws FileNotFoundException;

    @NonNull
    public abstract String getNotePath2(String noteGuid, boolean isLinkedNote, boolean create) throws FileNotFoundException;

    public abstract String openFile(Uri uri, String mode) throws FileNotFoundException;

    @Nullable
    public abstract String getRecognitionPath(String noteGuid, String resourceHash, boolean isLinked, boolean create)
            throws FileNotFoundException;

    public abstract String getResourceFileName(String resourceGuid);

    public abstract String getResourceFile(String resourceHash, String resourceGuid, boolean isLinked, boolean create)
            throws FileNotFoundException;

    public abstract String getResourcePathForGuid(String resourceGuid, boolean isLinked, boolean create)
            throws FileNotFoundException;

    public abstract String findResourceFile(Context context, String resourceHash, boolean isLinked, boolean create)
            throws FileNotFoundException;

    /**
     * Marks the note and its resources uncached and deletes the note's directory; snippets and
     * thumbnails stay.
     */
    public abstract void clearNoteCache(String noteGuid, boolean isLinked) throws Exception;

    /**
     * Real cache bound to one account. Paths come from the account's resource directory, rows from
     * its provider and database, and network calls from sessions built for userId. It holds no
     * state beyond its two final fields, so one instance can serve any note of that account.
     */
    private static final class AccountNoteFileCache extends NoteFileCache {
        private final Account2 account;
        /**
         * Account info cached at construction; it picks the session for network calls and the
         * account type used for directory paths.
         */
        private final AppAccountInfo userId;

        /**
         * Turns an ink resource file into a PNG beside it, named by appending ink.png to the file
         * name; for example, 9f3.dat gives 9f3.datink.png. The check and the render both run under
         * the note's edit lock, so they don't overlap other holders of that lock.
         */
        private File renderInkFile(String noteGuid, File noteFile, String noteFilePath) throws IOException {
            File inkFile;
            try {
                EditLockManager.getInstance().lockEditing(noteGuid);

                inkFile = new File(noteFile.getParent(), noteFile.getName() + "ink.png");
                // Renders only when the PNG is missing or is not a readable regular file; an
                // existing one is returned as it is.
                if(!inkFile.canRead() || !inkFile.isFile()) {
                    FileInputStream inputStream = new FileInputStream(noteFilePath);
                    FileOutputStream outputStream = new FileOutputStream(inkFile);
                    try {
                        Context context = Evernote.getAppContext();
                        Display display = SystemServices.getWindowManager(context).getDefaultDisplay();
                        int width = display.getWidth();
                        int height = display.getHeight();
                        // Target size is 95% of the longer screen side, with a floor of 480. A
                        // 1080x1920 display gives 1824, while a 400x480 display gives 456 and so
                        // uses 480.
                        int maxDim = (int) (Math.max(width, height) * 0.95);
                        InkExporter.export(inputStream, Math.max(maxDim, 480), outputStream);
                        log.info("Wrote ink file: " + inkFile);
                    } catch(Throwable e) {
                        log.info("Failed to render ink file:" + noteFile, e);
                        FileUtils2.deleteFileQuietly(inkFile);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                        // The output is synced to disk before it is closed, so the PNG is complete
                        // when its path is handed out. Close errors are ignored.
                        try {
                            outputStream.getFD().sync();
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } finally {
                // The unlock runs even when rendering failed, pairing the lock taken at the top.
                try {
                    EditLockManager.getInstance().unlockEditing2(noteGuid);
                } catch (IOException e) {
                }
            }

            return inkFile;
        }

        /**
         * Shorthand for syncNoteContent with no source name and -1 as the task count. A null
         * notebookGuid means an own note and a linked notebook guid means a linked one.
         */
        private void syncNoteContentFromCursor(Cursor cursor, BaseSession evernoteSession,
                final String notebookGuid) throws Exception {
            syncNoteContent(cursor, evernoteSession, notebookGuid, null, -1);
        }

        /**
         * Fetches the attachments of one linked note, reading the linked resources and resolving
         * each path with the linked rules. mimeType is a raw SQL fragment placed before the note
         * filter: "mime LIKE 'image/%'" gives "mime LIKE 'image/%' AND note_guid=?", and an empty
         * value selects every resource. Each download is synchronous, so they run one after
         * another.
         */
        private void downloadNoteImages(String noteGuid, String mimeType) throws Exception {
            String selection = TextUtils.isEmpty(mimeType) ? "" : (mimeType + " AND ");
            selection += "note_guid=?";

            com.evernote.provider.NoteQueryHelper supplier = account.getTagProvider();
            Cursor cursor = supplier.query(ScannableUris.LinkedResources.uri,
                    new String[]{
                            "cached",
                            "guid",
                            "mime",
                            "note_guid",
                            "linked_notebook_guid",
                    },
                    selection,
                    new String[]{noteGuid},
                    null
            );

            if(cursor == null) {
                return;
            }

            try {
                if(cursor.moveToFirst()) {
                    String guid;
                    boolean cached;

                    while(!cursor.isAfterLast()) {
                        // Projection order is 0 cached, 1 guid, 2 mime, 3 note_guid.
                        guid = cursor.getString(1);
                        cached = cursor.getInt(0) > 0;
                        // A null path means no resource row was found for this guid, so the
                        // resource is skipped.
                        String path = getResourcePathForGuid(guid, true, false);
                        if(path != null) {
                            File file = new File(path);
                            // Downloads when the file is gone or the row is not flagged cached; a
                            // resource is skipped only when both hold.
                            if(!file.exists() || !cached) {
                                downloadResourceData(cursor.getString(3), guid, cursor.getString(2), path);
                            }
                        }

                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Streams one linked attachment from the linked notebook's session into a temp file. It
         * then flags the linked resource row cached, adding an ink signature when that applies,
         * and moves the file to path. The row is updated before the move; a failed move deletes
         * whatever is at path and is not rethrown. Throws IOException when the note has no linked
         * notebook.
         */
        private void downloadResourceData(String noteGuid, String resourceGuid, String mimeType,
                                          String path) throws Exception {
            Context context = Evernote.getAppContext();
            EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);

            com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
            LinkedNotebook linkedNotebook = writeableDatabaseSupplier.findNotebookForLinkedNote(noteGuid);
            if(linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }

            boolean syncFailed = false;

            PowerManager.WakeLock wakeLock1 = null;
            NoteFileCache.initialize();

            File tmpFile = AppHelper.createTempFile();

            FileOutputStream resourceFileOut = null;
            BufferedOutputStream bufferedOutputStream = null;

            try {
                BaseSession socialSession = evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                resourceFileOut = new FileOutputStream(tmpFile);
                bufferedOutputStream = new BufferedOutputStream(resourceFileOut);
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running during the stream read and the row
                // update. It is released in the innermost finally whatever happens.
                wakeLock1 = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Evernote:SyncService");
                wakeLock1.acquire();
                socialSession.readResourceData(resourceGuid, bufferedOutputStream);

                ContentValues values = new ContentValues();
                final boolean cached = true;
                values.put("cached", cached);

                // Flush, sync and close happen before the ink signature step, so that step reads
                // the complete file. Nulling the stream stops the finally block from closing it a
                // second time.
                bufferedOutputStream.flush();
                resourceFileOut.getFD().sync();
                resourceFileOut.close();
                resourceFileOut = null;

                ProviderUtils.addInkSignatureIfApplicable(values, account, tmpFile.getAbsolutePath(), mimeType, true);

                account.getSyncClock().update(ScannableUris.LinkedResources.uri,
                        values,
                        "guid=?", new String[]{resourceGuid});
            } catch(Exception e) {
                // Every failure is logged the same way, but a resync is requested only when
                // SyncService reports that notebook access was revoked. The exception is rethrown
                // after cleanup.
                log.info("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", e);
                syncFailed = true;
                if(SyncService.isNotebookAccessRevoked(e)) {
                    SyncService.requestSync(Evernote.getAppContext(), null, "linked notebook revoked(3)," + AccountNoteFileCache.class.getName());
                }
                throw e;
            } finally {
                try {
                    if(resourceFileOut != null) {
                        if(bufferedOutputStream != null) {
                            bufferedOutputStream.flush();
                        }
                        resourceFileOut.getFD().sync();
                        resourceFileOut.close();
                    }

                    // Only a failed download removes the temp file; on success it stays for the
                    // move below.
                    if(syncFailed) {
                        FileUtils2.deleteFileQuietly(tmpFile);
                    }
                } finally {
                    if(wakeLock1 != null) {
                        wakeLock1.release();
                    }
                }
            }

            // The move runs under the note's edit lock, so other holders of that lock never see a
            // half-replaced file.
            try {
                EditLockManager.getInstance().lockEditing(noteGuid);
                FileUtils2.moveFile2(tmpFile, new File(path));

            } catch (Exception e) {
                FileUtils2.deleteFileQuietly(new File(path));
            } finally {
                EditLockManager.getInstance().unlockEditing2(noteGuid);
            }

            log.debug("Wrote resource file: " + path);
        }

        /**
         * Looks up a linked resource by guid and downloads it into path unless the row is dirty,
         * which means a local change that must not be overwritten. A download happens when the
         * file is missing or the row isn't cached, and the linked note's directory is created
         * first. A missing row is only logged.
         */
        private void downloadResourceIfNeeded2(String resourceGuid, String path) throws Exception {
            Cursor cursor = null;
            try {
                com.evernote.provider.NoteQueryHelper databaseSupplier = account.getTagProvider();
                cursor = databaseSupplier.query(ScannableUris.LinkedResources.uri,
                        new String[]{
                                "note_guid",
                                "cached",
                                "dirty",
                                "mime"
                        },
                        "guid=?",
                        new String[]{resourceGuid},
                        null
                );

                if(cursor != null && cursor.moveToFirst()) {
                    if(cursor.getInt(2) > 0) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local");
                    } else {
                        boolean cached = cursor.getInt(1) > 0;
                        File file = new File(path);

                        if(!file.exists() || !cached) {
                            log.debug("Syncing resource: " + resourceGuid + "...");
                            // The note directory must exist before the final move into path.
                            getNotePath2(cursor.getString(0), true, true);
                            downloadResourceData(cursor.getString(0), resourceGuid, cursor.getString(3), path);
                        }
                    }

                } else {
                    log.error("Couldn't find resource with guid=" + resourceGuid + " in DB");
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Same rules as downloadResourceIfNeeded2, but finds the linked resource by note guid plus
         * hash. The hash must be lowercase hex because the query compares it with
         * lower(hex(hash)); for example, a stored blob 0xAB12 matches only "ab12".
         */
        private void downloadLinkedResourceIfNeeded(String noteGuid, String resourceHash, String path)
                throws Exception {

            Cursor cursor = null;

            try {
                com.evernote.provider.NoteQueryHelper databaseSupplier = account.getTagProvider();
                cursor = databaseSupplier.query(
                        ScannableUris.LinkedResources.uri,
                        new String[]{
                                "cached",
                                "guid",
                                "dirty",
                                "mime"
                        },
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash},
                        null
                );

                if(cursor != null && cursor.moveToFirst()) {
                    // Column 2 is dirty: locally changed data is kept as it is.
                    if(cursor.getInt(2) > 0) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local");
                    } else {
                        boolean cached = cursor.getInt(0) > 0;
                        File file = new File(path);

                        if(!file.exists() || !cached) {
                            log.debug("Syncing linked resource, noteguid: " + noteGuid + ", hash: " + resourceHash + "...");
                            getNotePath2(noteGuid, true, true);
                            downloadResourceData(noteGuid, cursor.getString(1), cursor.getString(3), path);
                        }
                    }
                } else {
                    log.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + resourceHash + " in DB");
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Reads the own-notes resources table and resolves paths with the non-linked rules,
         * whatever the name suggests; openFile and syncNote call it for own notes. Each resource
         * whose file is missing or whose row isn't cached goes to downloadResource, blocking or
         * asynchronous according to waitUntilFinished. The mimeType fragment works as in
         * downloadNoteImages, and an empty string selects every resource.
         */
        private void downloadLinkedImageResources(String noteGuid, String mimeType, boolean waitUntilFinished)
                throws Exception {

            String selection = TextUtils.isEmpty(mimeType) ? "" : (mimeType + " AND ");
            selection += "note_guid=?";

            com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
            Cursor cursor = writeableDatabaseSupplier.query(ScannableUris.Resources2.uri,
                    new String[]{
                        "cached",
                        "guid",
                        "mime"},
                        selection,
                        new String[]{ noteGuid },
                        null);

            if(cursor == null) {
                return;
            }

            try {
                if(cursor.moveToFirst()) {
                    String resourceGuid;
                    boolean cached;
                    while(!cursor.isAfterLast()) {
                        resourceGuid = cursor.getString(1);
                        cached = cursor.getInt(0) > 0;
                        String path = getResourcePathForGuid(resourceGuid, false, false);
                        if(path != null) {
                            File file = new File(path);
                            if(!file.exists() || !cached) {
                                downloadResource(resourceGuid, path, cursor.getString(2),
                                        waitUntilFinished, noteGuid);
                            }
                        }
                        cursor.moveToNext();
                    }
                }

            } finally {
                cursor.close();
            }
        }

        /**
         * Starts asynchronous downloads for the hashes that the HTML renderer reported as
         * uncached. Only rows that are neither dirty nor cached qualify, and only when their file
         * is missing on disk. Downloads start in the order of the caller's list, and that list is
         * emptied in the finally block, even on error.
         */
        private void downloadDraftResources(String noteGuid, ArrayList<String> unCachedResourceHashes)
                throws Exception {

            HashMap<String, PendingResource> resourceMap = new HashMap<String, PendingResource>();

            // One placeholder per hash, so three hashes give (?,?,?).
            String hashesSelection = buildInPlaceholders(unCachedResourceHashes);
            String selection = "note_guid=? AND lower(hex(hash) ) IN " + hashesSelection;

            // The note guid is bound as the first argument, followed by the hashes
            String[] selectionArgs = new String[unCachedResourceHashes.size() + 1];
            selectionArgs[0] = noteGuid;
            for(int i = 0; i < unCachedResourceHashes.size(); i++) {
                selectionArgs[i + 1] = unCachedResourceHashes.get(i);
            }

            com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
            Cursor cursor = writeableDatabaseSupplier.query(ScannableUris.Resources2.uri,
                    new String[]{
                        "cached",
                        "hash",
                        "guid",
                        "dirty",
                        "mime"
                        },
                        selection,
                        selectionArgs,
                        null);

            if(cursor == null) {
                return;
            }

            try {
                if(cursor.moveToFirst()) {
                    PendingResource pendingResource;
                    while(!cursor.isAfterLast()) {
                        // Map keys come from HashUtil.bytesToHex. The later lookup by the caller's
                        // strings finds an entry only when both use the same hex spelling.
                        String resourceHash = HashUtil.bytesToHex(cursor.getBlob(1));
                        boolean cached = cursor.getInt(0) > 0;
                        String resourceGuid = cursor.getString(2);
                        if(cursor.getInt(3) == 0 && !cached) {
                            String path = getNotePath2(noteGuid, false, false);
                            String fileName = getResourceFileName(resourceHash);
                            File file= new File(path+ "/draft/" + fileName);
                            // If the draft copy exists, the path points to it and the existence
                            // check below skips the row. So a download is queued only when neither
                            // copy exists, and it always targets the main path.
                            if(file.exists()) {
                                path = path + "/draft/" + fileName;
                            } else {
                                path = path + "/" +fileName;
                            }

                            file = new File(path);
                            if(!file.exists()) {
                                pendingResource = new PendingResource(resourceGuid, path, cursor.getString(4));
                                resourceMap.put(resourceHash, pendingResource);
                            }
                        }
                        cursor.moveToNext();
                    }
                }

                PendingResource pendingResource;
                // Walking the caller's list rather than the map keeps the caller's order. A hash
                // listed twice starts its download twice, and hashes with no qualifying row are
                // skipped.
                for(String currentHash : unCachedResourceHashes) {
                    pendingResource = resourceMap.get(currentHash);
                    if(pendingResource == null) {
                        continue;
                    }

                    downloadResource(pendingResource.guid, pendingResource.path,
                            pendingResource.mimeType, false, noteGuid);
                }
            } finally {
                cursor.close();
                // Clearing the caller's list is part of the contract: the list passed in by
                // openFile is emptied whatever happens.
                unCachedResourceHashes.clear();
            }
        }

        /**
         * Downloads one own-note attachment through the account downloader, then flags the row
         * cached and restarts search indexing. The session that builds the URL depends on how the
         * note is shared: a single-note share link first, then a public note URL, otherwise the
         * account's own session. The chosen link also goes into the objectData given to the
         * downloader, along with note_guid.
         */
        private void downloadResource(final String guid, final String destination, String
                mimeType, boolean waitUntilFinished, String noteGuid) throws Exception {
            NoteFileCache.initialize();

            Context context = Evernote.getAppContext();
            EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);

            BaseSession selectedSession = evernoteSession;

            HashMap<String, Object> objectData = new HashMap<String, Object>();

            SingleNoteShareClient singleNoteShareClient = account.getNoteFilterHelper();
            NoteLinkUtils.ParsedNoteLink parsedNoteLink = singleNoteShareClient.getAttachmentInfo(noteGuid);
            if (parsedNoteLink != null) {
                objectData.put("SINGLE_NOTE_STORE_URL", parsedNoteLink.serviceUrl);
                selectedSession = evernoteSession.getSingleSession(parsedNoteLink.serviceUrl, parsedNoteLink.guid);
            } else {
                PublicNoteUrl publicNoteUrl = singleNoteShareClient.getPublicNoteUrl(noteGuid);
                if (publicNoteUrl != null) {
                    selectedSession = evernoteSession.getSingleSessionForPublicNote(publicNoteUrl);
                    objectData.put("PUBLIC_NOTE_URL", publicNoteUrl.getUri().toString());
                }
            }
            objectData.put("note_guid", noteGuid);

            String url = selectedSession.getNoteResourceURL(guid);
            long startTime = System.nanoTime();
            // With waitUntilFinished the call blocks until download returns and then marks the
            // row, so an exception from download skips the marking and propagates. Otherwise the
            // call returns at once and the listener does the marking.
            if(waitUntilFinished) {
                account.getDownloader().download(Uri.parse(url), destination, objectData);
                long elapsedTime = System.nanoTime() - startTime;

                markResourceCached(guid, destination, mimeType);
                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
            } else {
                // Errors while marking are only logged here, because no caller remains to receive
                // them.
                account.getDownloader().downloadAsync(Uri.parse(url), destination, new DownloadListener2() {
                    @Override
                    public void onEvent(Uri fromUri, int event, Object cookie, long progress, Object[] response) {
                        long elapsedTime = System.nanoTime() - startTime;
                        // 20 signals a finished download
                        if(event == 20) {
                            try {
                                markResourceCached(guid, destination, mimeType);
                                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
                            } catch(Exception e) {
                                EvernoteProvider.log.error("async download exception:", e);
                            }
                        }
                    }
                }, null, objectData);
            }
        }

        /**
         * Blocking download of one own resource found by guid. It skips dirty rows, and also files
         * that are present and flagged cached. When offline search is enabled, indexing is paused
         * through an enqueued intent before the download and resumed in a finally block, so the
         * resume is sent even if the download throws.
         */
        private void downloadResourceByGuid(Context context, String resourceGuid, String path)
                throws Exception {

            Cursor cursor = null;
            try {
                com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
                cursor = writeableDatabaseSupplier.query(ScannableUris.Resources2.uri,
                        new String[]{
                                "cached",
                                "guid",
                                "note_guid",
                                "has_recognition",
                                "reco_cached",
                                "dirty",
                                "mime"
                        },
                        "guid=?",
                        new String[]{resourceGuid},
                        null
                );

                if(cursor != null && cursor.moveToFirst()) {
                    if(cursor.getInt(5) > 0) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local");
                    } else {
                        // cached is read by name and the rest by index: 1 guid, 2 note_guid, 5
                        // dirty, 6 mime.
                        boolean cached = cursor.getInt(cursor.getColumnIndex("cached")) > 0;

                        File file = new File(path);

                        if(!file.exists() || !cached) {
                            log.debug("Syncing resource: " + resourceGuid + "...");
                            getNotePath2(cursor.getString(2), false, true);

                            boolean paused = SearchUtils.isOfflineSearchEnabled();
                            if(paused) {
                                Intent intent = new Intent("com.obnevio.scannable.action.PAUSE_SEARCH_INDEXING");
                                ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                                EvernoteService.enqueueIntent(intent);
                            }

                            try {
                                downloadResource(cursor.getString(1), path,
                                        cursor.getString(6), true, cursor.getString(2));
                            } finally {
                                if(paused) {
                                    Intent intent = new Intent("com.obnevio.scannable.action.RESUME_SEARCH_INDEXING");
                                    ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                                    EvernoteService.enqueueIntent(intent);
                                }
                            }
                        }
                    }

                } else {
                    log.error("Couldn't find resource with guid=" + resourceGuid + " in DB");
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Blocking download of an own resource found by note guid and lowercase hex hash. It
         * follows the same dirty and cached rules as the guid variant, but does not pause
         * indexing.
         */
        private void downloadResourceByHash(String noteGuid, String resourceHash, String path)
                throws Exception {

            Cursor cursor = null;
            try {
                com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
                cursor = writeableDatabaseSupplier.query(ScannableUris.Resources2.uri,
                        new String[]{
                                "cached",
                                "guid",
                                "dirty",
                                "mime",
                        },
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[] { noteGuid, resourceHash},
                        null
                );

                if(cursor != null && cursor.moveToFirst()) {
                    if(cursor.getInt(2) > 0) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local");
                    } else {
                        boolean cached = cursor.getInt(0) > 0;

                        File file = new File(path);
                        if(!file.exists() || !cached) {
                            log.debug("Syncing resource, noteguid: " + noteGuid + ", hash: " + resourceHash + "...");
                            getNotePath2(noteGuid, false, true);
                            downloadResource(cursor.getString(1), path, cursor.getString(3),
                                    true, noteGuid);
                        }

                    }
                } else {
                    log.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + resourceHash + " in DB");
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns the ENML path for a note. Only when mode is exactly "r" does it first download
         * the note, and only if the file is missing or the row isn't flagged cached. A mode
         * containing "w" creates the note directory but never downloads, so "rw" gets a path that
         * may not exist yet. A failed download throws FileNotFoundException.
         */
        @NonNull
        private String ensureEnmlFile(String enmlSyncCandidate, String noteGuid, boolean isLinked)
                throws IOException {
            log.debug("Fetching the ENML path for " + noteGuid + ", mode = " + enmlSyncCandidate +
                    " isLinked = " + isLinked);
            // deleteStaleDraft is false here, so a leftover draft is not removed while the path is
            // resolved.
            String path = getEnmlPath(noteGuid, isLinked, enmlSyncCandidate.contains("w"), false);
            File downloadedEnml = new File(path);
            boolean fileExists = downloadedEnml.exists();
            boolean isEnmlCached = isEnmlCached(noteGuid, isLinked);
            log.debug("fileExists ? " + fileExists + ", isEnmlCached? " + isEnmlCached);
            if(enmlSyncCandidate.equals("r")) {
                if ((!fileExists || !isEnmlCached)) {
                    // The directory must exist before the sync writes content.enml into it.
                    getNotePath2(noteGuid, isLinked, true);

                    boolean success = false;
                    if(isLinked) {
                        success = downloadLinkedNote(noteGuid);
                    } else {
                        success = syncNote(noteGuid, false);
                    }

                    if(!success) {
                        throw new FileNotFoundException("Failed to download ENML for note, "
                                + "guid: " + noteGuid
                                + ", linked: " + isLinked);
                    }
                }
            }

            return path;
        }

        /**
         * Renders the cached ENML into an HTML file in the note directory and returns its absolute
         * path, reusing an existing file with the same name. The name encodes the hash-reference
         * list and the scaled flag. An empty list has toString "[]" with hashCode 2914, giving
         * note-v5-8-0-2914.html, or note-v5-8-0-2914scaled.html when scaled. Everything runs under
         * the note's edit lock, and failures delete the partial file and surface as an
         * IOException.
         */
        private String generateNoteHtml(String noteGuid, boolean isLinkedNote, List<String> hashRefs,
                                        boolean scaled, boolean altHeader, ArrayList<String> unCachedResourceHashes) throws IOException {
            Context context = Evernote.getAppContext();

            try {
                EditLockManager.getInstance().lockEditing(noteGuid);

                if(hashRefs == null) {
                    hashRefs = new ArrayList<String>();
                }
                String baseHtmlFile = "note-v5-8-0-" + Integer.toString(hashRefs.toString().hashCode()) + (scaled? "scaled" : "") + ".html";
                String path = getNotePath2(noteGuid, isLinkedNote, false);

                File htmlFile = new File(path, baseHtmlFile);
                // When this exact name is missing, every older HTML file in the directory is
                // deleted first, including other hash lists and the scaled or unscaled twin.
                if(!htmlFile.exists()) {
                    File directory = new File(path);
                    if(directory.exists()) {
                        final Pattern pattern = Pattern.compile(noteHtmlPattern);
                        File[] files = directory.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return pattern.matcher(name).find();
                            }
                        });

                        if (files != null) {
                            for (File f : files) {
                                if (f != null) {
                                    log.debug("deleting old version file=" + f.getName());
                                    f.delete();
                                }
                            }
                        }
                    }

                    // deleteStaleDraft is true, so a draft not backed by cached content or an edit
                    // session is removed and the main content.enml is used.
                    File enmlFile = new File(getEnmlPath(noteGuid, isLinkedNote, false, true));
                    if(!enmlFile.isFile() || !enmlFile.canRead()) {
                        throw new FileNotFoundException("ENML file at: "
                                + enmlFile
                                + " does not exist.");
                    }

                    // Resources are read straight from the database, from linked_resources or
                    // resources depending on the note's kind, and handed to the resource store
                    // that the renderer draws from.
                    SQLiteOpenHelper helper = account.getDatabaseHelper();
                    List<Resource> resources = new ArrayList<Resource>();
                    Cursor cursor = null;
                    if(isLinkedNote) {
                        cursor = helper.getWritableDatabase().query(
                                "linked_resources",
                                null,
                                "note_guid= ?",
                                new String[] {noteGuid},
                                null, null, null);
                    } else {
                        cursor = helper.getWritableDatabase().query(
                                "resources",
                                null,
                                "note_guid=?",
                                new String[]{noteGuid},
                                null, null, null);
                    }

                    if(cursor != null)
                        try {
                            if(cursor.moveToFirst()) {
                                while(!cursor.isAfterLast()) {
                                    resources.add(new Resource(cursor, isLinkedNote));
                                    cursor.moveToNext();
                                }
                            }
                        } finally {
                            cursor.close();
                        }

                    Writer appendedFileWriter = null;
                    try {
                        int initialBufferSize = 0x10000;
                        BaseXmlParser baseXmlParser = new BaseXmlParser();
                        NoteRenderer noteRenderer = null;
                        if(scaled) {
                            noteRenderer = new ScaledNoteRenderer(new ResourceStoreImpl(context, resources, isLinkedNote, account), new ThumbnailUrls(context), previewSize);
                        } else {
                            noteRenderer = new DefaultNoteRenderer(new ResourceStoreImpl(context, resources, isLinkedNote, account), new ThumbnailUrls(context));
                        }
                        // The writer buffer is 1.3 times the ENML size, capped at 65536 bytes. A
                        // 10000-byte ENML gives 13000 and a 100000-byte one keeps 65536. An empty
                        // file also keeps 65536, because zero is excluded.
                        int theoreticalHtmlSize = (int) (enmlFile.length() * 1.3F);
                        if(theoreticalHtmlSize < initialBufferSize && theoreticalHtmlSize != 0) {
                            initialBufferSize = theoreticalHtmlSize;
                        }

                        appendedFileWriter = new BufferedWriter(new FileWriter(htmlFile), initialBufferSize);
                        // The alternate header is used for the caching-replacement URI codes; both
                        // headers are read from raw app resources.
                        if(!altHeader) {
                            appendedFileWriter.append(SystemUtils.readRawResource(context, R.raw.note_view_html_header));
                        } else {
                            appendedFileWriter.append(SystemUtils.readRawResource(context, R.raw.note_view_html_header_alt));
                        }

                        // Hash references are applied to the ENML before rendering, and only when
                        // the list is non-empty.
                        if(hashRefs.size() > 0) {
                            baseXmlParser.applyResourceHashes(enmlFile, hashRefs);
                        }

                        baseXmlParser.renderToWriter(enmlFile, noteRenderer, appendedFileWriter);
                        // The renderer reports hashes it needed but found uncached. openFile
                        // passes them on to downloadDraftResources; the linked-note call passes
                        // null and collects nothing.
                        if(unCachedResourceHashes != null) {
                            unCachedResourceHashes.addAll(noteRenderer.getResourceHashes());
                        }

                        appendedFileWriter.append("</body></html>");

                        appendedFileWriter.flush();
                        appendedFileWriter.close();
                    } catch(Exception e) {
                        log.error("getHTMLNote()::error in generating HTML file", e);
                        htmlFile.delete();
                        throw new IOException();
                    } finally {
                        try {
                            if(appendedFileWriter != null) {
                                appendedFileWriter.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                return htmlFile.getAbsolutePath();
            } finally {
                EditLockManager.getInstance().unlockEditing2(noteGuid);
            }
        }

        /**
         * Main content.enml path with no draft check. syncNoteContent always writes here, so a
         * download never overwrites a draft copy.
         */
        private String getContentEnmlPath(String noteGuid, boolean isLinkedNote, boolean contentSyncCandidate)
                throws FileNotFoundException {

            return getNotePath2(noteGuid, isLinkedNote, contentSyncCandidate) + "/" + "content.enml";
        }

        /**
         * Notes directory for the account type, with a linked subfolder for linked notes, for
         * example <resource dir>/linked/notes. It is created only when the flag is set.
         */
        @NonNull
        private String getNotesDirectory(int accountType, boolean isLinkedNote, boolean contentSyncCandidate2)
                throws FileNotFoundException {

            String enmlSyncCandidate = ServiceLocator.file().getResourceDirectory(accountType, false)
                    + (isLinkedNote? "/linked" : "") + "/notes";

            if(contentSyncCandidate2) {
                File fileChecker = new File(enmlSyncCandidate);
                if(!fileChecker.isDirectory()) {
                    log.info("Making notes directory " + fileChecker);
                    fileChecker.mkdirs();
                }
            }

            return enmlSyncCandidate;
        }

        /**
         * Builds an SQL IN list of ? placeholders: three values give (?,?,?), one gives (?) and
         * none gives ().
         */
        private String buildInPlaceholders(List<String> whereVals) {
            final int len = whereVals.size();
            final StringBuilder sb = new StringBuilder();
            sb.append('(');
            if (len > 0) {
                sb.append('?');
            }

            for (int i = 1; i < len; ++i) {
                sb.append(",?");
            }
            sb.append(')');

            return sb.toString();
        }

        /**
         * Rejects URI segments that could leave the note directory once joined into a path: null,
         * empty, ".", "..", or anything containing a slash, a backslash or NUL. Rejected input
         * becomes FileNotFoundException; for example, "../x" fails and "ab12" passes.
         */
        private static String requireFileNameSegment(String segment) throws FileNotFoundException {
            if(segment == null || segment.isEmpty() || segment.equals(".") || segment.equals("..")
                    || segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0 || segment.indexOf('\0') >= 0) {
                throw new FileNotFoundException("Invalid path segment: " + segment);
            }
            return segment;
        }

        /**
         * Reads the cached flag of the note row from notes or linked_notes; a missing row counts
         * as not cached.
         */
        private boolean isEnmlCached(String noteGuid, boolean isLinkedNote) throws IOException {
            boolean isEnmlFileCached = false;

            Cursor cursor = null;
            try {
                SQLiteOpenHelper helper = account.getDatabaseHelper();

                if(isLinkedNote) {
                    cursor = AbstractQueryBuilder.from("linked_notes")
                            .setProjection("cached")
                            .setSelection("guid=?")
                            .setSelectionArgs(noteGuid)
                            .queryCursor(helper.getWritableDatabase());
                } else {
                    cursor = AbstractQueryBuilder.from("notes")
                            .setProjection("cached")
                            .setSelection("guid=?")
                            .setSelectionArgs(noteGuid)
                            .queryCursor(helper.getWritableDatabase());
                }

                if(cursor != null && cursor.moveToFirst()) {
                    isEnmlFileCached = cursor.getInt(0) > 0;
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            return isEnmlFileCached;
        }

        /**
         * Upserts a snippet row keyed by note guid: it tries an update first and inserts with usn
         * 0 only when no row changed. A null snippet is ignored, while an empty one is stored.
         */
        private void storeSnippet(String noteGuid, boolean isLinkedNote, String snippet) {
            if(snippet == null) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("snippet", snippet);

            WriteHelper writeHelper = account.getSyncClock();
            Uri snippetsUri = ScannableUris.NotebookSnippets.snippetsUri;
            long id = writeHelper.update(snippetsUri, values,
                    "note_guid=?",
                    new String[]{noteGuid});

            if(id == 0) {
                values.put("note_guid", noteGuid);
                values.put("usn", 0);
                account.getSyncClock().insert(snippetsUri, values);
            }
        }

        private void storeSnippets(Map<String, String> resultMap, boolean isLinkedNote) {
            if(resultMap == null) {
                return;
            }

            String snippet = null;
            for(Map.Entry<String, String> entry : resultMap.entrySet()) {
                // Null values become empty strings, so every guid the server answered for gets a
                // snippet row.
                snippet = entry.getValue() == null ? "" : entry.getValue();
                storeSnippet(entry.getKey(), isLinkedNote, snippet);

                log.debug("Downloaded snippets for " + (isLinkedNote? "linked " : "") + "guid=" + entry.getKey());
            }
        }

        @Override
        public String getResourcePath(String noteGuid, String hash, boolean isLinkedNote, boolean create) throws FileNotFoundException {
            // Main-directory path for a hash, for example the note directory plus /ab12.dat, with
            // no draft check.
            return getNotePath2(noteGuid, isLinkedNote, create) + "/" + getResourceFileName(hash);
        }

        @Override
        public InputStream openContentStream(String noteGuid, boolean isLinkedNote) throws IOException {
            // Read mode downloads the note first when its file is missing or uncached. The caller
            // owns the returned stream and must close it.
            String enmlPath = ensureEnmlFile("r", noteGuid, isLinkedNote);
            return new FileInputStream(enmlPath);
        }

        /**
         * Flags an own-note resource row cached directly in the resources table, adding an ink
         * signature computed from the file at fileName when that applies. A change notification
         * goes out only if a row changed and this account is the current one. Notification 6 is
         * cancelled whenever the database could be opened.
         */
        @Override
        public void markResourceCached(String resourceGuid, String fileName, String mime) {
            SQLiteDatabase database = null;
            try {
                database = account.getDatabaseHelper().getWritableDatabase();
            } catch(IOException e) {
                log.error("failed to get database", e);
                return;
            }

            ContentValues values = new ContentValues();
            final boolean cached = true;
            values.put("cached", cached);
            ProviderUtils.addInkSignatureIfApplicable(values, account, fileName, mime, false);

            int count = database.update("resources",
                    values, "guid=?", new String[]{resourceGuid});

            Context context = Evernote.getAppContext();
            if(count > 0 && account.equals(ServiceLocator.accountManager().getCurrentAccount())) {
                context.getContentResolver().notifyChange(ScannableUris.Resources2.uri, null);
            }
            NotificationUtil.cancelNotification(context, 6);
        }

        @Override
        @WorkerThread
        public void downloadNote(Context context, String noteGuid, String localNotebookGuid,
                                 boolean isLinkedNote) throws Exception {
            NoteStoreCache connection = null;
            if(isLinkedNote) {
                ProviderQueries.UriQueryBuilder linkedNoteQueryBuilder =
                        ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                                .setProjection(SyncService.LINKED_NOTEBOOK_COLUMNS);

                // Without a local notebook guid, the linked notebook is found through the note's
                // row in linked_notes; otherwise it is found by that guid directly.
                if(localNotebookGuid == null) {
                    linkedNoteQueryBuilder
                            .setSelection("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                            .setSelectionArgs(noteGuid);
                } else {
                    linkedNoteQueryBuilder
                            .whereEquals("guid", localNotebookGuid);
                }

                LinkedNotebook linkedNotebook = linkedNoteQueryBuilder.buildFor(account)
                        .first(SyncService.LINKED_NOTEBOOK_CONVERTER)
                        .orNull();

                // An unknown linked notebook fails with the localized unknown-notebook message.
                if(linkedNotebook == null) {
                    throw new Exception(context.getString(R.string.unknown_notebook_name));
                }

                try {
                    EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);
                    BaseSession evernoteLinkedSession = evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                    connection = evernoteLinkedSession.getSyncConnection();

                    Note note = evernoteLinkedSession.getNote(connection, noteGuid, false, false, false, false);
                    NotebookRestrictions restrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(account, linkedNotebook.getGuid()).blockingGet();

                    List<Note> notes = new ArrayList<Note>();
                    notes.add(note);

                    LocalNoteStore.addLinkedNotes2(account, notes, localNotebookGuid, evernoteLinkedSession,
                            restrictions, true);
                    log.debug("Downloaded linked note: " + noteGuid);
                } catch(Exception e) {
                    log.error("downloadLinkedNote::Failed to download linked note, guid: " + noteGuid, e);
                    throw e;
                } finally {
                    if(connection != null) {
                        connection.release();
                    }
                }
            } else {
                // paused records whether a pause intent was sent, so a resume is sent only to
                // balance one.
                boolean paused = false;
                try {
                    paused = SearchUtils.isOfflineSearchEnabled();
                    if(paused) {
                        Intent intent = new Intent("com.obnevio.scannable.action.PAUSE_SEARCH_INDEXING");
                        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                        EvernoteService.enqueueIntent(intent);
                    }

                    EvernoteSession evernoteSession = EvernoteService.getSession2(context, account.getAccountInfo());
                    connection = evernoteSession.getSyncConnection();

                    Note note = evernoteSession.getNote(connection, noteGuid, false, false, false, false);

                    LocalNoteStore.addNote2(account, note, false, false, evernoteSession, connection);
                    log.debug("Downloaded note: " + noteGuid);
                } catch(Exception e) {
                    log.error("Failed to download note, guid: " + noteGuid, e);
                    throw e;
                } finally {
                    if(connection != null) {
                        connection.release();
                    }

                    if(paused) {
                        Intent intent = new Intent("com.obnevio.scannable.action.RESUME_SEARCH_INDEXING");
                        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                        EvernoteService.enqueueIntent(intent);
                    }
                }
            }
        }

        @Override
        public String fetchSnippet(String noteGuid, boolean isLinkedNote) {
            // Takes the snippet from the account's search helper and stores it when non-null; the
            // value is returned either way.
            String snippet = account.getSearchHelper().getSnippet(noteGuid, isLinkedNote);

            if(snippet != null) {
                storeSnippet(noteGuid, isLinkedNote, snippet);
            }

            return snippet;
        }

        /**
         * Downloads the ENML body of the note under the cursor into content.enml, unless the row
         * is flagged cached and the file exists. The body goes to a timestamped temp file in the
         * reco directory, is synced and is renamed over the old file. Then the note row is flagged
         * cached, its offline-search entry is dropped, its snippet is refreshed and a ContentDone
         * event is sent. The note's edit lock is held throughout.
         */
        @Override
        public void syncNoteContent(Cursor cursor, BaseSession evernoteSession, String notebookGuid,
                                    String sourceName, int maxTasks) throws Exception {
            String guid = cursor.getString(0);
            // Linked status is decided by a non-empty notebookGuid, so both null and "" mean an
            // own note.
            boolean isLinkedNote = !TextUtils.isEmpty(notebookGuid);
            FileOutputStream resourceFileOut = null;
            File tmpFile = null;
            try {
                EditLockManager.getInstance().lockEditing(guid);
                String contentEnmlPath = getContentEnmlPath(guid, isLinkedNote, true);
                File contentEnmlFile = new File(contentEnmlPath);

                // Cached with the file present returns early; cached with the file missing falls
                // through and downloads again. The finally block still unlocks in both cases.
                if(cursor.getInt(2) == 1) {
                    if(contentEnmlFile.exists()) {
                        EvernoteProvider.log.debug("Content file is cached: " + guid);
                        return;
                    } else {
                        EvernoteProvider.log.debug("Content marked as cached, but file missing: " + guid);
                    }
                }

                String title = cursor.getString(4);
                int usn = cursor.getInt(1);
                int currentLength = cursor.getInt(3);
                // Task dates at indexes 5 to 7 build a Reminder, which is refreshed after the
                // download if it is scheduled.
                Reminder reminder = new Reminder(cursor.getLong(5), cursor.getLong(6), cursor.getLong(7));

                EvernoteProvider.log.debug("Syncing "
                        + (isLinkedNote? "linked " : "")
                        + "note content: " + guid
                        + " of length: " + currentLength);

                NoteFileCache.initialize();
                // The temp name is tmp_enml_ followed by the current time in milliseconds.
                String tempPath = ServiceLocator.file().getRecoDirectory(userId.getAccountType())
                        + "/" + "tmp_enml_" + System.currentTimeMillis();

                tmpFile = new File(tempPath);

                resourceFileOut = new FileOutputStream(tmpFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(resourceFileOut);
                evernoteSession.readNoteContent(guid, bufferedOutputStream);

                bufferedOutputStream.flush();
                resourceFileOut.getFD().sync();
                resourceFileOut.close();
                resourceFileOut = null;

                // The old file is deleted before the rename; the log records whether that delete
                // succeeded.
                EvernoteProvider.log.info("Deleted old content:" + contentEnmlFile.delete());
                // A failed rename throws while tmpFile is still set, so the outer finally deletes
                // the temp file.
                if(!tmpFile.renameTo(contentEnmlFile)) {
                    throw new IOException("Failed to rename temp to final file");
                }

                // Only set when the notebook guid had to be looked up; linked notes leave it null
                String notebookGuidToUnlock = null;
                // Lock order is the edit lock first and then the notebook lock, which covers the
                // row update, the index removal, the snippet and the event.
                try {
                    if (notebookGuid != null) {
                        UpdateGuidFetcher.getInstance().lock2(notebookGuid);
                    } else {
                        notebookGuidToUnlock = account.getSearchHelper().getNotebookGuid(guid, false);
                        UpdateGuidFetcher.getInstance().lock2(notebookGuidToUnlock);
                    }

                    ContentValues values = new ContentValues();
                    values.put("cached", true);

                    Uri targetUri = isLinkedNote
                            ? ScannableUris.LinkedNotes.linkedNotesUri
                            : ScannableUris.Notes.notesUri;
                    account.getSyncClock().update(targetUri, values,
                            "guid=?",
                            new String[]{guid});
                    // The title row that the index pass gave the uncached note goes, so the next
                    // pass indexes it again with its body.
                    OfflineSearchQueries.deleteNote2(account, guid);

                    fetchSnippet(guid, isLinkedNote);
                    EvernoteProvider.log.debug("Download content: wrote content file: " + contentEnmlFile.getPath());

                    // Progress is the cursor position plus one over the row count, so row 0 of 5
                    // reports 1 of 5. The linked notebook guid is sent only for linked notes.
                    SyncService.sendEvent(new MessagesModule.ContentDone(account, guid, usn,
                            cursor.getPosition() + 1, cursor.getCount(), title, notebookGuidToUnlock,
                            sourceName, isLinkedNote ? notebookGuid : null, maxTasks), true);
                } finally {
                    // Cleared because the file was already renamed, so the outer finally does not
                    // try to delete the final content.
                    tmpFile = null;
                    if(notebookGuid != null) {
                        UpdateGuidFetcher.getInstance().unlock(notebookGuid);
                    } else if(notebookGuidToUnlock != null) {
                        UpdateGuidFetcher.getInstance().unlock(notebookGuidToUnlock);
                    }
                }

                // Runs after the notebook lock is released; only a scheduled reminder is
                // refreshed.
                if(reminder.isScheduled()) {
                    NotificationUtil.updateReminder(account, guid, null, reminder.time);
                }

                // Indexing restarts so the new body gets indexed.
                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
            } catch(Exception e) {
                // Revoked access to a linked notebook requests a sync; other errors are only
                // logged. All of them are rethrown.
                if(isLinkedNote) {
                    if(SyncService.isNotebookAccessRevoked(e)) {
                        EvernoteProvider.log.warn("Linked notebook, " + notebookGuid + " is no longer shared", e);
                        SyncService.requestSync(Evernote.getAppContext(), null, "linked notebook revoked(2)," + NoteFileCache.class.getName());
                    } else {
                        EvernoteProvider.log.warn("Error reading linked note content", e);
                    }
                } else {
                    EvernoteProvider.log.warn("Error reading note content", e);
                }
                throw e;
            } finally {
                EditLockManager.getInstance().unlockEditing2(guid);
                // resourceFileOut is non-null only if the download failed before the stream was
                // closed.
                if(resourceFileOut != null) {
                    resourceFileOut.close();
                }
                if(tmpFile != null) {
                    FileUtils2.deleteFileQuietly(tmpFile);
                }
            }
        }

        /**
         * Refreshes a linked note from its notebook's session, then its content, and returns true
         * on success. Local metadata is rewritten only when the server USN is higher, for example
         * 120 against a local 118, while the content sync through applyNoteRecord runs every time.
         * It returns false when the note has no linked notebook or anything throws. On failure,
         * revoked access requests a sync; anything else sends an ordered SYNC_ERROR broadcast with
         * the exception class and message.
         */
        @Override
        public boolean downloadLinkedNote(String noteGuid) {
            Context context = Evernote.getAppContext();
            NoteStoreCache connection = null;
            LinkedNotebook linkedNotebook = null;
            try {
                EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);

                com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
                linkedNotebook = writeableDatabaseSupplier.findNotebookForLinkedNote(noteGuid);
                if(linkedNotebook == null) {
                    EvernoteProvider.log.debug("Null linked notebook for note: " + noteGuid);
                    return false;
                }

                BaseSession evernoteLinkedSession = evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                connection = evernoteLinkedSession.getSyncConnection();

                Note note = evernoteLinkedSession.getNote(connection, noteGuid, false,
                        false, false, false);
                NotebookRestrictions restrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(account, linkedNotebook.getGuid()).blockingGet();

                if(note.getUpdateSequenceNum() > account.getSearchHelper().getUsn(noteGuid, true)) {
                    LocalNoteStore.updateLinkedNote(context, account, noteGuid, note,
                            false, false, linkedNotebook.getGuid(),
                            evernoteLinkedSession, restrictions, 0, false);
                }

                EvernoteProvider.log.debug("Updated linked note: " + noteGuid);
                applyNoteRecord(noteGuid, note.isActive(), linkedNotebook);
                return true;
            } catch(Exception e) {
                EvernoteProvider.log.error("downloadLinkedNote::Failed to download linked note, guid: " + noteGuid, e);
                EvernoteProvider.log.info("Linked notebook, " +
                        (linkedNotebook == null ? null : linkedNotebook.getGuid()) + " is no longer shared.", e);

                if(SyncService.isNotebookAccessRevoked(e)) {
                    SyncService.requestSync(Evernote.getAppContext(), null, "linked notebook revoked," + EvernoteProvider.class.getName());
                } else {
                    Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                    intent.putExtra("type", e.getClass().getName());
                    intent.putExtra("message", e.getMessage());
                    ScannableIntentKt.sendScannableOrderedBroadcast(context, intent);
                }

                return false;
            } finally {
                if(connection != null) {
                    connection.release();
                }
            }
        }

        /**
         * Loads the linked note row with noteColumns, from the notes URI chosen by the inverse of
         * isActive and the linked flag true. It then passes that row, with a fresh linked session,
         * to syncNoteContent. No matching row means nothing to do.
         */
        @Override
        public void applyNoteRecord(String noteGuid, boolean isActive, LinkedNotebook linkedNotebook) throws Exception {
            com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
            Cursor cursor = writeableDatabaseSupplier.query(
                    ScannableUris.getNotesUri(!isActive, true), noteColumns,
                    "guid=?", new String[]{noteGuid},
                    null);

            if(cursor == null) {
                return;
            }

            try {
                if(cursor.moveToFirst()) {
                    Context context = Evernote.getAppContext();
                    EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);
                    BaseSession evernoteLinkedSession = evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                    syncNoteContentFromCursor(cursor, evernoteLinkedSession, linkedNotebook.getGuid());
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Writes a linked resource's recognition data straight to filePath, without a temp file or
         * a lock. A missing resource row or a failed lookup returns quietly. An unknown linked
         * notebook throws IOException, and fetch errors are logged and rethrown after the stream
         * and connection are closed.
         */
        @Override
        public void downloadLinkedRecoData2(String noteGuid, String resourceHash, String filePath)
                throws Exception {

            log.debug("downloadLinkedRecoData()::noteGuid=" + noteGuid + "::file=" + filePath);
            Context context = Evernote.getAppContext();
            NoteFileCache.initialize();

            Cursor cursor = null;
            String resourceGuid = null;
            try {
                com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
                cursor = writeableDatabaseSupplier.query(ScannableUris.LinkedResources.uri,
                        new String[]{
                                "guid"
                        },
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash},
                        null
                );

                if(cursor != null && cursor.moveToFirst()) {
                    resourceGuid = cursor.getString(0);
                }
            } catch(Exception e) {
                // a failed lookup is treated like a missing resource
                resourceGuid = null;
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            if(resourceGuid == null) {
                return;
            }

            EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);

            com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
            LinkedNotebook linkedNotebook = writeableDatabaseSupplier.findNotebookForLinkedNote(noteGuid);
            if(linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }

            NoteStoreCache connection = null;
            FileOutputStream resourceFileOut = null;
            try {
                getNotePath2(noteGuid, true, true);

                resourceFileOut = new FileOutputStream(filePath);

                BaseSession evernoteLinkedSession = evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                connection = evernoteLinkedSession.getSyncConnection();

                byte[] body = evernoteLinkedSession.getResourceRecognition(connection, resourceGuid);
                resourceFileOut.write(body);

                log.info("downloadedLinkedRecoData()::" + filePath);

            } catch(Exception e) {
                log.error("Linked notebook, " + linkedNotebook.getGuid()+ " is no longer shared.", e);
                throw e;
            } finally {
                if(connection != null) {
                    connection.release();
                }
                if(resourceFileOut != null) {
                    resourceFileOut.close();
                }
            }
        }

        /**
         * Asks the linked notebook's note store for the snippets of all given guids in one call
         * and stores the answers as linked snippets. The connection is released before storing,
         * and the server's map is returned unchanged.
         */
        @Override
        public Map<String, String> fetchLinkedSnippets(LinkedNotebook linkedNotebook,
                                                       List<String> guids) throws Exception {

            Context context = Evernote.getAppContext();

            EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);
            BaseSession baseSession = evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
            ThriftClientHolder connectionHolder = baseSession.getSyncConnection();

            Map<String, String> resultMap;
            try {
                resultMap = ((NoteStoreClient) connectionHolder.getClient()).getNoteSnippets(
                        baseSession.getAuthenticationToken(), guids,
                        200);
            } finally {
                connectionHolder.release();
            }

            storeSnippets(resultMap, true);
            return resultMap;
        }

        /**
         * Refreshes an own note. Metadata is rewritten only when the server USN is above the local
         * one; content is then synced and, if asked, own-note images start downloading without
         * waiting. Search indexing is paused while offline search is enabled and resumed in
         * finally. Returns false on any failure: a SessionNoteClient session fails silently,
         * otherwise an existing local note row triggers SyncService.handleSyncError and an ordered
         * SYNC_ERROR broadcast.
         */
        @Override
        public boolean syncNote(String noteGuid, boolean downloadImages) {
            Context context = Evernote.getAppContext();
            NoteStoreCache connection = null;
            BaseSession baseSession = null;
            boolean paused = false;
            try {
                paused = SearchUtils.isOfflineSearchEnabled();
                if(paused) {
                    Intent intent = new Intent("com.obnevio.scannable.action.PAUSE_SEARCH_INDEXING");
                    ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                    EvernoteService.enqueueIntent(intent);
                }

                baseSession = PermissionsHelper.getSession(noteGuid, account);
                connection = baseSession.getSyncConnection();

                Note note = baseSession.getNote(connection, noteGuid, false, false, false, false);
                if(note.getUpdateSequenceNum() > account.getSearchHelper().getNoteUsn(noteGuid)) {
                    LocalNoteStore.updateNote2(context, account, noteGuid, note, false, false,
                            true, baseSession, connection, 0, false);
                    EvernoteProvider.log.debug("Updated note: " + noteGuid);
                }

                processNoteRecord(noteGuid, note.isActive(), baseSession);
                if(downloadImages) {
                    // The empty mime filter selects every resource of the note.
                    downloadLinkedImageResources(noteGuid, "", false);
                }
                return true;
            } catch(Exception e) {
                EvernoteProvider.log.error("Failed to download note, guid: " + noteGuid, e);

                if(baseSession instanceof SessionNoteClient) {
                    return false;
                }

                Cursor cursor = null;
                try {
                    com.evernote.provider.NoteQueryHelper writeableSupplier = account.getTagProvider();
                    cursor = writeableSupplier.query(ScannableUris.Notes.notesUri,
                            null,
                            "guid =? ",
                            new String[]{noteGuid},
                            null
                    );

                    // The error is reported only when the note is in the own notes table.
                    if(cursor != null && cursor.moveToFirst()) {
                        SyncService.handleSyncError(context, account, e);
                        Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                        intent.putExtra("type", e.getClass().getName());
                        intent.putExtra("message", e.getMessage());
                        ScannableIntentKt.sendScannableOrderedBroadcast(context, intent);
                    }
                } catch(Exception e2) {
                    EvernoteProvider.log.error("couldn't double check note type on auth error", e2);
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }

                return false;
            } finally {
                if(connection != null) {
                    connection.release();
                }

                if(paused) {
                    Intent intent = new Intent("com.obnevio.scannable.action.RESUME_SEARCH_INDEXING");
                    ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                    EvernoteService.enqueueIntent(intent);
                }
            }
        }

        /**
         * Own-note counterpart of applyNoteRecord. It queries the note row through the notes URI
         * with the guid appended and syncs its content with the given session, all under the
         * note's edit lock. A null notebook guid makes syncNoteContent treat it as an own note.
         */
        @Override
        public void processNoteRecord(String noteGuid, boolean isActive, final BaseSession session) throws Exception {
            try {
                EditLockManager.getInstance().lockEditing(noteGuid);
                com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
                Uri uri = ScannableUris.getNotesUri(!isActive, false);
                Uri urix = Uri.withAppendedPath(uri, noteGuid);

                Cursor cursor = writeableDatabaseSupplier.query(urix,
                        noteColumns,
                        "guid=?",
                        new String[]{noteGuid},
                        null
                );

                if(cursor == null) {
                    return;
                }

                try {
                    if(cursor.moveToFirst()) {
                        syncNoteContentFromCursor(cursor, session, null);
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                EditLockManager.getInstance().unlockEditing2(noteGuid);
            }
        }

        /**
         * Fetches the recognition-type payload of an own resource into a temp file, choosing the
         * payload by the resource's has_recognition value. It then flags reco_cached and moves the
         * file to destination under the note's edit lock. Missing rows and types that need no
         * download return early without touching destination.
         */
        @Override
        public void downloadRecoData2(Context context, String noteGuid,
                                      String resourceHash, final File destination) throws Exception {

            EvernoteProvider.log.debug("downloadRecoData()::noteGuid=" + noteGuid + "::destination=" + destination);
            NoteFileCache.initialize();

            Cursor cursor = null;
            String resourceGuid = null;
            ResourceType resourceType = ResourceType.NONE;
            try {
                com.evernote.provider.NoteQueryHelper writeableDatabaseSupplier = account.getTagProvider();
                cursor = writeableDatabaseSupplier.query(ScannableUris.Resources2.uri,
                        new String[] {
                                "guid",
                                "mime",
                                "has_recognition",
                                "length"
                        },
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash},
                        null
                );

                if (cursor != null && cursor.moveToFirst()) {
                    resourceGuid = cursor.getString(0);
                    // The has_recognition column is turned into a ResourceType, which picks the
                    // server call made below.
                    resourceType = ResourceType.Companion.fromValue(cursor.getInt(2));
                }
            } catch(Exception e) {
                // a failed lookup keeps whatever was read so far
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            if(resourceGuid == null) {
                return;
            }

            // NONE is always skipped; alternate data and document search text are skipped while
            // offline search is off.
            if(resourceType == ResourceType.NONE ||
                    ((resourceType == ResourceType.ALTERNATE_DATA
                      || resourceType == ResourceType.DOCUMENT_SEARCH_STRING)
                     && !SearchUtils.isOfflineSearchEnabled()) ) {
                EvernoteProvider.log.debug("downloadRecoData()::skipping this res");
                return;
            }

            // Document search text also needs the DOCUMENT_PDF_SEARCH premium feature for this
            // account.
            if(!ServiceLocator.features().isFeatureAllowedForAccount(
                    PremiumFeatureGate.PremiumFeature.DOCUMENT_PDF_SEARCH, account)
                    && resourceType == ResourceType.DOCUMENT_SEARCH_STRING) {
                EvernoteProvider.log.debug("downloadRecoData()::free user, skipping document search");
                return;
            }

            NoteStoreCache connection = null;
            boolean syncFailed = false;

            final File tempFile = AppHelper.createTempFile();

            FileOutputStream resourceFileOut = null;
            BufferedOutputStream resourceFileDataOut = null;
            try {
                // Creates the note directory so the final move into destination has a parent.
                getNotePath2(noteGuid, false, true);
                resourceFileOut = new FileOutputStream(tempFile);

                EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);

                BaseSession noteEvernoteSession = evernoteSession;
                // A single-note share uses its own session when one exists for this note;
                // otherwise the account session is used.
                BaseSession noteSession = evernoteSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                if (noteSession != null) {
                    noteEvernoteSession = noteSession;
                }

                connection = noteEvernoteSession.getSyncConnection();
                byte[] body;
                // Image recognition and search text arrive as byte arrays. Alternate data is
                // streamed through a buffer, which the finally block flushes before the sync.
                switch(resourceType) {
                    case IMAGE:
                        body = noteEvernoteSession.getResourceRecognition(connection, resourceGuid);
                        resourceFileOut.write(body);
                        break;
                    case DOCUMENT_SEARCH_STRING:
                        body = noteEvernoteSession.getResourceSearchText(
                                connection, resourceGuid);
                        resourceFileOut.write(body);
                        break;
                    case ALTERNATE_DATA:
                        resourceFileDataOut = new BufferedOutputStream(resourceFileOut);
                        noteEvernoteSession.readResourceAltData(resourceGuid, resourceFileDataOut);
                        break;
                    // Other types return here: the finally block closes the temp file without
                    // deleting it, and no move follows.
                    default:
                        return;
                }

                // reco_cached is set before the move below, which can still fail and delete
                // destination.
                ContentValues values = new ContentValues();
                values.put("reco_cached", true);
                account.getSyncClock().update(ScannableUris.Resources2.uri, values,
                        "guid =?",
                        new String[]{resourceGuid});

                EvernoteProvider.log.info("downloadedRecoData()::" + destination);
            } catch(Exception e) {
                EvernoteProvider.log.error("downloadRecoData()::error=", e);
                syncFailed = true;
                throw e;
            } finally {
                if(connection != null) {
                    connection.release();
                }
                if(resourceFileOut != null) {
                    if(resourceFileDataOut != null) {
                        resourceFileDataOut.flush();
                    }

                    // The temp file is synced and closed before the move, and it is deleted only
                    // when the download failed.
                    resourceFileOut.getFD().sync();
                    resourceFileOut.close();

                    if(syncFailed) {
                        FileUtils2.deleteFileQuietly(tempFile);
                    }
                }
            }

            // Move under the edit lock; on failure destination is deleted and the error is not
            // rethrown.
            try {
                EditLockManager.getInstance().lockEditing(noteGuid);
                FileUtils2.moveFile2(tempFile, destination);

            } catch (Exception e) {
                FileUtils2.deleteFileQuietly(destination);
            } finally {
                EditLockManager.getInstance().unlockEditing2(noteGuid);
            }
        }

        /**
         * Own-note counterpart of fetchLinkedSnippets, using the account session.
         */
        @Override
        public Map<String, String> fetchSnippets(List<String> guids) throws Exception {
            Context context = Evernote.getAppContext();

            EvernoteSession evernoteSession = EvernoteService.getSession2(context, userId);
            ThriftClientHolder connectionHolder = evernoteSession.getSyncConnection();

            Map<String, String> resultMap;
            try {
                resultMap = ((NoteStoreClient) connectionHolder.getClient()).getNoteSnippets(
                        evernoteSession.getAuthenticationToken(), guids,
                        200);
            } finally {
                connectionHolder.release();
            }

            storeSnippets(resultMap, false);
            return resultMap;
        }

        /**
         * Chooses between the draft and the main content.enml. The draft is returned when the note
         * content is cached or an edit session exists for the note. Otherwise, with
         * deleteStaleDraft, the whole draft directory is removed. Errors in this check are logged
         * and the main path is returned, for example .../abc/abc123/content.enml.
         */
        @Override
        @NonNull
        public String getEnmlPath(String noteGuid, boolean isLinkedNote, boolean create,
                                  boolean deleteStaleDraft) throws FileNotFoundException {
            String path = getNotePath2(noteGuid, isLinkedNote, create);

            File draftFile = new File(path + "/draft/" + "content.enml");

            if(draftFile.exists()) {
                try {
                    EditLockManager.getInstance().lockEditing(noteGuid);
                    boolean notecached = account.getSearchHelper().isContentCached(noteGuid, isLinkedNote);
                    boolean hasSession = EditLockManager.getInstance().hasSession(noteGuid);
                    if(notecached || hasSession) {
                        return path + "/draft/" + "content.enml";
                    }

                    // Removes the whole draft directory, draft resources included, not just the
                    // draft ENML.
                    if(deleteStaleDraft) {
                        FileUtils2.deleteFileOrDirectory(path + "/draft");
                    }

                } catch (Throwable e) {
                    log.error(e);

                } finally {
                    try {
                        EditLockManager.getInstance().unlockEditing2(noteGuid);
                    } catch(Throwable ex) {
                        log.error(ex);
                    }
                }
            }

            return path + "/" + "content.enml";
        }

        /**
         * The second parameter is passed to getNotePath2 as the linked flag and the third as its
         * create flag. When that flag is true the draft subdirectory is created too. Returns the
         * directory path, not a file path.
         */
        @Override
        public String getDraftPath(String noteGuid, boolean ensureNull, boolean scaled) throws FileNotFoundException {
            String path = getNotePath2(noteGuid, ensureNull, scaled);
            path += ("/draft");

            if(scaled) {
                File file = new File(path);
                if(!file.isDirectory()) {
                    file.mkdirs();
                }
            }

            return path;
        }

        /**
         * Every note file path derives from this one: the notes directory, then the first three
         * characters of the first argument (a note guid at each call here), then the whole
         * argument. For example, abcd1234 gives .../notes/abc/abcd1234. A value shorter than three
         * characters throws StringIndexOutOfBoundsException. With the create flag, the directories
         * are made and any mkdirs errors are only logged.
         */
        @Override
        @NonNull
        public String getNotePath2(String hash, boolean isLinkedNote, boolean contentSyncCandidate2)
                throws FileNotFoundException {

            String path = getNotesDirectory(userId.getAccountType(), isLinkedNote, contentSyncCandidate2)
                    + "/" + hash.substring(0, 3)
                    + "/" + hash;

            if(contentSyncCandidate2) {
                try {
                    File file = new File(path);
                    if(!file.isDirectory()) {
                        file.mkdirs();
                    }
                } catch(Exception e) {
                    log.info("getNotePath(): " + e.toString());
                }
            }

            return path;
        }

        /**
         * Resolves a content URI to a local file path by its ProviderUris.uriMatcher code. Mode
         * "r" downloads whatever is missing, while a mode containing "w" creates directories
         * instead. Segment 1 is the note or resource guid, and for per-hash codes segment 3 is the
         * hash. IOExceptions inside the switch are logged by the outer catch, a null path at the
         * end becomes FileNotFoundException, and unknown codes throw IllegalArgumentException.
         */
        @Override
        public String openFile(Uri uri, String mode) throws FileNotFoundException {
            int match = ProviderUris.uriMatcher.match(uri);
            Context context = Evernote.getAppContext();
            // Whether the mode contains "w"; it is passed on as the create flag for directories.
            boolean enforceFinalFile = mode.contains("w");
            String filePath = null;
            try {
                switch(match) {
                    // 1003 and 13007 return the raw ENML of an own note and a linked note
                    // respectively.
                    case 1003:
                    case 13007: {
                        boolean isLinked = (match == 13007);
                        List<String> paths = uri.getPathSegments();
                        String noteGuid = requireFileNameSegment(paths.get(1));
                        filePath = ensureEnmlFile(mode, noteGuid, isLinked);
                        break;
                    }

                    // Own-note HTML views: 1006 and 1007 render scaled and 1022 uses the alternate
                    // header. Segment 4, when present, lists hash references.
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1022: {
                        List<String> paths = uri.getPathSegments();
                        String noteGuid = requireFileNameSegment(paths.get(1));

                        ArrayList<String> hashRefs = null;
                        if(paths.size() > 4) {
                            String hashRefStrings = paths.get(4);
                            hashRefs = new ArrayList<String>();
                            // Segment 4 holds URL-encoded references separated by newlines. For
                            // example, a%2Fb, a newline, then c+d yields a/b and c d, because
                            // decoding turns + into a space.
                            String[] stringArray = hashRefStrings.split("\n");
                            for(String stringElement : stringArray) {
                                hashRefs.add(URLDecoder.decode(stringElement));
                            }
                        }

                        // deleteStaleDraft is true, so an unbacked draft is removed before
                        // rendering.
                        String path = getEnmlPath(noteGuid, false, enforceFinalFile, true);
                        File checkFile = new File(path);

                        if(mode.equals("r")) {
                            // Own ENML is synced when it is missing or uncached; images are
                            // handled in the step below.
                            if(!checkFile.exists() || !isEnmlCached(noteGuid, false)) {
                                getNotePath2(noteGuid, false, true);
                                if(!syncNote(noteGuid, false)) {
                                    throw new FileNotFoundException("Failed to download ENML for note, guid: " + noteGuid);
                                }
                            }
                        }

                        boolean scaled = (match == 1007 || match == 1006);
                        boolean isCachingReplacementCandidate = (match == 1022);

                        filePath = null;
                        try {
                            // Own images are fetched synchronously first so the renderer finds
                            // them. Any failure here or in rendering is logged and leaves filePath
                            // null.
                            downloadLinkedImageResources(noteGuid, "mime LIKE 'image/%'", true);

                            ArrayList<String> unCachedResourceHashes = new ArrayList<String>();
                            filePath = generateNoteHtml(noteGuid, false, hashRefs, scaled,
                                    isCachingReplacementCandidate, unCachedResourceHashes);

                            // Hashes the renderer still found missing are then queued
                            // asynchronously.
                            downloadDraftResources(noteGuid, unCachedResourceHashes);
                        } catch (Exception e) {
                            log.error(1004, e);
                        }

                        break;
                    }

                    // 1011 is an own resource addressed by note guid and hash. It prefers the
                    // draft copy, which is returned at once without any download check.
                    case 1011: {
                        String noteGuid = requireFileNameSegment(uri.getPathSegments().get(1));
                        String hash = requireFileNameSegment(uri.getPathSegments().get(3));
                        String notePath = getNotePath2(noteGuid, false, enforceFinalFile);
                        String fileName = getResourceFileName(hash);
                        if(new File(notePath + "/draft/" + fileName).exists()) {
                            filePath = notePath + "/draft/" + fileName;
                            break;
                        }
                        filePath = notePath + "/" + fileName;

                        if(mode.equals("r")) {
                            try {
                                downloadResourceByHash(noteGuid, hash, filePath);
                            } catch (Exception e) {
                                log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);

                                // An INVALID_AUTH account-limits error also posts the auth-error
                                // notification before the broadcast.
                                if(e instanceof AccountLimitsException
                                        && ((AccountLimitsException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, account);
                                }

                                Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ScannableIntentKt.sendScannableBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + filePath);
                            }
                        }
                        break;
                    }

                    // 5001 and 5002 are an own resource addressed by guid; a missing row gives a
                    // null path.
                    case 5001:
                    case 5002: {
                        String resourceGuid = uri.getPathSegments().get(1);
                        filePath = getResourcePathForGuid(resourceGuid, false, mode.contains("w"));
                        if(filePath == null) {
                            throw new FileNotFoundException("File is null");
                        }

                        if(mode.equals("r")) {
                            try {
                                downloadResourceByGuid(context, resourceGuid, filePath);
                            } catch (Exception e) {
                                log.error("Failed to download resource, guid: " + resourceGuid, e);

                                if(e instanceof AccountLimitsException
                                        && ((AccountLimitsException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, account);
                                }

                                Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ScannableIntentKt.sendScannableBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + filePath);
                            }
                        }
                        break;
                    }

                    // 5004 is an own resource rendered as an ink PNG. The note guid is looked up
                    // from the resource so the edit lock covers the right note.
                    case 5004: {
                        String resourceGuid = uri.getPathSegments().get(1);
                        String noteLocalGuid = NoteQueryHelper.getNoteGuid(account, resourceGuid, false);
                        filePath = getResourcePathForGuid(resourceGuid, false, enforceFinalFile);

                        if(mode.equals("r")) {
                            try {
                                downloadResourceByGuid(context, resourceGuid, filePath);
                            } catch (Exception e) {
                                log.error("Failed to download resource guid: " + resourceGuid, e);

                                if(e instanceof AccountLimitsException
                                        && ((AccountLimitsException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, account);
                                }

                                Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ScannableIntentKt.sendScannableOrderedBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + filePath);
                            }
                        }

                        // Only a non-null path is rendered, and the PNG path then replaces the
                        // resource path.
                        if(filePath != null) {
                            filePath = renderInkFile(noteLocalGuid, new File(filePath), filePath).getAbsolutePath();
                        }

                        break;
                    }

                    // 5005 is own recognition data, downloaded only when the file is absent.
                    case 5005: {
                        String noteGuid = requireFileNameSegment(uri.getPathSegments().get(1));
                        String hash = requireFileNameSegment(uri.getPathSegments().get(3));
                        String path2 = getNotePath2(noteGuid, false, enforceFinalFile);
                        path2 += "/" + getRecoFileName(hash);
                        filePath = path2;

                        if(mode.equals("r")) {
                            File recoFile = new File(filePath);
                            try {
                                if(!recoFile.exists()) {
                                    downloadRecoData2(context, noteGuid, hash, recoFile);
                                }
                            } catch (Exception e) {
                                log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                                // INVALID_AUTH only posts a notification and the path is still
                                // returned; every other error becomes FileNotFoundException.
                                if(!(e instanceof AccountLimitsException)
                                        || ((AccountLimitsException) e).getErrorCode() != ErrorCode.INVALID_AUTH) {
                                    throw new FileNotFoundException("File:" + filePath);
                                }
                                NotificationUtil.notifyAuthError(context, account);
                            }

                            // oversized files are only logged, the path is still returned
                            if(recoFile.length() >= 10485760L) {
                                log.info("Length of file=" + recoFile.length());
                            }
                        }

                        break;
                    }

                    // 13017 is a linked resource addressed by note guid and hash, using the draft
                    // copy first. Unlike 1011, the draft path also goes through the download
                    // check, which still writes into it when the row is neither cached nor dirty.
                    case 13017: {
                        String noteGuid = requireFileNameSegment(uri.getPathSegments().get(1));
                        String hash = requireFileNameSegment(uri.getPathSegments().get(3));
                        String path2 = getNotePath2(noteGuid, true, enforceFinalFile);
                        String fileName = getResourceFileName(hash);
                        if(new File(path2
                                + "/draft/" + fileName).exists()
                                ) {
                            filePath = path2 + "/draft/" + fileName;
                        } else {
                            filePath = path2 + "/" + fileName;
                        }
                        if(mode.equals("r")) {

                            try {
                                downloadLinkedResourceIfNeeded(noteGuid, hash, filePath);
                            } catch (Exception e) {
                                log.error("Failed to download linked resource, "
                                        + "noteguid: " + noteGuid
                                        + ", hash: " + hash, e);

                                if(e instanceof AccountLimitsException
                                        && ((AccountLimitsException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, account);
                                }

                                Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ScannableIntentKt.sendScannableBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + filePath);
                            }
                        }

                        break;
                    }

                    // 14001 and 14002 are a linked resource addressed by guid; a missing row gives
                    // a null path. Failures here send the broadcast without the auth notification.
                    case 14001:
                    case 14002: {
                        String resourceGuid2 = (String)uri.getPathSegments().get(1);
                        filePath = getResourcePathForGuid(resourceGuid2, true, mode.contains("w"));

                        if(filePath == null) {
                            throw new FileNotFoundException("File is null");
                        }

                        if(mode.equals("r")) {
                            try {
                                downloadResourceIfNeeded2(resourceGuid2, filePath);
                            } catch (Exception e) {
                                log.error("Failed to download linked resource, guid: " + resourceGuid2, e);
                                Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ScannableIntentKt.sendScannableBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + filePath);
                            }
                        }
                        break;
                    }

                    // 14003 is a linked resource rendered as an ink PNG, following the same steps
                    // as 5004.
                    case 14003: {
                        String resourceGuid3 = uri.getPathSegments().get(1);
                        String noteGuid9 = NoteQueryHelper.getNoteGuid(account, resourceGuid3, true);
                        filePath = getResourcePathForGuid(resourceGuid3, true, enforceFinalFile);

                        if(mode.equals("r")) {
                            try {
                                downloadResourceIfNeeded2(resourceGuid3, filePath);
                            } catch (Exception e) {
                                log.error("Failed to download resource guid: " + resourceGuid3, e);

                                if(e instanceof AccountLimitsException
                                        && ((AccountLimitsException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, account);
                                }

                                Intent intent = new Intent("com.obnevio.scannable.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ScannableIntentKt.sendScannableOrderedBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + filePath);
                            }
                        }

                        if(filePath != null) {
                            filePath = renderInkFile(noteGuid9, new File(filePath), filePath).getAbsolutePath();
                        }

                        break;
                    }

                    // 14004 is linked recognition data, with the same download and error rules as
                    // 5005.
                    case 14004: {
                        String noteGuid = requireFileNameSegment(uri.getPathSegments().get(1));
                        String hash = requireFileNameSegment(uri.getPathSegments().get(3));
                        String path2 = getNotePath2(noteGuid, true, enforceFinalFile);
                        filePath = path2 + "/" + getRecoFileName(hash);

                        if(mode.equals("r")) {
                            File recoFile = new File(filePath);
                            try {
                                if(!recoFile.exists()) {
                                    downloadLinkedRecoData2(noteGuid, hash, filePath);
                                }
                            } catch (Exception e) {
                                log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                                if(!(e instanceof AccountLimitsException)
                                        || ((AccountLimitsException) e).getErrorCode() != ErrorCode.INVALID_AUTH) {
                                    throw new FileNotFoundException("File:" + filePath);
                                }
                                NotificationUtil.notifyAuthError(context, account);
                            }

                            // oversized files are only logged, the path is still returned
                            if(recoFile.length() >= 10485760L) {
                                log.info("Length of file=" + recoFile.length());
                            }
                        }
                        break;
                    }

                    // Linked-note HTML views: 13010 and 13011 render scaled and 13025 uses the
                    // alternate header. Linked images download synchronously before rendering, and
                    // no list of uncached hashes is collected.
                    case 13008:
                    case 13009:
                    case 13010:
                    case 13011:
                    case 13025: {
                        List<String> paths2 = uri.getPathSegments();
                        String noteGuid2 = requireFileNameSegment(paths2.get(1));

                        ArrayList<String> hashRefs2 = null;
                        if(paths2.size() > 4) {
                            String hashRefStrings = paths2.get(4);
                            hashRefs2 = new ArrayList<String>();
                            String[] stringArray = hashRefStrings.split("\n");
                            for(String stringElement : stringArray) {
                                hashRefs2.add(URLDecoder.decode(stringElement));
                            }
                        }

                        String noteFilepath = getEnmlPath(noteGuid2, true, enforceFinalFile, true);
                        File noteFile = new File(noteFilepath);

                        if(mode.equals("r")) {
                            // Linked ENML is refreshed the same way, through downloadLinkedNote.
                            if(!noteFile.exists() || !isEnmlCached(noteGuid2, true)) {
                                getNotePath2(noteGuid2, true, true);
                                if(!downloadLinkedNote(noteGuid2)) {
                                    throw new FileNotFoundException("Failed to download ENML for linked note, "
                                            + "guid: " + noteGuid2);
                                }
                            }
                        }

                        boolean scaled2 = (match == 13011 || match == 13010);
                        boolean isCachingReplacementCandidate2 = (match == 13025);
                        try {
                            downloadNoteImages(noteGuid2, "mime LIKE 'image/%'");
                            filePath =  generateNoteHtml(noteGuid2, true, hashRefs2, scaled2, isCachingReplacementCandidate2, null);
                        } catch (Exception e) {
                            log.error("LINKED_NOTES_ID_CONTENT_HTML", e);
                            filePath = null;
                        }

                        break;
                    }

                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            } catch (IOException e) {
                log.error("Error getting file path", e);
            }

            if(filePath == null) {
                throw new FileNotFoundException("File is null");
            }

            return filePath;
        }

        /**
         * Returns the .recodata path only when the resource row exists with a non-zero
         * has_recognition and noteGuid is non-null; otherwise it returns null. It neither checks
         * the file nor downloads anything.
         */
        @Override
        @Nullable
        public String getRecognitionPath(String noteGuid, String resourceHash, boolean linkedNote, boolean create)
                throws FileNotFoundException {

            Cursor cursor = null;
            boolean hasReco = false;
            try {
                Uri uri = linkedNote? ScannableUris.LinkedResources.uri
                    : ScannableUris.Resources2.uri;
                com.evernote.provider.NoteQueryHelper databaseSupplier = account.getTagProvider();
                cursor = databaseSupplier.query(uri,
                        new String[]{
                                "has_recognition"
                        },
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash},
                        null
                );

                if(cursor != null && cursor.moveToFirst()) {
                    hasReco = cursor.getInt(0) != 0;
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            String path = null;

            if (noteGuid != null && hasReco) {
                path = getNotePath2(noteGuid, linkedNote, create) + "/" + getRecoFileName(resourceHash);
            }

            return path;
        }

        @Override
        public String getResourceFileName(String guid) {
            // Callers pass a resource hash here, so cached files are named <hash>.dat, for example
            // ab12.dat.
            return guid + ".dat";
        }

        /**
         * Uses the draft path whenever the note's draft directory exists, even if the file is not
         * in it. getResourcePathForGuid checks for the file itself instead.
         */
        @Override
        public String getResourceFile(String guid, String hash, boolean linked, boolean createDirectory)
                throws FileNotFoundException {
            String path = getNotePath2(guid, linked, createDirectory);
            String file = getResourceFileName(hash);
            File checkFile = new File(path + "/draft");
            if(checkFile.exists() && checkFile.isDirectory()) {
                path = path + "/draft/" + file;
            } else {
                path = path + "/" + file;
            }
            return path;
        }

        /**
         * Finds the resource row by appending the guid to the resources or linked resources URI,
         * then takes its note guid and hex hash. Returns the draft copy's path when that file
         * exists, the main path otherwise, and null when no row matches.
         */
        @Override
        public String getResourcePathForGuid(String guid, boolean linked, boolean createDirectory)
                throws FileNotFoundException {
            String note_guid = null;
            String hash = null;

            Cursor cursor = null;
            if(linked) {
                try {
                    Uri uri = Uri.parse(ScannableUris.LinkedResources.uri + "/" + guid);
                    com.evernote.provider.NoteQueryHelper databaseSupplier = account.getTagProvider();
                    cursor = databaseSupplier.query(uri,
                            linkedResourceColumns, null, null, null);
                    if(cursor != null && cursor.moveToFirst()) {
                        note_guid = cursor.getString(2);
                        hash = HashUtil.bytesToHex(cursor.getBlob(3));
                    }
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                try {
                    Uri uri = Uri.parse(ScannableUris.Resources2.uri + "/" + guid);
                    com.evernote.provider.NoteQueryHelper databaseSupplier = account.getTagProvider();
                    cursor = databaseSupplier.query(uri,
                            resourceColumns, null, null, null);
                    if(cursor != null && cursor.moveToFirst()) {
                        note_guid = cursor.getString(2);
                        hash = HashUtil.bytesToHex(cursor.getBlob(3));
                    }
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            }

            if(note_guid == null) {
                return null;
            }

            String path = getNotePath2(note_guid, linked, createDirectory);
            String file = getResourceFileName(hash);

            if(new File(path
                            + "/draft/" + file
            ).exists()
                    ) {
                path = path + "/draft/" + file;
            } else {
                path = path + "/" + file;
            }

            return path;
        }

        /**
         * Same row lookup as getResourcePathForGuid, but the final path follows getResourceFile's
         * draft-directory rule.
         */
        @Override
        public String findResourceFile(Context context, String guid, boolean linked, boolean createDirectory)
                throws FileNotFoundException {
            String note_guid = null;
            String hash = null;

            Cursor cursor = null;
            if(linked) {
                try {
                    Uri uri = Uri.parse(ScannableUris.LinkedResources.uri + "/" + guid);
                    com.evernote.provider.NoteQueryHelper databaseSupplier = account.getTagProvider();
                    cursor = databaseSupplier.query(uri,
                            linkedResourceColumns, null, null, null);
                    if(cursor != null && cursor.moveToFirst()) {
                        note_guid = cursor.getString(2);
                        hash = HashUtil.bytesToHex(cursor.getBlob(3));
                    }
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                try {
                    Uri uri = Uri.parse(ScannableUris.Resources2.uri + "/" + guid);
                    com.evernote.provider.NoteQueryHelper databaseSupplier = account.getTagProvider();
                    cursor = databaseSupplier.query(uri,
                            resourceColumns, null, null, null);
                    if(cursor != null && cursor.moveToFirst()) {
                        note_guid = cursor.getString(2);
                        hash = HashUtil.bytesToHex(cursor.getBlob(3));
                    }
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            }

            if(note_guid == null) {
                return null;
            }
            return getResourceFile(note_guid, hash, linked, createDirectory);
        }

        /**
         * Private, so instances come only from forAccount.
         */
        private AccountNoteFileCache(Account2 account) {
            this.account = account;
            this.userId = account.getAccountInfo();
        }

        @Override
        public void clearNoteCache(String noteGuid, boolean isLinked) throws Exception {
            // Delegates to ProviderUtils.clearNoteCache, passing false as the third argument and
            // an empty ContentValues.
            ProviderUtils.clearNoteCache(noteGuid, isLinked, false, new ContentValues(), account);
        }
    }

    /**
     * Shared fallback for accounts that forAccount does not accept. Path, stream and snippet-fetch
     * methods log and throw, downloadNote throws IOException, the boolean methods return false,
     * the name and snippet getters return null, and the remaining methods only log.
     */
    private static final NoteFileCache NO_OP = new NoteFileCache() {
        @Override
        public String getResourceFileName(String guid) {
            log.warn("Called on no-op file helper");
            return null;
        }

        @Override
        public String findResourceFile(Context context, String guid, boolean linked, boolean createDirectory)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourcePathForGuid(String guid, boolean linked, boolean createDirectory)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourceFile(String guid, String hash, boolean linked, boolean createDirectory)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Nullable
        @Override
        public String getRecognitionPath(String noteGuid, String resourceHash, boolean linked, boolean create)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String openFile(Uri uri, String mode) throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        @NonNull
        public String getNotePath2(String hash, boolean linked, boolean create) throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getDraftPath(String hash, boolean linked, boolean create) throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        @NonNull
        public String getEnmlPath(String noteGuid, boolean linked, boolean create, boolean deleteStaleDraft)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public Map<String, String> fetchSnippets(List<String> list) throws Exception {
            log.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public void downloadRecoData2(Context context, String guid,
                                      String hashPath, File destination) throws Exception {
            // Only logs, so the caller gets neither a file nor an error.
            log.warn("Called on no-op file helper");
        }

        @Override
        public void processNoteRecord(String guid, boolean isActive,
                                      BaseSession session) throws Exception {
            log.warn("Called on no-op file helper");
        }

        @Override
        public boolean syncNote(String arg1, boolean arg2) {
            log.warn("Called on no-op file helper");
            return false;
        }

        @Override
        public Map<String, String> fetchLinkedSnippets(LinkedNotebook linkedNotebook,
                                                       List<String> snippetList) throws Exception {
            log.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public void downloadLinkedRecoData2(String guid, String hashPath, String recoDestination) throws Exception {
            log.warn("Called on no-op file helper");
        }

        @Override
        public void applyNoteRecord(String guid, boolean isActive,
                                    LinkedNotebook linkedNotebook) throws Exception {
            log.warn("Called on no-op file helper");
        }

        @Override
        public boolean downloadLinkedNote(String noteGuid) {
            log.warn("Called on no-op file helper");
            return false;
        }

        @Override
        public void syncNoteContent(Cursor cursor, BaseSession localSession,
                                    String localNotebookGuid, String sourceName, int tasksCount) throws Exception {
            log.warn("Called on no-op file helper");
        }

        @Override
        public String fetchSnippet(String guid, boolean fromDb) {
            log.warn("Called on no-op file helper");
            return null;
        }

        @Override
        public void downloadNote(Context context, String noteGuid, String
                localNotebookGuid, boolean isLinked) throws Exception {
            log.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public void markResourceCached(String guid, String destination, String mimeType) {
            log.warn("Called on no-op file helper");
        }

        @Override
        public InputStream openContentStream(String filepath, boolean sync) throws IOException {
            log.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public String getResourcePath(String hash, String filename, boolean a, boolean b) throws FileNotFoundException {
            log.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public void clearNoteCache(String noteGuid, boolean isLinked) {
            log.warn("Called on no-op file helper");
        }
    };

    /**
     * A download queued by downloadDraftResources: resource guid, target path and mime type, held
     * until every cursor row has been read.
     */
    private static class PendingResource {
        final String guid;
        final String path;
        final String mimeType;

        PendingResource(String guid, String path, String mimeType) {
            super();
            this.guid = guid;
            this.path = path;
            this.mimeType = mimeType;
        }
    }
}

/*
 * Edits the local draft of a note that already exists, and creates a separate conflict copy of a
 * note. The constructor locks the note guid, follows it to any updated guid, then loadDraftContent
 * loads metadata, tags and resource rows, chooses simple or complex rich-text editing, and
 * prepares content.enml in the draft directory. Each edit (checklists, resource replace or append,
 * rich-text selection) holds the note's edit lock and returns early once the draft has exited. It
 * streams the current ENML through an EditabilityResult transform into unsaved_content.enml, and
 * commitUnsavedContent then validates that file and copies it over content.enml. getDefaultUri
 * renders the draft ENML into an editable HTML file. The static createConflictNote copies a note's
 * row, files, attribute, resource, tag and snippet rows under a fresh guid.
 */
package app.note.persist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.edam.ResourceStoreImpl;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SharePermissionsMapper;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.ComposerException;
import com.evernote.note.composer.ComposerStateException;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.EnmlEditabilityChecker;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeResolver;
import com.evernote.util.SystemServices;
import com.evernote.util.SystemUtils;
import com.evernote.util.UpdateGuidFetcher;
import com.evernote.util.UriFileUtils;

import app.contact.Area;
import app.contact.BaseXmlParser;
import app.contact.EditButtonRenderer;
import app.contact.EditabilityResult;
import app.contact.EnmlPullHandler;
import app.contact.HexUtils;
import app.contact.NoteRenderer;
import app.contact.SizedNoteRenderer;
import app.errors.TransferException;
import app.scan.ScannableIntentKt;
import com.evernote.R;
import data.CacheDataKey;
import database.cursor.CursorMapper;
import flags.PermissionFlags;
import logging2.TagLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Used for updating the draft for an existing note
 */
public class DraftNote extends NoteDraft {

    /**
     * Shared by the static conflict-copy path and by the instance methods.
     */
    protected static final TagLogger LOG18 = TagLogger.forTag(DraftNote.class.getSimpleName());

    /**
     * Column 0 of this projection is the only column read from personal-note tag cursors in
     * loadDraftContent.
     */
    private static final String[] NAME_PROJECTION = {
            "name"
    };

    /**
     * Used for linked and business tag queries; the trailing comma adds no element, so it is also
     * a single-column projection.
     */
    private static final String[] TAG_NAME_PROJECTION = {
            "name",
    };

    /**
     * Set to true in loadDraftContent when the linked notebook's business_id equals the account's
     * business id; nothing in this class sets it back to false.
     */
    private boolean mBusiness;

    /**
     * Mode 1 forces complex rich text. isSimpleRichText returns the plain field,
     * getTotalResourceSize sums resources2, and loadDraftContent skips the editability check. Any
     * other value defers to the inherited behaviour and runs the check.
     */
    private final int mode;
    /**
     * Holds the editability check's reason message when simple editing is refused, and null when
     * it is allowed. The constructor's source argument goes to the superclass, not here.
     */
    private String source;
    /**
     * Numeric reason code that goes with source, for example -1 for a web clip or automation
     * testing.
     */
    private Integer sourceId2;

    /**
     * Lazily built square page area in density-independent pixels, cached after the first
     * getPageSize call.
     */
    private Area pageSize;
    /**
     * When positive, loadDraftContent refuses metadata whose usn is lower than this value; -1
     * disables the check.
     */
    private int requiredUsn;

    /**
     * Passed to MetaInfoLoader when metadata is loaded.
     */
    private boolean localOnly;
    /**
     * Every resource row whose hash appears in the note's ENML, whatever the edit mode. resources,
     * by contrast, is filled in ENML order only in simple rich-text mode.
     */
    private List<DraftResource> resources2;

    /**
     * Uses mode 0 and requiredUsn -1, so editability is checked and no minimum version is
     * enforced.
     */
    public DraftNote(final Context context, final String guid, final String notebookGuid,
                     final boolean isLinked, NoteEditor editor, final Account2 account) throws Exception {
        this(context, guid, notebookGuid, isLinked, editor, account, -1);
    }

    /**
     * Builds a new note with a fresh guid from the stored and draft state of noteGuid and returns
     * that guid. Both guids stay locked for the whole copy. A missing source row, or copied
     * content that is empty or has no hash, throws IOException. Secondary steps on the original
     * note only log their failures.
     */
    public static String createConflictNote(Context context, final Account2 account, String noteGuid, String notebookGuid, boolean isLinked)
            throws IOException {

        LOG18
                .debug("CopyDraftToNewNote()::+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        LOG18.debug("CopyDraftToNewNote()::noteGuid=" + noteGuid + "::notebookGuid=" + notebookGuid
                + "::isLinked=" + isLinked);

        // Event value: a linked business note gives note_business_notelocking, and an unshared
        // personal note gives note. Linked non-business notes and shared personal notes keep
        // note_notelocking. Tracker errors are only logged, so they never stop the copy.
        String eventValue = "note_notelocking";
        try {
            if (isLinked) {
                if (account.getSearchHelper().isBusinessNote(noteGuid)) {
                    eventValue = "note_business_notelocking";
                }
            } else if (!account.getSearchHelper().isNoteShared(noteGuid, false)) {
                eventValue = "note";
            }
            Tracker.trackEvent("note", "merge_conflict", eventValue);
        } catch (Throwable e) {
            LOG18.error("error sending tracker event", e);
        }

        // The new guid exists before any lock is taken, so the outer finally can always unlock it.
        String newNoteGuid = Evernote.generateUuid();

        try {
            EditLockManager emm = EditLockManager.getInstance();
            // Both guids are released together in the outer finally, on success and on every
            // exception.
            emm.lockBoth(noteGuid, newNoteGuid);
            // Make a copy of the note row
            ContentValues values = new ContentValues();
            Cursor noteCursor = null;
            try {
                // Linked rows are also filtered by linked_notebook_guid; personal rows are
                // addressed by guid in the Uri alone.
                if (isLinked) {
                    Uri queryUri = Uri.withAppendedPath(ScannableUris.LinkedNotes.linkedNotesUri, noteGuid);
                    noteCursor =
                            account.getTagProvider().query(queryUri, null, "linked_notebook_guid=?", new String[]{
                                    notebookGuid
                            }, null);
                } else {
                    Uri queryUri = Uri.withAppendedPath(ScannableUris.Notes.notesUri, noteGuid);
                    noteCursor = account.getTagProvider().query(queryUri, null, null, null, null);
                }
                // Only the first matching row is copied. No row throws before any file or row has
                // been written for the new note.
                if (noteCursor != null && noteCursor.moveToFirst()) {
                    AppHelper.copyCursorRow(noteCursor, values);
                } else {
                    throw new IOException("CopyDraftToNewNote()::note not found");
                }
            } finally {
                if (noteCursor != null) {
                    noteCursor.close();
                }
            }

            // srcPath is the note's stored directory; destPath is the original note's draft
            // directory, which supplies the edited files and is deleted at the end.
            String srcPath = account.getNoteProvider().getNotePath2(noteGuid, isLinked, false);
            String destPath = account.getNoteProvider().getDraftPath(noteGuid, isLinked, false);

            String sourceTitle = values.getAsString("title");
            // An empty or missing title falls back to the untitled string, so the copy is named
            // for example prefix + " " + "Untitled".
            if (TextUtils.isEmpty(sourceTitle)) {
                sourceTitle = context.getString(R.string.default_note_title_untitled);
            }
            final String newTitle = context.getString(R.string.note_conflicting_changes_title) + " " + sourceTitle;

            final boolean isRestricted;
            final boolean moveNoteToDefaultNotebook;

            Integer restrictions = values.getAsInteger("note_restrictions");

            // isRestricted is true only when note_restrictions is present and allowsSharing
            // accepts it; a null restriction value never triggers the move.
            isRestricted = restrictions != null && SharePermissionsMapper.allowsSharing(restrictions);
            // A linked note whose notebook this account cannot write to must also leave that
            // notebook.
            moveNoteToDefaultNotebook = isLinked && !account.getNotebookProvider()
                    .isNotebookWritable(notebookGuid);

            if (moveNoteToDefaultNotebook || isRestricted) {
                // move the note to the default notebook
                if (isLinked) {
                    // Linked-only columns are filtered out and isLinked is flipped. From here on,
                    // every branch on isLinked, the source-row queries included, takes the
                    // personal path.
                    values = AppHelper.filterNoteColumns(account, values);
                    isLinked = false;
                }

                String newNotebookGuid = account.getAccountInfo().getDefaultNotebookGuid();

                boolean unsharedDefaultNotebook;
                try {
                    // Any shared_nb row for the default notebook means it is shared. An empty
                    // result means unshared, and so does a failed query, through the catch.
                    List<String> strings =
                            ProviderQueries.tableQuery("shared_nb")
                                    .setProjection("notebook_guid")
                                    .setSelection("notebook_guid=?")
                                    .setSelectionArgs(newNotebookGuid)
                                    .buildFor(account)
                                    .toList(CursorMapper.STRING_MAPPER);

                    unsharedDefaultNotebook = strings.isEmpty();
                } catch (Exception e) {
                    LOG18.error("Failed to query default notebook share status", e);
                    unsharedDefaultNotebook = true;
                }

                String targetNotebookGuid;
                if (unsharedDefaultNotebook) {
                    targetNotebookGuid = newNotebookGuid;
                } else {
                    // The default notebook is shared, so put the note into a notebook of its own
                    NotebookUtil.NameValidationResult nameResultInfo =
                            account.getNotebookProvider().makeUniqueNotebookName(newTitle, false);
                    targetNotebookGuid = nameResultInfo.guid;

                    Intent requestProfileUpgrade = nameResultInfo.intent;
                    if (requestProfileUpgrade != null) {
                        ScannableIntentKt.sendScannableOrderedBroadcast(context, requestProfileUpgrade);
                    }
                }

                // A null guid from the unique-name step keeps the default notebook and reports the
                // inconsistency instead of failing the copy.
                if (targetNotebookGuid == null) {
                    LOG18.error("failed to find a good notebook to add conflict note... adding to default notebook");
                    SystemUtils.reportException(new IllegalStateException(
                            "failed to find a good notebook to add conflict note... adding to default notebook"));
                } else {
                    newNotebookGuid = targetNotebookGuid;
                }

                values.put("notebook_guid", newNotebookGuid);

                // clear note restrictions
                values.put("note_restrictions", 0);
            }

            String newNotePath = account.getNoteProvider().getNotePath2(newNoteGuid, isLinked, true);
            File srcDir = new File(destPath);
            File destDir = new File(newNotePath);

            // First pass: from the stored note directory, only .dat files and content.enml
            // (matched case-insensitively) are copied into the new note's directory.
            FileUtils2.copyDirectoryFiltered(new File(srcPath), new FilenameFilter() {
                @Override
                public boolean accept(File parent, String name) {
                    return !TextUtils.isEmpty(name)
                            && (name.endsWith(".dat") || name.equalsIgnoreCase("content.enml"));
                }
            }, false, destDir);
            // Second pass, only when a draft directory exists: every draft file except n1.json is
            // copied after the stored files, so the copy reflects the unsaved edits.
            if (srcDir.exists() && srcDir.isDirectory()) {
                // copy the remaining files, except n1.json
                FileUtils2.copyDirectoryFiltered(srcDir, new FilenameFilter() {
                    @Override
                    public boolean accept(File parent, String name) {
                        return !TextUtils.isEmpty(name)
                                && !name.equalsIgnoreCase("n1.json");
                    }
                }, false, destDir);
            }

            // copy draft files if exists
            NoteDraft.moveDraftDirectory(account.getId(), noteGuid, newNoteGuid);

            // Length and hash of the copied content
            String contentPath = newNotePath + "/content.enml";
            // Length and MD5 of the copied content.enml feed the new row. A length of 0 or a null
            // hash aborts with IOException after the files have already been copied.
            long contentSize = FileUtils2.getFileLength(contentPath);
            byte[] contentHash = (byte[]) FileUtils2.getFileMd5Async(contentPath).blockingGet();
            if (contentSize == 0 || contentHash == null) {
                throw new IOException();
            }

            values.put("title", newTitle);
            values.put("guid", newNoteGuid);
            // dirty true and usn 0 mark the copy as local and not yet uploaded.
            values.put("dirty", true);
            // Both branches set conflict_guid to the original guid, tying the copy to the note it
            // split from.
            if (isLinked) {
                // mark the note as not the authentic one
                values.put("conflict_guid", noteGuid);
            } else {
                // go ahead and mark the note as a child, not authoritative
                values.put("conflict_guid", noteGuid);
            }
            values.put("usn", 0);
            values.put("created", System.currentTimeMillis());
            values.put("updated", System.currentTimeMillis());
            // The share date is reset only when the copied row carried that column, so no new
            // column is added to rows that lack it.
            if (values.containsKey("note_share_date")) {
                values.put("note_share_date", 0);
            }
            values.put("content_length", contentSize);
            values.put("content_hash", contentHash);

            Uri noteCreationUri = null;
            String notebookGuidForCount = null;
            // The notebook's note count is raised by one only when the insert returned a Uri.
            // Otherwise notebookGuidForCount stays null, which later skips the notebook size
            // adjustment.
            if (isLinked) {
                Uri table = ScannableUris.LinkedNotes.linkedNotesUri;

                noteCreationUri = account.getSyncClock().insert(table, values);
                if (noteCreationUri != null) {
                    notebookGuidForCount = values.getAsString("notebook_guid");
                    account.getNotebookProvider().updateNoteCount(notebookGuidForCount, isLinked, true, 1);
                }
            } else {
                noteCreationUri = account.getSyncClock().insert(ScannableUris.Notes.notesUri, values);
                if (noteCreationUri != null) {
                    notebookGuidForCount = values.getAsString("notebook_guid");
                    account.getNotebookProvider().updateNoteCount(notebookGuidForCount, isLinked, true, 1);
                }
            }

            // copy the note's app data rows
            Cursor attrsCursor = null;
            try {
                Uri table = null;
                String selection = null;
                String[] selectionArgs = null;
                if (isLinked) {
                    table = ScannableUris.LinkedNoteAttrData.uri;
                    selection = "guid=? and linked_notebook_guid=? AND map_type=?";
                    selectionArgs =
                            new String[]{
                                    noteGuid, notebookGuid, CacheDataKey.APP_DATA.getValue()
                            };
                } else {
                    table = ScannableUris.NoteAttrData.uri;
                    selection = "guid=? AND map_type=?";
                    selectionArgs = new String[]{
                            noteGuid, CacheDataKey.APP_DATA.getValue()
                    };
                }
                attrsCursor = account.getTagProvider().query(table, null, selection, selectionArgs, null);
                if (attrsCursor != null && attrsCursor.moveToFirst()) {
                    do {
                        values.clear();
                        AppHelper.copyCursorRow(attrsCursor, values);
                        values.put("guid", newNoteGuid);
                        if (isLinked) {
                            account.getSyncClock().insert(ScannableUris.LinkedNoteAttrData.uri, values);
                        } else {
                            account.getSyncClock().insert(ScannableUris.NoteAttrData.uri, values);
                        }
                    } while (attrsCursor.moveToNext());
                }
            } finally {
                if (attrsCursor != null) {
                    attrsCursor.close();
                    attrsCursor = null;
                }
            }

            // copy the note's classification data rows
            try {
                Uri table = null;
                String selection = null;
                String[] selectionArgs = null;
                if (isLinked) {
                    table = ScannableUris.LinkedNoteAttrData.uri;
                    selection = "guid=? and linked_notebook_guid=? AND map_type=?";
                    selectionArgs =
                            new String[]{
                                    noteGuid, notebookGuid,
                                    CacheDataKey.CLASSIFICATION_DATA.getValue()
                            };
                } else {
                    table = ScannableUris.NoteAttrData.uri;
                    selection = "guid=? AND map_type=?";
                    selectionArgs = new String[]{
                            noteGuid, CacheDataKey.CLASSIFICATION_DATA.getValue()
                    };
                }
                attrsCursor = account.getTagProvider().query(table, null, selection, selectionArgs, null);

                if (attrsCursor != null && attrsCursor.moveToFirst()) {
                    do {
                        values.clear();
                        AppHelper.copyCursorRow(attrsCursor, values);

                        values.put("guid", newNoteGuid);
                        if (isLinked) {
                            account.getSyncClock().insert(ScannableUris.LinkedNoteAttrData.uri, values);
                        } else {
                            account.getSyncClock().insert(ScannableUris.NoteAttrData.uri, values);
                        }
                    } while (attrsCursor.moveToNext());
                }
            } finally {
                if (attrsCursor != null) {
                    attrsCursor.close();
                    attrsCursor = null;
                }
            }

            // resCount counts each copied resource row, whatever the insert returns, and later
            // fills the snippet's res_count.
            Cursor resCursor = null;
            int resCount = 0;
            try {
                Uri resUri = null;
                if (isLinked) {
                    resUri = ScannableUris.LinkedResources.uri;
                    resCursor =
                            account.getTagProvider().query(resUri, null,
                                    "note_guid=? and linked_notebook_guid=?", new String[]{
                                            noteGuid, notebookGuid
                                    }, null);
                } else {
                    resUri = ScannableUris.Resources2.uri;
                    resCursor =
                            account.getTagProvider().query(resUri, null,
                                    "note_guid=?", new String[]{
                                            noteGuid
                                    }, null);
                }

                if (resCursor != null && resCursor.moveToFirst()) {
                    do {
                        values.clear();
                        AppHelper.copyCursorRow(resCursor, values);
                        boolean isDirty = false;
                        if (isLinked) {
                            isDirty =
                                    values.containsKey("dirty")
                                            && values
                                            .getAsInteger("dirty") > 0;
                        } else {
                            isDirty = values.containsKey("dirty")
                                    && values.getAsInteger("dirty") > 0;
                        }

                        values.put("note_guid", newNoteGuid);
                        values.put("dirty", true);
                        values.put("reco_cached", false);
                        values.put("usn", 0);
                        // Each copied resource gets its own guid; oldResGuid is kept to find that
                        // resource's app-data rows and, if it was dirty, its original row.
                        String newResGuid = Evernote.generateUuid();
                        String oldResGuid = values.getAsString("guid");
                        values.put("guid", newResGuid);
                        if (isLinked) {
                            account.getSyncClock()
                                    .insert(ScannableUris.LinkedResources.uri, values);
                        } else {
                            account.getSyncClock().insert(ScannableUris.Resources2.uri, values);
                        }
                        resCount++;
                        // A dirty original resource row is deleted, so its pending changes live on
                        // only in the copy. The dirty > 0 condition leaves synced rows alone.
                        if (isDirty) {
                            if (isLinked) {
                                account.getAccountFacade().delete(ScannableUris.LinkedResources.uri,
                                        "guid=? AND dirty > 0",
                                        new String[]{
                                                oldResGuid
                                        });
                            } else {
                                account.getAccountFacade().delete(ScannableUris.Resources2.uri,
                                        "guid=? AND dirty > 0",
                                        new String[]{
                                                oldResGuid
                                        });
                            }
                        }

                        // App-data rows of the old resource are re-keyed to the new resource guid.
                        // The originals are removed only when the resource was dirty and at least
                        // one row existed, because the delete sits inside the moveToFirst branch.
                        Uri recUri;
                        String recSelection;
                        String[] recSelectionArgs;

                        Cursor recCursor = null;
                        try {
                            if (isLinked) {
                                recUri = ScannableUris.LinkedResourceAppData.uri;
                                recSelection = "guid=? and linked_notebook_guid=?";
                                recSelectionArgs = new String[]{
                                        oldResGuid, notebookGuid
                                };
                            } else {
                                recUri = ScannableUris.ResourceAppData.uri;
                                recSelection = "guid=?";
                                recSelectionArgs = new String[]{
                                        oldResGuid
                                };
                            }

                            recCursor =
                                    account.getTagProvider().query(recUri, null, recSelection, recSelectionArgs,
                                            null);
                            if (recCursor != null && recCursor.moveToFirst()) {
                                do {
                                    values.clear();
                                    AppHelper.copyCursorRow(recCursor, values);

                                    values.put("guid", newResGuid);

                                    if (isLinked) {
                                        account.getSyncClock().insert(ScannableUris.LinkedResourceAppData.uri,
                                                values);
                                    } else {
                                        account.getSyncClock().insert(ScannableUris.ResourceAppData.uri, values);
                                    }
                                } while (recCursor.moveToNext());

                                if (isDirty) {
                                    if (isLinked) {
                                        account.getAccountFacade().delete(ScannableUris.LinkedResourceAppData.uri,
                                                "guid=?", new String[]{
                                                        oldResGuid
                                                });
                                    } else {
                                        account.getAccountFacade().delete(ScannableUris.ResourceAppData.uri,
                                                "guid=?", new String[]{
                                                        oldResGuid
                                                });
                                    }
                                }
                            }
                        } finally {
                            if (recCursor != null) {
                                recCursor.close();
                            }
                        }
                    } while (resCursor.moveToNext());
                }
            } finally {
                if (resCursor != null) {
                    resCursor.close();
                    resCursor = null;
                }
            }

            // Tag links are copied with only note_guid changed, so the copy keeps the same tags.
            Uri noteTagsUri = null;
            String selection = null;
            String[] selectionArgs = null;

            if (isLinked) {
                noteTagsUri = ScannableUris.LinkedNoteTags.uri;
                selection = "note_guid=? and linked_notebook_guid=?";
                selectionArgs = new String[]{noteGuid, notebookGuid};
            } else {
                noteTagsUri = ScannableUris.NoteTags.uri;
                selection = "note_guid=?";
                selectionArgs = new String[]{noteGuid};
            }
            Cursor noteTagsCursor = null;
            try {
                noteTagsCursor = account.getTagProvider().query(noteTagsUri, null, selection, selectionArgs, null);
                if (noteTagsCursor != null && noteTagsCursor.moveToFirst()) {
                    do {
                        values.clear();
                        AppHelper.copyCursorRow(noteTagsCursor, values);

                        if (isLinked) {
                            values.put("note_guid", newNoteGuid);
                            account.getSyncClock().insert(ScannableUris.LinkedNoteTags.uri, values);
                        } else {
                            values.put("note_guid", newNoteGuid);
                            account.getSyncClock().insert(ScannableUris.NoteTags.uri, values);
                        }
                    } while (noteTagsCursor.moveToNext());
                }
            } finally {
                if (noteTagsCursor != null) {
                    noteTagsCursor.close();
                }
            }

            // snippet row for the new note
            values.clear();
            values.put("note_guid", newNoteGuid);
            values.put("usn", 0);
            values.put("has_multiple_mime_types", resCount > 0);
            values.put("res_count", resCount);
            values.putNull("mime_type");
            values.putNull("res_guid");
            values.put("bit_mask", 0); // cannot tell yet, so reset
            Uri snippetTable = ScannableUris.NotebookSnippets.snippetsUri;
            account.getSyncClock().insert(snippetTable, values);

            // Recomputes the new note's record from its copied content before the original note is
            // touched.
            EnmlValidator.updateNoteRecord(account, newNoteGuid, isLinked);
            // Maintenance of the original note: its snippet is cleared and its usn set to 0 in the
            // snippet table, and its stored ENML is cleared under an edit lock. The content stream
            // is then opened and closed to refresh the cache. Errors here are only logged.
            try {
                values.clear();
                values.put("usn", 0);
                values.putNull("snippet");

                account.getSyncClock().update(snippetTable, values, "note_guid=?", new String[]{
                        noteGuid
                });
                try {
                    try {
                        EditLockManager.getInstance().lockEditing(noteGuid);
                        ProviderUtils.clearEnmlForNote(account, noteGuid, isLinked);
                    } finally {
                        EditLockManager.getInstance().unlockEditing2(noteGuid);
                    }
                    // update cache
                    account.getNoteProvider().openContentStream(noteGuid, isLinked).close();
                } catch (Throwable t) {
                    LOG18.error(t);
                }
                // correct data bits, if recent sync had written stale info
                EnmlValidator.updateNoteRecord(account, noteGuid, isLinked);
            } catch (Throwable t) {
                LOG18.error(t);
            }

            // Update the size so you don't need a sync to fix
            if (!isLinked) {
                try {
                    long size = account.getSearchHelper().getNoteSize(newNoteGuid);
                    values.clear();
                    values.put("size", size);
                    values.put("size_delta", size);
                    account.getSyncClock().update(ScannableUris.Notes.notesUri, values, "guid=?", new String[]{
                            newNoteGuid
                    });
                    if (notebookGuidForCount != null) {
                        account.getNotebookProvider().adjustNotebookSize(notebookGuidForCount, size);
                    }
                } catch (Exception e) {
                    LOG18.error(e);
                }
            }

            // The original note's draft directory is deleted only after its files reached the
            // copy, and its cached HTML is cleared.
            FileUtils2.deleteFileOrDirectory(destPath);
            // remove html content for save edit
            ProviderUtils.clearHtml(account, noteGuid, isLinked);

            return newNoteGuid;
        } finally {
            EditLockManager.getInstance().unlockEditing2(noteGuid);
            EditLockManager.getInstance().unlockEditing2(newNoteGuid);
        }
    }

    /**
     * When this test preference is true, loadDraftContent forces complex editing with reason
     * automation_testing, except in restricted builds, which are checked first.
     */
    private boolean isAutomationTesting() {
        return PrefKeys.TestPrefKeys.forceUseWebEditor.getValue();
    }

    /**
     * The FileOutputStream truncates any earlier unsaved_content.enml. Every caller wraps this
     * writer in another BufferedWriter and must close it before commitUnsavedContent reads the
     * file. No charset is passed, so the platform default is used.
     */
    private Writer openUnsavedWriter() throws IOException {
        String filePath = getDraftPath2() + "/unsaved_content.enml";
        File file = new File(filePath);

        FileOutputStream fos = new FileOutputStream(file);
        return new BufferedWriter(new OutputStreamWriter(fos), 8 * 1024);
    }

    /**
     * Drops the cached plain text and the ordered resource list, which switches the draft to
     * working from the ENML file alone.
     */
    private void clearContent() throws IOException {
        plainText = null;
        resources.clear();
        ensureEnmlPath();
    }

    /**
     * The smaller screen side in density-independent pixels, minus 10. Example: 1080x2340 px at
     * density 3.0 gives 1080 / 3.0 = 360, minus 10 = 350, so Area(350, 350).
     */
    private Area getPageSize() {
        if (pageSize == null) {
            Display display = SystemServices.getWindowManager(context).getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int minPixel = (int) (Math.min(displaySize.x, displaySize.y) / metrics.density) - 10;
            pageSize = new Area(minPixel, minPixel);
        }
        return pageSize;
    }

    /**
     * Parses the draft ENML with handler and writes rendered HTML to writer under the note's edit
     * lock. A parse error is only logged, which can leave partial HTML, while IOException
     * propagates. Errors while closing the reader are ignored.
     */
    private void writeHtmlNote2(Writer writer, NoteRenderer renderer, BaseXmlParser handler)
            throws IOException {
        String noteGuid = metaInfo.getGuid();
        Reader reader = null;
        try {
            EditLockManager.getInstance().lockEditing(noteGuid);
            reader = openContentReader(true);
            handler.parse(renderer, writer, reader);
        } catch (XmlPullParserException e) {
            LOG18.error("writeHtmlNote()::error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            EditLockManager.getInstance().unlockEditing2(noteGuid);
        }
    }

    /**
     * Leaves simple rich-text mode, stops using account storage and clears cached content, so
     * later rendering reads only content.enml.
     */
    private void resetDraft() throws IOException {
        setSimpleRichText(false);
        useAccountStorage = false;
        clearContent();
    }

    /**
     * Throws when swapping oldResource for newResource would push the note past the account's
     * maximum size. The old size comes from the resources2 entry with an equal hash, and a missing
     * entry throws IOException. A replacement of the same size or smaller always passes.
     */
    private void checkResourceSize(DraftResource oldResource, DraftResource newResource,
                                   AppAccountInfo info) throws Exception {
        long oldSize = -1;
        for (DraftResource res : resources2) {
            if (Arrays.equals(res.hash, oldResource.hash)) {
                oldSize = res.length;
                break;
            }
        }

        if (oldSize < 0) {
            throw new IOException();
        }

        long newSize = -1;
        try {
            String path = newResource.getUri().toString();
            if (path.indexOf("file:/") != -1) {
                path = path.substring(7);
            }
            newSize = new File(path).length();
        } catch (Exception e) {
            throw new IOException();
        }

        if (newSize < 0) {
            throw new IOException();
        }

        // Example: current total 24,000,000, old 2,000,000, new 5,000,000 gives delta 3,000,000
        // and an estimate of 27,000,000. Against a maximum of 25,000,000 that is too large.
        long delta = newSize - oldSize;
        if (delta <= 0) {
            return;
        }

        long currentNoteSize;
        currentNoteSize = getTotalResourceSize();
        boolean isUpgradable = info.canUpgrade();
        long maxNoteSize = info.getMaxNoteSize();
        long estimatedNoteSize = currentNoteSize + delta;
        boolean bTooLarge = maxNoteSize < estimatedNoteSize;

        String msg = "current notesize:" + currentNoteSize + " required:" + estimatedNoteSize
                + " maxAllowed:" + maxNoteSize + " upgradeable:" + isUpgradable;

        // An upgradable account gets ComposerStateException and any other account gets
        // ComposerException, so callers can tell the two cases apart.
        if (bTooLarge) {
            if (isUpgradable) {
                throw new ComposerStateException(msg);
            } else {
                throw new ComposerException(msg);
            }
        }
    }

    /**
     * Validates and repairs unsaved_content.enml, then makes it the draft's content.enml and
     * deletes the unsaved file. The host is marked dirty first, so even a failed validation leaves
     * the draft flagged as changed.
     */
    private void commitUnsavedContent() throws IOException {
        String path = getDraftPath2() + "/content.enml";

        String unsavedContentPath =
                getDraftPath2() + "/unsaved_content.enml";
        // try to automatically repair the unsaved enml content
        host.setDirty(true);
        try {
            NoteDraft.RepairResult result = validateAndRepairEnml(unsavedContentPath);
            // When repair wrote elsewhere, the original unsaved file is deleted and the repaired
            // file becomes the one copied and then deleted below.
            if (!TextUtils.equals(result.path, unsavedContentPath)) {
                File file = new File(unsavedContentPath);
                if (file.exists()) {
                    file.delete();
                }
                unsavedContentPath = result.path;
            }

            // Invalid content keeps the previous content.enml as content.enml.prev and updates the
            // note's sync state. Valid content deletes any stale .prev file.
            if (result.invalid) {
                // now archive the enml....
                File file = new File(path);
                if (file.exists()) {
                    File prevFile = new File(path + ".prev");
                    file.renameTo(prevFile);
                }
                account.getSearchHelper().updateSyncState(metaInfo.getGuid(),
                        isLinked2(), 1, 0);
            } else {
                File file = new File(path + ".prev");
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Throwable t) {
            LOG18.error(t);
        }

        // The old content.enml is deleted before the copy, and whichever unsaved or repaired file
        // was copied is deleted afterwards.
        File file = new File(path);
        file.delete();
        FileUtils2.copyFile(unsavedContentPath, path);
        file = new File(unsavedContentPath);
        file.delete();
        // When bit 4 of the note state mask is set and the note's size on the server is below the
        // account maximum, the sync state is updated again; failures there are only logged.
        if (PermissionFlags.hasBit4(metaInfo.getNoteStateMask())) {
            if (account.getSearchHelper().getNoteSizeOnServer(
                    metaInfo.getGuid(),
                    isLinked2() ? metaInfo.getNotebookGuid() : null) < account
                    .getAccountInfo().getMaxNoteSize()) {
                try {
                    account.getSearchHelper().updateSyncState(metaInfo.getGuid(),
                            isLinked2(), 0, 4);
                } catch (Throwable t) {
                    LOG18.error(t);
                }
            }
        }
    }

    /**
     * Returns the editability reason message set by loadDraftContent or setSource.
     */
    public String getSource() {
        return source;
    }

    public Integer getSourceId() {
        return sourceId2;
    }

    /**
     * Switches a simple draft to complex mode, then renders the draft ENML into note-editable.html
     * in the draft directory and returns that file's Uri. Each call rewrites the file. The HTML is
     * the raw header resource, the rendered body and closing tags.
     */
    @Override
    public synchronized Uri getDefaultUri(Context context) throws IOException {
        if (isSimpleRichText()) {
            resetDraft();
        }

        // Resources are served from resources2 at the page size, so images are sized for the
        // narrower screen side.
        SizedNoteRenderer renderer =
                new SizedNoteRenderer(true, this.getPageSize(), new ResourceStoreImpl(context,
                        resources2, isLinked2(), account));

        String defHint = context.getString(R.string.draft_note_edit_hint);
        // The same hint text is passed for both hint arguments, and EditButtonRenderer receives
        // parse events.
        EnmlPullHandler enmlHander = new EnmlPullHandler(defHint, defHint);
        enmlHander.setListener(new EditButtonRenderer());

        File outputFile = new File(getDraftPath2(), "note-editable.html");

        Writer writer = null;
        try {
            writer = new FileWriter(outputFile);
            String header = SystemUtils.readRawResource(context, R.raw.note_editable_html_header);
            writer.write(header);
            writeHtmlNote2(writer, renderer, enmlHander);
            writer.write("</body></html>");
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        return Uri.fromFile(outputFile);
    }

    /**
     * Returns the note's content length plus the length of each draft resource, or -1 for an empty
     * guid. Mode 1 sums resources2; other modes sum resources, which is empty after clearContent.
     * Example: content 10,000 plus resources of 50,000 and 200,000 gives 260,000.
     */
    public long getTotalResourceSize() throws Exception {
        LOG18.debug("getTotalResourceSizeInDraft");

        String noteGuid = metaInfo.getGuid();
        try {
            LOG18.debug("saveComplexRichText::CRT::abt to get lock");
            // The lock is taken before the empty-guid check, and the finally releases it on that
            // path too.
            EditLockManager.getInstance().lockEditing(noteGuid);
            LOG18.debug("saveComplexRichText::CRT::got lock");
            if (TextUtils.isEmpty(noteGuid)) {
                return -1;
            }
            long size = metaInfo.getContentLength();
            if (mode == 1) {
                for (DraftResource r : resources2) {
                    size += r.length;
                }
            } else {
                for (DraftResource r : resources) {
                    size += r.length;
                }
            }
            return size;

        } finally {
            EditLockManager.getInstance().unlockEditing2(noteGuid);
        }
    }

    /**
     * Rewrites checklist states in the draft ENML from checklistMap, passing keys and values
     * straight to applyChecklists, and commits the result. It does nothing once the draft has
     * exited.
     */
    public void replaceChecklists(Map<Integer, Boolean> checklistMap) throws Exception {
        // lock note
        String noteGuid = metaInfo.getGuid();
        try {
            LOG18.debug("replaceChecklists::CRT::abt to get lock");
            EditLockManager.getInstance().lockEditing(noteGuid);
            LOG18.debug("replaceChecklists::CRT::got lock");

            // exited is checked only after the lock is held, so an exit that finished while this
            // call waited for the lock stops the edit.
            if (exited) {
                return;
            }

            Reader oldReader = null;
            Writer newWriter = null;

            try {
                oldReader = new BufferedReader(openContentReader(true), 1024);
                newWriter = new BufferedWriter(openUnsavedWriter(), 1024);

                // write the updated enml to the unsaved content file
                new EditabilityResult().applyChecklists(
                        checklistMap, newWriter, oldReader);
                // The writer is flushed and closed before commitUnsavedContent, which copies the
                // file; without that, buffered ENML could be missing from content.enml.
                newWriter.flush();
                oldReader.close();
                newWriter.close();
                commitUnsavedContent();
                return;

            } catch (Throwable t) {
                LOG18.error(t.toString() + " ", t);
                // The failure is logged and rethrown unchanged. The finally closes both streams
                // again, and close errors there are ignored.
                throw t;
            } finally {
                try {
                    if (oldReader != null) {
                        oldReader.close();
                    }
                } catch (IOException e) {
                } finally {
                    if (newWriter != null) {
                        try {
                            newWriter.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } finally {
            // release lock
            EditLockManager.getInstance().unlockEditing2(noteGuid);
            LOG18.debug("replaceChecklists::CRT::released lock");
        }
    }

    /**
     * Columns of a resource row that describe where and how the file was made; they stay with
     * the note when the resource is swapped for another.
     */
    private static final String[] CARRIED_RESOURCE_COLUMNS = new String[]{
            "source_url", "timestamp", "latitude", "longitude", "altitude", "camera_make",
            "camera_model", "attachment"
    };

    /**
     * Removes the resource from the draft: its row, its entry in the draft's resource list and,
     * with deleteFile, its file. With keepAttributes, the set columns of
     * CARRIED_RESOURCE_COLUMNS are read from the row first and returned; otherwise the result is
     * empty.
     */
    private ContentValues removeResource2(DraftResource resource, boolean keepAttributes,
                                          boolean deleteFile) throws Exception {
        ContentValues values = new ContentValues();
        String noteGuid = metaInfo.getGuid();
        // The SQL side lower-cases hex(hash), so rows match only when hashHex is lower-case hex.
        String hashHex = HexUtils.toHex(resource.hash);
        Uri uri = isLinked2() ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri;
        String[] selectionArgs = new String[]{noteGuid, hashHex};
        if (keepAttributes) {
            Cursor cursor = null;
            try {
                cursor = account.getTagProvider().query(uri, CARRIED_RESOURCE_COLUMNS,
                        "note_guid=? AND lower(hex(hash)) =?", selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Cursor columns follow CARRIED_RESOURCE_COLUMNS order. Null columns are left
                    // out, floats are kept as doubles, integers as longs, and any other type is
                    // read as a string.
                    for (int i = 0; i < CARRIED_RESOURCE_COLUMNS.length; i++) {
                        if (cursor.isNull(i)) {
                            continue;
                        }
                        if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                            values.put(CARRIED_RESOURCE_COLUMNS[i], cursor.getDouble(i));
                        } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                            values.put(CARRIED_RESOURCE_COLUMNS[i], cursor.getLong(i));
                        } else {
                            values.put(CARRIED_RESOURCE_COLUMNS[i], cursor.getString(i));
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Every row with this note guid and hash is deleted, and the list is walked backwards so
        // that removing an entry does not shift entries not yet visited.
        account.getAccountFacade().delete(uri, "note_guid=? AND lower(hex(hash)) =?", selectionArgs);
        for (int i = resources.size() - 1; i >= 0; i--) {
            if (Arrays.equals(resources.get(i).hash, resource.hash)) {
                resources.remove(i);
            }
        }
        if (deleteFile) {
            // The boolean result of delete is ignored, so a missing file does not stop the
            // removal.
            new File(account.getNoteProvider().getResourcePath(noteGuid, hashHex, isLinked2(), false)).delete();
        }
        return values;
    }

    /**
     * Replaces oldResource with newResource in the draft and returns the new resource's path under
     * getContentUri(), or null once the draft has exited. Equal hashes leave the ENML and rows
     * untouched but still return the path.
     */
    public String replaceResource(Context context, DraftResource oldResource,
                                  DraftResource newResource, AppAccountInfo accountInfo)
            throws Exception {

        // lock note
        String path = null;
        String noteGuid = metaInfo.getGuid();
        try {
            LOG18.debug("replaceResource::CRT::abt to get lock");
            EditLockManager.getInstance().lockEditing(noteGuid);
            LOG18.debug("replaceResource::CRT::got lock");

            if (exited) {
                return null;
            }

            LOG18.debug("checking valid upload size...");
            // The size check runs before any file or row is changed and can throw
            // ComposerException or ComposerStateException.
            checkResourceSize(oldResource, newResource, accountInfo);
            LOG18.debug("okay, valid size, continuing to try to swap resources");

            Reader oldReader = null;
            Writer newWriter = null;

            try {
                // Missing hashes are filled from the bytes readUriBytes returns for each Uri; the
                // equality test below compares those arrays.
                if (oldResource.hash == null) {
                    oldResource.hash =
                            UriFileUtils.readUriBytes(noteGuid, context, oldResource.getUri());
                }

                if (newResource.hash == null) {
                    newResource.hash =
                            UriFileUtils.readUriBytes(noteGuid, context, newResource.getUri());
                }

                if (!Arrays.equals(oldResource.hash, newResource.hash)) {
                    oldReader = new BufferedReader(openContentReader(true), 1024);
                    newWriter = new BufferedWriter(openUnsavedWriter(), 1024);

                    // write the updated enml to the unsaved content file
                    EditabilityResult editabilityResult = new EditabilityResult();
                    String oldResourceHash = HexUtils.toHex(oldResource.hash);
                    // The mime type is resolved from the Uri only when empty, because the ENML
                    // reference written next needs one.
                    if (TextUtils.isEmpty(newResource.mime)) {
                        newResource.mime = MimeResolver.resolveUriMimeType(newResource.getUri(), context);
                    }
                    editabilityResult
                            .replaceResourceUrls(oldReader, newWriter, oldResourceHash,
                                    new EditabilityResult.ResourceInfo(newResource.hash,
                                            newResource.mime));
                    newWriter.flush();
                    newWriter.close();
                    oldReader.close();

                    // Carried columns are read from the old row before it and its file are
                    // deleted, then applied to the new resource's record, but only when at least
                    // one was set.
                    ContentValues contentValues = removeResource2(oldResource, true, true);
                    addResource2(context, newResource, true);
                    if (contentValues.size() > 0) {
                        updateResourceRecord(newResource.hash, contentValues);
                    }
                    // Update cached resources also...
                    for (Resource resource : resources2) {
                        if (Arrays.equals(resource.hash, oldResource.hash)) {
                            resource.hash = newResource.hash;
                        }
                    }
                    if (plainText != null) {
                        // replace the old hash with the new one in the cached plain text
                        String newHash = HexUtils.toHex(newResource.hash);

                        // Only the quoted form of the hash is replaced. Hex digits and quotes have
                        // no special meaning in a regular expression, so the pattern matches
                        // literally, for example "ab12..." becoming "cd34...".
                        plainText =
                                plainText.replaceAll('\"' + oldResourceHash + '\"', '\"'
                                        + newHash + '\"');
                    }

                    // Committed last, after rows and caches changed, so content.enml switches to
                    // the new reference only at the end.
                    commitUnsavedContent();
                }

                // the file system basePath
                path =
                        getContentUri() + "/" + noteGuid
                                + "/resources/"
                                + newResource.getHashHex();
                return path;

            } finally {
                try {
                    if (oldReader != null) {
                        oldReader.close();
                    }
                } catch (IOException e) {
                } finally {
                    if (newWriter != null) {
                        try {
                            newWriter.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } finally {
            // release lock
            EditLockManager.getInstance().unlockEditing2(noteGuid);
            LOG18.debug("replaceResource::CRT::released lock");
        }
    }

    /**
     * Applies the rich-text selection identified by versionId and hashes to the draft ENML,
     * commits it and returns the Uri of a fresh HTML rendering. It returns null once the draft has
     * exited.
     */
    public Uri saveComplexRichText2(Context context, String[] hashes, int versionId)
            throws Exception {
        LOG18.debug("saveComplexRichText()::index=" + versionId + "::mbIsExited=" + exited);
        String noteGuid = metaInfo.getGuid();
        // lock note
        try {
            LOG18.debug("saveComplexRichText::CRT::abt to get lock");
            EditLockManager.getInstance().lockEditing(noteGuid);
            LOG18.debug("saveComplexRichText::CRT::got lock");
            if (exited) {
                return null;
            }

            Reader oldReader = null;
            Writer newWriter = null;

            try {
                oldReader = new BufferedReader(openContentReader(true), 1024);
                newWriter = new BufferedWriter(openUnsavedWriter(), 1024);
                // write the updated enml to the unsaved content file
                new EditabilityResult().applyRichTextSelection(versionId, hashes,
                        newWriter, oldReader);
                newWriter.flush();

                oldReader.close();
                newWriter.close();

                commitUnsavedContent();

                // re-render
                ensureEnmlPath();

                return getDefaultUri(context);

            } catch (Throwable t) {
                LOG18.error(t.toString() + " ", t);
                throw t;
            } finally {
                try {
                    if (oldReader != null) {
                        oldReader.close();
                    }
                } catch (IOException e) {
                } finally {
                    if (newWriter != null) {
                        try {
                            newWriter.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } finally {
            // release lock
            EditLockManager.getInstance().unlockEditing2(noteGuid);
            LOG18.debug("saveComplexRichText::CRT::released lock");
        }
    }

    /**
     * With mode 1 the field is returned directly; other modes use the inherited rule.
     */
    @Override
    public boolean isSimpleRichText() {
        if (mode == 1) {
            return simpleRichText;
        } else {
            return super.isSimpleRichText();
        }
    }

    public void setSource(String value) {
        source = value;
    }

    public void setSourceId(Integer value) {
        sourceId2 = value;
    }

    /**
     * Loads metadata, tags, resources and the draft ENML for metaInfo's guid, and decides between
     * simple and complex editing. It runs from the constructor after the guid, mode and localOnly
     * are set.
     */
    @Override
    public void loadDraftContent() throws IOException {
        String noteGuid = metaInfo.getGuid();

        String linkedNotebookGuid = metaInfo.getNotebookGuid();
        try {
            // Metadata is loaded under a lock keyed by the notebook guid; failures while unlocking
            // are ignored so they cannot hide a load error.
            UpdateGuidFetcher.getInstance().lock2(linkedNotebookGuid);
            MetaInfoLoader.loadMetaInfoInto(account, noteGuid, isLinked2(), localOnly, metaInfo, true);
            metaInfo.clearAll();
            int newUsn = metaInfo.getUsn();
            this.usn = newUsn;
            // Example: requiredUsn 120 with a loaded usn of 118 throws TransferException. A
            // requiredUsn of 0 or -1 never throws.
            if (requiredUsn > 0 && newUsn < requiredUsn) {
                throw new TransferException(Evernote.getAppContext().getString(R.string.note_sync_version_outdated));
            }

        } finally {
            try {
                UpdateGuidFetcher.getInstance().unlock(linkedNotebookGuid);
            } catch (Exception e) {
                // Do nothing
            }
        }
        LOG18.info("mUSN=" + usn + " mGuid=" + metaInfo.getGuid());
        Cursor tagsCursor = null;
        try {
            // See if the linked notebook belongs to the account's business
            if (isLinked2()) {
                try {
                    tagsCursor = account.getTagProvider().query(
                            ScannableUris.LinkedNotebooks.getLinkedNotebookUri(metaInfo
                                    .getNotebookGuid()), new String[]{
                                    "business_id"
                            }, "business_id=?", new String[]{
                                    String.valueOf(account.getAccountInfo().getBusinessId())
                            }, null);
                    if (tagsCursor != null && tagsCursor.moveToFirst()) {
                        mBusiness = true;
                    }
                } finally {
                    if (tagsCursor != null) {
                        tagsCursor.close();
                    }
                }
                tagsCursor = null;
            }
            if (mBusiness) {
                // Business notes pass the account's business id as the linked_notebook_guid
                // argument, with id_type 1; other linked notes filter by the note's notebook guid.
                tagsCursor =
                        account.getTagProvider()
                                .query(Uri.withAppendedPath(
                                        ScannableUris.LinkedNotes.linkedNotesUri,
                                        metaInfo.getGuid() + "/tags"), TAG_NAME_PROJECTION,
                                        "linked_notebook_guid=? AND id_type=?",
                                        new String[]{
                                                String.valueOf(account.getAccountInfo()
                                                        .getBusinessId()),
                                                String.valueOf(1)
                                        }, null);
            } else if (isLinked2()) {
                tagsCursor =
                        account.getTagProvider()
                                .query(Uri.withAppendedPath(
                                        ScannableUris.LinkedNotes.linkedNotesUri,
                                        metaInfo.getGuid() + "/tags"), TAG_NAME_PROJECTION,
                                        "linked_notebook_guid=?", new String[]{
                                                metaInfo.getNotebookGuid()
                                        }, null);
            } else {
                tagsCursor = account.getTagProvider()
                        .query(Uri.withAppendedPath(ScannableUris.Notes.notesUri,
                                metaInfo.getGuid() + "/tags"), NAME_PROJECTION, null, null, null);
            }
            // Each tag name from column 0 is added to tags in cursor order.
            if (tagsCursor != null && tagsCursor.moveToFirst()) {
                while (!tagsCursor.isAfterLast()) {
                    tags.add(tagsCursor.getString(0));
                    tagsCursor.moveToNext();
                }
            }
        } finally {
            if (tagsCursor != null) {
                tagsCursor.close();
            }
        }
        Reader contentReader = null;
        try {
            EditabilityResult canEdit = new EditabilityResult();
            // Mode 1 skips the editability check and keeps source and sourceId2 as they were.
            if (mode == 1) {
                setSimpleRichText(false);
                useAccountStorage = true;
            } else {
                contentReader = openContentReader(false);
                EditabilityResult.Reason reason = new EditabilityResult.Reason();
                // Web clips always get complex editing. The restricted-build branch and the final
                // branch run the same checker, so the automation flag matters only outside
                // restricted builds.
                if ("web.clip".equals(metaInfo.getSource())) {
                    setSimpleRichText(false);
                    reason.code = -1;
                    reason.message =
                            "web.clip source";
                } else if (Evernote.isRestrictedBuild()) {
                    setSimpleRichText(EnmlEditabilityChecker.checkEditable(contentReader,
                            reason));
                } else if (isAutomationTesting()) {
                    setSimpleRichText(false);
                    reason.code = -1;
                    reason.message =
                            "automation_testing";
                } else {
                    setSimpleRichText(EnmlEditabilityChecker.checkEditable(contentReader,
                            reason));
                }
                // A refused simple edit records the checker's reason message and code; an accepted
                // one clears both and uses account storage.
                if (!isSimpleRichText()) {
                    useAccountStorage = false;
                    source = reason.message;
                    sourceId2 = reason.code;
                } else {
                    useAccountStorage = true;
                    source = null;
                    sourceId2 = null;
                }
                if (contentReader != null) {
                    try {
                        contentReader.close();
                    } catch (Exception e) {
                    }
                }
            }
            // A second reader is needed because the check above consumed the first; resource
            // hashes are parsed from the whole content.
            contentReader = openContentReader(false);
            List<String> resourceHashes = canEdit.parseResourceHashes(contentReader);
            if (contentReader != null) {
                try {
                    contentReader.close();
                    contentReader = null;
                } catch (Exception e) {
                }
            }
            resources2 =
                    NoteQueryHelper.findResourcesByHashes(account,
                            metaInfo.getGuid(),
                            isLinked2(),
                            resourceHashes,
                            new CursorMapper<DraftResource>() {

                                @Nullable
                                @Override
                                public DraftResource convert(@NonNull final Cursor cursor) {
                                    return new DraftResource(cursor, DraftNote.this.isLinked2());
                                }
                            });
            Map<String, DraftResource> ordered = new HashMap<>();
            for (DraftResource resource : resources2) {
                // In simple mode each resource gets a provider Uri built from its hash, and it is
                // indexed by hash hex so it can be put back into ENML order.
                if (isSimpleRichText()) {
                    String hashText = resource.getHashHex();
                    Uri uri =
                            ScannableUris.ResourceUris.getNoteResourceUri(account.getId(), isLinked2(),
                                    metaInfo.getGuid(), hashText);
                    resource.setUri(uri);
                    ordered.put(hashText, resource);
                }

                Cursor resAttrsCursor = null;
                try {
                    if (isLinked2()) {
                        String resGuid = resource.guid;
                        resAttrsCursor =
                                account.getTagProvider().query(
                                        ScannableUris.LinkedResourceAppData.uri, new String[]{
                                                "key",
                                                "value"
                                        }, "guid=? AND linked_notebook_guid=?", new String[]{
                                                resGuid, metaInfo.getNotebookGuid()
                                        }, null);
                    } else {
                        String resGuid = resource.guid;
                        resAttrsCursor = account.getTagProvider().query(
                                ScannableUris.ResourceAppData.uri, new String[]{
                                        "key",
                                        "value"
                                }, "guid=?", new String[]{
                                        resGuid
                                }, null);
                    }
                    // A resource's app data becomes a Bundle of string pairs; a repeated key keeps
                    // its last value. Resources with no rows keep appData unchanged.
                    if (resAttrsCursor != null && resAttrsCursor.moveToFirst()) {
                        Bundle data = new Bundle();
                        while (!resAttrsCursor.isAfterLast()) {
                            String key = resAttrsCursor.getString(0);
                            String value = resAttrsCursor.getString(1);
                            data.putString(key, value);
                            resAttrsCursor.moveToNext();
                        }
                        resource.appData = data;
                    }

                } finally {
                    if (resAttrsCursor != null) {
                        resAttrsCursor.close();
                    }
                }
            }
            resources = new ArrayList<DraftResource>();
            // preserve order
            if (isSimpleRichText() && !ordered.isEmpty()) {
                if (!resourceHashes.isEmpty()) {
                    for (String hash : resourceHashes) {
                        DraftResource r = ordered.get(hash);
                        if (r != null) {
                            resources.add(r);
                        }
                    }
                }
            }

            // Check for an existing draft for this note
            String draftPath = getDraftPath2();
            File enmlFile = new File(draftPath, "content.enml");
            // An existing draft with no pending changes and no edit session is discarded, and
            // draftPath is nulled so getDraftPath2 is asked for the path again. On any error the
            // old draft is kept.
            if (enmlFile.exists()) {
                // Verify we're not trying to reopen a saving/uploading
                // draft
                try {
                    boolean isPendingChanges =
                            account.getSearchHelper().hasPendingChanges(
                                    metaInfo.getGuid(), isLinked2());
                    boolean hasEditLock =
                            EditLockManager.getInstance().hasSession(metaInfo.getGuid());

                    if (!isPendingChanges && !hasEditLock) {
                        // Instantly ditch the old draft
                        FileUtils2.deleteFileOrDirectory(draftPath);
                        this.draftPath = null;
                        enmlFile = new File(getDraftPath2(), "content.enml");
                    }
                } catch (Throwable t) {
                    LOG18.error(t);
                }
            }

            // Without a draft content file, the note's current content is copied in as the
            // starting point.
            if (!enmlFile.exists()) {
                // copy over base content
                FileUtils2.copyStreamToFile(
                        account.getNoteProvider().openContentStream(metaInfo.getGuid(), isLinked2()),
                        new File(getDraftPath2() + "/content.enml"));
            }
            // Simple mode caches the whole ENML as plainText, read in 2048-character chunks until
            // read returns -1. Complex mode clears the caches instead.
            if (isSimpleRichText()) {
                contentReader = openContentReader(false);
                // populate plain text cache
                char[] buf = new char[2048];
                int numRead = -1;
                StringBuilder plain = new StringBuilder("");
                while ((numRead = contentReader.read(buf)) >= 0) {
                    if (numRead > 0) {
                        plain.append(buf, 0, numRead);
                    }
                }
                this.plainText = plain.toString();
            } else {
                clearContent();
            }
        } finally {
            if (contentReader != null) {
                try {
                    contentReader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Adds resource to the end of the draft: the ENML gains a reference built from its hash and
     * mime type, the resource is added, and the content is committed. It does nothing once the
     * draft has exited.
     */
    public void appendResource(Context context, DraftResource resource) throws Exception {
        // lock note
        String noteGuid = metaInfo.getGuid();
        try {
            LOG18.debug("appendResource::CRT::abt to get lock");
            EditLockManager.getInstance().lockEditing(noteGuid);
            LOG18.debug("appendResource::CRT::got lock");

            if (exited) {
                return;
            }

            Reader oldReader = null;
            Writer newWriter = null;

            try {
                oldReader = new BufferedReader(openContentReader(true), 1024);
                newWriter = new BufferedWriter(openUnsavedWriter(), 1024);

                // write the updated enml to the unsaved content file
                EditabilityResult editabilityResult = new EditabilityResult();
                // The hash and mime type are filled only when missing, before the ENML reference
                // that needs them is written.
                if (resource.hash == null) {
                    resource.hash =
                            UriFileUtils.readUriBytes(noteGuid, context, resource.getUri());
                }
                // resolve the mime type when it is missing
                if (TextUtils.isEmpty(resource.mime)) {
                    resource.mime = MimeResolver.resolveUriMimeType(resource.getUri(), context);
                }

                editabilityResult.addResource(oldReader, newWriter,
                        new EditabilityResult.ResourceInfo(resource.hash, resource.mime));

                newWriter.flush();
                newWriter.close();
                oldReader.close();

                addResource2(context, resource, true);

                commitUnsavedContent();

            } finally {
                try {
                    if (oldReader != null) {
                        oldReader.close();
                    }
                } catch (IOException e) {
                } finally {
                    if (newWriter != null) {
                        try {
                            newWriter.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } finally {
            // release lock
            EditLockManager.getInstance().unlockEditing2(noteGuid);
            LOG18.debug("appendResource::CRT::released lock");
        }
    }

    /**
     * Uses mode 0 with the given minimum usn.
     */
    public DraftNote(final Context context, final String guid, final String notebookGuid,
                     final boolean isLinked, NoteEditor editor, final Account2 account, int requiredUsn)
            throws Exception {
        this(context, guid, notebookGuid, isLinked, 0, editor, account, requiredUsn);
    }

    /**
     * Uses the given mode with no minimum usn.
     */
    public DraftNote(final Context context, final String guid, final String notebookGuid,
                     final boolean isLinked, final int mode, NoteEditor editor, final Account2 account)
            throws Exception {
        this(context, guid, notebookGuid, isLinked, mode, editor, account, -1);
    }

    /**
     * Uses localOnly false and a null source for the superclass.
     */
    private DraftNote(final Context context, final String guid, final String notebookGuid,
                      final boolean isLinked, final int mode, NoteEditor editor, final Account2 account,
                      int requlredUSN) throws Exception {
        this(context, guid, notebookGuid, isLinked, mode, editor, account, requlredUSN, false,
                null);
    }

    /**
     * Fully builds the draft while holding edit locks on guid and, if it was replaced, on the
     * updated guid. Both locks are released on exit, so they cover construction only.
     */
    public DraftNote(final Context context, final String guid, final String notebookGuid,
                     final boolean isLinked, final int mode, NoteEditor editor, final Account2 account,
                     int requiredUsn, boolean localOnly, String source) throws Exception {
        super(context, notebookGuid, isLinked, false, editor, account, source);

        // The source argument is forwarded to the superclass only; this.source starts null and is
        // set by loadDraftContent when editing is refused.
        resources2 = null;
        this.source = null;
        this.sourceId2 = null;
        this.requiredUsn = -1;
        this.requiredUsn = requiredUsn;
        String tempGuid;
        boolean doubleLocked = false;
        tempGuid = guid;
        try {
            LOG18.debug("DraftNewE()::abt to lock++" + guid);
            EditLockManager.getInstance().lockEditing(guid);
            LOG18.debug("DraftNewE()::locked++");

            // The guid passed in may have been replaced by an updated one; if so, use and lock that one too
            String updatedGuid = EvernoteService.findUpdatedGuid(this.account, guid, 0);
            // A different, non-empty updated guid becomes the draft's guid and is locked as well;
            // doubleLocked makes sure the finally releases it.
            if (!TextUtils.isEmpty(updatedGuid) && !updatedGuid.equals(guid)) {
                tempGuid = updatedGuid;
                LOG18.info("changing the note guid to =" + tempGuid);
                LOG18.debug("DraftNewE()::abt to lock++" + tempGuid);
                EditLockManager.getInstance().lockEditing(tempGuid);
                LOG18.debug("DraftNewE()::locked++");
                doubleLocked = true;
            }

            metaInfo.setGuid2(tempGuid).setUserId(account);

            // mode and localOnly must be assigned before loadDraftContent, which reads both.
            this.mode = mode;
            this.localOnly = localOnly;
            loadDraftContent();
            // The notebook is set after loading and before initDraft.
            metaInfo.setNotebook(notebookGuid, isLinked);
            initDraft();
        } finally {
            if (doubleLocked) {
                EditLockManager.getInstance().tryUnlockEditing2(tempGuid);
                LOG18.debug("DraftNewE()::unlocked++" + tempGuid);
            }
            EditLockManager.getInstance().tryUnlockEditing2(guid);
            LOG18.debug("DraftNewE()::unlocked++" + guid);
        }
        // Reached only when loading and initialisation did not throw.
        noteCreated = true;
    }
}

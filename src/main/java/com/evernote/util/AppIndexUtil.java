/*
 * Keeps one process-wide note index writer and hands it to callers through getInstance. The writer
 * is chosen once, on the first call, by a premium feature check: either a writer whose methods all
 * do nothing, or one that records per-note values through the account's search helper. In the
 * working writer, updateNote works out whether a guid is a linked note and passes it to indexNote.
 * indexNote fetches offline search keywords and calls updateNoteIndex, which reads the note's row
 * through a NoteListCursor and ends in pushNoteUpdate. Deletion paths, including the table-wide
 * walk in removeAllNotes, end in deleteNoteIndex, which stores the note guid against its linked
 * guid. addNote and endNote only log, on a background thread.
 */
package com.evernote.util;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.NoteListCursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import logging2.TagLogger;
import database.cursor.CursorMapper;

public class AppIndexUtil {

    protected static final TagLogger LOG = TagLogger.forTag(AppIndexUtil.class.getSimpleName());

    /**
     * Null until the first getInstance call. Nothing shown sets it back, so the first choice lasts
     * for the life of the process.
     */
    private static AppIndexWriter indexer = null;

    /**
     * Synchronized so that two threads making the first call at once cannot build two writers. The
     * feature check runs only while indexer is null, so a later change in feature availability
     * does not swap the writer.
     */
    public static synchronized AppIndexWriter getInstance() {
        if (indexer == null) {
            if (ServiceLocator.features().isFeatureAvailable(PremiumFeatureGate.PremiumFeature.APP_INDEXING)) {
                indexer = new AppIndexWriterImpl();
            } else {
                indexer = new NoOpAppIndexWriter();
            }
        }
        return indexer;
    }

    //#####################
    // NoOpAppIndexWriter
    //#####################

    static class NoOpAppIndexWriter implements AppIndexWriter {


        /**
         * Each method here has an empty body, so callers can use the AppIndexWriter interface the
         * same way whether or not the feature is available.
         */
        @Override
        public void addNote(@NonNull Account2 account, String noteGuid, boolean isLinked) {

        }

        @Override
        public void updateNote(@NonNull Account2 account, String noteGuid) {

        }

        @Override
        public void indexNote(@NonNull Account2 account, String noteGuid, boolean isLinked) {

        }

        @Override
        public void reset() {

        }

        @Override
        public void endNote(@NonNull Account2 account, String noteGuid, boolean isLinked) {

        }

        @Override
        public void forceIndex() {

        }

        @Override
        public void deleteNoteIndex(@NonNull Account2 account, String noteGuid, boolean isLinked) {

        }

        @Override
        public void removeAllNotes(Account2 account) {

        }

        @Override
        public void removeNoteByGuid(@NonNull Account2 account, String noteGuid) {

        }
    }

    //#####################
    // AppIndexWriterImpl
    //#####################

    static class AppIndexWriterImpl implements AppIndexWriter {

        /**
         * Returns whatever the search helper's putValue returns. The callers in this class ignore
         * it.
         */
        private String storeValue(@NonNull Account2 account, String key, String value) {
            return account.getSearchHelper().putValue(key, value);
        }

        /**
         * Collects the guid column of either the linked_notes or the notes table into a list
         * before looping, then passes each guid to deleteNoteIndex with the same linked flag. An
         * IOException from the query goes to the caller.
         */
        private void indexAllNotes(Account2 account, boolean linked) throws IOException {
            for (String guid : ProviderQueries.tableQuery(linked ? "linked_notes" : "notes").setProjection("guid")
                    .buildFor(account).toList(CursorMapper.STRING_MAPPER)) {
                deleteNoteIndex(account, guid, linked);
            }
        }

        @Override
        public void addNote(@NonNull final Account2 account, final String noteGuid, final boolean isLinked) {
            // Work is posted to a background thread and only emits a debug line. The caller
            // returns at once.
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The feature lookup sits inside the try, so a failure there is logged
                        // instead of being thrown on the background thread.
                        if (ServiceLocator.features().isLoggingEnabled())
                            LOG.debug("addNote(): APPINDEX: " + noteGuid + "," + isLinked);
                    } catch (Exception exc) {
                        LOG.error("addNote(): APPINDEX: " + noteGuid + "," + isLinked, exc);
                    }
                }
            });
        }

        @Override
        public void updateNote(@NonNull Account2 account, final String noteGuid) {
            // Any exception, whether from the linked-note lookup or from indexNote, is logged here
            // and not passed to the caller.
            try {
                // The third argument, isLinked, is filled from whether this guid is a linked note.
                indexNote(account, noteGuid, account.getSearchHelper().isLinkedNote(noteGuid));
            } catch (Exception exc) {
                LOG.error("update(): APPINDEX: failed " + noteGuid, exc);
            }
        }

        @Override
        public void indexNote(@NonNull Account2 account, String noteGuid, boolean isLinked) {
            // The keyword string from offline search becomes the noteContent argument of
            // updateNoteIndex.
            updateNoteIndex(account, noteGuid, isLinked, OfflineSearchQueries.getNoteKeywords(account, noteGuid));
        }

        @Override
        public void endNote(@NonNull Account2 account, final String noteGuid, final boolean isLinked) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ServiceLocator.features().isLoggingEnabled())
                            LOG.debug("logEnd(): APPINDEX: " + noteGuid + "," + isLinked);
                    } catch (Exception exc) {
                        LOG.error("logEnd(): APPINDEX: " + noteGuid + "," + isLinked, exc);
                    }
                }
            });
        }

        @Override
        public void forceIndex() {
            LOG.info("forceOfflineSearchIndex(): APPINDEX: forcing app index");
            // Uses the active account from the account manager, not an account passed in by the
            // caller.
            OfflineSearchQueries.startSearchIndexing(ServiceLocator.accountManager().getActiveAccount());
        }

        @Override
        public void deleteNoteIndex(@NonNull Account2 account, String noteGuid, boolean isLinked) {
            // The cursor is opened on the personal or linked notes URI, filtered to this guid. For
            // a linked note, row 0's guid becomes linkedGuid; for a personal note the stored value
            // is null. Example: a personal note "abc" stores "abc" mapped to null.
            NoteListCursor cursor = NoteListCursor.forUriPath(account, ScannableUris.getNotesUri(false, isLinked), noteGuid);
            try {
                String linkedGuid = null;
                if (isLinked)
                    linkedGuid = cursor.getGuid(0);
                storeValue(account, noteGuid, linkedGuid);
            } catch (Exception exc) {
                LOG.error("remove(): APPINDEX: failed " + noteGuid, exc);
            } finally {
                // Errors from close are swallowed so they cannot replace the outcome logged above.
                // If forUriPath returns null, a linked note fails inside the try, while a personal
                // note is still stored.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception exc) {
                        ;
                    }
                }
            }
        }

        @Override
        public void reset() {

        }

        @Override
        public void removeAllNotes(Account2 account) {
            try {
                // Personal notes are processed before linked notes. An IOException from the first
                // call skips the second, and it is logged without the exception object.
                indexAllNotes(account, false);
                indexAllNotes(account, true);
            } catch (IOException e) {
                LOG.error("Failed to remove index for " + account.getId());
            }
        }

        @Override
        public void removeNoteByGuid(@NonNull Account2 account, String noteGuid) {
            try {
                // Resolves the linked flag from the search helper before delegating. Failures are
                // logged, not thrown.
                deleteNoteIndex(account, noteGuid, account.getSearchHelper().isLinkedNote(noteGuid));
            } catch (Exception exc) {
                LOG.error("remove(): APPINDEX: failed " + noteGuid, exc);
            }
        }

        public void pushNoteUpdate(@NonNull Account2 account, String noteGuid, String linkedGuid, String noteContent, String noteTitle, String noteWebUrl, @Nullable String thumbnailUrl, Date updateTime, boolean isLinked) {
            // The guid-to-linked-guid value is stored before any thumbnail work, so it is recorded
            // even if the later steps throw.
            storeValue(account, noteGuid, linkedGuid);
            LOG.debug("xxxxxxxxx APPINDEXUPDATE: " + "update()" + noteGuid + " / " + thumbnailUrl + " / " + SystemUtils.getStackTraceStringChecked(3, true));
            Uri thumbnailUri = null;
            if (thumbnailUrl != null) {
                // The thumbnail URI family is picked by whether linkedGuid is non-null, not by the
                // isLinked parameter. The thumbnailUrl string is only tested for null; the URI is
                // built from the note guid and then scoped to the account id.
                Uri localNoteImageUrl = linkedGuid != null ? (ScannableUris.LinkedNoteThumbnails.getNoteThumbnailUri(noteGuid)) : (ScannableUris.NoteThumbnails.getNoteThumbnailUri(noteGuid));
                thumbnailUri = ScannableUris.withUserPath(localNoteImageUrl, account.getId());
            } else if (PrefKeys.TestPrefKeys.appIndexUseGenericImage.getValue()) {
                thumbnailUri = Uri.parse("http://freedesignfile.com/upload/2012/10/Shopping-3.jpg");
            }
            // The thumbnail and update debug lines appear only when the allowAppindexLog test
            // preference is true.
            if (thumbnailUri != null && isAppIndexLogging()) {
                LOG.debug("%%% APPINDEXUPDATE: " + thumbnailUri);
            }

            if (isAppIndexLogging())
                LOG.debug("update(): APPINDEX: " + noteGuid + "," + (linkedGuid != null));
        }

        public void updateNoteIndex(@NonNull Account2 account, final String noteGuid, final boolean isLinked, String noteContent) {

            // Same cursor lookup as deleteNoteIndex. Every value below is read from row 0.
            NoteListCursor cursor = NoteListCursor.forUriPath(account, ScannableUris.getNotesUri(false, isLinked), noteGuid);
            try {
                String thumbnailUrl = null;
                String linkedGuid = null;
                if (isLinked) {
                    linkedGuid = cursor.getGuid(0);
                }
                String noteTitle = cursor.getTitle(0);
                String noteWebUrl = cursor.getNoteWebUrl(0);
                // Only the first image URI is used as the thumbnail. The inner try means a failure
                // here only drops the thumbnail, and the update continues.
                ArrayList<Uri> imageUrisForNote = cursor.getImageUrisForNote(0);

                try {
                    if (!CollectionUtils.isEmptyCollection(imageUrisForNote)) {
                        thumbnailUrl = imageUrisForNote.get(0).toString();
                    }
                } catch (Exception exc) {
                    LOG.error("update(): APPINDEX: failed to get resource hash " + noteGuid, exc);
                }

                // The linked flag passed on comes from the cursor row, not from the isLinked
                // parameter. The row's updated time is wrapped in a Date.
                pushNoteUpdate(account, noteGuid, linkedGuid, noteContent, noteTitle, noteWebUrl, thumbnailUrl, new Date(cursor.getUpdated(0)), cursor.isLinked(0));
            } catch (Exception exc) {
                LOG.error("update(): APPINDEX: failed " + noteGuid, exc);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception exc) {
                        ;
                    }
                }
            }
        }

        /**
         * Reads the test preference on every call, so toggling it takes effect without a restart.
         */
        private static boolean isAppIndexLogging() {
            return PrefKeys.TestPrefKeys.allowAppindexLog.getValue();
        }
    }

    /**
     * Contract shared by both writers. Callers obtain an instance only through getInstance.
     */
    public interface AppIndexWriter {
        void addNote(@NonNull Account2 account, String noteGuid, boolean isLinked);
        void updateNote(@NonNull Account2 account, String noteGuid);
        void indexNote(@NonNull Account2 account, String noteGuid, boolean isLinked);
        void reset();
        void endNote(@NonNull Account2 account,
                     String noteGuid,
                     boolean isLinked);
        void forceIndex();
        void deleteNoteIndex(@NonNull Account2 account,
                             String noteGuid,
                             boolean isLinked);
        void removeAllNotes(Account2 account);
        void removeNoteByGuid(@NonNull Account2 account,
                              String noteGuid);
    }
}

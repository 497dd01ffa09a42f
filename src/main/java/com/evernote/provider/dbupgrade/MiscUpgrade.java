/*
 * Performs one-off data repairs outside the table rebuilds: it copies the same_business flag from
 * user profiles to matching identities, recomputes stored note and notebook sizes, and copies note
 * restrictions onto linked notes. upgradeAfterMessageSyncSuccessful gates two of these steps
 * behind shared-preference markers and records completion only when a step returns true, so a
 * failed step is retried on a later call. The two boolean steps catch every exception, report it
 * and return false instead of throwing. recomputeNoteSizesWithLocalValues lets exceptions
 * propagate to its caller.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import database.cursor.AbstractQueryBuilder;
import database.cursor.CursorMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging2.TagLogger;

/**
 * Miscellaneous upgrades to the database.
 */
public class MiscUpgrade {
    /**
     * Marker value stored under MSG_UPGRADE_VERSION once fixIsSameBusiness succeeds; a stored
     * value below this makes the fix run again.
     */
    private static final int MSG_UPGRADE_VERSION = 1;
    /**
     * Read once at class load, and used only to gate the debug log of row counts.
     */
    private static final boolean DEBUG = ServiceLocator.features().isDebugEnabled();
    protected static final TagLogger LOGGER = TagLogger.forTag(MiscUpgrade.class.getSimpleName());

    /**
     * Row holder for recomputeNoteSizesWithLocalValues, holding the note guid and its
     * content_length column.
     */
    private static class NoteMeta {
        String guid;
        long contentLength;
    }

    /**
     * Only business accounts are touched. The method collects the user_ids of profiles flagged
     * same_business=1, then sets same_business on every identity that has one of those user_ids
     * and whose flag is still 0. It also returns true when nothing needed changing, and returns
     * false only when an exception was caught.
     */
    public static boolean fixIsSameBusiness() {
        try {
            AppAccountInfo info = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo();
            if (info != null && info.isBusinessUser()) {
                Set<Integer> userIds = new HashSet<>();
                Cursor cursor = null;
                try {
                    cursor = ServiceLocator.defaultAccount().getTagProvider().query(
                            ScannableUris.UserProfiles.uri,
                            new String[]{"user_id"},
                            "same_business=1",
                            null,
                            null);

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            userIds.add(cursor.getInt(0));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // If no profiles are flagged, no identity can match, so the second query is
                // skipped.
                if (!userIds.isEmpty()) {
                    // found some userprofiles which indicates the db needs an upgrade

                    try {
                        ContentValues values = new ContentValues();
                        cursor = ServiceLocator.defaultAccount().getTagProvider().query(
                                ScannableUris.Identities.uri,
                                new String[]{"user_id"},
                                "user_id NOT NULL AND same_business=0",
                                null,
                                null);

                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                int userId = cursor.getInt(0);
                                if (userIds.contains(userId)) {
                                    values.clear();
                                    values.put("same_business", true);

                                    // userId is an int but is passed as text for the user_id=?
                                    // placeholder.
                                    String[] selectionArgs = new String[]{
                                            Long.toString(userId)
                                    };

                                    // Updates every identity row with this user_id. Any count
                                    // other than one is logged as an error below, but it does not
                                    // stop the loop or change the result.
                                    final int rowsUpdated = ServiceLocator.defaultAccount().getSyncClock().update(
                                            ScannableUris.Identities.uri,
                                            values,
                                            "user_id=?",
                                            selectionArgs);

                                    if (DEBUG) {
                                        LOGGER.debug("Updated identity, rowsUpdated is " + rowsUpdated);
                                    }
                                    if (rowsUpdated != 1) {
                                        LOGGER.error("Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated);
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            SystemUtils.reportException(ex);
            LOGGER.error("error", ex);
            return false;
        }
    }

    /**
     * Recomputes sizes notebook by notebook. Each note's size becomes the value
     * computeLocalNoteSize returns from its guid and content_length, and the notebook's size
     * becomes the sum of its notes' new sizes. A notebook with no notes is written with size 0.
     */
    public static void recomputeNoteSizesWithLocalValues(final SQLiteDatabase wdb, final Account2 account) {
        final List<String> notebookGuids = AbstractQueryBuilder.from("notebooks")
                .setProjection("guid")
                .run(wdb).toList(CursorMapper.STRING_MAPPER);

        final CursorMapper<NoteMeta> noteMetaMapper = new CursorMapper<NoteMeta>() {
            @Nullable
            @Override
            public NoteMeta convert(@NonNull final Cursor cursor) {
                NoteMeta meta = new NoteMeta();
                meta.guid = cursor.getString(cursor.getColumnIndex("guid"));
                meta.contentLength = cursor.getLong(cursor.getColumnIndex("content_length"));
                return meta;
            }
        };

        // One ContentValues object is reused for every update and cleared each time, so a previous
        // size never carries over into the next row.
        ContentValues values = new ContentValues();
        for (String notebookGuid : notebookGuids) {
            // For example, notes sized 100 and 250 give the notebook a size of 350.
            long totalSize = 0;
            List<NoteMeta> noteMetas = AbstractQueryBuilder.from("notes")
                    .setProjection("guid", "content_length")
                    .setSelection("notebook_guid=?")
                    .setSelectionArgs(notebookGuid)
                    .run(wdb)
                    .toList(noteMetaMapper);

            for (NoteMeta meta : noteMetas) {
                long localNoteSize = account.getSearchHelper().computeLocalNoteSize(meta.guid, meta.contentLength, wdb);
                totalSize += localNoteSize;
                values.clear();
                values.put("size", localNoteSize);
                String[] selectionArgs = new String[]{meta.guid};
                wdb.update("notes", values, "guid=?", selectionArgs);
            }
            values.clear();
            values.put("size", totalSize);
            String[] selectionArgs = new String[]{notebookGuid};
            wdb.update("notebooks", values, "guid=?", selectionArgs);
        }
    }

    /**
     * Each step's marker is updated only when that step returns true, so a failed step stays
     * pending and runs again on the next call. The restrictions step runs only while its flag is
     * set. The same_business step runs while the stored version is below MSG_UPGRADE_VERSION,
     * which reads as 0 when nothing is stored.
     */
    public static void upgradeAfterMessageSyncSuccessful() {
        SharedPreferences prefs = PreferenceStore.getPreferences(Evernote.getAppContext());
        if (prefs.getBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", false)) {
            if (upgradeToVersion_97()) {
                prefs.edit().remove("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS").commit();
            }
        }

        if (prefs.getInt("MSG_UPGRADE_VERSION", 0) < MSG_UPGRADE_VERSION) {
            if (fixIsSameBusiness()) {
                prefs.edit().putInt("MSG_UPGRADE_VERSION", MSG_UPGRADE_VERSION).commit();
            }
        }
    }

    /**
     * Copies note_restrictions from notes onto the linked_notes rows with the same guid, but only
     * for values above 0. Linked notes whose value is 0 or that have no matching note keep their
     * existing linked_notes value. Returns false after reporting any exception.
     */
    public static boolean upgradeToVersion_97() {
        try {
            // add the note restriction flag to linked notes
            SQLiteDatabase wdb = ServiceLocator.accountManager().getCurrentAccount().getDatabaseHelper().getWritableDatabase();
            // The WHERE clause tests a notes column, and linked notes without a matching note
            // produce NULL there, so they are filtered out and the LEFT JOIN behaves like an inner
            // join.
            String query = "linked_notes LEFT JOIN notes ON notes.guid=linked_notes.guid";
            String[] fields = new String[]{"notes.guid", "notes.note_restrictions"};
            String selection = "notes.note_restrictions>?";
            String[] selectionArgs = new String[]{String.valueOf(0)};
            Cursor cursor = null;
            try {
                cursor = wdb.query(query,
                        fields,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);

                ContentValues values = new ContentValues();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String guid = cursor.getString(0);
                        int restrictions = cursor.getInt(1);

                        values.clear();
                        values.put("note_restrictions", restrictions);
                        selectionArgs = new String[]{guid};
                        wdb.update("linked_notes", values, "guid=?", selectionArgs);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        } catch (Exception exception) {
            SystemUtils.reportException(exception);
            LOGGER.error("error", exception);
            return false;
        }
    }
}

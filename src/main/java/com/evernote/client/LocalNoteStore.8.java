package com.evernote.client;

import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.ScannableUris;
import com.evernote.android.edam.HashUtil;
import account3.Note;
import logging2.TagLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LocalNoteStore {
    protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);
    private static final Pattern VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");


    /**
     * Joins the names with commas, e.g. ["a","b"] gives "a,b". An empty list leaves this null, so
     * no query runs and an empty map is returned.
     */
    private static Map<String, String> getTagGuidsByName(@NonNull Account2 account, List<String> tagNames) {
        String nameList = null;
        StringBuilder nameBuilder = null;
        for (String name : tagNames) {
            if (nameBuilder == null) {
                nameBuilder = new StringBuilder();
                nameBuilder.append(name);
            } else {
                nameBuilder.append(",");
                nameBuilder.append(name);
            }
        }
        nameList = (nameBuilder == null) ? null : nameBuilder.toString();

        Map<String, String> tagGuidsByName = new HashMap<String, String>();

        if (nameList != null) {
            Cursor c = null;

            try {
                c = account.getProvider().query(ScannableUris.Tags.CONTENT_URI, new String[]{"guid", "name"}, "guid IN(?)", new String[]{nameList}, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        String tagGuid = c.getString(0);
                        // Keys are lowercased, so names differing only in case share one key and
                        // the later row wins.
                        tagGuidsByName.put(c.getString(1).toLowerCase(), tagGuid);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                log.error("error trying to get note tags", e);

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return tagGuidsByName;
    }

    /**
     * The guid argument is used only when isBusiness is false, to limit matches to that linked
     * notebook.
     */
    private static Map<String, String> getLinkedTagGuidsByName(@NonNull Account2 account, List<String> tagNames, String guid, boolean isBusiness) {
        String nameList = null;
        StringBuilder nameBuilder = null;
        for (String name : tagNames) {
            if (nameBuilder == null) {
                nameBuilder = new StringBuilder();
                nameBuilder.append(name);
            } else {
                nameBuilder.append(",");
                nameBuilder.append(name);
            }
        }
        nameList = (nameBuilder == null) ? null : nameBuilder.toString();

        Map<String, String> tagGuidsByName = new HashMap<String, String>();

        if (nameList != null) {
            Cursor c = null;

            try {

                c = isBusiness
                        ? account.getProvider().query(ScannableUris.BusinessTags.CONTENT_URI,
                        new String[]{"linked_tags_table.guid", "linked_tags_table.name"},
                        "linked_tags_table.guid IN(?)",
                        new String[]{nameList},
                        null)
                        : account.getProvider().query(ScannableUris.LinkedTags.CONTENT_URI,
                        new String[]{"guid", "name"},
                        "guid IN(?) AND linked_notebook_guid = ?",
                        new String[]{nameList, guid},
                        null);
                if (c != null && c.moveToFirst()) {
                    do {
                        String tagGuid = c.getString(0);
                        tagGuidsByName.put(c.getString(1).toLowerCase(), tagGuid);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                log.error("error trying to get note tags", e);

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return tagGuidsByName;
    }

    /**
     * Each optional clause ends in " AND " so the fixed time clause can always follow. Returns the
     * first matching guid, or null when nothing matches. Query errors propagate, unlike the tag
     * lookups.
     */
    private static String findNoteGuid(@NonNull Account2 account, Note inputNote, boolean withUsn, int usn, boolean withGuid, String rootLinkedNotebookGuid, boolean withLinkedNb, String linkedNotebook) {
        // search in notestore for the exact match note with correct attributes. If not found, return null
        String where;
        Cursor c = null;
        try {
            // This value is bound to the time column, not to the usn parameter.
            long updateSequenceNum = inputNote.getUpdated();
            byte[] contentHash = inputNote.getContentHash();
            byte[] titleHash = HashUtil.hash(inputNote.getTitle());

            StringBuilder builder = new StringBuilder();
            if (withUsn) {
                builder.append("usn=");
                builder.append(usn);
                builder.append(" AND ");
            }
            if (withGuid) {
                builder.append("guid=");
                // The value is quoted with sqlEscapeString because it is concatenated into the
                // clause, not bound.
                builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(rootLinkedNotebookGuid)));
                builder.append(" AND ");
            }
            if (withLinkedNb) {
                if (linkedNotebook != null) {
                    builder.append("linked_notebook_guid=");
                    builder.append(DatabaseUtils.sqlEscapeString(linkedNotebook));
                    builder.append(" AND ");
                } else {
                    // With no linked notebook given, any row that has a linked notebook matches.
                    builder.append("linked_notebook_guid NOT NULL AND ");
                }
            }
            where = builder.toString();
            where += "time=? " +
                    " AND lower(hex(content_hash)) =?" +
                    " AND lower(hex(title_hash)) =?";

            c = account.getProvider().query(ScannableUris.SyncErrors.CONTENT_URI, new String[]{"guid"}, where, new String[]{String.valueOf(updateSequenceNum), HashUtil.toHex(contentHash), HashUtil.toHex(titleHash)}, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

}

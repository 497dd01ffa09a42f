/*
 * Loads linked-tag rows from the tag provider into the inherited cursor, restricting them by sync
 * mode, by business membership and optionally by tags. loadCounts queries the note-count path, or
 * a uri taken from the list options, with the full selection. When that yields no rows, it retries
 * without the tag conditions. queryLinkedNotebook instead lists the tags of one linked notebook.
 * setBusinessFilter must be called before loading for its filter to apply, because buildSelection
 * reads the fields at query time.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ScannableUris;

import logging2.TagLogger;

import java.util.ArrayList;

public class BusinessFilterList extends NoteCountListHelper {

    protected static final TagLogger LOG15 = TagLogger.forClass(BusinessFilterList.class);
    private boolean businessOnly = false;
    private int businessId = 0;

    public BusinessFilterList(@NonNull Account2 account) {
        super(account);
        sourceUri = ScannableUris.LinkedTags.uri;
    }

    @Override
    public boolean loadCounts(int type, ListOptions options) {
        // closeCursor runs before anything else, even before the early return for a rejected type.
        closeCursor();
        boolean created = false;
        if (type < 1 && type > 6) {
            return false;
        }

        countType = type;
        Uri baseUri = sourceUri.buildUpon().appendEncodedPath("notecount").build();
        if (options != null) {
            // A non-empty uri in the options replaces the note-count uri entirely.
            String nbGuid = options.getUri();
            if (!TextUtils.isEmpty(nbGuid)) {
                baseUri = Uri.parse(nbGuid);
            }
        }

        try {
            System.currentTimeMillis();

            cursor = account.getTagProvider().query(baseUri, null, buildTagFilterClause(), null, SortOrderHelper.getSortOrder(type));
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    LOG15.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount());
                } else if (tagGuids != null && tagGuids.size() > 0) {
                    //let's try falling back to query without the filter where clause
                    cursor.close();
                    // The fallback keeps the sync-mode and business conditions and drops only the
                    // per-tag EXISTS clauses.
                    cursor = account.getTagProvider().query(baseUri, null, buildSelection(false),
                            null, SortOrderHelper.getSortOrder(type));
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                        LOG15.info("backup query mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount());
                    }
                }
                // Success means the provider returned a cursor, even one with no rows.
                created = true;
            }
        } catch (Exception ex) {
            // On any exception the cursor is closed and cleared, and false is returned.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOG15.error("createList()::error=" + ex.toString());

        }
        return created;
    }

    @Override
    protected String buildTagFilterClause() {
        return buildSelection(true);
    }

    public boolean queryLinkedNotebook(int type, String linkedBnGuid) {
        closeCursor();
        boolean created = false;
        // Sort types 3 and 4 and a missing linked notebook guid are rejected before any query
        // runs.
        if (type == 3 || type == 4 || linkedBnGuid == null) {
            return created;
        }
        try {
            String[] projections = new String[]{"name", "guid", "parent_guid"};
            // The guid is bound as a selection argument rather than pasted into the SQL.
            String selection = "linked_notebook_guid=?";
            String[] selectArgs = new String[]{linkedBnGuid};
            String orderBy = SortOrderHelper.getSortOrder(type);
            cursor = account.getTagProvider().query(sourceUri, projections, selection, selectArgs, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    LOG15.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount());
                }
                created = true;
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOG15.error("createList()::error=" + ex.toString());
        }
        return created;
    }

    /**
     * Builds the sync-mode selection AND a business condition. businessOnly with id 7 gives
     * "remote_notebooks.business_id = 7". Without businessOnly it gives
     * "(remote_notebooks.business_id IS NULL OR remote_notebooks.business_id != 7)".
     */
    protected String buildSelection(boolean addTags) {
        StringBuilder sb = new StringBuilder();
        sb.append(EvernoteProvider.syncModeSelection);

        sb.append(" AND ");
        //if business only is set;
        if (businessOnly) {
            sb.append("remote_notebooks.business_id");
            // A businessId of 0 or less widens the condition: business-only then means any
            // non-null business id, and otherwise only rows with no business id at all.
            if (businessId > 0) {
                sb.append(" = ").append(businessId);
            } else {
                sb.append(" IS NOT NULL");
            }
        } else {
            sb.append("(remote_notebooks.business_id IS NULL");
            if (businessId > 0) {
                sb.append(" OR remote_notebooks.business_id != ").append(businessId);
            }
            sb.append(")");
        }

        if (addTags && tagGuids != null && !tagGuids.isEmpty()) {
            ArrayList<String> tagsSub = tagGuids;
            // Adds one EXISTS clause per tag, joined with AND, so a note must carry every tag.
            // Single quotes in a guid are doubled so they stay inside the SQL string literal.
            for (String tagGuid : tagsSub) {
                sb.append(" AND ");
                sb.append("EXISTS (SELECT * FROM linked_notes as notesub WHERE EXISTS (SELECT * from linked_note_tag as nt WHERE nt.note_guid=guid and nt.tag_guid='")
                        .append(tagGuid.replace("'", "''"))
                        .append("' AND nt.").append("note_guid").append("=notesub.").append("guid")
                        .append(") AND notesub.guid=")
                        .append("linked_note_tag")
                        .append(".note_guid) ");
            }
        }
        return sb.toString();
    }

    /**
     * The values are only stored here and take effect on the next load.
     */
    public void setBusinessFilter(boolean businessOnly, int businessId) {
        this.businessOnly = businessOnly;
        this.businessId = businessId;
    }

}

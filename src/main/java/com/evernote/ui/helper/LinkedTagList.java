/*
 * Adapts the note-list cursor to notes of linked notebooks. It points the base class at the linked
 * notes, tags and resources uris, reads permissions and notebook guids from extra projection
 * columns, and decides edit rights from note restrictions or notebook permissions. When it
 * combines several helper lists, per-position reads use the cursor of the helper that holds that
 * position. Tag names for a note come from a separate provider query, filtered by linked notebook
 * guid, or by the business id when the notebook belongs to the account's business.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.NotebookFlags;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;

import account3.NoteRestrictions;
import account3.NotebookRestrictions;

import logging2.TagLogger;

import database.cursor.CursorMapper;

import java.util.ArrayList;
import java.util.List;

public class LinkedTagList extends NoteListCursor {

    protected static final TagLogger LOG14 = TagLogger.forClass(LinkedTagList.class);

    public static final Uri[] TAG_URIS = new Uri[]{
            ScannableUris.LinkedNotes.linkedNotesUri,
            ScannableUris.LinkedNotes.allLinkedNotesUri,
            ScannableUris.LinkedNotes.allBusinessNotesUri
    };

    public LinkedTagList(@NonNull Account2 account, int id, @NonNull SortOrder order, ListOptions options) {
        this(account, id, order, options, false);
    }

    public LinkedTagList(@NonNull Account2 account, int id, @NonNull SortOrder order, ListOptions options, boolean noNotes) {
        super(account, id, order, options, noNotes);

    }

    public LinkedTagList(@NonNull Account2 account) {
        super(account);
    }

    public LinkedTagList(@NonNull Account2 account, List<NoteListCursor> helpers, int id) {
        super(account, helpers, id);
    }

    @Override
    public boolean isLinkedMode() {
        return true;
    }


    @Override
    protected void initUris() {
        // Replaces the base uris, so inherited queries target the linked uris instead.
        notesUri = ScannableUris.LinkedNotes.linkedNotesUri;
        tagsUri = ScannableUris.LinkedTags.uri;
        resourcesUri = ScannableUris.LinkedResources.uri;
    }

    @Override
    public String getGuid(int position) {
        Cursor c = getCursorAt(position);
        // Returns null when there is no cursor or it has no rows; otherwise the value is read
        // through getString, which takes the position.
        if (c != null && c.moveToFirst()) {
            return getString(position, c.getColumnIndex("linked_notebook_guid"));
        } else {
            return null;
        }
    }

    @Override
    public int getNoteLevel(int position) {
        Cursor c = getCursorAt(position);
        // Reads the permissions column added by LinkedTagProjection; getSettings turns the same
        // int into notebook restrictions.
        return getInt(position, c.getColumnIndex("permissions"));
    }

    @Override
    public boolean canUpdateContent(int pos) {
        NoteRestrictions status = getNoteStatus(pos);
        // Either permission is enough: editing is allowed if the note's restrictions allow it or
        // the notebook permissions allow updating notes. A null note status leaves only the
        // notebook check.
        return (status != null && !status.isNoUpdateContent()) || !getSettings(pos).isNoUpdateNotes();
    }

    @Override
    public String getDisplayGuid(int position) {
        Cursor c = getCursorAt(position);
        return getString(position, c.getColumnIndex("notebook_guid"));
    }

    // Cursor of the helper holding this position, falling back to the own cursor
    private Cursor getCursorAt(int position) {
        Cursor c = null;

        if (helpers != null) {
            HelperPosition hp = findHelper(position);
            if (hp != null) {
                c = hp.helper.cursor;
            }
        } else {
            c = cursor;
        }
        // The own cursor is also used when findHelper matches nothing or the matched helper's
        // cursor is null.
        if (c == null) {
            c = cursor;
        }
        return c;
    }

    private NotebookRestrictions getSettings(int pos) {
        int restrictions = this.getNoteLevel(pos);
        return NotebookFlags.toRestrictions(restrictions);
    }

    @Override
    public boolean canUpdateTitle(int pos) {
        NoteRestrictions status = getNoteStatus(pos);
        return (status != null && !status.isNoUpdateTitle()) || !getSettings(pos).isNoUpdateNotes();
    }


    @Override
    protected Projection createProjection(@NonNull SortOrder order, ListOptions options) {
        // Both branches yield a LinkedTagProjection, since ProjectionFactory.create builds one as
        // well.
        if (options == null || !(options instanceof NoteQuery)
                || ((NoteQuery) options).getType() != 1) {
            return ProjectionFactory.create();
        } else {
            return new LinkedTagProjection();
        }
    }

    @Override
    public boolean loadAllUris(Uri uri) {
        // The projection is rebuilt from the effective sort order with no options before querying,
        // so its columns match the new cursor.
        projection = createProjection(effectiveSortOrder(), null);
        cursor = queryInSegments(uri, projection.getColumns(), null, null, null, 0, 100000, 0);
        // True only when the segmented query returned a cursor.
        return cursor != null;
    }

    @Override
    public ArrayList<String> getTags2(int position) {
        return loadTags(getGuidAt(position), getGuid(position));
    }

    @Override
    public ArrayList<String> loadTags(String noteGuid, String linkedNbGuid) {
        if (account != null) {
            // The account's business id, read once; a value of 0 or less never matches below.
            int businessId = account.getAccountInfo().getBusinessId();
            Cursor c = null;
            try {

                Uri uri = ScannableUris.LinkedNotebooks.getLinkedNotebookUri(linkedNbGuid);
                c = account.getTagProvider().query(uri, new String[]{"business_id"}, null, null, null);
                // When the linked notebook belongs to the account's business, the tag filter uses
                // the business id as text instead of the notebook guid; a failed lookup keeps the
                // guid.
                if (c != null && c.moveToFirst() && businessId > 0 && c.getInt(0) == businessId) {
                    linkedNbGuid = String.valueOf(businessId);
                }
            } catch (Exception ex) {
                LOG14.error("getTags()::failed to retrieve business id", ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // Builds notesUri plus the note guid and a tags segment, then keeps only the tag names
        // whose linked_notebook_guid equals the chosen value, sorted case-insensitively by name.
        Uri queryUri = notesUri.buildUpon().appendEncodedPath(noteGuid).appendPath("tags").build();
        LOG14.info("getTags Uri: " + queryUri);
        try {

            ArrayList<String> tags = ProviderQueries.uriQuery(queryUri)
                    .setProjection("name")
                    .whereEquals("linked_notebook_guid", linkedNbGuid)
                    .setSortOrder(" UPPER (name) COLLATE LOCALIZED ASC").buildFor(account)
                    .collectInto(CursorMapper.STRING_MAPPER, new ArrayList<>());
            return tags;
        } catch (Exception e) {
            LOG14.error("getTags()::failed to retrieve tags", e);
            // A failed tag query yields an empty list rather than null.
            return new ArrayList<>(0);
        }

    }

    public static class ProjectionFactory {
        public static Projection create() {
            return new LinkedTagProjection();
        }
    }

    public static final class LinkedTagProjection extends NotebookProjection {

        public LinkedTagProjection() {
            // Copies the parent's columns and appends three, so existing columns keep their
            // indexes and the new ones go at the end; for example, 10 parent columns put
            // permissions at index 10.
            String[] selColumns = new String[columns.length + 3];
            System.arraycopy(columns, 0, selColumns, 0, columns.length);
            selColumns[columns.length] = "permissions";
            selColumns[columns.length + 1] = "linked_notebook_guid";
            selColumns[columns.length + 2] = "remote_notebooks.business_id";
            this.columns = selColumns;
        }
    }

}

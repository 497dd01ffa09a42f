/*
 * Gives access to an account's personal tags and linked tags in the local SQLite database. It
 * covers lookups by name or guid, tag lists and searches returned as cursors, counts, and edits
 * such as rename, expunge, unused-tag cleanup and merging of conflicting guids. Callers get an
 * instance from forAccount, which returns either a shared no-op implementation, whose methods log
 * and return null, false or zero, or a database-backed one bound to that account. List queries are
 * fixed SQL text ending in ORDER BY plus a clause from sortClause, with the business id and
 * escaped name patterns bound as arguments. Queries that hand back a cursor leave it open for the
 * caller; the other methods close their cursors before returning.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.RecentOperationListener;
import com.evernote.util.ServiceLocator;

import app.db.AccountDatabase;
import logging2.TagLogger;
import io.reactivex.Single;
import taglist.TagListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates the tags and linked tags of an account.
 */
public abstract class TagUtil {

  /**
   * Shared by both implementations: the no-op one logs a warning through it on each call except
   * countTags, and the database one logs conflict results and cleanup decisions.
   */
  protected static final TagLogger LOG = TagLogger.forTag(
      TagUtil.class.getSimpleName());

  /**
   * These builders and argument arrays are static, so one copy is shared by every instance. Each
   * query now builds a local builder and argument array of its own instead of using these.
   */
  private static final StringBuilder tagQueryBuilder = new StringBuilder();

  private static final String[] businessArgs = new String[1];

  private static final StringBuilder allTagsQueryBuilder = new StringBuilder();

  private static final String[] allTagsArgs = new String[1];

  private static final StringBuilder spareBuilder = new StringBuilder();

  /**
   * Lists the linked tags of notebooks belonging to the business whose id is bound to the single
   * ?, limited to notebooks with sync_mode 1 or 2. It returns one row per tag guid, with tag_type
   * 3 and note_count summing the linked notes whose is_active is '1'. The inner SELECT groups
   * linked_tags_table by guid, so a tag stored for several linked notebooks joins once instead of
   * multiplying the counts. The text ends in ORDER BY, so a sortClause result must be appended
   * before it is run.
   */
  private static final String QUERY_LINKED_TAGS_BY_BUSINESS =
      "SELECT 3 AS tag_type, t.name as tname,"
          + "t.guid AS \"guid\", t.parent_guid,  "
          + "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
          + "remote_notebooks.notebook_guid FROM linked_note_tag "
          + "LEFT JOIN remote_notebooks "
          + "ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid "
          + "LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table "
          + "GROUP BY guid) t ON tag_guid= t.guid "
          + "LEFT JOIN linked_notes ON "
          + "linked_notes.guid=linked_note_tag.note_guid WHERE "
          + "remote_notebooks.sync_mode IN(2,1) AND "
          + "remote_notebooks.business_id=? AND t.guid IS NOT NULL "
          + "GROUP BY linked_note_tag.tag_guid"
          + " ORDER BY "; // Sort by

  /**
   * Same as the business listing with a second placeholder. Arguments are bound in the order
   * business id, then a LIKE pattern on tname escaped with a backslash, which matches the
   * two-element array searchTags builds.
   */
  private static final String QUERY_LINKED_TAGS_SEARCH_BUSINESS =
      "SELECT 3 AS tag_type, t.name as tname,"
          + "t.guid AS \"guid\", t.parent_guid,  "
          + "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
          + "remote_notebooks.notebook_guid FROM linked_note_tag "
          + "LEFT JOIN remote_notebooks "
          + "ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid "
          + "LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table "
          + "GROUP BY guid) t ON tag_guid= t.guid "
          + "LEFT JOIN linked_notes ON linked_notes.guid="
          + "linked_note_tag.note_guid WHERE remote_notebooks.sync_mode IN(2,1) "
          + "AND remote_notebooks.business_id=? AND t.guid IS NOT NULL "
          + "AND tname LIKE ? ESCAPE '\\' "
          + "GROUP BY linked_note_tag.tag_guid "
          + " ORDER BY "; // Sort by

  /**
   * Unions personal tags (tag_type 1, nb_guid NULL) with linked tags (tag_type 2) whose notebook
   * has no business id or a business id other than the bound one. This leaves the business's own
   * linked tags to the business listing. The union is wrapped in SELECT * so that the appended
   * ORDER BY sorts the combined rows by the tname or note_count aliases.
   */
  private static final String QUERY_ALL_TAGS_BUSINESS =
      "SELECT * from ( "
          + "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", "
          + "parent_guid,  "
          + "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
          + " NULL AS nb_guid FROM tags_table LEFT JOIN note_tag ON "
          + "tag_guid=tags_table.guid LEFT JOIN notes ON "
          + "notes.guid=note_guid AND "
          + NoteQueryHelper.NOT_IN_INACTIVE_VELVITRA_NOTES
          + " GROUP BY tags_table.guid UNION ALL  "
          + "SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid,  "
          + "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
          + "remote_notebooks.notebook_guid FROM linked_note_tag "
          + "LEFT JOIN remote_notebooks ON remote_notebooks.guid="
          + "linked_note_tag.linked_notebook_guid LEFT JOIN "
          + "(SELECT name,guid,parent_guid FROM linked_tags_table "
          + "GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes "
          + "ON linked_notes.guid=linked_note_tag.note_guid "
          + "WHERE (remote_notebooks.sync_mode IN(2,1) AND "
          + "remote_notebooks.business_id IS NULL AND t.guid IS NOT NULL) OR "
          + "(remote_notebooks.business_id!= ? AND t.guid IS NOT NULL) "
          + "GROUP BY linked_note_tag.tag_guid ) ORDER BY ";

  /**
   * Search version of the combined listing, with three placeholders bound in the order name
   * pattern, business id, name pattern; that is why searchTags passes {query, businessId, query}.
   * Both branches filter on the tname alias with backslash as the LIKE escape. A personal tag
   * linked to no note still matches, with note_count 0 from the LEFT JOINs. Linked tags are kept
   * when their notebook has sync_mode 1 or 2 and either no business id or a different one.
   */
  private static final String QUERY_ALL_TAGS_SEARCH =
      "SELECT * from ( "
          + "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", "
          + "parent_guid,  "
          + "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
          + " NULL AS nb_guid FROM tags_table "
          + "LEFT JOIN note_tag ON tag_guid=tags_table.guid "
          + "LEFT JOIN notes ON notes.guid=note_guid "
          + "WHERE tname LIKE ? ESCAPE '\\' "
          + "GROUP BY tags_table.guid UNION ALL  "
          + "SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", "
          + "t.parent_guid,  "
          + "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
          + "remote_notebooks.notebook_guid FROM linked_note_tag "
          + "LEFT JOIN remote_notebooks ON "
          + "remote_notebooks.guid=linked_note_tag.linked_notebook_guid "
          + "LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table "
          + "GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes "
          + "ON linked_notes.guid=linked_note_tag.note_guid "
          + "WHERE remote_notebooks.sync_mode IN(2,1) AND "
          + "(remote_notebooks.business_id IS NULL OR "
          + "remote_notebooks.business_id!= ?) AND t.guid IS NOT NULL "
          + " AND tname LIKE ? ESCAPE '\\' "
          + "GROUP BY linked_note_tag.tag_guid ) ORDER BY ";

  /**
   * Personal tag columns laid out like the other queries (tag_type 1, NULL nb_guid) but without
   * WHERE, GROUP BY or ORDER BY; anything appended must supply those itself.
   */
  private static final String QUERY_NOTE_TAGS_BASE =
      "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", "
          + "parent_guid,  "
          + "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
          + " NULL AS nb_guid FROM tags_table "
          + "LEFT JOIN note_tag ON tag_guid=tags_table.guid "
          + "LEFT JOIN notes ON notes.guid=note_guid";

  /**
   * Limits note_tag rows to notes that also carry the tag whose guid is bound to the ?, by looking
   * those notes up through a second alias of note_tag.
   */
  private static final String NOTE_TAG_SUBQUERY_CLAUSE =
      "note_tag.note_guid IN ( "
          + "SELECT sub_note_tag.note_guid FROM note_tag AS sub_note_tag "
          + " WHERE sub_note_tag.tag_guid=? )";

  /**
   * Linked tag columns (tag_type 3) for notebooks with sync_mode 1 or 2. The text ends inside a
   * WHERE clause so further conditions can follow with AND, and it has no GROUP BY or ORDER BY of
   * its own.
   */
  private static final String QUERY_LINKED_TAGS_BASE =
      "SELECT 3 AS tag_type, t.name as tname,"
          + "t.guid AS \"guid\", t.parent_guid,  "
          + "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
          + "remote_notebooks.notebook_guid FROM linked_note_tag "
          + "LEFT JOIN remote_notebooks "
          + "ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid "
          + "LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table "
          + "GROUP BY guid) t ON tag_guid= t.guid "
          + "LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid "
          + "WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL";

  /**
   * Linked counterpart of the note_tag subquery: keeps linked_note_tag rows whose note also
   * carries the tag bound to the ?.
   */
  private static final String LINKED_NOTE_TAG_SUBQUERY_CLAUSE =
      "linked_note_tag.note_guid IN ( SELECT sub_note_tag.note_guid "
          + "FROM linked_note_tag AS sub_note_tag  WHERE sub_note_tag.tag_guid=? )";

  /**
   * Result holder for getNotebookInfo, which fills both fields from one row: the second column
   * becomes notebookGuid and the third becomes syncMode.
   */
  public static class NotebookInfo {
    public int syncMode;
    public String notebookGuid;
  }

  /**
   * Merges the linked tag {@code oldGuid} into {@code newGuid}.
   *
   * @param oldGuid             guid of the conflicting linked tag
   * @param newGuid             guid of the linked tag to keep
   * @param linkedNotebookGuid  LNB of the new tag
   * @param preferNewLinkedTags If true and the new tag is not yet in the LNB,
   *                            the old tag row is rewritten to the new guid
   *                            instead of being deleted
   */
  public abstract void resolveLinkedTagConflict(String oldGuid,
                                                String newGuid,
                                                String linkedNotebookGuid,
                                                boolean preferNewLinkedTags)
      throws Exception;


  /**
   * True when a row in the personal or linked tag table has exactly this name; the database
   * implementation compares with SQL = rather than the case-folding used by the find methods.
   */
  public abstract boolean hasTagName(String tagName, boolean fLinked)
      throws Exception;

  /**
   * Removes a linked tag if no linked note of the notebook references it.
   * In business-only mode the tag is removed by guid alone.
   */
  public abstract void deleteUnusedLinkedTag(String guid,
                                             String nbGuid,
                                             boolean fBusinessOnly);

  /**
   * Removes a tag by guid if no note references it.
   */
  public abstract void deleteUnusedTag(String guid);

  /**
   * Finds and returns a clean tag that already exists in the local database
   * by its name, ignoring case.
   *
   * @param tagName
   * @return the guid
   */
  public abstract String findTagGuidByName(String tagName);

  /**
   * Finds and returns a linked tag that (1) is clean, (2) matches
   * a specified name, ignoring case.
   *
   * @param name                Name to look up
   * @param linkedNotebookGuid  LNB containing the tag
   * @param preferNewLinkedTags If true, look up business tags instead of the
   *                            tags of the given LNB
   * @return the guid, or null if none was found
   */
  public abstract String findCleanLinkedTagGuid(String name,
                                                String linkedNotebookGuid,
                                                boolean preferNewLinkedTags);


  /**
   * Lists the business's linked tags ordered by sortBy: 1 or 3 sort by name, 2 by note count, and
   * any other value throws. The result carries an open cursor only when rows exist, and sortBy 3
   * also marks it name-sorted.
   */
  public abstract TagListResult queryTags(int sortBy) throws Exception;

  /**
   * Searches tags by name.
   *
   * @param query         [Required] Text to match against tag names.
   * @param sortBy        How the results should be sorted.
   * @param fBusinessOnly If true, search only the linked tags of the
   *                      business; otherwise search personal tags and
   *                      linked tags outside the business.
   * @param fExactMatch   If true, match the whole name; otherwise match
   *                      names containing the words of the query in order.
   * @return A TagListResult, holding a cursor if any tag matched.
   */
  @Nullable
  public abstract TagListResult searchTags(
      @NonNull String query,
      int sortBy,
      boolean fBusinessOnly,
      boolean fExactMatch
  )
      throws Exception;

  /**
   * Get the notebook guid (if any) and sync mode of the notebook of a linked
   * tag
   */
  public abstract NotebookInfo getNotebookInfo(String tagGuid);

  /**
   * Lists personal tags together with linked tags outside the business, with the same sortBy
   * values and cursor ownership as queryTags.
   */
  public abstract TagListResult queryAllTags(int sortBy) throws Exception;

  /**
   * Row count of the personal or linked tag table, computed when the Single is subscribed to.
   */
  public abstract @NonNull Single<Integer> countTags(boolean fLinked);

  /**
   * Guids of the tags attached to a note, read from the linked tables when fLinked is set. The
   * database implementation returns null rather than an empty list when there are none or the
   * query fails.
   */
  public abstract List<String> getTagGuidsForNote(String noteGuid,
                                                  boolean fLinked);

  /**
   * Guids of the note's image resources, the images a search hit can be highlighted in; null when
   * there are none or the query fails.
   */
  public abstract List<String> getHighlightableImages(String noteGuid,
                                                      boolean fLinked);


  /**
   * Name of a personal or linked tag by guid, or null when no row matches or the lookup throws.
   */
  public abstract String getTagName(String tagGuid, boolean fLinked);

  /**
   * Asks a background service to change a note's tags by queueing an intent with both lists; this
   * method itself changes nothing in the database.
   */
  public abstract void sendUpdateNoteTags(Context context,
                                          String noteGuid,
                                          ArrayList<String> oldTagList,
                                          ArrayList<String> newTagList,
                                          String linkedNbGuid);

  /**
   * Whether the tag row's dirty column is above zero; a missing tag or a failed query counts as
   * not dirty.
   */
  public abstract boolean isTagDirty(String tagGuid, boolean fLinked);

  /** True when a note of the notebook (a linked notebook's notes when fLinked) has local changes. */
  public abstract boolean hasDirtyNotes(String notebookGuid, boolean fLinked);

  /**
   * Removes a personal tag, its note links and its use as a parent, all within one database
   * transaction.
   */
  public abstract void expungeTag(String guid) throws Exception;

  /**
   * In the database implementation the first argument is used as the tag's guid, not its current
   * name.
   */
  public abstract boolean renameTag(String oldName, String newName)
      throws Exception;

  /**
   * Moves every linked note-tag row of a note to another linked notebook guid.
   */
  public abstract void updateLinkedNotebookForNote(String noteGuid,
                                                   String linkedNotebookGuid);


  /**
   * Merges personal tag localGuid into newGuid: note links move to newGuid without duplicates, and
   * the old tag row is deleted.
   */
  public abstract void resolveTagConflict(String localGuid, String newGuid)
      throws Exception;

  /**
   * Picks the implementation from the account's invalidated flag: one branch returns the shared
   * NO_OP instance, the other a new DatabaseTagUtil bound to the account on each call.
   */
  public static TagUtil forAccount(@NonNull Account2 account) {
    if (!account.isInvalidated()) {
      return NO_OP;
    }
    return new DatabaseTagUtil(account);
  }

  /**
   * Shared implementation that touches no database. Each method logs a warning and returns null,
   * false or nothing, so callers of forAccount must handle those values.
   */
  private static final TagUtil NO_OP = new TagUtil() {
    @Override
    public boolean hasDirtyNotes(String notebookGuid, boolean fLinked) {
      TagUtil.LOG.warn("Called on no-op tag util");
      return false;
    }

    @Override
    public void resolveLinkedTagConflict(String oldGuid, String newGuid,
                                         String linkedNotebookGuid,
                                         boolean fOverwriteCleanLinkedTags
    )
        throws Exception {
      TagUtil.LOG.warn("Called on no-op tag util");
    }

    @Override
    public boolean hasTagName(String tagName, boolean fLinked)
        throws Exception {
      TagUtil.LOG.warn("Called on no-op tag util");
      return false;
    }

    @Override
    public void deleteUnusedLinkedTag(String guid, String nbGuid,
                                      boolean fBusinessOnly) {
      TagUtil.LOG.warn("Called on no-op tag util");
    }

    @Override
    public void deleteUnusedTag(String guid) {
      TagUtil.LOG.warn("Called on no-op tag util");
    }

    @Override
    public String findTagGuidByName(String tagName) {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public String findCleanLinkedTagGuid(String name, String linkedNotebookGuid, boolean preferNewLinkedTags) {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public TagListResult queryTags(int sortBy) throws Exception {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public @Nullable TagListResult searchTags(
        @NonNull String query,
        int sortBy,
        boolean fBusinessOnly,
        boolean fExactMatch
    ) throws Exception {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public NotebookInfo getNotebookInfo(String tagGuid) {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public TagListResult queryAllTags(int sortBy) throws Exception {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public @NonNull Single<Integer> countTags(boolean fLinked) {
      // Unlike the other no-op methods, this one does not log and never yields null; subscribers
      // get 0.
      return Single.just(0);
    }

    @Override
    public List<String> getTagGuidsForNote(String noteGuid, boolean fLinked) {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public List<String> getHighlightableImages(String noteGuid, boolean fLinked) {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public String getTagName(String tagGuid, boolean fLinked) {
      TagUtil.LOG.warn("Called on no-op tag util");
      return null;
    }

    @Override
    public void sendUpdateNoteTags(Context ctx,
                                   String noteGuid,
                                   ArrayList<String> oldTagList,
                                   ArrayList<String> newTagList,
                                   String linkedNbGuid) {
      TagUtil.LOG.warn("Called on no-op tag util");
    }

    @Override
    public boolean isTagDirty(String tagGuid, boolean fLinked) {
      TagUtil.LOG.warn("Called on no-op tag util");
      return false;
    }

    @Override
    public void expungeTag(String guid) throws Exception {
      TagUtil.LOG.warn("Called on no-op tag util");
    }

    @Override
    public boolean renameTag(String oldName, String newName) throws Exception {
      TagUtil.LOG.warn("Called on no-op tag util");
      return false;
    }

    @Override
    public void updateLinkedNotebookForNote(String noteGuid,
                                            String linkedNotebookGuid) {
      TagUtil.LOG.warn("Called on no-op tag util");
    }

    @Override
    public void resolveTagConflict(String oldGuid, String newGuid)
        throws Exception {
      TagUtil.LOG.warn("Called on no-op tag util");
    }
  };

  /**
   * Database-backed implementation. Reads go either straight to the account's SQLite database or
   * through its tag provider with ScannableUris, and writes go through the account facade or the
   * sync clock.
   */
  private static class DatabaseTagUtil extends TagUtil {

    /**
     * Account whose database, providers and user id every query uses; set once in the constructor.
     */
    private Account2 account;

    /**
     * Maps sortBy to the ORDER BY text appended to the query constants. Values 1 and 3 give a
     * case-folded ascending name sort with the LOCALIZED collation, 2 gives descending note_count,
     * and any other value throws a RuntimeException before a query runs. Because the result is
     * concatenated into the SQL, only these fixed strings ever reach it.
     */
    private static String sortClause(int sortBy) {
      String sort;
      switch (sortBy) {
        case 1:
        case 3:
          sort = "UPPER (tname) COLLATE LOCALIZED ASC";
          break;
        case 2:
          sort = "note_count DESC";
          break;
        default:
          throw new RuntimeException("invalid sort filter");
      }
      return sort;
    }

    /**
     * Values for a renamed tag: the new name plus dirty set to true, so the row is flagged as
     * locally changed.
     */
    private static ContentValues newTagValues(String name) {
      ContentValues cv = new ContentValues();
      cv.put("dirty", true);
      cv.put("name", name);
      return cv;
    }

    @Override
    public void resolveLinkedTagConflict(String oldGuid, String newGuid,
                                         String linkedNotebookGuid,
                                         boolean preferNewLinkedTags)
        throws Exception {
      // Runs in three steps whose order matters. Example: note N1 carries both old tag A and new
      // tag B, and note N2 carries only A. The first delete removes (N1,A) because N1 already has
      // B. The update then turns (N2,A) into (N2,B), leaving each note with B exactly once. Doing
      // the update first would leave N1 with two B rows.
      AccountDatabase provider = account.getAccountFacade();
      //delete duplicate rows from linked_note_tag
      Uri uri = ScannableUris.LinkedNoteTags.uri;
      // Counts only the tag-row delete in the branches below; the count from the link delete is
      // not kept.
      int rowsDeleted = 0;
      provider.delete(uri,
          "tag_guid = ? AND note_guid IN(SELECT note_guid FROM linked_note_tag WHERE tag_guid=?)",
          new String[]{oldGuid, newGuid});


      ContentValues linkedNoteTagValues = new ContentValues();
      linkedNoteTagValues.put("tag_guid", newGuid);
      // Repoints the remaining links of the old tag; after the delete above, none of them can
      // duplicate an existing link to newGuid.
      int rowsUpdated = account.getSyncClock()
          .update(uri, linkedNoteTagValues,
              "tag_guid=?",
              new String[]{oldGuid});

      int numUpdated = 0;
      // This third step decides the fate of the old tag row. It is rewritten to newGuid only when
      // preferNewLinkedTags is set and newGuid has no row in this linked notebook; otherwise it is
      // deleted.
      if (preferNewLinkedTags) {
        if (!isLinkedTagInNotebook(newGuid, linkedNotebookGuid)) {
          String parentGuid = null;
          int usn = 0;
          Cursor cursor = null;
          try {
            // Copies usn and parent_guid from any existing row of newGuid; when none exists, the
            // rewritten row keeps usn 0 and a null parent.
            cursor = account.getTagProvider().query(
                ScannableUris.LinkedTags.uri,
                new String[]{"usn", "parent_guid"},
                "guid = ?", new String[]{newGuid}, null);
            if (null != cursor && cursor.moveToFirst()) {
              usn = cursor.getInt(0);
              parentGuid = cursor.getString(1);
            }
          } finally {
            if (null != cursor) {
              cursor.close();
            }
          }
          // Reuses the values object from the link update; clear() drops its tag_guid entry so
          // that only linked-tag columns are written.
          linkedNoteTagValues.clear();
          linkedNoteTagValues.put("guid", newGuid);
          // Writes dirty 0 so the rewritten row counts as clean under the dirty 0-or-NULL test
          // that findCleanLinkedTagGuid uses.
          linkedNoteTagValues.put("dirty", 0);
          linkedNoteTagValues.put("parent_guid", parentGuid);
          linkedNoteTagValues.put("usn", usn);
          numUpdated = account.getSyncClock()
              .update(ScannableUris.LinkedTags.uri,
                  linkedNoteTagValues, "guid=?", new String[]{oldGuid});


        } else { //the new tag already exists in this LNB, delete the old tag

          // Another row already holds newGuid for this notebook, so the old row is dropped rather
          // than renamed into a second copy.
          rowsDeleted = account.getAccountFacade()
              .delete(ScannableUris.LinkedTags.uri,
                  "guid=?",
                  new String[]{oldGuid});
        }

      } else { //delete the old tag regardless
        rowsDeleted = account.getAccountFacade()
            .delete(ScannableUris.LinkedTags.uri,
                "guid=?",
                new String[]{oldGuid});
      }
      // Logs tag rows deleted, links repointed and tag rows rewritten; in any one call, at most
      // one of the deleted and rewrote counts can be nonzero.
      LOG.info("tag conflict handled deleted = " + rowsDeleted + " " +
          "updated = "
          + rowsUpdated + " rewrote = " + numUpdated);

    }

    @Override
    public synchronized boolean hasTagName(String tagName, boolean fLinked)
        throws Exception {
      // Reads the table directly rather than through the tag provider; the method is synchronized
      // on this instance, like the list queries.
      SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
      final String tableName = fLinked ? "linked_tags_table" : "tags_table";
      Cursor cursor = null;
      try {
        cursor = db.query(tableName, new String[]{"name"},
            "name" + "=?", new String[]{tagName}, null, null, null);
        // Only whether a first row exists matters; the name column is never read.
        return null != cursor && cursor.moveToFirst();
      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }
    }

    /**
     * Checks whether the linked tag exists in the given linked notebook.
     */
    public boolean isLinkedTagInNotebook(String tagGuid,
                                         String linkedNotebookGuid) {
      Cursor cursor = null;
      try {
        // A null projection fetches all columns, but only the presence of a row matching both
        // guids matters; the result is also false when the provider returns no cursor.
        cursor = account.getTagProvider().query(
            ScannableUris.LinkedTags.uri, null,
            "guid=? AND linked_notebook_guid=?",
            new String[]{tagGuid, linkedNotebookGuid}, null);
        return null != cursor && cursor.moveToFirst();

      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }
    }

    @Override
    public void deleteUnusedLinkedTag(String guid, String nbGuid,
                                      boolean fBusinessOnly) {
      Cursor cur = null;
      boolean fDelete;
      try {
        if (fBusinessOnly) {
          cur = account.getTagProvider().query(
              ScannableUris.LinkedNoteTags.uri,
              new String[]{"tag_guid"},
              "tag_guid = ?", new String[]{guid},
              null);

          fDelete = true;
        } else {
          // Outside business mode, the tag counts as in use only when a link row of this same
          // linked notebook references it; links from other notebooks do not keep it.
          cur = account.getTagProvider().query(
              ScannableUris.LinkedNoteTags.uri,
              new String[]{"tag_guid"},
              "tag_guid = ? AND linked_notebook_guid = ?",
              new String[]{guid, nbGuid},
              null);

          // No cursor, or an empty one, means the tag is unused.
          fDelete = !(null != cur && cur.moveToFirst());
        }
      } finally {
        if (null != cur) {
          cur.close();
        }
      }

      if (fDelete) {
        LOG.debug("linked tag " + guid + " not in use, deleting...");
        if (fBusinessOnly) {
          // Business mode removes every linked-tag row with this guid, across notebooks.
          account.getAccountFacade()
              .delete(ScannableUris.LinkedTags.uri, "guid = ?",
                  new String[]{guid});
        } else {
          // Removes only this notebook's row, so the same guid stored for other linked notebooks
          // stays.
          account.getAccountFacade()
              .delete(ScannableUris.LinkedTags.uri,
                  "guid = ? AND linked_notebook_guid = ?",
                  new String[]{guid, nbGuid});
        }
      } else {
        LOG.debug(
            "linked tag " + guid + " still referenced, not deleting...");
      }
    }


    @Override
    public void deleteUnusedTag(String guid) {
      Cursor cur = null;
      boolean fDelete;
      try {
        // Any note_tag row for the guid, whatever the note, keeps the tag; the delete below runs
        // only when none exists.
        cur = account.getTagProvider().query(
            ScannableUris.NoteTags.uri,
            new String[]{"tag_guid"}, "tag_guid = ?",
            new String[]{guid}, null);

        fDelete = !(null != cur && cur.moveToFirst());
      } finally {
        if (null != cur) {
          cur.close();
        }
      }

      if (fDelete) {
        LOG.debug("tag " + guid + " not in use, deleting...");
        account.getAccountFacade()
            .delete(ScannableUris.Tags.uri, "guid = ?",
                new String[]{guid});
      } else {
        LOG.debug("tag " + guid + " still referenced, not deleting...");
      }
    }

    @Override
    public String findTagGuidByName(String tagName) {
      // Narrows candidates in SQL by first letter, then compares whole names in Java. Example: for
      // "Work" the pattern is "W%", bound as "w%" and "W%", with "0" for the dirty test. A clean
      // row named "work" passes both tests, and its lowercased name equals "work", so its guid is
      // returned. The first match wins. An empty name makes substring throw, and nothing here
      // catches it.
      final String tagNameLower = tagName.toLowerCase();
      Cursor cursor = null;
      try {
        String query = tagName.substring(0, 1) + "%";

        // Clean means dirty is 0 or NULL, so dirty rows are never returned.
        cursor = account.getTagProvider().query(ScannableUris.Tags.uri,
            new String[]{"guid", "name"},
            "(name like ? or name like ?) AND (dirty = ? or dirty IS NULL)",
            new String[]{query.toLowerCase(), query.toUpperCase(), "0"}, null);

        if (null != cursor && cursor.moveToFirst()) {
          do {
            final String existingTagNameLower = cursor.getString(1)
                .toLowerCase();
            if (existingTagNameLower.equals(tagNameLower)) {
              final String guid = cursor.getString(0);
              return guid;
            }
          } while (cursor.moveToNext());
        }
      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }
      return null;
    }

    @Override
    public String findCleanLinkedTagGuid(String name, String
        linkedNotebookGuid, boolean
                                             preferNewLinkedTags) {
      // Uses the same first-letter prefix and Java comparison as findTagGuidByName. Here any
      // exception, including the substring failure on an empty name, is logged and turns into
      // null.
      final String tagNameLower = name.toLowerCase();
      Cursor cursor = null;
      try {
        String query = name.substring(0, 1) + "%";
        String[] tagsTableCols = new String[]{
            "linked_tags_table.guid",
            "linked_tags_table.name",};
        // With preferNewLinkedTags, the BusinessTags uri is queried with no notebook condition, so
        // linkedNotebookGuid is not bound. Otherwise the fourth argument restricts rows to that
        // linked notebook. Column names are qualified with linked_tags_table in both queries.
        if (preferNewLinkedTags) {
          cursor = account.getTagProvider()
              .query(ScannableUris.BusinessTags.uri, tagsTableCols,
                  "(linked_tags_table.name like ? or linked_tags_table.name like ?)"
                      + " AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)",
                  new String[]{query.toLowerCase(), query.toUpperCase(), "0"
                  }, null);
        } else {
          cursor = account.getTagProvider()
              .query(ScannableUris.LinkedTags.uri, tagsTableCols,
                  "(linked_tags_table.name like ? or linked_tags_table.name like ?)"
                      + " AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)"
                      + " AND " + "linked_notebook_guid" + "=?",
                  new String[]{query.toLowerCase(), query.toUpperCase(), "0"
                      , linkedNotebookGuid}, null);
        }
        if (null != cursor && cursor.moveToFirst()) {
          do {
            final String existingTagNameLower = cursor.getString
                (1).toLowerCase();
            if (existingTagNameLower.equals(tagNameLower)) {
              final String guid = cursor.getString(0);
              return guid;
            }
          } while (cursor.moveToNext());
        }
      } catch (Exception e) {
        LOG.error("exception while checking if a clean linked tag exists", e);
      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }
      return null;
    }


    /**
     * Private, so instances come only from forAccount.
     */
    private DatabaseTagUtil(Account2 account) {
      this.account = account;
    }


    @Override
    public synchronized TagListResult queryTags(int sortBy) throws Exception {
      // The account's user id is bound as the business id for the query's single placeholder.
      String[] businessArgs = {String.valueOf(this.account.getAccountInfo().getUserId
          ())};

      TagListResult tagListResult = new TagListResult(1);
      Cursor cursor = null;
      SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();

      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder.setLength(0);

      // Fixed query text plus the sort clause; an invalid sortBy throws here, before the
      // transaction begins.
      queryBuilder.append(QUERY_LINKED_TAGS_BY_BUSINESS);
      queryBuilder.append(sortClause(sortBy));
      try {
        // The read is wrapped in a transaction that endTransaction in finally always closes,
        // whether the query succeeds or throws; nothing is written, so no commit is needed.
        db.beginTransaction();

        cursor = db.rawQuery(queryBuilder.toString(), businessArgs);

        // When rows exist, the cursor is handed to the result and stays open for the caller to
        // close. When there are none, it is closed here and no count or cursor is set on the
        // result.
        if (null != cursor && cursor.moveToFirst()) {
          tagListResult.setCount(cursor.getCount());
          tagListResult.setCursor(cursor);

          // Only sortBy 3 flags the result as name-sorted, although 1 sorts the same way.
          if (sortBy == 3) {
            tagListResult.setNameSorted(true);
          }
        } else if (null != cursor) {
          cursor.close();
        }
      } catch (Exception ex) {
        // On failure, the cursor is closed before rethrowing so it does not leak.
        if (null != cursor) {
          cursor.close();
        }

        throw ex;
      } finally {
        db.endTransaction();
      }

      return tagListResult;
    }

    /**
     * Searches tags by name.
     *
     * @param query         [Required] Text to match against tag names.
     * @param sortBy        How the results should be sorted.
     * @param fBusinessOnly If true, search only the linked tags of the
     *                      business.
     * @param fExactMatch   If true, match the whole name; otherwise match
     *                      names containing the words of the query in order.
     * @return A TagListResult, holding a cursor if any tag matched.
     */
    @Override
    public synchronized @Nullable TagListResult
    searchTags(
        @NonNull String query, int sortBy, boolean fBusinessOnly,
        boolean fExactMatch
    ) throws Exception {
      // Exact mode escapes LIKE specials and uses the text as the whole pattern; otherwise each
      // space becomes % and the pattern is wrapped in %. Example: "red car" becomes "%red%car%"
      // when escaping changes nothing. That matches "Red sports car", since LIKE ignores ASCII
      // case, but not "car red", because the words must appear in order.
      if (fExactMatch) {
        query = RecentOperationListener.escapeLike(query);
      } else {
        query =
            "%" + RecentOperationListener.escapeLike(query).replaceAll(" ", "%")
                + "%";
      }
      final String businessId =
          String.valueOf(this.account.getAccountInfo().getUserId());

      // Argument order follows the placeholders of the chosen query: business id then pattern for
      // the business search; pattern, business id, pattern for the combined search.
      String[] args;
      if (fBusinessOnly) {
        args = new String[]{businessId, query};
      } else {
        args = new String[]{query, businessId, query};
      }
      // A fresh builder is used here, as in queryTags and queryAllTags.
      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder.append(
          fBusinessOnly ? QUERY_LINKED_TAGS_SEARCH_BUSINESS :
              QUERY_ALL_TAGS_SEARCH
      );
      queryBuilder.append(sortClause(sortBy));
      // Unlike queryTags and queryAllTags, there is no transaction here, and the result is never
      // flagged name-sorted.
      TagListResult tagListResult = new TagListResult(3);
      Cursor cursor = null;
      SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
      try {
        cursor = db.rawQuery(queryBuilder.toString(), args);
        // Same cursor ownership as queryTags: open and attached when rows exist, closed otherwise.
        if (null != cursor && cursor.moveToFirst()) {
          tagListResult.setCount(cursor.getCount());
          tagListResult.setCursor(cursor);
        } else if (null != cursor) {
          cursor.close();
        }
      } catch (Exception ex) {
        if (null != cursor) {
          cursor.close();
        }
        throw ex;
      }
      return tagListResult;
    }

    @Override
    public NotebookInfo getNotebookInfo(
        String tagGuid
    ) {
      Cursor cursor = null;
      try {
        // Appends the nbinfo path segment to the linked tags uri; this method then reads the
        // second column as notebookGuid and the third as syncMode.
        Uri uri = ScannableUris.LinkedTags.uri.buildUpon()
            .appendEncodedPath("nbinfo").build();
        cursor = this.account.getTagProvider().query(uri, null,
            "linked_tags_table.guid=?",
            new String[]{tagGuid}, null);
        if (null != cursor && cursor.moveToFirst()) {
          NotebookInfo nbInfo = new NotebookInfo();
          nbInfo.notebookGuid = cursor.getString(1);
          nbInfo.syncMode = cursor.getInt(2);
          return nbInfo;
        }
      } finally {
        if (null != cursor) {
          // Errors while closing are swallowed, so they cannot replace the value being returned.
          try {
            cursor.close();
          } catch (Exception e) {
          }
        }
      }
      // Null when no linked tag row matches the guid.
      return null;
    }

    @Override
    public synchronized TagListResult queryAllTags(int sortBy) throws
        Exception {
      // Same flow as queryTags, with the user id bound as the business id whose linked tags are
      // left out of the combined list.
      String businessId =
          String.valueOf(this.account.getAccountInfo().getUserId());
      String[] allTagsArgs = {businessId};

      TagListResult tagListResult = new TagListResult(2);
      Cursor cursor = null;
      SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();

      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder.setLength(0);

      queryBuilder.append(QUERY_ALL_TAGS_BUSINESS);
      queryBuilder.append(sortClause(sortBy));

      try {
        db.beginTransaction();

        cursor = db.rawQuery(queryBuilder.toString(), allTagsArgs);

        if (null != cursor && cursor.moveToFirst()) {
          tagListResult.setCount(cursor.getCount());
          tagListResult.setCursor(cursor);
          if (sortBy == 3) {
            tagListResult.setNameSorted(true);
          }
        } else if (null != cursor) {
          cursor.close();
        }
      } catch (Exception ex) {
        if (null != cursor) {
          cursor.close();
        }
        throw ex;
      } finally {
        db.endTransaction();
      }

      return tagListResult;
    }

    @Override
    public @NonNull Single<Integer> countTags(boolean fLinked) {
      String tableName =
          fLinked ? "linked_tags_table" : "tags_table";
      // fromCallable defers the count query until subscription and runs it on whatever scheduler
      // the Single is subscribed on. The mapped first value falls back to 0 when none comes back.
      // tableName is one of two fixed names, never caller text.
      return Single.fromCallable(() -> ProviderQueries.tableQuery(tableName)
          .setProjection("count(*)")
          .buildFor(account)
          .first(database.cursor.CursorMapper.INTEGER_MAPPER)
          .orElse(0));
    }

    @Override
    public List<String> getTagGuidsForNote(String noteGuid, boolean fLinked) {
      // Stays null unless at least one row is found, so callers see null for a note without tags.
      List<String> guids = null;
      Cursor cursor = null;
      try {
        SQLiteDatabase db =
            this.account.getDatabaseHelper().getWritableDatabase();
        // Personal notes use note_tag and notes of linked notebooks use linked_note_tag; both are
        // queried by note_guid for the tag_guid column.
        if (!fLinked) {
          cursor = db
              .query("note_tag", new
                      String[]{"tag_guid"},
                  "note_guid=?", new String[]{noteGuid},
                  null, null, null);
        } else {
          cursor = db
              .query("linked_note_tag", new
                      String[]{"tag_guid"},
                  "note_guid=?", new
                      String[]{noteGuid}, null, null, null);
        }

        if (null != cursor && cursor.moveToFirst()) {
          guids = new ArrayList<String>();
          do {
            guids.add(cursor.getString(0));
          } while (cursor.moveToNext());
        }
      } catch (Throwable e) {
        LOG.error(e);
      } finally {
        // Closing is guarded separately, so a close failure is logged instead of thrown.
        try {
          if (null != cursor) {
            cursor.close();
          }
        } catch (Throwable t) {
          LOG.error(t);
        }
      }
      return guids;
    }

    @Override
    public List<String> getHighlightableImages(String noteGuid, boolean fLinked) {
      List<String> guids = null;
      Cursor cursor = null;
      try {
        SQLiteDatabase db =
            this.account.getDatabaseHelper().getReadableDatabase();
        // Chooses linked_resources or resources by fLinked and keeps rows whose mime starts with
        // image/. The LIKE pattern is fixed text; only note_guid is bound.
        cursor = db.query(fLinked ? "linked_resources" : "resources",
            new String[]{"guid"}, "note_guid=? AND mime LIKE 'image/%'",
            new String[]{noteGuid}, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
          guids = new ArrayList<String>();
          do {
            guids.add(cursor.getString(0));
          } while (cursor.moveToNext());
        }
      } catch (Throwable e) {
        LOG.error(e);
      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }
      return guids;
    }

    @Override
    public String getTagName(String tagGuid, boolean fLinked) {
      Cursor cursor = null;
      try {
        if (fLinked) {
          // Linked and personal tags are each looked up by guid in their own provider uri; only
          // the first row's name is used.
          cursor = this.account.getTagProvider().query(
              ScannableUris.LinkedTags.uri,
              new String[]{"name"}, "guid=?",
              new String[]{tagGuid}, null);
        } else {
          cursor = this.account.getTagProvider().query(
              ScannableUris.Tags.uri,
              new String[]{"name"}, "guid=?",
              new String[]{tagGuid}, null);
        }
        if (null != cursor && cursor.moveToFirst()) {
          String name = cursor.getString(0);
          return name;
        }
      } catch (Exception e) {
        LOG.error("Exception while querying for getTagName", e);
      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }
      return null;
    }

    @Override
    public void sendUpdateNoteTags(Context ctx, String noteGuid,
                                   ArrayList<String> oldTagList,
                                   ArrayList<String> newTagList, String
                                       linkedNbGuid) {
      // The intent carries the account, the note guid, both tag lists and, only when non-null, the
      // linked notebook guid. enqueueIntent hands it to the background service, so the work
      // happens in that service rather than in this method.
      Intent intent = new Intent("com.obnevio.scannable.action.UPDATE_NOTE_TAGS");
      ServiceLocator.accountManager()
          .putAccountIntentExtra(intent, this.account);
      intent.putExtra("guid", noteGuid);
      intent.putStringArrayListExtra("old_tag_list", oldTagList);
      intent.putStringArrayListExtra("new_tag_list", newTagList);
      if (null != linkedNbGuid) {
        intent.putExtra("linked_notebook_guid", linkedNbGuid);
      }
      EvernoteService.enqueueIntent(intent);
    }

    @Override
    public boolean hasDirtyNotes(String notebookGuid, boolean fLinked) {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        // SELECT 1 with LIMIT 1 stops at the first dirty note. The table name is one of two fixed
        // strings chosen by fLinked, and the notebook guid is bound. Any failure is logged and
        // reported as false.
        cursor = db.rawQuery("SELECT 1 FROM " + (fLinked ? "linked_notes" : "notes")
            + " WHERE notebook_guid=? AND dirty=1 LIMIT 1", new String[]{notebookGuid});
        return cursor != null && cursor.moveToFirst();
      } catch (Exception e) {
        LOG.error("Exception while querying for dirty notes", e);
      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }
      return false;
    }

    @Override
    public boolean isTagDirty(String tagGuid, boolean fLinked) {
      Cursor cursor = null;
      try {
        if (fLinked) {
          cursor = this.account.getTagProvider().query(
              ScannableUris.LinkedTags.uri,
              new String[]{"dirty"}, "guid=?",
              new String[]{tagGuid}, null);
        } else {
          cursor = this.account.getTagProvider().query(
              ScannableUris.Tags.uri,
              new String[]{"dirty"}, "guid=?",
              new String[]{tagGuid}, null);
        }

        if (null != cursor && cursor.moveToFirst()) {
          // dirty is read as an int, and only a value above zero counts as dirty.
          boolean fIsDirty = cursor.getInt(0) > 0;
          return fIsDirty;
        }
      } catch (Exception e) {
        LOG.error("Exception while querying for dirty tag", e);
      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }
      return false;
    }

    @Override
    public void expungeTag(String tagGuid) throws Exception {
      SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
      // All three statements share one transaction: setTransactionSuccessful is reached only if
      // none throws, and otherwise endTransaction rolls everything back. Links, child parents and
      // the tag row therefore change together.
      db.beginTransaction();
      try {
        // Note links are removed so that no note_tag row outlives the tag.
        db.delete("note_tag", "tag_guid=? ",
            new String[]{tagGuid});

        // Child tags are detached rather than deleted, and marked dirty, so they survive as
        // top-level tags flagged as locally changed.
        ContentValues cv = new ContentValues();
        cv.putNull("parent_guid");
        cv.put("dirty", true);
        db.update("tags_table", cv, "parent_guid=? ",
            new String[]{tagGuid});

        db.delete("tags_table", "guid=? ",
            new String[]{tagGuid});

        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }

    /**
     * Rename a tag.
     *
     * @return true if rename carried out, false if tagGuid not found
     */
    @Override
    public boolean renameTag(String tagGuid, String newTagName) throws
        Exception {
      SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
      Cursor cursor = null;
      try {
        // Confirms a row with this guid exists before updating, so the method can return false for
        // an unknown guid instead of issuing an update.
        cursor = db.query("tags_table", new
                String[]{"name"},
            "guid=?", new String[]{tagGuid}, null,
            null, null);

        if (null != cursor && cursor.moveToFirst()) {
          // Writes the new name with dirty set, through the sync clock rather than the raw
          // database used for the lookup.
          ContentValues cv = newTagValues(newTagName);
          account
              .getSyncClock()
              .update(ScannableUris.Tags.uri, cv, "guid=?",
                  new String[]{tagGuid});
          return true;
        }
      } finally {
        if (null != cursor) {
          cursor.close();
        }
      }

      return false;
    }

    @Override
    public void updateLinkedNotebookForNote(String noteGuid, String
        linkedNbGuid) {
      // Every linked_note_tag row of the note is rewritten; a note with no linked tags changes
      // nothing.
      ContentValues cv = new ContentValues();
      cv.put("linked_notebook_guid", linkedNbGuid);
      this.account.getSyncClock().update(
          ScannableUris.LinkedNoteTags.uri, cv,
          "note_guid=?",
          new String[]{noteGuid});
    }

    @Override
    public void resolveTagConflict(String oldGuid, String newGuid) throws
        Exception {
      // Uses the same delete-then-repoint order as resolveLinkedTagConflict. Links of oldGuid on
      // notes that already carry newGuid are removed first, so the repoint cannot leave a note
      // with two newGuid links. Example: N1 has A and B, N2 only A; after both steps, N1 and N2
      // each have B once.
      AccountDatabase provider = account.getAccountFacade();
      //delete duplicate rows from note_tag
      Uri uri = ScannableUris.NoteTags.uri;
      provider.delete(uri,
          "tag_guid = ? AND note_guid IN(SELECT note_guid FROM note_tag WHERE tag_guid = ?)",
          new String[]{oldGuid, newGuid});

      ContentValues linkedNoteTagValues = new ContentValues();
      linkedNoteTagValues.put("tag_guid", newGuid);

      int rowsUpdated = account.getSyncClock()
          .update(uri, linkedNoteTagValues,
              "tag_guid=?",
              new String[]{oldGuid});

      // Unlike the linked version, the old tag row is always deleted and nothing is rewritten.
      int rowsDeleted = account.getAccountFacade()
          .delete(ScannableUris.Tags.uri,
              "guid=?",
              new String[]{oldGuid});
      LOG.info("tag conflict handled deleted = " + rowsDeleted + " " +
          "updated = " + rowsUpdated);
    }

  }

}

/*
 * Builds notebook lists, counts and per-notebook details for one account by running raw SQL
 * against the account's local database. The fixed SQL fragments select the same 26 columns in the
 * same order from personal notebooks (nb_type 1), shared remote notebooks (nb_type 2) and business
 * remote notebooks (nb_type 3), so they can be joined with UNION ALL and read by index in
 * populateItem and populateLinkedItem. The list methods append an ORDER BY from getSortOrder, fill
 * the counts from separate count queries, and return a NotebookListResult whose cursor is still
 * open; some also prepend a top-three block by nb_order through a MergeCursor. Most database
 * methods are synchronized on the instance, so calls on one object run one at a time.
 * NotebookListItem is the row model the cursors fill, and it can be cloned, reset and saved to or
 * restored from a Bundle.
 */
package com.evernote.ui.notebook;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.util.RecentOperationListener;
import com.evernote.util.SystemUtils;

import app.config.AppConfig;
import io.reactivex.disposables.Disposable;
import logging2.TagLogger;
import model.codes.SharePrivilege;
import model.codes.NotificationLevel;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NotebookListDao {
    protected static final TagLogger LOG;
    /**
     * Source of the database helper, content provider, business id and user id that the queries
     * below read.
     */
    Account2 account;
    private static final String[] countArgs;
    /**
     * Age window for recent editors: only notes updated within this many milliseconds before now
     * count. The static block sets it to one hour.
     */
    private static final long SHORT_CACHE_TTL_MS;
    /**
     * Wider window of 48 hours, which getCacheTtl picks when the test preference for a longer
     * presence window is on.
     */
    private static final long LONG_CACHE_TTL_MS;
    /**
     * True on development and continuous-integration builds; it turns on the extra debug lines
     * that log the filter text and each count.
     */
    public static final boolean LOG_QUERIES;
    /**
     * Bitwise AND of a notebook's permission bits with the restrictions of the workspace that
     * holds it. With no workspace the subquery yields NULL, IFNULL turns that into -1, whose bits
     * are all set, so the permissions come through unchanged; %NAME% is replaced with a table
     * alias by getPermissionsQuery.
     */
    private static final String PERMISSIONS_TEMPLATE = "(%NAME%.permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = %NAME%.guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";
    /**
     * Same masking expression with no table prefix, for selects where permissions and guid resolve
     * to the row being read; the notebook selects below repeat this exact text inline rather than
     * referencing the constant.
     */
    private static final String PERMISSIONS_SUBQUERY = "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";
    /**
     * Finds the workspace of a remote notebook through its notebook_guid. It is correlated on the
     * lnb alias, so it only works inside selects that alias remote_notebooks as lnb.
     */
    private static final String WORKSPACE_GUID_SUBQUERY = " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)";
    /**
     * Three sort keys for stack grouping on remote notebooks: a notebook outside any stack sorts
     * by its own share_name and name groups, one inside a stack sorts by the stack's. So an
     * unstacked notebook named Alpha sorts among the stacks as if it were a stack called Alpha.
     * The trailing comma expects another column to follow.
     */
    private static final String STACK_SORT_ALIAS_COLUMNS = " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,";
    /**
     * Personal-notebook counterpart of the columns above, keyed on name instead of share_name.
     */
    private static final String STACK_SORT_COLUMNS = " CASE when stack IS NULL THEN name ELSE stack END as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,";
    /**
     * Counts remote notebooks that belong to the account's business; the single placeholder takes
     * the business id.
     */
    private static final String BUSINESS_COUNT_SQL = "SELECT COUNT(*) FROM " + "remote_notebooks" + " WHERE " + "business_id" + "=? AND " + "business_id" + " IS NOT NULL";
    /**
     * Same count narrowed by a LIKE pattern on share_name, with backslash as the escape character;
     * binds the business id first and the pattern second.
     */
    private static final String BUSINESS_FILTER_COUNT_SQL = "SELECT COUNT(*) FROM " + "remote_notebooks" + " WHERE (" + "business_id" + "=? AND " + "business_id" + " IS NOT NULL) ".concat(" AND " + "share_name" + " LIKE ? ESCAPE '" + '\\' + "'");
    /**
     * Business notebooks as nb_type 3 in the shared 26-column layout: 0 type, 1 name, 2 guid, 3
     * note count, 4 owner, 5 sync mode, 6 masked permissions, 8 notebook_guid, 9 dirty, 10 stack,
     * 11 offline, 12 published flag, 14 business id, 16 subscription, 22 last note change, 23
     * size, 24 workspace guid, 25 downloaded. Offline is 1 only when sync_mode equals
     * SharePrivilege.ALL, size is -1 for remote rows, and notebooks that back a workspace are left
     * out.
     */
    private static final String BUSINESS_NOTEBOOKS_SQL = "SELECT " + 3 + " as nb_type," + "share_name" + " AS  nbname," + "guid" + "," + "note_count" + " AS ncount," + " " + "contact" + " AS uname," + "sync_mode" + "," + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1)) AS permissions" + "," + "linked_update_count" + "," + "notebook_guid" + "," + "dirty" + "," + "stack" + "," + " CASE WHEN " + "sync_mode" + "=" + SharePrivilege.ALL.getValue() + " THEN 1 ELSE 0 END AS offline" + "," + "published_to_business" + ", 0 as share_nb_ids, 0 as " + "business_id" + ","+"nb_order" + "," + "subscription_settings"+",name_string_group as strgrp,name_num_val as namenumval," + STACK_SORT_ALIAS_COLUMNS+" (SELECT MAX(" + "updated" + ")  FROM " + "linked_notes" + " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" + ") AS last_note_change_date, " + " " + -1 + " AS size," + WORKSPACE_GUID_SUBQUERY + " AS workspace_guid, " +"downloaded"+ " FROM " + "remote_notebooks" + " lnb WHERE " + "business_id" + "=? " + "AND " + "business_id" + " IS NOT NULL" + " AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";
    /**
     * Ends after ORDER BY so queryNotebooks can append the sort clause it chooses.
     */
    private static final String BUSINESS_NOTEBOOKS_ORDER_SQL = BUSINESS_NOTEBOOKS_SQL + " ORDER BY ";
    /**
     * Filtered business select with the same columns as above, adding share_name LIKE the second
     * placeholder; binds the business id and then the pattern.
     */
    private static final String BUSINESS_FILTER_SQL = "SELECT " + 3 + " as nb_type," + "share_name" + " AS  nbname," + "guid" + "," + "note_count" + " AS ncount," + " " + "contact" + " AS uname," + "sync_mode" + "," + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1)) AS permissions" + "," + "linked_update_count" + "," + "notebook_guid" + "," + "dirty" + "," + "stack" + "," + " CASE WHEN " + "sync_mode" + "=" + SharePrivilege.ALL.getValue() + " THEN 1 ELSE 0 END AS offline" + "," + "published_to_business" + ", 0 as share_nb_ids, 0 as " + "business_id" + ","+"nb_order" + "," + "subscription_settings"+",name_string_group as strgrp,name_num_val as namenumval," + STACK_SORT_ALIAS_COLUMNS+" (SELECT MAX(" + "updated" + ")  FROM " + "linked_notes" + " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" + ") AS last_note_change_date, " + -1 + " AS size," + WORKSPACE_GUID_SUBQUERY + " AS workspace_guid, " + "downloaded" + " FROM " + "remote_notebooks" + " lnb WHERE (" + "business_id" + "=? " + "AND " + "business_id" + " IS NOT NULL ) AND " + "share_name" + " LIKE ? " + " ESCAPE '" + '\\' + "'" + " AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";
    /**
     * Ends with a closing parenthesis that closes the SELECT * from ( opened by FILTER_ALL_SQL, so
     * it is only valid appended after that query with UNION ALL, followed by a sort clause.
     */
    private static final String BUSINESS_FILTER_ORDER_PREFIX_SQL = BUSINESS_FILTER_SQL + " ) ORDER BY ";
    /**
     * LIMIT 3 caps the merged top block whose positions isInMergedRange covers.
     */
    private static final String BUSINESS_NOTEBOOKS_TOP_SQL = BUSINESS_NOTEBOOKS_SQL + " ORDER BY " + "nb_order" + " DESC LIMIT 3";
    /**
     * Local notebooks as nb_type 1, skipping deleted ones and the cooperation space. Columns only
     * remote notebooks have are filled with constants (0 sync mode, 0 permissions, NULL owner and
     * workspace) so each row lines up position for position with the remote selects; offline,
     * published, size and stack come from the notebooks table.
     */
    private static final String PERSONAL_NOTEBOOKS_SQL = "SELECT " + 1 + " as nb_type," + "name" + " as nbname," + "guid" + "," + "note_count" + " AS ncount, " + "NULL as uname" + "," + 0 + " AS sync_mode" + "," + 0 + " AS permissions" + "," + 0 + " AS usn" + "," + "NULL AS notebook_guid" + "," + "dirty" + "," + "stack" + "," + "offline" + "," + "published" + "," + "shared_notebook_ids" + "," + 0 + " AS business_id " + "," + "nb_order" + " AS nb_order," +0 +" AS subscription_settings,name_string_group as strgrp,name_num_val as namenumval,"+ STACK_SORT_COLUMNS+" (SELECT MAX(" + "updated" + ") FROM " + "notes" + " WHERE " + "notebook_guid" + "= nb." + "guid" + ") AS last_note_change_date, " + "size" + ", " + "NULL as workspace_guid" + ","+"downloaded"+" FROM " + "notebooks" + " nb  WHERE " + "deleted" + "= 0 AND " + "is_cooperation_space" + "= " + 0;
    /**
     * Remote notebooks outside the account's business, as nb_type 2, including those with a NULL
     * business_id. The owner name prefers contact and falls back to user_name; the single
     * placeholder takes the business id.
     */
    private static final String SHARED_NOTEBOOKS_SQL = "SELECT " + 2 + " as nb_type," + "share_name" + " as nbname," + "guid" + "," + "note_count" + " AS ncount, " + "CASE WHEN " + "contact" + " IS NOT NULL THEN" + " " + "contact" + " ELSE" + " " + "user_name" + " END AS uname, " + "sync_mode" + "," + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1)) AS permissions" + "," + "linked_update_count" + "," + "notebook_guid" + "," + "dirty" + "," + "stack" + "," + " CASE WHEN " + "sync_mode" + "=" + SharePrivilege.ALL.getValue() + " THEN 1 ELSE 0 END AS offline" + "," + "0 AS published" + "," + "NULL AS shared_notebook_ids" + "," + "business_id" + "," + "nb_order" + " AS nb_order, " + "subscription_settings" + ","+"name_string_group as strgrp,name_num_val as namenumval," + STACK_SORT_ALIAS_COLUMNS+" (SELECT MAX(" + "updated" + ") FROM " + "linked_notes" + " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" + ") AS last_note_change_date, " + -1 + " AS size, " + WORKSPACE_GUID_SUBQUERY + " AS workspace_guid, " + "downloaded" + " FROM " + "remote_notebooks" + " lnb WHERE " + "business_id" + " IS NULL OR " + "business_id" + "!= ?";
    /**
     * Personal and shared notebooks in one result. Wrapping the union in SELECT * lets an appended
     * ORDER BY use the column aliases; it binds one argument, the business id for the shared half.
     */
    private static final String ALL_NOTEBOOKS_SQL = "SELECT * from (" + PERSONAL_NOTEBOOKS_SQL + " UNION ALL " + SHARED_NOTEBOOKS_SQL + ")";
    /**
     * Personal count with the same filter as PERSONAL_NOTEBOOKS_SQL; the alias c lets
     * getTotalCount sum over it.
     */
    private static final String PERSONAL_COUNT_SQL = "SELECT count(*) AS c FROM " + "notebooks" + " WHERE " + "deleted" + "= 0 AND " + "is_cooperation_space" + "= " + 0;
    /**
     * Yields two rows, the personal count first and the shared count second;
     * queryNotebooksWithCounts relies on that order to split the totals.
     */
    private static final String TOTAL_COUNT_SQL = PERSONAL_COUNT_SQL + " UNION ALL " + "SELECT count(*)  FROM " + "remote_notebooks" + " WHERE " + "business_id" + " IS NULL OR " + "business_id" + "!= ?";
    /**
     * Personal count narrowed by a name LIKE pattern bound to its single placeholder.
     */
    private static final String PERSONAL_FILTER_COUNT_SQL = "SELECT count(*)  FROM " + "notebooks" + " WHERE " + "deleted" + "= 0 AND " + "name" + " LIKE ? ESCAPE '" + '\\' + "' AND " + "is_cooperation_space" + "= " + 0;
    /**
     * Two rows, personal then shared. Placeholders in order: personal pattern, business id, shared
     * pattern.
     */
    private static final String TOTAL_FILTER_COUNT_SQL = PERSONAL_FILTER_COUNT_SQL + " UNION ALL " + "SELECT count(*)  FROM " + "remote_notebooks" + " WHERE (" + "business_id" + " IS NULL OR " + "business_id" + "!= ?) AND " + "share_name" + " LIKE ? ESCAPE '" + '\\' + "'";
    /**
     * Personal select narrowed by a name LIKE pattern bound to its single placeholder.
     */
    private static final String PERSONAL_FILTER_SQL = "SELECT " + 1 + " as nb_type," + "name" + " as nbname," + "guid" + "," + "note_count" + " AS ncount, " + "NULL as uname" + "," + 0 + " AS sync_mode" + "," + 0 + " AS permissions" + "," + 0 + " AS usn" + "," + "NULL AS notebook_guid" + "," + "dirty" + "," + "stack" + "," + "offline" + "," + "published" + "," + "shared_notebook_ids" + "," + 0 + " AS business_id " + "," + "nb_order" + " AS nb_order," + 0 +" AS subscription_settings,name_string_group as strgrp,name_num_val as namenumval,"+ STACK_SORT_COLUMNS+" (SELECT MAX(" + "updated" + ") FROM " + "notes" + " WHERE " + "notebook_guid" + "= nb." + "guid" + ") AS last_note_change_date, " + "size" + ", " + "NULL as workspace_guid" + ","+"downloaded"+" FROM " + "notebooks" + " nb  WHERE " + "deleted" + "= 0 AND " + "name" + " LIKE ? ESCAPE '" + '\\' + "' AND " + "is_cooperation_space" + "= " + 0;
    /**
     * Opens SELECT * from ( around filtered personal and shared rows and leaves it open;
     * filterNotebooks closes it either directly or through BUSINESS_FILTER_ORDER_PREFIX_SQL.
     * Shared rows here report offline as 0 whatever their sync mode. Placeholders: personal
     * pattern, shared pattern, business id.
     */
    private static final String FILTER_ALL_SQL = "SELECT * from ( " + PERSONAL_FILTER_SQL + " UNION ALL " + "SELECT " + 2 + " as nb_type," + "share_name" + " as nbname," + "guid" + "," + "note_count" + " AS ncount, " + "CASE WHEN " + "contact" + " IS NOT NULL THEN" + " " + "contact" + " ELSE" + " " + "user_name" + " END AS uname, " + "sync_mode" + "," + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1)) AS permissions" + "," + "linked_update_count" + "," + "notebook_guid" + "," + "dirty" + "," + "stack" + "," + "0 AS offline" + "," + "0 AS published" + "," + "NULL AS shared_notebook_ids" + "," + "business_id" + "," + "nb_order" + " AS nb_order, " + "subscription_settings" + ",name_string_group as strgrp,name_num_val as namenumval," + STACK_SORT_ALIAS_COLUMNS+" (SELECT MAX(" + "updated" + ") FROM " + "linked_notes" + " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" + ") AS last_note_change_date, " + " " + -1 + " AS size, " + WORKSPACE_GUID_SUBQUERY + " AS workspace_guid, " + "downloaded" + " FROM " + "remote_notebooks" + " lnb WHERE " + "share_name" + " LIKE ? ESCAPE '" + '\\' + "' AND (" + "business_id" + " IS NULL OR " + "business_id" + "!= ?) ";
    /**
     * The three personal notebooks with the highest nb_order, used for the merged top block.
     */
    private static final String PERSONAL_TOP_SQL = PERSONAL_NOTEBOOKS_SQL + " ORDER BY " + "nb_order" + " DESC LIMIT 3";
    /**
     * Same top three across personal and shared notebooks; binds the business id for the shared
     * half.
     */
    private static final String ALL_TOP_SQL = ALL_NOTEBOOKS_SQL + " ORDER BY " + "nb_order" + " DESC LIMIT 3";
    /**
     * One (count, stack) row per stack over every stacked remote notebook, whatever its business.
     */
    private static final String STACK_COUNTS_SQL = "SELECT count(*) AS total, stack FROM " + "remote_notebooks" + " WHERE stack IS NOT NULL GROUP BY stack";
    /**
     * Per-stack counts limited to one business; binds the business id.
     */
    private static final String BUSINESS_STACK_COUNTS_SQL = "SELECT count(*) AS total, stack FROM " + "remote_notebooks" + " WHERE stack IS NOT NULL AND business_id=?" + "GROUP BY stack";
    /**
     * Adds personal and remote per-stack counts, so a stack name used in both tables yields one
     * row with the summed total; for example 2 personal and 3 remote notebooks in stack Work give
     * (5, Work).
     */
    private static final String ALL_STACK_COUNTS_SQL = "SELECT sum(total), stack FROM (SELECT count(*) AS total, stack FROM " + "notebooks" + " WHERE stack IS NOT NULL AND deleted= 0 AND is_cooperation_space= 0 GROUP BY stack UNION ALL SELECT count(*) AS total, stack FROM " + "remote_notebooks" + " WHERE stack IS NOT NULL GROUP BY stack) GROUP BY stack";
    /**
     * Notebooks of one stack whose name matches a pattern, personal and remote together. Remote
     * rows get nb_type 3 when business_id equals the third placeholder, else 2. Unlike the other
     * selects, the three stack-sort columns sit at 17 to 19 and strgrp and namenumval at 20 and
     * 21; the populate methods read none of these indexes, and sorting goes by name. Placeholders:
     * stack, pattern, business id, stack, pattern.
     */
    private static final String STACK_NOTEBOOKS_SQL = "SELECT * FROM (SELECT " + 1 + " as nb_type," + "name" + " as nbname," + "guid" + "," + "note_count" + " AS ncount, " + "NULL as uname" + "," + 0 + " AS sync_mode" + "," + 0 + " AS permissions" + "," + 0 + " AS usn" + "," + "NULL AS notebook_guid" + "," + "dirty" + "," + "stack" + "," + "offline" + "," + "published" + "," + "shared_notebook_ids" + "," + "0 AS business_id " + "," + "nb_order" + " AS nb_order," + 0 +" AS subscription_settings," + "NULL AS stacksort,"+"NULL AS stackstringgroup,NULL AS stacknumval,"+"name_string_group as strgrp,name_num_val as namenumval," + " (SELECT MAX(" + "updated" + ") FROM " + "notes" + " WHERE " + "notebook_guid" + "= nb." + "guid" + ") AS last_note_change_date, "
            + "size" + ", " + "NULL as workspace_guid" + "," +"downloaded"+ " FROM " + "notebooks" + " nb  WHERE " + "stack" + "=?  " + "AND " + "name" + " LIKE ? ESCAPE '" + '\\' + "' " + " AND " + "is_cooperation_space" + "= " + 0 + " AND " + "deleted" + "= 0" + " UNION ALL SELECT CASE WHEN " + "business_id" + " =? THEN 3 ELSE 2 END as nb_type," + "share_name" + " as nbname," + "guid" + "," + "note_count" + " AS ncount, " + "CASE WHEN " + "contact" + " IS NOT NULL THEN" + " " + "contact" + " ELSE" + " " + "user_name" + " END AS uname, " + "sync_mode" + "," +
            "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))" + " AS " + "permissions" + "," + "linked_update_count" + "," + "notebook_guid" + "," + "dirty" + "," + "stack" + "," + "0 AS offline" + "," + "0 AS published" + "," + "NULL AS shared_notebook_ids" + "," + "business_id" + "," + "nb_order" + " AS nb_order, " + "subscription_settings" + "," + STACK_SORT_ALIAS_COLUMNS+"name_string_group" + " as strgrp," + "name_num_val" + " as namenumval,"
            + " (SELECT MAX(" + "updated" + ")  FROM " + "linked_notes" + " WHERE " + "linked_notebook_guid" + "= lnb." + "guid" + ") AS last_note_change_date, " + " " + -1 + " AS size, " + " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)" + " AS workspace_guid, " + "downloaded" +
            " FROM " + "remote_notebooks" + " lnb  WHERE " + "stack" + "=?  " + "AND " + "share_name" + " LIKE ?  ESCAPE '" + '\\' + "' )";
    /**
     * Counts business notebooks whose subscription setting differs from the first argument; binds
     * that setting value, then the business id.
     */
    private static final String BUSINESS_SUBSCRIPTION_COUNT_SQL = "SELECT count(*) from remote_notebooks WHERE subscription_settings!=?  AND business_id=? AND business_id IS NOT NULL";
    private static final String SUBSCRIPTION_COUNT_SQL = "SELECT count(*) from remote_notebooks WHERE subscription_settings!=?  AND business_id IS NULL OR business_id!= ?";
    /**
     * Counts business notebooks with a given sync mode; binds the mode value, then the business
     * id.
     */
    private static final String SYNC_MODE_BUSINESS_COUNT_SQL = "SELECT count(*) from remote_notebooks WHERE sync_mode=? AND business_id=? AND business_id IS NOT NULL";
    /**
     * Emits one row per offline notebook from both tables and counts them together: remote
     * notebooks outside the business with the given sync mode, plus personal notebooks with the
     * given offline flag. Binds sync mode, business id, offline flag.
     */
    private static final String OFFLINE_COUNT_SQL = "SELECT count(*) FROM (SELECT 1 as ab FROM remote_notebooks WHERE sync_mode=? AND (business_id!=? OR business_id IS NULL) UNION ALL  SELECT 2 as ab FROM notebooks WHERE offline=? AND deleted= 0 AND is_cooperation_space= 0)";
    /**
     * Adds content lengths of active notes and lengths of their resources in one notebook, giving
     * total_size over all bytes and size over cached bytes only. Each half of the union filters by
     * guid, so the guid is bound twice.
     */
    private static final String NOTEBOOK_SIZE_SQL = "SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid";
    /**
     * Same totals over linked notes and their resources, matching resources on both the note guid
     * and the linked notebook guid.
     */
    private static final String LINKED_NOTEBOOK_SIZE_SQL = "SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 GROUP BY linked_notebook_guid";
    /**
     * Editor ids with update times after a cutoff, from both linked notes and notes of the given
     * guid, newest first and at most 10 rows. UNION only drops repeated (editor, time) pairs, so
     * one editor can still fill several rows. Binds guid, cutoff, guid, cutoff.
     */
    private static final String RECENT_EDITORS_SQL = "SELECT distinct last_editor_id,updated FROM " + "linked_notes" + " WHERE " + "linked_notebook_guid" + "=? AND " + "updated" + "> " + "?" + "  AND " + "last_editor_id" + "> 0 " + " UNION " + " SELECT distinct last_editor_id,updated FROM " + "notes" + " WHERE " + "notebook_guid" + "=? AND " + "updated" + "> " + "?" + "  AND " + "last_editor_id" + "> 0 " + " ORDER BY 2 DESC LIMIT 10";
    /**
     * For recent linked notes with a zero creator or editor id, returns the owning remote
     * notebook's user_id instead; binds the cutoff, then the guid, and returns up to 10 rows.
     */
    private static final String EDITOR_USER_IDS_SQL = "SELECT DISTINCT remote_notebooks.user_id FROM " + "linked_notes" + "," + "remote_notebooks" + " WHERE " + "linked_notes" + "." + "linked_notebook_guid" + " = " + "remote_notebooks" + "." + "guid" + " AND (" + "linked_notes" + "." + "creator_id" + " = 0 OR " + "linked_notes" + "." + "last_editor_id" + " = 0) AND " + "linked_notes" + "." + "updated" + "> ? AND " + "remote_notebooks" + "." + "guid" + "= ? ORDER BY " + "linked_notes" + "." + "updated" + " LIMIT 10";
    private static final String BUSINESS_ALL_SQL = BUSINESS_NOTEBOOKS_SQL + " UNION ALL " + ALL_NOTEBOOKS_SQL + " ORDER BY " + "nb_order" + " DESC LIMIT 3";
    /**
     * Business notebooks followed by shared notebooks, wrapped so ORDER BY can use the aliases;
     * both placeholders take the business id and the trailing ORDER BY expects a sort clause.
     */
    private static final String BUSINESS_FILTER_ALL_SQL = "SELECT * from (" + BUSINESS_NOTEBOOKS_SQL + " UNION ALL " + SHARED_NOTEBOOKS_SQL + ")  ORDER BY ";

    public NotebookListDao(@NonNull final Account2 account) {
        this.account = account;
    }

    /**
     * Turns each first-column user id of the cursor into an AvatarEntry and adds it to the map. A
     * null or empty cursor adds nothing; a null map is logged and skipped. Entries are stored
     * under the entry's type value, which the self check compares with the account's user id.
     */
    private void addViewersToMap(final Cursor cursor, final HashMap<Integer, AvatarEntry> map, final boolean excludeSelf, final int userId) {
        if (cursor != null && cursor.moveToFirst()) {
            if (map == null) {
                NotebookListDao.LOG.error("addViewersFromCursorToMap - result map is null; aborting!");
                return;
            }
            do {
                final int editorId = cursor.getInt(0);
                // The queries can list one editor in several rows, so an id already in the map is
                // not looked up again.
                if (!map.containsKey(editorId)) {
                    final AvatarEntry fromAccount = AvatarEntry.fromAccount(this.account, editorId);
                    // Entries without a subtitle are dropped, as is the account's own entry when
                    // excludeSelf is set and its id is positive.
                    if (fromAccount.subtitle == null) {
                        continue;
                    }
                    if (excludeSelf && fromAccount.type > 0 && fromAccount.type == userId) {
                        continue;
                    }
                    map.put(fromAccount.type, fromAccount);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Business variant of the stack counts, used by queryNotebooks; loadAllStackCounts below
     * serves queryNotebooksWithCounts.
     */
    private void loadBusinessStackCounts(final NotebookListResult notebookListResult, final SQLiteDatabase sqLiteDatabase) throws Exception {
        this.loadStackCounts(notebookListResult, sqLiteDatabase, true);
    }

    private void loadAllStackCounts(final NotebookListResult notebookListResult, final SQLiteDatabase sqLiteDatabase) throws Exception {
        this.loadStackCounts(notebookListResult, sqLiteDatabase, false);
    }

    /**
     * Fills the stack fields of the result from one grouped count query. Each row adds one to
     * stackCount, adds its total to stackedNotebookCount and maps the stack name to its total; for
     * rows (3, A) and (2, B) that gives stackCount 2, stackedNotebookCount 5 and the map {A=3,
     * B=2}. Null arguments only log and return.
     */
    private void loadStackCounts(final NotebookListResult notebookListResult, final SQLiteDatabase sqLiteDatabase, final boolean business) throws Exception {
        if (notebookListResult != null && sqLiteDatabase != null) {
            Cursor rawQuery = null;
            try {
                if (business) {
                    // For a business-only account the count covers every stacked remote notebook
                    // without binding a business id; otherwise it binds the account's business id.
                    if (this.account.getAccountInfo().isBusinessOnly()) {
                        rawQuery = sqLiteDatabase.rawQuery(NotebookListDao.STACK_COUNTS_SQL, null);
                    }
                    else {
                        rawQuery = sqLiteDatabase.rawQuery(NotebookListDao.BUSINESS_STACK_COUNTS_SQL, new String[] { String.valueOf(this.account.getAccountInfo().getBusinessId()) });
                    }
                }
                else {
                    rawQuery = sqLiteDatabase.rawQuery(NotebookListDao.ALL_STACK_COUNTS_SQL, null);
                }
                if (rawQuery == null) {
                    throw new RuntimeException("could not get count");
                }
                // An empty result returns here, leaving stackCounts null and both totals at zero.
                if (!rawQuery.moveToFirst() || rawQuery.getCount() <= 0) {
                    return;
                }
                notebookListResult.stackCounts = new HashMap<String, Integer>();
                do {
                    ++notebookListResult.stackCount;
                    final int total = rawQuery.getInt(0);
                    notebookListResult.stackedNotebookCount += total;
                    notebookListResult.stackCounts.put(rawQuery.getString(1), Integer.valueOf(total));
                } while (rawQuery.moveToNext());
            }
            finally {
                // The cursor is closed on every path, including the empty return and any
                // exception.
                if (rawQuery != null) {
                    rawQuery.close();
                }
            }
        }
        else {
            NotebookListDao.LOG.debug("null arguments, returning");
        }
    }

    /**
     * Cutoff width used by getRecentEditors: one hour normally, 48 hours when the test preference
     * is on.
     */
    public static long getCacheTtl() {
        if (PrefKeys.TestPrefKeys.increaseNotebookPresenceWindow.getValue()) {
            return NotebookListDao.LONG_CACHE_TTL_MS;
        }
        return NotebookListDao.SHORT_CACHE_TTL_MS;
    }

    /**
     * Puts the given alias in front of permissions and guid; for example
     * getPermissionsQuery("lnb") yields lnb.permissions masked by the restrictions of the
     * workspace holding lnb.guid.
     */
    public static String getPermissionsQuery(@NonNull final String s) {
        return NotebookListDao.PERMISSIONS_TEMPLATE.replace("%NAME%", s);
    }

    /**
     * Maps a sort code to an ORDER BY clause that names result aliases, so it only works on the
     * unioned or single selects above. Codes 1 to 7 are valid; any other value throws a
     * RuntimeException before a query runs.
     */
    private static String getSortOrder(final int n) {
        switch (n) {
            default: {
                throw new RuntimeException("invalid sort filter");
            }
            case 6: {
                // Codes 6 and 7 order by notebook type, personal first or business first, then by
                // name.
                return "nb_type ASC , nbname ASC ";
            }
            case 7: {
                return "nb_type DESC , nbname ASC ";
            }
            case 5: {
                return "offline DESC";
            }
            case 4: {
                return "last_note_change_date DESC";
            }
            case 3: {
                return "uname COLLATE LOCALIZED ASC";
            }
            case 2: {
                return "ncount DESC";
            }
            case 1: {
                // Code 1 orders by the stored name string group, then the stored numeric value,
                // then the upper-cased name, using the LOCALIZED collation.
                return "strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC";
            }
        }
    }

    /**
     * Fills an item from a row of the business layout, reusing the given item or creating one when
     * it is null. Every index read here matches the column order described for the business
     * select.
     */
    public NotebookListItem populateItem(final Cursor cursor, NotebookListItem notebookListItem, final boolean isActive) {
        if (notebookListItem == null) {
            notebookListItem = new NotebookListItem();
        }
        // Set to true for every row, whatever the row's nb_type.
        notebookListItem.isBusiness = true;
        // Column 12 is published_to_business in business rows; only the exact value 1 counts.
        notebookListItem.isPublished = (cursor.getInt(12) == 1);
        notebookListItem.guid = cursor.getString(2);
        notebookListItem.isOffline = (cursor.getInt(11) > 0);
        // An unknown sync mode value maps to NONE, keeping the non-null contract of syncMode; the
        // subscription level below follows the same rule.
        final SharePrivilege privilege = SharePrivilege.Companion.fromValue(cursor.getInt(5));
        SharePrivilege resolvedPrivilege;
        if (privilege == null) {
            resolvedPrivilege = SharePrivilege.NONE;
        }
        else {
            resolvedPrivilege = privilege;
        }
        notebookListItem.syncMode = resolvedPrivilege;
        notebookListItem.isDownloaded = (cursor.getInt(25) > 0);
        notebookListItem.size = cursor.getLong(23);
        notebookListItem.notebookGuid = cursor.getString(8);
        notebookListItem.name = cursor.getString(1);
        notebookListItem.stack = cursor.getString(10);
        notebookListItem.permissions = cursor.getInt(6);
        final NotificationLevel level = NotificationLevel.Companion.fromValue(cursor.getInt(16));
        NotificationLevel resolvedLevel;
        if (level == null) {
            resolvedLevel = NotificationLevel.NONE;
        }
        else {
            resolvedLevel = level;
        }
        notebookListItem.subscriptionSettings = resolvedLevel;
        notebookListItem.lastNoteChangeDate = cursor.getLong(22);
        notebookListItem.isDirty = (cursor.getInt(9) > 0);
        notebookListItem.userName = cursor.getString(4);
        notebookListItem.workspaceGuid = cursor.getString(24);
        notebookListItem.isActive = isActive;
        return notebookListItem;
    }

    /**
     * Lists business notebooks, optionally with shared ones, in the chosen order. When grouping by
     * stack with sort code 1, stack counts are loaded and the order groups stacked notebooks under
     * their stack. On an empty list the result keeps a null cursor and zero counts.
     */
    public synchronized NotebookListResult queryNotebooks(final int sortType, final boolean mergeTop, final boolean groupByStack, final boolean includeShared) throws Exception {
        // The argument arrays and builder are local to each call.
        final String[] queryArgs = { String.valueOf(this.account.getAccountInfo().getBusinessId()) };
        // Left holding nulls unless shared notebooks are included; it is only bound in that case,
        // where both placeholders take the business id.
        final String[] queryArgsPair = new String[2];
        if (includeShared) {
            queryArgsPair[0] = queryArgs[0];
            queryArgsPair[1] = queryArgs[0];
        }
        final NotebookListResult notebookListResult = new NotebookListResult();
        final SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
        final StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(includeShared ? NotebookListDao.BUSINESS_FILTER_ALL_SQL : NotebookListDao.BUSINESS_NOTEBOOKS_ORDER_SQL);
        // Sort code 1 with stack grouping sorts by the stack keys first, so the notebooks of a
        // stack stay together, then by each notebook's own name keys.
        if (groupByStack && sortType == 1) {
            sb.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC");
        }
        else {
            sb.append(getSortOrder(sortType));
        }
        Cursor cursor = null;
        try {
            // The stack counts and the list query run inside one transaction, so both read the
            // same database state.
            writableDatabase.beginTransaction();
            if (groupByStack && sortType == 1) {
                this.loadBusinessStackCounts(notebookListResult, writableDatabase);
            }
            cursor = writableDatabase.rawQuery(sb.toString(), includeShared ? queryArgsPair : queryArgs);
            if (cursor == null) {
                SystemUtils.reportException(new NotebookCursorException(String.valueOf(this.account.getAccountInfo().getBusinessId())));
            }
            // Nothing matched: the cursor is closed and the empty result returned, though stack
            // counts may already be set.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return notebookListResult;
            }
            int count = cursor.getCount();
            notebookListResult.count = count;
            // With shared rows included the business share comes from a separate count; for 12
            // rows of which 8 are business, businessCount is 8 and sharedCount 4. Without shared
            // rows every row is business and sharedCount is 0.
            if (includeShared) {
                count = this.queryCount(NotebookListDao.BUSINESS_COUNT_SQL, queryArgs);
            }
            notebookListResult.businessCount = count;
            notebookListResult.sharedCount = notebookListResult.count - count;
            notebookListResult.cursor = cursor;
            notebookListResult.hasMergedTop = false;
            // Only lists of 7 or more rows get a top block, and it is drawn from business
            // notebooks alone even when shared rows are listed.
            if (mergeTop && notebookListResult.count >= 7) {
                Cursor businessCursor = null;
                try {
                    businessCursor = writableDatabase.rawQuery(NotebookListDao.BUSINESS_NOTEBOOKS_TOP_SQL, queryArgs);
                    // A top block of a single row is not merged. Otherwise its rows come first in
                    // the merged cursor and are listed again in the main part; for 12 rows and 3
                    // top rows, count becomes 15 and mergedTopCount 3.
                    if (businessCursor != null && businessCursor.moveToFirst() && businessCursor.getCount() > 1) {
                        notebookListResult.cursor = new MergeCursor(new Cursor[] { businessCursor, notebookListResult.cursor });
                        final int topCount = businessCursor.getCount();
                        notebookListResult.mergedTopCount = topCount;
                        notebookListResult.count += topCount;
                        notebookListResult.hasMergedTop = true;
                        return notebookListResult;
                    }
                    if (businessCursor != null) {
                        businessCursor.close();
                    }
                } catch (Throwable t) {
                    NotebookListDao.LOG.error("", t);
                    if (businessCursor != null) {
                        businessCursor.close();
                    }
                }
            }
            return notebookListResult;
        }
        catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
        finally {
            // Ends without marking the transaction successful, which rolls it back; only reads ran
            // inside it.
            writableDatabase.endTransaction();
        }
    }

    /**
     * Returns personal notebooks only, or personal plus shared through the sum of the two count
     * rows; with 5 personal and 4 shared notebooks it returns 9.
     */
    public synchronized int getTotalCount(final boolean personalOnly) throws Exception {
        // the personal-only count has no placeholder to bind
        return this.queryCount(personalOnly ? NotebookListDao.PERSONAL_COUNT_SQL : "SELECT sum(c) FROM (" + NotebookListDao.TOTAL_COUNT_SQL + ")", personalOnly ? null : new String[] { String.valueOf(this.account.getAccountInfo().getBusinessId()) });
    }

    /**
     * Returns 0 for a user outside a business without querying; otherwise counts the business
     * notebooks.
     */
    public synchronized int getBusinessCount() throws Exception {
        if (!this.account.getAccountInfo().isBusinessUser()) {
            return 0;
        }
        return this.queryCount(NotebookListDao.BUSINESS_COUNT_SQL, new String[] { String.valueOf(this.account.getAccountInfo().getBusinessId()) });
    }

    /**
     * Cold Observable that, when subscribed, reads the given column of the first notebook flagged
     * as the cooperation space through the content provider. It emits exactly one string and
     * completes: the value found, or an empty string when there is no such notebook or the query
     * throws.
     */
    public Observable<String> getCooperationSpaceGuid(final String columnName) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> observableEmitter) throws Exception {
                String guid = "";
                try {
                    final Cursor cursor = account.getTagProvider().query(ScannableUris.Notebooks.notebooksUri, new String[] { columnName }, "is_cooperation_space=?", new String[] { String.valueOf(1) }, null);
                    if (cursor != null) {
                        try {
                            // On a fresh cursor moveToNext moves to the first row, so only the
                            // first match is read.
                            if (cursor.moveToNext()) {
                                guid = cursor.getString(cursor.getColumnIndex(columnName));
                            }
                        }
                        finally {
                            cursor.close();
                        }
                    }
                }
                catch (Exception ex) {
                    // Errors are logged and swallowed, so subscribers never receive onError from
                    // this source.
                    NotebookListDao.LOG.debug("getCooperationSpaceNotebookGuid():: get an exception " + ex);
                }
                observableEmitter.onNext(guid);
                observableEmitter.onComplete();
            }
        });
    }

    /**
     * Returns the integer in the first column of the first row, or 0 when the query yields no
     * cursor or no rows; the cursor is always closed.
     */
    public synchronized int queryCount(final String sql, final String[] args) throws Exception {
        Cursor cursor = null;
        final SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
        try {
            cursor = writableDatabase.rawQuery(sql, args);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Searches notebooks by name: personal and shared always, business as well when
     * includeBusiness is set. The text is LIKE-escaped and trimmed, then used as is for an exact
     * match or wrapped in % for a contains match. Counts come from one query per group; the list
     * cursor is sorted by code n. With no matching rows the result keeps zero counts and a null
     * cursor.
     */
    public synchronized NotebookListResult filterNotebooks(final String s, final int n, final boolean includeBusiness, final boolean exactMatch) throws Exception {
        String[] array;
        // Both argument arrays need five slots when the business queries are appended and three
        // otherwise.
        if (includeBusiness) {
            array = new String[5];
        }
        else {
            array = new String[3];
        }
        String[] array2;
        if (includeBusiness) {
            array2 = new String[5];
        }
        else {
            array2 = new String[3];
        }
        // Without % wildcards the LIKE pattern has to match the whole name, which is how
        // exactMatch narrows the search.
        final String trim = RecentOperationListener.escapeLike(s).trim();
        String s2;
        if (exactMatch) {
            s2 = trim;
        }
        else {
            s2 = "%" + trim + "%";
        }
        // Count arguments follow the placeholders of TOTAL_FILTER_COUNT_SQL: pattern, business id,
        // pattern; the business count appends business id and pattern.
        array2[0] = s2;
        array2[1] = String.valueOf(this.account.getAccountInfo().getBusinessId());
        array2[2] = s2;
        // List arguments follow FILTER_ALL_SQL: personal pattern, shared pattern, business id; the
        // business select appends business id and pattern.
        array[0] = s2;
        array[1] = array[0];
        array[2] = String.valueOf(this.account.getAccountInfo().getBusinessId());
        if (includeBusiness) {
            array2[3] = String.valueOf(this.account.getAccountInfo().getBusinessId());
            array2[4] = s2;
            array[3] = String.valueOf(this.account.getAccountInfo().getBusinessId());
            array[4] = s2;
        }
        final NotebookListResult notebookListResult = new NotebookListResult();
        final SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
        final StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(NotebookListDao.TOTAL_FILTER_COUNT_SQL);
        if (includeBusiness) {
            sb.append(" UNION ALL ");
            sb.append(NotebookListDao.BUSINESS_FILTER_COUNT_SQL);
        }
        final StringBuilder sb2 = new StringBuilder();
        sb2.setLength(0);
        sb2.append(NotebookListDao.FILTER_ALL_SQL);
        // The business select closes the parenthesis FILTER_ALL_SQL opened; without it the
        // parenthesis is closed here instead.
        if (includeBusiness) {
            sb2.append(" UNION ALL ").append(NotebookListDao.BUSINESS_FILTER_ORDER_PREFIX_SQL).append(getSortOrder(n));
        }
        else {
            sb2.append(" ) ORDER BY ").append(getSortOrder(n));
        }
        Cursor countCursor = null;
        Cursor listCursor = null;
        try {
            writableDatabase.beginTransaction();
            countCursor = writableDatabase.rawQuery(sb.toString(), array2);
            if (countCursor == null || !countCursor.moveToFirst()) {
                return notebookListResult;
            }
            int total = 0;
            int row = 0;
            int personal = 0;
            int shared = 0;
            int business = 0;
            // Each unioned count query gives one row: row 0 is personal, row 1 shared, row 2
            // business when present. For counts 4, 2 and 3 the total is 9.
            do {
                total += countCursor.getInt(0);
                if (row == 0) {
                    personal = countCursor.getInt(0);
                }
                else if (row == 1) {
                    shared = countCursor.getInt(0);
                }
                else {
                    business = countCursor.getInt(0);
                }
                ++row;
            } while (countCursor.moveToNext());
            listCursor = writableDatabase.rawQuery(sb2.toString(), array);
            // The counts are stored only when the list has rows; otherwise the list cursor is
            // closed and the empty result returned.
            if (listCursor != null && listCursor.moveToFirst()) {
                notebookListResult.personalCount = personal;
                notebookListResult.sharedCount = shared;
                notebookListResult.businessCount = business;
                notebookListResult.count = total;
                notebookListResult.cursor = listCursor;
                if (NotebookListDao.LOG_QUERIES) {
                    NotebookListDao.LOG.debug("getFilter text =" + trim);
                    NotebookListDao.LOG.debug("getFilter pers =" + personal);
                    NotebookListDao.LOG.debug("getFilter shared =" + shared);
                    NotebookListDao.LOG.debug("getFilter biz =" + business);
                    NotebookListDao.LOG.debug("getFilter total count =" + total);
                    NotebookListDao.LOG.debug("cursor total count =" + notebookListResult.cursor.getCount());
                }
                return notebookListResult;
            }
            if (listCursor != null) {
                listCursor.close();
            }
            return notebookListResult;
        }
        catch (Exception ex) {
            if (listCursor != null) {
                listCursor.close();
            }
            throw ex;
        }
        finally {
            writableDatabase.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Contains-search over personal notebooks only, sorted by code n. The count query and the list
     * query each take the same %text% pattern. Unlike the other filters it runs without a
     * transaction, and it ignores exact matching.
     */
    public synchronized NotebookListResult filterPersonalNotebooks(final String s, final int n) throws Exception {
        final String[] array = new String[1];
        final String[] array2 = new String[1];
        final String trim = RecentOperationListener.escapeLike(s).trim();
        final StringBuilder append = new StringBuilder().append("%");
        array2[0] = append.append(trim).append("%").toString();
        array[0] = "%" + trim + "%";
        final NotebookListResult notebookListResult = new NotebookListResult();
        final SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
        final StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(NotebookListDao.PERSONAL_FILTER_COUNT_SQL);
        final StringBuilder sb2 = new StringBuilder();
        sb2.setLength(0);
        sb2.append(NotebookListDao.PERSONAL_FILTER_SQL).append(" ORDER BY ").append(getSortOrder(n));
        Cursor countCursor = null;
        Cursor listCursor = null;
        try {
            countCursor = writableDatabase.rawQuery(sb.toString(), array2);
            if (countCursor == null || !countCursor.moveToFirst()) {
                return notebookListResult;
            }
            int total = 0;
            do {
                total += countCursor.getInt(0);
            } while (countCursor.moveToNext());
            listCursor = writableDatabase.rawQuery(sb2.toString(), array);
            if (listCursor != null && listCursor.moveToFirst()) {
                notebookListResult.personalCount = total;
                notebookListResult.count = total;
                notebookListResult.cursor = listCursor;
                if (NotebookListDao.LOG_QUERIES) {
                    NotebookListDao.LOG.debug("getFilterPersonalOnlyNotebooks text =" + trim);
                    NotebookListDao.LOG.debug("getFilterPersonalOnlyNotebooks pers =" + total);
                    NotebookListDao.LOG.debug("getFilterPersonalOnlyNotebooks total count =" + total);
                    NotebookListDao.LOG.debug("cursor total count =" + notebookListResult.cursor.getCount());
                }
                return notebookListResult;
            }
            if (listCursor != null) {
                listCursor.close();
            }
            return notebookListResult;
        }
        catch (Exception ex) {
            if (listCursor != null) {
                listCursor.close();
            }
            throw ex;
        }
        finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Searches business notebooks by share_name, exactly or by contains as in filterNotebooks, and
     * sorts by code n. The total goes into both businessCount and count; no matches leave the
     * result empty with a null cursor.
     */
    public synchronized NotebookListResult filterBusinessNotebooks(final String s, final int n, final boolean exactMatch) throws Exception {
        final String[] array = new String[2];
        final String[] array2 = new String[2];
        final String trim = RecentOperationListener.escapeLike(s).trim();
        String s2;
        if (exactMatch) {
            s2 = trim;
        }
        else {
            s2 = "%" + trim + "%";
        }
        array2[0] = String.valueOf(this.account.getAccountInfo().getBusinessId());
        array2[1] = s2;
        array[0] = String.valueOf(this.account.getAccountInfo().getBusinessId());
        array[1] = s2;
        final NotebookListResult notebookListResult = new NotebookListResult();
        final SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
        final StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(NotebookListDao.BUSINESS_FILTER_COUNT_SQL);
        final StringBuilder sb2 = new StringBuilder();
        sb2.setLength(0);
        sb2.append(NotebookListDao.BUSINESS_FILTER_SQL).append(" ORDER BY ").append(getSortOrder(n));
        Cursor countCursor = null;
        Cursor listCursor = null;
        try {
            writableDatabase.beginTransaction();
            countCursor = writableDatabase.rawQuery(sb.toString(), array2);
            if (countCursor == null || !countCursor.moveToFirst()) {
                return notebookListResult;
            }
            int total = 0;
            do {
                total += countCursor.getInt(0);
            } while (countCursor.moveToNext());
            listCursor = writableDatabase.rawQuery(sb2.toString(), array);
            if (listCursor != null && listCursor.moveToFirst()) {
                notebookListResult.businessCount = total;
                notebookListResult.count = total;
                notebookListResult.cursor = listCursor;
                if (NotebookListDao.LOG_QUERIES) {
                    NotebookListDao.LOG.debug("getFilterBusinessNotebooks text =" + trim);
                    NotebookListDao.LOG.debug("getFilterBusinessNotebooks biz =" + total);
                    NotebookListDao.LOG.debug("getFilterBusinessNotebooks total count =" + total);
                    NotebookListDao.LOG.debug("getFilterBusinessNotebooks cursor total count =" + notebookListResult.cursor.getCount());
                }
                return notebookListResult;
            }
            if (listCursor != null) {
                listCursor.close();
            }
            return notebookListResult;
        }
        catch (Exception ex) {
            if (listCursor != null) {
                listCursor.close();
            }
            throw ex;
        }
        finally {
            writableDatabase.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Returns total_size, the bytes of all content and resources of active notes in the notebook,
     * not just the cached part. For active notes of 1,000 and 2,000 bytes with one 5,000-byte
     * resource it returns 8,000. Any exception or a missing row yields 0.
     */
    public synchronized long getNotebookSize(final String guid, final boolean linked) {
        Cursor cursor = null;
        final String[] array = { guid, guid };
        try {
            final SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
            if (!linked) {
                cursor = writableDatabase.rawQuery(NotebookListDao.NOTEBOOK_SIZE_SQL, array);
            }
            else {
                cursor = writableDatabase.rawQuery(NotebookListDao.LINKED_NOTEBOOK_SIZE_SQL, array);
            }
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0L;
        }
        catch (Exception ex) {
            return 0L;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists the notebooks of one stack whose names contain the filter text, sorted by code n, and
     * counts them by nb_type. An expired account sees only business rows; any other account sees
     * only personal and shared rows. The result is never null; with no rows its cursor stays null.
     */
    @NonNull
    public synchronized NotebookListResult getStackNotebooks(final int n, final String stack, String filter) throws Exception {
        final NotebookListResult notebookListResult = new NotebookListResult();
        Cursor cursor = null;
        final SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
        try {
            // A null filter becomes an empty string, so the pattern is %% and every notebook in
            // the stack matches.
            if (filter == null) {
                filter = "";
            }
            final String pattern = "%" + RecentOperationListener.escapeLike(filter).trim() + "%";
            final StringBuilder sb = new StringBuilder();
            sb.setLength(0);
            sb.append(NotebookListDao.STACK_NOTEBOOKS_SQL);
            if (this.account.isExpired()) {
                sb.append(" WHERE nb_type" + "=3");
            }
            else {
                sb.append(" WHERE nb_type" + "!=3");
            }
            // Argument order follows the placeholders: stack and pattern for the personal half,
            // business id for the type choice, then stack and pattern for the remote half.
            cursor = writableDatabase.rawQuery(sb.append(" ORDER BY ").append(getSortOrder(n)).toString(), new String[] { stack, pattern, String.valueOf(this.account.getAccountInfo().getBusinessId()), stack, pattern });
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return notebookListResult;
            }
            notebookListResult.count = cursor.getCount();
            notebookListResult.cursor = cursor;
            notebookListResult.hasMergedTop = false;
            // Walks every row once to tally personal, shared and business rows by their nb_type
            // column.
            for (int position = 0; position < notebookListResult.count; position++) {
                cursor.moveToPosition(position);
                switch (cursor.getInt(cursor.getColumnIndex("nb_type"))) {
                    case 1:
                        ++notebookListResult.personalCount;
                        break;
                    case 2:
                        ++notebookListResult.sharedCount;
                        break;
                    case 3:
                        ++notebookListResult.businessCount;
                        break;
                }
            }
            // The tally leaves the cursor on its last row, so it is moved back to the start for
            // the caller.
            cursor.moveToFirst();
            NotebookListDao.LOG.debug("getStack total count =" + notebookListResult.count);
            return notebookListResult;
        }
        catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            throw ex;
        }
    }

    /**
     * Lists personal notebooks, or personal and shared ones, with counts taken from the count
     * queries rather than the cursor. Stack grouping with sort code 1 loads stack counts and sorts
     * by stack. With 7 or more notebooks a top block of the highest nb_order rows can be merged in
     * front.
     */
    public synchronized NotebookListResult queryNotebooksWithCounts(final int n, final boolean mergeTop, final boolean groupByStack, final boolean personalOnly) throws Exception {
        final String[] personalArgs = { String.valueOf(this.account.getAccountInfo().getBusinessId()) };
        final NotebookListResult notebookListResult = new NotebookListResult();
        final SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
        final StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(personalOnly ? PERSONAL_NOTEBOOKS_SQL : ALL_NOTEBOOKS_SQL);
        sb.append(" ORDER BY ");
        if (groupByStack && n == 1) {
            sb.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC");
        }
        else {
            sb.append(getSortOrder(n));
        }
        Cursor countCursor = null;
        Cursor listCursor = null;
        try {
            writableDatabase.beginTransaction();
            if (groupByStack && n == 1) {
                this.loadAllStackCounts(notebookListResult, writableDatabase);
            }
            final long currentTimeMillis = System.currentTimeMillis();
            if (personalOnly) {
                countCursor = writableDatabase.rawQuery(NotebookListDao.PERSONAL_COUNT_SQL, null);
            }
            else {
                // Two count rows come back, personal then shared; the personal-only query gives
                // one row, so sharedCount stays 0.
                countCursor = writableDatabase.rawQuery(NotebookListDao.TOTAL_COUNT_SQL, personalArgs);
            }
            if (countCursor == null || !countCursor.moveToFirst()) {
                throw new RuntimeException("could not get count");
            }
            int total = 0;
            boolean firstRow = true;
            // For 6 personal and 3 shared notebooks, total is 9, personalCount 6 and sharedCount
            // 3.
            do {
                total += countCursor.getInt(0);
                if (firstRow) {
                    notebookListResult.personalCount = countCursor.getInt(0);
                    firstRow = false;
                }
                else {
                    notebookListResult.sharedCount = countCursor.getInt(0);
                }
            } while (countCursor.moveToNext());
            NotebookListDao.LOG.debug("mPersonalNBCount = " + notebookListResult.personalCount + " mSharedNBCount = " + notebookListResult.sharedCount);
            NotebookListDao.LOG.debug("query-pers count =" + total + " time =" + (System.currentTimeMillis() - currentTimeMillis));
            listCursor = writableDatabase.rawQuery(sb.toString(), personalOnly ? null : personalArgs);
            if (listCursor != null && listCursor.moveToFirst()) {
                notebookListResult.count = total;
                notebookListResult.cursor = listCursor;
                notebookListResult.hasMergedTop = false;
                // The top block is merged only when it has more than one row; for a total of 9 and
                // a top block of 3, count becomes 12 and the top rows appear both first and in the
                // main list.
                if (mergeTop && total >= 7) {
                    Cursor topCursor = null;
                    try {
                        topCursor = writableDatabase.rawQuery(personalOnly ? PERSONAL_TOP_SQL : ALL_TOP_SQL, personalOnly ? null : personalArgs);
                        if (topCursor != null && topCursor.moveToFirst() && topCursor.getCount() > 1) {
                            notebookListResult.cursor = new MergeCursor(new Cursor[] { topCursor, notebookListResult.cursor });
                            final int topCount = topCursor.getCount();
                            notebookListResult.mergedTopCount = topCount;
                            notebookListResult.count += topCount;
                            notebookListResult.hasMergedTop = true;
                        }
                        else if (topCursor != null) {
                            topCursor.close();
                        }
                    }
                    catch (Throwable t) {
                        NotebookListDao.LOG.error("", t);
                        if (topCursor != null) {
                            topCursor.close();
                        }
                    }
                }
                return notebookListResult;
            }
            // An empty list is closed and ignored, while a missing cursor is reported with the
            // total count as the message; both return the result without a cursor.
            if (listCursor != null) {
                listCursor.close();
            }
            else {
                SystemUtils.reportException(new NotebookCountException(Integer.toString(total)));
            }
            return notebookListResult;
        }
        catch (Exception ex) {
            if (listCursor != null) {
                listCursor.close();
            }
            throw ex;
        }
        finally {
            writableDatabase.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Collects the people who edited the notebook within the cache window, keyed as
     * addViewersToMap stores them. The test preference replaces the query with a fixed set of fake
     * viewers. Query failures are rethrown wrapped in a RuntimeException.
     */
    public HashMap<Integer, AvatarEntry> getRecentEditors(final Context context, final String notebookGuid, final boolean excludeSelf) {
        if (PrefKeys.TestPrefKeys.testFakeViewPresence.getValue()) {
            return TestPreferenceActivity.FakeViewers.create();
        }
        final HashMap<Integer, AvatarEntry> hashMap = new HashMap<Integer, AvatarEntry>();
        // The cutoff is now minus the window; with the one-hour window, a note updated 30 minutes
        // ago counts and one updated two hours ago does not.
        long n = System.currentTimeMillis();
        n -= getCacheTtl();
        final int userId = this.account.getAccountInfo().getUserId();
        Cursor editorsCursor = null;
        Cursor userIdsCursor = null;
        try {
            final SQLiteDatabase readableDatabase = this.account.getDatabaseHelper().getReadableDatabase();
            // Recent editor ids come first, then owners of linked notebooks whose notes lack
            // editor ids; ids already in the map are skipped the second time.
            editorsCursor = readableDatabase.rawQuery(NotebookListDao.RECENT_EDITORS_SQL, new String[] { notebookGuid, Long.toString(n), notebookGuid, Long.toString(n) });
            this.addViewersToMap(editorsCursor, hashMap, excludeSelf, userId);
            userIdsCursor = readableDatabase.rawQuery(NotebookListDao.EDITOR_USER_IDS_SQL, new String[] { Long.toString(n), notebookGuid });
            this.addViewersToMap(userIdsCursor, hashMap, excludeSelf, userId);
            return hashMap;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        finally {
            if (editorsCursor != null) {
                editorsCursor.close();
            }
            if (userIdsCursor != null) {
                userIdsCursor.close();
            }
        }
    }

    /**
     * Fills an item from a personal or shared row, reusing the given item or creating one. Row
     * type 1 marks it personal and any other type marks it linked; unlike populateItem it also
     * reads the business id at column 14.
     */
    public NotebookListItem populateLinkedItem(final Cursor cursor, NotebookListItem notebookListItem, final boolean isActive) {
        if (notebookListItem == null) {
            notebookListItem = new NotebookListItem();
        }
        notebookListItem.isActive = isActive;
        notebookListItem.name = cursor.getString(1);
        notebookListItem.stack = cursor.getString(10);
        if (cursor.getInt(0) == 1) {
            notebookListItem.isPersonal = true;
        }
        else {
            notebookListItem.isLinked = true;
        }
        notebookListItem.guid = cursor.getString(2);
        final NotificationLevel level = NotificationLevel.Companion.fromValue(cursor.getInt(16));
        NotificationLevel resolvedLevel;
        if (level == null) {
            resolvedLevel = NotificationLevel.NONE;
        }
        else {
            resolvedLevel = level;
        }
        notebookListItem.subscriptionSettings = resolvedLevel;
        notebookListItem.isOffline = (cursor.getInt(11) > 0);
        final SharePrivilege privilege = SharePrivilege.Companion.fromValue(cursor.getInt(5));
        SharePrivilege resolvedPrivilege;
        if (privilege == null) {
            resolvedPrivilege = SharePrivilege.NONE;
        }
        else {
            resolvedPrivilege = privilege;
        }
        notebookListItem.syncMode = resolvedPrivilege;
        notebookListItem.isDownloaded = (cursor.getInt(25) > 0);
        notebookListItem.size = cursor.getLong(23);
        boolean published;
        // A notebook counts as published when column 12 is positive, or else when column 13, the
        // shared notebook ids column, is positive.
        if (cursor.getInt(12) > 0) {
            published = true;
        }
        else {
            published = false;
        }
        notebookListItem.isPublished = published;
        if (!published) {
            notebookListItem.isPublished = (cursor.getInt(13) > 0);
        }
        notebookListItem.businessId = cursor.getInt(14);
        notebookListItem.notebookGuid = cursor.getString(8);
        notebookListItem.isDirty = (cursor.getInt(9) > 0);
        notebookListItem.permissions = cursor.getInt(6);
        notebookListItem.lastNoteChangeDate = cursor.getLong(22);
        notebookListItem.userName = cursor.getString(4);
        notebookListItem.workspaceGuid = cursor.getString(24);
        return notebookListItem;
    }

    static {
        LOG = TagLogger.forTag(NotebookListDao.class.getSimpleName());
        countArgs = new String[1];
        // One hour is 3,600,000 ms and 48 hours 172,800,000 ms.
        SHORT_CACHE_TTL_MS = TimeUnit.HOURS.toMillis(1L);
        LONG_CACHE_TTL_MS = TimeUnit.HOURS.toMillis(48L);
        // Reads the build type from the app config once, when the class loads.
        final boolean debugBuild = AppConfig.getInstance(Evernote.getAppContext()).isDevelopmentBuild() || AppConfig.getInstance(Evernote.getAppContext()).isContinuousIntegrationBuild();
        LOG_QUERIES = debugBuild;
    }

    /**
     * Carries one list query's cursor and its counts back to the caller. A query fills only the
     * fields it computes, so the others stay at their defaults.
     */
    public static class NotebookListResult
    {
        public Cursor cursor;
        public boolean hasMergedTop;
        /**
         * Starts at 3, the LIMIT of the top queries; a merge overwrites it with the top cursor's
         * actual row count.
         */
        private int mergedTopCount = 3;
        /**
         * Row count including any merged top rows, so positions in the merged cursor range from 0
         * to count - 1.
         */
        protected int count;
        /**
         * Rows at the end of the list that isLastPosition skips when finding the last notebook.
         */
        private int trailingItemCount;
        public int personalCount;
        public int sharedCount;
        public int businessCount;
        /**
         * Stack name to number of notebooks in it; null unless stack counts were loaded and at
         * least one stack exists.
         */
        public HashMap<String, Integer> stackCounts;
        public int stackedNotebookCount;
        public int stackCount;

        public int getCount() {
            return this.count;
        }

        /**
         * True for the last position before the trailing rows; with count 15 and 2 trailing rows
         * that is position 12.
         */
        public boolean isLastPosition(final int n) {
            return n == this.count - this.trailingItemCount - 1;
        }

        /**
         * Positions below the merged top row count are the top block, and only when one was merged.
         */
        public boolean isInMergedRange(final int n) {
            return this.hasMergedTop && n >= 0 && n < this.mergedTopCount;
        }
    }

    /**
     * Built only to be passed to SystemUtils.reportException, never thrown here.
     */
    private static class NotebookCursorException extends Exception
    {
        public NotebookCursorException(final String message) {
            super(message);
        }
    }

    private static class NotebookCountException extends Exception
    {
        public NotebookCountException(final String message) {
            super(message);
        }
    }

    /**
     * One notebook row plus the selection and display state a list keeps for it. syncMode and
     * subscriptionSettings start at NONE and are kept non-null by every setter path in this class.
     */
    public static class NotebookListItem
    {
        /**
         * fromBundle treats 0 as no saved item, so a saved item needs a nonzero type.
         */
        public int itemType;
        public int itemSubtype;
        public String name;
        public String guid;
        public String notebookGuid;
        public boolean isSelected;
        public String stack;
        public int position;
        public boolean isPersonal;
        public boolean isLinked;
        public boolean isBusiness;
        public boolean isOffline;
        public boolean isPublished;
        public int businessId;
        public boolean isChecked;
        public boolean isPending;
        @NonNull
        public SharePrivilege syncMode;
        public int permissions;
        public boolean isDirty;
        public boolean isHidden;
        @NonNull
        public NotificationLevel subscriptionSettings;
        public boolean isActive;
        public long lastNoteChangeDate;
        public long size;
        public boolean isDownloaded;
        /**
         * Subscription tied to this row; reset disposes it when still active.
         */
        public Disposable disposable;
        public String userName;
        public String workspaceGuid;
        /** The row lies in the merged part of the list. */
        public boolean isPartial;
        /** The row's view order; rows are reused only for views of the same order. */
        public int nbOrder;
        /** For a stack row, how many notebooks the stack holds. */
        public int rank;
        /** The row stands for a stack, not a notebook. */
        public boolean isStack;
        /** A stack row whose notebooks are shown. */
        public boolean isExpanded;
        /** The notebook belongs to a stack. */
        public boolean inStack;
        /** The notebook is only on the server, not stored here. */
        public boolean isRemote;

        /**
         * Sets the two enum fields to NONE so they are never null, even before a row is loaded.
         */
        public NotebookListItem() {
            this.syncMode = SharePrivilege.NONE;
            this.subscriptionSettings = NotificationLevel.NONE;
        }

        /**
         * Rebuilds an item from the keys saveToBundle writes. It returns null when the type under
         * key 1 or the subtype under key 20 is missing or 0. Unknown enum values fall back to
         * NONE.
         */
        public static NotebookListItem fromBundle(final Bundle bundle) {
            final int type = bundle.getInt("1", 0);
            if (type == 0) {
                return null;
            }
            final NotebookListItem notebookListItem = new NotebookListItem();
            notebookListItem.itemType = type;
            notebookListItem.name = bundle.getString("2");
            notebookListItem.guid = bundle.getString("3");
            notebookListItem.notebookGuid = bundle.getString("4");
            notebookListItem.isSelected = bundle.getBoolean("5");
            notebookListItem.stack = bundle.getString("6");
            notebookListItem.position = bundle.getInt("7");
            notebookListItem.isPersonal = bundle.getBoolean("8");
            notebookListItem.isLinked = bundle.getBoolean("9");
            notebookListItem.isBusiness = bundle.getBoolean("10");
            notebookListItem.isOffline = bundle.getBoolean("11");
            notebookListItem.isPublished = bundle.getBoolean("12");
            notebookListItem.businessId = bundle.getInt("13");
            notebookListItem.isChecked = bundle.getBoolean("14");
            final SharePrivilege privilege = SharePrivilege.Companion.fromValue(bundle.getInt("15"));
            SharePrivilege resolvedPrivilege;
            if (privilege == null) {
                resolvedPrivilege = SharePrivilege.NONE;
            }
            else {
                resolvedPrivilege = privilege;
            }
            notebookListItem.syncMode = resolvedPrivilege;
            notebookListItem.permissions = bundle.getInt("16");
            notebookListItem.isDirty = bundle.getBoolean("17");
            notebookListItem.isHidden = bundle.getBoolean("18");
            final NotificationLevel level = NotificationLevel.Companion.fromValue(bundle.getInt("19"));
            NotificationLevel resolvedLevel;
            if (level == null) {
                resolvedLevel = NotificationLevel.NONE;
            }
            else {
                resolvedLevel = level;
            }
            notebookListItem.subscriptionSettings = resolvedLevel;
            notebookListItem.lastNoteChangeDate = bundle.getLong("22");
            final int subtype = bundle.getInt("20", 0);
            if (subtype == 0) {
                return null;
            }
            notebookListItem.itemSubtype = subtype;
            notebookListItem.isActive = bundle.getBoolean("21");
            notebookListItem.size = bundle.getLong("23");
            notebookListItem.isDownloaded = bundle.getBoolean("24");
            notebookListItem.userName = bundle.getString("25");
            notebookListItem.workspaceGuid = bundle.getString("26");
            return notebookListItem;
        }

        /**
         * Copies every field that saveToBundle stores plus isPending. The copy gets no disposable,
         * so a reset on one item never disposes the other's subscription; the seven fields
         * declared after workspaceGuid keep their defaults.
         */
        @Override
        public NotebookListItem clone() {
            final NotebookListItem notebookListItem = new NotebookListItem();
            notebookListItem.itemType = this.itemType;
            notebookListItem.name = this.name;
            notebookListItem.guid = this.guid;
            notebookListItem.notebookGuid = this.notebookGuid;
            notebookListItem.isSelected = this.isSelected;
            notebookListItem.stack = this.stack;
            notebookListItem.position = this.position;
            notebookListItem.isPersonal = this.isPersonal;
            notebookListItem.isLinked = this.isLinked;
            notebookListItem.isBusiness = this.isBusiness;
            notebookListItem.isOffline = this.isOffline;
            notebookListItem.isPublished = this.isPublished;
            notebookListItem.businessId = this.businessId;
            notebookListItem.isChecked = this.isChecked;
            notebookListItem.syncMode = this.syncMode;
            notebookListItem.permissions = this.permissions;
            notebookListItem.isDirty = this.isDirty;
            notebookListItem.isHidden = this.isHidden;
            notebookListItem.subscriptionSettings = this.subscriptionSettings;
            notebookListItem.itemSubtype = this.itemSubtype;
            notebookListItem.isActive = this.isActive;
            notebookListItem.lastNoteChangeDate = this.lastNoteChangeDate;
            notebookListItem.isPending = this.isPending;
            notebookListItem.size = this.size;
            notebookListItem.isDownloaded = this.isDownloaded;
            notebookListItem.userName = this.userName;
            notebookListItem.workspaceGuid = this.workspaceGuid;
            return notebookListItem;
        }

        /**
         * Clears the row data for reuse, leaving itemType, itemSubtype, position and the seven
         * fields declared after workspaceGuid as they were.
         */
        void reset() {
            this.name = null;
            this.guid = null;
            this.notebookGuid = null;
            this.isSelected = false;
            this.stack = null;
            this.isPersonal = false;
            this.isLinked = false;
            this.isBusiness = false;
            this.isOffline = false;
            this.isPublished = false;
            this.isPending = false;
            this.businessId = 0;
            this.isChecked = false;
            this.syncMode = SharePrivilege.NONE;
            this.permissions = 0;
            this.isDirty = false;
            this.isHidden = false;
            this.subscriptionSettings = NotificationLevel.NONE;
            this.isActive = false;
            this.lastNoteChangeDate = 0L;
            // Reset leaves size at -1, the same value remote rows carry, while a new item starts
            // at 0.
            this.size = -1L;
            this.isDownloaded = false;
            // Disposes an active subscription but keeps the reference, so a later reset sees it as
            // disposed and skips it.
            if (this.disposable != null && !this.disposable.isDisposed()) {
                this.disposable.dispose();
            }
            this.userName = null;
            this.workspaceGuid = null;
        }

        /**
         * Writes 26 keys, "1" to "26", that fromBundle reads back; enums are stored by their int
         * value, and isPending, disposable and the fields after workspaceGuid are not saved.
         */
        public void saveToBundle(final Bundle bundle) {
            bundle.putInt("1", this.itemType);
            bundle.putString("2", this.name);
            bundle.putString("3", this.guid);
            bundle.putString("4", this.notebookGuid);
            bundle.putBoolean("5", this.isSelected);
            bundle.putString("6", this.stack);
            bundle.putInt("7", this.position);
            bundle.putBoolean("8", this.isPersonal);
            bundle.putBoolean("9", this.isLinked);
            bundle.putBoolean("10", this.isBusiness);
            bundle.putBoolean("11", this.isOffline);
            bundle.putBoolean("12", this.isPublished);
            bundle.putInt("13", this.businessId);
            bundle.putBoolean("14", this.isChecked);
            bundle.putInt("15", this.syncMode.getValue());
            bundle.putInt("16", this.permissions);
            bundle.putBoolean("17", this.isDirty);
            bundle.putBoolean("18", this.isHidden);
            bundle.putInt("19", this.subscriptionSettings.getValue());
            bundle.putInt("20", this.itemSubtype);
            bundle.putBoolean("21", this.isActive);
            bundle.putLong("22", this.lastNoteChangeDate);
            bundle.putLong("23", this.size);
            bundle.putBoolean("24", this.isDownloaded);
            bundle.putString("25", this.userName);
            bundle.putString("26", this.workspaceGuid);
        }
    }
}

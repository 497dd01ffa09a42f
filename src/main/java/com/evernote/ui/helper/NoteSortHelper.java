/*
 * Builds SQL fragments for listing notes in a chosen sort order. queryFor returns the columns,
 * GROUP BY and ORDER BY of a grouped count query for an order, and getSortString2 returns the
 * ORDER BY used for the notes themselves. queryForName finds an order by its name and then calls
 * queryFor. Both builders switch on the same orders and take table and column names from whether
 * the notebook is linked. For the notebook A–Z and title A–Z orders, the group ORDER BY repeats
 * the leading keys of the note ORDER BY, so groups and notes come out in the same sequence.
 */
package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

public final class NoteSortHelper {

    private static final TagLogger LOG = TagLogger.forClass(NoteSortHelper.class);
    /**
     * The value is read once, when the class loads, so turning debug logging on later does not
     * affect this class.
     */
    private static final boolean DEBUG_LOGGING = ServiceLocator.features().isDebugLoggingEnabled();

    private NoteSortHelper() {}

    /**
     * @return Grouping query for the sort order, or null if the sort order has none
     */
    @Nullable
    public static SortQuery queryFor(boolean isLinkedNotebook, NoteListCursor.SortOrder sortOrder) {
        // Linked notebooks use the linked_notes and remote_notebooks tables and the share_name
        // column. Other notebooks use notes, notebooks and name.
        final String notesTableName = isLinkedNotebook ? "linked_notes" : "notes";
        final String notebooksTableName = isLinkedNotebook ? "remote_notebooks" : "notebooks";
        final String notebookNameField = isLinkedNotebook ? "share_name" : "name";

        final String[] columns;
        final String orderBy;
        final String groupBy;
        // Each grouped case returns three columns: a group key, the count of note guids in the
        // group, and notebook_str_grp. Orders without a case here, for example BY_NOTE_SIZE or
        // BY_TASK_DATE_19, fall to the default and get null.
        switch (sortOrder) {
            case BY_NOTEBOOK_AZ:
                columns = new String[]{
                        "notebook_name",
                        "count(" + notesTableName + ".guid)",
                        "notebook_str_grp"};
                // Linked notes are grouped by linked_notebook_guid and other notes by
                // notebook_guid.
                groupBy = notesTableName + "." + (isLinkedNotebook ?
                        "linked_notebook_guid" : "notebook_guid");
                // Groups are sorted by the localized string group first, then by the numeric value
                // of the name, then by the name under localized collation. The name under UNICODE
                // collation is the last tie-breaker.
                orderBy = notebooksTableName + ".name_string_group" +
                        " COLLATE LOCALIZED ASC, " +
                        notebooksTableName + ".name_num_val" + " ASC, " +
                        notebooksTableName + "." + notebookNameField + " COLLATE LOCALIZED ASC, " +
                        notebooksTableName + "." + notebookNameField + " COLLATE UNICODE ASC";
                break;
            case BY_REMINDER_NOTEBOOK:
                columns = new String[]{
                        "notebook_name",
                        "count(" + notesTableName + ".guid)",
                        "notebook_str_grp"};
                // This case groups by notebook_guid even when isLinkedNotebook is true.
                groupBy = notesTableName + ".notebook_guid";
                orderBy = notebooksTableName + ".name_string_group" +
                        " COLLATE LOCALIZED ASC, " +
                        notebooksTableName + ".name_num_val" + " ASC, " +
                        notebooksTableName + "." + notebookNameField + " COLLATE LOCALIZED ASC, " +
                        notebooksTableName + "." + notebookNameField + " COLLATE UNICODE ASC";
                break;
            case BY_TITLE_AZ:
                columns = new String[]{
                        "string_group",
                        "count(" + notesTableName + ".guid)",
                        "notebook_str_grp"};
                // The group key is the notes' string_group column. Groups are ordered by it under
                // localized collation, with UNICODE collation breaking ties.
                groupBy = "string_group";
                orderBy = notesTableName + ".string_group" +
                        " COLLATE LOCALIZED ASC, " + notesTableName +
                        ".string_group" + " COLLATE UNICODE ASC";
                break;
            case BY_DATE_CREATED_19:
                columns = new String[]{
                        "strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTableName + ".guid)",
                        "notebook_str_grp"};
                groupBy = "month";
                // The ORDER BY refers to the month alias. Zero-padded 'YYYY-MM' strings sort as
                // text in calendar order, so ASC puts the oldest month first.
                orderBy = "month" + " ASC";
                break;
            case BY_DATE_CREATED_91:
                columns = new String[]{
                        "strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTableName + ".guid)",
                        "notebook_str_grp"};
                groupBy = "month";
                // DESC puts the newest month first, which matches the descending created sort in
                // getSortString2.
                orderBy = "month" + " DESC";
                break;
            case BY_DATE_UPDATED_19:
                columns = new String[]{
                        "strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTableName + ".guid)",
                        "notebook_str_grp"};
                groupBy = "month";
                orderBy = "month" + " ASC";
                break;
            case BY_DATE_UPDATED_91:
                columns = new String[]{
                        "strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTableName + ".guid)",
                        "notebook_str_grp"};
                groupBy = "month";
                orderBy = "month" + " DESC";
                break;
            default:
                return null;
        }
        return new SortQuery(columns, orderBy, groupBy);
    }

    /**
     * @return Grouping query for the sort order with the given name, or null if there is none
     */
    @Nullable
    public static SortQuery queryForName(boolean isLinkedNotebook, @Nullable String sortName) {
        // The name must equal the order's toString() exactly, including case. A null or unknown
        // name returns null, and so does a known order that has no grouping.
        if (sortName != null) {
            for (NoteListCursor.SortOrder sortOrder : NoteListCursor.SortOrder.values()) {
                if (sortOrder.toString().equals(sortName)) {
                    return queryFor(isLinkedNotebook, sortOrder);
                }
            }
        }
        return null;
    }

    /**
     * An immutable holder for the three parts of a grouped query. It keeps the columns array
     * reference it is given.
     */
    public static class SortQuery {

        public final String[] columns;
        public final String orderBy;
        public final String groupBy;

        public SortQuery(String[] columns, String orderBy, String groupBy) {
            this.columns = columns;
            this.orderBy = orderBy;
            this.groupBy = groupBy;
        }
    }

    /**
     * Returns the ORDER BY text for listing notes. An order with no case in the switch leaves
     * sortString null, and a null sortOrder makes the switch throw a NullPointerException.
     */
    public static String getSortString2(NoteListCursor.SortOrder sortOrder, boolean isLinkedNotebook) {

        final String notesTableName = isLinkedNotebook ? "linked_notes" : "notes";
        final String notebooksTableName = isLinkedNotebook ? "remote_notebooks" : "notebooks";
        final String notebookNameField = isLinkedNotebook ? "share_name" : "name";

        String sortString = null;
        switch (sortOrder) {
            case BY_NOTEBOOK_AZ:
                // Notes are ordered inside each notebook by the same notebook keys that queryFor
                // uses for BY_NOTEBOOK_AZ. Ties are then broken by the note's string group, its
                // title number value and its title.
                sortString = notebooksTableName + ".name_string_group" +
                        " COLLATE LOCALIZED ASC, " +
                        notebooksTableName + ".name_num_val" + " ASC, " +
                        notebooksTableName + "." + notebookNameField + " COLLATE LOCALIZED ASC, " +
                        notebooksTableName + "." + notebookNameField + " COLLATE UNICODE ASC, " +
                        notesTableName + ".string_group" +
                        " COLLATE LOCALIZED ASC, " + notesTableName +
                        ".title_num_val" + " ASC, " +
                        notesTableName + ".title" +
                        " COLLATE LOCALIZED ASC";
                break;
            case BY_REMINDER_NOTEBOOK:
                // The columns here are not qualified by a table, so the query they run in must
                // expose these names. Within each notebook, the latest task_date comes first and
                // then title.
                sortString = "name_string_group" +
                        " COLLATE LOCALIZED ASC, " + "name_num_val" +
                        " ASC, " + "notebook_name" + " COLLATE LOCALIZED ASC, " +
                        "task_date" + " DESC , " +
                        "title_num_val" + " COLLATE LOCALIZED ASC, " +
                        "title" + " COLLATE LOCALIZED ASC";
                break;
            case BY_TITLE_AZ:
                sortString = notesTableName + ".string_group" +
                        " COLLATE LOCALIZED ASC, " +
                        notesTableName + ".string_group" +
                        " COLLATE UNICODE ASC, " +
                        notesTableName + ".title_num_val" + " ASC, " +
                        notesTableName + ".title" + " COLLATE LOCALIZED ASC";
                break;
            case BY_DATE_CREATED_19:
                // Date orders do not depend on isLinkedNotebook, because they name unqualified
                // columns.
                sortString = "created" + " ASC ";
                break;
            case BY_DATE_CREATED_91:
                sortString = "created" + " DESC ";
                break;
            case BY_DATE_UPDATED_19:
                sortString = "updated" + " ASC ";
                break;
            case BY_DATE_UPDATED_91:
                sortString = "updated" + " DESC ";
                break;
            case BY_NOTE_SIZE:
                // Size is always sorted largest first; this order has no ascending variant.
                sortString = "size" + " DESC";
                break;
            case BY_TASK_DATE_19:
                sortString = "task_date" + " DESC, " + "title" + " COLLATE LOCALIZED ASC";
                break;
            case BY_TASK_DUE_DATE_19:
                // The earliest due date comes first. Ties are broken by the latest task_date, then
                // by title.
                sortString = "task_due_date" + " ASC " + ", " +
                        "task_date" + " DESC, " + "title" + " COLLATE LOCALIZED ASC";
                break;
        }

        // The built string is logged only when debug logging was enabled at class load.
        if (DEBUG_LOGGING) {
            LOG.info("getSortString()::sortOrder=" + sortString);
        }

        return sortString;
    }
}

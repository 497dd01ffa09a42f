/*
 * Static accessors that return column names of the linked_notes table, each prefixed with the
 * table name so it can be told apart from the same column in other tables, such as those
 * NoteColumns names; it also adds last_viewed.
 */
package app.notes;

public final  class LinkedNoteColumns  {

    public static String getGuid() {
        return "linked_notes.guid";
    }

    public static String isActive() {
        return "linked_notes.is_active";
    }

    public static String getLastViewed() {
        return "linked_notes.last_viewed";
    }

    public static String getNoteRestrictions() {
        return "linked_notes.note_restrictions";
    }
    public static String getTaskCompleteDate() {
        return "linked_notes.task_complete_date";
    }
    public static String getTaskDate() {
        return "linked_notes.task_date";
    }
    public static String getTaskDueDate() {
        return "linked_notes.task_due_date";
    }
    public static String getTitle() {
        return "linked_notes.title";
    }


}

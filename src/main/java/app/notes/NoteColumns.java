/*
 * Static accessors returning table-qualified column names of the notes table; the same names exist
 * under linked_notes in LinkedNoteColumns, and the prefix keeps them distinct.
 */
package app.notes;

public final class NoteColumns {
    public static String getGuid() {
        return "notes.guid";
    }

    public static String isActive() {
        return "notes.is_active";
    }

    public static String getNoteRestrictions() {
        return "notes.note_restrictions";
    }
    public static String getTaskCompleteDate() {
        return "notes.task_complete_date";
    }
    public static String getTaskDate() {
        return "notes.task_date";
    }
    public static String getTaskDueDate() {
        return "notes.task_due_date";
    }
    public static String getTitle() {
        return "notes.title";
    }

}

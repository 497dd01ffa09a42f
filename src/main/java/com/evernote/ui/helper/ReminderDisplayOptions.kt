/*
 * Holds the sort order for reminders and whether upcoming or completed reminders are shown.
 */
package com.evernote.ui.helper

data class ReminderDisplayOptions(
        val sort: NoteListCursor.SortOrder = NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK,
        val showUpcoming: Boolean = false,
        val showCompleted: Boolean = false
)

package app.search.text

import app.notestore.NoteFilter

/**
 * Renders a note filter as text labelled Note, printing context bytes element by element.
 */
fun NoteFilter.format(): String {
    return "Note(" +
        "words=$words, " +
        "order=$order, " +
        "timezone=$timeZone, " +
        "notebookGuid=$notebookGuid, " +
        "searchContextBytes=${searchContextBytes?.contentToString()}" +
        ")"
}

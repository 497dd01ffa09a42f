package app.search.text

import app.notestore.SearchRecord

/**
 * Renders a search record as text; a null note filter prints as null, and the GUID field is
 * labelled selectedNoteGuid.
 */
fun SearchRecord.format(): String {
    return "SearchRecord(" +
            "userQuery=$userQuery, " +
            "searchScope=$searchScope, " +
            "noteCount=$noteCount, " +
            "searchTime=$searchTime, " +
            "selectedNoteGuid=$selectedNoteGUID, " +
            "noteRank=$noteRank, " +
            "noteFilter=${noteFilter?.format()}" +
            ")"
}

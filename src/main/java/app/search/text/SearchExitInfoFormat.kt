package app.search.text

import app.notestore.SearchExitInfo

/**
 * Renders exit info as text, printing the context bytes' contents, not the array.
 */
fun SearchExitInfo.format(): String {
    return "SearchExitInfo(" +
        "searchContextBytes=${searchContextBytes?.contentToString()}, " +
        "exitTime=$exitTime" +
        ")"
}

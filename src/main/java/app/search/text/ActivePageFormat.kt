package app.search.text

import app.notestore.LogRequest

/**
 * Renders a log request as text; nested parts use their own format functions.
 */
fun LogRequest.format(): String {
    return "LogRequest(" +
            "searchRecord=${searchRecord?.format()}, " +
            "exitInfo=${exitInfo?.format()}" +
            ")"
}

package app.search.text

import app.notestore.ActivePage

fun ActivePage.format(): String {
    // A null searchRecord or exitInfo prints as "null" rather than failing.
    return "LogRequest(" +
            "searchRecord=${searchRecord?.format()}, " +
            "exitInfo=${exitInfo?.format()}" +
            ")"
}

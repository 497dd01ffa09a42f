package app.search.text

import app.notestore.SelectionType

fun SelectionType.format(): String {
    // contentToString prints the byte values; a null array prints "null".
    return "Note(" +
        "words=$words, " +
        "order=$order, " +
        "timezone=$timeZone, " +
        "notebookGuid=$notebookGuid, " +
        "searchContextBytes=${searchContextBytes?.contentToString()}" +
        ")"
}

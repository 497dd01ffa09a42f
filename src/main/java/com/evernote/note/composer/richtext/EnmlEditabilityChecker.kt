/*
 * Decides whether an ENML document contains only markup the rich-text editor supports. It streams
 * the reader through a pull parser from XmlParserProvider, lowercases each start-tag name and
 * looks it up in a fixed allow-list, stopping at the first tag that is missing. Text, attributes
 * and end tags are never inspected. Any exception during parsing counts as uneditable, so the
 * answer is true only when the whole document parses to END_DOCUMENT with every start tag allowed.
 */
package com.evernote.note.composer.richtext

import android.util.Log
import app.contact.EditabilityResult
import app.contact.XmlParserProvider
import app.logging.LogForest
import java.io.Reader
import java.util.HashMap
import java.util.Locale
import org.xmlpull.v1.XmlPullParser

object EnmlEditabilityChecker {

    /**
     * One parser factory is shared by all calls; each check asks it for a fresh parser.
     */
    private val factory = XmlParserProvider()
    private val emptyString = ""

    // Tags the editor can handle; any other tag makes the content uneditable.
    private val allowedTags: MutableMap<String, String> = HashMap<String, String>().apply {
        set("br", emptyString)
        set("p", emptyString)
        set("div", emptyString)
        set("font", emptyString)
        set("span", emptyString)
        set("b", emptyString)
        set("i", emptyString)
        set("u", emptyString)
        set("em", emptyString)
        set("strong", emptyString)
        set("a", emptyString)
        set("pre", emptyString)
        set("ul", emptyString)
        set("ol", emptyString)
        set("li", emptyString)
        set("strike", emptyString)
        set("sup", emptyString)
        set("sub", emptyString)
        set("en-todo", emptyString)
        set("en-note", emptyString)
        set("hr", emptyString)
        set("table", emptyString)
        set("tbody", emptyString)
        set("tr", emptyString)
        set("td", emptyString)
        set("th", emptyString)
        set("en-crypt", emptyString)
        set("h1", emptyString)
        set("h2", emptyString)
        set("h3", emptyString)
        set("h4", emptyString)
        set("h5", emptyString)
        set("h6", emptyString)
        set("blockquote", emptyString)
        set("colgroup", emptyString)
        set("col", emptyString)
        set("s", emptyString)
        set("en-media", emptyString)
    }

    /**
     * Same check without a reason object, for callers that only need the yes-or-no answer.
     */
    @JvmStatic
    fun isEditable(reader: Reader): Boolean {
        return checkEditable(reader)
    }

    /**
     * Checks if the ENML content is editable by the Editor
     */
    @JvmStatic
    fun checkEditable(reader: Reader, reason: EditabilityResult.Reason? = null): Boolean {

        // If reason is given, it is filled in only on a disallowed tag; a parse failure leaves it
        // untouched.
        return try {
            val xpp = factory.newParser()
            xpp.setInput(reader)

            var eventType = xpp.getEventType()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Lowercasing makes matching case-insensitive, so DIV and div both hit the
                    // "div" entry.
                    val tag = xpp.name.lowercase(Locale.getDefault())
                    if (!allowedTags.containsKey(tag)) {
                        if (LogForest.isLoggable(Log.DEBUG, null)) {
                            LogForest.log(Log.DEBUG, null, null, "Not editable, tag: $tag")
                        }
                        reason?.let {
                            it.tag = tag
                            it.code = 1
                        }
                        // Returning here ends the scan at the first offender; the rest of the
                        // document is not parsed.
                        return false
                    }
                }
                eventType = xpp.next()
            }
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "Content is editable.")
            }
            true

        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.log(Log.WARN, null, e, "Failed to parse ENML. Returning uneditable.")
            }
            false
        }
    }
}

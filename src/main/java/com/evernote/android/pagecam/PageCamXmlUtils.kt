package com.evernote.android.pagecam

import org.xmlpull.v1.XmlPullParser

/**
 * Reads a text value and moves past it.
 */
private fun XmlPullParser.readTextContent(): String? {
    // Only a TEXT event directly after the start tag counts. An empty element, or one starting
    // with a child tag, yields null. For a text-only element the parser ends on its end tag.
    var result: String? = null
    if (next() == XmlPullParser.TEXT) {
        result = text
        next()
    }
    return result
}

/**
 * Extension for reading text values from parser.
 */
fun XmlPullParser.readText(): String? = readTextContent()

/**
 * Gets an attribute as an integer, or default value if not present.
 */
fun XmlPullParser.getIntAttribute(name: String, default: Int = 0) =
        getAttributeValue(null, name)?.toInt() ?: default

/**
 * Gets an attribute as an integer, or [default] if not present.
 */
fun XmlPullParser.readIntAttribute(name: String, default: Int) = getIntAttribute(name, default)

package com.evernote.clipper

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Entities

/**
 * Turns a whole page's markup into note content: drops the elements a note can't hold (scripts,
 * forms, frames, embedded objects) and the id, class and event attributes, and writes the rest as
 * XHTML.
 */
object ContentCleaner {

    private val REMOVED_TAGS = "script, noscript, style, link, meta, iframe, frame, frameset, form, input, " +
            "button, select, textarea, object, embed, applet, base, basefont, param"

    /**
     * Full-page and local clips carry the page's own markup; article clips come out of the
     * serializer already clean.
     */
    @JvmStatic
    fun shouldClean(clip: ScanLauncher): Boolean =
            clip.clipType == ScanLauncher.ClipType.FULL_PAGE || clip.clipType == ScanLauncher.ClipType.LOCAL

    @JvmStatic
    fun clean(html: String?): String? {
        if (html == null) {
            return null
        }
        val doc = Jsoup.parse(html)
        doc.select(REMOVED_TAGS).remove()
        for (element in doc.body().getAllElements()) {
            val names = element.attributes().map { it.key }
            for (name in names) {
                val lower = name.lowercase()
                if (lower == "id" || lower == "class" || lower.startsWith("on")) {
                    element.removeAttr(name)
                }
            }
        }
        doc.outputSettings()
                .syntax(Document.OutputSettings.Syntax.xml)
                .escapeMode(Entities.EscapeMode.xhtml)
                .prettyPrint(false)
        return doc.body().html()
    }
}

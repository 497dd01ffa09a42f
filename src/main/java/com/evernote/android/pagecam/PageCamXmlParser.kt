package com.evernote.android.pagecam

import android.util.Xml
import java.io.ByteArrayInputStream
import org.xmlpull.v1.XmlPullParser

// Structure:
// "PageCamera" root element
//
// "ProcType" string, processing guidance, see [ProcessingMode]
//
// "ProcUnit" string, runtime context, see [ProcessingUnit]
//
// "DocType" string, required, interpreted by [PageCamDocType]
//
// "SubType" string, optional
//
// "DocArea", attributes:
//     "Conf" integer confidence level
//     "x0", "y0" ... "x3", "y3" integer corner coordinates
//
// "DocFeatures", fields:
//     "TextType" string, see [PrintType]
//     "Title", contents is title string, optional field, "Conf" attribute optional integer confidence
//     "Query" contents is query string
//     "ResFormat", "type" attribute is the result format
//     "BlankPage", present when the page is blank
//
// "Stickers", list of "Sticker" elements with a string value

/**
 * Primary abstraction of XML output document.
 */
class PageCamXmlParser(private val xml: String) {

    /**
     * Parsing runs on first access, not in the constructor, so malformed or incomplete XML throws
     * from the result getter.
     */
    val result by lazy { parseDocument(xml) }

    /**
     * Primary entrypoint for parsing a document, includes stream setup.
     */
    private fun parseDocument(xml: String): PageCamXmlResult {
        // The string is encoded as UTF-8. The null encoding passed to setInput leaves the parser
        // to detect it from the bytes.
        val stream = ByteArrayInputStream(xml.toByteArray())
        stream.use {
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(stream, null)
            // Moves from START_DOCUMENT to the first tag. parsePageCamera requires that tag to be
            // PageCamera.
            parser.next()
            return parsePageCamera(parser)
        }
    }

    /**
     * Parses "DocArea" section: confidence and the four corner points.
     */
    private fun parseDocArea(parser: XmlPullParser): PageCamQuad {
        parser.require(XmlPullParser.START_TAG, null, "DocArea")
        val confidence = parser.getIntAttribute("Conf")
        val x0 = parser.getIntAttribute("x0")
        val y0 = parser.getIntAttribute("y0")
        val x1 = parser.getIntAttribute("x1")
        val y1 = parser.getIntAttribute("y1")
        val x2 = parser.getIntAttribute("x2")
        val y2 = parser.getIntAttribute("y2")
        val x3 = parser.getIntAttribute("x3")
        val y3 = parser.getIntAttribute("y3")
        // Corners 2 and 3 are passed in swapped order (x3, y3 before x2, y2), and the second
        // argument is always 0. Missing attributes become 0.
        return PageCamQuad.obtain(confidence, 0, x0, y0, x1, y1, x3, y3, x2, y2)
    }

    /**
     * Parses "DocFeatures" section, primarily consists of title, query, and result format type.
     */
    @Suppress("LoopToCallChain")
    private fun parseDocFeatures(parser: XmlPullParser): PageCamDocFeatures {
        parser.require(XmlPullParser.START_TAG, null, "DocFeatures")
        var textType = PrintType.UNDEFINED
        var resultFormat: String? = null
        var titleConf = 0
        var title: String? = null
        var query: String? = null
        var isBlankPage = false
        // Children are scanned until the closing DocFeatures tag, and unknown ones are ignored. If
        // the document ends first, the require below throws.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "TextType") {
                textType = PrintType.parse(parser.readText())
            } else if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Title") {
                // Conf is optional and keeps the previous value, 0 at first. With repeated Title
                // elements the last one wins.
                titleConf = parser.readIntAttribute("Conf", titleConf)
                title = parser.readText()
            } else if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Query") {
                query = parser.readText()
            } else if (parser.eventType == XmlPullParser.START_TAG && parser.name == "ResFormat") {
                resultFormat = parseResFormat(parser)
            } else if (parser.eventType == XmlPullParser.START_TAG && parser.name == "BlankPage") {
                // Presence alone marks the page blank. Any content is ignored.
                isBlankPage = true
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "DocFeatures") {
                break
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "DocFeatures")
        return PageCamDocFeatures(
                title?.trim(),
                titleConf,
                query?.trim(),
                textType,
                ImageFormat2.fromName(resultFormat),
                isBlankPage)
    }

    /**
     * Parses "ResFormat" section, primarily the [type=""] attribute.
     */
    private fun parseResFormat(parser: XmlPullParser): String? {
        parser.require(XmlPullParser.START_TAG, null, "ResFormat")
        return parser.getAttributeValue(null, "type")
    }

    /**
     * Parses "Stickers" section, consisting of "Sticker" elements with a single string value.
     */
    private fun parseStickers(parser: XmlPullParser, stickers: MutableList<String>) {
        parser.require(XmlPullParser.START_TAG, null, "Stickers")
        // The loop ends at the first END_TAG it meets. This relies on readText leaving the parser
        // on each Sticker's own end tag, so Sticker elements must hold only text.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Sticker") {
                val sticker = parser.readText()
                // An empty Sticker reads as null and is skipped.
                if (sticker != null) {
                    stickers.add(sticker)
                }
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Stickers")
    }

    /**
     * Parses root element "PageCamera", parses and finishes building result.
     */
    private fun parsePageCamera(parser: XmlPullParser): PageCamXmlResult {
        parser.require(XmlPullParser.START_TAG, null, "PageCamera")
        var procType: String? = null
        val stickers = mutableListOf<String>()
        var docFeatures = PageCamDocFeatures.EMPTY
        var docType: String? = null
        var docSubtype: String? = null
        var docArea: PageCamQuad? = null
        var procUnit: String? = null
        // All start tags in the document are scanned, not only direct children of the root. For
        // repeated sections the last one wins, except stickers, which accumulate.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name ?: continue
            when (name) {
                "DocFeatures" -> {
                    docFeatures = parseDocFeatures(parser)
                }
                "ProcType" -> {
                    procType  = parser.readText()
                }
                "ProcUnit" -> {
                    procUnit = parser.readText()
                }
                "DocArea" -> {
                    docArea = parseDocArea(parser)
                }
                "DocType" -> {
                    docType  = parser.readText()
                }
                "SubType" -> {
                    docSubtype = parser.readText()
                }
                "Stickers" -> {
                    parseStickers(parser, stickers)
                }
            }
        }
        val stickerTags = ArrayList<PageCamSmartTag>().apply {
            stickers.forEach {
                // Stickers that PageCamSmartTag.parse returns null for are dropped.
                PageCamSmartTag.fromString(it)?.run { add(this) }
            }
        }
        // ProcType, ProcUnit and DocType are required: checkNotNull throws IllegalStateException
        // when one is absent. valueOf also throws for text that is not exactly a ProcessingUnit
        // constant name.
        val processingMode = ProcessingMode.fromString(checkNotNull(procType))
        val processingUnit = ProcessingUnit.valueOf(checkNotNull(procUnit))
        return PageCamXmlResult(
                PageCamDocType.resolve(checkNotNull(docType), docArea, processingMode, docFeatures, processingUnit),
                processingMode,
                docSubtype,
                stickerTags,
                docArea,
                docFeatures,
                processingUnit,
                xml)
    }
}

/*
 * Holds the parsed fields of a native XML result, as built by PageCamXmlParser in
 * PageCamEngineImpl.getResult, together with the raw XML text. Equality covers all eight
 * constructor properties.
 */
package com.evernote.android.pagecam

class PageCamXmlResult(val docType: PageCamDocType,
                       val processingType: ProcessingMode,
                       val processingSubType: String?,
                       val stickers: List<PageCamSmartTag>,
                       val documentArea: PageCamQuad?,
                       val docFeatures: PageCamDocFeatures,
                       val processingUnit: ProcessingUnit,
                       val xml: String) {

    /**
     * Built on first access from this result and then cached. It is left out of equals, hashCode
     * and toString.
     */
    val postIt: PageCamPostIt by lazy {
        PageCamPostIt.fromResult(this)
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is PageCamXmlResult -> false
        docType != other.docType -> false
        processingType != other.processingType -> false
        processingSubType != other.processingSubType -> false
        stickers != other.stickers -> false
        documentArea != other.documentArea -> false
        docFeatures != other.docFeatures -> false
        processingUnit != other.processingUnit -> false
        // The raw xml takes part in equality, so results with equal parsed fields but different
        // XML text are unequal.
        xml != other.xml -> false
        else -> true
    }

    /**
     * Combines each field with the usual multiply-by-31 scheme and uses 0 for a null subtype or
     * document area, so nulls hash consistently with equals.
     */
    override fun hashCode(): Int {
        var result = docType.hashCode()
        result = 31 * result + processingType.hashCode()
        result = 31 * result + (processingSubType?.hashCode() ?: 0)
        result = 31 * result + stickers.hashCode()
        result = 31 * result + (documentArea?.hashCode() ?: 0)
        result = 31 * result + docFeatures.hashCode()
        result = 31 * result + processingUnit.hashCode()
        result = 31 * result + xml.hashCode()
        return result
    }

    /**
     * The full XML is included, so the output can be long.
     */
    override fun toString(): String {
        return "PageCamXmlResult(docType=$docType, " +
                "processingType=$processingType, " +
                "processingSubType=$processingSubType, " +
                "stickers=$stickers, " +
                "documentArea=$documentArea, " +
                "docFeatures=$docFeatures, " +
                "processingUnit=$processingUnit, " +
                "xml=$xml)"
    }
}

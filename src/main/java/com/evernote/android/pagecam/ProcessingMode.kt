/*
 * Defines processing modes, each tied to the document type it produces; several modes share
 * DOCUMENT. fromString maps capitalised names to modes.
 */
package com.evernote.android.pagecam

import android.util.Log

import app.logging.LogForest

/**
 * A mode that describes the current processing of the image.
 */
enum class ProcessingMode(val docType: PageCamDocType) {
    NONE(PageCamDocType.PHOTO),
    PLAIN(PageCamDocType.DOCUMENT),
    POSTER(PageCamDocType.COLOR_DOCUMENT),
    PHOTO(PageCamDocType.PHOTO),
    POST_IT(PageCamDocType.POST_IT),
    WHITE_BOARD(PageCamDocType.DOCUMENT),
    OBJECT(PageCamDocType.DOCUMENT); // Similar behavior as Whiteboard

    companion object {
        /**
         * Matching is exact and case-sensitive, so "plain" falls to the else branch.
         */
        fun fromString(type: String?): ProcessingMode {
            return when(type) {
                    "Plain" -> PLAIN
                    "Poster" -> POSTER
                    "Postit" -> POST_IT
                    "Whiteboard" -> WHITE_BOARD
                    "Photo" -> PHOTO
                    "Object" -> OBJECT
                    "None" -> NONE
                else -> {
                    // Null or unknown names are logged at debug level, with null printed as
                    // "null", and fall back to NONE.
                    LogForest.log(Log.DEBUG, null, null, "Unknown processing mode $type")
                    NONE
                }
            }
        }
    }


}

/*
 * Keeps one process-wide PdfConvertLimit in memory and, on first read, loads it from a JSON string
 * stored under a preference key and parsed with Gson. Assigning the property only replaces the
 * in-memory value; nothing here writes the preference back.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.util.Log
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.magic.towrod.http.PdfConvertLimit
import com.google.gson.Gson
import app.logging.LogForest

object ConvertUtil {

    var convertLimit: PdfConvertLimit? = null
        get() {
            // While the field stays null, every read repeats the preference lookup, so an absent
            // or unparsable cached value is looked up again on each access.
            if (field == null) {
                field = getCachedConvertLimit()
            }
            return field
        }
        set(value) {
            field = value
        }

    private fun getCachedConvertLimit(): PdfConvertLimit? {
        var pdfConvertLimit: PdfConvertLimit? = null
        try {
            val cachedInfo = PrefKeys.PDF_CONVERT_LIMIT_INFO.value
            val infoForest = LogForest
            if (infoForest.isLoggable(Log.INFO, null)) {
                infoForest.log(Log.INFO, null, null, "magic - cached pdfConvertLimit info = $cachedInfo")
            }
            // A null or empty cached string gives null without parsing; malformed JSON throws, is
            // caught below, and also leaves the result null.
            pdfConvertLimit = if (cachedInfo.isNullOrEmpty()) null else Gson().fromJson(cachedInfo, PdfConvertLimit::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val forest = LogForest
        if (forest.isLoggable(Log.INFO, null)) {
            forest.log(Log.INFO, null, null, "magic - cached pdfConvertLimit = $pdfConvertLimit")
        }

        return pdfConvertLimit
    }

}

/*
 * Turns a Locale into a short code: pt gives pt_BR or pt_PT, nb gives no, region XA keeps
 * toString(), Chinese gives zh_CN or zh_TW, and any other locale gives its bare language.
 */
@file:JvmName("LocaleKt")

package util.locale

import java.util.Locale

fun Locale.toLocaleCode(): String {
    if (language == "pt") {
        return if (country == "BR") "${language}_${country}" else "${language}_PT"
    }
    if (language == "nb") {
        return "no"
    }
    if (country == "XA") {
        return toString()
    }
    if (language == Locale.CHINESE.language) {
        // The script decides first; without one, only exact zh_CN is simplified, so zh_SG yields
        // zh_TW.
        return if (script.isNotEmpty()) {
            if (script.equals("hant", true)) {
                Locale.TRADITIONAL_CHINESE.toString()
            } else {
                Locale.SIMPLIFIED_CHINESE.toString()
            }
        } else if (this == Locale.SIMPLIFIED_CHINESE) {
            Locale.SIMPLIFIED_CHINESE.toString()
        } else {
            Locale.TRADITIONAL_CHINESE.toString()
        }
    }
    return language
}

/*
 * Finds the first query name equal to param ignoring case, and returns its value.
 */
@file:JvmName("UriUtilsKt")

package uri

import android.net.Uri

fun Uri.getQueryParameterIgnoreCase(param: String): String? {
    val properName = queryParameterNames.firstOrNull { it.equals(param, ignoreCase = true) }
    return properName?.let { getQueryParameter(it) }
}

/*
 * Adds toJson3 to any value; each call builds a new default Gson instance to serialize it.
 */
package app.common.support

import com.google.gson.Gson

fun <T> T.toJson3(): String {
    return Gson().toJson(this)
}

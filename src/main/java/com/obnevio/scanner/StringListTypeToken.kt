/*
 * Gson type token for a list of nullable strings, used when parsing banner URLs.
 */
package com.obnevio.scanner

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String?>?>()

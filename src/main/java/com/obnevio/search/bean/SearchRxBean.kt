/*
 * Pairs an optional numeric code with an untyped payload, and SEARCH_SORT is one code value.
 */
package com.obnevio.search.bean

data class SearchRxBean(var code: Int? = null, var data: Any? = null) {
    companion object {
        const val SEARCH_SORT = 1
    }
}

/*
 * Pairs each source with a numeric id and a display name.
 */
package com.obnevio.selroria.web

enum class SourceType(val sourceId: Int, val sourceName: String) {
    SCANNER(1, "扫描宝"),
    YXBJ(2, "示例应用")
}

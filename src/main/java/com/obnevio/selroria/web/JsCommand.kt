/*
 * Pairs each command constant with its string name in jsCommandName.
 */
package com.obnevio.selroria.web

enum class JsCommand(val jsCommandName: String) {
    SEARCH_PAGE_SET_UP("searchPageSetup"),
    SPEC_PAGE_SET_UP("specPageSetup"),
    EDIT_PAGE_SET_UP("editPageSetup"),
    CONTINUE_EXPORT("continueExport")
}

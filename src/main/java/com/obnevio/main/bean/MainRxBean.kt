package com.obnevio.main.bean

/**
 * Posted on the RxBus by the main tab bar: code 2 for a double tap on the home tab, code 3 when
 * the search tab is chosen.
 */
class MainRxBean {
    private var code: Int = 0

    fun setCode(code: Int) {
        this.code = code
    }
}

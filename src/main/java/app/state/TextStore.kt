/*
 * A process-wide mutable string held in a singleton; clearValue resets it to empty.
 */
package app.state

/**
 * 暂存一个字符串值
 */
object TextStore {
    var value: String = ""

    fun clearValue() {
        value = ""
    }
}

/*
 * Holds a single function that does nothing when called.
 */
package app.common.support

object PlaceholderHelper {

    fun noOp() {
        // no-op
    }
}

/*
 * Declares a callback receiving a result code, optional data and an index.
 */
package callback

interface IndexedCallback<T> {
    fun <T> onCallback(code: Int, data: T?, currentIndex: Int)
}

/*
 * Holds the planted trees and passes each call on to all of them. plant rebuilds treesArray under
 * the list's lock, so the dispatch loops read a snapshot array without locking. isLoggable is true
 * if any tree accepts the priority and tag, log lets each tree check for itself, and forceLog
 * skips the check. TaggedLog fills in its fixed tag when the caller passes null, then forwards to
 * the forest.
 */
package app.logging

object LogForest {

    private val trees = ArrayList<LogTree>()

    private var treesArray = arrayOfNulls<LogTree>(0)

    fun isLoggable(priority: Int, tag: String?): Boolean {
        for (tree in treesArray) {
            if (tree!!.isLoggable(priority, tag)) {
                return true
            }
        }
        return false
    }

    fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        for (tree in treesArray) {
            tree!!.logIfLoggable(priority, tag, t, message)
        }
    }

    fun tag(tag: String): LogTree {
        return TaggedLog(tag)
    }

    class TaggedLog(private val tag: String) : LogTree() {

        override fun isLoggable(priority: Int, tag: String?): Boolean {
            return LogForest.isLoggable(priority, tag ?: this.tag)
        }

        override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
            LogForest.log(priority, tag ?: this.tag, t, message)
        }
    }

    fun plant(tree: LogTree) {
        synchronized(trees) {
            trees.add(tree)
            treesArray = trees.toTypedArray()
        }
    }

    fun forceLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        for (tree in treesArray) {
            tree!!.forceLog(priority, tag, t, message)
        }
    }
}

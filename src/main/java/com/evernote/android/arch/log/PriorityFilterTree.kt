/*
 * Wraps another LogTree and forwards only records whose priority is at least minPriority, handing
 * them to the wrapped tree's logIfLoggable.
 */
package com.evernote.android.arch.log

import app.logging.LogTree

class PriorityFilterTree(private val minPriority: Int, private val tree: LogTree) : LogTree() {

    override fun isLoggable(priority: Int, tag: String?): Boolean {
        // The tag is ignored; with minPriority Log.INFO, DEBUG records are dropped and WARN
        // passes.
        return priority >= minPriority
    }

    override fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        if (isLoggable(priority, tag)) {
            tree.logIfLoggable(priority, tag, throwable, message)
        }
    }

}

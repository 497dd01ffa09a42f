package com.evernote.android.arch.log

import app.logging.LogTree

/**
 * Hands every message to each of the given trees, in order.
 */
class CompositeTree(private vararg val trees: LogTree) : LogTree() {

    override fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        trees.forEach { it.logIfLoggable(priority, tag, throwable, message) }
    }
}

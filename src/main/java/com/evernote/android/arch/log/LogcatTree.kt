package com.evernote.android.arch.log

import app.logging.LogTree

/**
 * The tree that receives the messages of the app's log calls and passes them on to the chain
 * behind it.
 */
class LogcatTree(private val tree: LogTree) : LogTree() {

    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return tree.isLoggable(priority, tag)
    }

    override fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        tree.logIfLoggable(priority, tag, throwable, message)
    }
}

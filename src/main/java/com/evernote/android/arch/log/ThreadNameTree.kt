/*
 * Wraps another LogTree and prefixes each message with the calling thread's name in braces before
 * passing the record on.
 */
package com.evernote.android.arch.log

import app.logging.LogTree

class ThreadNameTree(private val tree: LogTree) : LogTree() {

    override fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        val threadPrefix = "{${Thread.currentThread().name}}"

        tree.logIfLoggable(priority, tag, throwable, when {
            // A null message becomes just the prefix, for example "{main}", so the wrapped tree
            // receives a non-null message.
            message != null -> "$threadPrefix - $message"
            else -> threadPrefix
        })
    }

}

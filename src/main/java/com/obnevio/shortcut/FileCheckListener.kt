package com.obnevio.shortcut

/**
 * The shortcut list's presenter: start loads the shortcuts into the screen, destroy releases what
 * start took.
 */
interface FileCheckListener {

    fun start()

    fun destroy()
}

/*
 * Supplies the FileLogTree for file logging, or null when none applies.
 */
package app.injection

import com.evernote.android.arch.log.FileLogTree

interface FileTreeFactory {

    fun createFileTree(): FileLogTree?
}

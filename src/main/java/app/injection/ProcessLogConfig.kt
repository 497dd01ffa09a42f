/*
 * Builds the file log tree for one process from a prepared map of log files. The size limit
 * depends on the process: MAIN gets the larger one.
 */
package app.injection

import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.log.FileLogTree
import java.io.File

class ProcessLogConfig(
        private val process: AppProcess,
        private val logFiles: Map<AppProcess, File?>) : FileTreeFactory {

    override fun createFileTree(): FileLogTree? {
        // A missing or null entry for this process returns null, so no file tree is created.
        val logFile = logFiles[process] ?: return null
        val sizeLimit = if (process == AppProcess.MAIN) {
            LOG_MAX_SIZE_MAIN_PROCESS
        } else {
            LOG_MAX_SIZE_ALL_OTHER_PROCESSES
        }

        return FileLogTree(logFile, sizeLimit)
    }

    companion object {
        private const val LOG_MAX_SIZE_MAIN_PROCESS = 10_000_000L
        private const val LOG_MAX_SIZE_ALL_OTHER_PROCESSES = 3_000_000L
    }
}

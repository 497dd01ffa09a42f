package app.injection

import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import java.io.File
import java.util.Locale

/**
 * Returns a new log file name for each application process.
 */
abstract class LogFileLocator {

    companion object {

        @JvmStatic
        fun createLogFiles(context: Context): Map<AppProcess, File?> {
            // Every process gets an entry, and its value is null when the log directory could not
            // be created.
            val fileList = AppProcess.values().map { process ->
                process to createLogFile(context, process)
            }

            return fileList.toMap()
        }

        /**
         * Creates the log directory on disk if it does not exist.
         *
         * @param context A context to use
         * @param process The process
         * @return The log file or `null` if it was not possible to create the log directory on disk.
         */
        private fun createLogFile(context: Context, process: AppProcess): File? {
            val rootDir = File(context.filesDir, "logs")

            if (!rootDir.exists()) {
                synchronized(this) {
                    // This re-check under the lock keeps a thread that lost the race from reading
                    // a false mkdirs result as failure.
                    if (!rootDir.exists()) {
                        if (!rootDir.mkdirs()) {
                            return null
                        }
                    }
                }
            }

            // Locale.US keeps the name the same on every device locale, so MAIN becomes
            // log_main.txt.
            val fileName = "log_${process.name.lowercase(Locale.US)}.txt"
            return File(rootDir, fileName)
        }
    }
}

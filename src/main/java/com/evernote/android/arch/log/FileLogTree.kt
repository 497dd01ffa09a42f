package com.evernote.android.arch.log

import app.logging.LogTree
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.util.concurrent.Executors

/**
 * Writes log lines to a file on a thread of its own. Once the file would pass sizeLimit bytes,
 * it is moved to "<name>.1" (replacing an older one) and a new file is started.
 */
class FileLogTree(private val file: File, private val sizeLimit: Long) : LogTree() {

    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "FileLogTree").apply { isDaemon = true }
    }

    private val fileSubject = SingleSubject.create<File>()

    /**
     * Emits the log file once it is open for writing.
     */
    val fileSingle: Single<File> = fileSubject

    private var writer: Writer? = null
    private var size = 0L

    init {
        executor.execute {
            try {
                file.parentFile?.mkdirs()
                size = file.length()
                writer = BufferedWriter(FileWriter(file, true))
                fileSubject.onSuccess(file)
            } catch (e: IOException) {
                fileSubject.onError(e)
            }
        }
    }

    override fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        val time = System.currentTimeMillis()
        val threadName = Thread.currentThread().name
        executor.execute {
            write(LogFormatter.formatLogLine(priority, tag, throwable, message, time, threadName))
        }
    }

    private fun write(line: String) {
        try {
            if (writer != null && size + line.length + 1 > sizeLimit) {
                rotate()
            }
            val out = writer ?: return
            out.write(line)
            out.write('\n'.code)
            out.flush()
            size += line.length + 1
        } catch (e: IOException) {
            // A log line that cannot be written is dropped.
        }
    }

    private fun rotate() {
        writer?.close()
        val old = File(file.path + ".1")
        old.delete()
        file.renameTo(old)
        writer = BufferedWriter(FileWriter(file, false))
        size = 0
    }

    /**
     * Writes what is queued, closes the file and stops the writing thread.
     */
    fun completeAndShutdown(): Completable = Completable.fromAction {
        executor.submit {
            writer?.close()
            writer = null
        }.get()
        executor.shutdown()
    }
}

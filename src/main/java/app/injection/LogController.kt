package app.injection

import android.content.Context
import android.util.Log
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.log.CompositeTree
import com.evernote.android.arch.log.FileLogTree
import com.evernote.android.arch.log.LogcatTree
import com.evernote.android.arch.log.PriorityFilterTree
import com.evernote.android.arch.log.ThreadNameTree
import app.logging.AndroidLogTree
import app.logging.LogForest
import app.logging.LogTree
import logger.ReleaseType
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A controller for logging.
 */
class LogController(
        private val context: Context,
        private val fileTreeFactory: FileTreeFactory,
        private val releaseType: ReleaseType,
        private val logFiles: Map<AppProcess, File?>,
        private val ioScheduler: Scheduler) {

    /**
     * This is null until start() runs, and stays null if the factory gives no file tree.
     */
    private var logTree: FileLogTree? = null

    private var state = State.INITIALIZED

    /**
     * @return A single which returns the current log file for each process.
     */
    fun observeLogFiles(): Single<Map<AppProcess, File>> {
        // A local copy makes the null check and its use see the same tree.
        val tree = logTree
        var observe = if (tree != null) {
            // tree gets initialized
            tree.fileSingle.ignoreElement()

        } else {
            // no log file, do not wait
            Completable.complete()
        }

        // Processes whose file is null are dropped, so the map holds only usable files.
        return observe
                .andThen(Single.just(logFiles))
                .map { map ->
                    map
                            .filter { it.value != null }
                            .mapValues { it.value!! }
                }
    }

    /**
     * Sets up logging. Chooses what chain of log trees is needed to send all log messages to
     * where we want.
     */
    fun start() {
        // Setup runs at most once. In any state but INITIALIZED it only logs a warning.
        synchronized(state) {

            if (state != State.INITIALIZED) {
                if (LogForest.isLoggable(Log.WARN, null)) {
                    LogForest.log(Log.WARN, null, null, "Calling setup() in the wrong state $state")
                }
                return
            }

            // This is set before the chain is built, so the file tree joins it and observeLogFiles
            // can wait on it.
            this.logTree = fileTreeFactory.createFileTree()

            var logTrees = mutableListOf<LogTree>()

            // Non-internal builds skip this branch. Without a file tree as well, the composite
            // then holds no trees.
            if (releaseType.isInternalBuild) {
                // first log modifier: we need the thread name
                val androidLogTree = AndroidLogTree("EN")
                logTrees.add(ThreadNameTree(androidLogTree))
            }

            // save as file
            logTree?.let(logTrees::add)

            val logTree = CompositeTree(*logTrees.toTypedArray())
            val logCatTree = LogcatTree(logTree)

            // verbose/debug logging for internal builds
            val minPriority = if (releaseType.isInternalBuild) Log.VERBOSE else Log.DEBUG
            LogForest.plant(PriorityFilterTree(minPriority, logCatTree))

            // delete the old logs in the background
            scheduleFlush()

            // The state is set last, so an exception above leaves it INITIALIZED.
            this.state = State.SETUP
        }
    }

    /**
     * Shuts down logging and waits up to five seconds for the file log tree to finish.
     */
    fun shutdown2() {
        synchronized(state) {
            when (state) {
                State.SETUP -> {
                    if (LogForest.isLoggable(Log.WARN, null)) {
                        LogForest.log(Log.WARN, null, null, "Shutting down logging")
                    }

                    val logTree = this.logTree
                    logTree?.completeAndShutdown()?.blockingAwait(5, TimeUnit.SECONDS)
                    // SHUTDOWN is final: start() and shutdown2() both do nothing from here on.
                    state = State.SHUTDOWN
                }

                State.INITIALIZED -> {
                    if (LogForest.isLoggable(Log.WARN, null)) {
                        LogForest.log(Log.WARN, null, null, "Calling shutdown() in the wrong state $state")
                    }
                }
                State.SHUTDOWN -> {
                    // no logging
                }
            }
        }
    }

    /**
     * Removes the old log directory.
     */
    private fun scheduleFlush() {
        Completable
                .fromAction { deleteLogDirectory(context) }
                .subscribeOn(ioScheduler)
                .onErrorComplete()
                .subscribe()
    }

    /**
     * The state only moves forward: INITIALIZED to SETUP in start(), and SETUP to SHUTDOWN in
     * shutdown2().
     */
    private enum class State {
        INITIALIZED,
        SETUP,
        SHUTDOWN
    }

    companion object {

        /**
         * Attempts to delete older version of log data.
         *
         * @param context the Android [Context].
         */
        private fun deleteLogDirectory(context: Context) {
            // The leading dot makes this a different directory from the "logs" one LogFileLocator
            // writes to. A failed delete is ignored.
            val logDir = File(context.filesDir, ".logs")
            logDir.deleteRecursively()
        }
    }
}

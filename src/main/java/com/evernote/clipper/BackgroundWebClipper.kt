/*
 * Runs pending web clips one at a time on a background worker thread, loading each page in a
 * WebView on the handler's thread and waiting for page JavaScript to report back. The worker polls
 * clipQueue and calls clipArticle, which posts the page load and then blocks on clipLock for up to
 * six minutes. JSClipInterface.clipDone or clipFailed sets state and notifies clipLock to wake it.
 * A successful clip is written as ENML to the note directory and a sync is requested. A failed one
 * raises the attempt count until maxAttempts, when an error note is saved instead; when the worker
 * ends, its loaded scripts move into the shared soft-reference cache and the WebView is released.
 */
package com.evernote.clipper

import android.content.Context
import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.SyncService
import com.evernote.client.tracking.EventTracker
import logging2.TagLogger
import com.evernote.publicinterface.clip.ClipStatus
import com.evernote.ui.helper.JsInterfaceBase
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.util.EnWebView
import com.evernote.util.SystemUtils
import com.evernote.util.UriFileUtils
import com.obnevio.scannable.R
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.SoftReference
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Queue
import org.json.JSONArray

open class BackgroundWebClipper(context: Context, handler: Handler) {

    /**
     * Checked before the app assets, so a script file with the same name in this folder takes
     * priority over the bundled one.
     */
    private val scriptDir: File = File(context.getExternalFilesDir(null), "javascript")

    private var account: Account2? = null
    protected var webView: EnWebView? = null
    protected var webSettings: WebSettings? = null
    protected var resourceFetcher: ResourceFetcher = ResourceFetcher()
    protected var configProvider: ConfigProvider = ConfigProvider.getInstance()

    protected val appContext: Context = context.applicationContext
    protected val handler: Handler = handler

    /**
     * Read by clipDone only to log how many milliseconds the clip took.
     */
    protected var clipStartTime: Long = 0
    protected var pendingUrl: String? = null
    /**
     * Scripts loaded during the current worker run, keyed by library name and already wrapped as
     * javascript: URLs; the worker's finally block moves them into scriptCache and clears this
     * map.
     */
    protected var pendingScripts: MutableMap<String, String> = HashMap()
    /**
     * Names of libraries read from a file or an asset; a name already here skips the asset branch
     * of loadJavascriptLib.
     */
    protected var loadedLibs = HashSet<String>()
    protected var finished = false
    protected var buffer: StringBuilder? = null
    protected var pageBuilder: StringBuilder? = null
    protected var ready = false

    protected var pageTitle: String? = null

    /**
     * Guards workerThread, so startClipping creates at most one worker and the worker's own reset
     * of the field cannot interleave with that check.
     */
    protected val workerLock = Object()
    protected var workerThread: Thread? = null

    /**
     * clipArticle waits on this lock; clipDone and clipFailed, called from page scripts, notify it
     * to end the wait.
     */
    protected val clipLock = Object()
    /**
     * Held on the handler thread while the WebView is released and the field is set to null.
     */
    protected val webViewLock = Object()

    /**
     * Written by the worker thread and by the JavaScript callbacks; clipArticle reads it after the
     * wait to decide whether the attempt succeeded.
     */
    protected var state = ClipState.STATE_UNKNOWN
    /**
     * Emptied by poll, then refilled by loadClipQueue with the account's clips whose status is
     * PENDING.
     */
    protected var clipQueue: Queue<ScanLauncher>? = LinkedList()
    /**
     * Set by the worker for each polled clip and read by the JavaScript callbacks and the save
     * methods, all of which assume it is non-null.
     */
    protected var currentClip: ScanLauncher? = null

    /**
     * @return Cached version of the named JS file if it exists.
     */
    private fun findCachedScript(libName: String): String? {
        // pendingScripts holds its strings strongly, so it is checked first; a scriptCache entry
        // may have been cleared by the garbage collector, in which case get() returns null and the
        // caller reads the script again.
        var script: String? = pendingScripts[libName]
        if (script == null) {
            val ref = scriptCache[libName]
            if (ref != null) {
                script = ref.get()
            }
        }
        return script
    }

    /**
     * Cleans up provided Javascript file, combines into a single line,
     * wraps it into a javascript: URL and injects it into the running WebView.
     *
     * @param stream a Javascript file
     * @return A javascript: URL
     */
    private fun injectScript(stream: InputStream, buff: StringBuilder): String {
        var line: String
        val br = BufferedReader(InputStreamReader(stream), 8192)
        while (true) {
            line = br.readLine() ?: break
            // Trims spaces and all control characters, since every character up to ' ' counts as
            // whitespace here.
            line = line.trim { it <= ' ' }
            if (line.startsWith("//")) {
                continue
            }
            // Drops everything from the first "// " onward, so "a = 1; // x" becomes "a = 1;".
            if (line.contains("// ")) {
                line = line.substring(0, line.indexOf("// "))
            }
            // Backslashes are doubled before quotes are escaped; in the other order the backslash
            // added for each quote would be doubled too. For example, it's becomes it\'s, which
            // fits inside the single-quoted string that scriptPrefix opens.
            line = line.replace("\\", "\\\\")
            line = line.replace("'", "\\'")
            buff.append(line)
        }
        // The prefix goes in front of everything already in buff, including text the caller left
        // there.
        buff.insert(0, scriptPrefix)
        buff.append(scriptSuffix)
        val script = buff.toString()
        // Posted so loadUrl runs on the handler's thread; the returned string is what callers
        // store in pendingScripts for reuse.
        handler.post(returnWebViewJsLoader(script))
        return script
    }

    private fun returnWebViewJsLoader(script: String): Runnable {
        return Runnable {
            // The worker's cleanup may already have released and nulled the WebView, in which case
            // the script is dropped.
            val view = webView ?: return@Runnable
            view.loadUrl(script)
        }
    }

    /**
     * Loads the named Javascript library, first from the updated scripts folder,
     * then from the app assets.
     *
     * @return true if the library was injected into the WebView.
     */
    protected fun loadJavascriptLib(libName: String, builder: StringBuilder): Boolean {
        if (loadedLibs.contains(libName)) {
            LOG.debug("loadJavascriptLib lib=$libName already loaded", null)
        }
        // Cached text is already a complete javascript: URL, so it is posted as is without opening
        // any file.
        val cachedScript = findCachedScript(libName)
        if (cachedScript != null) {
            LOG.debug("Script was cached, so no need to load again", null)
            handler.post(returnWebViewJsLoader(cachedScript))
            return true
        }

        // If reading this file throws, the error is logged and the method falls through to the
        // asset branch below.
        val file = File(scriptDir, libName)
        if (file.exists()) {
            LOG.debug("loading lib=$libName from updated path", null)
            var fileStream: InputStream? = null
            try {
                fileStream = FileInputStream(file)
                val script = injectScript(fileStream, builder)
                loadedLibs.add(libName)
                pendingScripts[libName] = script
                return true
            } catch (e: Exception) {
                LOG.debug("Error loading javascript lib=$libName", e)
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close()
                    } catch (e: Exception) {
                        LOG.debug("Error closing input stream", e)
                    }
                }
            }
        }

        // Reached only when the cache and the script folder produced nothing; a name already in
        // loadedLibs skips this branch and the method returns false.
        if (!loadedLibs.contains(libName)) {
            LOG.debug("loadJavascriptLib=$libName", null)
            val script = findCachedScript(libName)
            if (script != null) {
                LOG.debug("Script was cached, so no need to load again", null)
                handler.post(returnWebViewJsLoader(script))
                return true
            }
            var assetStream: InputStream? = null
            try {
                assetStream = appContext.assets.open(libName)
                val assetScript = injectScript(assetStream, builder)
                loadedLibs.add(libName)
                pendingScripts[libName] = assetScript
                return true
            } catch (e: Exception) {
                LOG.debug("Error loading javascript lib=$libName", e)
            } finally {
                if (assetStream != null) {
                    try {
                        assetStream.close()
                    } catch (e: Exception) {
                        LOG.debug("Error closing input stream", e)
                    }
                }
            }
        }
        // False means no source produced the script and nothing was posted to the WebView.
        return false
    }

    protected fun clipArticle() {
        try {
            LOG.debug("BackgroundWebClipper: clipArticle", null)

            // Set before each clip; articleReady acts only while the state is STATE_STARTED.
            state = ClipState.STATE_STARTED
            // Cleared so that saveClip cannot use a title reported by the previous page.
            pageTitle = null

            val currentClipUrl = currentClip
            if (currentClipUrl is UrlClip) {
                val url = currentClipUrl.url

                for (i in ClipHelper.FILE_EXTENSIONS) {
                    // A URL ending in one of these extensions is saved as a note containing only a
                    // file link. The return skips the failure check and the WebView stop below,
                    // leaving state at STATE_STARTED.
                    if (url.endsWith(i)) {
                        // URLs with these endings are saved directly, without loading them in the WebView.
                        saveClip("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">"
                                + ClipHelper.buildFileLinkContent(url) + "</en-note>")
                        EventTracker.trackEvent("clip_success", ClipHelper.getTrackingLabel(url))
                        return
                    }
                }
            }

            // Called before the page load is posted.
            currentClip!!.prepare()

            handler.post(returnWebViewLoader())
            synchronized(clipLock) {
                LOG.debug("start wait for clip to complete", null)
                // Waits at most 360000 ms. It ends early when clipDone or clipFailed calls
                // notifyAll; after a timeout, state is still STATE_STARTED.
                clipLock.wait(6 * 60 * 1000.toLong()) // 6 mins
            }
        } catch (e: Exception) {
            LOG.debug("Error when trying to clip", e)
            state = ClipState.STATE_FAILED
        }

        // Any state other than STATE_SUCCESSFUL counts as a failed attempt, including
        // STATE_STARTED left by a timeout.
        if (state != ClipState.STATE_SUCCESSFUL) {
            LOG.debug("Looks like the clip for $currentClip failed.==============", null)
            updateClipFailed()
        }

        // Posted after every attempt, successful or not, so the WebView stops loading before the
        // next clip.
        handler.post(returnWebViewClearer())
    }

    private fun returnWebViewLoader(): Runnable {
        return Runnable { currentClip!!.loadPage() }
    }

    private fun returnWebViewClearer(): Runnable {
        return Runnable {
            webView?.stopLoading()
        }
    }

    internal fun loadClipQueue() {
        // Replaces the queue with the account's clips whose status is PENDING.
        clipQueue = ClipHelper.loadClips(account, ClipStatus.PENDING)
    }

    private inner class ClipWorkerThread : Thread() {
        override fun run() {
            try {
                // updateClipFailed interrupts this thread for non-premium accounts, so the loop
                // stops after that clip's failure has been handled.
                while (!Thread.currentThread().isInterrupted) {
                    if (clipQueue!!.isEmpty()) {
                        loadClipQueue()
                    }

                    synchronized(clipQueue!!) {
                        currentClip = clipQueue!!.poll()
                    }

                    // If there is no clip to poll, we are done.
                    // update the state and return.
                    //
                    if (currentClip == null) {
                        synchronized(workerLock) {
                            workerThread = null
                            LOG.debug("Setting Worker thread to null", null)
                        }
                        return
                    }

                    // With maxAttempts 3, a clip at attempt 0, 1 or 2 is clipped again; at attempt
                    // 3 it is saved straight away as an error note.
                    if (currentClip!!.attempt < currentClip!!.maxAttempts()) {
                        clipArticle()
                    } else {
                        saveFailedClip2()
                    }
                }
            } catch (e: Exception) {
                LOG.debug("WebClipThread - Error clipping notes", e)
                this@BackgroundWebClipper.state = ClipState.STATE_FAILED
            } finally {
                // Keep the loaded scripts as soft references so they can be reused later.
                for (script in pendingScripts.entries) {
                    // Soft references let the garbage collector reclaim script text under memory
                    // pressure, while later workers can still reuse it.
                    scriptCache[script.key] = SoftReference(script.value)
                }
                pendingScripts.clear()

                // Can't touch any Android UI on this thread.
                // So, we use this handler to run on UI thread.
                //
                if (webView != null) {
                    // WebView methods must run on the handler's thread, so the release is posted
                    // there rather than done here.
                    handler.post {
                        try {
                            synchronized(webViewLock) {
                                if (webView != null) {
                                    webView!!.release()
                                    // Remove any references to WebView or EnWebView to avoid memory leaks.
                                    webView = null
                                    System.gc()
                                }
                            }
                        } catch (e: Exception) {
                            LOG.debug("Error destroying WebView", e)
                        }
                        Unit
                    }
                }
                LOG.debug("WebClipThread ended in finally", null)
                synchronized(workerLock) {
                    // Cleared here too, so that startClipping can start a fresh worker after this
                    // one ends through an exception or an interrupt.
                    workerThread = null
                }
                // This catches a clip left unresolved by an exception thrown inside the loop.
                if (this@BackgroundWebClipper.state != ClipState.STATE_SUCCESSFUL) {
                    // When interrupted, the last clip was already fully handled inside the loop.
                    if (currentClip != null && !Thread.currentThread().isInterrupted) {
                        LOG.debug("Looks like the clip for $currentClip failed.==============", null)
                        EventTracker.trackEvent("clip_failure", currentClip!!.getTrackingLabel())
                        try {
                            updateClipFailed()
                        } catch (e2: Exception) {
                            LOG.warn("can't update clip state", e2)
                        }
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    protected fun saveClip(html: String) {

        // Setup the Filepath for the html file.
        val clip = currentClip
        val guid = clip!!.guid
        var clipFilePath: String? = null
        try {
            // If the directory lookup throws FileNotFoundException, clipFilePath stays null and is
            // still passed to writeTextFile below.
            clipFilePath = account!!.fileHelper().getNoteDirectory(clip.guid, false, false) + "/clip_content.enml"
        } catch (e: FileNotFoundException) {
            LOG.warn("Failed to get clip content file path for GUID:" + clip.guid, null)
        }

        // The clipped content is stored in a file.
        UriFileUtils.writeTextFile(guid, clipFilePath, html)
        LOG.debug("Clipped ENML saved to: $clipFilePath", null)

        // SAVED status and an attempt count of zero are set only after the file write has returned
        // without throwing.
        ClipHelper.setClipStatus(account, clip, ClipStatus.SAVED)
        clip.setAttempt(0)
        // The title is replaced only while it still equals the default untitled string and the
        // page reported a non-empty title.
        if (clip.title == Evernote.getAppContext().getString(R.string.untitled_note) && pageTitle != null && !pageTitle!!.isEmpty()) {
            ClipHelper.setClipTitle(account, clip, pageTitle)
        }

        // Request a sync for the account.
        SyncService.requestSync(appContext, SyncService.SyncOptions(account, false, SyncService.SyncReason.BY_APP_IMP, false), "clip saved")
    }

    protected fun saveFailedClip2() {
        // A failed write is only logged, so the worker thread keeps running.
        try {
            LOG.debug("saveFailedClip()", null)
            // Save an error note in place of the clip.
            val implHtml = SystemUtils.readRawResource(appContext, R.raw.ic_clip_error)
            val html = ClipHelper.buildErrorContent(implHtml, Evernote.getAppContext().getString(R.string.clip_failed))
            saveClip(html)
        } catch (e: IOException) {
            // Write file failed!
            LOG.debug("saveFailedClip(): File write failed: " + e.toString(), null)
        }

        try {
            // Runs whether or not the error note was written.
            currentClip!!.cleanup()
        } catch (t: Exception) {
            LOG.debug("Failed to clean up: $currentClip", t)
        }

    }

    fun startClipping(account: Account2?) {
        // Stored even when the method returns early, so a later loadClipQueue uses this account.
        this.account = account
        if (NetworkUtils.isNetworkUnreachable(appContext) || this.account == null) {
            LOG.debug("Won't clip, because network is unreachable", null)
            return
        }
        synchronized(workerLock) {
            // A worker that is still running is left alone, and it reloads the queue when the
            // queue empties.
            if (workerThread == null) {
                LOG.debug("Creating new worker thread", null)
                workerThread = ClipWorkerThread()
                workerThread!!.start()
            }
        }
    }

    protected fun updateClipFailed() {
        val clip = currentClip
        val nextAttempt = clip!!.attempt
        LOG.debug("====== updateClipfailed =======", null)
        LOG.debug("Attempt:$nextAttempt", null)
        LOG.debug("ClipAttempt.LAST:" + clip.maxAttempts(), null)

        // With maxAttempts 3, attempt 2 gives 2 + 1 >= 3, so an error note is saved; attempt 0
        // only moves to 1, and the clip is retried from the next loaded queue.
        if (nextAttempt + 1 >= clip.maxAttempts()) {
            saveFailedClip2()
        } else {
            clip.setAttempt(nextAttempt + 1)
        }

        val isPremium = ClipHelper.isPremium(account)
        // For non-premium accounts the interrupt ends the worker's loop. The finally block then
        // sees the interrupt flag and skips a second failure update.
        if (!isPremium) {
            val thread = workerThread
            if (thread != null) {
                thread.interrupt()
            }
        }
    }

    /**
     * Exposed to page scripts; the code built from scriptSuffix calls JSBridge.log after each
     * injected script.
     */
    inner class JSBridge : JsInterfaceBase() {

        @JavascriptInterface
        fun log(msg: String?) {
            LOG.debug(msg, null)
        }
    }

    inner class JSClipInterface internal constructor() : JsInterfaceBase() {
        /**
         * These three pieces join as prefix + href + separator + response text + suffix, forming a
         * javascript: URL that passes the response to Browser.handleResourceResponse.
         */
        protected var resourcePrefix = "javascript:(function() { JSBridge.log(\"response javascript running\");Browser.handleResourceResponse({href: \""
        protected var responseSeparator = "\", responseText: \""
        protected var responseSuffix = "\"});JSBridge.log(\"response javascript running end\");})();"

        init {
            resourcePrefix.length
            responseSeparator.length
            responseSuffix.length
        }

        @JavascriptInterface
        fun getResource(path: String?) {
            LOG.debug("getResource=$path", null)
            val fetcher = resourceFetcher
            val callback = object : ResourceFetcher.Callback {}
            synchronized(fetcher.lock) {
                fetcher.requests.addLast(fetcher.Request(path, callback))
                // At most two fetch threads; otherwise wake up a waiting one.
                if (fetcher.workers.size < 2) {
                    // The thread is added to workers while the lock is still held, so the size
                    // check stays in step with the number of threads started.
                    val thread: Thread = fetcher.WorkerThread()
                    thread.start()
                    fetcher.workers.add(thread)
                } else {
                    (fetcher.lock as java.lang.Object).notify()
                }
            }
        }

        @JavascriptInterface
        fun getImageSites(): String {
            LOG.debug("getImageSites() " + currentClip!!.title, null)
            val sites = JSONArray()
            for (siteName in allowedImageSites) {
                sites.put(siteName)
            }
            return sites.toString()
        }

        @JavascriptInterface
        fun domReady(url: String?, title: String?) {
            LOG.debug("domReady for url$url", null)

            // Waits 10000 ms on the handler, then records the page title and starts the file-check
            // listener.
            handler.postDelayed({
                pageTitle = title
                FileCheckListenerStarter(this@BackgroundWebClipper).start()
            }, 10000)
        }

        @JavascriptInterface
        fun articleReady(baseUrl: String?) {
            LOG.debug("articleReady url=$baseUrl ================ ", null)
            // Callbacks that arrive when no clip is in the STATE_STARTED state are ignored.
            if (state == BackgroundWebClipper.ClipState.STATE_STARTED) {
                // File checks are used only for FULL_PAGE and LOCAL clip types.
                val useFileChecks = ScanLauncher.ClipType.FULL_PAGE == currentClip!!.clipType || ScanLauncher.ClipType.LOCAL == currentClip!!.clipType
                handler.post(FileCheckListener(this@BackgroundWebClipper, useFileChecks))
            }
        }

        @JavascriptInterface
        fun clipDone(html: String?) {
            LOG.debug("clipDone() " + currentClip!!.title, null)

            // Invalid content goes through clipFailed, which sets STATE_FAILED and wakes the
            // waiting worker.
            if (!currentClip!!.isContentValid(html)) {
                LOG.warn("Clip content ENML not good enough", null)
                clipFailed()
                return
            }

            try {
                currentClip!!.cleanup()
            } catch (t: Exception) {
                LOG.debug("Failed to clean up: $currentClip", t)
            }

            LOG.debug("clipDone() in === " + (System.currentTimeMillis() - clipStartTime) + "ms ==== " + currentClip!!.title, null)

            // Captures the result of the clipping.
            state = ClipState.STATE_SUCCESSFUL
            try {
                var clippedENML = html

                if (ContentCleaner.shouldClean(currentClip!!)) {
                    clippedENML = ContentCleaner.clean(clippedENML)
                }

                // The same ENML header and en-note wrapper used for file-link notes in
                // clipArticle.
                clippedENML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" + clippedENML + "</en-note>"
                saveClip(clippedENML)
                EventTracker.trackEvent("clip_success", currentClip!!.getTrackingLabel())
            } catch (e: IOException) {
                LOG.debug("Failed to write to file after clip done", e)
                state = ClipState.STATE_FAILED
            } finally {
                // Notifies in the finally block, so the worker wakes whether the save succeeded or
                // threw.
                synchronized(clipLock) {
                    clipLock.notifyAll()
                }
            }
        }

        @JavascriptInterface
        fun clipFailed() {
            LOG.debug("clipFailed() =================================", null)
            state = ClipState.STATE_FAILED
            synchronized(clipLock) {
                clipLock.notifyAll()
            }
        }
    }

    /**
     * STATE_UNKNOWN is the value before the first clip; each clip then moves from STATE_STARTED to
     * STATE_SUCCESSFUL or STATE_FAILED.
     */
    enum class ClipState {
        STATE_UNKNOWN, STATE_STARTED, STATE_SUCCESSFUL, STATE_FAILED
    }

    companion object {
        /**
         * Shared by all instances and filled once when the companion object loads.
         */
        protected val allowedImageSites = HashSet<String>()
        init {
            allowedImageSites.add("xkcd.com")
        }
        protected val LOG = TagLogger.forTag(BackgroundWebClipper::class.java.simpleName)
        /**
         * Shared by all instances and keyed by library name; an entry whose reference has been
         * cleared behaves like a missing entry in findCachedScript.
         */
        protected var scriptCache: MutableMap<String, SoftReference<String>> = HashMap()
    }

    protected val jsLibFiles = arrayOf("PageInfo.js", "platform.js", "jquery-1.7.2.min.js", "makeJQueryAvailableForClearly.js", "detect.js", "GlobalUtils.js", "init.js", "html_serializer.js", "next.js")
    /**
     * Opens a single-quoted string assigned to script.text, which is why injectScript escapes
     * backslashes and single quotes. The suffix closes that string, appends the script element to
     * document.head and logs "success" through JSBridge.
     */
    private val scriptPrefix = "javascript:(function() { var script=document.createElement('script');script.type='text/javascript';script.text='"
    private val scriptSuffix = "';document.head.appendChild(script);JSBridge.log(\"success\");})();"

}

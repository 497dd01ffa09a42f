package com.evernote.clipper

import logging2.TagLogger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedList

/**
 * Fetches the resources a clipped page's script asks for (style sheets and the like) on a few
 * worker threads. Callers add a [Request] to [requests] and start a [WorkerThread] or wake one
 * under [lock]; a worker that finds no request for a while ends.
 */
class ResourceFetcher {

    val lock = Object()
    val requests = LinkedList<Request>()
    val workers = ArrayList<Thread>()

    interface Callback {
        /**
         * @param text the resource's text, null when it could not be fetched
         */
        fun onResourceFetched(path: String?, text: String?) {}
    }

    inner class Request(val path: String?, val callback: Callback)

    inner class WorkerThread : Thread() {
        override fun run() {
            try {
                while (true) {
                    val request = synchronized(lock) {
                        if (requests.isEmpty()) {
                            (lock as java.lang.Object).wait(IDLE_MS)
                        }
                        if (requests.isEmpty()) {
                            workers.remove(this)
                            return
                        }
                        requests.removeFirst()
                    }
                    request.callback.onResourceFetched(request.path, fetch(request.path))
                }
            } catch (e: InterruptedException) {
                synchronized(lock) {
                    workers.remove(this)
                }
            }
        }
    }

    private fun fetch(path: String?): String? {
        if (path == null) {
            return null
        }
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(path).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            LOG.debug("Failed to fetch $path", e)
            null
        } catch (e: ClassCastException) {
            LOG.debug("Not an http resource: $path", null)
            null
        } finally {
            connection?.disconnect()
        }
    }

    companion object {
        private val LOG = TagLogger.forTag(ResourceFetcher::class.java.simpleName)
        private const val IDLE_MS = 30 * 1000L
        private const val TIMEOUT_MS = 30 * 1000
    }
}

package com.evernote.ui.ads

import com.evernote.Evernote
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads launch-screen ad resources into the cache directory. The listener is called on a
 * background thread.
 */
class AdDownloader private constructor() {

    interface DownloadListener {
        fun onFailed()

        fun onDownloaded(file: File)
    }

    private val client = OkHttpClient()

    private val calls = mutableListOf<Call>()

    fun download(url: String?, listener: DownloadListener) {
        if (url.isNullOrEmpty()) {
            listener.onFailed()
            return
        }
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            listener.onFailed()
            return
        }
        val call = client.newCall(request)
        synchronized(calls) { calls.add(call) }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                synchronized(calls) { calls.remove(call) }
                listener.onFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                synchronized(calls) { calls.remove(call) }
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    response.close()
                    listener.onFailed()
                    return
                }
                val dir = File(Evernote.getAppContext().cacheDir, "ads")
                dir.mkdirs()
                val file = File(dir, Integer.toHexString(url.hashCode()))
                try {
                    body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                } catch (e: IOException) {
                    file.delete()
                    listener.onFailed()
                    return
                } finally {
                    response.close()
                }
                listener.onDownloaded(file)
            }
        })
    }

    fun cancelAll() {
        synchronized(calls) {
            calls.forEach { it.cancel() }
            calls.clear()
        }
    }

    companion object {
        private val sharedInstance by lazy { AdDownloader() }

        @JvmStatic
        fun getInstance(): AdDownloader = sharedInstance
    }
}

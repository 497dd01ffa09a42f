/*
 * Wraps another OkHttp RequestBody, passing through its length and type, and reports upload
 * progress while it is written. writeTo lays a counting ForwardingSink over the network sink,
 * buffers it and lets the wrapped body write into it. Each chunk that reaches the sink adds to a
 * running byte count, which is sent to the listener.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.util.Log
import java.io.IOException

import app.logging.LogForest

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class UploadFileBody(val requestBody: RequestBody, val uploadProgressListener: UploadProgressListener) : RequestBody() {

    private fun uploadSink(sink: Sink): Sink {

        return object : ForwardingSink(sink) {
            // 当前写入字节数
            var bytesWritten = 0L
            // 总字节长度，避免多次调用contentLength()方法
            var contentLength = 0L

            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {

                super.write(source, byteCount)

                if (contentLength == 0L) {
                    contentLength = this@UploadFileBody.contentLength()
                }
                // 增加当前写入的字节数
                bytesWritten += byteCount

                // For a 20000-byte body written in 8192-byte chunks, the listener sees 8192,
                // 16384, then 20000 with done true.
                uploadProgressListener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength)
            }
        }
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "UploadFileBody writeTo listener")
        }
        // The counting sink is built over each writeTo's sink, so a body written again (a retry)
        // goes to its new sink and its progress counts from zero.
        uploadSink(sink).buffer().let {
            requestBody.writeTo(it)
            // Flushing pushes the last buffered bytes through the counting sink, so the final call
            // with done set happens here.
            it.flush()
        }
    }
}

/*
 * Carries Thrift request bytes over HTTP POST. write() collects the serialized request in
 * requestBuffer. flush() posts that buffer with the stored headers and, on success, keeps the
 * response stream that read() then pulls from. Headers live in a lazily created map that every
 * flush uses, and the constructor seeds it with X-Feature-Version. Calls must go write, then
 * flush, then read; a read before any successful flush, or after reset or close, throws. The
 * request buffer is cleared whenever flush ends, whether it succeeded or failed, so each flush
 * sends only what was written since the last one.
 */
package com.evernote.android.edam;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.PrefKeys;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;
import app.net.http.HttpClients;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okhttp3.internal.Util;

public class EdamHttpTransport extends TTransport {

    protected static final TagLogger LOG = TagLogger.forTag(EdamHttpTransport.class.getSimpleName());

    /**
     * Both the default type of the request body and the only response type that flush() accepts.
     */
    protected static final MediaType THRIFT_CONTENT_TYPE = MediaType.parse("application/x-thrift");

    private URL url;

    protected final FitParams requestBuffer;
    private InputStream responseStream;

    private ResponseBody responseBody = null;

    private Request request = null;

    protected Map<String, String> headers;

    /**
     * Value of the X-Feature-Version header: "3" when the forceReportSpacyClient test preference
     * is on, "2" otherwise. It is read once per transport, in the constructor.
     */
    public static @NonNull String getFeatureVersion() {
        if (PrefKeys.TestPrefKeys.forceReportSpacyClient.getValue()) {
            return "3";
        } else {
            return "2";
        }
    }

    public EdamHttpTransport(String url, File possiblyLargeRequestBufferDir) throws TTransportException {
        // A bad url (MalformedURLException) or a failure building the buffer is turned into a
        // TTransportException, so callers deal with one exception type only.
        try {
            this.url = new URL(url);
            // One sixty-fourth of the heap limit bounds requestBuffer's memory use; for a 256 MiB
            // maxMemory that is 4,194,304 bytes. The int cast cannot overflow for any heap under
            // 128 GiB.
            int maxMemoryToUse = (int) (Runtime.getRuntime().maxMemory() / 64);
            requestBuffer = new FitParams(possiblyLargeRequestBufferDir, maxMemoryToUse);
            addHeader("X-Feature-Version", getFeatureVersion());
        } catch (Throwable e) {
            // yes, even OOM.
            throw new TTransportException(e);
        }
    }

    @Override
    public void close() {
        reset();
    }

    /**
     * @throws com.evernote.thrift.transport.TTransportException
     */
    @Override
    public void flush() throws TTransportException {
        // Drops the previous call's response before reusing the transport, so any of it not yet
        // read is lost.
        Util.closeQuietly(responseBody);
        responseBody = null;
        request = null;
        responseStream = null;

        // Only retryable failures count here. With a maxRetries of 3 the loop makes at most four
        // attempts, throwing when the fourth fails and retryCount reaches 4.
        int retryCount = 0;
        long start = System.currentTimeMillis();
        try {
            while (true) {
                ResponseBody body = null;
                try {
                    Request.Builder requestBuilder = new Request.Builder()
                            .url(url.toExternalForm())
                            .addHeader("Cache-Control", "no-transform")
                            .addHeader("Accept", THRIFT_CONTENT_TYPE.toString())
                            .addHeader("Accept-Encoding", "identity");
                    if (headers != null) {

                        // Custom headers are appended, not substituted, so a key such as Accept
                        // set through addHeader is sent alongside the fixed value above.
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            requestBuilder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }

                    requestBuilder.post(new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            // The exact key Content-Type is looked up, and HashMap keys are
                            // case-sensitive. A header stored as content-type is still sent, but
                            // the body type stays application/x-thrift.
                            if (headers != null && headers.containsKey("Content-Type")) {
                                return MediaType.parse(headers.get("Content-Type"));
                            } else {
                                return THRIFT_CONTENT_TYPE;
                            }
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            // Runs on every attempt, and clear() runs only in the finally block,
                            // so a retry writes the same buffered bytes again.
                            requestBuffer.writeTo(sink);
                        }
                    });
                    Request newRequest = requestBuilder.build();
                    LOG.info("Requesting: " + url + " - " + this + " +++++++++++++++");

                    Response response = ServiceLocator.httpClient().execute(newRequest).execute();
                    body = response.body();
                    // These throws land in the catch below, where isRetryableError decides whether
                    // the loop retries or the exception propagates.
                    if (!response.isSuccessful()) {
                        Util.closeQuietly(body);
                        throw new TTransportException("Unexpected HTTP response code: " + response.code());
                    } else if (body == null) {
                        throw new TTransportException("Empty response body, response code: " + response.code());
                    } else if (!THRIFT_CONTENT_TYPE.equals(body.contentType())) {
                        Util.closeQuietly(body);
                        throw new TTransportException("Unexpected response content type: " + body.contentType() + ", response code: " + response.code());
                    }

                    // Transport state is set only after every check passes, so a failed attempt
                    // never leaves a half-valid stream for read().
                    responseStream = body.byteStream();
                    responseBody = body;
                    request = newRequest;

                    LOG.info("Response received in: " + (System.currentTimeMillis() - start) + "ms of " + body.contentLength() + " bytes " + this + " +++++++++++++++");
                    return;
                } catch (Exception e) {
                    LOG.warn("Failed in: " + (System.currentTimeMillis() - start) + "ms " + this + " ---------------", e);

                    Util.closeQuietly(body);
                    request = null;
                    responseBody = null;

                    if (HttpClients.isRetryableError(e)) {
                        retryCount++;
                        if (retryCount > HttpClients.maxRetries) {
                            LOG.warn("Connection ended abruptly but have hit max retries", e);
                            throw new TTransportException(e);
                        } else {
                            LOG.warn("Connection ended abruptly, so retry " + this + " ---------------", e);
                        }
                    } else {
                        // A TTransportException from the response checks is rethrown as is rather
                        // than wrapped a second time.
                        if (e instanceof TTransportException) {
                            throw (TTransportException) e;
                        }
                        throw new TTransportException(e);
                    }
                }
            }
        } finally {
            try {
                // Runs on success and on every throw. An IOException from clearing is dropped so
                // it cannot replace the outcome of the flush.
                requestBuffer.clear();
            } catch (IOException e) {
                /** ignore */
            }
        }
    }

    /**
     * @return the number of bytes actually read.
     * @throws com.evernote.thrift.transport.TTransportException
     */
    @Override
    public int read(byte buf[], int off, int len) throws TTransportException {
        // Copying the field to a local makes the null check and the read use the same stream.
        InputStream stream = responseStream;
        if (stream == null) {
            throw new TTransportException("Response buffer is empty, no request.");
        }

        // Read more data from the buffer or return less bytes.
        try {
            // May return fewer than len bytes. End of stream becomes an exception instead of a -1
            // return, so a response shorter than the caller expects fails here.
            int bytesRead = stream.read(buf, off, len);
            if (bytesRead == -1) {
                throw new TTransportException("No more data available.");
            }

            return bytesRead;
        } catch (IOException e) {
            LOG.error("read buf=" + buf.length + " off=" + off + " len=" + len + this, e);
            // Clears the response state, so any later read throws the no-request error until a new
            // flush succeeds.
            reset();
            throw new TTransportException(e);
        }
    }

    /**
     * Writes to the output buffer
     *
     * @throws com.evernote.thrift.transport.TTransportException
     */
    @Override
    public void write(byte buf[], int off, int len) throws TTransportException {
        try {
            // While requestBuffer reports closed, written bytes are discarded without any error.
            if (!requestBuffer.closed) {
                requestBuffer.write(buf, off, len);
            }
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    public void addHeaders(Map<String, String> headers) {
        // Passes a null cookie, which the empty check in addHeadersWithCookie skips.
        addHeadersWithCookie(headers, null);
    }

    public void addHeadersWithCookie(Map<String, String> headers, String cookie) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }

        if (!TextUtils.isEmpty(cookie)) {
            // The value is sent as auth=<cookie>. A null or empty cookie adds nothing, and a later
            // call replaces the earlier Cookie header.
            addHeader("Cookie", "auth=" + cookie);
        }
    }

    public void reset() {
        // Closes requestBuffer as well as the response, unlike the start of flush(), which only
        // drops the old response.
        Util.closeQuietly(requestBuffer);
        Util.closeQuietly(responseBody);
        responseBody = null;
        request = null;
        responseStream = null;
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        // put replaces any earlier value for the same key, so the latest call wins, including over
        // the X-Feature-Version value set by the constructor.
        headers.put(key, value);
    }
}

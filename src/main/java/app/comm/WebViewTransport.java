/*
 * Collects outgoing Thrift bytes in an in-memory buffer until flush. flush then hands the whole
 * batch to the page's handleFromNative function as one Base64 string through a javascript: URL.
 * flush must run on the main thread, so an off-thread call re-posts itself there. Writes and the
 * buffer swap share one lock, so bytes written while a flush is in progress go into the fresh
 * buffer.
 */
package app.comm;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;

import logging2.TagLogger;

/**
 * A TTransport implementation that buffers write data and formats it as a base 64 encoded string and passes it to
 * the js layer for processing. Its read method returns no data.
 */
public class WebViewTransport extends TTransport {

    protected static final TagLogger LOG = TagLogger.forClass(WebViewTransport.class);

    private WebView mWebView;
    private ByteArrayOutputStream mPendingMessage;
    /**
     * Bound to the main looper so that posted flushes run on the UI thread, where WebView calls
     * belong.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WebViewTransport(WebView wv) {
        mWebView = wv;
        resetBuffer();
    }

    private void resetBuffer() {
        mPendingMessage = new ByteArrayOutputStream();
    }

    @Override
    public void flush() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            LOG.debug("flush - called on non-UI thread, dispatching call onto the UI thread");
            // The off-thread call returns at once, and the actual flush happens later on the main
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
            return;
        }
        if (mWebView == null) {
            LOG.error("flush - mWebView is null; aborting!");
            return;
        }

        byte[] pending;
        // Takes the pending bytes and installs a new empty buffer under the lock, so a concurrent
        // write lands either in this batch or the next one, never lost between them.
        synchronized (this) {
            if (mPendingMessage.size() == 0) {
                LOG.warn("flush - mPendingMessage is empty; aborting flush!");
                return;
            }
            pending = mPendingMessage.toByteArray();
            resetBuffer();
        }

        StringBuffer sb = new StringBuffer("javascript:handleFromNative(\"");
        // NO_WRAP matters because DEFAULT inserts line breaks, which would break the quoted string
        // literal inside the generated script.
        sb.append(Base64.encodeToString(pending, Base64.NO_WRAP));
        sb.append("\")");

        String script = sb.toString();
        LOG.debug("flush - writing to js:" + script);
        long before = System.currentTimeMillis();
        mWebView.loadUrl(script);
        long after = System.currentTimeMillis();
        LOG.debug("flush - handleFromNative took ms: " + (after - before));
    }

    @Override
    public void write(byte[] bytes, int offset, int len) throws TTransportException {
        synchronized (this) {
            mPendingMessage.write(bytes, offset, len);
        }
    }

    @Override
    public void close() {
        // no-op
    }

    @Override
    public int read(byte[] bytes, int offset, int len) throws TTransportException {
        // Always reports zero bytes read, since replies never come back through this transport.
        return 0;
    }
}

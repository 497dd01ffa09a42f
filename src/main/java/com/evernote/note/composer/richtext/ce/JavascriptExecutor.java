/*
 * Runs JavaScript in an EnWebView one command at a time. init runs the first script and moves the
 * state from NONE to RUNNING. submit queues commands while NONE or RUNNING, runs them directly
 * when READY and drops them after SHUTDOWN. Each finished script must be reported through
 * onCommandFinished, which starts the next queued command or returns to READY; otherwise the queue
 * stalls. Scripts requested off the main thread are posted through a main-looper Handler back into
 * runScript.
 */
package com.evernote.note.composer.richtext.ce;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import logging2.TagLogger;

public class JavascriptExecutor implements Handler.Callback {
    /**
     * Sentinel that dispatch recognises by identity: when it reaches the front, it releases the
     * WebView instead of running a script, so its toScript must not be called.
     */
    public static final BaseCommand SHUTDOWN_COMMAND = new BaseCommand(Integer.MIN_VALUE) {
        @Override
        String toScript() {
            throw new IllegalStateException("this should not get called");
        }
    };
    protected static final TagLogger LOG = TagLogger.forClass(JavascriptExecutor.class);
    /**
     * Static, so once evaluateJavascript fails in one executor, every executor in the process uses
     * loadUrl from then on.
     */
    protected static boolean useLoadUrl = false;
    private final Handler handler;
    /**
     * Script appended after every command, inside the same evaluation.
     */
    private final String postScript;
    private final Queue<BaseCommand> queue;
    /**
     * Guarded by the synchronized methods; runScript sets RUNNING, and only onCommandFinished
     * returns it to READY.
     */
    private ExecutorState state;
    private final EnWebView webView;

    private enum ExecutorState {
        NONE,
        READY,
        RUNNING,
        SHUTDOWN
    }

    public JavascriptExecutor(EnWebView webView, String postScript) {
        this.state = ExecutorState.NONE;
        this.queue = new LinkedList<>();
        // Bound to the main looper, so handleMessage runs posted scripts on the UI thread.
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.webView = webView;
        this.postScript = postScript;
    }

    private void dispatch(BaseCommand baseCommand) {
        if (baseCommand == SHUTDOWN_COMMAND) {
            shutdownWebView();
        } else {
            runScript(baseCommand.toScript());
        }
    }

    /**
     * Sets RUNNING before any thread hop, so commands submitted while a script is still posted are
     * queued instead of running beside it.
     */
    @SuppressLint({"NewApi"})
    private void runScript(String script) {
        this.state = ExecutorState.RUNNING;
        if (!AppHelper.isOnMainThread()) {
            LOG.debug("Posting script for execution on the main thread");
            Handler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(0, script));
            return;
        }
        LOG.debug("executing js: " + redactForLog(script));
        // The try/catch logs a thrown error to the console and still lets postScript run. U+2029,
        // the zero-width characters and the BOM are stripped, and U+2028 becomes a backslash
        // followed by n, because older JavaScript treats U+2028 and U+2029 as line terminators.
        String wrappedScript = String.format(Locale.US, "try{%s}catch(ex){console.error(ex);};%s;", new Object[]{script, this.postScript}).replaceAll("[\u2029\u200b\u200c\u200d\ufeff]", "").replaceAll("[\u2028]", "\\\\n");
        if (useLoadUrl) {
            String redacted = redactForLog(script);
            TagLogger tagLogger = LOG;
            StringBuilder sb = new StringBuilder();
            sb.append("sForceUseLoadUrl: ");
            sb.append(redacted);
            tagLogger.debug(sb.toString());
            // WebView percent-decodes javascript: URLs, so a literal % is escaped as %25 to
            // survive.
            this.webView.loadUrl("javascript:" + wrappedScript.replace("%", "%25"));
            return;
        }
        try {
            String redacted2 = redactForLog(script);
            TagLogger tagLogger2 = LOG;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("evaluateJavascript: ");
            sb2.append(redacted2);
            tagLogger2.debug(sb2.toString());
            this.webView.evaluateJavascript(wrappedScript, null);
        } catch (IllegalStateException e) {
            LOG.error("evaluateJavascript failed, falling back to loadUrl", e);
            useLoadUrl = true;
            runScript(script);
        }
    }

    /**
     * Returns the label of the first check that matches, in this order, or otherwise the script
     * itself. A script containing plainText (matched case-sensitively) gives ********, and one
     * mentioning Auth in any case gives auth. find is redacted only while find logging is
     * disabled.
     */
    private String redactForLog(String script) {
        if (script.contains("plainText")) {
            return "********";
        }
        if (StringUtils.indexOfIgnoreCase(script, ".setup") != -1) {
            return "EN.setup";
        }
        if (StringUtils.indexOfIgnoreCase(script, "auth") != -1) {
            return "auth";
        }
        if (StringUtils.indexOfIgnoreCase(script, "rte.content") != -1) {
            return "rte.content";
        }
        if (!ServiceLocator.features().isFindLoggingEnabled() && StringUtils.indexOfIgnoreCase(script, "find") != -1) {
            return "find";
        }
        if (StringUtils.indexOfIgnoreCase(script, "paste") != -1) {
            return "paste";
        }
        return script;
    }

    /**
     * The state becomes SHUTDOWN before release, so later submits are rejected even if release
     * throws.
     */
    private void shutdownWebView() {
        this.state = ExecutorState.SHUTDOWN;
        try {
            this.webView.release();
        } catch (Throwable th) {
            LOG.error("Failed to shutdown webview", th);
        }
    }

    /**
     * The default branch covers NONE and RUNNING; commands wait there in FIFO order.
     */
    public synchronized void submit(BaseCommand baseCommand) {
        switch (this.state) {
            case READY:
                LOG.debug("executing directly");
                dispatch(baseCommand);
                break;
            case SHUTDOWN:
                TagLogger tagLogger = LOG;
                StringBuilder sb = new StringBuilder();
                sb.append("Command submitted after shutdown: ");
                sb.append(baseCommand);
                tagLogger.error(sb.toString());
                break;
            default:
                this.queue.add(baseCommand);
                break;
        }
    }

    /**
     * Acts only in NONE; the init script leaves the executor RUNNING, so queued commands wait for
     * the first onCommandFinished.
     */
    public synchronized void init(String script) {
        if (!isInitialized()) {
            LOG.debug("executing init script");
            runScript(script);
        } else {
            LOG.warn("this executor was already initialized");
        }
    }

    public synchronized boolean isInitialized() {
        return this.state != ExecutorState.NONE;
    }

    public synchronized boolean isShutdown() {
        return this.state == ExecutorState.SHUTDOWN;
    }

    /**
     * Takes the head of the queue in FIFO order; dispatching it leaves the state RUNNING, or
     * SHUTDOWN for the sentinel.
     */
    public synchronized void onCommandFinished() {
        if (this.state == ExecutorState.SHUTDOWN) {
            LOG.error("Webview is shut down, we should not be here");
        } else if (this.queue.isEmpty()) {
            this.state = ExecutorState.READY;
        } else {
            LOG.debug("executing from queue");
            dispatch(this.queue.remove());
        }
    }

    /**
     * Receives scripts that runScript posted from other threads; it now runs on the main thread,
     * so runScript goes on to execute them.
     */
    @Override
    public boolean handleMessage(Message message) {
        runScript((String) message.obj);
        return true;
    }

    /**
     * Drops queued commands and goes back to NONE, which also clears SHUTDOWN, so init must run
     * again before commands execute.
     */
    public synchronized void reset() {
        this.state = ExecutorState.NONE;
        this.queue.clear();
    }
}

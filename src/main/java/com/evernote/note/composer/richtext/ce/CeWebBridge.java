/*
 * Connects the page's script editor to the app in both directions. Commands go out through a
 * JavascriptExecutor. Each query registers a one-shot callback in one of four CallbackRegistry
 * instances under the command's id, and the script later answers through the annotated methods
 * sendData, sendState, commandEnabled or commandExecuted. Script events come in through
 * handleJavascriptEvent. A parsed typed event goes straight to CeCallbacks; otherwise it is mapped
 * to a notification whose handler runs later on the Handler. Initialization reads the note content
 * off the main thread and hands it to the executor, and onReady tells the executor that a command
 * has finished.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.CeNotification;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.AuthManager;
import com.evernote.note.composer.NoteComposerListener;
import com.evernote.note.composer.richtext.ResourceCache;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.JsonBuilder;
import com.evernote.util.SystemUtils;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging2.TagLogger;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;

import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CeWebBridge {

    public static final TagLogger LOG = TagLogger.forClass(CeWebBridge.class);

    /**
     * Holds the first thread that ran initialize3. The synchronous query refuses to block on it,
     * because the answer it waits for would never arrive.
     */
    private Thread jsThread = null;

    protected final CeCallbacks callbacks;
    private final CeJavascriptEventParser eventParser;
    protected final ClipboardHandler clipboardHandler;
    protected final Activity activity;
    protected final Account2 account;
    private final Handler handler;

    /**
     * Callbacks by kind: dataCallbacks get strings through sendData, stateCallbacks booleans
     * through sendState, valueCallbacks the command id through commandExecuted, and
     * enabledCallbacks booleans through commandEnabled.
     */
    protected final JavascriptExecutor executor;
    private final CallbackRegistry<String> dataCallbacks;
    private final CallbackRegistry<Boolean> stateCallbacks;
    private final CallbackRegistry<Integer> valueCallbacks;
    private final CallbackRegistry<Boolean> enabledCallbacks;

    // When set, onWebViewLoaded() does not initialize again.
    private boolean initialized;
    /**
     * A single instance is reused, and onReady posts it so that onCommandFinished always runs on
     * the Handler's thread.
     */
    private final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            executor.onCommandFinished();
        }
    };

    public CeWebBridge(
            CeCallbacks callbacks,
            CeJavascriptEventParser eventParser,
            Handler handler,
            CeWebView webView,
            ClipboardHandler clipboardHandler,
            Activity activity,
            Account2 account
    ) {
        this.callbacks = callbacks;
        this.eventParser = eventParser;
        this.handler = handler;
        this.dataCallbacks = new CallbackRegistry<>(handler);
        this.stateCallbacks = new CallbackRegistry<>(handler);
        this.valueCallbacks = new CallbackRegistry<>(handler);
        this.enabledCallbacks = new CallbackRegistry<>(handler);
        // The second argument is script text that calls onReady on a "noteEditor" object, the same
        // name toString returns.
        this.executor = new JavascriptExecutor(webView, "noteEditor.onReady()");
        this.clipboardHandler = clipboardHandler;
        this.activity = activity;
        this.account = account;
    }

    /**
     * Test hook. Only on a thread named "JavaBridge", and only when the blockJavascriptCallbacks
     * test preference is on, the call never returns.
     */
    private void checkNotJsBridgeThread() {
        if (Thread.currentThread().getName().equals("JavaBridge")
                && PrefKeys.TestPrefKeys.blockJavascriptCallbacks.getValue()) {
            LOG.warn("Blocking the JavaScript forever");
            for (;;) {
                try {
                    // Each pass waits on a fresh latch that nobody counts down, and an interrupt
                    // only starts the next pass.
                    new CountDownLatch(1).await();
                } catch (InterruptedException ignore) {}
            }
        }
    }

    private interface NotificationHandler {
        void handle(final JSONObject data) throws Exception;
    }

    /**
     * Builds the handler for one notification type. Types with no case here are logged and get
     * null, and handleJavascriptEvent then returns false.
     */
    private NotificationHandler createNotificationHandler(CeNotification notification) {
        switch (notification) {
            case STYLE_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        callbacks.onStyleChanged(data);
                    }
                };
            case OPEN_LINK:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        // A payload with a "hash" key is opened in the app; any other link goes to
                        // the system.
                        if (data.has("hash")) {
                            callbacks.onOpenLink2(data);
                        } else {
                            LOG.info("Opening link in system");
                            callbacks.onOpenExternalLink(data);
                        }
                    }
                };
            case SHOW_OPTIONS:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        callbacks.onShowOptions(data);
                    }
                };
            case FOCUS_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        // "focus" must be present, or getBoolean throws; the posted runnable
                        // catches that, logs it and reports it. A missing "showInput" counts as
                        // false.
                        callbacks.onFocusChanged2(data.getBoolean("focus"), data.has("showInput") && data.getBoolean("showInput"));
                    }
                };
            case RESOURCES_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        callbacks.onResourcesChanged2(data);
                    }
                };
            case PASTE_REQUESTED:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        // Plain paste needs both the payload's "plain" flag and canPastePlain. For
                        // example, plain=true with canPastePlain false gives a normal paste. The
                        // result goes back as a PASTE command with the text, the request's
                        // "selection" echoed if it had one, and the attachments as "resources"
                        // when present.
                        clipboardHandler.pasteClipboard(data.optBoolean("plain") && callbacks.canPastePlain(), new ClipboardHandler.ResultCallback() {
                            @Override
                            public void onResult(ClipboardHandler.PasteResult result) {
                                try {
                                    JsonBuilder builder = JsonBuilder.builder()
                                            .put("value", result.text)
                                            .putOptional("selection", data.optString("selection", null));
                                    if (result.attachments != null) {
                                        builder.putOptional("resources", result.attachments);
                                    }
                                    JSONObject payload = builder.build();
                                    execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.PASTE).setData(payload));
                                } catch (Exception ex) {
                                    LOG.error("Couldn't parse CE notification", ex);
                                    SystemUtils.reportException(ex);
                                }
                            }
                        });
                    }
                };
            case DECRYPT:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        callbacks.onDecrypt(data);
                    }
                };
            case REQUEST_AUTH:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        LOG.debug("requestAuth: " + data);
                        // Missing "serviceName", "refresh" or "askUserForPermission" makes
                        // getString or getBoolean throw. The reply is an AUTH_TOKEN command
                        // whether or not a token came back.
                        AuthManager.INSTANCE.getAuthToken(activity, account,
                                data.getString("serviceName"), data.getBoolean("refresh"),
                                data.getBoolean("askUserForPermission"), new NoteComposerListener() {
                                    @Override
                                    public void onComposerEvent(AuthManager.AuthInfo authInfo) {
                                        LOG.debug("onAuthResult - success: " + (authInfo.getToken() != null));
                                        execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.AUTH_TOKEN).setData(authInfo.toJson()));
                                    }
                                });
                    }
                };
            case GET_FROM_CACHE:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        // A cache miss or unparsable cached text leaves this null. A reply is
                        // still sent, with the original request echoed in "cacheRequest" so the
                        // editor can match it.
                        JSONObject cachedData = null;
                        try {
                            String cachedRaw = ResourceCache.INSTANCE.get(data.getString("href"));
                            if (cachedRaw != null) {
                                cachedData = new JSONObject(cachedRaw);
                            }
                        } catch (Exception e) {
                            LOG.error("Error getting data from cache", e);
                        }
                        execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.CACHED_DATA).setData(
                                JsonBuilder.builder()
                                        .put("cacheRequest", data)
                                        .put("data", cachedData)));
                    }
                };
            case SAVE_IN_CACHE:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        try {
                            // Stores the whole payload as text under its "href"; GET_FROM_CACHE
                            // parses that same text back into a JSONObject.
                            ResourceCache.INSTANCE.set(data.getString("href"), data.toString());
                        } catch (Exception e) {
                            LOG.error("Error putting data in cache", e);
                        }
                    }
                };
            case LINK_INSERT_RESULT:
                return new NotificationHandler() {
                    @Override
                    public void handle(final JSONObject data) throws Exception {
                        callbacks.onLinkInsertResult(data);
                    }
                };
            case TEMPLATE_ANALYTICS:
                return new NotificationHandler() {
                    @Override
                    public void handle(JSONObject data) throws Exception {
                        String category = data.optString("category");
                        String action = data.optString("action");
                        String label = data.optString("label");
                        // Empty fields are sent as empty strings.
                        Tracker.trackEvent(TextUtils.isEmpty(category) ? "" : category,
                                TextUtils.isEmpty(action) ? "" : action,
                                TextUtils.isEmpty(label) ? "" : label);
                    }
                };
        }

        LOG.warn("Unhandled CE notification " + notification);
        return null;
    }

    /**
     * Registers no callback, because the registry ignores a null callback.
     */
    public void execute(JavascriptCommand.JavascriptCommandBuilder builder) {
        executeForResult(builder, true, null);
    }

    public void executeForResult(JavascriptCommand.JavascriptCommandBuilder builder,
                             boolean executeCallbackOnHandler, ItemConsumer<Integer> callback) {
        // buildExec makes the command whose id the script reports back through commandExecuted.
        dispatchCommand(builder.buildExec(), executeCallbackOnHandler, callback);
    }

    @JavascriptInterface
    public void commandEnabled(int id, boolean enabled) {
        checkNotJsBridgeThread();
        enabledCallbacks.deliver(id, enabled);
    }

    @JavascriptInterface
    public void commandExecuted(int id) {
        checkNotJsBridgeThread();
        LOG.debug("commandExecuted " + id);
        // The id itself is the delivered value, so the callback learns only which command
        // finished.
        valueCallbacks.deliver(id, id);
    }

    public void dispatchCommand(JavascriptCommand dispatcher,
            boolean executeCallbackOnHandler, ItemConsumer<Integer> callback) {
        // The callback is registered before submitting, so even an immediate reply finds it.
        valueCallbacks.register(dispatcher.getId(), executeCallbackOnHandler, callback);
        LOG.debug("execCommand(): id:" + dispatcher.getId() + " ### " + dispatcher);
        executor.submit(dispatcher);
    }

    /**
     * Submits the given script and returns the id of the submitted command.
     */
    public int execCommandForResult(String script) {
        // No callback is registered; the caller gets only the id.
        final JavascriptCommandBase javascriptCommand = new JavascriptCommandBase(script);
        executor.submit(javascriptCommand);
        return javascriptCommand.getId();
    }

    public void queryEnabled(JavascriptCommand.JavascriptCommandBuilder builder,
            boolean executeCallbackOnHandler, ItemConsumer<Boolean> enabledCallback) {
        BaseCommand cmd = builder.buildEnabledQuery();
        enabledCallbacks.register(cmd.getId(), executeCallbackOnHandler, enabledCallback);
        executor.submit(cmd);
    }

    public void queryState(JavascriptCommand.JavascriptCommandBuilder builder,
            boolean executeCallbackOnHandler, ItemConsumer<Boolean> stateCallback) {
        BaseCommand cmd = builder.buildStateQuery();
        stateCallbacks.register(cmd.getId(), executeCallbackOnHandler, stateCallback);
        executor.submit(cmd);
    }

    @JavascriptInterface
    public boolean handleJavascriptEvent(final String eventName, final String payload) {
        try {
            // A typed event from the parser wins; only a null result falls back to the
            // notification mapping.
            final CeEvent event = eventParser.parse(eventName, payload);
            if (event != null) {
                callbacks.onCeEvent(event);
                return true;
            } else {
                CeNotification notification = CeNotification.Companion.fromEventName(eventName);

                if (notification == null) {
                    LOG.debug("Unhandled CE notification " + eventName);
                    return false;
                }

                // Payloads of sensitive notifications are kept out of the log.
                if (notification.isSensitive()) {
                    LOG.debug(String.format("Received notification '%s'", eventName));
                } else {
                    LOG.debug(String.format("Received notification '%s'with JSON payload: %s", eventName,
                            payload));
                }

                final NotificationHandler notificationHandler = createNotificationHandler(notification);
                if (notificationHandler == null) {
                    return false;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty or null payload becomes a null object, so handlers that
                            // read fields throw, and the error is logged and reported here.
                            notificationHandler.handle(TextUtils.isEmpty(payload)
                                    ? null : new JSONObject(payload));
                        } catch (Exception ex) {
                            LOG.error("Failed to handle CE notification", ex);
                            SystemUtils.reportException(ex);
                        }
                    }
                });
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void queryValue(JavascriptCommand.JavascriptCommandBuilder builder,
            boolean executeCallbackOnHandler, ItemConsumer<String> valueCallback) {
        BaseCommand cmd = builder.buildValueQuery();
        dataCallbacks.register(cmd.getId(), executeCallbackOnHandler, valueCallback);
        executor.submit(cmd);
    }

    /**
     * Queries the value of a given CE data command synchronously.
     *
     * @param command           the command to submit
     * @param timeoutMillis     the duration in millis to wait for completion, if positive.
                                Otherwise 10 seconds
     * @return the string result or {@code null}
     */
    public String queryValueSync(JavascriptCommand.CeCommand command, long timeoutMillis) throws IllegalStateException, InterruptedException {
        return queryCommandValueSynchronousWithTimeout(command, null, timeoutMillis);
    }

    public String queryValueSync(JavascriptCommand.CeCommand command, JSONObject payload) throws IllegalStateException, InterruptedException {
        return queryCommandValueSynchronousWithTimeout(command, payload, -1L);
    }

    @WorkerThread
    public String queryCommandValueSynchronousWithTimeout(final JavascriptCommand.CeCommand command, final JSONObject payload, long timeoutMillis) throws IllegalStateException, InterruptedException {
        if (executor.isShutdown()) {
            throw new IllegalStateException("executor is in shutdown state!");
        }

        // Waiting here on the main thread or the script thread would deadlock, because the query
        // is submitted on the main thread and answered on the script thread.
        if (AppHelper.isOnMainThread() || jsThread == Thread.currentThread()) {
            throw new IllegalStateException("queryCommandValueSynchronous can not be called on the main or bridge thread, because it causes a deadlock");
        }

        final long realTimeoutMillis;
        // Zero or negative means the 10000 ms default, so both queryValueSync(command, payload)
        // with -1 and a timeout of 0 wait 10 seconds.
        if (timeoutMillis <= 0) {
            realTimeoutMillis = 10000;
        } else {
            realTimeoutMillis = timeoutMillis;
        }

        return Maybe.create(new MaybeOnSubscribe<String>() {
            @Override
            public void subscribe(final MaybeEmitter<String> emitter) throws Exception {
                // Passing false runs the callback directly on the thread that calls sendData, so
                // the answer does not depend on the main thread.
                queryValue(new JavascriptCommand.JavascriptCommandBuilder(command).setData(payload),
                        false, new ItemConsumer<String>() {
                    @Override
                    public void accept(String result) {
                        // A null answer completes empty, so blockingGet returns null.
                        if (result == null) {
                            emitter.onComplete();
                        } else {
                            emitter.onSuccess(result);
                        }
                    }
                });
            }
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .timeout(realTimeoutMillis, TimeUnit.MILLISECONDS)
            .onErrorComplete(new Predicate<Throwable>() {
                @Override
                public boolean test(Throwable throwable) throws Exception {
                    String message = String.format(
                            Locale.US,
                            "queryCommandValueSynchronous() command didn't complete within %d seconds %s",
                            TimeUnit.MILLISECONDS.toSeconds(realTimeoutMillis),
                            command);
                    SystemUtils.reportException(new Exception(message));
                    LOG.error(message, throwable);
                    return true;
                }
            })
            .blockingGet();
    }

    public void reset() {
        executor.reset();
    }

    /**
     * Called when the editor is shown again, before its page is reloaded. The executor starts
     * over, so the reloaded page is initialized again and no stale command reaches it.
     */
    public void resume() {
        initialized = false;
        reset();
    }

    /**
     * Stops this bridge.
     *
     * @param keepWebView true when the web view goes on under a new bridge: only the commands still
     *                    waiting here are dropped. Otherwise the web view is released once the
     *                    queued commands have run.
     */
    public void shutdown(boolean keepWebView) {
        if (keepWebView) {
            executor.reset();
        } else {
            executor.submit(JavascriptExecutor.SHUTDOWN_COMMAND);
        }
    }

    /**
     * Setting this to true makes onWebViewLoaded skip initialization; initialize3 never sets it.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Calls beforeInitialize synchronously, then reads the content on an IO thread and passes it
     * to executor.init on the main thread. With the useCommonEditorPause test preference on, the
     * read result is delayed by 5 seconds and a toast is shown.
     */
    protected void initialize3(@NonNull String context) {
        checkNotJsBridgeThread();
        // Only the first caller is recorded; later initializations keep the first thread.
        if (jsThread == null) {
            jsThread = Thread.currentThread();
        }
        LOG.debug(context + " initialize()");

        callbacks.beforeInitialize();
        final boolean delay = PrefKeys.TestPrefKeys.useCommonEditorPause.getValue();
        Single
            .fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return callbacks.getContent();
                }
            })
            .delay(delay ? 5 : 0, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String result) throws Exception {
                    executor.init(result);
                }
            });
        if (delay) {
            Toast.makeText(Evernote.getAppContext(), "You have 5s to open the Chrome DevTools console", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void onReady() {
        checkNotJsBridgeThread();
        // Runs on the script thread, so the executor step is moved to the Handler.
        handler.post(readyRunnable);
    }

    @JavascriptInterface
    @Override
    public String toString() {
        return "noteEditor";
    }

    /**
     * Called when the {@link CeWebView} has loaded; initializes unless already initialized.
     */
    @JavascriptInterface
    public void onWebViewLoaded() {
        if (initialized) {
            return;
        }
        // This path does not set initialized, so a later load initializes again unless
        // setInitialized(true) was called.
        initialize3("onWebViewLoaded");
    }

    @JavascriptInterface
    public void onWebViewResized() {
        checkNotJsBridgeThread();
        callbacks.onWebViewResized();
    }

    @JavascriptInterface
    public void sendData(int dispatcherId, String data) {
        checkNotJsBridgeThread();
        // Each id delivers once; a second sendData for the same id is logged and dropped.
        dataCallbacks.deliver(dispatcherId, data);
    }

    @JavascriptInterface
    public void sendState(int dispatcherId, boolean state) {
        checkNotJsBridgeThread();
        stateCallbacks.deliver(dispatcherId, state);
    }

    @JavascriptInterface
    public void setVersion(String version) {
        // Forwarded on the calling script thread without the blocking test hook or a post.
        callbacks.setCEVersion(version);
    }
}

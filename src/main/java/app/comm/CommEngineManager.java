/*
 * Owns the in-app messaging engine, which runs as a page inside a WebView and is driven through an
 * EngineClient whose binary protocol is carried over that WebView. initialize checks the account
 * and the in-progress flag. DelayedInitTask and EngineInitRunnable then build the WebView on the
 * main thread, and only the page-finished callback sends the InitializeRequest and sets
 * initialized. Calls from the app, such as placement visibility, user actions in URLs and server
 * responses, reach the engine client only once initialized. Show and dismiss requests coming back
 * from the engine are offered to registered PlacementHandlers in reversed registry order.
 */
package app.comm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.Config;
import app.analytics.DebugParams;
import app.analytics.InAppMessage;
import app.analytics.InitializeRequest;
import app.analytics.MessageContent;
import app.analytics.MessageResponse;
import app.analytics.Placement;
import app.analytics.Platform;
import app.analytics.SyncTiming;
import app.diagnostics2.DebugTrace;
import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.AppAccountInfo;
import com.evernote.edam.communicationengine.clientv2.EngineClient;
import com.evernote.engine.comm.CommEngineJavascriptBridge;
import com.evernote.ui.CrashAwareWebViewClient;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlUtils;
import deeplink.CommEngineUrls;
import logging2.TagLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends the keyed registry so PlacementHandlers can be stored by key, and implements
 * PlacementHandler itself so the client handler can send show and dismiss requests here.
 */
public class CommEngineManager extends CommEngineUrls<PlacementHandler> implements PlacementHandler {

    protected static final TagLogger logger = TagLogger.forClass(CommEngineManager.class);

    /**
     * Sent in every InitializeRequest as the placements this client can display.
     */
    protected static final List<Placement> supportedPlacements = Arrays.asList(Placement.FULLSCREEN, Placement.BANNER, Placement.CARD);

    /**
     * Created on the main thread in internalInitialize and nulled in shutdown; volatile so other
     * threads see the swap.
     */
    protected volatile WebView webView;         // injects script bridge
    /**
     * Exposed to the engine page as commsEngine; it also supplies the CommEngineClientHandler that
     * getClientHandlerFor returns.
     */
    protected CommEngineJavascriptBridge javascriptBridge;
    /**
     * Built lazily over the current WebView by getCommEngineClient and dropped in shutdown, so the
     * next client wraps the new WebView.
     */
    protected EngineClient commEngineClient;
    /**
     * Last set reported by the engine, replaced as a whole under its own lock.
     */
    protected final Set<Placement> availablePlacements = new HashSet<>();

    /**
     * The base class's in-progress flag, under the name this class, DelayedInitTask and
     * EngineInitRunnable use, so shutdown sees the same state.
     */
    final java.util.concurrent.atomic.AtomicBoolean initializing = initializationInProgress;

    /**
     * Set once initialize has passed its checks; DelayedInitTask clears it when nobody is logged in.
     */
    boolean initializeCalled;

    /**
     * Set by EngineInitRunnable when building the engine failed.
     */
    volatile boolean errorInitializing;

    private static CommEngineManager instance;

    /**
     * Reads a test preference on every call. When it is true, sync uses the injected test
     * response, and server configs get a 10 ms cooldown.
     */
    public static boolean isDebugMode() {
        return PrefKeys.TestPrefKeys.allowInjectTestContentCommEngine.getValue();
    }

    /**
     * Starts initialization when given an activity and nothing has started yet, then reports
     * readiness. Because start-up finishes seconds later, the call that triggers it still returns
     * false. While errorInitializing is set, it reports false.
     */
    private boolean ensureInitialized(@Nullable Activity activity) {

        if (!initializeCalled && activity != null && !initializing.get()) {
            logger.debug("commEngineInitialized - mInitializeCalled is false; calling initialize now");
            initialize(activity);
        }

        if (errorInitializing) {
            logger.debug("commEngineInitialized - mErrorInitializing is true; returning false");
            return false;
        }

        return initialized;
    }

    @Nullable
    private CommEngineClientHandler getClientHandler() {

        return getClientHandlerFor(null);
    }

    @Nullable
    private CommEngineClientHandler getClientHandlerFor(@Nullable Activity activity) {

        if (!ensureInitialized(activity)) {
            logger.warn("getClientHandler - commEngineInitialized returned false; returning null");
            return null;
        }

        if (javascriptBridge == null) {
            logger.warn("getClientHandler - mCommEngineJavascriptBridge is null; returning null");
            return null;
        }

        return javascriptBridge.getCommEngineClientHandler();
    }

    /**
     * Lazily created shared instance; synchronized so concurrent first calls get the same object.
     */
    public static synchronized CommEngineManager getInstance() {

        if (instance == null) {
            instance = new CommEngineManager();
        }

        return instance;
    }

    /**
     * Supplies the local test pages that the client handler's fetch serves in debug builds.
     */
    public String loadTestHtml(String testHtmlFile) {
        return CommEngineUrls.loadLocalHtml(testHtmlFile);
    }

    /**
     * Runs its guards in order, then starts DelayedInitTask on a new thread. An Activity is
     * replaced by the application context, so the WebView built later is tied to the application
     * rather than to one screen.
     */
    public void initialize(Context context) {

        logger.debug("initialize - called");

        if (context instanceof Activity) {
            context = Evernote.getAppContext();
        }

        if (context == null) {
            logger.warn("initialize - context is null; aborting!");
            return;
        }

        AppAccountInfo accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();
        if (accountInfo == null) {
            logger.warn("initialize - accountInfo is null (probably not logged in yet); aborting!");
            return;
        }

        if (initialized) {
            logger.warn("initialize - already initialized; aborting!");
            return;
        }

        // getAndSet claims the flag atomically, so of two racing callers only the first continues.
        // Every later abort, here or in DelayedInitTask and EngineInitRunnable, must release it.
        if (initializing.getAndSet(true)) {
            logger.warn("initialize - initialization already in progress; aborting!");
            return;
        }

        if (!accountInfo.hasCommEngineUrl()) {
            logger.debug("initialize - isCommEngineUrlSet() returned false; aborting");
            initializing.set(false);
            return;
        }

        // Set only after every guard has passed, so ensureInitialized stops retrying while
        // start-up is pending.
        initializeCalled = true;

        // initialize on a separate thread after a short delay so that App startup is not blocked
        new Thread(new DelayedInitTask(this, context)).start();
    }

    @TargetApi(19)
    protected void internalInitialize(final Context context) throws Exception {

        webView = new WebView(context);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                logger.debug("onConsoleMessage - consoleMessage = " + consoleMessage.message() + "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Returning true marks the console message as handled once it is logged.
                return true;
            }
        };

        webView.setWebChromeClient(chromeClient);

        // Read once here so that the page-finished callback can send it without needing resources
        // again.
        final String uiLanguage = context.getResources().getString(R.string.language);

        WebViewClient client = new CrashAwareWebViewClient() {
            // When the renderer crashes or is killed, the engine is torn down and started again
            // from the same context; returning true reports the event as handled.
            @Override
            protected boolean onRenderCrash() {
                super.onRenderCrash();

                CommEngineManager.this.shutdown();
                CommEngineManager.this.initialize(context);
                return true;
            }

            @Override
            protected boolean onRenderKilled() {
                super.onRenderKilled();

                CommEngineManager.this.shutdown();
                CommEngineManager.this.initialize(context);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String callingUrl) {

                // Runs once the engine page has loaded. It sends the InitializeRequest with the
                // saved engine state, locale and UI language, and sets initialized only if sending
                // succeeds, so a failure leaves every gated call a no-op.
                LOG.debug("onPageFinished - url = " + callingUrl);

                try {
                    InitializeRequest request = new InitializeRequest();
                    request.setClientType(Platform.ANDROID_NEW);
                    request.setSupportedPlacements(supportedPlacements);
                    // State previously stored through the client handler's saveState, so the
                    // engine resumes where it stopped.
                    request.setSavedState(EngineStateStore.getState());

                    request.setLocale(LocaleUtil.getCurrentLocale().toString());

                    // the UI language the App's string resources were loaded for
                    request.setUiLanguage(uiLanguage);
                    request.setNativeClientVersion(1);

                    if (ServiceLocator.features().isDebugBuild()) {
                        request.setDebugParams(new DebugParams());
                        request.getDebugParams().setApiLogging(true);
                        request.getDebugParams().setDataLogging(true);
                        request.getDebugParams().setStateLogging(true);
                        request.getDebugParams().setSyncLogging(true);
                        request.getDebugParams().setFrequentSyncs(true);

                        // The engine is told to always process server responses only while the
                        // test preference is on.
                        request.getDebugParams().setAlwaysProcessServerResponse(isDebugMode());
                        LOG.debug("onPageFinished - request = " + request.toString());
                    }

                    getCommEngineClient().initialize(request);

                    CommEngineManager.this.initialized = true;
                } catch (Exception e) {
                    LOG.error("onPageFinished - exception thrown initializing comm engine:  ", e);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // the engine page runs from the bundled assets only; keep it from navigating elsewhere
                if (url != null && url.startsWith("file:///android_asset/")) {
                    return false;
                }

                LOG.warn("shouldOverrideUrlLoading - blocking navigation to url = " + url);
                return true;
            }
        };

        webView.setWebViewClient(client);

        // notProduction comes from the registry base.
        if (notProduction) {
            // enable remote debugging of the CommEngine WebView
            if (SystemUtils.isApiLevel19Plus()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // The bridge is added before loadUrl because javascript interfaces become visible only to
        // pages loaded after they are added.
        javascriptBridge = new CommEngineJavascriptBridge(this);

        webView.addJavascriptInterface(javascriptBridge, "commsEngine");

        // clear cached resources
        webView.clearCache(true);

        Evernote.isRestrictedBuild();

        if (notProduction) {
            logger.debug("internalInitialize - loading bundled CommEngine");
        }
        webView.loadUrl("file:///android_asset/comm_engine.html");
    }

    /**
     * Answers from the client handler's showing set; returns false for a null placement or when
     * the engine is not ready.
     */
    public boolean isShowingPlacement(@Nullable Placement placement) {

        if (placement == null) {
            logger.warn("isShowingPlacement - placement is null; returning false");
            return false;
        }

        CommEngineClientHandler commEngineClientHandler = getClientHandler();
        if (commEngineClientHandler == null) {
            logger.warn("isShowingPlacement - commEngineClientHandler is null; returning false");
            return false;
        }

        return commEngineClientHandler.isShowingPlacement(placement);
    }

    /**
     * Matches only the four fixed test page names exactly; null or empty input gives false.
     */
    public boolean isTestUri(String callingUrl) {

        if (TextUtils.isEmpty(callingUrl)) {
            return false;
        }

        if ("test_comm_automation_fullscreen.html".equals(callingUrl) || "test_comm_fullscreen.html".equals(callingUrl)
                || "test_comm_card.html".equals(callingUrl) || "test_comm_banner.html".equals(callingUrl)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to the client handler; without one, the back press is not consumed.
     */
    public boolean onBackPressed() {

        CommEngineClientHandler commEngineClientHandler = getClientHandler();
        if (commEngineClientHandler != null) {
            return commEngineClientHandler.onBackPressed();
        }

        return false;
    }

    /**
     * Tells the engine a placement became visible; it does nothing before initialization, and
     * errors are only logged.
     */
    public void placementIsVisible(Placement placement) {

        logger.debug("placementIsVisible - called");

        if (!isInitialized()) {
            logger.warn("placementIsVisible - commEngineInitialized returned false; aborting!");
            return;
        }

        try {
            getCommEngineClient().placementIsVisible(placement);
        } catch (Exception e) {
            logger.error("placementIsVisible - exception thrown:  ", e);
        }
    }

    /**
     * Tells the engine the user dismissed a placement; the client handler's onBackPressed uses
     * this for fullscreen messages.
     */
    public void placementWasDismissed(Placement placement) {

        logger.debug("placementWasDismissed - called");

        if (!isInitialized()) {
            logger.warn("placementWasDismissed - commEngineInitialized returned false; aborting!");
            return;
        }

        try {
            getCommEngineClient().placementWasDismissed(placement);
        } catch (Exception e) {
            logger.error("placementWasDismissed - exception thrown:  ", e);
        }
    }

    /**
     * Tells the engine a placement will not become visible, with the same readiness gate and error
     * logging as the other placement notifications.
     */
    public void placementWillNotBeVisible(Placement placement) {

        logger.debug("placementWillNotBeVisible - called");

        if (!isInitialized()) {
            logger.warn("placementWillNotBeVisible - commEngineInitialized returned false; aborting!");
            return;
        }

        try {
            getCommEngineClient().placementWillNotBeVisible(placement);
        } catch (Exception e) {
            logger.error("placementWillNotBeVisible - exception thrown:  ", e);
        }
    }

    /**
     * Replaces the whole available set; holding the lock keeps other code that locks on the set
     * from seeing it half cleared.
     */
    public void placementsAvailable(@Nullable Set<Placement> placements) {

        if (placements == null) {
            logger.warn("placementsAvailable - placements passed is null; aborting");
            return;
        }

        synchronized (availablePlacements) {
            availablePlacements.clear();
            availablePlacements.addAll(placements);
        }
    }

    @Nullable
    public String preprocessUrl(Placement placement, String url) {

        if (!isInitialized()) {
            logger.warn("preprocessUrl - commEngineInitialized returned false; returning original url passed");
            return url;
        }

        if (TextUtils.isEmpty(url)) {
            logger.warn("preprocessUrl - url is null or 0-length; returning the original (empty) url passed");
            return url;
        }

        logger.debug("preprocessUrl - called");

        try {
            // check for 'userAction' query param
            Map<?, ?> params = UrlUtils.getQueryParamsFromString(url);
            // A non-string value makes this cast throw, which is caught below and logged.
            String userAction = (String) params.get("userAction");

            if (!TextUtils.isEmpty(userAction)) {
                if (notProduction) {
                    logger.debug("preprocessUrl - userAction = " + userAction + "; placement = " + placement + "; url = " + url);
                }

                getCommEngineClient().userAction(placement, userAction);

                // remove the userAction query param from the url
                url = UrlUtils.removeQueryParamsFromUrl(url, "userAction");
            }
        } catch (Exception e) {
            logger.error("preprocessUrl - exception thrown:  ", e);
        }

        return url;
    }

    /**
     * Forwards a server or test response to the engine client; it is dropped before
     * initialization.
     */
    public void processServerResponse(MessageResponse messageResponse) {

        logger.debug("processServerResponse - called");

        if (!isInitialized()) {
            logger.warn("processServerResponse - commEngineInitialized returned false; aborting!");
            return;
        }

        try {
            getCommEngineClient().processServerResponse(messageResponse);
        } catch (Exception e) {
            logger.error("processServerResponse - exception thrown processing messages:  ", e);
        }
    }

    /**
     * Removes the registry entry stored under this key.
     */
    public void dispatchStatus(String status) {

        super.removeItem(status);
    }

    /**
     * Passing an activity lets this call start initialization. Placements are requested one at a
     * time, and an exception stops the remaining requests.
     */
    public void requestPlacements(@NonNull Set<Placement> placements, @Nullable Activity activity) {

        if (!ensureInitialized(activity)) {
            logger.warn("requestPlacement - commEngineInitialized returned false; aborting!");
            return;
        }

        logger.debug("requestPlacement - called");

        try {
            for (Placement placement : placements) {
                getCommEngineClient().requestPlacement(placement);
            }
        } catch (Exception e) {
            logger.error("requestPlacement - exception thrown:  ", e);
        }
    }

    @Override
    protected TagLogger getLogger() {

        return logger;
    }

    @Override
    public boolean dismissMessage(Placement placement) {
        logger.debug("dismissMessage - called for placement = " + placement);

        if (!isInitialized()) {
            logger.warn("dismissMessage - commEngineInitialized returned false; returning false");
            return false;
        }

        List<PlacementHandler> handlers = getItems();

        // try the handlers in reverse order
        Collections.reverse(handlers);

        for (PlacementHandler handler : handlers) {
            if (handler.dismissMessage(placement)) {
                return true;
            }
        }

        logger.error("dismissMessage - no interface handled dismissing the message; returning false");
        return false;
    }

    /**
     * Runs the base shutdown first and stops if it fails. Otherwise it clears webView and
     * commEngineClient at once so new calls cannot reach them, then tears down the old WebView on
     * the main handler. initialized is reset, so gated calls become no-ops until initialization
     * completes again.
     */
    @Override
    public boolean shutdown() {

        boolean successfulShutdown = super.shutdown();

        if (!successfulShutdown) {
            logger.error("shutdown - super.shutdown() returned false so aborting shutdown");
            return false;
        }

        if (webView != null) {

            final WebView savedWebView = webView;

            webView = null;
            commEngineClient = null;

            try {

                // Teardown order is stop loading, detach the bridge and both clients, load a blank
                // page, then destroy; all of it runs on the main thread.
                mainHandler.post(() -> {
                    savedWebView.stopLoading();
                    savedWebView.removeJavascriptInterface("commsEngine");
                    savedWebView.setWebChromeClient(null);
                    savedWebView.setWebViewClient(null);
                    savedWebView.loadUrl("about:blank");
                    savedWebView.destroy();
                });

            } catch (Exception e) {
                logger.error("shutdown - exception thrown shutting down: ", e);
            }

        } else {
            logger.warn("shutdown - mWebView was already null; skipping shutdown of mWebView");
        }

        initialized = false;

        return true;
    }

    /**
     * Handlers registered here are the ones show and dismissMessage try.
     */
    public void addHandler(String key, PlacementHandler handler) {

        super.putItem(key, handler);
    }

    /**
     * Forgets card and banner placements in the client handler without contacting the engine, for
     * when the view hosting them is destroyed.
     */
    public void cleanUpAfterDestroy() {

        logger.warn("cleanUpAfterEmbeddedViewParentOnDestroy - called");

        CommEngineClientHandler commEngineClientHandler = getClientHandler();

        if (commEngineClientHandler != null) {
            commEngineClientHandler.dismissPlacements(Placement.CARD, Placement.BANNER);
        }
    }

    /**
     * Forgets only the placement whose display failed, so a later show for it is not blocked.
     */
    public void cleanUpFollowingException(Exception e, Placement placement) {
        logger.warn("cleanUpFollowingException - called with exception: ", e);

        CommEngineClientHandler commEngineClientHandler = getClientHandler();

        if (commEngineClientHandler != null) {
            commEngineClientHandler.dismissPlacements(placement);
        }
    }

    @Override
    public boolean show(Placement placement, String html, SyncTiming priority) {

        logger.debug("show - called for placement = " + placement);

        if (!isInitialized()) {
            logger.warn("show - commEngineInitialized returned false; returning false");
            return false;
        }

        List<PlacementHandler> handlers = getItems();

        // try the handlers in reverse order
        Collections.reverse(handlers);

        for (final PlacementHandler handler : handlers) {

            DebugTrace.logCommEnginePre(placement.toString());

            boolean completed = handler.show(placement, html, priority);

            DebugTrace.logCommEnginePost(placement.toString(), completed);

            if (completed) {
                return true;
            }
        }

        logger.warn("show - no interface handled showing the message; returning false");
        return false;
    }

    /**
     * Checks readiness without starting initialization, since no activity is passed.
     */
    public boolean isInitialized() {

        return ensureInitialized(null);
    }

    /**
     * Set by createAndPushTestMessage and read by the client handler's debug-mode sync, whose
     * known-message filter edits it in place.
     */
    public static MessageResponse testResponse = null;

    /**
     * Builds a one-message test response for the placement and template URI and stores it in
     * testResponse. When the engine is ready it also pushes the response straight through the
     * client handler; otherwise the message waits for the next debug-mode sync. Restricted builds
     * refuse.
     */
    public boolean createAndPushTestMessage(Placement placement, String handlebarsUri, String extraParam, @Nullable Activity activity) {

        if (Evernote.isRestrictedBuild()) {
            logger.warn("createAndPushTestMessage - this method cannot be called on public builds");
            return false;
        }

        MessageContent messageContent = new MessageContent();
        messageContent.setTemplateUri(handlebarsUri);

        InAppMessage testInAppMessage = new InAppMessage();
        // A fresh key keeps the known-message filter from dropping a new test message as one the
        // engine already has.
        testInAppMessage.setKey(Evernote.generateUuid());
        testInAppMessage.setPriority(SyncTiming.IMMEDIATE);
        testInAppMessage.setPlacement(placement);
        testInAppMessage.setContent(messageContent);
        testInAppMessage.setOffline(false);
        testInAppMessage.setExpires(2000000000000l);
        MessageResponse testResponse = new MessageResponse();
        testResponse.addToMessages(testInAppMessage);
        Config config = new Config();
        config.setCooldownPeriodMillis(100l); // short cooldown period for test messages
        testResponse.setConfig(config);
        CommEngineManager.testResponse = testResponse;

        CommEngineManager commEngine = CommEngineManager.getInstance();
        // Returns false although the message is already stored in testResponse for the next sync.
        if (!commEngine.isInitialized()) {
            ToastUtils.showLongText("CommEngine is not yet initialized! Queued the test message for next sync.");
            return false;
        }

        try {
            CommEngineClientHandler commEngineClientHandler = getClientHandlerFor(activity);
            commEngineClientHandler.processTestResponse(testResponse);
        } catch (Exception e) {
            logger.error("createAndPushTestMessage - exception thrown:  ", e);
        }

        ToastUtils.showLongText("Injected message for placement = " + placement.name());

        return true;
    }

    /**
     * Lazily wraps the current WebView in a transport and binary protocol; the client is cached
     * until shutdown clears it.
     */
    protected EngineClient getCommEngineClient() {

        if (commEngineClient == null) {
            if (notProduction) {
                logger.debug("getCommEngineClient - initializing mCommEngineClient");
            }
            WebViewTransport webViewTransport = new WebViewTransport(webView);
            com.evernote.thrift.protocol.TBinaryProtocol protocol = new com.evernote.thrift.protocol.TBinaryProtocol(webViewTransport);
            commEngineClient = new EngineClient(protocol);
        }

        return commEngineClient;
    }

}

/*
 * Receives calls from the in-app messaging engine through the ClientHandler interface and turns
 * them into app actions. It shows and dismisses placements through CommEngineManager, syncs
 * messages with the server, fetches HTML, forwards analytics events and saves engine state.
 * showingPlacements holds the placements it believes are on screen. show adds to it only after the
 * manager reports success, and dismissMessage, dismissPlacements and onBackPressed remove from it.
 * UI work is posted to the main thread, while network work runs on an RxJava io scheduler or a
 * background thread.
 */
package app.comm;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.analytics.AnalyticsEvent;
import app.analytics.Config;
import app.analytics.MessageRequest;
import app.analytics.MessageResponse;
import app.analytics.Placement;
import app.analytics.ShowRequest;
import app.analytics.SyncTiming;
import app.http.HttpRequests;
import app.net.http.HttpClients;
import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.edam.communicationengine.clientv2.ClientHandler;
import com.evernote.thrift.TException;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ThreadUtils;
import logging2.TagLogger;
import okhttp3.Request;
import okhttp3.Response;
import io.reactivex.Single;
import io.reactivex.functions.BiConsumer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CommEngineClientHandler implements ClientHandler {

    protected static final TagLogger logger = TagLogger.forClass(CommEngineClientHandler.class);

    /**
     * Manager that renders and dismisses placements and receives server responses; show and
     * syncMessages skip their work when it is null.
     */
    protected CommEngineManager commEngine;
    /**
     * Placements this handler has seen shown and not yet dismissed; show ignores a placement
     * already here, and dismissMessage only acts on placements found here.
     */
    protected Set<Placement> showingPlacements = new HashSet<>();

    /**
     * Extra response logging is on whenever Evernote.isRestrictedBuild() is false.
     */
    private static final boolean debugLogging = !Evernote.isRestrictedBuild();

    public CommEngineClientHandler(CommEngineManager commEngine) {
        this.commEngine = commEngine;
    }

    /**
     * Answers a sync from the static test response instead of the server: it stamps the response
     * with the request's guid and drops every message whose key matches a known message in the
     * request. The shared response is edited in place, so removals carry into later calls.
     * Example: test messages with keys A, B, C and known keys B leave A, C.
     */
    private MessageResponse removeKnownMessages(final MessageRequest request) {

        CommEngineManager.testResponse.setMessageRequestGuid(request.getGuid());
        // for each message in the request
        for (int i = 0; i < request.getKnownMessages().size(); i++) {

            // remove the server message if it is included in the known messages
            for (int j = CommEngineManager.testResponse.getMessagesSize() - 1; j >= 0; j--) {

                if (CommEngineManager.testResponse.getMessages().get(j).getKey().equals(request.getKnownMessages().get(i).getKey())) {
                    CommEngineManager.testResponse.getMessages().remove(j);
                }
            }
        }

        return CommEngineManager.testResponse;
    }

    @WorkerThread
    @Override
    public void show(final ShowRequest request) throws TException {

        if (request == null) {
            logger.warn("show - called with null request; aborting");
            return;
        }

        final Placement placement = request.getPlacement();
        final SyncTiming priority = request.getPriority();
        final String html = request.getHtml();

        logger.debug("show - called with placement = " + placement + "; priority = " + priority);

        if (showingPlacements.contains(placement)) {
            logger.warn("show - already showing message for placement = " + placement + "; ignoring call to show");
            return;
        }

        // showing a message is UI work, so run it on the main thread
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (commEngine == null) {
                    logger.warn("show - mCommEngine is null; aborting!");
                    return;
                }
                // completed is true only when some registered PlacementHandler showed the
                // placement; on false the placement stays unmarked, so a later show can try again.
                boolean completed = commEngine.show(placement, html, priority);
                if (completed) {
                    showingPlacements.add(placement);
                } else {
                    logger.warn("show - call to commEngine.show() did not successfully show");
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void sendAnalyticsEvent(AnalyticsEvent analyticsEvent) throws TException {

        if (analyticsEvent == null) {
            logger.warn("sendAnalyticsEvent - called with null event; aborting");
            return;
        }

        logger.debug("sendAnalyticsEvent - called");

        Tracker.trackEvent(analyticsEvent.getCategory(), analyticsEvent.getAction(), analyticsEvent.getLabel());
    }

    @WorkerThread
    @Override
    public void syncMessages(final MessageRequest request) throws TException {

        logger.debug("getMessages - called from thread " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName());

        if (ServiceLocator.features().isAutomationBuild()) {
            logger.warn("getMessages - isAutomationBuild() returned true; aborting!");
            return;
        }

        if (request == null) {
            logger.warn("getMessages - request is null; aborting!");
            return;
        }

        Single.fromCallable(new Callable<MessageResponse>() {
            @Override
            public MessageResponse call() throws Exception {

                // if the test flag is set and we have a test message to inject then return that regardless of account
                if (CommEngineManager.isDebugMode() && CommEngineManager.testResponse != null) {
                    logger.debug("Overriding response using test message");
                    return removeKnownMessages(request);
                }

                // otherwise make the request
                AppAccountInfo accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();
                // Sends the request with the active account's auth token to the endpoint built
                // from the account's service URL; any exception thrown here reaches the subscriber
                // as throwable.
                return HashUtil.forUrl(accountInfo.getServiceUrl()).syncAndReceive(accountInfo.getAuthToken(), request);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BiConsumer<MessageResponse, Throwable>() {
            @Override
            public void accept(MessageResponse messageResponse, Throwable throwable) throws Exception {

                // In this BiConsumer subscription exactly one of the two arguments is non-null.
                if (throwable != null) {

                    logger.warn("getMessages failed", throwable);

                } else if (messageResponse != null) {

                    try {

                        if (debugLogging) {
                            logger.debug("getMessages - number of messages returned = " + messageResponse.getMessagesSize());
                            logger.debug("getMessages - messageResponse = " + messageResponse.toString());
                        }

                        // In debug mode even real server responses get a config with a 10 ms
                        // cooldown, so messages can reappear almost at once during testing.
                        if (CommEngineManager.isDebugMode()) {
                            logger.debug("In debug mode, keep cooldown period very low");
                            Config config = new Config();
                            config.setCooldownPeriodMillis(10l);
                            messageResponse.setConfig(config);
                        }

                        if (commEngine == null) {
                            logger.warn("getMessages - mCommEngine is null; skipping call to processServerResponse");
                            return;
                        }

                        // The manager forwards the response to the engine client only once it is
                        // initialized.
                        commEngine.processServerResponse(messageResponse);

                        logger.debug("getMessages - completed call to processServerResponse");
                    } catch (Exception e) {
                        // Catching here keeps processing errors from escaping the subscriber; they
                        // are only logged.
                        logger.error("getMessages - exception thrown processing messages:  ", e);
                    }
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void setAuthToken(final String authToken) throws TException {

        List<Activity> activities = ActivityTracker.getAllActivities();
        // With no tracked activities there is no UI to show the result, so the fetch is skipped.
        if (activities.isEmpty()) {
            logger.debug("fetchHtml - no active activities so app is likely backgrounded; aborting fetch");
            return;
        }

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ServiceLocator.features().isDebugBuild() && CommEngineManager.getInstance().isTestUri(authToken)) {
                        logger.debug("fetchHtml - uri, " + authToken + ", is a test URI; loading HTML from local file");
                        commEngine.getCommEngineClient().htmlFetched(authToken, CommEngineManager.getInstance().loadTestHtml(authToken));
                        return;
                    }

                    // build the request for the url
                    Request.Builder fetchHtmlRequestBuilder = HttpRequests.createBuilderForUrl(authToken);

                    // A blocking OkHttp call is acceptable here because this runs on a background
                    // thread.
                    Response response = HttpClients.getClient(false, false, true).newCall(fetchHtmlRequestBuilder.build()).execute();

                    // Only status 200 counts; on this path the response is closed because its body
                    // will never be read.
                    if (response == null || response.code() != 200) {
                        logger.warn("fetchHtml - response is null or non-200; aborting");
                        if (response != null) {
                            response.close();
                        }
                        return;
                    }

                    // OkHttp's string() reads the whole body and closes it.
                    String htmlContent = response.body().string();

                    if (TextUtils.isEmpty(htmlContent)) {
                        logger.error("fetchHtml - htmlContent is empty; aborting");
                        return;
                    }

                    // return the fetched html content
                    commEngine.getCommEngineClient().htmlFetched(authToken, htmlContent);

                } catch (Exception e) {
                    logger.error("fetchHtml - exception thrown: ", e);
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void dismissMessage(final Placement placement) throws TException {

        logger.debug("dismissMessage - called with placement = " + placement);


        // dismissing a message is UI work, so run it on the main thread
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (showingPlacements.contains(placement)) {
                    showingPlacements.remove(placement);
                    commEngine.dismissMessage(placement);
                } else {
                    logger.warn("dismissMessage - mShowingPlacementsSet does not have placement in it; not calling dismissMessage!");
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void saveState(byte[] state) throws TException {

        EngineStateStore.saveState(state);
    }

    @WorkerThread
    @Override
    public void sendMessages(List<Placement> placements) throws TException {

        try {
            commEngine.placementsAvailable(new HashSet<Placement>(placements));
        } catch (Exception e) {
            logger.warn("placementsAvailable - exception thrown: ", e);
        }
    }

    // whether a message is currently being shown for the given placement
    public boolean isShowingPlacement(Placement fullscreen) {

        return this.showingPlacements.contains(fullscreen);
    }

    /**
     * Returns true when a fullscreen message is marked as showing. It queues that message's
     * dismissal on the main thread and tells the engine client it was dismissed, so the caller can
     * consume the back press. Otherwise, or if either step throws, it returns false.
     */
    public boolean onBackPressed() {

        if (showingPlacements.contains(Placement.FULLSCREEN)) {
            try {
                dismissMessage(Placement.FULLSCREEN);
                commEngine.placementWasDismissed(Placement.FULLSCREEN);
                return true;
            } catch (Exception e) {
                logger.warn("onBackPressed - exception thrown: ", e);
            }
        }

        return false;
    }

    /**
     * Pushes a response straight to the manager, bypassing the sync path and the known-message
     * filter.
     */
    public void processTestResponse(MessageResponse testResponse) {
        commEngine.processServerResponse(testResponse);
    }

    @WorkerThread
    @Override
    public void log(String message) throws TException {
        // Engine log lines are only written at debug level.
        logger.debug("log - called with message = " + message);
    }

    /**
     * Forgets the given placements without asking the manager to dismiss anything; it updates the
     * set on the calling thread.
     */
    public void dismissPlacements(Placement... placements) {

        if (placements == null) {
            return;
        }

        for (Placement placement : placements) {
            showingPlacements.remove(placement);
        }
    }

}

/*
 * Fetches marketing promotions and promotion cards from the account's service, records which
 * promotions the user has seen, and drives the state of the promotion message card. The card
 * refresh copies reply fields into the ClientSession singleton. updatePromotionCardState and
 * updatePromotionCardShown then read that singleton's user name and user id to force the card
 * shown or block it, the first of these possibly after an asynchronous update check. In promotion
 * lists, entries that link to an app update are pulled out and put back only if the update check
 * reports an update. Marking promotions shown runs on a background thread and queues a sync task
 * when the server call yields null.
 */
package promotion;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.ClientSession;
import com.evernote.client.ClientVersionChecker;
import com.evernote.client.EvernoteService;
import com.evernote.client.AuthSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageCards;
import com.evernote.sync.PromotionsShownSyncTask;
import com.evernote.sync.SyncTaskManager;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.CollectionUtils;
import com.evernote.util.HttpHelper;
import com.evernote.util.ChannelUpdater;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

import app.net.endpoints.EndpointUrls;

import app.net.http.UserAgentInterceptor;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import account3.IdentityType;
import account3.LocationType;

import api.auth.MarketingPromotionCardOrListReturn;
import api.auth.MarketingPromotionCardRequest;
import api.auth.MarketingPromotionListRequest;

import api.rpc.Promotion;

import logging2.TagLogger;

import deeplink.DeepLinkHandler;

public class PromotionUtils {
    /**
     * Single logger tagged with the simple class name, shared by every static method here.
     */
    protected static final TagLogger LOG = TagLogger.forTag(PromotionUtils.class.getSimpleName());

    /**
     * Receives the outcome of promotionsShownAsync. It is held only through a weak reference, so
     * the caller must keep its own strong reference for it to be invoked.
     */
    public interface PromotionsShownCallback {
        void onSuccess(List<Promotion> promotionsReturned);
        void onFailure();
    }


    /**
     * Fired when the update check started by extractInvalidPromotions ends, whether it reports a
     * result or fails. When no promotion is removed, no check starts and this is not invoked.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Package-visible entry that blocks the card; the update-check callback uses it for both the
     * no-update and failure outcomes.
     */
    static void dismissPromotionCard() {
        blockPromotionCard();
    }

    /**
     * Reinserts entries removed by extractInvalidPromotions at their original positions.
     * SparseArray iterates keys in ascending order, so the lowest index goes back first:
     * [A,U1,B,U2] reduced to [A,B] with keys 1 and 3 becomes [A,U1,B] and then [A,U1,B,U2]. An
     * index equal to the current size appends; a larger index is skipped.
     */
    private static void restoreRemovedPromotions(SparseArray<MarketingPromotionCardOrListReturn> removedPromotions, List<MarketingPromotionCardOrListReturn> promotions) {
        if (removedPromotions != null && promotions != null) {
            for (int i = 0; i < removedPromotions.size(); i++) {

                //Get the original promotion index
                int index = removedPromotions.keyAt(i);

                //Sanity check on the index
                if (index >= 0 && index <= promotions.size()) {
                    //Grab the promotion at that index before its removal from the original array
                    MarketingPromotionCardOrListReturn mPromotion = removedPromotions.valueAt(i);

                    //Sanity check on the promotion
                    if (mPromotion != null) {
                        // add shifts later elements right, which is why insertion has to run in
                        // ascending key order.
                        promotions.add(index, mPromotion);
                    }
                }

            }
        }
    }

    /**
     * Requests card promotions for the given location type through the user-store V4 call. A null
     * or empty reply returns null, and so does any exception, which is printed and swallowed, so
     * callers cannot tell no promotions from failure.
     */
    public static List<MarketingPromotionCardOrListReturn> fetchPromotionsByCard(Account2 account, LocationType session) {
        List<MarketingPromotionCardOrListReturn> promotions;

        try {
            LOG.debug("fetchPromotionsByCardV4");

            //Customize request body
            MarketingPromotionCardRequest body = new MarketingPromotionCardRequest();
            body.setDeviceIdentifier(AppHelper.getAndroidId());
            body.setUserAgent(UserAgentInterceptor.getDefaultUserAgent());
            // Same version literal sent by refreshAndSaveMarketingCard and
            // refreshAndSaveMarketingPromotionList.
            body.setVersion("2.82");
            body.setAppType(IdentityType.SCANNER);
            body.setLocationType(session);

            String url = EndpointUrls.getBaseUrl();
            String auth = "";
            //Without a ready account the base url and an empty auth token are used
            if (account.isSyncReady()) {
                url = account.getAccountInfo().getServiceUrl();
                auth = account.getSessionClient().getAuthenticationToken();
            }
            body.setAuthToken(auth);

            // A fresh user-store client is built for each call against the chosen url, with the
            // temp directory passed as its file location.
            promotions = HashUtil.createUserStoreClient(url, new File(ServiceLocator.file().getTempDirectory())).getMarketingPromotionCardV4(body);
            if (promotions == null || promotions.size() == 0) {
                LOG.debug("fetchPromotionsByCardV4 data is null");
                return null;
            }
            return promotions;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gets a list of the current status for the given promotion list
     *
     * @param promotionIds list of the promotion IDs to retrieve the status for
     * @return list of the promotions requested or null if there was an error
     */
    @Nullable
    public static List<Promotion> getPromotionStatusSynchronous(Account2 account, List<String> promotionIds) {
        // The session call below blocks on the network, so calling this from the main thread is
        // rejected.
        AppHelper.assertNotMainThread();

        if (CollectionUtils.isEmptyCollection(promotionIds)) {
            LOG.warn("getPromotionStatusSynchronous - promotionsIds list is empty; returning null");
            return null;
        }
        // Proceeds only when the account is non-null and isInvalidated() returns true;
        // markPromotionsShownSynchronous uses the same guard.
        if (account == null || !(account.isInvalidated())) {
            LOG.warn("getPromotionStatusSynchronous - accountInfo is null; returning null");
            return null;
        }

        try {
            // Both catch branches log and fall through to the null return; a UserInfo exception
            // also logs its error code name.
            return EvernoteService.getSession2(Evernote.getAppContext(),
                    account.getAccountInfo()).getPromotionStatus(promotionIds);

        } catch (UserInfo e) {
            LOG.error("getPromotionStatusSynchronous - EDAMSystemException thrown: ", e);
            LOG.error("getPromotionStatusSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode().name());

        } catch (Exception e) {
            LOG.error("getPromotionStatusSynchronous - exception thrown: ", e);
        }

        return null;
    }

    /**
     * Each key getter returns a new mutable ArrayList holding an android key and a shared key, so
     * callers may modify the result without affecting later calls.
     */
    public static List<String> getTargetUpsellKeys() {
        return new ArrayList<>( Arrays.asList( new String[]{ "targetupsell_android", "targetupsell_shared" } ));
    }

    public static List<String> getTierDisplayKeys() {
        return new ArrayList<>( Arrays.asList( new String[]{ "tierdisplay_android", "tierdisplay_shared" } ));
    }

    public static List<String> getTierSelectionKeys() {
        return new ArrayList<>( Arrays.asList( new String[]{ "tierselection_android", "tierselection_shared" } ));
    }

    /**
     * Acts only when the user name stored in ClientSession (from the card reply's "Url" field) is
     * an update link. It then checks for an update asynchronously, forcing the card shown if one
     * exists and blocking it otherwise. Cards that are not update links are handled by
     * updatePromotionCardShown.
     */
    private static void updatePromotionCardState(final Account2 account) {
        if (ClientSession.getInstance() != null) {
            if (DeepLinkHandler.isUpdateLink(ClientSession.getInstance().getUserName())) {
                ChannelUpdater.checkForUpdateWithCallback(Evernote.getAppContext(), new ChannelUpdater.ChannelUpdateCallback() {
                    @Override
                    public void onResult(boolean hasUpdate) {
                        if (hasUpdate) {
                            forceShownPromotionCard(account);
                        } else {
                            dismissPromotionCard();
                        }
                    }

                    @Override
                    public void onFailure() {
                        dismissPromotionCard();
                    }
                });
            }
        }
    }

    /**
     * Removes the promotions that link to an app update and puts them back if an update is available.
     *
     * @param promotions List of the promotions to process
     * @param callback Fires when all pending asynchronous operations are complete
     */
    private static void extractInvalidPromotions(final List<MarketingPromotionCardOrListReturn> promotions, final CompletionCallback callback) {
        if (promotions != null && promotions.size() != 0) {

            final SparseArray<MarketingPromotionCardOrListReturn> invalidPromotions = new SparseArray<>();

            // Removed promotions are keyed by their original position so they can be restored in order
            for (int i = 0, originalIndex = 0; i < promotions.size(); originalIndex++) {
                // i advances only when an element is kept, because removing shifts the next
                // element into slot i, while originalIndex advances on every pass. For [A,U1,B]: A
                // kept (i=1, originalIndex=1); U1 stored under key 1 and removed (i stays 1,
                // originalIndex=2); B now at i=1 is kept.
                MarketingPromotionCardOrListReturn promotion = promotions.get(i);
                if (promotion != null && DeepLinkHandler.isUpdateLink(promotion.getUrl())) {
                    invalidPromotions.put(originalIndex, promotion);
                    // remove(Object) drops the first element equal to this promotion.
                    promotions.remove(promotion);
                } else {
                    i++;
                }
            }

            // The check is asynchronous, so the caller has already received the list without these
            // entries, and it is mutated later on the callback's thread.
            if (invalidPromotions.size() > 0) {
                ChannelUpdater.checkForUpdateWithCallback(Evernote.getAppContext(), new ChannelUpdater.ChannelUpdateCallback() {
                    @Override
                    public void onResult(boolean hasUpdate) {
                        if (hasUpdate) {
                            restoreRemovedPromotions(invalidPromotions, promotions);
                        }

                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes BLOCKED and refreshes only when the state differs, avoiding a redundant card refresh.
     */
    private static void blockPromotionCard() {
        if (MessageManager.getInstance2().getState(MessageCards.MessageCard.PROMOTION_CARD) != MessageCards.CardState.BLOCKED) {
            MessageManager.getInstance2().setState(MessageCards.MessageCard.PROMOTION_CARD, MessageCards.CardState.BLOCKED);
            MessageManager.getInstance2().refreshCards();
        }
    }

    /**
     * Never returns null. A null or empty list gives an empty map, and for duplicate ids the last
     * promotion wins.
     */
    @NonNull
    public static Map<String, Promotion> mapPromotionsById(List<Promotion> promotions) {
        Map<String, Promotion> promotionMap = new HashMap<>();
        if (promotions != null && !promotions.isEmpty()) {
            for (Promotion promotion : promotions) {
                promotionMap.put(promotion.getPromotionId(), promotion);
            }
        }
        return promotionMap;
    }
    /**
     * Fire-and-forget form with no callback; a failed call still enqueues the sync task.
     */
    public static void promotionShown(Account2 account, String promotionId) {
        promotionsShownAsync(account, Collections.singletonList(promotionId), null);
    }


    public static void promotionsShownAsync(final Account2 account, final List<String> promotionsIds, PromotionsShownCallback callback) {

        // The weak reference lets the callback's owner be collected while the thread runs; if it
        // is gone by then, the outcome is dropped without notice.
        final WeakReference<PromotionsShownCallback> callbackRef = new WeakReference<>(callback);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new background thread, so the callback below is also invoked off the
                // main thread.
                List<Promotion> result = markPromotionsShownSynchronous(account, promotionsIds);

                if (result == null) {
                    LOG.error("promotionsShown() - promotionsShown API call failed, creating SyncTask");

                    // On failure the ids are stored in a JSON payload for a
                    // PromotionsShownSyncTask and handed to SyncTaskManager.
                    PromotionsShownSyncTask task = new PromotionsShownSyncTask(
                            PromotionsShownSyncTask.constructJSON(new JSONObject(), promotionsIds, account));
                    SyncTaskManager.enqueue(task);
                }

                PromotionsShownCallback cb = callbackRef.get();

                if (cb != null) {
                    if (result != null) {
                        cb.onSuccess(result);
                    } else {
                        cb.onFailure();
                    }
                }
            }
        }).start();
    }

    /**
     * Blocking call that returns the server's promotions for the given ids, or null for a missing
     * account, empty ids or any failure. It checks the account before the ids, the reverse order
     * of getPromotionStatusSynchronous.
     */
    public static List<Promotion> markPromotionsShownSynchronous(final Account2 account, final List<String> promotionsIds) {
        AppHelper.assertNotMainThread();

        if (account == null || !(account.isInvalidated())) {
            LOG.warn("promotionsShownSynchronous - accountInfo is null; returning null");
            return null;
        }

        if (CollectionUtils.isEmptyCollection(promotionsIds)) {
            LOG.warn("promotionsShownSynchronous - promotionsIds list is empty; returning null");
            return null;
        }

        try {
            List<Promotion> result = null;

            // A test preference forces the failure path, which exercises the sync-task fallback in
            // promotionsShownAsync.
            if (PrefKeys.TestPrefKeys.alwaysFailPromotionsShown.getValue()) {
                throw new Exception("Deliberately failing promotions shown.");
            }

            result = EvernoteService.getSession2(Evernote.getAppContext(),
                    account.getAccountInfo()).promotionsShown(promotionsIds);

            return result;

        } catch (UserInfo e) {
            LOG.error("promotionsShownSynchronous - EDAMSystemException thrown: ", e);
            LOG.error("promotionsShownSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode().name());
            SystemUtils.reportException(e);

        } catch (Throwable e) {
            LOG.error("promotionsShownSynchronous - exception thrown: ", e);
            SystemUtils.reportException(e);
        }

        return null;
    }

    /**
     * Posts the device id and auth token as a form to the service's action endpoint and copies
     * fields of the JSON reply into the AuthSession singleton. It returns false when marketing is
     * unavailable, the service url is empty, or the request fails or yields null, and true
     * otherwise.
     */
    public static boolean refreshAndSaveMarketingInfo(Account2 account) {
        if (!account.getAccountInfo().isMarketingAvailable()) {
            return false;
        }

        LOG.debug("refreshAndSaveMarketingInfo");

        if (TextUtils.isEmpty(account.getAccountInfo().getServiceUrl())) {
            return false;
        }

        Request.Builder builder = HttpHelper.createLocalizedRequestBuilder(account.getAccountInfo().getServiceUrl() + "/GoldFishInterface.action?getMarketingPromotionActivityEntry=true");
        FormBody.Builder requestBuilder = new FormBody.Builder();
        requestBuilder.add("deviceIdentifier", AppHelper.getAndroidId());

        try {
            // If the token lookup throws, the failure is printed and the form is sent without an
            // "auth" field.
            requestBuilder.add("auth", account.getSessionClient().getAuthenticationToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.post(requestBuilder.build());

        JSONObject mJSONObject = null;
        try {
            mJSONObject = HttpHelper.requestJson(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            Tracker.trackEvent("list_miss", "list_miss_request", "goldfish_miss_event");
            LOG.error("get marketing Info data error");
        }
        if (mJSONObject == null) {
            return false;
        }

        // optBoolean and optString give false and the empty string for missing keys, so absent
        // fields overwrite the session values with those defaults.
        AuthSession session = AuthSession.getInstance();
        session.setLoggedIn(mJSONObject.optBoolean("IsShow"));
        session.setUseSandbox(mJSONObject.optBoolean("IsShowNew"));
        session.setAuthToken(mJSONObject.optString("Text"));
        session.setWebApiUrl(mJSONObject.optString("PicUrl"));
        session.setNoteStoreUrl(mJSONObject.optString("PicX2Url"));
        session.setUserStoreUrl(mJSONObject.optString("EntryEvent"));

        return true;
    }

    /**
     * Posts device id, user agent, auth token and version, and on a reply copies its fields into
     * ClientSession. The card-state updates run whether or not the request succeeded, using
     * whatever ClientSession then holds.
     */
    public static boolean refreshAndSaveMarketingCard(Account2 account) {

        if (!account.getAccountInfo().isMarketingAvailable()) {
            return false;
        }

        LOG.debug("refreshAndSaveMarketingCard");

        if (TextUtils.isEmpty(account.getAccountInfo().getServiceUrl())) {
            return false;
        }
        Request.Builder builder = HttpHelper.createLocalizedRequestBuilder(account.getAccountInfo().getServiceUrl() + "/GoldFishInterface.action?getMarketingPromotionCardV2=true");

        FormBody.Builder requestBuilder = new FormBody.Builder();
        requestBuilder.add("deviceIdentifier", AppHelper.getAndroidId());
        requestBuilder.add("userAgent", UserAgentInterceptor.getDefaultUserAgent());

        JSONObject mJSONObject = null;
        try {
            // The token lookup sits inside the try, so a token failure skips the request entirely,
            // unlike refreshAndSaveMarketingInfo. The catch sorts failures into three tracked
            // events: version, request and token.
            requestBuilder.add("auth", account.getSessionClient().getAuthenticationToken());
            requestBuilder.add("version", "2.82");
            builder.post(requestBuilder.build());
            mJSONObject = HttpHelper.requestJson(builder.build());
        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof PackageManager.NameNotFoundException) {
                //Log error packageVersionNotFound
                Tracker.trackEvent("card_miss", "card_miss_version", "goldfish_miss_event");
                e.printStackTrace();
                LOG.error("refreshAndSaveMarketingCard PackageManager NameNotFoundException" + e);
            } else if (e instanceof TTransportException || e instanceof IOException || e instanceof JSONException) {
                //Log error request
                Tracker.trackEvent("card_miss", "card_miss_request", "goldfish_miss_event");
                LOG.error("get marketingCard data error");
            } else {
                e.printStackTrace();
                //Log error globalTokenNotFound/GetMarketingCardException
                Tracker.trackEvent("card_miss", "card_miss_token", "goldfish_miss_event");
                LOG.error("refreshAndSaveMarketingCard authenticationToken error " + e);
            }
        }

        if (mJSONObject != null) {
            ClientSession session = ClientSession.getInstance();
            // optInt gives 0 when "Pid" is missing, which makes the final check return false.
            session.setUserId(mJSONObject.optInt("Pid"));
            session.setWebUrl(mJSONObject.optString("BackgroundColor"));
            session.setAuthToken(mJSONObject.optString("dueDate"));
            session.setShardId(mJSONObject.optString("PicUrl"));
            session.setServiceUrl(mJSONObject.optString("PicX2Url"));
            session.setUserName(mJSONObject.optString("Url"));
            session.setNoteStoreUrl(mJSONObject.optString("EventLabel"));
        }

        updatePromotionCardState(account);
        updatePromotionCardShown(account);

        // The result comes from ClientSession state, so a user id left by an earlier successful
        // reply yields true even when this request failed.
        return ClientSession.getInstance().getUserId() != 0;
    }

    /**
     * Synchronous user-store fetch whose exceptions propagate to the caller; an empty or null
     * reply returns null. Update-link entries may be missing from the returned list and are
     * reinserted later, before the callback fires, only if an update is found.
     */
    public static List<MarketingPromotionCardOrListReturn> refreshAndSaveMarketingPromotionList(Account2 account, CompletionCallback callback) throws ClientVersionChecker.UnsupportedClientVersionException, AccountLimitsException, UserInfo, AuthInfo, TException {
        LOG.debug("refreshAndSaveMarketingPromotionList");

        //Customize request body
        MarketingPromotionListRequest body = new MarketingPromotionListRequest();
        body.setAuthToken(account.getSessionClient().getAuthenticationToken());
        body.setDeviceIdentifier(AppHelper.getAndroidId());
        body.setUserAgent(UserAgentInterceptor.getDefaultUserAgent());
        body.setVersion("2.82");

        List<MarketingPromotionCardOrListReturn> promotions = (account.getSessionClient().getUserStoreClient()).getMarketingPromotionActivityListV2(body);

        if (promotions == null || promotions.size() == 0) {
            return null;
        }


        // Mutates the list in place, so the returned reference is the same list that the update
        // callback may later restore into.
        extractInvalidPromotions(promotions, callback);

        return promotions;
    }

    /**
     * Forces the card shown when the stored link is not an update link and the stored user id is
     * not in the clicked-ids preference. Unlike forceShownPromotionCard, it sets the state and
     * refreshes without comparing against the current state.
     */
    private static void updatePromotionCardShown(Account2 account) {
        if (ClientSession.getInstance() != null && !DeepLinkHandler.isUpdateLink(ClientSession.getInstance().getUserName()) && account != null
                && !PrefKeys.promoClickedIdsTable.getValue().contains(ClientSession.getInstance().getUserId())) {
            MessageManager.getInstance2().setState(MessageCards.MessageCard.PROMOTION_CARD, MessageCards.CardState.FORCE_SHOWN);
            MessageManager.getInstance2().refreshCards();
        }
    }

    /**
     * Reached from the update-check callback. It skips promotions already clicked, and changes and
     * refreshes the card only when it is not already FORCE_SHOWN, so repeated results cause no
     * extra refresh.
     */
    private static void forceShownPromotionCard(Account2 account) {
        if (account != null && !PrefKeys.promoClickedIdsTable.getValue().contains(ClientSession.getInstance().getUserId())) {
            if (MessageManager.getInstance2().getState(MessageCards.MessageCard.PROMOTION_CARD) != MessageCards.CardState.FORCE_SHOWN) {
                MessageManager.getInstance2().setState(MessageCards.MessageCard.PROMOTION_CARD, MessageCards.CardState.FORCE_SHOWN);
                MessageManager.getInstance2().refreshCards();
            }
        }
    }
}

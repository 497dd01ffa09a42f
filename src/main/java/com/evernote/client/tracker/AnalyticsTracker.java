/*
 * Sends analytics events by delegating to Tracker and decides whether events should also go to
 * Google Analytics. isWriteEventsEnabled keeps the flag and its expiry time in preferences. Once
 * the injected Clock passes that time, it sets a new expiry a random offset ahead, gets the flag
 * from the account's session client or a remote config lookup, and stores it.
 */
package com.evernote.client.tracker;

import androidx.annotation.NonNull;

import com.evernote.PrefKeys;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.BootstrapManager;

import app.core.Clock;
import result.AccountLimitsException;
import result.UserInfo;
import app.net.http.HttpClients;
import io.reactivex.Single;
import api.rpc.ConfigValuesRequest;
import api.rpc.UserStoreClient;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;

public class AnalyticsTracker implements EventTracker {

    private final Random random;

    private final Clock config;

    public AnalyticsTracker(Random random,
                            Clock config) {
        this.random = random;
        this.config = config;
    }

    /**
     * Blocks until the first bootstrap profile is available, then queries that profile's service
     * host at /utility for one config key. The flag defaults to true when the returned JSON lacks
     * the key; Thrift, network and JSON failures propagate to the caller.
     */
    private boolean fetchWriteEventsFlag() throws TException, AccountLimitsException, UserInfo, JSONException {
        String url = "https://" + BootstrapManager.getInstance().getProfilesObservable().firstOrError().blockingGet().getSettings().getServiceHost() + "/utility";
        UserStoreClient userStore = HashUtil.createUserStoreClient(url, HttpClients.getDefaultUserAgent());
        ConfigValuesRequest cvr = new ConfigValuesRequest();
        cvr.addToKeys("en.clients.writeEventsToGoogleAnalytics");
        String json = userStore.getConfigValuesAsJSON(null, cvr);
        return new JSONObject(json).optBoolean("en.clients.writeEventsToGoogleAnalytics", true);
    }

    @Override
    public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        // Events sent without an explicit value carry 0.
        AnalyticsTracker.this.trackEventWithValue(category, action, label, 0);
    }

    @Override
    public Single<Boolean> isWriteEventsEnabled(@NonNull final Account2 account) {
        // Nothing runs until subscription; subscribeOn puts the preference access and any network
        // call on the io scheduler, and exceptions thrown in call() reach the subscriber as
        // errors.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final PrefKeys.LongPref checkedTimestamp = PrefKeys.writeEventsToGaCheckedTimestamp;
                if (checkedTimestamp.getValue() < config.now()) {
                    // next check happens at a random moment within the coming day
                    long duration = TimeUnit.DAYS.toMillis(1);
                    // nextInt(10_000) spans 0..9999, so the offset runs from 0 to just under a
                    // day; for example 5000 gives 0.5 × 86,400,000 = 43,200,000 ms. The expiry is
                    // stored before the lookup, so a failed lookup still waits until then before
                    // trying again.
                    long offset = (long) (random.nextInt(10_000) / 10_000.0 * duration);
                    checkedTimestamp.setValue(config.now() + offset);

                    final boolean checkedResult;
                    if (account.isInvalidated()) {
                        checkedResult = account.getSessionClient().isWriteEventsToGoogleAnalyticsEnabled();
                    } else {
                        checkedResult = fetchWriteEventsFlag();
                    }
                    PrefKeys.writeEventsToGaEnabled.setValue(checkedResult);
                    return checkedResult;
                } else {
                    return PrefKeys.writeEventsToGaEnabled.getValue();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public void trackEventWithValue(@NonNull String category, @NonNull String action, @NonNull String label, long value) {
        Tracker.trackEventWithValue(category, action, label, value);
    }

    @Override
    public void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        Tracker.trackEvent(category, action, label);
    }
}

package com.evernote.engine.oem;

import android.app.Activity;
import android.content.Context;

import io.reactivex.Maybe;
import io.reactivex.Single;

import logging2.TagLogger;

/**
 * Stand-in for the OEM partner promotion engine: the partner service that sends its responses is not
 * part of this program, so no response is ever cached, none is shown and no native promotion is
 * blocked. It keeps the calls that the landing, messages and settings screens make.
 */
public class JalriDexController {

    private static final TagLogger LOGGER = TagLogger.forClass(JalriDexController.class);

    private static JalriDexController instance;

    public static synchronized JalriDexController getInstance() {
        if (instance == null) {
            instance = new JalriDexController();
        }
        return instance;
    }

    public boolean hasCachedResponse() {
        return false;
    }

    public void showMostRecentResponse(Activity activity, String caller) {
        LOGGER.debug("showMostRecentResponse - no partner response to show, caller = " + caller);
    }

    public void cleanUpCachedResponses(boolean loggedIn) {
    }

    public void wipeState() {
    }

    public boolean isBlockingNative() {
        return false;
    }

    public boolean isNativePromoBlocked() {
        return false;
    }

    public boolean shutdown() {
        return true;
    }

    /**
     * No partner asks for a longer landing screen.
     */
    public boolean shouldExtendLanding(Context context) {
        return false;
    }

    /**
     * No partner configuration is fetched, so none is ever ready.
     */
    public Single<Boolean> fetchPartnerConfig(Context context, String caller, boolean force) {
        LOGGER.debug("fetchPartnerConfig - no partner service, caller = " + caller);
        return Single.just(false);
    }

    /**
     * No partner status is known: completes without a result.
     */
    public Maybe<Boolean> fetchPartnerStatus(Context context) {
        return Maybe.empty();
    }
}

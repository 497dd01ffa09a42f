package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.landing.PromoEducationActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logger.ReleaseType;
import logging2.TagLogger;

/**
 * Promotion activation: the promo preferences, the server check of the promos that match this
 * device, and the activation run for PromoEducationActivity, whose status dialog reads
 * statusTitle and statusMessage. One instance is kept across configuration changes and
 * re-attached to the new activity.
 */
public class DebugConfig {

    protected static final TagLogger LOG = TagLogger.forClass(DebugConfig.class);

    /** Verbose promo logging: on in every build but the public one. */
    public static final boolean DEBUG = ReleaseType.CURRENT != ReleaseType.PUBLIC;

    /** Logging of session requests; follows DEBUG. */
    public static boolean debugLogging = DEBUG;

    /** Dialog ids of PromoEducationActivity: the status dialog and the progress dialog. */
    private static final int DIALOG_STATUS = 827;
    private static final int DIALOG_PROGRESS = 828;

    private static final String LAST_SERVER_CHECK_KEY = "PROMO_CODE_LAST_SERVER_CHECKED";
    private static final long SERVER_CHECK_INTERVAL = TimeUnit.DAYS.toMillis(1);

    public String statusTitle;
    public String statusMessage;

    private WeakReference<PromoEducationActivity> activityRef = new WeakReference<>(null);

    /** Promo state: device id, preload flag, and per promo its verified, used and hidden flags. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("promo_prefs", Context.MODE_PRIVATE);
    }

    /** The promo list last received (CACHED_PROMOS). */
    public static SharedPreferences getCachePreferences(Context context) {
        return context.getSharedPreferences("promo_cache_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Whether Plus features are turned on for testing. No setting turns it on, so it is always
     * false.
     */
    public static boolean isDebugPlusEnabled(Context context) {
        return false;
    }

    private static String activatedKey(PromoManager.PromoInfo promo) {
        return "PROMO_ACTIVATED_" + promo.getKey();
    }

    public static boolean isAlreadyActivated(@NonNull PromoManager.PromoInfo promo) {
        return getPreferences(Evernote.getAppContext()).getBoolean(activatedKey(promo), false);
    }

    /** Records the activation and marks the promo used, so it is not offered again. */
    public static void markActivated(@NonNull PromoManager.PromoInfo promo) {
        getPreferences(Evernote.getAppContext()).edit().putBoolean(activatedKey(promo), true).apply();
        promo.markUsed();
    }

    /**
     * Tracks a step of the promotion screen, labelled with the promo's prefix. With onlyOnce the
     * event is sent the first time only for each promo.
     */
    public static void trackPromoEvent(@NonNull PromoManager.PromoInfo promo, String action, boolean onlyOnce) {
        if (onlyOnce) {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());
            String key = "PROMO_TRACKED_" + action + "_" + promo.getKey();
            if (prefs.getBoolean(key, false)) {
                return;
            }
            prefs.edit().putBoolean(key, true).apply();
        }
        Tracker.trackEvent("promotion", action, promo.prefix);
    }

    /** Opens the promotion screen for the promo. */
    public static void activatePromo(@NonNull Activity activity, @NonNull PromoManager.PromoInfo promo) {
        Intent intent = new Intent(activity, PromoEducationActivity.class);
        intent.putExtra("promo_prefix", promo.prefix);
        activity.startActivity(intent);
    }

    /**
     * Asks the service about every promo that matches this device and stores the answer: a
     * verified promo can then be offered, a refused one is not. Runs at most once a day unless
     * forced; a promo whose check must be retried keeps its state. Call off the main thread.
     */
    public void fetchFlags(@Nullable Account2 account, @NonNull Context context, boolean force) {
        if (account == null || !account.isInvalidated()) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        long lastCheck = prefs.getLong(LAST_SERVER_CHECK_KEY, 0L);
        if (!force && System.currentTimeMillis() - lastCheck < SERVER_CHECK_INTERVAL) {
            if (DEBUG) {
                LOG.debug("fetchFlags - checked recently, skipping");
            }
            return;
        }

        PromoManager promoManager = PromoManager.getInstance(context);
        PromoManager.fetchPreloadFlag(force);
        List<PromoManager.PromoInfo> promos = promoManager.getMatchingPromos();
        for (PromoManager.PromoInfo promo : promos) {
            PromoManager.ActivationResponse response = promoManager.checkPromo(promo);
            if (DEBUG) {
                LOG.debug("fetchFlags - " + promo + " -> " + response);
            }
            switch (response) {
                case Eligible:
                    promo.save(true);
                    break;
                case Invalid:
                case Ineligible:
                case InUse:
                    promo.save(false);
                    break;
                default:
                    // Retry and Activated leave the stored state as it is.
                    break;
            }
        }
        promoManager.clearCache();
        prefs.edit().putLong(LAST_SERVER_CHECK_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * Drops what is kept about promos for this device and, for a signed-in account, checks them
     * again with the service. Call off the main thread.
     */
    public void clearAccountData(@NonNull Context context, @Nullable AppAccountInfo accountInfo, boolean force) {
        getCachePreferences(context).edit().clear().apply();
        PromoManager.clearInstance();
        if (accountInfo != null) {
            fetchFlags(ServiceLocator.accountManager().getActiveOrDefault(), context, force);
        }
    }

    /** Binds the helper to the activity that shows its dialogs (again after a configuration change). */
    public void attach(@NonNull PromoEducationActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Handles the activation of the promo. Without a response (no activation page), it activates
     * with the service in the background behind the progress dialog first. Success is handed to
     * onPromoActivated; any other answer is shown in the status dialog.
     */
    public void processActivation(@NonNull PromoEducationActivity activity, @NonNull final PromoManager.PromoInfo promo,
                                  @Nullable PromoManager.ActivationResponse response) {
        attach(activity);
        if (response != null) {
            showResult(promo, response);
            return;
        }

        activity.showDialog(DIALOG_PROGRESS);
        final Context appContext = activity.getApplicationContext();
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final PromoManager.ActivationResponse result = PromoManager.getInstance(appContext).activatePromo(promo);
                PromoEducationActivity current = activityRef.get();
                if (current == null) {
                    return;
                }
                current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromoEducationActivity target = activityRef.get();
                        if (target == null || target.isFinishing() || target.isActivityDestroyed()) {
                            return;
                        }
                        try {
                            target.removeDialog(DIALOG_PROGRESS);
                        } catch (Exception ignored) {
                        }
                        showResult(promo, result);
                    }
                });
            }
        });
    }

    private void showResult(PromoManager.PromoInfo promo, PromoManager.ActivationResponse response) {
        PromoEducationActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
            return;
        }
        if (DEBUG) {
            LOG.debug("processActivation - response " + response);
        }
        if (response == PromoManager.ActivationResponse.Activated) {
            activity.onPromoActivated(activity.getAccount().getAccountInfo());
            return;
        }

        int message;
        switch (response) {
            case Ineligible:
                message = promo.hasPoints() ? R.string.insufficient_points_error_body : R.string.promo_error_ineligible;
                break;
            case InUse:
                message = R.string.promo_error_in_use;
                break;
            case Invalid:
                message = R.string.promo_error_invalid;
                break;
            default:
                message = R.string.promo_error_retry;
                break;
        }
        statusTitle = activity.getString(R.string.promo_error_title);
        statusMessage = activity.getString(message);
        activity.removeDialog(DIALOG_STATUS);
        activity.showDialog(DIALOG_STATUS);
    }
}

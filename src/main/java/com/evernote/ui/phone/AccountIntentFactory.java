package com.evernote.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.DimensionUtil;
import com.evernote.util.PreferenceUtils;

import account2.ServiceLevel;

/**
 * Intents to the account's upgrade screen, the upgrade tracking values kept in the default
 * preferences, and dp conversions for the screens that open them.
 */
public final class AccountIntentFactory {

    private AccountIntentFactory() {
    }

    /**
     * The tier screen in selection mode, opened on startIn (null: the screen's own start), with
     * the offer code that tells where the upgrade started.
     */
    public static Intent createIntent(Account2 account, Context context, @Nullable ServiceLevel startIn, String offerCode) {
        return NewTierCarouselActivity.newIntent(account, context, true, startIn, offerCode);
    }

    /**
     * The tier screen opened on targetProduct. When the app isn't in front, the opaque variant is
     * started in a new task.
     */
    public static Intent createUpgradeIntent(Account2 account, boolean isActive, @Nullable ServiceLevel targetProduct, String offerCode) {
        Context context = Evernote.getAppContext();
        if (isActive) {
            return NewTierCarouselActivity.newIntent(account, context, true, targetProduct, offerCode);
        }
        return NewTierCarouselActivity.newOpaqueIntent(account, context, true, targetProduct, offerCode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Stores value under key. */
    public static void saveTrackerValue(Context context, String value, String key) {
        PreferenceUtils.setPreference(context, value, key);
    }

    /** The value stored under key, or the empty string. */
    public static String getTrackerValue(Context context, String key) {
        return PreferenceUtils.getPreference(context, key);
    }

    /** dp in pixels, unrounded (for sizes such as corner radii). */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** dp in whole pixels. */
    public static int dipToPixels(Context context, float dp) {
        return DimensionUtil.dpToPx(context, dp);
    }

    public static int convertDpToPx(Context context, float dp) {
        return dipToPixels(context, dp);
    }
}

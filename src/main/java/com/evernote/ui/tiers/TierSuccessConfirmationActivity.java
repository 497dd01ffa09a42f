/*
 * Shows the welcome screen after a tier purchase and, when the account's level lags behind, forces
 * a user refresh so the new service level is picked up. createIntent packs the level, SKU, offer
 * code and account into the intent, and onCreate restores them from saved state or from the
 * intent. refreshUi then styles the screen for the level and orientation and calls
 * refreshSubscriptionInfo. The purchase is tracked only on first creation, after the level check
 * or its forced refresh. Get Started and Back finish with two different result codes for the
 * caller.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.font.AppFont;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SvgImageUtil;
import com.evernote.util.ViewUtils;

import account2.ServiceLevel;
import logging2.TagLogger;

public class TierSuccessConfirmationActivity extends FragmentActivity {
    protected static final TagLogger LOG = TagLogger.forTag(TierSuccessConfirmationActivity.class.getSimpleName());
    /**
     * Gates the extra debug log of a level mismatch; it is true for any build that
     * Evernote.isRestrictedBuild does not flag.
     */
    private static final boolean isDebugBuild = !Evernote.isRestrictedBuild();
    /**
     * Icon box sizes in pixels, computed once at class load: square in portrait, and wide and
     * short in landscape to match the _ls images.
     */
    private static final int iconWidthPortrait = AppHelper.dpToPx(220.0F);
    private static final int iconHeightPortrait = AppHelper.dpToPx(220.0F);
    private static final int iconWidthLandscape = AppHelper.dpToPx(350.0F);
    private static final int iconHeightLandscape = AppHelper.dpToPx(130.0F);
    protected ServiceLevel serviceLevel;
    private ImageView tierImageView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private View headerView;
    private String offerCode;
    private String internalSku;
    private Account2 account;
    private Button getStartedButton;
    /**
     * True when the current configuration is landscape; refreshUi recomputes it each time, and it
     * picks the icon image and size.
     */
    private boolean isHorizontal;

    public TierSuccessConfirmationActivity() {
    }

    private void bindViews() {
        headerView = findViewById(R.id.top);
        tierImageView = findViewById(R.id.icon_tier);
        titleTextView = findViewById(R.id.tier_details_title);
        descriptionTextView = findViewById(R.id.tier_details_description);
        getStartedButton = findViewById(R.id.get_started);
    }

    /**
     * The service level travels as its integer value, and onCreate reads it back with -1 meaning
     * absent; onSaveInstanceState reuses the same three keys, so a restored bundle parses exactly
     * like a fresh intent.
     */
    public static Intent createIntent(Context context, Account2 account, ServiceLevel serviceLevel, @Nullable String internalSku, String offerCode) {
        Intent intent = new Intent(context, TierSuccessConfirmationActivity.class);
        intent.putExtra("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        intent.putExtra("EXTRA_INTERNAL_SKU", internalSku);
        intent.putExtra("EXTRA_OFFER_CODE", offerCode);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
        return intent;
    }

    /**
     * Reads the orientation first because updateViewsForServiceLevel chooses images and sizes from
     * isHorizontal. shouldTrackPurchase is true only on first creation, and configuration changes
     * pass false so a rotation does not track the purchase again.
     */
    private void refreshUi(boolean shouldTrackPurchase) {
        isHorizontal = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LOG.debug("refresh - mIsHorizontal = " + isHorizontal);
        updateViewsForServiceLevel();
        refreshSubscriptionInfo(shouldTrackPurchase);
    }

    /**
     * Sets the header color, title, description and a portrait or landscape SVG for BASIC, PLUS
     * and PREMIUM. Any other level leaves the texts untouched and passes -1 as the image resource.
     * The status bar color comes from the account's info, not from serviceLevel.
     */
    private void updateViewsForServiceLevel() {
        ActionBarUtils.setStatusBarColor(this, getResources().getColor(account.getAccountInfo().getStatusBarColorRes()));
        int newIconResId;
        switch (this.serviceLevel) {
            case BASIC:
                headerView.setBackgroundColor(getResources().getColor(R.color.tier_basic));
                titleTextView.setText(getResources().getString(R.string.welcome_to_evernote_basic));
                descriptionTextView.setText(getResources().getString(R.string.tier_details_description_welcome_basic));
                newIconResId = isHorizontal ? R.raw.tier_details_image_basic_ls : R.raw.tier_details_image_basic;
                break;
            case PLUS:
                headerView.setBackgroundColor(getResources().getColor(R.color.tier_plus));
                titleTextView.setText(getResources().getString(R.string.welcome_to_evernote_plus));
                // Only the PLUS description takes an argument: the cached upload limit text for
                // PLUS.
                descriptionTextView.setText(getResources().getString(R.string.tier_details_description_welcome_plus, PreferenceStore.AccountLimitsCache.getUploadLimitText(ServiceLevel.PLUS)));
                newIconResId = isHorizontal ? R.raw.tier_details_image_plus_ls : R.raw.tier_details_image_plus;
                break;
            case PREMIUM:
                headerView.setBackgroundColor(getResources().getColor(R.color.tier_premium));
                titleTextView.setText(getResources().getString(R.string.welcome_to_evernote_premium));
                descriptionTextView.setText(getResources().getString(R.string.tier_details_description_welcome_premium));
                newIconResId = isHorizontal ? R.raw.tier_details_image_premium_ls : R.raw.tier_details_image_premium;
                break;
            default:
                newIconResId = -1;
                break;
        }

        int iconWidth = isHorizontal ? iconWidthLandscape : iconWidthPortrait;
        int iconHeight = isHorizontal ? iconHeightLandscape : iconHeightPortrait;
        SvgImageUtil.setSvgImage(tierImageView, newIconResId, iconWidth, iconHeight, this);
        // setOnClickListener replaces the previous listener, so each refresh leaves just one
        // handler on the button.
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOG.debug("refreshForServiceLevel - mGetStartedTextView clicked for level = " + serviceLevel.name());
                // Result code for Get Started; onBackPressed uses 34216, so the caller can tell
                // the two exits apart.
                setResult(34217);
                finish();
            }
        });
    }

    /**
     * Compares the level this screen confirms with the account's current level. If they match,
     * tracking happens at once on the UI thread. Otherwise a new thread asks SyncService to
     * refresh the user and then tracks whether or not the levels match afterwards, so
     * trackPurchase can run off the UI thread.
     */
    private void refreshSubscriptionInfo(final boolean shouldTrackPurchase) {
        final ServiceLevel serviceLevelOfConfirmation = this.serviceLevel;
        final ServiceLevel userCurrentLevel = account.getAccountInfo().getServiceLevel();
        if (!userCurrentLevel.equals(serviceLevelOfConfirmation)) {
            if (isDebugBuild) {
                LOG.debug("refreshSubscriptionInfo - mistach -> serviceLevelOfConfirmation = " + serviceLevelOfConfirmation + " != userCurrentLevel = " + userCurrentLevel);
            }

            // The account does not reflect the purchase yet; force a refresh off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Account2 account = TierSuccessConfirmationActivity.this.account;
                        // Runs on the worker thread, not the UI thread. An exception from
                        // refreshUser is logged at info level and skips trackPurchase.
                        SyncService.refreshUser(EvernoteService.getSession2(TierSuccessConfirmationActivity.this, account.getAccountInfo()));
                        if (!serviceLevelOfConfirmation.equals(account.getAccountInfo().getServiceLevel())) {
                            // userCurrentLevel was captured before the refresh, so this message
                            // shows the old level, not the refreshed one.
                            LOG.warn("refreshSubscriptionInfo - after force refresh; user level is still mistaching -> serviceLevelOfConfirmation = " + serviceLevelOfConfirmation + " != userCurrentLevel = " + userCurrentLevel);
                        } else {
                            LOG.debug("refreshSubscriptionInfo - subscription info successfully updated");
                        }

                        if (shouldTrackPurchase) {
                            trackPurchase();
                        }
                    } catch (Exception e) {
                        LOG.info("refreshSubscriptionInfo - exception thrown: ", e);
                    }

                }
            }).start();
        } else {
            LOG.debug("refreshSubscriptionInfo - everything looks good with service levels!");
            if (shouldTrackPurchase) {
                trackPurchase();
            }
        }

    }

    @Override
    public void onBackPressed() {
        setResult(34216);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.debug("onConfigurationChanged - called");
        // Restyles for the new orientation with tracking turned off.
        refreshUi(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tier_confirmation);
        bindViews();
        account = ServiceLocator.accountManager().getAccountFromIntent(getIntent());
        // After a recreation, the saved bundle takes priority over the intent extras; the account,
        // though, always comes from the intent.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : this.getIntent().getExtras();
        offerCode = bundle.getString("EXTRA_OFFER_CODE");
        internalSku = bundle.getString("EXTRA_INTERNAL_SKU");
        int serviceLevelValue = bundle.getInt("EXTRA_SERVICE_LEVEL", -1);
        // A missing level (-1) falls back to PREMIUM so the screen still has a level to style.
        if (serviceLevelValue != -1) {
            serviceLevel = ServiceLevel.findByValue(serviceLevelValue);
        } else {
            LOG.error("onCreate - service level is not defined; defaulting to Premium");
            serviceLevel = ServiceLevel.PREMIUM;
        }

        // Only the first creation tracks the purchase and the page view; a restore from saved
        // state does neither.
        refreshUi(savedInstanceState == null);
        ViewUtils.setRoundedBackgroundDefault(getStartedButton, getResources().getColor(R.color.white));
        if (savedInstanceState == null) {
            switch (this.serviceLevel) {
                case BASIC:
                    Tracker.trackPageView("/confirmation/basic");
                    break;
                case PLUS:
                    Tracker.trackPageView("/confirmation/plus");
                    break;
                case PREMIUM:
                    Tracker.trackPageView("/confirmation/premium");
            }
        }

        getStartedButton.setTypeface(AppFont.ROBOTO_MEDIUM.getTypeface(this));
        // Tells GnomeEngine an upgrade happened, on every creation including restores.
        GnomeEngine.getInstance().setDidUpgrade(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // serviceLevel is checked for null before it is saved, while the offer code and SKU are
        // written even when null.
        if (serviceLevel != null) {
            outState.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        }

        outState.putString("EXTRA_OFFER_CODE", offerCode);
        outState.putString("EXTRA_INTERNAL_SKU", internalSku);
    }

    /**
     * Sends the account's purchase tracking data with the analytics event mapped from the internal
     * SKU, plus the offer code; the SKU may be null, since createIntent accepts a nullable one.
     */
    protected void trackPurchase() {
        Tracker.trackPurchaseEvent(account.getAccountInfo().getPurchaseTrackingData(), BillingUtil.getAnalyticsEventForInternalSku(internalSku), offerCode);
    }

}

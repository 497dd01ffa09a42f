package com.evernote.ui.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.PreferenceUtils;

import account2.ServiceLevel;
import logging2.TagLogger;
import paywall2.PayWallDiscountManager;
import tier.launch.TierCarouselLauncher;

/**
 * Shows an upgrade banner in a container and handles the taps on it.
 */
public abstract class UpsellBannerHelper<T extends BetterFragmentActivity> {

  protected static final TagLogger logger = TagLogger.forClass(UpsellBannerHelper.class);

  protected T activity;
  private EvernoteFragment fragment;
  protected ViewGroup container;
  protected EvernoteBanner banner;
  protected AppAccountInfo account;
  protected EvernoteBanner.DismissListener dismissListener;

  protected boolean useLowerBanner; //use the lower banner to display 'UpgradeEverywhere'

  /**
   * Constructor
   * @param container the container this banner will be added to
   * @param lowerBanner true to use the lower banner
   */
  public UpsellBannerHelper(T activity, EvernoteFragment fragment, ViewGroup container, boolean lowerBanner) {
    this.activity = activity;
    this.fragment = fragment;
    this.container = container;
    this.account = fragment.getAccount().getAccountInfo();

    // Premium accounts get the lower banner only when their premium upsell is suppressed, and the
    // lowerBanner argument is ignored for them. Free accounts always get it; anyone else gets it
    // only if the caller asked.
    if (account.isPremium()) {
      this.useLowerBanner = account.isPremiumUpsellSuppressed();
    } else {
      this.useLowerBanner = this.account.isFreeAccount() || lowerBanner;
    }
  }

  public UpsellBannerHelper(T activity, EvernoteFragment fragment, ViewGroup container, boolean lowerBanner,
                            EvernoteBanner.DismissListener listener) {
    this(activity, fragment, container, lowerBanner);
    this.dismissListener = listener;
  }
  /**
   * Show the actual banner, if we have a reference to the container.
   */
  @Nullable
  public EvernoteBanner show() {
    // Returns null and builds nothing unless the activity, account and fragment are all set and
    // the fragment is attached. The container is not checked here.
    if (activity == null || account == null || fragment == null || !fragment.isAttachedToActivity()) {
      return null;
    }

    banner = new EvernoteBanner(container.getContext());
    banner.showTitle();
    banner.setStyle(0, R.drawable.ic_alert);
    banner.hideCloseButton();
    banner.setOnDismissListener(dismissListener);

    // Must run after the banner field is assigned, because BannerActionSetup reads it.
    new BannerActionSetup().apply();

    return banner;
  }

  /**
   * @return The 'source' for data warehouse logging purposes, ie  OverQuota, NoteSize, etc...
   */
  protected abstract String getSourceName();

  /**
   * Handles action banner taps.
   */
  private class BannerActionSetup {
    /**
     * One listener serves the lower button, the banner body and both close buttons. It dispatches
     * on the view id, so taps on any other view do nothing.
     */
    protected EvernoteBanner.BannerClickListener clickListener = new EvernoteBanner.BannerClickListener() {
      @Override
      public void onClick(View view) {
        Intent carouselIntent;

        ServiceLevel serviceLevel = account.getServiceLevel();
        ServiceLevel defaultTier = TierCarouselLauncher.getDefaultTier();

        String key = Tracker.getTrackingKey(account);
        switch (view.getId()) {
          case R.id.lowerActionButton:
            //This is the 'Upgrade Everywhere' button.
            if (useLowerBanner) {
              //We were using the lower banner (probably a free account trying to upgrade.)  This will
              //send them over to the account webpage.
              AppHelper.openAccountPage(activity);
            } else {
              // The preference and the "go_pro" event are recorded before the tier check, so they
              // are logged even when no carousel opens.
              PreferenceUtils.setPreference(Evernote.getAppContext(), "viewQuotaReached", "action.tracker.upgrade_to_premium");
              Tracker.trackEvent("pro_dialog", "dialog_quota_reached", "go_pro",
                      0L);
              // Launch the tier carousel
              if (defaultTier != null) {
                carouselIntent = TierCarouselLauncher.createCarouselIntent(account.getAccount(), activity, defaultTier, getSourceName());
                NewTierCarouselActivity.putHighlightedFeature(carouselIntent, "QUOTA_LEVEL");
                activity.startActivity(carouselIntent);
                // Recorded only when the carousel was actually started.
                Tracker.recordDataWarehouse(key, "accepted_upsell", getSourceName());
              } else {
                logger.warn("Invalid Service Level: " + serviceLevel);
              }
            }
            break;
          case R.id.close:
          case R.id.lowerCloseButton:
            // close button from either banner
            container.setVisibility(View.GONE);
            container.removeAllViews();
            banner.dismiss();
            Tracker.recordDataWarehouse(key, "dismissed_upsell", getSourceName());
            break;
        }
      }
    };

    /**
     * This method is called to apply the banner onClick actions for the button, and
     * the banner itself.
     */
    void apply() {
      String lowerButtonText;
      if (useLowerBanner) {
        //Show the 'Upgrade Everywhere' banner
        lowerButtonText = activity.getString(R.string.upgrade_everywhere);
        banner.setLowerBannerAction(lowerButtonText, clickListener);
        banner.setBannerClickListener(clickListener);
      } else {
        String discountedPrice = null;
        // The discount text depends on the concrete subclass. Other subclasses always get the
        // default upgrade label.
        if (UpsellBannerHelper.this instanceof NoteSizeBanner) {
          discountedPrice = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_note_size");
        } else if (UpsellBannerHelper.this instanceof OverQuotaBanner) {
          discountedPrice = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_quota");
        }

        // A null or empty paywall text falls back to the standard label.
        if (TextUtils.isEmpty(discountedPrice)) {
          discountedPrice = activity.getString(R.string.banner_action_button_upgrade_to_premium);
        }
        lowerButtonText = discountedPrice;
        // Show an upgrade banner
        banner.setLowerBannerAction(lowerButtonText, clickListener);
        banner.setBannerClickListener(clickListener);
      }
      // Runs in both branches, undoing the hideCloseButton() call made in show().
      banner.showCloseButton();
    }
  }
}

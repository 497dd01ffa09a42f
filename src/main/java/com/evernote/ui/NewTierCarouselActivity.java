/*
 * Shows a full-screen carousel of subscription tiers, lets the user pick one and passes purchases
 * to a billing fragment. onCreate reads the tier-dialog bit flags, offer code and start page from
 * the intent or saved state, sizes the header, and then either builds a ViewPager of
 * TierPurchasingFragment pages tied to two NewPricingTierView selectors or, for the contextual
 * split, adds one combined fragment. onResume chooses the starting page and colours. Page scrolls
 * blend the bar colours, and a tier tap in the header runs an animation that collapses the header
 * onto the pager. onStart loads payment display data over HTTP and subscribes to price events, and
 * onStop releases them.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.obnevio.scannable.MagicHomeActivity;
import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.evernote.android.multishotcamera.R;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import api.rpc.TierSelectionVariant;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.payment.PaymentDisplayDataRequest;
import com.evernote.tiers.ServiceLevelFeatures;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.PaymentInfoListenerHub;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.ui.widget.NewPricingTierView;
import com.evernote.ui.widget.PagerContainer;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.BitFlags;
import com.evernote.util.DrawableUtils;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ViewUtils;

import account2.ServiceLevel;
import callback.ResponseCallback;
import app.net.http.UserAgentInterceptor;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import logging2.TagLogger;
import http.HttpClient;
import com.evernote.android.arch.rx.scheduler.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Activity behind the tier carousel; it is also the purchase listener for its tier fragments and
 * the gesture listener that turns horizontal flings into page moves.
 */
public class NewTierCarouselActivity extends BetterFragmentActivity implements TierPurchasingFragment.OnPurchaseEventListener, GestureDetector.OnGestureListener {

    /**
     * Screen height in pixels at or below which the logo row collapses to zero and the shorter
     * header is used; converted from 540 dp once, when the class loads.
     */
    public static final int SMALL_SCREEN_MAX_HEIGHT = AppHelper.dpToPx(540.0F);
    /**
     * Gates the verbose branch logging; true whenever isRestrictedBuild returns false.
     */
    private static final boolean DEBUG = !Evernote.isRestrictedBuild();
    protected static final TagLogger LOG = TagLogger.forClass(NewTierCarouselActivity.class);
    /**
     * Resolved from the application resources once at class load, not per activity instance.
     */
    protected static final float TIER_DIMEN = Evernote.getAppContext().getResources().getDimension(R.dimen.carousel_tablet_page_max_elevation);
    /**
     * Tier selector shown with the pager; its taps only move the pager, without the header
     * animation.
     */
    protected NewPricingTierView tierSelector;
    protected View pagerContainer;
    protected View bottomBar;
    private PagerSlidingTabStrip tabStrip;
    protected PagerContainer tabletPagerContainer;
    /**
     * Set in onCreate; if BillingUtil returns none the activity finishes, so dialogs, purchases,
     * prices and activity results all route through this one instance.
     */
    private BillingFragmentInterface billingFragment;
    protected RangedViewPager viewPager;
    /**
     * Created on the first addPageSwipeListener call; onPageSelected checks for null, which means
     * no listener was ever added.
     */
    private List<PageSwipeListener> pageTransitionListeners;
    private GestureDetector gestureDetector;
    private ServiceLevel currentServiceLevel;
    protected InterceptableRelativeLayout rootLayout;
    /**
     * Bit flags that pick header content and behaviour: 2 shows the close button and lets back
     * leave, 0x100 drives the tier-selection dialog state, 1 turns off single-button mode, and 4,
     * 8, 16, 32 and 64 pick the header art. Defaults to 2 when the intent has no value.
     */
    private int tsdVariation;
    private Disposable priceEventsDisposable;
    /**
     * Header tier view shown over the intro; its taps run selectTierWithAnimation into the
     * matching pager page.
     */
    protected NewPricingTierView pricingTierView;
    protected String commerceOfferCode;
    protected TextView singleInfoButton;
    protected String highlightedFeature;
    protected TextView bodyBackground;
    protected TextView bodyActiveBackground;
    /**
     * Account level captured on first creation and kept across recreation; if the account's level
     * later differs, refreshForServiceLevel jumps to the page of the new level.
     */
    private ServiceLevel serviceLevelWhenCreated;
    protected SvgImageView bodyImage;
    /**
     * 11 means the contextual split (one combined fragment, no pager pages); 14 means the normal
     * single-purchase pages.
     */
    protected int splitTestGroup;
    protected View headerView;
    protected TextView titleText;
    protected TextView contentText;
    private PaymentInfoModel paymentInfo;
    protected TextView bottomText;
    protected View bottomArrowWrapper;
    protected View buttonWrapper;
    protected View contentBottomPadding;
    protected View contentTopPadding;
    protected View topLayout;
    protected ImageView closeImage;
    protected View contentWrapper;
    private TextView proTitle;
    protected SampleAdapter pagerAdapter;
    private TextView selectionLogo;
    private boolean launchedFromChoiceScreen;
    protected Toolbar toolbar;
    /**
     * Set when a purchase is handed to billing; onStop turns it into a one-time pin-lock grace
     * period and clears it.
     */
    private boolean purchaseStarted = false;
    /**
     * Used to defer fragment visibility updates until the current main-thread work has finished.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True once updateHeaderLayout has put an SVG header in place; the selection animation then
     * fades that header out and the active background in.
     */
    protected boolean headerImageShown = false;
    protected boolean singleButtonMode = false;
    /**
     * False while the intro header is shown; true once a tier has been chosen or when the activity
     * was opened straight into the pager. Saved across recreation.
     */
    protected boolean inSelection = false;
    /**
     * -1 until a page is selected; onPageSelected updates it last, so its own comparisons see the
     * previous page.
     */
    protected int currentPosition = -1;
    // resource ids until onCreate resolves them to colors
    protected final int[] barColors = !TiersNoPlusTest.disablePlusTier()
            ? new int[]{R.color.basic_tier_gray, R.color.plus_tier_blue, R.color.premium_tier_green, R.color.pro_tier_ship_gray} : new int[]{R.color.basic_tier_gray, R.color.premium_tier_green};
    /**
     * Same length and order as barColors and converted in the same onCreate loop; the index is the
     * pager page, so with the plus tier disabled only basic and premium remain.
     */
    protected final int[] accentColors = !TiersNoPlusTest.disablePlusTier()
            ? new int[]{R.color.basic_tier_gray_darker, R.color.plus_tier_blue_darker, R.color.premium_tier_green_darker, R.color.pro_tier_ship_gray_darker} : new int[]{R.color.basic_tier_gray_darker, R.color.premium_tier_green_darker};
    /**
     * A colour resource id until the end of onCreate converts it to a colour; updateHeaderLayout
     * may swap in another id first, which is why that call comes before the conversion.
     */
    private int accentColor = R.color.premium_tier_green_darker;
    /**
     * Page index requested by the intent, or -1. It is not saved, so after recreation it stays -1,
     * and refreshForServiceLevel resets it to -1 after using it once.
     */
    private int startIn = -1;
    /**
     * Receives the PaymentInfoModel from loadPaymentInfo and passes it to every registered
     * listener.
     */
    private PaymentInfoListenerHub paymentInfoListeners = new PaymentInfoListenerHub();
    /**
     * Attached through the tab strip in initViewPagers, so it only runs in the paged layout; it
     * keeps colours, the tier selector, fragments and the tablet container in step with the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            // A full offset of 1 is skipped and the colours stay as they are.
            if (positionOffset == 1.0F) {
                return;
            }
            // The no-tracks variant uses white for every page, so there is nothing to blend.
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                applyPageColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
            } else {
                int barColor;
                int textColor;
                try {
                    // At rest, the page's own colours are used directly.
                    if (positionOffset == 0.0f) {
                        barColor = barColors[position];
                        textColor = accentColors[position];
                    } else {
                        // Scrolling forward from the current page blends this page's and the next
                        // page's colours by positionOffset. On the last entry there is no next
                        // page: for page 3 of four, newPosition 4 equals barColors.length, so page
                        // 3's colours are kept.
                        if (currentPosition == position) {
                            int newPosition = position + 1;
                            if (newPosition < barColors.length) {
                                barColor = DrawableUtils.blendColors(barColors[position], barColors[newPosition], positionOffset);
                                textColor = DrawableUtils.blendColors(accentColors[position], accentColors[newPosition], positionOffset);
                            } else {
                                barColor = barColors[position];
                                textColor = accentColors[position];
                            }
                        } else {
                            // Otherwise the pager is reporting the page to the left of the current
                            // one while scrolling back, so the blend starts from position + 1 and
                            // uses the complementary fraction; an offset of 0.7 blends with 0.3.
                            barColor = DrawableUtils.blendColors(barColors[position + 1], barColors[position], 1f - positionOffset);
                            textColor = DrawableUtils.blendColors(accentColors[position + 1], accentColors[position], 1f - positionOffset);
                        }
                    }
                } catch (Exception e) {
                    LOG.error("onPageScrolled - exception thrown mCurrentPosition = " + currentPosition + "; positon = " + position
                            + "; positionOffset = " + positionOffset + "; positionOffsetPixels = " + positionOffsetPixels);
                    LOG.error("onPageScrolled - exception thrown: ", e);
                    SystemUtils.reportException(e);
                    return;
                }
                // The contextual split keeps its own colours, so page colours apply only to the
                // other groups.
                if (!isContextualSplit(splitTestGroup)) {
                    applyPageColors(barColor, textColor);
                }
            }

            // Forwarded only on tablets and only when the tablet container is set.
            if (mIsTablet && tabletPagerContainer != null) {
                tabletPagerContainer.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Without the plus tier there are two pages, mapped to basic and premium. Otherwise
            // the page index follows the ServiceLevel.values() order, and the last page is always
            // PRO.
            if (TiersNoPlusTest.disablePlusTier()) {
                selectBasicOrPremium(position);
            } else if (position < pagerAdapter.getCount() - 1) {
                tierSelector.setCurrentTier(ServiceLevel.values()[position]);
            } else {
                tierSelector.setCurrentTier(ServiceLevel.PRO);
            }

            // Tells the newly shown TierPurchasingFragment that it is visible.
            updateFragmentForPage(position);

            if (mIsTablet && tabletPagerContainer != null) {
                tabletPagerContainer.onPageSelected(position);
            }

            // Listeners hear only of forward moves, and the flag is true for jumps of two pages or
            // more. Example: from page 0 to page 2 the difference is 2, giving onPageSwiped(true).
            // From -1 (nothing selected yet) to 0 the difference is 1, giving onPageSwiped(false).
            if (TiersSingleViewTransitionTest.doTransitionAnimation() && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())
                    && (pageTransitionListeners != null) && (position - currentPosition >= 1)) {
                for (PageSwipeListener listener : pageTransitionListeners) {
                    listener.onPageSwiped((position - currentPosition) >= 2);
                }
            }
            // The last page uses a white logo and back arrow; the other pages use the regular logo
            // colour and the darker arrow tint.
            if (position == pagerAdapter.getCount() - 1) {
                selectionLogo.setTextColor(getResources().getColor(R.color.white));
                tintNavigationIcon(R.color.white);
            } else {
                selectionLogo.setTextColor(getResources().getColor(R.color.carousel_logo_color));
                tintNavigationIcon(R.color.black_54_alpha);
            }
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mIsTablet && tabletPagerContainer != null) {
                tabletPagerContainer.onPageScrollStateChanged(state);
            }
        }
    };
    /**
     * Guards loadPaymentInfo against overlapping requests; the success and failure callbacks both
     * clear it.
     */
    private boolean loadingPaymentInfo = false;

    public static class TierCarouselOpaqueActivity extends NewTierCarouselActivity {
    }

    /**
     * Callback for forward page changes reported by onPageSelected.
     */
    public interface PageSwipeListener {
        void onPageSwiped(boolean isSwipe);
    }

    /**
     * Listeners stay for the life of the activity; a listener added twice is notified twice.
     */
    public void addPageSwipeListener(final PageSwipeListener listener) {
        if (pageTransitionListeners == null) {
            pageTransitionListeners = new ArrayList<>();
        }
        pageTransitionListeners.add(listener);
    }

    /**
     * Marks the intent as a launch from the choice screen; onStop then requests a sync.
     */
    public static void addFromChoiceScreenToIntent(Intent intent) {
        intent.putExtra("extra_from_choice_screen", true);
    }

    /**
     * The variation the carousel will really show for this offer: the contextual split shows a
     * single button, so its variation becomes FULLSCREEN1BUTTON_DISMISS; every other split keeps
     * the server's variation.
     */
    public static TierSelectionVariant resolveVariation(final AppAccountInfo accountInfo, final TierSelectionVariant variation, final String offerCode) {
        if (isContextualSplit(determineSplitTestGroup(accountInfo, offerCode, null))) {
            return TierSelectionVariant.FULLSCREEN1BUTTON_DISMISS;
        }
        return variation;
    }

    /**
     * Stores the feature only when both the intent and a non-empty name are given; otherwise it
     * only logs a warning and leaves the intent unchanged.
     */
    public static void putHighlightedFeature(Intent intent, String highlightedFeature) {
        if (intent != null && !TextUtils.isEmpty(highlightedFeature)) {
            intent.putExtra("extra_highlighted_feature", highlightedFeature);
        } else {
            LOG.warn("addHighlightedFeatureToIntent - at least one param is bad; aborting!");
        }
    }

    /**
     * Picks the header art and text from tsdVariation, testing the bits in a fixed priority: 64,
     * then 32, 8, 16 and 4, then a default. Only the first matching bit applies, so variation 0x24
     * shows the search header and ignores the rocket. The method must run after bindViews and
     * before onCreate converts accentColor, because the rocket branch stores a colour resource id
     * there.
     */
    private void updateHeaderLayout(boolean isTabletPortrait) {
        final ViewGroup.LayoutParams layoutParams = this.bodyImage.getLayoutParams();
        RelativeLayout.LayoutParams params;
        // Flag 64 layout: the content block is pinned to the parent bottom and shows both the
        // bottom text and the button row, with the single button hidden.
        if (BitFlags.hasAllFlags(tsdVariation, 64)) {
            ViewUtils.setPaddingHorizontal(this.bottomText, AppHelper.dpToPx(70F));
            this.bottomText.setTextSize(2, 12F);
            new SimpleDateFormat("MMMM dd yyyy hh:mmaa").setTimeZone(TimeZone.getTimeZone("GMT"));
            this.bodyBackground.setVisibility(View.GONE);
            this.bodyImage.setVisibility(View.VISIBLE);
            this.bodyImage.setRawResourceId(R.raw.tier_carousel_special_offer_image);
            this.headerView = this.bodyImage;
            this.headerImageShown = true;
            this.titleText.setText(R.string.tier_carousel_special_offer_title);
            this.contentText.setText(R.string.tier_carousel_special_offer_content);
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_height);
            this.contentBottomPadding.setVisibility(View.VISIBLE);
            this.contentTopPadding.setVisibility(View.VISIBLE);
            this.singleInfoButton.setVisibility(View.GONE);
            params = (RelativeLayout.LayoutParams) this.contentWrapper.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, RelativeLayout.TRUE);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            this.bottomText.setVisibility(View.VISIBLE);
            this.buttonWrapper.setVisibility(View.VISIBLE);
        } else {
            // All other variations anchor the content above the bottom anchor view and clear the
            // parent-bottom rule that flag 64 sets, since addRule with 0 removes a rule.
            params = (RelativeLayout.LayoutParams) this.contentWrapper.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.tier_carousel_bottom_anchor);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // Flag 32 hides the button row and uses the single button as a learn-more button.
            if ((tsdVariation & 32) > 0) {
                this.titleText.setText(R.string.tier_carousel_search_title);
                this.contentText.setText(R.string.tier_carousel_search_content);
                this.bodyImage.setVisibility(View.VISIBLE);
                this.bodyBackground.setVisibility(View.GONE);
                this.bodyImage.setRawResourceId(R.raw.tier_carousel_search_image);
                this.buttonWrapper.setVisibility(View.GONE);
                this.singleInfoButton.setText(R.string.tier_carousel_learn_more_button);
                this.headerView = this.bodyImage;
                this.headerImageShown = true;
            } else if ((tsdVariation & 8) > 0) {
                this.titleText.setText(R.string.tier_carousel_offline_title);
                this.contentText.setText(R.string.tier_carousel_offline_content);
                this.bodyImage.setVisibility(View.VISIBLE);
                this.bodyBackground.setVisibility(View.GONE);
                this.headerView = this.bodyImage;
                this.headerImageShown = true;
            } else if ((tsdVariation & 16) > 0) {
                this.titleText.setText(R.string.tier_carousel_upgrade_title);
                this.contentText.setText(!(TiersNoPlusTest.disablePlusTier()) ? R.string.tier_carousel_upgrade_content_all : R.string.tier_carousel_upgrade_content_premium);
                this.bottomText.setText(!(TiersNoPlusTest.disablePlusTier()) ? R.string.tier_carousel_compare_plans_bottom : R.string.tier_carousel_compare_premium_bottom);
                this.bodyImage.setVisibility(View.VISIBLE);
                this.bodyBackground.setVisibility(View.GONE);
                this.headerView = this.bodyImage;
                this.headerImageShown = true;
            } else if ((tsdVariation & 4) > 0) {
                // alternates between the two rocket variants on each showing
                final boolean enableLogicToCycle = PreferenceStore.getBoolean2("activate_tsd_rocket", false);
                PreferenceStore.writeBoolean("activate_tsd_rocket", !enableLogicToCycle);
                this.bodyBackground.setVisibility(View.GONE);
                this.headerView = this.bodyImage;
                this.headerImageShown = true;
                // enableLogicToCycle is the value read before the flip. True shows the main rocket
                // with black body text and no bottom text; false shows the alternate title with no
                // body text. Example: a stored false shows the alternate now and writes true, so
                // the next showing takes the main rocket.
                if (enableLogicToCycle) {
                    this.titleText.setText(R.string.tier_carousel_rocket_title);
                    this.contentText.setText(R.string.tier_carousel_rocket_content);
                    this.contentText.setTextColor(getResources().getColor(R.color.black));
                    this.bottomText.setVisibility(View.GONE);
                    if (this.singleButtonMode) {
                        this.buttonWrapper.setVisibility(View.GONE);
                    }
                } else {
                    this.titleText.setText(R.string.tier_carousel_rocket_alt_title);
                    this.contentText.setVisibility(View.GONE);
                }
                this.titleText.setTextColor(getResources().getColor(R.color.black));
                // The arrow below the bottom text goes with that text: it is hidden when the text
                // is gone, and otherwise the text is turned black to match.
                if (this.bottomText.getVisibility() == View.GONE) {
                    this.bottomArrowWrapper.setVisibility(View.GONE);
                } else {
                    this.bottomText.setTextColor(getResources().getColor(R.color.black));
                }

                // The close icon is multiplied with black so it matches the black title on the
                // targeted background.
                Drawable topImg = getResources().getDrawable(R.drawable.ic_clear_mtrl_alpha);
                if (topImg != null) {
                    topImg.setColorFilter(0xFF000000, PorterDuff.Mode.MULTIPLY);
                    this.closeImage.setImageDrawable(topImg);
                }

                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_width);

                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_height);
                if (enableLogicToCycle) {
                    this.bodyImage.setRawResourceId(R.raw.tier_carousel_rocket_image);
                } else {
                    this.bodyImage.setRawResourceId(R.raw.tier_carousel_rocket_alt_image);
                }
                this.bodyImage.setVisibility(View.VISIBLE);
                // Only the alternate rocket uses the see-plans button. In tablet portrait its
                // button row is hidden and the bottom text gets 20 dp of bottom padding instead.
                if (!enableLogicToCycle) {
                    this.singleInfoButton.setText(R.string.tier_carousel_see_plans_button);
                    this.buttonWrapper.setVisibility(isTabletPortrait ? View.GONE : View.VISIBLE);
                    ViewUtils.setPaddingBottom(this.bottomText, isTabletPortrait ? AppHelper.dpToPx(20F) : 0);
                } else {
                    this.buttonWrapper.setVisibility(View.VISIBLE);
                    ViewUtils.setPaddingBottom(this.bottomText, 0);
                }

                // Targeted background and status bar colour for the rocket variant; accentColor
                // still holds a resource id here, and onCreate converts it afterwards.
                int bgColor = getResources().getColor(R.color.targeted_background_color);
                this.topLayout.setBackgroundColor(bgColor);
                this.accentColor = R.color.targeted_status_bar_color;
                this.pricingTierView.setColorTheme(true);
            } else {
                this.titleText.setText(R.string.tier_carousel_upgrade_title);
                this.contentText.setText(!(TiersNoPlusTest.disablePlusTier()) ? R.string.tier_carousel_upgrade_content_all : R.string.tier_carousel_upgrade_content_premium);
                this.bottomText.setText(!(TiersNoPlusTest.disablePlusTier()) ? R.string.tier_carousel_compare_plans_bottom : R.string.tier_carousel_compare_premium_bottom);
                this.bodyImage.setVisibility(View.VISIBLE);
                this.bodyBackground.setVisibility(View.GONE);
                this.headerView = this.bodyImage;
                this.headerImageShown = true;
            }
        }
    }

    /**
     * Wires both tier selectors and builds the paged layout. The header selector animates into the
     * pager, while the pager's selector just moves it. Both map a tier to page value minus one,
     * except that the pager's pro tap goes to the last page, whatever the page count.
     */
    private void initViewPagers() {
        this.pricingTierView.setOnPricingTierViewClickListener(new NewPricingTierView.OnTierClickListener() {
            @Override
            public void onBasicSelected() {
                selectTierWithAnimation(ServiceLevel.BASIC);
            }

            @Override
            public void onPremiumSelected() {
                selectTierWithAnimation(ServiceLevel.PREMIUM);
            }

            @Override
            public void onPlusSelected() {
                selectTierWithAnimation(ServiceLevel.PLUS);
            }

            @Override
            public void onProSelected() {
                selectTierWithAnimation(ServiceLevel.PRO);
            }
        });
        final ViewStub selectPager = (ViewStub) findViewById(R.id.tier_carousel_pager_stub);
        this.tierSelector.setOnPricingTierViewClickListener(new NewPricingTierView.OnTierClickListener() {
            @Override
            public void onBasicSelected() {
                viewPager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
            }

            @Override
            public void onPremiumSelected() {
                viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
            }

            @Override
            public void onPlusSelected() {
                viewPager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
            }

            @Override
            public void onProSelected() {
                viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
            }
        });
        // The pager lives in a ViewStub, so it exists only after this inflate; viewPager stays
        // null until this runs or the contextual branch in onCreate does.
        View mPagerView = selectPager.inflate();
        this.viewPager = (RangedViewPager) mPagerView.findViewById(R.id.tier_carousel_view_pager);
        this.pagerAdapter = new SampleAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // The page-change listener is registered through the tab strip, which is attached to the
        // pager here.
        this.tabStrip.setViewPager(this.viewPager);
        this.tabStrip.setOnPageChangeListener(this.pageChangeListener);
        this.tierSelector.setTextSectionColor();
    }

    /**
     * Returns 14 (organic expanded) when the billing store check or the legacy-flow check is true,
     * or when the offer code is empty. Otherwise it returns 11 only for an offer code starting
     * with ctxt_, a non-paying user, a highlighted feature that is absent or a plus feature, and
     * the plus tier enabled. Example: ctxt_search with no feature for a free user gives 11; the
     * same with a premium-only feature gives 14.
     */
    public static int determineSplitTestGroup(final AppAccountInfo accountInfo, final String offerCode, @Nullable final String highlightedFeature) {
        LOG.debug("determineSplitTestGroup - offerCode = " + offerCode);
        if (BillingUtil.isAmazon() || isLegacyTierFlow()) {
            LOG.debug("determineSplitTestGroup - isAmazon() is true; defaulting to organic expanded");
            return 14;
        } else if (TextUtils.isEmpty(offerCode)) {
            LOG.warn("determineSplitTestGroup - offerCode is empty; defaulting to organic expanded");
            return 14;
        } else {
            // A null or empty feature counts as not premium-only, so it does not block the
            // contextual group.
            final boolean featureIsPremiumOnly = !TextUtils.isEmpty(highlightedFeature) && !ServiceLevelFeatures.isPlusFeature(highlightedFeature);
            // A null accountInfo is treated as a non-paying user.
            final boolean isPayingUser = (accountInfo != null) && accountInfo.isPayingUser();
            final boolean isContextualOfferCode = offerCode.startsWith("ctxt_");

            LOG.debug("determineSplitTestGroup - isContextualOfferCode = " + isContextualOfferCode + "; highlightedFeature = "
                    + highlightedFeature + "; featureIsPremiumOnly = " + featureIsPremiumOnly + "; isPayingUser = " + isPayingUser);
            if (isContextualOfferCode && !featureIsPremiumOnly && !isPayingUser) {
                return TiersNoPlusTest.disablePlusTier() ? 14 : 11;
            } else {
                return 14;
            }
        }
    }

    private static boolean isLegacyTierFlow() {
        return true;
    }

    /**
     * Shared by both intent factories. startIn is stored as a zero-based page (value minus one)
     * and is left out when null, which onCreate reads back as -1.
     */
    private static Intent buildTierIntent(final Account2 account, final Context context, final Class activityClass, final boolean inSelection, @Nullable final ServiceLevel startIn, final String commerceOfferCode) {
        final Intent result = new Intent(context, activityClass);
        result.putExtra("extra_in_selection", inSelection);
        if (startIn != null) {
            result.putExtra("extra_start_in", startIn.getValue() - 1);
        }
        result.putExtra("extra_commerce_offer_code", commerceOfferCode);
        ServiceLocator.accountManager().putAccountIntentExtra(result, account);
        return result;
    }

    public static Intent newIntent(final Account2 account, final Context context, final boolean inSelection, @Nullable final ServiceLevel startIn, final String commerceOfferCode) {
        return buildTierIntent(account, context, NewTierCarouselActivity.class, inSelection, startIn, commerceOfferCode);
    }

    /**
     * Same extras as newIntent, but targets the TierCarouselOpaqueActivity subclass.
     */
    public static Intent newOpaqueIntent(final Account2 account, final Context context, final boolean inSelection, @Nullable final ServiceLevel startIn, final String commerceOfferCode) {
        return buildTierIntent(account, context, NewTierCarouselActivity.TierCarouselOpaqueActivity.class, inSelection, startIn, commerceOfferCode);
    }

    /**
     * Ends a tier selection: hides the header block, restores the back arrow and drops the touch
     * interceptor set when the animation started. The background is read as a ColorDrawable, so
     * topLayout's background must be a plain colour at this point.
     */
    private void resetBottomBar() {
        this.topLayout.setVisibility(View.GONE);
        int color = ((ColorDrawable) this.topLayout.getBackground()).getColor();
        this.topLayout.setBackgroundColor(color);
        resetNavigationIcon();
        rootLayout.setTouchInterceptor(null);
    }

    /**
     * Runs on every resume. It reads the account level, sets how far the pager may swipe, picks
     * the starting page and syncs the selectors, header visibility and colours. With a null
     * accountInfo it stops after setting currentServiceLevel to BASIC and leaves the pager
     * untouched.
     */
    private void refreshForServiceLevel(@Nullable final AppAccountInfo accountInfo) {

        this.currentServiceLevel = ServiceLevel.BASIC;
        if (accountInfo == null) {
            LOG.warn("refreshActivityForServiceLevel - accountInfo is null; aborting!");
            return;
        }
        this.currentServiceLevel = accountInfo.getServiceLevel();

        // A limit of four pages on each side keeps all four tier fragments alive, so none is
        // destroyed while swiping.
        this.viewPager.setOffscreenPageLimit(4);
        // With the transition test the pager cannot be swiped by hand; onFling moves it instead.
        if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
            this.viewPager.setSwipeable(false);
        } else {
            // Phones on a paid level, and tablets on pro, can only swipe from their own level's
            // page up to the pro page. Example: a premium user on a phone gets the range from
            // PREMIUM value minus one to PRO value minus one, so lower tiers cannot be reached by
            // swiping.
            if ((!mIsTablet && (currentServiceLevel != ServiceLevel.BASIC)) || (mIsTablet && (currentServiceLevel == ServiceLevel.PRO))) {
                this.viewPager.setContiguousRangeEnabled(true);
                this.viewPager.setSwipeableContiguousRange(currentServiceLevel.getValue() - 1, ServiceLevel.PRO.getValue() - 1);
            } else {
                this.viewPager.setContiguousRangeEnabled(false);
            }
        }
        if (DEBUG) {
            LOG.debug("refreshActivityForServiceLevel - mCurrentServiceLevel = " + this.currentServiceLevel.name() + "; mUserServiceLevelWhenCreated = "
                    + this.serviceLevelWhenCreated.name() + "; mCurrentPosition = " + currentPosition + "; mHighlightedFeature = " + highlightedFeature
                    + "; mStartIn = " + startIn);
        }
        int initialPosition;
        // Turns the requested page back into a level by adding one, reversing what buildTierIntent
        // stored.
        final ServiceLevel newServiceLevel = ServiceLevel.findByValue(startIn + 1);
        // Branches in priority order: a level change since creation wins, then the page the user
        // was on, then a start page whose tier contains the highlighted feature, then the lowest
        // tier with that feature, then a start page at or above the user's level, and finally the
        // user's own level.
        if (serviceLevelWhenCreated != currentServiceLevel) {
            if (DEBUG) {
                LOG.debug("refreshActivityForServiceLevel - service level changed branch");
            }
            initialPosition = currentServiceLevel.getValue() - 1;
        } else if (currentPosition != -1) {
            if (DEBUG) {
                LOG.debug("refreshActivityForServiceLevel - mCurrentPosition has a valid value branch");
            }
            initialPosition = currentPosition;
        } else if ((highlightedFeature != null) && (startIn != -1) && ServiceLevelFeatures.serviceLevelContainsFeature(newServiceLevel, highlightedFeature)) {
            if (DEBUG) {
                LOG.debug("refreshActivityForServiceLevel - mHighlightedFeature is not null branch and requested tier contains " +
                        "the feature branch");
            }
            initialPosition = startIn;
        } else if (highlightedFeature != null) {
            if (DEBUG) {
                LOG.debug("refreshActivityForServiceLevel - mHighlightedFeature is only not null branch");
            }
            final ServiceLevel initialServiceLevel = ServiceLevelFeatures.getMinimumServiceLevel(this.currentServiceLevel, highlightedFeature);
            // Pro is pinned to page 3, the last of the four pages, instead of its value minus one.
            initialPosition = (initialServiceLevel == ServiceLevel.PRO ? 3 : initialServiceLevel.getValue() - 1);
        } else if ((startIn != -1) && isStartInSatisfiedBy(startIn, currentServiceLevel)) {
            if (DEBUG) {
                LOG.debug("refreshActivityForServiceLevel - mStartIn is valid branch");
            }
            initialPosition = startIn;
            // The start page is used once; later resumes fall through to the remembered
            // currentPosition.
            startIn = -1;
        } else {
            if (DEBUG) {
                LOG.debug("refreshActivityForServiceLevel - default branch");
            }
            initialPosition = currentServiceLevel.getValue() - 1;
        }
        this.viewPager.setCurrentItem(initialPosition);

        if (TiersNoPlusTest.disablePlusTier()) {
            selectBasicOrPremium(initialPosition);
        } else {
            tierSelector.setCurrentTier(ServiceLevel.findByValue(initialPosition + 1));
        }

        // Posted so the call runs after this pass; the adapter may not have created the page's
        // fragment yet, and updateFragmentForPage does nothing when it is missing.
        final int position = initialPosition;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateFragmentForPage(position);
            }
        });
        // Pro users see a plain title instead of the tier selector and tab strip.
        if (this.currentServiceLevel.equals(ServiceLevel.PRO)) {
            this.proTitle.setVisibility(View.VISIBLE);
            this.tierSelector.setVisibility(View.GONE);
            this.tabStrip.setVisibility(View.GONE);
        } else {
            this.proTitle.setVisibility(View.GONE);
            this.tierSelector.setVisibility(View.VISIBLE);
            this.tabStrip.setVisibility(View.VISIBLE);
        }

        // Paged groups take colours from the current page. The contextual split and the no-tracks
        // variant only set the status bar: accentColor before selection, the basic accent after.
        if ((!(isContextualSplit(splitTestGroup)) && !(TiersVisualChangesTest.showUpsellsNoTracks()))) {
            applyPageColors(barColors[viewPager.getCurrentItem()], accentColors[viewPager.getCurrentItem()]);
        } else {
            ActionBarUtils.setStatusBarColor(this, (!inSelection ? this.accentColor : this.accentColors[0]));
        }

        // Before selection the header tiers animate, called with 1500 here and with 0 on each tap
        // of the header; once in selection the header stays hidden.
        if (!inSelection) {
            if (pricingTierView != null) {
                pricingTierView.animateTiers(1500L);
            }
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((pricingTierView != null) && !inSelection) {
                        pricingTierView.animateTiers(0L);
                    }
                }
            });
        } else {
            topLayout.setVisibility(View.GONE);
        }
        // In selection, the header view marks the user's own level as selected.
        if ((pricingTierView != null) && inSelection) {
            pricingTierView.selectTier(currentServiceLevel, true);
        }

    }

    /**
     * The pager, bottom bar and tablet container share the bar colour. The status bar uses the
     * page accent only once in selection; before that it uses the header's accentColor.
     */
    protected void applyPageColors(final int color, final int accentColor) {
        pagerContainer.setBackgroundColor(color);
        bottomBar.setBackgroundColor(color);
        if (tabletPagerContainer != null)
            tabletPagerContainer.setBackgroundColor(color);
        ActionBarUtils.setStatusBarColor(this, (!inSelection ? this.accentColor : accentColor));
    }

    /**
     * Builds a fresh back-arrow drawable with the dark tint, used at start and after a selection;
     * tintNavigationIcon later recolours whatever icon is set.
     */
    protected void resetNavigationIcon() {
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_green);
        DrawableUtils.setColorFilter2(upArrow, getResources().getColor(R.color.black_54_alpha));
        toolbar.setNavigationIcon(upArrow);
    }

    /**
     * Recolours the toolbar's current icon, so resetNavigationIcon must have set one first.
     */
    protected void tintNavigationIcon(@ColorRes final int id) {
        final Drawable upArrow = toolbar.getNavigationIcon();
        DrawableUtils.setColorFilter2(upArrow, getResources().getColor(id));
        toolbar.setNavigationIcon(upArrow);
    }

    /**
     * Two-page mapping used when the plus tier is disabled: page 0 is basic and any other page is
     * premium.
     */
    private void selectBasicOrPremium(final int postition) {
        if (postition != 0) {
            tierSelector.setCurrentTier(ServiceLevel.PREMIUM);
        } else {
            tierSelector.setCurrentTier(ServiceLevel.BASIC);
        }
    }

    /**
     * True when the requested page's tier is at or above the user's level. Example: target page 2
     * becomes 3, which satisfies any level whose value is 3 or less.
     */
    private boolean isStartInSatisfiedBy(final int targetPosition, final ServiceLevel currentServiceLevel) {
        final int adjustedPosition = targetPosition + 1;
        return adjustedPosition >= currentServiceLevel.getValue();
    }

    /**
     * Moves from the header to the pager page for endTier. In the no-tracks variant it jumps
     * without animation and resets at once. Otherwise a 400 ms animator runs from 1 down to 0: it
     * shrinks the header block, resizes the content area, fades the intro views out and the
     * toolbar in, and blends colours from the header's to the page's.
     */
    public void selectTierWithAnimation(final ServiceLevel endTier) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            viewPager.setCurrentItem(endTier.getValue() - 1, false);
            inSelection = true;
            resetBottomBar();
        } else {
            // Both tap sources are disabled so that no second selection can start while the
            // animation runs.
            closeImage.setEnabled(false);
            pricingTierView.setEnabled(false);

            inSelection = true;

            // bottom bar
            final int startHeight = topLayout.getHeight();
            final int startWhiteHeight = selectionLogo.getHeight();
            final int endWhiteHeight = headerView.getHeight();
            final int startWidth = selectionLogo.getWidth();
            final int endWidth = headerView.getWidth();
            final int startWhiteY = (int) bottomBar.getTranslationY();
            final int endWhiteY = contentWrapper.getHeight();
            final int endWhiteYExpanded = startWhiteY + bottomBar.getHeight();
            final RelativeLayout.LayoutParams titleContentParams = (RelativeLayout.LayoutParams) ((ViewGroup) pricingTierView.getParent()).getLayoutParams();
            final LinearLayout.LayoutParams milestoneParams = (LinearLayout.LayoutParams) tierSelector.getLayoutParams();
            final int startImageTopMargin = milestoneParams.topMargin;
            final int endTextTopMargin = titleContentParams.bottomMargin;
            // Space left in the bottom bar after its top padding, the logo and the header tier
            // view; used as the starting gap for the title block.
            final int startTextTopMargin = bottomBar.getHeight() - bottomBar.getPaddingTop() - startWhiteHeight - pricingTierView.getHeight();
            final int startColor = ((ColorDrawable) topLayout.getBackground()).getColor();
            final int endColor = barColors[viewPager.getCurrentItem()];
            // The contextual split always ends on the basic accent.
            final int endAccentColor = (!isContextualSplit(splitTestGroup) ? accentColors[viewPager.getCurrentItem()] : accentColors[0]);
            final int startAccentColor = this.accentColor;
            // Runs from 1 to 0, so in each formula below a value of 1 gives the first state and 0
            // the last.
            final ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
            final ArrayList<View> contentFadingViews = new ArrayList<>();
            Collections.addAll(contentFadingViews, new View[]{titleText, contentText, bottomText, closeImage, singleInfoButton, contentBottomPadding});
            if (mIsTablet) {
                contentFadingViews.add(pricingTierView.findViewById(R.id.layers));
            }

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (Float) animation.getAnimatedValue();
                    // Remaps the value so the header offsets and fades finish a quarter of the way
                    // before the end. Example: a value of 0.625 gives (0.625 - 0.25) / 0.75 = 0.5,
                    // and any value at or below 0.25 gives 0.
                    float animationFractionToClose = (value - 0.25f) / 0.75f;
                    if (animationFractionToClose < 0) {
                        animationFractionToClose = 0;
                    }
                    // Example for topLayout: at value 1 the height is startHeight; at 0 it is
                    // endWhiteYExpanded, the bottom bar's translation plus its height.
                    topLayout.getLayoutParams().height = (int) (endWhiteYExpanded + (startHeight - endWhiteYExpanded) * value);
                    contentWrapper.getLayoutParams().height = (int) (startWhiteHeight + (endWhiteY - startWhiteHeight) * value);
                    headerView.getLayoutParams().height = (int) (startWhiteHeight + (endWhiteHeight - startWhiteHeight) * value);
                    headerView.getLayoutParams().width = (int) (startWidth + (endWidth - startWidth) * value);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentWrapper.getLayoutParams();
                    params.topMargin = (int) (startWhiteY * (1 - animationFractionToClose));

                    pricingTierView.setTranslationY(startImageTopMargin * (1 - animationFractionToClose));
                    titleContentParams.bottomMargin = (int) (startTextTopMargin + (endTextTopMargin - startTextTopMargin) * value);
                    topLayout.setBackgroundColor(DrawableUtils.blendColors(endColor, startColor, value));
                    ActionBarUtils.setStatusBarColor(NewTierCarouselActivity.this, DrawableUtils.blendColors(endAccentColor, startAccentColor, value));
                    // The layout params were changed in place, so a layout pass is requested on
                    // every frame.
                    topLayout.requestLayout();

                    for (View v : contentFadingViews) {
                        v.setAlpha(value);
                    }

                    // Outside the contextual split, the header image fades out and the active
                    // background fades in; in single-button mode the tier view also fades in as
                    // the button content fades out.
                    if (!isContextualSplit(splitTestGroup)) {
                        if (headerImageShown) {
                            headerView.setAlpha(animationFractionToClose);
                            bodyActiveBackground.setAlpha(1f - value);
                        }
                        if (singleButtonMode) {
                            pricingTierView.setAlpha(1f - value);
                        }
                    }
                    toolbar.setAlpha(1f - value);
                }
            });

            animator.setDuration(400);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator arg0) {
                    resetBottomBar();
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                    viewPager.setCurrentItem(endTier.getValue() - 1);

                    rootLayout.setTouchInterceptor(new MotionInterceptor() {
                        @Override
                        public boolean interceptTouch(MotionEvent ev) {
                            return true;
                        }
                    });

                    if (!isContextualSplit(splitTestGroup)) {
                        if (headerImageShown) {
                            bodyActiveBackground.setAlpha(0);
                            bodyActiveBackground.setVisibility(View.VISIBLE);
                        }
                        if (singleButtonMode) {
                            pricingTierView.setAlpha(0);
                            pricingTierView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
            });

            animator.start();
        }
    }

    /**
     * Looks up every view in the inflated layout, so it must follow setContentView and come before
     * anything in onCreate uses these fields. Both tier views are given the current account info.
     */
    private void bindViews() {
        rootLayout = (InterceptableRelativeLayout) findViewById(R.id.tier_carousel_root_layout);
        pricingTierView = (NewPricingTierView) findViewById(R.id.tier_carousel_header_tier_view);
        pricingTierView.setAccountInfo(getAccount().getAccountInfo());
        singleInfoButton = (TextView) findViewById(R.id.tier_single_info_button);
        topLayout = findViewById(R.id.tier_carousel_top_layout);
        bodyBackground = (TextView) findViewById(R.id.tier_carousel_body_background);
        bodyActiveBackground = (TextView) findViewById(R.id.tier_carousel_body_active_background);
        bodyImage = (SvgImageView) findViewById(R.id.tier_carousel_body_image);
        titleText = (TextView) findViewById(R.id.tier_carousel_title_text);
        contentText = (TextView) findViewById(R.id.tier_carousel_content_text);
        bottomArrowWrapper = findViewById(R.id.tier_carousel_bottom_arrow_wrapper);
        bottomText = (TextView) findViewById(R.id.tier_carousel_bottom_text);
        buttonWrapper = findViewById(R.id.tier_carousel_button_wrapper);
        contentBottomPadding = findViewById(R.id.tier_carousel_content_bottom_padding);
        contentTopPadding = findViewById(R.id.tier_carousel_content_top_padding);
        closeImage = (ImageView) findViewById(R.id.tier_carousel_close_image);
        contentWrapper = findViewById(R.id.tier_carousel_content_wrapper);
        proTitle = (TextView) findViewById(R.id.tier_carousel_pro_title);
        proTitle.setText(R.string.tier_explanation_pro_title);
        selectionLogo = (TextView) findViewById(R.id.tier_carousel_selection_logo);
        toolbar = (Toolbar) findViewById(R.id.tier_carousel_toolbar);

        tierSelector = (NewPricingTierView) findViewById(R.id.tier_carousel_tier_selector);
        tierSelector.setAccountInfo(getAccount().getAccountInfo());
        // Both price call-to-action tests hide the selector's check mark.
        if (TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
            tierSelector.setShowCheckMark(false);
        }

        pagerContainer = findViewById(R.id.tier_carousel_pager_container);
        bottomBar = findViewById(R.id.tier_carousel_bottom_bar);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tier_carousel_tab_strip);
    }

    /**
     * Listeners receive the PaymentInfoModel when loadPaymentInfo succeeds.
     */
    public void addPurchaseListener(final PaymentInfoListenerHub.PaymentInfoListener listener) {
        paymentInfoListeners.addListener(listener);
    }

    public void removePurchaseListener(final PaymentInfoListenerHub.PaymentInfoListener listener) {
        paymentInfoListeners.removeListener(listener);
    }

    /**
     * Removes the single-tier fragment opened from the combined view, if it is present, and
     * restores the basic status bar colour. Back, the toolbar arrow and the close button all call
     * it first and stop when it returns true. commitAllowingStateLoss lets the removal go through
     * even after state is saved.
     */
    protected boolean dismissCombinedFragment() {
        final Fragment combinedFragment = getSupportFragmentManager().findFragmentByTag("TC_SINGLE_TIER_FROM_COMBINED_TAG");
        if (combinedFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(combinedFragment).commitAllowingStateLoss();
            ActionBarUtils.setStatusBarColor(NewTierCarouselActivity.this, accentColors[0]);
            return true;
        }
        return false;
    }

    /**
     * Looks up the page's fragment through the adapter and skips a page that has not been created
     * yet.
     */
    protected void updateFragmentForPage(final int position) {
        final TierPurchasingFragment fragment = (TierPurchasingFragment) pagerAdapter.getFragment(position);
        if (fragment != null) {
            fragment.onFragmentVisible();
        }
    }

    /**
     * Null until loadPaymentInfo succeeds.
     */
    public PaymentInfoModel getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * Only for a deep-link launch: brings the home activity to the front, reusing an existing
     * instance if there is one.
     */
    protected void launchMainActivityIfNeeded() {
        final Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", false)) {
            LOG.debug("launchMainActivityIfNeeded - EXTRA_LAUNCHED_FROM_DEEP_LINK is true; launching Main activity");
            final Intent mainIntent = new Intent(this, MagicHomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainIntent);
        }
    }

    /**
     * Fetches payment display data at most once per activity: nothing is sent while a request is
     * in flight or after a result is stored. On success the JSON result field is parsed into
     * paymentInfo and pushed to listeners. On failure or a parse error paymentInfo stays null and
     * the flag is cleared, so the next onStart tries again.
     */
    public void loadPaymentInfo() {
        if (paymentInfo == null && !loadingPaymentInfo) {
            loadingPaymentInfo = true;
            final PaymentDisplayDataRequest request = new PaymentDisplayDataRequest();
            try {
                // If no session token can be obtained, the stack trace is printed and the request
                // still goes out without a token.
                request.authToken = EvernoteService.getSession2(this, getAccount().getAccountInfo()).getAuthenticationToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.trackerValue = PreferenceUtils.getPreference(this, "action.tracker.upgrade_to_premium");
            request.offerCode = commerceOfferCode;
            Log.d("LoadAndroidDisplayData", "\u8bf7\u6c42LoadAndroidDisplayData\u6570\u636e");
            // Posts the request as JSON to the account's service URL with the default user agent;
            // the result arrives later through the callback.
            HttpClient.getInstance().post().url(getAccount().getAccountInfo().getServiceUrl() + "/third/payment/LoadAndroidDisplayData").json(true)
                    .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent()).content(new Gson().toJson(request, PaymentDisplayDataRequest.class))
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onFailure(int code, String message) {
                            loadingPaymentInfo = false;
                        }

                        @Override
                        public void onSuccess(int code, String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only the result field is used; a missing field gives an empty
                                // string, which Gson parses to null.
                                String result = object.optString("result");
                                object.optInt("resultCode");
                                object.optString("resultMessage");
                                paymentInfo = new Gson().fromJson(result, PaymentInfoModel.class);
                                paymentInfoListeners.notifyListeners(paymentInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loadingPaymentInfo = false;
                        }
                    });
        }
    }

    /**
     * Sends the tier event with the user id and the current offer code.
     */
    protected void trackTierAction(final String action) {
        Tracker.trackTierEvent(this.getAccount().getAccountInfo().getUserId(), action, commerceOfferCode);
    }

    /**
     * Dialogs are built by the billing fragment, which is always set once onCreate completes.
     */
    @Override
    public Dialog buildDialog(final int id) {
        return billingFragment.buildDialog(id);
    }

    /**
     * The gesture detector sees every event first; when it consumes one, as onFling does for a
     * handled fling, the views never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return gestureDetector.onTouchEvent(e) || super.dispatchTouchEvent(e);
    }

    /**
     * For variations with flag 0x100, marks the tier-selection dialog complete on every exit that
     * calls finish.
     */
    @Override
    public void finish() {
        if ((tsdVariation & 0x100) > 0) {
            LOG.debug("Setting TSD as COMPLETED");
            MessageManager.getInstance2().setDialogState(MessageCards.DialogType.TIER_SELECTION_DIALOG, MessageCards.CardState.COMPLETE);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingFragment != null) {
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first closes the combined fragment if it is shown. It leaves only when already in
     * selection or when flag 2 is set, and a dismissal is tracked if the user leaves from the
     * intro. Otherwise the press is swallowed and the header tiers animate again.
     */
    @Override
    public void onBackPressed() {
        if (dismissCombinedFragment()) {
            return;
        } else if (inSelection || (tsdVariation & 2) > 0) {
            super.onBackPressed();

            if ((tsdVariation & 0x100) > 0) {
                LOG.debug("Setting TSD as COMPLETED");
                MessageManager.getInstance2().setDialogState(MessageCards.DialogType.TIER_SELECTION_DIALOG, MessageCards.CardState.COMPLETE);
            }

            if (!inSelection) {
                trackTierAction("dismissed_tsd");
            }

            launchMainActivityIfNeeded();
        } else {
            if (DEBUG) {
                LOG.debug("Ignoring back press");
            }
            if (pricingTierView != null)
                pricingTierView.animateTiers(0L);
        }
    }

    /**
     * Repeats the sizing from onCreate so the logo row and bottom bar follow the new display
     * height.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final LinearLayout.LayoutParams tabStripParams = (LinearLayout.LayoutParams) selectionLogo.getLayoutParams();
        final RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        // Example: a display height at or under SMALL_SCREEN_MAX_HEIGHT collapses the logo row to
        // 0 and uses the shorter header height.
        final boolean smallScreen = (AppHelper.getDisplayHeight() <= SMALL_SCREEN_MAX_HEIGHT);
        if (smallScreen) {
            tabStripParams.height = 0;
            bottomBarParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else {
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                tabStripParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
                bottomBarParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
            } else {
                tabStripParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
                bottomBarParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
            }
        }

        selectionLogo.setLayoutParams(tabStripParams);
        bottomBar.setLayoutParams(bottomBarParams);
    }

    @Override
    protected void onCreate(final Bundle _args) {
        super.onCreate(_args);
        LOG.debug("onCreate() " + this.hashCode());

        // Phones are locked to portrait; tablets keep their rotation.
        if (!mIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.new_activity_tier_carousel_combined);
        this.bindViews();
        // Default header until updateHeaderLayout picks an image.
        this.headerView = bodyBackground;
        this.gestureDetector = new GestureDetector(this, this);

        // In internal builds a tap on the logo requests a manual sync.
        if (ServiceLocator.features().isInternalBuild()) {
            selectionLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View dialog) {
                    LOG.debug("onCreate/mSelectionLogo - starting sync (available only for internal builds)");
                    SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "TierCarouselActivity/mSelectionLogo");
                }
            });
        }

        // Phones outside the no-tracks variant get shadows on the header and the bar, and before
        // Lollipop the bar's shadow view is brought to the front.
        if (!mIsTablet && !TiersVisualChangesTest.showUpsellsNoTracks()) {
            if (ViewUtils.isLollipopOrNewer()) {
                bottomBar.setBackgroundResource(R.color.transparent);
                ViewCompat.setElevation(toolbar, ActionBarUtils.toolbarShadowHeight);
            }
            ViewUtils.setShadowOnView2(this, topLayout, true);
            ViewUtils.setShadowOnView2(this, bottomBar, true);
            if (!ViewUtils.isLollipopOrNewer()) {
                final View view = ViewUtils.getShadowView(bottomBar);
                if (view != null) {
                    view.bringToFront();
                }
            }
        } else {
            // Otherwise the selector may select tiers that are shown as disabled.
            tierSelector.setAllowDisabledSelection(true);
        }

        final LinearLayout.LayoutParams tabStripParams = (LinearLayout.LayoutParams) selectionLogo.getLayoutParams();
        final RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        final boolean smallScreen = (AppHelper.getDisplayHeight() <= SMALL_SCREEN_MAX_HEIGHT);
        if (smallScreen) {
            tabStripParams.height = 0;
            bottomBarParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else {
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                tabStripParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
                bottomBarParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
            } else {
                tabStripParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
                bottomBarParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
            }
        }

        selectionLogo.setLayoutParams(tabStripParams);
        bottomBar.setLayoutParams(bottomBarParams);

        final Intent intent = getIntent();
        // After recreation the state comes from the bundle and startIn stays -1. A first launch
        // reads the intent, with the flags defaulting to 2 and the creation level taken from the
        // account.
        if (_args != null) {
            this.inSelection = _args.getBoolean("extra_in_selection");
            tsdVariation = _args.getInt("extra_tsd_variation");
            this.currentPosition = _args.getInt("SI_CURRENT_POSITION", -1);
            serviceLevelWhenCreated = ServiceLevel.findByValue(_args.getInt("SI_SERVICE_LEVEL_WHEN_CREATED"));
        } else {
            this.inSelection = intent.getBooleanExtra("extra_in_selection", false);
            startIn = intent.getIntExtra("extra_start_in", -1);
            tsdVariation = intent.getIntExtra("extra_tsd_variation", 2);
            serviceLevelWhenCreated = getAccount().getAccountInfo().getServiceLevel();
        }

        // The feature and offer code always come from the intent, on a first launch and after
        // recreation alike.
        highlightedFeature = intent.getStringExtra("extra_highlighted_feature");
        commerceOfferCode = intent.getStringExtra("extra_commerce_offer_code");
        splitTestGroup = determineSplitTestGroup(this.getAccount().getAccountInfo(), commerceOfferCode, highlightedFeature);
        LOG.debug("onCreate - carousel split group = " + splitTestGroup);

        // The view is tracked only on a first launch, not on recreation.
        if (_args == null) {
            this.trackTierAction("saw_tierselection");
            if (DEBUG) {
                LOG.debug("Tracked saw_tierselection");
            }
        }
        if (DEBUG) {
            LOG.debug("Received commerce code: " + commerceOfferCode);
        }

        // Without a billing fragment nothing can be bought, so the activity finishes and the rest
        // of setup is skipped.
        this.billingFragment = BillingUtil.getBillingFragment(this, _args, this.getAccount(), commerceOfferCode);
        if (this.billingFragment == null) {
            LOG.error("onCreate - mBillingFragment is null; aborting!");
            this.finish();
            return;
        }
        this.launchedFromChoiceScreen = intent.getBooleanExtra("extra_from_choice_screen", false);
        this.resetNavigationIcon();
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (dismissCombinedFragment()) {
                    return;
                }
                launchMainActivityIfNeeded();
                finish();
            }
        });
        // In tablet portrait, once the pager is laid out, the bottom bar is pushed down by half
        // the extra height of the container over the pager, less 20 dp, when that is positive; the
        // listener removes itself after its first call. Example: a 900 px container and 600 px
        // pager give 150 px minus 20 dp.
        boolean isTabletPortrait = (mIsTablet && !ViewUtils.isLandscape(this));
        if (isTabletPortrait) {
            if (tabletPagerContainer != null) {
                ViewUtils.attachGlobalLayoutListener(pagerContainer, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final float imageHeight = (float) ((tabletPagerContainer.getHeight() - viewPager.getHeight()) / 2) - AppHelper.dpToPx(20F);
                        if (imageHeight > 0) {
                            bottomBar.setTranslationY(imageHeight);
                        }
                        ViewUtils.removeGlobalLayoutListener(pagerContainer);
                    }
                });
            }
        } else {
            bottomBar.setTranslationY(0);
        }

        // A missing offer code throws at once in unrestricted builds; restricted builds log it and
        // continue with null.
        if (commerceOfferCode == null) {
            LOG.error("onCreate - mCommerceOfferCode is null! It MUST be set!");
            if (!Evernote.isRestrictedBuild()) {
                throw new RuntimeException("mCommerceOfferCode MUST be specified in the TierCarouselActivity intent");
            }
        }

        PreferenceUtils.setUpgradeToPremium(commerceOfferCode);
        // Turns the resource ids in both arrays into colours in place; both arrays have the same
        // length in each tier setup. This runs once per instance, and values already converted
        // must not be run through getColor again.
        for (int index = 0; index < barColors.length; index++) {
            barColors[index] = getResources().getColor(barColors[index]);
            accentColors[index] = getResources().getColor(accentColors[index]);
        }
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            tierSelector.enableTextOnlyMode();
        }

        // The contextual split has no pages: the pager is inflated but hidden, its adapter is
        // never attached, and one combined pro fragment fills the pager container. The fragment is
        // added only on a first launch, because the fragment manager restores it after recreation.
        if (!isContextualSplit(splitTestGroup)) {
            initViewPagers();
        } else {
            final ViewStub selectPager = (ViewStub) findViewById(R.id.tier_carousel_pager_stub);
            final View pagerView = selectPager.inflate();
            final RangedViewPager mPager = (RangedViewPager) pagerView.findViewById(R.id.tier_carousel_view_pager);
            this.viewPager = mPager;
            this.pagerAdapter = new SampleAdapter(getSupportFragmentManager());
            pagerContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            selectPager.setVisibility(View.GONE);
            this.viewPager.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);

            if (_args == null) {
                final TierPurchasingFragment tierFragment = TierPurchasingFragment.createProFragment(getAccount(), highlightedFeature, commerceOfferCode);
                getSupportFragmentManager().beginTransaction().add(R.id.tier_carousel_pager_container, tierFragment, "TC_COMBINED_FRAGMENT_TAG").commitAllowingStateLoss();
            }
            this.toolbar.setVisibility(View.GONE);
        }

        // Flag 0x100 without 0x200 marks the tier-selection dialog as showing; finish and back
        // later mark it complete.
        if (((tsdVariation & 0x200) == 0) && (tsdVariation & 0x100) > 0) {
            LOG.debug("Setting TSD as SHOWING");
            MessageManager.getInstance2().setState(MessageCards.DialogType.TIER_SELECTION_DIALOG, MessageCards.CardState.SHOWING);
        }

        // Single-button mode needs flag 1 clear and either the contextual split or flag 32 or 64.
        // Example: variation 32 gives single-button mode; 33 does not.
        singleButtonMode = ((tsdVariation & 1) == 0) && (isContextualSplit(splitTestGroup) ||
                BitFlags.hasAnyFlag(tsdVariation, 32, 64));

        if (singleButtonMode) {
            this.singleInfoButton.setVisibility(View.VISIBLE);
            this.pricingTierView.setVisibility(View.INVISIBLE);
            this.bottomText.setVisibility(View.GONE);
            // The pager is set to premium in advance, and both the button and the padding view
            // start the premium selection animation.
            this.viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);

            final View.OnClickListener premiumClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTierWithAnimation(ServiceLevel.PREMIUM);
                }
            };
            this.singleInfoButton.setOnClickListener(premiumClick);
            this.contentBottomPadding.setOnClickListener(premiumClick);
        } else {
            this.singleInfoButton.setVisibility(View.GONE);
            this.contentBottomPadding.setVisibility(View.GONE);
            this.contentTopPadding.setVisibility(View.GONE);
            this.pricingTierView.setVisibility(View.VISIBLE);
            this.bottomText.setVisibility(View.VISIBLE);
        }

        // Without flag 2 the close button is hidden, matching onBackPressed, which also needs flag
        // 2 to leave before a selection.
        if ((tsdVariation & 2) == 0) {
            closeImage.setVisibility(View.GONE);
        }
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (dismissCombinedFragment()) {
                    return;
                }
                trackTierAction("dismissed_tsd");
                NewTierCarouselActivity.this.finish();
            }
        });
        // Must run before accentColor is converted below, because the rocket branch swaps in a
        // different resource id.
        this.updateHeaderLayout(isTabletPortrait);
        this.accentColor = getResources().getColor(this.accentColor);
        // In selection, refreshForServiceLevel sets the status bar colour on resume instead.
        if (!this.inSelection) {
            ActionBarUtils.setStatusBarColor(this, this.accentColor);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Only with the transition test, which disables swiping: a mostly horizontal fling of more
     * than 150 px at more than 150 px/s moves one page. A rightward fling goes back but not below
     * basic; a leftward fling goes forward only while below the premium page. Example: x from 100
     * to 400 gives deltaX 300, a move back. Returning true lets dispatchTouchEvent consume the
     * event.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
            final float deltaY = e1.getY() - e2.getY();
            final float deltaX = e2.getX() - e1.getX();
            if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 150 && Math.abs(velocityX) > 150) {
                if (deltaX > 0) {
                    if (currentPosition > ServiceLevel.BASIC.getValue() - 1) {
                        viewPager.setCurrentItem(currentPosition - 1);
                    }
                } else {
                    if (currentPosition < ServiceLevel.PREMIUM.getValue() - 1) {
                        viewPager.setCurrentItem(currentPosition + 1);
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Clears the purchase-screen flag that onStart sets.
     */
    @Override
    public void onPause() {
        super.onPause();
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    /**
     * Runs on every resume, so a level change made while the activity was in the background moves
     * the pager to the right page.
     */
    @Override
    protected void onResume() {
        LOG.debug("onResume() " + this.hashCode());
        super.onResume();
        this.refreshForServiceLevel(this.getAccount().getAccountInfo());
    }

    /**
     * The billing fragment's price maps (sku to price) for the tier pages; none without a billing
     * fragment.
     */
    public Observable<Map<String, Price>> getPriceEvents() {
        // Without a billing fragment there are no prices, so an empty stream is returned.
        if (this.billingFragment == null) {
            return Observable.empty();
        }
        return billingFragment.observePriceEvents();
    }

    public static boolean isContextualSplit(final int splitGroup) {
        return splitGroup == 11;
    }

    /**
     * The contextual split shows the combined fragment, with two tiers side by side.
     */
    public boolean isTwoUpGroup() {
        return isContextualSplit(splitTestGroup);
    }

    /**
     * Saves what onCreate restores. startIn, the offer code and the feature are not saved; the
     * last two are read from the intent again. serviceLevelWhenCreated must be set by this point.
     */
    @Override
    protected void onSaveInstanceState(final Bundle args) {
        super.onSaveInstanceState(args);
        args.putBoolean("extra_in_selection", this.inSelection);
        args.putInt("extra_tsd_variation", tsdVariation);
        args.putInt("SI_CURRENT_POSITION", this.currentPosition);
        args.putInt("SI_SERVICE_LEVEL_WHEN_CREATED", serviceLevelWhenCreated.getValue());
    }

    /**
     * Fetches payment data if none is held yet, flags the purchase screen and subscribes to the
     * billing fragment's price events without a handler; onStop disposes of that subscription.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadPaymentInfo();
        GnomeEngine.getInstance().setOnPurchaseScreen(true);

        if (this.billingFragment != null) {
            priceEventsDisposable = billingFragment.observePriceEvents().subscribeOn(Schedulers.mainThread()).subscribe();
        }
    }

    @Override
    public void onStop() {
        LOG.debug("onStop() " + this.hashCode());
        super.onStop();
        // A purchase started while the activity was visible earns one pin-lock grace period, and
        // the flag is then cleared.
        if (purchaseStarted) {
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
            purchaseStarted = false;
        }

        // Cleared to null so the next onStart can subscribe again.
        if (this.priceEventsDisposable != null) {
            this.priceEventsDisposable.dispose();
            this.priceEventsDisposable = null;
        }

        // Launches from the choice screen request a sync on every stop, not only the last.
        if (this.launchedFromChoiceScreen) {
            LOG.debug("onStop - mLaunchedFromChoiceScreen is true so starting a sync");
            SyncService.requestSync(this, null, "TierCarouselActivity/onStop");
        }
    }

    /**
     * Events that reach the activity itself are also fed to the gesture detector, but the
     * superclass result is what gets returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    /**
     * Called by a TierPurchasingFragment: marks the purchase as started so onStop grants the grace
     * period, then hands the sku to billing with this activity.
     */
    @Override
    public void onPurchaseSku(String sku) {
        LOG.debug("onPurchase - called with internal internalSku = " + sku);

        if (billingFragment == null) {
            LOG.warn("onPurchase - mBillingFragment is null; aborting!");
            return;
        }

        purchaseStarted = true;
        billingFragment.purchaseItem(sku, this);
    }

    @Override
    public String getGAName() {
        return "TierCarouselActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Supplies one TierPurchasingFragment per tier page, using the same page-to-tier mapping as
     * onPageSelected.
     */
    public class SampleAdapter extends EvernoteFragmentStatePagerAdapter {
        int[] titleIds = new int[]{R.string.tier_carousel_page_basic, R.string.tier_carousel_page_plus, R.string.tier_carousel_page_premium, R.string.tier_carousel_page_professional};

        public SampleAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public String getPageTitle(int position) {
            // Titles are indexed by page, with four entries for the four-tier setup.
            return getString(titleIds[position]);
        }

        @Override
        public int getCount() {
            // Zero pages for the contextual split, which uses the combined fragment instead; two
            // without the plus tier; four otherwise.
            if (isContextualSplit(splitTestGroup)) {
                return 0;
            } else if (TiersNoPlusTest.disablePlusTier()) {
                return 2;
            } else {
                return 4;
            }
        }

        @Override
        public Fragment getItem(int position) {
            final ServiceLevel serviceLevel;
            if (TiersNoPlusTest.disablePlusTier()) {
                serviceLevel = (position != 0 ? ServiceLevel.PREMIUM : ServiceLevel.BASIC);
            } else {
                switch (position) {
                    case 0:
                        serviceLevel = ServiceLevel.BASIC;
                        break;
                    case 1:
                        serviceLevel = ServiceLevel.PLUS;
                        break;
                    case 2:
                        serviceLevel = ServiceLevel.PREMIUM;
                        break;
                    default:
                        serviceLevel = ServiceLevel.PRO;
                        break;
                }
            }
            // Group 14 gets a single-purchase fragment. Its last argument is true only when the
            // intent has extra_in_selection set to false; a missing extra counts as in selection.
            if (splitTestGroup == 14) {
                boolean inSelection = (getIntent() != null ? getIntent().getBooleanExtra("extra_in_selection", true) : true);
                return TierPurchasingFragment.createSinglePurchaseFragment(getAccount(), serviceLevel, highlightedFeature, commerceOfferCode, !inSelection);
            } else {
                // Any other group is logged as an error and still gets a plain tier fragment.
                LOG.error("SampleAdapter/getItem - called for unneeded split test group = " + splitTestGroup + "; this should NOT happen!");
                return TierPurchasingFragment.createFragment(getAccount(), serviceLevel, highlightedFeature, commerceOfferCode);
            }
        }
    }
}

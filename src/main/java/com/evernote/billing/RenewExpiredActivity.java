/*
 * Shows a full-screen offer to renew an expired paid tier (Plus, Premium or Pro) and lets the user
 * buy a monthly or yearly plan, explore another tier, or close the screen. onCreate reads the tier
 * from the launch intent, then picks the texts, colors and monthly/yearly SKU pair for that tier.
 * It gets a billing fragment, wires the buttons and sets the preference flag that alreadyShown
 * reads. onStart subscribes to price events from the billing fragment to fill in the button
 * labels, and onStop disposes of that subscription. The hero image is hidden on short screens, and
 * this is rechecked after each configuration change.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media.R;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ViewUtils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Map;

import account2.ServiceLevel;

import io.reactivex.functions.Consumer;

import paymentflow.PaymentListener;

import tier.launch.TierCarouselLauncher;

import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RenewExpiredActivity extends BetterFragmentActivity
{

    /**
     * Intent extra holding the int value of a ServiceLevel. getLaunchIntent writes it, and
     * onCreate reads it, falling back to PREMIUM when it is absent.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
    protected static final TagLogger LOGGER = TagLogger.forClass(RenewExpiredActivity.class);
    /**
     * Height in dp, compared in setupLayoutBasedOnScreenSize against the root view height or the
     * display height. At or below this value the hero image is collapsed.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;

    /**
     * Set once in onCreate and used to choose texts, analytics labels and offer codes. The two SKU
     * fields below are keys into the price map and are also passed to purchaseItem.
     */
    protected ServiceLevel mServiceLevel;
    protected String mYearlySku;
    protected String mMonthlySku;

    /**
     * Assigned in onCreate after the SKUs are chosen. If BillingUtil returns null, the activity
     * finishes before any button listener is attached.
     */
    protected BillingFragmentInterface mBillingFragment;

    /**
     * Price subscription. It is created in onStart and disposed and cleared in onStop, so it is
     * live only while the activity is started.
     */
    protected Disposable mDisposable;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    protected View mRoot;

    private View mHeroImageFrame;
    private TextView mTitle;
    private TextView mContent;
    private View mXButton;

    protected TextView mSaveThisMuch;

    protected TextView mMonthlyBuyButton;
    protected TextView mYearlyBuyButton;
    private TextView mExplore;

    /**
     * The test preference forces false so the screen can be shown again. Otherwise it reads the
     * flag written by setShownFlag, and the default of false means the screen has not been shown
     * yet.
     */
    public static boolean alreadyShown()
    {
        if (com.evernote.PrefKeys.TestPrefKeys.alwaysShowChurnReduction.getValue())
        {
            return false;
        }
        else
        {
            return PreferenceStore.getBoolean2("RENEW_EXPIRED_ACTIVITY_SHOWN", false);
        }
    }

    /**
     * Analytics category. Any level other than PRO or PREMIUM, including PLUS, falls through to
     * the plus category.
     */
    private String getGACategory()
    {
        if (mServiceLevel == ServiceLevel.PRO)
        {
            return "upgrade_pro";
        }

        if (mServiceLevel == ServiceLevel.PREMIUM)
        {
            return "upgrade_premium";
        }

        return "upgrade_plus";
    }

    /**
     * Returns null for a null or BASIC level, so callers must handle null. For example, PLUS
     * yields an intent for this activity carrying PLUS.getValue() under EXTRA_SERVICE_LEVEL, plus
     * the account extra.
     */
    public static Intent getLaunchIntent(ServiceLevel serviceLevel, Account2 mAccount)
    {
        if (serviceLevel == null || serviceLevel == ServiceLevel.BASIC)
        {
            return null;
        }

        Intent intent = new Intent(Evernote.getAppContext(), RenewExpiredActivity.class)
                .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
        ServiceLocator.accountManager().putAccountIntentExtra(intent, mAccount);
        return intent;
    }


    /**
     * Any level other than PRO or PREMIUM gets the plus code. This code is passed to the billing
     * fragment, the payment and carousel screens, every tracker call and PreferenceUtils.
     */
    public static String getOfferCode(ServiceLevel serviceLevel)
    {
        if (serviceLevel == ServiceLevel.PRO)
        {
            return "ctxt_proChurn_modal_expired";

        }
        else if (serviceLevel == ServiceLevel.PREMIUM)
        {
            return "ctxt_premiumChurn_modal_expired";

        }
        else
        {
            return "ctxt_plusChurn_modal_expired";
        }
    }

    /**
     * Writes, through apply(), the same key that alreadyShown reads. onCreate calls it with true
     * on every creation.
     */
    public static void setShownFlag(boolean value)
    {
        PreferenceStore.getPreferences(Evernote.getAppContext()).edit().putBoolean("RENEW_EXPIRED_ACTIVITY_SHOWN", value).apply();
    }

    private void startObservingPrice()
    {
        // Subscribes only when there is no live subscription, so a second call while one is active
        // does nothing. Events are produced on the io scheduler and delivered on the main thread
        // because the callback touches views.
        if ((mDisposable == null) || mDisposable.isDisposed())
        {
            mDisposable =
                    mBillingFragment.observePriceEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Map<String, Price>>()
                            {
                                @Override
                                public void accept(Map<String, Price> skuPriceMap) throws Exception
                                {
                                    // On an invalid map the button labels are not filled with
                                    // prices. The only extra case is Amazon sending an empty map,
                                    // which gets generic monthly and yearly labels unless
                                    // mbIsExited is set.
                                    if (!Price.isValidMap(skuPriceMap, mMonthlySku, mYearlySku))
                                    {
                                        if (BillingUtil.isAmazon() && skuPriceMap != null && skuPriceMap.isEmpty())
                                        {
                                            LOGGER.debug("configurePrices - skuPriceMap is empty and provider is Amazon; using hard-coded strings");
                                            if (!mbIsExited)
                                            {
                                                mMonthlyBuyButton.setText(getResources().getString(R.string.billing_pay_monthly_label));
                                                mYearlyBuyButton.setText(getResources().getString(R.string.price_button_yearly));
                                            }
                                            else
                                            {
                                                LOGGER.debug("configurePrices - mbIsExited is true; skipping Amazon hard-coded strings setup");
                                            }
                                        }

                                        LOGGER.warn("configurePrices - isValidMap returned false; aborting");
                                        return;
                                    }

                                    // Both SKUs are looked up only after isValidMap accepted the
                                    // map for this exact pair. Views are left alone once
                                    // mbIsExited is set.
                                    if (!mbIsExited)
                                    {
                                        Price mMonthly = skuPriceMap.get(mMonthlySku);
                                        Price mYearly = skuPriceMap.get(mYearlySku);
                                        mMonthlyBuyButton
                                                .setText(mMonthly.getPriceString() + getResources().getString(R.string.price_per_month_suffix));

                                        mYearlyBuyButton
                                                .setText(mYearly.getPriceString() + getResources().getString(R.string.price_per_year_suffix));

                                        // An empty savings string shows the best-value label.
                                        // Otherwise the savings are formatted into the
                                        // yearly-savings text.
                                        String savings = Price.getYearlySavings(mMonthly, mYearly);
                                        String text = TextUtils.isEmpty(savings) ?
                                                getResources().getString(R.string.best_value) :
                                                getResources().getString(R.string.tier_yearly_savings_amount, savings);
                                        mSaveThisMuch.setText(text);
                                    }
                                }
                            });
        }
    }

    /**
     * Category comes from the tier, and the label is the tier's offer code. isPurchase picks
     * trackPurchaseEvent instead of trackEvent.
     */
    private void trackEvent(String name, boolean isPurchase)
    {
        if (isPurchase)
        {
            Tracker.trackPurchaseEvent(getGACategory(), name, getOfferCode(mServiceLevel));
        }
        else
        {
            Tracker.trackEvent(getGACategory(), name, getOfferCode(mServiceLevel));
        }
    }

    @Override
    public String getGAName()
    {
        return "RenewExpiredActivity";
    }

    @Override
    public Dialog buildDialog(int id)
    {
        // Dialog creation is handed to the billing fragment, which owns the purchase dialogs.
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the billing flow started by purchaseItem can finish. The null
        // check covers onCreate having finished before the fragment was assigned.
        if (mBillingFragment != null)
        {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // New view sizes are known only after the next layout pass. The listener therefore waits
        // for it, removes itself so it runs once per change, and then resizes.
        ViewUtils.attachGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewUtils.removeGlobalLayoutListener(mRoot);
                setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renew_expired);

        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(com.bun.miitmdid.R.id.content);
        mYearlyBuyButton = (TextView) findViewById(R.id.yearly_buy_button);
        mMonthlyBuyButton = (TextView) findViewById(R.id.monthly_buy_button);
        mXButton = findViewById(R.id.x_button);
        mSaveThisMuch = (TextView) findViewById(R.id.save_this_much);
        mExplore = (TextView) findViewById(R.id.explore);

        // When the extra is missing this defaults to PREMIUM. A value that matches no tier with
        // SKUs reaches the error branch below and finishes the activity.
        mServiceLevel = ServiceLevel.findByValue(getIntent().getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));

        // PLUS gets its own colors and explore text. The other tiers keep the layout's colors and
        // log the campaign show event with the user id.
        if (mServiceLevel == ServiceLevel.PLUS)
        {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
            mTitle.setText(R.string.renew_title_plus);
            mContent.setText(R.string.renew_plus_expired_content);
            mExplore.setText(R.string.renew_plus_expired_explore);
            mMonthlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mYearlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        }
        else
        {
            if (mServiceLevel == ServiceLevel.PREMIUM)
            {
                mTitle.setText(R.string.renew_expired_title_premium);
                mContent.setText(R.string.renew_expired_premium_content);
                mExplore.setText(R.string.renew_premium_expired_explore);
            }
            else
            {
                mTitle.setText(R.string.renew_expired_title_professional);
                mContent.setText(R.string.renew_expired_pro_content);

                mExplore.setVisibility(View.GONE);
            }
            mExplore.setVisibility(View.INVISIBLE);
            Tracker.trackEventWithValue("campaign", "show_upsell", String.valueOf(getAccount().getAccountInfo().getUserId()), 1L);
        }


        // These SKU strings must match the ones checked in trackPurchase, or no purchase event is
        // logged for them.
        if (mServiceLevel == ServiceLevel.PLUS)
        {
            mYearlySku = "plus_1year";
            mMonthlySku = "plus_1mon";

        }
        else if (mServiceLevel == ServiceLevel.PREMIUM)
        {
            mYearlySku = "premium_1year";
            mMonthlySku = "premium_1mon";

        }
        else if (mServiceLevel == ServiceLevel.PRO)
        {
            mYearlySku = "pro_one_1year";
            mMonthlySku = "pro_one_1mon";
        }
        else
        {
            LOGGER.error("invalid service level");
            finish();
            return;
        }

        // savedInstanceState is passed in so the billing fragment can be restored rather than
        // recreated after recreation.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), getOfferCode(mServiceLevel));

        if (mBillingFragment == null)
        {
            // no billing provider available; nothing to show
            finish();
            LOGGER.warn("No billing provider found! Finishing activity");
            return;
        }

        mMonthlyBuyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Accounts flagged shouldOpenUpgradeScreen go to the tier carousel instead.
                // Otherwise the payment screen opens, and only its oldPayment callback buys the
                // monthly SKU through the billing fragment and tracks the purchase.
                if (getAccount().getAccountInfo().shouldOpenUpgradeScreen())
                {
                    startActivity(TierCarouselLauncher.createCarouselIntent(getAccount(), RenewExpiredActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                }
                else if (mBillingFragment != null)
                {
                    PaymentActivity.startPayment(new WeakReference<Activity>(RenewExpiredActivity.this),
                            mServiceLevel,
                            getOfferCode(mServiceLevel),
                            "paymentIntentExtraMontyly",
                            getAccount().getAccountInfo(),
                            new PaymentListener()
                            {
                                @Override
                                public void oldPayment()
                                {
                                    mBillingFragment.purchaseItem(mMonthlySku, RenewExpiredActivity.this);
                                    trackPurchase(mMonthlySku);
                                }

                                @Override
                                public void newPayment()
                                {
                                }
                            });
                    // The user id lookup is guarded against ClassCastException so the click event
                    // is still sent, with an empty id, when the lookup fails.
                    String userId = "";
                    try
                    {
                        userId = String.valueOf(getAccount().getAccountInfo().getUserId());
                    }
                    catch (ClassCastException e)
                    {
                        LOGGER.error(e);
                    }
                    Tracker.trackEventWithValue("campaign", "click_btn_upsell", userId, 1L);
                }
            }
        });

        mYearlyBuyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same flow as the monthly button, but it uses PaymentActivity.start without the
                // monthly extra, and oldPayment buys the yearly SKU.
                if (getAccount().getAccountInfo().shouldOpenUpgradeScreen())
                {
                    startActivity(TierCarouselLauncher.createCarouselIntent(getAccount(), RenewExpiredActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                }
                else if (mBillingFragment != null)
                {
                    PaymentActivity.start(new WeakReference<Activity>(RenewExpiredActivity.this),
                            mServiceLevel,
                            getOfferCode(mServiceLevel),
                            getAccount().getAccountInfo(),
                            new PaymentListener()
                            {
                                @Override
                                public void oldPayment()
                                {
                                    mBillingFragment.purchaseItem(mYearlySku, RenewExpiredActivity.this);
                                    trackPurchase(mYearlySku);
                                }

                                @Override
                                public void newPayment()
                                {
                                }
                            });
                    String userId = "";
                    try
                    {
                        userId = String.valueOf(getAccount().getAccountInfo().getUserId());
                    }
                    catch (ClassCastException e)
                    {
                        LOGGER.error(e);
                    }
                    Tracker.trackEventWithValue("campaign", "click_btn_upsell", userId, 1L);
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ServiceLevel nextServiceLevel;
                // Opens the carousel one tier away: PREMIUM goes to PRO, PLUS goes to PREMIUM, and
                // anything else goes to PLUS. The offer code stays that of the current tier.
                if (mServiceLevel == ServiceLevel.PREMIUM)
                    nextServiceLevel = ServiceLevel.PRO;
                else if (mServiceLevel == ServiceLevel.PLUS)
                    nextServiceLevel = ServiceLevel.PREMIUM;
                else
                    nextServiceLevel = ServiceLevel.PLUS;
                startActivity(NewTierCarouselActivity.newIntent(getAccount(), RenewExpiredActivity.this, true, nextServiceLevel, getOfferCode(mServiceLevel)));
                trackExplore();
            }
        });

        // On first creation the root view has not been laid out and has height 0, so this sizing
        // falls back to the display height.
        setupLayoutBasedOnScreenSize();

        mXButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The message card for the expired tier is shown before the activity finishes, so
                // the user still gets a reminder after closing the screen.
                MessageManager.getInstance2().showCard(
                        mServiceLevel == ServiceLevel.PRO ? MessageCards.MessageCard.PRO_EXPIRED :
                                mServiceLevel == ServiceLevel.PLUS ? MessageCards.MessageCard.PLUS_EXPIRED :
                                        MessageCards.MessageCard.PREMIUM_EXPIRED, getAccount());
                trackDismiss();
                Tracker.trackEventWithValue("campaign", "close_upsell", String.valueOf(getAccount().getAccountInfo().getUserId()), 1L);
                finish();
            }
        });

        // mark that this activity has been shown, so that it never shows again
        setShownFlag(true);
        // savedInstanceState is null only on first creation, so a recreated activity does not log
        // the page view again.
        if (savedInstanceState == null)
        {
            String pageUrl = mServiceLevel == ServiceLevel.PLUS ? "/churn/plus/expired" :
                    mServiceLevel == ServiceLevel.PREMIUM ? "/churn/premium/expired" : "/churn/pro/expired";
            Tracker.trackPageView(pageUrl);
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Ties the price subscription to the started lifetime. It is paired with the dispose in
        // onStop.
        startObservingPrice();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Clearing the field lets startObservingPrice subscribe again on the next onStart.
        if (mDisposable != null)
        {
            mDisposable.dispose();
        }
        mDisposable = null;

        // The dialog state is reset to NOT_SHOWN only when the activity is really ending, not when
        // it is stopped for another reason.
        if (isFinishing())
        {
            MessageManager.getInstance2().setDialogState(MessageCards.DialogType.CHURN_REDUCTION, MessageCards.CardState.NOT_SHOWN);
        }
    }

    /**
     * Measures the root view's height in dp, or the display height before the first layout. For
     * example, if pxToDp gives 400, which is at or below 440, the hero height and top margin
     * become 0. If it gives 500, the hero height and top margin are restored from dimens.
     */
    protected void setupLayoutBasedOnScreenSize()
    {
        int elementWidthDp;
        if (mRoot != null && mRoot.getHeight() > 0)
        {
            elementWidthDp = AppHelper.pxToDp(mRoot.getHeight());
        }
        else
        {
            elementWidthDp = AppHelper.pxToDp(AppHelper.getDisplayMetrics().heightPixels);
        }

        // The cast assumes the hero frame's parent is a LinearLayout. Its params are then edited
        // in place.
        LinearLayout.LayoutParams heroLayoutParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
        if (elementWidthDp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP)
        {
            // hides the illustration on tiny devices
            heroLayoutParams.height = 0; // prevent the image from taking up space
            heroLayoutParams.setMargins(heroLayoutParams.leftMargin, 0, heroLayoutParams.rightMargin, heroLayoutParams.bottomMargin); // prevent more layout weirdness with 0 height views
        }
        else
        {
            // shows the illustration as usual on larger devices
            heroLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            heroLayoutParams.setMargins(heroLayoutParams.leftMargin, getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top), heroLayoutParams.rightMargin, heroLayoutParams.bottomMargin);
        }
        // The params were changed in place, so a new layout must be requested for the new size to
        // take effect.
        mHeroImageFrame.requestLayout();
    }


    protected void trackDismiss()
    {
        trackEvent("dismissed_upsell", false);
    }

    protected void trackExplore()
    {
        trackEvent(mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" :
                mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" :
                        "clicked_pro", false);
    }

    protected void trackPurchase(
            String sku)
    {
        // Maps each of the six known SKUs to a tier- and period-specific purchase event. An
        // unknown SKU logs nothing here but still records the offer code below.
        if ("plus_1year".equals(sku))
        {
            trackEvent("selected_plus_yr", true);
        }
        else if ("premium_1year".equals(sku))
        {
            trackEvent("selected_premium_yr", true);
        }
        else if ("pro_one_1year".equals(sku))
        {
            trackEvent("selected_pro_yr", true);
        }
        else if ("plus_1mon".equals(sku))
        {
            trackEvent("selected_plus_mo", true);
        }
        else if ("premium_1mon".equals(sku))
        {
            trackEvent("selected_premium_mo", true);
        }
        else if ("pro_one_1mon".equals(sku))
        {
            trackEvent("selected_pro_mo", true);
        }

        PreferenceUtils.setUpgradeToPremium(getOfferCode(mServiceLevel));
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }
}

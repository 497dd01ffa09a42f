/*
 * Shows a full-screen renewal prompt to a subscriber whose paid tier is about to expire, and sends
 * the user to renewal, a tier comparison or dismissal. getLaunchIntent builds the launch intent.
 * onCreate reads the tier from that intent, fills in texts worded by tier and by days left,
 * obtains a billing fragment, subscribes to its price events and wires the three buttons. The
 * renew path waits for a price map from the billing fragment before it opens the payment screen;
 * mAlreadyClicked and a single mDisposable are shared between the click handler, disposeDisposable
 * and onStop. A stored preference flag records that the prompt was shown, and each action reports
 * an analytics event keyed by tier, offer code and sku.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.media.R;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.messages.promo.ChurnReductionProducer;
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

import logging2.TagLogger;

import app.component.ComponentFinder;

import tier.launch.TierCarouselLauncher;

import sku.SkuNames;

import paymentflow.PaymentListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RenewExpiringActivity extends BetterFragmentActivity {

    protected static final TagLogger LOGGER = TagLogger.forClass(RenewExpiredActivity.class);
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
    /**
     * Window heights at or below this many dp collapse the hero image; see
     * setupLayoutBasedOnScreenSize.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;

    private TextView mTitle;
    private TextView mContent;
    private TextView mRenewButton;
    private TextView mNotNowButton;
    private TextView mExplore;

    protected View mRoot;
    private View mHeroImageFrame;
    protected BillingFragmentInterface mBillingFragment;
    /**
     * Internal sku bought on the older payment path and used to label the renew event; onCreate
     * replaces a missing or non-internal sku with the tier's yearly sku.
     */
    protected String mCurrentSku;
    protected ServiceLevel mServiceLevel;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private PluralFormatter mPlurr;
    /**
     * Set by a renew click that starts a price subscription and cleared when that subscription
     * ends, so repeated taps don't open a second payment flow.
     */
    protected boolean mAlreadyClicked;
    /**
     * Holds the one live price subscription; the click handler, disposeDisposable and onStop each
     * replace or cancel it.
     */
    private Disposable mDisposable;

    /**
     * True only when the test preference value is false and the shown flag was stored as true;
     * with the test value set, the prompt always counts as not yet shown.
     */
    public static boolean alreadyShown() {
        return !PrefKeys.TestPrefKeys.settings.getValue() && PreferenceStore.getBoolean2("RENEW_EXPIRING_ACTIVITY_SHOWN", false);
    }

    @MainThread
    private void disposeDisposable() {
        // The null check lets this run whether or not a subscription is live, and nulling the
        // field records that none is.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Any tier other than PLUS or PREMIUM, including null, gets the pro category.
     */
    private String getGACategory() {
        if (mServiceLevel == ServiceLevel.PLUS) {
            return "upgrade_plus";
        }

        if (mServiceLevel == ServiceLevel.PREMIUM) {
            return "upgrade_premium";
        }

        return "upgrade_pro";
    }

    /**
     * Returns null for a null or BASIC tier, so callers must check before starting it; otherwise
     * the intent carries the tier's int value and the account.
     */
    public static Intent getLaunchIntent(ServiceLevel serviceLevel, Account2 account) {
        if (serviceLevel == null || serviceLevel == ServiceLevel.BASIC) {
            return null;
        }

        final Intent intent = new Intent(Evernote.getAppContext(), RenewExpiringActivity.class)
                .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());

        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);

        return intent;
    }

    /**
     * Uses the same fallback as getGACategory: anything other than PLUS or PREMIUM maps to the pro
     * offer code, which is also passed to the billing fragment, the carousels and the payment
     * screen.
     */
    public static String getOfferCode(ServiceLevel serviceLevel) {
        if (serviceLevel == ServiceLevel.PLUS) {
            return "ctxt_plusChurn_modal_expiring";
        }

        if (serviceLevel == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expiring";
        }

        return "ctxt_proChurn_modal_expiring";
    }

    public static void setAlreadyShownFlag(boolean value) {
        // Writes under the same key that alreadyShown reads.
        PreferenceStore.getPreferences(Evernote.getAppContext()).edit().putBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", value).apply();
    }

    private void trackEvent(String label, boolean isUpgrade) {
        if (isUpgrade) {
            // isUpgrade selects the upgrade event, used for renew selections, over the plain event
            // used for links and dismissals; both carry the tier's category and offer code.
            Tracker.sendUpgradeEvent(getGACategory(), label, getOfferCode(mServiceLevel));
        } else {
            Tracker.sendEvent(getGACategory(), label, getOfferCode(mServiceLevel));
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Delegates to the billing fragment, so this relies on onCreate having set it.
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results reach the billing fragment through here; the null check covers an
        // onCreate that finished early without a fragment.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The new size is known only after the next layout pass, so the resize runs there;
        // removing the listener first makes it run once per configuration change.
        ViewUtils.attachGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(mRoot);
                setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPlurr = ComponentFinder.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.renew_expiring);

        mRoot = findViewById(R.id.content_root_container);
        mHeroImageFrame = findViewById(R.id.renew_expiring_hero_frame);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(com.bun.miitmdid.R.id.content);
        mExplore = findViewById(R.id.renew_expiring_explore);
        mRenewButton = findViewById(R.id.renew_now_button);
        mNotNowButton = findViewById(R.id.renew_not_now_button);

        Intent i = getIntent();
        // A missing extra defaults to PREMIUM; any tier other than PLUS or PREMIUM takes the pro
        // branches below.
        mServiceLevel = ServiceLevel.findByValue(i.getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));

        // The title depends on daysLeft. For example, 3 gives the days title with N replaced by
        // "3", 0 gives the expires-today title, and -1 gives the generic tier title and logs a
        // warning.
        final int daysLeft = ChurnReductionProducer.daysLeftOfSubscription(getAccount());

        // Only PLUS recolours the root, the hero frame and both buttons; the other tiers keep the
        // layout's colours.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);

            if (daysLeft > 0) {
                mTitle.setText(mPlurr.format(R.string.renew_plus_expiring_days_title, "N", Integer.toString(daysLeft)));
            } else if (daysLeft == 0) {
                mTitle.setText(R.string.renew_plus_expires_today_title);
            } else {
                mTitle.setText(R.string.renew_title_plus);
                LOGGER.warn("Expiring days value for plus subscription is negative. Show fallback");
            }

            mContent.setText(R.string.renew_plus_expiring_content);
            mRenewButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mRenewButton.setText(R.string.renew_button_plus);
            mNotNowButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            if (daysLeft > 0) {
                mTitle.setText(mPlurr.format(R.string.renew_premium_expiring_days_title, "N", Integer.toString(daysLeft)));
            } else if (daysLeft == 0) {
                mTitle.setText(R.string.renew_premium_expires_today_title);
            } else {
                mTitle.setText(R.string.renew_title_premium);
                LOGGER.warn("Expiring days value for premium subscription is negative. Show fallback");
            }

            mContent.setText(R.string.renew_premium_expiring_content);
            mRenewButton.setText(R.string.renew_button_premium);
        } else {
            if (daysLeft > 0) {
                mTitle.setText(mPlurr.format(R.string.renew_pro_expiring_days_title, "N", Integer.toString(daysLeft)));
            } else if (daysLeft == 0) {
                mTitle.setText(R.string.renew_pro_expires_today_title);
            } else {
                mTitle.setText(R.string.renew_title_professional);
                LOGGER.warn("Expiring days value for professional subscription is negative. Show fallback");
            }

            mContent.setText(R.string.renew_pro_expiring_content);
            mRenewButton.setText(R.string.renew_button_professional);
        }

        // Needs the tier first, because the offer code depends on it.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState,
                getAccount(), getOfferCode(mServiceLevel));

        // Nothing below runs without a billing fragment: no listeners are wired, the shown flag is
        // not set and no page view is sent.
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity");
            return;
        }

        // The consumer ignores the price map and only disposes, so this subscription ends at the
        // first map; a renew click replaces it in any case.
        mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> prices) throws Exception {
                        disposeDisposable();
                    }
                });

        mCurrentSku = getAccount().getAccountInfo().getCurrentSku();
        // A null or non-internal sku becomes the tier's yearly sku. For example, a PLUS account
        // with no sku gets plus_1year, which trackRenew reports as selected_plus_yr.
        if (mCurrentSku == null || !SkuNames.isInternalSku(mCurrentSku)) {
            if (mServiceLevel == ServiceLevel.PLUS) {
                mCurrentSku = "plus_1year";
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                mCurrentSku = "premium_1year";
            } else {
                mCurrentSku = "pro_one_1year";
            }
            LOGGER.error("Current sku is null! This shouldn't happen.");
        }

        mRenewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the account should see the tier carousel, renewing opens the carousel
                // instead and skips the guard, the purchase and the tracking below.
                if (getAccount().getAccountInfo().shouldShowTierCarousel()) {
                    startActivity(TierCarouselLauncher.createCarouselIntent(
                            getAccount(),
                            RenewExpiringActivity.this,
                            mServiceLevel,
                            getOfferCode(mServiceLevel)));
                } else if (mBillingFragment != null && !mAlreadyClicked) {
                    // Blocks further taps until the subscription below finishes.
                    mAlreadyClicked = true;
                    PreferenceUtils.setUpgradeToPremium(getOfferCode(mServiceLevel));
                    // Cancels the subscription from onCreate, or a leftover one, so mDisposable
                    // holds only this flow's subscription.
                    disposeDisposable();
                    mDisposable = mBillingFragment.observePriceEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(new io.reactivex.functions.Action() {
                                @Override
                                public void run() throws Exception {
                                    // doFinally runs on completion, error or dispose, so an onStop
                                    // during the wait also re-enables renewing.
                                    mAlreadyClicked = false;
                                }
                            })
                            .subscribe(new Consumer<Map<String, Price>>() {
                                @Override
                                public void accept(Map<String, Price> prices) throws Exception {
                                    // Opens the payment screen on the first price map and holds
                                    // this activity only weakly. oldPayment buys mCurrentSku
                                    // through the billing fragment with this activity as host;
                                    // newPayment does nothing here.
                                    PaymentActivity.start(new WeakReference<>(RenewExpiringActivity.this), mServiceLevel, getOfferCode(mServiceLevel), getAccount().getAccountInfo(), new PaymentListener() {
                                        @Override
                                        public void oldPayment() {
                                            mBillingFragment.purchaseItem(mCurrentSku, RenewExpiringActivity.this);
                                        }

                                        @Override
                                        public void newPayment() {
                                        }
                                    });

                                    // Ends the subscription after one map so later price updates
                                    // don't reopen the payment screen; the dispose also triggers
                                    // doFinally.
                                    mAlreadyClicked = false;
                                    disposeDisposable();
                                }
                            });
                    // Tracked at click time, before prices arrive and before any payment outcome.
                    trackRenew();
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The explore link has no mAlreadyClicked guard and leaves this activity open.
                trackFullFeatureSetLink();
                startActivity(
                        NewTierCarouselActivity.newIntent(
                                getAccount(),
                                RenewExpiringActivity.this,
                                true,
                                mServiceLevel,
                                getOfferCode(mServiceLevel)));
            }
        });

        // The first call runs before layout, while mRoot's height is still 0, so the display
        // height is used.
        setupLayoutBasedOnScreenSize();

        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageCards.MessageCard card;
                // Dismissing shows the tier's about-to-expire message card; any tier other than
                // PLUS or PREMIUM gets the pro card.
                if (mServiceLevel == ServiceLevel.PLUS) {
                    card = MessageCards.MessageCard.PLUS_ABOUT_TO_EXPIRE;
                } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                    card = MessageCards.MessageCard.PREMIUM_ABOUT_TO_EXPIRE;
                } else {
                    card = MessageCards.MessageCard.PRO_ABOUT_TO_EXPIRE;
                }
                MessageManager.getInstance2().showCard(card, getAccount());

                finish();
                trackNotNow();
            }
        });

        // Set on every creation that gets this far, including recreations, so alreadyShown returns
        // true from now on unless the test value is set.
        setAlreadyShownFlag(true);

        // Sends the page view only on a fresh start, not on recreation from saved state.
        if (savedInstanceState == null) {
            String tag;
            if (mServiceLevel == ServiceLevel.PLUS) {
                tag = "/churn/plus/expiring";
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                tag = "/churn/premium/expiring";
            } else {
                tag = "/churn/pro/expiring";
            }
            Tracker.sendPageView(tag);
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the churn-reduction dialog state to NOT_SHOWN only when the activity is
        // finishing; a plain stop, as when backgrounding, leaves it unchanged.
        if (isFinishing()) {
            MessageManager.getInstance2().setDialogState(MessageCards.DialogType.CHURN_REDUCTION, MessageCards.CardState.NOT_SHOWN);
        }

        // Disposing on every stop also fires doFinally on a pending renew wait, which clears
        // mAlreadyClicked.
        disposeDisposable();
    }

    protected void setupLayoutBasedOnScreenSize() {
        int heightInDp;
        // Uses mRoot's own height once it has been laid out; before that, while it reports 0, the
        // full display height is used instead.
        if (mRoot != null && mRoot.getHeight() > 0) {
            heightInDp = AppHelper.pxToDp(mRoot.getHeight());
        } else {
            heightInDp = AppHelper.pxToDp(AppHelper.getDisplayMetrics().heightPixels);
        }

        final LinearLayout.LayoutParams heroImageViewParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();

        // For example, a 400dp height is at or below 440, so the hero frame gets height 0 and no
        // top margin, while a 600dp height restores the dimen height and top margin.
        if (heightInDp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            heroImageViewParams.height = 0;
            heroImageViewParams.setMargins(
                    heroImageViewParams.leftMargin,
                    0,
                    heroImageViewParams.rightMargin,
                    heroImageViewParams.bottomMargin
            );
        } else {
            heroImageViewParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            heroImageViewParams.setMargins(
                    heroImageViewParams.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top),
                    heroImageViewParams.rightMargin,
                    heroImageViewParams.bottomMargin
            );
        }

        // Needed because only fields of the existing LayoutParams were changed in place.
        mHeroImageFrame.requestLayout();
    }

    protected void trackFullFeatureSetLink() {
        String action;
        if (mServiceLevel == ServiceLevel.PLUS) {
            action = "clicked_plus";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            action = "clicked_premium";
        } else {
            action = "clicked_pro";
        }
        trackEvent(action, false);
    }

    protected void trackNotNow() {
        trackEvent("dismissed_upsell", false);
    }

    protected void trackRenew() {
        // Only these six yearly and monthly skus are tracked; any other sku sends no event.
        if ("plus_1year".equals(mCurrentSku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(mCurrentSku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(mCurrentSku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(mCurrentSku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(mCurrentSku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(mCurrentSku)) {
            trackEvent("selected_pro_mo", true);
        }
    }

    @Override
    public String getGAName() {
        return "RenewExpiringActivity";
    }
}

/*
 * Tailors the upsell banner built by the parent helper to an account over its upload quota. show()
 * lets super.show() build the banner and returns null unchanged when none was built. Otherwise it
 * fills in the image, title and description; with useLowerBanner the description depends on how
 * many billing days are left. getSourceName chooses the source string in this order: a non-empty
 * promotion code, then the caller's quotaMessageKey, then a default.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.PreferenceStore;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.BillingCycleUtil;
import com.obnevio.scannable.R;

import account2.ServiceLevel;
import app.component.ComponentFinder;
import paywall2.PayWallDiscountManager;

public class OverQuotaBanner<T extends BetterFragmentActivity> extends UpsellBannerHelper<T> {

    /**
     * Source name given by the caller; null makes getSourceName fall back to its default key.
     */
    private String quotaMessageKey;
    private final PluralFormatter pluralFormatter;

    /* package */ OverQuotaBanner(
            T activity,
            EvernoteFragment fragment,
            ViewGroup placeholder,
            boolean useLowerBanner,
            EvernoteBanner.DismissListener dismissListener,
            String quotaMessageKey
    ) {
        super(activity, fragment, placeholder, useLowerBanner, dismissListener);
        this.quotaMessageKey = quotaMessageKey;
        // Looked up once from the activity's component graph and used only for the plural
        // days-left description.
        pluralFormatter = ComponentFinder.INSTANCE.getFromContext(activity, PluralFormatterProvider.class).getFormatter();
    }

    @Override
    @Nullable
    public EvernoteBanner show() {

        EvernoteBanner banner = super.show();

        // Nothing is customized when the parent built no banner.
        if (banner == null) return null;

        Resources res = activity.getResources();

        banner.setImage(R.drawable.illus_over_quota);
        if (useLowerBanner) {
            // The title is formatted with the upload limit text cached for the PRO service level.
            banner.setTitle(
                    res.getString(
                            R.string.over_quota_title_premium,
                            PreferenceStore.AccountLimitsCache.getUploadLimitText(ServiceLevel.PRO)
                    )
            );

            int billingDaysLeft = BillingCycleUtil.getBillingDaysLeft(activity.getAccount());

            String description;

            // Zero days left shows the formatted billing cycle date instead of a count; any other
            // value goes through the plural string, e.g. 3 selects the plural form for 3 and
            // replaces the "N" placeholder with "3".
            if (billingDaysLeft == 0) {
                String descriptionFormat = res.getString(R.string.quota_premium_description);
                String billingDate = BillingCycleUtil.formatBillingCycle(
                        activity,
                        activity.getAccount().getAccountInfo()
                );
                description = String.format(
                        descriptionFormat,
                        billingDate
                );
            } else {
                description = pluralFormatter.format(
                        R.plurals.quota_premium_description_new,
                        "N",
                        Integer.toString(billingDaysLeft)
                );
            }

            banner.setDescription(description);
            // center the lower banner's button group
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        } else {
            // The non-lower layout uses fixed title and description strings with no billing data.
            banner.setTitle(res.getString(R.string.over_quota_title));
            banner.setDescription(res.getString(R.string.over_quota_description_new));
            // center the lower banner's button group
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }

        return banner;
    }

    @Override
    protected String getSourceName() {
        // A null key falls back to the default over-quota source name.
        String tmp = quotaMessageKey == null ? "ctxt_overquota_banner_exceeded" :
                quotaMessageKey;
        String code = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_quota");
        // A non-empty promotion code overrides both the caller's key and the default.
        return TextUtils.isEmpty(code) ? tmp :
                code;
    }
}

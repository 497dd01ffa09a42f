/*
 * Defines a promo that a preference activity shows as a paywall entry. Subclasses supply the
 * activity, layout, view id, text binding and click listener, and onViewBound is an empty hook for
 * extra setup. PremiumPromo fills in all of these except getActivity. In "OFFLINE" mode, both its
 * text and its click target check the discount manager, and a non-empty offline discount swaps in
 * its own text and promotion code.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import account2.ServiceLevel;
import com.bun.miitmdid.R;
import paywall2.PayWallDiscountManager;

/**
 * A paywall promo view: its layout, the id of its text view, the text bound to it and its click listener.
 */

public abstract class PaywallPromo {

    protected void onViewBound(View paywallLayout) {

    }

    abstract EvernotePreferenceActivity getActivity();

    /**
     * The layout resource for this message
     */
    abstract int getLayoutId();

    abstract int getViewId();

    /**
     * Return the OnClickListener bound to the promo view
     */
    protected abstract View.OnClickListener getClickListener();

    /**
     * Bind the promo text to the given view, if there is one.
     */
    abstract void bindText(TextView text);

    public abstract static class PremiumPromo extends PaywallPromo {
        /**
         * Tier, target and mode are passed to openTierCarousel on click. The offline discount
         * branch can overwrite tier and target.
         */
        protected ServiceLevel tier;
        protected String target;
        protected String mode;

        public PremiumPromo(ServiceLevel serviceLevel, String target, String mode) {
            this.tier = serviceLevel;
            this.target = target;
            this.mode = mode;
        }

        @Override
        public View.OnClickListener getClickListener() {
            return new View.OnClickListener() {
                public void onClick(View view) {
                    // With no activity the click is dropped and nothing opens.
                    EvernotePreferenceActivity activity = getActivity();
                    if (activity != null) {
                        if ("OFFLINE".equals(mode)) {
                            String endabledTarget = PayWallDiscountManager.INSTANCE
                                    .getPromotionCode("paywall_discount_offline_notebook");
                            // A null or empty code keeps the constructor's tier and target. A
                            // non-empty one replaces both fields, and the change stays for every
                            // later click.
                            if (!TextUtils.isEmpty(endabledTarget)) {
                                tier = ServiceLevel.PREMIUM;
                                target = endabledTarget;
                            }
                        }
                        activity.openTierCarousel(tier, target, mode);
                    }
                }
            };
        }

        @Override
        void bindText(TextView text) {
            if (text != null) {
                // The default string is kept unless the offline branch below finds non-empty
                // discount text.
                String paywallText = getActivity().getString(R.string.get_Evernote_premium);
                if ("OFFLINE".equals(mode)) {
                    String endabledText = PayWallDiscountManager.INSTANCE
                            .getPayWallText("paywall_discount_offline_notebook");
                    if (!TextUtils.isEmpty(endabledText)) {
                        paywallText = endabledText;
                    }
                }
                text.setText(paywallText);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.reminder_header_promo;
        }

        @Override
        int getViewId() {
            return R.id.reminder_upgrade;
        }

    }

}

/*
 * Hosts the newer checkout screen for one subscription tier. The static start methods pack tier,
 * offer code, payment method, SKU data and tier data into an Intent, launch this activity and
 * finish the caller. createFragment reads those extras back and passes them to NewPaymentFragment
 * as arguments. The toolbar and the tracking event are chosen from the tier. showPaymentResult
 * later swaps in the finish fragment with the order details. On resume, a WeChat payment reported
 * as pending by PaymentManager triggers an order query.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.DrawableUtils;
import com.obnevio.scannable.wxapi.PayResultHandler;

import java.lang.ref.WeakReference;

import account2.ServiceLevel;

public class NewPaymentActivity extends EvernoteFragmentActivity {


    /**
     * Assigned only by loadIntentExtras, which runs from createFragment. Until then it is null and
     * no tier-specific toolbar or tracking branch applies.
     */
    private ServiceLevel serviceLevel;
    private String paymentMethod;
    private ServiceLevelSkuData paymentData;
    private TierData tierData;


    private String offerCode;

    /**
     * Keeps the part before the suffix, dropping the separator character too: "abc_2up" gives
     * indexOf 4, so substring(0, 3) returns "abc". A null or empty extra is returned as is, and
     * any other ending yields an empty string.
     */
    private String extractOfferCode(Intent intent) {
        String offerCodes = intent.getStringExtra("paymentOfferCode");
        if (TextUtils.isEmpty(offerCodes)) {
            return offerCodes;
        }
        if (offerCodes.endsWith("2up")) {
            return offerCodes.substring(0, offerCodes.indexOf("2up") - 1);
        } else if (offerCodes.endsWith("sequential_carousel")) {
            return offerCodes.substring(0,offerCodes.indexOf("sequential_carousel")-1);
        } else {
            return "";
        }
    }

    private void loadIntentExtras() {
        final Intent intent = getIntent();
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        offerCode = extractOfferCode(intent);
        paymentMethod = intent.getStringExtra("paymentMethod");
        paymentData = intent.getParcelableExtra("paymentData");
        tierData = intent.getParcelableExtra("tierData");
    }

    @Override
    public EvernoteFragment createFragment() {
        // Extras are loaded here, so the fields read by initToolbar and onCreate are only set once
        // this has run.
        loadIntentExtras();

        EvernoteFragment fragment = NewPaymentFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("paymentOfferCode", offerCode);
        bundle.putSerializable("servicelevel", serviceLevel);
        bundle.putString("paymentMethod", paymentMethod);
        bundle.putParcelable("paymentData", paymentData);
        bundle.putParcelable("tierData", tierData);
        PayResultHandler.getInstance().setEvernotePayment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initToolbar() {

        Toolbar mToolbar = findViewById(R.id.mutual_toolbar);
        TextView mToolbarTitle = findViewById(R.id.mutual_toolbar_title);

        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Unlike PLUS and PREMIUM, the PRO branch also recolours the title and the back arrow to
        // the pro text colour. Any other level leaves the background and title unchanged.
        if (serviceLevel == ServiceLevel.PLUS) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_plus));
            mToolbarTitle.setText(R.string.evernote_plus);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_premium));
            mToolbarTitle.setText(R.string.evernote_premium);
        } else if (serviceLevel == ServiceLevel.PRO) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_intl_pro));
            mToolbarTitle.setTextColor(getResources().getColor(R.color.color_intl_pro_text));
            mToolbarTitle.setText(R.string.qr_pro);
            tintNavigationIcon(mToolbar, R.color.color_intl_pro_text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for request code 1006 is handled; it asks PaymentManager for the
        // current account to query the order.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1006:
                    PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderWithChannel();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_new);

        initToolbar();
        // One checkout-shown event is sent per creation, keyed by tier; other levels send none.
        if (serviceLevel == ServiceLevel.PLUS) {
            Tracker.trackEvent("cashier", "show_checkout_plus", "android");
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            Tracker.trackEvent("cashier", "show_checkout_premium", "android");
        } else if (serviceLevel == ServiceLevel.PRO) {
            Tracker.trackEvent("cashier", "show_checkout_professional", "android");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onStart: the purchase-screen flag set there is cleared when the screen
        // pauses.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen while PaymentManager reports a WeChat payment pending calls
        // queryOrderFive to check the order.
        boolean isWechatPending = PaymentManager.getInstance(getAccount().getAccountInfo()).isWeChatPending();
        if (isWechatPending) {
            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderFive();
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        GnomeEngine.getInstance().setOnPurchaseScreen(true);
    }

    private EvernoteFragment createFinishFragment() {
        return PaymentFinishFragment.newInstance();
    }

    void showPaymentResult(ServiceLevel level, PaymentOrder order) {

        // A result that arrives after the activity has started finishing is dropped, and no
        // fragment is added.
        if (isFinishing()) {
            return;
        }

        Fragment fragment = createFinishFragment();
        Bundle args = new Bundle();
        args.putSerializable("SERVICE_LEVEL", level);
        args.putString("ORDER_NUMBER", order.getOrderId());
        // The combo name uses the Chinese text for a Chinese locale and the English text
        // otherwise. With no name the key is left out, and the finish screen shows empty text for
        // it.
        if (order.getName() != null && ChinaNetworkUtils.isChineseLocale(getResources().getConfiguration().locale)) {
            args.putString("COMBO_NAME", order.getName().getCn());
        } else if (order.getName() != null) {
            args.putString("COMBO_NAME", order.getName().getEn());
        }
        order.getPeriod();

        // Unlike PaymentActivity, the price is passed without a period suffix.
        args.putString("COMBO_PRICE", order.getOrderDebit());
        args.putString("TOTAL_PRICE", order.getOrderTotal());
        args.putBoolean("RECURRING", order.getIsRecurring());
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the replacement go through even after the state has been
        // saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    protected void tintNavigationIcon(Toolbar toolbar, @ColorRes int color) {
        Drawable drawable = toolbar.getNavigationIcon();
        // The drawable is set back after filtering so the toolbar shows the tinted icon.
        DrawableUtils.setColorFilter2(drawable, getResources().getColor(color));
        toolbar.setNavigationIcon(drawable);
    }


    public static void start(
            WeakReference<Activity> activityRef,
            ServiceLevel serviceLevel,
            String offerCode,
            String paymentMethod,
            AppAccountInfo appAccountInfo,
            ServiceLevelSkuData paymentData,
            TierData tierData){
        // The weak reference may already be cleared, in which case nothing is launched.
        Activity tmp = activityRef.get();
        if(tmp!=null){
            Intent intent = new Intent(tmp,NewPaymentActivity.class);
            intent.putExtra("servicelevel", serviceLevel);
            intent.putExtra("paymentOfferCode", offerCode);
            intent.putExtra("paymentMethod", paymentMethod);
            intent.putExtra("paymentData", paymentData);
            intent.putExtra("tierData", tierData);
            tmp.startActivity(intent);
            // The caller is finished after launching, so pressing back from checkout does not
            // return to it.
            tmp.finish();
        }



    }

    public static void startYearly(
            WeakReference<Activity> activityRef,
            ServiceLevel serviceLevel,
            String offerCode,
            AppAccountInfo appAccountInfo,
            ServiceLevelSkuData paymentData,
            TierData tierData){

        // Same launch, with the payment method fixed to paymentIntentExtraYearly.
        start(activityRef,serviceLevel,offerCode, "paymentIntentExtraYearly",appAccountInfo,paymentData,tierData);
    }
}

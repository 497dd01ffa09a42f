/*
 * Chooses between the newer and older payment flow and hosts the checkout screen that startPayment
 * launches. startPayment fetches cashier data from the account's shard on an IO thread. Back on
 * the main thread, if the response enables the new flow, it notifies the listener's newPayment and
 * launches this activity; otherwise it calls oldPayment. Once launched, createFragment reads tier,
 * offer code and payment method from the Intent and passes them to PaymentFragment.
 * showPaymentResult later replaces that fragment with the finish screen.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.HttpHelper;
import com.evernote.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import io.reactivex.Single;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONObject;

import account2.ServiceLevel;

import io.reactivex.functions.Consumer;

import paymentflow.PaymentListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PaymentActivity extends EvernoteFragmentActivity {

    private ServiceLevel serviceLevel;
    private String paymentMethod;
    private String offerCode;

    /**
     * Runs only when subscribed. A missing, destroyed or finishing activity short-circuits to an
     * empty JSON object, which startPayment treats as the old flow.
     */
    private static Single<JSONObject> fetchCashierData(WeakReference<Activity> activityRef, AppAccountInfo accountInfo){
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                if(activityRef==null
                        ||activityRef.get()==null
                        ||activityRef.get().isDestroyed()
                        ||activityRef.get().isFinishing()){
                    return new JSONObject();
                }

                // The shard id is substituted into the path before it is appended to the service
                // URL: shard s1 gives the service URL followed by
                // /shard/s1/thirdpartypay/AndroidPayment.action.
                Request.Builder r = HttpHelper.createLocalizedRequestBuilder(
                        accountInfo.getServiceUrl() +
                                "/shard/{SHARDID}/thirdpartypay/AndroidPayment.action".replace(
                                        "{SHARDID}",
                                        accountInfo.getShardId()));

                FormBody.Builder params = new FormBody.Builder();

                // The reference is read again because it may have been cleared since the check
                // above.
                Activity tmp = activityRef.get();
                if(tmp==null){
                    return new JSONObject();
                }
                String auth = EvernoteService.getSession2(tmp,accountInfo).getAuthenticationToken();
                // The offer sent is the stored upgrade preference, not the offer code passed to
                // startPayment.
                String offerCode = PreferenceUtils.getPreference(tmp,"action.tracker.upgrade_to_premium");

                params.add("auth", auth);
                params.add("offer", offerCode);
                params.add("isNewPaymentEnabled","true");

                r.post(params.build());
                JSONObject data = null;
                // Request failures are logged and turned into an empty object. The Single only
                // errors on failures outside this block, such as obtaining the session token.
                try{
                    data = HttpHelper.requestJson(r.build());
                }catch (Exception e){
                    e.printStackTrace();
                    LOGGER.error("get native payment cashier data error");
                }

                if(data==null){
                    return new JSONObject();
                }

                return data;
            }
        });
    }

    /**
     * Trims the suffix and its separator: "offer_sequential_carousel" has indexOf 6, so
     * substring(0, 5) returns "offer". A null or empty extra is returned as is, and any other
     * ending gives an empty string.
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
        // These fields are set only here, so initToolbar sees a null tier until createFragment has
        // run.
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        offerCode = extractOfferCode(intent);
        paymentMethod = intent.getStringExtra("paymentMethod");
    }

    @Override
    public EvernoteFragment createFragment() {
        loadIntentExtras();

        EvernoteFragment fragment = PaymentFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("paymentOfferCode", offerCode);
        bundle.putSerializable("servicelevel", serviceLevel);
        bundle.putString("paymentMethod", paymentMethod);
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

        // Only PLUS and PREMIUM restyle the toolbar; any other tier keeps the colours and title
        // from the layout.
        if (serviceLevel == ServiceLevel.PLUS) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_plus));
            mToolbarTitle.setText(R.string.evernote_plus);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_premium));
            mToolbarTitle.setText(R.string.evernote_premium);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for request code 1006 is handled, by asking PaymentManager to
        // query the order.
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onStart, which sets the purchase-screen flag that is cleared here.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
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
        Fragment fragment = createFinishFragment();
        Bundle args = new Bundle();
        args.putSerializable("SERVICE_LEVEL", level);
        args.putString("ORDER_NUMBER", order.getOrderId());
        if (order.getName() != null && ChinaNetworkUtils.isChineseLocale(getResources().getConfiguration().locale)) {
            args.putString("COMBO_NAME", order.getName().getCn());
        } else if (order.getName() != null) {
            args.putString("COMBO_NAME", order.getName().getEn());
        }
        String period = order.getPeriod();

        // A period starting with MONTHLY shows the monthly label, and any other non-null period
        // shows the yearly one. The price becomes, for example, 68.00/ followed by that label. A
        // null period leaves a bare trailing slash.
        if (period != null && period.startsWith("MONTHLY")) {
            period = getString(R.string.monthly);
        } else if (period != null) {
            period = getString(R.string.yearly);
        } else {
            period = "";
        }

        args.putString("COMBO_PRICE", order.getOrderDebit() + "/" + period);
        args.putString("TOTAL_PRICE", order.getOrderTotal());
        args.putBoolean("RECURRING", order.getIsRecurring());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }




    public static void startPayment(
            WeakReference<Activity> activityRef,
            ServiceLevel serviceLevel,
            String offerCode,
            String paymentMethod,
            AppAccountInfo appAccountInfo,
            PaymentListener paymentListener){


        // Errors are replaced by an empty object, so the subscriber receives a value even when the
        // fetch fails. The fetch runs on the IO scheduler, and the result is delivered on the main
        // thread, where the activity checks and the launch happen.
        fetchCashierData(activityRef,appAccountInfo)
                .onErrorReturnItem(new JSONObject())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {

                        // The activity is checked again because it may have closed while the
                        // request ran; then neither listener callback fires.
                        if(activityRef==null
                                ||activityRef.get()==null
                                ||activityRef.get().isDestroyed()
                                ||activityRef.get().isFinishing()){
                            return;
                        }

                        // Only an explicit true selects the new flow. A missing key, false, or the
                        // empty object from a failed fetch goes to oldPayment.
                        if(jsonObject.has("isNewPaymentEnabled")
                                && jsonObject.optBoolean("isNewPaymentEnabled")){


                            // The listener is told before the launch, and the launch itself is
                            // skipped if the reference is empty.
                            if(paymentListener!=null){
                                paymentListener.newPayment();
                            }

                            Activity ctx = activityRef.get();
                            if(ctx!=null){
                                Intent intent = new Intent(ctx,PaymentActivity.class);
                                intent.putExtra("servicelevel", serviceLevel);
                                intent.putExtra("paymentOfferCode", offerCode);
                                intent.putExtra("paymentMethod", paymentMethod);
                                ctx.startActivity(intent);
                            }


                        }else{
                            if(paymentListener!=null){
                                paymentListener.oldPayment();
                            }
                        }

                    }
                });

    }

    /**
     * Starts the flow with the payment method fixed to paymentIntentExtraYearly.
     */
    public static void start(
            WeakReference<Activity> activityRef,
            ServiceLevel serviceLevel,
            String offerCode,
            AppAccountInfo appAccountInfo,
            PaymentListener paymentListener){
        startPayment(activityRef,serviceLevel,offerCode, "paymentIntentExtraYearly",appAccountInfo,paymentListener);
    }

}

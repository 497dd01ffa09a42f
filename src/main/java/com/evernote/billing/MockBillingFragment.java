/*
 * Fakes the billing screen for testing: when started it publishes a fixed price table after a
 * short delay, and a purchase shows a progress dialog, waits on a background thread, then opens
 * the upgrade confirmation screen without charging anything. Timed work is posted through the
 * inherited mHandler, and the UI steps run only while the fragment is still attached to its
 * activity.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.R;
import com.evernote.billing.prices.MockPrice;
import com.evernote.billing.prices.Price;
import com.evernote.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MockBillingFragment extends BillingFragment {

    private static final String MOCK_BILLING_BEHAVIOR_RELAY = "MOCK_BILLING_BEHAVIOR_RELAY";

    /**
     * Shared, mutable table of made-up display prices keyed by internal SKU, covering only the
     * monthly and yearly plus and premium SKUs.
     */
    public static final Map<String, Price> MOCK_PRICES = new HashMap<String, Price>();

    static {
        MOCK_PRICES.put(InternalSKUs.ONE_MONTH_SKU_PLUS, new MockPrice("$1.99"));
        MOCK_PRICES.put(InternalSKUs.ONE_YEAR_SKU_PLUS, new MockPrice("$19.99"));
        MOCK_PRICES.put(InternalSKUs.ONE_MONTH_SKU_PREMIUM, new MockPrice("$5.99"));
        MOCK_PRICES.put(InternalSKUs.ONE_YEAR_SKU_PREMIUM, new MockPrice("$59.99"));
    }

    private ProgressDialog mProgressDialog;

    static MockBillingFragment newInstance() {
        MockBillingFragment fragment = new MockBillingFragment();
        return fragment;
    }

    /**
     * Builds a {@link Dialog} for this fragment
     */
    @Override
    public Dialog buildDialog(int id) {
        // Only the id that purchaseItem asks for gets the cancelable, indeterminate progress
        // dialog; other ids are left to the base class.
        if (id == 4576) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getString(R.string.working));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            return mProgressDialog;
        } else {
            return super.buildDialog(id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ToastUtils.showText("getting prices ...", Toast.LENGTH_SHORT);
        // Prices are pushed to the price subject 1500 ms after each start, so a restart publishes
        // them again.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        getPriceSubject().accept(MOCK_PRICES);
                    }
                },
                1500);
    }

    @Override
    public void purchaseItem(final String internalSku, Activity activity) {
        betterShowDialog(4576);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText("initiating purchase ... ", Toast.LENGTH_SHORT);
                try {
                    // An interrupted sleep is ignored and the flow carries on to the confirmation
                    // step.
                    Thread.sleep(3000);
                } catch (Throwable e) {
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the three-second wait; then
                        // no dialogs are touched and nothing is launched.
                        if (!isAttachedToActivity()) {
                            // No point in proceeding
                            return;
                        }
                        betterRemoveAllDialogs();
                        ToastUtils.showLongText("You are testing using mock billing; you have NOT actually upgraded!");
                        // The confirmation intent comes from the account's billing util, with
                        // internalSku passed as the action, and the current activity is finished
                        // after launching it.
                        Intent intent = getAccount().getBillingUtil()
                                .generateTierUpgradeConfirmationIntent(mActivity, internalSku, mOfferCode);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public int getDialogId() {
        return 4575;
    }

    @Override
    protected String getFragmentName() {
        return "MockBillingFragment";
    }

    @Override
    String getRxCacheKey() {
        return MOCK_BILLING_BEHAVIOR_RELAY;
    }

}

/*
 * Runs checkout for one product: it creates an order on start, shows the charged and original
 * prices, and lets the user pay from the wallet balance or through WeChat or Alipay. The balance
 * path goes to WalletPayManager.payByBalance, after a password check in
 * WalletPasswordVerificationActivity when the wallet has a password, or to recharge when the
 * balance is short. The other path requests pay info and hands it to the matching payment app. Pay
 * results come back through the PayCallback methods once confirm has registered them, and balance
 * updates come through BalanceListener from onCreate; onDestroy clears both.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.scannable.wxapi.PayResultHandler;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;

import priceformat.PriceFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, WalletPayManager.PayCallback, WalletManager.BalanceListener {


    /**
     * Product code read from the launch Intent and sent to requestOrder.
     */
    private String productCode;
    private String productName;
    private TextView productNameView;
    private CheckBox agreementCheckBox;
    private TextView agreementHintView;
    private TextView payButton;
    private TextView balanceView;
    private RadioButton balanceRadio;
    private RadioButton wechatRadio;
    private TextView chargedPriceView;
    private TextView originalPriceLabelView;
    private TextView originalPriceView;
    private RadioButton alipayRadio;
    /**
     * Null until order creation succeeds; the pay actions take their order number from it.
     */
    private Order order;
    /**
     * True only once order is set and the cached nonITunesBalanceInCents is at least its charged
     * price. It picks the button label and decides whether confirming pays or opens recharge.
     * Example: a balance of 1200 against a price of 1000 gives true, and 900 gives false.
     */
    private boolean balanceSufficient;
    /**
     * Counts scheduled order re-queries from reTry; it is never reset, which caps re-queries at 10
     * over the screen's life.
     */
    private int retryCount;

    @Override
    protected int getLayoutId() {
        return R.layout.rc_activity_wallet_payment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productCode = getIntent().getStringExtra("production_code");
        productName = getIntent().getStringExtra("production_name");
        initView();
        PayResultHandler.getInstance().setEvernotePayment();
        // The order is created as soon as the screen opens; until the callback runs, order stays
        // null.
        WalletPayManager.getInstance().requestOrder(productCode, new WalletPayManager.OrderCreateCallback() {
            @Override
            public void onOrderCreatedSuccess(OrderResult order) {
                WalletPaymentActivity.this.order = order.order;
                // Balance must cover the charged price; a balance not fetched yet is none.
                balanceSufficient = WalletManager.getInstance().getBalanceInfo() != null
                        && WalletManager.getInstance().getBalanceInfo().nonITunesBalanceInCents >= WalletPaymentActivity.this.order.chargedPrice;
                refreshPayButtonText();
                chargedPriceView.setText(PriceFormatter.formatPrice(order.order.chargedPrice));
                // The original price and its label are shown only when the charged price differs
                // from the total; equal prices hide both.
                if (order.order.chargedPrice == order.order.totalPrice) {
                    originalPriceView.setVisibility(View.GONE);
                    originalPriceLabelView.setVisibility(View.GONE);
                } else {
                    originalPriceView.setVisibility(View.VISIBLE);
                    originalPriceLabelView.setVisibility(View.VISIBLE);
                    originalPriceView.setText(PriceFormatter.formatPrice(order.order.totalPrice));
                }
            }

            @Override
            public void onOrderCreatedFailed() {
            }

        });
        WalletManager.getInstance().addBalanceListener(this);
    }

    /**
     * Unregisters both callbacks so the managers stop calling into this activity. It then
     * refetches balance and available time, which a payment made here may have changed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WalletPayManager.getInstance().setPayCallback(null);
        WalletManager.getInstance().removeBalanceListener(this);
        WalletManager.getInstance().fetchBalance();
        WalletManager.getInstance().fetchAvailableTime();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            onBackPressed();
        } else if (id == R.id.confirm_text) {
            // The pay callback is registered only on confirm, so pay results reach this screen
            // only after the user has tried to pay.
            WalletPayManager.getInstance().setPayCallback(this);
            if (balanceRadio.isChecked()) {
                // The 3-second lock keeps another tap in that window from starting a second
                // balance payment or recharge screen; onResume or a balance update can re-enable
                // the button sooner.
                payButton.setEnabled(false);
                payButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        payButton.setEnabled(true);
                    }
                }, 3000);
                // balanceSufficient is only ever true after order is set, so payWithBalance always
                // has an order number here. A short balance opens recharge under request code 2,
                // which onActivityResult does not act on; a later balance update recomputes the
                // choice.
                if (balanceSufficient) {
                    payWithBalance();
                } else {
                    WalletRechargeActivity.startForResult(this, 2);
                }
            } else if (order != null) {
                requestPayInfo(order.orderNumber);
            }
            Tracker.trackEvent("payment", "confirm", "click");
        }

    }

    /**
     * hasPassword returns a nullable Boolean, so it is null-checked before unboxing. Null or false
     * pays directly, and true first asks for the password under request code 1.
     */
    private void payWithBalance() {
        if (WalletManager.getInstance().hasPassword() != null && WalletManager.getInstance().hasPassword()) {
            WalletPasswordVerificationActivity.launchForResult(this, 1, order.orderNumber);
        } else {
            WalletPayManager.getInstance().payByBalance(order.orderNumber);
        }
    }

    public void requestPayInfo(String orderNumber) {
        // The second argument is 4 when the WeChat radio is checked and 1 otherwise, so the Alipay
        // radio sends 1.
        WalletPayManager.getInstance().placeThirdPartyOrderWithoutOffer(orderNumber,
                wechatRadio.isChecked() ? 4 : 1, new WalletPayManager.PayInfoCallback() {
                    @Override
                    public void onPayInfoSuccess(OrderWithPayInfo orderWithPayInfo) {
                        // The pay type in the reply, not the selected radio, picks the client.
                        // WXPAY_APP pay info is parsed into PayInfo, ALIPAY_APP pay info is passed
                        // as a JSONObject, and any other type starts nothing.
                        PayType payType = orderWithPayInfo.order.payType;
                        if (payType == PayType.WXPAY_APP) {
                            PayInfo payInfo = new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class);
                            WalletPayManager.getInstance().payByWechat(WalletPaymentActivity.this, payInfo);
                        } else if (payType == PayType.ALIPAY_APP) {
                            try {
                                WalletPayManager.getInstance().payByAlipay(WalletPaymentActivity.this, new JSONObject(orderWithPayInfo.payInfo));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPayInfoFailed() {

                    }
                });
    }

    @Override
    public void onBalanceChanged(String balance, String iTunesBalance) {
        balanceView.setText(balance.concat(getString(R.string.payment_method_unit)));
        // Recomputed with the same rule as on order creation.
        balanceSufficient = order != null && WalletManager.getInstance().getBalanceInfo() != null
                && WalletManager.getInstance().getBalanceInfo().nonITunesBalanceInCents >= order.chargedPrice;
        refreshPayButtonText();
        payButton.setEnabled(agreementCheckBox.isChecked());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the password check continues the balance payment; the recharge
        // result (request code 2) and cancelled checks are ignored here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            WalletPayManager.getInstance().payByBalance(order.orderNumber);
        }
    }

    @Override
    public void onPayed(Order order) {
        finish();
        WalletManager.getInstance().fetchAvailableTime();
        ToastUtils.makeToast(R.string.payment_success, 1).show();
    }

    @Override
    public void onFailed(String error) {
        new ENAlertDialogBuilder(this)
                .setMessage(R.string.payment_failed_retry)
                .setPositiveButton(R.string.payment_failed_retry_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(WebActivity.createPlainIntent(WalletPaymentActivity.this, Uri.parse("https://notesvendor.udesk.cn/im_client/")));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void reTry() {
        // Query the current order again, one second apart, at most 10 times
        if (retryCount >= 10)
            return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WalletPayManager.getInstance().queryCurrentOrder();
                retryCount++;
            }
        }, 1000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled, if the agreement is checked, on return from recharge or password screens,
        // which ends any remaining 3-second lock.
        payButton.setEnabled(agreementCheckBox.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && buttonView == balanceRadio) {
            refreshPayButtonText();
            Tracker.trackEvent("payment", "method", "balance");
        } else if (isChecked && (buttonView == wechatRadio || buttonView == alipayRadio)) {
            payButton.setText(R.string.immediate_payment);
            Tracker.trackEvent("payment", "method", buttonView == wechatRadio ? "wechat" : "alipay");
        }
    }

    /**
     * Binds views and listeners. The balance text is filled only when the formatted balance and
     * the account info are both cached already; otherwise it waits for onBalanceChanged.
     */
    private void initView() {
        productNameView = findViewById(R.id.product_brief);
        productNameView.setText("「" + productName + "」");
        balanceView = findViewById(R.id.balance_text);
        if (WalletManager.getInstance().getFormattedBalance() != null && WalletManager.getInstance().getAccountInfo() != null) {
            balanceView.setText(WalletManager.getInstance().getFormattedBalance() + " " + getString(R.string.payment_method_unit));
        }
        agreementCheckBox = findViewById(R.id.agreement_check);
        agreementHintView = findViewById(R.id.agreement_hint);
        payButton = findViewById(R.id.confirm_text);
        payButton.setOnClickListener(this);
        // Checking the agreement hides the hint and enables paying; unchecking shows the hint and
        // disables it.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreementHintView.setVisibility(View.GONE);
                    payButton.setEnabled(true);
                } else {
                    agreementHintView.setVisibility(View.VISIBLE);
                    payButton.setEnabled(false);
                }
            }
        });
        String agreement = getString(R.string.user_agreement_with_mark);
        String text = getString(R.string.user_agreement);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // The marked agreement phrase must occur inside the full agreement text, because its index
        // and length bound both the color span and the clickable span.
        int start = text.indexOf(agreement);
        int color = Color.parseColor("#4A9BF7");
        spannable.setSpan(new ForegroundColorSpan(color), start, start + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(WebActivity.createPlainIntent(WalletPaymentActivity.this,
                        Uri.parse("https://www.notesvendor.example/new/legal/tos/")));
            }

            // The link is drawn in the paint's link color and underlined.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);
            }
        };
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the
        // agreement link would not respond.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        spannable.setSpan(clickableSpan, start, start + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setText(spannable);
        originalPriceView = findViewById(R.id.original_price);
        // Strike-through is added to the paint's existing flags.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        findViewById(R.id.back_icon).setOnClickListener(this);
        balanceRadio = findViewById(R.id.balance_radio);
        wechatRadio = findViewById(R.id.wechat_radio);
        alipayRadio = findViewById(R.id.alipay_radio);
        balanceRadio.setOnCheckedChangeListener(this);
        wechatRadio.setOnCheckedChangeListener(this);
        alipayRadio.setOnCheckedChangeListener(this);
        chargedPriceView = findViewById(R.id.charged_price);
        originalPriceLabelView = findViewById(R.id.original_price_label);
        originalPriceLabelView.getPaint().setFlags(originalPriceLabelView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * The confirm-pay label appears when the balance covers the price; otherwise, including before
     * the order exists, the label is recharge.
     */
    private void refreshPayButtonText() {
        if (balanceSufficient) {
            payButton.setText(R.string.confirm_pay);
        } else {
            payButton.setText(R.string.immediate_recharge);
        }
    }

    /**
     * The two extras are the ones onCreate reads for the order request and for the product name
     * header.
     */
    public static void launchWithProduct(Context context, String code, String name) {
        Intent intent = new Intent(context, WalletPaymentActivity.class);
        intent.putExtra("production_code", code);
        intent.putExtra("production_name", name);
        context.startActivity(intent);
    }
}

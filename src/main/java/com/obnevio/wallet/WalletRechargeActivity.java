/*
 * Shows the wallet balance and a grid of up to six recharge price tiles fetched from the server,
 * lets the user pick a tile and a payment channel, and then runs the payment. onCreate wires the
 * views, registers as a balance listener and calls fetchDeposits, whose success stores the reply
 * in rechargeData and draws the tiles through renderPrices. The confirm button calls createOrder,
 * which registers this screen as the pay callback, requests an order for the selected tile and
 * passes its order number to payOrder, which starts the WeChat or Alipay flow by the returned pay
 * type. onPayed refreshes the balance and, unless keepStay is set, returns RESULT_OK; onDestroy
 * clears the pay callback and the balance listener.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.DimensionUtil;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.scannable.wxapi.PayResultHandler;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;
import com.obnevio.wallet.request.reply.model.TradeInfo;

import java.text.DecimalFormat;
import java.util.List;

import deposit.DepositResponse;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpClient;
import httprequest.ApiCall;
import callback.ResponseCallback;
import app.net.http.UserAgentInterceptor;

/**
 * Acts as its own click, pay, checked-change and balance listener; WalletPayManager reaches
 * onPayed, onFailed, onCancel and reTry only after createOrder registers this screen.
 */
public class WalletRechargeActivity extends EvernoteFragmentActivity implements View.OnClickListener,
        WalletPayManager.PayCallback,
        CompoundButton.OnCheckedChangeListener, WalletManager.BalanceListener {
    private TextView balanceText;
    private GridLayout priceGrid;
    private int gridMargin;
    private TextView confirmButton;
    /**
     * Last deposit reply from the server; it is null until fetchDeposits succeeds, and createOrder
     * does nothing while it is null.
     */
    private DepositResponse rechargeData;
    /**
     * Index shared by priceGrid's children and rechargeData.deposits; it starts at 0, and
     * renderPrices styles each enabled item as selected and leaves selectedIndex on the last
     * enabled one.
     */
    private int selectedIndex;//当前选择的价格
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;

    private CheckBox agreementCheck;
    private TextView agreementHint;
    /**
     * Static, so the iOS payment notice shows at most once per process rather than once per
     * screen.
     */
    private static boolean iosAlertShown;

    /**
     * Prints at most two decimals and drops trailing zeros: 1000 / 100f gives "10" and 1050 / 100f
     * gives "10.5".
     */
    private final DecimalFormat priceFormat = new DecimalFormat("#.##");
    private String promoCode;
    /**
     * When true, a successful payment leaves this screen open instead of finishing with RESULT_OK.
     */
    private boolean keepStay;

    public static Intent createIntent(Context context) {
        return createIntentWithPromo(context, "", false);
    }

    /**
     * An empty or null code adds no PROMO_CODE extra, so onCreate reads null and fetchDeposits
     * sends no promoCode parameter; KEEP_STAY is put in every case.
     */
    public static Intent createIntentWithPromo(Context context, String code, boolean keepStay) {
        Intent intent = new Intent(context, WalletRechargeActivity.class);
        if (!TextUtils.isEmpty(code)) {
            intent.putExtra("PROMO_CODE", code);
        }
        intent.putExtra("KEEP_STAY", keepStay);
        return intent;
    }


    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_recharge;
    }

    /**
     * Builds a three-column grid: the item count is rounded up to whole rows and capped at six,
     * and unused cells are filled with Space views so the real tiles keep equal widths.
     */
    private void renderPrices(List<TradeInfo> deposits) {
        if (deposits == null || deposits.isEmpty()) {
            return;
        }
        TradeInfo item;
        int realCount = deposits.size();
        // With 4 deposits, ceil(4 / 3) = 2 gives itemNum 6 and rowCount 2; with 2 deposits itemNum
        // is 3 and rowCount 1; with 8, itemNum 9 is capped to 6, so only the first six show.
        int itemNum = (int) Math.ceil(realCount * 1.0f / 3) * 3;
        itemNum = Math.min(itemNum, 6);//最多6个
        int rowCount = itemNum / 3;
        // itemNum can only be 3 or 6 here, so a one-row list shrinks the grid to a single 120 dp
        // row while a full grid keeps its layout height.
        if (itemNum != 6) {
            // The cast requires priceGrid's parent to be a ConstraintLayout; with any other parent
            // it throws ClassCastException.
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) priceGrid.getLayoutParams();
            params.height = DimensionUtil.dpToPx(this, 120) * rowCount;
            priceGrid.setLayoutParams(params);
        }
        priceGrid.setRowCount(rowCount);

        View itemView;
        GridLayout.LayoutParams params;
        TextView priceText;
        TextView descText;
        TextView currencyText;
        for (int i = 0; i < itemNum; i++) {
            item = i < realCount ? deposits.get(i) : null;
            // Zero width and height with weight 1.0 on both specs share the grid's space equally;
            // i % 3 is the column and i / 3 the row, so index 4 lands at row 1, column 1.
            params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = 0;
            params.columnSpec = (GridLayout.spec(i % 3, 1.0f));
            params.rowSpec = (GridLayout.spec(i / 3, 1.0f));
            // Filler cells come after all real tiles and get no margins or click handler, so child
            // index i still matches deposits.get(i), which setPriceSelected relies on.
            if (item == null) {
                priceGrid.addView(new Space(this), params);
                continue;
            }
            params.setMargins(gridMargin, gridMargin, gridMargin,
                    gridMargin);
            itemView = View.inflate(this, R.layout.wallet_item_recharge_price, null);
            priceText = itemView.findViewById(R.id.wallet_tv_price);
            descText = itemView.findViewById(R.id.wallet_tv_desc);
            currencyText = itemView.findViewById(R.id.wallet_tv_currency);
            // A non-empty url replaces the amount text; otherwise level is read in hundredths, so
            // level 1000 shows "10" with the balance unit on a second line, and that line is empty
            // while balance info is not yet loaded.
            if (!TextUtils.isEmpty(item.url)) {
                priceText.setText(item.url);
            } else {
                priceText.setText(priceFormat.format(item.level / 100f).concat("\n").concat(WalletManager.getInstance()
                        .getBalanceInfo() == null ? "" : WalletManager.getInstance().getBalanceInfo().balanceUnit));
            }
            // code is also in hundredths: code 600 shows "￥6".
            currencyText.setText("￥" + priceFormat.format(item.code / 100f));
            if (TextUtils.isEmpty(item.description)) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setText(item.description);
            }
            priceGrid.addView(itemView, params);
            if (item.enabled) {
                setPriceSelected(true, i);
                selectedIndex = i;
            }
            final int position = i;
            // Tapping the tile that is already selected does nothing; otherwise the new tile is
            // styled selected, the old one unselected, and the one-based position is tracked.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedIndex == position) {
                        return;
                    }
                    setPriceSelected(true, position);
                    setPriceSelected(false, selectedIndex);
                    selectedIndex = position;
                    Tracker.track("recharge", "price", String.valueOf(position + 1));
                }
            });
        }
    }

    /**
     * The caller receives RESULT_OK from onPayed only when keepStay is false, and createIntent
     * passes false.
     */
    public static void startForResult(Activity activity, int code) {
        activity.startActivityForResult(createIntent(activity), code);
        Tracker.track("recharge", "page", "show");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before fetchDeposits below, which adds promoCode to the request when it is
        // non-empty.
        promoCode = getIntent().getStringExtra("PROMO_CODE");
        keepStay = getIntent().getBooleanExtra("KEEP_STAY", false);
        balanceText = findViewById(R.id.balance_tv);
        balanceText.setText(WalletManager.getInstance().getFormattedBalance());
        // Registering before the fetch lets a balance fetched here reach onBalanceChanged; the
        // fetch runs only when no balance info is cached yet.
        WalletManager.getInstance().addBalanceListener(this);
        if (WalletManager.getInstance().getBalanceInfo() == null) {
            WalletManager.getInstance().fetchBalance();
        }
        priceGrid = findViewById(R.id.price_grid);
        // Starts as three columns by two rows; renderPrices later sets the row count the deposit
        // list needs.
        priceGrid.setColumnCount(3);
        priceGrid.setRowCount(2);
        gridMargin = DimensionUtil.dpToPx(this, 10);
        // Dialog 828 stays up until fetchDeposits' callback removes it, on success or on failure.
        betterShowDialog(828);
        fetchDeposits();
        confirmButton = findViewById(R.id.recharge_bt);
        confirmButton.setOnClickListener(this);
        wechatRadio = findViewById(R.id.wechat_rb);
        alipayRadio = findViewById(R.id.alipay_rb);
        wechatRadio.setOnCheckedChangeListener(this);
        alipayRadio.setOnCheckedChangeListener(this);
        agreementCheck = findViewById(R.id.cb_agreement);
        agreementHint = findViewById(R.id.check_agreement_hint);

        // The confirm button's enabled state follows the agreement box, and the hint shows while
        // the box is unchecked.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmButton.setEnabled(true);
                    agreementHint.setVisibility(View.GONE);
                } else {
                    confirmButton.setEnabled(false);
                    agreementHint.setVisibility(View.VISIBLE);
                }
            }
        });

        String userAgreementString = getString(R.string.wallet_user_agreement);
        String rechargeAgreementString = getString(R.string.wallet_recharge_agreement);
        SpannableStringBuilder builder = new SpannableStringBuilder(
                rechargeAgreementString);
        // Both spans cover only the user-agreement phrase inside the full agreement text; the
        // phrase must occur in that text, because indexOf returns -1 otherwise and setSpan rejects
        // a negative start.
        int start = rechargeAgreementString.indexOf(userAgreementString);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), start
                , start + userAgreementString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan below to receive taps inside the
        // checkbox text.
        agreementCheck.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(WebActivity.createPlainIntent(WalletRechargeActivity.this,
                        Uri.parse("https://www.notes-app.example/new/legal/tos/")));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);
            }
        };
        builder.setSpan(span, start, start + userAgreementString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheck.setText(builder);

        findViewById(R.id.iv_back).setOnClickListener(this);

        // Shown only when the previous payment came from an iOS client; the static flag is set
        // before showing, so later visits in the same process skip it.
        if (!iosAlertShown && WalletManager.getInstance().getPreviousPayClient() == ClientType.IOS) {
            iosAlertShown = true;
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.dialog_ios_pay_title)
                    .setMessage(R.string.dialog_ios_pay_message)
                    .setPositiveButton(R.string.dialog_i_know,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    Tracker.track("recharge", "ios_confirm", "click");
                                }
                            })
                    .create()
                    .show();
            Tracker.track("recharge", "ios_confirm", "show");
        }
        PayResultHandler.getInstance().setWalletPayment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback set in createOrder so WalletPayManager no longer calls into this
        // finished screen; the balance listener is removed for the same reason.
        WalletPayManager.getInstance().setPayCallback(null);
        WalletManager.getInstance().removeBalanceListener(this);
    }

    private void fetchDeposits() {
        // If reading the active account throws, the request is still sent with an empty auth
        // token.
        String token = "";
        try {
            token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }
        ApiCall request = HttpClient.builder()
                .get()
                .header("locale", LocaleUtil.isChineseMainland() || LocaleUtil.isChinese() ? "zh" : "en")
                .header("auth-token", token)
                .header("User-Agent",
                        UserAgentInterceptor.getDefaultUserAgent());
        if (!TextUtils.isEmpty(promoCode)) {
            request.param("promoCode", promoCode);
        }
        // Both callbacks remove dialog 828; on success the JSON becomes rechargeData and the tiles
        // are drawn, and an empty or null deposits list leaves the grid unchanged.
        request.url(getAccount().getAccountInfo().getServiceUrl() + "/third/wallet/balances/v1/deposites")
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        betterRemoveDialog(828);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        betterRemoveDialog(828);
                        DepositResponse response = new Gson().fromJson(content,
                                DepositResponse.class);
                        rechargeData = response;
                        renderPrices(response.deposits);
                    }
                });
    }

    @Override
    public void onBalanceChanged(String totalBalance, String unit) {
        balanceText.setText(totalBalance);
    }

    /**
     * index is a child position in priceGrid, which equals the deposit index because tiles are
     * added in list order before any fillers.
     */
    private void setPriceSelected(boolean s, int index) {
        View itemView = priceGrid.getChildAt(index);
        View rootLayout = itemView.findViewById(R.id.price_layout);
        TextView descText = itemView.findViewById(R.id.wallet_tv_desc);
        TextView contentText = itemView.findViewById(R.id.wallet_tv_content);
        TextView currencyText = itemView.findViewById(R.id.wallet_tv_currency);
        TextView priceText = itemView.findViewById(R.id.wallet_tv_price);
        ImageView selectImage = itemView.findViewById(R.id.iv_select);
        applyPriceStyle(s, rootLayout, descText, contentText, currencyText, priceText, selectImage);
    }

    private void applyPriceStyle(boolean selected, View rootLayout, TextView descText, TextView contentText, TextView currencyText, TextView priceText, ImageView selectImage) {
        // Selected tiles get the orange outline, orange content, currency and price text and the
        // check icon; unselected tiles get the plain outline, the wallet black colour and green
        // price text, while descText only changes its selected state.
        rootLayout.setBackgroundResource(selected ? R.drawable.oval_solid_white_f04e_stroke : R.drawable.oval_solid_white_stroke);
        int primaryColor =
                selected ? Color.parseColor("#FA6104") : getResources().getColor(R.color.wallet_price_black);
        descText.setSelected(selected);
        contentText.setTextColor(primaryColor);
        currencyText.setTextColor(primaryColor);
        priceText.setTextColor(Color.parseColor(selected ? "#FA6104" : "#00B548"));
        selectImage.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    private void createOrder() {
        // Returns without action until deposits are loaded, or when selectedIndex is past the end
        // of the list.
        if (rechargeData == null || rechargeData.deposits == null || rechargeData.deposits.size() <= selectedIndex) {
            return;
        }
        // Set before the order starts so onPayed, onFailed, onCancel and reTry reach this screen.
        WalletPayManager.getInstance().setPayCallback(this);
        // The order is keyed by the selected deposit's label together with the reply-wide offer;
        // on success its order number goes straight to payOrder.
        WalletPayManager.getInstance().requestOrderWithOffer(rechargeData.deposits.get(selectedIndex).label, rechargeData.offer,
                new WalletPayManager.OrderCreateCallback() {
                    @Override
                    public void onOrderCreatedSuccess(OrderResult orderResult) {
                        payOrder(orderResult.order.orderNumber);
                    }

                    @Override
                    public void onOrderCreatedFailed() {

                    }
                });
    }

    public void payOrder(String orderNumber) {
        // pay channel: 4 when WeChat is checked, otherwise 1 (Alipay)
        WalletPayManager.getInstance().placeThirdPartyOrderWithoutOffer(orderNumber, wechatRadio.isChecked() ? 4 : 1,
                new WalletPayManager.PayInfoCallback() {
                    @Override
                    public void onPayInfoSuccess(OrderWithPayInfo orderWithPayInfo) {
                        // Only WXPAY_APP and ALIPAY_APP start a payment: payInfo is a JSON string
                        // parsed into PayInfo for WeChat or into a JSONObject for Alipay, and any
                        // other pay type does nothing.
                        PayType payType = orderWithPayInfo.order.payType;
                        if (payType == PayType.WXPAY_APP) {
                            PayInfo payInfo = new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class);
                            WalletPayManager.getInstance().payByWechat(WalletRechargeActivity.this, payInfo);
                        } else if (payType == PayType.ALIPAY_APP) {
                            try {
                                WalletPayManager.getInstance().payByAlipay(WalletRechargeActivity.this,
                                        new JSONObject(orderWithPayInfo.payInfo));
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
    public void onPayed(Order order) {
        // Refreshes the balance so that listeners, this screen included when it stays open, show
        // the new amount.
        WalletManager.getInstance().fetchBalance();
        if (!keepStay) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFailed(String msg) {

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked channel is tracked; payOrder reads wechatRadio directly when it
        // pays.
        if (isChecked) {
            if (buttonView == wechatRadio) {
                Tracker.track("recharge", "payment", "wechat");
            } else if (buttonView == alipayRadio) {
                Tracker.track("recharge", "payment", "alipay");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_bt:
                Tracker.track("recharge", "price", "recharge_confirm");
                createOrder();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Counts reTry polls over this screen's lifetime; once it reaches 10, further reTry calls
     * return at once.
     */
    private int retryCount;

    @Override
    public void reTry() {
        if (retryCount >= 10) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WalletPayManager.getInstance().queryCurrentOrder();
                retryCount++;
            }
        }, 1000);
    }
}

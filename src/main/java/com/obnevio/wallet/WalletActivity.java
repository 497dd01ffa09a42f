/*
 * Shows the wallet home screen: the current balance from the WalletManager singleton and the first
 * page of the user's orders, fetched by a JSON POST and fed into a WalletItemAdapter. onCreate
 * registers the activity as a balance listener and builds the views. On its first pre-draw the
 * list measures the space it has and then starts loadOrders, whose callbacks choose between a
 * load-more row inside the list and the separate history link. A successful top-up result (request
 * code 1) clears and reloads the list and may prompt for security setup, and onDestroy removes the
 * balance listener.
 */
package com.obnevio.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.DimensionUtil;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

import app.net.http.UserAgentInterceptor;

import http.HttpClient;

import httprequest.ApiCall;

import callback.ResponseCallback;

public class WalletActivity extends EvernoteFragmentActivity implements View.OnClickListener, WalletManager.BalanceListener {
    /**
     * The tips button loads tipsUrl when BootstrapHelper reports the bootstrap missing and
     * tipsUrlStage otherwise.
     */
    private static String tipsUrlStage = "https://static-stage.notes.example/pay/wallet/tips";
    private static String tipsUrl = "https://static.notes.example/pay/wallet/tips";
    /**
     * The same WalletManager singleton that initViews reads the first balance from; kept so
     * onDestroy can unregister the listener added in onCreate.
     */
    private WalletManager account;
    private TextView balanceView;
    private TextView subtitleView;
    private RecyclerView ordersList;
    private WalletItemAdapter adapter;
    private View historyView;
    /**
     * The last successful first-page reply, handed to the order history screen from both the
     * history link and the load-more row.
     */
    private ListOrdersReply orderReply;
    private TextView hintText;
    /**
     * Pixels available for order rows: the list height measured on the first pre-draw minus 108dp,
     * compared in onSuccess to decide whether the orders overflow.
     */
    private int listHeight;
    private Group emptyGroup;
    private Group errorGroup;
    /**
     * Pixel offsets used by the item decoration, converted from 10dp and 6dp in initViews.
     */
    private int topPadding;
    private int itemSpacing;

    private void initViews() {
        topPadding = DimensionUtil.dpToPx(this, 10.0F);
        itemSpacing = DimensionUtil.dpToPx(this, 6.0F);
        emptyGroup = findViewById(R.id.empty_view_group);
        errorGroup = findViewById(R.id.load_failed);
        balanceView = findViewById(R.id.balance);
        balanceView.setText(WalletManager.getInstance().getFormattedBalance());

        findViewById(R.id.topup_button).setOnClickListener(this);
        findViewById(R.id.setting_button).setOnClickListener(this);
        findViewById(R.id.setting_button).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tips_button).setOnClickListener(this);
        historyView = findViewById(R.id.more_history);
        historyView.setOnClickListener(this);
        // Stays disabled until a load succeeds, so a tap cannot open history before orderReply is
        // set.
        historyView.setEnabled(false);
        hintText = findViewById(R.id.hint_text);
        hintText.setTextColor(Color.GRAY);
        ordersList = findViewById(R.id.orders_list);
        ordersList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WalletItemAdapter();
        ordersList.setAdapter(adapter);
        // Loading waits for the first pre-draw because listHeight needs the list's laid-out
        // height, which is zero before layout.
        ordersList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the measurement and the load run once, not on every frame;
                // returning true lets this frame draw.
                ordersList.getViewTreeObserver().removeOnPreDrawListener(this);
                listHeight = ordersList.getHeight() - DimensionUtil.dpToPx(WalletActivity.this, 108.0F);
                // Both loadOrders callbacks pass this same dialog id 828 to betterRemoveDialog.
                betterShowDialog(828);
                loadOrders();
                return true;
            }
        });
        adapter.setOnMoreClickListener(new WalletItemAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                // Opens history with the reply from the last successful load.
                WalletOrderHistoryActivity.launchWithFirstPage(WalletActivity
                        .this, orderReply);
            }
        });
    }

    private void loadOrders() {
        String authToken;
        try {
            // A failure anywhere in the account chain is logged, and the request still goes out
            // with an empty auth-token header.
            authToken = ServiceLocator.accountManager()
                    .getActiveOrDefault()
                    .getAccountInfo()
                    .getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
            authToken = "";
        }
        ListOrdersRequest request = new ListOrdersRequest();
        // Only the first ten orders are requested; the reply is passed on as the first page to the
        // history screen.
        request.commonParams.pageSize = 10;
        ApiCall call = HttpClient.getInstance().post()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/wallet/orders/v1/list")
                .json(true)
                .content(new Gson().toJson(request, ListOrdersRequest.class));
        // Both callbacks remove dialog 828. onSuccess enables the history link and rebuilds the
        // rows, while onFailure disables the link, keeps whatever rows the adapter already holds
        // and shows errorGroup.
        call.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String response) {
                betterRemoveDialog(828);
                errorGroup.setVisibility(View.GONE);
                historyView.setEnabled(true);
                hintText.setTextColor(getResources().getColor(R.color.primary_text_color));
                orderReply = new Gson().fromJson(response, ListOrdersReply.class);
                // A null orders list leaves emptyGroup as it was and counts as zero orders below.
                if (orderReply.orders != null) {
                    emptyGroup.setVisibility(orderReply.orders.isEmpty() ? View.VISIBLE : View.GONE);
                }
                // The orders do not fit in the list: show a load-more item instead of the history link
                int orderCount = orderReply.orders != null ? orderReply.orders.size() : 0;
                // With 1px per dp and a 600px list, listHeight is 492. Six orders need 6*78+30 =
                // 498 and set hasMore; five need 420 and do not.
                boolean hasMore = listHeight < orderCount *
                        DimensionUtil.dpToPx(WalletActivity.this, 78.0F) + DimensionUtil.dpToPx
                        (WalletActivity.this, 30.0F);
                // Each reload adds a new decoration, so the old ones are removed first; otherwise
                // their offsets would add up.
                while (ordersList.getItemDecorationCount() > 0) {
                    ordersList.removeItemDecorationAt(0);
                }
                ordersList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect,
                                               @NonNull View view,
                                               @NonNull RecyclerView parent,
                                               @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = parent.getChildAdapterPosition(view);
                        // The first row gets the top padding, and middle rows get spacing on all
                        // sides with double side margins. The last row, the footer the adapter
                        // always appends, gets the same only when there is no load-more row, and
                        // zero offsets otherwise.
                        if (position == 0) {
                            outRect.top = topPadding;
                            outRect.bottom = itemSpacing;
                        } else {
                            if (position == parent.getAdapter().getItemCount() - 1) {
                                if (!hasMore) {
                                    outRect.top = itemSpacing;
                                    outRect.bottom = itemSpacing;
                                    outRect.left = outRect.right = itemSpacing * 2;
                                }
                            } else {
                                outRect.top = itemSpacing;
                                outRect.bottom = itemSpacing;
                                outRect.left = outRect.right = itemSpacing * 2;
                            }
                        }
                    }
                });
                // Only one of the two paths to history is offered: the separate link when
                // everything fits, the in-list load-more row when it does not.
                historyView.setVisibility(hasMore ? View.GONE : View.VISIBLE);
                // The header is set before addOrders so it is inserted at index 0 once; addOrders
                // then appends the orders after it and, when hasMore, the more row at the end.
                adapter.setShowHeader(true);
                adapter.setShowMoreButton(hasMore);
                adapter.addOrders(orderReply.orders, 1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String response) {
                betterRemoveDialog(828);
                historyView.setEnabled(false);
                hintText.setTextColor(Color.GRAY);
                adapter.setShowHeader(true);
                // On failure no load-more row is requested, and the history link is made visible
                // but stays disabled.
                adapter.setShowMoreButton(false);
                adapter.notifyDataSetChanged();
                errorGroup.setVisibility(View.VISIBLE);
                historyView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onBalanceChanged(String balance, String subtitle) {
        balanceView.setText(balance);
        // activity_wallet_home has no subtitle view, so subtitleView is never assigned.
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the top-up launch in onClick. Only a RESULT_OK return clears the
        // rows and reloads, reusing the listHeight measured earlier.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            adapter.clearItems();
            loadOrders();
            // When the WalletManager reports ready, a dialog offers security setup; its showing
            // and a positive-button click are each tracked as a recharge event.
            if (WalletManager.getInstance().isReady()) {
                new ENAlertDialogBuilder(this)
                        .setTitle(R.string.wallet_security_confirm_title)
                        .setMessage(R.string.wallet_security_confirm_message)
                        .setPositiveButton(R.string.wallet_security_set_up_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WalletSecuritySettingActivity.launch(WalletActivity.this);
                                Tracker.trackEvent("recharge", "after_recharge", "click");
                            }
                        })
                        .setNegativeButton(R.string.wallet_security_not_now_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                Tracker.trackEvent("recharge", "after_recharge", "show");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.topup_button:
                // Launched for result with code 1 so that onActivityResult can refresh the orders
                // after a top-up.
                WalletRechargeActivity.startForResult(WalletActivity.this, 1);
                break;
            case R.id.more_history:
                WalletOrderHistoryActivity.launchWithFirstPage(WalletActivity.this, orderReply);
                break;
            case R.id.setting_button:
                WalletSecuritySettingActivity.launch(this);
                break;
            case R.id.tips_button:
                Intent it = WebActivity.createPlainIntent(WalletActivity.this,
                        Uri.parse(BootstrapHelper.isBootstrapMissing() ? tipsUrl : tipsUrlStage));
                startActivity(it);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = WalletManager.getInstance();
        // Registered before initViews and removed in onDestroy, so balance updates reach
        // balanceView for the activity's whole lifetime.
        account.addBalanceListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        account.removeBalanceListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_home;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}

/*
 * Shows the signed-in user's paid wallet orders as a paged list that loads ten more orders each
 * time the last row scrolls into view. onCreate wires up the list, may show a first page handed in
 * through the launch Intent, and calls loadOrders. Each reply appends rows to the adapter and
 * advances pageNumber until a page comes back empty. The scroll listener and the network callback
 * share the loadingOrders and noMoreOrders flags, so only one page request is in flight at a time.
 * Scanner launches keep only PAID orders and can reveal an invoice entry, and the final page can
 * reveal a tip that leads to cancelling auto-renewal.
 */
package com.obnevio.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.util.FeatureConfig;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.library.ocr.bean.LatestRecurringType;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;
import deeplink.DeepLinkHandler;
import callback.ResponseCallback;
import http.HttpClient;
import invoicead.InvoiceAdManager;
import scanner.user.ScannerUserManager;
import app.net.http.UserAgentInterceptor;

public class WalletOrderHistoryActivity extends EvernoteFragmentActivity {

    /**
     * Stays hidden until the last page arrives and the renewal conditions hold; tapping it opens
     * the cancel-renewal dialog.
     */
    private TextView renewalTipView;
    private WalletItemAdapter orderAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * True while a page request is in flight; loadOrders returns early while it is set, so fast
     * scrolling cannot fire duplicate requests for the same page.
     */
    private boolean loadingOrders;
    /**
     * Set once a reply carries a null or empty order list; after that neither the scroll listener
     * nor loadOrders requests again.
     */
    private boolean noMoreOrders;
    /**
     * Zero-based page index sent with each request; it advances only after a non-empty page, so a
     * failed request leaves it pointing at the same page.
     */
    private int pageNumber;
    /**
     * Read from the launch bundle; when true, replies are filtered down to PAID orders and any
     * first-page data in the Intent is ignored.
     */
    private boolean fromScanner = false;
    /**
     * Set to true once a PAID order in scanner mode has a charged price above zero and never
     * reset; it gates the invoice entry.
     */
    private boolean hasPaidCharge = false;

    public WalletOrderHistoryActivity() {
        pageNumber = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rc_activity_wallet_order_history;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Opens the history in scanner mode, with only IS_FROM_SCANNER_KEY in the nested bundle, and
     * records the all-records click.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, WalletOrderHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_SCANNER_KEY", true);
        intent.putExtra("BUNDLE_KEY", bundle);
        context.startActivity(intent);
        Tracker.trackEvent("wallet", "all_records", "click");
    }

    /**
     * Passes an already-fetched first page so it shows at once; this path leaves the scanner flag
     * unset, which is what lets onCreate use the page.
     */
    public static void launchWithFirstPage(Context context, ListOrdersReply reply) {
        Intent intent = new Intent(context, WalletOrderHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("FIRST_PAGE_ORDER_DATA", reply);
        intent.putExtra("BUNDLE_KEY", bundle);
        context.startActivity(intent);
        Tracker.trackEvent("wallet", "all_records", "click");
    }

    /**
     * Builds the same scanner-mode Intent as launch without starting it, leaving the start to the
     * caller; the click is still tracked here.
     */
    public static Intent createScannerIntent(Context context) {
        Intent intent = new Intent(context, WalletOrderHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_SCANNER_KEY", true);
        intent.putExtra("BUNDLE_KEY", bundle);
        Tracker.trackEvent("wallet", "all_records", "click");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView orderList = findViewById(R.id.orders_list);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        orderList.setLayoutManager(layoutManager);
        orderAdapter = new WalletItemAdapter();
        orderList.setAdapter(orderAdapter);
        orderAdapter.setShowMoreButton(false);
        orderAdapter.setShowHeader(false);


        // Every launcher in this class packs its extras into the nested BUNDLE_KEY bundle rather
        // than onto the Intent itself.
        Bundle intentInfoBundle = getIntent().getBundleExtra("BUNDLE_KEY");
        ListOrdersReply listOrdersReply = intentInfoBundle.getParcelable("FIRST_PAGE_ORDER_DATA");
        fromScanner = intentInfoBundle.getBoolean("IS_FROM_SCANNER_KEY", false);
        if (listOrdersReply != null&&!fromScanner) {
            // The prefilled page is added with the same display argument as non-scanner pages from
            // the network.
            orderAdapter.addOrders(listOrdersReply.orders, 1);
            orderAdapter.notifyDataSetChanged();
        }
        // When the last adapter position becomes visible another page is requested; loadOrders'
        // own guards drop calls made while a request is running or after the end.
        orderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!noMoreOrders && layoutManager.findLastVisibleItemPosition()
                        == orderAdapter.getItemCount() - 1) {
                    loadOrders();
                }
            }
        });
        renewalTipView = findViewById(R.id.renewal_tip_view);
        renewalTipView.setVisibility(View.GONE);
        renewalTipView.setOnClickListener(this::onRenewalTipClicked);
        loadOrders();
    }

    /**
     * Posts one request for pageNumber with a page size of 10 to the paid-orders endpoint, sending
     * the account's auth token and the default User-Agent. It returns at once while a request is
     * running or after the last page, so callers can invoke it freely.
     */
    private void loadOrders() {
        if (loadingOrders || noMoreOrders) {
            return;
        }

        loadingOrders = true;
        String authToken = "";
        // If the account lookup throws, the exception is logged and the request still goes out
        // with the initial token value.
        try {
            authToken = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }
        ListOrdersRequest orderRequest = new ListOrdersRequest();
        orderRequest.commonParams.pageNumber = pageNumber;
        orderRequest.commonParams.pageSize = 10;
        Gson gson = new Gson();
        HttpClient.getInstance().post()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/wallet/orders/v1/paid").jsonContent(true)
                .content(gson.toJson(orderRequest, ListOrdersRequest.class))
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int i, String response) {
                        // Cleared first so that the loadOrders call further down is not blocked by
                        // its own guard.
                        loadingOrders = false;
                        ListOrdersReply listOrdersReply = new Gson()
                                .fromJson(response, ListOrdersReply.class);
                        // Only an empty or missing list marks the end; with pageSize 10, a short
                        // but non-empty page is not treated as the last one.
                        noMoreOrders = listOrdersReply.orders == null
                                || listOrdersReply.orders.isEmpty();
                        List<Order> pageOrders = listOrdersReply.orders == null
                                ? new ArrayList<>() : listOrdersReply.orders;
                        // Captured before adding, so the insert notification starts at the old end
                        // of the list.
                        int oldCount = orderAdapter.getItemCount();
                        int count;
                        if (fromScanner) {
                            // The scanner entry lists paid orders only
                            List<Order> paidOrders = new ArrayList<>();
                            // Example: a page of 10 with 3 PAID orders, one charged at 500, adds 3
                            // rows and sets hasPaidCharge.
                            for (Order order : pageOrders) {
                                if (order.status == OrderStatus.PAID) {
                                    paidOrders.add(order);
                                    if (order.chargedPrice > 0) {
                                        hasPaidCharge = true;
                                    }
                                }
                            }
                            count = paidOrders.size();
                            orderAdapter.addOrders(paidOrders, 5);
                        } else {
                            count = pageOrders.size();
                            orderAdapter.addOrders(pageOrders, 1);
                        }


                        // Nothing is notified when filtering leaves zero rows, for example a
                        // scanner page with no PAID orders.
                        if (count > 0) {
                            if (hasPaidCharge){
                                showInvoiceEntry();
                            }
                            orderAdapter.notifyItemRangeInserted(oldCount,count);
                        }
                        // Reached only after an empty page. The adapter then shows its more
                        // button, and the renewal tip appears only when the user renews, the
                        // feature flag is on, and the latest recurring type equals ANDROID_PAID's
                        // ordinal.
                        if (noMoreOrders) {
                            orderAdapter.setShowMoreButton(true);
                            if (ScannerUserManager.getInstance().getScannerUser().getRenewSubscription()
                                    && FeatureConfig.INSTANCE.isCancelAutoRenewalShown() && ScannerUserManager.getInstance().getScannerUser()
                                    .getLatestRecurringType()
                                    == LatestRecurringType.ANDROID_PAID.ordinal()) {
                                renewalTipView.setVisibility(View.VISIBLE);
                            } else {
                                renewalTipView.setVisibility(View.GONE);
                            }
                        } else {
                            pageNumber++;
                            // If the adapter still holds no orders, for instance because every
                            // order so far was filtered out in scanner mode, the next page is
                            // fetched at once instead of waiting for a scroll. Example: page 0
                            // holds 10 unpaid orders, so count is 0, pageNumber becomes 1, and
                            // page 1 is requested.
                            if (orderAdapter.getDataCount() <= 0) {
                                loadOrders();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // Only the in-flight flag is cleared, so pageNumber stays unchanged and
                        // the next scroll to the end requests the same page again.
                        loadingOrders = false;
                    }
                });
    }

    private void onRenewalTipClicked(View view) {
        showCancelRenewalDialog();
    }

    /**
     * The positive button starts the cancellation; the negative button only dismisses the dialog.
     */
    private void showCancelRenewalDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.use_guide)
                .setMessage(R.string.amsc_cancel_renewal_desc)
                .setPositiveButton(R.string.amsc_confirm, (d, w) -> onCancelRenewalConfirmed(d, w))
                .setNegativeButton(R.string.cancel, WalletOrderHistoryActivity::onCancelRenewalDismissed)
                .create()
                .show();
    }

    private void onCancelRenewalConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        cancelRenewal();
    }

    private static void onCancelRenewalDismissed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Posts to the unSignAgreement endpoint with the account token. On success the tip is hidden
     * and the cached scanner user is marked as not renewing, so later final pages keep the tip
     * hidden. Failure is only logged and leaves the tip visible.
     */
    private void cancelRenewal() {
        String authToken = "";
        try {
            authToken = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }
        HttpClient.getInstance().post()
                .addHeader("auth", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/scanner/scanner/app/unSignAgreement")
                .execute(new ResponseCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        TagLogger.debug("######## cancelRenewal statusCode = "+code+",,,,error = "+message);
                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        TagLogger.debug("######## cancelRenewal statusCode = "+code+",,,,response = "+message);
                        renewalTipView.setVisibility(View.GONE);
                        ScannerUserManager.getInstance().getScannerUser().setRenewSubscription(false);
                    }
                });
    }

    /**
     * The invoice row is shown only when InvoiceAdManager has a non-empty URL and is hidden
     * otherwise.
     */
    private void showInvoiceEntry() {
        View invoice = findViewById(R.id.invoice);
        if (!TextUtils.isEmpty(InvoiceAdManager.getUrl())) {
            invoice.setVisibility(View.VISIBLE);
            findViewById(R.id.invoice_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.trackEvent("order_history", "click_invoice", "");
                    // The URL is read again at click time rather than captured when the row was
                    // shown.
                    String url = InvoiceAdManager.getUrl();
                    if (!url.isEmpty()) {
                        Intent intent;
                        // Links that DeepLinkHandler recognizes open in the app through a
                        // deep-link Intent, and other links open in a web page; a null Intent
                        // starts nothing.
                        if (DeepLinkHandler.isCommLink(url)) {
                            intent = DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().getCurrentAccount(), WalletOrderHistoryActivity.this, url);
                        } else {
                            intent = WebActivity.createPromoIntent(WalletOrderHistoryActivity.this, Uri.parse(url), null);
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            invoice.setVisibility(View.GONE);
        }
    }
}

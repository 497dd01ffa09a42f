/*
 * Drives in-app purchases against the wallet service: it creates orders, fetches third-party pay
 * info, starts Alipay, Alipay QR, WeChat or balance payment, and queries order status to learn the
 * outcome. One shared instance holds the state that every flow uses: the last order number, the
 * listener set through setPayCallback, a lazily built WeChat API object, and a handler that brings
 * Alipay results back from a worker thread. Order creation first tries to get a device id, with a
 * 500 ms fallback, and an AtomicBoolean lets only one create request out per attempt. Call
 * setPayCallback before queryOrderStatus, which otherwise sends nothing.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.evernote.Evernote;
import com.evernote.payment.AlipayResult;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.deviceid.util.DeviceIdManager;
import com.obnevio.scannable.wxapi.WechatApiHolder;
import com.obnevio.wallet.request.orders.CreateOrderRequest;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;
import com.obnevio.wallet.request.reply.model.PayInfo;

import app.net.http.UserAgentInterceptor;
import app.oaid.OaidCertProvider;
import balance.BalanceRequest;
import http.HttpClient;
import httprequest.ApiCall;
import callback.ResponseCallback;
import logging2.TagLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so the nested holder creates the only instance and callers reach it
 * through getInstance.
 */
public class WalletPayManager {

    /**
     * Built on first use by payByWechat or openWechatContract with that call's app id, then reused
     * by both; a later call with another app id keeps the first object and only passes the new id
     * to registerApp.
     */
    private IWXAPI wxApi;

    /**
     * Returned by isPaying. openWechatContract is the only method that sets it to true;
     * payByAlipay, payByBalance and both QR methods set it to false at their start, and
     * payByWechat does so after sending.
     */
    private boolean paying = false;

    /**
     * Written only by openWechatContract with the contract's appid, and exposed through getAppId.
     */
    private String appId;

    /**
     * Last order number given to placeThirdPartyOrder or payByBalance; queryCurrentOrder and
     * queryOrderWithOffer query this value, so they follow whichever of those two ran last.
     */
    private String orderNumber;

    protected static final TagLogger LOG = TagLogger.forTag(WalletPayManager.class.getSimpleName());

    /**
     * The one listener for payment outcomes, replaced by each setPayCallback call; the query,
     * balance, Alipay, WeChat and QR paths all report here, and most of them check it for null
     * first.
     */
    private PayCallback payCallback;

    private final int retryLimit = 1;

    public final int maxRetry = 10;

    /**
     * Result of createOrder; onOrderCreatedFailed carries no detail and fires on any HTTP failure.
     */
    public interface OrderCreateCallback{
        void onOrderCreatedSuccess(OrderResult orderResult);
        void onOrderCreatedFailed();
    }

    /**
     * Result of placeThirdPartyOrder; a body that Gson can't parse ends in onPayInfoFailed, the
     * same as a network failure.
     */
    public interface PayInfoCallback{
        void onPayInfoSuccess(OrderWithPayInfo orderWithPayInfo);
        void onPayInfoFailed();
    }

    /**
     * onFailed gets a short code string: "1000" from server-side, status or parse failures, "1001"
     * when WeChat is missing, "1005" for Alipay QR problems, or the raw Alipay result status.
     * reTry fires when a queried order is still UNPAID.
     */
    public interface PayCallback {
        void onPayed(Order order);

        void onCancel();

        void onFailed(String respMsg);

        void reTry();
    }

    /**
     * Sends one create-order request and tries to fill its oaid field with a device id first.
     * Three paths compete: the device-id callback, a 500 ms fallback runnable with an empty id,
     * and the catch block. Each goes through createOrderOnce, so the shared flag lets only the
     * first one send. Example: if the id arrives at 200 ms, its posted task removes the fallback
     * and sends with the id; if it arrives at 700 ms, the fallback has already sent with "" and
     * the late id is dropped.
     */
    private void createOrderWithDeviceId(String productCode, String offer, String redemptionCode, boolean isFreeOrder, OrderCreateCallback callback) {
        // Without the application instance DeviceIdManager can't be initialised, so the order is
        // created at once with an empty id.
        if (Evernote.getInstance() == null) {
            createOrder(productCode, offer, redemptionCode, isFreeOrder, "", callback);
            return;
        }
        AtomicBoolean flag = new AtomicBoolean(false);
        // A main-looper handler, so the fallback and the device-id result both run on the main
        // thread, one after the other.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                createOrderOnce(productCode, offer, redemptionCode, isFreeOrder, "", callback, flag);
            }
        };
        try{
            String oaid = OaidCertProvider.INSTANCE.getOaidCert();
            DeviceIdManager.getOrCreateInstance().init(Evernote.getInstance(), oaid);
            // The callback posts instead of sending directly, so the create runs on the main
            // thread and can cancel the fallback through the same handler.
            DeviceIdManager.getOrCreateInstance().queryDeviceId((did) -> {
                postCreateOrder(handler,r,productCode,offer, redemptionCode,isFreeOrder,callback,flag,did);
                return kotlin.Unit.INSTANCE;
            });
            // Fallback: if no device id has been handled within 500 ms, the order goes out with an
            // empty id.
            handler.postDelayed(r, 500);
        }catch (Throwable e){
            // If init or query throws, the fallback is dropped and the order is sent right away
            // with an empty id; the flag still blocks a late device-id callback.
            handler.removeCallbacks(r);
            createOrderOnce(productCode, offer, redemptionCode, isFreeOrder, "", callback, flag);
        }
    }
    private void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Builds the JSON body and posts it with the account's auth token to the create endpoint under
     * the default account's service URL. The orderCode argument fills offerCode. The oaid field
     * carries whatever id the caller passes, which is the device id on the createOrderWithDeviceId
     * path.
     */
    private void createOrder(String productCode, String orderCode, String redemptionCode, boolean isFreeOrder, String oaid, OrderCreateCallback callback) {
        String authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        CreateOrderRequest request = new CreateOrderRequest();
        request.productCode = productCode;
        // A null or empty redemption code leaves the field unset.
        if(!TextUtils.isEmpty(redemptionCode)){
            request.redemptionCode = redemptionCode;
        }
        request.offerCode = orderCode;

        request.oaid = oaid;
        LOG.info("CREATE_ORDER_OAID " +  oaid);
        // Free orders are marked as trial-period orders with the FREE_WITH_ALIPAY_SIGN pay type;
        // paid orders leave both fields at the request's defaults.
        if (isFreeOrder) {
            request.orderType = OrderType.TRIAL_PERIOD.type();
            request.payType = PayType.FREE_WITH_ALIPAY_SIGN.payType();
        }
        ApiCall apiCall = HttpClient.getInstance().newRequest().post()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(ServiceLocator.defaultAccount().getAccountInfo().getServiceUrl() + "/third/wallet/orders/v1/create")
                .setSecure(true)
                .body(new Gson().toJson(request, CreateOrderRequest.class));

        apiCall.enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // The body is parsed without checks, and the listener gets whatever Gson produces.
                OrderResult orderResult = new Gson().fromJson(response,OrderResult.class);
                callback.onOrderCreatedSuccess(orderResult);
            }

            @Override
            public void onFailure(final int statusCode, final String response) {
                callback.onOrderCreatedFailed();
            }
        });
    }

    /**
     * Sends at most once per flag: compareAndSet flips it from false to true for the first caller
     * only, and every later caller returns without a request.
     */
    private void createOrderOnce
            (String productCode,
             String orderCode,
             String redemptionCode,
             boolean isFreeOrder,
             String oaid,
             OrderCreateCallback callback,
             AtomicBoolean flag) {
        if (!flag.compareAndSet(false, true)) {
            return;
        }
        createOrder(productCode, orderCode, redemptionCode, isFreeOrder, oaid, callback);
    }
    /**
     * The JVM creates the instance when this holder class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private final static WalletPayManager instance = new WalletPayManager();
    }

    public static WalletPayManager getInstance() {
        return WalletPayManager.InstanceHolder.instance;
    }

    /**
     * Runs on the main handler once the device id is known. Removing the pending fallback first
     * keeps it from firing afterwards, and a null id becomes "".
     */
    private void createOrderOnTimeout(Handler handler,Runnable requestOnceRunnable,String productCode,String orderCode,String redemptionCode, boolean isFreeOrder,String oaid,OrderCreateCallback callback,AtomicBoolean flag){
        handler.removeCallbacks(requestOnceRunnable);
        createOrderOnce(productCode,orderCode,redemptionCode,isFreeOrder,oaid==null?"":oaid, callback, flag);
    }

    /**
     * Only posts the real work to the main handler and returns Unit, the value the Kotlin callback
     * expects.
     */
    private kotlin.Unit postCreateOrder(Handler handler,Runnable requestOnceRunnable,String productCode,String orderCode,String redemptionCode, boolean isFreeOrder, OrderCreateCallback callback,AtomicBoolean flag,String did){
        handler.post(() -> createOrderOnTimeout(handler,requestOnceRunnable,productCode,orderCode,redemptionCode, isFreeOrder, did, callback, flag));
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Asks the server for payment parameters for an existing order, sending the order number,
     * offer code and pay type as request params. The order number is stored first, so later
     * queryCurrentOrder or queryOrderWithOffer calls target this order. A null callback returns
     * before anything is stored or sent.
     */
    public void placeThirdPartyOrder(final String orderNumber, int payType, String offerType, final PayInfoCallback payInfoCallback){
        if(payInfoCallback == null){return;}
        String authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        this.orderNumber = orderNumber;
        ApiCall apiCall = HttpClient.getInstance().newRequest().post()
                .addHeader("auth-token", authToken)
                .addParam("orderNumber", orderNumber)
                .addParam("offerCode", offerType)
                .addParam("payType", String.valueOf(payType))
                .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/wallet/orders/v1/third_party");

        apiCall.enqueue(new ResponseCallback()
        {
            @Override
            public void onFailure(int statusCode, String error)
            {
                LOG.info("placeThirdPartyOrder onFailure : " + "statusCode:"+statusCode+",error:"+error);
                payInfoCallback.onPayInfoFailed();
            }

            @Override
            public void onSuccess(int statusCode, String response)
            {
                // Any exception while parsing, or inside the listener's success method, is caught
                // and turned into onPayInfoFailed.
                try
                {
                    LOG.info("placeThirdPartyOrder onSuccess : " + response);
                    OrderWithPayInfo orderWithPayInfo = new Gson().fromJson(response,OrderWithPayInfo.class);
                    payInfoCallback.onPayInfoSuccess(orderWithPayInfo);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    payInfoCallback.onPayInfoFailed();
                }
            }
        });


    }
    /**
     * Uses the stored order number; queryOrder takes an explicit one. Both send an empty offer
     * code.
     */
    public void queryCurrentOrder() {
        queryOrderStatus(this.orderNumber,"");
    }

    public void queryOrder(String orderNumber) {
        queryOrderStatus(orderNumber,"");
    }
    /**
     * Fetches an order by number and maps its status to the shared listener: PAID to onPayed,
     * FAILED to onFailed("1000"), UNPAID to reTry. Any other status, and a body without an order,
     * produce no callback. Nothing is sent when no listener is set.
     */
    public void queryOrderStatus(final String orderNumber,final String offerType) {
        if (this.payCallback == null) {
            return;
        }
        String authToken = "";
        // A failure while reading the token leaves it as the empty string instead of ending the
        // method here.
        try {
            authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiCall apiCall = HttpClient.getInstance().newRequest().get()
                .addHeader("auth-token", authToken)
                .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/wallet/orders/v1/" + orderNumber)
                .addParam("offerCode", offerType);
        apiCall.enqueue(new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, String error) {
                LOG.info("onFailure : "+error);
                // Checked again because the listener can be replaced or cleared between sending
                // and the reply.
                if (WalletPayManager.this.payCallback != null) {
                    WalletPayManager.this.payCallback.onFailed("1000");
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                LOG.info("onSuccess : "+responseString);
                final OrderResult orderResult = new Gson().fromJson(responseString, OrderResult.class);
                if (orderResult == null || orderResult.order == null) {
                    return;
                }
                if (WalletPayManager.this.payCallback != null) {
                    if (orderResult.order.status == OrderStatus.PAID) {
                        WalletPayManager.this.payCallback.onPayed(orderResult.order);
                    } else if (orderResult.order.status == OrderStatus.FAILED) {
                        WalletPayManager.this.payCallback.onFailed("1000");
                    } else if (orderResult.order.status == OrderStatus.UNPAID) {
                        //重试
                        WalletPayManager.this.payCallback.reTry();
                    }
                }

            }
        });

    }
    /**
     * Queries the stored order number with an offer code, unlike queryCurrentOrder, which sends an
     * empty one.
     */
    public void queryOrderWithOffer(String offerType) {
        queryOrderStatus(this.orderNumber,offerType);
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * These overloads fill in defaults and delegate down to requestOrderFull. Here that means no
     * redemption code, not free, and an empty offer type.
     */
    public void requestOrder(String productCode,OrderCreateCallback callback) {
        requestOrderWithFlags(productCode, Boolean.valueOf(false), 0, 0, callback);
    }
    public void requestOrderWithFlags(String productCode, Boolean isFreeOrder, int showOrderBtn, int isShowClose,OrderCreateCallback callback) {
        requestOrderWithOfferAndFlags(productCode, "", isFreeOrder, showOrderBtn, isShowClose, callback);
    }
    public void requestOrderWithOffer(String productCode, String redemptionCode,OrderCreateCallback callback) {
        requestOrderWithOfferAndFlags(productCode,redemptionCode, Boolean.valueOf(false), 0, 0, callback);
    }
    public void requestOrderWithOfferAndFlags(String productCode,String redemptionCode, Boolean isFreeOrder,int showOrderBtn, int isShowClose, OrderCreateCallback callback) {
        requestOrderFull(productCode,redemptionCode,"", isFreeOrder,showOrderBtn,isShowClose,callback);
    }

    /**
     * Every order request passes through here; a null callback stops it, so no order is created
     * with nobody to notify.
     */
    public void requestOrderFull(String productCode,String redemptionCode, String offerType, boolean isFreeOrder, int showOrderBtn, int isShowClose,OrderCreateCallback callback) {
        if(callback == null){return;}
        createOrderWithDeviceId(productCode, offerType,redemptionCode, isFreeOrder,callback);
    }



    public String getAppId() {
        return this.appId;
    }

    public boolean isPaying() {
        return this.paying;
    }

    /**
     * Let UI code pass a cancel or a failure reason to the current listener; both do nothing when
     * no listener is set.
     */
    public void notifyCancel() {
        if (WalletPayManager.this.payCallback != null) {
            WalletPayManager.this.payCallback.onCancel();
        }
    }

    public void notifyFailed(String reason) {
        if (WalletPayManager.this.payCallback != null) {
            WalletPayManager.this.payCallback.onFailed(reason);
        }
    }
    
    /**
     * Starts Alipay's app payment with the server's orderStr. payV2 runs on a new thread, and its
     * result map comes back through aliPayHandler with what = 1, where aliPayCallback reads it.
     */
    public void payByAlipay(final Activity activity, JSONObject orderInfo) {
        this.paying = false;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo.optString("orderStr"), false);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                WalletPayManager.this.aliPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    /**
     * Pays the order from the wallet balance and reports straight from the reply, with no later
     * status query. The order number is stored so that queryCurrentOrder can follow up.
     */
    public void payByBalance(final String orderNumber) {
        this.paying = false;
        String authToken="";
        try
        {
            authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        this.orderNumber = orderNumber;
        BalanceRequest request = new BalanceRequest();
        request.orderNumber = orderNumber;
        request.clientType = ClientType.ANDROID.ordinal();

        HttpClient.getInstance().newRequest().post()
                .addHeader("auth-token", authToken)
                .body(new Gson().toJson(request, BalanceRequest.class))
                .setSecure(true)
                .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/wallet/balances/v1/pay")
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        final OrderResult orderResult = new Gson().fromJson(response, OrderResult.class);
                        if (orderResult == null) {
                            return;
                        }
                        if (WalletPayManager.this.payCallback != null) {
                            // A PAY_FAILED code wins over any order status. Otherwise PAID and
                            // FAILED are reported, and other statuses or a missing order produce
                            // no callback.
                            if(TextUtils.equals(orderResult.code, "PAY_FAILED")){
                                WalletPayManager.this.payCallback.onFailed("1000");
                            } else if (orderResult.order != null) {
                                if (orderResult.order.status == OrderStatus.PAID) {
                                    WalletPayManager.this.payCallback.onPayed(orderResult.order);
                                } else if (orderResult.order.status == OrderStatus.FAILED) {
                                    WalletPayManager.this.payCallback.onFailed("1000");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        if (WalletPayManager.this.payCallback != null) {
                            WalletPayManager.this.payCallback.onFailed("1000");
                        }
                    }
                });
    }

    /**
     * Created in the constructor on the looper of the thread that first calls getInstance, so
     * Alipay results are handled on that thread.
     */
    private final Handler aliPayHandler;
    /**
     * Handles only what == 1 from payByAlipay. Status "9000" leads to a status query for the
     * out_trade_no inside the result JSON, so onPayed comes only after the server reports PAID.
     * Any other status goes straight to onFailed with that status string. Returning false lets the
     * Handler's own handleMessage run afterwards.
     */
    private final Handler.Callback aliPayCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextHelper.contentEquals(resultStatus, "9000")) {
                    try {
                        JSONObject result = new JSONObject(resultInfo);
                        String outTradeNo = result.optJSONObject("alipay_trade_app_pay_response").optString("out_trade_no");
                        WalletPayManager.this.queryOrder(outTradeNo);
                    } catch (JSONException e) {
                        WalletPayManager.this.payCallback.onFailed("1000");
                        e.printStackTrace();
                    }
                } else {
                    LOG.info("mAliPayHandlerCallback fail: resultStatus:" + resultStatus + ",resultInfo:"+resultInfo);
                    WalletPayManager.this.payCallback.onFailed(resultStatus);
                }
            }
            return false;
        }
    };

    private WalletPayManager() {
        aliPayHandler = new Handler(Looper.myLooper(), aliPayCallback);
    }

    /**
     * Sends a WeChat pay request built field by field from the server's PayInfo. If WeChat is
     * missing, the call ends in onFailed("1001") before anything is sent; otherwise the request is
     * handed to WeChat and no result comes back through this method.
     */
    public void payByWechat(Activity activity, final PayInfo payInfo) {
        if (this.wxApi == null) {
            this.wxApi = WXAPIFactory.createWXAPI(activity, payInfo.appid);
        }
        if (!WechatApiHolder.isWechatInstalled(wxApi, activity)) {
            if (WalletPayManager.this.payCallback != null) {
                WalletPayManager.this.payCallback.onFailed("1001");
            }
            return;
        }

        this.wxApi.registerApp(payInfo.appid);
        PayReq payReq = new PayReq();
        payReq.appId = payInfo.appid;
        payReq.partnerId = payInfo.partnerid;
        payReq.prepayId = payInfo.prepayid;
        payReq.packageValue = payInfo.pkg;
        payReq.nonceStr = payInfo.noncestr;
        payReq.timeStamp = payInfo.timestamp;
        payReq.sign = payInfo.sign;
        this.wxApi.sendReq(payReq);
        this.paying = false;
    }

    /**
     * Opens the Alipay app with the server's QR payment link, URI-encoded into an alipays scheme
     * URL. It is started for result with request code 1006, so the calling activity's
     * onActivityResult sees the return. A missing Alipay app and a failed start both give
     * onFailed("1005").
     */
    public void payByAlipayQr(final Activity activity, JSONObject orderInfo) {
        paying = false;
        if(!AppHelper.isAppInstalled(activity, PaymentManager.alipayPackage)){
            if (WalletPayManager.this.payCallback != null) {
                WalletPayManager.this.payCallback.onFailed("1005");
            }
            return;
        }
        try{
            String payUri = "alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(orderInfo.optString("qrSrc"));
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payUri)), 1006);
        } catch (Exception e) {
            LOG.error(e);
            if (WalletPayManager.this.payCallback != null) {
                WalletPayManager.this.payCallback.onFailed("1005");
            }
        }
    }

    /**
     * Same as payByAlipayQr, but the install check uses the application context and the result
     * returns to the fragment's onActivityResult.
     */
    public void payByAlipayQrFragment(final Fragment fragment, JSONObject orderInfo) {
        paying = false;
        if(!AppHelper.isAppInstalled(Evernote.getAppContext(), PaymentManager.alipayPackage)){
            if (WalletPayManager.this.payCallback != null) {
                WalletPayManager.this.payCallback.onFailed("1005");
            }
            return;
        }
        try{
            String payUri = "alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(orderInfo.optString("qrSrc"));
            fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payUri)), 1006);
        } catch (Exception e) {
            LOG.error(e);
            if (WalletPayManager.this.payCallback != null) {
                WalletPayManager.this.payCallback.onFailed("1005");
            }
        }
    }

    /**
     * Starts a WeChat contract-signing flow from the server's JSON, where a missing key becomes an
     * empty string through optString. The app id is stored for getAppId before the install check.
     */
    public void openWechatContract(Activity activity, JSONObject jsonObject) {
        String appid = jsonObject.optString("appid");
        String contractDisplayAccount = jsonObject.optString("contract_display_account");
        String requestSerial = jsonObject.optString("request_serial");
        String contractCode = jsonObject.optString("contract_code");
        String sign = jsonObject.optString("sign");
        String returnApp = jsonObject.optString("return_app");
        String mchId = jsonObject.optString("mch_id");
        String notifyUrl = jsonObject.optString("notify_url");
        String version = jsonObject.optString("version");
        String planId = jsonObject.optString("plan_id");
        String timestamp = jsonObject.optString("timestamp");

        setAppId(appid);
        if (this.wxApi == null) {
            this.wxApi = WXAPIFactory.createWXAPI(activity, appid);
        }

        if (!WechatApiHolder.isWechatInstalled(wxApi, activity)) {
            if (WalletPayManager.this.payCallback != null) {
                WalletPayManager.this.payCallback.onFailed("1001");
            }
            return;
        }
        this.wxApi.registerApp(appid);
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        // Only notify_url is URL-encoded; the other values go in as received. If encoding throws,
        // the puts after it are skipped, but sign is still added below.
        HashMap<String, String> queryInfo = new HashMap<>();
        try {
            queryInfo.put("appid", appid);
            queryInfo.put("contract_code", contractCode);
            queryInfo.put("contract_display_account", contractDisplayAccount);
            queryInfo.put("mch_id", mchId);
            queryInfo.put("notify_url", URLEncoder.encode(notifyUrl, "UTF8"));
            queryInfo.put("plan_id", planId);
            queryInfo.put("request_serial", requestSerial);
            queryInfo.put("return_app", returnApp);
            queryInfo.put("timestamp", timestamp);
            queryInfo.put("version", version);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LOG.debug("==============, " + e);
        }
        queryInfo.put("sign", sign);
        req.queryInfo = queryInfo;
        this.wxApi.sendReq(req);
        this.paying = true;
    }

    /**
     * Same as placeThirdPartyOrder with an empty offer code.
     */
    public void placeThirdPartyOrderWithoutOffer(String orderNumber, int payType,final PayInfoCallback payInfoCallback) {
        placeThirdPartyOrder(orderNumber, payType, "", payInfoCallback);
    }
}

/*
 * Runs in-app purchases over WeChat and Alipay. The pay and place-order entry points store the
 * caller's listener (placeOrder itself keeps the current one) and post an order request to the
 * session's service URL. The response's "type" then decides what happens next: WeChat Pay, WeChat
 * contract signing, the Alipay SDK, an Alipay deep link, or immediate success. The Alipay SDK
 * result comes back through a Handler and triggers queryOrder, which asks the server for checkout
 * status and maps it to onSuccess, onCancelled or onError. The single shared instance keeps
 * mutable state between calls: the listener, the last orderId, the channel chosen for a deep-link
 * Alipay flow, the WeChat API object and a pending flag for contract signing. A later pay call
 * replaces an earlier listener, and queryOrder with an empty order number relies on the orderId
 * left by the last order response.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.HttpHelper;
import com.evernote.util.TextHelper;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.scannable.wxapi.WechatApiHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.config.AppConfig;
import app.net.http.UserAgentInterceptor;
import account2.ServiceLevel;
import logging2.TagLogger;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.Request;
import okhttp3.FormBody;
import org.json.JSONException;
import org.json.JSONObject;
import http.HttpClient;
import callback.ResponseCallback;
import tier.launch.TierCarouselLauncher;
import com.google.gson.Gson;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Instances come only from getInstance, since the constructor is private.
 */
public class PaymentManager  {

	protected static final TagLogger log = TagLogger.forTag(PaymentManager.class.getSimpleName());
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * instance.
	 */
	private static volatile PaymentManager instance = null;

	/**
	 * Set to "2" or "3" when a type 4 or 5 response starts the Alipay deep link;
	 * queryOrderWithChannel later sends it as the query channel.
	 */
	private String channel;
	// 应用的APPID,开户微信开放平台审核通过的应用APPID
	private String appId;
	/**
	 * Order id from the latest order response; queryOrder falls back to it when given an empty
	 * order number, e.g. from queryOrderZero.
	 */
	private String orderId;
	/**
	 * The WeChat entry points create this with a null app id; getWxApi reuses it, and
	 * startWeChatPay or startWeChatContract register the response's app id on it.
	 */
	private IWXAPI wxApi;
	
	/**
	 * One listener is shared by all flows; each entry point overwrites it, so a flow still running
	 * reports to the newest listener.
	 */
	private PaymentListener listener;
	
	// alipay
	public static String alipayPackage = "com.eg.android.AlipayGphone";

	/**
	 * Supplies the service URL and auth token for every request; getInstance swaps it when given a
	 * non-null session.
	 */
	private AppAccountInfo session;

	/**
	 * Channel numbers sent with order requests, as the entry points below use them: constZero for
	 * the WeChat pay methods, constOneAlt and constTwo for the Alipay ones, constFour and
	 * constFive for WeChat subscription and contract orders.
	 */
	private final int constOne = 1;
	private final int constZero = 0;
	private final int constOneAlt = 1;
	private final int constTwo = 2;
	private final int constFour = 4;
	private final int constFive = 5;

	/**
	 * Compared with the response "type": 0 or 8 is WeChat Pay, 2 is the Alipay SDK, 1 or 3 is
	 * success without a further payment step, 4 or 5 is the Alipay deep link, and 9 is WeChat
	 * contract signing. code0 also marks a completed checkoutStatus, and code3 is the errorCode
	 * that selects error 1000 in queryOrder.
	 */
	private final String code0 = "0";
	private final String code1 = "1";
	private final String code2 = "2";
	private final String code3 = "3";
	private final String code4 = "4";
	private final String code5 = "5";
	private final String code8 = "8";
	private final String code9 = "9";


	private final String code0Alt = "0";
	private final String code1Alt = "1";
	private final String code2Alt = "2";
	private final String code3Alt = "3";
	private final String code8Alt = "8";


	/**
	 * Receives the Alipay SDK result that startAlipaySdk posts as what 1 with the SDK's result
	 * map. Only status "9000" continues: the out_trade_no inside alipay_trade_app_pay_response
	 * goes to queryOrder on channel "1" so the server confirms the order. Any other status goes
	 * straight to onError with the SDK's status and result text.
	 */
	private Handler.Callback callback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				AlipayResult alipayResult = new AlipayResult((Map<String, String>) msg.obj);
				String resultInfo = alipayResult.getResult();
				String resultStatus = alipayResult.getResultStatus();
				if (TextHelper.contentEquals(resultStatus, "9000")) {

					JSONObject content = null;
					String tradeNo = "";
					try {
						content = new JSONObject(resultInfo);
						JSONObject jObj = content.optJSONObject("alipay_trade_app_pay_response");
						tradeNo = jObj.optString("out_trade_no");
						queryOrder(code1, tradeNo);
					} catch (JSONException e) {
						// A result string that is not valid JSON is reported as error 1000.
						notifyError("1000", e.toString());
						e.printStackTrace();
					}

				} else {
					notifyError(resultStatus, resultInfo);
				}
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing because the Handler is not subclassed.
			return false;
		}
	};
	/**
	 * Bound to the looper of the thread that creates the singleton, so the Alipay result and
	 * everything it triggers run on that thread.
	 */
	private Handler handler = new Handler(Looper.myLooper(), callback);

	private PaymentManager(AppAccountInfo session) {
		this.session = session;
	}

	/**
	 * Requests a sync before notifying the listener; the sync is requested even when no listener
	 * is set.
	 */
	private void syncAndNotifySuccess(PaymentOrder order) {
		SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncReason.BY_APP_IMP), "Upgrade to premium(2)," + this.getClass().getName());
		if (listener != null) {
			listener.onSuccess(order);
		}
	}
	
	/** Places an order through the form-based payment action and dispatches on the returned payment type. */
	private void placeOrderAndHandle(final Activity activity,
                                     final int channel, final String sku, final boolean prorated) {
		// Runs on the main thread via observeOn. The error checks come first: an "error" flag of
		// true or a non-empty errorCode ends the flow with code 1000 before the type is read.
		final Observer<JSONObject> observer = new Observer<JSONObject>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(JSONObject jsonPayment) {
				if (jsonPayment.has("error") && jsonPayment.optBoolean("error")) {
					notifyError("1000", "jsonPayment is FAILED");
					return;
				}

				if (jsonPayment.has("errorCode") && !TextHelper.isEmpty(jsonPayment.optString("errorCode"))) {
                    notifyError("1000", "errorCode=" + jsonPayment.optString("errorCode"));
					return;
				}

				// The type picks the next step; an unrecognised type matches no branch and no
				// listener method is called.
				String resultPaymentType = jsonPayment.optString("type");
				JSONObject value = jsonPayment.optJSONObject("value");
				if (TextHelper.contentEquals(resultPaymentType, code0) || TextHelper.contentEquals(resultPaymentType, code8)) {

					// Kept so that a later queryOrder with an empty order number checks this
					// WeChat order.
					orderId = value.optString("orderId");
					startWeChatPay(activity, value);

				} else if (TextHelper.contentEquals(resultPaymentType, code2)) {

					startAlipaySdk(activity, value);

				} else if (TextHelper.contentEquals(resultPaymentType, code1) || TextHelper.contentEquals(resultPaymentType, code3)) {
                    // Types 1 and 3 need no client-side payment step. The order details in value
                    // go to the listener after a sync; without value, a PaymentOrder with no
                    // fields set is sent.
                    final PaymentOrder order = new PaymentOrder();
                    if (jsonPayment.has("value")) {
                        JSONObject checkoutInfoObject = jsonPayment.optJSONObject("value");
                        order.setPeriod(checkoutInfoObject.optString("period"));
                        order.setOrderId(checkoutInfoObject.optString("orderId"));
                        order.setOrderTotal(checkoutInfoObject.optString("orderTotal"));
                        order.setOrderDebit(checkoutInfoObject.optString("orderDebit"));
                        JSONObject jsonObject = checkoutInfoObject.optJSONObject("name");
                        if (jsonObject != null) {
                            order.setName(jsonObject.optString("cn"), jsonObject.optString("en"));
                        }
                        order.setIsRecurring(checkoutInfoObject.optBoolean("isRecurring"));
                        order.setSaved(checkoutInfoObject.optString("saved"));
                    } else {
                        log.error("Data.CheckoutStatus.CheckoutInfo bean is NULL");
                    }

                    syncAndNotifySuccess(order);

                    log.debug("payement success, resultPaymentType is " + resultPaymentType);

				}else if (TextHelper.contentEquals(resultPaymentType, code4) || TextHelper.contentEquals(resultPaymentType, code5)) {

					orderId = value.optString("orderId");
					// For example, type "5" sets channel to "3", so a later queryOrderWithChannel
					// calls queryOrder("3", "") with the orderId stored just above.
					PaymentManager.this.channel = TextHelper.contentEquals(resultPaymentType, code4) ? code2 : code3;
					startAlipay(activity, value, resultPaymentType);

				}
			}

			@Override
			public void onError(Throwable e) {
				// Reached for any exception that escapes subscribe; the catches below handle only
				// transport, I/O and JSON failures from the request itself.
				notifyError("1000", String.valueOf(e));
			}

			@Override
			public void onComplete() {
			}
		};

		// The request runs on an io thread (subscribeOn) and the result is handled on the main
		// thread (observeOn); at most one JSON object is emitted.
		Observable.create(new ObservableOnSubscribe<JSONObject>() {
			@Override
			public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
				Request.Builder request = HttpHelper.createLocalizedRequestBuilder(session.getServiceUrl()
						+ "/thirdpartypay/AndroidPayment.action");

				final FormBody.Builder form = new FormBody.Builder();

				// If the token can't be read, auth stays empty and is still sent as a form field,
				// without the Cookie header.
				String auth = "";
				try {
					auth = session.getAuthToken();
					request.addHeader("Cookie", "auth=" + auth);
				} catch (Exception e) {
					log.error("Got Exception in doPost while building request", e);
				}
				form.add("auth", auth);

				// A stored upgrade offer is forwarded only when present.
				String offer = PreferenceUtils.getPreference(activity, "action.tracker.upgrade_to_premium");
				if (offer != null) {
					form.add("offer", offer);
				}

				form.add("placeOrder", "true");
				form.add("channel", String.valueOf(channel));
				form.add("sku", sku);
				form.add("proratedPay", String.valueOf(prorated));

				form.add("yxApp", "1");
				form.add("version", String.valueOf(2026248));
				form.add("store", AppConfig.getInstance(Evernote.getAppContext()).getReferralCode());

				request.post(form.build());

				JSONObject jsonObject;
				try {
					jsonObject = HttpHelper.requestJson(request.build());
					emitter.onNext(jsonObject);
					emitter.onComplete();
				} catch (TTransportException e) {
					// These catches call notifyError directly from the io thread instead of going
					// through the emitter, so the listener is called off the main thread and
					// nothing is emitted. The codes are 1006 for transport, 1003 for I/O and 1002
					// for bad JSON.
					notifyError("1006", "Payment Create-Order TTransportException JSONException " + e);
					e.printStackTrace();
				} catch (IOException e) {
					notifyError("1003", "Payment Create-Order IOException JSONException " + e);
					e.printStackTrace();
				} catch (JSONException e) {
					notifyError("1002", "Payment Create-Order PaymentAction JSONException " + e);
					e.printStackTrace();
				}
			}
		}).observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(observer);
	}

	/** Opens WeChat's contract-signing view for a recurring payment. */
	private void startWeChatContract(final Activity activity, JSONObject payload){

		// Each field is read with optString, so a missing key becomes an empty string rather than
		// an exception.
		String appid = payload.optString("appid");
		String contract_display_account = payload.optString("contract_display_account");
		String request_serial = payload.optString("request_serial");
		String contract_code = payload.optString("contract_code");
		String sign = payload.optString("sign");
		String return_app = payload.optString("return_app");
		String mch_id = payload.optString("mch_id");
		String notify_url = payload.optString("notify_url");
		String version = payload.optString("version");
		String plan_id = payload.optString("plan_id");
		String timestamp = payload.optString("timestamp");

		setAppId(appid);

		// getWxApi keeps an existing instance, so the app id passed here matters only if none was
		// created yet; registerApp then registers the response's app id on it.
		wxApi = getWxApi(activity, appid);
		wxApi.registerApp(appid);
		// 判断是否安装微信
		if (!WechatApiHolder.isWechatInstalled(wxApi, activity)) {
			// Without WeChat installed, the flow ends with error 1001 and no request is sent.
			notifyError("1001", "WeChat is no installed");
			return;
		}

		final WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
		req.businessType = 12;

		// queryInfo carries the server-signed contract parameters; notify_url is URL-encoded
		// before it is stored, while the other values are sent as received.
		HashMap<String, String> queryInfoMap = new HashMap<>();
		try {
			queryInfoMap.put("appid", appid);
			queryInfoMap.put("contract_code", contract_code);
			queryInfoMap.put("contract_display_account", contract_display_account);
			queryInfoMap.put("mch_id", mch_id);

			String encodedNotifyUrl = URLEncoder.encode(notify_url, "UTF8");

			queryInfoMap.put("notify_url", encodedNotifyUrl);
			queryInfoMap.put("plan_id", plan_id);

			queryInfoMap.put("request_serial", request_serial);

			queryInfoMap.put("return_app", return_app);

			queryInfoMap.put("timestamp", timestamp);
			queryInfoMap.put("version", version);



		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the entries after mch_id are skipped, but sign is still added
			// below.
			e.printStackTrace();
			log.debug("==============, " + e);
		}

		queryInfoMap.put("sign", sign);

		req.queryInfo = queryInfoMap;
		wxApi.sendReq(req);
	}

	private void startWeChatPay(Activity activity, JSONObject jsonResult) {
		// orderInfo is required; without it the flow ends with error 1002 before WeChat is
		// touched.
		if (!jsonResult.has("orderInfo")) {
			notifyError("1002", "Reap JsonResult orderInfo is NULL");
			return;
		}

		JSONObject orderInfo = jsonResult.optJSONObject("orderInfo");

		String appid = orderInfo.optString("appid");
		setAppId(appid);

		wxApi = getWxApi(activity, appid);
		wxApi.registerApp(appid);
		// 判断是否安装微信
		if (!WechatApiHolder.isWechatInstalled(wxApi, activity)) {
			notifyError("1001", "WeChat is no installed");
			return;
		}

		String partnerid = orderInfo.optString("partnerid");
		String prepayid = orderInfo.optString("prepayid");
		String packageValue = orderInfo.optString("package");
		String noncestr = orderInfo.optString("noncestr");
		String timestamp = orderInfo.optString("timestamp");
		String sign = orderInfo.optString("sign");

		// The server-signed values are passed through unchanged, timeStamp included, as strings.
		final PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;

		req.packageValue = packageValue;
		req.nonceStr = noncestr; // 随机串，防重发
		req.timeStamp = timestamp;
		req.sign = sign;

		wxApi.sendReq(req);
	}

	private void setAppId(String appId){
		this.appId = appId;
	}

	/**
	 * Creates the API object only when none exists; otherwise appId is ignored and the stored
	 * object is returned.
	 */
	private IWXAPI getWxApi(Context context, String appId) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, appId);
		}
		return wxApi;
	}

	/**
	 * Double-checked locking creates the instance once. When the instance already exists, a
	 * non-null session replaces the stored one; on the creating call, the given session is used as
	 * is, even if it is null.
	 */
	public static PaymentManager getInstance(AppAccountInfo session) {

		if (instance == null) {
			// new instance member var;
			synchronized (PaymentManager.class) {
				if (instance == null) {
					instance = new PaymentManager(session);
				}
			}
		} else {
			if (session != null) {
				instance.session = session;
			}
		}
		return instance;
	}
	
	private void startAlipay(Activity activity, JSONObject value, String type) {

		if (AppHelper.isAppInstalled(activity, alipayPackage)) {
			try {
				Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(value.optString("qrCodeSrc")));
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				activity.startActivityForResult(intent, 1006);
			} catch (Exception e) {
				log.error(e);
				notifyError("1005", "Start Ali-Zhifubao is Error " + e);
			}
		} else {
			notifyError("1005", "Ali-Zhifubao is no install");
		}

	}

	/**
	 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map
	 * is posted as what 1 to handler, and the callback above handles it on the handler's thread.
	 */
	private void startAlipaySdk(final Activity activity, JSONObject value) {

		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				Map<String, String> result = alipay.payV2(value.optString("orderStr"), false);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Asks the server for the checkout status of an order on the given channel and reports the
	 * outcome. An empty orderNo falls back to the stored orderId; for example, queryOrderZero()
	 * checks the last order on channel "0".
	 */
	private void queryOrder(String payment, String orderNo) {
		if (TextHelper.isEmpty(orderNo)){
			orderNo = orderId;
		}
		final String orderNumber = orderNo;

		final Observer<JSONObject> observer = new Observer<JSONObject>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(JSONObject jobj) {

				try {
					JSONObject data = jobj.optJSONObject("data");

					// checkoutStatus "0" means success, and any other value reports cancellation;
					// for example, "2" calls onCancelled. A response without data.checkoutStatus
					// is an error: 1000 when errorCode is "3", otherwise 1002.
					if (data != null && data.has("checkoutStatus")){

						if (!TextHelper.contentEquals(data.getString("checkoutStatus"), code0)) {

							notifyCancelled();

						} else {

							// Builds the PaymentOrder from checkoutInfo field by field, the same
							// way the order responses do.
							PaymentOrder order = new PaymentOrder();
							if (data.has("checkoutInfo")) {
								JSONObject checkoutInfoObject = data.optJSONObject("checkoutInfo");

								order.setPeriod(checkoutInfoObject.optString("period"));
								order.setOrderId(checkoutInfoObject.optString("orderId"));
								order.setOrderTotal(checkoutInfoObject.optString("orderTotal"));
								order.setOrderDebit(checkoutInfoObject.optString("orderDebit"));
								JSONObject jsonObject = checkoutInfoObject.optJSONObject("name");
								if (jsonObject != null) {
									order.setName(jsonObject.optString("cn"), jsonObject.optString("en"));
								}
								order.setIsRecurring(checkoutInfoObject.optBoolean("isRecurring"));
								order.setSaved(checkoutInfoObject.optString("saved"));
							} else {
								log.error("Data.CheckoutStatus.CheckoutInfo bean is NULL");
							}

							syncAndNotifySuccess(order);
						}

					} else {

						if (jobj.has("errorCode") && TextHelper.contentEquals(jobj.optString("errorCode"), code3)){
							notifyError("1000", "checkoutStatus is NULL");
						} else {
							notifyError("1002", "checkoutStatus is NULL");
						}

					}

				} catch (JSONException e) {
					// A JSONException here is only logged; no listener method is called.
					e.printStackTrace();
					log.error("Query-Order Result JSONException", e);
				}

			}

			@Override
			public void onError(Throwable e) {
				notifyError("1000", String.valueOf(e));
			}

			@Override
			public void onComplete() {
				
			}

		};

		// Uses one of two request forms. When the default tier is PRO, it sends a Gson JSON POST
		// to QueryAndroidOrderStatus; otherwise it sends the form POST to AndroidPayment.action
		// with queryOrder=true.
		Observable.create(new ObservableOnSubscribe<JSONObject>() {
			@Override
			public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
				if (TierCarouselLauncher.getDefaultTier() == ServiceLevel.PRO) {
					PaymentQueryParam params = new PaymentQueryParam();
					try {
						// A failed token lookup is logged and mAuth is left unset.
						params.mAuth = EvernoteService.getSession2(Evernote.getAppContext(), PaymentManager.this.session).getAuthenticationToken();
					} catch (Exception e) {
						log.error("Got Exception in doPost while building request", e);
					}

					String offer = PreferenceUtils.getPreference(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
					if (!TextUtils.isEmpty(offer)) {
						params.mOffer = offer;
					}
					// On this path payment must parse as an integer; a NumberFormatException
					// escapes subscribe and reaches onError as code 1000.
					params.mChannel = Integer.parseInt(payment);
					params.mOrderNumber = orderNumber;

					String url = session.getServiceUrl() + "/third/payment/QueryAndroidOrderStatus";

					// The HTTP call is asynchronous, so subscribe returns before the response
					// arrives and the emitter is driven later from the callback.
					HttpClient.getInstance().newRequest()
							.url(url)
							.async(true)
							.header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
							.body(new Gson().toJson(params, PaymentQueryParam.class))
							.enqueue(new ResponseCallback() {
								@Override
								public void onFailure(int statusCode, String msg) {
									// A failed request is only logged here.
									log.error(statusCode+" "+msg);
								}

								@Override
								public void onSuccess(int statusCode, String json) {
									try {
										JSONObject object = new JSONObject(json);
										// The response's result field holds a JSON document as a
										// string, so it is parsed a second time before being
										// emitted.
										JSONObject result = new JSONObject(object.optString("result"));
										emitter.onNext(result);
										emitter.onComplete();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} else {
					Request.Builder request = HttpHelper.createLocalizedRequestBuilder(session.getServiceUrl() + "/thirdpartypay/AndroidPayment.action");
					final FormBody.Builder form = new FormBody.Builder();

					String auth = "";
					try {
						auth = EvernoteService.getSession2(Evernote.getAppContext(), PaymentManager.this.session).getAuthenticationToken();
						request.addHeader("Cookie", "auth=" + auth);
					} catch (Exception e) {
						log.error("Got Exception in doPost while building request", e);
					}
					form.add("auth", auth);

					String offer = PreferenceUtils.getPreference(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
					if (offer != null) {
						form.add("offer", offer);
					}
					form.add("queryOrder", "true");
					// String.valueOf keeps the channel as given, e.g. "5" from queryOrderFive.
					form.add("channel", String.valueOf(payment));
					form.add("orderId", orderNumber);
					request.post(form.build());

					try {
						emitter.onNext(HttpHelper.requestJson(request.build()));
						emitter.onComplete();
					} catch (TTransportException e1) {
						// As with order creation, these errors are reported from the io thread:
						// 1007 for transport, 1003 for I/O and 1002 for bad JSON.
						notifyError("1007", "Payment Query-Order TTransportException " + e1);
						e1.printStackTrace();
					} catch (IOException e1) {
						notifyError("1003", "Payment Query-Order IOException " + e1);
						e1.printStackTrace();
					} catch (JSONException e1) {
						notifyError("1002", "Payment Query-Order JSONException " + e1);
						e1.printStackTrace();
					}
				}
			}
		}).observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(observer);
	}

	public void queryOrderFive() {
		// code5 + "" is just "5"; the empty order number makes queryOrder use the stored orderId.
		queryOrder( code5 + "", "");
	}
	
	public void queryOrderZero() {
		queryOrder(code0, "");
	}

	/**
	 * Without a listener, the cancellation is dropped.
	 */
	public void notifyCancelled() {
		if (listener != null) {
			listener.onCancelled();
		}
	}

	/**
	 * Without a listener, the error is dropped.
	 */
	public void notifyError(String code, String error) {
		if (listener != null) {
			listener.onError(code, error);
		}
	}

	/**
	 * Sets the listener and creates a fresh WeChat API object with no app id. It then places a
	 * channel 0 order through the form endpoint, and the response type decides the payment path.
	 */
	public void payWeChat(Activity activity, String sku,
			boolean proratedPay, PaymentListener listener) {
		this.listener = listener;
		wxApi = WXAPIFactory.createWXAPI(activity, null);
		placeOrderAndHandle(activity, constZero, sku, proratedPay);
	}

	/**
	 * Same as payWeChat, but with channel 4.
	 */
	public void payWeChatSubscribe(Activity activity, String sku,
								   boolean proratedPay, PaymentListener listener) {
		this.listener = listener;
		wxApi = WXAPIFactory.createWXAPI(activity, null);
		placeOrderAndHandle(activity, constFour, sku, proratedPay);
	}

	/**
	 * Becomes true only after a type 9 response starts contract signing. The other dispatched
	 * types in placeOrder reset it, while types 1 and 3, unknown types and placeOrderAndHandle
	 * leave it unchanged.
	 */
	private boolean weChatPending = false;
	public boolean isWeChatPending(){
		return weChatPending;
	}
	
	/**
	 * Goes through the JSON endpoint via placeOrder with channel 1; the listener is set here
	 * because placeOrder does not set one.
	 */
	public void payAlipay(Activity activity, String sku,
			boolean proratedPay, PaymentListener listener) {
		this.listener = listener;
		placeOrder(activity, constOneAlt, sku, proratedPay);
	}

	public void payAlipaySubscribe(Activity activity, String sku,
								   boolean proratedPay, PaymentListener listener) {
		this.listener = listener;
		placeOrder(activity, constTwo, sku, proratedPay);
	}

	/**
	 * Posts a Gson-encoded PlaceOrderRequestParams to PlaceAndroidOrder asynchronously, then
	 * dispatches on the response's type inside the HTTP callback. Unlike placeOrderAndHandle, it
	 * stores orderId for every type, handles type 9 and does not check error flags. A failed
	 * request or bad JSON is only logged.
	 */
	public void placeOrder(final Activity activity, int channel, final String sku,
						   boolean proratedPay) {

		PlaceOrderRequestParams params = new PlaceOrderRequestParams();

		try {
			params.mAuth = this.session.getAuthToken();
		} catch (Exception e) {
			log.error("Got Exception in doPost while building request", e);
		}

		params.channel = channel;
		params.sku = sku;

		String offer = PreferenceUtils.getPreference(activity, "action.tracker.upgrade_to_premium");
		if (offer != null) {
			params.offer = offer;
		}

		params.version = String.valueOf(2026248);
		params.store = AppConfig.getInstance(Evernote.getAppContext()).getReferralCode();
		params.proratedPay = String.valueOf(proratedPay);

		String url = this.session.getServiceUrl() + "/third/payment/PlaceAndroidOrder";

		HttpClient.getInstance().newRequest()
				.url(url)
				.async(true)
				.header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
				.body(new Gson().toJson(params, PlaceOrderRequestParams.class))
				.enqueue(new ResponseCallback() {
					@Override
					public void onFailure(int statusCode, String msg) {
						log.error(msg);
					}

					@Override
					public void onSuccess(int statusCode, String json) {
						try {

							JSONObject jobj = new JSONObject(json);

							int resultCode = jobj.optInt("resultCode");
							String resultMessage = jobj.optString("resultMessage");

							String resultResult = jobj.optString("result");

							// The result arrives as a JSON string inside the envelope, so it is
							// parsed again.
							JSONObject content_result = new JSONObject(resultResult);


							JSONObject value = content_result.optJSONObject("value");
							// Stored before dispatch, so later queries with an empty order number
							// use this order.
							orderId = value.optString("orderId");

							String resultPaymentType = content_result.optString("type");

							if (TextHelper.contentEquals(resultPaymentType, code0) || TextHelper.contentEquals(resultPaymentType, code8)) {
								startWeChatPay(activity, value);
								weChatPending = false;
							} else if (TextHelper.contentEquals(resultPaymentType, code2)) {
								startAlipaySdk(activity, value);
								weChatPending = false;
							} else if (TextHelper.contentEquals(resultPaymentType, code1) || TextHelper.contentEquals(resultPaymentType, code3)) {

								final PaymentOrder order = new PaymentOrder();
								if (content_result.has("value")) {
									JSONObject checkoutInfoObject = content_result.optJSONObject("value");
									order.setPeriod(checkoutInfoObject.optString("period"));
									order.setOrderId(checkoutInfoObject.optString("orderId"));
									order.setOrderTotal(checkoutInfoObject.optString("orderTotal"));
									order.setOrderDebit(checkoutInfoObject.optString("orderDebit"));
									JSONObject jsonObject = checkoutInfoObject.optJSONObject("name");
									if (jsonObject != null) {
										order.setName(jsonObject.optString("cn"), jsonObject.optString("en"));
									}
									order.setIsRecurring(checkoutInfoObject.optBoolean("isRecurring"));
									order.setSaved(checkoutInfoObject.optString("saved"));
								} else {
									log.error("Data.CheckoutStatus.CheckoutInfo bean is NULL");
								}

								syncAndNotifySuccess(order);

								log.debug("payement success, resultPaymentType is " + resultPaymentType);

							} else if (TextHelper.contentEquals(resultPaymentType, code4) || TextHelper.contentEquals(resultPaymentType, code5)) {
								PaymentManager.this.channel = TextHelper.contentEquals(resultPaymentType, code4) ? code2 : code3;
								startAlipay(activity, value, resultPaymentType);
								weChatPending = false;
							} else if(TextHelper.contentEquals(resultPaymentType, code9)){
								// Type 9 starts WeChat contract signing; isWeChatPending then
								// returns true.
								startWeChatContract(activity, value);
								weChatPending = true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}


	/**
	 * WeChat one-time payment through the JSON endpoint, using a fresh API object and channel 0.
	 */
	public void placeWeChatOrder(Activity activity, String sku, boolean proratedPay, PaymentListener listener) {
		this.listener = listener;
		wxApi = WXAPIFactory.createWXAPI(activity, null);
		placeOrder(activity, constZero, sku, proratedPay);
	}

	/**
	 * Contract orders use channel 5 when prorated and channel 4 otherwise; for example,
	 * proratedPay true sends channel 5.
	 */
	public void placeWeChatContractOrder(Activity activity,
                                         String sku, boolean proratedPay, PaymentListener listener){
		this.listener = listener;
		wxApi = WXAPIFactory.createWXAPI(activity, null);
		placeOrder(activity, proratedPay?constFive:constFour, sku, proratedPay);
	}

	/**
	 * Sends channel 1 through the form endpoint, and the response type chooses the payment path.
	 */
	public void payWithChannelOne(Activity activity, String sku, boolean proratedPay, PaymentListener listener) {
		this.listener = listener;
		placeOrderAndHandle(activity, constOneAlt, sku, proratedPay);
	}

	/**
	 * Same as payWithChannelOne, but with channel 2.
	 */
	public void payWithChannelTwo(Activity activity, String sku, boolean proratedPay, PaymentListener listener) {
		this.listener = listener;
		placeOrderAndHandle(activity, constTwo, sku, proratedPay);
	}

	/**
	 * Same as payWithChannelOne, but always sends proratedPay=true.
	 */
	public void payWithChannelOneDirect(Activity activity, String sku, PaymentListener listener) {
		this.listener = listener;
		placeOrderAndHandle(activity, constOneAlt, sku, true);
	}

	/**
	 * Queries with the channel stored from the last type 4 or 5 response ("2" or "3") and the
	 * stored orderId.
	 */
	public void queryOrderWithChannel() {
		queryOrder(channel, "");
	}

}

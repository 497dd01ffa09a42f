/*
 * Loads the checkout data for the payment screen and hands it to the owning fragment.
 * loadCashierData shows dialog 828 on the host activity, then runs fetchCashierData on an IO
 * thread. That call posts the auth token, the stored offer preference, a display-data flag and the
 * promo code as a form to the account's service URL, and parses the JSON reply. The result reaches
 * fragment.bindOrder on the main thread. A failed HTTP call is absorbed inside the callable, so
 * bindOrder then receives an empty JSONObject rather than the error path running.
 */
package com.evernote.payment;

import com.evernote.R;
import com.evernote.client.EvernoteService;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.HttpHelper;
import app.http.HttpRequests;
import com.evernote.util.ToastUtils;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import okhttp3.FormBody;
import okhttp3.Request;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PaymentCashierLoader {

	protected static final TagLogger logger = TagLogger.forTag(PaymentCashierLoader.class.getSimpleName());
	/**
	 * Supplies the account, context and host activity for the request, and receives the parsed
	 * result through bindOrder.
	 */
	PaymentFragment fragment;
	private String promoCode;

	public PaymentCashierLoader(PaymentFragment fragment, String promoCode) {
		this.fragment = fragment;
		this.promoCode = promoCode;

	}
	private Single<JSONObject> fetchCashierData() {
		return Single.fromCallable(new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				Request.Builder requestBuilder = HttpRequests.createBuilderForUrl(
						fragment.getAccount().getAccountInfo().getServiceUrl() + "/thirdpartypay/AndroidPayment.action");
				FormBody.Builder formBuilder = new FormBody.Builder();
				String authToken =
						EvernoteService.getSession2(fragment.getContext(), fragment.getAccount().getAccountInfo())
								.getAuthenticationToken();
				String offer = PreferenceUtils.getPreference(fragment.getContext(), "action.tracker.upgrade_to_premium");
				formBuilder.add("auth", authToken);
				formBuilder.add("offer", offer);
				formBuilder.add("getDisplayData", "true");
				formBuilder.add("promoCode", promoCode);
				requestBuilder.post(formBuilder.build());

				JSONObject paymentData = null;

				// The request failure is caught here so the Single still succeeds; the error
				// consumer in loadCashierData only sees failures thrown before this point, such as
				// building the URL or obtaining the session.
				try {
					paymentData = HttpHelper.requestJson(requestBuilder.build());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("get native payment cashier data error");
					ToastUtils.show(R.string.payment_error_msg_invalid_response, 0);
				}

				// Closes the loading dialog on the worker path for both a successful and a caught
				// failed request.
				if (fragment.getHostActivity() != null) {
					((PaymentActivity)fragment.getHostActivity()).betterRemoveDialog(828);
				}

				// Callers never get null; on failure they get an empty object, whose opt lookups
				// return defaults.
				return paymentData == null? new JSONObject() : paymentData;
			}
		});
	}

	/**
	 * The host activity must be a non-null PaymentActivity when this runs, because it is cast and
	 * used without a check to show the loading dialog before the fetch starts.
	 */
	void loadCashierData() {

        ((PaymentActivity)fragment.getHostActivity()).betterShowDialog(828);


        // The callable runs on the IO scheduler so the network call stays off the main thread;
        // results are switched back to the main thread before the fragment touches views.
        fetchCashierData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject paymentData) throws Exception {
                        fragment.bindOrder(paymentData);
                    }
                }, new Consumer<Throwable>() {
                    // Closes the same dialog 828, because a throw from the callable skips the
                    // removal inside it.
                    @Override
                    public void accept(Throwable e) throws Exception {
                        logger.error("get native payment cashier data error");
                        ToastUtils.show(R.string.payment_error_msg_invalid_response, 0);
                        if (fragment.getHostActivity() != null) {
                            ((PaymentActivity)fragment.getHostActivity()).betterRemoveDialog(828);
                        }
                    }
                });

    }



}

/*
 * Runs the confirm-by-phone step. sendCode() validates the phone number read from the view and
 * requests a one-time password; handleOtpResponse() stores the returned session id in the shared
 * otpRequest. verifyCode() then puts the user's code into that same otpRequest and sends it to the
 * user store of the current account. A session id is therefore present only after a successful
 * send. Results are delivered on the main thread and reported through the view.
 */
package app.expunge;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.ui.expungeuser.model.OneTimePasswordResponse;
import com.evernote.util.AccountVerificationHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Single;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import api.auth.OneTimePasswordParam;
import com.evernote.R;

import contract.BindedPhonePresenter;
import contract.BindedPhoneView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OneTimePasswordPresenter implements BindedPhonePresenter {

    private Context context;

    private BindedPhoneView view;

    /**
     * Shared by the send and verify steps. handleOtpResponse sets or clears the session id and
     * verifyCode sets the code. After a successful check, this same object is handed to the view.
     */
    private OneTimePasswordParam otpRequest = new OneTimePasswordParam();

    private String phoneNumber;

    private String code;

    /**
     * Set by the error handler in verifyCode so the result consumer can tell a failed request
     * apart from a server answer of false.
     */
    private boolean failed;

    public OneTimePasswordPresenter(Context context, BindedPhoneView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Maps the server JSON to a OneTimePasswordResponse with Gson. A null object or a null parse
     * result shows the generic message. Any exception thrown here is only printed.
     */
    private void handleOtpResponse(final JSONObject jsonObject) {
        try {
            OneTimePasswordResponse response = null;
            if (jsonObject != null) {
                Gson gson = new Gson();
                response = gson.fromJson(jsonObject.toString(), OneTimePasswordResponse.class);
            }
            if (response == null) {
                view.showMessage(R.string.expunge_generic_error_message, 9);
                return;
            }
            if (response.success) {
                if (ServiceLocator.features().isOtpCodeVisible()) {
                    ToastUtils.showText(response.code, 1);
                }
                otpRequest.setSessionId(response.sessionId);
            } else {
                if (view != null) {
                    int err = R.string.otp_request_failed;
                    String code = null;
                    // Only the first error code is inspected. The too-often and limit-reached
                    // codes get their own messages; any other code, or none, keeps the general
                    // request-failed message.
                    if (response.errors != null && response.errors.size() > 0) {
                        code = response.errors.get(0).code;
                    }
                    if (TextUtils.equals(code, "otp.too.often.error")) {
                        err = R.string.mobile_opt_too_often;
                    } else if (TextUtils.equals(code, "otp.limit.reached.error")) {
                        err = R.string.otp_limit_reached_error;
                    }
                    // Clearing the session id means a later verifyCode cannot reuse a session from
                    // an earlier successful request.
                    otpRequest.setSessionId(null);
                    view.showMessage(err, 9);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean readCode() {
        code = view.getCode();
        return true;
    }

    /**
     * Stores the number read from the view in phoneNumber, which sendCode then passes to the
     * request.
     */
    private boolean isPhoneValid() {
        phoneNumber = view.getPhoneNumber();
        return AccountVerificationHelper.isValidPhoneNumber(phoneNumber);
    }

    @Override
    public void sendCode() {
        if (!isPhoneValid()) {
            view.showMessage(R.string.phone_number_invalid_error, 9);
            return;
        }

        // The view is notified before the request starts, so the notification happens even if the
        // request later fails.
        view.onCodeRequested();

        try {
            // Request errors are replaced with an empty JSONObject, so the consumer always runs
            // and handleOtpResponse decides what to show.
            AccountVerificationHelper.requestOneTimePassword(phoneNumber, false, false)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(new JSONObject())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            handleOtpResponse(jsonObject);
                        }
                    });
        } catch (Exception ex) {
            // Catches only exceptions thrown while the request chain is being built, not errors
            // emitted later.
            ex.printStackTrace();
            view.showMessage(R.string.otp_request_failed, 9);
        }
    }

    @Override
    public void verifyCode() {

        if (!readCode()) {
            view.showMessage(R.string.phone_number_invalid_error, 9);
            return;
        }

        // Reset on each attempt so a failure from an earlier call cannot change this call's
        // message.
        this.failed = false;
        otpRequest.setCode(this.code);

        // The account is read once on the calling thread and captured for the call made on the io
        // thread.
        final Account2 account = ServiceLocator.accountManager().getCurrentAccount();

        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(account.getSessionClient().getUserStoreClient().verifyOnetimePassword(account.getAuthToken(), otpRequest));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable throwable) throws Exception {
                failed = true;
                return Boolean.FALSE;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(final Boolean result) throws Exception {
                // True hands otpRequest to the view. False with failed set means the call threw;
                // false alone means the server rejected the code.
                if (result) {
                    view.onCodeVerified(otpRequest);
                } else if (failed) {
                    view.showMessage(R.string.expunge_code_verify_failed_message, 9);
                } else {
                    view.showMessage(R.string.otp_code_incorrect, 9);
                }
            }
        });
    }
}

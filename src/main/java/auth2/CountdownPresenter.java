/*
 * Runs a 60-second resend countdown and, alongside it, asks the server to send a one-time
 * verification code. requestCode is the entry point: it starts the countdown and fires the
 * request, and refuses while a countdown is running. The canStart flag is shared between the
 * caller, the timer thread and the main-thread response handler. The countdown ends in one of two
 * ways: a CountdownTask reaches its last second, or the server says codes are requested too often.
 * Either way the view shows its resend button and canStart becomes true again.
 */
package auth2;

import android.widget.Toast;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.StringResultListener;
import com.evernote.util.AccountVerificationHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The view type is generic so subclasses can cast getView() to a richer view interface.
 */
public class CountdownPresenter<T extends LandingView> {

    protected final static TagLogger LOG = TagLogger.forTag(CountdownPresenter.class.getSimpleName());

    /**
     * Public and read directly by CountdownTask; it is never null-checked before use in
     * stopCountdown.
     */
    public T view;
    /**
     * One Timer for the presenter's lifetime; cancelling a task leaves it usable for the next
     * countdown.
     */
    protected Timer timer;
    /**
     * The task of the current countdown, replaced on each startCountdown.
     */
    protected TimerTask countdownTask;
    /**
     * True when no countdown is running; requestCode and startCountdown return early while it is
     * false.
     */
    private boolean canStart = true;
    /**
     * Recorded by requestCode and used only to choose the tracking category when the server
     * reports too-frequent requests.
     */
    private boolean signUp;
    /**
     * Remaining seconds, set to 60 on start and decremented on the UI thread by each tick's
     * update.
     */
    private int secondsLeft;


    public CountdownPresenter(T view) {
        this.view = view;
        timer = new Timer();
    }

    /**
     * Subscribes on an IO thread and handles the JSON result on the main thread. Success shows a
     * toast and hands the response's phoneNumber to the callback. Failure picks a message from the
     * first error code and shows it in the activity's error dialog. Stream errors show a generic
     * toast.
     */
    private void sendVerificationCode(String verification, boolean phone, final StringResultListener callback, boolean otherFlag) {
        try {

            AccountVerificationHelper.sendOneTimePassword(verification, phone, otherFlag)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            try {

                                if (jsonObject.optBoolean("success")) {
                                    ToastUtils.show(R.string.update_mobile_request_succeed, Toast.LENGTH_SHORT);
                                    if (ServiceLocator.features().isDebugEnabled()) {
                                        // Only in debug builds, the response's "c" field is shown
                                        // as a long toast.
                                        ToastUtils.showText(jsonObject.optString("c"), Toast.LENGTH_LONG);
                                    }

                                    // optString gives an empty string rather than null when the
                                    // key is absent.
                                    String phone = jsonObject.optString("phoneNumber");
                                    if (callback != null) {
                                        callback.onValue(phone);
                                    }
                                } else {
                                    // Without a live activity the failure is dropped silently,
                                    // since strings and the dialog both need it.
                                    if (view != null && view.getLandingActivity() != null) {
                                        LandingActivity activity = view.getLandingActivity();
                                        JSONArray errorArray = jsonObject.optJSONArray("errors");
                                        // A missing errors array or empty first entry leaves
                                        // errorCode null, so the generic message stays.
                                        JSONObject firstError = errorArray != null ? errorArray.optJSONObject(0) : null;
                                        String errorCode = firstError != null ? firstError.optString("code") : null;

                                        String msg = activity.getString(R.string.account_query_update_mobile_generic_error);

                                        if (errorCode != null && errorCode.equals("otp.too.often.error")) {
                                            msg = activity.getString(R.string.account_query_update_mobile_too_often_error);
                                            // A too-often error ends the running countdown at once
                                            // so the user can retry, unlike the limit-reached
                                            // case, which keeps counting.
                                            stopCountdown();
                                            Tracker.trackEvent(signUp ? "account_signup" : "account_login", "show_yx_dialog", "sms_too_frequent");
                                        } else if (errorCode != null && errorCode.equals("otp.limit.reached.error")) {
                                            msg = activity.getString(R.string.account_query_update_mobile_limi_reached);
                                        }

                                        activity.buildErrorDialog(activity.getString(R.string.unable_to_send_validation_code), msg, activity.getString(R.string.ok), false).show();
                                    }
                                }
                            } catch (Exception e) {
                                // Exceptions inside the handler are only printed, so they never
                                // reach RxJava's error consumer.
                                e.printStackTrace();
                            }

                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            ToastUtils.show(R.string.account_query_update_mobile_generic_error, Toast.LENGTH_SHORT);
                        }
                    });

        } catch (Exception e) {
            // Catches synchronous failures while building or subscribing the request chain.
            e.printStackTrace();
            LOG.error("mobile registration:failed,", e);
            ToastUtils.show(R.string.account_query_update_mobile_generic_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Cancels only the current task, shows the resend button and allows a new countdown.
     */
    private void stopCountdown() {
        countdownTask.cancel();
        view.showResendButton();
        canStart = true;
    }

    /**
     * Does nothing while a countdown runs; if timer were null canStart would stay true and no
     * ticks would run.
     */
    public void startCountdown() {
        if (!canStart) {
            return;
        }

        if (timer != null) {
            secondsLeft = 60;
            countdownTask = new CountdownTask();
            // The first tick runs immediately, then once per second on the Timer's thread.
            timer.schedule(countdownTask, 0, 1000);
            canStart = false;
        }
    }

    protected T getView() {
        return view;
    }

    /**
     * Start countdown and request verification code for a verification string
     *
     * @return true if countdown was started, false if we are already in countdown mode
     */
    public boolean requestCode(String verification, boolean phone, boolean signUp, StringResultListener stringResultListener, boolean otherFlag) {
        // Stored before the canStart check, so even a refused call updates the tracking category.
        this.signUp = signUp;
        if (!canStart) {
            return false;
        }

        // The countdown starts before the request, so a too-often response can stop it through
        // stopCountdown.
        startCountdown();
        sendVerificationCode(verification, phone, stringResultListener, otherFlag);
        return true;
    }

    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Ticks with no view or activity are skipped; the task keeps running and canStart
            // stays false.
            if (view == null || view.getLandingActivity() == null) {
                return;
            }

            // The test runs on the timer thread while the decrement happens in the posted
            // runnable. If each update runs before the next tick, the view sees 60, 59, … 2, and
            // the tick after that ends the countdown.
            if (secondsLeft > 1) {

                view.getLandingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Post-decrement: the view gets the current value, then secondsLeft drops
                        // by one.
                        view.updateCountdown(secondsLeft--);
                    }
                });

                canStart = false;
            } else {
                // show the resend button once the countdown has finished
                if (view.isResendEnabled()) {
                    // The resend button is shown only when the view reports resend as enabled, but
                    // the countdown ends either way.
                    view.getLandingActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showResendButton();
                        }
                    });
                }
                // Cancels this TimerTask only; the shared Timer goes on and can schedule a new
                // task.
                cancelTask();
                canStart = true;
            }

        }

        /**
         * Wrapper so the cancel call is explicit inside the outer class's scope.
         */
        private void cancelTask() {
            // call TimerTask.cancel
            cancel();
        }
    }
}

/*
 * Shows a four-digit passcode screen and drives it through setting up, changing and checking the
 * passcode, with a password fallback once too many wrong tries lock the pad. Digits come from the
 * on-screen numpad into four single-character fields. Each field's PasswordTextWatcher hands the
 * digit to handleKeyEvent, which stores it, masks the previous field and, on the fourth digit,
 * calls handlePinEnter to check or save the passcode through PinLockHelper. A retained
 * FingerprintFragment supplies biometric events, which setupFingerprint consumes. A receiver
 * registered in init handles login, reset-password and logout results from the background service.
 * A static reference lets a freshly created instance finish the previous one.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.state.State;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.BootstrapSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.landing.AskSSOActivity;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.LoginResultHandler;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.ui.landing.ResetPasswordResultHandler;
import com.evernote.ui.landing.TwoFactorFragment;
import com.evernote.util.ToastUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.ScreenUtil;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.UsageSessionTracker;
import com.evernote.util.ViewUtils;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ServiceLocator;
import com.obnevio.privacy.PrivacyPolicy;
import com.obnevio.scannable.MagicMineActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.component.ComponentFinder;

import fingerprint.BiometricsAuthenticatorAdapter;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import io.reactivex.functions.Consumer;

import logging2.TagLogger;

public class PinLockActivity extends LandingActivity
{
    /**
     * Intent extra keys and MODE values read in init; MODE_VERIFY_FOR_CHANGE follows the same
     * checking path as MODE_VERIFY and only changes the title.
     */
    public static class Extra
    {
        /**
         * Boolean that unlockPinLockSuccessful puts in the result intent once the passcode has
         * been disabled.
         */
        public static final String RESULT_PINLOCK_DEACTIVATED = "RESULT_PINLOCK_DEACTIVATED";
        public static final String MODE = "MODE";
        public static final String LAUNCHED_FROM_CAMERA = "LAUNCHED_FROM_CAMERA";
        //setup for first time
        public static final int MODE_SETUP = 2;
        //change the pin
        public static final int MODE_CHANGE = 3;
        //verify the pin
        public static final int MODE_VERIFY = 0;
        //verify for changing the pin or code
        public static final int MODE_VERIFY_FOR_CHANGE = 4;
        //same as MODE_VERIFY except you can hit back button to enter unprotected areas of the app
        public static final int MODE_VERIFY_NONBLOCKING = 1;
    }
    private static final boolean DEBUG = ServiceLocator.features().isDebug();

    protected static final TagLogger LOGGER = TagLogger.forTag(PinLockActivity.class.getSimpleName());

    protected static final String GA_NAME = "PinLockActivity";
    /**
     * Request code launch uses when started from an Activity, so the caller can match the result
     * in its onActivityResult.
     */
    public static final int PIN_LOCK_ACTIVITY_REQUEST_CODE = 33200;

    /**
     * Digits are sized in sp and the masking bullet in dp; see setTextSizeForNumber and
     * setTextSizeForSecuritySymbol.
     */
    private static final float NUMBER_TEXT_SIZE = 24f;
    private static final float SECURITY_ASTERISK_TEXT_SIZE = 50f;

    private RelativeLayout mNumpadLyt;
    private View mPinLyt;
    /**
     * Set by lockPinPad, which runs after five wrong passcodes or when PinLockHelper reports the
     * pad already locked. While it is true, back moves the task behind others and
     * canUseFingerprint returns false.
     */
    private boolean mIsPinPadLocked = false;
    /**
     * Digit held for each field, 0 to 9, or -1 when empty. The fields may show a bullet instead of
     * the digit, so these four values, not the field texts, make up the entered passcode.
     */
    private int mPinText1 = -1;
    private int mPinText2 = -1;
    private int mPinText3 = -1;
    private int mPinText4 = -1;

    protected TextView mPin1;
    protected TextView mPin2;
    protected TextView mPin3;
    protected TextView mPin4;
    /**
     * The four fields in order, index 0 to 3, used to mask earlier entries with the bullet.
     */
    private List<TextView> mDisplayEntryList;
    /**
     * Outer mode from the MODE extra; init falls back to MODE_VERIFY when the extra is absent.
     */
    private int mMode = Extra.MODE_VERIFY;

    /**
     * First entry during setup or change, compared against the second entry once mInternalMode is
     * INTERNAL_MODE_CONFIRM.
     */
    private String mInitialPin = null;

    private static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";

    private static final String PASSWORD_RESET = "PASSWORD_RESET";

    private static final String SI_PIN1 = "SI_PIN1";
    private static final String SI_PIN2 = "SI_PIN2";
    private static final String SI_PIN3 = "SI_PIN3";
    private static final String SI_PIN4 = "SI_PIN4";
    private static final String SI_INTERNAL_MODE = "SI_INTERNAL_MODE";
    private static final String SI_INITIAL_PIN = "SI_INITIAL_PIN";
    private static final String SI_IS_AUTHENTICATING = "SI_IS_AUTHENTICATING";

    /**
     * Sub-step used only in setup and change: ENTER takes the new passcode, CONFIRM takes it a
     * second time.
     */
    private static final int INTERNAL_MODE_ENTER = 0;
    private static final int INTERNAL_MODE_CONFIRM = 1;
    private int mInternalMode = INTERNAL_MODE_ENTER;
    /**
     * Bullet written into a field once the next field gets a digit; it does not parse as a number,
     * so the watcher ignores it.
     */
    private static final String SECURITY_SYMBOL = "\u2022";

    protected EditText mPassword;
    protected Button mLockOutSignInButton;
    private Button mLockOutForgotPasswordButton;
    protected TextView mLockOutHeaderTextView;
    protected TextView mLockOutLandscapeHeaderTextView;
    private ImageView mLockOutLogo;
    protected FragmentManager mFragmentManager;

    private BaseAuthFragment mFragment;

    protected boolean mIsPaused;

    private String mFragmentToShow;

    private FingerprintFragment mFingerprintFragment;

    private ImageView mEvernoteLogo;

    /**
     * String resource the title returns to after errors and on each keystroke; -1 until init sets
     * it.
     */
    protected int mInitialTitleRes = -1;

    /**
     * Permanent fingerprint error text; onCreate reads it to show the error again after
     * recreation, once the views are measured.
     */
    @State
    CharSequence mFingerPrintError;

    /**
     * Set on a non-recoverable fingerprint error; it makes canUseFingerprint false and lets
     * removeFingerprintFragmentIfNecessary drop the fragment.
     */
    @State
    boolean mFingerprintFailedPermanently;

    /**
     * Copied from each fingerprint error; while true, a correct passcode in handlePinEnter
     * triggers creation of a new biometric secret key.
     */
    @State
    boolean mFingerprintKeyPermanentlyInvalided;

    /**
     * Holds the error-event subscription; setupFingerprint subscribes again only when this is null
     * or disposed.
     */
    private Disposable mFingerprintDisposable;

    private View mLockOutLogoHeaderTextViewContainerView;

    private View mLogoHeaderTextViewContainerView;

    private View mPinLayoutInnerRootView;

    /**
     * Headless fragment kept across configuration changes by setRetainInstance, so the same
     * instance and owner id survive rotation. It registers its owner id with the adapter in
     * onCreate and unregisters it in onDestroy. observeFingerprint and resetError address the
     * subject for that same id, so they belong between those two calls.
     */
    public static final class FingerprintFragment extends Fragment {

        public static final String TAG = "FingerprintFragment";

        private long mOwnerId;

        @VisibleForTesting
        public BiometricsAuthenticatorAdapter mFingerprintSubjectHolder;

        public FingerprintFragment() {
            setRetainInstance(true);
        }

        public Observable<BiometricsAuthenticator.AuthenticationEvent> observeFingerprint() {
            return mFingerprintSubjectHolder.getSubject(mOwnerId);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The owner id must be fixed before register and before any observeFingerprint call; a
            // retained instance keeps the same hashCode, so the id stays stable.
            mOwnerId = hashCode();
            ComponentFinder.INSTANCE.getFromFragment(this, FingerprintFragmentComponent.class).inject(this);
            mFingerprintSubjectHolder.register(mOwnerId);
        }

        @Override
        public void onDestroy() {
            mFingerprintSubjectHolder.unregister(mOwnerId);
            super.onDestroy();
        }

        public void resetError() {
            // Pushes a reset event into this owner's subject; handleKeyEvent calls this when the
            // user starts typing digits.
            mFingerprintSubjectHolder.getSubject(mOwnerId).onNext(BiometricsAuthenticatorAdapter.resetEvent());
        }
    }

    /**
     * Value of Message.what for the progress timeout that init posts.
     */
    protected int MSG_ABORT_PROGRESS = 1;

    /**
     * Handler for the progress timeout and the delayed title resets. On MSG_ABORT_PROGRESS it
     * drops the authenticating dialog and clears mIsAuthenticating; exceptions from dismiss are
     * swallowed, so the fields are reset even then.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_ABORT_PROGRESS) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                mProgressDialog = null;
                mIsAuthenticating = false;
            } else {
                super.handleMessage(msg);
            }
        }
    };

    protected Dialog mProgressDialog;
    protected boolean mIsAuthenticating;

    private SpringSystem mSpringSystem;

    private boolean mShakeAnimationEnabled;

    /**
     * Most recently created instance. onCreate finishes the previous one on a fresh start, and
     * finish clears this only while it still names the finishing instance.
     */
    protected static PinLockActivity sCurrentPinLockActivity;

    /**
     * Time of the last recorded stop in milliseconds, or -1; killIfNeeded compares against it.
     */
    private static long sTimeLastStopped = -1;

    /**
     * Numpad handler, active only while one of the four pin fields has focus. A digit button
     * writes the digit into the focused field. That setText fires the field's PasswordTextWatcher,
     * which passes the digit to handleKeyEvent for storing and advancing focus.
     */
    private View.OnClickListener mNumericPadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View focus = getCurrentFocus();
            TextView currentEntry = null;

            if (focus instanceof TextView) {
                currentEntry = (TextView) focus;
            }
            if (currentEntry != null && (currentEntry.equals(mPin1) || currentEntry.equals(mPin2)
                    || currentEntry.equals(mPin3) || currentEntry.equals(mPin4))) {
                int pinNumber = -1;
                switch (v.getId()) {
                case R.id.numpad_btn_0:
                    pinNumber = 0;
                    break;
                case R.id.numpad_btn_1:
                    pinNumber = 1;
                    break;
                case R.id.numpad_btn_2:
                    pinNumber = 2;
                    break;
                case R.id.numpad_btn_3:
                    pinNumber = 3;
                    break;
                case R.id.numpad_btn_4:
                    pinNumber = 4;
                    break;
                case R.id.numpad_btn_5:
                    pinNumber = 5;
                    break;
                case R.id.numpad_btn_6:
                    pinNumber = 6;
                    break;
                case R.id.numpad_btn_7:
                    pinNumber = 7;
                    break;
                case R.id.numpad_btn_8:
                    pinNumber = 8;
                    break;
                case R.id.numpad_btn_9:
                    pinNumber = 9;
                    break;
                case R.id.numpad_btn_cancel:
                    handleCancelOrBackPressed("cancel");
                    break;
                case R.id.numpad_btn_delete:
                    deletePressed(currentEntry);
                    break;
                default:
                    break;
                }
                // pinNumber stays -1 for cancel, delete and unknown ids, so those write nothing
                // into the field.
                if (pinNumber != -1) {
                    currentEntry.setText("" + pinNumber);
                    setTextSizeForNumber(currentEntry);
                }
            }
        }

    };

    /**
     * Restores the default title and hides the subtitle. resetPins(-1) posts it 2 s after a wrong
     * passcode, and clearPins and handleKeyEvent cancel it.
     */
    private Runnable mChangeTitleRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            mTitleMsg.setText(mInitialTitleRes);
            mSubTitleMsg.setVisibility(View.INVISIBLE);
        }
    };

    protected TextView mTitleMsg;

    protected TextView mSubTitleMsg;

    //forwards each digit typed into a pin field
    public class PasswordTextWatcher implements TextWatcher
    {

        /**
         * Field this watcher is attached to; handleKeyEvent receives it as the focused pin, so a
         * digit always lands in the slot of the field it was typed into.
         */
        private TextView mText;
        /**
         * Re-entry guard. handleKeyEvent calls setText on this same field, which fires
         * afterTextChanged again; the nested call sees true and returns, so each digit is handled
         * once.
         */
        private boolean mBlockCompletion = false;

        public PasswordTextWatcher(View tv) {
            mText = (TextView) tv;
        }

        @Override
        public void afterTextChanged(Editable arg0)
        {
            String string = arg0.toString();
            // Empty text comes from clearPins and deletePressed and must not count as input.
            if (TextUtils.isEmpty(string)) {
                return;
            }

            int pinNumber = getNumber(string);
            // Text that does not parse, such as the bullet written into earlier fields, gives -1
            // and is skipped.
            if (pinNumber != -1) {

                if (mBlockCompletion) {
                    return;
                }
                mBlockCompletion = true;
                handleKeyEvent(mText, pinNumber);
                mBlockCompletion = false;
            }

        }

        //convert input to number
        private int getNumber(String string)
        {
            int pinNumber = -1;
            try {
                // parseInt throws NumberFormatException on the bullet or other non-digit text; the
                // exception is swallowed and -1 returned.
                pinNumber = Integer.parseInt(string.trim());
            } catch (Exception e) {
                //ignore
            }
            return pinNumber;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            //not needed
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            //not needed
        }

    }

    /**
     * Sets no MODE extra, so init falls back to MODE_VERIFY. From an Activity it uses
     * startActivityForResult with PIN_LOCK_ACTIVITY_REQUEST_CODE. From any other context it adds
     * FLAG_ACTIVITY_NEW_TASK, which the platform requires outside an Activity, and no result comes
     * back.
     */
    public static void launch(Context context, String caller, boolean launchFromCameraLock)
    {
        if (PinLockHandler.DEBUG) {
            LOGGER.debug("launch - called from caller = "  + caller);
        }
        Intent intent = new Intent();
        intent.setClass(context, PinLockActivity.class);
        intent.putExtra(Extra.LAUNCHED_FROM_CAMERA, launchFromCameraLock);
        if (!(context instanceof Activity)) {
            //starting from a non-activity context requires a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, PIN_LOCK_ACTIVITY_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState)
    {
        //not needed ,build UI manually
    }

    /**
     * Finds all views from activity_pin_lock, so it must run after setContentView in init. The
     * lock-out view and the inner root both contain the ids logo_header_container, header_textview
     * and logo, so those are looked up inside their own container.
     */
    private void bindViews()
    {
        initNumericPad();
        mPinLyt = findViewById(R.id.pin_lyt_pin);
        mPin1 = findViewById(R.id.pin_lyt_pin_1);
        mPin2 = findViewById(R.id.pin_lyt_pin_2);
        mPin3 = findViewById(R.id.pin_lyt_pin_3);
        mPin4 = findViewById(R.id.pin_lyt_pin_4);
        // Focus starts on the first field; the numpad writes to whichever field has focus.
        mPin1.requestFocus();
        mDisplayEntryList = new ArrayList<TextView>(Arrays.asList(mPin1, mPin2, mPin3, mPin4));
        for (TextView v : mDisplayEntryList) {
            // TYPE_NULL gives the fields no editable input type, so digits reach them only through
            // the numpad.
            v.setInputType(InputType.TYPE_NULL);
        }
        mPinLockOutView = findViewById(R.id.pin_lockout_lyt);
        mPassword = findViewById(R.id.pinlock_et_password);

        mLockOutForgotPasswordButton = findViewById(R.id.pin_lockout_btn_forgot);
        // The forgot-password button may be absent from the layout, so it is null-checked here and
        // again when its listener is set.
        if (mLockOutForgotPasswordButton != null) {
            mLockOutForgotPasswordButton.setPaintFlags(mLockOutForgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        mLockOutLandscapeHeaderTextView = findViewById(R.id.pin_lockout_landscape_header_textview);

        mLockOutLogoHeaderTextViewContainerView = mPinLockOutView.findViewById(R.id.logo_header_container);
        mLockOutHeaderTextView = mPinLockOutView.findViewById(R.id.header_textview);
        mLockOutLogo = mPinLockOutView.findViewById(R.id.logo);
        mLockOutSignInButton = findViewById(R.id.pin_lockout_btn_sign_in);

        mPinLayoutInnerRootView = findViewById(R.id.pin_lock_inner_root);
        mLogoHeaderTextViewContainerView = mPinLayoutInnerRootView.findViewById(R.id.logo_header_container);
        mEvernoteLogo = mPinLayoutInnerRootView.findViewById(R.id.logo);
        mTitleMsg = mPinLayoutInnerRootView.findViewById(R.id.header_textview);
        mSubTitleMsg = mPinLayoutInnerRootView.findViewById(R.id.subheader_textview);

    }

    /**
     * add the numeric pad click listener to a view
     */
    private void addNumberPadClickListenerToView(View v)
    {
        v.setOnClickListener(mNumericPadClickListener);
    }

    /**
     * Sends the USER_FAILED_PASSCODE local broadcast; handleCancelOrBackPressed calls it when a
     * blocking verify is cancelled.
     */
    private void finishAllLockableActivities() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obnevio.scannable.action.USER_FAILED_PASSCODE"));
    }

    //********************************************************************
    //control numeric pad clicks
    //*******************************************************************
    private void initNumericPad()
    {
        // Ten digit buttons plus cancel and delete all share mNumericPadClickListener, which
        // switches on the view id.
        mNumpadLyt = findViewById(R.id.pin_numpad_lyt);
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_1));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_2));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_3));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_4));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_5));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_6));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_7));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_8));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_9));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_0));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.numpad_btn_cancel));
        ImageButton btnDelete = mNumpadLyt.findViewById(R.id.numpad_btn_delete);
        btnDelete.setOnClickListener(mNumericPadClickListener);
    }

    //when click delete button
    protected void deletePressed(TextView focusedPin) {
        // Focus moves back one field first, and then the field that has focus is blanked. The
        // stored digit cleared is the last filled one, whichever field holds focus. Example: with
        // digits in fields 1 to 3 and focus on field 4, focus goes to field 3, mPinText3 becomes
        // -1 and field 3 is emptied. With focus on field 1, focus stays there.
        focusPrevious(focusedPin);
        View focus = getCurrentFocus();
        if (mPinText4 != -1) {
            mPinText4 = -1;
        } else if (mPinText3 != -1) {
            mPinText3 = -1;
        } else if (mPinText2 != -1) {
            mPinText2 = -1;
        } else if (mPinText1 != -1) {
            mPinText1 = -1;
        }

        if (focus instanceof TextView) {
            // Setting empty text fires the watcher, which ignores empty strings.
            try {
                ((TextView) focus).setText("");
            } catch (Exception e) {
                LOGGER.error("deletePressed - exception thrown: ", e);
            }
        }

    }

    //focus on prev text view
    private void focusPrevious(View fromView) {

        // Field 1 has no field before it, so it keeps focus.
        switch (fromView.getId()) {
        case R.id.pin_lyt_pin_1:
            mPin1.requestFocus();
            break;
        case R.id.pin_lyt_pin_2:
            mPin1.requestFocus();
            break;
        case R.id.pin_lyt_pin_3:
            mPin2.requestFocus();
            break;
        case R.id.pin_lyt_pin_4:
            mPin3.requestFocus();
            break;
        }

    }

    /**
     * execution flow based off of mmode
     */
    protected void handlePinEnter()
    {

        // Null when any of the four digits is still -1, for example when the sign-in button
        // submits a partial entry; that case shows the try-again toast and clears the fields.
        String pin = getEnteredPin();
        if (TextUtils.isEmpty(pin)) {
            resetPins(R.string.pin_menu_please_try_again);
            return;
        }

        // MODE_VERIFY, MODE_VERIFY_NONBLOCKING and MODE_VERIFY_FOR_CHANGE all take this checking
        // path.
        if ((mMode != Extra.MODE_SETUP) && (mMode != Extra.MODE_CHANGE)) {
            if (PinLockHelper.verifyPin(getApplicationContext(), pin)) {
                setResult(RESULT_OK);
                // A correct passcode resets the persisted failure counter.
                PrefKeys.FAILED_PIN_ATTEMPTS.clear();
                finishAfterPinVerification();

                // After a fingerprint error reported the key permanently invalidated, a new secret
                // key is created. onErrorComplete logs any failure and returns true, so the error
                // is swallowed and the bare subscribe gets no error.
                if (mFingerprintKeyPermanentlyInvalided) {
                    mBiometricsAuthenticator.createNewSecretKey()
                            .onErrorComplete(new io.reactivex.functions.Predicate<Throwable>() {
                                @Override
                                public boolean test(Throwable e) throws Exception {
                                    LOGGER.error("A new secret key couldn't be created", e);
                                    return true;
                                }
                            })
                            .subscribe();
                }
            } else {
                // The counter lives in PrefKeys, so failures add up across launches. Example: at
                // the third failure the subtitle reads 5 - 3 = 2 tries remaining; the fifth
                // failure locks the pad instead.
                PrefKeys.FAILED_PIN_ATTEMPTS.increment();

                if (PrefKeys.FAILED_PIN_ATTEMPTS.getValue() >= 5) {
                    lockPinPad();

                } else {
                    mTitleMsg.setText(getResources().getString(R.string.incorrect_pincode));
                    mSubTitleMsg
                            .setText(getResources().getString(R.string.pin_menu_tries_remaining, 5 - PrefKeys.FAILED_PIN_ATTEMPTS.getValue()));
                    mSubTitleMsg.setVisibility(View.VISIBLE);
                    // With -1 the fields are cleared without a toast and mChangeTitleRunnable is
                    // scheduled, so the incorrect-passcode message stays for 2 s.
                    resetPins(-1);
                    playErrorAnimation();
                }
            }
        } else {
            //in setup or change mode
            if (mInternalMode == INTERNAL_MODE_ENTER) {
                // First entry in setup or change: keep it, switch to confirmation and ask again.
                mInternalMode = INTERNAL_MODE_CONFIRM;
                mInitialPin = pin;

                if (mMode == Extra.MODE_SETUP) {
                    mInitialTitleRes = R.string.reenter_your_passcode;
                } else {
                    mInitialTitleRes = R.string.pin_menu_confirm_your_new_pin;
                }

                mTitleMsg.setText(mInitialTitleRes);
                mLockOutSignInButton.setText(R.string.ok);
                resetPins(-1);

            } else {
                //compare first pin with entered pin
                if (pin.equals(mInitialPin)) {
                    PinLockHelper.setPin(getApplicationContext(), pin);
                    if (mMode == Extra.MODE_SETUP) {
                        ToastUtils.showLongText(getResources().getString(R.string.passcode_setup_successful));
                    } else {
                        ToastUtils.showLongText(getResources().getString(R.string.pin_menu_change_pin_successful));
                    }
                    PrefKeys.FAILED_PIN_ATTEMPTS.clear();

                    finishAfterPinVerification();
                } else {
                    resetPins(R.string.pin_menu_pin_does_not_match);
                }
            }
        }

    }

    //reset the pins display, optionally display toast and change title text
    private void resetPins(@StringRes int msgid) {
        clearPins();
        if (msgid != -1) {
            // The toast is placed at the top with a vertical offset equal to the pin row's y
            // position on screen, so it appears at the row's height.
            int[] viewLocation = new int[2];
            mPinLyt.getLocationOnScreen(viewLocation);
            new ToastUtils.ToastBuilder(msgid).setGravity(Gravity.TOP).setOffset(0, viewLocation[1]).show();
        } else {
            // Posted after clearPins, which removes any earlier post of the same runnable, so at
            // most one title reset is pending.
            mHandler.postDelayed(mChangeTitleRunnable, 2000);
        }
    }

    /**
     * Resets stored digits and field texts, returns focus to field 1 and cancels any pending title
     * reset; the empty setText calls pass through the watchers without effect.
     */
    private void clearPins() {
        mPinText1 = -1;
        mPinText2 = -1;
        mPinText3 = -1;
        mPinText4 = -1;
        mPin1.setText("");
        mPin2.setText("");
        mPin3.setText("");
        mPin4.setText("");
        mPin1.requestFocus();
        mHandler.removeCallbacks(mChangeTitleRunnable);
    }

    //get the pin as a combined string
    private String getEnteredPin() {

        // Each stored value is one digit, so the result is always four characters, and appending
        // ints to a string keeps leading zeros: 0, 0, 7, 1 gives "0071".
        if (!isPinEntered()) {
            return null;
        }
        return "" + mPinText1 + mPinText2 + mPinText3 + mPinText4;
    }

    private boolean isPinEntered() {
        return (mPinText1 != -1 && mPinText2 != -1 && mPinText3 != -1 && mPinText4 != -1);
    }

    //main event handler for pin typed
    protected void handleKeyEvent(View focusedPin, int pin)
    {

        // -1 means no digit; the watcher already filters these out.
        if (pin != -1) {

            // Any keystroke clears visible toasts and the stored fingerprint error. When
            // shouldHandleFingerprintUi is true, it also resets the fragment's error state.
            ToastUtils.cancelAll();
            mFingerPrintError = null;
            if (mFingerprintFragment != null && shouldHandleFingerprintUi()) {
                mFingerprintFragment.resetError();
            }

            TextView tv = (TextView) focusedPin;
            // Writes the digit back into the same field; this fires the watcher again, and
            // mBlockCompletion stops the repeat.
            tv.setText(Integer.toString(pin));

            setTextSizeForNumber(tv);
            mHandler.removeCallbacks(mChangeTitleRunnable);
            mTitleMsg.setText(mInitialTitleRes);
            mSubTitleMsg.setVisibility(View.INVISIBLE);

            // Each case stores the digit, moves focus to the next field and masks the previous
            // field with the bullet. Example, typing 1 2 3 4: after three digits the fields show
            // bullet, bullet, 3. The fourth digit masks field 3, leaves 4 visible and calls
            // handlePinEnter with "1234". Field 1 is masked only once field 2 is filled.
            switch (focusedPin.getId()) {
            case R.id.pin_lyt_pin_1:
                mPin2.requestFocus();
                mPinText1 = pin;
                break;
            case R.id.pin_lyt_pin_2:
                mPin3.requestFocus();
                mPinText2 = pin;
                // The bullet written into field 1 fires its watcher, which fails to parse it and
                // does nothing.
                mDisplayEntryList.get(0).setText(SECURITY_SYMBOL);
                setTextSizeForSecuritySymbol(mDisplayEntryList.get(0));
                break;
            case R.id.pin_lyt_pin_3:
                mPin4.requestFocus();
                mPinText3 = pin;
                mDisplayEntryList.get(1).setText(SECURITY_SYMBOL);
                setTextSizeForSecuritySymbol(mDisplayEntryList.get(1));
                break;
            case R.id.pin_lyt_pin_4:
                mPinText4 = pin;
                mDisplayEntryList.get(2).setText(SECURITY_SYMBOL);
                setTextSizeForSecuritySymbol(mDisplayEntryList.get(2));
                handlePinEnter();
                break;
            }

        }

    }

    protected void setTextSizeForNumber(TextView v) {
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, NUMBER_TEXT_SIZE);

    }

    private void setTextSizeForSecuritySymbol(TextView v) {
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SECURITY_ASTERISK_TEXT_SIZE);
    }

    private void setPinDisplayTagsAndTextChangeListeners()
    {
        mPin1.setTag(2);
        mPin2.setTag(3);
        mPin3.setTag(4);
        mPin4.setTag(5);

        // One watcher per field, each bound to its own view, so handleKeyEvent knows which slot a
        // digit belongs to.
        mPin1.addTextChangedListener(new PasswordTextWatcher(mPin1));
        mPin2.addTextChangedListener(new PasswordTextWatcher(mPin2));
        mPin3.addTextChangedListener(new PasswordTextWatcher(mPin3));
        mPin4.addTextChangedListener(new PasswordTextWatcher(mPin4));
        // The sign-in and forgot buttons share mLockOutClickListener, which switches on the
        // clicked view's id.
        mLockOutSignInButton.setOnClickListener(mLockOutClickListener);
        if (mLockOutForgotPasswordButton != null) {
            mLockOutForgotPasswordButton.setOnClickListener(mLockOutClickListener);
        }
        // Any editor action on the password field, such as the keyboard's done key, is treated as
        // a click on the sign-in button.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                mLockOutClickListener.onClick(mLockOutSignInButton);
                // let the default editor action run as well
                return false;
            }
        });
    }

    private void lockPinPad()
    {
        // The lock is persisted only on the first call. Repeated calls, as from init and
        // restoreFromSavedInstanceState, just show the dialog again.
        if (!mIsPinPadLocked) {
            PinLockHelper.setLockPinPad(getApplicationContext(), true);
        }
        mIsPinPadLocked = true;
        removeFingerprintFragmentIfNecessary();
        // Dialog 904 is built in onCreateDialog; it cannot be cancelled, and its OK button starts
        // sign-out through requestSignout.
        betterShowDialog(904);
    }

    //are we capable of using finger print mode
    private boolean canUseFingerprint() {
        // All five conditions must hold: no permanent fingerprint failure, pad not locked, not in
        // setup, not in change, and the authenticator enabled. init reads this, so onCreate has to
        // run the component inject before init.
        return !mFingerprintFailedPermanently && !mIsPinPadLocked && mMode != Extra.MODE_SETUP && mMode != Extra.MODE_CHANGE && mBiometricsAuthenticator.isEnabled();
    }

    /**
     * Password panel; its visibility decides whether the sign-in button submits the passcode
     * fields or the password.
     */
    protected View mPinLockOutView;
    /**
     * From the LAUNCHED_FROM_CAMERA extra; when true, finishThis calls finishAffinity instead of
     * finish.
     */
    private boolean mLaunchedFromCamera;

    protected View.OnClickListener mLockOutClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {

            case R.id.pin_lockout_btn_forgot:
                showFragment(PASSWORD_RESET);
                break;
            case R.id.pin_lockout_btn_sign_in:

                // With the password panel hidden, the same button acts as OK for the passcode
                // fields.
                if (mPinLockOutView.getVisibility() != View.VISIBLE) {
                    handlePinEnter();
                    break;
                }
                if (AppHelper.isNetworkUnreachable(PinLockActivity.this)) {
                    LOGGER.warn("mLockOutClickListener - sign in button clicked but user is not online");
                    int[] viewLocation = new int[2];
                    mLockOutSignInButton.getLocationOnScreen(viewLocation);
                    new ToastUtils.ToastBuilder(R.string.no_network).setGravity(Gravity.TOP)
                            .setOffset(0, viewLocation[1]).show();
                } else {
                    final String password = mPassword.getText().toString().trim();
                    // A password shorter than six characters after trimming is rejected here with
                    // the wrong-password message and no service call.
                    if (password.length() < 6) {
                        unlockPinlockFailed(null);
                        return;
                    }

                    // Any earlier progress dialog is closed first, so only one is on screen.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = buildProgressDialog(getString(R.string.authenticating), false);
                    mProgressDialog.show();
                    // For an invalidated account, the password is sent in a REAUTHENTICATE intent
                    // to the background service. The outcome returns as a LOGIN_RESULT broadcast
                    // to handleLoginResult. mIsAuthenticating is saved in onSaveInstanceState so a
                    // recreated activity shows the progress again.
                    if (getAccount().isInvalidated()) {
                        Intent requestIntent = new Intent("com.obnevio.scannable.action.REAUTHENTICATE");
                        requestIntent.putExtra("userid", getAccount().getId());
                        requestIntent.putExtra("username", getAccount().getAccountInfo().getUsername());
                        requestIntent.putExtra("password", password);
                        requestIntent.putExtra("clear_prefs", false);

                        mIsAuthenticating = true;
                        EvernoteService.enqueueIntent(requestIntent);
                    } else {
                        LOGGER.warn("mLockOutClickListener - accountInfo is null");
                    }
                }

                break;
            }
        }
    };

    /**
     * Order matters here. The previous instance is finished only on a fresh start, not on
     * recreation. The component inject runs before init, because init reads
     * mBiometricsAuthenticator through canUseFingerprint. The fingerprint fragment is looked up by
     * tag first, so a retained one from before rotation is reused rather than added twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sCurrentPinLockActivity != null && savedInstanceState == null) {
            logd("sCurrentPinLockActivity = " + sCurrentPinLockActivity +
                    " and new pin lock launched. Finishing " + sCurrentPinLockActivity);
            sCurrentPinLockActivity.setResult(RESULT_OK);
            sCurrentPinLockActivity.finish();
        }
        sCurrentPinLockActivity = this;
        logd("sCurrentPinLockActivity is now " + sCurrentPinLockActivity);

        killIfNeeded("onCreate");

        // RESULT_OK is the default result until cancel or back sets RESULT_CANCELED.
        setResult(RESULT_OK);
        // mark the pin lock activity as running
        PinLockHelper.setPinLockActivityRunning(true);
        ComponentFinder.INSTANCE.getFromContext(this, PinLockComponent.class).inject(this);
        init(savedInstanceState);

        mFingerprintFragment = (FingerprintFragment) getSupportFragmentManager().findFragmentByTag(FingerprintFragment.TAG);
        if (mFingerprintFragment == null && canUseFingerprint()) {
            mFingerprintFragment = new FingerprintFragment();
            getSupportFragmentManager().beginTransaction().add(mFingerprintFragment, FingerprintFragment.TAG).commit();
        }

        // The shake stays off for the first 200 ms, so errors raised during creation, such as a
        // restored fourth digit failing, play no shake.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mShakeAnimationEnabled = true;
            }
        }, 200);

        // The restored error is shown only after mEvernoteLogo is measured, because
        // showFingerprintError offsets the subtitle by the title's measured height, which is zero
        // before layout.
        if (mFingerPrintError != null) {
            ViewUtil.waitForFirstMeasureMent(mEvernoteLogo, new ViewUtil.MeasureMeantCallback() {
                @Override
                public void onMeasured(View view, int width, int height) {
                    if (mFingerPrintError != null) {
                        showFingerprintError(mFingerPrintError);
                    }
                }
            });
        }
    }

    /**
     * Builds dialog 904, which lockPinPad shows; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
        case 904: {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(PinLockActivity.this)
                    .setTitle(R.string.reached_max_pin_attempts)
                    .setMessage(R.string.reached_max_pin_attempts_details)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The dialog is removed before sign-out starts, and requestSignout
                            // then shows dialog 905.
                            betterRemoveDialog(904);
                            requestSignout();

                        }
                    });
            dlg = dlgBuilder.create();
            break;
        }
        default:
            dlg = super.onCreateDialog(id);
            break;
        }
        return dlg;
    }

    /**
     * Enqueues a LOG_OUT intent for the current account and shows dialog 905, a progress dialog
     * from buildDialog. The LOGOUT_DONE.V2 broadcast later removes it and calls
     * unlockPinLockSuccessful(true).
     */
    protected void requestSignout()
    {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.scannable.action.LOG_OUT");
        ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
        EvernoteService.enqueueIntent(intent);
        betterShowDialog(905);
    }

    /**
     * Shakes the pin row. The spring starts at 1.0 and heads to 0.0 with tension 100 and friction
     * 2, so it overshoots and oscillates. Each update sets translationX to the value times 150 px:
     * 150 px right at the start, settling at 0. The SpringSystem is created once and reused.
     */
    private void playErrorAnimation() {
        if (!mShakeAnimationEnabled) {
            return;
        }
        if (mSpringSystem == null) {
            mSpringSystem = SpringSystem.create();
        }
        Spring spring = mSpringSystem.createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 2));
        spring.setCurrentValue(1.0d);
        spring.setEndValue(0.0d);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                double scale = spring.getCurrentValue();
                mPinLyt.setTranslationX(((float) scale * 150));
            }
        });

    }

    /**
     * mIsPaused makes showFragment defer and keeps unlockPinlockFailed and the removal toast from
     * updating the screen.
     */
    @Override
    public void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Also passes the result to the current auth fragment, if one is set.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * setupFingerprint runs on each resume but subscribes only when the previous error
     * subscription is gone. mIsPaused is cleared before showFragment, so a tag deferred while
     * paused is shown now.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setupFingerprint();

        killIfNeeded("onResume");

        KeyboardUtils.hideKeyboard(this);
        Tracker.trackPageView("/passcode");
        mIsPaused = false;
        UsageSessionTracker.getInstance().recordLoginActivity(getAccount());
        //show fragment
        showFragment(mFragmentToShow);
    }

    /**
     * Finishes and sends the app home when sTimeLastStopped holds a time less than 500 ms ago. It
     * then resets the value to -1, so each recorded stop triggers this at most once; with -1
     * stored nothing happens.
     */
    private void killIfNeeded(String caller) {
        long timeSinceLastFinished = System.currentTimeMillis() - sTimeLastStopped;
        LOGGER.debug("killIfNeeded - caller = " + caller + "; timeSinceLastFinished = " + timeSinceLastFinished);
        if (sTimeLastStopped != -1 &&
                timeSinceLastFinished < 500) {
            //relaunched within 500 ms of the last stop: finish and move the task to the background
            LOGGER.warn("killIfNeeded - conditions met; calling finish");
            finish();
            sendTaskToBackground();
            sTimeLastStopped = -1;
        }
    }

    private void sendTaskToBackground() {
        LOGGER.debug("sendTaskToBackground called");
        SystemUtils.goHome(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        //save off values
        outState.putInt(SI_INTERNAL_MODE, mInternalMode);
        outState.putString(SI_INITIAL_PIN, mInitialPin);
        outState.putInt(SI_PIN1, mPinText1);
        outState.putInt(SI_PIN2, mPinText2);
        outState.putInt(SI_PIN3, mPinText3);
        outState.putInt(SI_PIN4, mPinText4);
        outState.putBoolean(SI_IS_AUTHENTICATING, mIsAuthenticating);
        super.onSaveInstanceState(outState);
    }

    //restore pin values from bundle
    private void restoreFromSavedInstanceState(Bundle outState)
    {
        // Missing keys give -1, meaning empty.
        mPinText1 = outState.getInt(SI_PIN1, -1);
        mPinText2 = outState.getInt(SI_PIN2, -1);
        mPinText3 = outState.getInt(SI_PIN3, -1);
        mPinText4 = outState.getInt(SI_PIN4, -1);
        // Each setText here goes through that field's watcher into handleKeyEvent, so the digit is
        // stored again, focus advances and earlier fields are masked. Restoring the fourth digit
        // calls handlePinEnter.
        if (mPinText1 != -1) {
            mPin1.setText(String.valueOf(mPinText1));
            setTextSizeForNumber(mPin1);
        }

        if (mPinText2 != -1) {
            mPin2.setText(String.valueOf(mPinText2));
            setTextSizeForNumber(mPin2);
        }

        if (mPinText3 != -1) {
            mPin3.setText(String.valueOf(mPinText3));
            setTextSizeForNumber(mPin3);
        }

        if (mPinText4 != -1) {
            mPin4.setText(String.valueOf(mPinText4));
            setTextSizeForNumber(mPin4);
        }

        // The saved sub-step and first entry matter only in setup or change. In the checking
        // modes, a persisted count of five or more failures locks the pad again.
        if (mMode == Extra.MODE_SETUP || mMode == Extra.MODE_CHANGE) {
            mInternalMode = outState.getInt(SI_INTERNAL_MODE);
            mInitialPin = outState.getString(SI_INITIAL_PIN);
            if (mInternalMode == INTERNAL_MODE_CONFIRM) {

                mInitialTitleRes = R.string.reenter_your_passcode;
                mTitleMsg.setText(mInitialTitleRes);
                mLockOutSignInButton.setText(R.string.ok);
            }
        } else if (PrefKeys.FAILED_PIN_ATTEMPTS.getValue().intValue() >= 5) {
            lockPinPad();
        }
        // Read here so the check at the end of init can show the progress again.
        mIsAuthenticating = outState.getBoolean(SI_IS_AUTHENTICATING, false);
    }

    /**
     * The Tracker start and stop calls are made only after the privacy policy is agreed.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (PrivacyPolicy.INSTANCE.isAgreed()) {
            Tracker.onActivityStop(this);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (PrivacyPolicy.INSTANCE.isAgreed()) {
            Tracker.onActivityStart(this);
        }

    }

    @Override
    protected void onDestroy()
    {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // The receiver is null when init returned early because the passcode is disabled.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the try.
        if (mLoginBroadcastReceiver != null) {
            try {
                unregisterReceiver(mLoginBroadcastReceiver);
            } catch (Exception e) {
                //may not have been registered
            }
            mLoginBroadcastReceiver = null;
        }

        super.onDestroy();
    }

    private void init(Bundle savedInstanceState)
    {
        // Reads the mode and camera flag, inflates the layout, binds views and listeners, sets the
        // title for the mode, restores or starts fresh, applies a persisted pad lock, registers
        // the result receiver and shows any pending authentication. In the checking modes, when
        // PinLockHelper reports the passcode disabled, it finishes and returns before the title is
        // set and before the receiver is registered.
        Intent intent = getIntent();
        mMode = intent.getIntExtra(Extra.MODE, Extra.MODE_VERIFY);
        mLaunchedFromCamera = getIntent().getBooleanExtra(Extra.LAUNCHED_FROM_CAMERA, false);
        setContentView(R.layout.activity_pin_lock);
        mFragmentManager = getSupportFragmentManager();
        // Keeps mFragment in step with the top of the back stack. showFragment uses the tag as the
        // back-stack name, so a lookup by that name finds the fragment. Popping to an empty stack
        // leaves mFragment unchanged.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {

            @Override
            public void onBackStackChanged()
            {
                int count = mFragmentManager.getBackStackEntryCount();
                if (count > 0) {
                    String name = mFragmentManager.getBackStackEntryAt(count - 1).getName();
                    setCurrentFragment((BaseAuthFragment) mFragmentManager.findFragmentByTag(name));
                }

            }
        });
        bindViews();
        setPinDisplayTagsAndTextChangeListeners();

        // Passed to PinLockHelper.isEnabled for the checking modes.
        boolean isNonBlocking = (mMode == Extra.MODE_VERIFY_NONBLOCKING);
        mInitialTitleRes = R.string.enter_a_new_passcode;
        //verify or setup mode
        if (mMode == Extra.MODE_SETUP || mMode == Extra.MODE_CHANGE) {
            //install new passcode
            if (mMode == Extra.MODE_SETUP) {
                mInitialTitleRes = R.string.enter_a_new_passcode;
            } else {
                mInitialTitleRes = R.string.pin_menu_enter_new_pin;
            }
            // In setup and change the button starts as sign out; handlePinEnter switches it to OK
            // for the confirmation step.
            mLockOutSignInButton.setText(R.string.pin_lock_sign_out);
        } else {
            //verify , no op if disabled
            if (!PinLockHelper.isEnabled("init/PinLockActivity", isNonBlocking)) {
                LOGGER.info("init - PIN is not enabled; finishing PinLockActivity");
                finish();
                return;
            }
            // The or-tap title is used only when fingerprint is usable and
            // shouldHandleFingerprintUi is true.
            mInitialTitleRes = canUseFingerprint() && shouldHandleFingerprintUi() ? R.string.enter_your_passcode_or_tap : R.string.enter_your_passcode;
            mLockOutSignInButton.setText(R.string.ok);
        }

        // Replaces the checking-mode title, including the fingerprint variant.
        if (mMode == Extra.MODE_VERIFY_FOR_CHANGE) {
            mInitialTitleRes = R.string.enter_your_current_passcode;
        }
        mTitleMsg.setText(mInitialTitleRes);

        if (savedInstanceState != null) {
            // An empty bundle restores nothing, and the fresh-start branch is skipped too.
            if (!savedInstanceState.isEmpty()) {
                restoreFromSavedInstanceState(savedInstanceState);
            }

        } else {
            //check for bootstrap
            BootstrapSession.BootstrapResult info = BootstrapManager.getInstance().getBootstrapInfoWrapper();
            // On a fresh start, bootstrap info is requested from the service when nothing with
            // profiles is cached; each level is null-checked before its profiles are read.
            if (info == null || info.getBootstrapInfo() == null || info.getBootstrapInfo().getProfiles() == null ||
                    info.getBootstrapInfo().getProfiles().size() == 0) {
                Intent cmdIntent = new Intent("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO");
                ServiceLocator.accountManager().putAccountIntentExtra(cmdIntent, getAccount());
                EvernoteService.enqueueIntent(cmdIntent);
            }
            mPin1.requestFocus();
        }

        // The persisted lock applies on every start, so a relaunch still requires the password.
        mIsPinPadLocked = PinLockHelper.isPinPadLocked(getApplicationContext());
        if (mIsPinPadLocked) {
            LOGGER.debug("password is required to disable pinlock.");
            lockPinPad();
        }
        final IntentFilter intentFilter = new IntentFilter("com.obnevio.scannable.action.LOGIN_RESULT");
        intentFilter.addAction("com.obnevio.scannable.action.RESET_PASSWORD_RESULT");
        intentFilter.addAction("com.obnevio.scannable.action.LOGOUT_DONE.V2");
        // Routes service results: RESET_PASSWORD_RESULT to handleResetPasswordResult;
        // LOGOUT_DONE.V2 to removing the sign-out dialog and disabling the passcode; anything
        // else, which is LOGIN_RESULT given the filter, to handleLoginResult.
        mLoginBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();
                if ("com.obnevio.scannable.action.RESET_PASSWORD_RESULT".equals(action)) {
                    handleResetPasswordResult(intent);
                    return;
                }

                if ("com.obnevio.scannable.action.LOGOUT_DONE.V2".equals(action)) {
                    betterRemoveDialog(905);
                    unlockPinLockSuccessful(true);
                } else {
                    handleLoginResult(intent);
                }
            }
        };
        // Registered as not exported, so broadcasts from other apps are not delivered to it;
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(this, mLoginBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // A restored pending authentication shows a cancelable progress dialog and posts
        // MSG_ABORT_PROGRESS after 20000 ms, so the dialog is dropped if no result arrives by
        // then.
        if (mIsAuthenticating) {
            mProgressDialog = buildProgressDialog(getString(R.string.authenticating), true);
            mProgressDialog.show();
            mHandler.sendEmptyMessageDelayed(MSG_ABORT_PROGRESS, 20000);
        }
    }

    /**
     * The current fragment, such as TwoFactorFragment, gets the first chance; when it handles the
     * intent, the progress dialog and timeout here are left as they are. Otherwise status 1
     * unlocks. Status 4 copies the username, user id and hint into this activity's intent and
     * opens TwoFactorFragment. Status 5 marks the user logged in with BootstrapManager, unlocks
     * and starts AskSSOActivity. Any other status shows the error on a later handler pass.
     */
    @Override
    public boolean handleLoginResult(Intent intent)
    {
        // Dialog 976 is removed and the pending-dialog state cleared on every result, before any
        // fragment sees it.
        betterRemoveDialog(976);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        LOGGER.info("handleLoginResult() started");

        BaseAuthFragment currentFragment = getCurrentFragment();
        if ((currentFragment != null) && (currentFragment instanceof LoginResultHandler)) {
            if (((LoginResultHandler) currentFragment).handleLoginResult(intent)) {
                //the fragment handled this; don't do anything else
                return true;
            }
        }

        mIsAuthenticating = false;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Cancels the 20 s abort so it cannot later clear an unrelated dialog.
        mHandler.removeMessages(MSG_ABORT_PROGRESS);

        int result = intent.getIntExtra("status", 0);
        final String error = intent.getStringExtra("error");

        LOGGER.debug("handleLoginResult - result = " + (result == 1 ? "success" : "failure") +
                "; errorStr = " + (TextUtils.isEmpty(error) ? "EMPTY_STRING" : error));

        if (result == 1) {
            unlockPinLockSuccessful(false);

        } else if (result == 4) {

            // setIntent makes the two-factor extras and the reauth flag part of getIntent() for
            // code that reads it later.
            Intent localIntent = getIntent();
            localIntent.putExtra("username", intent.getStringExtra("username"));
            localIntent.putExtra("userid", intent.getIntExtra("userid", 0));
            localIntent.putExtra("two_factor_hint", intent.getStringExtra("two_factor_hint"));
            localIntent.putExtra("reauth", true);
            setIntent(localIntent);
            showFragment(TWO_FACTOR_FRAGMENT_TAG);
        } else if (result == 5) {
            hideGenericProgressDialog();
            BootstrapManager.getInstance().setLoggedIn(true);
            Intent localIntent = getIntent();
            localIntent.putExtras(intent.getExtras());
            setIntent(localIntent);
            unlockPinLockSuccessful(false);
            startActivity(new Intent(this, AskSSOActivity.class));
        } else {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    unlockPinlockFailed(error);
                }
            });

        }
        // Returns false even after handling the result here; true only when the fragment handled
        // it.
        return false;
    }

    /**
     * Follows the same fragment-first pattern as handleLoginResult. Otherwise a snackbar shows the
     * success sentence for status 1, or the error string.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent)
    {
        betterRemoveDialog(1651);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        BaseAuthFragment currentFragment = getCurrentFragment();
        if ((currentFragment != null) && (currentFragment instanceof ResetPasswordResultHandler)) {
            if (((ResetPasswordResultHandler) currentFragment).handleResetPasswordResult(intent)) {
                //the fragment handled this intent; return without doing anything
                return true;
            }
        }
        final Bundle extras = intent.getExtras();
        if (extras.getInt("status", 0) == 1) {
            SnackbarHelper.showSnackbarResOn(getRootView(), R.string.reset_password_success_sentence1, 0);
        } else {
            SnackbarHelper.showSnackbarOn(getRootView(), extras.getString("error"), 0);
        }
        return false;
    }

    @Override
    public String getLoginTag()
    {
        return null;
    }

    @Override
    protected void handleLoginSuccess(Account2 accountInfo, boolean recreated)
    {
        //not needed
    }

    @Override
    public String getRegistrationTag()
    {
        return null;
    }

    /**
     * Back is always consumed. With the pad locked the activity stays and its task moves to the
     * back; otherwise back acts like the cancel button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsPinPadLocked) {
                moveTaskToBack(true);
            } else {
                handleCancelOrBackPressed("onKeyDown");
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    //handle back/cancel action
    protected void handleCancelOrBackPressed(String caller)
    {
        // Sets RESULT_CANCELED in every mode. Setup and change just finish. Non-blocking verify
        // refreshes the last-active time and finishes. Blocking verify, including
        // MODE_VERIFY_FOR_CHANGE, first sends the failed-passcode broadcast.
        LOGGER.debug("handleCancelOrBackPressed - caller = " + caller);
        setResult(RESULT_CANCELED);
        if (mMode == Extra.MODE_VERIFY_NONBLOCKING) {
            PinLockHelper.refreshTimeLastActive(true, true);
        }
        if (mMode == Extra.MODE_SETUP || mMode == Extra.MODE_CHANGE) {
            //back pressed in setup mode
            LOGGER.debug("handleCancelOrBackPressed - MODE_SETUP");
            finish();
        } else {
            if (mMode == Extra.MODE_VERIFY_NONBLOCKING) {
                finishThis();
            } else {
                finishAllLockableActivities();
                finishThis();
            }
        }
    }

    /**
     * When launched from the camera lock, finishAffinity also finishes the activities below this
     * one in the task that share its affinity; otherwise only this one finishes.
     */
    private void finishThis() {
        if (mLaunchedFromCamera) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Clears the static reference only while it still names this instance, so an older instance
     * that finishes later leaves a newer reference in place.
     */
    @Override
    public void finish() {
        if (sCurrentPinLockActivity == this) {
            sCurrentPinLockActivity = null;
        }
        super.finish();
    }


    private BroadcastReceiver mLoginBroadcastReceiver;

    /**
     * in non-blocking verify mode the pin lock is removed; otherwise the locked activities are
     * unlocked and this activity finishes
     */
    private void finishAfterPinVerification()
    {
        // Blocking modes clear the running flag and refresh the last-active time before unlocking
        // the waiting activity list and finishing.
        LOGGER.info("finishAfterPinVerification - called");
        if (mMode == Extra.MODE_VERIFY_NONBLOCKING) {
            unlockPinLockSuccessful(false);
        } else {
            PinLockHelper.setPinLockActivityRunning(false);
            PinLockHelper.refreshTimeLastActive(true);
            PinLockHandler.unlockCurrentActivityList();
            finish();
        }
    }

    /**
     * Does its work on a later pass of mHandler. It clears the persisted pad lock, disables the
     * passcode, returns RESULT_OK with RESULT_PINLOCK_DEACTIVATED set to true, and finishes. With
     * shouldGotoOpenNoteBook it first starts MagicMineActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void unlockPinLockSuccessful(boolean shouldGotoOpenNoteBook)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                PinLockHelper.setLockPinPad(getApplicationContext(), false);
                PinLockHelper.disable(getApplicationContext());
                if (!mIsPaused) {
                    //toast only while visible
                    ToastUtils.show(R.string.passcode_has_been_removed, Toast.LENGTH_SHORT);
                }

                Intent intent = new Intent();
                intent.putExtra(Extra.RESULT_PINLOCK_DEACTIVATED, true);
                setResult(RESULT_OK, intent);
                if (shouldGotoOpenNoteBook) {
                    intent = MagicMineActivity.launchIntent(PinLockActivity.this);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });

    }

    /**
     * Does nothing while paused. A null or empty message, or one equal to the wrong-password
     * string, becomes the wrong-password text plus try again, and the password field is cleared.
     * Other messages are shown as given and the field is kept. The message goes to the title and
     * to the landscape header if present, else to the portrait header. After 2 s both revert to
     * the enter-password prompt, unless the activity is paused by then.
     */
    protected void unlockPinlockFailed(String errorMessage)
    {
        if (mIsPaused) {
            //nothing to show while paused
            return;
        }
        LOGGER.debug("unlockPinlockFailed - error message = " + errorMessage);
        mPassword.requestFocus();
        if (getString(R.string.wrongpass).equals(errorMessage) || TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.wrongpass) + " " + getString(R.string.try_again);
            mPassword.setText("");
        }

        mTitleMsg.setText(errorMessage);
        if (mLockOutLandscapeHeaderTextView != null) {
            mLockOutLandscapeHeaderTextView.setText(errorMessage);
        } else {
            if (mLockOutHeaderTextView != null) {
                mLockOutHeaderTextView.setText(errorMessage);
            }
        }

        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (!mIsPaused) {
                    mTitleMsg.setText(R.string.enter_your_evernote_password);
                    if (mLockOutLandscapeHeaderTextView != null) {
                        mLockOutLandscapeHeaderTextView.setText(R.string.enter_your_evernote_password);
                    } else {
                        if (mLockOutHeaderTextView != null) {
                            mLockOutHeaderTextView.setText(R.string.enter_your_evernote_password);
                        }
                    }
                }
            }
        }, 2000);

    }

    @Override
    public boolean showErrorIfNoNetwork(int msgId)
    {
        return false;
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    public String getGAName()
    {
        return GA_NAME;
    }

    /**
     * Id 905 is the sign-out progress dialog, which cannot be cancelled. Other ids are built by
     * the current fragment when DialogIdHelper matches the id to it; otherwise the result is null.
     */
    @Override
    public Dialog buildDialog(int id)
    {
        if (id == 905) {
            return buildProgressDialog(getString(R.string.signout_resetting), false);
        }

        BaseAuthFragment frag = getCurrentFragment();
        if (frag != null && DialogIdHelper.isSameDialog(id, frag)) {
            Dialog dialog = frag.buildDialog(id);
            if (dialog != null) {
                return dialog;
            }
        }

        return null;
    }

    /**
     * Builds an indeterminate dialog. Cancelling a cancelable one, such as the restored
     * authenticating dialog, reports a failed unlock with the default wrong-password text.
     */
    @Override
    public Dialog buildProgressDialog(String message, boolean cancelable)
    {
        ProgressDialog dialog = new ProgressDialog(PinLockActivity.this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                unlockPinlockFailed(null);

            }
        });
        return dialog;
    }

    @Override
    public boolean launchResetPasswordWebActivity(String entryNameOrEmail, String password, int startActivityForResultCode)
    {
        return false;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment f)
    {
        mFragment = f;
    }

    @Override
    public BaseAuthFragment getCurrentFragment()
    {
        return mFragment;
    }

    @Override
    public boolean showFragment(String fragmentTag)
    {
        return showFragment(fragmentTag, null);
    }

    /**
     * A null tag returns true with nothing shown. While paused, the tag is kept in mFragmentToShow
     * and onResume calls this again. Only PASSWORD_RESET and TWO_FACTOR_FRAGMENT_TAG are known;
     * any other tag returns false. The fragment is shown as a dialog and added to the back stack
     * under its tag, which the listener from init uses to set mFragment.
     */
    @Override
    public boolean showFragment(String fragmentTag, Bundle data)
    {
        if (fragmentTag == null) {
            //nothing to do
            return true;
        }

        if (mIsPaused) {
            //resume state, store the fragment and show it later
            mFragmentToShow = fragmentTag;
            return true;
        }

        // Cleared before showing, so the next onResume does not show it a second time.
        mFragmentToShow = null;

        BaseAuthFragment frag = null;

        if (fragmentTag.equals(PASSWORD_RESET)) {
            frag = new ResetPasswordFragmentFullScreen();
        } else if (fragmentTag.equals(TWO_FACTOR_FRAGMENT_TAG)) {
            frag = new TwoFactorFragment();
        } else {
            return false;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.addToBackStack(fragmentTag);
        frag.setInDialogMode(true);
        frag.show(transaction, fragmentTag);
        return true;
    }

    /**
     * Enqueues a RESET_PASSWORD request and shows dialog 1651, recorded as the current dialog;
     * handleResetPasswordResult removes it when the result broadcast arrives.
     */
    @Override
    public void resetPasswordAction(String entryNameOrEmail, String inputEmail)
    {
        Tracker.trackEvent("internal_android_show", GA_NAME, "/reset_password", 0L);
        Intent intent = new Intent("com.obnevio.scannable.action.RESET_PASSWORD");
        intent.putExtra("username", entryNameOrEmail);
        intent.putExtra("email", inputEmail);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
        EvernoteService.enqueueIntent(intent);
        mCurrentDialog = 1651;
        mShouldShowDialog = true;
        betterShowDialog(mCurrentDialog);
    }

    @Override
    public void exitActivityOnSuccessfulLogin()
    {
        //not needed

    }

    @Override
    public void exitActivity(boolean result)
    {
        //not needed

    }

    /**
     * Logs only when the debug feature flag is on.
     */
    private static void logd(String msg) {
        if (DEBUG) {
            LOGGER.debug(msg);
        }
    }

    @Override
    public void showLoginPage(boolean dismiss, boolean clearSO, boolean googleLogin, boolean facebookLogin,
    						  boolean evernoteBusinessloginExtra)
    {
        //not needed
    }

    @Override
    public void showRegistrationPage(boolean dismiss)
    {
        //not needed
    }

    @Override
    public void showRegisterError(String msg)
    {
        //not needed
    }

    @Override
    public void logoutAction()
    {
        //not needed
    }

    @Override
    public void loginAction(EvernoteSession.LoginParams loginParams)
    {
        //not needed
    }

    @Override
    public void showGenericProgressDialog()
    {
        // Not needed
    }

    @Override
    public void hideGenericProgressDialog()
    {
        // Not needed
    }

    @Override
    public void showMobilePage() {
    }

    @Override
    public void showWechatCreateWithMobilePage() {
    }

    /**
     * Falls back to the passcode-only title and keeps the error in the subtitle. Because
     * mInitialTitleRes changes too, later title resets keep this title. In portrait, or on
     * tablets, the subtitle is shifted down by the title's measured height plus 2 dp, below the
     * title; that height must already be measured.
     */
    private void showFingerprintError(CharSequence error) {
        mInitialTitleRes = R.string.enter_your_passcode;
        mTitleMsg.setText(R.string.enter_your_passcode);
        mSubTitleMsg.setVisibility(View.VISIBLE);
        mSubTitleMsg.setText(error);

        if (!ViewUtils.isLandscape(this) || ScreenUtil.isTablet2()) {
            int height = mTitleMsg.getMeasuredHeight();
            int margin = ViewUtil.dpToPixels(this, 2);
            mSubTitleMsg.setTranslationY(height + margin);
        }

    }

    /**
     * True when the authenticator reports it is not available; init uses it to pick the title and
     * handleKeyEvent to decide whether to reset the fragment's error.
     */
    private boolean shouldHandleFingerprintUi() {
        return !mBiometricsAuthenticator.isAvailable();
    }

    /**
     * Read by canUseFingerprint during init and by the fingerprint paths; onCreate runs the
     * component inject before init.
     */
    @VisibleForTesting
    public BiometricsAuthenticator mBiometricsAuthenticator;

    /**
     * Subscribes to the fragment's events, bound to this activity's lifecycle; does nothing
     * without a fragment. Success acts like a correct passcode. Each error clears the digits.
     * Recoverable errors show their message in the title; others set mFingerprintFailedPermanently
     * and show the stored error. Every error records whether the key was invalidated, removes the
     * fragment when fingerprint is no longer usable, and shakes the row.
     */
    private void setupFingerprint() {
        if (mFingerprintFragment != null) {
            // Only the error subscription is kept, and its state decides whether both
            // subscriptions are made again.
            if (mFingerprintDisposable == null || mFingerprintDisposable.isDisposed()) {
                Observable<BiometricsAuthenticator.AuthenticationEvent> observer =
                        mFingerprintFragment.observeFingerprint().compose(com.evernote.util.rx.RxTransformers.bindToLifecycle(this));

                observer.ofType(BiometricsAuthenticator.AuthenticationSuccessEvent.class)
                        .subscribe(new Consumer<BiometricsAuthenticator.AuthenticationSuccessEvent>() {
                            @Override
                            public void accept(BiometricsAuthenticator.AuthenticationSuccessEvent event) throws Exception {
                                LOGGER.debug("Fingerprint success");
                                setResult(RESULT_OK);
                                PrefKeys.FAILED_PIN_ATTEMPTS.clear();
                                finishAfterPinVerification();
                            }
                        });

                mFingerprintDisposable = observer.ofType(BiometricsAuthenticator.AuthenticationErrorEvent.class)
                        .subscribe(new Consumer<BiometricsAuthenticator.AuthenticationErrorEvent>() {
                            @Override
                            public void accept(BiometricsAuthenticator.AuthenticationErrorEvent error) throws Exception {
                                LOGGER.debug("Fingerprint error " + error);
                                clearPins();
                                if (error.recoverable()) {
                                    mTitleMsg.setText(error.messageId());
                                    mSubTitleMsg.setVisibility(View.INVISIBLE);
                                } else {
                                    mFingerprintFailedPermanently = true;
                                    mFingerPrintError = getString(error.messageId());
                                    showFingerprintError(mFingerPrintError);
                                }
                                mFingerprintKeyPermanentlyInvalided = error.keyPermanentlyInvalidated();
                                removeFingerprintFragmentIfNecessary();
                                playErrorAnimation();
                            }
                        });
            }
        }
    }

    private void removeFingerprintFragmentIfNecessary() {
        // Removed only after a permanent fingerprint failure or a locked pad; a recoverable error
        // keeps the fragment in place.
        if (mFingerprintFragment != null && (mFingerprintFailedPermanently || mIsPinPadLocked)) {
            getSupportFragmentManager().beginTransaction().remove(mFingerprintFragment).commit();
            mFingerprintFragment = null;
        }
    }
}

/*
 * Shows a captcha during account registration and submits the registration with the typed answer.
 * refreshCaptcha asks the activity for registration URLs. handleRegistrationUrlsResult stores the
 * register and captcha URLs and queues a GET_CAPTCHA intent, and handleCaptchaResult shows the
 * returned image. validateAndSubmit checks the answer and the network, shows dialog 1, and queues
 * a REGISTER intent built from the activity's intent extras. On success, handleRegistrationResult
 * logs in with the same username and password. On failure, it fetches a new captcha and either
 * shows the error in dialog 2 or returns to the registration fragment.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.evernote.R;

import logging2.TagLogger;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

public class CaptchaFragment<T extends BetterFragmentActivity & LandingActionHandler & BootstrapInfoProvider>
        extends AuthDialogFragment<T>
        implements CaptchaResultHandler, RegistrationResultHandler, LoginResultHandler {
    protected static final TagLogger logger = TagLogger.forClass(CaptchaFragment.class);

    private EditText captchaInput;
    private String captchaText;
    private Button submitButton;
    private ImageView captchaImage;
    private TextView loadingText;
    private String registerUrl;
    private String captchaUrl;
    private ViewGroup contentView;

    /**
     * captchaUrl must already be set by handleRegistrationUrlsResult; the image comes back through
     * handleCaptchaResult.
     */
    private void requestCaptcha() {
        Intent intent;
        intent = new Intent("com.obnevio.scannable.action.GET_CAPTCHA");
        intent.putExtra("captcha_url", captchaUrl);
        EvernoteService.enqueueIntent(intent);
    }

    /**
     * Two buttons share one listener. The local dialog_submit_button validates and submits. The
     * field submitButton, bound to captcha_submit_button, refreshes the captcha; refreshCaptcha
     * disables it and handleCaptchaResult enables it again.
     */
    private View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.landing_captcha_fragment, container, false);

        Button submitButton = contentView.findViewById(R.id.dialog_submit_button);
        submitButton.setOnClickListener(clickListener);

        captchaImage = contentView.findViewById(R.id.captcha_image);
        captchaInput = contentView.findViewById(R.id.captcha_code_input);
        captchaInput.setOnKeyListener(keyListener);
        captchaInput.requestFocus();

        this.submitButton = contentView.findViewById(R.id.captcha_submit_button);
        this.submitButton.setOnClickListener(clickListener);

        loadingText = contentView.findViewById(R.id.captcha_loading_label);

        // Keyboard focus is forced only on a first creation, not on restore, and any failure is
        // only logged.
        if ((savedInstanceState == null) || (savedInstanceState.isEmpty())) {
            try {
                AppHelper.focusKeyboardDefault(captchaInput);
            } catch (Exception e) {
                logger.error("Utils.setKeyboardFocus() ", e);
            }
        }
        getDialog().setTitle(R.string.captcha_dialog_title);
        return contentView;
    }

    /**
     * Copies the email, username, password and OpenID values from the activity's intent, so the
     * activity must have been started with those extras. The two OpenID booleans default to false,
     * and the current account is attached through the account manager.
     */
    private void submitRegistration() {
        logger.debug("register()");

        Bundle extras;
        Intent intent;
        extras = activity.getIntent().getExtras();

        intent = new Intent("com.obnevio.scannable.action.REGISTER");
        intent.putExtra("register_url", registerUrl);
        intent.putExtra("email", extras.getString("email"));
        intent.putExtra("username", extras.getString("username"));
        intent.putExtra("password", extras.getString("password"));
        intent.putExtra("captcha", captchaText);
        intent.putExtra("EXTRA_OPENID_PAYLOAD", extras.getString("EXTRA_OPENID_PAYLOAD"));
        intent.putExtra("EXTRA_OPENID_SERVICEPROVIDER",
                extras.getString("EXTRA_OPENID_SERVICEPROVIDER"));
        intent.putExtra("EXTRA_OPENID_TERMS", extras.getBoolean("EXTRA_OPENID_TERMS",
                false));
        intent.putExtra("EXTRA_OPENID_REGISTER", extras.getBoolean("EXTRA_OPENID_REGISTER",
                false));
        ServiceLocator.accountManager().putAccountIntentExtra(intent, activity.getAccount());
        EvernoteService.enqueueIntent(intent);
    }

    @Override
    public boolean handleCaptchaResult(final Intent intent) {
        Bundle extras;
        extras = intent.getExtras();

        // Status 1 means success: the bytes under captcha are decoded and shown in place of the
        // loading label, and submitButton is enabled. Any other status copies the error into
        // msDialogMessage and shows dialog 2.
        if (extras.getInt("status", 0) == 1) {
            byte[] imageData = extras.getByteArray("captcha");
            Bitmap captcha = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            captchaImage.setImageBitmap(captcha);
            captchaImage.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);

            submitButton.setEnabled(true);
        } else {
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }
        return false;
    }

    @Override
    public boolean handleLoginResult(final Intent intent) {
        int result = intent.getIntExtra("status", 0);
        String mesg = intent.getStringExtra("error");
        logger.info("handleLoginStatus()::result=" + result + " mesg=" + mesg);
        removeDialog(1);

        if (result != 1) {
            logger.error(mesg);
            activity.showFragment(activity.getLoginTag());
        }
        return false;
    }

    @Override
    public boolean handleRegistrationResult(final Intent intent) {
        final Bundle extras = intent.getExtras();
        final Bundle arguments = activity.getIntent().getExtras();
        final int status = extras.getInt("status", 0);

        // On status 1, the user is logged in with the username and password from the activity's
        // intent extras, and true is returned. Otherwise dialog 1 is dismissed and a new captcha
        // is fetched at once. An error containing the incorrect-captcha text is shown in dialog 2,
        // any other error returns to the registration fragment, and a null error shows nothing
        // more.
        if (status == 1) {
            ToastUtils.show(R.string.registration_success_toast, Toast.LENGTH_LONG);
            // repeat login with newly registered username and password
            EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams().setUsername(arguments.getString("username")).setPassword(arguments.getString("password"));
            activity.loginAction(loginParams);
            return true;
        } else {
            removeDialog(1);

            refreshCaptcha();
            String mesg = extras.getString("error");
            if (mesg != null) {
                if (mesg.contains(activity.getString(R.string.captcha_incorrect_error))) {
                    activity.msDialogMessage = mesg;
                    showDialog(2);
                } else {
                    ((LandingActivity) activity).showFragment(activity.getRegistrationTag());
                }
            }
            return false;
        }
    }

    @Override
    public boolean handleRegistrationUrlsResult(final Intent intent) {
        Bundle extras;
        extras = intent.getExtras();

        // On status 1, stores both URLs and requests the captcha image right away. Otherwise the
        // error goes to dialog 2 and no captcha is requested.
        if (extras.getInt("status", 0) == 1) {
            registerUrl = extras.getString("register_url");
            captchaUrl = extras.getString("captcha_url");
            requestCaptcha();
            return true;
        } else {
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
            return false;
        }
    }

    /**
     * Puts the screen back into its loading state: it hides the image, shows the label, clears the
     * answer and disables submitButton. It then asks the activity for fresh registration URLs,
     * which come back through handleRegistrationUrlsResult.
     */
    public void refreshCaptcha() {
        captchaImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        captchaInput.setText("");

        submitButton.setEnabled(false);
        activity.requestRegistrationUrls();
    }

    protected void validateAndSubmit() {
        // Trimmed first, so input of only spaces counts as blank. The value is kept in a field
        // because submitRegistration reads it from there.
        captchaText = captchaInput.getText().toString().trim();

        // Blank input or an unreachable network sets msDialogMessage, shows dialog 2 and submits
        // nothing.
        if (TextUtils.isEmpty(captchaText)) {
            activity.msDialogMessage = activity.getString(R.string.blank_captcha);
            showDialog(2);
            return;
        }

        if (AppHelper.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.error_network_unavailable);
            showDialog(2);
            return;
        }

        showDialog(1);
        submitRegistration();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the activity's current fragment, undoing the registration made in onResume.
        activity.setCurrentFragment(null);
        logger.info("onDestroy()");
    }

    @Override
    public void onPause() {
        try {
            AppHelper.cancelPendingFocus(captchaInput);
        } catch (Exception e) {
            logger.error("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setCurrentFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getDialogId() {
        return 1125;
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter submits only on key down, so one press submits once. It is consumed on key up
            // as well, so the EditText never handles it.
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    validateAndSubmit();
                }
                return true;
            }

            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Branches on the clicked view's id: markup_discard_button returns to the registration
            // fragment, dialog_submit_button validates and submits, and captcha_submit_button
            // loads a new captcha.
            switch (v.getId()) {
                case R.id.markup_discard_button:
                    activity.showFragment(activity.getRegistrationTag());
                    break;
                case R.id.dialog_submit_button:
                    validateAndSubmit();
                    break;
                case R.id.captcha_submit_button:
                    refreshCaptcha();
                    break;
            }
        }
    };
}

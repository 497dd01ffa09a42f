/*
 * Collects the account name that starts the expunge flow and hands it to an IdentityCheckPresenter
 * created in onCreateView. Tapping confirm calls presenter.verify, and the presenter reads the
 * typed name through getIdentity. It answers through onIdentityVerified, which opens the password
 * step, or through showMessage, which shows dialog 5 and puts focus back on the input. A focus
 * listener recolors the underline, and the keyboard's Enter or Done key is routed to submitForm.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.VerifyPasswordActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;

import api.auth.ExpungeUserParam;

import app.expunge.IdentityCheckPresenter;

import contract.AccountVerifyPresenter;
import contract.IdentityCheckView;

/**
 * Account-name step of the expunge flow. It implements IdentityCheckView, so the presenter can
 * pull the typed name through getIdentity and answer through onIdentityVerified or
 * showMessage.
 */
public class VerifyAccountFragment extends EvernoteFragment implements IdentityCheckView {

    /**
     * Underline under the account field; the listeners check it for null because findViewById
     * returns null when the layout lacks the view.
     */
    private View underline;
    private AggressiveAutoCompleteTextView accountInput;
    private TextView confirmButton;
    /**
     * Created in onCreateView; onClick depends on it, so clicks can only be handled once the view
     * exists.
     */
    private AccountVerifyPresenter presenter;

    private void setupListeners() {
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (underline != null) {
                    // The underline is cerulean while the field has focus and alto otherwise.
                    int color = hasFocus ? R.color.color_cerulean : R.color.color_alto;
                    underline.setBackgroundColor(ContextCompat.getColor(mActivity, color));
                }
            }
        });

        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A hardware key-down counts if it is Enter, or if the action id is Done; key-up
                // events never set handled.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)) {
                    handled = true;
                }

                // Soft keyboards may report Done with a null event, so that case is accepted
                // separately. Any other event returns false and is left to default handling.
                if (handled || (event == null && actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitForm();
                    return true;
                }

                return false;
            }
        });
    }

    private void submitForm() {

    }

    private void initView(View view) {
        accountInput = view.findViewById(R.id.et_account);
        underline = view.findViewById(R.id.view_underline);
        confirmButton = view.findViewById(R.id.tv_confirm);
        // The fragment itself is the click listener; onClick below dispatches on the view id.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onIdentityVerified(String userName, ExpungeUserParam expungeUserParam) {
        // Forwards the name and parameter that the presenter confirmed, so the password step
        // receives both as intent extras.
        startActivity(VerifyPasswordActivity.createIntent(getContext(), userName, expungeUserParam));
    }

    @Override
    public Dialog buildDialog(final int dialogId, int strId) {
        // Only dialog 5 is built here; any other id goes to the base class. A strId of zero or
        // less falls back to expunge_verify_error, so showMessage(0, 5) still shows a message.
        if (dialogId == 5) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.communication_error)
                    .setMessage(strId > 0 ? strId : R.string.expunge_verify_error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK removes the dialog under the same id it was shown with.
                            betterRemoveDialog(dialogId);
                        }
                    })
                    .create();
        }
        return super.buildDialog(dialogId, strId);
    }

    @Override
    public String getIdentity() {
        // Returns an empty string, never null, both before the view exists and when the field is
        // empty, so the presenter always receives a String.
        if (accountInput != null && !TextUtils.isEmpty(accountInput.getText())) {
            return accountInput.getText().toString();
        }
        return "";
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.verify_account_title);
    }

    @Override
    public void showMessage(@StringRes int resId, int dialogId) {
        betterShowDialog(dialogId, resId);
        if (accountInput != null) {
            // Focus goes back to the field so the user can correct the name after reading the
            // error.
            accountInput.requestFocus();
        }
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_confirm) {
            presenter.verify();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_account, container, false);
        // A new presenter is bound to this view each time the view is created.
        presenter = new IdentityCheckPresenter(getContext(), this);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        initView(view);
        // Must run after initView, because it dereferences accountInput.
        setupListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is put on the account field on every resume, including when returning from the
        // password step.
        if (accountInput != null) {
            accountInput.requestFocus();
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}

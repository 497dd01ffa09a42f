/*
 * Base screen for binding or unbinding a Wechat account, with subclasses providing the initial
 * bound state, the bind button and where the nickname is shown. onCreate registers a private
 * receiver for the code broadcast and a click handler: when unbound, a click shows progress and
 * lets the presenter request a code; the broadcast then triggers verifyWechatCode,
 * bindWechatWithCallback and finally refreshBindingStatus. When bound, a click opens confirmation
 * dialog 9, whose positive button unbinds and refreshes. refreshBindingStatus queries the server
 * on an IO thread and updates bound and the nickname on the main thread. Dialogs are built by
 * numeric id in onCreateDialog, with id 8 as the shared progress dialog behind showProgress and
 * hideProgress.
 */
package com.obnevio.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.obnevio.login.LoginHelper;
import com.obnevio.scannable.wxapi.JsCallback;
import com.obnevio.scannable.wxapi.JsonResultCallback;
import com.obnevio.scannable.wxapi.PresenterView;
import com.obnevio.scannable.wxapi.ProgressHost;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

public abstract class WechatBindingBaseActivity extends EvernoteFragmentActivity implements ProgressHost {

    /**
     * Holds the last progress dialog built for id 8.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private WechatBindingReceiver receiver;
    /**
     * Starts from isWechatBound and is then set by each status response; decides whether a click
     * binds or offers to unbind.
     */
    protected boolean bound;
    private View.OnClickListener bindClickListener;

    protected abstract boolean isWechatBound();

    protected abstract void showNickname(String nickname);

    /**
     * May return null, in which case no click handler is attached; it is called twice below, so it
     * should return the same view each time.
     */
    protected abstract View getBindButton();

    private void handleStatusResponse(JSONObject response) {
        // Code 200 means bound; a missing code reads as 0 and counts as not bound.
        bound = response.optInt("code") == 200;
        if (bound) {
            // The nickname comes from content.nickname, or an empty string if content or the key
            // is absent, e.g. {"code":200,"content":{"nickname":"A"}} shows "A".
            JSONObject content = response.optJSONObject("content");
            String nickName = "";
            if (content != null && content.has("nickname")) {
                nickName = content.optString("nickname");
            }
            showNickname(nickName);
        } else {
            showNickname(getString(R.string.not_bound));
        }
        // Each status response closes the progress dialog, also when a hideProgress call has
        // already run.
        removeDialog(8);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Refreshes WalletManager's account info as the screen goes away, after the binding may
        // have changed.
        WalletManager.getInstance().fetchAccountInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new WechatBindingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnevio.scannable.action.ACTION_AFTER_GET_WECHAT_CODE");
        // The action and RECEIVER_NOT_EXPORTED limit the receiver to this app's own code
        // broadcasts.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        bound = isWechatBound();
        bindClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bound) {
                    // Already bound: ask whether to remove the binding.
                    showDialog(9);
                } else {
                    if (AppHelper.isNetworkUnreachable(WechatBindingBaseActivity.this)) {
                        // Offline: dialog 13 shows whatever msDialogMessage holds when it is
                        // built.
                        showDialog(13);
                    } else {
                        // Progress stays up until a receiver callback, a bind result or a status
                        // refresh hides it.
                        showProgress();
                        WalletManager.getInstance().getAccountInfo();
                        Tracker.trackEvent("security_set", "wechat_account", "click");
                        // The code from this request comes back as the broadcast handled by
                        // WechatBindingReceiver, not through this presenter.
                        final WechatLoginPresenter presenter = new WechatLoginPresenter(null);
                        presenter.checkWechatAndRequest(new PresenterView() {
                            @Override
                            public ProgressHost getProgressView() {
                                return WechatBindingBaseActivity.this;
                            }

                            @Override
                            public void showMessage(String message) {
                                // A message from the presenter opens WechatQrcodeActivity with
                                // that text.
                                WechatQrcodeActivity.start(WechatBindingBaseActivity.this, message, false);
                            }

                            @Override
                            public void refreshView() {

                            }
                        });
                    }
                }
            }
        };
        if (getBindButton() != null) {
            getBindButton().setOnClickListener(bindClickListener);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Dialogs shown through showDialog are cached by id, so the handlers call removeDialog
        // instead of only dismissing; that discards the cache and makes the next showDialog build
        // the dialog again with the current msDialogMessage.
        switch (id) {
            case 3: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.authenticating));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                return dialog;
            }
            // Kept in the public field; it cannot be canceled by back or outside touches, so only
            // hideProgress or a status response closes it.
            case 8: {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;
            }
            // The message is msDialogMessage as it stands when the dialog is built; OK and cancel
            // both discard the dialog and clear the message for the next error.
            case 4: {
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.settings_error_dialog_title)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            }
            case 5: {
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.set_password_required_title)
                        .setMessage(R.string.set_password_notify)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(5);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(5);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            }
            // Without a cancel listener, dismissing with back leaves this dialog cached and it is
            // reused the next time.
            case 10: {
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error_dialog_generic_title)
                        .setMessage(R.string.need_set_password)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(10);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            }
            case 11: {
                // Tracking runs when the dialog is built, so it fires on first display and again
                // only after removeDialog(11).
                Tracker.trackEvent("account_login", "show_wechat_login_dialog", "account_used");
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error_dialog_generic_title)
                        .setMessage(R.string.wechat_exist)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(11);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            }
            case 12: {
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error_dialog_generic_title)
                        .setMessage(R.string.wechat_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // id is the final parameter, which is 12 on this branch.
                                removeDialog(id);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            }
            case 13: {
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.account_action_error_title)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(13);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(13);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            }
            case 9: {
                // Built on a night-themed context, unlike the other dialogs.
                ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.Night_Theme_AlertDialog);
                return new AlertDialog.Builder(theme)
                        .setTitle(R.string.wallet_tip)
                        .setMessage(R.string.wallet_switch_dialog)
                        .setPositiveButton(R.string.wallet_remove_wechat_binding, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WechatLoginPresenter presenter = new WechatLoginPresenter(null);
                                // Unbinds with the current auth token; the result decides between
                                // an alert and a status refresh.
                                presenter.unbindWechatWithCallback(getAccount().getAccountInfo().getAuthToken(), new JsonResultCallback() {
                                    @Override
                                    public void onResult(JSONObject json) {
                                        // Code 412 hides progress and shows the alert without
                                        // refreshing, so bound and the nickname keep their old
                                        // values.
                                        if (json.optInt("code") == 412) {
                                            hideProgress();
                                            LoginHelper.showSimpleAlert(WechatBindingBaseActivity.this);
                                        } else {
                                            // refreshBindingStatus is asynchronous, so the
                                            // following hideProgress runs before the new status
                                            // arrives.
                                            refreshBindingStatus();
                                            hideProgress();
                                        }
                                    }
                                });
                                msDialogMessage = null;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel discards the cached confirmation and closes any progress
                                // left from the click.
                                removeDialog(9);
                                msDialogMessage = null;
                                hideProgress();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back only hides progress; the confirmation stays cached for the
                                // next click.
                                hideProgress();
                            }
                        })
                        .create();
            }
            case 14:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error_dialog_generic_title)
                        .setMessage(R.string.try_native_logged)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(14);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(14);
                                msDialogMessage = null;
                            }
                        })
                        .create();
        }
        // Unknown ids fall through to the base activity.
        return super.onCreateDialog(id);
    }

    public void verifyWechatAccount(final WechatLoginPresenter presenter) {
        // Reads the token before showing progress; a missing account throws here.
        String token = getAccount().getAccountInfo().getAuthToken();
        showProgress();
        presenter.bindWechatWithCallback(token, new JsonResultCallback() {
            @Override
            public void onResult(JSONObject json) {
                hideProgress();
                int code = json.optInt("code");
                // Among non-200 codes only 423 gets a message (dialog 11); other codes fail
                // silently.
                if (code != 200) {
                    if (code == 423) {
                        showDialog(11);
                    }
                }
                // Runs for every result, so the displayed state follows the server whether binding
                // worked or not.
                refreshBindingStatus();
            }
        });
    }

    public void showProgress() {
        showDialog(8);
    }

    @Override
    public void hideProgress() {
        removeDialog(8);
    }

    /**
     * Status is fetched on an IO thread and handled on the main thread, because
     * handleStatusResponse updates views and dialogs.
     */
    protected void refreshBindingStatus() {
        String token = getAccount().getAccountInfo().getAuthToken();
        try {
            WechatLoginPresenter.checkBindStatus(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject response) throws Exception {
                            handleStatusResponse(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On a stream error, bound and the nickname keep their old values;
                            // only progress is closed.
                            throwable.printStackTrace();
                            hideProgress();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner, non-static class so its callbacks can show dialogs and call verifyWechatAccount on
     * the enclosing activity.
     */
    public class WechatBindingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The code arrives in the WECHAT_CODE extra and is null if the broadcast lacks it.
            String code = intent.getStringExtra("WECHAT_CODE");
            final WechatLoginPresenter presenter = new WechatLoginPresenter(null);
            presenter.verifyWechatCode(new JsCallback() {
                @Override
                public void handleJson(JSONObject json) {
                    // A JSON result at this stage ends the flow with dialog 10 instead of binding.
                    showDialog(10);
                    hideProgress();
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "wechat_used");
                }

                @Override
                public void finishPage() {
                    // Success continues to binding with the same presenter instance that verified
                    // the code.
                    verifyWechatAccount(presenter);
                }

                @Override
                public void onError(String errorMsg) {
                    // Errors show dialog 12; errorMsg itself is not displayed.
                    showDialog(12);
                    hideProgress();
                }

                @Override
                public Context getContext() {
                    return WechatBindingBaseActivity.this;
                }
            }, code);
        }
    }
}

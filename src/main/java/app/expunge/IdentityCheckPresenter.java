/*
 * Checks a user-entered identity before an account-expunge step. verify() stops when the network
 * is unreachable or the identity fails local username validation. Otherwise verifyIdentity() gets
 * a bootstrap result and asks it whether the identity exists. The returned LoginInfo becomes
 * either a view callback carrying an ExpungeUserParam or a string resource shown through the view.
 * Requests run on the io scheduler, and every view call happens on the Android main thread.
 */
package app.expunge;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;

import api.auth.ExpungeUserParam;
import api.auth.IdentityStatus;
import api.auth.LoginIdentityInfo;
import api.auth.LoginInfo;
import com.evernote.R;

import kotlin.Pair;

import io.reactivex.SingleSource;
import io.reactivex.Single;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import contract.AccountVerifyPresenter;
import contract.IdentityCheckView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class IdentityCheckPresenter implements AccountVerifyPresenter {
    private Context context;
    private IdentityCheckView view;

    public IdentityCheckPresenter(Context context, IdentityCheckView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Reuses the bootstrap result already held by BootstrapManager when there is one, so no
     * request is made. Otherwise it fetches the result on the io scheduler. A pair whose first
     * element is null becomes a NullPointerException error, which reaches the error consumer in
     * verifyIdentity and shows the generic message.
     */
    private Single<BootstrapSession.BootstrapResult> getAccount() {
        BootstrapSession.BootstrapResult cache = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        return cache != null ? Single.just(cache) : EvernoteService.getBootstrapInfo2(Evernote.getAppContext(), null, null).subscribeOn(Schedulers.io())
                .flatMapSingle(new Function<Pair<BootstrapSession.BootstrapResult, Intent>, SingleSource<? extends BootstrapSession.BootstrapResult>>() {
                    @Override
                    public SingleSource<? extends BootstrapSession.BootstrapResult> apply(final Pair<BootstrapSession.BootstrapResult, Intent> pair)
                            throws Exception {
                        BootstrapSession.BootstrapResult info = pair.getFirst();
                        if (info != null) {
                            return Single.just(info);
                        }
                        return Single.error(new NullPointerException());
                    }
                });
    }

    /**
     * Chains the account lookup into checkEmailExists for the given identity. A failure in either
     * step, including a missing bootstrap result, lands in the single error consumer.
     */
    private void verifyIdentity(final String identity) {
        getAccount().flatMap(new Function<BootstrapSession.BootstrapResult, SingleSource<LoginInfo>>() {
            @Override
            public SingleSource<LoginInfo> apply(BootstrapSession.BootstrapResult public_bootstrapInfo) throws Exception {
                return public_bootstrapInfo.checkEmailExists(identity);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LoginInfo>() {
            @Override
            public void accept(LoginInfo loginInfo) throws Exception {
                // Zero means no message. Each error case assigns a string resource; the success
                // path hands off to the view and leaves err at zero, so nothing is shown.
                int err = 0;
                switch (loginInfo.getLoginStatus()) {
                    case INVALID_FORMAT:
                        // A malformed identity whose record is marked VIRTUAL_PHONE gets the
                        // phone-specific message. The chained null checks send any missing piece
                        // to the general invalid-format message.
                        if (loginInfo.getIdentityInfo() != null
                                && loginInfo.getIdentityInfo().getIdentity() != null
                                && loginInfo.getIdentityInfo().getIdentity().getStatus()
                                    == IdentityStatus.VIRTUAL_PHONE) {
                            err = R.string.phone_number_invalid_error;
                        } else {
                            err = R.string.identity_check_invalid_format;
                        }
                        break;
                    // PASSWORD is the only status that continues. The identity's content and the
                    // enum name of its type are copied into a new ExpungeUserParam, which is
                    // passed to the view with the original input string.
                    case PASSWORD:
                        LoginIdentityInfo identityInfo = loginInfo.getIdentityInfo();
                        // Missing identity details on a PASSWORD answer are reported as invalid
                        // input, not as a failed check.
                        if (identityInfo != null && identityInfo.getIdentity() != null) {
                            final ExpungeUserParam otpRequest = new ExpungeUserParam();
                            otpRequest.setIdentity(identityInfo.getIdentity().getContent());
                            otpRequest.setIdentityType(identityInfo.getIdentity().getType().name());
                            view.onIdentityVerified(identity, otpRequest);
                        } else {
                            err = R.string.identity_invalid_input_error;
                        }
                        break;
                    // Every other login status, including any not listed here, is reported as a
                    // failed check.
                    default:
                        err = R.string.identity_check_failed_message;
                        break;
                }
                if (err != 0) {
                    view.showMessage(err, 5);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Covers request failures and the NullPointerException raised when no bootstrap
                // result is available.
                view.showMessage(R.string.expunge_generic_error_message, 5);
            }
        });
    }

    @Override
    public void verify() {
        // Checked first, so no validation message appears while offline.
        if (AppHelper.isNetworkUnreachable(context)) {
            view.showMessage(R.string.error_network_unavailable, 5);
            return;
        }

        // The flag stays 0 for every validation result except VALID, so the switch works as an
        // equality test. For example, an INVALID_EMAIL result leaves it at 0 and shows the
        // invalid-input message.
        int valid = 0;

        String identity = view.getIdentity();

        switch (AppHelper.validateUsername(identity)) {
            case VALID: {
                valid = 1;
                break;
            }
        }

        if (valid == 0) {
            view.showMessage(R.string.identity_invalid_input_error, 5);
            return;
        }

        this.verifyIdentity(identity);
    }
}

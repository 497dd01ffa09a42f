package auth2;

import com.evernote.client.BootstrapSession;
import com.evernote.ui.helper.BootstrapManager;

import api.auth.AuthErrorCode;
import api.auth.LoginInfo;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class IdentityLookup {


    /**
     * Looks up the login info for an identity string.  Result is passed to callback; a lookup that
     * cannot run or fails gives the status UNKNOWN.
     * Dependent on BootstrapClient API
     *
     * @param identity identity to look up
     * @param callback callback for result
     */
    public void lookupIdentity(String identity, final LoginStatusCallback callback) {

        BootstrapSession.BootstrapResult bootstrapResponse = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (bootstrapResponse != null) {
            bootstrapResponse.checkEmailExists(identity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<LoginInfo>() {

                        @Override
                        public void accept(LoginInfo loginInfo) throws Exception {
                            callback.onResult(loginInfo);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {

                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            callback.onResult(new LoginInfo(AuthErrorCode.UNKNOWN, null, null));
                        }
                    });
        } else {
            callback.onResult(new LoginInfo(AuthErrorCode.UNKNOWN, null, null));
        }

    }
}

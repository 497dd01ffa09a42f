package app.expunge;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import account3.User;
import com.evernote.R;
import logging2.TagLogger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import thirdparty.ThirdPartyPresenter;
import thirdparty.ThirdPartyView;

/**
 * Loads the user shown on the account-deletion screen and deletes the account. Both calls go to
 * the user store of the current account.
 */
public class ExpungeUserPresenter implements ThirdPartyPresenter {
    protected static final TagLogger LOG = TagLogger.forClass(ExpungeUserPresenter.class);

    private Context context;

    private ThirdPartyView view;

    public ExpungeUserPresenter(Context context, ThirdPartyView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The user is read from the server; the id is only logged. On failure the view keeps its
     * "not available" texts.
     */
    @Override
    public void requestUserInfo(int userId) {
        final Account2 account = ServiceLocator.accountManager().getCurrentAccount();
        Single.create(new SingleOnSubscribe<User>() {
            @Override
            public void subscribe(SingleEmitter<User> emitter) throws Exception {
                emitter.onSuccess(account.getSessionClient().getUserStoreClient().getUser(account.getAuthToken()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<User>() {
            @Override
            public void accept(User user) throws Exception {
                view.setNickName(user.getName());
                view.setUserName(user.getUsername());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LOG.error("requestUserInfo - failed for user " + userId, throwable);
                view.setNickName(null);
                view.setUserName(null);
            }
        });
    }

    /**
     * A true answer shows the deleted message in the dialog that logs out on dismiss (7); false or
     * an error shows the failure in the plain dialog (8).
     */
    @Override
    public void expungeUser() {
        try {
            final Account2 account = ServiceLocator.accountManager().getCurrentAccount();
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    emitter.onSuccess(account.getSessionClient().getUserStoreClient().expungeUser(account.getAuthToken(), view.getExpungeParam()));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Boolean.FALSE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(final Boolean result) throws Exception {
                    view.showDialogWithMessage(result ? R.string.expunge_success_message : R.string.expunge_failed_message, result ? 7 : 8);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while setting up the call show the generic error message.
            view.showDialogWithMessage(R.string.expunge_generic_error_message, 8);
        }
    }
}

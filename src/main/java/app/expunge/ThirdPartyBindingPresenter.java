/*
 * Shows and removes third-party account bindings for the current account. loadBindings() fills
 * each of two platform slots from a nickname cached in the account's sync helper. When no nickname
 * is cached, it asks the server for the bind status and caches any nickname returned.
 * storeNickname() is the one place that updates the view and, when asked, the cache. unbind() asks
 * the user store to remove the binding for the platform the view names and reports success or
 * failure.
 */
package app.expunge;

import android.content.Context;
import android.text.TextUtils;
import com.evernote.R;

import com.evernote.client.Account2;
import com.evernote.ui.expungeuser.model.ThirdPartyStatusResponse;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

import logging2.TagLogger;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Single;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

import contract.ThirdPartyPresenter;
import contract.ThirdPartyView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ThirdPartyBindingPresenter implements ThirdPartyPresenter {
    protected static final TagLogger LOG = TagLogger.forClass(ThirdPartyBindingPresenter.class);

    private Context context;

    private ThirdPartyView view;

    /**
     * Read once at construction and used for loading and caching nicknames; unbind reads the
     * current account again.
     */
    private Account2 account;

    private Gson gson;

    public ThirdPartyBindingPresenter(Context context, ThirdPartyView view) {
        account = ServiceLocator.accountManager().getCurrentAccount();
        this.context = context;
        this.view = view;
        this.gson = new Gson();
    }

    private void storeNicknameLocally(String nickname, String platform) {
        storeNickname(nickname, platform, false);
    }

    /**
     * Any platform other than "apple" goes to the second slot, so the "weixin" string and any
     * unknown value both reach showWeixinNickname and the wechat value. writeStore is false for
     * cached or failed values, so only a fresh server nickname is written back.
     */
    private void storeNickname(String nickName, String platform, boolean writeStore) {
        if (TextUtils.equals(platform, "apple")) {
            view.showAppleNickname(nickName);
            if (writeStore) {
                account.getSyncHelper().userAppleidNickname.setValue(nickName);
            }
        } else {
            view.showWeixinNickname(nickName);
            if (writeStore) {
                account.getSyncHelper().userWechatNickname.setValue(nickName);
            }
        }
    }

    private void fetchThirdPartyStatus(String deviceId, final String platform) {
        try {
            // Request errors become an empty JSONObject, so the consumer runs anyway and falls
            // back to a null nickname.
            WechatLoginPresenter.checkBindStatusWithPlatform(deviceId, platform).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(new JSONObject())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            ThirdPartyStatusResponse response = null;
                            if (jsonObject != null) {
                                LOG.debug("thirdPartyInfoFromServer platform:" + platform + " ,jsonObject: " + jsonObject);
                                response = gson.fromJson(jsonObject.toString(), ThirdPartyStatusResponse.class);
                            }
                            LOG.debug("thirdPartyInfoFromServer response:" + response);
                            // A response counts only if it has code 200, non-null content and a
                            // non-empty nickName. Anything else, such as a 404 or an empty
                            // nickName, shows null for that platform and leaves the cache
                            // unchanged.
                            if (response == null || response.code != 200 || response.content == null || TextUtils.isEmpty(response.content.nickName)) {
                                storeNickname(null, platform, false);
                            } else {
                                storeNickname(response.content.nickName, platform, true);
                            }
                        }
                    });
        } catch (Exception ex) {
            // Reached only by exceptions thrown while the request chain is built; errors emitted
            // later are handled by the fallback above.
            LOG.debug("thirdPartyInfoFromServer exception:" + ex);
            ex.printStackTrace();
            storeNickname(null, platform, false);
        }
    }

    @Override
    public void loadBindings(String deviceId) {
        // An empty cached value triggers a server fetch. The two platforms are handled
        // independently, so one can come from the cache while the other is fetched.
        String weixinNickname = account.getSyncHelper().userWechatNickname.getValue();
        if (!TextUtils.isEmpty(weixinNickname)) {
            storeNicknameLocally(weixinNickname, "weixin");
        } else {
            fetchThirdPartyStatus(deviceId, "weixin");
        }

        String appleNickname = account.getSyncHelper().userAppleidNickname.getValue();
        if (!TextUtils.isEmpty(appleNickname)) {
            storeNicknameLocally(appleNickname, "apple");
        } else {
            fetchThirdPartyStatus(deviceId, "apple");
        }
    }

    @Override
    public void unbind() {
        try {
            final Account2 account = ServiceLocator.accountManager().getCurrentAccount();
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    // The platform is read from the view on the io thread when the request runs.
                    emitter.onSuccess(account.getSessionClient().getUserStoreClient().unbindThirdParty(account.getAuthToken(), view.getUnbindPlatform()));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Boolean.FALSE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(final Boolean result) throws Exception {
                    // A failed request becomes false through onErrorReturnItem, so it shows the
                    // same failure message as a server answer of false.
                    view.showMessage(result ? R.string.expunge_success_message : R.string.expunge_failed_message, result ? 7 : 8);
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while the chain is built synchronously.
            view.showMessage(R.string.expunge_generic_error_message, 8);
        }
    }
}

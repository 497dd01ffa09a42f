package com.obnevio.scannable.share

import android.text.TextUtils
import com.evernote.android.multishotcamera.magic.BindingMobileCallback
import com.evernote.util.ServiceLocator
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Asks the server whether the current account has a mobile number bound. The stored number may
 * be stale (bound on another device or on the web), so the user is fetched again: refreshing the
 * session's user stores its login channels, and with them the bound number, in the account info.
 */
class MobileBindingChecker {

    /**
     * The callback runs on the main thread: onSuccess(true) when a number is bound,
     * onSuccess(false) when none is, onError() when the server could not be asked.
     */
    fun checkBindingMobile(callback: BindingMobileCallback) {
        Single.fromCallable {
            val account = ServiceLocator.accountManager().currentAccount
            account.getSessionClient().refreshUser()
            !TextUtils.isEmpty(account.getAccountInfo().userMobile)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bound -> callback.onSuccess(bound) }, { callback.onError() })
    }
}

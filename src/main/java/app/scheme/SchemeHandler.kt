/*
 * Recognises deep-link URLs and routes them after relaunching the app's launcher activity. The
 * isSupport methods classify a URL by prefix, and the start methods set
 * LaunchState.relaunchedFromDeeplink, start the launch intent, then defer the real work by 500 ms,
 * 800 ms or one second so the launched UI can come up. Profile-join links open a dialog, space
 * join or apply links pass guid, timestamp, key and channel to VelviTraMemberHelper, XG push links
 * go to PushClickHandler, and other links show an informational dialog.
 */
package app.scheme

import android.app.AlertDialog
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.RequiresApi
import app.garnerel.VelviTraMemberHelper
import app.logging.LogForest
import app.push.PushClickHandler
import com.evernote.Evernote
import com.evernote.R
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.profile.dialog.ProfileJoinDialog
import startup.LaunchState
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.Observer
import com.evernote.android.arch.rx.scheduler.Schedulers as SchedulerProvider

open class SchemeHandler {
    fun isSupportScheme(schemeUrl: String): Boolean {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "isSupport schemeUrl is: $schemeUrl")
        }
        if (TextUtils.isEmpty(schemeUrl)) return false

        val supported = schemeUrl.startsWith("nbapp://profile/joinGroup") || schemeUrl.startsWith("noteapp://velvitra/join") || schemeUrl.startsWith("noteapp://velvitra/apply")
        // A non-premium account gets a toast and false for a matching prefix; other links and
        // empty input return false without a toast.
        if (supported && !ServiceLocator.accountManager().activeOrDefault.accountInfo.isPremium) {
            ToastUtils.showLong(R.string.pay_to_try)
            return false
        }
        return supported
    }

    /**
     * Only the notify_detail prefix counts, with no account or premium check.
     */
    fun isSupportXgScheme(schemeUrl: String): Boolean {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "isSupportXG schemeUrl: $schemeUrl")
        }
        if (TextUtils.isEmpty(schemeUrl)) return false

        if (schemeUrl.startsWith("xg_scanner://com.xg.push/notify_detail")) {
            return true
        }
        return false
    }

    /**
     * 启动deepLink
     */
    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun startScheme(schemeUrl: String) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "startScheme schemeUrl is: $schemeUrl")
        }
        // Set before the relaunch so startup code can see the app was opened from a link.
        LaunchState.relaunchedFromDeeplink = true
        Evernote.getAppContext().startActivity(
            Evernote.getAppContext().packageManager.getLaunchIntentForPackage(
                Evernote.getAppContext().packageName
            )
        )
        if (schemeUrl.startsWith("nbapp://profile/joinGroup")) {
            if (!ServiceLocator.accountManager().hasActiveAccount()) return
            // Uses the main looper, so this path works from any thread.
            Handler(Looper.getMainLooper()).postDelayed(
                { openProfileJoin(schemeUrl) },
                500
            )
        } else if (schemeUrl.startsWith("noteapp://velvitra/join") || schemeUrl.startsWith(
                "noteapp://velvitra/apply"
            )
        ) {
            // The timer emits once and then completes, and only SpaceJoinObserver.onComplete acts
            // on that.
            Observable.timer(1, TimeUnit.SECONDS).subscribeOn(SchedulerProvider.defaultScheduler())
                .observeOn(SchedulerProvider.defaultScheduler())
                .subscribe(SpaceJoinObserver(schemeUrl))
        } else {
            try {
                if (!ServiceLocator.accountManager().hasActiveAccount()) return
                // Handler() binds to the calling thread's looper and throws when that thread has
                // none, and the catch below then logs the exception.
                Handler().postDelayed({ showSchemeDialog() }, 500)
            } catch (e: Exception) {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, e.toString())
                }
            }
        }
    }

    /**
     * 启动XGdeepLink
     */
    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun startXgScheme(schemeUri: Uri) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "startXGScheme schemeUri: $schemeUri")
        }
        val schemeUrl = schemeUri.toString()
        if (schemeUrl.startsWith("xg_scanner://com.xg.push/notify_detail")) {
            LaunchState.relaunchedFromDeeplink = true
            Evernote.getAppContext().startActivity(
                Evernote.getAppContext().packageManager.getLaunchIntentForPackage(
                    Evernote.getAppContext().packageName
                )
            )

            // This Handler sits outside any try, so calling from a thread without a looper throws
            // to the caller.
            Handler().postDelayed({ openXgScheme(schemeUri) }, 800)
        }
    }

    /**
     * 启动deepLink
     */
    private fun openProfileJoin(schemeUrl: String) {
        ProfileJoinDialog.launch(schemeUrl)
        Evernote.onDeepLink(ServiceLocator.accountManager().activeOrDefault)
    }

    private fun showSchemeDialog() {
        // The dialog uses the activity reported by the visibility service as its context, cannot
        // be cancelled, and only closes via OK.
        val builder = AlertDialog.Builder(ServiceLocator.visibility().activity)
            .setPositiveButton(R.string.scheme_dialog_ok) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .setMessage(R.string.scheme_dialog_content)
        val d = builder.create()
        d.show()
    }

    private fun openXgScheme(schemeUri: Uri) {
        PushClickHandler.handleClickUri(schemeUri)
        Evernote.onDeepLink(ServiceLocator.accountManager().activeOrDefault)
    }

    /**
     * Does its work on completion, ignoring the emitted value and dropping errors.
     */
    private class SpaceJoinObserver(private val schemeUrl: String) : Observer<Any> {

        override fun onComplete() {
            // The account is checked when the timer ends, so a login during the one-second wait
            // still counts.
            if (!ServiceLocator.accountManager().hasActiveAccount()) {
                ToastUtils.showLong(R.string.velvitra_please_login_first)
                return
            }
            Evernote.onDeepLink(ServiceLocator.accountManager().activeOrDefault)
            val uri = Uri.parse(schemeUrl)
            val spaceId = if (uri.toString().contains("guid")) uri.getQueryParameter("guid") else null
            if (TextUtils.isEmpty(spaceId)) {
                ToastUtils.showLongText("SpaceId is null")
                return
            }
            val timestamp =
                if (uri.toString().contains("timestamp")) uri.getQueryParameter("timestamp") else null
            val key = if (uri.toString().contains("key")) uri.getQueryParameter("key") else null
            val channel =
                if (uri.toString().contains("channel")) uri.getQueryParameter("channel") else null
            // Missing values are passed on as empty strings.
            VelviTraMemberHelper.getInstance().joinSpace(spaceId ?: "", timestamp ?: "", key ?: "", channel ?: "")
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: Any) {
        }

        override fun onError(e: Throwable) {
        }
    }

    companion object {
        /**
         * The getter creates the handler on the first read via the private setter, and later reads
         * return the same object.
         */
        var instance: SchemeHandler? = null
            get() {
                if (field == null) {
                    synchronized(SchemeHandler::class.java) { instance = SchemeHandler() }
                }
                return field
            }
            private set
    }
}

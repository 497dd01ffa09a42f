/*
 * Drives a mobile-number binding screen: it checks whether a number is registered, requests an SMS
 * one-time password, and submits the number with that code, publishing each outcome through
 * LiveData fields that the UI observes. Each public request first needs an available network
 * (otherwise it posts a retry tip) and a non-empty number, then calls the service, which must be
 * assigned beforehand. The registration check runs in a coroutine on the IO dispatcher. The OTP
 * and bind requests are Rx streams subscribed on a background scheduler, observed on the main
 * thread, and collected in a CompositeDisposable that onCleared disposes. Responses are parsed
 * with Gson into models and mapped to success flags, error codes and tip string resources.
 */
package com.obnevio.bindmobile.vm

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging.LogForest
import com.evernote.android.arch.rx.scheduler.Schedulers as BackgroundSchedulers
import com.google.gson.Gson
import com.obnevio.bindmobile.R
import com.obnevio.bindmobile.model.BindMobileRespModel
import com.obnevio.bindmobile.model.OneTimePasswordResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobile.bind.MobileBindApi
import network.NetworkUtil
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class BindMobileViewModel : ViewModel() {
    val logTag = "BindMobileViewModel"

    /**
     * 手机号网络校验
     */
    val checkResult = MutableLiveData<Int?>()

    /**
     * 提示信息
     */
    val tipResId = MutableLiveData<Int>()

    /**
     * 绑定错误码
     */
    val bindErrorCode = MutableLiveData<String>()

    /**
     * 绑定是否成功
     */
    val bindSuccess = MutableLiveData<Boolean>()

    /**
     * 加载绑定等待框显示状态
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * 验证码发送成功
     */
    val otpSent = MutableLiveData<Boolean>()

    /**
     * Must be set before any request. While it is null, checkMobileRegistration posts null to
     * checkResult, and the OTP and bind requests post nothing at all.
     */
    var service: MobileBindApi? = null

    /**
     * Receives the code from a successful send response, but only when the service reports debug
     * mode.
     */
    val otpCode = MutableLiveData<String>()

    /**
     * Holds the OTP and bind subscriptions so that onCleared can dispose them and drop any pending
     * callbacks.
     */
    private val disposables = CompositeDisposable()

    /**
     * 手机号网络校验
     */
    fun checkMobileRegistration(context: Context, mobile: String) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Mobile_Bind: " + logTag + " checkMobileRegistration mobile=" + mobile)
        }
        if (!checkNetwork(context)) {
            return
        }
        //您需要输入电话号码
        if (TextUtils.isEmpty(mobile)) {
            return
        }
        // The check runs off the main thread, which is why postValue is used. A thrown exception
        // also ends in a null result, the same as when the service is missing.
        viewModelScope.launch(Dispatchers.IO) {
            kotlin.runCatching {
                service?.onCheckMobile(mobile)
            }.onSuccess {
                checkResult.postValue(it)
            }.onFailure {
                checkResult.postValue(null)
            }
        }

    }

    /**
     * Submits the number with the SMS code. Loading goes to true before the call and back to false
     * in onBindResponse, or in the catch block if building the stream throws.
     */
    fun requestBindMobile(context: Context, mobile: String, smsCode: String) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Mobile_Bind: " + logTag + " requestBindMobile mobile=" + mobile)
        }
        if (!checkNetwork(context)) {
            return
        }
        if (TextUtils.isEmpty(mobile)) {
            return
        }
        if (TextUtils.isEmpty(smsCode)) {
            return
        }
        try {
            // Loading is raised only when a request will really be made, because otherwise nothing
            // would ever reset it to false.
            if (service != null) loading.postValue(true)
            // On failure the stream emits an empty JSONObject instead of an error, so the
            // subscriber still receives a value and onBindResponse clears loading.
            service?.onBindMobile(mobile, smsCode)?.subscribeOn(BackgroundSchedulers.background())
                ?.observeOn(AndroidSchedulers.mainThread())?.onErrorReturnItem(JSONObject())
                ?.subscribe { jsonObject -> onBindResponse(jsonObject) }?.let { disposables.add(it) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showTip(R.string.txt_tip_error_universal)
            loading.postValue(false)
        }
    }

    /**
     * 请求短信验证界面获取随机验证码用来校验是否绑定
     *
     * @param mobile 手机号
     */
    fun requestSmsVerifyCode(context: Context, mobile: String) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Mobile_Bind: " + logTag + " requestSMSVerifyCode mobile=" + mobile)
        }
        if (!checkNetwork(context)) {
            return
        }
        if (TextUtils.isEmpty(mobile)) {
            return
        }
        try {
            // As in requestBindMobile, errors become an empty JSONObject, so onSmsResponse runs
            // for every completed request.
            service?.onGetOptCode(mobile)?.subscribeOn(BackgroundSchedulers.background())
                ?.observeOn(AndroidSchedulers.mainThread())?.onErrorReturnItem(JSONObject())
                ?.subscribe { jsonObject -> onSmsResponse(jsonObject) }?.let { disposables.add(it) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showTip(R.string.txt_tip_error_universal)
        }
    }

    /**
     * When no network is available, this posts the retry tip and returns false so the caller can
     * stop early.
     */
    private fun checkNetwork(context: Context): Boolean {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showTip(R.string.txt_tip_retry_error_network)
            return false
        }
        return true
    }

    private fun showTip(resId: Int) {
        tipResId.postValue(resId)
    }

    /**
     * Disposing here stops pending Rx callbacks from posting to LiveData after the ViewModel is
     * gone.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Loading is cleared after the response is handled, whether the bind succeeded or failed.
     */
    private fun onBindResponse(responst: JSONObject?) {
        handleBindMobileResponse(responst)
        loading.postValue(false)
    }

    private fun onSmsResponse(jsonObject: JSONObject?) {
        handleRequestSmsResponse(jsonObject)
    }

    /**
     * 更新是否已绑定UI
     *
     * @param result response中的result内容
     */
    private fun handleBindMobileResponse(result: JSONObject?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Mobile_Bind: " + logTag + " handleBindMobileResponse result=" + result)
        }
        try {
            // Null is still handled even though the streams substitute an empty object on error.
            if (result == null) {
                showTip(R.string.txt_tip_error_universal)
                bindSuccess.postValue(false)
                return
            }
            val response: BindMobileRespModel? = Gson().fromJson(result.toString(), BindMobileRespModel::class.java)
            // If Gson yields null, neither bindSuccess nor bindErrorCode is updated.
            response?.let {
                if (it.success) {
                    bindSuccess.postValue(true)
                } else {
                    bindSuccess.postValue(false)
                    // Only the first error's code is published. If the errors list is empty,
                    // get(0) throws, and the catch block turns that into the universal tip and a
                    // false result.
                    bindErrorCode.postValue(it?.errors?.get(0)?.code)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showTip(R.string.txt_tip_error_universal)
            bindSuccess.postValue(false)
        }
    }

    /**
     * 处理返回的验证码
     */
    private fun handleRequestSmsResponse(result: JSONObject?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Mobile_Bind: " + logTag + " handleRequestSMSVerifyCodeResponse result=" + result)
        }
        try {
            // When the JSON text is null, Gson returns null, which takes the run branch: it shows
            // the universal tip and returns early.
            val response: OneTimePasswordResponse = Gson().fromJson(result?.toString(), OneTimePasswordResponse::class.java)
                    ?: run {
                        showTip(R.string.txt_tip_error_universal)
                        return
                    }
            if (response.success) {
                // The code itself is exposed only when the service reports debug mode.
                if (service?.isDebug() == true){
                    otpCode.postValue(response.code)
                }
                otpSent.postValue(true)
            } else {
                otpSent.postValue(false)
                var errorCode: String? = null
                // Unlike the bind path, this size check leaves an empty errors list on the
                // universal tip.
                if (response.errors != null && response.errors.size > 0) {
                    errorCode = response.errors.get(0).code
                }
                // This is the default tip. For example, the code "otp.limit.reached.error"
                // switches it to the exceed-limit string, while an unknown or null code keeps the
                // universal one.
                var tipRes = R.string.txt_tip_error_universal
                if (TextUtils.equals(errorCode, "otp.too.often.error")) {
                    tipRes = R.string.mobile_opt_too_often
                } else if (TextUtils.equals(errorCode, "otp.limit.reached.error")) {
                    tipRes = R.string.txt_tip_request_sms_exceed_limit
                } else if (TextUtils.equals(errorCode, "SendOneTimePasswordAction.recipient.not.found") || TextUtils.equals(errorCode, "SendOneTimePasswordAction.recipientType.invalid")) {
                    //手机号无效，请重试
                    tipRes = R.string.txt_tip_error_invalid_mobile
                }
                showTip(tipRes)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showTip(R.string.txt_tip_error_universal)
        }
    }
}

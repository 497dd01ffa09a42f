/*
 * Callbacks for binding a mobile number: a blocking check that returns an int and may throw Thrift
 * transport or IO errors, Rx singles for requesting a one-time code and for binding, and hooks for
 * the result, tracking and debug mode.
 */
package mobilebind

import com.evernote.thrift.transport.TTransportException

import java.io.IOException

import io.reactivex.Single

import org.json.JSONObject

interface MobileBindListener {

    @Throws(TTransportException::class, IOException::class)
    fun onCheckMobile(mobile: String): Int

    fun onGetOptCode(mobile: String): Single<JSONObject>

    fun onBindMobile(mobile: String, opt: String): Single<JSONObject>

    fun onBindMobileResult(mobile: String)

    fun track(trackType: Int, vararg trackValue: Any)

    fun isDebug(): Boolean

}

package mobile.bind

import com.evernote.thrift.transport.TTransportException
import io.reactivex.Single
import org.json.JSONObject
import java.io.IOException

interface MobileBindApi {

    /**
     * Declares the checked exceptions so that Java callers must handle TTransportException and
     * IOException from this check.
     */
    @Throws(TTransportException::class,IOException::class)
    fun onCheckMobile(mobile: String): Int

    fun onGetOptCode(mobile: String): Single<JSONObject>

    fun onBindMobile(mobile: String, opt: String): Single<JSONObject>

    fun onBindMobileResult(msg: String)

    fun track(trackType: Int, vararg trackValue: Any?)

    fun isDebug(): Boolean
}

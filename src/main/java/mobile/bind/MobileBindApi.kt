package mobile.bind

import com.evernote.thrift.transport.TTransportException
import oi.z_2
import org.json.JSONObject
import java.io.IOException

interface MobileBindApi {

    /**
     * Declares the checked exceptions so that Java callers must handle TTransportException and
     * IOException from this check.
     */
    @Throws(TTransportException::class,IOException::class)
    fun onCheckMobile(mobile: String): Int

    fun onGetOptCode(mobile: String): z_2<JSONObject>

    fun onBindMobile(mobile: String, opt: String): z_2<JSONObject>

    fun onBindMobileResult(msg: String)

    fun track(trackType: Int, vararg trackValue: Any?)

    fun isDebug(): Boolean
}

/*
 * Sends base64 images for OCR through one shared OcrApi client. ocr2 first runs the inherited
 * login check, then builds a JSON request from the ScannerApi auth object, signs it with an MD5
 * digest of its fields, and posts it. If the client cannot be built at construction, service stays
 * null and each request fails with IllegalStateException instead of being sent.
 */
package ocr

import android.util.Log
import app.logging.LogForest
import com.obnevio.library.ocr.bean.RecognitionResult
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import scanner.api.ScannerApi
import scene.SceneType

open class OcrHttpServiceProxy : BaseOcrService() {

    companion object {
        fun getInstance(): OcrHttpServiceProxy {
            return Holder.instance
        }
    }

    /**
     * The nested holder delays creating the instance until getInstance first touches it, and JVM
     * class initialisation makes that creation happen once.
     */
    private class Holder {
        companion object {
            val instance = OcrHttpServiceProxy()
        }
    }

    private var service: OcrApi? = null

    init {
        // Failures here, such as a base URL that Retrofit rejects, are only logged and leave
        // service null.
        runCatching {
            val endpoint = ScannerEndpoints.getApiUrl()
            val httpClient = createHttpClientBuilder().build()
            service = createService(httpClient, endpoint, OcrApi::class.java)
        }.onFailure {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "OcrHttpServiceProxy Error: $it")
            }
        }
    }

    fun ocr2(
        base64Img: String,
        sceneType: SceneType = SceneType.SCENE_TYPE_OCR,
        language: String = "CHN_ENG"
    ): Flowable<RecognitionResult> {
        // Errors from checkLogin pass straight through, so flatMap runs only after true has been
        // emitted.
        return checkLogin()
            .toFlowable(BackpressureStrategy.BUFFER)
            .flatMap { buildOcrRequest(this@OcrHttpServiceProxy, base64Img, sceneType, language, it) }
    }

    // Signs the request: MD5 over the request fields and the shared secret, stored as "digest"
    private fun putDigest2(
        reqAuth: JSONObject,
        base64Img: String,
        sceneType: Int,
        language: String
    ) {
        // Fields are joined in a fixed order of key names and each pair ends in ";"; missing
        // reqAuth fields become "" or 0. For example, image "abc" with scene code 1 gives
        // "image=abc;language=CHN_ENG;reqauth.devicedesc=;reqauth.deviceid=;reqauth.requesttime=0;scenetype=1;"
        // followed by the secret pair. On error the trace is printed and the request goes out
        // without a digest.
        runCatching {
            val deviceId = reqAuth.optString("deviceId")
            val deviceDesc = reqAuth.optString("deviceDesc")
            val requestTime = reqAuth.optLong("requestTime")
            val digestSource =
                "image=" + base64Img +
                ";language=" + language +
                ";reqauth.devicedesc=" + deviceDesc +
                ";reqauth.deviceid=" + deviceId +
                ";reqauth.requesttime=" + requestTime +
                ";scenetype=" + sceneType +
                ";secret=" + "YOUR_OCR_SECRET" + ";"
            reqAuth.put("digest", Md5Hasher.md5Bytes(digestSource).toHex())
        }.onFailure {
            it.printStackTrace()
        }
    }

    private fun buildOcrRequest(
        proxy: OcrHttpServiceProxy,
        base64Img: String,
        sceneType: SceneType,
        language: String,
        isLoggedIn: Boolean
    ): Flowable<RecognitionResult>? {
        val params = JSONObject()
        val reqAuth: JSONObject = ScannerApi.ScannerApiHolder.get().toJson()

        // The digest goes into reqAuth before reqAuth is placed in params, so it travels inside
        // that object. typeCode is passed so that the signed scene code matches the one that is
        // sent.
        proxy.putDigest2(reqAuth, base64Img, sceneType.typeCode, language)

        params.put("reqAuth", reqAuth)
        params.put("image", base64Img)
        params.put("sceneType", sceneType.typeCode)
        params.put("language", language)

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        // User-Agent is read from reqAuth's user_agent field and is "" if that field is absent;
        // the auth header carries the user id, or "" when it is null.
        val userAgent = reqAuth.optString("user_agent")
        return proxy.service?.recognize(ScannerApi.ScannerApiHolder.get().getUserId() ?: "", userAgent, body)
            ?: Flowable.error<RecognitionResult>(IllegalStateException("OCR service is not initialized"))
    }
}

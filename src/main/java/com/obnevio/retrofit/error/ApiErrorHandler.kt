/*
 * Converts any Throwable from a Retrofit call into an ApiException that carries a numeric code and
 * a user-facing message, through the companion's toApiException. HTTP failures all get code 1006,
 * with a message picked by status code. For 406, 502 and 503, the message is read from the JSON
 * error body through ErrorResponse. An InnerApiException keeps its own code and message. Known
 * parse, connection, SSL, timeout, EOF and null-pointer errors get fixed codes from 1001 to 1007,
 * and anything else gets code 1000 with no cause attached.
 */
package com.obnevio.retrofit.error

import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * 对错误异常进行包装
 */
class ApiErrorHandler {

    /**
     * 携带失败码与失败信息的异常
     */
    inner class InnerApiException : RuntimeException {
        var code = 0

        override var message: String = ""

        /**
         * Because this is an inner class, it can only be constructed from an ApiErrorHandler
         * instance; toApiException copies both its code and message into the ApiException it
         * returns.
         */
        constructor(code: Int, message: String) {
            this.code = code
            this.message = message
        }
    }

    /**
     * 分类的错误信息
     */
    class ApiException : Exception {
        /**
         * Code 1000 is the same value used below for unknown errors.
         */
        var code = 1000
        /**
         * This overrides Throwable.message, so the constructor that takes a cause still reports an
         * empty message until a caller assigns one.
         */
        override var message: String = ""

        constructor(throwable: Throwable, code: Int) : super(throwable) {
            this.code = code
        }

        constructor(code: Int) {
            this.code = code
            this.message = ""
        }

        constructor(message: String, code: Int) {
            this.code = code
            this.message = message
        }

    }

    companion object {
        private var lastErrorBody: ResponseBody? = null

        /**
         * 将异常转换为自定义错误
         */
        fun toApiException(e: Throwable): ApiException {
            //http异常
            if (e is HttpException) {
                // Every HTTP failure keeps code 1006; only the message depends on the status.
                val apiException = ApiException(e, 1006)
                when (e.code()) {
                    404 -> apiException.message = "服务器异常，请稍后再试"
                    408 -> apiException.message = "请求超时"
                    403 -> apiException.message = "服务器已经理解请求，但是拒绝执行它"
                    // For these statuses, the server's JSON error body supplies the message. A
                    // body of {"message":"busy"} gives "busy", and a body without a message field
                    // gives an empty string. A missing or unparseable body ends in the catch and
                    // gives the generic network error.
                    406, 502, 503 -> {
                        val errorResponse = e.response()
                        val errorBody = errorResponse?.errorBody()
                        lastErrorBody = errorBody
                        try {
                            // The !! turns a missing error body into an exception, which the catch
                            // below handles.
                            val errorBodyStr = errorBody!!.string()
                            val bean = Gson().fromJson(errorBodyStr, ErrorResponse::class.java)
                            if (bean.message != null) {
                                apiException.message = bean.message!!
                            } else {
                                apiException.message = ""
                            }
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                            apiException.message = "网络错误"
                        }

                    }
                    500 -> apiException.message = "服务器遇到了一个未曾预料的状况，无法完成对请求的处理"
                    504 -> apiException.message = "服务器遇到了一个未曾预料的状况，无法完成对请求的处理"
                    // 400 and 401 keep the empty message set by the constructor.
                    400, 401 -> {
                    }
                    else -> apiException.message = "网络错误"
                }
                return apiException
            } else if (e is InnerApiException) {
                val apiException = ApiException(e, e.code)
                apiException.message = e.message
                return apiException
                //服务器返回的数据解析异常
            } else if (e is JsonParseException || e is org.json.JSONException || e is android.net.ParseException) {
                val apiException = ApiException(e, 1001)
                apiException.message = "解析错误 - JSONException|JsonParseException|ParseException"
                return apiException
                //连接网络错误
            } else if (e is java.net.ConnectException) {
                val apiException = ApiException(e, 1002)
                apiException.message = "网络连接失败 - ConnectException"
                return apiException
                //证书验证失败
            } else if (e is javax.net.ssl.SSLHandshakeException) {
                val apiException = ApiException(e, 1003)
                apiException.message = "证书验证失败 - SSLHandshakeException"
                return apiException
                //连接超时
            } else if (e is java.net.SocketTimeoutException) {
                val apiException = ApiException(e, 1004)
                apiException.message = "连接超时 - SocketTimeoutException"
                return apiException
            } else if (e is java.net.UnknownHostException) {
                // UnknownHostException shares code 1002 with ConnectException, so callers can tell
                // them apart only by message.
                val apiException = ApiException(e, 1002)
                apiException.message = "未知Host - UnknownHostException"
                return apiException
            } else if (e is javax.net.ssl.SSLException) {
                val apiException = ApiException(e, 1003)
                apiException.message = "网络终端SSL错误 - SSLException"
                return apiException
            } else if (e is java.io.EOFException) {
                val apiException = ApiException(e, 1007)
                apiException.message = "EOF数据解析失败 - EOFException"
                return apiException
            } else if (e is java.lang.NullPointerException) {
                val apiException = ApiException(e, 1007)
                apiException.message = "数据为空导致失败 - NullPointerException"
                return apiException
                //未知错误
            } else {
                // Unlike every other branch, this one attaches no cause.
                val apiException = ApiException("", 1000)
                apiException.message = "其他未知错误"
                return apiException
            }
        }
    }
}

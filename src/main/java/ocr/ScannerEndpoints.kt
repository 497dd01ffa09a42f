/*
 * Builds the OCR base URL by appending a fixed path to the value that ScannerApi's getToken
 * returns.
 */
package ocr

import scanner.api.ScannerApi

object ScannerEndpoints {

    fun getHost(): String {
        return ScannerApi.ScannerApiHolder.get().getToken()
    }

    fun getApiUrl(): String {
        return getHost() + "/third/scanner/scanner/app/"
    }
}

/*
 * Callback for an API failure, given the ApiException, and for retry requests.
 */
package errorhandling

import com.obnevio.retrofit.error.ApiErrorHandler

interface ErrorCallback {
    fun onError(exception: ApiErrorHandler.ApiException)
    fun onRetry()
}

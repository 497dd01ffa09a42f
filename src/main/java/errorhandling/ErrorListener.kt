/*
 * Listener for an API failure, plus report, which takes any number of arguments.
 */
package errorhandling

import com.obnevio.retrofit.error.ApiErrorHandler

interface ErrorListener {
    fun onError(exception: ApiErrorHandler.ApiException)
    fun report(vararg anys: Any?)
}

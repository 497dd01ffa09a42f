/*
 * Holds the message field that Gson reads from an HTTP error body.
 */
package com.obnevio.retrofit.error

class ErrorResponse {
    var message: String? = null
        private set
}

/*
 * Gives callers the TemporaryAuthTokenSource without them creating one.
 */
package com.evernote.sync

interface TemporaryAuthTokenSourceHolder {
    fun temporaryAuthTokenSource():TemporaryAuthTokenSource
}

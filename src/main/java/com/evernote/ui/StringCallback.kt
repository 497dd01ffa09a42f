/*
 * Declares one callback that receives a string value that may be null.
 */
package com.evernote.ui

interface StringCallback {

    fun onString(value: String?)
}

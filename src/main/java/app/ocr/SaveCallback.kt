/*
 * Interface through which a note save reports its error, guid and done state.
 */
package app.ocr

interface SaveCallback {
    fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean)
}

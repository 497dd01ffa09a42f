/*
 * Receives an editor load result: the entry page URL on success, no details on error.
 */
package privinix

interface EditorCallback {
	fun onSuccess(path: String)
	fun onError()
}

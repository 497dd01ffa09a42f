/*
 * Describes the common editor for EditorDownloader: its remote URL plus its zip, folder, entry
 * page and cache-file names. load either hands this object to EditorDownloader or reports the
 * bundled copy's URL at once.
 */
package privinix

import android.text.TextUtils
import editor.Editor

/**
 * Download and load Common editor
 */
class CommonEditor(ed: Editor, priviNixData: PriviNixData) :
	EditorWrapper(ed, priviNixData) {
	override val url: String
		get() = priviNixData.commonEditorUrl

	override val zipFileName: String
		get() = "commonEditor.zip"
	override val folderName: String
		get() = "commonEditor"
	override val entryPageName: String
		get() = "android.html"
	override val urlFileName: String
		get() = "CurrentCommonEditorURL.txt"
	override val editorName: String
		get() = "commonEditor"

	override fun load(callback: EditorCallback) {
		if (needsDownload()) {
			val downloader = EditorDownloader(priviNixData)
			downloader.loadEditor(this, callback)
		} else {
			callback.onSuccess(bundledUrl)
		}
	}

	val bundledUrl: String
		get() = Editor.getFileUrlFor(Editor.CE_UNO)

	/**
	 * Download only when the global switch and the common editor switch are on and the URL is
	 * non-empty.
	 */
	fun needsDownload(): Boolean {
		val swC = priviNixData.isCommonEditorEnabled
		val url = priviNixData.commonEditorUrl
		return priviNixData.isEnabled && swC && !TextUtils.isEmpty(url)
	}
}

/*
 * Mind map counterpart of CommonEditor: it supplies its own URL, file names and index.html entry
 * page, and load uses EditorDownloader only when downloading is enabled, otherwise the bundled
 * mind map.
 */
package privinix

import android.text.TextUtils
import editor.Editor

class MindMapEditor(ed: Editor, priviNixData: PriviNixData) :
	EditorWrapper(ed, priviNixData) {
	private val remoteUrl: String
		get() = priviNixData.mindMapUrl

	override val url: String
		get() = remoteUrl

	override val zipFileName: String
		get() = "mindMapEditor.zip"

	override val folderName: String
		get() = "mindMapEditor"
	override val entryPageName: String
		get() = "index.html"
	override val urlFileName: String
		get() = "CurrentMindMapEditorURL.txt"
	override val editorName: String
		get() = "mindMapEditor"

	override fun load(callback: EditorCallback) {
		if (needsDownload()) {
			val downloader = EditorDownloader(priviNixData)
			downloader.loadEditor(this, callback)
		} else {
			callback.onSuccess(bundledUrl)
		}
	}

	val bundledUrl: String
		get() = Editor.getFileUrlFor(Editor.MIND_MAP)

	/**
	 * Requires the global switch, the mind map switch and a non-empty remote URL; if any one is
	 * missing, the bundled copy is used.
	 */
	fun needsDownload(): Boolean {
		val sw = priviNixData.isMindMapEnabled
		val url = remoteUrl
		return priviNixData.isEnabled && sw && !TextUtils.isEmpty(url)
	}
}

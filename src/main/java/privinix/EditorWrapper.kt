/*
 * Base for downloadable editors: subclasses provide load and naming, and externalEditorDir gives
 * their shared root, for example baseDir /files gives /files/externalEditor.
 */
package privinix

import editor.Editor
import java.io.FileNotFoundException

abstract class EditorWrapper(private val editor: Editor, val priviNixData: PriviNixData) :
    ParsedDocument {

	abstract fun load(callback: EditorCallback)

	@get:Throws(FileNotFoundException::class)
	val externalEditorDir: String
		get() {
			val basePath = priviNixData.baseDir
			return "$basePath/externalEditor"
		}

}

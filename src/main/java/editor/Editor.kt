/*
 * Lists the editors with a numeric id, an asset page URL, a version and flags for the Uno and CE
 * web editors; NATIVE has an empty URL and both flags false.
 */
package editor

enum class Editor(internal val id: Int, var fileUrl: String, val version: String, val isUno: Boolean, val isCe: Boolean) {
    CE_UNO(0, "file:///android_asset/ce/uno/android.html", "1", true, true),
    CE_CLASSIC(1, "file:///android_asset/ce/classic/android.html", "1", false, true),
    NATIVE(2, "", "NATIVE-1.0", false, false),
    CE_UNO_DOWNLOAD_LATEST(3, "file:///android_asset/ce/uno/android.html", "latest", true, true),
    MIND_MAP(4, "file:///android_asset/ce/mindmap/index.html", "1", true, true)
    ;
    companion object {
        val defaultEditor = CE_UNO
        private val lookup: Map<Int, Editor> = values().associateBy { it.id }
        /**
         * Because fileUrl is mutable, this returns the bundled asset page each editor starts with;
         * CE_UNO_DOWNLOAD_LATEST falls into the else branch and gets the Uno page.
         */
        fun getFileUrlFor(editor: Editor): String {
            return when (editor) {
                CE_CLASSIC -> "file:///android_asset/ce/classic/android.html"
                NATIVE -> ""
                MIND_MAP -> "file:///android_asset/ce/mindmap/index.html"
                else -> "file:///android_asset/ce/uno/android.html"
            }
        }
    }
}

/*
 * Settings read by the editors: base directory, global and per-editor switches, feature-version
 * flag and download URLs.
 */
package privinix

import java.io.FileNotFoundException

interface PriviNixData {
    @get:Throws(FileNotFoundException::class)
    val baseDir: String?
    val isMindMapEnabled: Boolean
    val isCommonEditorEnabled: Boolean
    val isNewVersion: Boolean
    val isEnabled: Boolean
    val mindMapUrl: String
    val commonEditorUrl: String
}

/*
 * Supplies PriviNixData settings for the external editors. Each read of editorConfig builds a
 * fresh EditorConfigImpl, and each getter reads its feature flag, test preference or root
 * directory at call time. Callers therefore see current values rather than a stored snapshot.
 */
package com.evernote

import com.evernote.util.ServiceLocator
import privinix.PriviNixData

abstract class EditorConfig {

    companion object {
        @JvmStatic
        val editorConfig: PriviNixData
            get() = EditorConfigImpl()
    }

    private class EditorConfigImpl : PriviNixData {
        override val isEnabled: Boolean
            get() = ServiceLocator.features().isPriviNixEnabled()

        override val commonEditorUrl: String get() =
            PrefKeys.TestPrefKeys.EXTERNAL_COMMON_EDITOR_URL.value

        override val mindMapUrl: String get() =
            PrefKeys.TestPrefKeys.EXTERNAL_MINDMAP_EDITOR_URL.value

        override val isMindMapEnabled: Boolean get() =
            PrefKeys.TestPrefKeys.keyUseExternalMindmapEditor.value

        override val isCommonEditorEnabled: Boolean get() =
            PrefKeys.TestPrefKeys.keyUseExternalCommonEditor.value
        /**
         * isNewVersion is backed by the forceReportSpacyClient test preference.
         */
        override val isNewVersion: Boolean get() =
            PrefKeys.TestPrefKeys.forceReportSpacyClient.value
        override val baseDir: String get() = ServiceLocator.file().rootDirectory
    }
}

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
        override fun isEnabled(): Boolean {
            return ServiceLocator.features().isPriviNixEnabled()
        }

        override fun getCommonEditorUrl(): String =
            PrefKeys.TestPrefKeys.EXTERNAL_COMMON_EDITOR_URL.value

        override fun getMindMapUrl(): String =
            PrefKeys.TestPrefKeys.EXTERNAL_MINDMAP_EDITOR_URL.value

        override fun isMindMapEnabled(): Boolean =
            PrefKeys.TestPrefKeys.keyUseExternalMindmapEditor.value

        override fun isCommonEditorEnabled(): Boolean =
            PrefKeys.TestPrefKeys.keyUseExternalCommonEditor.value
        override fun isNewVersion(): Boolean =
            PrefKeys.TestPrefKeys.forceReportSpacyClient.value
        override fun getBaseDir(): String = ServiceLocator.file().rootDirectory
    }
}

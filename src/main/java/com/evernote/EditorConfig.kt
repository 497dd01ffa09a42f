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
            PrefKeys.TestPrefKeys.KEY_USE_EXTERNAL_MINDMAP_EDITOR.value

        override fun isCommonEditorEnabled(): Boolean =
            PrefKeys.TestPrefKeys.KEY_USE_EXTERNAL_COMMON_EDITOR.value
        override fun isNewVersion(): Boolean =
            PrefKeys.TestPrefKeys.FORCE_REPORT_SPACY_CLIENT.value
        override fun getBaseDir(): String = ServiceLocator.file().rootDirectory
    }
}

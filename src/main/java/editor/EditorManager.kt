/*
 * Tracks the active editor and which editors may be used, and publishes the active one through a
 * BehaviorRelay. At construction it picks NATIVE for right-to-left layouts and the default
 * otherwise. It disables the web editors once the WebView version is found not to be modern.
 * switchToEditor steps forward with next() past disabled editors before publishing. selectEditor
 * loads the chosen editor's page and reports the URL to a listener.
 */
package editor

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import app.logging.LogForest
import com.evernote.android.ce.R
import com.evernote.android.ce.webview.WebViewVersion
import com.evernote.android.ce.webview.WebViewVersionChecker
import com.jakewharton.rxrelay2.BehaviorRelay
import privinix.CommonEditor
import privinix.PriviNixData
import privinix.EditorCallback
import editor.loader.EditorListener
import privinix.EditorWrapper
import privinix.MindMapEditor
import ext.next
import io.reactivex.Observable
import logger.ReleaseType

@SuppressLint("CheckResult")
class EditorManager(
        private val context: Context,
        webViewVersionResolver: WebViewVersionChecker,
        private val releaseType: ReleaseType,
        isClassicEditorIncluded: Boolean,
        private val priviNixData: PriviNixData
) {
    constructor(
            context: Context,
            webViewVersionResolver: WebViewVersionChecker,
            releaseType: ReleaseType,
            priviNixData: PriviNixData
    ) : this(context, webViewVersionResolver, releaseType, true, priviNixData)

    init {
        // The secondary constructor always passes true, so only a direct call to the primary
        // constructor can fail this check.
        require(isClassicEditorIncluded) { "It's expected that internal builds bundle CE Classic" }
    }

    private var currentHandler: EditorWrapper? = null
    private val editorRelay = BehaviorRelay.create<Editor>()

    val currentEditor: Editor
        get() = editorRelay.value ?: Editor.defaultEditor

    /**
     * Every editor starts disabled and is then switched on one by one; nothing in this class
     * disables NATIVE afterwards.
     */
    private val enabledEditors: MutableMap<Editor, Boolean> = Editor.values().associate { it to false }.toMutableMap().apply {
        put(Editor.CE_UNO, true)
        put(Editor.NATIVE, true)
        put(Editor.MIND_MAP, true)
        put(Editor.CE_CLASSIC, isClassicEditorIncluded)
        put(Editor.CE_UNO_DOWNLOAD_LATEST, true)
    }

    init {
        // This block sits below enabledEditors because switchToEditor reads that map, and property
        // initializers and init blocks run in declaration order.
        val initialEditor = if (isRtl()) Editor.NATIVE else Editor.defaultEditor
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Initial editor is $initialEditor, RTL ${isRtl()}")
        }
        switchToEditor(initialEditor)

        // The version arrives through a subscription, so the web editors can be disabled after the
        // initial switch above.
        webViewVersionResolver.getVersion().subscribe(::onWebViewVersionLoaded)
        editorChanges().subscribe(::onEditorChanged)
    }

    private fun isRtl(): Boolean = context.resources.getBoolean(R.bool.ce_is_rtl)

    fun selectEditor(editor: Editor, listener: EditorListener) {
        val handler: EditorWrapper = if (editor == Editor.MIND_MAP) {
            MindMapEditor(editor, priviNixData)
        } else {
            CommonEditor(editor, priviNixData)
        }

        currentHandler = handler
        handler.load(object : EditorCallback {
            override fun onSuccess(fileUrl: String) {
                // On success the loaded URL overwrites fileUrl on the enum constant, which every
                // user of that constant shares.
                editor.fileUrl = fileUrl
                listener.onUrlReady(fileUrl)
            }

            override fun onError() {
                // On failure fileUrl is reset to the bundled page, but the listener receives an
                // empty string.
                editor.fileUrl = Editor.getFileUrlFor(editor)
                listener.onUrlReady("")
            }
        })
    }

    private fun onWebViewVersionLoaded(version: WebViewVersion) {
        enabledEditors[Editor.CE_UNO] = version.isModernVersion
        enabledEditors[Editor.MIND_MAP] = version.isModernVersion
        enabledEditors[Editor.CE_UNO_DOWNLOAD_LATEST] = version.isModernVersion
        // Only CE_UNO triggers a move here; an active MIND_MAP or download variant stays selected
        // even if it was just disabled.
        if (!isEditorEnabled(Editor.CE_UNO) && currentEditor == Editor.CE_UNO) {
            switchToPreviousEditor()
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "WebView version loaded $version")
        }
    }

    fun editorChanges(): Observable<Editor> = editorRelay.distinctUntilChanged()

    private fun onEditorChanged(editor: Editor) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Editor changed to $editor")
        }
    }

    private fun isEditorEnabled(editor: Editor): Boolean = enabledEditors[editor]!!

    fun switchToEditor(editor: Editor): Editor {
        var newEditor = editor
        // Advances with next() until an enabled editor is found; the loop ends only if such an
        // editor is reachable from the start.
        while (!isEditorEnabled(newEditor)) {
            newEditor = newEditor.next()
        }

        editorRelay.accept(newEditor)
        return newEditor
    }

    fun switchToPreviousEditor(): Editor {
        return switchToEditor(currentEditor.next())
    }

    fun switchToAvailableEditor(): Editor {
        val editorToSwitchOn: Editor
        // A CE editor always changes to NATIVE. Otherwise CE_UNO is preferred, then CE_CLASSIC,
        // then NATIVE, without the loop that switchToEditor uses.
        if (currentEditor.isCe) {
            editorToSwitchOn = Editor.NATIVE
        } else {
            editorToSwitchOn = if (isEditorEnabled(Editor.CE_UNO)) Editor.CE_UNO else if (isEditorEnabled(
                            Editor.CE_CLASSIC
                    )) Editor.CE_CLASSIC else Editor.NATIVE
        }

        editorRelay.accept(editorToSwitchOn)
        return editorToSwitchOn
    }
}

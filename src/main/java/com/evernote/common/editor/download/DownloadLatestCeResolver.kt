package com.evernote.common.editor.download

import android.net.Uri
import editor.Editor
import editor.EditorManager
import editor.loader.EditorListener
import io.reactivex.Single

/**
 * Finds the page of the latest common editor: [EditorManager] loads the download-latest editor
 * (downloading it when the service offers a newer one) and tells its page URL.
 */
class DownloadLatestCeResolver(private val editorManager: EditorManager) {

    /**
     * Emits the page URL of the latest editor. An editor that could not be loaded gives an empty
     * URL, which fails the Single.
     */
    fun resolveLatest(): Single<Uri> = Single.create { emitter ->
        editorManager.selectEditor(Editor.CE_UNO_DOWNLOAD_LATEST, object : EditorListener {
            override fun onUrlReady(url: String) {
                if (url.isEmpty()) {
                    emitter.onError(IllegalStateException("The latest editor could not be loaded"))
                } else {
                    emitter.onSuccess(Uri.parse(url))
                }
            }
        })
    }
}

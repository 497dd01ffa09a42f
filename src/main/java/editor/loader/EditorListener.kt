package editor.loader

/**
 * Told the url of the page of the editor that was selected; empty when it could not be loaded.
 */
interface EditorListener {
    fun onUrlReady(url: String)
}

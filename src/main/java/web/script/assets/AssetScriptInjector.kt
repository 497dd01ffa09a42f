package web.script.assets

import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import android.webkit.WebView

/**
 * Loads JavaScript files from the app's assets into a web view.
 */
object AssetScriptInjector {

    /**
     * Evaluates the ".js" files of the asset folder [path] ("" for the root) in the page of
     * [webView], in name order, or only those named in [names] when it is given. [callback] runs on
     * the main thread once all are evaluated, with the result of the last script, or with the
     * error that stopped the injection.
     */
    @JvmStatic
    fun injectScripts(
        webView: WebView,
        assets: AssetManager,
        path: String,
        names: List<String>?,
        callback: (String?, Throwable?) -> Unit
    ) {
        val scripts = try {
            val files = (assets.list(path) ?: emptyArray())
                .filter { it.endsWith(".js") && (names == null || it in names) }
                .sorted()
            files.map { name ->
                val file = if (path.isEmpty()) name else "$path/$name"
                assets.open(file).bufferedReader(Charsets.UTF_8).use { it.readText() }
            }
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post { callback(null, e) }
            return
        }
        Handler(Looper.getMainLooper()).post { evaluate(webView, scripts, 0, null, callback) }
    }

    private fun evaluate(
        webView: WebView,
        scripts: List<String>,
        index: Int,
        lastResult: String?,
        callback: (String?, Throwable?) -> Unit
    ) {
        if (index >= scripts.size) {
            callback(lastResult, null)
            return
        }
        webView.evaluateJavascript(scripts[index]) { result ->
            evaluate(webView, scripts, index + 1, result, callback)
        }
    }
}

package app.screenshot

import android.net.Uri
import app.function.OneArgFunction
import com.evernote.android.media.processor.UriPathResolver

/**
 * to filter the uri that can't acquire by checking whether the path contain the keyword.
 */
class ScreenshotUriFilter(private val pathResolver: UriPathResolver) : OneArgFunction<Uri, Boolean> {
    /**
     * Returns true when the path cannot be resolved or contains a screenshot keyword, ignoring
     * case.
     */
    override fun invoke(uri: Uri): Boolean {
        val path = pathResolver.resolvePath(uri)
        if (path == null) {
            return true
        }
        for (keyword in screenshotKeywords) {
            // For example, "DCIM/Screen_Shot_1.png" matches "screen_shot".
            if (path.contains(keyword, true)) {
                return true
            }
        }
        return false
    }
}

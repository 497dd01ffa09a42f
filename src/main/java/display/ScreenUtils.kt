package display

import android.content.Context
import android.content.res.Configuration

object ScreenUtils {

    /**
     * Whether the screen is in portrait orientation; false without a context.
     */
    @JvmStatic
    fun isPortrait(context: Context?): Boolean {
        return context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}

package layout

import android.content.Context
import android.view.View

object ContextItemWrapper {

    /**
     * Whether items that sit at the start of the screen go on its right side: true when the
     * context's layout direction is right-to-left.
     */
    @JvmStatic
    fun isRightAlign(context: Context): Boolean {
        return context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }
}

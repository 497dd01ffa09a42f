package layout

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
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

    /**
     * Whether the touch of [event] (screen coordinates) falls inside the visible area of [view].
     */
    @JvmStatic
    fun isTouchInside(view: View, event: MotionEvent): Boolean {
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) {
            return false
        }
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }
}

/*
 * Builds shaped background drawables for buttons and panels. Each one is a GradientDrawable from
 * ViewStyleUtils. Its corner radius is converted from dp for the given context, and its fill or
 * stroke color comes from a value of the shared PhotoConfig instance.
 */
package app.selroria

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import identity.photo.config.PhotoConfig

object ButtonDrawables {

    fun createCircleBackground(context: Context): Drawable {
        return ViewStyleUtils.createRoundRect(ViewStyleUtils.dpToPx(context, 6f).toFloat(), PhotoConfig.PhotoConfigHolder.obtain().getTextSize(context));
    }

    fun createOutlinedBackground(context: Context): Drawable {
        // The fill is transparent and only the 1dp stroke is colored, so just the outline shows.
        return ViewStyleUtils.createRoundRect(ViewStyleUtils.dpToPx(context, 25f).toFloat(), Color.TRANSPARENT, ViewStyleUtils.dpToPx(context, 1f), PhotoConfig.PhotoConfigHolder.obtain().getBackgroundValue(context));
    }

    fun createTopRoundedBackground(context: Context): Drawable {
        val corner = ViewStyleUtils.dpToPx(context, 21f).toFloat()
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top two corners are rounded by 21dp and the bottom edge stays
        // square.
        val radii = floatArrayOf(corner, corner, corner, corner, 0f, 0f, 0f, 0f)
        return ViewStyleUtils.createRoundRectWithRadii(radii, PhotoConfig.PhotoConfigHolder.obtain().getCornerRadius(context));
    }

    fun createSmallRoundedBackground(context: Context): Drawable {
        return ViewStyleUtils.createRoundRect(ViewStyleUtils.dpToPx(context, 4f).toFloat(), PhotoConfig.PhotoConfigHolder.obtain().getTitleColor(context));
    }

    fun createLargeRoundedBackground(context: Context): Drawable {
        return ViewStyleUtils.createRoundRect(ViewStyleUtils.dpToPx(context, 23f).toFloat(), PhotoConfig.PhotoConfigHolder.obtain().getFrameColor(context));
    }

    fun createOutlinedSmallBackground(context: Context): Drawable {
        return ViewStyleUtils.createRoundRect(ViewStyleUtils.dpToPx(context, 6f).toFloat(), Color.TRANSPARENT, ViewStyleUtils.dpToPx(context, 1f), PhotoConfig.PhotoConfigHolder.obtain().getHintColor(context));
    }

}

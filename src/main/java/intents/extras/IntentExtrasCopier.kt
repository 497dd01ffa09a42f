package intents.extras

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Hands the extras of the screen that started a capture flow on to the next screen of that flow,
 * so where the result goes (and what the flow was started for) travels along.
 */
class IntentExtrasCopier private constructor(@Suppress("unused") private val context: Context?) {

    /**
     * Copies every extra of [from] into [to] that [to] does not set itself; the extras that the
     * next screen's own intent carries keep their values.
     */
    fun copyExtras(from: Intent?, to: Intent?) {
        val extras = from?.extras ?: return
        to ?: return
        // A copy, so that removing the keys the next intent sets leaves the source intent as it is.
        val copied = Bundle(extras)
        for (key in extras.keySet()) {
            if (to.hasExtra(key)) {
                copied.remove(key)
            }
        }
        to.putExtras(copied)
    }

    companion object {
        @JvmStatic
        fun from(context: Context?): IntentExtrasCopier = IntentExtrasCopier(context?.applicationContext)
    }
}

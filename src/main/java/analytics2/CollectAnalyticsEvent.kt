/*
 * Holds one analytics event as category, action, label, numeric value and a data-warehouse flag.
 * The secondary constructors always set the flag to true, and the two-argument one fixes the
 * category as "collect". The companion maps a captured image to a source label, and EntrySource
 * formats entry-source parameter strings.
 */
package analytics2

import app.collect2.CollectImage
import com.evernote.android.collect.image.CollectImageMode

data class CollectAnalyticsEvent(
        val category: String = "collect",
        val action: String,
        val label: String = "",
        val value: Long = 0,
        val dataWareHouseEvent: Boolean = true
) {

    constructor(action: String, label: String) : this(
            category = "collect",
            action = action,
            label = label,
            dataWareHouseEvent = true

    )

    constructor(category: String, action: String, label: String, value:Long) : this(
            category = category,
            action = action,
            label = label,
            value = value,
            dataWareHouseEvent = true
    )

    companion object ImageSourceCompanion{

        // The screenshot check comes first, so a screenshot in DOCUMENT mode still yields
        // "screenshot". Any mode other than DOCUMENT or PHOTO throws IllegalStateException.
        fun imageSourceName(image: CollectImage): String = when {
            image.isScreenshot -> "screenshot"
            else -> when (image.mode) {
                CollectImageMode.DOCUMENT -> "cleaned"
                CollectImageMode.PHOTO -> "original"
                else -> throw IllegalStateException("not implemented")
            }
        }
    }

    class EntrySource {
        companion object EntrySourceCompanion {
            @JvmStatic
            fun toEntrySourceParam(entrySource: String): String {
                return "entry_source: $entrySource"
            }
        }
    }
}

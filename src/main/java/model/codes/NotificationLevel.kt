/*
 * Maps stored integer codes 0–2 to notification levels; fromValue returns null for a null or
 * unknown code.
 */
package model.codes

enum class NotificationLevel(val value: Int)
{
    NONE(0),
    NOTIFICATION(1),
    EMAIL_AND_NOTIFICATION(2);

    companion object
    {
        private val lookup = NotificationLevel.values().associateBy(NotificationLevel::value)

        fun fromValue(value: Int?) = lookup[value]
    }
}

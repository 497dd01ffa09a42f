/*
 * Maps integer codes 0–4 to share privileges; fromValue returns null when the code is null or
 * unmatched.
 */
package model.codes

enum class SharePrivilege(val value: Int)
{
    NONE(0),
    META(1),
    ALL(2),
    REVOKED(3),
    NEVER(4);

    companion object
    {
        private val lookup = values().associateBy(SharePrivilege::value)

        fun fromValue(value: Int?) = lookup[value]
    }
}

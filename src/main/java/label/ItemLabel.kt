/*
 * Labels each take one distinct bit, so several can combine into one int mask.
 */
package label

enum class ItemLabel(val value: Int) {
    HOME(1 shl 0),
    ACTION(1 shl 1),
    REJECTED(1 shl 2),
    APPROVED(1 shl 3),
    TRAVEL(1 shl 4),
    WORK(1 shl 5);

    companion object {
        private val lookup = ItemLabel.values().associateBy { it.value }
    }
}

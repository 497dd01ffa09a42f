/*
 * Pairs each share owner type with its integer code.
 */
package model.codes

enum class ShareOwnerType(val value: Int)
{
    LINKED_NOTEBOOK(0),
    BUSINESS(1);

    companion object
    {
        private val lookup = ShareOwnerType.values().associateBy(ShareOwnerType::value)
    }
}

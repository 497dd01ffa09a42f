package model.codes

/**
 * Enumeration of the possible kinds of resources.
 */
enum class ResourceKind(val value: Int)
{
    TAG(0),
    NOTEBOOK(1),
    NOTE(2);

    /**
     * Gets a human-readable toString for a value.
     */
    override fun toString(): String
    {
        // NOTEBOOK becomes "Notebook"; use name for the raw constant.
        return super.toString().lowercase().capitalize()
    }

    companion object
    {
        private val lookup = ResourceKind.values().associateBy(ResourceKind::value)

        fun fromValue(value: Int?) = lookup[value]
    }
}

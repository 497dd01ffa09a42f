/*
 * Pairs each resource kind with an integer code.
 */
package data

enum class ResourceType(val value: Int) {
    NONE(0),
    IMAGE(1),
    ALTERNATE_DATA(2),
    ALTERNATE_DATA_LARGE(3),
    DOCUMENT_SEARCH_STRING(4);

    companion object {
        private val lookup = ResourceType.values().associateBy(ResourceType::value)

        /**
         * Returns null when value is null or matches no code, for example 5.
         */
        fun fromValue(value: Int?) = lookup[value]

    }
}

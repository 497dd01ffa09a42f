/*
 * Parses a group string: only "B", in any case, gives GROUP_B, and anything else, including empty,
 * gives DEFAULT.
 */
package freetrial

enum class AbTestGroup(val testName: String) {
    DEFAULT("A"),
    GROUP_B("B");

    companion object {
        fun fromInfo(info: String): AbTestGroup {
            if (GROUP_B.testName.equals(info, true)) {
                return GROUP_B
            }
            return DEFAULT
        }
    }
}

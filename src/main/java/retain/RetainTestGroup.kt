/*
 * Two test groups keyed by testName. parse maps "B", matched case-insensitively, to GROUP_B and
 * maps anything else, including empty, to DEFAULT.
 */
package retain

enum class RetainTestGroup(val testName: String) {
    DEFAULT("A"), GROUP_B("B");

    companion object {
        fun parse(info: String): RetainTestGroup {
            return if (GROUP_B.testName.equals(info, ignoreCase = true)) {
                GROUP_B
            } else {
                DEFAULT
            }
        }
    }
}

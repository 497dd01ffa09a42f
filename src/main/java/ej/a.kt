/*
 * Static a passes both nullable Comparable arguments to b_2.a and returns its result.
 */
package ej

class a : d_2() {
    companion object {
        @JvmStatic
        fun a(comparisonValue: Comparable<*>?, intolerantValue: Comparable<*>?): Int {
            return b_2.a(comparisonValue, intolerantValue)
        }
    }
}

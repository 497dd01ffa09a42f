/*
 * Checks whether the current time is no later than a yyyy-MM-dd date's local midnight plus the
 * given number of whole days.
 */
package scannable.access

import java.text.SimpleDateFormat

object DateWindowChecker {
    /**
     * @param during 天数
     * @throws ParseException
     */
    fun isWithinDays(npd: String, during: Int): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val parse = simpleDateFormat.parse(npd)
        // 86,400,000 ms is one day, so during 7 allows up to seven days after that midnight.
        val l = 86400000L * during
        return System.currentTimeMillis() <= (parse.time + l)
    }
}

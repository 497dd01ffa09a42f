/*
 * Maps a stored string, ignoring case, to GROUP_A; anything else means DEFAULT.
 */
package com.obnevio.scannable.indicator

enum class AbTestGroup(val testName: String) {
  GROUP_A("A"), DEFAULT("B");

  companion object {
    fun fromInfo(info: String) = when {
      GROUP_A.testName.equals(info, true) -> GROUP_A
      else -> DEFAULT
    }
  }
}

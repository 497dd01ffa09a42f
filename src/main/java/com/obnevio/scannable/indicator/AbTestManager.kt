/*
 * Assigns the user once to a test group and keeps it in a preference; getTrackingParams calls
 * resolveGroup, so it reports the stored group rather than a new draw.
 */
package com.obnevio.scannable.indicator

import android.util.Log
import com.evernote.PrefKeys
import app.logging.LogForest

import java.util.Random

object AbTestManager {

  // Returns the stored group, or picks one at random and stores it on first use.
  fun resolveGroup(): AbTestGroup {
    val pref = PrefKeys.NUX_ABTEST_GROUP_INFO
    val info = pref.value
    if (!info.isBlank()) {
      return AbTestGroup.fromInfo(info)
    }
    val seed = Random().nextInt(100)
    // nextInt(100) gives 0..99, so seeds 0..49 give DEFAULT and 50..99 give GROUP_A, an even
    // split.
    val group: AbTestGroup = if (seed in 0..49) {
      AbTestGroup.DEFAULT
    } else {
      AbTestGroup.GROUP_A
    }
    if (LogForest.isLoggable(Log.INFO, null)) {
      LogForest.log(Log.INFO, null, null, "nux abtest $seed, $group")
    }
    pref.value = group.testName
    return group
  }

  fun getTrackingParams(): Map<String, String> {
    return hashMapOf("abtest_id" to "nux_trial_202207",
            "group" to resolveGroup().testName)
  }
}

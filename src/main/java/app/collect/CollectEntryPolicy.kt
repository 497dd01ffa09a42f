package app.collect

import java.util.concurrent.TimeUnit
import logger.ReleaseType

interface CollectEntryPolicy {
  fun evaluate(): CollectEntryResult?

  companion object Defaults {
    // One day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
    val defaultDelayMillis: Long = TimeUnit.DAYS.toMillis(1)

    // Release types in which collect is offered whatever the test group, unless that check is disabled
    val releaseTypes = arrayOf(ReleaseType.DEV, ReleaseType.CI, ReleaseType.BETA)
  }
}

/*
 * Decides whether the collect entry is offered, returning a reason when it is not and null when it
 * is. The checks run in a fixed order: account exists, then test group or release type, then
 * account age, then stored block. An expired block is cleared as a side effect.
 */
package app.collect

import com.evernote.android.collect.CollectPreferences
import com.evernote.client.AccountManager2
import com.evernote.client.gtm.TestExperiment
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.preferences.CollectPreferenceSet
import app.core.Clock
import logger.ReleaseType
import app.logging.LogForest

class AccountCollectPolicy(
  private val accountManager: AccountManager2,
  private val testGroupProvider: TestExperiment<out CollectTest.CollectGroup>,
  private val clock: Clock,
  private val collectStorage: CollectPreferences,
  private val testPref: CollectPreferenceSet,
  private val releaseType: ReleaseType
) : CollectEntryPolicy {

  /**
   * True only when the disable-check preference is off and the release type is one of the default
   * types.
   */
  private val isReleaseTypeAllowed: Boolean
    get() {
      val collectWrongBuildType = testPref.collectDisableReleaseTypeCheck.value
      return !collectWrongBuildType && releaseType in CollectEntryPolicy.Defaults.releaseTypes
    }

  override fun evaluate(): CollectEntryResult? {
    // Takes the earliest creation date among sync-ready accounts, so the oldest account decides
    // the age check; it is null when none are sync-ready.
    val currentAccount = accountManager.allAccounts
      .filter { it.isSyncReady }
      .map { it.accountInfo.accountCreatedDate }
      .minOrNull()

    if (currentAccount == null) {
      if (LogForest.isLoggable(3, null)) {
        LogForest.log(3, null, null, "Collect available false, account is null")
      }
      return CollectEntryResult.NO_ACCOUNT
    }

    val currentTestGroup = testGroupProvider.enabledGroup
    // Fails only when both fail: a collect-enabled group or an allowed release type each pass this
    // gate.
    if (
      !currentTestGroup.isCollectEnabled &&
      !isReleaseTypeAllowed
    ) {
      if (LogForest.isLoggable(3, null)) {
        LogForest.log(3, null, null, "Collect available false, test group $currentTestGroup")
      }
      return CollectEntryResult.WRONG_TEST_GROUP
    }

    val delay = onboardingDelay
    val accountIsTooNew = !clock.hasElapsed(delay, currentAccount)
    if (accountIsTooNew) {
      if (LogForest.isLoggable(3, null)) {
        LogForest.log(
          3, null, null,
          "Collect available false, account is too new ${clock.now()}, account created $currentAccount"
        )
      }
      return CollectEntryResult.ACCOUNT_TOO_NEW
    }

    if (collectStorage.isBlocked) {
      // A block lasts three onboarding delays from blockedDate, for example 3 days with the
      // default 1-day delay. While the short-delay preference is on, the block is never lifted
      // here.
      if (!clock.hasElapsed(delay * 3, collectStorage.blockedDate) || testPref.collectShortOnboardingDelayEnabled.value) {
        if (LogForest.isLoggable(3, null)) {
          LogForest.log(
            3, null, null,
            "Collect available false, collect is blocked since ${collectStorage.blockedDate}, " +
              "current time ${clock.now()}"
          )
        }
        return CollectEntryResult.BLOCKED
      }
      // Once the block window has passed, the stored date is cleared and evaluation falls through
      // to null, which means available.
      collectStorage.clearBlockedDate()
      if (LogForest.isLoggable(3, null)) {
        LogForest.log(3, null, null, "Collect available true, collect unblocked")
      }
    }

    return null
  }

  /**
   * One millisecond when the short-delay preference is on, otherwise the one-day default.
   */
  val onboardingDelay: Long
    get() {
      return if (testPref.collectShortOnboardingDelayEnabled.value) {
        1L
      } else {
        CollectEntryPolicy.Defaults.defaultDelayMillis
      }
    }
}

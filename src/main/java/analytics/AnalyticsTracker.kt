/*
 * Sends analytics events through one ScannerApi, taken from its holder when the object is first
 * used; trackEvent is logEvent with an empty parameter map.
 */
package analytics

import scanner.api.ScannerApi

object AnalyticsTracker {
    private val tracker: ScannerApi = ScannerApi.ScannerApiHolder.get()

    fun logEvent(
        category: String,
        action: String,
        label: String?,
        params: Map<String, String?>
    ) {
        tracker.sendRequest(category, action, label, params)
    }

    /**
     * An event with no extra parameters.
     */
    fun trackEvent(category: String, action: String, label: String?) {
        logEvent(category, action, label, emptyMap())
    }
}

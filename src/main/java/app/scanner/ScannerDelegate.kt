/*
 * Forwards the ActivityListener scanner launch to the registry's shared ScannerApi.
 */
package app.scanner

import android.app.Activity
import scanner.api.ActivityListener

class ScannerDelegate : ActivityListener {
    override fun launchScanner(activity: Activity) {
        ScannerApi.ScannerRegistry.getScanner().launchScanner(activity)
    }
}

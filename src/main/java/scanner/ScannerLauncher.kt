/*
 * Opens a scanner from an activity. The nested holder fetches one launcher from the application
 * component on first use and then reuses it.
 */
package scanner

import android.app.Activity

import app.AppContext

interface ScannerLauncher {

    interface ScannerLauncherFactory {
        fun getLauncher(): ScannerLauncher
    }

    class ScannerLauncherHolder {

        companion object ScannerLauncherAccessor {
            private var launcher: ScannerLauncher? = null

            fun getLauncher(): ScannerLauncher = resolveLauncher()

            // Lazily obtains the launcher from the application component
            private fun resolveLauncher(): ScannerLauncher {
                if (launcher == null) {
                    // Throws ClassCastException if the component does not implement
                    // ScannerLauncherFactory, and in that case nothing is cached.
                    launcher = (AppContext.getComponent() as ScannerLauncherFactory).getLauncher()
                }
                // The non-null assertion relies on the assignment above, and nothing here clears
                // the field.
                return launcher!!
            }
        }
    }

    fun launchScanner(activity: Activity)
}

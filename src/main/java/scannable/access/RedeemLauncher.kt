/*
 * Opens the redeem page under the current account's service URL through WebActivity's activate
 * intent.
 */
package scannable.access

import android.app.Activity
import android.net.Uri
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator

object RedeemLauncher {
     fun openRedeem(activity: Activity) {
        activity.startActivity(WebActivity.createActivateIntent(activity,  Uri.parse("${ServiceLocator.accountManager().currentAccount.getAccountInfo().serviceUrl}/embedded-web/redeem?appName=Scannable#/inputRedeem")))
    }
}

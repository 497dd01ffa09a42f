/*
 * Holds fixed lists of UpgradeFeature entries for upgrade screens and opens the equity page. The
 * lists are built once, when the object is first used.
 */
package payment

import android.app.Activity
import android.content.Intent
import com.obnevio.scanner.equityV2.MoreEquityActivityV2
import payment.UpgradeFeature.*

object FeatureCatalog {
    val basicFeatures = arrayListOf(
        STAGE_CLOUD,
        OCR,
        CERTIFICATE,
        REMOVE_WATER_MARK,
        WATER_MARK,
        FORMAT_CONVERSION
    )

    private val v2Features = arrayListOf(
        STAGE_CLOUD_V2,
        REMOVE_WATER_MARK_V2,
        FORMAT_CONVERSION_V2,
        CERTIFICATE_V2,
        OCR_V2,

        SIGNATURE,
        WATER_MARK_V2,
        PASSCODE_LOCK,

        NO_AD_V2,
    )

    private val allFeatures = arrayListOf(
        REMOVE_WATER_MARK,
        PDF_EDIT,
        CERTIFICATE,
        STAGE_CLOUD,
        OCR,
        FORMAT_CONVERSION
    )

    // Copies v2Features into a new list and drops NO_AD_V2. Every call therefore returns the other
    // eight entries, and callers can change the copy freely.
    fun getVisibleV2Features(): ArrayList<UpgradeFeature> {
        return ArrayList<UpgradeFeature>().also { list ->
            list.addAll(v2Features)

            if (list.contains(NO_AD_V2)) {
                list.remove(NO_AD_V2)
            }
        }
    }

    // Returns the shared list itself, so a caller's edits show up for every later caller.
    fun getAllFeatures() = allFeatures

    fun openEquityPage(activity: Activity) {
        activity.startActivity(Intent(activity, MoreEquityActivityV2::class.java))
    }
}

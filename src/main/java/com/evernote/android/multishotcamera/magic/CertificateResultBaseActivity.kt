/*
 * Open base activity for certificate result screens that keeps a mutable list of certificate
 * images and a type taken from PreviewInfo, and enables pin locking.
 */
package com.evernote.android.multishotcamera.magic

import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.database.Image

open class CertificateResultBaseActivity : BasePaymentActivity() {
    var mCertificateImageList = ArrayList<Image>()
    var certificateType: CertificateType = PreviewInfo.certificateType

    override fun isPinLockable(): Boolean = true


}

/*
 * Shows a certificate's images inside a CertificateResultFragment and returns the edited list to
 * the caller. The type and image list start from the launching intent, or from the saved state
 * after recreation, and are kept in the inherited mCertificateImageList and certificateType
 * fields. A successful reply for request 852 carries a new Image, which is passed to the fragment
 * to refresh. Complete returns the list with RESULT_OK, while cancel just finishes.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.database.Image
import com.obnevio.scannable.R
import app.logging.LogForest

class CertificateResultCropActivity : CertificateResultBaseActivity(), View.OnClickListener {

    companion object {

        private const val EXTRA_CERTIFICATE_TYPE = "EXTRA_CERTIFICATE_TYPE"
        public  const val EXTRA_CERTIFICATE_IMAGES = "extra_certificate_images"
        public const val EXTRA_RESULT_IMAGE = "EXTRA_RESULT_IMAGE"

        public const val SAVE_INSTANCE_CERTIFICATE_LIST = "SAVE_INSTANCE_CERTIFICATE_LIST"
        public const val SAVE_INSTANCE_CERTIFICATE_TYPE= "SAVE_INSTANCE_CERTIFICATE_TYPE"



        /**
         * The caller gets the outcome in its own onActivityResult under requestCode, with the
         * images under EXTRA_RESULT_IMAGE when the user completes.
         */
        fun startActivityForResult(context: Activity, certificateType: CertificateType?, images: ArrayList<Image>?, requestCode: Int) {
            val intent = Intent(context, CertificateResultCropActivity::class.java)
            intent.putExtra(EXTRA_CERTIFICATE_TYPE, certificateType)
            intent.putParcelableArrayListExtra(EXTRA_CERTIFICATE_IMAGES, images)
            context.startActivityForResult(intent, requestCode)
        }
    }

    private var certificateResultFragment: CertificateResultFragment? = null


    /**
     * On first creation a new fragment is added to containerParent. After recreation the fragment
     * manager has already restored it, so it is looked up instead, which avoids adding a second
     * copy.
     */
    private fun initContainerFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            certificateResultFragment = CertificateResultFragment.newInstance(true)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.containerParent, certificateResultFragment!!, "CertificateResultFragment").commit()
        } else {
            certificateResultFragment = supportFragmentManager.findFragmentById(R.id.containerParent) as CertificateResultFragment?
        }
    }

    /**
     * Returns the current list, including any changes the fragment made through refreshUI.
     */
    private fun saveAndExit() {
        val intent = Intent()
        intent.putParcelableArrayListExtra(EXTRA_RESULT_IMAGE, mCertificateImageList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply for request 852 is handled. The image is read with
        // CropOrRemakeActivity's EXTRA_IMAGE key and may be null when the extra is absent.
        if (requestCode == 852
                && resultCode == Activity.RESULT_OK) {
            val image = data?.getParcelableExtra<Image>(CropOrRemakeActivity.EXTRA_IMAGE)
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "magic - ###### CertificateResultCropActivity onActivityResult")
            }
            certificateResultFragment?.refreshUI(image)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
            R.id.amsc_input_cancel -> finish()
            R.id.amsc_input_complete -> {
                saveAndExit()
            }

        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_certificate_result_crop)
        if (savedInstanceState != null) {
            // The non-null assertion relies on onSaveInstanceState always writing the list. The
            // type comes back from the ordinal saved there.
            mCertificateImageList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_CERTIFICATE_LIST)!!
            certificateType = CertificateType.getCertificateType(savedInstanceState.getInt(SAVE_INSTANCE_CERTIFICATE_TYPE))
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "magic - ########## savedInstanceState != null")
            }
        } else {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "magic - ########## savedInstanceState ===== null")
            }
            // The cast is non-nullable, so this throws if the type extra is absent, for example
            // when null was passed to startActivityForResult.
            certificateType = intent.getSerializableExtra(EXTRA_CERTIFICATE_TYPE) as CertificateType
            // A missing image list falls back to an empty one.
            mCertificateImageList = intent.getParcelableArrayListExtra(EXTRA_CERTIFICATE_IMAGES) ?: ArrayList()
        }
        // Nullable lookups mean a layout without these views just skips the listeners.
        findViewById<TextView?>(R.id.amsc_input_cancel)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.amsc_input_complete)?.setOnClickListener(this)

        initContainerFragment(savedInstanceState)


    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(SAVE_INSTANCE_CERTIFICATE_LIST, mCertificateImageList)
        // The type is stored as its ordinal, which pairs with getInt and getCertificateType in
        // onCreate.
        outState.putInt(SAVE_INSTANCE_CERTIFICATE_TYPE, certificateType.ordinal)
        super.onSaveInstanceState(outState)

    }


}

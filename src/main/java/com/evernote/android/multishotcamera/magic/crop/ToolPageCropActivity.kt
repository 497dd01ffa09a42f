/*
 * Extends MagicCropActivity and keeps an optional ToolFeature that changes how it behaves.
 * initData takes the feature from the saved-state bundle or, on first creation, from the launch
 * intent, and onSaveInstanceState writes it back so it survives recreation. The feature chooses
 * the tracking category in trackEvent and which ScannerActions screen afterCropComplete opens. The
 * intent built by createIntent carries only the image, so the feature stays null unless the caller
 * adds the "extra_tool_feature_type" extra.
 */
package com.evernote.android.multishotcamera.magic.crop

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.evernote.android.multishotcamera.database.Image
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.toolpage.ToolFeature

import scannable.access.ScannerActions

class ToolPageCropActivity : MagicCropActivity() {

    /**
     * Null means no tool feature: tracking falls back to the base class and afterCropComplete does
     * nothing.
     */
    private var mToolFeatureType: ToolFeature? = null

    companion object {
        const val SAVE_INSTANCE_TOOL_FEATURE_TYPE = "SAVE_INSTANCE_TOOL_FEATURE_TYPE"

        fun createIntent(activity: Activity, image: Image): Intent {
            val intent = Intent(activity, ToolPageCropActivity::class.java)
            intent.putExtra("EXTRA_IMAGE", image)
            return intent
        }
    }

    override fun trackEvent(action: String) {
        // A non-null feature other than the three listed produces no event at all, and the base
        // tracking is not called.
        if (mToolFeatureType != null) {
            if (mToolFeatureType == ToolFeature.FEATURE_SIGNATURE) {
                TrackingHelper.trackEvent("signature_crop", action, "")
            } else if (mToolFeatureType == ToolFeature.FEATURE_ANNOTATION) {
                TrackingHelper.trackEvent("annotate_crop", action, "")
            } else if (mToolFeatureType == ToolFeature.FEATURE_CONVERT_TO_PDF) {
                TrackingHelper.trackEvent("scan_to_pdf", action, "")
            }
        } else {
            super.trackEvent(action)
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        if (bundle != null) {
            // Saved state comes before the intent, so a recreated activity keeps its value. The
            // nullable cast yields null when the key is absent.
            mToolFeatureType = bundle.getSerializable(SAVE_INSTANCE_TOOL_FEATURE_TYPE) as ToolFeature?
        } else {
            val intent = intent
            val featureType = intent?.getSerializableExtra("extra_tool_feature_type")
            mToolFeatureType = featureType as ToolFeature?
        }
    }

    override fun confirmAndExit() {
        // Confirming goes through the same path as deleting and exiting.
        deleteAndExit()
    }

    override fun afterCropComplete() {
        // The local copy lets the smart cast work on a mutable property.
        val toolFeatureType = mToolFeatureType
        if (toolFeatureType != null) {
            if (toolFeatureType == ToolFeature.FEATURE_SIGNATURE) {
                ScannerActions.openESignature(this, mImage, toolFeatureType)
            } else if (toolFeatureType == ToolFeature.FEATURE_ANNOTATION) {
                ScannerActions.openAnnotate(this, mImage, toolFeatureType)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null feature writes nothing, and reading the missing key on restore gives null again.
        mToolFeatureType?.let {
            outState.putSerializable(SAVE_INSTANCE_TOOL_FEATURE_TYPE, it)
        }
    }
}

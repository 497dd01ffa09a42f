/*
 * Shows the translate camera overlay and configures its TranslateLanguageView. The view's
 * background and tracking category are set once when the view is created, and the selected
 * language is refreshed on every resume. A show event is tracked when the fragment becomes visible
 * again. Images arriving while it is visible send the first one to the translate crop activity.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.logging.LogForest
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity
import com.evernote.android.multishotcamera.magic.translateocr.TranslateLanguageView
import com.evernote.android.multishotcamera.magic.translateocr.TranslateOcrCropActivity
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class TranslateOcrHomeFragment : BaseFragment() {

    /**
     * Cast from the attaching context, so attaching to any host other than a
     * BaseMagicCameraActivity throws.
     */
    private var mActivity: BaseMagicCameraActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseMagicCameraActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.amsc_fragment_translate_ocr_home, container, false)
    }

    /**
     * onHiddenChanged fires only on hide and show transitions, so the first display after creation
     * is not tracked here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            TrackingHelper.trackEvent("translate_camera", "show", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // context?.run skips setup when the fragment is detached and supplies the Context that
        // getDrawable needs; a missing language view is likewise skipped by the safe calls.
        context?.run {
            view?.findViewById<TranslateLanguageView?>(R.id.translate_language_view)?.setMenuBg(ContextCompat.getDrawable(this, R.drawable.background_img_take_photo))
            view?.findViewById<TranslateLanguageView?>(R.id.translate_language_view)?.setTrackCategory("translate_camera")
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh failures are logged rather than rethrown, so onResume always completes.
        kotlin.runCatching {
            context?.run {
                view?.findViewById<TranslateLanguageView?>(R.id.translate_language_view)?.refreshSelectedLanguageView()
            }
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "$TAG onResume refreshSelectedLanguageView exception $it")
            }
        }
    }

    fun onImageAdded(images: List<Image>) {
        kotlin.runCatching {
            // Only the first image is used, and nothing happens when the fragment is hidden or the
            // list is empty.
            if (isHidden || images.isEmpty()) return
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "$TAG onImageAdded start")
            }
            TranslateOcrCropActivity.startActivity(requireContext(), images.first())
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "$TAG onImageAdded exception:$it")
            }
        }
    }

    companion object {
        const val TAG = "TranslateOcrHomeFragment"
    }
}

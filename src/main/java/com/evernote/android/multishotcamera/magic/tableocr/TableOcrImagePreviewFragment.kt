/*
 * Shows the page image of the table OCR view model's current document in one preview view. After
 * the view is created, the fragment gets the view model shared through the host activity and reads
 * its document. It loads the document's images on an IO thread. Back on the main thread, it passes
 * every image except xlsx ones to Glide for the same preview view, so a later image replaces an
 * earlier one.
 */
package com.evernote.android.multishotcamera.magic.tableocr

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R
import kotlinx.android.synthetic.main.fragment_table_ocr_image_preview.iv_form_preview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.LogForest

/**
 * Table Ocr image preview
 */
class TableOcrImagePreviewFragment : BaseFragment() {
    companion object {
        const val TAG = "TableOcrImagePreviewFragment"
    }

    /**
     * Stays null until onViewCreated. It comes from the activity's store, so fragments of the same
     * activity share it.
     */
    private var viewModel: TableOcrViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_table_ocr_image_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the provider is scoped to requireActivity(), the factory runs only when the
        // activity has no such model yet. The factory gets no document, so a model created here
        // starts with a null document.
        viewModel = ViewModelProvider(requireActivity(), TableOcrViewModelFactory()).get(
            TableOcrViewModel::class.java)
        initView()
    }

    private fun initView() {
        // If the model has no document, nothing is logged or loaded.
        viewModel?.mDocument?.let {
            // priority 4 = info
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "TableOcrImagePreviewFragment load document guid = ${it.guid}")
            }
            // The coroutine is tied to the view lifecycle, so the load is cancelled when the
            // fragment's view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val images = withContext(Dispatchers.IO) {
                    // Fetching images runs on Dispatchers.IO to keep it off the main thread.
                    MagicPresenter.getInstance(Evernote.getInstance()).getImagesFromDocument(it)
                }
                images.forEach { image ->
                    if (image.rawExt != "xlsx") {
                        Glide.with(this@TableOcrImagePreviewFragment).load(
                            MagicFileHelper.getImageToShow(
                                image)).into(this@TableOcrImagePreviewFragment.iv_form_preview)
                    }
                }

            }
        }
    }
}

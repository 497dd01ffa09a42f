/*
 * Shows or hides the empty-gallery image and title, with or without animation. The requested state
 * is stored so that a call made before the view exists is applied once onViewCreated binds the
 * views.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.util.AnimatorCompat

class GalleryEmptyFragment : Fragment() {

    companion object {
        const val TAG: String = "GalleryEmptyStateFragment"
    }

    /**
     * Holds the last requested state; onViewCreated reapplies it without animation.
     */
    private var mEmptyState: Boolean = false

    private var emptyImg: ImageView? = null
    private var emptyTv: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.amsc_fragment_gallery_empty_state, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Until these are bound, showEmptyState only records the state, because the ?. calls skip
        // null views.
        emptyImg = view.findViewById(R.id.amsc_svg_image_view)
        emptyTv = view.findViewById(R.id.amsc_title_tv)
        showEmptyState(mEmptyState, false)
    }

    fun showEmptyState(emptyState: Boolean, animation: Boolean) {
        mEmptyState = emptyState
        // INVISIBLE rather than GONE keeps the views' layout space when hidden.
        val value = if (emptyState) View.VISIBLE else View.INVISIBLE
        if (animation) {
            AnimatorCompat.visibility(emptyImg, value)
            AnimatorCompat.visibility(emptyTv, value)
        } else {
            emptyImg?.visibility = value
            emptyTv?.visibility = value
        }
    }
}

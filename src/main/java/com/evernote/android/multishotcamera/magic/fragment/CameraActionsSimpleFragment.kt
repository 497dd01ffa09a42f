/*
 * Variant of CameraActionsFragment that keeps all inherited behavior and only swaps in the simple
 * actions layout.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.android.multishotcamera.R

class CameraActionsSimpleFragment : CameraActionsFragment() {

    /**
     * Inflated with attachToRoot false, so the container supplies only layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.amsc_fragment_camera_actions_simple, container, false)
    }
}

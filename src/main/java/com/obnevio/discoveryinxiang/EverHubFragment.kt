package com.obnevio.discoveryinxiang

import com.obnevio.base.BaseFragment

/**
 * The discovery tab of the main screen.
 */
class EverHubFragment : BaseFragment() {

    override fun getFragmentName(): String {
        return "EverHubFragment"
    }
}

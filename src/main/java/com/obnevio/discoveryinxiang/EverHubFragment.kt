package com.obnevio.discoveryinxiang

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.R
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.PopTagList
import com.obnevio.discoveryinxiang.model.TagInfo
import com.obnevio.discoveryinxiang.ui.adapter.TagsAdapter

/**
 * The discovery tab of the main screen: the search entry of the public notes and the strip of
 * hot tags, the recommended list first.
 */
class EverHubFragment : BaseFragment() {

    private val tagsAdapter = TagsAdapter()

    override fun getFragmentName(): String {
        return "EverHubFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_everhub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.everhub_search).setOnClickListener {
            startActivity(Intent(mActivity, EverHubNoteSearchActivity::class.java))
        }
        val tagList = view.findViewById<RecyclerView>(R.id.everhub_tags)
        tagList.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        tagList.adapter = tagsAdapter
        // The cached list shows at once; otherwise it shows once loaded.
        HotTagManager.getInstance().getHotTags(object : HotTagManager.TagListCallback {
            override fun onTagsLoaded(tags: PopTagList?) {
                showTags(tags)
            }

            override fun onLoadFailed() {
                showTags(null)
            }
        })?.let { showTags(it) }
    }

    private fun showTags(tags: PopTagList?) {
        // The strip's first item is the recommended list, which has no tag of its own.
        val items = arrayListOf(TagInfo())
        tags?.hotTagDetail?.let { items.addAll(it) }
        tagsAdapter.setTags(items)
    }
}

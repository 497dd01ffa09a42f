package com.evernote.messaging.notesoverview.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.evernote.messaging.SharedByContact
import com.obnevio.scannable.R

/**
 * Lets the user narrow the shared list to notes or to notebooks, or show everything again. The
 * choice goes to the parent fragment, which must be an OnFilterSelectedListener.
 */
class SharedWithMeFilterFragment : Fragment() {

    enum class FilterType {
        NOTES,
        NOTEBOOKS,
        SHARED_BY,
        NO_FILTER
    }

    /**
     * A chosen filter; sharedBy is set for SHARED_BY only.
     */
    data class FilterItem(val type: FilterType, val sharedBy: SharedByContact? = null)

    interface OnFilterSelectedListener {
        fun onFilterSelected(filterItem: FilterItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val choices = listOf(
                FilterType.NO_FILTER to getString(R.string.shared_filter_all),
                FilterType.NOTES to getString(R.string.notes),
                FilterType.NOTEBOOKS to getString(R.string.notebooks)
        )
        val list = ListView(requireContext())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, choices.map { it.second })
        list.setOnItemClickListener { _, _, position, _ ->
            (parentFragment as? OnFilterSelectedListener)?.onFilterSelected(FilterItem(choices[position].first))
        }
        return list
    }
}

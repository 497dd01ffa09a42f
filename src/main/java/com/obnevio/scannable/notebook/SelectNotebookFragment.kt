/*
 * Shows the notebook selection screen. onCreateView inflates the layout, and onViewCreated then
 * runs initData before initView. initView gives the notebook_list RecyclerView a vertical
 * LinearLayoutManager and builds a NotebookAdapter with this fragment passed as its
 * NotebookCallback.
 */
package com.obnevio.scannable.notebook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R

import callback.NotebookCallback

class SelectNotebookFragment : BaseFragment(),
    NotebookCallback {
    private lateinit var adapter: NotebookAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.amsc_select_notebook_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
    }

    private fun initData() {

    }

    private fun initView() {
        // view is already set here because this runs from onViewCreated. The !! throws if the
        // layout has no notebook_list.
        view?.findViewById<RecyclerView>(R.id.notebook_list)!!.apply {
            layoutManager = LinearLayoutManager(getActivity())
        }
        // This fragment can be passed as the callback because it implements NotebookCallback.
        adapter = NotebookAdapter(
            requireActivity(),
            this@SelectNotebookFragment
        )
    }
}

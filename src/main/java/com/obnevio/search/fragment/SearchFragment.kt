/*
 * Hosts SearchActivity inside a fragment by running it through a LocalActivityManager and putting
 * that activity's window decor view into the fragment's container. The manager is created and sent
 * its create event in onCreate, before onViewCreated starts the activity. onResume and onPause
 * pass on to the manager, so the embedded activity resumes and pauses with the fragment.
 */
package com.obnevio.search.fragment

import android.app.LocalActivityManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evernote.ui.SearchActivity
import com.obnevio.base.BaseFragment
import com.obnevio.scannable.R

class SearchFragment : BaseFragment() {

    companion object

    private lateinit var localActivityManager: LocalActivityManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The second argument turns on single mode, so the manager keeps at most one activity
        // running. Passing null to dispatchCreate means no saved state is handed to the hosted
        // activity.
        localActivityManager = LocalActivityManager(getHostActivity(), true)
        localActivityManager.dispatchCreate(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val id = SearchActivity::class.java.simpleName
        val intent = createSearchActivityIntent()
        val searchActivity = localActivityManager.startActivity(id, intent)

        requireView().findViewById<FrameLayout>(R.id.fragment_container).run {
            // Clearing the container first keeps a re-created view from holding two decor views at
            // once.
            removeAllViews()
            addView(searchActivity.decorView)
        }
    }

    override fun onResume() {
        super.onResume()
        localActivityManager.dispatchResume()
    }

    override fun onPause() {
        super.onPause()
        // Passing false says the host is not finishing, so the embedded activity is paused rather
        // than torn down.
        localActivityManager.dispatchPause(false)
    }

    private fun createSearchActivityIntent(): Intent {
        // context!! throws if the fragment is detached; the only shown caller is onViewCreated,
        // where a context is present.
        return Intent()
                .setClass(context!!, SearchActivity::class.java)
                .putExtra("SEARCH_CONTEXT", -1)
                .putExtra("extra_from_mainactivity", true)
    }

}

/*
 * Hosts a notebook fragment built for the current account inside the notebook-stack layout, and
 * the PIN lock can cover it.
 */
package com.obnevio.notebookstack

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ServiceLocator
import app.notes.nav.NotebookFragmentFactory
import com.evernote.R

class NotebookStackActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment {
        val f = NotebookFragmentFactory.createNotebookFragment(ServiceLocator.accountManager().putAccountBundleExtra(Bundle(), account))
        return f
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_notebook_stack
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onFragmentViewCreated(manager: FragmentManager?, f: EvernoteFragment?, v: View?, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(manager, f, v, savedInstanceState)
        // The activity's launching intent is passed on only once the fragment's view exists, after
        // the base class has handled the callback.
        f?.handleIntent(intent)
    }
}

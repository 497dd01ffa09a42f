/*
 * Declares one callback that receives a NotebookFragment instance.
 */
package com.evernote.ui

import com.evernote.ui.notebook.NotebookFragment

interface NotebookFragmentCallback {

    fun onFragment(fragment: NotebookFragment)
}

/*
 * Declares one callback that receives a NoteListFragment instance.
 */
package com.evernote.ui

interface NoteListFragmentCallback {

    fun onFragment(fragment: NoteListFragment)
}

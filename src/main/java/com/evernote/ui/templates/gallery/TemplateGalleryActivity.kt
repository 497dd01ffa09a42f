/*
 * Hosts the template gallery screen by taking the note context from its launch intent and passing
 * it to one TemplateGalleryFragment. Callers start it through startTemplateGallery, which packs
 * the note, notebook and business flag into a NoteData extra and waits for a result under the
 * fragment's request code. When the gallery ends with an activate-app result, getActivateAppEvent
 * reads that event back out of the result intent.
 */
package com.evernote.ui.templates.gallery

import android.content.Intent
import android.os.Bundle
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.util.extensions.hideKeyboard
import com.obnevio.scannable.util.extensions.withArguments

class TemplateGalleryActivity : EvernoteFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_template_gallery)

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.full_screen_fragment_container,
                    TemplateGalleryFragment().apply {
                        // The NoteData extra is required: an intent without it makes the !! throw
                        // here.
                        withArguments(TemplateGalleryFragment.ARG_NOTE_DATA to intent.getParcelableExtra<NoteData>(ARG_NOTE_DATA)!!)
                    }
                )
                .commit()
        }
    }

    override fun onPause() {
        // The soft keyboard is hidden whenever the screen leaves the foreground.
        hideKeyboard()
        super.onPause()
    }

    override fun isPinLockable() = true

    companion object {
        private const val ARG_NOTE_DATA =
            "com.evernote.ui.templates.gallery.TemplateGalleryActivity.ARG_NOTE_DATA"

        const val RESULT_EXTRA_ACTIVATEAPP =
            "TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP"

        @JvmStatic
        fun startTemplateGallery(
            fragment: EvernoteFragment,
            noteGuid: String,
            notebookGuid: String,
            isBusinessNotebook: Boolean
        ) {
            val activity = fragment.mActivity
            val noteData = NoteData(noteGuid, notebookGuid, isBusinessNotebook, "", "", "", "", "")
            val intent = Intent(activity, TemplateGalleryActivity::class.java).apply {
                putExtra(ARG_NOTE_DATA, noteData)
            }
            // Starting from the fragment rather than the activity sends the result back to that
            // fragment's onActivityResult under REQUEST_CODE.
            fragment.startActivityForResult(intent, TemplateGalleryFragment.REQUEST_CODE)
        }

        @JvmStatic
        fun getActivateAppEvent(intent: Intent): ActivateAppCeEvent? {
            // Returns null when the result intent carries no activate-app event.
            return intent.getParcelableExtra(RESULT_EXTRA_ACTIVATEAPP)
        }
    }
}

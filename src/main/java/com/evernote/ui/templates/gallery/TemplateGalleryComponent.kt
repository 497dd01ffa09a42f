package com.evernote.ui.templates.gallery

import androidx.fragment.app.Fragment
import com.evernote.android.ce.javascript.initializers.NoteData

/**
 * What the template gallery screen needs: its injected members and the view that hosts the
 * template page.
 */
interface TemplateGalleryComponent {

    fun injectFragment(fragment: TemplateGalleryFragment)

    fun view(): TemplateGalleryViewComponent

    interface Builder {
        fun context(fragment: Fragment): Builder

        fun noteData(noteData: NoteData): Builder

        fun build(): TemplateGalleryComponent
    }
}

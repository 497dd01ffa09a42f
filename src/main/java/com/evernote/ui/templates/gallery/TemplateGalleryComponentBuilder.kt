package com.evernote.ui.templates.gallery

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.component.ComponentFinder
import buildinfo.ReleaseTypeFactory
import com.evernote.EvernoteComponent
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeOpenLinkParser
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.AccountComponent
import com.evernote.common.editor.download.DownloadLatestCeResolver
import com.evernote.util.ServiceLocator
import json.MoshiFactory
import javax.inject.Provider

/**
 * Builds the template gallery component from the application's and the account's components.
 * Both context and noteData must be set before build.
 */
class TemplateGalleryComponentBuilder : TemplateGalleryComponent.Builder {
    private var fragment: Fragment? = null
    private var noteData: NoteData? = null

    override fun context(fragment: Fragment): TemplateGalleryComponent.Builder {
        this.fragment = fragment
        return this
    }

    override fun noteData(noteData: NoteData): TemplateGalleryComponent.Builder {
        this.noteData = noteData
        return this
    }

    override fun build(): TemplateGalleryComponent {
        val fragment = checkNotNull(fragment) { "context must be set" }
        val noteData = checkNotNull(noteData) { "noteData must be set" }
        return Component(fragment.requireContext(), noteData)
    }

    private class Component(private val context: Context, private val noteData: NoteData) : TemplateGalleryComponent {
        private val moshi = MoshiFactory.provideMoshi()
        private val eventParser = CeJavascriptEventParser(moshi)
        private val releaseType = ReleaseTypeFactory.provideReleaseType()
        private val editorManager = ComponentFinder.getFromContext(context, EvernoteComponent::class.java).typefaceProvider
        private val viewComponent by lazy { TemplateGalleryViewComponent(eventParser, editorManager, releaseType) }

        // A new view model on every request, for the active account.
        private fun createViewModel(): ViewModel = TemplateGalleryViewModel(
                CeOpenLinkParser(moshi),
                releaseType,
                DownloadLatestCeResolver(editorManager),
                TemplateGalleryPrefProvider(),
                editorManager,
                ComponentFinder.getFromContext(context, AccountComponent::class.java).getTemplateMenu(),
                ServiceLocator.accountManager().activeOrDefault,
                noteData
        )

        override fun injectFragment(fragment: TemplateGalleryFragment) {
            fragment.factory = ViewModelFactory(mutableMapOf<Class<out ViewModel>, Provider<ViewModel>>(
                    TemplateGalleryViewModel::class.java to Provider { createViewModel() }))
            fragment.eventParser = eventParser
        }

        override fun view(): TemplateGalleryViewComponent = viewComponent
    }
}

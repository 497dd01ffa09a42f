package com.evernote.messages.card

import android.content.Context
import app.component.ComponentFinder
import com.evernote.ui.ObservableFragment
import com.jakewharton.rxrelay2.PublishRelay
import dagger.Lazy
import io.reactivex.Observable

/**
 * One page of the carousel card. Its presenter comes from the account's graph, through the
 * injector that [InjectorProvider] gives.
 */
class HvaCarouselPageFragment : ObservableFragment<HvaCarouselState, HvaCarouselUiEvent, HvaCarouselPresenter, HvaCarouselView>(), HvaCarouselView {

    lateinit var lazyPresenter: Lazy<HvaCarouselPresenter>

    private val uiEvents = PublishRelay.create<HvaCarouselUiEvent>()

    override fun onAttach(context: Context) {
        // Injected before the base class asks for the presenter.
        ComponentFinder.getFromFragment(this, InjectorProvider::class.java).createCarouselBuilder().inject(this)
        super.onAttach(context)
    }

    override fun providePresenter(): HvaCarouselPresenter = lazyPresenter.get()

    override fun getUiEvents(): Observable<HvaCarouselUiEvent> = uiEvents
}

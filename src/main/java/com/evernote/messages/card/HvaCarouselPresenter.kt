/*
 * Turns the carousel view's UI events into a single stream of carousel states and reacts to each
 * new state with analytics and card bookkeeping. attachView forwards the view's events into
 * uiEventRelay, subscribeStates maps them to states, folds them so the first final state sticks,
 * and pushes the result into stateRelay. Every distinct state then goes to handleState, which
 * sends a tracking event and, on close, can dismiss and block the intro card. attachView has to
 * run before detachView, and events only reach the pipeline once subscribeStates has subscribed.
 */
package com.evernote.messages.card

import com.evernote.PrefKeys
import com.evernote.client.Account2
import com.evernote.client.tracker.EventTracker
import com.evernote.messages.MessageCards
import com.evernote.messages.MessageManager
import com.evernote.ui.BaseViewPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.plusAssign

class HvaCarouselPresenter(private val account: Account2, private val messageManager: MessageManager, private val reintroduceCardsPref: PrefKeys.TimestampPref, private val tracker: EventTracker) : BaseViewPresenter<HvaCarouselState, HvaCarouselUiEvent, HvaCarouselView>() {

    /**
     * A BehaviorRelay replays the latest state, so a late subscriber to stateObservable sees the
     * current state straight away.
     */
    private val stateRelay = BehaviorRelay.create<HvaCarouselState>()
    /**
     * A PublishRelay does not replay, so events the view sends before subscribeStates subscribes
     * never reach the state pipeline.
     */
    private val uiEventRelay = PublishRelay.create<HvaCarouselUiEvent>()
    /**
     * Set in attachView, so calling detachView first throws UninitializedPropertyAccessException.
     */
    private lateinit var viewDisposable: CompositeDisposable

    /**
     * Dismissing the card and setting it to BLOCKED together keep the intro card from coming back.
     */
    private fun markIntroCardSeen() {
        val hvaCard = MessageCards.MessageCard.HVA_CAROUSEL_INTRO_CARD
        // Dont show it again
        messageManager.dismissCard(account, hvaCard)
        messageManager.setState(hvaCard, MessageCards.CardState.BLOCKED)
    }

    private fun acceptEventToState(it: HvaCarouselUiEvent.Accept) = HvaCarouselState(HvaCarouselState.Status.ACCEPTED, it.card, it.position)

    private fun closeEventToState(it: HvaCarouselUiEvent.Close) = HvaCarouselState(HvaCarouselState.Status.CLOSED, it.card, it.position)

    private fun nextEventToState(it: HvaCarouselUiEvent.Next) = HvaCarouselState(HvaCarouselState.Status.TRANSITION, it.card, it.position)

    // Once a final state has been reached it is kept
    private fun mergeStates(first: HvaCarouselState, second: HvaCarouselState): HvaCarouselState = if (!first.state.finalState) second else first

    /**
     * A close can call markIntroCardSeen twice, once for the reintroduce pref and once for a
     * nonzero position; clearing the pref first stops the pref branch from running again on a
     * later close.
     */
    private fun handleState(presenter: HvaCarouselPresenter, state: HvaCarouselState) {
        when (state.state) {
            HvaCarouselState.Status.ACCEPTED -> {
                // The label is the card's gaEventTag with a suffix appended (CTA, Closed or Next),
                // so all three statuses share one action name.
                presenter.tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", "${state.card.gaEventTag}" + "CTA")
            }
            HvaCarouselState.Status.CLOSED -> {
                if (presenter.reintroduceCardsPref.exists()) {
                    presenter.reintroduceCardsPref.clear()
                    presenter.markIntroCardSeen()
                }
                if (state.position != 0) {
                    presenter.markIntroCardSeen()
                }
                presenter.tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", "${state.card.gaEventTag}" + "Closed")
            }
            HvaCarouselState.Status.TRANSITION -> {
                presenter.tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", "${state.card.gaEventTag}" + "Next")
            }
        }
    }

    override fun stateObservable(): Observable<HvaCarouselState> = stateRelay

    override fun attachView(view: HvaCarouselView) {
        super.attachView(view)
        viewDisposable = CompositeDisposable()

        // The relay acts as the consumer here, so view events flow into it until viewDisposable is
        // disposed.
        viewDisposable += view.getUiEvents().subscribe(uiEventRelay)
    }

    override fun subscribeStates() {
        super.subscribeStates()
        // Accept and Next each pass only their first event, while Close passes every one. For
        // example, Next at position 1 gives TRANSITION, then Close gives CLOSED, and a second
        // Close is folded back into that CLOSED, so distinctUntilChanged drops it and handleState
        // does not run again.
        Observable.merge(
                uiEventRelay
                        .ofType<HvaCarouselUiEvent.Accept>()
                        .take(1)
                        .map { acceptEventToState(it) },

                uiEventRelay
                        .ofType<HvaCarouselUiEvent.Close>()
                        .map { closeEventToState(it) },

                uiEventRelay
                        .ofType<HvaCarouselUiEvent.Next>()
                        .take(1)
                        .map { nextEventToState(it) })
                .scan { first, second -> mergeStates(first, second) }
                .distinctUntilChanged()
                .subscribe(stateRelay)

        // Only distinct states arrive here, so each status change is tracked once.
        stateObservable()
                .subscribe {
                    handleState(this@HvaCarouselPresenter, it)
                }
    }

    override fun detachView() {
        // Disposing here stops only the forwarding of view events; the pipelines built in
        // subscribeStates are not held in this disposable.
        viewDisposable.dispose()
        super.detachView()
    }

}

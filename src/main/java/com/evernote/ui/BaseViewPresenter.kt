package com.evernote.ui

import io.reactivex.Observable
import net.grandcentrix.thirtyinch.TiPresenter

/**
 * View must be a UiEventSource with the same UiEvent type as the presenter.
 */
abstract class BaseViewPresenter<State, UiEvent, View : UiEventSource<UiEvent>> : TiPresenter<View>() {

    /**
     * Returns the stream of states this presenter emits.
     */
    abstract fun stateObservable(): Observable<State>

    /**
     * Builds the state pipeline. It runs once, when the presenter is created, so the pipeline
     * outlives the views that attach and detach later.
     */
    protected open fun subscribeStates() {
    }

    override fun onCreate() {
        super.onCreate()
        subscribeStates()
    }
}

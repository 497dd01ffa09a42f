/*
 * Regular fragment base with the same presenter and view type pairing.
 */
package com.evernote.ui

import com.evernote.thirtyinch.TiEvernoteFragment

abstract class ObservableFragment<State, UiEvent, Presenter : BaseViewPresenter<State, UiEvent, View>, View : UiEventSource<UiEvent>> : TiEvernoteFragment<Presenter, View>()

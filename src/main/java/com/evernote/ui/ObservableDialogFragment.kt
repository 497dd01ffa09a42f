/*
 * Dialog fragment base pairing a State/UiEvent presenter with a view emitting UiEvent.
 */
package com.evernote.ui

import net.grandcentrix.thirtyinch.TiDialogFragment

abstract class ObservableDialogFragment<State, UiEvent, Presenter : BaseViewPresenter<State, UiEvent, View>, View : UiEventSource<UiEvent>> : TiDialogFragment<Presenter, View>()

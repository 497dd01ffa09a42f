package com.evernote.ui

import net.grandcentrix.thirtyinch.TiPresenter

/**
 * View must be a UiEventSource with the same UiEvent type as the presenter.
 */
abstract class BaseViewPresenter<State, UiEvent, View : UiEventSource<UiEvent>> : TiPresenter<View>()

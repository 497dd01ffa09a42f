package com.evernote.ui

import tj.h_2

/**
 * View must be a UiEventSource with the same UiEvent type as the presenter.
 */
abstract class BaseViewPresenter<State, UiEvent, View : UiEventSource<UiEvent>> : h_2<View>()

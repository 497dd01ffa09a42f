package com.evernote.ui

import oi.s_2
import tj.i_2

interface UiEventSource<UiEvent> : i_2 {

    /**
     * Returns a stream of UiEvent values from this source.
     */
    fun getUiEvents(): s_2<UiEvent>
}

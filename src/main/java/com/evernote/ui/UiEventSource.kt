/*
 * A TiView that exposes its UI events as an RxJava Observable.
 */
package com.evernote.ui

import io.reactivex.Observable
import net.grandcentrix.thirtyinch.TiView

interface UiEventSource<UiEvent> : TiView {

    fun getUiEvents(): Observable<UiEvent>
}

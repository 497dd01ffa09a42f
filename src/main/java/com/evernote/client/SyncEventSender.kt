package com.evernote.client

import io.reactivex.Observable

interface SyncEventSender {

    val events: Observable<MessagesModule>

    /**
     * post is the unordered form of dispatch.
     */
    fun dispatch(event: MessagesModule, ordered: Boolean)

    fun post(event: MessagesModule)

    /**
     * Sends any events still waiting to go out. dispatch and post hand every event on at once, so
     * nothing waits and this has nothing to send unless an implementation holds events back.
     */
    fun sendEvents() {
    }
}

package com.evernote.client

import reactivex.Observable

interface SyncEventSender {

    val events: Observable<BroadcastEvent>

    /**
     * post is the unordered form of dispatch.
     */
    fun dispatch(event: BroadcastEvent, ordered: Boolean)

    fun post(event: BroadcastEvent)
}

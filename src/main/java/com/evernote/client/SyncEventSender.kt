package com.evernote.client

import io.reactivex.Observable

interface SyncEventSender {

    val events: Observable<MessagesModule>

    /**
     * post is the unordered form of dispatch.
     */
    fun dispatch(event: MessagesModule, ordered: Boolean)

    fun post(event: MessagesModule)
}

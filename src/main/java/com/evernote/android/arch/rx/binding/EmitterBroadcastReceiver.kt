/*
 * A BroadcastReceiver that pushes every received Intent into an Rx emitter, so broadcasts can be
 * consumed as an Observable.
 */
package com.evernote.android.arch.rx.binding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.reactivex.ObservableEmitter

internal class EmitterBroadcastReceiver : BroadcastReceiver() {

    /**
     * Must be assigned before the receiver is registered; a broadcast arriving earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var emitter: ObservableEmitter<Intent>

    override fun onReceive(context: Context, intent: Intent) {
        emitter.onNext(intent)
    }
}

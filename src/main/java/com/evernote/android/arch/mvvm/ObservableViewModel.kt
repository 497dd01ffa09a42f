/*
 * A ViewModel base that exposes UI state as a replaying observable and takes UI events as a
 * Consumer. Its lifecycle lives in its own relay, moving INITIALIZED to CREATED, between CREATED
 * and STARTED, then to DESTROYED; create, start, stop and destroy first run any skipped earlier
 * step so hooks fire in order. Subclasses feed state through bindState and read events through
 * getEventObservable, and these streams end once DESTROYED is emitted. onCleared forces
 * destruction.
 */
package com.evernote.android.arch.mvvm

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State.CREATED
import androidx.lifecycle.Lifecycle.State.DESTROYED
import androidx.lifecycle.Lifecycle.State.INITIALIZED
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.functions.Consumer

abstract class ObservableViewModel<State : Any, UiEvent : Any> : ViewModel(), Consumer<UiEvent> {

    /**
     * A behavior relay, so each new subscriber first receives the latest state.
     */
    private val stateRelay = BehaviorRelay.create<State>()
    private val eventRelay = PublishRelay.create<UiEvent>()
    /**
     * Starts at INITIALIZED, so the relay always has a value and the non-null assertion in
     * lifecycleState holds.
     */
    private val lifecycleRelay = BehaviorRelay.createDefault(Lifecycle.State.INITIALIZED)

    private val lifecycleState: Lifecycle.State
        get() = lifecycleRelay.value!!

    private val Lifecycle.State.isDestroyed
        get() = this === DESTROYED

    final override fun accept(event: UiEvent) {
        eventRelay.accept(event)
    }

    @MainThread
    fun create() {
        // Acts only from INITIALIZED; repeated calls do nothing, so onCreated runs at most once.
        if (lifecycleState == INITIALIZED) {
            lifecycleRelay.accept(CREATED)
            onCreated()
        }
    }

    @MainThread
    fun destroy() {
        // Walks forward through each pending step: from INITIALIZED it creates, from STARTED it
        // stops and calls onStopped, then from CREATED it moves to DESTROYED; once DESTROYED,
        // further calls do nothing.
        if (lifecycleState == INITIALIZED) {
            create()
        }
        if (lifecycleState == STARTED) {
            stop()
        }
        if (lifecycleState == CREATED) {
            lifecycleRelay.accept(DESTROYED)
            onDestroyed()
        }
    }

    @MainThread
    protected open fun onCreated() { }

    @MainThread
    protected open fun onDestroyed() { }

    // Once destroyed, only the last known state (if any) is replayed
    fun states(): Observable<State> {
        return if (lifecycleState == DESTROYED) {
            // The lifecycle relay replays DESTROYED, which would end takeUntil at once, so the
            // last state is emitted directly, or an empty stream if no state was ever set.
            stateRelay.value?.let { Observable.just(it) } ?: Observable.empty()
        } else {
            // distinctUntilChanged drops consecutive states that are equal by equals.
            stateRelay.takeUntilDestroyed().distinctUntilChanged()
        }
    }

    @MainThread
    fun start() {
        // On a fresh model this runs onCreated then onStarted; from STARTED or DESTROYED nothing
        // happens.
        if (lifecycleState == INITIALIZED) {
            create()
        }
        if (lifecycleState == CREATED) {
            lifecycleRelay.accept(STARTED)
            onStarted()
        }
    }

    @MainThread
    fun stop() {
        // On a fresh model this only creates, since the state is then CREATED and not STARTED, so
        // onStopped is not called.
        if (lifecycleState == INITIALIZED) {
            create()
        }
        if (lifecycleState == STARTED) {
            lifecycleRelay.accept(CREATED)
            onStopped()
        }
    }

    @MainThread
    protected open fun onStarted() { }

    @MainThread
    protected open fun onStopped() { }

    @SuppressLint("CheckResult")
    protected fun Observable<State>.bindState() {
        // The returned Disposable is dropped; the upstream is disposed when DESTROYED is emitted,
        // and only values reach stateRelay because a Consumer takes no completion.
        takeUntilDestroyed().subscribe(stateRelay)
    }

    protected fun <T> Observable<T>.takeUntilDestroyed(): Observable<T> {
        // Ends the stream on the first DESTROYED value; because lifecycleRelay replays,
        // subscribing after destruction completes immediately.
        return takeUntil(lifecycleRelay.filter { it.isDestroyed })
    }

    protected fun getEventObservable(): Observable<UiEvent> {
        return eventRelay.takeUntilDestroyed()
    }

    /**
     * Clearing the ViewModel runs any pending create and stop steps and then the destroy hook.
     */
    final override fun onCleared() {
        destroy()
    }
}

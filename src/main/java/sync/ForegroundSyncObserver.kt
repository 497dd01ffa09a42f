package sync

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Tells listeners each time the foreground sync schedule asks for a sync.
 */
object ForegroundSyncObserver {

    private val requests = PublishSubject.create<Unit>().toSerialized()

    /** Emits once for every foreground sync that was requested. */
    val foregroundSyncRequests: Observable<Unit>
        get() = requests.hide()

    fun onForegroundSyncRequested() {
        requests.onNext(Unit)
    }
}

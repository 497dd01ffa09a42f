package com.evernote.android.experiment.firebase

import io.reactivex.Completable
import javax.inject.Inject

/**
 * Fetches the remote experiment allocation. The remote-config library is not part of this build,
 * so there is nothing to fetch: the local test groups stay in force and the fetch completes at
 * once.
 */
class FirebaseExperimentManager @Inject constructor() {

    /**
     * Completes once the allocation is fetched; [force] skips any cached allocation.
     */
    fun fetchAllocation(force: Boolean): Completable {
        return Completable.complete()
    }
}

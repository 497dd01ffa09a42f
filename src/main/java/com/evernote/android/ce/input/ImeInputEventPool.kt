/*
 * Holds one shared, synchronized pool of up to 32 reusable ImeInputEvent objects, plus a helper
 * that recycles a whole collection.
 */
package com.evernote.android.ce.input

import androidx.core.util.Pools

private const val POOL_MAX_SIZE = 32

internal val pool: Pools.Pool<ImeInputEvent> = Pools.SynchronizedPool(POOL_MAX_SIZE)

internal fun Collection<ImeInputEvent>.recycleAll() {
    forEach(ImeInputEvent::recycle)
}

/*
 * Bundles one document-location pass: the AutoCaptureState, the located PageCamQuad and the native
 * locate flag bits, with value equality over all three so results from successive frames can be
 * compared.
 */
package com.evernote.android.pagecam

class AutoCaptureResult(val state: AutoCaptureState,
                        val quad: PageCamQuad,
                        val locateFlags: Int) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is AutoCaptureResult -> false
            // Enum constants are singletons, so comparing the state by identity is enough.
            state !== other.state -> false
            quad != other.quad -> false
            locateFlags != other.locateFlags -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + quad.hashCode()
        result = 31 * result + locateFlags
        return result
    }

    override fun toString(): String {
        return "AutoCaptureResult(state=$state, " +
                "quad=$quad, " +
                "locateFlags=${locateFlags})"
    }

    companion object {
        @JvmField
        val DEFAULT = AutoCaptureResult(AutoCaptureState.SEARCHING, PageCamQuad.EMPTY, 0)
    }
}

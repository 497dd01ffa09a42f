package process

import android.os.Process

/**
 * Kills the current process; never returns normally.
 */
class ProcessTerminator : Terminator {
    override fun terminate(): Void {
        Process.killProcess(Process.myPid())
        // This runs if the kill has not yet stopped the process. The final throw satisfies the
        // Void return type.
        System.exit(10)
        throw AssertionError("shouldn't be reached")
    }
}

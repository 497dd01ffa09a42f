/*
 * Exposes a LogController to callers; the nullable return allows for there being none.
 */
package app.injection

interface LogManagerProvider {

    fun getLogManager(): LogController?
}

/*
 * Supplies the shared UuidSource, which is the RandomUuidSource singleton.
 */
package app.core

abstract class UuidSourceProvider {
    companion object {
        @JvmStatic
        fun provideUuidSource(): UuidSource = RandomUuidSource
    }
}

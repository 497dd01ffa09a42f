/*
 * Supplies the shared MimeResolver, which is the MimeTypeMapResolver singleton.
 */
package app.core

abstract class MimeResolverProvider {
    companion object {
        @JvmStatic
        fun provideMimeResolver(): MimeResolver = MimeTypeMapResolver
    }
}

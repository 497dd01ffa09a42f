/*
 * Declares a hook for registering a SharingContentProvider.
 */
package app.sharing

import com.evernote.android.permission.sharing.SharingContentProvider

interface ProviderRegistrar {

    fun register(provider: SharingContentProvider)
}

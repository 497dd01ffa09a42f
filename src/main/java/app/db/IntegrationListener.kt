/*
 * Declares a single callback for handing a ThirdPartyIntegrationProvider to an implementer.
 */
package app.db

import com.evernote.provider.ThirdPartyIntegrationProvider

interface IntegrationListener {

    fun registerProvider(provider: ThirdPartyIntegrationProvider)
}

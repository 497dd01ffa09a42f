/*
 * Reads the oaid_cert config value, with an empty string as default.
 */
package app.oaid

import config.ConfigManager

object OaidCertProvider {
    fun getOaidCert(): String = ConfigManager.getInstance().getValue("oaid_cert", "")
}

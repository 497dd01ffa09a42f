package di

import config.env.ServiceEnvironment
import service.ServiceInfo

/**
 * Tells which of the known environments a service belongs to, by its host; null for any other host.
 */
object ServiceEnvironmentResolver {

    @JvmStatic
    fun resolve(serviceInfo: ServiceInfo): ServiceEnvironment? =
        ServiceEnvironment.values().firstOrNull { it.serviceHost == serviceInfo.serviceHost }
}

/*
 * Describes an account: id, service level, business and active flags, and service component.
 */
package account2

import service.ServiceInfo

interface Account2 {
    val id: Int
    val level: ServiceLevel
    val isBusiness: Boolean
    val isActive: Boolean
    val component: ServiceInfo
}

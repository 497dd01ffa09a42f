package service

/**
 * The service an account talks to.
 */
interface ServiceInfo {
    val serviceHost: String
}

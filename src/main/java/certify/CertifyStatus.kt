/*
 * Three certification states: none, certified, or expired, with no data or behavior attached.
 */
package certify

enum class CertifyStatus {
    NO,
    CERTIFIED,
    EXPIRED
}

/*
 * Three certification states: none, certified, or certification expired.
 */
package app.certification

enum class CertificationState {
    NO,
    CERTIFIED,
    EXPIRED
}

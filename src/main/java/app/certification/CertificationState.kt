package app.certification

internal enum class CertificationState {
    NO,
    CERTIFIED,
    EXPIRED
}

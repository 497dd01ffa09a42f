package notification

/**
 * Process-wide flag set once the message service has posted a message notification.
 */
object NotificationState {
    @JvmStatic
    var shown = false
}

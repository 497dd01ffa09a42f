package auth2;

/**
 * Marks the handler of the one-time code dialog of the password reset screen.
 */
public interface OtpListener {
}

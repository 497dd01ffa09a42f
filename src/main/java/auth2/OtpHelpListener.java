package auth2;

/**
 * Marks the handler of the "did not get the code" help dialog of a sign-up screen.
 */
public interface OtpHelpListener {
}

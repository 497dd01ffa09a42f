/*
 * Checked exception that carries an optional detail message and cause; each constructor passes its
 * arguments straight to Exception.
 */
package auth;

public class AuthException extends Exception {
    public AuthException() {
        super();
    }

    public AuthException(String detailMessage) {
        super(detailMessage);
    }

    public AuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AuthException(Throwable throwable) {
        super(throwable);
    }
}

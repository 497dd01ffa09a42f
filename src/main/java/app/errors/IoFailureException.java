/*
 * IOException subtype built with no message or with a detail message.
 */
package app.errors;

import java.io.IOException;

public class IoFailureException extends IOException {
    public IoFailureException() {
        super();
    }
    public IoFailureException(String detailMessage) {
        super(detailMessage);
    }
}

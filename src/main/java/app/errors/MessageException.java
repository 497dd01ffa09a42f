/*
 * Checked exception made with no message or with a detail message.
 */
package app.errors;

public class MessageException extends Exception {
    public MessageException() {
        super();
    }

    public MessageException(String detailMessage) {
        super(detailMessage);
    }
}

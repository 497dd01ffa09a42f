/*
 * IOException subtype created with or without a detail message, adding nothing more.
 */
package app.errors;

import java.io.IOException;

public class TransferException extends IOException {
    public TransferException() {
        super();
    }

    public TransferException(String detailMessage) {
        super(detailMessage);
    }
}

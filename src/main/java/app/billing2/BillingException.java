/*
 * Checked exception the providers throw when a transaction's extras lack required data.
 */
package app.billing2;

public class BillingException extends Exception {
    public BillingException() {
        super();
    }

    public BillingException(String message) {
        super(message);
    }
}

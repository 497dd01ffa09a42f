/*
 * Plain checked exception carrying an optional message.
 */
package app.billing2;

public class BillingError extends Exception {
    public BillingError() {
        super();
    }

    public BillingError(String message) {
        super(message);
    }
}

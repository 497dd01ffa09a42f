package paymentflow;

/**
 * Told which payment flow the payment screen chose: the store purchase of the old flow, or the
 * new in-app order flow.
 */
public interface PaymentListener {

    void oldPayment();

    void newPayment();
}

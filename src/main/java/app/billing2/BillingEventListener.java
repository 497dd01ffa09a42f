/*
 * Callback for billing UI events with an untyped payload, which the providers set to null or to
 * the exception that caused the event. Each event has a fixed integer id. fromInt searches the
 * values in order and throws RuntimeException for an unmatched id such as 0.
 */
package app.billing2;

public interface BillingEventListener {

    void onEvent(BillingEvent event, Object payload);

    public enum BillingEvent {
        INVALID(-1),
        SHOW_PROGRESS(1),
        END_PROGRESS(2),
        BILLING_PENDING(3),
        SHOW_WEB_BILLING(4);

        private int mEventId;

        BillingEvent(int id) {
            this.mEventId = id;
        }

        public static BillingEvent fromInt(int eventId) {
            for (BillingEvent e : BillingEvent.values()) {
                if (e.getValue() == eventId) {
                    return e;
                }
            }
            throw new RuntimeException("invalid event id");
        }

        public int getValue() {
            return this.mEventId;
        }
    }
}

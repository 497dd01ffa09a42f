/*
 * Callback for reporting an event with category, label, code and numeric value.
 */
package app.ink;

public interface AnalyticsTracker {
     void trackEvent(String category, String label, String code, long value);
}

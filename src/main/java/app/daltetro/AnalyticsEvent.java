/*
 * Holds one analytics event as a category, action and label plus an optional numeric value, all
 * fixed at construction and read back through getters; toString renders the event as one line of
 * text.
 */
package app.daltetro;

public class AnalyticsEvent {
    private String category;
    private String action;
    private String label;
    private final long reserved = 0;
    private long value = 0;

    public AnalyticsEvent(String category, String action, String label) {
        // Delegates with value 0, which toString treats as no value.
        this(category, action, label, 0);
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // the value is only shown when it is set
        String valueSuffix = value == 0 ? "" : ", Value: " + value;
        // Example: category "draw", action "tap", label "pen" and value 3 give "Event - Category:
        // draw, Action: tap, Label: pen, Value: 3". A null field prints as "null".
        String result = new StringBuilder().
            append("Event - Category: ").
            append(category).
            append(", Action: ").
            append(action).
            append(", Label: ").
            append(label).
            append(valueSuffix).
            toString();
        return result;
    }

    public AnalyticsEvent(String category, String action, String label, long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }
}

/*
 * A named event whose only change is the log type "page".
 */
package analytics.event;

public class PageEvent extends BaseEvent {
    @Override
    public String getType() {
        return "page";
    }
}

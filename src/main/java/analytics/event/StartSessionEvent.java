package analytics.event;

import telemetry.AbstractRecord;

/**
 * Extends AbstractRecord directly, so it has no BaseEvent name field.
 */
public class StartSessionEvent extends AbstractRecord {
    @Override
    public String getType() {
        return "startSession";
    }
}

package analytics.event;

import com.microsoft.appcenter.ingestion.models.AbstractLog;

/**
 * Extends AbstractLog directly, so it has no BaseEvent name field.
 */
public class StartSessionEvent extends AbstractLog {
    @Override
    public String getType() {
        return "startSession";
    }
}

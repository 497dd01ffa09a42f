package summary;

/**
 * Receives the finished summary of a note, or a failure when none could be made.
 */
public interface SummaryListener {

    void onSuccess(String summary);

    void onFailure();
}

package summary;

/**
 * Receives the note text that a summary is made from, or a failure when the text could not be read.
 */
public interface SummaryCallback {

    void onSummary(String text);

    void onFailure();
}

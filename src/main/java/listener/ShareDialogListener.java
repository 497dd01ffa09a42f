package listener;

/**
 * The share dialog as its share channel sees it: the note it shares and its progress display.
 */
public interface ShareDialogListener {

    boolean isBusiness();

    String getNoteGuid();

    String getStoreUrl();

    void showProgress();

    void dismissProgress();

    boolean getProgressShowing();

    boolean isShowing();
}

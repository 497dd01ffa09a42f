/*
 * Landing view that can also show a text message and a progress dialog.
 */
package auth2;

public interface ProgressLandingView extends LandingView {
    void showMessage(String message);

    void showGenericProgressDialog();
}

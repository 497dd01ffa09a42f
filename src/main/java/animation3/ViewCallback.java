/*
 * Single-method callback that is handed a view to act on.
 */
package animation3;

import android.view.View;

public interface ViewCallback {
    void apply(View view);
}

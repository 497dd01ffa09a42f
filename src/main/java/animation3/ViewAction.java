/*
 * Single-method hook that receives a view to act on.
 */
package animation3;

import android.view.View;

public interface ViewAction {
    void apply(View view);
}

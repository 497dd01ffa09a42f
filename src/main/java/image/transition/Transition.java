/*
 * A transition applies a new resource through a Callback that exposes the drawable currently shown
 * and lets it be replaced.
 */
package image.transition;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface Transition<R> {
    boolean transition(R current, Callback adapterView);

    interface Callback {
        @Nullable
        Drawable getDrawable();

        void setDrawable(Drawable drawable);
    }
}

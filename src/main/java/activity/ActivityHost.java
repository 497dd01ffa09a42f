package activity;

import android.app.Activity;

/**
 * Gives access to the {@link Activity} of a component.
 */
public interface ActivityHost {

    /**
     * @return The {@link Activity} of this component.
     */
    Activity getActivity();

    /**
     * Implementations define what active means; this interface sets no rule for it.
     */
    boolean isActive();

}

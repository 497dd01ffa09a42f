package view.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Simple class to weld together touch and layout for a set of views
 * so that they behave like a single button.
 * 
 */
public class TouchViewSet {

    /**
     * May hold a view twice if it is added twice. The state-copying loop then visits it more than
     * once.
     */
    private final ArrayList<View> views = new ArrayList<View>();

    private void centerEvent(MotionEvent event, View view) {
        // Rewrites the event itself to the target's centre in its own coordinates, so the target
        // treats it as inside its bounds.
        event.setLocation(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Add all views to the set, recursively processing view groups. */
    public TouchViewSet addViewTree(View... views) {
        // Each group is added before its children, and the recursion covers every depth of the
        // tree.
        for (View view : views) {
            this.views.add(view);

            // If this view is a viewgroup, add its children as well.
            if(view instanceof ViewGroup) {
                for(int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    addViewTree(((ViewGroup) view).getChildAt(j));
                }
            }
        }

        return this;
    }

    /** Add all views to bind together. */
    public TouchViewSet addViews(View... v) {
        // Unlike addViewTree, this does not descend into view groups.
        views.addAll(Arrays.asList(v));
        return this;
    }

    public TouchViewSet setClickable(boolean clickable) {
        for (View v : views) v.setClickable(clickable);
        return this;
    }

    public TouchViewSet bindTouch(View target) {
        return bindTouchListener(target, false);
    }

    /** Bind the target view's touch status to all the other views so all behave identical, becomes pressed
     *  and selected based on the target's state but notifies onClick of the target.
     *  @param target the view that relays on touch events
     *  @param bindClickStates if false, the target's press/select states are copied to the other views
     *  */
    public TouchViewSet bindTouchListener(final View target, final boolean bindClickStates) {
        // A single listener is shared by every view in the set, including the target.
        View.OnTouchListener touch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Update the event to behave as though it was triggered at the center of target.
                if(v != target)
                    centerEvent(event, target);
                
                // The target handles every event, so its click fires whichever view was touched.
                // The touched view returns the target's result.
                boolean result = target.onTouchEvent(event);

                // Bind the press states together for all of the views.
                if(!bindClickStates)
                for (View button : views) if(button != target) {
                    // Copied after the target has processed the event, so the views show the state
                    // that event produced.
                    button.setPressed(target.isPressed());
                    button.setSelected(target.isSelected());
                }

                return result;
            }
        };

        // Only views added before this call get the listener.
        for (View v : views) v.setOnTouchListener(touch);

        return this;
    }

    public TouchViewSet setOnClickListener(View.OnClickListener listener) {
        for (View button : views) button.setOnClickListener(listener);
        return this;
    }

    public TouchViewSet setVisibility(int visibility) {
        for (View view : views) view.setVisibility(visibility);
        return this;
    }
}

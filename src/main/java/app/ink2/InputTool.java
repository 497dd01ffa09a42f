/*
 * Base class for input tools. Subclasses implement handleTouch, and begin, end, release and attach
 * pass the event on to the optional listener as onStrokeBegin, onIdle, onStrokeEnd and
 * onStrokeSent. Each of these does nothing when no listener is set.
 */
package app.ink2;

public abstract class InputTool {
    InkListener listener;
    boolean selected = false;
    boolean active = false;

    public abstract void handleTouch(float x, float y, float pressure, int elapsedMillis, int phase);

    public void begin() {
        if (listener != null) {
            listener.onStrokeBegin();
        }
    }

    public void end() {
        if (listener != null) {
            listener.onIdle();
        }
    }

    public void release() {
        if (listener != null) {
            listener.onStrokeEnd();
        }
    }
    
    /**
     * Defaults to true, which makes TouchDispatcher.hasActiveHandler false unless a subclass
     * overrides it.
     */
    public boolean isInterruptible() {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void attach() {
        if (listener != null) {
            listener.onStrokeSent(this);
        }

    }

    /**
     * True only for that exact mode value together with style 3.
     */
    public static boolean isMarkerEvent(int mode, int style) {
        return mode == 2147483639 && style == 3;
    }

}

package app.canvas.events;

/**
 * Sent to the canvas model's observers when text editing goes full screen or leaves it.
 */
public class EditingTextEvent {
    public boolean editTextFullScreen;
}

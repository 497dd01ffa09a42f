package gesture;

/**
 * Told about the horizontal swipes that a GestureTouchHandler tracks: the drag while it moves, and
 * at its end a fling or a cancel, each with the distance moved and the velocity in pixels per
 * second.
 */
public interface GestureListener {

    void onClick();

    void onDrag(float deltaX);

    void onFling(float distance, int velocity);

    void onCancelSwipe(float distance, int velocity);
}

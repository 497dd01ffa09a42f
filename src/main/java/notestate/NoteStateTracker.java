package notestate;

/**
 * Tracks the state of an open note: whether it holds ink.
 */
public class NoteStateTracker {
    /** Set once an ink resource is found in the note. */
    public boolean hasInk;
}

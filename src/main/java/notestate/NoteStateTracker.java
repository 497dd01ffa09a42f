package notestate;

/**
 * Tracks the state of an open note. The editor fragment only keeps a reference to it.
 */
public class NoteStateTracker {
}

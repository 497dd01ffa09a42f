package notesync;

/**
 * Reloads a note view after its note changed. No member is used yet.
 */
public class NoteReloader {
}

package extension;

/**
 * Extension state attached to an open note. The editor fragment only keeps a reference to it.
 */
public class NoteExtension {
}

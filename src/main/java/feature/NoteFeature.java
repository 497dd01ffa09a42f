package feature;

/**
 * A feature enabled on an open note. The editor fragment only keeps a reference to it.
 */
public class NoteFeature {
}

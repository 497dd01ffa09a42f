package animation3;

/***
 * Alignment of a view
 */
public enum Alignment {
    /**
     * Position along one axis, with START and END as the two ends.
     */
    START, CENTER, END
}

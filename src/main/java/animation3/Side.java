package animation3;

/***
 * Sides of a view
 */
public enum Side {
    /**
     * Fixed left and right edges, unlike Alignment's START and END.
     */
    LEFT, RIGHT, TOP, BOTTOM
}

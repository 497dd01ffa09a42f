package state;

/**
 * State of the ink page view that outlives a single gesture. The page view controller holds one
 * for its whole life.
 */
public class InkState {
}

package creators;

/**
 * Makes a new object on each {@link #create()} call. Subclasses narrow the returned type.
 */
public abstract class Creator {

    public abstract Object create();
}

package contexts;

/**
 * The object a {@link creators.Creator} for contexts hands out. It holds no state of its own.
 */
public class CreatedContext {

    public CreatedContext() {
    }
}

package binding;

import io.reactivex.functions.Predicate;

/**
 * Lets every query signal through: typing (TRUE) and a search started by hand (FALSE) both mean a
 * query is active and the results are reloaded.
 */
public final class ActiveFilter implements Predicate<Boolean> {

    public static final ActiveFilter INSTANCE = new ActiveFilter();

    private ActiveFilter() {
    }

    @Override
    public boolean test(Boolean queryActive) {
        return queryActive != null;
    }
}

package database.clause;

import java.util.Collection;

/**
 * A WHERE clause and the values of its ? placeholders, in their order.
 */
public interface SqlClause {

    String selection();

    Collection<String> args();
}

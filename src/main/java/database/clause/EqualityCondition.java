package database.clause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * "field=?" with its value, and clauses joined with AND.
 */
public final class EqualityCondition implements SqlClause {

    private final String fieldName;
    private final String value;

    private EqualityCondition(String fieldName, String value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public static EqualityCondition of(String fieldName, String value) {
        return new EqualityCondition(fieldName, value);
    }

    /**
     * Both clauses must hold: "(first) AND (second)", the args of first then second.
     */
    public static SqlClause combine(final SqlClause first, final SqlClause second) {
        final String selection = "(" + first.selection() + ") AND (" + second.selection() + ")";
        final List<String> args = new ArrayList<>(first.args());
        args.addAll(second.args());
        return new SqlClause() {
            @Override
            public String selection() {
                return selection;
            }

            @Override
            public Collection<String> args() {
                return args;
            }
        };
    }

    @Override
    public String selection() {
        return fieldName + "=?";
    }

    @Override
    public Collection<String> args() {
        return Collections.singletonList(value);
    }
}

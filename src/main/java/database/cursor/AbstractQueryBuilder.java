/*
 * Builds a SQLite query from optional parts and runs it against a target. The result can be a
 * CursorReader, a deferred Single of the raw cursor, or an Observable of mapped rows. Each setter
 * writes one shared protected field and returns self(), so chained calls keep the concrete
 * subclass type. SqlQueryBuilder passes those fields to SQLiteDatabase.query. Each part can be set
 * only once; setting it again throws IllegalStateException.
 */
package database.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;

import database.clause.EqualityCondition;
import database.clause.SqlClause;

public abstract class AbstractQueryBuilder<Source, Queryable, Self extends AbstractQueryBuilder<Source, Queryable, Self>> {
    protected Source source;

    protected String selection;

    protected String[] selectionArgs;

    protected String[] projection;

    protected String sortOrder;

    protected AbstractQueryBuilder() {
    }

    public static SqlQueryBuilder from(String tableName) {
        return new SqlQueryBuilder().setSource(tableName);
    }

    protected abstract Self self();

    /**
     * Only a null current value counts as unset, so a part that was explicitly set to null can
     * still be set later without an error.
     */
    protected final void checkNotSet(Object value, String name) {
        if (value != null) {
            throw new IllegalStateException(name + " has already been set");
        }
    }

    public abstract Cursor queryCursor(Queryable queryable);

    /**
     * CursorReader.of closes an empty cursor and returns a shared empty reader, so callers get a
     * reader even when no row matched.
     */
    public final CursorReader run(final Queryable queryable) {
        return CursorReader.of(queryCursor(queryable));
    }

    /**
     * The query runs only on subscription and again on every subscription; the subscriber owns the
     * emitted cursor and must close it.
     */
    public final Single<Cursor> cursorSingle(final Queryable queryable) {
        return Single.fromCallable(new Callable<Cursor>() {
            @Override
            public Cursor call() throws Exception {
                return queryCursor(queryable);
            }
        });
    }

    /**
     * Each subscription runs a fresh query. emitRows skips rows the mapper turns into null, closes
     * the cursor, then signals onComplete or onError.
     */
    public final <ResultT> Observable<ResultT> observe(final Queryable queryable, final CursorMapper<ResultT> cursorMapper) {
        return Observable.create(new ObservableOnSubscribe<ResultT>() {
            @Override
            public void subscribe(ObservableEmitter<ResultT> observer) throws Exception {
                run(queryable).emitRows(cursorMapper, observer);
            }
        });
    }

    public Self setSource(Source source) {
        checkNotSet(this.source, "source");
        this.source = source;
        return self();
    }

    public Self setSelection(String selection) {
        checkNotSet(this.selection, "selection");
        this.selection = selection;
        return self();
    }

    public Self whereEquals(String fieldName, String fixedValue) {
        return where(EqualityCondition.of(fieldName, fixedValue));
    }

    /**
     * This sets both the selection and its arguments. Calling it twice, or after setSelection or
     * setSelectionArgs, throws IllegalStateException.
     */
    public Self where(SqlClause sqlClause) {
        return setSelection(sqlClause.selection()).setSelectionArgsList(sqlClause.args());
    }

    public Self setSelectionArgs(String... selectionArgs) {
        checkNotSet(this.selectionArgs, "selectionArgs");
        this.selectionArgs = selectionArgs;
        return self();
    }

    /**
     * The array keeps the collection's iteration order, which must match the order of the ?
     * placeholders in the selection.
     */
    public Self setSelectionArgsList(Collection<String> selectionArgs) {
        return setSelectionArgs(selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    public Self setProjection(String... projection) {
        checkNotSet(this.projection, "projection");
        this.projection = projection;
        return self();
    }

    public Self setSortOrder(String sortOrder) {
        checkNotSet(this.sortOrder, "sortOrder");
        this.sortOrder = sortOrder;
        return self();
    }

    public static class SqlQueryBuilder extends AbstractQueryBuilder<String, SQLiteDatabase, SqlQueryBuilder> {
        private String groupBy;
        private String having;
        private String limit;
        private boolean distinct;

        public SqlQueryBuilder setGroupBy(String groupBy) {
            checkNotSet(this.groupBy, "groupBy");

            this.groupBy = groupBy;
            return this;
        }

        public SqlQueryBuilder setLimit(String limit) {
            checkNotSet(this.limit, "limit");

            this.limit = limit;
            return this;
        }

        @Override
        public Cursor queryCursor(SQLiteDatabase database) {
            // Fields left null are passed as null, which SQLiteDatabase.query reads as leaving out
            // that clause; for example, a null projection returns all columns.
            return database.query(distinct, source, projection, selection, selectionArgs, groupBy,
                    having, sortOrder, limit);
        }

        @Override
        protected SqlQueryBuilder self() {
            return this;
        }
    }
}

/*
 * Builds SQLite queries for an account in two forms: UriQueryBuilder runs against a content Uri
 * through the account's NoteQueryHelper, and TableQueryBuilder runs against a table in the
 * account's writable database. The static methods create either builder, optionally with its
 * source already set. Projection, selection, selection arguments and sort order come from
 * AbstractQueryBuilder and are passed straight into the query calls. The methods that take an
 * account return an empty reader, an empty Observable or a null cursor when the account check
 * fails or the database cannot be opened.
 */
package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;

import cleanup.DatabaseFinalizer;
import com.evernote.client.Account2;
import database.cursor.AbstractQueryBuilder;
import database.cursor.CursorMapper;
import database.cursor.CursorReader;
import logging2.TagLogger;
import io.reactivex.Observable;

public class ProviderQueries {

    protected static final TagLogger LOG = TagLogger.forClass(ProviderQueries.class);

    public static ProviderQueries.TableQueryBuilder newTableQuery() {
        return new ProviderQueries.TableQueryBuilder();
    }

    public static ProviderQueries.TableQueryBuilder tableQuery(final String tableName) {
        return new ProviderQueries.TableQueryBuilder().setSource(tableName);
    }

    public static ProviderQueries.UriQueryBuilder newUriQuery() {
        return new ProviderQueries.UriQueryBuilder();
    }

    public static ProviderQueries.UriQueryBuilder uriQuery(final Uri uri) {
        return new ProviderQueries.UriQueryBuilder().setSource(uri);
    }


    public static class UriQueryBuilder
            extends AbstractQueryBuilder<Uri, NoteQueryHelper, UriQueryBuilder> {

        @Override
        protected UriQueryBuilder self() {
            return this;
        }

        /**
         * Runs only when the account is non-null and isInvalidated() returns true; otherwise it
         * returns a reader wrapping a null cursor.
         */
        public CursorReader buildFor(final Account2 account) {
            if (account != null && account.isInvalidated()) {
                return run(account.getTagProvider());
            } else {
                return new CursorReader(null);
            }
        }

        /**
         * Uses the same account condition as buildFor; otherwise it returns an Observable that
         * completes with no items.
         */
        public <ResultT> Observable<ResultT> execute(final Account2 account, final CursorMapper<ResultT> mapper) {
            return account != null && account.isInvalidated() ? observe(account.getTagProvider(), mapper) : Observable.empty();
        }

        public Cursor queryCursor(final Account2 account) {
            return account != null && account.isInvalidated() ? queryCursor(account.getTagProvider()) : null;
        }

        @Override
        public Cursor queryCursor(final NoteQueryHelper database) {
            // Passes the builder's fields to NoteQueryHelper.query without checks, so any
            // exception from it reaches the caller.
            return  database.query(source, projection, selection, selectionArgs, sortOrder);
        }
    }

    public static class TableQueryBuilder
            extends AbstractQueryBuilder<String, SQLiteDatabase, TableQueryBuilder> {

        /**
         * Only setDistinct turns this on, and nothing on the builder turns it off again.
         */
        private boolean distinct;
        private String groupBy;
        private String having;
        private String limit;

        @Override
        protected TableQueryBuilder self() {
            return this;
        }

        /**
         * Passes a null database to run; queryCursor answers a null database with a null cursor
         * instead of throwing.
         */
        private CursorReader emptyQuery() {
            return run(null);
        }

        private SQLiteDatabase openDatabase(final Account2 account) throws Exception {
            return account.getDatabaseHelper().getWritableDatabase();
        }

        public TableQueryBuilder setDistinct() {
            distinct = true;
            return this;
        }

        /**
         * Unlike execute, this does not check the account: a null account makes openDatabase
         * throw, which is logged, and the query falls back to emptyQuery.
         */
        public CursorReader buildFor(final Account2 account) {
            SQLiteDatabase database = null;
            try {
                 database = openDatabase(account);
            } catch (Exception e) {
                LOG.error("Failed to open db", e);
            }
            return database != null ? run(database) : emptyQuery();
        }

        public final <ResultT> Observable<ResultT> execute(
                final Account2 account,
                final CursorMapper<ResultT> mapper) {

            if (account != null && account.isInvalidated()) {
                SQLiteDatabase database = null;
                try {
                    database = openDatabase(account);
                } catch (Exception e) {
                    LOG.error("Failed to open db", e);
                }
                // doFinally attaches the DatabaseFinalizer for this database, which runs once the
                // stream completes, errors or is disposed.
                return database != null ?
                        observe(database, mapper).doFinally(DatabaseFinalizer.of(database)) :
                        Observable.empty();
            } else {
                return Observable.empty();
            }
        }

        public TableQueryBuilder setGroupBy(final String groupBy) {
            checkNotSet(this.groupBy, "groupBy");
            this.groupBy = groupBy;
            return this;
        }

        public TableQueryBuilder setLimit(final int limit) {
            checkNotSet(this.limit, "limit");
            // SQLiteDatabase.query takes the limit as text, so 20 is stored as "20".
            this.limit = Integer.toString(limit);
            return this;
        }

        @Override
        public Cursor queryCursor(final SQLiteDatabase database) {
            if (database == null) {
                return null;
            }
            try {
                // Arguments go in the order SQLiteDatabase.query expects; groupBy, having and
                // limit stay null when never set, which leaves those clauses out.
                return database.query(distinct, source, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
            } catch (final Exception e) {
                // Any query failure is logged with the builder's settings and turned into a null
                // cursor, the same result as a null database.
                LOG.error("ENQueryBuilder query error = " + e.getMessage() +
                        ",distinct = " + distinct +
                        ",source = " + source +
                        ",projection = " + Arrays.toString(projection) +
                        ",selection = " + selection +
                        ",selectionArgs = " + Arrays.toString(selectionArgs)
                );
                return null;
            }
        }
    }
}

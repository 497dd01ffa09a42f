package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import app.error.AppException;
import com.evernote.client.Account2;
import logging2.TagLogger;
import io.reactivex.Single;
import rxdb.DatabaseTransformers;

/** Builds and runs insert, update and delete statements on an account's database.
 * The collected values are cleared after each statement.
 */
public class ContentWriter {
    protected static final TagLogger LOG = TagLogger.forClass(ContentWriter.class);

    /**
     * Table and WHERE stay set across statements and only the values are cleared, so a reused
     * writer keeps its last WHERE.
     */
    protected String table;
    protected ContentValues values;

    protected String whereClause;
    protected String[] whereArgs;

    private final Account2 account;

    private ContentWriter(@NonNull final Account2 account) {
        this.account = account;
    }

    public static ContentWriter forAccount(@NonNull final Account2 account) {
        return new ContentWriter(account);
    }

    private void checkTable() throws AppException {
        if (TextUtils.isEmpty(table)) throw new AppException();
    }

    private void checkWhere() throws AppException {
        // A clause without args is rejected. A call like where("x=1") with no args passes an empty
        // array, not null, and is accepted.
        if (!TextUtils.isEmpty(whereClause) && null == whereArgs) throw new AppException();
    }

    /**
     * Created lazily, so the finally blocks can always clear it.
     */
    private ContentValues getValues() {
        if (values == null)
            values = new ContentValues();
        return values;
    }

    private SQLiteDatabase openWritableDatabase(Account2 account) throws Exception {
        return account.getDatabaseHelper().getWritableDatabase();
    }

    /**
     * A generic delete method based on the table and WHERE set in the builder.
     * If any problem occurs (db failures, missing table, WHERE clause without arguments...),
     * delete will not occur and no exception will be thrown.
     *
     * @return the count of deleted rows or 0 upon any failure.
     */
    public int deleteQuietly() {
        // 0 stands both for no matching rows and for any failure.
        try { return delete2(); } catch (Exception e) { LOG.error("Failed to delete", e); }
        return 0;
    }

    public int delete2() throws Exception {
        try {
            checkTable();
            checkWhere();

            SQLiteDatabase db = openWritableDatabase(account);
            return db == null ? 0 : db.delete(table, whereClause, whereArgs);
        }
        finally {
            // Values are cleared even on delete, so pending puts never carry into the next
            // statement.
            getValues().clear();
        }
    }

    /**
     * A generic update method based on values in the builder, run when the returned source is
     * subscribed.
     *
     * @return a source that emits the number of updated rows, or an error if the database can't
     * be opened or the update fails.
     */
    public Single updateAsync() {
        try {
            // The database is opened now, but the checks and the update run only when the source
            // is subscribed. They read table, values and WHERE as they are at that time.
            final SQLiteDatabase db = openWritableDatabase(account);
            return Single.fromCallable(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        checkTable();
                        checkWhere();
                        return db.update(table, getValues(), whereClause, whereArgs);
                    } finally {
                        getValues().clear();
                    }
                }
            }).subscribeOn(DatabaseTransformers.forDatabase(db));
        } catch (Exception e) {
            LOG.error("Failed to open database", e);
            return Single.error(e);
        }
    }

    /**
     * A generic insert method based on values in the table() builder. If any problem occurs
     * (db failures, missing table...), insert will not occur and no exception will be thrown.
     *
     * @return insert row identifier or -1 if any problem has occurred.
     */
    public long insertQuietly() {
        // -1 also comes back when SQLiteDatabase.insert itself reports a failure.
        try { return insert2(); } catch (Exception e) { LOG.error("Failed to insert", e); }
        return -1;
    }

    public long insert2() throws Exception {
        try {
            // Inserts check only the table; any WHERE set earlier is ignored.
            checkTable();

            SQLiteDatabase db = openWritableDatabase(account);
            return db.insert(table, null, getValues());
        }
        finally {
            getValues().clear();
        }
    }

    /**
     * Adds a value to the set.
     *
     * @param key   The name of the value to insert.
     * @param value The value to insert.
     */
    public ContentWriter putInt(String key, int value) {
        getValues().put(key, value);
        return this;
    }

    /**
     * Adds a value to the set.
     *
     * @param key   The name of the value to insert.
     * @param value A value to insert.
     */
    public ContentWriter putString(String key, String value) {
        getValues().put(key, value);
        return this;
    }

    /**
     * Adds a value to the set.
     *
     * @param key   The name of the value to insert.
     * @param value A value to insert.
     */
    public ContentWriter putBoolean(String key, boolean value) {
        getValues().put(key, value);
        return this;
    }

    public void updateByKey(String key, String keyValue, String newValue) throws Exception {
        // For example, updateByKey("guid", "a", "b") runs guid=? with ["a"] and sets guid to "b".
        // It replaces any earlier WHERE and throws on failure.
        whereClause = key + "=?";
        whereArgs = new String[]{keyValue};

        putString(key, newValue);

        update2();
    }

    public ContentWriter table(String table) {
        this.table = table;
        return this;
    }

    /**
     * A generic update method based on values in the builder. If any problem occurs (db failures,
     * missing table, WHERE clause without arguments...), update will not occur and no exception
     * will be thrown.
     *
     * @return the count of updated rows or 0 upon any failure.
     */
    public int updateQuietly() {
        try { return update2(); } catch (Exception e) { LOG.error("Failed to update", e); }
        return 0;
    }

    public int update2() throws Exception {
        try {
            checkTable();
            checkWhere();

            SQLiteDatabase db = openWritableDatabase(account);
            // SQLiteDatabase.update rejects an empty value set, so an update with nothing put ends
            // in an exception.
            return db.update(table, getValues(), whereClause, whereArgs);
        }
        finally {
            getValues().clear();
        }
    }

    public ContentWriter where(String clause, String... args) {
        this.whereClause = clause;
        // The args array is kept by reference, not copied.
        this.whereArgs = args;
        return this;
    }

}

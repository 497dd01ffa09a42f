package cleanup;

import android.database.sqlite.SQLiteDatabase;

import io.reactivex.functions.Action;

/**
 * Keeps a shared database open while a query stream over it runs: {@link #of} takes a reference on
 * the database, and the returned action (for doFinally) gives it back once, when the stream ends.
 * The database itself stays open for its other users.
 */
public final class DatabaseFinalizer implements Action {

    private final SQLiteDatabase database;
    private boolean released;

    private DatabaseFinalizer(SQLiteDatabase database) {
        this.database = database;
    }

    public static DatabaseFinalizer of(SQLiteDatabase database) {
        database.acquireReference();
        return new DatabaseFinalizer(database);
    }

    @Override
    public synchronized void run() {
        if (!released) {
            released = true;
            database.releaseReference();
        }
    }
}

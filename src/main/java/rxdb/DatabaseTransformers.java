package rxdb;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Schedulers for Rx work that reads or writes a given database.
 */
public final class DatabaseTransformers {

    private DatabaseTransformers() {
    }

    /**
     * A SQLite transaction belongs to the thread that began it, so work on a database that is
     * inside a transaction runs on the calling thread. Other work runs on the io pool, where
     * several queries can run (and time out) side by side.
     */
    @NonNull
    public static Scheduler forDatabase(@NonNull SQLiteDatabase db) {
        return db.inTransaction() ? Schedulers.trampoline() : Schedulers.io();
    }
}

package com.evernote.util.rx;

import androidx.annotation.NonNull;

/**
 * An activity that subscribes again to its registered streams after it was recreated.
 */
public interface ObservableRebindListener {

    /** A stream registered under tag was still running when the earlier instance went away. */
    void onRebindObservable(@NonNull String tag);
}

package binding;

import androidx.annotation.NonNull;

/**
 * A screen that takes actions a sync asks for by name, such as "REBIND_TAG_SEARCH".
 */
public interface SyncActionListener {

    void onSyncAction(@NonNull String syncAction);
}

package favorites;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ShortcutUtil;

/**
 * The current account's shortcuts: loadFromServer reads the synced shortcut rows into the
 * account's cache, and saveIfDirty brings the launcher shortcuts in line with them.
 */
public final class Favorites {

    private static final Favorites INSTANCE = new Favorites();

    private Favorites() {
    }

    public static Favorites getInstance() {
        return INSTANCE;
    }

    public void loadFromServer(boolean force) {
        ServiceLocator.accountManager().getCurrentAccount().shortcuts().refresh(force);
    }

    public void saveIfDirty() {
        Account2 account = ServiceLocator.accountManager().getCurrentAccount();
        ShortcutUtil.getShortcutUtil(account).refreshShortcuts();
    }
}

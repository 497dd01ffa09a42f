package filecache;

import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in users whose files FileCache keeps ready: a user is watched from a few seconds
 * after login until logout.
 */
public final class AccountWatcher {

    private static final AccountWatcher INSTANCE = new AccountWatcher();

    private final Set<Integer> userIds = new HashSet<>();

    private AccountWatcher() {
    }

    public static AccountWatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void start(int userId, String username) {
        userIds.add(userId);
    }

    public synchronized void stop(int userId) {
        userIds.remove(userId);
    }

    synchronized Set<Integer> getUserIds() {
        return new HashSet<>(userIds);
    }
}

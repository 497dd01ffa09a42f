package filecache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The logged-in users whose files FileCache keeps ready: a user is watched from a few seconds
 * after login until logout.
 */
public final class AccountWatcher {

    private static final AccountWatcher INSTANCE = new AccountWatcher();

    private final Map<Integer, String> usernames = new HashMap<>();

    private AccountWatcher() {
    }

    public static AccountWatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void start(int userId, String username) {
        usernames.put(userId, username);
    }

    public synchronized void stop(int userId) {
        usernames.remove(userId);
    }

    synchronized Set<Integer> getUserIds() {
        return Collections.unmodifiableSet(new HashSet<>(usernames.keySet()));
    }
}

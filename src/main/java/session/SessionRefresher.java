package session;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.UsageSessionTracker;

import java.util.List;

import logging2.TagLogger;

/**
 * Marks a new usage session for every signed-in account when the app comes to the front.
 */
public final class SessionRefresher {

    private static final TagLogger LOG = TagLogger.forClass(SessionRefresher.class);

    private static final SessionRefresher INSTANCE = new SessionRefresher();

    private SessionRefresher() {
    }

    public static SessionRefresher getInstance() {
        return INSTANCE;
    }

    /**
     * Records login activity for each account. Does nothing while no account is signed in.
     */
    public void refresh() {
        try {
            if (!ServiceLocator.accountManager().hasAccounts()) {
                return;
            }
            List<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);
            for (Account2 account : accounts) {
                UsageSessionTracker.getInstance().recordLoginActivity(account);
            }
        } catch (Exception e) {
            LOG.error("refresh failed", e);
        }
    }
}

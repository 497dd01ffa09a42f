package com.evernote.offlineSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A stop sent to the indexing thread while it indexes the first of two accounts ends its whole pass. */
@RunWith(start.HostRunner.class)
public class SearchIndexThreadTest {

    @Test
    public void aStopSeenAtTheFirstAccountLeavesTheSecondUnindexed() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        app.selroria.PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true); // the terms, once tester is in
        NotesServiceSteps.signIn("colleague", "secret"); // the business member, added as the second account
        List<Account2> accounts = new ArrayList<>();
        ServiceLocator.accountManager().getAllAccounts().forEach(accounts::add);
        assertEquals(2, accounts.size());
        assertFalse(accounts.get(0).getAccountInfo().isSearchIndexed() || accounts.get(1).getAccountInfo().isSearchIndexed());

        SearchIndexThread thread = new SearchIndexThread(RuntimeEnvironment.getApplication());
        thread.pauseIndexing(); // held at its first check, so the stop comes while the first account is taken
        thread.start();
        while (thread.isAlive() && !java.util.Arrays.toString(thread.getStackTrace()).contains(".waitWhilePaused(")) {
            Thread.sleep(10); // until it waits in the pause itself, not in some other wait on its way there
        }
        thread.interrupt(); // as SearchIndexManager.stopSearchIndexThread stops it
        thread.resumeIndexing();
        thread.join(60_000);

        assertFalse(thread.isAlive());
        assertFalse(accounts.get(0).getAccountInfo().isSearchIndexed() || accounts.get(1).getAccountInfo().isSearchIndexed());
    }
}

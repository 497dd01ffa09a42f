package com.evernote.android.collect;

import static org.junit.Assert.assertEquals;

import com.evernote.client.NotesServiceSteps;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.ui.phone.DrawerNoteListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Collect on (its test group) and blocked since now: the daily unblock job's run keeps it blocked.
 */
@RunWith(start.HostRunner.class)
public class UnblockCollectJobTest {

    @Test
    public void aRunWhileStillBlockedKeepsTheBlock() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        new CollectTest().setOverrideGroup(CollectTest.CollectGroup.B_COLLECT.getGroupName());
        CollectManager collect = CollectManager.create(RuntimeEnvironment.getApplication());
        long blockedSince = System.currentTimeMillis();
        collect.getStorage().setBlockedDate(blockedSince);

        UnblockCollectJob.Scheduler.startNow();
        // the run once, now (no window, unlike the daily one), is done when its request is gone
        DrawerNoteListActivityTest.waitUntil(() -> {
            for (JobRequest request : JobManager.instance().getAllJobRequestsForTag("UnblockCollectJob")) {
                if (request.getEndMs() == 0) {
                    return false;
                }
            }
            return true;
        });

        assertEquals(blockedSince, collect.getStorage().getBlockedDate());
    }
}

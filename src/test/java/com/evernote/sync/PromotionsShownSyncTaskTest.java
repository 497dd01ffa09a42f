package com.evernote.sync;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.evernote.SyncTaskStore;
import com.evernote.client.Account2;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Promotions that could not be reported as shown wait in the sync task store for a later run. */
@RunWith(start.HostRunner.class)
public class PromotionsShownSyncTaskTest {

    @Test
    public void aTaskQueuedInAnEarlierRunIsTriedAgainAfterARestart() throws Exception {
        Account2 account = signIn();
        Context app = RuntimeEnvironment.getApplication();
        // An earlier run queued the task (SyncTaskManager.enqueue stores it so) and ended before it ran.
        SyncTask queued = new PromotionsShownSyncTask(
                PromotionsShownSyncTask.constructJSON(new JSONObject(), Collections.singletonList("promo-1"), account));
        SyncTaskStore.saveSyncTask2(app, queued);
        // This run's background job loads the stored tasks and runs them.
        Thread job = new Thread(SyncTaskManager::runTasks);
        job.start();
        job.join();
        // The stand-in service takes no promotionsShown call, so the task stays queued, tried once.
        String stored = SyncTaskStore.getSyncTaskPreferences(app).getString(queued.getStringId(), null);
        assertNotNull("the queued task was deleted", stored);
        assertEquals(1, new JSONObject(stored).getInt("TIMES_TRIED"));
    }
}

package com.evernote.context;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;

import app.notestore.RelatedResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Related content for two screens at once: each screen hears of its own note. */
@RunWith(start.HostRunner.class)
public class RelatedContentManagerTest {

    /** A screen's callback, keeping the note guids it was answered for. */
    static class Answers implements RelatedContentManager.RelatedContentCallback {
        final List<String> own = new CopyOnWriteArrayList<>();
        final List<String> guids;

        Answers(List<String> all) {
            guids = all;
        }

        private void heard(String noteGuid) {
            own.add(noteGuid);
            guids.add(noteGuid);
        }

        @Override
        public void onNoRelatedContent(String noteGuid) {
            heard(noteGuid);
        }

        @Override
        public void onFindFailed(String noteGuid) {
            heard(noteGuid);
        }

        @Override
        public void onRelatedContentFound(String noteGuid, RelatedResult relatedResult) {
            heard(noteGuid);
        }
    }

    @Test
    public void aLookupQueuedBehindAnotherAnswersItsOwnCaller() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        List<String> all = new CopyOnWriteArrayList<>();
        Answers first = new Answers(all);
        Answers second = new Answers(all);
        RelatedContentManager manager = RelatedContentManager.getInstance();
        // the manager held, the first lookup cannot end before the second screen asks, so that one waits for it
        synchronized (manager) {
            manager.findRelatedContent(account, "first-note", 1, false, first);
            manager.findRelatedContent(account, "second-note", 1, false, second);
        }
        waitUntil(() -> all.size() == 2);
        assertEquals(List.of("first-note"), first.own);
        assertEquals(List.of("second-note"), second.own);
    }
}

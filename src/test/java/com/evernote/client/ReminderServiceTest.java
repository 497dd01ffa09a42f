package com.evernote.client;

import static com.evernote.note.composer.NewNoteActivityTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.util.ServiceLocator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A due reminder of a note of the account posts its notification. */
@RunWith(start.HostRunner.class)
public class ReminderServiceTest {

    @Test
    public void dueReminderPostsItsNotification() throws Exception {
        Account2 account = signedIn();
        ContentValues note = new ContentValues();
        note.put("guid", "n1");
        note.put("notebook_guid", "nb");
        note.put("title", "Pay the rent");
        for (String column : new String[]{"content_length", "created", "updated", "usn", "cached", "dirty"}) {
            note.put(column, 0);
        }
        note.put("is_active", 1);
        note.put("content_hash", "0123456789abcdef");
        note.put("source_app", "scannable.android");
        note.put("task_date", System.currentTimeMillis());
        note.put("task_due_date", System.currentTimeMillis() + 30_000);
        account.getDatabaseHelper().getWritableDatabase().insertOrThrow("notes", null, note);

        // The service as ReminderUtil.startReminderService enqueues it: it schedules its job, which
        // finds the reminder and, when it is due, posts the notification.
        Robolectric.buildService(ReminderService.class).create().get()
                .onHandleWork(ServiceLocator.accountManager().putAccountIntentExtra(new Intent(), account));
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }

        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification("n1".hashCode());
        assertEquals("Pay the rent", shadowOf(posted).getContentTitle().toString());
    }
}

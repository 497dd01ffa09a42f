package com.evernote.note.composer;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static com.evernote.note.composer.NewNoteActivityTest.signedIn;
import static com.evernote.note.composer.NewNoteActivityTest.tile;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.skittles.SkittleType;
import com.evernote.ui.widget.FirstReminderBannerActivity;
import com.obnevio.main.MainActivityTest;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * A reminder set in the quick reminder screen (the notes list's "Reminder" tile) is stored with its note and,
 * when due, posts its notification.
 */
@RunWith(start.HostRunner.class)
public class QuickReminderActivityTest {

    @Test
    public void reminderSetInTheQuickReminderIsStored() throws Exception {
        Account2 account = signedIn();
        ReminderDialogActivity screen =
                Robolectric.buildActivity(ReminderDialogActivity.class, tile(SkittleType.REMINDER, account)).setup().get();
        ((EditText) screen.findViewById(R.id.reminder_title)).setText("Call the bank");
        screen.findViewById(R.id.reminder_text).performClick();
        long due = System.currentTimeMillis() + 30_000;
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", due));
        assertEquals("Today", ((TextView) screen.findViewById(R.id.reminder_text)).getText().toString());
        screen.findViewById(R.id.save_button).performClick();
        idle(30);
        // the note is saved on a worker thread, its row last
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil(() -> android.database.DatabaseUtils.queryNumEntries(db, "notes") > 0);

        try (Cursor note = account.getDatabaseHelper().getReadableDatabase()
                .query("notes", new String[]{"title", "task_due_date"}, null, null, null, null, null)) {
            note.moveToFirst();
            assertEquals("Call the bank", note.getString(0));
            assertEquals(due, note.getLong(1));
        }
        // the reminder job, which the saved reminder starts, posts the reminder once it is due
        java.util.function.BooleanSupplier posted = () -> shadowOf((NotificationManager) screen.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().stream().anyMatch(
                notification -> "Call the bank".contentEquals(shadowOf(notification).getContentTitle()));
        for (int i = 0; i < 600 && !posted.getAsBoolean(); i++) { // the job runs on a worker thread
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue(posted.getAsBoolean());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aDayPickedInTheReminderCalendarIsSetByDoneAndCancelClosesThePicker() throws Exception {
        Account2 account = signedIn();
        ReminderDialogActivity screen =
                Robolectric.buildActivity(ReminderDialogActivity.class, tile(SkittleType.REMINDER, account)).setup().get();
        ((EditText) screen.findViewById(R.id.reminder_title)).setText("Dentist");
        MainActivityTest.touch(screen.findViewById(R.id.reminder_text));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        DateTimePickerActivity picker = Robolectric.buildActivity(DateTimePickerActivity.class, open).setup().get();
        View done = picker.findViewById(R.id.positive_button);
        View cancel = picker.findViewById(R.id.negative_button);
        waitUntil(() -> MainActivityTest.onScreen(done));
        assertTrue(MainActivityTest.onScreen(done) && MainActivityTest.onScreen(cancel));
        // the weekday row starts on the week's first day
        ViewGroup calendar = picker.findViewById(R.id.calendar);
        assertEquals("Sun", ((TextView) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0)).getText().toString());

        // the next month's 15th, then Done
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1); // the picker opens on tomorrow
        day.add(Calendar.MONTH, 1);
        TextView month = (TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1);
        String shown = month.getText().toString();
        MainActivityTest.touch(((ViewGroup) calendar.getChildAt(0)).getChildAt(2));
        waitUntil(() -> !shown.contentEquals(month.getText()));
        MainActivityTest.touch(MainActivityTest.find(calendar, "15"));
        MainActivityTest.touch(done);
        waitUntil(picker::isFinishing);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.findViewById(R.id.save_button).performClick();
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        waitUntil(() -> android.database.DatabaseUtils.queryNumEntries(db, "notes") > 0);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(android.database.DatabaseUtils.longForQuery(db, "SELECT task_due_date FROM notes", null));
        assertEquals(day.get(Calendar.MONTH) + "/15", due.get(Calendar.MONTH) + "/" + due.get(Calendar.DATE));

        // opened again, Cancel closes it
        picker = Robolectric.buildActivity(DateTimePickerActivity.class, new Intent(open)).setup().get();
        View again = picker.findViewById(R.id.negative_button);
        waitUntil(() -> MainActivityTest.onScreen(again));
        assertEquals("Cancel", ((TextView) again).getText().toString());
        MainActivityTest.touch(again);
        waitUntil(picker::isFinishing);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void firstReminderBannerLaterAndClose() {
        FirstReminderBannerActivity banner = Robolectric.buildActivity(FirstReminderBannerActivity.class).setup().get();
        TextView later = banner.findViewById(R.id.lower_secondary_text);
        assertEquals("Maybe later", later.getText().toString());
        later.performClick();
        assertTrue(banner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(banner).getResultCode());
        assertEquals(4, (int) PrefKeys.showFirstReminderExperimentAtXNotes.getValue());

        banner = Robolectric.buildActivity(FirstReminderBannerActivity.class).setup().get();
        banner.findViewById(R.id.close_button).performClick();
        assertTrue(banner.isFinishing());
        assertTrue(!PrefKeys.showFirstReminderExperimentAtXNotes.exists());
    }
}

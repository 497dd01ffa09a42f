package com.evernote.util.crash;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.util.AppServices;
import com.evernote.util.ServiceLocator;
import com.obnevio.scannable.MagicLogActivity;

import app.injection.LogController;
import buildinfo.ReleaseTypeFactory;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import process.Terminator;

/** A crash while a screen shows. */
@RunWith(start.HostRunner.class)
public class CrashDialogTest {

    @Test
    public void aCrashShowsTheCrashDialogAndItsLogsAreSent() throws Exception {
        signIn();
        // The process ends after a crash; here it only says so.
        ServiceLocator.set(new AppServices() {
            @Override
            public Terminator locateEvernoteProcess() {
                return () -> {
                    throw new IllegalStateException("terminated");
                };
            }
        });
        // the log page shows the log, and its mail button hands it to a mail app as an attachment
        MagicLogActivity log = Robolectric.buildActivity(MagicLogActivity.class).setup().get();
        waitUntil(() -> ((TextView) log.findViewById(R.id.amsc_log_content)).length() > 0);
        log.findViewById(R.id.amsc_log_mail).performClick();
        Intent mail = shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        Throwable[] passedOn = new Throwable[1];
        CrashDialogHandler handler = new CrashDialogHandler((thread, e) -> passedOn[0] = e);
        // The crash ends this process's logging; here the process goes on (into the test's end),
        // so the crash ends a logging that never started.
        handler.cleanupTask = new LogController(RuntimeEnvironment.getApplication(), () -> null,
                ReleaseTypeFactory.provideReleaseType(), Collections.emptyMap(), Schedulers.trampoline());
        try {
            handler.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        } catch (IllegalStateException terminated) {
            assertEquals("terminated", terminated.getMessage());
        }
        assertEquals(null, passedOn[0]);

        Application app = RuntimeEnvironment.getApplication();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        ENCrashDialogActivity crash = Robolectric.buildActivity(ENCrashDialogActivity.class, dialog).setup().get();
        assertTrue(shows(crash.getWindow().getDecorView(), app.getString(R.string.crash_dialog_message)));
        crash.findViewById(R.id.btn_send).performClick();
        Intent send = shadowOf(crash).getNextStartedActivity();
        SendCrashWithLogsActivity logs = Robolectric.buildActivity(SendCrashWithLogsActivity.class, send).setup().get();
        // the confirmation links the privacy policy
        Spanned message = (Spanned) ((TextView) logs.findViewById(com.bun.miitmdid.R.id.message)).getText();
        assertEquals(1, message.getSpans(0, message.length(), URLSpan.class).length);
        logs.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.log_submitted), ShadowToast.getTextOfLatestToast());
    }
}

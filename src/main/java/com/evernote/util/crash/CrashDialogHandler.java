package com.evernote.util.crash;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.preferences.SharedPrefsCleaner;
import com.evernote.util.ServiceLocator;

import app.component.ComponentFinder;
import logging2.TagLogger;
import app.injection.LogController;

/**
 * Uncaught exception handler that offers the user a choice to submit the crash or not when the
 * app is visible. When the app is not visible, the crash is marked to be sent on the next start.
 * If handling the crash fails, the parent handler is notified.
 */
public class CrashDialogHandler implements Thread.UncaughtExceptionHandler {

    protected static final TagLogger log = TagLogger.forClass(CrashDialogHandler.class);

    SharedPrefsCleaner prefCleaner;

    LogController cleanupTask;

    private final Thread.UncaughtExceptionHandler parentHandler;

    /**
     * Create the exception handler
     * @param parent the parent crash handler
     */
    public CrashDialogHandler(@NonNull Thread.UncaughtExceptionHandler parent) {
        super();
        parentHandler = parent;
        Context context = Evernote.getAppContext();
        ComponentFinder.INSTANCE.getFromContext(context, CrashListener.class)
            .onCrash(this);
    }

    private static void logCauses(Throwable e) {
        Throwable t = e;
        while (t != null) {
            log.wtf("cause: ", t);
            t = t.getCause();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            try {
                prefCleaner.clearAfterOutOfMemory(e);
            } catch (Throwable cleanupError) {
                log.error("Error while cleaning up pref files", cleanupError);
            }

            try {
                log.wtf("FATAL EXCEPTION!! -- Taking over default handler.", e);
                logCauses(e.getCause());

                if (!ServiceLocator.visibility().isActive()) {
                    log.wtf("Application is not visible, silently killing process.");
                    PrefKeys.sendCrashesOnStartup.setValue(Boolean.TRUE);
                } else {
                    log.wtf("Application is visible. Showing Evernote crash dialog ...");
                    Context context = Evernote.getAppContext();

                    context.startActivity(
                        new Intent(context, ENCrashDialogActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                }
            } finally {
                cleanupTask.shutdown2();
            }

        } catch (Throwable handlingError) {
            // Handling the crash here failed, let the parent handler deal with it
            parentHandler.uncaughtException(thread, e);
        } finally {
            ServiceLocator.evernoteProcess().terminate();
        }
    }
}

package com.evernote.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evernote.Evernote;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.selroria.PreferenceHelper;

/** The steps the sign-in and sync tests share: the stand-in started and the bootstrap fetched, as the app starts. */
public final class NotesServiceSteps {

    private NotesServiceSteps() {
    }

    /** The privacy terms agreed, the stand-in running, and the client service with the bootstrap profile. */
    static EvernoteService startService() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        ((Evernote) app).initializeApp();
        start.Services.start(app);
        EvernoteService service = Robolectric.setupService(EvernoteService.class);
        service.onHandleWork(new Intent("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO"));
        return service;
    }

    /** Signs the account in at the stand-in, as the sign-in screen does, and gives the active account. */
    public static Account2 signIn(String name, String password) {
        startService().onHandleWork(logIn(name, password));
        return com.evernote.util.ServiceLocator.accountManager().getActiveAccount();
    }

    /** The sign-in screen's request. */
    static Intent logIn(String name, String password) {
        Intent intent = new Intent("com.obnevio.scannable.action.LOG_IN");
        new EvernoteSession.LoginParams().setUsername(name).setPassword(password).addToIntent(intent);
        return intent;
    }

    static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + action);
    }
}

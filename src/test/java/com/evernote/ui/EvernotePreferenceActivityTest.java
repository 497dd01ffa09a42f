package com.evernote.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Settings, opened by a signed-in user, lists its sections by name (its rows once failed on their layouts' view types). */
@RunWith(start.HostRunner.class)
public class EvernotePreferenceActivityTest {

    @Test
    public void settingsListsItsSections() {
        AccountManager2 accounts = ServiceLocator.accountManager();
        Account2 account = accounts.createAccount(1234);
        accounts.registerAccount(account, accounts.createAccountComponent(account));

        EvernotePreferenceActivity activity =
                Robolectric.buildActivity(EvernotePreferenceActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        assertTrue(shows(screen, "Account info"));
        assertTrue(shows(screen, "Notifications"));
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

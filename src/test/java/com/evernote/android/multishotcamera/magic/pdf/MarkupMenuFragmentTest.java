package com.evernote.android.multishotcamera.magic.pdf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The markup menu's entries answer clicks on its view made again after the back stack. */
@RunWith(start.HostRunner.class)
public class MarkupMenuFragmentTest {

    @Test
    public void entriesClickableAfterBackStack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        MarkupMenuFragment menu = new MarkupMenuFragment();
        fm.beginTransaction().add(android.R.id.content, menu).commitNow();
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(menu.getView().findViewById(R.id.menu_handwrite).hasOnClickListeners());
        assertTrue(menu.getView().findViewById(R.id.menu_add_text).hasOnClickListeners());
        assertTrue(menu.getView().findViewById(R.id.menu_add_graphics).hasOnClickListeners());
    }
}

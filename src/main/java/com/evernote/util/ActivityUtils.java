package com.evernote.util;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Prepares a host activity for a screen that draws its own title bar: the activity's action bar
 * is hidden.
 */
public class ActivityUtils {

    public static void setupActivity(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
}

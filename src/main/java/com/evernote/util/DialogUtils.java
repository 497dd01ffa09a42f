package com.evernote.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialog builders for screens that build their dialogs themselves.
 */
public class DialogUtils {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}

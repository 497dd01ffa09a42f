/*
 * Abstraction over an object that exposes a dialog and can dismiss it.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;

public interface DialogHolder
{
    Dialog getDialog();

    void dismiss();
}

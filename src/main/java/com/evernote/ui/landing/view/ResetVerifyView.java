/*
 * A bare custom view whose only constructor calls an empty init hook.
 */
package com.evernote.ui.landing.view;

import android.content.Context;
import android.view.View;

public class ResetVerifyView extends View {
    public ResetVerifyView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }
}

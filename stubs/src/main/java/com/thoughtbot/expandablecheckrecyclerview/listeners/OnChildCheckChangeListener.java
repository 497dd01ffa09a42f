// Stands for thoughtbot's expandable-check-recycler-view (com.thoughtbot.expandablecheckrecyclerview, not
// served).
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

public interface OnChildCheckChangeListener {
    void onChildCheckChanged(View view, boolean checked, int flatPos);
}

// Stands for thoughtbot's expandable-check-recycler-view (not served): a group row with a check mark.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public abstract class CheckableGroupViewHolder extends GroupViewHolder {
    public CheckableGroupViewHolder(View itemView) {
        super(itemView);
    }

    public abstract Checkable getCheckable();
}

// Stands for thoughtbot's expandable-check-recycler-view (not served): a child row with a check mark;
// a click toggles it and tells the listener.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangeListener;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {
    private OnChildCheckChangeListener listener;
    private Checkable checkable;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /** Shows the row as checked or not. */
    public void bindChecked(int flatPos, boolean checked) {
        checkable = getCheckable();
        checkable.setChecked(checked);
    }

    public void bindListener(OnChildCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (checkable == null) {
            checkable = getCheckable();
        }
        checkable.toggle();
        if (listener != null) {
            listener.onChildCheckChanged(v, checkable.isChecked(), getAdapterPosition());
        }
    }

    public abstract Checkable getCheckable();
}

/*
 * Makes a horizontal LinearLayout act as a single-choice group over its RadioButtonView children.
 * A hierarchy forwarder, installed through super, attaches a shared checked-change handler to each
 * RadioButtonView added directly to this group, giving it an id if it has none. The forwarder
 * detaches the handler on removal and passes both events to an optional delegate. When a child
 * fires, the handler unchecks the previously checked child, or re-checks it if it is the one that
 * fired. It then records the firing child's id and notifies the listener. updatingChecked
 * suppresses the callbacks caused by those programmatic setChecked calls.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class HorizontalIconRadioGroup extends LinearLayout
{

    public interface CheckedChangeListener
    {
        void onCheckedChanged(HorizontalIconRadioGroup group,
                              int checkedId);
    }

    /**
     * -1 means no child is checked.
     */
    protected int checkedId = -1;

    private CheckedChangeListener checkedChangeListener;

    protected RadioButtonView.OnCheckedChangeWidgetListener checkedChangeHandler;

    /**
     * True only while the group itself changes a child's checked state.
     */
    protected boolean updatingChecked = false;

    private HierarchyChangeForwarder hierarchyChangeForwarder;

    private class CheckedChangeHandler implements RadioButtonView.OnCheckedChangeWidgetListener
    {
        @Override
        public void onCheckedChanged(RadioButtonView buttonView,
                                     boolean isChecked)
        {
            // The suppressed callback still runs the child's own change; only the group's
            // bookkeeping is skipped.
            if (updatingChecked)
            {
                // do not process re-entrant if it's a reset back to checked. This is possible due to not forcefully stopping propagation
                return;
            }

            updatingChecked = true;
            // e.g. A (id 10) checked, B (id 20) fires: A is unchecked, checkedId becomes 20 and
            // the listener gets 20. If A fires instead, it is set checked again and 10 is
            // reported.
            if (checkedId != -1)
            {
                final int buttonViewId = buttonView.getId();
                if (buttonViewId == checkedId)
                {
                    setChildChecked(checkedId,
                                    true);
                }
                else
                {
                    setChildChecked(checkedId,
                                    false);
                }
            }
            updatingChecked = false;
            // The id is recorded whether the firing child was checked or unchecked.
            notifyCheckedChanged(buttonView.getId());
        }
    }

    private void setupListeners()
    {
        checkedChangeHandler = new CheckedChangeHandler();
        hierarchyChangeForwarder = new HierarchyChangeForwarder();
        // super is called because this class's setOnHierarchyChangeListener only stores a
        // delegate.
        super.setOnHierarchyChangeListener(hierarchyChangeForwarder);
    }

    protected void notifyCheckedChanged(int checkedId)
    {
        // The field is updated before the listener runs, so the listener sees the new state.
        HorizontalIconRadioGroup.this.checkedId = checkedId;
        if (checkedChangeListener != null)
        {
            checkedChangeListener.onCheckedChanged(HorizontalIconRadioGroup.this,
                                                   checkedId);
        }
    }

    public HorizontalIconRadioGroup(Context context)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setupListeners();
    }

    public HorizontalIconRadioGroup(Context context,
                                    AttributeSet attrs)
    {
        super(context,
              attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setupListeners();
    }

    protected void setChildChecked(int childId,
                                   boolean checked)
    {
        // findViewById searches the whole subtree, so a nested view with the same id can be the
        // one matched.
        final View child = findViewById(childId);
        if (child != null && child instanceof RadioButtonView)
        {
            ((RadioButtonView) child).setChecked(checked);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Applies a checkedId set before inflation finished; with -1 nothing happens.
        if (checkedId != -1)
        {
            updatingChecked = true;
            setChildChecked(checkedId,
                            true);
            updatingChecked = false;
            notifyCheckedChanged(checkedId);
        }
    }

    private class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener
    {
        protected ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent,
                                     View child)
        {
            if (parent == HorizontalIconRadioGroup.this && child instanceof RadioButtonView)
            {
                // -1 is View.NO_ID; a child without an id gets its hash code so setChildChecked
                // and checkedId can refer to it.
                if (child.getId() == -1)
                {
                    child.setId(child.hashCode());
                }
                ((RadioButtonView) child).setOnCheckedChangeWidgetListener(checkedChangeHandler);
            }

            if (delegate != null)
            {
                delegate.onChildViewAdded(parent,
                                          child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent,
                                       View child)
        {
            // Removed children lose the handler so they no longer drive this group.
            if (parent == HorizontalIconRadioGroup.this && child instanceof RadioButtonView)
            {
                ((RadioButtonView) child).setOnCheckedChangeWidgetListener(null);
            }

            if (delegate != null)
            {
                delegate.onChildViewRemoved(parent,
                                            child);
            }
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener)
    {
        checkedChangeListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener)
    {
        // The forwarder stays installed; the caller's listener only receives forwarded events.
        hierarchyChangeForwarder.delegate = listener;
    }
}

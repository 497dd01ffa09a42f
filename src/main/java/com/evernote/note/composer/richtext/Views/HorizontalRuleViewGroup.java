/*
 * Shows a horizontal rule as one block in a vertical list of rich-text blocks held by parentGroup,
 * and writes it out as "<hr/>". The rule view sits inside a NavigationLayout, whose handle sends
 * taps on this block to the composer delegate. The rule holds no text or selection. So tryAttach,
 * createChild and detach each hand back a neighbouring or newly inserted block, released through
 * release(), for the caller to continue in. Its saved state carries only the base type tag, focus
 * flag and id.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.R;
import com.evernote.note.composer.richtext.RichTextComposerDelegate;
import com.evernote.note.composer.richtext.SpanStateManager;
import com.evernote.util.SystemServices;

import app.undo.UndoManager;

public class HorizontalRuleViewGroup extends BaseRichTextViewGroup
{
    protected View rootLayout;

    private View ruleView;
    private View navButton;

    /**
     * The handle is bound to this block so that tapping it passes this block to the delegate's
     * handleViewTap. The rule layout is inflated with parentGroup so it gets that parent's layout
     * params, but attachToRoot is false because it goes into the navigation layout's content
     * container instead.
     */
    public HorizontalRuleViewGroup(final Context context, final ViewGroup parentGroup, RichTextComposerDelegate richTextComposerDelegate)
    {
        super(context, parentGroup);
        this.parentGroup = parentGroup;
        this.stateProvider = richTextComposerDelegate;

        NavigationLayout root = new NavigationLayout(context);

        navButton = root.getButton();
        root.bind(stateProvider, this);

        ViewGroup contentView = root.findViewById(R.id.content);
        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        ruleView = inflater.inflate(R.layout.rule_layout, parentGroup, false);
        contentView.addView(ruleView);

        rootLayout = root;

    }

    /**
     * Returns the block after the rule, creating one from the splitFactory field when needed. For
     * example, with three children and the rule at index 2 (last), a new block is inserted at
     * index 3. If a block already follows but is not selected, a fresh block is inserted between
     * them instead.
     */
    @Override
    public SplitResult tryAttach(ViewFactory splitFactory)
    {
        int myIndex = parentGroup.getChildCount() - 1;
        int myLoc = parentGroup.indexOfChild(getRootView());

        RichViewGroup targetRVG = null;

        if (myIndex == myLoc)
        {
            targetRVG = this.splitFactory.createView(context);
            parentGroup.addView(targetRVG.getRootView(), myLoc + 1);
        }
        else
        {
            // Each child view's tag is expected to hold its RichViewGroup, so this cast needs the
            // following view to be tagged that way.
            targetRVG = (RichViewGroup) parentGroup.getChildAt(myLoc + 1).getTag();
            if (!targetRVG.isSelected())
            {
                targetRVG = this.splitFactory.createView(context);
                parentGroup.addView(targetRVG.getRootView(), myLoc + 1);
            }
        }

        targetRVG.release();
        return new SplitResult(true, targetRVG);
    }

    /**
     * Returns a fixed type name instead of text; other blocks compare this string to recognise the
     * kind of block, as NumBulletViewGroup does with its own name.
     */
    @Override
    public String getContentText()
    {
        return "HorizontalRuleViewGroup";
    }

    @Override
    public RichViewGroup createChild(Context context, ViewGroup parentGroup, ViewFactory splitFactory, int curPos)
    {
        // The begin and end calls wrap the insertion so it can be undone as one step; both are
        // skipped when the delegate has no editor.
        UndoManager undoManager = stateProvider.getEditor();
        if (undoManager != null)
        {
            undoManager.beginGroup("HorizontalRuleView_split");
        }

        int childIndex = parentGroup.indexOfChild(getRootView()) + 1;
        RichViewGroup splitRVG = splitFactory.createView(context);
        parentGroup.addView(splitRVG.getRootView(), childIndex);
        if (undoManager != null)
        {
            undoManager.endGroup("HorizontalRuleView_split");
        }
        return splitRVG;

    }

    @Override
    public synchronized void appendText(boolean includeImageUrls, StringBuilder sb)
    {
        sb.append("<hr/>");
    }

    /**
     * With only the rule left, it is not removed; createChildAt supplies the block to return
     * instead. Example: in [A, rule, B] the rule at 1 is removed, leaving two children, and min(1,
     * 1) = 1 gives B. In [A, rule], min(1, 0) = 0 gives A.
     */
    @Override
    public SplitResult detach()
    {
        RichViewGroup targetRVG = null;
        if (parentGroup.getChildCount() == 1)
        {
            targetRVG = createChildAt(context, parentGroup, splitFactory);
        }
        else
        {
            int myLoc = parentGroup.indexOfChild(getRootView());
            parentGroup.removeView(getRootView());
            // After the removal, the block that followed the rule is returned, or the one before
            // it when the rule was last.
            targetRVG = (RichViewGroup) parentGroup.getChildAt(Math.min(myLoc, parentGroup.getChildCount() - 1)).getTag();
        }

        targetRVG.release();
        return new SplitResult(true, targetRVG);
    }

    @Override
    public boolean isAttached()
    {
        return true;
    }

    @Override
    public void applyOffsets(SpanStateManager spanListener, int[] selection)
    {

    }

    @Override
    public boolean isDirty()
    {
        return true;
    }

    /**
     * A zero creation time makes the base class assign System.nanoTime() as the stable id, and
     * focus is always saved as false.
     */
    @Override
    public RVGSavedInstance saveInstance()
    {
        return new HorizontalRuleRVGSavedInstance(0, false);
    }

    @Override
    public void setExpanded(boolean expanded)
    {
        if (expanded)
        {
            ruleView.setBackgroundResource(R.drawable.rule_layout_expand_background);
        }
        else
        {
            // Resource id 0 clears the background set for the expanded state.
            ruleView.setBackgroundResource(0);
        }
    }

    @Override
    public void setEditorCallback(SpanStateManager editorCallback)
    {

    }

    @Override
    public View getRootView()
    {
        return rootLayout;
    }

    @Override
    public boolean isSelected()
    {
        return false;
    }

    @Override
    public RichViewGroup splitAtSelection(Context context, ViewGroup parentGroup)
    {
        return null;
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    /**
     * After the base release, the root's focus listener, if there is one, is called directly as if
     * the root had gained focus.
     */
    @Override
    public void release()
    {
        super.release();
        View.OnFocusChangeListener listener = getRootView().getOnFocusChangeListener();
        if (listener != null)
        {
            listener.onFocusChange(getRootView(), true);
        }
    }

    @Override
    public void setIndent(int indent)
    {
        // The value is passed straight to setVisibility, so callers must give View.VISIBLE,
        // View.INVISIBLE or View.GONE, not an indent depth.
        navButton.setVisibility(indent);
    }

    public static class HorizontalRuleRVGSavedInstance extends RVGSavedInstance
    {

        public static final Creator CREATOR = new Creator()
        {
            @Override
            public HorizontalRuleRVGSavedInstance createFromParcel(Parcel source)
            {
                return new HorizontalRuleRVGSavedInstance(source);
            }

            @Override
            public HorizontalRuleRVGSavedInstance[] newArray(int size)
            {
                return new HorizontalRuleRVGSavedInstance[size];
            }
        };

        public HorizontalRuleRVGSavedInstance(long creationTime, boolean hasFocus)
        {
            super(creationTime, hasFocus);
            // The type tag matches getContentText.
            this.viewType = "HorizontalRuleViewGroup";
        }

        /**
         * Flatten this object in to a Parcel
         *
         * @param dest  The Parcel in which the object should be written.
         * @param flags Additional flags about how the object should be written.
         *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // No fields of its own are added, so the parcel holds only the base fields, read back
            // by the Parcel constructor below.
            super.writeToParcel(dest, flags);
        }

        protected HorizontalRuleRVGSavedInstance(Parcel in)
        {
            super(in);
        }
    }
}

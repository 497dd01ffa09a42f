/*
 * A bulleted block whose label is a number such as "3." instead of a bullet. After each change to
 * structure or indent, renumberAll walks every sibling in parentGroup and recomputes all numbers,
 * so no number is stored beyond the label text. renumberFrom numbers one run of numbered blocks
 * and recurses into deeper indent levels. The saved instance recovers the number by parsing the
 * label.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.FormattingToolbarManager;

public class NumBulletViewGroup extends BulletViewGroup
{
    public NumBulletViewGroup(Context context, ViewGroup parentGroup)
    {
        super(context, parentGroup);
        setNumber(1);
    }

    /**
     * When the scan finds a numbered block, renumberFrom numbers its whole run. The scan then
     * resumes after the index it returns, so each run is counted once and a non-numbered block
     * between runs restarts numbering at 1.
     */
    public static void renumberAll(final ViewGroup parentGroup)
    {
        int childCount = parentGroup.getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            View child = parentGroup.getChildAt(i);
            if (child != null)
            {
                RichViewGroup rvg = (RichViewGroup)child.getTag();
                if ("NumBulletViewGroup".equals(rvg.getContentText()))
                {
                    i = renumberFrom(parentGroup, i);
                }
            }
        }
    }

    // Numbers the run of numbered bullets at the start's level, recursing into deeper levels;
    // returns the index of the last child handled.
    private static int renumberFrom(ViewGroup parentGroup, int startIndex)
    {
        int childCount = parentGroup.getChildCount();
        int level = 0;
        int number = 0;
        int i = startIndex;
        // Trace with indent levels [0, 0, 1, 1, 0]: items 0 and 1 get 1 and 2. Item 2 is deeper,
        // so the recursive call numbers items 2 and 3 as 1 and 2, then returns 3 when item 4 drops
        // back. Item 4 continues the outer run as 3.
        for (; i < childCount; ++i)
        {
            View child = parentGroup.getChildAt(i);
            if (child != null)
            {
                RichViewGroup rvg = (RichViewGroup)child.getTag();
                if ("NumBulletViewGroup".equals(rvg.getContentText()))
                {
                    NumBulletViewGroup nbvg = (NumBulletViewGroup)rvg;
                    int curLevel = nbvg.getIndentLevel();
                    if (i == startIndex)
                    {
                        level = curLevel;
                    }
                    if (curLevel > level)
                    {
                        i = renumberFrom(parentGroup, i);
                        continue;
                    }
                    if (curLevel >= level)
                    {
                        nbvg.setNumber(++number);
                        continue;
                    }
                }
                // A shallower or non-numbered child ends the run; returning i - 1 makes the
                // caller's ++i visit this child again at the caller's level. Null children are
                // skipped without ending the run.
                return i - 1;
            }
        }

        return i;
    }

    @Override
    public SplitResult tryAttach(ViewFactory splitFactory)
    {
        SplitResult result = super.tryAttach(splitFactory);
        renumberAll(parentGroup);
        return result;
    }

    @Override
    public RichViewGroup createChild(Context context, ViewGroup parentGroup, ViewFactory splitFactory, int curPos)
    {
        RichViewGroup splitRVG = super.createChild(context, parentGroup, splitFactory, curPos);
        renumberAll(this.parentGroup);
        return splitRVG;
    }

    @Override
    public void decreaseIndent()
    {
        super.decreaseIndent();
        renumberAll(parentGroup);
    }

    @Override
    public SplitResult detach()
    {
        SplitResult result = super.detach();
        if (result != null && result.changed)
        {
            renumberAll(parentGroup);
        }
        return result;
    }

    @Override
    public void increaseIndent()
    {
        super.increaseIndent();
        renumberAll(parentGroup);
    }

    /**
     * For a label of "12." the number is 12. A label without "." makes substring throw, and the
     * number saved is 0.
     */
    @Override
    public RVGSavedInstance saveInstance()
    {
        Spannable editable = editText.getText();
        int number = 0;
        try
        {
            String val = bulletView.getText().toString().trim();
            int endIndex = val.indexOf(".");
            number = Integer.parseInt(val.substring(0, endIndex));
        }
        catch (Exception e) {}

        return new NumBulletRVGSavedInstance(creationTime, getRootView().hasFocus(),
                editable.subSequence(0, editable.length()), editText.getSelectionEnd(), indentLevel, number);
    }

    @Override
    public void setSpanListener(FormattingToolbarManager spanListener)
    {
        super.setSpanListener(spanListener);
        // The plain bullet button is turned off and the numbered-list control turned on, so the
        // toolbar reflects this block type.
        spanListener.bulletButton.setActivated(false);
        spanListener.activateNumberedList();
    }

    @Override
    public void setIndentLevel(int indent)
    {
        applyLevel(indent, false);
    }

    public void setNumber(int number)
    {
        bulletView.setText(String.valueOf(number) + ".");
    }

    /**
     * Passing true for myIncrement skips renumbering, which lets a caller set several levels and
     * renumber once afterwards.
     */
    public void applyLevel(int indent, boolean myIncrement)
    {
        super.setIndentLevel(indent);
        if (!myIncrement)
        {
            renumberAll(parentGroup);
        }
    }

    @Override
    public RichViewGroup createChildAt(Context context, ViewGroup parentGroup, ViewFactory splitFactory)
    {
        RichViewGroup newRVG = super.createChildAt(context, parentGroup, splitFactory);
        renumberAll(this.parentGroup);
        return newRVG;
    }

    @Override
    public void applySpans(Spannable spannable)
    {
        super.applySpans(spannable);
        renumberAll(parentGroup);
    }

    @Override
    public String getContentText()
    {
        return "NumBulletViewGroup";
    }

    public static class NumBulletRVGSavedInstance extends BulletRVGSavedInstance
    {
        public static final Creator CREATOR = new Creator()
        {
            @Override
            public NumBulletRVGSavedInstance createFromParcel(Parcel source)
            {
                return new NumBulletRVGSavedInstance(source);
            }

            @Override
            public NumBulletRVGSavedInstance[] newArray(int size)
            {
                return new NumBulletRVGSavedInstance[size];
            }
        };

        public int number;

        public NumBulletRVGSavedInstance(long creationTime, boolean hasFocus, CharSequence text, int cursorPosition, int indent, int number)
        {
            super(creationTime, hasFocus, text, cursorPosition, indent);
            viewType = "NumBulletViewGroup";
            this.number = number;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            // The number is written after the base fields and read back in the same order in the
            // Parcel constructor; the two orders must stay matched.
            dest.writeInt(number);
        }

        protected NumBulletRVGSavedInstance(Parcel in)
        {
            super(in);
            number = in.readInt();
        }
    }
}

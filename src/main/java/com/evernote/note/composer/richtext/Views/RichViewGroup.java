/*
 * Declares the contract that composer rows implement on top of UndoHandler: creating, attaching,
 * inserting and detaching rows through a ViewFactory, saving state as an RVGSavedInstance, reading
 * and setting text and spans, and reporting dirty, empty, read-only and selected state. Structural
 * operations return a SplitResult.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.undo.UndoHandler;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.SpanStateManager;
import com.evernote.ui.widget.EvernoteEditText;

public interface RichViewGroup extends UndoHandler {

    /**
     * Pairs a changed flag with a RichViewGroup; tryAttach, detach, insertAfter and insertBefore
     * return it.
     */
    public class SplitResult {

        public SplitResult(boolean c, RichViewGroup _g) {
            changed = c;
            group = _g;
        }

        public RichViewGroup group;
        public boolean changed;
    }


    boolean isAttached();

    SplitResult tryAttach(ViewFactory factory);

    RichViewGroup createChild(Context ctx, ViewGroup parent, ViewFactory factory, int position);

    void appendText(boolean b, StringBuilder sb);

    void setStableId(long id);

    void setExpanded(boolean expanded);

    EvernoteEditText getEditText();

    SplitResult detach();

    RVGSavedInstance saveInstance();

    /**
     * Annotated non-null, so implementations return an empty string rather than null when there is
     * no text.
     */
    @NonNull String getContentText();

    long getStableId();

    void setEditorCallback(SpanStateManager spanStateManager);

    void setSpanListener(FormattingToolbarManager spanStateManager);

    RichViewGroup createChildAt(Context context, ViewGroup container, ViewFactory vf);

    RichViewGroup restoreChild(Context application, ViewGroup container, ViewFactory encodedTextFactory);

    ViewFactory getParent();

    void applySpans(Spannable spannableString);

    void applyOffsets(SpanStateManager spanStateManager, int[] offsets);

    View getRootView();

    boolean isDirty();

    boolean isReadOnly();

    void setIndent(int indentLevel);

    boolean isEmpty();

    boolean isSelected();

    void setText(CharSequence content);

    SplitResult insertAfter(ViewFactory viewFactory);

    void release();

    SplitResult insertBefore(ViewFactory viewFactory);

    /**
     * Callback that receives a row once it is created; ViewFactory stores one through
     * setViewCreatedListener.
     */
    public interface ViewCreatedListener {
        void onCreated(RichViewGroup viewGroup);
    }
}

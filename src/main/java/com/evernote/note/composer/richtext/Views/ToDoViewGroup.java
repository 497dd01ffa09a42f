package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.media.R;

import app.undo.CheckChangedAction;
import app.undo.UndoAction;
import app.undo.UndoManager;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SystemServices;
import logging2.TagLogger;

public class ToDoViewGroup extends BaseRichTextViewGroup {
    protected static final TagLogger LOG = TagLogger.forTag(ToDoViewGroup.class.getSimpleName());

    private CheckBox checkBox;
    private RelativeLayout rootLayout;

    public ToDoViewGroup(Context context, ViewGroup parent) {
        super(context, parent);

        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.todo_richtext_view, parent, false);
        checkBox = (CheckBox) rootLayout.findViewById(R.id.checkbox);

        editText = (EvernoteEditText) rootLayout.findViewById(R.id.text);

        setupClipboard(true);
    }

    @Override
    public void appendText(boolean includeTags, StringBuilder sb) {
        sb.append("<").append("div").append(">");
        sb.append("<").append("en-todo");
        if (checkBox.isChecked()) {
            sb.append(" ").append("checked").append("=").append("\"true\"");
        }
        sb.append("/>");

        editText.toPlainText(sb);

        sb.append("</").append("div").append(">");
    }

    /**
     * CheckChanged actions are applied to this view here: on success the view is released and true
     * returned, and if applyCheckState declines, false is returned. Other action types go to the
     * base handling.
     */
    @Override
    public boolean canUndo(UndoAction action) {
        if (action.getType() == UndoAction.ActionType.CheckChanged) {
            CheckChangedAction appliedCheckChange = (CheckChangedAction) action;
            if (appliedCheckChange.applyCheckState(this)) {
                release();
                return true;
            } else {
                return false;
            }
        } else {
            return super.canUndo(action);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public CheckBox getCheckBox()
    {
        return checkBox;
    }

    /**
     * Saves the text with its spans, the caret position (selection end), focus and the check
     * state.
     */
    @Override
    public RVGSavedInstance saveInstance() {
        Spannable spannable = editText.getText();

        return new ToDoRVGSavedInstance(creationTime, rootLayout.hasFocus(), spannable.subSequence(0, spannable.length()), editText.getSelectionEnd(), checkBox.isChecked());
    }

    @Override
    public void setSpanListener(FormattingToolbarManager listener)  {
        super.setSpanListener(listener);
        // activate the checkbox format
        listener.activateCheckbox();
    }

    /**
     * Mirror of canUndo, using revertCheckState for CheckChanged actions.
     */
    @Override
    public boolean canRedo(UndoAction action) {
        if (action.getType() == UndoAction.ActionType.CheckChanged) {
            CheckChangedAction appliedCheckChange = (CheckChangedAction) action;
            if (appliedCheckChange.revertCheckState(this)) {
                release();
                return true;
            } else {
                return false;
            }
        } else {
            return super.canRedo(action);
        }
    }

    /**
     * Adds one int after the edit-text fields, 1 if checked and 0 otherwise. The Parcel
     * constructor reads it back from the same position and treats any positive value as checked.
     */
    public static class ToDoRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {
        public ToDoRVGSavedInstance(long ts, boolean spanApplied, CharSequence txt, int selEnd, boolean isChecked) {
            super(ts, spanApplied, txt, selEnd);
            viewType = "ToDoViewGroup";
            checked = isChecked;
        }

        public boolean checked;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(checked ? 1 : 0);
        }

        protected ToDoRVGSavedInstance(Parcel in) {
            super(in);
            checked = in.readInt() > 0;
        }

        public static final Parcelable.Creator CREATOR =
                new Parcelable.Creator<ToDoRVGSavedInstance>() {
                    public ToDoRVGSavedInstance createFromParcel(Parcel in) {
                        return new ToDoRVGSavedInstance(in);
                    }

                    public ToDoRVGSavedInstance[] newArray(int size) {
                        return new ToDoRVGSavedInstance[size];
                    }
                };
    }

    // set while the check state is changed programmatically, so no undo action is recorded
    private boolean updatingCheck = false;

    /**
     * Records a CheckChangedAction holding this view, its current index in the parent and the new
     * state. Nothing is recorded when the change comes from setCheckedSilently, or when the editor
     * is missing or not recording.
     */
    public void onCheckChanged(CompoundButton compoundButton, boolean checked) {
        if (!updatingCheck) {
            UndoManager listener = stateProvider.getEditor();
            if (listener == null || !listener.canRecord()) return;
            int index = parentGroup.indexOfChild(getRootView());

            CheckChangedAction action = new CheckChangedAction(this, index, checked);
            listener.recordAction(action);
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * CheckBox.setChecked notifies its change listener synchronously, so an onCheckChanged call
     * triggered by it sees updatingCheck set and records nothing; the flag is cleared right after.
     */
    public void setCheckedSilently(boolean checked) {
        updatingCheck = true;
        checkBox.setChecked(checked);
        updatingCheck = false;
    }

    @Override
    public String getContentText() {
        return "ToDoViewGroup";
    }

    @Override
    public void setText(CharSequence text) {
        // Null or empty input leaves the view unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Each encrypted-text span gets a ClickableSpan over the same range, set on the given text
        // itself, so a tap reports that span to actionListener.
        if (text instanceof Spannable) {
            spansProcessed = true;
            Spannable spannable = (Spannable) text;
            EvernoteEncryptedTextSpan[] spans = spannable.getSpans(0, text.length(), EvernoteEncryptedTextSpan.class);

            if (spans != null && spans.length > 0) {
                for (final EvernoteEncryptedTextSpan span : spans) {
                    int spanStart = spannable.getSpanStart(span);
                    int spanEnd = spannable.getSpanEnd(span);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (actionListener != null) {
                                    // the span may have moved since creation
                                    Editable editable = getEditText().getText();
                                    int start = editable.getSpanStart(span);
                                    int end = editable.getSpanEnd(span);

                                    actionListener.onEncryptedTextClicked(ToDoViewGroup.this, span, start, end);
                                }
                            } catch (Throwable t) {
                                LOG.error("onClick", t);
                            }
                        }
                    };

                    spannable.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Splits at the first newline: the part before fills this view and the part after goes to
        // a new view. Example: "buy\nmilk\neggs" keeps "buy" and passes on "milk\neggs"; "\nmilk"
        // leaves this text unchanged and passes on "milk"; "buy\n" keeps "buy" and passes nothing
        // on.
        CharSequence leading = text;
        CharSequence trailing = null;
        boolean blank = true;
        int len = leading.length();

        for (int i = 0; i < len; i++) {
            char c = leading.charAt(i);
            if (c != ' ') {
                blank = false;
            }

            if (c == '\n') {
                leading = text.subSequence(0, i);

                if (i < len - 1) {
                    trailing = text.subSequence(i + 1, len);
                }

                break;
            }
        }

        // blank stays true only when every character is a space and no newline occurs, as in "
        // ", because a newline itself clears it before the break.
        if (blank) {
            return;
        }

        if (leading != null && leading.length() > 0) {
            final EvernoteEditText edit = getEditText();
            // The parent's text watcher is detached while the text is replaced, so it is not told
            // about this programmatic change, then reattached.
            TextWatcher listener = getParent().getTextWatcher();
            if (listener != null) {
                edit.removeTextChangedListener(listener);
            }
            edit.setText(leading);
            if (listener != null) {
                edit.addTextChangedListener(listener);
            }
        }

        // The new view goes directly after this one, and the remaining text, which may hold more
        // newlines, is handed to its setText.
        if (trailing != null) {
            RichViewGroup nextView = splitFactory.createView(context);
            int viewOffset = parentGroup.indexOfChild(getRootView());
            parentGroup.addView(nextView.getRootView(), viewOffset + 1);

            nextView.setText(trailing);
        }
    }
}

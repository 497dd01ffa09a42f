/*
 * Base class for one block of the rich-text note composer, such as a plain text, to-do or bullet
 * row, that wraps an EvernoteEditText and its root view inside a parent ViewGroup. It splits a
 * block at a character (createChild), replaces it in place (createChildAt), merges it backwards on
 * delete (detach and mergeInto) and removes it (restoreChild), wrapping each change in a named
 * group on the state provider's UndoManager. setStateProvider installs a watcher that records
 * every edit as a TextReplaceAction, which canUndo and canRedo later apply to the text. Clipboard
 * hooks turn public note links on paste into converted text in the background, and rewrite copied
 * or cut content. setFactories and setStateProvider must run before text is set or the structure
 * changes, because those paths dereference defaultFactory, splitFactory and stateProvider.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerDelegate;
import com.evernote.note.composer.richtext.RichTextUtils;
import com.evernote.note.composer.richtext.SpanStateManager;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;

import app.notes.ClipboardHelper;
import app.notes.NoteLinkUtils;
import app.undo.TextReplaceAction;
import app.undo.UndoAction;
import app.undo.UndoManager;
import logging2.TagLogger;

public abstract class BaseRichTextViewGroup implements RichViewGroup {

    protected static final TagLogger LOG = TagLogger.forTag(BaseRichTextViewGroup.class.getSimpleName());
    protected ImageView imageView;
    protected EvernoteEditText editText;
    /**
     * Factory for the block that receives leftover text after a split, and for the plain block
     * that replaces a list item on delete.
     */
    protected ViewFactory splitFactory;
    protected RichTextComposer.RichTextListener actionListener;
    protected ViewGroup parentGroup;
    /**
     * Factory that made this block; getParent returns it and setText takes its TextWatcher, so it
     * must be set through setFactories before setText gets non-blank text.
     */
    protected ViewFactory defaultFactory = null;
    protected Context context;

    /**
     * Stays null unless the context is a NewNoteActivity; paste conversion is then skipped and
     * onPaste returns false.
     */
    protected NewNoteFragment fragment;
    protected RichTextComposerDelegate stateProvider;

    /**
     * Set once the first Spannable has passed through setText, so encrypted spans are wrapped in
     * click handlers only once.
     */
    protected boolean spansProcessed;
    /**
     * Serves as the stable id until setStableId overwrites it; System.nanoTime gives blocks
     * created one after another different values.
     */
    protected long creationTime;

    public BaseRichTextViewGroup(Context context, ViewGroup parent) {

        this.context = context;
        parentGroup = parent;
        if (context instanceof NewNoteActivity) {

            fragment = ((NewNoteFragment) ((NewNoteActivity) context).getMainFragment());
        }
        creationTime = System.nanoTime();
    }

    /**
     * Base defaults below describe a plain editable block; subclasses override the ones that
     * differ.
     */
    @Override
    public boolean isReadOnly() {

        return false;
    }

    @Override
    public boolean isDirty(){

        return false;
    }

    @Override
    public SplitResult insertBefore(ViewFactory factory) {

        return null;
    }

    @Override
    public SplitResult insertAfter(ViewFactory factory) {

        return null;
    }

    @Override
    public boolean isAttached() {

        return false;
    }

    /**
     * True means the block holds editable text; split, merge and replace only copy text between
     * blocks for which this is true.
     */
    @Override
    public boolean isSelected() {

        return true;
    }

    @Override
    public void setIndent(int indent) {

    }

    /**
     * Replaces this block in place with a new one from newFactory at the same child index. The
     * text is copied only when both blocks hold text, and the remove and add sit in one
     * "RVGImpl_replace" undo group so they undo as one step.
     */
    @Override
    public RichViewGroup createChildAt(Context context, ViewGroup parent, ViewFactory newFactory) {

        int index = parent.indexOfChild(getRootView());
        UndoManager undoManager = stateProvider.getEditor();
        if (undoManager != null) {
            undoManager.beginGroup("RVGImpl_replace");
        }

        RichViewGroup newChild = newFactory.createView(context);

        parent.removeView(getRootView());
        parent.addView(newChild.getRootView(), index);
        // Focuses the new block's root view before the text is copied into it.
        newChild.release();
        if (isSelected() && newChild.isSelected()) {

            newChild.setText(editText.getText());
        }

        if (undoManager != null) {
            undoManager.endGroup("RVGImpl_replace");
        }
        return newChild;
    }

    @Override
    public abstract View getRootView();

    /**
     * Whitespace-only text counts as empty, and a block without editable text is always empty.
     */
    @Override
    public boolean isEmpty() {

        if (isSelected()){

            return TextUtils.isEmpty(getEditText().getText().toString().trim());
        }
        else{

            return true;
        }
    }

    /**
     * Appends non-blank spans and leaves the cursor at the join. For example, with "abc" in the
     * editor and "def" appended, the cursor lands at 3, between c and d. Whitespace-only input and
     * a missing editor are ignored.
     */
    @Override
    public void applySpans(Spannable spans) {

        EvernoteEditText l = getEditText();

        if (!TextUtils.isEmpty(spans.toString().trim()) && l != null) {

            int loc = l.getText().length();
            l.append(spans);
            l.setSelection(loc);
        }

    }

    /**
     * Acts only on a block whose text is blank: it appends a space, then calls stateManager once
     * for each offset. Null or empty offsets and any non-blank text return at once.
     */
    @Override
    public void applyOffsets(SpanStateManager stateManager, int[] offsets) {

        if ((offsets == null) || (offsets.length == 0)){

            return;
        }

        EvernoteEditText l = getEditText();

        Editable editorText = l.getText();
        if (editorText != null && editorText.toString().trim().length() > 0){

            return;
        }
        l.appendSpaceAtEnd();

        for(int offset : offsets){

            stateManager.startSpanWithDefaultFlags(offset, editorText, 0, 1);
        }
    }

    /**
     * Loads text into the editor. Null and empty input are ignored, and so is text that is blank
     * once one trailing newline is stripped.
     */
    @Override
    public void setText(CharSequence text) {

        if (text == null || text.length() == 0){

            return;
        }

        if (!spansProcessed) {

            if (text instanceof Spannable) {

                // Setting the flag here means a first call with plain, non-Spannable text leaves
                // encrypted spans unhandled on a later call.
                spansProcessed = true;
                Spannable stext = (Spannable) text;

                int len = text.length();

                EvernoteEncryptedTextSpan[] encSpans = stext.getSpans(0, len, EvernoteEncryptedTextSpan.class);

                if ((encSpans != null) && (encSpans.length > 0)) {

                    for (final EvernoteEncryptedTextSpan span : encSpans) {

                        int start = stext.getSpanStart(span);
                        int end = stext.getSpanEnd(span);

                        // Each encrypted range also gets a ClickableSpan over the same characters,
                        // so tapping it reports the encrypted span to actionListener.
                        ClickableSpan encPassword = new ClickableSpan() {

                            @Override
                            public void onClick(View view) {

                                try {

                                    if (actionListener != null) {

                                        Editable editorText = getEditText().getText();

                                        // Positions are read again from the live editor text at
                                        // click time, because edits made after setText may have
                                        // shifted the span.
                                        int start1 = editorText.getSpanStart(span);
                                        int end1 = editorText.getSpanEnd(span);

                                        actionListener.onEncryptedTextClicked(BaseRichTextViewGroup.this, span, start1, end1);
                                    }
                                } catch (Throwable t) {
                                    LOG.error("onClick", t);
                                }
                            }
                        };
                        stext.setSpan(encPassword, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        CharSequence text2 = RichTextUtils.stripTrailingNewline(text);

        if ((text2 != null) && text2.length() > 0) {

            if (RichTextUtils.isBlank(text2)){

                return;
            }

            EvernoteEditText l = getEditText();

            // The parent factory's watcher is detached around setText so that loading text is not
            // reported as a user edit, then attached again.
            TextWatcher tw = getParent().getTextWatcher();

            if (tw != null) {

                l.removeTextChangedListener(tw);
            }

            l.setText(text2);


            if (tw != null) {

                l.addTextChangedListener(tw);
            }

        }
    }

    public void setFactories(ViewFactory newParent, ViewFactory newChild) {
        defaultFactory = newParent;
        splitFactory = newChild;
    }

    @Override
    public void setStableId(long id) {

        creationTime = id;
    }

    @Override
    public long getStableId() {

        return creationTime;
    }

    @Override
    public ViewFactory getParent() {

        return defaultFactory;
    }

    @Override
    public void release() {

        View rootView = getRootView();

        if (rootView != null) {
            rootView.requestFocus();
        }
    }

    @Override
    public void setExpanded(boolean isExpanded){

    }

    public void setActionListener(RichTextComposer.RichTextListener listener) {

        this.actionListener = listener;
    }

    /**
     * Looks only at URL spans that reach the end of the text. For example, in "see link" (length
     * 8) a URL over 4..8 is found, but one over 0..3 is not.
     */
    protected boolean hasUrlSpan(Spannable text) {

        URLSpan[] urlSpans = text.getSpans(text.length(), text.length(), URLSpan.class);

        return (urlSpans != null) && (urlSpans.length > 0);
    }

    /**
     * Installs input filters for a to-do or a regular block, then clipboard hooks on the editor.
     * Nothing happens if the editor has not been created yet.
     */
    protected void setupClipboard(boolean isTodo) {

        if (editText != null) {

            editText.initFilters(isTodo);

            editText.setClipboardListener(new EvernoteEditText.ClipboardListener() {

                @Override
                public boolean onPaste(final CharSequence clipboardContent, EvernoteEditText l, final int selStart,
                                       final int selEnd) {

                    try {

                        // Returning false leaves the paste to the editor's normal handling.
                        if (fragment == null) {

                            return false;
                        }

                        if (!NoteLinkUtils.containsPublicNoteLink(clipboardContent)) {

                            LOG.debug("clipboard does not contain link");

                            return false;
                        }

                        // The target range is fixed as selStart..selEnd at paste time; the result
                        // later replaces exactly that range of this Editable.
                        final Editable editorText = l.getText();

                        EvernoteLinkConversionAsyncTask task = new EvernoteLinkConversionAsyncTask(fragment.getAccount
                                (), context, new TaskCallback<SpannableStringBuilder>() {

                            @Override
                            public void cancel() {

                                // Cancel and completion both check the fragment is still attached
                                // before touching the progress dialog, since the task may finish
                                // after the screen has gone.
                                if (fragment.isAttachedToActivity()) {

                                    fragment.hideProgressDialog();
                                }
                            }

                            @Override
                            public void complete(Exception exception,
                                                 SpannableStringBuilder convertedText) {

                                try {

                                    if (!fragment.isAttachedToActivity()) {

                                        return;
                                    }

                                    fragment.hideProgressDialog();

                                    if (exception != null) {

                                        LOG.error("exception", exception);
                                    } else if (convertedText != null) {

                                        // When the paste ends at the end of the text or just
                                        // before a newline and the converted text ends in a URL
                                        // span, a space is appended. Text typed after the paste
                                        // then sits outside the link.
                                        if ((selEnd == editorText.length() || editorText.charAt(selEnd) == '\n') &&
                                                hasUrlSpan(convertedText)) {

                                            convertedText.append(' ');
                                        }

                                        editorText.replace(selStart, selEnd, convertedText);
                                        LOG.debug("text paste complete");

                                    } else {

                                        LOG.debug("text paste data null");
                                    }

                                } catch (Exception e) {

                                    LOG.error("result", e);
                                }
                            }
                        });

                        // The conversion starts before the dialog is shown, and true is returned
                        // so the editor does not also paste the raw clipboard text.
                        task.convertLinks(clipboardContent);

                        fragment.showProgressDialog();

                        return true;

                    } catch (Exception e) {

                        LOG.error("", e);
                    }

                    return false;
                }

                @Override
                public boolean onCut(SpannableStringBuilder clipboardContent, EvernoteEditText l) {

                    return prepareClipboardContent(clipboardContent, l);
                }

                @Override
                public boolean onCopy(SpannableStringBuilder clipboardContent, EvernoteEditText l) {

                    return prepareClipboardContent(clipboardContent, l);
                }
            });
        }
    }

    public void setupClipboardDefault() {

        setupClipboard(false);
    }

    /**
     * Splits this block at charIndex (-1 means 0) and puts a block from newFactory after it, or in
     * its place. The text from the split point on moves into the new block, or into a splitFactory
     * block when the new one holds no text. All steps form one "RVGImpl_split" undo group.
     */
    @Override
    public RichViewGroup createChild(Context context, ViewGroup parent, ViewFactory newFactory, int charIndex) {

        UndoManager undoManager = stateProvider.getEditor();

        if (undoManager != null) {
            undoManager.beginGroup("RVGImpl_split");
        }

        CharSequence leftover = null;
        Spannable editTextBlob = null;

        boolean handled = isSelected();
        boolean suppressNewLine = false;

        if(handled){

            editTextBlob = editText.getText();

            int curIndex = editTextBlob.length();
            int splitAt = (charIndex == -1) ? 0 : charIndex;

            // Example with "hello\nworld" (length 11): at charIndex 5 the character is '\n', so
            // suppressNewLine is set and leftover is "world" (6..11). At charIndex 6 the character
            // before is '\n', so newLineBefore is true and 5 is passed below, which takes in the
            // newline ahead of the split.
            if (curIndex > 0 && splitAt < curIndex){

                if (editTextBlob.charAt(splitAt) == '\n'){

                    suppressNewLine = true;
                }

                leftover = editTextBlob.subSequence(suppressNewLine ? splitAt + 1 : splitAt, curIndex);

                boolean newLineBefore = splitAt > 0 && !suppressNewLine && editTextBlob.charAt(splitAt - 1) == '\n';

                InputFilter[] originalFilters = null;
                boolean hasReadonly = false;

                // Read-only spans in the moved text would be blocked by the editor's filters, so
                // an empty filter set is in place while the text is cut, and the original filters
                // return in finally even if the cut throws.
                hasReadonly = RichTextUtils.hasReadOnlySpan((Spannable) leftover, 0, leftover.length());

                // Swap out the input filters while text with read-only spans is deleted
                if (hasReadonly) {
                    originalFilters = editText.getFilters();
                    editText.setFilters(EvernoteEditText.EMPTY_FILTERS);
                }

                try {

                    editTextBlob = RichTextUtils.deleteTextFromSpan2(editTextBlob, newLineBefore ? splitAt - 1 : splitAt);
                }
                finally {

                    if (hasReadonly) {
                        if (originalFilters != null) {
                            editText.setFilters(originalFilters);
                        }
                    }
                }
            }
            else{

                // Splitting at or past the end, or in an empty block, moves no text.
                leftover = "";
            }
        }

        int index = parent.indexOfChild(getRootView());
        // This block is dropped and the new one takes its index only when the factory differs from
        // defaultFactory, no newline was consumed and no text is left here. Otherwise the new
        // block goes right after this one.
        if ((newFactory != defaultFactory) && (!suppressNewLine) && (editTextBlob == null || editTextBlob.length() == 0)) {
            parent.removeView(getRootView());
        }
        else{
            index ++;
        }

        final RichViewGroup newChild = newFactory.createView(context);
        parent.addView(newChild.getRootView(), index);

        if (!newChild.isSelected()) {
            if(leftover != null && leftover.length() > 0){

                // A new block that holds no text cannot take the leftover, so a separate
                // splitFactory block is added just after it to carry it.
                RichViewGroup leftOverChild = splitFactory.createView(context);
                parent.addView(leftOverChild.getRootView(), index+1);
                leftOverChild.setText(leftover);
            }
            newChild.release();
        } else {
            newChild.setText(leftover);
            newChild.release();
        }

        if (newChild instanceof NumBulletViewGroup){

            // Inserting a numbered item shifts the numbers of the items after it, so the whole
            // parent is renumbered.
            NumBulletViewGroup.renumberAll(parent);
        }

        if (undoManager != null) {
            undoManager.endGroup("RVGImpl_split");
        }

        return newChild;
    }

    @Override
    public EvernoteEditText getEditText(){

        return editText;
    }

    @Override
    public abstract String getContentText();

    /**
     * Handles a delete at the cursor. A selection touching a read-only span returns (true, this)
     * unless it is a cursor placed exactly at the span's start, so protected text stays and focus
     * remains here. Only a cursor at position 0 changes the structure; any other position returns
     * null.
     */
    @Override
    public RichViewGroup.SplitResult detach(){

        EvernoteEditText l = getEditText();

        int selectionStart = l.getSelectionStart();
        int selectionEnd = l.getSelectionEnd();

        Editable editable = l.getText();

        EvernoteReadOnlySpan[] readonlySpans = editable.getSpans(selectionStart, selectionEnd, EvernoteReadOnlySpan.class);
        if (readonlySpans != null && readonlySpans.length > 0 ){

            if (selectionStart != selectionEnd){

                return new RichViewGroup.SplitResult(true, this);
            }

            if (editable.getSpanStart(readonlySpans[0]) != selectionStart){

                return new RichViewGroup.SplitResult(true, this);
            }

        }

        RichViewGroup newChild = null;

        if (selectionStart == 0 && selectionStart == selectionEnd) {

            int index = parentGroup.indexOfChild(getRootView());

            //
            // Do not allow deletion at the start of the first text view
            //
            if (index == 0 && "EditTextViewGroup".equals(getContentText())){

                return null;
            }

            if (index > 0) {
                try {

                    // The previous block is found through the tag that the factories set to the
                    // RichViewGroup on each root view; a failed cast is logged and treated as no
                    // previous block.
                    newChild = (RichViewGroup) parentGroup.getChildAt(index - 1).getTag();

                } catch (Exception e) {

                    LOG.error("handleDeleteKeyPress()", e);
                }
            }

            boolean editTextGroup = "EditTextViewGroup".equals(getContentText());

            // A block whose content text is "EditTextViewGroup" is merged into the previous block
            // when that one holds text.
            if (newChild != null && newChild.isSelected() && editTextGroup) {

                mergeInto(context, parentGroup, newChild);
            }
            else{

                // Deleting at the start of a to-do or bullet item turns it into a splitFactory
                // block in place instead of merging it.
                if (!editTextGroup &&
                   (this instanceof ToDoViewGroup ||
                    this instanceof BulletViewGroup) ) {

                    newChild  = createChildAt(context,  parentGroup, splitFactory);
                }
                else if (newChild != null && newChild.isAttached()){

                    actionListener.onRichViewSelected(newChild);
                    return new RichViewGroup.SplitResult(true, newChild);
                }
                else {

                    if (newChild == null) {

                        return null;
                    }

                    // Without a merge target this block is removed only when it is blank, and
                    // focus moves to the previous block with a false result.
                    if (TextUtils.isEmpty(l.getText().toString().trim())){

                        parentGroup.removeView(getRootView());
                    }
                    newChild.release();
                    return new RichViewGroup.SplitResult(false, newChild);
                }
            }
            newChild.release();
            return new RichViewGroup.SplitResult(true, newChild);
        }

        return null;
    }

    /**
     * Removes this block and appends its text to destination, putting the cursor at the join. For
     * example, destination "abc" and this "def" give "abcdef" with the cursor at 3. position is
     * read before the append for that reason. One "RVGImpl_merge" undo group covers it.
     */
    public void mergeInto(Context context, ViewGroup parent, RichViewGroup destination){

        UndoManager undoManager = stateProvider.getEditor();
        if (undoManager != null) {
            undoManager.beginGroup("RVGImpl_merge");
        }

        parent.removeView(getRootView());

        destination.release();

        if (destination.isSelected()) {

            int position = -1;

            EvernoteEditText destinationText = destination.getEditText();

            Editable destinationText2 = null;
            if(destinationText != null){

                destinationText2 = destinationText.getText();
                position = destinationText2.length();
            }
            if (isSelected()) {

                Spannable mySpans = editText.getText();

                if (mySpans.length() > 0) {

                    destination.applySpans(mySpans);
                }
            }
            if (destinationText != null) {

                if (position < 0){

                    position = destinationText2.length();
                }
                destinationText.setSelection(position, position);
            }
        }
        if (undoManager != null) {
            undoManager.endGroup("RVGImpl_merge");
        }
    }

    /**
     * Stores the state provider and, if the editor exists, adds a watcher that records each edit.
     * Calling it twice adds two watchers, and each records the same edit.
     */
    public void setStateProvider(RichTextComposerDelegate editor) {

        stateProvider = editor;

        if (editText != null){

            editText.addTextChangedListener(new TextWatcher() {

                private Spannable beforeText = null;
                private int beforeSelectionEnd;
                private Spannable afterText;
                private int afterSelectionEnd;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    // Cleared on every change, so an edit made while recording is off is never
                    // paired with stale text from an earlier one.
                    beforeText = null;
                    UndoManager undoManager = stateProvider.getEditor();
                    if(undoManager != null && undoManager.canRecord()) {

                        // Keeps the slice about to be replaced. Typing "x" at 4 with no selection
                        // gives an empty slice 4..4 here and "x" (4..5) in onTextChanged, with
                        // start 4.
                        beforeText = (Spannable) s.subSequence(start, start+count);
                        beforeSelectionEnd = Selection.getSelectionEnd(s);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    afterText = null;

                    UndoManager undoManager = stateProvider.getEditor();

                    if((beforeText != null) && (undoManager != null) && undoManager.canRecord()) {

                        afterText = (Spannable) s.subSequence(start, start+count);
                        afterSelectionEnd = Selection.getSelectionEnd(s);
                        int index = parentGroup.indexOfChild(getRootView());
                        boolean allowMerge = true;
                        // An edit whose new text ends in a newline is recorded with allowMerge
                        // false.
                        if ((afterText.length() > 0) && (afterText.charAt(afterText.length()-1) == '\n')){

                            allowMerge = false;
                        }
                        TextReplaceAction textReplace = new TextReplaceAction(
                                BaseRichTextViewGroup.this,
                                index,
                                beforeText,
                                afterText,
                                beforeSelectionEnd,
                                afterSelectionEnd,
                                start,
                                allowMerge);

                        undoManager.recordAction(textReplace);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Applies the action's redoEdit to this block's text and refocuses the block on success.
     * Non-TextReplace actions and a missing editor return false.
     */
    @Override
    public boolean canUndo(UndoAction action) {

        if (editText != null && action.getType() == UndoAction.ActionType.TextReplace) {

            Editable text = editText.getEditableText();
            TextReplaceAction textReplace = (TextReplaceAction) action;
            boolean succeeded = textReplace.redoEdit(text);

            if(succeeded) {
                release();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canRedo(UndoAction action) {

        // The text and selection are backed up first, so an exception while applying undoEdit
        // restores the block as it was before returning false.
        if (editText != null && action.getType() == UndoAction.ActionType.TextReplace) {

            Editable text = editText.getEditableText();
            SpannableString backupText = new SpannableString(text);
            int backupStart = editText.getSelectionStart();
            int backupEnd = editText.getSelectionEnd();
            try {
                TextReplaceAction textReplace = (TextReplaceAction) action;
                boolean succeeded = textReplace.undoEdit(text);

                if(succeeded) {
                    release();
                    return true;
                }
            } catch (Throwable  t) {

                editText.setText(backupText);
                editText.setSelection(backupStart, backupEnd);
                release();
                LOG.error("doUndoAction(): Exception while replace text ", t);
            }
        }
        LOG.warn("doUndoAction(): rejected action:"+ action.toString());
        return false;
    }

    /**
     * Splits at the cursor start with defaultFactory, so the new block is of the same kind; a
     * block without editable text splits at 0.
     */
    public RichViewGroup splitAtSelection(Context context, ViewGroup parent){

        int index = 0;
        if (isSelected()) {

            index = editText.getSelectionStart();
        }

        return createChild(context, parent, defaultFactory, index);
    }

    /**
     * A blank block is replaced in place by a defaultFactory block. Any other block is split at
     * the cursor, and the result is always attached.
     */
    @Override
    public SplitResult tryAttach(ViewFactory defaultFactory) {

        RichViewGroup newChild;

        if (TextUtils.isEmpty(getEditText().getText().toString().trim())) {

            newChild = createChildAt(context, parentGroup, defaultFactory);

        } else {

            newChild = splitAtSelection(context, parentGroup);
        }
        return new RichViewGroup.SplitResult(true, newChild);
    }

    /**
     * Removes this block and returns a neighbour filled in by updateViewArray, checking index 0
     * before index 1. Only when both are null is a new createFactory block added at the end. The
     * undo group closes in finally, so the early returns also end it.
     */
    @Override
    public RichViewGroup restoreChild(Context context, ViewGroup parent, ViewFactory createFactory) {

        RichViewGroup[] neighbours = new RichViewGroup[2];

        stateProvider.updateViewArray(this, neighbours);
        UndoManager undoManager = stateProvider.getEditor();

        if (undoManager != null) {
            undoManager.beginGroup("RVGImpl_delete");
        }

        RichViewGroup newChild;

        try {

            parent.removeView(getRootView());
            if (neighbours[0] != null) {

                return neighbours[0];
            }
            if (neighbours[1] != null) {

                return neighbours[1];
            }
            newChild = createFactory.createView(context);
            parent.addView(newChild.getRootView());
        }
        finally {
            if (undoManager != null) {
                undoManager.endGroup("RVGImpl_delete");
            }
        }
        return newChild;
    }

    /**
     * Rewrites a copy of the cut or copied content; the original builder is not changed. Returning
     * false, as it always does, leaves the normal cut or copy to run.
     */
    protected boolean prepareClipboardContent(SpannableStringBuilder clipboardContent, EvernoteEditText l) {

        try {

            Account2 account2 = fragment.getAccount();
            final SpannableStringBuilder processedContent = new SpannableStringBuilder(clipboardContent);

            boolean dirtySpans = false;

            //
            // Encrypted area - remove all read-only content
            //
            EvernoteEncryptedTextSpan[] encSpans = processedContent.getSpans(0, processedContent.length(), EvernoteEncryptedTextSpan.class);
            // Text under read-only spans inside encrypted ranges is removed outright.
            if (encSpans != null && encSpans.length > 0) {

                for (EvernoteEncryptedTextSpan encSpan : encSpans) {

                    int encSpanStart = processedContent.getSpanStart(encSpan);
                    int encSpanEnd = processedContent.getSpanEnd(encSpan);

                    EvernoteReadOnlySpan[] readOnlySpans = processedContent.getSpans(encSpanStart, encSpanEnd, EvernoteReadOnlySpan.class);

                    for (EvernoteReadOnlySpan readOnlySpan : readOnlySpans) {

                        int start = processedContent.getSpanStart(readOnlySpan);
                        int end = processedContent.getSpanEnd(readOnlySpan);

                        processedContent.replace(start, end, "");
                    }
                }
                dirtySpans = true;
            }

            //
            //  Decrypted area - remove background, read-only, decrypted span
            //
            EvernoteDecryptedTextSpan[] decSpans = processedContent.getSpans(0, processedContent.length(), EvernoteDecryptedTextSpan.class);
            // In decrypted ranges only the highlight, read-only and decrypted marks are removed,
            // so the plain decrypted text stays in the copy.
            if (decSpans != null && decSpans.length > 0) {

                for (EvernoteDecryptedTextSpan decSpan : decSpans) {

                    int decSpanStart = processedContent.getSpanStart(decSpan);
                    int decSpanEnd = processedContent.getSpanEnd(decSpan);

                    BackgroundColorSpan[] backColorSpans = processedContent.getSpans(decSpanStart, decSpanEnd, BackgroundColorSpan.class);

                    for (BackgroundColorSpan span : backColorSpans) {

                        processedContent.removeSpan(span);
                    }

                    EvernoteReadOnlySpan [] readOnlySpans = processedContent.getSpans(decSpanStart, decSpanEnd, EvernoteReadOnlySpan.class);

                    for (EvernoteReadOnlySpan span : readOnlySpans) {

                        processedContent.removeSpan(span);
                    }
                    processedContent.removeSpan(decSpan);
                }
                dirtySpans = true;
            }

            //
            //  Image span - remove read-only content
            //
            EvernoteImageSpan[] imageSpans = processedContent.getSpans(0, processedContent.length(), EvernoteImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {

                for (EvernoteImageSpan imageSpan : imageSpans) {

                    int imageSpanStart = processedContent.getSpanStart(imageSpan);
                    int imageSpanEnd = processedContent.getSpanEnd(imageSpan);

                    EvernoteReadOnlySpan [] readOnlySpans = processedContent.getSpans(imageSpanStart, imageSpanEnd, EvernoteReadOnlySpan.class);
                    for (EvernoteReadOnlySpan span : readOnlySpans) {

                        int start = processedContent.getSpanStart(span);
                        int end =   processedContent.getSpanEnd  (span);

                        processedContent.replace(start, end, "");
                    }
                }
                dirtySpans = true;
            }

            //
            //  Evernote note link - replace with public link
            //
            URLSpan [] urlSpans = processedContent.getSpans(0, processedContent.length(), URLSpan.class);

            if (urlSpans != null && urlSpans.length > 0) {

                for (URLSpan urlSpan : urlSpans) {

                    String url = urlSpan.getURL();
                    if (url != null && url.startsWith("evernote:///view")){

                        String publicLink = NoteLinkUtils.convertEvernoteNoteLinkToPublicUrl(account2, url);

                        if (publicLink != null) {

                            int start = processedContent.getSpanStart(urlSpan);
                            int end = processedContent.getSpanEnd(urlSpan);

                            processedContent.removeSpan(urlSpan);
                            processedContent.replace(start, end, publicLink);
                            dirtySpans = true;
                        }
                    }
                }
            }

            // The flag is set whenever such spans exist, even if nothing was removed. In that case
            // the processed copy is written to the clipboard one second later, after the normal
            // cut or copy has run.
            if (dirtySpans) {

                editText.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            ClipboardHelper.copy(processedContent, false);
                            LOG.debug("clipboard set");
                        }
                        catch (Exception e) {

                            LOG.error("", e);
                        }
                    }
                }, 1000);
            }

        } catch (Throwable e){

            LOG.error("copy", e);
        }
        return false;
    }

    /**
     * Passes the current text and selection to resetSpans, so the formatting state follows the
     * cursor.
     */
    @Override
    public void setEditorCallback(SpanStateManager stateCallback){

        EvernoteEditText l = getEditText();
        int selectionEnd = l.getSelectionEnd();
        int selectionStart = l.getSelectionStart();

        Editable editorText = l.getText();

        stateCallback.resetSpans(editorText, selectionStart, selectionEnd);
    }

    @Override
    public void setSpanListener(FormattingToolbarManager toolBar) {

        EditText l = getEditText();

        int selectionEnd = l.getSelectionEnd();

        // List buttons are enabled only for a cursor. Start 2 and end 5 disables them; a cursor
        // at 4 enables them.
        toolBar.setListButtonsEnabled(l.getSelectionStart() == selectionEnd ? true : false);
    }
}

/*
 * Creates numbered list rows, reusing BulletViewFactory's listener wiring for NumBulletViewGroup.
 * createViewAt restores the indent level and number before the row enters the container, then sets
 * the action listener, text and cursor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import logging2.TagLogger;
import com.evernote.ui.widget.EvernoteEditText;

public class NumBulletViewFactory extends BulletViewFactory {

    protected static final TagLogger LOG = TagLogger.forTag(NumBulletViewFactory.class.getSimpleName());

    public NumBulletViewFactory(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public RichViewGroup createView(Context context) {
        NumBulletViewGroup item = new NumBulletViewGroup(this.context, container);
        attachListeners(item);
        return item;
    }

    @Override
    public RichViewGroup createViewAt(Context context, RVGSavedInstance instance, int position) {
        NumBulletViewGroup.NumBulletRVGSavedInstance inst = (NumBulletViewGroup.NumBulletRVGSavedInstance) instance;
        NumBulletViewGroup item = (NumBulletViewGroup) restoreView(context, instance);
        // A failure while applying the level or number is logged and swallowed, so the row is
        // still inserted and filled with text.
        try {
            item.applyLevel(inst.indentLevel, true);
            item.setNumber(inst.number);
        } catch (Exception e) {
            LOG.error("createNewView()", e);
        }
        // A negative position appends; otherwise the row is inserted at that index.
        if (position < 0) {
            container.addView(item.getRootView());
        } else {
            container.addView(item.getRootView(), position);
        }
        item.setActionListener(composerListener);
        item.setText(inst.text);
        EvernoteEditText editText = item.getEditText();
        // The cursor is set only when a selection was saved.
        if (inst.hasSelection) {
            editText.setSelection(inst.cursorPosition);
        }
        return item;
    }
}

/*
 * Creates plain text rows. createView builds an EditTextViewGroup and copies the factory's current
 * listeners onto its edit text. createViewAt rebuilds a row from an EditTextRVGSavedInstance via
 * restoreView, places it in the container and restores its text and cursor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

public class EditTextViewFactory extends ViewFactory {

	public EditTextViewFactory(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public RichViewGroup createView(Context context) {
		BaseRichTextViewGroup item = new EditTextViewGroup(this.context, container);
		EvernoteEditText editText = item.getEditText();
		editText.setOnKeyListener(keyListener);
		editText.setOnSelectionChangedListner(selectionChangedListener);
		editText.setCustomSelectionActionModeCallback(selectionActionModeCallback);
		// The watcher is added to a list rather than set, so it is skipped when none was
		// configured.
		if (textWatcher != null) {
			editText.addTextChangedListener(textWatcher);
		}
		editText.setOnClickListener(clickListener);
		editText.setOnFocusChangeListener(focusChangeListener);
		editText.setOnEditorActionListener(editorActionListener);
		editText.setOnLongClickListener(longClickListener);
		editText.setTag(item);
		item.setFactories(this, parent);
		item.setActionListener(composerListener);
		item.setStateProvider(resourceListener);
		return item;
	}

	@Override
	public RichViewGroup createViewAt(Context context, RVGSavedInstance instance, int position) {
		EditTextViewGroup.EditTextRVGSavedInstance inst = (EditTextViewGroup.EditTextRVGSavedInstance)instance;
		EditTextViewGroup item = (EditTextViewGroup)restoreView(context, instance);
		// A negative position appends at the end of the container; any other value is the child
		// index.
		if (position < 0) {
			container.addView(item.getRootView());
		} else {
			container.addView(item.getRootView(), position);
		}
		item.setText(inst.text);
		EvernoteEditText editText = item.getEditText();
		// The cursor is restored only when the saved state recorded a selection, and only after
		// the text it points into.
		if (inst.hasSelection) {
			editText.setSelection(inst.cursorPosition);
		}
		item.setFactories(this, parent);
		return item;
	}	
	
}

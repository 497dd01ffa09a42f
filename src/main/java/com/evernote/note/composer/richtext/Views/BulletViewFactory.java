/*
 * Creates bullet rows for the composer. createView builds a BulletViewGroup and wires the
 * factory's listeners into it. createViewAt rebuilds a row from saved state, inserts it, and
 * restores its text, cursor and indent. Restoring runs through restoreView and so through
 * createView, which gives restored rows the same wiring.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

public class BulletViewFactory extends ViewFactory {

	public BulletViewFactory(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public RichViewGroup createView(Context context) {
		BulletViewGroup item = new BulletViewGroup(this.context, container);
		attachListeners(item);
		return item;
	}

	@Override
	public RichViewGroup createViewAt(Context context, RVGSavedInstance instance, int position) {
		BulletViewGroup.BulletRVGSavedInstance inst = (BulletViewGroup.BulletRVGSavedInstance)instance;
		BulletViewGroup item = (BulletViewGroup)restoreView(context, instance);
		// A negative position appends after the last child; any other value is the child index.
		if (position < 0) {
			container.addView(item.getRootView());
		} else {
			container.addView(item.getRootView(), position);
		}
		// Text is set before the selection so the saved cursor position indexes into the restored
		// text.
		item.setText(inst.text);
		EvernoteEditText editText = item.getEditText();
		if (inst.hasSelection) {
			editText.setSelection(inst.cursorPosition);
		}
		
		item.setIndentLevel(inst.indentLevel);
		return item;
	}
	
	/**
	 * Reused by NumBulletViewFactory. Listener fields are read now, so setters called later don't
	 * reach existing rows.
	 */
	protected void attachListeners(BulletViewGroup item) {
		EvernoteEditText editText = item.getEditText();
		editText.setOnSelectionChangedListner(selectionChangedListener);
		editText.setCustomSelectionActionModeCallback(selectionActionModeCallback);
		if (textWatcher != null) {
			editText.addTextChangedListener(textWatcher);
		}
		editText.setOnFocusChangeListener(focusChangeListener);
		editText.setOnKeyListener(keyListener);
		editText.setOnEditorActionListener(editorActionListener);
		editText.setOnLongClickListener(longClickListener);
		editText.setOnClickListener(clickListener);
		// Both views carry the group as tag, so a listener given only a View can reach its group.
		editText.setTag(item);
		item.getRootView().setTag(item);
		item.setActionListener(composerListener);
		item.setFactories(this, parent);
		item.setStateProvider(resourceListener);
	}
	
	
}

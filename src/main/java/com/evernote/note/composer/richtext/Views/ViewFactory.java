/*
 * Base for the composer's row factories. It holds the listeners, text watcher, composer listener
 * and delegate that subclasses copy onto the rows they build, plus the target container and a
 * default factory handed to rows via setFactories. Subclasses implement createView and
 * createViewAt, and restoreView combines createView with the saved stable id. Setters only store
 * values, so they must run before rows are created; rows already built keep what they were given.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerDelegate;
import com.evernote.ui.widget.EvernoteEditText;

public abstract class ViewFactory {
	protected View.OnKeyListener keyListener;
	protected EvernoteEditText.SelectionChangedListener selectionChangedListener;
	protected ActionMode.Callback selectionActionModeCallback;
	protected View.OnLongClickListener longClickListener;
	protected View.OnClickListener clickListener;
	protected View.OnFocusChangeListener focusChangeListener;
	protected RichViewGroup.ViewCreatedListener viewListener;
	protected RichTextComposer.RichTextListener composerListener;
	protected TextView.OnEditorActionListener editorActionListener;

	/**
	 * Context passed at construction; subclasses build views with this one rather than with the
	 * createView argument.
	 */
	protected Context context;
	protected ViewGroup container;
	/**
	 * Default factory set by setDefaultFactory; it is null until then and is passed to rows with
	 * setFactories.
	 */
	protected ViewFactory parent;
	protected TextWatcher textWatcher;
	protected RichTextComposerDelegate resourceListener;


	public ViewFactory(Context ctx, ViewGroup cont) {
		context = ctx;
		container = cont;
	}
	
	public abstract RichViewGroup createView(Context context);	
	
	public abstract RichViewGroup createViewAt(Context context, RVGSavedInstance instance, int position);
	
	/**
	 * Builds a fresh row through the subclass's createView and gives it the saved stable id. It
	 * does not add the row to the container, which is left to the caller.
	 */
	protected RichViewGroup restoreView(Context context, RVGSavedInstance instance) {
        RichViewGroup item = createView(context);
        item.setStableId(instance.stableId);
        return item;
    }

	public View.OnLongClickListener getLongClickListener() {
		return longClickListener;
	}
	
	public TextWatcher getTextWatcher() {
		return textWatcher;
	}

	/**
	 * Setters return this so configuration can be chained, except setDefaultFactory.
	 */
	public ViewFactory setActionModeCallback(ActionMode.Callback callback) {
		selectionActionModeCallback = callback;
		return this;
	}

	public void setDefaultFactory(ViewFactory parent) {
		this.parent = parent;
	}

	public ViewFactory setClickListener(View.OnClickListener listener) {
		clickListener = listener;
		return this;
	}
	
	public ViewFactory setFocusChangeListener(View.OnFocusChangeListener listener) {
		focusChangeListener = listener;
		return this;
	}
	
	public ViewFactory setKeyListener(View.OnKeyListener listener) {
		keyListener = listener;
		return this;
	}	

	public ViewFactory setLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
		return this;
	}

	public ViewFactory setSelectionChangedListener(EvernoteEditText.SelectionChangedListener listener) {
		selectionChangedListener = listener;
		return this;
	}
	
	public ViewFactory setComposerListener(RichTextComposer.RichTextListener listener) {
		composerListener = listener;
		return this;
	}
	
	public ViewFactory setEditorListener(RichTextComposerDelegate listener) {
		resourceListener = listener;
		return this;
	}
	
	
	public ViewFactory setTextWatcher(TextWatcher watcher) {
		textWatcher = watcher;
		return this;
	}
	
	public ViewFactory setViewCreatedListener(RichViewGroup.ViewCreatedListener cb) {
		viewListener = cb;
		return this;
	}
	
}

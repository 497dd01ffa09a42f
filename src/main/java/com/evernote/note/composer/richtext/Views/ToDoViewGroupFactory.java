/*
 * Builds to-do blocks and wires their text field to the factory's shared selection, focus, key,
 * editor-action, click and text listeners. Both the field and the root view are tagged with the
 * block, so neighbours can find it from either. A checkbox change reaches the block only while a
 * view-created listener is set, and that listener is notified first. Restored to-dos are added at
 * position or appended, then get their text, checked state and saved cursor back.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.evernote.ui.widget.EvernoteEditText;

public class ToDoViewGroupFactory extends ViewFactory {

    public ToDoViewGroupFactory(Context context, ViewGroup parent) {

        super(context, parent);
    }

    @Override
    public RichViewGroup createView(Context context) {

        final ToDoViewGroup self = new ToDoViewGroup(this.context, container);
        EvernoteEditText text = self.getEditText();
        text.setOnSelectionChangedListner(selectionChangedListener);
        text.setCustomSelectionActionModeCallback(selectionActionModeCallback);

        TextWatcher watcher = textWatcher;
        // The shared watcher may not be set yet; it is attached only when present.
        if (watcher != null) {

            text.addTextChangedListener(watcher);
        }

        text.setOnFocusChangeListener(focusChangeListener);
        text.setOnKeyListener(keyListener);

        text.setOnEditorActionListener(editorActionListener);
        text.setOnClickListener(clickListener);
        text.setOnLongClickListener(longClickListener);
        text.setTag(self);

        self.getRootView().setTag(self);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                RichViewGroup.ViewCreatedListener currentListener = viewListener;
                // With no viewListener the check change is dropped, so onCheckChanged does not run
                // either.
                if (currentListener != null) {

                    currentListener.onCreated(self);

                    self.onCheckChanged(buttonView, isChecked);
                }
            }
        };

        self.getCheckBox().setOnCheckedChangeListener(listener);

        self.setActionListener(composerListener);
        self.setFactories(this, parent);
        // This adds the undo-recording watcher, and it also sets stateProvider, which split, merge
        // and replace need.
        self.setStateProvider(resourceListener);

        return self;
    }

    @Override
    public RichViewGroup createViewAt(Context context, RVGSavedInstance savedInstance, int position) {

        final ToDoViewGroup.ToDoRVGSavedInstance saveInst = (ToDoViewGroup.ToDoRVGSavedInstance) savedInstance;
        final ToDoViewGroup self = (ToDoViewGroup) restoreView(context, savedInstance);

        if (position < 0) {
            container.addView(self.getRootView());
        }
        else{
            container.addView(self.getRootView(), position);
        }

        self.setText(saveInst.text);

        // The checked state is applied on a later pass of the view's message queue, after the
        // block is added and its text set, and silently, so the restore is not reported as a user
        // check change.
        container.post(new Runnable() {

            @Override
            public void run() {
                self.setCheckedSilently(saveInst.checked);
            }
        });

        EvernoteEditText text = self.getEditText();

        // The cursor is restored only if the saved block had a selection, and only its single
        // position is used.
        if (saveInst.hasSelection) {

            text.setSelection(saveInst.cursorPosition);
        }

        return self;
    }
}

/*
 * Builds table blocks for the composer. A fresh table gets the stored formatter and style, key and
 * focus listeners on its root view, and a tag pointing back to itself so neighbours can find it by
 * view. A restored table is rebuilt from its saved instance, gets the shared text watcher and
 * action listener, reloads its HTML and cell texts, and is added at position or appended when
 * position is negative. setTableFormatter and setTableStyle must run before createView, since
 * those values go into the constructor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.SpanStateManager;

public class TableViewGroupFactory extends ViewFactory {

    private FormattingToolbarManager tableFormatter;
    private SpanStateManager tableStyle;

    public TableViewGroupFactory(Context context, ViewGroup parent) {

        super(context, parent);
    }

    @Override
    public RichViewGroup createView(Context context) {

        final TableViewGroup self = new TableViewGroup(
                        this.context, container, resourceListener, tableFormatter, tableStyle,
                        clickListener, selectionChangedListener, selectionActionModeCallback);

        View v = self.getRootView();
        v.setOnKeyListener(keyListener);
        v.setOnFocusChangeListener(focusChangeListener);
        v.setTag(self);

        // The table is recorded as made by this factory, with the inherited parent as its split
        // factory.
        self.setFactories(this, parent);

        return self;
    }

    @Override
    public RichViewGroup createViewAt(Context context, RVGSavedInstance savedInstance, int position) {

        TableViewGroup restored = ((TableViewGroup) restoreView(context, savedInstance));

        final TableViewGroup self = restored;

        self.setTextWatcher(textWatcher);
        self.setFactories(this, parent);

        TableViewGroup.TableRVGSavedInstance saveInst = (TableViewGroup.TableRVGSavedInstance) savedInstance;

        self.setActionListener(composerListener);
        // The saved instance is cast to the table form, so a restore must be given a
        // TableRVGSavedInstance.
        self.setHtmlContent(saveInst.html, saveInst.rowIndices, saveInst.columnIndices, saveInst.cellTexts);

        if (position < 0) {

            container.addView(self.getRootView());
        }
        else {

            container.addView(self.getRootView(), position);
        }
        return self;
    }

    public void setTableStyle(SpanStateManager tableStyle) {

        this.tableStyle = tableStyle;
    }

    public void setTableFormatter(FormattingToolbarManager tableFormatter) {

        this.tableFormatter = tableFormatter;
    }
}

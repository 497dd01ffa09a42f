/*
 * Creates horizontal-rule view groups for the rich-text composer and wires them to the listeners
 * and container inherited from ViewFactory. createView builds a new group and hooks up its root
 * view. createViewAt restores a group from saved state and inserts its root view into the
 * container.
 */
package app.note.hrule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.richtext.Views.ViewFactory;

public class HorizontalRuleFactory extends ViewFactory {

    public HorizontalRuleFactory(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public RichViewGroup createView(Context context) {
        // Uses the factory's own context field, not the context argument.
        HorizontalRuleViewGroup rv = new HorizontalRuleViewGroup(this.context, container, resourceListener);
        final View view = rv.getRootView();
        view.setOnKeyListener(keyListener);
        view.setOnClickListener(clickListener);
        view.setOnFocusChangeListener(focusChangeListener);
        view.setOnLongClickListener(longClickListener);
        view.setTag(rv);
        rv.setActionListener(composerListener);
        rv.setFactories(this, parent);
        rv.setStateProvider(resourceListener);
        return rv;
    }

    @Override
    public RichViewGroup createViewAt(Context context, RVGSavedInstance instance, int insertAt) {
        // Only the factories are set on a restored group here; this method does not attach the
        // key, click, focus or long-click listeners that createView sets.
        HorizontalRuleViewGroup rv = (HorizontalRuleViewGroup) restoreView(context, instance);
        rv.setFactories(this, parent);
        // A negative index appends at the end. Otherwise insertAt must lie between 0 and the
        // container's child count, or addView throws.
        if (insertAt < 0) {
            container.addView(rv.getRootView());
        } else {
            container.addView(rv.getRootView(), insertAt);
        }
        return rv;
    }
}

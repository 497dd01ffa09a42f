/*
 * Creates rows for attachments. createView builds a ResourceViewGroup and wires listeners on its
 * root view rather than on an edit text. Both restore paths rebuild a row from a
 * ResRVGSavedInstance and set its attachment and attributes. createViewAt then inserts the row
 * into the container, while restoreDetachedView returns it unattached for the caller to place.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ResourceViewFactory extends ViewFactory {

	public ResourceViewFactory(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public RichViewGroup createView(Context context) {
		ResourceViewGroup resItem = new ResourceViewGroup(this.context, container, resourceListener);
		View item = resItem.getRootView();
		// Only key, click, focus and long-click listeners go on the root view; the text-specific
		// ones used by the other factories are not set here.
		item.setOnKeyListener(keyListener);
		item.setOnClickListener(clickListener);
		item.setOnFocusChangeListener(focusChangeListener);
		item.setOnLongClickListener(longClickListener);
		item.setTag(resItem);
		resItem.setActionListener(composerListener);
		resItem.setFactories(this, parent);
		resItem.setStateProvider(resourceListener);
		return resItem;
	}

	@Override
	public RichViewGroup createViewAt(Context context, RVGSavedInstance instance, int position) {
		ResourceViewGroup item = (ResourceViewGroup)restoreView(context, instance);
		item.setFactories(this, parent);
		ResourceViewGroup.ResRVGSavedInstance inst = (ResourceViewGroup.ResRVGSavedInstance)instance;
		item.setAttachment(inst.attachment, false);
		item.setAttributes(inst.dimensionAttrs, inst.styleAttrs);
		// Attachment and attributes are applied before insertion; a negative position appends at
		// the end.
		if (position < 0) {
			container.addView(item.getRootView());
		} else {
			container.addView(item.getRootView(), position);
		}
		return item;
	}
	
	// Restores the view without adding it to the container
	public ResourceViewGroup restoreDetachedView(Context context, RVGSavedInstance instance) {
		ResourceViewGroup item = (ResourceViewGroup)restoreView(context, instance);		
		item.setFactories(this, parent);
        ResourceViewGroup.ResRVGSavedInstance inst = (ResourceViewGroup.ResRVGSavedInstance)instance;
        item.setAttachment(inst.attachment, false);
        item.setAttributes(inst.dimensionAttrs, inst.styleAttrs);
        return item;
	}
}

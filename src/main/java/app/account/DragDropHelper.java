/*
 * Installs a drag listener on a view. A drag is accepted at its start when the clip description
 * carries any of the given MIME types. On drop, every clip item is copied into a DropData record,
 * and the whole list goes to a DropHandler whose answer becomes the drop result.
 */
package app.account;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

public class DragDropHelper
{

    protected static final TagLogger logger = TagLogger.forTag(DragDropHelper.class.getSimpleName());

    /**
     * One dropped clip item: its intent, text and URI, plus the MIME type at the same index in the
     * clip description. Any of these fields may be null.
     */
    public static class DropData {
        public Intent intent;
        public CharSequence text;
        public String mimeType;
        public Uri uri;
    }

    public static void attachDropHandler(View view, final DropHandler dropHandler, final String[] mimeTypes) {
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                // Stays false unless the action is a drag start or a drop, and also when the handler
                // rejects a drop.
                boolean success = false;
                if (dragEvent == null) {
                    DragDropHelper.logger.debug("event is null, ignoring");
                    return false;
                }
                int action = dragEvent.getAction();
                // Any action but a drag start lands here, but only a drop builds a drop list.
                if (action != DragEvent.ACTION_DRAG_STARTED) {
                    if (action == DragEvent.ACTION_DROP) {
                        ClipData clipData = dragEvent.getClipData();
                        ClipDescription clipDescription = dragEvent.getClipDescription();
                        List<DropData> items = new ArrayList<>();
                        int i = 0;
                        while (i < clipData.getItemCount()) {
                            DropData item = new DropData();
                            ClipData.Item clipItem = clipData.getItemAt(i);
                            item.intent = clipItem.getIntent();
                            item.text = clipItem.getText();
                            item.uri = clipItem.getUri();
                            // Item i is paired with MIME type i; when the description lists fewer
                            // types than there are items, the extra items keep a null mimeType.
                            if (i < clipDescription.getMimeTypeCount()) {
                                item.mimeType = clipDescription.getMimeType(i);
                            }
                            items.add(item);
                            i++;
                        }
                        // The handler sees every item at once, even an empty list when the clip
                        // has no items.
                        success = dropHandler.onItemsDropped(items);
                    }
                } else if (dragEvent.getClipDescription() != null) {
                    // Returning true at drag start registers this view for the drag. If no type
                    // matches or the description is null, false is returned and the system stops
                    // sending this drag's events to the view.
                    int length = mimeTypes.length;
                    int typeIndex = 0;
                    while (typeIndex < length) {
                        if (!dragEvent.getClipDescription().hasMimeType(mimeTypes[typeIndex])) {
                            typeIndex++;
                        } else {
                            return true;
                        }
                    }
                }
                return success;
            }
        });
    }
}

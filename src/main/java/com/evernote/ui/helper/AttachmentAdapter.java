/*
 * Shows a list of attachments as rows with an icon, file name and info text, and tracks which rows
 * the user has selected. The adapter holds two lists side by side. attachments supplies the row
 * content, and items supplies per-row state such as the GUID, the stored position, whether a
 * thumbnail exists and the selection flag. getView reads both lists at the same index, and
 * getCount counts attachments, so items must be index-aligned with attachments and at least as
 * long. toggleSelection flips the flags, and getSelectedPositions and getSelectedGuids read them
 * back in list order.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;

import com.evernote.note.composer.Attachment;
import com.evernote.util.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter
{
    Context context;
    List<Attachment> attachments;
    List<AttachmentItem> items;

    public static final String[] ATTACHMENT_PROJECTION = {
            "guid",
            "filename",
            "mime",
            "length",
            "hash",
            "cached"
    };

    public static final String[] ATTACHMENT_PROJECTION_COPY = {
            "guid",
            "filename",
            "mime",
            "length",
            "hash",
            "cached"
    };

    /**
     * Per-row state kept alongside an attachment; position is a stored value that
     * getSelectedPositions returns as-is, not the row index the adapter uses to look the item up.
     */
    public static class AttachmentItem {
        String guid;
        int position;
        boolean hasThumbnail;
        boolean selected;
        public AttachmentItem(String guid, int position, boolean hasThumbnail) {
            this.guid = guid;
            this.position = position;
            this.hasThumbnail = hasThumbnail;
        }
    }

    public AttachmentAdapter(Context context, List<Attachment> attachments, List<AttachmentItem> items) {
        this.context = context;
        this.attachments = attachments;
        this.items = items;
    }

    // Picks a generic icon for attachments that have no thumbnail
    private Bitmap decodeIcon(int attachmentType) {
        // Each call decodes a new bitmap from resources, and any type code not listed here falls
        // through to the generic file icon.
        switch (attachmentType) {
            case 1:
            case 4:
            case 9:
            case 11:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_picture);
            case 2:
            case 6:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_audio);
            case 3:
            case 5:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_video);
            default:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_file);
        }
    }
    /**
     * Collects the stored position of every selected item in list order, then unboxes them into an
     * array whose length equals the number of selected items; for example, selected items holding
     * positions 5 and 7 give [5, 7], and no selection gives an empty array.
     */
    public int[] getSelectedPositions() {
        List<Integer> l = new ArrayList<>();
        int s = items.size();
        for (int i = 0; i < s; i++) {
            if (items.get(i).selected) {
                l.add(items.get(i).position);
            }
        }
        int[] result = new int[l.size()];
        int total = l.size();
        for (int i = 0; i < total; i++) {
            result[i] = (int)l.get(i);
        }

        return result;
    }

    /**
     * Same walk as getSelectedPositions but returns GUIDs; toArray fills the presized array, so
     * the result has exactly one entry per selected item.
     */
    public String[] getSelectedGuids() {
        List<String> l = new ArrayList<>();
        int s = items.size();
        for (AttachmentItem item : items) {
            if (item.selected) {
                l.add(item.guid);
            }
        }
        String[] result = new String[l.size()];
        result = l.toArray(result);

        return result;
    }

    /**
     * Calling this twice on the same position restores the original flag; a position outside items
     * throws from List.get.
     */
    public void toggleSelection(int position) {
        items.get(position).selected = !items.get(position).selected;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Attachment attachment = attachments.get(position);
        AttachmentAdapter.AttachmentItem item = items.get(position);

        ViewGroup root;
        // A recycled row is reused as-is and only its contents are rebound below; a new row is
        // inflated without a parent.
        if(convertView == null) {
            root = (ViewGroup) View.inflate(this.context, R.layout.export_resources_item, null);
        }
        else {
            root = (ViewGroup) convertView;
        }

        ImageView icon = root.findViewById(R.id.icon);
        TextView title = root.findViewById(R.id.title);
        TextView info = root.findViewById(R.id.export_resource_info_text);

        // Rows flagged with a thumbnail show the attachment's own bitmap; others get a generic
        // icon chosen by attachment type.
        if (item.hasThumbnail) {
            icon.setImageBitmap(attachment.getThumb());
        }
        else {
            icon.setImageBitmap(decodeIcon(attachment.attachmentType));
        }

        title.setText(attachment.fileName);
        info.setText(MemoryUtils.formatBytes(items.get(position).position));

        return root;
    }
}

/*
 * Shows a list of strings as rows of text and a status icon, where the caller's predicate picks
 * the checked or disabled icon for each string. Rows are recycled through a ViewHolder stored in
 * the view's tag.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final predicate.Predicate<String> predicate;
    private final List<String> items;

    public StringListAdapter(Context context, List<String> items, predicate.Predicate<String> predicate) {
        this.inflater = LayoutInflater.from(context);
        this.predicate = predicate;
        this.items = items;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated and its views looked up once, then reused through the tag.
            convertView = inflater.inflate(com.evernote.R.layout.note_list_configuration_dialog_row, parent, false);
            holder = new ViewHolder();
            // The text view id comes from the imported androidx.media R class, while the layout
            // and icon ids come from com.evernote.R.
            holder.title = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(com.evernote.R.id.status_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String item = getItem(position);
        // The predicate runs on every bind, so the icon follows its current answer whenever the
        // row is redrawn.
        holder.icon.setImageResource(predicate.apply(item) ? com.evernote.R.drawable.ic_dialog_okay : com.evernote.R.drawable.check_box_disabled_true);
        holder.title.setText(item);
        return convertView;
    }

    public static class ViewHolder {
        TextView title;
        ImageView icon;
    }
}

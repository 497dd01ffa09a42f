/*
 * Keeps references to a tag item's icon and label views, found once in the constructor, for an
 * adapter to set on each bind.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;

public class TagHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView labelView;


    public TagHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.ic_category);
        labelView = itemView.findViewById(R.id.tv_category);
    }
}

/*
 * Holds the icon and label views of a recommended tag item so an adapter can fill them. The
 * constructor only looks them up from the item view.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;

/**
 * 推荐标签列表项
 */
public class RecommendTagHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView labelView;


    public RecommendTagHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.ic_category);
        labelView = itemView.findViewById(R.id.tv_category);
    }
}

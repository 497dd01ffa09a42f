/*
 * Holds a topic header row's cover image and title text, found once from the item view when the
 * holder is created, so binding code can set them without searching the view tree again.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.R;

public class TopicHeaderHolder extends RecyclerView.ViewHolder {
    public ImageView coverImage;
    public TextView titleText;

    public TopicHeaderHolder(@NonNull View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(R.id.topic_header_cover_image);
        titleText = itemView.findViewById(R.id.topic_header_title);
    }
}

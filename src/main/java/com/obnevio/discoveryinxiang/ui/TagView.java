/*
 * A tag cell that inflates an icon and a name view and fills them from a TagInfo, loading the icon
 * URL through Glide.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media.R;

import com.bumptech.glide.Glide;
import com.obnevio.discoveryinxiang.model.TagInfo;

public class TagView extends ConstraintLayout {

    private ImageView iconView;
    private TextView nameView;
    public TagView(Context context) {
        super(context);
        initViews();
    }

    public TagView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews();
    }

    public TagView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.tag_item, this);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.tag_item_name);
    }

    public void bindTag(TagInfo tagInfo) {
        // A null tag leaves the previous icon and name in place.
        if (tagInfo == null) return;
        // Glide.with(iconView) ties the request to the view, so a later load into the same view
        // replaces this one.
        Glide.with(iconView).load(tagInfo.iconUrl).into(iconView);
        // An empty name keeps whatever text the view already showed.
        if(!TextUtils.isEmpty(tagInfo.name)) {
            nameView.setText(tagInfo.name);
        }
    }
}

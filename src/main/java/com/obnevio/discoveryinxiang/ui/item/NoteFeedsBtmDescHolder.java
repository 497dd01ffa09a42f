/*
 * Footer row of a feed list that switches between a loading state and a load-more prompt.
 * setLoading sets the matching text and shows or hides the loading icon. It also starts or cancels
 * a spin animation on the icon; the animation is created on first use and reused afterwards.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;

/**
 * 列表底部的加载提示视图
 */
public class NoteFeedsBtmDescHolder extends RecyclerView.ViewHolder {
    public ImageView loadingIcon;
    public TextView descView;

    /**
     * Created lazily on the first loading call and null until then, which is why the stop branch
     * checks it.
     */
    private ObjectAnimator spinAnimator;

    public NoteFeedsBtmDescHolder(@NonNull View itemView) {
        super(itemView);
        descView = itemView.findViewById(R.id.desc_view);
        loadingIcon = itemView.findViewById(R.id.loading_icon);
    }

    public void setLoading(boolean isLoading) {
        descView.setText(isLoading
                ?
                descView.getResources().getString(R.string.discovery_feeds_loading_text)
                :
                descView.getResources().getString(R.string.discovery_feeds_load_more_text));
        loadingIcon.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        if (isLoading) {
            if (spinAnimator == null) {
                // One full turn every 1000 ms, repeating until cancel is called.
                spinAnimator = ObjectAnimator.ofFloat(loadingIcon, View.ROTATION, 0, 360);
                spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                spinAnimator.setDuration(1000);
            }
            spinAnimator.start();
        } else {
            if (spinAnimator != null) {
                spinAnimator.cancel();
            }
        }
    }
}

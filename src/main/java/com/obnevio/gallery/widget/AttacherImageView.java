/*
 * Image view that keeps a PhotoViewAttacher in step with its content: whenever a drawable is set,
 * the attacher registered through setAttacher is told to update.
 */
package com.obnevio.gallery.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AttacherImageView extends AppCompatImageView {
    public AttacherImageView(Context context) {
        super(context);
    }

    public AttacherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttacherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private PhotoViewAttacher attacher;

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Skipped until setAttacher has been called, so drawables set before that trigger no
        // update.
        if (attacher != null) {
            attacher.update();// 图片变化后通知 attacher 刷新
        }
    }
}

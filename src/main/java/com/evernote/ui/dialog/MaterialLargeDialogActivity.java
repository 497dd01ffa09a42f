/*
 * A base for large dialogs whose content area is an image frame inflated from a view stub. The
 * overridden layout is used by the parent's initViews during super.onCreate. onCreate then finds
 * and inflates the stub, which exposes the frame, the SVG view and the rectangular image view to
 * subclasses.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtils;

import logging2.TagLogger;

public abstract class MaterialLargeDialogActivity extends MaterialDialogActivity {
    protected static final TagLogger LOG3 = TagLogger.forClass(MaterialLargeDialogActivity.class);

    protected FrameLayout contentFrame;
    protected ViewStub viewStub;
    protected SvgImageView svgImageView;
    protected ImageView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.donutella_dialog_large_no_header;
    }

    /**
     * Inflates at most once. Clearing viewStub afterwards turns later calls into no-ops, since an
     * inflated stub no longer sits in the hierarchy.
     */
    private void inflateStub() {
        if (viewStub != null) {
            contentFrame = (FrameLayout) viewStub.inflate();
            svgImageView = contentFrame.findViewById(R.id.image_view);
            imageView = contentFrame.findViewById(R.id.rectangle_image_view);
            viewStub = null;
        }
    }

    /**
     * Requires the stub to have been inflated. The color is set as the plain background and is
     * also used to round the top corners by 4dp.
     */
    protected void setFrameBackground(@ColorInt int color) {
        contentFrame.setBackgroundColor(color);
        ViewUtils.setTopRoundedCorners(contentFrame, color, AppHelper.dpToPx(4.0f));
    }

    protected void setSvgResource(@RawRes @DrawableRes int resId) {
        svgImageView.setVisibility(View.VISIBLE);
        svgImageView.setRawResourceId(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up only after super.onCreate, which has already set the content view from
        // getLayoutId.
        viewStub = findViewById(R.id.large_image_view_stub);
        inflateStub();
    }
}

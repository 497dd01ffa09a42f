/*
 * Builds a scrollable upsell screen whose texts, images, button and background come from hooks
 * that subclasses override. buildView inflates the layout and chooses between split
 * heading/details text and a single subtitle. It also either hides the button (no action, or
 * landscape) or registers a scroll listener that keeps the button pinned at the top once the
 * scroll passes its anchor. After the first global layout, loadImages starts one ImageAsyncTask
 * per image, sized from the container's measured width, and each task applies its bitmap on the UI
 * thread if the fragment is still attached. onDestroyView recycles the bitmaps held by the icon
 * and the container's image views.
 */
package com.evernote.ui.upsell;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.util.ActivityTracker;
import com.evernote.util.SvgImageUtil;

import java.lang.ref.WeakReference;

import app.account.DisplayUtils;
import logging2.TagLogger;

public abstract class AbstractUpsellFragment extends EvernoteFragment {

    protected static final TagLogger logger = TagLogger.forClass(AbstractUpsellFragment.class);

    /**
     * Both are looked up in buildView before the scroll listener is registered, so the listener
     * can read them from its first event.
     */
    protected View anchorView;
    protected View buttonView;

    // keeps the action button pinned to the top once the content is scrolled past its anchor
    private StretchScrollView.OnScrollChangedListener scrollListener = new StretchScrollView.OnScrollChangedListener() {

        @Override
        public void onScrolled(int horizontal, int vertical, int horizontalOld, int verticalOld) {
            // Forces the button visible on every scroll event, whatever visibility it had before
            // scrolling started.
            if (buttonView.getVisibility() != View.VISIBLE) {
                buttonView.setVisibility(View.VISIBLE);
            }

            int anchorTop = anchorView.getTop();
            int anchorLeft = anchorView.getLeft();

            // Past the anchor, the button is laid out at the current scroll offset so it stays at
            // the top of the visible area; e.g. anchor top 300 and scroll 420 place the button
            // from 420 to 420 plus its height.
            if (vertical >= anchorTop) {
                buttonView.layout(
                        anchorLeft,
                        vertical,
                        anchorLeft + buttonView.getWidth(),
                        vertical + buttonView.getHeight());
            } else if (buttonView.getTop() != anchorTop) {

                buttonView.layout(
                        anchorLeft,
                        anchorTop,
                        anchorLeft + buttonView.getWidth(),
                        anchorTop + buttonView.getHeight());
            }
        }
    };

    /**
     * Reset to false in buildView and set true by the first global layout callback; the listener
     * is never removed, so this flag is what keeps loadImages to one run per built view.
     */
    protected boolean layoutDone;    // only do layout once
    private TextView subtitleView;
    private LinearLayout imageContainer;
    private TextView bodyView;
    private TextView footerView;
    private ImageView iconView;

    /**
     * Defaults return null. Null or empty subtitle, body and footer values hide their view through
     * setTextOrHide, while heading and details are read only when usesSplitText is true and are
     * set directly.
     */
    protected String getHeadingText() {
        return null;
    }

    protected String getDetailsText() {
        return null;
    }

    protected abstract String getSubtitleText();

    protected String getBodyText() {
        return null;
    }

    protected abstract String getFooterText();

    /**
     * When false, buildView hides the anchor and button; the activity also reads it to decide the
     * landscape header button.
     */
    public boolean hasActionButton() {
        return false;
    }

    /**
     * Read only when a button is shown; the value goes to setText(int) and the image id to
     * setImageResource, so both need to be real resource ids there.
     */
    public int getButtonTextResId() {
        return -1;
    }

    protected boolean usesSplitText() {
        return false;
    }

    /**
     * Called by the in-fragment button and by the activity's landscape header button.
     */
    public void onActionClick() {
        // override for specific actions
    }

    /**
     * Each id becomes one ImageView appended to the image container, in array order.
     */
    protected abstract int[] getImageResIds();

    /**
     * Decoded into the icon view at the container's measured width, with no margins applied.
     */
    protected abstract int getMainImageResId();

    public int getImageResId() {
        return -1;
    }

    /**
     * Used as background for both the in-fragment button and the activity's landscape header
     * button.
     */
    protected abstract int getBackgroundResId();

    public View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs on every buildView call, so each rebuilt view records another shown event.
        Tracker.trackEvent("internal_android_show", getGAName(), "UpsellShown", 0L);

        // The layout root must be a StretchScrollView, since the scroll listener is registered on
        // it.
        StretchScrollView rootView = (StretchScrollView) inflater.inflate(R.layout.upsell_fragment, container, false);

        anchorView = rootView.findViewById(R.id.upsell_fragment_anchor_view);
        subtitleView = (TextView) rootView.findViewById(R.id.upsell_fragment_upsell);
        imageContainer = (LinearLayout) rootView.findViewById(R.id.upsell_fragment_images);
        bodyView = (TextView) rootView.findViewById(R.id.upsell_fragment_body);
        footerView = (TextView) rootView.findViewById(R.id.upsell_fragment_footnote);
        iconView = (ImageView) rootView.findViewById(R.id.upsell_fragment_icon);
        buttonView = rootView.findViewById(R.id.upsell_fragment_button);

        if (usesSplitText()) {
            TextView heading = (TextView) rootView.findViewById(R.id.upsell_fragment_heading);
            TextView details = (TextView) rootView.findViewById(R.id.upsell_fragment_details);

            heading.setText(getHeadingText());
            details.setText(getDetailsText());
        } else {
            // hide the second text view and anchor the subtitle to the top
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
            // Passing 0 removes the BELOW rule, and ALIGN_PARENT_TOP then pins the subtitle to the
            // top of its parent.
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            rootView.findViewById(R.id.upsell_fragment_anchor_view2).setVisibility(View.GONE);
        }

        DisplayUtils.setSoftwareLayer(rootView.findViewById(R.id.content_box));


        // The pinned in-fragment button is used only in portrait with an action; in landscape the
        // activity's header button takes its place, so the body moves under the icon and the
        // anchor and button leave the layout.
        if (!hasActionButton() || ActivityTracker.isLandscape(mActivity)) {

            // move body text up
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.upsell_fragment_icon);
            bodyView.requestLayout();

            anchorView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);

        } else {
            buttonView.setBackgroundResource(getBackgroundResId());
            // The scroll listener is attached only in this branch, so it never runs while the
            // button is GONE.
            rootView.setOnScrollChangedListener(scrollListener);

            ImageView buttonIconView = (ImageView) buttonView.findViewById(R.id.upsell_button_icon);

            TextView buttonTextView = (TextView) buttonView.findViewById(R.id.upsell_button_text);
            buttonTextView.setText(getButtonTextResId());
            buttonIconView.setImageResource(getImageResId());

            buttonView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onActionClick();
                }
            });
        }

        setTextOrHide(subtitleView, getSubtitleText());
        setTextOrHide(bodyView, getBodyText());
        setTextOrHide(footerView, getFooterText());

        // Reset so that a rebuilt view loads its images again after its own first layout.
        layoutDone = false;

        // do layout after initial view has been inflated
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // By the first layout pass imageContainer has a measured width, which the image
                // tasks use as their decode size.
                if (!layoutDone) {
                    loadImages();
                    layoutDone = true;
                }
            }
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        return rootView;
    }

    protected void loadImages() {
        // The header image task gets -1 for both margins, which the task treats as not set, while
        // each feature image gets both dimension margins; every task receives the measured
        // container width as both width and height.
        int topOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.upsell_image_vertical_margin);
        int sideOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.upsell_image_horizontal_margin);
        // We compute the main image width and height
        (new ImageAsyncTask(-1, -1, imageContainer.getMeasuredWidth(), imageContainer.getMeasuredWidth(), new WeakReference<View>(iconView))).execute(getMainImageResId());

        // We compute the width and height for the feature images (i.e. images which are in the image container)
        for (int imageResId : getImageResIds()) {
            // The ImageView is added before its decode starts, so images keep array order
            // whichever task finishes first; adjustViewBounds lets the view's height follow the
            // bitmap's aspect ratio.
            ImageView imageView = new ImageView(mActivity);
            imageView.setAdjustViewBounds(true);
            imageContainer.addView(imageView);
            new ImageAsyncTask(topOffset, sideOffset, imageContainer.getMeasuredWidth(), imageContainer.getMeasuredWidth(),
                    new WeakReference<View>(imageView)).execute(imageResId);
        }
    }

    /**
     * Detaches the drawable before recycling its bitmap so the view no longer draws it; the cast
     * assumes a BitmapDrawable, and any exception, a failed cast included, is logged and
     * swallowed.
     */
    private void recycleImageView2(ImageView imageView) {
        try {
            if (imageView.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageView.setImageDrawable(null);
                bitmap.recycle();
            }

        } catch (Exception e) {
            logger.error("recycleImageView() Couldn't destroy image", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass result is discarded; the returned view always comes from buildView.
        super.onCreateView(inflater, container, savedInstanceState);
        return buildView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        // Runs before super.onDestroyView while the view fields still point at the built views;
        // each container child is cast to ImageView, matching what loadImages adds.
        recycleImageView2(iconView);

        final int childCount = imageContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            recycleImageView2((ImageView) imageContainer.getChildAt(i));
        }

        super.onDestroyView();
    }

    /**
     * A null view is skipped; null or empty text sets GONE so the view takes no space, otherwise
     * the text is set and the view shown.
     */
    private void setTextOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes one drawable resource off the UI thread and applies it to a weakly held view, so a
     * pending task does not keep that view reachable; a negative topMargin or sideMargin means
     * that margin is not applied.
     */
    class ImageAsyncTask extends AsyncTask<Integer, Void, Bitmap> {

        final WeakReference<View> imageRef;
        final int topMargin;
        final int sideMargin;
        /**
         * Not final because doInBackground narrows it for portrait images.
         */
        int width;
        int height;

        public ImageAsyncTask(int top, int sides, int width, int height, WeakReference<View> imageRef) {
            topMargin = top;
            sideMargin = sides;
            this.width = width;
            this.height = height;
            this.imageRef = imageRef;
        }

        /**
         * Sets match-parent width and wrap-content height, then margins only on LinearLayout or
         * RelativeLayout params, so other params types get none. Side margins apply only to
         * portrait drawables (intrinsic height above width), matching the width reduction in
         * doInBackground.
         */
        private void setImageMargins(ImageView image) {
            // Set the layout parameters
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Set the top margin if it has been computed
            if (topMargin >= 0) {
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) layoutParams).topMargin = topMargin;
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).topMargin = topMargin;
                }
            }

            // Set the side margins for portrait images if they have been computed
            if (sideMargin >= 0 && image.getDrawable().getIntrinsicHeight() > image.getDrawable().getIntrinsicWidth()) {
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) layoutParams).rightMargin = sideMargin;
                    ((LinearLayout.LayoutParams) layoutParams).leftMargin = sideMargin;
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).rightMargin = sideMargin;
                    ((RelativeLayout.LayoutParams) layoutParams).leftMargin = sideMargin;
                }
            }

            image.setLayoutParams(layoutParams);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // works only with one resource

            if (params == null || params.length == 0) {
                return null;
            }

            // Skips decoding when the fragment is no longer attached.
            if (!isAttachedToActivity()) {
                return null;
            }

            Resources resources = Evernote.getAppContext().getResources();

            // find out if it's portrait
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, which is
            // enough to tell portrait from landscape.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, params[0], options);

            // Remove horizontal margins on width for portrait images
            if (sideMargin >= 0 && options.outHeight > options.outWidth) {
                // Example: a 1000 px container and a 40 px margin give a 920 px decode width for a
                // portrait image, leaving room for the left and right margins set later.
                width -= resources.getDimensionPixelSize(R.dimen.upsell_image_horizontal_margin) * 2;
            }

            // Decode the image with the given size
            return SvgImageUtil.decodeBitmap(resources, params[0], width, height, true);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // mActivity is read once so the null check and the later getResources call use the
            // same reference.
            Activity activity = mActivity;
            if (bitmap == null || imageRef.get() == null || activity == null) {
                return;
            }

            // Checked again because the fragment can detach while the decode is running.
            if (!isAttachedToActivity()) {
                return;
            }

            // Only touch the UI while still attached to the activity
            ImageView image = (ImageView) imageRef.get();
            image.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));

            setImageMargins(image);
        }
    }

}

package app.animation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import logging2.TagLogger;

public class ViewTransitions {

    protected static final TagLogger LOG = TagLogger.forClass(ViewTransitions.class);

    /**
     * Returns an image view (with Layout params set to given view size), with an image of the old view that has
     * been made from an snapshot of the view, with caching.
     * @param view to be snapshoted
     * @return ImageView with image as snapshot of view
     */
    public static ImageView snapshot(View view){
        // createBitmap runs while the cache is still enabled; the cache bitmap belongs to the
        // view.
        view.setDrawingCacheEnabled(true);
        Bitmap wv_bitmap = view.getDrawingCache();
        // With no cache bitmap the image view is left without an image.
        Bitmap bitmap = wv_bitmap != null ? Bitmap.createBitmap(wv_bitmap) : null;
        view.setDrawingCacheEnabled(false);

        ImageView imageView = new ImageView(view.getContext());
        imageView.setImageBitmap(bitmap);
        // Sized like the source view so the snapshot can stand in for it.
        imageView.setLayoutParams(
                new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        return imageView;
    }

    /**
     * Translates and scales view towards targetView
     * @param view the view to animate
     * @param targetView the view whose bounds are the target
     */
    public static ViewPropertyAnimator animateToView(View view, View targetView){
        // Pivot at top-left keeps scaling anchored to the translated edge. Example: a view 200
        // wide at left 0 and a target 100 wide at left 50 give translationX 50 and scaleX 0.5.
        view.setPivotX(0);
        view.setPivotY(0);

        // The view must have nonzero width and height, or the scale is infinite or NaN.
        return view.animate()
                .translationX(targetView.getLeft() - view.getLeft())
                .translationY(targetView.getTop() - view.getTop())
                .scaleX(targetView.getWidth() / (float) view.getWidth())
                .scaleY((targetView.getHeight()) / (float) view.getHeight());
    }

    /**
     * Resets all animation related properties of view to neutral values
     * @param view the view to reset
     */
    public static void resetView(View view){
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        // Pivot returns to the centre, the view's default pivot.
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
    }

}

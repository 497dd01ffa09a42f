/*
 * Shows the filtered collect images in a swipeable full-screen pager, and on back returns the
 * selected page index to the caller as the result. The activity copies the image list into its own
 * items field. The pager adapter counts that list, and each page fragment reads its image from it
 * by position. Each page waits until its view is measured, then shows a cached bitmap or loads a
 * half-screen preview and the full bitmap, and applies the image's rotation. While the activity is
 * started, a change relay refills items in place and reloads the current page and its neighbours;
 * RxJava subscriptions are created in onStart and disposed in onStop.
 */
package com.evernote.android.collect.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.collect.CollectBaseActivity;
import com.evernote.android.collect.R;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.PermissionManager;

import com.evernote.util.ScreenUtil;
import app.find.ListFinder;
import com.evernote.android.bitmap.ImageWrapper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import logging2.TagLogger;
import app.collect2.CollectCacheKey;
import app.collect2.CollectImage;
import app.collect2.ImageListChange;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class CollectGalleryFullScreenActivity extends CollectBaseActivity {

    private static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";
    public static final String RESULT_POSITION = "RESULT_POSITION";

    /**
     * Builds the launch intent; onCreate matches the id against the loaded images to choose the
     * first page shown.
     */
    public static Intent create(Context context, int imageId) {
        Intent intent = new Intent(context, CollectGalleryFullScreenActivity.class);
        intent.putExtra(EXTRA_IMAGE_ID, imageId);
        return intent;
    }

    /**
     * One pager page; it keeps no image of its own but reads the image for its position from the
     * host activity's items each time loadItem runs.
     */
    public static class ItemFragment extends Fragment {

        private static final String EXTRA_POSITION = "EXTRA_POSITION";

        private CollectGalleryFullScreenActivity activity;
        private ImageView imageView;
        private PhotoViewAttacher photoView;
        private CompositeDisposable disposables;
        private BitmapCache<CollectCacheKey, CollectImage> bitmapCache;

        public static ItemFragment newInstance(int position) {
            Bundle args = new Bundle();
            args.putInt(EXTRA_POSITION, position);

            ItemFragment itemFragment = new ItemFragment();
            itemFragment.setArguments(args);
            return itemFragment;
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // The cast means this fragment can only be hosted by this activity; loadItem depends
            // on it for items.
            activity = (CollectGalleryFullScreenActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Needs activity, which onAttach sets before onCreate runs.
            bitmapCache = activity.component.getBitmapCache();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.collect_gallery_full_screen_item, parent, false);
        }

        @Override
        public void onStart()
        {
            super.onStart();
            // loadItem adds its loads here, so it must run between onStart and onStop; disposing
            // in onStop cancels pending loads so they don't touch a stopped view.
            disposables = new CompositeDisposable();
        }

        @Override
        public void onStop()
        {
            disposables.dispose();
            super.onStop();
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
        {
            imageView = view.findViewById(R.id.collect_imageView);
            // The attacher adds zoom and pan to the image view; each bitmap-setting path calls
            // update afterwards so the attacher picks up the new drawable.
            photoView = new PhotoViewAttacher(imageView);
            if (getArguments() == null) {
                return;
            }

            // Defaults to -1 when missing, which loadItem treats as out of range and ignores.
            final int position = getArguments().getInt(EXTRA_POSITION, -1);

            // load the image once the view has been measured
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Layout passes with zero size are skipped and the listener stays registered
                    // until a measured pass, so rotateImage gets real view sizes.
                    if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                        return;
                    }
                    loadItem(position);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        /**
         * Shows the image for a position: a cached bitmap at once, otherwise a half-screen
         * preview, then the full bitmap unless the cached one already covers the image's full
         * size. The activity also calls this to refresh pages after the list changes.
         */
        public void loadItem(int position) {
            // Guards against a fragment without a view and against a position outside the current
            // items, e.g. after the list shrank.
            if (imageView == null || position < 0 || position >= activity.items.size()) {
                return;
            }

            final CollectImage image = activity.items.get(position);
            if (image == null) {
                return;
            }

            Bitmap bitmap = bitmapCache.getCachedBitmapFor(image);
            boolean needsReload = true;

            if (bitmap == null) {
                // not in the cache, load a downsized version asynchronously
                SizeSupport size = ScreenUtil.getScreenSize(getContext(), false);
                // Example: a 1080x1920 screen asks for a 540x960 preview, which is cheaper to
                // decode than the full image.
                BitmapSize size2 = new BitmapSize(size.getWidth() / 2, size.getHeight() / 2);

                // The preview applies only while nothing is shown yet, so it cannot replace the
                // full bitmap if that arrives first; needsReload stays true, so the full load
                // below also starts.
                disposables.add(bitmapCache.loadBitmapAsync(image, size2.getWidth(), size2.getHeight())
                        .filter(new Predicate<Bitmap>() {
                            @Override
                            public boolean test(Bitmap ignore) {
                                // showed an empty ImageView?
                                return imageView.getDrawable() == null;
                            }
                        })
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap1) {
                                imageView.setImageBitmap(bitmap1);
                                rotateImage(image.getRotation());
                                photoView.update();
                            }
                        }));
            }
            else {
                // bitmap is available in the cache, show it
                imageView.setImageBitmap(bitmap);
                rotateImage(image.getRotation());
                photoView.update();

                // still need loading?
                ImageWrapper imageMetadata = bitmapCache.getImageWrapperFor(image);
                // A cached bitmap at least as large as the stored image dimensions on both axes is
                // already full size, so the second load is skipped; a 2000x1500 cached bitmap of a
                // 4000x3000 image still reloads.
                if (bitmap.getWidth() >= imageMetadata.getWidth() && bitmap.getHeight() >= imageMetadata.getHeight()) {
                    needsReload = false;
                }
            }

            if (needsReload) {
                // Full-size load; unlike the preview, it always replaces what is shown.
                disposables.add(bitmapCache.loadBitmapAsync(image)
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                                rotateImage(image.getRotation());
                                photoView.update();
                            }
                        }));
            }
        }

        /**
         * Rotates the view and, for quarter turns, scales it so the rotated image still fits
         * inside the view; any multiple of 90 is accepted, including negative values such as -90.
         */
        private void rotateImage(int degrees) {
            if (degrees % 90 != 0) {
                throw new IllegalArgumentException("Only right, straight and full angles are supported: " + degrees);
            }

            float viewWidth = imageView.getMeasuredWidth();
            float viewHeight = imageView.getMeasuredHeight();
            if (viewWidth == 0 && viewHeight == 0) {
                // Layout wasn't invoked yet
                return;
            }

            if (imageView.getDrawable() == null) {
                TagLogger.debug("Cannot rotate an ImageView because it doesn't have Drawable");
                return;
            }

            imageView.setRotation(degrees);

            // Half and full turns keep the image's bounding box, so rotation alone is enough.
            if (degrees % 180 == 0) {
                return;
            }

            float imageHeight = imageView.getDrawable().getIntrinsicHeight();
            float imageWidth = imageView.getDrawable().getIntrinsicWidth();

            float scaledHeight;
            float scaledWidth;
            // Computes the image's size when fitted into the unrotated view with its aspect ratio
            // kept.
            if (viewHeight / imageHeight > viewWidth / imageWidth) {
                // image is limited by the view width
                scaledHeight = imageHeight * viewWidth / imageWidth;
                scaledWidth = viewWidth;
            }
            else {
                // image is limited by the view height
                scaledWidth = imageWidth * viewHeight / imageHeight;
                scaledHeight = viewHeight;
            }

            // After a quarter turn the fitted width becomes the height, so this is the largest
            // scale that fits both axes. Example: a 1000x2000 view and a 4000x3000 image fit to
            // 1000x750; the scale is min(1000/750, 2000/1000) = 1.33, so the rotated 750x1000
            // becomes 1000x1333 and fits.
            float scaleFactor = Math.min(viewWidth / scaledHeight, viewHeight / scaledWidth);
            imageView.setScaleX(scaleFactor);
            imageView.setScaleY(scaleFactor);
        }
    }

    private GalleryPagerAdapter pagerAdapter;
    private ViewPager pager;

    private CompositeDisposable disposables;

    /**
     * Mutable list shared with the adapter and every page fragment; the change relay refills it in
     * place instead of replacing it.
     */
    private List<CollectImage> items;

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        // The caller receives the index of the page shown when the user leaves.
        intent.putExtra(RESULT_POSITION, pager.getCurrentItem());
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collect_gallery_full_screen);

        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#20111111"));
        window.setNavigationBarColor(Color.parseColor("#20111111"));

        // Copied so that later clear and addAll calls don't change the helper's list.
        items = new ArrayList<>(collectHelper.getFilteredImages());

        pagerAdapter = new GalleryPagerAdapter();
        pager = findViewById(R.id.collect_viewPager);
        pager.setAdapter(pagerAdapter);
        // 16dp gap between pages, converted to pixels for the screen's density.
        pager.setPageMargin(ViewUtil.dpToPixels(this, 16.0f));
        // Shifts each page's image view while swiping to give a parallax effect.
        pager.setPageTransformer(false,
                new ParallaxPageTransformer(R.id.collect_imageView, ScreenUtil.isParallaxEnabled(this)));

        // Runs only on a fresh start; when the activity is restored, the pager keeps its own saved
        // page.
        if (savedInstanceState == null) {
            int id = getIntent().getIntExtra(EXTRA_IMAGE_ID, -1);

            // select the initial image to show
            int selected = items.indexOf(ListFinder.findById(items, id));
            // indexOf gives -1 when no image has the id, and the pager then stays on its first
            // page.
            if (selected >= 0) {
                pager.setCurrentItem(selected);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The permission manager sees the result before the base handling does.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A new container is created on each start because a disposed CompositeDisposable can't
        // hold new subscriptions.
        disposables = new CompositeDisposable();

        // reload when the list changes
        disposables.add(collectHelper.getImageChangeRelay()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ImageListChange>() {
                    @Override
                    public void accept(ImageListChange imageListChange) {
                        // remember current selection
                        int selected = pager.getCurrentItem();

                        items.clear();
                        items.addAll(imageListChange.getAllImages());

                        // reload the image in current and its direct neighbours
                        int start = Math.max(0, selected - 1);
                        // The bounds are clamped to the list. Example: with selected 0 in a
                        // five-image list, pages 0 and 1 reload; an empty list gives end -1, so
                        // nothing loads.
                        int end = Math.min(items.size() - 1, selected + 1);
                        for (int i = start; i <= end; ++i) {
                            // instantiateItem returns the existing fragment for a position or a
                            // new one; a new one has no image view yet, so its loadItem call
                            // returns at once.
                            Object fragment = pagerAdapter.instantiateItem(pager, i);
                            if (fragment instanceof ItemFragment) {
                                ((ItemFragment) fragment).loadItem(i);
                            }
                        }

                        // Lets the pager pick up the new page count after the list size changed.
                        pagerAdapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    protected void onStop()
    {
        disposables.dispose();
        super.onStop();
    }

    /**
     * Creates page fragments by position; getCount reads items, so the count follows each refill.
     */
    private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        GalleryPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return ItemFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * ViewPager that catches the IllegalArgumentException its touch interception can throw and
     * treats such events as not intercepted.
     */
    public static class HackyViewPager extends ViewPager {

        public HackyViewPager(Context context) {
            super(context);
        }

        public HackyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            try {
                return super.onInterceptTouchEvent(motionEvent);
            }
            catch (IllegalArgumentException e) {
                // don't intercept the event on invalid pointer data
            }
            return false;
        }
    }

    /**
     * Moves a page's image view against the swipe while the page is partly visible.
     */
    private static class ParallaxPageTransformer implements ViewPager.PageTransformer {

        private final @IdRes int imageId;
        private final float parallaxFactor;

        ParallaxPageTransformer(@IdRes int imageId, boolean rtl) {
            this.imageId = imageId;
            // A true flag gives a half-speed parallax; false gives factor 0, which leaves the
            // image unmoved.
            parallaxFactor = rtl ? 0.5f : 0;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            View imageView = page.findViewById(imageId);
            // Position is the page's offset from the center in page widths; pages at -1 or beyond,
            // or at 1 or beyond, are off screen and skipped. Example: position 0.5, width 1000 and
            // factor 0.5 shift the image by -250 px.
            if (imageView != null && position > -1 && position < 1) {
                // do the parallax effect
                imageView.setTranslationX(-position * imageView.getWidth() * parallaxFactor);
            }
        }
    }
}

/*
 * Shows the repository's filtered images in a horizontal, snapping RecyclerView, loads each bitmap
 * through a shared cache and runs animated save and ignore overlays on the centered item. In
 * onStart one shared change stream feeds two subscribers: one diffs old and new lists on a
 * computation thread and then, on the main thread, replaces the contents of `images` and updates
 * the adapter; the other swaps single models in place when their title or rotation changes. Save,
 * ignore and undo write decisions back to the repository, and the results come back as changes on
 * that same stream. A main-thread Handler runs the delayed recenter, unblock and offset tasks, and
 * each of them checks for a destroyed view before touching it. Lifecycle order matters: onAttach
 * sets the activity, onCreate restores the position and pending deletions, onViewCreated builds
 * the adapter and list, onStart opens the subscriptions and onStop disposes them.
 */
package com.evernote.android.collect.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pools;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.R;
import com.evernote.android.media.processor.MediaProcessorDecision;
import com.evernote.android.multishotcamera.magic.data.PendingDeletedImage;
import com.evernote.android.multishotcamera.magic.view.BitmapTransitionView;
import com.evernote.android.multishotcamera.util.AngleUtil;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.multishotcamera.view.SnappingRecyclerView;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;

import kotlin.Pair;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.collect2.CollectCacheKey;
import app.collect2.CollectImage;
import app.collect2.ImageListChange;
import app.collect2.ImageManager;

import analytics2.CollectAnalyticsEvent;
import app.screen.ScreenLayout;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ViewUtils;
import app.component.ComponentFinder;
import app.scan.ContextUtilsKt;
import com.evernote.android.bitmap.ImageWrapper;
import app.find.ListFinder;
import logging2.TagLogger;
import theme.ThemeKt;
import intents.extras.IntentExtrasCopier;
import view.ViewUtilsKt;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fragment that displays the collected images in a horizontally snapping gallery.
 */
public class CollectGalleryFragment extends Fragment {

    /**
     * One interpolator shared by every overlay animator that bindItem creates.
     */
    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private CollectGalleryActivity activity;
    private SnappingRecyclerView recyclerView;
    private GalleryAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Last position the fragment has seen. getPosition falls back to it when there is no list view
     * or the view reports a negative position, getPosition also writes it, and onSaveInstanceState
     * stores it.
     */
    private int currentPosition;
    private PluralFormatter formatter;
    /**
     * Images awaiting undo. onCreate makes it non-null, either from saved state or as a new list,
     * and undoDelete turns its entries back to ACTIVE.
     */
    private ArrayList<PendingDeletedImage> pendingDeletedImages;
    private int ignoreColor;
    private int saveColor;
    /**
     * Read by the item click listener to suppress opening full screen. The matching enabled state
     * of the bottom bar is set alongside it in setInteractionsBlocked.
     */
    private boolean interactionsBlocked;
    /**
     * Created anew in each onStart and disposed in onStop. Async bitmap loads are added here, so
     * they end when the fragment stops; per RxJava, anything added after disposal is disposed at
     * once.
     */
    private CompositeDisposable disposables;
    /**
     * Bound to the main looper, so every delayed task below runs on the UI thread and can touch
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CollectManager tracker = CollectManager.getInstance();
    private final BitmapCache<CollectCacheKey, CollectImage> bitmapCache = tracker.getBitmapCache();
    private final ScrollOffsetHelper offsetHelper = new ScrollOffsetHelper();
    /**
     * -1 means no position has been reported yet, so the first onPositionChanged logs no
     * navigation event; onViewStateRestored seeds it.
     */
    private int lastReportedPosition = -1;
    private Context appContext;
    /**
     * Kept in a field so onDestroyView can remove exactly this listener from the view tree
     * observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Posted only through recenterRecyclerView. The null check is needed because the view may be
     * destroyed between posting and running.
     */
    private final Runnable recenterRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                recyclerView.recenter();
            }
        }
    };

    /**
     * Just a safety net for a blocked interaction that didn't get unblocked
     * because a required call was missed. Technically this should never be necessary.
     */
    private final Runnable clearBlockRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses a zero delay and no auto-clear, so it unblocks at once and does not schedule
            // itself again.
            setInteractionsBlocked(false, 0, false);
            TagLogger.warn("setInteractionsBlocked force reset - is the required call missing?");
        }
    };

    private final ImageManager repository = tracker.getItemManager();
    /**
     * Starts as a copy of the filtered images when the fragment is constructed. The change
     * subscriber later clears and refills this same instance, and the adapter, getImages callers
     * and position clamping all read it.
     */
    private final List<CollectImage> images = new ArrayList<>(repository.getFilteredImages());

    /**
     * Loads the bitmap for the provided item.
     *
     * @param position The position of the item in the list
     */
    private void loadBitmapAt(final int position) {
        // Adapter is null after onDestroyView; an async load that finishes late re-enters here and
        // must stop.
        if (adapter == null) {
            return;
        }

        CollectImage image = getImageAt(position);
        // On a cache miss it loads asynchronously and calls itself again, and that second call
        // finds the bitmap in the cache and takes the else branch.
        Bitmap cachedBitmap = bitmapCache.getCachedBitmapFor(image);
        if (cachedBitmap == null) {
            // bitmap not found - load and re-bind when it's ready
            BitmapSize size = activity.getImageSize(image);
            disposables.add(bitmapCache.loadBitmapAsync(
                    image,
                    size.getWidth(),
                    size.getHeight()
            ).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap drawable) {
                    // re-bind position so bitmap can be set
                    loadBitmapAt(position);
                }
            }));
        } else {
            // set bitmap
            adapter.notifyItemChanged(position, ImageChange.MODE_CHANGED);
            // Waits for the change animation plus 100 ms before snapping the list back to center.
            recenterRecyclerView(getChangeDuration());
            // rebind position
            activity.bindPosition(position);
        }
    }

    /**
     * Opens the image in the activity first, then marks it SAVED; the toast and analytics event
     * run on the main thread once the repository emits the updated image.
     */
    private void saveItem(final int position) {
        // Guard needed because getImageAt on an empty list clamps to index 0, and ArrayList.get(0)
        // then throws.
        if (images.isEmpty()) {
            return;
        }

        CollectImage item = getImageAt(position);
        activity.openImage(item);
        repository.setImageDecision(item, MediaProcessorDecision.SAVED)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CollectImage>() {
                    @Override
                    public void accept(CollectImage image) {
                        Toast toast = Toast.makeText(appContext, R.string.collect_image_saved_text, Toast.LENGTH_SHORT);
                        toast.show();

                        CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("save_item", CollectAnalyticsEvent.ImageSourceCompanion.imageSourceName(image)));
                    }
                });
    }

    /**
     * Scrolls to the provided position
     *
     * @param position The position to scroll to, will be auto-bounded between
     *                 the valid item range
     * @param smooth   True if this is an action that should occur with an animation
     * @param delayed  True if this is called after the recycler view was measured for the first time
     */
    private void centerPosition(int position, final boolean smooth, final boolean delayed) {
        // Nothing to center on an empty list; boundedPosition would still return 0, which is not a
        // valid index.
        if (hasNoImages()) {
            return;
        }

        // Clamps into range, e.g. with 5 items a request for 9 becomes 4 and a request for -3
        // becomes 0.
        final int finalPosition = boundedPosition(position);
        int width = recyclerView.getWidth();
        // A width of 0 means the list has not been laid out yet. It jumps to the item now and,
        // after the first measurement, repeats the call with delayed=true so the centering offset
        // can be computed from a real width.
        if (width == 0) {
            recyclerView.scrollToPosition(finalPosition);

            ViewUtil.waitForFirstMeasureMent(recyclerView,
                    new ViewUtil.MeasureMeantCallback() {
                        @Override
                        public void onMeasured(View view, int width, int height) {
                            centerPosition(finalPosition, smooth, true);
                        }
                    });
            return;
        }

        CollectImage item = getImageAt(finalPosition);
        Bitmap bitmap = bitmapCache.getCachedBitmapFor(item);
        ItemLayout layout = adapter.computeLayout(item, bitmap);
        // Left offset that centers the item, e.g. list width 1080 and item width 864 gives (1080 -
        // 864) / 2 = 108.
        int offset = (width - layout.itemWidth) / 2;
        // Returns the pooled layout as soon as itemWidth has been read; it must not be used after
        // this.
        layout.recycle();

        // On the delayed pass the list is first shifted by the offset and then positioned with
        // scrollToPositionWithOffset.
        if (delayed) {
            recyclerView.scrollBy(-offset, 0);
        }
        // A smooth scroll is used only when the list was already measured; otherwise it jumps
        // straight to the item at the centering offset.
        if (smooth && !delayed) {
            recyclerView.smoothScrollToPosition(finalPosition);
        } else {
            layoutManager.scrollToPositionWithOffset(finalPosition, offset);
        }

        // Delay before the recenter: 500 ms after the first measurement, or for a smooth scroll 80
        // ms per item crossed with a 200 ms floor, e.g. position 2 to 7 gives max(200, 400) = 400
        // ms; 100 ms otherwise.
        long duration = 100;
        if (delayed) {
            duration = 500;
        } else if (smooth) {
            duration = Math.max(200L, 80L * Math.abs(getPosition() - finalPosition));
        }

        recenterRecyclerView(duration);
    }

    private void ignoreCurrentItem() {
        if (images.isEmpty()) {
            return;
        }

        // Acts on the currently centered position, while saveItem receives the holder's binding
        // position.
        CollectImage item = getImageAt(getPosition());
        // No scheduler is specified, so the analytics callback runs on whatever thread the
        // repository emits on; it only logs.
        repository.setImageDecision(item, MediaProcessorDecision.IGNORED).subscribe(new Consumer<CollectImage>() {
            @Override
            public void accept(CollectImage image) {
                CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("ignore_item", "blank"));
            }
        });
    }

    /**
     * Either blocks or unblocks the bottom bar, immediately or after a delay. Any pending safety
     * reset is cancelled first. For a positive delay, the same call is re-posted with delay 0, and
     * a later call does not cancel it. When blocking with forceAutoClear, clearBlockRunnable is
     * scheduled for 500 ms. Example: notifyItemWithState calls (true, 0, true), which disables the
     * bar and arms the reset; the overlay animation ends after 250 ms and calls (false, 180 +
     * remove duration, true), which cancels the reset and posts the unblock.
     */
    private void setInteractionsBlocked(final boolean blocked, long delay, boolean forceAutoClear) {
        handler.removeCallbacks(clearBlockRunnable);
        boolean scheduleClear = blocked && forceAutoClear;
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInteractionsBlocked(blocked, 0, forceAutoClear);
                }
            }, delay);
        } else {
            interactionsBlocked = blocked;
            ViewGroup group = getContainerGroup();
            if (group != null) {
                ViewUtilsKt.setEnabledRecursively(group, !blocked);
            } else {
                // With no bottom bar to toggle, a forceAutoClear request still arms the 500 ms
                // reset, even when unblocking.
                scheduleClear |= forceAutoClear;
            }
        }

        if (scheduleClear) {
            handler.postDelayed(clearBlockRunnable, 500);
        }
    }

    /**
     * Logs an analytics event for an item rotation
     *
     * @param item the image that was rotated
     */
    private void trackRotateItem(CollectImage item) {
        CollectManager.getInstance().logEvent(
                new CollectAnalyticsEvent(
                        "collect",
                        "rotate_item",
                        CollectAnalyticsEvent.ImageSourceCompanion.imageSourceName(item),
                        item.getRotation()
                )
        );
    }

    /**
     * Looks up each pending id in the repository, skips ids that no longer resolve, and sets all
     * found images back to ACTIVE in one call.
     */
    private void discardImages(ArrayList<PendingDeletedImage> pendingDeletedImages) {
        List<CollectImage> items = new ArrayList<>(pendingDeletedImages.size());
        for (PendingDeletedImage image : pendingDeletedImages) {
            CollectImage item = repository.getImageById(image.getImageId());
            if (item != null) {
                items.add(item);
            }
        }

        // The subscription has no callbacks; the resulting list change comes back through the
        // stream opened in onStart.
        repository.setDecisionForImages(items, MediaProcessorDecision.ACTIVE).subscribe();
    }

    private void discardImage(PendingDeletedImage image) {
        if (image == null) {
            return;
        }

        // A null result means the repository no longer has the image, so nothing is restored.
        CollectImage item = repository.getImageById(image.getImageId());
        if (item != null) {
            repository.setImageDecision(item, MediaProcessorDecision.ACTIVE).subscribe();
        }
    }

    private int boundedPosition(int position) {
        // Both branches read the size of images, since getItemCount returns images.size().
        int itemCount = adapter == null ? images.size() : adapter.getItemCount();
        // An empty list yields 0 (max(0, -1)), so callers must check hasNoImages before indexing.
        return Math.max(0, Math.min(position, itemCount - 1));
    }

    private long getChangeDuration() {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change-animation length plus 100 ms, e.g. 350 ms for a 250 ms change duration, or a flat
        // 100 ms with no animator.
        return itemAnimator == null ? 100 : 100 + itemAnimator.getChangeDuration();
    }

    /**
     * Rebinds only the items whose margins can depend on the change, because bindItem gives the
     * first and last items centering margins. With one image it rebinds item 0. With a size
     * difference of -1 or 0 it rebinds items 0 and 1. With +1 it rebinds the first two and the
     * last two; for two images these overlap, which is harmless. Any other difference rebinds the
     * whole range.
     */
    private void refreshAfterChange(int diffInSize) {
        if (recyclerView == null || hasNoImages()) {
            return;
        }

        if (images.size() == 1) {
            adapter.notifyItemChanged(0); // need to reset everything
        } else if (diffInSize == -1 || diffInSize == 0) {
            adapter.notifyItemChanged(0); // refresh
            adapter.notifyItemChanged(1); // removal animation
        } else if (diffInSize == 1) {
            adapter.notifyItemChanged(0); // refresh - this will pull the new item in
            adapter.notifyItemChanged(1); // re-bind second item because new first is now centered
            adapter.notifyItemChanged(images.size() - 1); // adding to right side - refresh
            adapter.notifyItemChanged(images.size() - 2); // re-bind second-to-last because new last is now centered
        } else {
            adapter.notifyItemRangeChanged(0, images.size());
        }

        // Recomputes the vertical offset for the current item with no scroll and a lazy animation.
        offsetHelper.update(getPosition(), 0, true);

        // Waits for the removal and change animations before recentering; getItemAnimator is
        // non-null because onViewCreated set it.
        long duration = recyclerView.getItemAnimator().getRemoveDuration() + getChangeDuration();
        recenterRecyclerView(duration);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed during the delay. Otherwise it syncs the snapping
                // view's position and refreshes the activity page if items remain.
                if (recyclerView != null) {
                    recyclerView.updatePosition();

                    if (adapter.getItemCount() > 0) {
                        activity.refreshCurrentPage();
                    }
                }
            }
        }, duration);
    }

    private ViewGroup getContainerGroup() {
        // The interaction block toggles this activity-owned bottom bar, not the list itself.
        return activity.getBottomBarView();
    }

    private void recenterRecyclerView(long duration) {
        // Removing the task before posting means only the most recent request runs, timed from
        // that request; e.g. calls for 100 ms and then 500 ms give one recenter 500 ms after the
        // second call.
        handler.removeCallbacks(recenterRunnable);
        handler.postDelayed(recenterRunnable, duration);
    }

    /**
     * Scrolls to provided position
     *
     * @param position Position to scroll to
     * @param smooth   True if this should be an action that will occur with an animation
     */
    private void scrollToPosition(int position, boolean smooth) {
        centerPosition(position, smooth, false);
    }

    @SuppressLint("RestrictedApi")
    private void openFullScreen(final int targetPosition, @Nullable View targetView) {
        if (adapter.getItemCount() > 0) {
            // Builds the full-screen intent from the id of the image at the clamped position and
            // copies the activity intent's extras into it.
            final Intent carouselIntent = CollectGalleryFullScreenActivity.create(activity, getImageAt(boundedPosition(targetPosition)).getId());
            IntentExtrasCopier.from(activity).copyExtras(activity.getIntent(), carouselIntent);

            // With a source view, the full-screen screen scales up from that view's bounds;
            // otherwise it opens with the default transition.
            if (targetView != null) {
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeScaleUpAnimation(targetView, 0, 0, targetView.getWidth(), targetView.getHeight());
                // Request code 539 is the one onActivityResult matches to read RESULT_POSITION;
                // the activity starts the screen.
                activity.startActivityForResult(carouselIntent, 539, options.toBundle());
            } else {
                activity.startActivityForResult(carouselIntent, 539);
            }
        } else {
            TagLogger.warn("Trying to launch fullscreen gallery without available images");
        }
    }

    private void notifyItemWithState(ImageChange imageChange) {
        // will lead to onBindViewHolder being called again where we kick off the disappearing animation
        adapter.notifyItemChanged(getPosition(), imageChange);

        // block interactions while the animation runs
        setInteractionsBlocked(true, 0, true);
    }

    /**
     * Reloads the bitmap for the provided item at the provided
     * position when it has been rotated.
     *
     * @param position The position of the item in the list
     */
    private void reloadRotatedBitmap(final int position) {
        // Same load-then-retry pattern as loadBitmapAt, but the load uses the cache's own sizing,
        // and the rotation is logged once the bitmap is available.
        if (adapter == null) {
            return;
        }

        final CollectImage item = getImageAt(position);
        final Bitmap cachedBitmap = bitmapCache.getCachedBitmapFor(item);
        if (cachedBitmap == null) {
            // bitmap not found - load and re-bind when it's ready
            disposables.add(bitmapCache.loadBitmapAsync(
                    item
            ).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap drawable) {
                    // re-bind position so bitmap can be set
                    reloadRotatedBitmap(position);
                }
            }));
        } else {
            // set bitmap
            adapter.notifyItemChanged(position, ImageChange.IMAGE_ROTATED);
            recenterRecyclerView(getChangeDuration());
            // rebind position
            activity.bindPosition(position);

            // track rotation
            trackRotateItem(item);
        }
    }

    /**
     * Save all the current items.
     */
    public void saveAll() {
        // The count is captured before the repository call so the analytics event reports how many
        // images were saved at the time.
        final int count = images.size();
        for (int i = 0; i < count; i++) {
            activity.openImage(images.get(i));
        }

        // Passes the images list itself; ignoreElements means the event is logged only when the
        // whole update completes.
        repository.setDecisionForImages(images, MediaProcessorDecision.SAVED)
                .ignoreElements()
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("collect", "carousel", "save_all", count));
                    }
                });
    }

    /**
     * Saves the current item
     */
    public void save() {
        // Starts the save overlay animation; the image is only marked SAVED when that animation
        // ends.
        notifyItemWithState(ImageChange.SAVED);
    }

    /**
     * Restores the pending deleted image to the carousel
     */
    public void undoDelete() {
        if (pendingDeletedImages == null || pendingDeletedImages.isEmpty()) {
            TagLogger.debug("undo delete - pending images empty");
            return;
        }

        TagLogger.debug("undo delete - count %d", pendingDeletedImages.size());
        // A single image goes through discardImage and several through discardImages with a copy.
        // The pending list is cleared afterwards, and the activity's empty state is hidden.
        if (pendingDeletedImages.size() == 1) {
            discardImage(pendingDeletedImages.get(0));
        } else {
            discardImages(new ArrayList<>(pendingDeletedImages));
        }
        clearPendingDeleted();
        TagLogger.debug("undo delete - finished");
        activity.setEmptyStateVisible(false, true, false);
    }

    /**
     * Clears the pending deleted images from memory
     */
    public void clearPendingDeleted() {
        // pendingDeletedImages is non-null from onCreate onward, so this must not run before it.
        pendingDeletedImages.clear();
    }

    /**
     * Returns the position of the current item
     *
     * @return item position
     */
    public int getPosition() {
        // Reads the snapping view's position, or the stored one when there is no view or the view
        // returns a negative value, then stores that raw value and returns it clamped. E.g. a
        // stored 3 with 2 images returns 1, but 3 stays stored.
        int position = recyclerView == null ? currentPosition : recyclerView.getCurrentPosition();
        if (position < 0) {
            position = currentPosition;
        }
        currentPosition = position;
        return boundedPosition(position);
    }

    /**
     * Retrieves image for the provided position
     *
     * @param position item position
     * @return the corresponding image
     */
    public CollectImage getImageAt(int position) {
        // Clamps first, so out-of-range positions resolve to the first or last image; an empty
        // list still throws.
        return images.get(boundedPosition(position));
    }

    /**
     * @return all images in the carousel
     */
    public List<CollectImage> getImages() {
        // Returns the live list instance, so callers see every later refill.
        return images;
    }

    /**
     * @return number of pending deleted images
     */
    public int getPendingDeletedCount() {
        // Null-checked because it may be read before onCreate has created the list.
        return pendingDeletedImages == null ? 0 : pendingDeletedImages.size();
    }

    /**
     * Kicks off the ignore animation for the current item
     */
    public void ignore() {
        notifyItemWithState(ImageChange.IGNORED);
    }

    /**
     * @return true if there are no images available
     */
    public boolean hasNoImages() {
        return images.isEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 539 matches the request code from openFullScreen. Only a changed position retitles the
        // screen and jumps there without animation; other request codes go to the superclass.
        if (requestCode == 539) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("RESULT_POSITION")) {
                int position = getPosition();
                int newPosition = data.getIntExtra("RESULT_POSITION", position);
                if (position != newPosition) {
                    activity.setTitle(newPosition);
                    scrollToPosition(newPosition, false);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a CollectGalleryActivity; any other context fails this cast.
        activity = (CollectGalleryActivity) context;
        formatter = ComponentFinder.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();

        // Kept once so toasts and screen-size queries don't hold the activity.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Background colors for the save and ignore overlays, applied in setOverlayProgress when
        // the sign of the progress flips.
        ignoreColor = ContextCompat.getColor(activity, R.color.collect_overlay_ignore_background);
        saveColor = ContextCompat.getColor(activity, R.color.collect_overlay_save_background);
        // A fresh start takes the activity's initial position; a restore takes the saved position
        // and the pending deletions.
        if (savedInstanceState == null) {
            currentPosition = activity.getInitialPosition();
        } else {
            currentPosition = savedInstanceState.getInt("CURRENT_POSITION", currentPosition);
            pendingDeletedImages = savedInstanceState.getParcelableArrayList("PENDING_DELETED_IMAGE");
        }
        // Ensures a non-null list even when the saved state had none.
        if (pendingDeletedImages == null) {
            pendingDeletedImages = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_gallery, container, false);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed and the adapter and layout manager detached before the fields
        // are nulled; the posted tasks and callbacks test recyclerView or adapter for null to
        // detect a destroyed view.
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView = null;
        adapter = null;
        layoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the last value recorded by getPosition; the field is not refreshed from the view
        // here.
        outState.putInt("CURRENT_POSITION", currentPosition);
        if (pendingDeletedImages != null) {
            outState.putParcelableArrayList("PENDING_DELETED_IMAGE", pendingDeletedImages);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Created per start because a disposed CompositeDisposable from the last onStop would
        // dispose anything added to it.
        disposables = new CompositeDisposable();

        // set up a shared observable of the changes to the ImageManager's image list
        io.reactivex.Observable<ImageListChange> changeList = repository.reload2()
                .andThen(repository.getImageChangeRelay().distinctUntilChanged())
                .share();

        // use the list change observable to do differences for the recycler view
        disposables.add(changeList
                // filter images to render
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new io.reactivex.functions.Predicate<ImageListChange>() {
                    @Override
                    public boolean test(ImageListChange imageListChange) {
                        // Updates that touch neither mode nor rotation are dropped here; every
                        // other kind of change passes through to the diff.
                        if (imageListChange instanceof ImageListChange.ImageUpdated) {
                            ImageListChange.ImageUpdated update = (ImageListChange.ImageUpdated) imageListChange;
                            if (!update.getChangedFields().contains(CollectImage.IMAGE_MODE_KEY) &&
                                    !update.getChangedFields().contains(CollectImage.IMAGE_ROTATION_KEY)) {
                                // only render if the image's mode or rotation was updated
                                return false;
                            }
                        }
                        return true;
                    }
                })
                // calculate the differences between changes to allow for diff updates
                .switchMap(new Function<ImageListChange, io.reactivex.ObservableSource<Pair<ImageListChange, DiffUtil.DiffResult>>>() {
                    @Override
                    public io.reactivex.ObservableSource<Pair<ImageListChange, DiffUtil.DiffResult>> apply(final ImageListChange listChange) {
                        // Copied on the main thread (after observeOn) so the background diff never
                        // reads a list being modified.
                        final List<CollectImage> oldImages = new ArrayList<>(images);
                        return io.reactivex.Observable.fromCallable(new Callable<Pair<ImageListChange, DiffUtil.DiffResult>>() {
                            @Override
                            public Pair<ImageListChange, DiffUtil.DiffResult> call() {
                                // The diff compares a copy of the list, taken on the main thread,
                                // against a copy of the incoming images. images itself is only
                                // replaced later, on the main thread.
                                return new Pair<>(
                                        listChange,
                                        // do the diff - this needs to happen off of main thread
                                        DiffUtil.calculateDiff(new ImageDiffCallback(
                                                oldImages,
                                                new ArrayList<>(listChange.getAllImages())
                                        ), false)
                                );
                            }
                        }).subscribeOn(Schedulers.computation()) // subscribe to diff thread
                                .observeOn(AndroidSchedulers.mainThread()); // observe main thread
                    }
                })
                // update the collection and notify the recycler view of the diff changes
                .subscribe(new Consumer<Pair<ImageListChange, DiffUtil.DiffResult>>() {
                    @Override
                    public void accept(Pair<ImageListChange, DiffUtil.DiffResult> collectPair) {

                        ImageListChange listChange = collectPair.getFirst();
                        DiffUtil.DiffResult diffResult = collectPair.getSecond();

                        // Both values are taken before images is refilled, because getPosition
                        // clamps against the current list size.
                        int countDiff = listChange.getAllImages().size() - images.size();
                        int scrollToPositionBeforeChange = getPosition();

                        // Refills the same instance instead of assigning a new list, so the
                        // adapter and getImages callers keep one reference.
                        images.clear();
                        images.addAll(listChange.getAllImages());

                        // A mode or rotation change reloads the position shown before the change,
                        // not the index of the updated image, and skips the diff.
                        if (listChange instanceof ImageListChange.ImageUpdated &&
                                ((ImageListChange.ImageUpdated) listChange).getChangedFields().contains(CollectImage.IMAGE_MODE_KEY)) {
                            // the image mode got updated - only update the current item
                            // manually instead of relying on diff calls
                            loadBitmapAt(scrollToPositionBeforeChange);
                        } else if (listChange instanceof ImageListChange.ImageUpdated &&
                                ((ImageListChange.ImageUpdated) listChange).getChangedFields().contains(CollectImage.IMAGE_ROTATION_KEY)) {
                            reloadRotatedBitmap(scrollToPositionBeforeChange);
                        } else {
                            // do a diff update
                            diffResult.dispatchUpdatesTo(adapter);

                            if (images.isEmpty()) {
                                // empty state should be visible
                                activity.setEmptyStateVisible(true, true, false);
                            } else {
                                refreshAfterChange(countDiff);
                                // When two or more items were added, it smoothly returns to the
                                // position shown before the change.
                                if (countDiff >= 2) {
                                    // several items were added - keep the previous position
                                    scrollToPosition(scrollToPositionBeforeChange, true);
                                }
                            }
                        }
                    }
                }));

        // use the list change observable to update the list without doing list diffs,
        // only update individual items instead
        disposables.add(changeList
                // only update information required, like image title or rotation
                .ofType(ImageListChange.ImageUpdated.class)
                .filter(new io.reactivex.functions.Predicate<ImageListChange.ImageUpdated>() {
                    @Override
                    public boolean test(ImageListChange.ImageUpdated update) {
                        // only if model title or rotation was updated
                        return update.getChangedFields().contains(CollectImage.NOTE_TITLE_KEY) ||
                               update.getChangedFields().contains(CollectImage.IMAGE_ROTATION_KEY);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ImageListChange.ImageUpdated>() {
                    @Override
                    public void accept(ImageListChange.ImageUpdated update) {
                        // simply replace model inline, because this will update the object
                        // in the images list
                        CollectImage updated = update.getImage();
                        // If the id is not in the list, indexOf yields -1 and nothing is replaced.
                        CollectImage old = ListFinder.findById(images, updated.getId());
                        int index = images.indexOf(old);
                        if (index >= 0) {
                            images.set(index, updated);
                        }
                    }
                })
        );
    }

    @Override
    public void onStop() {
        // Ends both stream subscriptions and any bitmap loads still in flight.
        disposables.dispose();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        adapter = new GalleryAdapter();
        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

        // overwrite status bar color if we are in LIGHT theme
        Window window = activity.getWindow();
        // Only the light theme recolors the status bar; the dark theme keeps the window's color.
        if (!ThemeKt.getDarkTheme(activity)) {
            window.setStatusBarColor(ContextUtilsKt.getThemeColor(activity, R.attr.dividerPrimary));
        }

        recyclerView = view.findViewById(R.id.collect_gallery_recycler_view);
        recyclerView.setSnapEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Layout manager and adapter are attached here and detached again in onDestroyView.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPositionChangeListener(new SnappingRecyclerView.PositionChangeAdapter() {
            @Override
            public void onScroll(int dx, int dy, int totalDx, int position) {
                // Passes the reported dy as the scroll amount, which decides whether the
                // neighbouring item's height is taken into account.
                offsetHelper.update(position, dy, true);
            }

            @Override
            public void onPositionChanged(int position) {
                // Clamps, then logs "next" when the position grew and "previous" otherwise; e.g.
                // last 2 and new 3 gives "next".
                position = boundedPosition(position);

                if (lastReportedPosition >= 0) {
                    String direction = position > lastReportedPosition ? "next" : "previous";
                    CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("navigate_item", direction));
                }
                lastReportedPosition = position;

                activity.bindPosition(position);
            }
        });

        SimpleItemAnimator animator = new GalleryItemAnimator();
        // With change animations off, payload updates rebind the same holder, which is how
        // bindItem's in-place overlay and bitmap animations run.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);

        final ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        // Tracks the list's size. On a real change (not the first size, when both previous values
        // are 0), every item is rebound with RECYCLER_VIEW_SIZE_CHANGE so its layout is
        // recomputed, e.g. after a 1080x1920 to 1920x1080 switch; the vertical offset is then
        // updated without the lazy flag.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastWidth;
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                // This listener is removed in onDestroyView; a pass already under way may still run.
                if (recyclerView == null) {
                    return;
                }
                int width = recyclerView.getWidth();
                int height = recyclerView.getHeight();
                if (width != lastWidth || height != lastHeight) {
                    // ensure this isn't the first call where we don't have size information
                    if (lastWidth != 0 || lastHeight != 0) {
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), ImageChange.RECYCLER_VIEW_SIZE_CHANGE);
                    }
                    lastWidth = width;
                    lastHeight = height;
                    offsetHelper.update(getPosition(), 0, false);
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);

        // use this to forward touch events from the root view to the current recycler view item
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private View touchedView;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchedView = activity.findViewForEvent(e);
                }

                if (touchedView != null) {
                    onTouchEvent(rv, e);
                }

                return touchedView != null;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (touchedView == null) {
                    return;
                }

                // Shifts x by half the width difference, e.g. list 1080 and view 864 subtracts
                // 108, and shifts y by the difference in screen positions. The event is changed in
                // place before dispatch.
                int x = recyclerView.getWidth() - touchedView.getWidth();
                e.setLocation(e.getX() - x / 2f,
                        e.getY() + ViewUtils.getScreenLocation(recyclerView)[1] - ViewUtils.getScreenLocation(touchedView)[1]);
                touchedView.dispatchTouchEvent(e);

                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchedView = null;
                }
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Seeds lastReportedPosition so the first position callback compares against it, then
        // jumps there without animation if images exist.
        lastReportedPosition = savedInstanceState == null ? activity.getInitialPosition() : getPosition();
        if (!hasNoImages()) {
            scrollToPosition(boundedPosition(lastReportedPosition), false);
        }
    }

    /**
     * Payload values passed to notifyItemChanged; hasChange matches them by identity.
     */
    private enum ImageChange {

        /**
         * Bitmap resolution changed
         */
        RESOLUTION_CHANGED,

        /**
         * Bitmap has just loaded
         */
        BITMAP_LOADED,

        /**
         * Item mode was changed
         */
        MODE_CHANGED,

        /**
         * RecyclerView size was changed
         */
        RECYCLER_VIEW_SIZE_CHANGE,

        /**
         * Item was saved
         */
        SAVED,

        /**
         * Item was ignored
         */
        IGNORED,

        /**
         * Item was rotated
         */
        IMAGE_ROTATED
    }

    /**
     * Pooled layout result holding up to 30 spare instances. Every obtain is paired with recycle,
     * and fields must be read before recycling.
     */
    private static final class ItemLayout {

        private static final Pools.SynchronizedPool<ItemLayout> POOL = new Pools.SynchronizedPool<>(30);

        private int itemWidth;
        private int itemHeight;
        private int itemSpacing;

        private ItemLayout() {

        }

        /**
         * Reuses a pooled instance when one is free, otherwise allocates; every field is
         * overwritten, so no stale values leak.
         */
        public static ItemLayout obtain(int itemWidth, int itemHeight, int itemSpacing) {
            ItemLayout item = POOL.acquire();
            if (item == null) {
                item = new ItemLayout();
            }
            item.itemWidth = itemWidth;
            item.itemHeight = itemHeight;
            item.itemSpacing = itemSpacing;
            return item;
        }

        public void recycle() {
            try {
                // SynchronizedPool.release throws IllegalStateException if the instance is already
                // in the pool; here that is caught and logged.
                POOL.release(this);
            } catch (Exception e) {
                TagLogger.warn(e);
            }
        }
    }

    /**
     * ViewHolder that can animate its overlay view
     */
    private class GalleryItemViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup container;
        private final BitmapTransitionView transitionView;
        private final View overlayView;
        private final ImageView overlayIcon;

        private float overlayProgress;

        /**
         * The overlay is reset at construction, so a new holder starts with progress 0 and full
         * transparency.
         */
        public GalleryItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.collect_gallery_item_container);
            transitionView = itemView.findViewById(R.id.collect_gallery_item_bitmapTransitionView);
            overlayView = itemView.findViewById(R.id.collect_gallery_item_overlay);
            overlayIcon = itemView.findViewById(R.id.collect_gallery_item_overlay_icon);

            resetOverlay();

            transitionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!interactionsBlocked) {
                        // Uses the holder's current adapter position and scales the full-screen
                        // transition up from its container.
                        openFullScreen(getBindingAdapterPosition(), container);
                    }
                }
            });
        }

        /**
         * Resets the overlay and restores it to the default state
         */
        public void resetOverlay() {
            setOverlayProgress(0);
        }

        /**
         * Projection value used for {@link ObjectAnimator#ofFloat(Object, String, float...)} to set/get the overlay's opacity
         *
         * @return -1.0 to 1.0 where 1 results in the save overlay and -1 results in the ignore overlay.
         * 0 is the default state.
         */
        @Keep
        public float getOverlayProgress() {
            return overlayProgress;
        }

        /**
         * Projection value used for {@link ObjectAnimator#ofFloat(Object, String, float...)} to set/get the overlay's opacity
         *
         * @param newOverlayProgress The new progress to show, the overlay's opacity is bounded between 0.0 and 1.0.
         *                           Positive values show the save overlay and negative values show the ignore
         *                           overlay. 0 is the default state.
         */
        @Keep
        public void setOverlayProgress(float newOverlayProgress) {
            // Skips identical values, so the icon and background are not set again.
            if (newOverlayProgress == overlayProgress) {
                return;
            }

            // The icon and color change only when the sign flips, e.g. 0 to 0.5 shows the
            // checkmark on the save color at alpha 0.5, and then -0.3 switches to the cancel icon
            // on the ignore color at alpha 0.3.
            if (newOverlayProgress > 0 && overlayProgress <= 0) {
                overlayIcon.setImageResource(R.drawable.collect_vd_ic_checkmark);
                overlayView.setBackgroundColor(saveColor);
            } else if (newOverlayProgress < 0 && overlayProgress >= 0) {
                overlayIcon.setImageResource(R.drawable.collect_vd_ic_cancel);
                overlayView.setBackgroundColor(ignoreColor);
            }

            // Alpha is the magnitude clamped to 0..1, so -1 and 1 are both fully opaque.
            overlayView.setAlpha(Math.max(0.0f, Math.min(1.0f, Math.abs(newOverlayProgress))));
            overlayProgress = newOverlayProgress;
        }
    }

    /**
     * Adapter for collect items. Binds a {@link CollectImage} to a {@link GalleryItemViewHolder}
     */
    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public GalleryAdapter() {
            // Item ids come from image ids, which keeps holders attached to their images across
            // diff updates.
            setHasStableIds(true);
        }

        private int computeEdgeMargin(int itemWidth) {
            // Gives half of the part of a screen-width fraction that the item does not fill, and
            // never less than 0. E.g. width 1080 on a regular screen: 216 - 864 is negative, so 0.
            // On a large screen with item width 500: (756 - 500) / 2 = 128.
            float additionalEdgeMarginPercentage = ScreenLayout.INSTANCE.isLargeScreen(appContext) ? .7f : .2f;
            return (Math.max(0, (int) (recyclerView.getWidth() * additionalEdgeMarginPercentage) - itemWidth)) / 2;
        }

        private ItemLayout computeLayout(@NonNull CollectImage item, @Nullable Bitmap bitmap) {
            return computeLayoutWithSize(item, bitmap, null);
        }

        /**
         * Takes the image size from the bitmap, else from the passed size, else from the cache. An
         * unknown size yields the full list size with no spacing.
         */
        private ItemLayout computeLayoutWithSize(@NonNull CollectImage item, @Nullable Bitmap bitmap, @Nullable BitmapSize size) {
            int activityWidth = recyclerView.getWidth();
            int activityHeight = recyclerView.getHeight();
            int width = 0, height = 0;

            boolean isUnknownSize = false;
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else {
                if (size == null) {
                    size = bitmapCache.getCachedBitmapSizeFor(item);
                }
                isUnknownSize = size == null;
                if (isUnknownSize) {
                    width = 0;
                    height = 0;
                } else {
                    width = size.getWidth();
                    height = size.getHeight();
                }
            }

            if (isUnknownSize) {
                return ItemLayout.obtain(activityWidth, activityHeight, 0);
            }

            // width and height of the image as it is displayed
            int rotation = AngleUtil.INSTANCE.limitAngleDegree(item.getRotation());
            // For a quarter-turn rotation the width and height are swapped, so the layout fits the
            // image as displayed.
            if (rotation == 90 || rotation == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            float bitmapRatio = width / (float) height;
            float layoutRatio = activityWidth / (float) activityHeight;

            // E.g. list 1080x1920 (0.5625) and image 4000x3000 (1.333): wider, so it fits by width
            // giving height 3000 * 1080 / 4000 = 810. An image 1000x2000 (0.5) fits by height
            // giving width 960.
            if (bitmapRatio > layoutRatio) {
                // fit by width
                activityHeight = (int) (height * (activityWidth / (float) width));
            } else {
                // fit by height
                activityWidth = (int) (width * (activityHeight / (float) height));
            }

            // Shrinks wider-than-list images by up to 20%: in the example, 1 - min(0.2, 0.77) =
            // 0.8 gives 864x648; images narrower than the list keep scale 1.
            float scale = 1.0f - Math.min(0.2f, Math.max(0.0f, bitmapRatio - layoutRatio));
            int scaledWidth = (int) (activityWidth * scale);
            return ItemLayout.obtain(scaledWidth, (int) (activityHeight * scale), computeEdgeMargin(scaledWidth));
        }

        private boolean hasChange(List<Object> list, ImageChange change) {
            // A full rebind has an empty payload list, so every check returns false and the plain
            // bitmap path runs.
            if (list == null || list.isEmpty()) {
                return false;
            }

            for (Object o : list) {
                if (o == change) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public long getItemId(int position) {
            // Any failure looking up the image, such as a stale position, is logged and reported
            // as NO_ID.
            try {
                return images.get(position).getId();
            } catch (Exception e) {
                TagLogger.error(e);
                return RecyclerView.NO_ID;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id doubles as the view type, so onCreateViewHolder inflates it directly.
            return R.layout.collect_gallery_item;
        }

        /**
         * All binding happens in the payload overload below, which RecyclerView calls; this
         * overload is left empty.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // no-op
        }

        /**
         * Either animates the save or ignore overlay, or binds the bitmap. In that case it decides
         * whether to reload at another resolution, sizes the container and overlay, and adjusts
         * the vertical offset for the centered item.
         */
        public void bindItem(final GalleryItemViewHolder holder, final int position, List<Object> list) {
            final CollectImage item = getImageAt(position);
            final boolean showSaveOverlay = hasChange(list, ImageChange.SAVED);
            // SAVED takes precedence when both payloads are present.
            final boolean showIgnoreOverlay = !showSaveOverlay && hasChange(list, ImageChange.IGNORED);

            if (showSaveOverlay || showIgnoreOverlay) {
                // Animates the overlayProgress property to 1 for save or -1 for ignore by name,
                // through the @Keep accessors.
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder, "overlayProgress", showSaveOverlay ? 1 : -1);
                animator.setDuration(250);
                animator.setInterpolator(INTERPOLATOR);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Save uses the holder's position at the time the animation ends; ignore
                        // uses the centered position and shows a one-item plural toast.
                        if (showSaveOverlay) {
                            saveItem(holder.getBindingAdapterPosition());
                        } else {
                            // ignore image
                            ignoreCurrentItem();
                            Toast toast = Toast.makeText(appContext,
                                    formatter.format(
                                            R.string.collect_image_ignored, "N", String.valueOf(1)),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }

                        long removeDuration = 0;
                        if (recyclerView != null) {
                            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                            removeDuration = itemAnimator.getRemoveDuration();
                        }

                        // unblock interactions after the disappear animation ends and a moment has passed
                        setInteractionsBlocked(false, 180 + removeDuration, true);
                    }
                });

                animator.start();
            } else {
                final Bitmap bitmap = bitmapCache.getCachedBitmapFor(item);
                // Resets alpha and outline because holders are reused after other binds.
                holder.transitionView.setAlpha(1.0f);
                holder.transitionView.setOutlineEnabled(true);
                int rotation = item.getRotation();
                // When a bitmap is already shown: resolution or mode changes cross-fade, a
                // rotation change animates the rotation, and anything else just sets the bitmap.
                if (holder.transitionView.getFirstBitmap() != null) {
                    if (hasChange(list, ImageChange.RESOLUTION_CHANGED) || hasChange(list, ImageChange.MODE_CHANGED)) {
                        // changed resolution or switched mode, cross-fade to the new bitmap
                        if (hasChange(list, ImageChange.MODE_CHANGED)) {
                            // scale animation
                            holder.transitionView.setForceAnimationOnSizeChanged(true);
                        }

                        holder.transitionView.animateTo(bitmap, recyclerView.getItemAnimator().getChangeDuration(), false);
                        holder.transitionView.rotate(rotation, false);
                    } else if (hasChange(list, ImageChange.IMAGE_ROTATED)) {
                        // rotation changed, animate the rotation
                        holder.transitionView.setForceAnimationOnSizeChanged(true);
                        holder.transitionView.rotate(rotation, true);
                    } else {
                        // keep the same resolution as it is, just render the same thing
                        holder.transitionView.setFirstBitmap(bitmap);
                        holder.transitionView.rotate(rotation, false);
                    }
                } else {
                    // just set the bitmap
                    holder.transitionView.setFirstBitmap(bitmap);
                    holder.transitionView.rotate(rotation, false);
                }
                holder.resetOverlay();

                BitmapSize bitmapSize;
                // With neither a bitmap nor a cached size, the target is half the screen size,
                // e.g. 540x960 on a 1080x1920 screen.
                if (bitmap == null && bitmapCache.getCachedBitmapSizeFor(item) == null) {
                    SizeSupport maxSize = ScreenUtil.getScreenSize(appContext, false);

                    // image size not determined yet
                    bitmapSize = new BitmapSize(maxSize.getWidth() / 2, maxSize.getHeight() / 2);
                } else {
                    bitmapSize = activity.getImageSize(item);
                }

                // mutually exclusive
                boolean bitmapIsOversized = false;
                boolean bitmapCanBeUpscaled = false;
                if (bitmap != null) {
                    // Oversized means more than twice the target in both dimensions: with target
                    // 540x960, 1200x2000 qualifies, but 1000x2000 does not because 1000 is not
                    // over 1080.
                    if (bitmap.getWidth() >= bitmapSize.getWidth() && bitmap.getHeight() >= bitmapSize.getHeight()) {
                        // the bitmap is more than twice as big as needed
                        bitmapIsOversized = bitmap.getWidth() > bitmapSize.getWidth() * 2 &&
                                bitmap.getHeight() > bitmapSize.getHeight() * 2;
                    } else {
                        // grab image from cache
                        ImageWrapper wrapper = bitmapCache.getImageWrapperFor(item);

                        // we can upscale if the decoded image size is bigger than the image
                        // we are currently trying to render
                        bitmapCanBeUpscaled = wrapper.getWidth() > bitmap.getWidth() &&
                                wrapper.getHeight() > bitmap.getHeight();

                        // When the GPU limit is known, the doubled bitmap must stay under it in
                        // both dimensions.
                        if (bitmapCanBeUpscaled && GpuSizeView.isSizeKnown()) {
                            BitmapSize maxSize = GpuSizeView.getMaxSize();

                            // target bitmap should only upscale if it does not exceed
                            // the maximum bitmap size
                            bitmapCanBeUpscaled = bitmap.getWidth() * 2 < maxSize.getWidth() &&
                                    bitmap.getHeight() * 2 < maxSize.getHeight();
                        }
                    }
                }

                if (bitmapIsOversized) {
                    // Evicting the oversized bitmap makes the following load decode it again at
                    // the target size.
                    bitmapCache.removeBitmapFor(item);
                }

                ImageChange nextChange = null;

                // The payload chosen here tells the rebind after loading what to do:
                // RESOLUTION_CHANGED cross-fades, BITMAP_LOADED sets the bitmap and triggers the
                // delayed offset update.
                if (bitmapIsOversized || bitmapCanBeUpscaled) {
                    nextChange = ImageChange.RESOLUTION_CHANGED;
                } else if (bitmap == null) {
                    // set bitmap
                    nextChange = ImageChange.BITMAP_LOADED;
                }

                if (nextChange != null) {
                    // start bitmap load
                    final ImageChange pendingChange = nextChange;
                    disposables.add(bitmapCache.loadBitmapAsync(
                            item,
                            bitmapSize.getWidth(),
                            bitmapSize.getHeight()
                    ).subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap drawable) {
                            try {
                                // Rebinds the holder's current position when the load finishes;
                                // failures are caught and logged.
                                notifyItemChanged(holder.getBindingAdapterPosition(), pendingChange);
                            } catch (Exception e) {
                                // the view may already be gone
                                TagLogger.warn(e);
                            }
                        }
                    }));
                }

                // Uses the bitmap's size if there is one, otherwise the target size, so the
                // container gets a size before the bitmap arrives.
                ItemLayout itemLayout = computeLayoutWithSize(item, bitmap, bitmapSize);
                int activityWidth = recyclerView.getWidth();
                int activityHeight = recyclerView.getHeight();
                ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();

                // The first and last items get margins that center them, e.g. (1080 - 864) / 2 =
                // 108. Other edges use the computed spacing, so the gap between two items is the
                // sum of both margins.
                if (position == 0) {
                    containerLayoutParams.leftMargin = (activityWidth - itemLayout.itemWidth) / 2; // center first item
                } else {
                    containerLayoutParams.leftMargin = itemLayout.itemSpacing;
                }
                if (position == getItemCount() - 1) {
                    containerLayoutParams.rightMargin = (activityWidth - itemLayout.itemWidth) / 2; // center last item
                } else {
                    containerLayoutParams.rightMargin = itemLayout.itemSpacing;
                }

                containerLayoutParams.width = itemLayout.itemWidth;
                containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.container.setLayoutParams(containerLayoutParams);

                // fit the overlay to the scaled bitmap and center it vertically
                ViewGroup.MarginLayoutParams overlayLayoutParams = (ViewGroup.MarginLayoutParams) holder.overlayView.getLayoutParams();
                // Insets the overlay by the transition view's bitmap scale, e.g. item 864 wide at
                // scale 0.9 gives a left margin of 43 and a width of 778.
                overlayLayoutParams.leftMargin = (int) (itemLayout.itemWidth * (1 - holder.transitionView.getBitmapScale()) / 2);
                overlayLayoutParams.topMargin = (int) (itemLayout.itemHeight * (1 - holder.transitionView.getBitmapScale()) / 2);
                overlayLayoutParams.width = itemLayout.itemWidth - overlayLayoutParams.leftMargin * 2;
                overlayLayoutParams.height = itemLayout.itemHeight - overlayLayoutParams.topMargin * 2;
                // Adds half the list's spare height to the top margin, because the container fills
                // the full height and the overlay has to line up with the vertically centered
                // image.
                overlayLayoutParams.topMargin += (activityHeight - itemLayout.itemHeight) / 2;
                holder.overlayView.setLayoutParams(overlayLayoutParams);

                // in some edge cases we need to move the image up or down
                int currentPosition = getPosition();
                if (currentPosition == position) {
                    if (hasChange(list, ImageChange.BITMAP_LOADED) || hasChange(list, ImageChange.IMAGE_ROTATED)) {
                        offsetHelper.updateWithDelay(currentPosition, 0, true, true);
                    } else if (hasChange(list, ImageChange.MODE_CHANGED)) {
                        offsetHelper.update(currentPosition, 0, true);
                    }
                }

                // Returned to the pool only after the margins and overlay size have been read from
                // it.
                itemLayout.recycle();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);

            if (viewType == R.layout.collect_gallery_item) {
                return new GalleryItemViewHolder(view);
            }

            // should never happen
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, @NonNull List<Object> list) {
            if (holder instanceof GalleryItemViewHolder) {
                bindItem((GalleryItemViewHolder) holder, position, list);
            }
        }
    }

    /**
     * Recalculates the vertical offset of the current item and passes it on to the activity
     */
    private class ScrollOffsetHelper {

        private int centerOffset;
        private final Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads centerOffset when it runs, so a delayed post applies the latest value.
                scrollRecyclerTo(centerOffset, true);
            }
        };

        private ScrollOffsetHelper() {

        }

        private void update(int currentPosition, int scrollY, boolean lazy) {
            updateWithDelay(currentPosition, scrollY, lazy, false);
        }

        /**
         * Tries to offset the recycler view at the current position. This will be called whenever
         * the recycler view is updated, enabling us to even up the positioning between images and
         * their respective overlays.
         *
         * @param currentPosition The position to perform the check on, this position should only be
         *                        one with an image
         * @param scrollY         The current scroll offset to apply
         * @param lazy            Passed on to the activity's page animation
         * @param forceOffset     When true, the offset change is applied after a short delay
         */
        private void updateWithDelay(int currentPosition, int scrollY, boolean lazy, boolean forceOffset) {
            // Guard needed because getImageAt would throw on an empty list.
            if (hasNoImages()) {
                return;
            }

            int height;

            CollectImage currentItem = getImageAt(currentPosition);
            ItemLayout currentItemLayout = adapter.computeLayout(currentItem, bitmapCache.getCachedBitmapFor(currentItem));
            height = currentItemLayout.itemHeight;

            // if we scroll far enough to the right or the left,
            // we need to put into account the upcoming item's height too
            // so the current view doesn't look weird during transition
            int scrollSnapX = (recyclerView.getWidth() - currentItemLayout.itemWidth) / 4;
            currentItemLayout.recycle();
            if (Math.abs(scrollY) > scrollSnapX) {
                CollectImage item = scrollY < 0 ? getImageAt(currentPosition + 1) : getImageAt(currentPosition - 1);
                ItemLayout nextItemLayout = adapter.computeLayout(item, bitmapCache.getCachedBitmapFor(item));
                height = Math.max(height, nextItemLayout.itemHeight);
                nextItemLayout.recycle();
            }

            // Top offset that centers the chosen height, e.g. (1920 - 648) / 2 = 636.
            int centerOffset = (recyclerView.getHeight() - height) / 2;
            if (this.centerOffset != centerOffset) {
                this.centerOffset = centerOffset;
                // A pending delayed offset is cancelled, so the newest value replaces it.
                // forceOffset waits 250 ms before applying.
                handler.removeCallbacks(scrollRunnable);
                if (forceOffset) {
                    handler.postDelayed(scrollRunnable, 250);
                } else {
                    scrollRecyclerTo(centerOffset, lazy);
                }
            }
        }

        private void scrollRecyclerTo(int centerOffset, boolean lazy) {
            // The delayed task may fire after onDestroyView, when recyclerView is already null.
            if (recyclerView != null) {
                activity.animateToPage(centerOffset, lazy);
            }
        }
    }

    /**
     * Simple diff callback for image lists
     */
    private static final class ImageDiffCallback extends DiffUtil.Callback {

        private final List<CollectImage> oldList;
        private final List<CollectImage> newList;

        private ImageDiffCallback(List<CollectImage> oldList, List<CollectImage> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Whatever CollectImage.equals compares decides identity here, and therefore which
            // rows DiffUtil treats as moved or replaced.
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            CollectImage oldItem = oldList.get(oldItemPosition);
            CollectImage newItem = newList.get(newItemPosition);

            // verify image and mode to ensure no stale items are used
            return oldItem.equals(newItem) &&
                    oldItem.getMode() == newItem.getMode();
        }
    }
}

/*
 * Draws a dimming overlay with holes cut around one or more anchor views, and passes taps inside
 * those holes on to the anchors beneath. Each SpotlightTarget finds its anchor by id. If the
 * anchor is not laid out yet, it waits through a global layout listener and a retrying timer. Once
 * found, it sizes its drawable over the anchor's screen bounds and asks the owning SpotlightDialog
 * to show. onDraw paints the target drawables, fills the canvas with an SRC_OUT paint so the
 * overlay colour survives only outside them, then adds a radial shadow per target. The touch
 * listener stores the last touch point, which performClick tests against each target's bounds.
 * startAnimation and stopAnimation run a Handler-driven blink of the target drawables.
 */
package com.evernote.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging2.TagLogger;

public class SpotlightView extends View {
    protected static final TagLogger LOGGER = TagLogger.forClass(SpotlightView.class);

    /**
     * Created in init on the constructing thread; blinkRunnable is posted here, so blink toggles
     * and their invalidate calls run on that thread's looper.
     */
    protected Handler handler;
    // Target storage
    protected List<SpotlightTarget> targets;

    // Drawing is done with a Paint
    protected Paint paint;

    protected boolean drawOutline = true;

    protected boolean enabled = true;

    // Recording touch coordinates
    protected int touchX, touchY;

    /**
     * Owning dialog, set through setSpotlightDialog; refreshTargets calls showSpotlight on it, and
     * targets reach its fragment and listener through this field.
     */
    protected SpotlightDialog dialog;

    /**
     * When true, a click that hits no touchable target still goes to View.performClick instead of
     * returning false.
     */
    protected boolean clickAnywhereToDismiss = false;

    /**
     * While false, onDraw skips the target drawables, so the SRC_OUT fill also covers the target
     * areas and the holes disappear for that frame.
     */
    protected boolean blinkOn = true;

    // toggles blinkOn every BLINK_INTERVAL_MS until ANIMATION_TIMEOUT_MS has passed
    protected Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run flips the flag and redraws.
            blinkOn = !blinkOn;
            invalidate();

            // Reposts itself only while animating and within ANIMATION_TIMEOUT_MS of the start;
            // with 750 ms steps inside 30000 ms that is about 40 toggles.
            if (animating) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - animationStartTime < ANIMATION_TIMEOUT_MS) {
                    handler.postDelayed(this, BLINK_INTERVAL_MS);
                    return;
                }
            }

            // leave blinkOn set once the animation stops
            blinkOn = true;
        }
    };

    /**
     * SHOW_TIMEOUT_MS bounds how long AnchorTimerTask keeps retrying after a target's setup before
     * it dismisses the dialog; RETRY_DELAY_MS is the gap between those retries.
     */
    protected static long SHOW_TIMEOUT_MS = 10000;
    protected static long RETRY_DELAY_MS = 300;
    protected static long BLINK_INTERVAL_MS = 750;
    protected static long ANIMATION_TIMEOUT_MS = 30000;
    protected boolean animating;
    protected long animationStartTime;

    /**
     * Takes the top of the window's visible display frame; when that is 0 it falls back to screen
     * height minus the frame bottom, e.g. a 1920-px screen with frame bottom 1848 gives 72.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);

        int statusBarHeight = rectangle.top;
        if (statusBarHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;

            statusBarHeight = screenHeight - rectangle.bottom;
        }

        return statusBarHeight;
    }

    /**
     * True when the visible frame starts below the screen top; getBounds then shifts target
     * rectangles up by getStatusBarHeight.
     */
    public static boolean hasStatusBarInset(Activity activity) {
        Rect rectangle = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);

        return rectangle.top != 0;
    }

    /**
     * The spotlight will only respond to touches within targets.
     */
    public void addTarget(SpotlightTarget targetView) {
        // Attached before refreshTargets so the target's updateBounds can invalidate and relayout
        // this view.
        targetView.attach(this);
        targets.add(targetView);
        refreshTargets();
        requestLayout();
    }

    /**
     * The gradient radius is half the diagonal of the target bounds so it reaches the corners,
     * e.g. 60x80 bounds give radius 50; empty bounds (radius 0) draw nothing.
     */
    protected void drawShadow(Drawable targetDrawable, Canvas canvas) {
        Rect bounds = targetDrawable.getBounds();

        Resources r = getContext().getResources();
        GradientDrawable shadowGradient = (GradientDrawable) r.getDrawable(R.drawable.tutorial_highlighted_background);
        int w = bounds.width();
        int h = bounds.height();
        int radius = (int) ((float) Math.sqrt(w * w + h * h) / 2f);
        shadowGradient.setBounds(bounds);
        if (radius > 0) {
            shadowGradient.setGradientRadius(radius);
            shadowGradient.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void init() {
        handler = new Handler();
        targets = new ArrayList<SpotlightTarget>();

        paint = new Paint();
        // SRC_OUT keeps the paint colour only where the canvas is still transparent, so wherever a
        // target drawable was painted first the result is a transparent hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setColor(getContext().getResources().getColor(R.color.all_transparent_grey));

        // Stores the touch point in view coordinates and returns false so the event still reaches
        // the view's own touch handling, which leads to performClick.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                return false;
            }
        });
    }

    /**
     * The anchor view could potentially be moved at runtime, so look it up again for every target.
     */
    public void refindAnchors() {
        for (SpotlightTarget targetView : targets) {
            targetView.refindAnchorView();
        }
    }

    /**
     * Recalculate all the target bounds;
     */
    public void refreshTargets() {
        // Stays true only if every target reports found; with no targets at all it stays true and
        // showSpotlight is called.
        boolean dialogReady = true;

        for (SpotlightTarget targetView : targets) {
            // updateBounds actually updates the bounds on the Drawable
            targetView.updateBounds();
            invalidate();

            if (!targetView.isFound()) {
                dialogReady = false;
            }
        }

        if (dialogReady) {
            dialog.showSpotlight();
        }

        // force it to be called from the UI Thread
        postInvalidate();
    }

    /**
     * This will activate the SpotlightView to do a spotlight animation.
     */
    void startAnimation() {
        LOGGER.debug("startAnimation");
        // Removing before posting keeps a single blink chain when called twice, and resetting the
        // start time restarts the timeout window.
        animating = true;
        animationStartTime = System.currentTimeMillis();
        handler.removeCallbacks(blinkRunnable);
        handler.post(blinkRunnable);
    }

    /**
     * Stop animating for this SpotlightView
     */
    void stopAnimation() {
        LOGGER.debug("stopAnimation");
        animating = false;
        handler.removeCallbacks(blinkRunnable);
        // Forced back on so the holes stay visible after the blink stops.
        blinkOn = true;
        postInvalidate();
    }

    /**
     * Hides the highlight; the dialog it belongs to stays open.
     */
    public void hideSpotlight() {
        stopAnimation();
        setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink so no pending runnable keeps reposting after the view leaves the window.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Target drawables must be painted before the fill, because SRC_OUT only cuts holes where
        // something is already drawn.
        for (SpotlightTarget target : targets) {
            if (target.drawable != null && blinkOn) {
                target.drawable.draw(canvas);
            }
        }

        canvas.drawPaint(paint);

        // Shadows are drawn after the fill so the gradient lies over the cut-out areas instead of
        // being erased by them.
        for (SpotlightTarget target : targets) {
            if (target.drawable != null) {
                drawShadow(target.drawable, canvas);
            }
        }
    }

    @Override
    public boolean performClick() {
        // The first touchable target whose bounds contain the last touch point wins: the dialog
        // listener gets onClick with index 0, the click is replayed on the anchor, and the event
        // is tracked.
        for (SpotlightTarget t : targets) {
            if (t.isTouchable()) {
                Rect target = t.getBounds();
                if (target != null) {
                    if (target.contains(touchX, touchY)) {
                        if (dialog != null && dialog.listener != null) {
                            dialog.listener.onClick(dialog, 0);
                        }

                        // Plain anchor: a synthetic down then up at the view's own centre, e.g. a
                        // 200x100 view gets both at (100, 50).
                        if (t.adapterView == null) {
                            View v = t.getView();
                            final int centerX = v.getWidth() / 2;
                            final int centerY = v.getHeight() / 2;
                            final long downTime = SystemClock.uptimeMillis();
                            final long upTime = SystemClock.uptimeMillis();
                            v.dispatchTouchEvent(MotionEvent.obtain(downTime, upTime, MotionEvent.ACTION_DOWN, centerX, centerY, 0));
                            v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centerX, centerY, 0));
                        } else {
                            // Inside an adapter view, the item click goes through the adapter with
                            // the view's position and the adapter's item id for that position.
                            View v = t.getView();
                            AdapterView a = t.adapterView;
                            int position = a.getPositionForView(v);
                            a.performItemClick(v, position, a.getItemIdAtPosition(position));
                        }
                        Tracker.trackEvent("internal_android_click", "SpotlightDialog", "Spotlight", 0L);
                        return super.performClick();
                    }
                }
            }
        }

        // Missed every target: handled as a click only in dismiss-anywhere mode; returning false
        // reports it as unhandled.
        if (clickAnywhereToDismiss) {
            return super.performClick();
        }

        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
    }

    public void setClickAnyWhereToDismiss(boolean clickAnyWhereToDismiss) {
        this.clickAnywhereToDismiss = clickAnyWhereToDismiss;
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }

    /**
     * Resetting each target restores zero offsets and circular shape and reruns its anchor lookup,
     * now that the dialog's fragment can be reached.
     */
    public void setSpotlightDialog(SpotlightDialog spotlightDialog) {
        dialog = spotlightDialog;

        for (SpotlightTarget targetView : targets) {
            targetView.reset();
        }

        postInvalidate();
    }

    /**
     * All three constructors end in init, which creates the handler, target list, paint and touch
     * listener.
     */
    public SpotlightView(Context context) {
        super(context);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * One highlighted anchor: it keeps the activity, anchor id and view, the drawable sized over
     * it, and the state of the wait for the anchor to be laid out. found turns true in
     * onAnchorFound and is what refreshTargets checks.
     */
    public static class SpotlightTarget {
        protected Activity activity;
        protected View anchorView;
        protected Drawable drawable;
        protected boolean touchable = true;
        protected boolean found;
        protected AdapterView adapterView;
        /**
         * Non-null while a layout wait is registered; attachLayoutListener uses it to avoid
         * registering twice.
         */
        protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        protected SpotlightView spotlight;

        // size drawable to be a circle
        protected boolean circular = true;
        /**
         * Extra pixels added outward on each side when updateBounds sizes the drawable.
         */
        protected int offsetLeft = 0;
        protected int offsetTop = 0;
        protected int offsetRight = 0;
        protected int offsetBottom = 0;
        protected int anchorId;
        protected Timer timer;
        protected long startTime;

        public SpotlightTarget(Activity activity, int anchorId) {
            // Uses an oval drawable with no anchor view or adapter view, so the anchor is found by
            // id.
            this(activity, null, new ShapeDrawable(new OvalShape()), null, anchorId);
        }

        public SpotlightTarget(Activity activity, View anchorView, Drawable drawable, AdapterView adapterView, int anchorId) {
            setup(activity, anchorView, drawable, adapterView, anchorId);
        }

        /**
         * Starts two waits at once: a global layout listener that looks up the anchor again on
         * every layout pass, and a timer task after RETRY_DELAY_MS. Whichever first sees a
         * laid-out anchor calls onAnchorFound, which cancels the timer and removes the listener.
         */
        protected void attachLayoutListener(final Window window, final int anchorId) {
            if (layoutListener != null) {
                return;
            }

            layoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            anchorView = findAnchorView(anchorId);
                            if (isLaidOut()) {
                                // Cleared before onAnchorFound so that method does not try to
                                // remove the listener a second time.
                                layoutListener = null;
                                try {
                                    ViewUtils.removeGlobalLayoutListenerFrom(window.getDecorView().getViewTreeObserver(), this);
                                } catch (Exception e) {
                                    // Ignore.
                                }

                                onAnchorFound();
                            }
                        }
                    };

            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            timer = new Timer();
            AnchorTimerTask timerTask = new AnchorTimerTask();
            timer.schedule(timerTask, RETRY_DELAY_MS);
        }

        /**
         * A current anchor that is laid out is kept. Otherwise the search order is: the activity
         * (only for EvernoteFragmentActivity), the fragment's action menu, the fragment's view,
         * and finally the activity again; null if none has the id.
         */
        protected View findAnchorView(int anchorId) {
            if (anchorView != null && isLaidOut()) {
                return anchorView;
            }

            View result = null;
            if (activity instanceof EvernoteFragmentActivity) {
                result = activity.findViewById(anchorId);
                if (result != null) {
                    return result;
                }
            }

            if (spotlight != null) {
                if (spotlight.dialog.fragment instanceof EvernoteFragment) {
                    result = ((EvernoteFragment) spotlight.dialog.fragment).findActionMenuViewByMenuId(anchorId);
                    if (result != null) {
                        return result;
                    }

                    // A failure here, such as the fragment having no view, is logged and the
                    // search falls through to the activity.
                    try {
                        result = spotlight.dialog.fragment.getView().findViewById(anchorId);
                    } catch (Exception e) {
                        LOGGER.error("Exception while finding view in fragment", e);
                    }
                }
            }

            if (result != null) {
                return result;
            }

            return activity.findViewById(anchorId);
        }

        /**
         * Stops both waiting paths, then asks the dialog to show and refresh before marking this
         * target found.
         */
        protected void onAnchorFound() {
            LOGGER.info("foundAnchorViewOnScreen");

            if (timer != null) {
                timer.cancel();
            }

            if (layoutListener != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    ViewUtils.removeGlobalLayoutListenerFrom(window.getDecorView().getViewTreeObserver(), layoutListener);
                    layoutListener = null;
                }
            }

            if (spotlight != null && spotlight.dialog != null) {
                spotlight.dialog.showSpotlight();
                spotlight.dialog.refresh2();
            }

            found = true;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public View getView() {
            return anchorView;
        }

        /**
         * Returns the anchor's screen rectangle, moved up by the status bar height when the window
         * has a top inset; e.g. an anchor at (100, 300) sized 50x40 with a 72-px bar gives (100,
         * 228, 150, 268). Returns null without an activity or anchor.
         */
        public Rect getBounds() {
            if (activity == null) {
                LOGGER.debug("Activity not set.");
                return null;
            }

            if (anchorView == null) {
                LOGGER.error("SpotlightView.mView is null");
                return null;
            }

            int[] coords = new int[2];
            anchorView.getLocationOnScreen(coords);

            Rect viewBounds;
            if (SpotlightView.hasStatusBarInset(activity)) {
                int statusHeight = SpotlightView.getStatusBarHeight(activity);
                viewBounds = new Rect(coords[0], coords[1] - statusHeight, coords[0] + anchorView.getWidth(), coords[1] + anchorView.getHeight() - statusHeight);
            } else {
                viewBounds = new Rect(coords[0], coords[1], coords[0] + anchorView.getWidth(), coords[1] + anchorView.getHeight());
            }

            return viewBounds;
        }

        /**
         * startTime opens the SHOW_TIMEOUT_MS window, and reset immediately starts the anchor
         * lookup.
         */
        protected void setup(Activity activity, View anchorView, Drawable drawable, AdapterView adapterView, int anchorId) {
            this.activity = activity;
            this.anchorView = anchorView;
            this.anchorId = anchorId;

            this.drawable = drawable;
            this.adapterView = adapterView;

            startTime = System.currentTimeMillis();
            reset();
        }

        protected void reset() {
            update(0, 0, 0, 0, true);
        }

        /**
         * Stores the offsets and shape, then reports found at once if the anchor is laid out.
         * Otherwise it looks the anchor up again and, if it is still not laid out, starts waiting.
         * Without a window nothing waits.
         */
        public void update(int offsetLeft, int offsetTop, int offsetRight, int offsetBottom, boolean circular) {
            this.offsetLeft = offsetLeft;
            this.offsetTop = offsetTop;
            this.offsetRight = offsetRight;
            this.offsetBottom = offsetBottom;
            this.circular = circular;

            if (!isLaidOut()) {
                final Window window = activity.getWindow();
                if (window != null) {
                    anchorView = findAnchorView(anchorId);
                    if (!isLaidOut()) {
                        attachLayoutListener(window, anchorId);
                    } else {
                        onAnchorFound();
                    }
                } else {
                    LOGGER.error("NO WINDOW");
                }
            } else {
                onAnchorFound();
            }
        }

        public boolean isTouchable() {
            return touchable;
        }

        protected boolean isFound() {
            return found;
        }

        /**
         * Counts as laid out only with a positive measured width and a screen location other than
         * exactly (0, 0), so an anchor sitting at the top-left corner reads as not laid out.
         */
        public boolean isLaidOut() {
            if (activity == null) {
                LOGGER.debug("Activity not set.");
                return false;
            }

            if (anchorView == null) {
                LOGGER.error("SpotlightView.mView is null");
                return false;
            }

            if (anchorView.getMeasuredWidth() <= 0) {
                return false;
            }

            int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);

            return !(loc[0] == 0 && loc[1] == 0);
        }

        /**
         * Looks the anchor up again by id; only a laid-out result updates bounds and reports
         * found, and no wait is started otherwise.
         */
        public synchronized void refindAnchorView() {
            LOGGER.debug("refindAnchorView");
            anchorView = findAnchorView(anchorId);

            if (isLaidOut()) {
                updateBounds();
                onAnchorFound();
            }
        }

        protected void updateBounds() {
            if (anchorView == null) {
                LOGGER.error("SpotlightView.mView is null");
                return;
            }

            if (drawable == null) {
                LOGGER.error("SpotlightView.mDrawable is null");
                return;
            }

            Rect viewBounds = getBounds();
            if (viewBounds == null) {
                LOGGER.error("viewBounds is null");
                return;
            }

            // Circular: a square whose side equals the anchor's diagonal, centred on it, so the
            // oval encloses the whole anchor; e.g. a 30x40 anchor gives radius 25, a 50x50 box
            // before offsets.
            if (circular) {
                int width = anchorView.getWidth();
                int height = anchorView.getHeight();
                int radius = (int) ((float) Math.sqrt(width * width + height * height) / 2);

                drawable.setBounds(viewBounds.centerX() - radius - offsetLeft,
                        viewBounds.centerY() - radius - offsetTop,
                        viewBounds.centerX() + radius + offsetRight,
                        viewBounds.centerY() + radius + offsetBottom);
            } else {
                drawable.setBounds(viewBounds.left - offsetLeft,
                        viewBounds.top - offsetTop,
                        viewBounds.right + offsetRight,
                        viewBounds.bottom + offsetBottom);
            }

            // Redraws the owning view, if attached, so the new hole position shows.
            if (spotlight != null) {
                spotlight.invalidate();
                spotlight.requestLayout();
            }
        }

        public void setTouchable(boolean touchable) {
            this.touchable = touchable;
        }

        public void attach(SpotlightView spotlightView) {
            this.spotlight = spotlightView;
        }

        /**
         * Runs on the Timer thread for the checks, then does the view lookup on the UI thread. It
         * reschedules itself every RETRY_DELAY_MS until the anchor is laid out, the activity
         * finishes, the fragment detaches, or SHOW_TIMEOUT_MS passes.
         */
        protected class AnchorTimerTask extends TimerTask {

            @Override
            public void run() {
                LOGGER.info("TimerTask run");

                // Not yet attached to a view and still inside the window: just try again later;
                // e.g. 4000 ms after start, 4000 - 10000 < 0, so it reschedules.
                if (spotlight == null && System.currentTimeMillis() - SHOW_TIMEOUT_MS < startTime) {
                    timer.schedule(new AnchorTimerTask(), RETRY_DELAY_MS);
                    return;
                }

                cancel();
                if (activity == null || activity.isFinishing()) {
                    timer.cancel();
                    return;
                }

                if (spotlight != null && spotlight.dialog != null && spotlight.dialog.fragment != null && spotlight.dialog.fragment.isDetached()) {
                    timer.cancel();
                    return;
                }

                // Past the window, e.g. 10300 ms after start, the timer stops and the dialog is
                // dismissed.
                if (System.currentTimeMillis() - SHOW_TIMEOUT_MS > startTime) {
                    timer.cancel();
                    if (spotlight != null && spotlight.dialog != null) {
                        spotlight.dialog.dismiss();
                    }
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.info("TimerTask UI Runnable run");

                        if (activity == null || activity.isFinishing()) {
                            timer.cancel();
                            return;
                        }

                        if (spotlight.dialog != null && spotlight.dialog.fragment != null && spotlight.dialog.fragment.isDetached()) {
                            timer.cancel();
                            return;
                        }

                        // Lookup and layout checks touch views, so they run here on the UI thread.
                        anchorView = findAnchorView(anchorId);

                        if (isLaidOut()) {
                            onAnchorFound();
                        } else {
                            timer.schedule(new AnchorTimerTask(), RETRY_DELAY_MS);
                        }
                    }
                });
            }

        }
    }

}

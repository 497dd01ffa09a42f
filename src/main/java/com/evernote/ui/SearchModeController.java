/*
 * Turns a toolbar click into a search action mode with an animated transition. onClick marks
 * search as active and starts the action mode through startActionMode2, whose callback inflates
 * the search field and attaches the TextWatcher. On a later handler pass it places snapshots of
 * the toolbar background, title and logo in an overlay on the decor view and animates them,
 * together with the content view, toward the action bar position. SearchAnimationListener reveals
 * the search field near the end and removes the overlay afterwards. exitSearchMode cancels running
 * animators, clears the field, shows the toolbar again and finishes the mode; it is reached from
 * dismissSearch, closeSearch or the destruction of the action mode.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.animation.AnimatorEndListener;
import app.animation.BezierInterpolator;
import app.animation.ViewTransitions;
import com.bun.miitmdid.R;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;
import logging2.TagLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Animates the toolbar into a search action mode when clicked; text changes in the search field go to the given
 * {@link TextWatcher}.
 */
public class SearchModeController implements View.OnClickListener {
    /**
     * onClick adds getBottomInset to the content view's starting translation and getTopInset to
     * its final one. With no provider set, both are 0.
     */
    public interface ToolbarInsets {
        int getTopInset();

        int getBottomInset();
    }

    protected static final TagLogger LOG = TagLogger.forTag(SearchModeController.class.getSimpleName());

    /**
     * Forwards each ActionMode callback to a weakly held delegate, so the action mode does not
     * keep the delegate alive. Once the delegate is collected, every method does nothing and the
     * boolean ones return false. For onCreateActionMode, false means the framework does not create
     * the mode.
     */
    public static class WeakActionModeCallback implements ActionMode.Callback {
        private WeakReference<ActionMode.Callback> callbackRef;

        public WeakActionModeCallback(ActionMode.Callback callback) {
            this.callbackRef = new WeakReference<ActionMode.Callback>(callback);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ActionMode.Callback callback = callbackRef.get();
            if (callback != null) {
                return callback.onActionItemClicked(mode, item);
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback callback = callbackRef.get();
            if (callback != null) {
                return callback.onCreateActionMode(mode, menu);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ActionMode.Callback callback = callbackRef.get();
            if (callback != null) {
                callback.onDestroyActionMode(mode);
            }
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
            ActionMode.Callback callback = callbackRef.get();
            if (callback != null) {
                return callback.onPrepareActionMode(mode, menu);
            }
            return false;
        }
    }

    /**
     * Strong reference to the callback inside the weak wrapper. Holding it here ties its lifetime
     * to this controller; the wrapper alone would let it be collected while the mode is open.
     */
    private ActionMode.Callback wrappedCallback;

    /**
     * Whether search mode is active
     */
    private boolean searching;

    /**
     * Stays 0 when the platform has no status_bar_height dimension. onClick adds it to every
     * vertical target.
     */
    private int statusBarHeight;

    private int actionBarHeight;

    /**
     * Notified of each action mode event, but its return values are ignored by the wrapped
     * callback.
     */
    protected ActionMode.Callback externalCallback;

    private EvernoteFragment fragment;

    protected Activity activity;

    protected View toolbarView;

    protected View headerView;

    protected View contentView;

    /** The search text field */
    protected EditText searchEditText;

    /** The handler is to set the search to the next layout pass */
    protected Handler handler;

    /** The overlay holding the snapshots that are animated */
    protected AbsoluteLayout overlayLayout;

    private WindowManager windowManager;

    /** Used to offset the content view */
    ToolbarInsets offsetProvider;

    protected EditTextContainerView searchContainer;

    protected TextWatcher textWatcher;

    protected CharSequence hint;

    /**
     * Set when the mode is created and cleared on destroy or exit. exitSearchMode finishes the
     * mode if this is still set.
     */
    protected ActionMode actionMode;

    /** The animators that are currently running */
    protected List<Animator> runningAnimators;

    /** The interpolator of the enter animation */
    public static final BezierInterpolator INTERPOLATOR = new BezierInterpolator(0.640f, 0.200f, 0.160f, 0.880f);

    /** This runnable is executed when the search animation starts */
    private Runnable onSearchStart;

    /** This runnable is executed at the end of the animation of the search */
    private Runnable onCollapsed;

    /** This runnable is executed when search mode is exited */
    private Runnable onDismiss;

    /** This runnable is executed after the search animation has started */
    private Runnable onOpened;

    /**
     * Builds a new callback each time a mode starts, replacing wrappedCallback. text is the
     * initial query; null keeps the search field invisible until SearchAnimationListener reveals
     * it.
     */
    private ActionMode.Callback createCallback(final String text) {
        wrappedCallback = new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (externalCallback != null) {
                    externalCallback.onActionItemClicked(mode, item);
                }
                // Returns false whatever the external callback reports.
                return false;
            }

            @SuppressLint("InflateParams")
            @Override
            public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
                if (externalCallback != null) {
                    externalCallback.onCreateActionMode(mode, menu);
                }

                actionMode = mode;

                searchContainer = (EditTextContainerView) activity.getLayoutInflater().inflate(
                        R.layout.edit_text_container_view, null, false);

                // onClick passes null, so the field stays hidden during the transition. A non-null
                // text, as from a direct startActionMode2 call, shows the field at once.
                if (text == null) {
                    searchContainer.setVisibility(View.INVISIBLE);
                }

                // Prepare the edit text
                searchContainer.prepare();

                searchEditText = searchContainer.getEditText();
                // The watcher is attached before setText, so the initial text also reaches it.
                searchEditText.addTextChangedListener(textWatcher);
                searchEditText.setHint(hint);

                searchEditText.setText(text);
                AppHelper.setKeyboardFocusFast(searchEditText, 500l);

                mode.setCustomView(searchContainer);

                // Marks search as active even when the mode was started directly rather than
                // through onClick.
                setSearching(true);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (externalCallback != null) {
                    externalCallback.onDestroyActionMode(mode);
                }
                actionMode = null;
                // searching is still true only when the mode ends by a path other than
                // exitSearchMode. exitSearchMode clears the flag before finishing the mode, so
                // closeSearch is not re-entered from here.
                if (searching) {
                    closeSearch();
                }
                mode.setCustomView(null);
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
                if (externalCallback != null) {
                    externalCallback.onPrepareActionMode(mode, menu);
                }
                // Returns false, telling the framework the menu was not changed.
                return false;
            }
        };
        // The framework receives only the weak wrapper; wrappedCallback keeps the real callback
        // reachable.
        return new WeakActionModeCallback(wrappedCallback);
    }

    /**
     * listView's position and its parent's position drive the content animation. toolbarBar's
     * parent is hidden for the whole search, and headerView's bottom edge sets where the content
     * starts moving from.
     */
    public SearchModeController(Activity activity, EvernoteFragment fragment, CharSequence hint,
            TextWatcher listener, View headerView, View toolbarBar, View listView) {
        this.activity = activity;
        this.fragment = fragment;
        this.hint = hint;
        this.textWatcher = listener;
        this.handler = new Handler();
        // get the height of the system bar for a more precise animation
        Resources resources = this.activity.getResources();
        // getIdentifier returns 0 when the dimension does not exist, which leaves statusBarHeight
        // at 0.
        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            this.statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        }
        this.actionBarHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        this.windowManager = SystemServices.getWindowManager(this.activity);
        this.headerView = headerView;
        this.toolbarView = toolbarBar;
        this.contentView = listView;
    }

    /**
     * Tears search mode down. softKeyboard chooses whether the keyboard is hidden: closeSearch
     * requests it and dismissSearch does not.
     */
    private void exitSearchMode(boolean softKeyboard) {
        // The flag is cleared first for two reasons. The update listener then no longer reveals
        // the search field, and the onDestroyActionMode fired by actionMode.finish below does not
        // call closeSearch again.
        setSearching(false);
        if (runningAnimators != null) {
            for (Animator runningAnimator : runningAnimators) {
                // Cancelling a running animator also fires its end listener, so
                // SearchAnimationListener still clears runningAnimators, schedules the overlay
                // removal and runs onCollapsed.
                runningAnimator.cancel();
            }
            runningAnimators = null;
        }
        if (searchEditText != null) {
            if (softKeyboard) {
                KeyboardUtils.hideKeyboardWithToken2(activity, searchEditText.getWindowToken(), 2);
            }
            // Null text clears the field, so the watcher receives an empty query.
            searchEditText.setText(null);
        }
        View searchParentLayout = (View) toolbarView.getParent();
        // Undoes the GONE set on the toolbar's parent in onClick.
        searchParentLayout.setVisibility(View.VISIBLE);

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        if (onDismiss != null) {
            onDismiss.run();
        }

        fragment.refreshToolbar();
    }

    /**
     * Dismiss a search and restore state
     *
     * @return If it was able to dismiss the search
     */
    public boolean dismissSearch() {
        // When no search is active, nothing is changed and false is returned. Otherwise the flag
        // is cleared here and again in exitSearchMode, and the keyboard is left as it is.
        if (searching) {
            searching = false;
            exitSearchMode(false);
            return true;
        }
        return false;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * The wrapped callback reads this field on every event, so a replacement also applies to a
     * mode that is already open.
     */
    public void setActionModeCallback(ActionMode.Callback callback) {
        externalCallback = callback;
    }

    public void setOnCollapsed(Runnable runnable) {
        this.onCollapsed = runnable;
    }

    public void setOnDismiss(Runnable runnable) {
        this.onDismiss = runnable;
    }

    /**
     * Marks search mode as active or inactive.
     *
     * @param enabled Whether the search should be marked
     */
    public void setSearching(boolean enabled) {
        searching = enabled;
    }

    @Override
    public void onClick(View view) {
        // A second click while searching, including during the opening animation, is logged and
        // ignored.
        if (searching) {
            // resetting of the search is in flight
            LOG.info("Already in search mode");
            return;
        }
        // Set before the action mode starts, so the guard above takes effect immediately.
        searching = true;
        final int[] locationOld = new int[2], locationNew = new int[2];
        startActionMode2(null);
        // we need to let the items in the layout pass
        // so post it to the job queue of the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing by the time this runs, no animation is built and
                // searching stays true.
                if (activity.isFinishing()) {
                    return;
                }
                // An overlay left from a previous run is reused. SearchAnimationListener clears
                // this field at the end of its animation, so the next click builds a new overlay.
                if (overlayLayout == null) {
                    View rootView = activity.getWindow().getDecorView();
                    if (rootView == null) {
                        LOG.warn("couldn't find decor view, so just starting the search mode");
                        return;
                    }
                    // The overlay is added to the decor view at full size (-1 is MATCH_PARENT), so
                    // the absolute positions below match screen coordinates.
                    overlayLayout = new AbsoluteLayout(activity);
                    ((ViewGroup) rootView).addView(overlayLayout, -1, -1);
                }

                // A blank view carrying the toolbar's background is placed exactly over the
                // toolbar and grows to the action bar's full width.
                View return_view = new View(activity);
                ViewUtils.setBackgroundSafely(return_view, toolbarView.getBackground());
                toolbarView.getLocationOnScreen(locationOld);
                int[] oldDimen = { toolbarView.getWidth(), toolbarView.getHeight() };
                int[] newDimen = { windowManager.getDefaultDisplay().getWidth(), actionBarHeight };
                // With the default center pivot, scaling a view from width w to W adds (W-w)/2 on
                // each side, and the scale expressions reduce to new size over old size. Example:
                // a 1000x100 toolbar at (40,200), a 1080-wide display, a 112 action bar and a 24
                // status bar give locationNew (40,30), scale 1.08 by 1.12 and translations 0 and
                // -170. The background therefore ends at x=0, y=24.
                locationNew[0] = (newDimen[0] - oldDimen[0]) / 2;
                locationNew[1] = (newDimen[1] - oldDimen[1]) / 2 + statusBarHeight;
                overlayLayout.addView(return_view, new AbsoluteLayout.LayoutParams(toolbarView.getWidth(), toolbarView
                        .getHeight(), locationOld[0], locationOld[1]));

                // An animator for the background
                final ObjectAnimator outAnimator = ObjectAnimator.ofPropertyValuesHolder(return_view, PropertyValuesHolder
                        .ofFloat(View.TRANSLATION_X, 0, locationNew[0] - locationOld[0]), PropertyValuesHolder.ofFloat(
                        View.TRANSLATION_Y, 0, locationNew[1] - locationOld[1]), PropertyValuesHolder.ofFloat(
                        View.SCALE_X, 1, ((float) oldDimen[0] + newDimen[0] - oldDimen[0]) / oldDimen[0]),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, ((float) oldDimen[1] + newDimen[1] - oldDimen[1])
                                / oldDimen[1]));

                // snapshot the app logo so that it can be moved and faded out
                final ImageView appLogo = ViewTransitions.snapshot(toolbarView.findViewById(R.id.app_logo_icon));
                // The size is read from the live logo before it is hidden.
                int appLogoWidth = toolbarView.findViewById(R.id.app_logo_icon).getWidth();
                int appLogoHeight = toolbarView.findViewById(R.id.app_logo_icon).getHeight();
                // The real logo is hidden so only the fading snapshot shows. It is made visible
                // again before the toolbar's parent is hidden, which leaves the toolbar unchanged
                // for when exitSearchMode shows it.
                toolbarView.findViewById(R.id.app_logo_icon).setVisibility(View.INVISIBLE);

                int[] searchLocation = new int[2], appLogoOffsetLocation = new int[2];
                // The title's horizontal target is the search field's left edge, so the title text
                // slides to where the query appears.
                searchEditText.getLocationOnScreen(searchLocation);
                // offset to a new location
                locationNew[0] = searchLocation[0];
                // The vertical target matches the background's, so the title rises with it.
                locationNew[1] = (newDimen[1] - oldDimen[1]) / 2 + statusBarHeight;
                // lookup the animation from old to new
                TextView titleTextView = toolbarView.findViewById(R.id.action_bar_title);
                int[] titleTextViewLocation = new int[2];
                titleTextView.getLocationOnScreen(titleTextViewLocation);
                final ImageView titleTextSnapshot = ViewTransitions.snapshot(titleTextView);
                // The title snapshot is laid out at the toolbar's top with the toolbar's full
                // height, so it shares the background's vertical start.
                overlayLayout.addView(titleTextSnapshot, new AbsoluteLayout.LayoutParams(titleTextView.getWidth(),
                        toolbarView.getHeight(), titleTextViewLocation[0], locationOld[1]));
                ObjectAnimator titleTextAnimator = ObjectAnimator.ofPropertyValuesHolder(titleTextSnapshot,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, locationNew[0] - titleTextViewLocation[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, locationNew[1] - locationOld[1]));

                // find out where the app logo is, and animate it
                int[] appLogoNewLocation = new int[2];
                toolbarView.findViewById(R.id.app_logo_icon).getLocationOnScreen(appLogoOffsetLocation);
                // The logo's targets use the same half-size and status bar shift as the
                // background, measured from the logo's own offset. Its translations therefore
                // equal the background's, and it travels with the background while fading out.
                appLogoNewLocation[0] = (newDimen[0] - oldDimen[0]) / 2 + appLogoOffsetLocation[0] - locationOld[0];
                appLogoNewLocation[1] = (newDimen[1] - oldDimen[1]) / 2 + appLogoOffsetLocation[1] - locationOld[1]
                        + statusBarHeight;
                overlayLayout.addView(appLogo, new AbsoluteLayout.LayoutParams(appLogoWidth, appLogoHeight,
                        appLogoOffsetLocation[0], appLogoOffsetLocation[1]));
                ObjectAnimator appLogoAnimator = ObjectAnimator.ofPropertyValuesHolder(appLogo, PropertyValuesHolder
                        .ofFloat(View.TRANSLATION_X, 0, appLogoNewLocation[0] - appLogoOffsetLocation[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, appLogoNewLocation[1]
                                - appLogoOffsetLocation[1]), PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f));
                titleTextSnapshot.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // Compute where the content view moves from and to
                int[] notebookHeaderLocation = new int[2];
                int[] contentParentLocation = new int[2];
                int[] contentViewLocation = new int[2];
                headerView.getLocationOnScreen(notebookHeaderLocation);
                contentView.getLocationOnScreen(contentViewLocation);

                View contentViewParent = (View) contentView.getParent();
                contentViewParent.getLocationOnScreen(contentParentLocation);

                toolbarView.findViewById(R.id.app_logo_icon).setVisibility(View.VISIBLE);
                // animate the translations
                final int start = notebookHeaderLocation[1] - contentViewLocation[1] + headerView.getHeight();
                // hide the toolbar and compute the right offset for the content view
                View searchParentLayout = (View) toolbarView.getParent();
                // The toolbar's parent stays hidden for the whole search; exitSearchMode makes it
                // visible again.
                searchParentLayout.setVisibility(View.GONE);

                // With no provider both insets are 0. The bottom inset feeds the starting
                // translation and the top inset the final one.
                int topOffset = offsetProvider == null ? 0 : offsetProvider.getBottomInset();
                int bottomOffset = offsetProvider == null ? 0 : offsetProvider.getTopInset();

                // start is the header's bottom measured from the content view's top. Example: a
                // header at y=250 that is 100 high and content at y=250 give start 100. With the
                // parent at y=80, a 112 action bar and no insets, the content slides from
                // translation 100 to 32.
                int end = topOffset + start;
                final int finalEnd = actionBarHeight - contentParentLocation[1] + bottomOffset;

                // Applied at once, so the content starts from end rather than from its laid-out
                // position.
                contentView.setTranslationY(end);
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                final ObjectAnimator contentViewAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, end, finalEnd);
                contentViewAnimator.addListener(new AnimatorEndListener() {
                    // Called from onAnimationEnd, which cancel also triggers. A zero-to-zero
                    // animator resets translationY to 0 and the hardware layer used for the slide
                    // is dropped, so the content ends at its own layout position.
                    private void restoreContent() {
                        contentViewAnimator.cancel();
                        ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, 0).start();
                        contentView.clearAnimation();
                        contentView.invalidate();
                        contentView.setLayerType(View.LAYER_TYPE_NONE, null);
                        contentView.requestLayout();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        restoreContent();
                    }
                });
                // The set's setDuration below applies 350 ms to every child, which also covers
                // this animator.
                contentViewAnimator.setDuration(350);

                // field a listener to show the search text edit
                ValueAnimator overlayHotfixAnimator = ValueAnimator.ofFloat(0, 1.0f);

                // The plain 0-to-1 animator only drives SearchAnimationListener's update callback,
                // which reveals the search field once the fraction passes 0.99.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(outAnimator, titleTextAnimator, appLogoAnimator, contentViewAnimator,
                        overlayHotfixAnimator);
                // An interpolator set on the AnimatorSet applies to all five animators.
                animatorSet.setInterpolator(INTERPOLATOR);
                // onCollapsed is captured now, so a later setOnCollapsed does not affect this run.
                SearchAnimationListener animationListener = new SearchAnimationListener(overlayLayout, onCollapsed);
                overlayHotfixAnimator.addUpdateListener(animationListener);
                animatorSet.addListener(animationListener);
                animatorSet.setDuration(350);

                // The set and the 0-to-1 animator are both recorded so exitSearchMode can cancel
                // them. SearchAnimationListener resets the list to null when the set ends.
                runningAnimators = new ArrayList<>();
                runningAnimators.add(animatorSet);
                runningAnimators.add(overlayHotfixAnimator);
                animatorSet.start();

                // These runnables run right after start, in the same posted task, not when the
                // animation finishes.
                if (onSearchStart != null) {
                    onSearchStart.run();
                }
                if (onOpened != null) {
                    onOpened.run();
                }
            }
        });
    }

    /** Set an offset provider used to offset the content view during the animation */
    public void setOffsetProvider(ToolbarInsets insets) {
        offsetProvider = insets;
    }

    /** Sets the runnable executed when the search animation starts */
    public void setOnSearchStart(Runnable runnable) {
        onSearchStart = runnable;
    }

    /**
     * Starts the search action mode on the fragment's toolbar with the given initial text
     */
    public void startActionMode2(String text) {
        // The toolbar is refreshed before the mode starts, and each call builds a new callback.
        fragment.refreshToolbar();
        fragment.getToolbar().startActionMode(createCallback(text));
    }

    /**
     * Receives both the end of the whole set and every update of the 0-to-1 animator.
     */
    private class SearchAnimationListener extends AnimatorEndListener implements ValueAnimator.AnimatorUpdateListener {
        View overlay;

        Runnable onEnd;

        /**
         * Ensures the field is revealed at most once per animation.
         */
        boolean hasShownContent;

        public SearchAnimationListener(View overlay, Runnable onEnd) {
            this.overlay = overlay;
            this.onEnd = onEnd;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            runningAnimators = null;
            // Removes every pending post and message on the shared handler, not only this
            // listener's, before scheduling the overlay removal.
            handler.removeCallbacksAndMessages(null);

            // The field is cleared only if no newer overlay has replaced it, so the next onClick
            // creates its own.
            if (overlayLayout == overlay) {
                overlayLayout = null;
            }
            // The overlay is detached 250 ms after the end, from whatever ViewGroup holds it at
            // that time.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewParent viewParent = overlay.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(overlay);
                    }
                }
            }, 250);
            // Also runs when the animation ends through a cancel from exitSearchMode.
            if (onEnd != null) {
                onEnd.run();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // we are simply animating from 0 to 1
            if (isSearching() &&!hasShownContent && animation.getAnimatedFraction() > 0.99f) {
                hasShownContent = true;
                searchContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Close search and hide the soft keyboard
     */
    public void closeSearch() {
        // Unlike dismissSearch, this does not check searching first and always asks for the
        // keyboard to be hidden.
        exitSearchMode(true);
    }
}

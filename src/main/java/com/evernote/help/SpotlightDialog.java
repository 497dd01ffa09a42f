/*
 * Shows a full-screen help card that a SpotlightView draws over the activity to highlight one or
 * more targets. The constructor inflates the layout, binds the views and wires the click, key and
 * size listeners. setSpotlightTarget, showSpotlight, refresh2 and onCreate all go through
 * updateLayout. In DIALOG mode updateLayout calls layoutAsDialog; in the other modes it calls
 * layoutText, which sizes the card to the free region beside the target. It then calls
 * updateImages. Which Placement applies is decided each time by ScreenUtil.isTablet2(). onStart
 * arms a 9000 ms auto-hide and a global layout listener that keeps the targets refreshed, and
 * onStop undoes both and reports through the Tutorial.TutorialStep callback.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;
import androidx.media.R;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ViewUtils;
import logging2.TagLogger;

public class SpotlightDialog extends Dialog {
    protected static final TagLogger LOG = TagLogger.forClass(SpotlightDialog.class);
    protected LinearLayout textContainer;
    protected InterceptableRelativeLayout.SizeChangedListener sizeChangedListener;
    protected ImageView landscapeImage;
    protected ImageView landscapeSecondaryImage;
    protected RelativeLayout card;
    protected ViewGroup buttonBar;
    protected Button actionButton;
    protected Button cancelButton;
    protected Handler handler;
    /**
     * Becomes true on the first showSpotlight call, so only that call runs the fade-in.
     */
    protected boolean shown;
    /**
     * Set by attachSpotlight. If it is still false when the runnable posted on titleView in the
     * constructor runs, the callback is told the dialog is not visible.
     */
    protected boolean anchored;
    protected boolean layoutReady;
    /**
     * Set by requestDismissCallback. While it is true, every onStart sends the not-visible
     * notification again.
     */
    protected boolean pendingDismiss;
    protected String actionLabel;
    protected TextView titleView;
    protected TextView messageView;
    protected TextView footerView;
    protected Drawable primaryDrawable;
    protected Drawable secondaryDrawable;
    protected Activity activity;
    protected Fragment fragment;
    protected ImageView bulbButton;
    protected ImageView doneButton;
    protected FrameLayout customViewContainer;
    protected View customView;
    protected ImageView primaryImage;
    protected ImageView secondaryImage;
    protected RelativeLayout overlay;
    protected SpotlightView spotlight;
    protected View background;
    protected View backgroundView;
    protected View titleContainer;
    protected View icon;
    protected ViewGroup landscapeImages;
    protected LoggingListener listener;
    /**
     * Mirrors the flag given to setCancelable, so that onBackPressed can read it.
     */
    protected boolean cancelable = true;
    protected boolean cancelOnBack = true;
    /**
     * Both defaults are NEAR with null sides. updateLayout, layoutAsDialog, layoutText and the
     * size listener use tabletPlacement when ScreenUtil.isTablet2() is true and placement
     * otherwise.
     */
    protected Placement placement = new Placement(Placement.Mode.NEAR);
    protected Placement tabletPlacement = new Placement(Placement.Mode.NEAR);
    /**
     * Set by lockTarget once a non-dialog layout succeeds. After that, attachSpotlight still adds
     * targets to the spotlight but no longer changes spotlightTarget, which is the target the card
     * is laid out against.
     */
    protected boolean targetLocked = false;
    protected boolean autoHide = true;
    /**
     * Applied to the card by showSpotlight and layoutAsDialog.
     */
    protected int contentVisibility = View.VISIBLE;
    protected Tutorial.TutorialStep callback;
    /**
     * Kept so that updateGlobalLayoutListener(false) can remove the same instance it registered.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * The target whose drawable bounds layoutText and the isAnchor checks use. While it or its
     * drawable is null, non-dialog layout is skipped.
     */
    protected SpotlightView.SpotlightTarget spotlightTarget;
    /**
     * Last width and height of the largest view under the decor root. They are 0 until
     * showSpotlight or the global layout listener records them.
     */
    protected int rootWidth;
    protected int rootHeight;

    /**
     * The look of the card.
     */
    public static class Style {
        /**
         * Read by setStyle, which passes it to setIconVisible.
         */
        final boolean iconVisible;

        Style(boolean iconVisible) {
            this.iconVisible = iconVisible;
        }

        /**
         * The standard card: the title icon shows.
         */
        public static Style standard() {
            return new Style(true);
        }
    }

    protected Style style = Style.standard();

    /**
     * Holds a Mode and up to two sides. layoutAsDialog reads the second side in landscape and the
     * first side otherwise. NEAR reads only the second side, and only in landscape.
     * FILL_OPPOSITE_END reads only the first side, in both orientations.
     */
    public static class Placement {
        public enum Side {
            LEFT, TOP, RIGHT, BOTTOM, CENTER
        }

        public enum Mode {
            NEAR, FILL_OPPOSITE_END, DIALOG
        }

        private Side firstSide;
        private Side secondSide;
        private Mode mode = Mode.NEAR;

        /**
         * Leaves both sides null. layoutText treats a null side like LEFT or TOP in the branches
         * that test for null.
         */
        public Placement(Mode mode) {
            this.mode = mode;
        }

        public Placement(Mode mode, Side firstSide, Side secondSide) {
            this.mode = mode;
            this.firstSide = firstSide;
            this.secondSide = secondSide;
        }
        public static Placement nearTopRight() {
            return new Placement(Mode.NEAR, Side.TOP, Side.RIGHT);
        }

        public static Placement nearTopLeft() {
            return new Placement(Mode.NEAR, Side.TOP, Side.LEFT);
        }

        public static Placement nearBottomRight() {
            return new Placement(Mode.NEAR, Side.BOTTOM, Side.RIGHT);
        }

        public static Placement dialogCenter() {
            return new Placement(Mode.DIALOG, Side.CENTER, Side.CENTER);
        }

        public static Placement dialogBottomRight() {
            return new Placement(Mode.DIALOG, Side.BOTTOM, Side.RIGHT);
        }

        public Mode getMode() {
            return mode;
        }

        public Side getFirstSide() {
            return firstSide;
        }

        public Side getSecondSide() {
            return secondSide;
        }

    }

    /**
     * Posted 9000 ms after each onStart. It hides only the spotlight, and only when the dialog is
     * still showing and autoHide is true. The card itself stays up.
     */
    protected Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && autoHide) {
                spotlight.hideSpotlight();
            }
        }
    };

    /**
     * Logs the dismiss, cancel and click events. setListener registers one instance for dismiss
     * and cancel, and the action button calls its onClick with which set to 0.
     */
    public static class LoggingListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            LOG.debug("onCancel");
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            LOG.debug("onDismiss");
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            LOG.debug("onClick");
        }
    }

    /**
     * Each public constructor chains into the private one and fills in defaults: no fragment, no
     * click-anywhere dismiss, no callback.
     */
    public SpotlightDialog(Activity activity) {
        this(activity, null);
    }

    public SpotlightDialog(Activity activity, Fragment fragment) {
        this(activity, fragment, false);
    }

    public SpotlightDialog(Activity activity, Fragment fragment, boolean clickAnywhereToDismiss) {
        this(activity, fragment, clickAnywhereToDismiss, null);
    }

    public SpotlightDialog(Activity activity, Fragment fragment, Tutorial.TutorialStep callback) {
        this(activity, fragment, false, callback);
    }

    /**
     * setContentView must come before bindViews, because findViewById only finds views once the
     * layout is inflated. bindViews must come before every later step, because they all use the
     * bound fields.
     */
    private SpotlightDialog(Activity activity, Fragment fragment, boolean clickAnywhereToDismiss, Tutorial.TutorialStep callback) {
        super(activity, R.style.HelpDialog);

        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        this.fragment = fragment;
        this.callback = callback;

        setContentView(getLayoutResource());
        bindViews();

        // Gives the background view a white fill with corners of 4 dp converted to pixels.
        ViewUtils.setRoundedBackground(backgroundView,
                activity.getResources().getColor(com.evernote.android.multishotcamera.R.color.white),
                AppHelper.dpToPx(4.0f));

        // Reacts only when the root container really changed size, and only when the active
        // placement is DIALOG, since the non-dialog layouts are driven by target changes instead.
        // updateLayout is posted to the main handler so that it runs after the current layout pass
        // rather than inside it.
        sizeChangedListener = new InterceptableRelativeLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged3(int w, int h, final int oldw, final int oldh) {
                // The window can already be gone when a late size change arrives.
                if (getWindow() == null) {
                    return;
                }
                LOG.debug("onLayoutChange params" +
                        " w=" + w + " h=" + h +
                        " oldw=" + oldw + " oldh=" + oldh);

                if (w != oldw || h != oldh) {
                    if ((ScreenUtil.isTablet2() ? tabletPlacement : placement).getMode() == Placement.Mode.DIALOG) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayout();
                            }
                        });
                    }
                }

            }
        };

        ((InterceptableRelativeLayout) findViewById(R.id.content_root_container)).setSizeChangedListener(sizeChangedListener);

        // The post runs once the title view is attached, which gives attachSpotlight a chance to
        // run first. notifyCallback(false) posts again, so the callback hears about it one more
        // main-loop turn later.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                if(!anchored){
                    notifyCallback(false);
                }
            }
        });

        // With a tutorial step, the title and description come from the step, and the description
        // is parsed as HTML.
        if (callback != null) {
            setTitle(callback.getTitle());
            messageView.setText(Html.fromHtml(callback.getDescription()));
        }

        if (customView != null) {
            setCustomView(customView);
        }

        bulbButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        spotlight.setOnClickListener(clickListener);
        spotlight.setClickAnyWhereToDismiss(clickAnywhereToDismiss);
        spotlight.setSpotlightDialog(this);

        if (actionLabel != null) {
            showActionButton(actionLabel);
        }

        // Cancel, not dismiss, so that any registered cancel listener also fires.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // Back is only tracked, and returning false lets the dialog's normal back handling and
        // onBackPressed run. Menu is consumed so that it never reaches the dialog.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        Tracker.trackEvent("internal_android_click", "SpotlightDialog", "BackKey", 0L);
                        break;

                    case KeyEvent.KEYCODE_MENU:
                        return true;
                }
                return false;
            }
        });
    }


    /**
     * With attach true, finds the largest view under the decor root and registers a new listener
     * on its tree observer. With attach false, removes the stored listener. Each attach replaces
     * the stored field. Any exception is logged, so neither onStart nor onStop fails because of
     * it.
     */
    private void updateGlobalLayoutListener(boolean attach) {
        try {
            if (activity != null) {
                if (!attach) {
                    if (layoutListener != null) {
                        ViewUtils.removeGlobalLayoutListenerFrom(
                                activity.getWindow().getDecorView().getRootView().getViewTreeObserver(),
                                layoutListener);
                    }
                    return;
                }

                final View largest = findLargestView(activity.getWindow().getDecorView().getRootView(), 0);

                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LOG.debug("onGlobalLayout() new");

                        // Posting defers reading the sizes until the layout pass that fired the
                        // callback has finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!isShowing()) {
                                        return;
                                    }

                                    // largest was found once, when the listener was attached, so
                                    // these are that view's current sizes.
                                    int w = largest.getWidth();
                                    int h = largest.getHeight();

                                    LOG.debug("onGlobalLayout() actWidth/Height: " + rootWidth + "/" + rootHeight + " newW/newH: " + w + "/" + h);

                                    // The size check only decides the log line. Targets are
                                    // refreshed after every global layout, whether or not the size
                                    // changed.
                                    if (w != rootWidth || h != rootHeight) {
                                        LOG.debug("onGlobalLayout() size changed");
                                    }

                                    rootWidth = w;
                                    rootHeight = h;

                                    if (spotlight != null) {
                                        handler.post(spotlightUpdater);
                                    }
                                } catch (Exception e) {
                                    LOG.debug("onGlobalLayout() - Error updating spotlight dialog", e);
                                }
                            }
                        });
                    }
                };
                largest.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

        } catch (Exception e) {
            LOG.error("Error updating global layout listener state to: " + attach, e);
        }
    }

    /**
     * When a LoggingListener is set, the click goes to it with which set to 0 and the dialog stays
     * open. Without one, the click dismisses the dialog.
     */
    private void showActionButton(String text) {
        actionButton.setText(text);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(SpotlightDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Subclasses can return another layout here. bindViews still looks up the same ids, so any
     * view whose id is missing from it stays null.
     */
    protected int getLayoutResource() {
        return R.layout.help_dialog_new;
    }

    /**
     * Most lookups tolerate a missing view, because later code null-checks those fields. overlay
     * must exist, since the bulb and done buttons are looked up inside it.
     */
    private void bindViews() {
        this.background = findViewById(R.id.background);
        this.card = (RelativeLayout) findViewById(R.id.card_container_layout);
        this.titleContainer = findViewById(R.id.title_container_layout);
        this.titleView = (TextView) findViewById(R.id.title);
        this.icon = findViewById(R.id.title_icon);
        this.messageView = (TextView) findViewById(R.id.text);
        this.primaryImage = (ImageView) findViewById(R.id.primary_button);
        this.secondaryImage = (ImageView) findViewById(R.id.secondary_button);
        this.customViewContainer = (FrameLayout) findViewById(R.id.custom_view);
        this.overlay = (RelativeLayout) findViewById(R.id.container);
        this.bulbButton = (ImageView) overlay.findViewById(R.id.bulb);
        this.doneButton = (ImageView) overlay.findViewById(R.id.done_button);
        this.spotlight = (SpotlightView) findViewById(R.id.spotlight);
        this.actionButton = (Button) findViewById(R.id.button_action);
        this.buttonBar = (ViewGroup) findViewById(R.id.button_bar);
        this.cancelButton = (Button) findViewById(R.id.cancel_button);
        this.backgroundView = findViewById(R.id.background_view);
        this.textContainer = (LinearLayout) findViewById(R.id.api_version_bottom_nav);
        this.footerView = (TextView) findViewById(R.id.text_footer);
        this.landscapeImages = (ViewGroup) findViewById(R.id.image_container_land);

        // The landscape image views are looked up only inside their own container, so they stay
        // null when that container is absent.
        if (landscapeImages != null) {
            this.landscapeImage = (ImageView) landscapeImages.findViewById(R.id.primary_button_land);
            this.landscapeSecondaryImage = (ImageView) landscapeImages.findViewById(R.id.secondary_button_land);
        }
    }

    // Returns the child ViewGroup with the largest width + height, searching at most three levels deep.
    private View findLargestView(View v, int level) {
        if (level == 3) {
            return null;
        }

        if (!(v instanceof ViewGroup)) {
            return null;
        }

        ViewGroup group = (ViewGroup) v;

        final int childCount = group.getChildCount();
        int largestChild = 0;

        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);

            if (child instanceof ViewGroup) {
                if (childCount > 1) {
                    final int width = child.getWidth() + child.getHeight();
                    if (width > largestChild) {
                        v = child;
                        largestChild = width;
                    }

                    continue;
                }

                // level is incremented in place, so it also grows for later children of the same
                // group. A null result from the depth limit is ignored by the instanceof check
                // below.
                child = findLargestView(child, ++level);

                if (child instanceof ViewGroup) {
                    final int width = child.getWidth() + child.getHeight();
                    if (width > largestChild) {
                        v = child;
                        largestChild = width;
                    }
                }
            }
        }

        return v;
    }

    /**
     * Orientation here comes from the display's width and height, not from the configuration. In
     * portrait the two standalone image views show, each only if its drawable is set, and the
     * landscape container is hidden. In landscape it is the other way round.
     */
    private void updateImages() {
        if (secondaryDrawable == null && primaryDrawable == null) {
            if (landscapeImages != null) {
                landscapeImages.setVisibility(View.GONE);
            }

            if (primaryImage != null) {
                primaryImage.setVisibility(View.GONE);
            }

            if (secondaryImage != null) {
                secondaryImage.setVisibility(View.GONE);
            }

            // With no drawables at all, every image view is hidden whatever the orientation.
            return;
        }


        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();

        int orientation = display.getWidth() > display.getHeight() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            if (primaryImage != null) {
                primaryImage.setVisibility(primaryDrawable == null ? View.GONE : View.VISIBLE);
            }

            if (secondaryImage != null) {
                secondaryImage.setVisibility(secondaryDrawable == null ? View.GONE : View.VISIBLE);
            }

            if (landscapeImages != null) {
                landscapeImages.setVisibility(View.GONE);
            }
        } else {
            if (primaryImage != null) {
                primaryImage.setVisibility(View.GONE);
            }

            if (secondaryImage != null) {
                secondaryImage.setVisibility(View.GONE);
            }

            if (landscapeImages == null) {
                return;
            }

            landscapeImages.setVisibility(View.VISIBLE);

            if (landscapeImage != null) {
                landscapeImage.setVisibility(primaryDrawable == null ? View.GONE : View.VISIBLE);
            }

            if (landscapeSecondaryImage != null) {
                landscapeSecondaryImage.setVisibility(secondaryDrawable == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Compares the target's horizontal center with half the display width. For example, on a 1080
     * px wide display, width >> 1 is 540, so a target centered at x=300 counts as left. A null
     * target counts as right.
     */
    private boolean isAnchorLeft(SpotlightView.SpotlightTarget anchor) {
        if (anchor == null) {
            return false;
        }

        final int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        return (anchor.getDrawable().getBounds().centerX() < (width >> 1));
    }

    /**
     * The status bar height is taken off before halving. For example, 1920 minus a 72 px status
     * bar gives 1848, and 1848 >> 1 is 924, so a target centered at y=900 counts as at the top. A
     * null target counts as at the bottom.
     */
    private boolean isAnchorAtTop(SpotlightView.SpotlightTarget anchor) {
        if (anchor == null) {
            return false;
        }

        final int height = getWindow().getWindowManager().getDefaultDisplay().getHeight() - SpotlightView.getStatusBarHeight(activity);

        return (anchor.getDrawable().getBounds().centerY() < (height >> 1));
    }

    public void setMessageIcon(@DrawableRes int resId) {
        if (messageView != null) {
            // The resource becomes the left compound drawable of the message. The zeros clear the
            // top, right and bottom drawables.
            messageView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    public void setMessage(int id) {
        setMessage(getContext().getString(id));
    }

    public void setMessage(CharSequence text) {
        messageView.setText(text);
    }

    /**
     * Sets the drawable on both the portrait and the landscape view, then lets updateImages decide
     * which of them shows.
     */
    public void setSecondaryDrawable(Drawable drawable) {
        this.secondaryDrawable = drawable;

        if (secondaryImage != null) {
            secondaryImage.setImageDrawable(drawable);
        }

        if (landscapeSecondaryImage != null) {
            landscapeSecondaryImage.setImageDrawable(drawable);
        }

        updateImages();
    }

    /**
     * Affects phones only. setTabletPlacement covers tablets, and setPlacements sets both.
     */
    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public void setTabletPlacement(Placement placement) {
        this.tabletPlacement = placement;
    }

    /**
     * Re-lays out at once. In non-dialog mode, a target with a drawable also locks the target.
     */
    public void setSpotlightTarget(SpotlightView.SpotlightTarget spotlightTarget) {
        this.spotlightTarget = spotlightTarget;

        updateLayout();
    }

    /**
     * Each time the icon is shown, its image is reset to the tutorial check drawable, replacing
     * whatever was set before. The icon must be an ImageView.
     */
    public void setIconVisible(boolean visible) {
        if (icon != null) {
            icon.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible)
                ((ImageView) icon).setImageResource(R.drawable.tutorial_check);
        }
    }

    /**
     * Lays out first so that the card fades in at its final position. The card uses
     * contentVisibility, while the overlay is always made visible.
     */
    public void showSpotlight() {
        boolean startAnimation = !shown;

        shown = true;

        updateLayout();
        card.setVisibility(contentVisibility);
        overlay.setVisibility(View.VISIBLE);

        if (startAnimation) {
            LOG.debug("firstShow -- starting animation");
            card.setAlpha(0);
            card.animate().alpha(1).setDuration(300);
        }

        // A zero width means no size has been recorded yet. If the search returns null, the
        // resulting exception is caught and logged, and the sizes stay 0.
        if (rootWidth == 0) {
            try {
                View largest = findLargestView(activity.getWindow().getDecorView().getRootView(), 0);

                rootWidth = largest.getWidth();
                rootHeight = largest.getHeight();

            } catch (Exception e) {
                LOG.error("spotlightReady() - Couldn't get root view height and width", e);
            }
        }
    }

    /**
     * The visible case is delivered at once. The not-visible case is posted to the main handler,
     * so it reaches the callback after the current work on the main thread. Without a callback
     * nothing happens.
     */
    protected void notifyCallback(boolean visible) {
        if (visible) {
            if (callback != null) {
                callback.onVisibilityChanged(visible);
            }

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onVisibilityChanged(false);
                    }
                }
            });
        }
    }

    /**
     * The spotlight always gets the new target, but the card follows it only until the target is
     * locked. For example, attach A, which lays out against A and locks it, then attach B: both
     * are highlighted, but the card stays beside A.
     */
    public void attachSpotlight(SpotlightView.SpotlightTarget target) {
        if (!targetLocked) {
            setSpotlightTarget(target);
        }

        spotlight.addTarget(target);
        anchored = true;
    }

    /**
     * When the dialog is showing, the notification goes out now. The flag stays set either way, so
     * each later onStart sends it again.
     */
    public void requestDismissCallback() {
        pendingDismiss = true;
        if (isShowing()) {
            notifyCallback(false);
        }
    }

    @Override
    public void setTitle(int id) {
        setTitle(getContext().getString(id));
    }

    /**
     * Replaces the message's layout params with plain WRAP_CONTENT ones, which drops any weight or
     * margins it had in the layout file. The maximum width is 2000 px.
     */
    public void makeMessageSingleLine() {
        if (messageView != null) {
            messageView.setSingleLine();
            messageView.setMaxLines(1);
            messageView.setMaxWidth(2000);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            messageView.setLayoutParams(params);
        }
    }

    /**
     * Cancelling also dismisses the dialog and fires any cancel listener. Subclasses can override
     * this to change what the bulb and back actions do.
     */
    protected void onBulbClicked() {
        Tracker.trackEvent("internal_android_click", "SpotlightDialog", "BulbBtn", 0L);
        cancel();
    }

    /**
     * A tap on the spotlight dismisses the dialog without tracking. The bulb and done buttons are
     * tracked and then cancel it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.spotlight:
                    dismiss();
                    break;

                case R.id.bulb:
                    onBulbClicked();
                    break;

                case R.id.done_button:
                    Tracker.trackEvent("internal_android_click", "SpotlightDialog", "DoneBtn", 0L);
                    cancel();
                    break;
            }
        }
    };

    protected void lockTarget() {
        targetLocked = true;
    }

    /**
     * Uses the configuration orientation: the second side in landscape and the first side
     * otherwise. Every side makes the card full height, and the gravity places the content inside
     * it. Only the CENTER case adds the center-in-parent rule.
     */
    protected void layoutAsDialog() {

        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();

        int orientation = getContext().getResources().getConfiguration().orientation;

        Placement placement = ScreenUtil.isTablet2() ? tabletPlacement : this.placement;

        Placement.Side side = Configuration.ORIENTATION_LANDSCAPE == orientation ? placement.getSecondSide() : placement.getFirstSide();

        switch (side) {
            case LEFT:
                card.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                cardLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                break;

            case TOP:
                card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                cardLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                break;

            case RIGHT:
                card.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                cardLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                break;

            case BOTTOM:
                card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                cardLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                break;

            default:
                card.setGravity(Gravity.CENTER);
                cardLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                cardLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        card.setLayoutParams(cardLayoutParams);
        card.setVisibility(contentVisibility);
        card.requestLayout();
    }

    /**
     * DIALOG mode needs no target. The other modes need a target with a drawable. Without one, the
     * method returns before updateImages runs. A successful non-dialog layout locks the target, so
     * later attachSpotlight calls cannot move the card.
     */
    protected void updateLayout() {
        if ((ScreenUtil.isTablet2() ? tabletPlacement : placement).getMode() == Placement.Mode.DIALOG) {
            layoutAsDialog();

        } else {
            if (spotlightTarget == null || spotlightTarget.getDrawable() == null) {
                LOG.debug("Cannot init text.  Spotlight anchor has null drawable.");
                return;
            }

            lockTarget();
            layoutText();
        }

        updateImages();
    }

    /**
     * Gives the card explicit params that cover the free region on one side of the target, and
     * uses gravity to push its content either toward the target or away from it. The orientation
     * counts as landscape when the display is wider than it is tall, and otherwise follows the
     * configuration.
     */
    protected void layoutText() {
        Rect bounds = spotlightTarget.getDrawable().getBounds();

        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();

        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        int anchorCenterX = bounds.centerX();
        int anchorCenterY = bounds.centerY();

        int statusBarHeight = SpotlightView.getStatusBarHeight(activity);

        int orientation = getContext().getResources().getConfiguration().orientation;
        orientation = screenWidth > screenHeight ? Configuration.ORIENTATION_LANDSCAPE : orientation;

        LOG.info("initTextLayout() orientation=" + orientation);

        activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_padding);
        int targetPadding = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_area_min_height);
        int dimen = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_top_bottom_padding);
        final int edgeMargin = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_spotlight_padding);

        // MIN_SPACE is the smallest height that fits the text area plus its top and bottom
        // padding. For example, a minimum of 100 px with 16 px padding gives 100 + 32 = 132.
        int MIN_SPACE = targetPadding + (dimen * 2);

        Placement placement = ScreenUtil.isTablet2() ? tabletPlacement : this.placement;

        switch (placement.getMode()) {
            case NEAR:
                Placement.Side side;

                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    int gravity = Gravity.CENTER_VERTICAL;
                    card.setGravity(gravity);
                    RelativeLayout.LayoutParams p = null;
                    side = placement.getSecondSide();

                    // Any side except RIGHT, including null, takes this branch. The card fills the
                    // region on the far side of the target, and its content hugs the target. For
                    // example, on a 1920 px wide screen with the target's right edge at 400 and a
                    // margin of 20, the card is 1500 wide with a left margin of 420.
                    if (side == Placement.Side.LEFT || side != Placement.Side.RIGHT) {
                        if (isAnchorLeft(spotlightTarget)) {
                            p = new RelativeLayout.LayoutParams(screenWidth - bounds.right - edgeMargin, screenHeight);
                            p.topMargin = 0;
                            p.leftMargin = bounds.right + edgeMargin;

                            card.setGravity(Gravity.LEFT | gravity);

                        } else {
                            p = new RelativeLayout.LayoutParams(bounds.left - edgeMargin, screenHeight);
                            p.topMargin = 0;
                            p.leftMargin = 0;

                            card.setGravity(Gravity.RIGHT | gravity);
                        }

                    } else {
                        // With RIGHT, the card first tries the region below a top target or above
                        // a lower one, if that region has at least MIN_SPACE. For example, a
                        // height of 1080 with a 60 px status bar and bounds.bottom at 300 leaves
                        // 720, which is at least 132, so the card goes below. Its content is
                        // aligned to the right.
                        p = null;

                        if (isAnchorAtTop(spotlightTarget)) {
                            if (screenHeight - (statusBarHeight + bounds.bottom) >= MIN_SPACE) {
                                p = new RelativeLayout.LayoutParams(screenWidth, screenHeight - bounds.bottom);
                                p.topMargin = bounds.bottom;
                                p.leftMargin = 0;

                                gravity = Gravity.TOP;
                            }

                        } else {
                            if (bounds.top - statusBarHeight >= MIN_SPACE) {
                                p = new RelativeLayout.LayoutParams(screenWidth, bounds.top);
                                p.topMargin = 0;
                                p.leftMargin = 0;

                                gravity = Gravity.BOTTOM;
                            }
                        }

                        if (p != null) {
                            gravity |= Gravity.RIGHT;

                            card.setGravity(gravity);
                            card.setLayoutParams(p);
                            card.requestLayout();
                            break;
                        }

                        // No vertical region had room, so the card falls back to the side region.
                        // The gravity is still CENTER_VERTICAL here, because it only changes when
                        // a vertical region fits.
                        if (isAnchorLeft(spotlightTarget)) {
                            p = new RelativeLayout.LayoutParams(screenWidth - bounds.right - edgeMargin, screenHeight);
                            p.topMargin = 0;
                            p.leftMargin = bounds.right + edgeMargin;

                            card.setGravity(Gravity.LEFT | gravity);

                        } else {
                            p = new RelativeLayout.LayoutParams(bounds.left - edgeMargin, screenHeight);
                            p.topMargin = 0;
                            p.leftMargin = 0;

                            card.setGravity(Gravity.RIGHT | gravity);
                        }
                    }

                    card.setLayoutParams(p);
                    card.requestLayout();

                } else if (isAnchorAtTop(spotlightTarget)) {
                    // bounds of anchor
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, screenHeight - bounds.bottom - edgeMargin);
                    p.topMargin = bounds.bottom + edgeMargin;
                    p.leftMargin = 0;

                    card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    card.setLayoutParams(p);
                    card.requestLayout();

                } else {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, bounds.top - edgeMargin);
                    p.topMargin = 0;
                    p.leftMargin = 0;

                    card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    card.setLayoutParams(p);
                    card.requestLayout();
                }

                break;

            // Unlike NEAR, this mode uses no edgeMargin, and the content goes to the end of the
            // region away from the target. For example, with the target on the left, the card
            // starts at bounds.right and its content is aligned right.
            case FILL_OPPOSITE_END:
                side = placement.getFirstSide();

                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    card.setGravity(Gravity.CENTER_VERTICAL);

                    if (side == null || side == Placement.Side.LEFT) {
                        if (isAnchorLeft(spotlightTarget)) {
                            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth - bounds.right, screenHeight);
                            p.topMargin = 0;
                            p.leftMargin = bounds.right;

                            card.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                            card.setLayoutParams(p);
                            card.requestLayout();

                        } else {
                            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(bounds.left, screenHeight);
                            p.topMargin = 0;
                            p.leftMargin = 0;

                            card.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                            card.setLayoutParams(p);
                            card.requestLayout();
                        }

                        break;
                    }

                    // In landscape, a side other than null or LEFT puts the card below the target
                    // when at least MIN_SPACE fits there. Otherwise it falls back to the side
                    // region.
                    if (screenHeight - (statusBarHeight + bounds.bottom) >= MIN_SPACE) {
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, screenHeight - bounds.bottom);
                        p.topMargin = bounds.bottom;
                        p.leftMargin = 0;

                        card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        card.setLayoutParams(p);
                        card.requestLayout();
                        break;
                    }

                    if (isAnchorLeft(spotlightTarget)) {
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth - bounds.right, screenHeight);
                        p.topMargin = 0;
                        p.leftMargin = bounds.right;

                        card.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        card.setLayoutParams(p);
                        card.requestLayout();

                    } else {
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(bounds.left, screenHeight);
                        p.topMargin = 0;
                        p.leftMargin = 0;

                        card.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        card.setLayoutParams(p);
                        card.requestLayout();
                    }


                } else if (side == null || side == Placement.Side.TOP) {
                    if (isAnchorAtTop(spotlightTarget)) {
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, screenHeight - bounds.bottom);
                        p.topMargin = bounds.bottom;
                        p.leftMargin = 0;

                        card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        card.setLayoutParams(p);

                    } else {
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, bounds.top);
                        p.topMargin = 0;
                        p.leftMargin = 0;

                        card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        card.setLayoutParams(p);
                    }

                    card.requestLayout();
                    break;


                } else if (screenHeight - (statusBarHeight + bounds.bottom) >= MIN_SPACE) {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, screenHeight - bounds.bottom);
                    p.topMargin = bounds.bottom;
                    p.leftMargin = 0;

                    card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    card.setLayoutParams(p);
                    card.requestLayout();

                } else if (isAnchorAtTop(spotlightTarget)) {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, screenHeight - bounds.bottom);
                    p.topMargin = bounds.bottom;
                    p.leftMargin = 0;

                    card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    card.setLayoutParams(p);
                    card.requestLayout();

                } else {
                    // bounds of anchor
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, bounds.top);
                    p.topMargin = 0;
                    p.leftMargin = 0;

                    card.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    card.setLayoutParams(p);
                    card.requestLayout();
                }

                break;
        }

        // Marks that layoutText has completed at least once.
        layoutReady = true;
    }

    /**
     * Refreshes the spotlight targets before re-laying out, so the card is placed against the
     * targets' refreshed state.
     */
    public void refresh2() {
        LOG.debug("refresh()");
        spotlight.refreshTargets();
        updateLayout();
    }

    public void setActionText(int resId) {
        setActionText(activity.getString(resId));
    }

    /**
     * The label is stored as well as applied to the button.
     */
    public void setActionText(String actionText) {
        this.actionLabel = actionText;
        if (actionButton != null) {
            showActionButton(actionText);
        }
    }

    /**
     * Replaces whatever the container held. The new view fills its width and wraps its height. It
     * is remembered in customView even when the layout has no container.
     */
    public void setCustomView(View v) {

        if (customViewContainer != null) {
            customViewContainer.removeAllViews();
            customViewContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        customView = v;
    }

    /**
     * The local copy is kept because onBackPressed checks it.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);

        this.cancelable = flag;
    }

    /**
     * A null title hides both the title text and its container. Any non-null title, even an empty
     * one, shows them.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);

        if (title == null) {
            titleView.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);

        } else {
            titleView.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setContainerVisibility(int visibility) {
        overlay.setVisibility(visibility);
    }

    /**
     * The superclass handles back first. The extra tracked cancel through onBulbClicked happens
     * only for a cancelable, back-cancelable dialog that has no tutorial step and is shown while
     * no tutorial is running.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (cancelable && cancelOnBack && callback == null && !TutorialManager.INSTANCE.isInTutorial()) {
            onBulbClicked();
        }
    }

    /**
     * Stretches the window over the whole screen, turns off the window animation and the dimming
     * behind it, and marks it alt-focusable for input methods. It then lays out against the
     * full-size window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        window.setWindowAnimations(R.style.DialogNoAnimation);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        updateLayout();
    }

    /**
     * One listener handles dismiss, cancel and action-button clicks. Setting it changes the action
     * button from dismissing to calling the listener.
     */
    public void setListener(LoggingListener listener) {
        this.listener = listener;
        setOnDismissListener(listener);
        setOnCancelListener(listener);
    }

    public void setClickAnywhereToDismiss(boolean canClickToDismiss) {
        if (spotlight != null) {
            spotlight.setClickAnyWhereToDismiss(canClickToDismiss);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (spotlight != null) {
            spotlight.stopAnimation();
        }
    }

    /**
     * Removing dismissRunnable before posting it again means repeated starts restart the 9000 ms
     * timer instead of queuing several hides.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (pendingDismiss) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCallback(false);
                }
            });
        }

        if (spotlight != null) {
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, 9000);
        }

        updateGlobalLayoutListener(true);
    }

    /**
     * The visible notification is delivered synchronously. The layout listener and the auto-hide
     * timer are removed so that neither fires while the dialog is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        notifyCallback(true);
        updateGlobalLayoutListener(false);

        if (spotlight != null) {
            handler.removeCallbacks(dismissRunnable);
            spotlight.stopAnimation();
        }
    }

    /**
     * Posted after each global layout while the listener is attached, so the spotlight follows
     * target views that moved or resized. It does nothing once the dialog is no longer showing.
     */
    protected Runnable spotlightUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }

            if (spotlight != null) {
                spotlight.refreshTargets();
            }
        }
    };

    public void setDrawOutline(boolean drawOutline) {
        spotlight.setDrawOutline(drawOutline);
    }

    public void setMessageGravity(int gravity) {
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
    }

    /**
     * Sets the gravity of the linear layout that holds the text, not of the message view, which
     * setMessageGravity covers.
     */
    public void setTextGravity(int gravity) {
        if (textContainer != null) {
            textContainer.setGravity(gravity);
        }
    }

    /**
     * Places the images inside their container; only a linear container takes a gravity.
     */
    public void setImageGravity(int gravity) {
        if (landscapeImages instanceof LinearLayout) {
            ((LinearLayout) landscapeImages).setGravity(gravity);
        }
    }

    /**
     * The compact card drops its footer and button bar, keeping title, message and images.
     */
    public void setCompactLayout() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        if (buttonBar != null) {
            buttonBar.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a style to the card: whether the title icon shows.
     */
    public void setStyle(Style style) {
        this.style = style;
        setIconVisible(style.iconVisible);
    }

    /**
     * Sets phone and tablet placements to the same instance, so the layout no longer depends on
     * ScreenUtil.isTablet2().
     */
    public void setPlacements(Placement placement) {
        this.placement = placement;
        this.tabletPlacement = placement;
    }

}

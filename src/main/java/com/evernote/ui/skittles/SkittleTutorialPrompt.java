/*
 * Overlays the activity's content view with a dimmed layer that spotlights one skittle. It draws a
 * pulsing circle on the skittle's inner circle, redraws the skittle on top and places an action
 * message above it. showPromptWithOptions inflates the prompt, fills its per-instance fields,
 * fades it in and adds it to the content view. Attaching binds the child views, sets their text,
 * registers a pre-draw listener and starts the pulse animator. Before every frame, updatePosition
 * finds the target again if needed and recomputes coordinates relative to the overlay. Touches
 * outside the target are swallowed, and dismiss fades the prompt out, removes it and notifies the
 * listener.
 */
package com.evernote.ui.skittles;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ViewUtils;

import app.component.ComponentFinder;

public class SkittleTutorialPrompt extends FrameLayout {

    // shown views
    protected TextView titleView;
    protected TextView actionTextView;
    protected View dismissButton;
    // a view we highlight, supplied by a skittle
    protected SkittleType skittle;
    protected View targetView;
    /**
     * The target's rectangle in this overlay's coordinates, used by onTouchEvent to let touches
     * through.
     */
    protected RectF targetBounds;
    protected View anchorView;

    // common style and metrics
    protected Activity activity;
    protected Paint circlePaint;
    /**
     * Dims everything drawn by onDraw before the pulse and the target are painted.
     */
    protected int overlayColor;

    // per instance
    @StringRes
    protected int messageResId;
    protected int promptIndex;
    protected int promptCount;
    /**
     * The anchor centre relative to this overlay, from the last updatePosition pass; comparing
     * against it tells whether anything moved.
     */
    protected int anchorCenterX;
    protected int anchorCenterY;
    protected int anchorWidth;
    protected int targetLeft;
    protected int targetTop;
    protected boolean closeButtonVisible;
    /**
     * Runs from 0 to 1 on each pulse cycle, set through setPulseProgress by the animator.
     */
    private float pulseValue;

    protected boolean finalPrompt;
    private OnHidePromptListener onHidePromptListener;
    private boolean dismissing;
    private ObjectAnimator pulseAnimator;
    private PluralFormatter pluralsFormatter;
    /**
     * Repositions before every frame and returns true so the frame is still drawn.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updatePosition();
            return true;
        }
    };

    public SkittleTutorialPrompt(Context context) {
        super(context);
        init(context);
    }

    @Nullable
    public static SkittleTutorialPrompt findPrompt(@NonNull Activity activity) {
        // Returns null when no prompt is currently in the activity's hierarchy.
        return (SkittleTutorialPrompt) activity.findViewById(R.id.tutorial_prompt);
    }

    /**
     * Locate our tutorial target, a skittle, and a target anchor to draw a circle around.
     */
    private void locateTarget() {
        // The skittle's position is turned into a view id in the activity; the lookup can fail
        // while the skittles are not laid out, so callers check hasTarget afterwards.
        final int id = BaseSkittles.getPositionOf(skittle);
        targetView = activity.findViewById(id);
        if (targetView != null) {
            anchorView = targetView.findViewById(R.id.skittles_inner_circle);
        }
    }

    @NonNull
    public static SkittleTutorialPrompt showPrompt(BetterFragmentActivity activty,
                                                   @NonNull SkittleType skittle,
                                                   int promptIndex,
                                                   int promptCount,
                                                   boolean closeButtonVisible,
                                                   @StringRes int messageResId) {
        // Uses a 30 ms fade-in delay and marks the prompt as not final.
        return showPromptWithOptions(activty, skittle, promptIndex, promptCount, closeButtonVisible, messageResId, 30, false);
    }

    @NonNull
    public static SkittleTutorialPrompt showPromptWithOptions(BetterFragmentActivity activity,
                                                              @NonNull SkittleType skittle,
                                                              int promptIndex,
                                                              int promptCount,
                                                              boolean closeButtonVisible,
                                                              @StringRes int messageResId,
                                                              long startDelayMs,
                                                              boolean isFinalPrompt) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        // Inflated against root so layout params fit the content view, but not attached yet, so
        // all fields are set before onAttachedToWindow reads them.
        final View promptView = LayoutInflater.from(activity).inflate(R.layout.tutorial_prompt, root, false);
        final SkittleTutorialPrompt prompt = promptView.findViewById(R.id.tutorial_prompt);
        prompt.skittle = skittle;
        prompt.promptIndex = promptIndex;
        prompt.promptCount = promptCount;
        prompt.closeButtonVisible = closeButtonVisible;
        prompt.messageResId = messageResId;
        prompt.finalPrompt = isFinalPrompt;

        // Starts fully transparent and fades to opaque over 200 ms after the delay; addView then
        // triggers onAttachedToWindow.
        prompt.setAlpha(0);
        prompt.animate().withLayer().setStartDelay(startDelayMs).setDuration(200).alpha(1);
        root.addView(prompt);
        return prompt;
    }

    @NonNull
    public static SkittleTutorialPrompt showSinglePrompt(BetterFragmentActivity fragmentActivity,
                                                         @NonNull SkittleType skittle,
                                                         @StringRes int messageResId,
                                                         boolean isFinalPrompt) {
        // An index and count of 0 mean onAttachedToWindow hides the "x of n" title, since the
        // count is at most 1.
        return showPromptWithOptions(fragmentActivity, skittle, 0, 0, false, messageResId, 30, isFinalPrompt);
    }

    private boolean hasTarget() {
        return targetView != null && anchorView != null;
    }

    /**
     * Called when we need to update the position of the textview or much more rarely the position of the target view
     */
    protected void updatePosition() {
        // have we missed the target, try finding it again.
        if (!hasTarget()) {
            locateTarget();
        }

        // if there's still no target, there is nothing to position
        if (!hasTarget()) {
            return;
        }

        // Set when the padding, the anchor or the target has moved, so the overlay redraws and the
        // target bounds are recomputed.
        boolean invalidate = false;

        // always put the content in the safe area
        if (activity instanceof BetterFragmentActivity) {
            // The top inset becomes top padding so the message stays below the system bar area.
            int inset = ((BetterFragmentActivity) activity).getTopInset();
            if (inset != getPaddingTop()) {
                ViewUtils.setPaddingTop(this, inset);
                invalidate = true;
            }
        }

        int[] ourCoords = ViewUtils.getScreenLocation(this);

        int ourLeft = ourCoords[0];
        int ourTop = ourCoords[1];

        int[] anchorCoords = ViewUtils.getScreenLocation(anchorView);

        // The anchor's screen centre is converted to overlay coordinates, e.g. an anchor at screen
        // (100, 500), 48 px wide and high, has centre (124, 524); with the overlay at (0, 24) that
        // gives (124, 500).
        int anchorScreenCenterX = anchorCoords[0] + anchorView.getWidth() / 2;
        int anchorScreenCenterY = anchorCoords[1] + anchorView.getHeight() / 2;

        int relativeCenterX = anchorScreenCenterX - ourLeft;
        int relativeCenterY = anchorScreenCenterY - ourTop;

        // An unchanged centre can still hide a moved target, so the target offset is compared too.
        if (relativeCenterX == anchorCenterX && relativeCenterY == anchorCenterY) {
            if (targetLeft != anchorCoords[0] - ourLeft || targetTop != anchorCoords[1] - ourTop) {
                invalidate = true;
            }
        } else {
            anchorCenterX = relativeCenterX;
            anchorCenterY = relativeCenterY;
            anchorWidth = anchorView.getWidth();
            invalidate = true;
        }

        // Puts the message's bottom edge 24 dp above the top of the anchor circle. For example,
        // with centre y 500, anchor width 48, 24 dp as 72 px and text height 60, the margin is 500
        // - 24 - 72 - 60 = 344.
        int margin = anchorCenterY - (anchorWidth / 2) - ViewUtil.dpToPixels(activity, 24) - actionTextView.getHeight();
        // The right margin lines up the message's right edge with the anchor's centre x.
        int right = getWidth() - anchorCenterX;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionTextView.getLayoutParams();
        // Layout params are reset only when they change, because setting them on every pre-draw
        // would request a new layout each frame.
        if (params.topMargin != margin || params.rightMargin != right) {
            params.topMargin = margin;
            params.rightMargin = right;
            actionTextView.setLayoutParams(params);
        }

        // Only if the target view moves
        if (invalidate) {
            // The target's own screen location sets where onDraw paints it and which area lets
            // touches through.
            int[] targetCoords = ViewUtils.getScreenLocation(targetView);
            targetLeft = targetCoords[0] - ourLeft;
            targetTop = targetCoords[1] - ourTop;
            targetBounds.set(targetLeft,
                    targetTop,
                    targetLeft + targetView.getWidth(),
                    targetTop + targetView.getHeight());
            invalidate();
        }
    }

    @CallSuper
    protected void init(@NonNull Context context) {
        // The context must be an Activity, since the target lookups go through
        // activity.findViewById.
        this.activity = (Activity) context;
        this.pluralsFormatter = ComponentFinder.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();

        // FrameLayout skips onDraw by default, so drawing has to be switched on for the overlay to
        // paint.
        setWillNotDraw(false);

        overlayColor = ContextCompat.getColor(context, R.color.transparent_overlay);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(ContextCompat.getColor(context, R.color.spotlight_color));
        circlePaint.setStrokeWidth(ViewUtil.dpToPixels(context, 2));

        targetBounds = new RectF();

        // The "pulseProgress" property is reached through getPulseProgress and setPulseProgress by
        // reflection, which is why both carry @Keep. Each cycle lasts 2 s and decelerates, the
        // first starts after 1 s, and the animation restarts from 0 indefinitely.
        pulseAnimator = ObjectAnimator.ofFloat(this, "pulseProgress", 0, 1);
        pulseAnimator.setDuration(2000);
        pulseAnimator.setStartDelay(1000);
        pulseAnimator.setRepeatMode(ObjectAnimator.RESTART);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Dismiss this prompt and remove it from its parent.
     */
    public void dismiss(final boolean animated, final boolean fromUser) {
        // The guard makes repeated calls harmless, so the parent removal and the listener callback
        // happen once. The fade always runs for 200 ms, and the flags are only passed on to the
        // listener.
        if (dismissing) {
            return;
        }

        dismissing = true;

        animate().withLayer().setStartDelay(0).setDuration(200).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(SkittleTutorialPrompt.this);
                if (onHidePromptListener != null) {
                    onHidePromptListener.onPromptHidden(animated, fromUser);
                }
            }
        });
    }

    /**
     * Draw a filled circle with the given radius plus some growth, and a stroke around it.
     */
    protected void drawPulse(Canvas canvas, float cx, float cy, int contentRadius) {
        // With contentRadius 48, the radius grows from 24 at pulse 0 to 24 + 67.2 = 91.2 at pulse
        // 1, while the alpha falls from 120 to 0, so the circle spreads and fades.
        final float pulseRadius = contentRadius / 2f + (contentRadius * pulseValue) * 1.4f;

        final int alpha = (int) (120 * (1 - pulseValue));
        circlePaint.setAlpha(alpha);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(cx, cy, pulseRadius, circlePaint);

        // A second pass with the same alpha and radius outlines the filled circle.
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, pulseRadius, circlePaint);
    }

    /**
     * Accessed by the pulse animator through the "pulseProgress" property.
     */
    @Keep
    public float getPulseProgress() {
        return pulseValue;
    }

    public boolean isFinalPrompt() {
        return finalPrompt;
    }

    /**
     * Forgets the current target so that it is looked up again.
     */
    public void clearTarget() {
        // Clearing only targetView is enough, because hasTarget then fails and the next
        // updatePosition calls locateTarget.
        targetView = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        dismissButton = findViewById(R.id.tutorial_prompt_dismiss);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        dismissButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.INVISIBLE);

        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false, true);
            }
        });

        titleView = findViewById(R.id.tutorial_prompt_title);
        actionTextView = findViewById(R.id.tutorial_prompt_action);

        if (isInEditMode()) {
            titleView.setText(R.string.shortcut_tutorial_x_of_n);
            actionTextView.setText(R.string.shortcut_tutorial_launch_message);
        } else {
            // A final prompt or a run of at most one prompt has no "x of n" title.
            if (finalPrompt || promptCount <= 1) {
                titleView.setVisibility(View.GONE);
            } else {
                // The X and N placeholders receive the 1-based text of promptIndex and promptCount
                // as given by the caller.
                titleView.setText(pluralsFormatter.format(R.string.shortcut_tutorial_x_of_n, "X", String.valueOf(promptIndex), "N", String.valueOf(promptCount)));
            }

            actionTextView.setText(messageResId);
        }

        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // Reattaching does not restart an animator that is already running.
        if (!pulseAnimator.isStarted()) {
            pulseAnimator.start();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        clearTarget();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending the animator on detach stops it from setting pulseProgress on a prompt that is no
        // longer shown.
        if (pulseAnimator.isStarted()) {
            pulseAnimator.end();
        }
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until a target is found, nothing is dimmed, so the screen stays fully visible.
        if (!hasTarget()) {
            return;
        }

        // Background overlay.
        canvas.drawColor(overlayColor);

        // The anchor's width is passed as contentRadius, which drawPulse halves for the resting
        // radius.
        drawPulse(canvas, anchorCenterX, anchorCenterY, anchorWidth);

        // Paint the target.
        canvas.save();

        // Position.
        canvas.translate(targetLeft, targetTop);

        // Draw the element.
        targetView.draw(canvas);
        // Restoring the canvas undoes the translation for anything drawn after the target.
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // the target is drawn over the skittles, so its position has to be kept up to date.
        clearTarget();
        // Repositioning at once avoids waiting for the next pre-draw after a resize.
        updatePosition();
    }

    /**
     * Touches inside the target bounds go to FrameLayout's normal handling.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Consume touches outside the highlighted target.
        return !targetBounds.contains(event.getX(), event.getY()) || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Overridden together with onTouchEvent to satisfy the accessibility lint that asks for
        // performClick.
        return super.performClick();
    }

    public void setOnHidePromptListener(OnHidePromptListener listener) {
        this.onHidePromptListener = listener;
    }

    @Keep
    public void setPulseProgress(float progress) {
        // Each step of the animator requests a redraw, which drives the pulse frame by frame.
        this.pulseValue = progress;
        invalidate();
    }

    public interface OnHidePromptListener {
        /**
         * Callback when the prompt has faded out and been removed from its parent.
         *
         * @param animated if prompt was hidden with animation.
         * @param fromUser if user clicked on the dismiss button.
         */
        void onPromptHidden(boolean animated, boolean fromUser);
    }

    /**
     * The XML inflation constructors run the same init as the code constructor, so an inflated
     * prompt is ready before its fields are filled.
     */
    public SkittleTutorialPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkittleTutorialPrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

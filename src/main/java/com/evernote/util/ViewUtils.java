/*
 * Static helpers for Android views. Padding and background setters change one property and keep
 * the rest, position and visibility queries work in screen coordinates, and tree helpers search,
 * reparent and detach children. Two view tags carry state between calls. R.id.toolbar_shadow on a
 * parent holds the shadow view that setShadowOnView2 creates and getShadowView returns.
 * R.id.global_layout_listener on a view holds the listener that attachGlobalLayoutListener
 * registers and removeGlobalLayoutListener later removes. Account lookups resolve a view's Context
 * to an Account2.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.EvernoteBanner;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    protected static final TagLogger log = TagLogger.forClass(ViewUtils.class);

    /**
     * Shared by every getScreenLocation call and overwritten by each one, which is why that method
     * is main-thread only and callers must copy values they keep.
     */
    private static final int[] locationBuffer = new int[2];

    /**
     * Rounds only the top-left and top-right corners and fills the background with color.
     */
    public static void setTopRoundedCorners(View view, int color, int radiusPixels) {
        setRoundedCorners(view, color, radiusPixels, true, true, false, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(21)
    public static void enableRippleHotspot(View view) {
        if (SystemUtils.isApiLevel21Plus() && view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Drawable drawable = view.getBackground();
                    try {
                        if (drawable instanceof RippleDrawable) {
                            drawable.setHotspot(event.getX(), event.getY());
                        }
                    } catch (Throwable ignore) {
                    }
                    // Returning false leaves the touch unconsumed, so the view's normal press and
                    // click handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * Each padding setter replaces the named side or sides and passes the current values for the
     * others back into setPadding.
     */
    public static void setPaddingBottom(View view, int paddingBottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    public static void setPaddingLeft(View view, int paddingLeft) {
        view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingHorizontal(View view, int padding) {
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    public static void setPaddingRight(View view, int paddingRight) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), paddingRight, view.getPaddingBottom());
    }

    public static void setPaddingTop(View view, int paddingTop) {
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * The height the view wants with its current width and no height limit; a view not laid out
     * yet is measured with no width limit either.
     */
    public static int measureHeight(View view) {
        // With a width of 300 px the spec is EXACTLY 300, so content is laid out at that width.
        // With width 0 the spec is UNSPECIFIED, and the result is the height of the unconstrained
        // content.
        int widthSpec = view.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Shows or hides a shadow under view. On API 21+ this uses elevation only. On older versions a
     * sibling View with the toolbar_shadow drawable is inserted after view in a RelativeLayout or
     * LinearLayout parent. It is created once and cached in the parent's tag, and later calls only
     * toggle its visibility. Misuse shows a dialog in debug builds with the test pref on, and is
     * otherwise logged when ActionBarUtils.featureEnabled.
     */
    public static void setShadowOnView2(final Activity activity, View view, boolean show) {
        if (view == null) {
            return;
        }
        boolean showError = false;
        boolean showShadow = show;
        String errorMessage = "";

        if (isLollipopOrNewer()) {
            ViewCompat.setElevation(view, showShadow ? ActionBarUtils.toolbarShadowHeight : 0);
            // Elevation shadows follow the outline the background provides, so a view without a
            // background is flagged.
            if (view.getBackground() == null) {
                showError = true;
                errorMessage = "setShadowOnView(): For Lollipop versions, Without a proper background, shadows may not show. Offending view:" + view;
            }
        } else {
            View shadow = null;
            ViewParent parent = view.getParent();
            boolean parentRelative;
            if (parent instanceof RelativeLayout) {
                parentRelative = true;
                RelativeLayout parentLayout = (RelativeLayout) parent;
                // The cached shadow belongs to the parent, not to view, so any other view in the
                // same parent that calls this gets the same shadow.
                shadow = (View) parentLayout.getTag(R.id.toolbar_shadow);
                if (shadow == null) {
                    shadow = new View(activity);
                    @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = activity.getResources().getDrawable(R.drawable.toolbar_shadow);
                    setBackgroundSafely(shadow, drawable);

                    // ALIGN_LEFT and ALIGN_RIGHT stretch the zero width to the target's horizontal
                    // extent, and BELOW places the shadow under it.
                    RelativeLayout.LayoutParams shadowLayoutParams = new RelativeLayout.LayoutParams(0, ActionBarUtils.toolbarShadowHeight);
                    shadowLayoutParams.bottomMargin = ActionBarUtils.toolbarShadowHeight * -1;
                    shadowLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, view.getId());
                    shadowLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, view.getId());
                    shadowLayoutParams.addRule(RelativeLayout.BELOW, view.getId());
                    shadow.setLayoutParams(shadowLayoutParams);
                    // Inserted right after view in child order. In a RelativeLayout this draws it
                    // over earlier siblings, and in a vertical LinearLayout it sits directly below
                    // view.
                    parentLayout.addView(shadow, parentLayout.indexOfChild(view) + 1, shadowLayoutParams);
                    parentLayout.setTag(R.id.toolbar_shadow, shadow);
                } else {
                    // A cached shadow with a different parent is only logged; it is still shown or
                    // hidden below.
                    if (shadow.getParent() != parent) {
                        log.debug("setShadowOnView(): wrong parent");
                    }
                }
            } else if (parent instanceof LinearLayout) {
                parentRelative = false;
                LinearLayout parentLayout = (LinearLayout) parent;
                shadow = (View) parentLayout.getTag(R.id.toolbar_shadow);
                if (shadow == null) {
                    shadow = new View(activity);
                    @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = activity.getResources().getDrawable(R.drawable.toolbar_shadow);
                    setBackgroundSafely(shadow, drawable);
                    LinearLayout.LayoutParams shadowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActionBarUtils.toolbarShadowHeight);
                    shadow.setLayoutParams(shadowLayoutParams);
                    parentLayout.addView(shadow, parentLayout.indexOfChild(view) + 1, shadowLayoutParams);
                    parentLayout.setTag(R.id.toolbar_shadow, shadow);
                } else {
                    if (shadow.getParent() != parent) {
                        log.debug("wrong parent " + shadow.getParent() + " " + view);
                    }
                }
            } else {
                // Any other parent type gets no shadow before API 21; shadow stays null and only
                // the error path runs.
                showError = true;
                errorMessage = "setShadowOnView(): For Prelollipop versions, we require a RelativeLayout OR LinearLayout parent to add shadows. Offending view:" + view;
                parentRelative = false;
            }
            if (shadow != null) {
                if (parentRelative) {
                    // Hidden as GONE in a RelativeLayout but INVISIBLE in a LinearLayout, where
                    // the shadow keeps its height in the flow and siblings do not shift.
                    shadow.setVisibility(showShadow ? View.VISIBLE : View.GONE);
                } else {
                    shadow.setVisibility(showShadow ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        if (showError) {
            // Both dialog buttons have empty handlers, so either one just dismisses the dialog.
            if (ServiceLocator.features().isDebugBuild() && PrefKeys.TestPrefKeys.testPrefShadowShowPopupWhenInvalid.getValue()) {
                new AlertDialog.Builder(activity)
                        .setTitle("Shadow Wrong Usage Detected")
                        .setMessage(errorMessage)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                if (ActionBarUtils.featureEnabled) {
                    log.error(errorMessage);
                }
            }
        }
    }

    public static boolean isLollipopOrNewer() {
        return SystemUtils.isApiLevel21Plus();
    }

    /**
     * The banner is added at full width and content height. The group is made visible and raised
     * above its siblings even when banner is null.
     */
    public static void showBanner(ViewGroup viewGroup, EvernoteBanner banner) {
        if (banner != null) {
            viewGroup.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.bringToFront();
    }

    /**
     * Bounds are exclusive on every side. For a view at screen (100, 200) with width 50, x = 100
     * and x = 150 return false, while x = 101 returns true. x and y must be screen coordinates.
     */
    public static boolean isPointInView(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int width = view.getWidth();
        int height = view.getHeight();
        return (x > location[0] && x < (location[0] + width)
                && (y > location[1] && y < (location[1] + height)));
    }

    /**
     * The listener is also stored in the view's tag so removeGlobalLayoutListener can find it.
     * Attaching a second listener overwrites the tag, while the first stays registered.
     */
    public static void attachGlobalLayoutListener(View view,
                                                  ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        view.setTag(R.id.global_layout_listener, listener);
        vto.addOnGlobalLayoutListener(listener);
    }

    /**
     * Each text change cancels the pending action and reposts it 600 ms out, so action runs once
     * on the handler's thread, 600 ms after the last edit. Both callbacks repost, which has the
     * same effect as reposting once.
     */
    public static void addDebouncedTextWatcher(EditText editText, final Runnable action, final Handler handler) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                handler.removeCallbacks(action);
                handler.postDelayed(action, 600);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.removeCallbacks(action);
                handler.postDelayed(action, 600);
            }
        });
    }

    /**
     * Does nothing when child already belongs to target. Otherwise child is first removed from its
     * old parent, because adding a view that still has a parent throws, and then appended at the
     * end.
     */
    public static void addViewIfNotAttached(@NonNull ViewGroup target, @NonNull View child) {
        if (child.getParent() != target) {
            detachFromParent(child);
            target.addView(child);
        }
    }

    /**
     * Scans the parent's children after child in index order and returns the first VISIBLE one.
     * Returns null when child is null or not visible, when the parent is not a ViewGroup, or when
     * no later sibling is visible.
     */
    public static @Nullable View getNextVisibleSibling(@Nullable View child) {
        if (child == null || child.getVisibility() != View.VISIBLE) {
            return null;
        }
        ViewParent parent = child.getParent();
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parentGroup = (ViewGroup) parent;
        int startIndex = parentGroup.indexOfChild(child) + 1;
        for (int i = startIndex; i < parentGroup.getChildCount(); ++i) {
            View newChild = parentGroup.getChildAt(i);
            if (newChild.getVisibility() == View.VISIBLE) {
                return newChild;
            }
        }
        return null;
    }

    /**
     * Pre-order depth-first search of from's descendants; from itself is never tested.
     */
    public static <T extends View> List<T> findViewsByType(ViewGroup from, Class<T> type, boolean exact) {
        List<T> result = new ArrayList<>();
        collectViewsByType(from, type, result, exact);
        return result;
    }

    public static <T extends View> void collectViewsByType(ViewGroup from, Class<T> type, List<T> viewList, boolean exact) {
        for (int pos = 0; pos < from.getChildCount(); ++pos) {
            View child = from.getChildAt(pos);
            // With exact, only the runtime class itself matches, so subclasses of type are
            // skipped. Otherwise any instance of type is collected, subclasses included.
            if ((exact && child.getClass().equals(type)) || (!exact && type.isInstance(child))) {
                viewList.add(type.cast(child));
            }

            // Recursion also enters matching ViewGroups, so nested matches are collected too.
            if (child instanceof ViewGroup) {
                collectViewsByType((ViewGroup) child, type, viewList, exact);
            }
        }
    }

    /**
     * Resolution order: a context that is an AccountAwareHost supplies its own account, an
     * Activity's account comes from its launching intent, and any other context falls back to the
     * active or default account.
     */
    public static Account2 getAccountFromContext(@NonNull Context context) {
        Account2 account2;
        if (context instanceof AppAccountProviderPlugin.AccountAwareHost) {
            account2 = ((AppAccountProviderPlugin.AccountAwareHost) context).getAccount();
        } else if (context instanceof Activity) {
            account2 = ServiceLocator.accountManager().getAccountFromIntent(((Activity) context).getIntent());
        } else {
            account2 = ServiceLocator.accountManager().getActiveOrDefault();
        }
        return account2;
    }

    /** Return an account for this view. DON'T PASS NULL */
    public static @NonNull Account2 getAccount4(@NonNull View view) {
        return getAccountForView(view, view.getContext());
    }

    /**
     * Return an account for this view. If context is not null, then that is
     * used otherwise the view's context is used.
     */
    public static @NonNull Account2 getAccountForView(@NonNull View view, @Nullable Context context) {
        if (context == null) {
            context = view.getContext();
        }
        // A view with neither context logs an error and gets the active or default account instead
        // of failing.
        if (context == null) {
            log.error("The view doesn't have a context, that shouldn't happen");
            return ServiceLocator.accountManager().getActiveOrDefault();
        }

        return getAccountFromContext(context);
    }

    /**
     * Returns the child fragment manager, or null if the fragment isn't added,
     * is detached or being removed, or the manager can't be obtained.
     */
    public static @Nullable FragmentManager getChildFragmentManagerSafe(@Nullable Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return null;
        }
        try {
            return fragment.getChildFragmentManager();
        } catch (Exception ex) {
            // Any exception from getChildFragmentManager is logged and turned into null, so
            // callers handle a single failure value.
            log.error("Error while getting child fragment manager", ex);
            return null;
        }
    }

    /**
     * Return a reference to a buffer containing the location of the top/left corner
     * of the view, in screen coordinates.
     *
     * <p>Note: callers MUST NOT modify the returned array!
     *
     * <p>This method is an optimized equivalent to a
     *    <pre>{@code
     *       int[] location = new int[2];
     *       view.getLocationOnScreen(location);
     *    }</pre>
     */
    @MainThread
    public static @NonNull int[] getScreenLocation(@NonNull View v) {
        // Fills and returns the static buffer without allocating, so the next call changes values
        // a caller still holds.
        final int[] buffer = locationBuffer;
        v.getLocationOnScreen(buffer);
        return buffer;
    }

    /**
     * Clips the top corners, the bottom corners or both of input to radius. It draws an opaque
     * mask into a new ARGB_8888 bitmap of the same size and paints input through it. With neither
     * flag set, input itself is returned and nothing is copied.
     */
    public static Bitmap roundBitmapCorners(Bitmap input, int radius, boolean top, boolean bottom) {
        if (!top && !bottom) {
            return input;
        }
        int w = input.getWidth();
        int h = input.getHeight();

        Bitmap output = Bitmap.createBitmap(w,
                h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Under SRC_IN only the mask's alpha matters, so this color never shows.
        final int color = 0xff424242;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        final RectF rectF = new RectF(0, 0, w, h);

        canvas.drawRoundRect(rectF, radius, radius, paint);
        // Squares the unwanted corners. For w 100, h 80, radius 10 and top only, the rect from y
        // 10 to 80 fills in the rounded bottom corners and leaves the top two rounded.
        if (!bottom) {
            canvas.drawRect(0, radius, w, h, paint);
        }
        if (!top) {
            canvas.drawRect(0, 0, w, h - radius, paint);
        }

        // SRC_IN keeps input pixels only where the mask is opaque, so the areas outside the
        // rounded corners become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect draws the whole input into rectF, which has input's size, so no
        // scaling occurs.
        canvas.drawBitmap(input, null, rectF, paint);

        return output;
    }

    /**
     * Returns the shadow that setShadowOnView2 cached on this view's parent. Returns null for
     * other parent types or when no shadow was created.
     */
    public static View getShadowView(View targetView) {
        ViewParent parent = targetView.getParent();
        if (!(parent instanceof RelativeLayout) && !(parent instanceof LinearLayout)) {
            //we don't support shadow view for this kind of parent.
            return null;
        }
        ViewGroup parentGroup = (ViewGroup) parent;
        return (View) parentGroup.getTag(R.id.toolbar_shadow);
    }

    /**
     * Returns the visible height of the view.
     * When a parent is scrolling, the visible area may be smaller than the
     * view's height.
     */
    public static int getGlobalVisibleHeight(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        Rect result = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible, for example when
        // it is scrolled out or fully clipped.
        if (view.getGlobalVisibleRect(result)) {
            return result.height();
        } else {
            return 0;
        }
    }

    /**
     * Returns the top edge in screen pixels, or -1 for a null view.
     */
    public static int getScreenY(View view) {
        if (view == null) {
            return -1;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public static boolean isVisibleWithin(View childView, View parentView) {
        if(childView == null || parentView == null) {
            return false;
        }
        Rect rect = new Rect();
        childView.getHitRect(rect);
        return parentView.getLocalVisibleRect(rect);
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Removes a given view from its parent, if the parent is a ViewGroup.
     */
    public static void removeFromParent(View childView) {
        if (childView.getParent() instanceof ViewGroup) {
            ((ViewGroup) childView.getParent()).removeView(childView);
        }
    }

    /**
     * Removes the listener that attachGlobalLayoutListener last stored on this view; the tag
     * itself is left in place.
     */
    public static void removeGlobalLayoutListener(View view) {
        if (view == null) {
            log.warn("removeOnGlobalLayoutListener - view is null; aborting");
            return;
        }
        ViewTreeObserver vto = view.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = (ViewTreeObserver.OnGlobalLayoutListener) view.getTag(R.id.global_layout_listener);
        removeGlobalLayoutListenerFrom(vto, listener);
    }

    public static void removeGlobalLayoutListenerFrom(ViewTreeObserver vto,
                                                      ViewTreeObserver.OnGlobalLayoutListener listener) {
        vto.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Removes a given view from its parent.
     *
     * @return index of the child or -1 if it has no parent
     */
    public static int detachFromParent(View child) {
        // Returns the child's index before removal so a caller can reinsert it at the same
        // position; the third child gives 2.
        if (child == null) {
            return -1;
        }

        int oldIndex = -1;
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            oldIndex = parent.indexOfChild(child);
            parent.removeView(child);
        }

        return oldIndex;
    }

    /**
     * A null view is logged rather than throwing, and a null drawable is passed through, which
     * clears the background.
     */
    public static void setBackgroundSafely(View view, Drawable drawable) {
        if (view == null) {
            log.error("setBackground - view is null; aborting!");
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Rounds only bottom-right and bottom-left, in the argument order of setRoundedCorners.
     */
    public static void setBottomRoundedCorners(View view, int color, int radiusPixels) {
        setRoundedCorners(view, color, radiusPixels, false, false, true, true);
    }

    /**
     * Uses one radius for all four corners; a null view is logged and skipped.
     */
    public static void setRoundedBackground(View view, int color, int radiusPixels) {
        if (view == null) {
            log.warn("setBackgroundWithRoundedCorners - view param is null; aborting");
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPixels);
        setBackgroundSafely(view, drawable);
    }

    public static void setRoundedBackgroundDefault(View view, int color) {
        // Uses 4 dp, passed through AppHelper.dpToPx, as the radius.
        setRoundedBackground(view, color, AppHelper.dpToPx(4.0f));
    }

    public static void setRoundedCorners(View view, int backgroundColor, int radiusPixels, boolean topLeftRounded, boolean topRightRounded, boolean bottomRightRounded, boolean bottomLeftRounded) {
        if (view == null) {
            log.warn("setBackgroundWithSomeRoundedCorners - view param is null; aborting");
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        // setCornerRadii takes eight values, an x and a y radius per corner, in the order
        // top-left, top-right, bottom-right, bottom-left, which is the order of roundedSides.
        float[] corners = new float[8];
        final boolean[] roundedSides = new boolean[] { topLeftRounded, topRightRounded, bottomRightRounded, bottomLeftRounded };

        for (int i = 0; i < corners.length; i += 2) {
            // Pair i/2 gets the same x and y radius, so radius 12 with only the top flags set
            // yields {12,12,12,12,0,0,0,0}.
            corners[i + 1] = corners[i] = roundedSides[i / 2] ? radiusPixels : 0;
        }

        drawable.setCornerRadii(corners);
        setBackgroundSafely(view, drawable);
    }
}

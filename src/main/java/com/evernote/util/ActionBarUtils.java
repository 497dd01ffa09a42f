/*
 * Static helpers for toolbar titles, menu items, the action bar progress bar and the look of the
 * status and navigation bars. The static block reads several dimensions once, at class load,
 * through Evernote.getAppContext(), so that context has to exist before the class is first
 * touched. getActionBarSize falls back to one of those dimensions when the theme cannot resolve
 * the action bar size. The other methods share no mutable state and can be called in any order on
 * the UI objects they receive.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.bun.miitmdid.R;
import com.evernote.Evernote;
import com.evernote.ui.ActionBarInterface;
import com.evernote.ui.actionbar.SmoothProgressBar;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionBarUtils {
    /**
     * Pixel value of the action_bar_title_text_size dimension, read once in the static block.
     */
    public static final float shadowSize;
    public static final float shadowSizeSmall;
    protected static final TagLogger LOG = TagLogger.forClass(ActionBarUtils.class);

    /**
     * The default_elevation dimension truncated to whole pixels, for example 4.5 becomes 4.
     */
    public static final int toolbarShadowHeight;
    /**
     * Fallback used by getActionBarSize when the theme attribute cannot be resolved.
     */
    public static final int actionBarHeight;
    /**
     * Evaluated once when the class loads, so a later change to the feature setting is not seen
     * here.
     */
    public static final boolean featureEnabled = ServiceLocator.features().isInternalBuild();

    static {
        // getDimension already returns pixels for the current display, so no further scaling is
        // applied.
        Resources resources = Evernote.getAppContext().getResources();
        toolbarShadowHeight = (int) resources.getDimension(R.dimen.default_elevation);
        shadowSize = resources.getDimension(R.dimen.action_bar_title_text_size);
        shadowSizeSmall = resources.getDimension(R.dimen.action_bar_title_small_text_size);
        actionBarHeight = (int) resources.getDimension(R.dimen.abc_action_bar_default_height_material);
    }

    private ActionBarUtils() {
    }

    /**
     * The new drawable is the second layer, so it is drawn on top of the existing icon. Calling
     * this again nests the previous LayerDrawable inside a new one rather than replacing the
     * overlay.
     */
    public static void addIconOverlay(MenuItem menuItem, Drawable drawable) {
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{menuItem.getIcon(), drawable});
        menuItem.setIcon(layerDrawable);
    }

    /**
     * Returns null when the activity's layout has no progress_bar view, and in that case nothing
     * is configured.
     */
    public static SmoothProgressBar getIndeterminateProgressBar(Activity activity) {
        SmoothProgressBar smoothProgressBar = activity.findViewById(R.id.progress_bar);
        if (smoothProgressBar != null) {
            smoothProgressBar.setSmoothProgressDrawableColor(R.color.new_evernote_green);
            smoothProgressBar.setIndeterminate(true);
        }
        return smoothProgressBar;
    }

    /**
     * The global layout listener is removed before hiding, so the bar stops reacting to layout
     * passes. A null bar is ignored.
     */
    public static void hideProgressBar(SmoothProgressBar smoothProgressBar) {
        if (smoothProgressBar != null) {
            ViewUtils.removeGlobalLayoutListener(smoothProgressBar);
            smoothProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the items in menu order into a new list, so changing the list does not change the
     * menu. A null menu gives the shared immutable empty list, which callers must not add to.
     */
    public static List<MenuItem> getMenuItems(@Nullable Menu menu) {
        if (menu == null) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList(menu.size());
        for (int i = 0; i < menu.size(); i++) {
            arrayList.add(menu.getItem(i));
        }
        return arrayList;
    }

    public static int getActionBarSize(Context context) {
        TypedValue typedValue = new TypedValue();
        // resolveAttribute returns false when the theme lacks actionBarSize. The resolved value is
        // a complex dimension, converted to pixels with the display metrics.
        return context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true) ? TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics()) : actionBarHeight;
    }

    /**
     * Items are only made invisible, not removed, so a later setVisible(true) brings them back. A
     * null menu does nothing.
     */
    public static void hideMenuItems(@Nullable Menu menu) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    public static void setToolbarTitleRes(@NonNull Activity activity, @NonNull Toolbar toolbar, @StringRes int titleRes, @Nullable View.OnClickListener onClickListener) {
        // Resolves the string resource and hands the text to setToolbarTitle.
        setToolbarTitle(activity, toolbar, activity.getString(titleRes), onClickListener);
    }

    public static void setToolbarTitle(@NonNull Activity activity, @NonNull Toolbar toolbar, @NonNull CharSequence title, @Nullable View.OnClickListener onClickListener) {
        // Each call inflates and adds another TextView, so calling this twice on one toolbar shows
        // two titles.
        TextView textView = (TextView) View.inflate(activity, R.layout.ab_title, null);
        textView.setTextColor(activity.getResources().getColor(com.evernote.android.multishotcamera.R.color.white));
        textView.setText(title);
        toolbar.addView(textView);
        // A navigation icon is set only when a listener is given and the toolbar has no icon yet,
        // so an existing icon is kept.
        if (onClickListener != null) {
            if (toolbar.getNavigationIcon() == null) {
                toolbar.setNavigationIcon(R.drawable.ic_back_green);
            }
            toolbar.setNavigationOnClickListener(onClickListener);
        }
    }

    /**
     * When the toolbar sits inside a FrameLayout, the shadow goes on that parent instead of the
     * toolbar itself. A null toolbar is logged and nothing changes.
     */
    public static void refreshToolbarShadow2(Activity activity, ActionBarInterface actionBarInterface) {
        Toolbar toolbar = actionBarInterface.getToolbar();
        View view = toolbar;
        if (view == null) {
            LOG.warn("refreshToolbarShadow(): Received null mHeader");
            return;
        }
        if (toolbar.getParent() instanceof FrameLayout) {
            view = (View) toolbar.getParent();
        }
        ViewUtils.setShadowOnView2(activity, view, actionBarInterface.shouldToolbarCastShadow());
    }

    public static void makeStatusBarTransparent(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                // The translucent flag is cleared and the bar-background flag added because
                // setStatusBarColor only takes effect with this flag combination.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(1040);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Passes forceDarkIcons as false, so only the listed light colors switch the icons to
        // dark.
        setStatusBarColorAndIcons(activity, color, false);
    }

    /**
     * forceDarkIcons forces dark status bar icons for colors outside the light list. Below API 23 the requested
     * color is ignored and a fixed gray is used instead.
     */
    public static void setStatusBarColorAndIcons(Activity activity, int color, boolean forceDarkIcons) {
        if (activity != null) {
            Window window = activity.getWindow();
            // The navigation bar is set to black on every API level.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setNavigationBarColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(color);
                // Light backgrounds get dark status bar icons
                if (color == Color.WHITE || color == Color.parseColor("#fcfcfc") || color == Color.parseColor("#f9f9f9") || forceDarkIcons) {
                    // This replaces all system UI visibility flags with the light-status-bar flag
                    // alone, dropping any flags set earlier, such as those from
                    // makeStatusBarTransparent.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                return;
            }
            window.setStatusBarColor(activity.getResources().getColor(com.evernote.android.multishotcamera.R.color.redesign_color_gray));
        }
    }

    /**
     * Same window flag changes as makeStatusBarTransparent, but the UI visibility and navigation
     * bar color are left unchanged. A null window is ignored.
     */
    public static void clearStatusBarFlags(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setToolbarTitleResource(@NonNull Toolbar toolbar, @StringRes int titleRes) {
        // A resource id of 0 is not a valid string, so the title is cleared instead. The toolbar
        // must contain a TextView with the title id, since the found view is used without a null
        // check.
        if (titleRes == 0) {
            ((TextView) toolbar.findViewById(androidx.media.R.id.title)).setText("");
        } else {
            ((TextView) toolbar.findViewById(androidx.media.R.id.title)).setText(titleRes);
        }
    }
}

/*
 * Shows snackbars for the app, either plain ones with an optional action or a custom "context"
 * snackbar naming the active account. Plain snackbars go through showSnackbarFull, which falls
 * back to the root view of the currently visible activity when no parent view is given. The
 * context snackbar is built by inflateSnackbarView, which restyles the stock snackbar view and
 * inflates a custom layout into it. The delayed variant posts that work to the main thread.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.Account2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.avatar.AvatarImageView;

import logging2.TagLogger;

public class SnackbarHelper {
    protected static final TagLogger logger = TagLogger.forTag(SnackbarHelper.class.getSimpleName());
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * posts them.
     */
    final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ViewGroup inflateSnackbarView(int resId, final Activity activity,
                                                final Snackbar snackbar) {
        // A null snackbar gives null, so callers must not dereference the result without checking.
        if (snackbar == null) {
            return null;
        }

        ViewGroup snackbarView = (ViewGroup) snackbar.getView();
        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.pro_green));
        snackbarView.setPadding(0, 0, 0, 0);
        // The stock text and action views get zero weight and padding so they no longer take up
        // the width the custom layout needs.
        final int[] resIds = new int[]{R.id.snackbar_text, R.id.snackbar_action};
        for (int i = 0; i < resIds.length; i++) {
            final LinearLayout.LayoutParams msgParams =
                (LinearLayout.LayoutParams) snackbarView.findViewById(resIds[i]).getLayoutParams();
            msgParams.weight = 0;
            snackbarView.findViewById(resIds[i]).setPadding(0, 0, 0, 0);
        }

        // The dark overlay theme applies only to the inflated custom layout, not to the activity.
        final Context context = new ContextThemeWrapper(activity,
                com.bun.miitmdid.R.style.ThemeOverlay_AppCompat_Dark);
        // With attachToRoot set to true, inflate returns the root, so the result is the snackbar
        // view itself, now holding the custom children.
        return (ViewGroup) LayoutInflater.from(context).inflate(resId, snackbarView, true);
    }

    @SuppressLint("Range")
    public static void showContextSnackbar2(final Activity activity, final Account2 account, final ViewGroup container) {
        if (activity == null) {
            logger.error("showContextSnackbar activity is null");
            return;
        }
        if (container == null) {
            logger.error("showContextSnackbar container is null");
            return;
        }
        // The context snackbar appears only when personal and business accounts both exist;
        // otherwise the method returns silently.
        if (account == null || !ServiceLocator.accountManager().hasPersonalAndBusiness()) {
            return;
        }
        // Only the active (or default) account is shown, because the delayed path may run after
        // the active account has changed.
        if (!account.equals(ServiceLocator.accountManager().getActiveOrDefault())) {
            logger.warn("showContextSnackbar(): called with non-active account, returning...");
            return;
        }

        final Snackbar snackbar = Snackbar.make(
            container,
            "",
            Snackbar.LENGTH_SHORT);

        final ViewGroup snackbarView =
            inflateSnackbarView(R.layout.snackbar_context, activity, snackbar);

        // The title falls back to the account email when the display name is empty.
        if (TextUtils.isEmpty(account.getAccountInfo().getDisplayName())) {
            ((TextView) snackbarView.findViewById(R.id.snackbar_title)).setText(
                    account.getAccountInfo().getEmail());
        } else {
            ((TextView) snackbarView.findViewById(R.id.snackbar_title)).setText(
                    account.getAccountInfo().getDisplayName());
        }

        // Expired accounts also show the account's subtitle line.
        if (account.isExpired()) {
            snackbarView.findViewById(R.id.snackbar_subtitle).setVisibility(View.VISIBLE);
            ((TextView) snackbarView.findViewById(R.id.snackbar_subtitle)).setText(account.getAccountInfo().getSubtitle());
        }

        // An expired account shows the disabled marker in place of the avatar.
        if (account.isExpired()) {
            snackbarView.findViewById(R.id.snackbar_account_disabled).setVisibility(View.VISIBLE);
        } else {
            AvatarImageView avatarImageView = snackbarView.findViewById(R.id.snackbar_avatar);
            avatarImageView.setVisibility(View.VISIBLE);
            avatarImageView.loadUrl(account.getShortcutHelper().getPhotoUrl(account.getId()));
        }

        snackbar.show();
    }

    public static void showContextSnackbarDelayed(final Activity activity, final Account2 account, final ViewGroup container, final long delayInMilliseconds) {
        // The checks in showContextSnackbar2 run when the runnable fires, not when it is posted,
        // so they see the state after the delay.
        mainHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                showContextSnackbar2(activity, account, container);
            }
        }, delayInMilliseconds);
    }

    public static void showSnackbarRes(@StringRes final int payload) {
        // The string is resolved from the application context, and showSnackbarTextFor passes no
        // parent view, so the snackbar goes to the visible activity.
        showSnackbarTextFor(Evernote.getAppContext().getString(payload), Snackbar.LENGTH_LONG);
    }

    public static void showSnackbarResOn(View parent, @StringRes final int payload, final int duration) {
        showSnackbarOn(parent, Evernote.getAppContext().getString(payload), duration);
    }

    public static void showSnackbarOn(View parent, final CharSequence payload, final int duration) {
        showSnackbarFull(parent, payload, null, null, duration);
    }

    /**
     * Uses Snackbar.LENGTH_LONG as the duration.
     */
    public static void showSnackbarWithAction(View parent, final CharSequence message, final @Nullable CharSequence actionLabel, final @Nullable View.OnClickListener clickListener) {
        showSnackbarFull(parent, message, actionLabel, clickListener, Snackbar.LENGTH_LONG);
    }

    public static void showSnackbarFull(View parent, final CharSequence message, final @Nullable CharSequence actionLabel, final @Nullable View.OnClickListener clickListener, final int duration) {
        View rootView = parent;

        // Without a parent view, only a visible BetterFragmentActivity can supply the root view;
        // any other activity leaves rootView null.
        if (rootView == null) {
            Activity activity = ServiceLocator.visibility().getActivity();
            if (activity instanceof BetterFragmentActivity) {
                rootView = ((BetterFragmentActivity) activity).getRootView();
            }
        }
        if (rootView != null) {
            Snackbar snackbar = Snackbar.make(
                rootView,
                message,
                duration);
            // An action is added only when both the label and the listener are given.
            if (actionLabel != null && clickListener != null) {
                snackbar.setAction(actionLabel, clickListener);
            }
            snackbar.show();
        } else {
            // Reached when no parent was given and no visible BetterFragmentActivity could supply
            // a root view.
            logger.error("showSnackbar(): failed to show snackbar, activity is null.");
        }
    }

    public static void showSnackbarText(final CharSequence payload) {
        showSnackbarTextFor(payload, Snackbar.LENGTH_LONG);
    }

    /**
     * Take control over the show duration
     */
    public static void showSnackbarTextFor(final CharSequence message, final int duration) {
        showSnackbarOn(null, message, duration);
    }

}

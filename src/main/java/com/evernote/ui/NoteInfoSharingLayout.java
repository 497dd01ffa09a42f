/*
 * Lays out a horizontal row of people, each an avatar image above a name, followed by one label
 * that reads "+N" for entries that do not fit. addAvatarViews adds one child per avatar and then
 * the label as the last child, and onLayout depends on that order when it places avatars left to
 * right and hides those from the overflow slot onward. A configuration change rebuilds every child
 * and forces the custom layout pass on the next onLayout.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.avatar.AvatarImageView;

import java.util.List;

import logging2.TagLogger;

public class NoteInfoSharingLayout extends LinearLayout {

    protected static final TagLogger LOG = TagLogger.forTag(NoteInfoSharingLayout.class.getSimpleName());

    /**
     * Its size is used to count hidden entries, so it must match the avatar children that were
     * added.
     */
    private List<AvatarEntry> avatars;
    /**
     * Set after a rebuild so that the next onLayout recomputes positions even when the bounds are
     * unchanged.
     */
    private boolean needsRelayout;
    /**
     * Thresholds compared against measured child widths; while they are 0, no width is smaller, so
     * nothing overflows.
     */
    private int avatarWidth = 0;
    private int overflowLabelWidth = 0;
    private TextView overflowView;

    protected NoteInfoSharingLayout() {
        super(null);
    }

    private View createSeparatorView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.note_info_sharing_overflow_indicator, this, false);
    }

    /**
     * The subtitle is parsed as the image URI. A null or unparsable subtitle is logged and leaves
     * the default image. The layout must have the avatar image as child 0 and the name text as
     * child 1.
     */
    private View createAvatarView(Context context, AvatarEntry avatarEntry) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.note_info_sharing_person, this, false);

        Uri avatarUri = null;
        try {
            String src = avatarEntry.subtitle;
            avatarUri = src != null ? Uri.parse(src) : null;
        } catch (Exception e) {
            LOG.error("Error parsing photoUrl:" + avatarEntry.subtitle);
        }
        if (avatarUri != null) {
            AvatarImageView avatarView = (AvatarImageView) layout.getChildAt(0);
            avatarView.loadUri(avatarUri, getResources().getDimensionPixelSize(R.dimen.note_info_sharing_avatar_dim));
            avatarView.setTag(avatarEntry.name);
        }
        TextView name = (TextView) layout.getChildAt(1);
        name.setText(avatarEntry.name);

        return layout;
    }

    private void addAvatarViews(Context context) {
        for (AvatarEntry avatarEntry : avatars) {
            addView(createAvatarView(context, avatarEntry));
        }
        // Added last, because onLayout treats the final child as the overflow label.
        overflowView = (TextView) createSeparatorView(context);
        addView(overflowView);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Children are rebuilt for the new configuration; without a context the row is left empty.
        removeAllViews();
        Context ctx = getContext();
        if (ctx != null) {
            addAvatarViews(ctx);
            needsRelayout = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The custom pass runs only when the bounds changed or a rebuild asked for it; otherwise
        // LinearLayout lays out the children.
        if (changed || needsRelayout) {
            needsRelayout = false;
            final int count = getChildCount();
            int left = getPaddingLeft();
            // The loop stops before this index, so the label is never placed as an avatar.
            int lastLabelChild = count - 1;
            Rect parentLeftTopRect = new Rect();

            Rect[] childRects = new Rect[count];
            int overflowIdx = -1;

            for (int i = 0; i < lastLabelChild; i++) {
                Rect gravityRect = new Rect();
                View childView = getChildAt(i);
                if (childView.getVisibility() == View.GONE)
                    continue;
                final int childWidth = childView.getMeasuredWidth();
                final int childHeight = childView.getMeasuredHeight();

                LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
                parentLeftTopRect.left = left + childParams.leftMargin;
                parentLeftTopRect.right = left + childWidth + childParams.rightMargin;
                parentLeftTopRect.top = getPaddingTop() + childParams.topMargin;
                // The slot height comes from this view's height (b - t) minus padding and margins,
                // and Gravity.apply positions the child inside that slot.
                parentLeftTopRect.bottom = b - t - getPaddingBottom() - childParams.bottomMargin;
                Gravity.apply(childParams.gravity, childWidth, childHeight, parentLeftTopRect, gravityRect);
                childRects[i] = gravityRect;

                // The next child starts after this child's right margin.
                left = parentLeftTopRect.right;

                if (childWidth < avatarWidth) {
                    // A child narrower than avatarWidth marks the overflow slot; if it is also
                    // narrower than overflowLabelWidth, the slot moves back to the previous child.
                    overflowIdx = childWidth < overflowLabelWidth ? i - 1 : i;
                    break;
                }
                childView.layout(gravityRect.left, gravityRect.top, gravityRect.right, gravityRect.bottom);
            }

            // Example: five avatars with overflowIdx 3 hide two entries and show "+2"; with
            // overflowIdx -1, nothing is hidden and the label is removed.
            int hiddenCount = (overflowIdx >= 0) ? avatars.size() - overflowIdx : 0;
            if (hiddenCount <= 0) {
                overflowView.setVisibility(View.GONE);
                return;
            }

            // Every avatar from the overflow slot to the label is hidden, and later passes skip
            // them as GONE.
            for (int i = overflowIdx; i < lastLabelChild; i++) {
                View childView = getChildAt(i);
                if (childView != null) {
                    childView.setVisibility(View.GONE);
                }
            }

            Rect overFlowRect = childRects[overflowIdx];
            overflowView.setVisibility(View.VISIBLE);
            overflowView.setText("+" + hiddenCount);
            // The label takes the slot's left, top and bottom, with overflowLabelWidth as its
            // width.
            overflowView.layout(overFlowRect.left, overFlowRect.top, overFlowRect.left + overflowLabelWidth, overFlowRect.bottom);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

}

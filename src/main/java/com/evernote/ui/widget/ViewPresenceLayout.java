/*
 * Horizontal row of avatar views for a set of viewers, followed by a single overflow text view
 * that shows a prefix plus the number of hidden avatars. setViewers copies the entries into
 * mViewers, sorting them unless told not to, and rebuilds the children. onMeasure then decides
 * which avatars fit the available width, hides the rest and updates the overflow label.
 * rebuildViews always adds the overflow view as the last child, and onMeasure relies on this by
 * treating only the first count - 1 children as avatars. createViewersDialog lists the same
 * mViewers and passes the chosen entry to a consumer.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.identity.AvatarListAdapter;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ServiceLocator;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ObjectUtils;
import com.obnevio.scannable.R;
import logging2.TagLogger;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ViewPresenceLayout extends LinearLayout implements View.OnClickListener {
  protected static final TagLogger LOG = TagLogger.forTag(ViewPresenceLayout.class.getSimpleName());
  private final boolean overflowDisabled = false;
  /**
   * The collection exactly as passed in, used for the equality check in setViewers; mViewers is
   * the copy that views and the dialog read.
   */
  private Collection<AvatarEntry> mViewerCollection;
  protected List<AvatarEntry> mViewers;
  /**
   * Limit that counts the overflow slot: onMeasure considers at most this minus one avatars when
   * fewer avatars than that would be shown.
   */
  private int mMaxElementsToShow = Integer.MAX_VALUE;
  private int mAvatarLayoutRes = R.layout.avatar_view;
  private int mOverflowLayoutRes = R.layout.avatar_overflow;
  private PresenceOwner pm;
  private TextView mOverflow;
  /**
   * When true, onMeasure sets the first avatar's left margin to 0; set from the XML attribute or
   * setRemoveFarLeftMargin.
   */
  private boolean rightEdgeIsFlat;
  /**
   * Text placed before the hidden count, e.g. "+" and 3 give "+3".
   */
  private String mOverflowPrefix = "+";

  public ViewPresenceLayout(Context context) {
    super(context);
    initAttributes(null);
  }

  public ViewPresenceLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  public ViewPresenceLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(attrs);
  }

  /**
   * Horizontal space an avatar takes: its fixed width plus left and right margins. Debug builds
   * throw for a non-positive width; other builds add that width as it is.
   */
  private static int measureChildWidth(View view) {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
    if (lp.width <= 0) {
      if (ServiceLocator.features().isDebug()) {
        throw new IllegalArgumentException("avatar sizes need to have fixed width");
      }
    }
    return lp.width + lp.leftMargin + lp.rightMargin;
  }

  /**
   * Inflates the avatar template without attaching it (the caller adds it), tags it with its entry
   * so clicks can be traced back, and sends clicks to this layout's onClick.
   */
  private View createAvatarView(AvatarEntry entry) {
    AvatarImageView avatarImageView = (AvatarImageView) LayoutInflater.from(getContext()).inflate(
        mAvatarLayoutRes, this, false
    );
    String imageUrl = entry.subtitle;
    // entry.subtitle is used as the image URI; null passes a null URI, and the load size is the
    // template's fixed width.
    avatarImageView.loadUri(imageUrl != null ? Uri.parse(imageUrl) : null, avatarImageView.getLayoutParams().width);
    avatarImageView.setTag(entry);
    avatarImageView.setOnClickListener(this);
    // Pinned entries get the overlay drawn on their avatar.
    if (entry.isPinned) {
      avatarImageView.showOverlay();
    }
    return avatarImageView;
  }

  /**
   * Inflated unattached, like the avatars, because rebuildViews adds it itself.
   */
  private View createOverflowView() {
    View v = LayoutInflater.from(getContext()).inflate(mOverflowLayoutRes, this, false);
    v.setOnClickListener(this);
    return v;
  }

  public void setOwner(ViewPresenceLayout.PresenceOwner pm) {
    this.pm = pm;
  }

  public void setMaxElementsToShow(int maxElementsToShow) {
    this.mMaxElementsToShow = maxElementsToShow;
    // Triggers a new measure pass, which recomputes which avatars are visible.
    requestLayout();
  }

  private void initAttributes(AttributeSet attrs) {
    // Views created in code have no layout params yet, so they get wrap-content width and
    // match-parent height.
    if (getLayoutParams() == null) {
      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPresenceLayout);
      // Styleable index 0 controls the first-avatar margin removal.
      setRemoveFarLeftMargin(a.getBoolean(0, false));
      a.recycle();
    }
    setOrientation(LinearLayout.HORIZONTAL);

    // Clicks on the row itself also reach onClick, which currently ignores them.
    setOnClickListener(this);
  }

  public void setRemoveFarLeftMargin(boolean isFlat) {
    this.rightEdgeIsFlat = isFlat;
    invalidate();
    requestLayout();
  }

  /**
   * Replaces all children with one avatar per entry in mViewers and then the overflow view. The
   * overflow view is reused between rebuilds unless isTemplateSwap requests a new one from the
   * current template; a new one starts GONE until onMeasure shows it.
   */
  private void rebuildViews(boolean isTemplateSwap) {
    removeAllViews();

    if (mViewerCollection != null) {
      LOG.debug("resetViewers - mViewers size = " + mViewerCollection.size());
      // mViewers is set together with mViewerCollection in setViewers, so it is non-null whenever
      // this check passes.
      for (AvatarEntry avatar : mViewers) {
        View avatarView = createAvatarView(avatar);
        addView(avatarView);
      }
    }

    if (mOverflow == null || isTemplateSwap) {
      mOverflow = (TextView) createOverflowView();
      mOverflow.setVisibility(View.GONE);
    }
    // Added even when there are no viewers, so the overflow view is always the last child.
    addView(mOverflow);
  }

  /**
   * Returns null when there are no viewers. Otherwise builds a list dialog over mViewers; tapping
   * a row dismisses the dialog and passes that row's entry to the consumer, and positions outside
   * mViewers are ignored.
   */
  public Dialog createViewersDialog(Activity ctx, @StringRes int titleRes, final ItemConsumer<AvatarEntry> other) {
    if (mViewerCollection == null || mViewerCollection.isEmpty()) {
      return null;
    }
    AlertDialog dialog = new ENAlertDialogBuilder(ctx).setTitle(titleRes).setAdapter(
        new AvatarListAdapter(ctx, mViewers), null).create();
    ListView list = dialog.getListView();
    list.setItemsCanFocus(false);
    list.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (CollectionUtils.isValidIndex(position, mViewers)) {
              dialog.dismiss();
              other.accept(mViewers.get(position));
            }
          }
        }
    );

    return dialog;
  }

  public boolean hasViewers() {
    return mViewerCollection != null && !mViewerCollection.isEmpty();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 1 is LinearLayout.VERTICAL.
    if (getOrientation() == 1) {
      // vertical orientation is not measured
      return;
    }
    if (isInEditMode()) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    // Non-exact modes are capped at 40% of the screen width. Example: screen 1080, AT_MOST 600
    // gives min(432, 600) = 432; UNSPECIFIED gives min(432, MAX_VALUE) = 432.
    if (widthMode != MeasureSpec.EXACTLY) {
      // if we are wrap content, set a maximum width to 40% of our current screen width
      // if at most, else set to screen width.
      width = widthMode == MeasureSpec.AT_MOST ? width : Integer.MAX_VALUE;
      width = Math.min((int) (AppHelper.getScreenWidthPixels() * 0.4f), width);
    }

    int count = getChildCount();
    int right = 0;
    if (count > 0) {
      // Example: limit 4 with 6 avatars (count 7) gives 3 avatars checked, leaving room for the
      // overflow. With a limit of 6 or more, all 6 are checked.
      int avatarsToCheck = mMaxElementsToShow < count - 1 ? mMaxElementsToShow - 1 : count - 1;
      int countHidden = 0;
      boolean needOverflow = false;
      // Stops before the last child, the overflow view.
      for (int i = 0; i < count - 1; i++) {
        View child = getChildAt(i);
        // Hide avatars whose width is not statically defined.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        if (lp.width <= 0) {
          if (ServiceLocator.features().isDebug()) {
            throw new IllegalArgumentException("avatar sizes need to have fixed width");
          } else {
            child.setVisibility(GONE);
          }
        }
        // Once an avatar has overflowed, or past avatarsToCheck, every later avatar is hidden and
        // counted.
        if (!needOverflow && i < avatarsToCheck) {
          // remove the first avatar's left margin when requested
          if (i == 0 && child instanceof AvatarImageView && rightEdgeIsFlat) {
            ((AvatarImageView) child).setLeftMargin(0);
          }
          right += measureChildWidth(child);
          // An avatar that doesn't fit is hidden. On the first overflow, the avatar to its left is
          // hidden too, to make room for the overflow label. Example: width 300 with 80px avatars
          // gives 320 at the fourth; the third and fourth are hidden and right drops back to 160.
          if (right > width) {
            child.setVisibility(GONE);
            if (countHidden == 0 && i > 0) {
              // remove the child to the LEFT of the child that's too big.
              getChildAt(i - 1).setVisibility(GONE);
              right -= measureChildWidth(getChildAt(i - 1));
              countHidden++;
            } else {
              // Reached when the very first avatar is too wide, since no avatar lies to its left.
              LOG.error("Not enough space to display View Presence!");
            }
            right -= measureChildWidth(child);
            countHidden++;
            needOverflow = true;
          } else {
            child.setVisibility(VISIBLE);
          }
        } else {
          child.setVisibility(GONE);
          countHidden++;
        }
      }
      // The overflow width is added to right, so the wrap-content size includes the label.
      if (mOverflow != null) {
        if (countHidden > 0) {
          mOverflow.setVisibility(VISIBLE);
          mOverflow.setText(mOverflowPrefix + countHidden);
          right += measureChildWidth(mOverflow);
        } else {
          mOverflow.setVisibility(GONE);
        }
      }
    }

    // In non-exact modes, super measures with the summed visible width as the size and the
    // original mode; EXACTLY passes the parent's spec through.
    if (widthMode != MeasureSpec.EXACTLY) {
      super.onMeasure(MeasureSpec.makeMeasureSpec(right, widthMode), heightMeasureSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  //
  // Public methods.
  //

  @Override
  public void onClick(View v) {
  }


  public void setViewers(Map<Integer, AvatarEntry> viewerMap) {
    // A null map leaves the current viewers unchanged, whereas a null collection clears them.
    if (viewerMap == null) {
      return;
    }

    setViewers(viewerMap.values());
  }

  public void setViewers(Collection<AvatarEntry> mViewers) {
    setViewers(mViewers, false);
  }

  public void setViewers(Collection<AvatarEntry> viewers, boolean dontSort) {
    // An equal collection causes no copy, sort or rebuild.
    if (ObjectUtils.equalsSafe(viewers, this.mViewerCollection)) {
      return;
    }

    this.mViewerCollection = viewers;
    if (viewers == null) {
      // Clearing leaves mViewers empty, so rebuildViews adds only the overflow view.
      this.mViewers = Collections.<AvatarEntry>emptyList();
    } else {
      this.mViewers = new ArrayList<>(this.mViewerCollection);
      if (!dontSort) {
        // Uses AvatarEntry's natural ordering, so the avatar order and the dialog order match.
        Collections.sort(this.mViewers);
      }
    }
    rebuildViews(false);
  }

  //
  // Interfaces.
  //
  public interface PresenceOwner {

  }

  /**
   * Set up for the views, specifying the UI for the viewers and the "+x" overflow.
   */
  public void setAvatarTemplates(int avatarLayoutRes, int overflowLayoutRes) {
    // Rebuilds only if a template changed and views already exist (mOverflow is set); otherwise
    // the next rebuild uses the new templates.
    boolean isChanged = mAvatarLayoutRes != avatarLayoutRes || mOverflowLayoutRes != overflowLayoutRes;
    mAvatarLayoutRes = avatarLayoutRes;
    mOverflowLayoutRes = overflowLayoutRes;

    if (mOverflow != null && isChanged) {
      rebuildViews(true);
    }
  }

  /**
   * Set up for the views, specifying the UI for the viewers and the "+x" overflow.
   */
  public void setAvatarTemplates(int avatarLayoutRes, int overflowLayoutRes, String overflowPrefix) {
    // The prefix is stored even when nothing is rebuilt; it appears in the label the next time
    // onMeasure sets the overflow text.
    mOverflowPrefix = overflowPrefix;
    boolean isChanged = mAvatarLayoutRes != avatarLayoutRes || mOverflowLayoutRes != overflowLayoutRes;
    mAvatarLayoutRes = avatarLayoutRes;
    mOverflowLayoutRes = overflowLayoutRes;
    if (mOverflow != null && isChanged) {
      rebuildViews(true);
    }
  }
}

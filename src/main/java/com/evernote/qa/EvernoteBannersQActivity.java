/*
 * A test screen that inflates a banner layout and fills its container with five banners before
 * making that layout the content view. Four come from the EvernoteBanner tracking and dismissal
 * helpers, each called with the full-screen flag set both ways, and the fifth is built by hand in
 * addBanner. The helpers need a fragment, so a FakeFragment is created and passed to them; nothing
 * here adds it to a fragment manager.
 */
package com.evernote.qa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.R;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;

import java.util.Date;

import logging2.TagLogger;

public class EvernoteBannersQActivity extends BetterFragmentActivity {

  protected static final TagLogger LOG = TagLogger.forClass(EvernoteBannersQActivity.class);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Inflated with no parent, so the XML root's layout_* attributes are dropped; setContentView
    // at the end attaches the tree to the window.
    ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.q_evernotebanners_activity, null);
    ViewGroup container = root.findViewById(R.id.evernotebanners_container);
    EvernoteFragment fakeFragment = new FakeFragment();

    // The same flag is passed as-is and negated so each helper runs in both modes, giving four
    // helper banners.
    boolean forcesOutFullScreenBanner = true;

    EvernoteBanner.showWithTracking(this, fakeFragment, container, forcesOutFullScreenBanner);
    EvernoteBanner.showWithTracking(this, fakeFragment, container, !forcesOutFullScreenBanner);

    EvernoteBanner.showWithDismissal(this, fakeFragment, container, forcesOutFullScreenBanner);
    EvernoteBanner.showWithDismissal(this, fakeFragment, container, !forcesOutFullScreenBanner);

    // The hand-built banner is added after the four helper banners, so it is the last one added to
    // the container.
    addBanner(container);

    // The content view is set only after every banner is already in the container.
    setContentView(root);
  }

  /**
   * Populate the view container with a banner
   */
  void addBanner(final ViewGroup container) {
    EvernoteBanner banner = new EvernoteBanner(this);

    banner.showTitle();
    banner.showCloseButton();
    banner.setStyle(0, R.drawable.ic_banner_close);

    banner.setTitle(getString(R.string.dogfood_evernote_banner_title));
    banner.setImage(R.drawable.evernote_banner_icon);
    banner.setLowerBannerSecondaryAction(getString(R.string.view_details), null,
        R.style.Evernote_Banner_TextButtonCTA, true);
    banner.setLowerBannerSecondaryTextVisibility(View.GONE);

    // Date.toString formats the current time in the default time zone, so each launch shows when
    // this banner was built.
    String dateShownTxt = new Date(System.currentTimeMillis()).toString();
    banner.setDescription(getString(R.string.dogfood_evernote_banner_description, dateShownTxt));

    banner.setBannerClickListener(null);

    String ctaText = getString(R.string.submit);
    banner.setLowerBannerAction(ctaText, null);

    ViewUtils.showBanner(container, banner);
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }

  @Override
  public String getGAName() {
    return "EvernoteBannersQActivity";
  }

  /**
   * Supplies a dialog id of 0, a fixed name, and always reports itself attached, although no code
   * in this class adds it to an activity.
   */
  public static final class FakeFragment extends EvernoteFragment {
    @Override
    public int getDialogId() {
      return 0;
    }

    @Override
    protected String getFragmentName() {
      return "EvernoteBannersQActivity/fakeFragment";
    }

    @Override
    public boolean isAttachedToActivity() {
      return true;
    }
  }
}

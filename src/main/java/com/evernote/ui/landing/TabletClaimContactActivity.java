/*
 * Tablet variant of the claim-contact screen. During setup it inflates both the portrait and the
 * landscape drawer layouts once and attaches the one matching the current orientation. When a
 * configuration change arrives it swaps them and shows the secondary pane only in portrait.
 */
package com.evernote.ui.landing;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.multishotcamera.R;

public class TabletClaimContactActivity extends ClaimContactActivity {
  private View portraitView;
  private View landscapeView;

  private ViewGroup contentContainer;
  private View secondaryPane;
  /**
   * The last orientation applied, kept so that configuration changes which do not change
   * orientation are ignored.
   */
  private int orientation;

  @Override
  protected void onSetupComplete() {
    LayoutInflater layoutInflater = getLayoutInflater();

    orientation = getResources().getConfiguration().orientation;
    boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
    contentContainer = findViewById(R.id.main_container);

    // Both layouts are inflated with attachToRoot false, so they can later be added and removed
    // without inflating them again.
    portraitView = layoutInflater.inflate(R.layout.claim_tablet_drawer_port, contentContainer, false);
    landscapeView = layoutInflater.inflate(R.layout.claim_tablet_drawer_land, contentContainer, false);
    contentContainer.addView(portrait ? portraitView : landscapeView);

    secondaryPane = findViewById(R.id.secondary_pane);
    // INVISIBLE hides the pane but keeps its space in the layout.
    secondaryPane.setVisibility(portrait ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (this.orientation != newConfig.orientation) {
      this.orientation = newConfig.orientation;
      contentContainer.removeAllViews();
      // Here any value other than landscape takes the portrait branch, while setup treats only an
      // exact portrait value as portrait.
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        contentContainer.addView(landscapeView);
        secondaryPane.setVisibility(View.INVISIBLE);
      } else {
        contentContainer.addView(portraitView);
        secondaryPane.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.claim_contact_tablet;
  }
}

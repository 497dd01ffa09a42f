package com.obnevio.scannable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnevio.filterimage.FilterImageView;
import com.obnevio.scannable.R;

/**
 * Binding for layout amsc_layout_certificate_result_one_page: up to three certificate images merged
 * on one A4 sheet.
 */
public class AmscLayoutCertificateResultOnePageBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout firstContainer;

  @NonNull
  public final FilterImageView certificateImage;

  @NonNull
  public final RelativeLayout secondContainer;

  @NonNull
  public final FilterImageView thirdPanelImage;

  @NonNull
  public final RelativeLayout thirdContainer;

  @NonNull
  public final FilterImageView fourthPanelImage;

  @NonNull
  public final RelativeLayout leftPanel;

  @NonNull
  public final ImageView secondPageImage;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView firstPageImage;

  @NonNull
  public final ImageView topImage;

  protected AmscLayoutCertificateResultOnePageBinding(@NonNull View root) {
    super((Object) null, root, 0);
    this.contentLayout = root.findViewById(R.id.contentLayout);
    this.firstContainer = root.findViewById(R.id.firstContainer);
    this.certificateImage = root.findViewById(R.id.certificateImage);
    this.secondContainer = root.findViewById(R.id.secondContainer);
    this.thirdPanelImage = root.findViewById(R.id.thirdPanelImage);
    this.thirdContainer = root.findViewById(R.id.thirdContainer);
    this.fourthPanelImage = root.findViewById(R.id.fourthPanelImage);
    this.leftPanel = root.findViewById(R.id.leftPanel);
    this.secondPageImage = root.findViewById(R.id.secondPageImage);
    this.divider = root.findViewById(R.id.divider);
    this.firstPageImage = root.findViewById(R.id.firstPageImage);
    this.topImage = root.findViewById(R.id.topImage);
  }

  /**
   * Binds an already inflated amsc_layout_certificate_result_one_page view.
   */
  @NonNull
  public static AmscLayoutCertificateResultOnePageBinding bind(@NonNull View view) {
    return new AmscLayoutCertificateResultOnePageBinding(view);
  }

  /**
   * Inflates into root. The view is added to root only when attachToRoot is true.
   */
  @NonNull
  public static AmscLayoutCertificateResultOnePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.amsc_layout_certificate_result_one_page, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static AmscLayoutCertificateResultOnePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

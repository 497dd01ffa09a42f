package com.obnevio.scannable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnevio.filterimage.FilterImageView;
import com.obnevio.scannable.R;

/**
 * Binding for layout amsc_layout_certificate_result_multi_page: one certificate page on an A4 sheet.
 * The share list names the same views by their role on the sheet (contentLayout for containerA4,
 * rightPanel for firstContainer ...); those fields point at the same views.
 */
public class AmscLayoutCertificateResultMultiPageBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout containerA4;

  @NonNull
  public final RelativeLayout containerWaterMark;

  @NonNull
  public final ImageView ivAnnotateResult;

  @NonNull
  public final RelativeLayout firstContainer;

  @NonNull
  public final FilterImageView firstPic;

  @NonNull
  public final ImageView ivWaterMark;

  @NonNull
  public final FrameLayout containerQRCode;

  @NonNull
  public final ImageView topImage;

  // The same views under the names the share list uses.
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout leftPanel;

  @NonNull
  public final ImageView firstPageImage;

  @NonNull
  public final RelativeLayout rightPanel;

  @NonNull
  public final FilterImageView certificateImage;

  @NonNull
  public final ImageView secondPageImage;

  @NonNull
  public final View divider;

  protected AmscLayoutCertificateResultMultiPageBinding(@NonNull View root) {
    super((Object) null, root, 0);
    this.containerA4 = root.findViewById(R.id.containerA4);
    this.containerWaterMark = root.findViewById(R.id.containerWaterMark);
    this.ivAnnotateResult = root.findViewById(R.id.ivAnnotateResult);
    this.firstContainer = root.findViewById(R.id.firstContainer);
    this.firstPic = root.findViewById(R.id.firstPic);
    this.ivWaterMark = root.findViewById(R.id.ivWaterMark);
    this.containerQRCode = root.findViewById(R.id.containerQRCode);
    this.topImage = root.findViewById(R.id.topImage);
    this.contentLayout = containerA4;
    this.leftPanel = containerWaterMark;
    this.firstPageImage = ivAnnotateResult;
    this.rightPanel = firstContainer;
    this.certificateImage = firstPic;
    this.secondPageImage = ivWaterMark;
    this.divider = containerQRCode;
  }

  /**
   * Binds an already inflated amsc_layout_certificate_result_multi_page view.
   */
  @NonNull
  public static AmscLayoutCertificateResultMultiPageBinding bind(@NonNull View view) {
    return new AmscLayoutCertificateResultMultiPageBinding(view);
  }

  /**
   * Inflates into root. The view is added to root only when attachToRoot is true.
   */
  @NonNull
  public static AmscLayoutCertificateResultMultiPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.amsc_layout_certificate_result_multi_page, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static AmscLayoutCertificateResultMultiPageBinding inflate(@NonNull LayoutInflater inflater) {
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

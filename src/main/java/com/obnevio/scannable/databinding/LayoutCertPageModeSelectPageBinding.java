package com.obnevio.scannable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnevio.scannable.R;

/**
 * Binding for layout layout_cert_page_mode_select_page: the popup that picks how certificate pages
 * are laid out (separate pages or merged on one).
 */
public class LayoutCertPageModeSelectPageBinding extends ViewDataBinding {
  @NonNull
  public final CheckedTextView firstModeOption;

  @NonNull
  public final CheckedTextView secondModeOption;

  protected LayoutCertPageModeSelectPageBinding(@NonNull View root) {
    super((Object) null, root, 0);
    this.firstModeOption = root.findViewById(R.id.firstModeOption);
    this.secondModeOption = root.findViewById(R.id.secondModeOption);
  }

  @NonNull
  public static LayoutCertPageModeSelectPageBinding bind(@NonNull View view) {
    return new LayoutCertPageModeSelectPageBinding(view);
  }

  /**
   * Inflates into root. The view is added to root only when attachToRoot is true.
   */
  @NonNull
  public static LayoutCertPageModeSelectPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.layout_cert_page_mode_select_page, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static LayoutCertPageModeSelectPageBinding inflate(@NonNull LayoutInflater inflater) {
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

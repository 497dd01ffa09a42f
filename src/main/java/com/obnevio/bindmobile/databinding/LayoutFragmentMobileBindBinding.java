/*
 * Declares typed references to the eleven views of layout_fragment_mobile_bind: the mobile-number
 * and SMS-code fields, the status and tip texts, the progress overlay and the close button. The
 * Impl subclass supplies the views to the constructor, and the inflate methods delegate to
 * ViewDataBinding.inflateInternal, passing through the parent and the attach choice.
 */
package com.obnevio.bindmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.bindmobile.R;

public abstract class LayoutFragmentMobileBindBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText etInputMobile;

  @NonNull
  public final AppCompatEditText etInputSmsCode;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * layoutProgress is the FrameLayout that holds widgetProgress.
   */
  @NonNull
  public final FrameLayout layoutProgress;

  @NonNull
  public final AppCompatTextView tvBindMobile;

  @NonNull
  public final AppCompatTextView tvStateSend;

  @NonNull
  public final AppCompatTextView tvTipError;

  @NonNull
  public final AppCompatTextView tvTipMobileBind;

  @NonNull
  public final AppCompatTextView tvTitleMobileBind;

  @NonNull
  public final ProgressBar widgetProgress;

  /**
   * The parameters come in alphabetical field order, not layout order, so a subclass must pass
   * each view in exactly this position.
   */
  protected LayoutFragmentMobileBindBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatEditText etInputMobile, AppCompatEditText etInputSmsCode,
      AppCompatImageView ivClose, ConstraintLayout rootLayout, FrameLayout layoutProgress,
      AppCompatTextView tvBindMobile, AppCompatTextView tvStateSend, AppCompatTextView tvTipError,
      AppCompatTextView tvTipMobileBind, AppCompatTextView tvTitleMobileBind,
      ProgressBar widgetProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etInputMobile = etInputMobile;
    this.etInputSmsCode = etInputSmsCode;
    this.ivClose = ivClose;
    this.rootLayout = rootLayout;
    this.layoutProgress = layoutProgress;
    this.tvBindMobile = tvBindMobile;
    this.tvStateSend = tvStateSend;
    this.tvTipError = tvTipError;
    this.tvTipMobileBind = tvTipMobileBind;
    this.tvTitleMobileBind = tvTitleMobileBind;
    this.widgetProgress = widgetProgress;
  }

  /**
   * Uses the app-wide default binding component; passing a parent with attachToRoot false lets the
   * parent's layout parameters apply without adding the view.
   */
  @NonNull
  public static LayoutFragmentMobileBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutFragmentMobileBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true the root is added to the given parent during inflation.
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_fragment_mobile_bind, root, attachToRoot, bindingComponent);
  }
}

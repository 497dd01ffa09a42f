/*
 * Declares typed references to the views of layout_activity_bind_sample and static inflate entry
 * points. The Impl subclass supplies the views to the constructor, and both inflate calls end in
 * ViewDataBinding.inflateInternal with no parent view.
 */
package com.obnevio.bindmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.bindmobile.R;

public abstract class LayoutActivityBindSampleBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerBind;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * _localFieldCount counts the observable fields to track; the Impl subclass passes 0.
   */
  protected LayoutActivityBindSampleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerBind, AppCompatImageView ivClose, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerBind = containerBind;
    this.ivClose = ivClose;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static LayoutActivityBindSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutActivityBindSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // The view is inflated without a parent and not attached, so the caller must add the returned
    // root to a container itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_activity_bind_sample, null, false, bindingComponent);
  }
}

/*
 * Typed view holder for the share list item layout: it exposes the layout's views as final fields
 * and offers static bind and inflate entry points. Each overload without a component passes
 * DataBindingUtil's default component to its component-taking counterpart. Those counterparts call
 * ViewDataBinding's bind or inflateInternal with the amsc_list_item_share layout and cast the
 * result to this type. The concrete subclass resolves the views and passes them to the protected
 * constructor.
 */
package com.evernote.android.multishotcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evernote.android.multishotcamera.R;
import com.obnevio.filterimage.FilterImageView;

public abstract class AmscListItemShareBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout amscExportItemContainer;

  @NonNull
  public final FilterImageView amscExportItemImage;

  @NonNull
  public final ImageView amscExportItemSelect;

  @NonNull
  public final FrameLayout containerQRCode;

  @NonNull
  public final RelativeLayout containerWaterMark;

  @NonNull
  public final ImageView deleteWaterMarkImg;

  @NonNull
  public final ImageView ivWaterMark;

  /**
   * Views arrive already resolved. _localFieldCount goes to the superclass, and the subclass
   * passes 0 because it observes no fields.
   */
  protected AmscListItemShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout amscExportItemContainer, FilterImageView amscExportItemImage,
      ImageView amscExportItemSelect, FrameLayout containerQRCode,
      RelativeLayout containerWaterMark, ImageView deleteWaterMarkImg, ImageView ivWaterMark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amscExportItemContainer = amscExportItemContainer;
    this.amscExportItemImage = amscExportItemImage;
    this.amscExportItemSelect = amscExportItemSelect;
    this.containerQRCode = containerQRCode;
    this.containerWaterMark = containerWaterMark;
    this.deleteWaterMarkImg = deleteWaterMarkImg;
    this.ivWaterMark = ivWaterMark;
  }

  public static AmscListItemShareBinding bind(@NonNull View view) {
    // Same as the deprecated overload with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AmscListItemShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AmscListItemShareBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from amsc_list_item_share.
    return (AmscListItemShareBinding)bind(component, view, R.layout.amsc_list_item_share);
  }

  @Deprecated
  @NonNull
  public static AmscListItemShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params; with true, the inflated view is
    // also added to root.
    return (AmscListItemShareBinding)inflateInternal(inflater, R.layout.amsc_list_item_share, root, attachToRoot, component);
  }

  @NonNull
  public static AmscListItemShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AmscListItemShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the item's root layout params are not resolved
    // against a parent.
    return (AmscListItemShareBinding)inflateInternal(inflater, R.layout.amsc_list_item_share, null, false, component);
  }
}

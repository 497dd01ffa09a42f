/*
 * Typed view holder for the centered share list item layout. Besides the item image, selection
 * mark and watermark views, it exposes the QR code container with its image and three text views
 * as final fields. Each bind or inflate overload without a component passes DataBindingUtil's
 * default component to its component-taking counterpart. Those counterparts call ViewDataBinding's
 * bind or inflateInternal with the amsc_list_item_share_center layout and cast the result to this
 * type. The concrete subclass resolves all ten views and passes them to the protected constructor.
 */
package com.evernote.android.multishotcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evernote.android.multishotcamera.R;

public abstract class AmscListItemShareCenterBinding extends ViewDataBinding {
  /**
   * This is the layout's root view, so it also serves as the item's outer container.
   */
  @NonNull
  public final LinearLayout amscExportItemContainer;

  @NonNull
  public final ImageView amscExportItemImage;

  @NonNull
  public final ImageView amscExportItemSelect;

  /**
   * A ConstraintLayout here, while the plain share item's field of the same name is a FrameLayout,
   * so code written for one binding type does not fit the other.
   */
  @NonNull
  public final ConstraintLayout containerQRCode;

  @NonNull
  public final RelativeLayout containerWaterMark;

  @NonNull
  public final ImageView ivWaterMark;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final TextView slogan;

  @NonNull
  public final TextView tvIntroduce;

  @NonNull
  public final TextView tvTips;

  /**
   * Views arrive already resolved. _localFieldCount goes to the superclass, and the subclass
   * passes 0 because it observes no fields.
   */
  protected AmscListItemShareCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout amscExportItemContainer, ImageView amscExportItemImage,
      ImageView amscExportItemSelect, ConstraintLayout containerQRCode,
      RelativeLayout containerWaterMark, ImageView ivWaterMark, ImageView qrcode, TextView slogan,
      TextView tvIntroduce, TextView tvTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amscExportItemContainer = amscExportItemContainer;
    this.amscExportItemImage = amscExportItemImage;
    this.amscExportItemSelect = amscExportItemSelect;
    this.containerQRCode = containerQRCode;
    this.containerWaterMark = containerWaterMark;
    this.ivWaterMark = ivWaterMark;
    this.qrcode = qrcode;
    this.slogan = slogan;
    this.tvIntroduce = tvIntroduce;
    this.tvTips = tvTips;
  }

  public static AmscListItemShareCenterBinding bind(@NonNull View view) {
    // Same as the deprecated overload with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AmscListItemShareCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AmscListItemShareCenterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from amsc_list_item_share_center.
    return (AmscListItemShareCenterBinding)bind(component, view, R.layout.amsc_list_item_share_center);
  }

  @Deprecated
  @NonNull
  public static AmscListItemShareCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params; with true, the inflated view is
    // also added to root.
    return (AmscListItemShareCenterBinding)inflateInternal(inflater, R.layout.amsc_list_item_share_center, root, attachToRoot, component);
  }

  @NonNull
  public static AmscListItemShareCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AmscListItemShareCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the item's root layout params are not resolved
    // against a parent.
    return (AmscListItemShareCenterBinding)inflateInternal(inflater, R.layout.amsc_list_item_share_center, null, false, component);
  }
}

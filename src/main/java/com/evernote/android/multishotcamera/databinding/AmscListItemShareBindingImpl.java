/*
 * Concrete binding for the share list item: it maps the layout's views into the typed fields and
 * keeps a dirty flag for the rebind cycle. The layout declares no variables, so executeBindings
 * only clears the flag and sets no view values.
 */
package com.evernote.android.multishotcamera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evernote.android.multishotcamera.R;
import com.obnevio.filterimage.FilterImageView;

public class AmscListItemShareBindingImpl extends AmscListItemShareBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.amsc_export_item_container, 2);
    sViewsWithIds.put(R.id.containerWaterMark, 3);
    sViewsWithIds.put(R.id.amsc_export_item_image, 4);
    sViewsWithIds.put(R.id.ivWaterMark, 5);
    sViewsWithIds.put(R.id.delete_water_mark_img, 6);
    sViewsWithIds.put(R.id.amsc_export_item_select, 7);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Starts with all bits set, so the binding counts as pending until executeBindings runs; the
   * constructor's invalidateAll sets it to 1.
   */
  private long mDirtyFlags = -1L;

  public AmscListItemShareBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 8 is the array size, covering slots 0 to 7.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private AmscListItemShareBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[2]
        , (FilterImageView) bindings[4]
        , (ImageView) bindings[7]
        , (FrameLayout) bindings[1]
        , (RelativeLayout) bindings[3]
        , (ImageView) bindings[6]
        , (ImageView) bindings[5]
        );
    // Clears the tags that mapBindings used to find these two views.
    this.containerQRCode.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules a rebind, which ends in executeBindings clearing the
    // flag.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Nonzero means invalidateAll ran after the last executeBindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}

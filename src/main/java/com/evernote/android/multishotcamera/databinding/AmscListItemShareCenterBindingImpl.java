/*
 * Concrete binding for the centered share item: it maps the layout's views into the typed fields
 * and keeps a dirty flag for the rebind cycle. No variables are declared, so executeBindings only
 * clears the flag and sets no view values.
 */
package com.evernote.android.multishotcamera.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evernote.android.multishotcamera.R;

public class AmscListItemShareCenterBindingImpl extends AmscListItemShareCenterBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.containerWaterMark, 1);
    sViewsWithIds.put(R.id.amsc_export_item_image, 2);
    sViewsWithIds.put(R.id.ivWaterMark, 3);
    sViewsWithIds.put(R.id.amsc_export_item_select, 4);
    sViewsWithIds.put(R.id.containerQRCode, 5);
    sViewsWithIds.put(R.id.slogan, 6);
    sViewsWithIds.put(R.id.qrcode, 7);
    sViewsWithIds.put(R.id.tv_introduce, 8);
    sViewsWithIds.put(R.id.tv_tips, 9);
  }

  /**
   * Starts with all bits set, so the binding counts as pending until executeBindings runs; the
   * constructor's invalidateAll sets it to 1.
   */
  private long mDirtyFlags = -1L;

  public AmscListItemShareCenterBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 10 is the array size, covering slots 0 to 9.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private AmscListItemShareCenterBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        , (ImageView) bindings[2]
        , (ImageView) bindings[4]
        , (ConstraintLayout) bindings[5]
        , (RelativeLayout) bindings[1]
        , (ImageView) bindings[3]
        , (ImageView) bindings[7]
        , (TextView) bindings[6]
        , (TextView) bindings[8]
        , (TextView) bindings[9]
        );
    // Clears the tag that mapBindings used to find the root container.
    this.amscExportItemContainer.setTag(null);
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

/*
 * Binds layout_fragment_mobile_bind with no variables or expressions. mapBindings fills an 11-slot
 * array with the root and ten id-tagged views, the private constructor casts each slot to its view
 * type and passes them in the base class's parameter order, and a dirty flag only records whether
 * a rebind is pending.
 */
package com.obnevio.bindmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnevio.bindmobile.R;

public class LayoutFragmentMobileBindBindingImpl extends LayoutFragmentMobileBindBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow the order of the views in the layout, with the root in slot 0; ten
        // ids plus the root give the 11 slots passed to mapBindings.
        sViewsWithIds.put(R.id.tv_title_mobile_bind, 1);
        sViewsWithIds.put(R.id.et_input_mobile, 2);
        sViewsWithIds.put(R.id.et_input_sms_code, 3);
        sViewsWithIds.put(R.id.tv_state_send, 4);
        sViewsWithIds.put(R.id.tv_tip_mobile_bind, 5);
        sViewsWithIds.put(R.id.tv_bind_mobile, 6);
        sViewsWithIds.put(R.id.layout_progress, 7);
        sViewsWithIds.put(R.id.widget_progress, 8);
        sViewsWithIds.put(R.id.tv_tip_error, 9);
        sViewsWithIds.put(R.id.iv_close, 10);
    }

    public LayoutFragmentMobileBindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private LayoutFragmentMobileBindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are reordered here to match the alphabetical constructor, e.g. etInputMobile
        // comes first but is slot 2, and tvTitleMobileBind comes late but is slot 1.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (android.widget.ProgressBar) bindings[8]
            );
        // The root is rootLayout; its layout tag string is cleared before setRootTag ties this
        // binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions, executing bindings only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
            // Returns true for any id and stores nothing, since the layout declares no variables.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (local field count 0), so no change ever triggers a
        // rebind.
        return false;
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
            // Stays pending from invalidateAll until executeBindings resets the flag to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}

package com.obnevio.selroria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.selroria.R;

/**
 * Binding of identity_layout_empty. Its callers use only the root view, so it holds no view fields.
 */
public abstract class IdentityLayoutEmptyBinding extends ViewDataBinding {

  protected IdentityLayoutEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static IdentityLayoutEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IdentityLayoutEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast holds because the mapper gives IdentityLayoutEmptyBindingImpl for this layout's root tag.
    return ViewDataBinding.inflateInternal(inflater, R.layout.identity_layout_empty, root, attachToRoot, component);
  }

  @NonNull
  public static IdentityLayoutEmptyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IdentityLayoutEmptyBinding bind(@NonNull View view, @Nullable Object component) {
    return (IdentityLayoutEmptyBinding) bind(component, view, R.layout.identity_layout_empty);
  }
}

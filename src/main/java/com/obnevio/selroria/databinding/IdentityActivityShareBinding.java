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
 * Binding of identity_activity_share. Its callers use only the root view, so it holds no view fields.
 */
public abstract class IdentityActivityShareBinding extends ViewDataBinding {

  protected IdentityActivityShareBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static IdentityActivityShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IdentityActivityShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast holds because the mapper gives IdentityActivityShareBindingImpl for this layout's root tag.
    return ViewDataBinding.inflateInternal(inflater, R.layout.identity_activity_share, root, attachToRoot, component);
  }

  @NonNull
  public static IdentityActivityShareBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IdentityActivityShareBinding bind(@NonNull View view, @Nullable Object component) {
    return (IdentityActivityShareBinding) bind(component, view, R.layout.identity_activity_share);
  }
}

package com.obnevio.scannable.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;

/**
 * Binding for layout popup_translate_language. Each field is a view from that layout, assigned once
 * in the constructor.
 */
public abstract class PopupTranslateLanguageBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnSwitchLanguage;

  @NonNull
  public final ImageView langaugeIndicator;

  @NonNull
  public final RecyclerView recyclerViewLanguage;

  /**
   * Argument order must match the order in which the Impl class passes its bindings entries.
   */
  protected PopupTranslateLanguageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnSwitchLanguage, ImageView langaugeIndicator,
      RecyclerView recyclerViewLanguage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSwitchLanguage = btnSwitchLanguage;
    this.langaugeIndicator = langaugeIndicator;
    this.recyclerViewLanguage = recyclerViewLanguage;
  }

  /**
   * Binds an already inflated view using the default binding component.
   */
  public static PopupTranslateLanguageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates into root. The view is added to root only when attachToRoot is true.
   */
  @NonNull
  public static PopupTranslateLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PopupTranslateLanguageBinding bind(@NonNull View view, @Nullable Object component) {
    return (PopupTranslateLanguageBinding)bind(component, view, R.layout.popup_translate_language);
  }

  @Deprecated
  @NonNull
  public static PopupTranslateLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return inflateInternal(inflater, R.layout.popup_translate_language, root, attachToRoot, component);
  }

  @NonNull
  public static PopupTranslateLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupTranslateLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return inflateInternal(inflater, R.layout.popup_translate_language, null, false, component);
  }
}

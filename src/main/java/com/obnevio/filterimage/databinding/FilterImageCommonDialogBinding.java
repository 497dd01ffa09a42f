/*
 * Abstract data binding base for the common dialog layout that keeps its seven text views as final
 * fields. The generated subclass finds the views in the inflated layout and passes them in through
 * the protected constructor, so each reference is set once and never reassigned.
 */
package com.obnevio.filterimage.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the common dialog, exposing its title, subtitle, content, cancel, confirm, content-button and action-button text views.
 */
public abstract class FilterImageCommonDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView btnContent;

  @NonNull
  public final TextView btnAction;

  protected FilterImageCommonDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tvCancel, TextView tvConfirm, TextView tvContent,
      TextView tvTitle, TextView tvSubTitle, TextView btnContent, TextView btnAction) {
    // _localFieldCount is how many observable fields the binding tracks; the generated subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.tvSubTitle = tvSubTitle;
    this.btnContent = btnContent;
    this.btnAction = btnAction;
  }
}

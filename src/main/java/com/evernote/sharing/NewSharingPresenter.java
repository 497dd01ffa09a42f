/*
 * Base presenter for sharing screens that calls the subclass hook onSharingReady right after the
 * superclass attach step; the two @State guids are kept across state saves.
 */
package com.evernote.sharing;

import androidx.annotation.NonNull;

import com.evernote.android.state.State;

import java.util.concurrent.TimeUnit;

import ixrevex.RecipientMarker;

import mvp.Presenter;

public abstract class NewSharingPresenter extends Presenter<RecipientMarker> {

  static final long timeoutMillis = TimeUnit.SECONDS.toMillis(15);

  @State
  protected String mAttachGuid;

  @State
  protected String mAttachLNBGuid;

  abstract public void onSharingReady();

  @Override
  protected void onAttach(@NonNull RecipientMarker data) {
    super.onAttach(data);
    onSharingReady();
  }
}

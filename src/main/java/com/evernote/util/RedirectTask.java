/*
 * Runs one update-info check for a URL, with the request on an io thread and the result delivered
 * on the main thread. The success and error listeners then reach back into the updater's state.
 */
package com.evernote.util;

import android.content.Context;

import app.update.UpdateChecker;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class RedirectTask implements Runnable {
  final ChannelUpdater updater;
  final Context context;
  final String url;

  RedirectTask(final ChannelUpdater updater, final Context context, final String url) {
    this.updater = updater;
    this.context = context;
    this.url = url;
  }

  @Override
  public void run() {
    UpdateChecker.checkUpdateFromUrl(context, url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new RedirectSuccessListener(this), new RedirectErrorListener(this));
  }
}

/*
 * Treats any failure of the update-info check as no update found, handing off to the updater's
 * handleNoUpdate.
 */
package com.evernote.util;

import io.reactivex.functions.Consumer;

class RedirectErrorListener implements Consumer<Throwable> {
  final RedirectTask task;

  RedirectErrorListener(RedirectTask task) {
    this.task = task;
  }

  @Override
  public void accept(final Throwable throwable) throws Exception {
    task.updater.handleNoUpdate();
  }
}

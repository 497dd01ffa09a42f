/*
 * Handles a parsed update-info result; a null result or no update found falls back to the
 * updater's no-update handling. For the website URL it opens the download URI directly. For a
 * channel URL it tries the store app and falls back to the download URI if that fails. Each path
 * sends one tracker event, and a found update then cancels any dialog listener.
 */
package com.evernote.util;

import app.update.AutoUpdateInfo;
import com.evernote.client.tracker.Tracker;
import io.reactivex.functions.Consumer;

class RedirectSuccessListener implements Consumer<AutoUpdateInfo> {
  final RedirectTask task;

  RedirectSuccessListener(final RedirectTask task) {
    this.task = task;
  }

  @Override
  public void accept(final AutoUpdateInfo autoUpdateInfo) throws Exception {
    if (autoUpdateInfo == null || !autoUpdateInfo.isUpdateFound()) {
      task.updater.handleNoUpdate();
    } else {
      if (TextHelper.contentEquals(String.format("https://update.obnevio.com/public/android/%s/updateInfo/update_%s.xml",
              task.updater.getSignedChannel(), "website"), task.url)) {
        task.updater.startViewIntent(task.context, autoUpdateInfo.getDownloadUri());
        Tracker.trackEvent("update", "click_redirect", String.format("update_%s", "website"), task.updater.updateType);
      } else {
        // The store is always looked up from saved preferences (type 0), whichever source chose
        // the URL.
        boolean opened = task.updater.openMarketApp(task.updater.getStore(0, task.updater.channelName));
        if (opened) {
          Tracker.trackEvent("update", "click_redirect", String.format("update_%s", task.updater.getStore(0, task.updater.channelName) + "_store"), task.updater.updateType);
        } else {
          task.updater.startViewIntent(task.context, autoUpdateInfo.getDownloadUri());
          Tracker.trackEvent("update", "click_redirect", String.format("update_%s", task.updater.getStore(0, task.updater.channelName)), task.updater.updateType);
        }
      }

      if(task.updater.dialogListener != null) {
        task.updater.dialogListener.onCancel();
      }
    }

  }
}

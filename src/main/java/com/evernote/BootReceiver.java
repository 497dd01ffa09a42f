/*
 * On boot completion, dismisses all pending messages even when no account is active. Then, only if
 * an account is logged in, it starts the reminder service and sets up reminder scheduling with the
 * application context. Any other action goes no further than the account check.
 */
package com.evernote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.ReminderService;
import com.evernote.messages.MessageManager;
import com.evernote.util.ServiceLocator;
import logging2.TagLogger;
import app.account.ReminderScheduler;

public class BootReceiver extends BroadcastReceiver {

  protected static final TagLogger LOG = TagLogger.forTag(BootReceiver.class.getSimpleName());

  @Override
  public void onReceive(Context context, Intent intent) {
    LOG.debug("BootReceiver::onReceive()");

    if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      MessageManager.getInstance2().markAllDismissed();
    }

    if (!ServiceLocator.accountManager().hasActiveAccount()) {
      LOG.debug("Not logged in");
      return;
    }

    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      final Context app = context.getApplicationContext();
      ReminderService.startOnBoot();

      ReminderScheduler.initialize(app);
    }
  }
}

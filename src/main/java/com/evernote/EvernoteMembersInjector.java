/*
 * Writes the given NotificationChannelManager into Evernote's appInitializer field;
 * AppComponent.injectEvernote calls it.
 */
package com.evernote;

import notifications.NotificationChannelManager;

public final class EvernoteMembersInjector {
  public static void injectAppInitializer(Evernote instance,
      NotificationChannelManager appInitializer) {
    instance.appInitializer = appInitializer;
  }
}

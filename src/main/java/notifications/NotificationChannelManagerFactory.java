package notifications;

import dagger.internal.Factory;

/**
 * Gives the channel manager that fits the running API level.
 */
public final class NotificationChannelManagerFactory implements Factory<NotificationChannelManager> {
  private static final NotificationChannelManagerFactory INSTANCE = new NotificationChannelManagerFactory();

  public static NotificationChannelManagerFactory create() {
    return INSTANCE;
  }

  public static NotificationChannelManager provideChannelManager() {
    return NotificationChannelFactory.getChannelManager();
  }

  @Override
  public NotificationChannelManager get() {
    return provideChannelManager();
  }
}

/*
 * Supplies the MessageManager returned by MessagesModule.getMessageCenter() as a Dagger Factory;
 * get() and provideMessages() both route through provideMessagesNonNull, which throws a
 * NullPointerException with a fixed message if that call returns null.
 */
package com.evernote.util;

import com.evernote.messages.MessageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessagesFactory implements Factory<MessageManager> {

  /**
   * The factory holds no state, so this one shared instance serves every caller.
   */
  private static final MessagesFactory INSTANCE = new MessagesFactory();

  public static MessagesFactory getInstance() {
    return INSTANCE;
  }

  public static MessageManager provideMessages() {
    return provideMessagesNonNull();
  }

    public static MessageManager provideMessagesNonNull() {
      return Preconditions.checkNotNull(MessagesModule.getMessageCenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MessageManager get() {
      return provideMessages();
  }
}

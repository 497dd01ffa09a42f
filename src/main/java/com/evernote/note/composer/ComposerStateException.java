/*
 * Checked exception for composer state problems, created with or without a detail message.
 */
package com.evernote.note.composer;

public class ComposerStateException extends Exception {

  private static final long serialVersionUID = 1L;

  public ComposerStateException() {
    super();
  }

  public ComposerStateException(String detailMessage) {
    super(detailMessage);
  }

}

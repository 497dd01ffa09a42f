/*
 * Checked exception for composer failures, with or without a detail message.
 */
package com.evernote.note.composer;

public class ComposerException extends Exception {

  private static final long serialVersionUID = 1L;

  public ComposerException() {
    super();
  }

  public ComposerException(String detailMessage) {
    super(detailMessage);
  }

}

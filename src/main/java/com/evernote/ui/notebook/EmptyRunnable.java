/*
 * A Runnable whose run method does nothing, for use as a no-op task.
 */
package com.evernote.ui.notebook;

class EmptyRunnable implements Runnable {

  @Override
  public void run() {

  }

}

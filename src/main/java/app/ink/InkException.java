/*
 * Checked exception carrying a recoverable flag that is fixed at construction and read through
 * isRecoverable, with an optional cause.
 */
package app.ink;

public class InkException extends Exception {
  private boolean _bRecoverable = false;
  public InkException(String description, boolean bRecoverable) {
	  super(description);
	  _bRecoverable = bRecoverable;
  }
  public boolean isRecoverable() {
	  return _bRecoverable;
  }
  public InkException(String description, boolean bRecoverable, Throwable throwable) {
	  super(description, throwable);
	  _bRecoverable = bRecoverable;
  }
}

package app.notebook;

/**
 * Page attributes other than data.
 */
public abstract class PageInfo {
  
  /**
   * Record attributes; InkStore's notebooks are handed out as these.
   */
  public abstract int getType();
  
  public abstract long getTimestamp();
  
  public abstract String getName();

  public abstract int getScale();
}

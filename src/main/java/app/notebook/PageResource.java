/*
 * Abstract page resource with an id, path, mime type, dimensions, page index, orientation, kind
 * and dirty flag; listPageResources skips dirty resources when only exportable ones are requested
 * and uses ids for file names.
 */
package app.notebook;

public abstract class PageResource {
  
  public PageResource() {
  }
  
  public abstract String getId();
  
  public abstract void setName(String name);
  
  public abstract String getPath();
  
  public abstract void setPath(String path);
  
  public abstract void setTimestamp(long timestamp);
  
  public abstract void setWidth(short width);
 
  public abstract void setHeight(short height);
 
  public abstract void setPageIndex(int pageIndex);
  
  public abstract boolean isDirty();
  
  public abstract void setDirty(boolean dirty);
  
  public abstract void setOrientation(int orientation);
  
  public abstract int getKind();
  
  public abstract void setMimeType(String newValue);
}

/*
 * Builds a page's file paths inside a given directory by suffixing the page id, so page "p1" maps
 * to p1.meta, p1.tdata or p1.shot.
 */
package app.notebook;

import java.io.File;

public class FileNames {
  
  public static File metaFile(File dir, String id) {
    return new File(dir, id + ".meta");
  }
  
  public static File resourceFile(File dir, String pageId, String rscId) {
    return new File(dir, pageId + "_" + rscId + ".res");
  }
  
  public static File tdataFile(File dir, String pageId) {
    return new File(dir, pageId + ".tdata");
  }
  
  public static File shotFile(File dir, String pageId) {
    return new File(dir, pageId + ".shot");
  }
}

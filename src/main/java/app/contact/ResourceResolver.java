/*
 * Supplies resource icons, display lines and action URLs, looked up by type and content id.
 */
package app.contact;

public interface ResourceResolver
{
  String[] getDisplayLines(String type, String contentId, String displayName);

  public abstract String getIconUrl(String type, String contentId);

  String[] getActionUrls(String type, String contentId);

}

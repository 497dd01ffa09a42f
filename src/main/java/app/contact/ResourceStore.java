/*
 * Lookups for a stored resource by hash: video check, size, full and scaled URLs, type icon and
 * display name.
 */
package app.contact;

import java.util.List;

public interface ResourceStore
{
  public abstract boolean isVideoResource(String hash);
  
  public abstract Area getResourceSize(String hash);

  public abstract String getResourceUrl(String hash, List<String> ctx, Area viewport);

  public abstract String getScaledUrl(String hash, Area area);

  public abstract String getIconUrl(String type);

  public abstract String getDisplayName(String hash);


}

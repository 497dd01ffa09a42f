/*
 * Contract for components that can show or dismiss a placement's message, each returning true when
 * it handled the request.
 */
package app.comm;

import app.analytics.Placement;
import app.analytics.SyncTiming;
import deeplink.CommEngineUrls;

public interface PlacementHandler extends CommEngineUrls.RegistryInterfacer {

    boolean dismissMessage(Placement placement);

    boolean show(Placement placement, String html, SyncTiming priority);
}

/*
 * Declares a single callback that receives a URL and may throw IOException.
 */
package app.http.internal;

import java.io.IOException;
import java.net.URL;

public interface UrlHandler {
  void handleUrl(URL url) throws IOException;
}

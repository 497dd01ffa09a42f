// Stands for the scanner service (HTTP/JSON), which can't be had here.
package standin.scanner;

import com.sun.net.httpserver.HttpServer;

public final class ScannerService {

    private ScannerService() {
    }

    /** Adds the scanner service's routes to the stand-in server. */
    public static void install(HttpServer server) {
    }
}

// Stands for the notes service (thrift over HTTP), which can't be had here.
package standin.notes;

import com.sun.net.httpserver.HttpServer;

public final class NotesService {

    private NotesService() {
    }

    /** Adds the notes service's routes to the stand-in server. */
    public static void install(HttpServer server) {
    }
}

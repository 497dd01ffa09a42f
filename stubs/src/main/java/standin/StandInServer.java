// Stands for the notes service and the scanner service, which can't be had here: one HTTPS server on a loopback
// port that answers both (over TLS, as the program forces on some calls: standin.scanner.Tls) (standin.notes.NotesService, standin.scanner.ScannerService),
// and the template site (standin.templates.TemplateSite).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.notes.NotesService;
import standin.scanner.ScannerService;
import standin.scanner.Tls;
import standin.templates.TemplateSite;

/**
 * The stand-in services on one loopback address; the program's own bootstrap file points it here.
 */
public final class StandInServer {

    private final HttpServer mServer;

    private StandInServer(HttpServer server) {
        mServer = server;
    }

    /** Starts both services on 127.0.0.1 at port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        NotesService.install(server);
        ScannerService.install(server);
        ScannerService.setNoteLookup(NotesService::titleAndSummary); // a note shared for the public shows its own title
        TemplateSite.install(server);
        server.start();
        return new StandInServer(server);
    }

    /** The base URL, e.g. https://127.0.0.1:8080 */
    public String url() {
        return "https://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in services at " + server.url());
    }
}

package start;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import com.evernote.PrefKeys;

import standin.StandInServer;

/**
 * The stand-in services (stubs/, standin.StandInServer), started in this JVM over TLS on a free loopback port, with
 * the program's own bootstrap file pointing the program at them.
 */
public final class Services {

    private static StandInServer server;

    private Services() {
    }

    public static synchronized void start(Application app) {
        try {
            if (server == null) {
                server = StandInServer.start(0);
                // The remote settings' server and the template site, whose hosts the code fixes, are reached through the
                // JVM's proxy setting.
                standin.scanner.ConfigServer.route(java.net.URI.create(server.url()).getPort());
            }
            // The notes service is reached over https, as its developer setting chooses (EvernoteService.getServiceScheme).
            PrefKeys.TestPrefKeys.SERVICE_USE_HTTPS.setValue(true);
            // BootstrapHelper.loadBootstrap reads files/bootstrap (ServiceLocator.file().getStorageStatus()).
            try (Writer out = new FileWriter(new File(app.getFilesDir(), "bootstrap"))) {
                out.write("{\"intl\": \"" + server.url() + "\"}");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stand-ins' base URL, e.g. https://127.0.0.1:8080 */
    public static synchronized String url() {
        return server.url();
    }
}

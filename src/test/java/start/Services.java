package start;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import standin.StandInServer;

/**
 * The stand-in services (stubs/, standin.StandInServer), started in this JVM on a free loopback port, with the
 * program's own bootstrap file pointing the program at them.
 */
public final class Services {

    private static StandInServer server;

    private Services() {
    }

    public static synchronized void start(Application app) {
        try {
            if (server == null) {
                server = StandInServer.start(0);
            }
            // BootstrapHelper.loadBootstrap reads files/bootstrap (ServiceLocator.file().getStorageStatus()).
            try (Writer out = new FileWriter(new File(app.getFilesDir(), "bootstrap"))) {
                out.write("{\"intl\": \"" + server.url() + "\"}");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stand-ins' base URL, e.g. http://127.0.0.1:8080 */
    public static synchronized String url() {
        return server.url();
    }
}

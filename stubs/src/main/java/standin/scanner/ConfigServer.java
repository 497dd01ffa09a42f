// Stands for the app's remote settings server (config.ConfigManager: POST /configfiles/json/APP/CLUSTER/NAMESPACE on a
// host that the code fixes), which can't be had here: the stand-in answers a namespace with its settings, a flat JSON
// object of names and values, and 404 for a namespace it doesn't hold. The code names no setting for that host, so
// route() points the JVM's proxy setting for those two names and the template site's (standin.templates.TemplateSite),
// only those, at a loopback tunnel to the stand-in, as a device's proxy would; the stand-in's key also names them (Tls).
package standin.scanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class ConfigServer implements HttpHandler {

    /** The settings server's names in ConfigManager.getServerUrl: without and with a bootstrap profile. */
    static final List<String> HOSTS = List.of("config.app.example", "config.stage.example");

    /** The names that route() sends to the stand-in: the settings server's and the template site's. */
    static final List<String> ROUTED = java.util.stream.Stream.concat(HOSTS.stream(),
            standin.templates.TemplateSite.HOSTS.stream()).collect(java.util.stream.Collectors.toList());

    /** The ID photo sizes (IdPhotoSpec's fields; the background colours as JSON text), as the ID photo site has them. */
    public static final String ID_PHOTO_SIZES = "[" + size(1, "一寸", "One inch", 25, 35, 295, 413)
            + "," + size(2, "二寸", "Two inch", 35, 49, 413, 579) + "]";

    /**
     * The settings served, by namespace: the scanner's main screen shows its discovery tab to a signed-in user, a user
     * has a home page of shared notes, a note's screen offers its public link (with publishing) and stopping a share,
     * the tool page offers PDF AI, and the ID photo home lists the common sizes.
     */
    private static final Map<String, Map<String, String>> NAMESPACES = Map.of("application",
            Map.of("discovery_feed_visible", "true", "discovery_homepage_visible", "true", "publicShareEnabled", "true",
                    "stopSharingEnabled", "true", "scanner_show_pdf_ai", "true", "scanner_id_photo_normal_size", ID_PHOTO_SIZES));

    private static String size(int id, String name, String nameEn, int widthMm, int heightMm, int widthPx, int heightPx) {
        JsonObject size = new JsonObject();
        size.addProperty("specId", id);
        size.addProperty("specName", name);
        size.addProperty("specNameEn", nameEn);
        size.addProperty("widthMm", widthMm);
        size.addProperty("heightMm", heightMm);
        size.addProperty("widthPx", widthPx);
        size.addProperty("heightPx", heightPx);
        size.addProperty("fileSizeMin", 10);
        size.addProperty("fileSizeMax", 200);
        size.addProperty("ppi", 300);
        size.addProperty("backgroundColor", "[{\"enc_color\":4427483,\"color_name\":\"blue\",\"start_color\":4427483}]");
        return size.toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        Map<String, String> settings = NAMESPACES.get(http.path.substring(http.path.lastIndexOf('/') + 1));
        if (settings == null) {
            http.send(404, new JsonObject());
            return;
        }
        JsonObject reply = new JsonObject();
        settings.forEach(reply::addProperty);
        http.send(200, reply);
    }

    /** Sends the ROUTED names, and only those, through a tunnel to the stand-in at 127.0.0.1:port. */
    public static void route(int port) throws IOException {
        ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    Thread joined = new Thread(() -> connect(client, port), "config tunnel");
                    joined.setDaemon(true);
                    joined.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "config tunnel");
        accept.setDaemon(true);
        accept.start();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), tunnel.getLocalPort()));
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (ROUTED.contains(uri.getHost())) {
                    return Collections.singletonList(proxy);
                }
                return before == null ? Collections.singletonList(Proxy.NO_PROXY) : before.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                if (before != null && !ROUTED.contains(uri.getHost())) {
                    before.connectFailed(uri, address, e);
                }
            }
        });
    }

    /** A proxy's CONNECT to one of the ROUTED names is joined to the stand-in; any other is refused. */
    private static void connect(Socket client, int port) {
        try (Socket in = client) {
            InputStream from = in.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = from.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String[] request = head.toString(StandardCharsets.ISO_8859_1).split("[ :]", 4);
            OutputStream to = in.getOutputStream();
            if (!request[0].equals("CONNECT") || !ROUTED.contains(request[1])) {
                to.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket out = new Socket(InetAddress.getLoopbackAddress(), port)) {
                to.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread back = new Thread(() -> {
                    try {
                        out.getInputStream().transferTo(to);
                        in.shutdownOutput();
                    } catch (IOException e) {
                        // the other side closed
                    }
                }, "config tunnel");
                back.setDaemon(true);
                back.start();
                from.transferTo(out.getOutputStream());
                out.shutdownOutput();
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client or the stand-in closed
        }
    }
}

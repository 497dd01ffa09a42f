// Stands for the template site (app.di.TemplateMenuHelper.getTemplateUrl: a base URL on a host that the code fixes by
// the service's environment), which can't be had here. The template gallery's page and the editor's page (web pages
// that the project does not hold) read it with the user's token: GET BASE/templates, the list of templates
// ([{"guid", "title"}]), and GET BASE/templates/GUID, one template ({"guid", "title", "content"}, its content ENML);
// any other template is 404. The code names no setting for those hosts, so start() serves the site over TLS with its
// own key that names them (the JVM is set to trust it beside the other stand-ins' key) and points the JVM's proxy
// setting for those names (only) at a loopback tunnel to it, as a device's proxy would.
package standin.templates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class TemplateSite implements HttpHandler {

    /** The site's names in TemplateMenuHelper.getTemplateUrl, one an environment. */
    static final List<String> HOSTS = List.of("templates.svc.www.global.example", "templates.svc.stage.global.example",
            "stage.cn.example", "stage-1.cn.example", "stage-2.cn.example", "stage-3.cn.example", "stage-4.cn.example",
            "stage-5.cn.example", "stage-6.cn.example", "stage-7.cn.example", "stage-8.cn.example", "stage-9.cn.example",
            "stage-10.cn.example", "template.svc.app.cn.example");

    private static final String PASSWORD = "templates";

    /** The templates served, by guid: a title and the ENML of a note made from it. */
    private static final Map<String, String[]> TEMPLATES = new LinkedHashMap<>();

    static {
        TEMPLATES.put("tpl-meeting", new String[]{"Meeting notes",
                "<en-note><h1>Meeting notes</h1><div>Date:</div><div>Attendees:</div><div>Agenda:</div><div>Action items:</div></en-note>"});
        TEMPLATES.put("tpl-todo", new String[]{"To-do list",
                "<en-note><h1>To-do list</h1><div><en-todo checked=\"false\"/>First task</div><div><en-todo checked=\"false\"/>Second task</div></en-note>"});
        TEMPLATES.put("tpl-week", new String[]{"Weekly plan",
                "<en-note><h1>Weekly plan</h1><div>Goals:</div><div>Monday:</div><div>Tuesday:</div><div>Wednesday:</div></en-note>"});
    }

    private TemplateSite() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/templates/?", -1);
        String guid = path.length == 2 ? path[1] : null;
        Object reply;
        if (guid != null && guid.isEmpty()) {
            JsonArray list = new JsonArray();
            TEMPLATES.forEach((id, template) -> list.add(template(id, template, false)));
            reply = list;
        } else {
            reply = guid == null || !TEMPLATES.containsKey(guid) ? null : template(guid, TEMPLATES.get(guid), true);
        }
        byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject template(String guid, String[] template, boolean content) {
        JsonObject json = new JsonObject();
        json.addProperty("guid", guid);
        json.addProperty("title", template[0]);
        if (content) {
            json.addProperty("content", template[1]);
        }
        return json;
    }

    /**
     * Serves the site on a loopback port and sends its names there through the JVM's proxy setting. Call it after the
     * other stand-ins' key is made (standin.scanner.Tls): the JVM then trusts both keys.
     */
    public static void start() throws IOException {
        try {
            File store = File.createTempFile("templates", ".p12");
            store.delete();
            store.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "templates", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOSTS.get(0), "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool could not make the template site's key");
            }
            KeyStore keys = load(store.getPath(), PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext served = SSLContext.getInstance("TLS");
            served.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(served));
            server.createContext("/", new TemplateSite());
            server.start();
            trust(keys.getCertificate("templates"));
            route(server.getAddress().getPort());
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The JVM's trust store (the other stand-ins' key) with this site's key beside it. */
    private static void trust(java.security.cert.Certificate site) throws IOException, GeneralSecurityException {
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
        KeyStore trusted = System.getProperty("javax.net.ssl.trustStore") == null ? KeyStore.getInstance("PKCS12")
                : load(System.getProperty("javax.net.ssl.trustStore"), password);
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            trusted.load(null, null);
        }
        trusted.setCertificateEntry("templates", site);
        File store = File.createTempFile("trusted", ".p12");
        store.deleteOnExit();
        try (OutputStream out = new FileOutputStream(store)) {
            trusted.store(out, password.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static KeyStore load(String path, String password) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password.toCharArray());
        }
        return keys;
    }

    /** Sends the site's names, and only those, through a tunnel to the site at 127.0.0.1:port. */
    private static void route(int port) throws IOException {
        ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    daemon(() -> connect(client, port));
                } catch (IOException e) {
                    return;
                }
            }
        });
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), tunnel.getLocalPort()));
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (HOSTS.contains(uri.getHost())) {
                    return Collections.singletonList(proxy);
                }
                return before == null ? Collections.singletonList(Proxy.NO_PROXY) : before.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                if (before != null && !HOSTS.contains(uri.getHost())) {
                    before.connectFailed(uri, address, e);
                }
            }
        });
    }

    /** A proxy's CONNECT to one of the site's names is joined to the site; any other is refused. */
    private static void connect(Socket client, int port) {
        try (Socket in = client) {
            InputStream from = in.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n"); head.append((char) b)) {
                if ((b = from.read()) < 0) {
                    return;
                }
            }
            String[] request = head.toString().split("[ :]", 4);
            OutputStream to = in.getOutputStream();
            if (!request[0].equals("CONNECT") || !HOSTS.contains(request[1])) {
                to.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket out = new Socket(InetAddress.getLoopbackAddress(), port)) {
                to.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread back = daemon(() -> {
                    try {
                        out.getInputStream().transferTo(to);
                        in.shutdownOutput();
                    } catch (IOException e) {
                        // the other side closed
                    }
                });
                from.transferTo(out.getOutputStream());
                out.shutdownOutput();
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client or the site closed
        }
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run, "template site");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}

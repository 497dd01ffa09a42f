// Part of the stand-ins for the services, which can't be had here: the TLS that the program forces on some calls
// (an ApiCall made secure turns http:// into https://). A key for 127.0.0.1 is made at start with the JDK's keytool,
// and this JVM is set to trust it (its default SSLContext and its trust store), so a stand-in served over TLS with
// this context is trusted by the program's clients in the same JVM. The key also names the settings server's and the
// template site's hosts (ConfigServer.ROUTED), which the stand-in answers through its tunnel.
package standin.scanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Tls {

    private static final String PASSWORD = "standin";
    private static SSLContext sContext;

    private Tls() {
    }

    /** The context to serve with; made once a JVM, which trusts it from then on. */
    public static synchronized SSLContext context() throws IOException {
        if (sContext != null) {
            return sContext;
        }
        // Each test's sandbox loads this class anew, but the trust is the JVM's (its trust store setting, its default
        // context and the TLS library, which the sandboxes share): a key of each sandbox's own left some of its clients
        // trusting another sandbox's key only, so the key made first in this JVM is served by every sandbox.
        File store = new File(System.getProperty("standin.keystore", ""));
        try {
            if (!store.isFile()) {
                store = File.createTempFile("standin", ".p12");
                store.delete();
                store.deleteOnExit();
                String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
                Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost,dns:" + String.join(",dns:", ConfigServer.ROUTED),
                        "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                        .redirectErrorStream(true).start();
                process.getInputStream().readAllBytes();
                if (process.waitFor() != 0) {
                    throw new IOException("keytool could not make the stand-in's key");
                }
                System.setProperty("standin.keystore", store.getPath());
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            SSLContext.setDefault(context);
            sContext = context;
            return context;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}

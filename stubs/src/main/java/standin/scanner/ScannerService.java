// Stands for the scanner service (HTTP/JSON), which can't be had here: a small working replacement that keeps what
// it is given (standin.scanner.Store), with plain stand-ins for recognition and generation.
package standin.scanner;

import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;

public final class ScannerService {

    /** The card reader's path on the stand-in; the bootstrap profile's cardscanUrl names it. */
    public static final String CARD_READER_PATH = "/cardscan";

    private static volatile Store sStore;

    /** Set by the notes service's stand-in: a note's title, summary and account's user id by its guid, or null. */
    static volatile Function<String, String[]> sNoteLookup;

    private ScannerService() {
    }

    /** Lets the notes service's stand-in tell a shared note's title and summary by its guid. */
    public static void setNoteLookup(Function<String, String[]> lookup) {
        sNoteLookup = lookup;
    }

    /** Marks an order paid, as the payment service would once paid; for a test's own call only. */
    public static boolean markPaid(String orderNumber) {
        return WalletHandler.markPaid(sStore, orderNumber);
    }

    /** The code last "sent" to a phone number (PhoneHandler), as the phone shows it; for a test's own call only. */
    public static String sentCode(String phone) {
        return PhoneHandler.sentCode(sStore, phone);
    }

    /** Adds the scanner service's routes to the stand-in server. */
    public static void install(HttpServer server) {
        Store store = new Store();
        sStore = store;
        server.createContext("/third/scanner/", new ScannerAppHandler(store));
        AiHandler ai = new AiHandler(store);
        server.createContext("/third/ai-gateway/", ai);
        server.createContext("/third/ai-resource/", ai);
        server.createContext("/third/ai-registration/", ai);
        WalletHandler wallet = new WalletHandler(store);
        server.createContext("/third/wallet/", wallet);
        server.createContext("/third/payment/", wallet);
        server.createContext("/third/voice/", wallet);
        DiscoveryHandler discovery = new DiscoveryHandler(store);
        server.createContext("/third/share/", discovery);
        server.createContext("/third/discovery/", discovery);
        server.createContext("/third/scanner-file/", new FilesHandler(store));
        server.createContext("/third/folder-manager/", new FoldersHandler(store));
        server.createContext(CARD_READER_PATH, ScannerAppHandler::readCard);
        PhoneHandler phone = new PhoneHandler(store);
        server.createContext("/third/auth/v1/otp/", phone);
        server.createContext("/third/auth/v1/password/", phone);
        server.createContext("/configfiles/json/", new ConfigServer());
        try {
            server.createContext("/CheckUsername.action", phone);
        } catch (IllegalArgumentException taken) {
            // the notes service's stand-in answers the sign-up check itself
        }
    }
}

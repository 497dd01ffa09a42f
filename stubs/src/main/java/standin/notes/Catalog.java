// Part of the stand-in for the notes service, which can't be had here: the web price catalog that the billing code
// asks for (ServiceUrls.buildCatalogUrl: {marketing URL}/setAuthToken?auth=TOKEN&targetUrl={marketing
// URL}/commerce/catalog?sku=ITEM&sku=...). Its prices are the plans of the notes app's tiers; nothing is sold here.
package standin.notes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The web session (setAuthToken) and the catalog of each plan's price by its web item code. */
final class Catalog {

    /**
     * Web item code (plan_term, with "-" for "_") and its price in minor units of CNY; the plans' special offers
     * (plan_term_offer_NNN, e.g. the free trial's premium_1year_offer_001) cost what their plan costs.
     */
    static final Map<String, Integer> PRICES = new LinkedHashMap<>();

    static {
        String[][] plans = {{"plus", "817", "8100"}, {"premium", "1500", "12800"}, {"pro-one", "2500", "23800"}};
        for (String[] plan : plans) {
            PRICES.put(plan[0] + "-1mon", Integer.parseInt(plan[1]));
            PRICES.put(plan[0] + "-1year", Integer.parseInt(plan[2]));
        }
        for (String plan : new String[] {"plus", "premium"}) {
            for (int i = 1; i <= 6; i++) {
                if (i <= 2) {
                    PRICES.put(String.format("%s-1mon-offer-%03d", plan, i), PRICES.get(plan + "-1mon"));
                }
                PRICES.put(String.format("%s-1year-offer-%03d", plan, i), PRICES.get(plan + "-1year"));
            }
        }
    }

    private Catalog() {
    }

    static void install(HttpServer server) {
        server.createContext("/setAuthToken", Catalog::setAuthToken);
        server.createContext("/commerce/catalog", Catalog::catalog);
        Checkout.install(server);
    }

    /** Opens the web session of the token's account and goes on to targetUrl; an unknown token is refused. */
    private static void setAuthToken(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Map<String, String> params = params(exchange.getRequestURI());
        String target = params.get("targetUrl");
        if (!known(params.get("auth")) || target == null) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Set-Cookie", "auth=" + params.get("auth") + "; Path=/");
        exchange.getResponseHeaders().add("Location", target);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** Whether the token is one of a signed-in account. */
    static boolean known(String token) {
        synchronized (NotesService.class) {
            try {
                NotesService.checkToken(token);
                return true;
            } catch (ThriftCall.Fault fault) {
                return false;
            }
        }
    }

    /** {"status": "ok", ITEM: {unitprice, currency, fractionalDigits, country, symbol}, ...} for the asked items. */
    private static void catalog(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String item = kv.length == 2 && kv[0].equals("sku") ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : null;
            if (item != null && PRICES.containsKey(item)) {
                JsonObject price = new JsonObject();
                price.addProperty("unitprice", String.valueOf(PRICES.get(item)));
                price.addProperty("currency", "CNY");
                price.addProperty("fractionalDigits", 2);
                price.addProperty("country", "CN");
                price.addProperty("symbol", "\u00a5");
                reply.add(item, price);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> params(URI uri) {
        return params(uri.getRawQuery());
    }

    /** The pairs of a form-encoded query or body. */
    static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}

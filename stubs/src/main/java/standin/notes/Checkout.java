// Part of the stand-in for the notes service, which can't be had here: its checkout. The native cashier
// (thirdpartypay/AndroidPayment.action: the cashier check, the plans' display data, placing an order and asking
// for its status) and the web checkout page (Checkout.action). Payment is not rebuilt: an order is created unpaid
// and stays unpaid; the plans and prices are the catalog's (standin.notes.Catalog).
package standin.notes;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The cashier's form calls and the checkout page; every order stays unpaid. */
final class Checkout {

    /** Order id and the item it is for; none is ever paid. */
    private static final Map<String, String> ORDERS = new LinkedHashMap<>();

    private static int nextOrder = 1;

    private Checkout() {
    }

    static void install(HttpServer server) {
        server.createContext("/thirdpartypay/AndroidPayment.action", Checkout::cashier);
        server.createContext(NotesService.SHARD + "thirdpartypay/AndroidPayment.action", Checkout::cashier);
        server.createContext(NotesService.SHARD + "Checkout.action", Checkout::page);
    }

    /** The form's call: placeOrder, queryOrder, getDisplayData, else the check that the native cashier is on. */
    private static void cashier(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = Catalog.params(body);
        if (!Catalog.known(form.get("auth"))) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        JsonObject reply = new JsonObject();
        if ("true".equals(form.get("placeOrder"))) {
            String sku = form.get("sku");
            if (sku == null || !Catalog.PRICES.containsKey(sku.replace("-auto", ""))) {
                reply.addProperty("error", true);
            } else {
                String orderId;
                synchronized (ORDERS) {
                    orderId = "order-" + nextOrder++;
                    ORDERS.put(orderId, sku);
                }
                JsonObject value = new JsonObject();
                value.addProperty("orderId", orderId);
                String channel = form.getOrDefault("channel", "");
                if (channel.equals("0") || channel.equals("4")) {
                    // WeChat pay: the app hands the order to WeChat
                    JsonObject orderInfo = new JsonObject();
                    orderInfo.addProperty("appid", "standin");
                    orderInfo.addProperty("prepayid", orderId);
                    value.add("orderInfo", orderInfo);
                    reply.addProperty("type", "0");
                } else {
                    // Alipay: the app hands the order string to the Alipay SDK
                    value.addProperty("orderStr", "out_trade_no=" + orderId + "&total_amount="
                            + Catalog.PRICES.get(sku.replace("-auto", "")) / 100.0);
                    reply.addProperty("type", "2");
                }
                reply.add("value", value);
            }
        } else if ("true".equals(form.get("queryOrder"))) {
            boolean placed;
            synchronized (ORDERS) {
                placed = ORDERS.containsKey(form.get("orderId"));
            }
            if (placed) {
                JsonObject data = new JsonObject();
                data.addProperty("checkoutStatus", "1");
                reply.add("data", data);
            } else {
                reply.addProperty("errorCode", "3");
            }
        } else if ("true".equals(form.get("getDisplayData"))) {
            reply = displayData();
        } else {
            reply.addProperty("isNewPaymentEnabled", "true".equals(form.get("isNewPaymentEnabled")));
        }
        send(exchange, "application/json; charset=utf-8", reply.toString());
    }

    /** Each tier's skus (yearly and monthly, one-off and "-auto" renewing) with the catalog's prices. */
    private static JsonObject displayData() {
        JsonObject tierData = new JsonObject();
        JsonObject skuData = new JsonObject();
        for (String tier : new String[] {"plus", "premium"}) {
            JsonObject skus = new JsonObject();
            skus.addProperty("yearSku", tier + "-1year");
            skus.addProperty("monthSku", tier + "-1mon");
            skus.addProperty("recurringYearSku", tier + "-1year-auto");
            skus.addProperty("recurringMonthSku", tier + "-1mon-auto");
            tierData.add(tier, skus);
            for (String term : new String[] {"-1year", "-1mon"}) {
                int price = Catalog.PRICES.get(tier + term);
                // a plan renews when its term, from today, ends
                java.util.Calendar renews = java.util.Calendar.getInstance();
                renews.add(term.equals("-1year") ? java.util.Calendar.YEAR : java.util.Calendar.MONTH, 1);
                String renewal = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, java.util.Locale.ENGLISH)
                        .format(renews.getTime());
                for (String kind : new String[] {"", "-auto"}) {
                    JsonObject sku = new JsonObject();
                    sku.addProperty("price", String.format("\u00a5%.2f", price / 100.0));
                    sku.addProperty("priceAsMonthlyAmount",
                            String.format("\u00a5%.2f", price / 100.0 / (term.equals("-1year") ? 12 : 1)));
                    sku.addProperty("renewalDate", renewal);
                    skuData.add(tier + term + kind, sku);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("tierData", tierData);
        reply.add("skuData", skuData);
        return reply;
    }

    /** The web checkout of itemCode: the plan and its price; no payment is taken, so the order stays unpaid. */
    private static void page(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String item = Catalog.params(exchange.getRequestURI()).getOrDefault("itemCode", "");
        Integer price = Catalog.PRICES.get(item);
        String text = price == null ? "Unknown plan: " + item.replaceAll("[^\\w-]", "")
                : item + ": \u00a5" + String.format("%.2f", price / 100.0)
                + ". Not paid: no payment can be taken here, so your account stays as it is.";
        send(exchange, "text/html; charset=utf-8", "<html><head><title>Checkout</title></head><body><p>" + text
                + "</p></body></html>");
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

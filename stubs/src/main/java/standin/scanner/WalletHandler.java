// Part of the stand-in for the scanner service, which can't be had here: the wallet (/third/wallet/): orders, the
// balance and its top-up amounts, the membership offered on the upgrade dialogs, the transcription time packets
// (/third/voice/), and the notes app's plans (/third/payment/LoadAndroidDisplayData). Payment is a service that is not
// rebuilt: an order is created unpaid and stays so; the store's payment stand-ins answer unpaid, a balance starts at
// nothing and takes no deposit, and only a test's own call (ScannerService.markPaid) marks an order paid.
package standin.scanner;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class WalletHandler implements HttpHandler {

    private static final String[] PAY_TYPES = {"ALIPAY_APP", "WXPAY_APP", "ALIPAY_APP_RECURRING", "WXPAY_APP_RECURRING",
            "ALIPAY_APP_SCANNER", "WXPAY_APP_SCANNER", "FREE_WITH_ALIPAY_SIGN", "WXPAY_PAY_WITH_WXAPY_APP_SIGN"};

    /** The top-up amounts: code, price (fen), the balance it adds (fen), its note. */
    private static final Object[][] DEPOSITS = {
            {"deposit_30", 3000, 3000, ""},
            {"deposit_68", 6800, 7000, "2 extra"},
            {"deposit_128", 12800, 13500, "7 extra"},
    };

    /** The transcription packets: code, name, time (seconds), price (fen), price before discount (fen). */
    private static final Object[][] PACKETS = {
            {"voice_1h", "Transcription, 1 hour", 3600, 1200, 1500},
            {"voice_5h", "Transcription, 5 hours", 18000, 5000, 7500},
    };

    private final Store store;

    WalletHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        Store.User user = store.user(http.token());
        String path = http.path;
        if (path.equals("/third/payment/LoadAndroidDisplayData")) {
            http.send(200, displayData());
        } else if (path.equals("/third/wallet/orders/v1/create")) {
            JsonObject request = http.json();
            String code = request.has("productCode") ? request.get("productCode").getAsString() : "";
            Object[] plan = ScannerAppHandler.planOf(code);
            Object[] deposit = ScannerAppHandler.rowOf(DEPOSITS, code);
            Object[] packet = ScannerAppHandler.rowOf(PACKETS, code);
            if (plan == null && deposit == null && packet == null) {
                http.send(400, Http.common(400, "no such product"));
                return;
            }
            Store.Order order = new Store.Order();
            synchronized (store) {
                order.orderId = store.ids.incrementAndGet();
                order.orderNumber = "SO" + order.orderId;
                store.orders.put(order.orderNumber, order);
            }
            order.userId = user.userId;
            order.productCode = code;
            order.title = plan != null ? (String) plan[1] : packet != null ? (String) packet[1] : "Top up " + code.substring(8);
            order.totalPrice = plan != null ? (int) Math.round((Double) plan[3] * 100) : deposit != null ? (int) deposit[1] : (int) packet[3];
            http.send(200, reply("SUCCESS", order, null));
        } else if (path.equals("/third/wallet/orders/v1/third_party")) {
            Store.Order order = store.orders.get(http.param("orderNumber", ""));
            if (order == null) {
                http.send(404, Http.common(404, "no such order"));
                return;
            }
            int payType = Integer.parseInt(http.param("payType", "4"));
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("orderStr", "out_trade_no=" + order.orderNumber + "&total_amount=" + order.totalPrice / 100.0);
            // the wallet's own screens (a top-up, a packet) ask by channel: 4 WeChat, else Alipay
            String wallet = ScannerAppHandler.rowOf(DEPOSITS, order.productCode) != null
                    || ScannerAppHandler.rowOf(PACKETS, order.productCode) != null ? payType == 4 ? "WXPAY_APP" : "ALIPAY_APP" : null;
            JsonObject reply = reply(null, order, wallet != null ? wallet : PAY_TYPES[payType >= 0 && payType < PAY_TYPES.length ? payType : 4]);
            reply.addProperty("payInfo", Http.GSON.toJson(payInfo));
            http.send(200, reply);
        } else if (path.equals("/third/wallet/orders/v1/list") || path.equals("/third/wallet/orders/v1/paid")) {
            JsonArray orders = new JsonArray();
            for (Store.Order order : store.orders.values()) {
                if (order.userId == user.userId && (path.endsWith("list") || "PAID".equals(order.status))) {
                    orders.add(order(order, null));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("orders", orders);
            http.send(200, reply);
        } else if (path.equals("/third/wallet/balances/v1")) {
            JsonObject info = new JsonObject();
            info.addProperty("totalBalanceInCents", user.balance);
            info.addProperty("nonITunesBalanceInCents", user.balance);
            info.addProperty("totalBalanceForDisplay", String.format(Locale.ROOT, "%.2f", user.balance / 100.0));
            info.addProperty("nonITunesBalanceForDisplay", String.format(Locale.ROOT, "%.2f", user.balance / 100.0));
            info.addProperty("balanceUnit", "CNY");
            info.addProperty("purchaseAllowed", true);
            JsonObject reply = new JsonObject();
            reply.add("balanceInfo", info);
            http.send(200, reply);
        } else if (path.equals("/third/wallet/balances/v1/membership")) {
            http.send(200, membership());
        } else if (path.equals("/third/wallet/balances/v1/deposites")) {
            JsonArray deposits = new JsonArray();
            for (Object[] row : DEPOSITS) {
                JsonObject deposit = new JsonObject();
                deposit.addProperty("label", (String) row[0]);
                deposit.addProperty("code", (int) row[1]);
                deposit.addProperty("level", (int) row[2]);
                deposit.addProperty("description", (String) row[3]);
                deposit.addProperty("enabled", deposits.size() == 0);
                deposits.add(deposit);
            }
            JsonObject reply = new JsonObject();
            reply.add("deposits", deposits);
            reply.addProperty("offer", http.param("promoCode", ""));
            http.send(200, reply);
        } else if (path.equals("/third/voice/api/voice/durationPacketList")) {
            JsonArray packets = new JsonArray();
            for (Object[] row : PACKETS) {
                JsonObject packet = new JsonObject();
                packet.addProperty("productCode", (String) row[0]);
                packet.addProperty("productName", (String) row[1]);
                packet.addProperty("duration", (int) row[2]);
                packet.addProperty("price", (int) row[3]);
                packet.addProperty("originalPrice", (int) row[4]);
                packet.addProperty("defaultSelected", packets.size() == 0);
                packets.add(packet);
            }
            JsonObject reply = new JsonObject();
            reply.add("packets", packets);
            http.send(200, reply);
        } else if (path.equals("/third/voice/api/voice/getAvailableTime")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("value", user.voiceSeconds);
            http.send(200, reply);
        } else if (path.equals("/third/wallet/balances/v1/pay")) {
            Store.Order order = store.orders.get(http.json().has("orderNumber") ? http.json().get("orderNumber").getAsString() : "");
            if (order == null || user.balance < order.totalPrice) {
                http.send(200, reply("PAY_FAILED", order, null));
                return;
            }
            synchronized (store) {
                user.balance -= order.totalPrice;
            }
            markPaid(store, order.orderNumber);
            http.send(200, reply("SUCCESS", order, null));
        } else if (path.startsWith("/third/wallet/orders/v1/")) {
            Store.Order order = store.orders.get(path.substring("/third/wallet/orders/v1/".length()));
            http.send(order == null ? 404 : 200, order == null ? Http.common(404, "no such order") : reply(null, order, null));
        } else {
            http.notFound();
        }
    }

    /** The notes app's tiers and their plans: each paid level by the month or the year, recurring. */
    private static JsonObject displayData() {
        JsonObject skus = new JsonObject();
        String[][] levels = {{"plus", "8.17", "81.00"}, {"premium", "15.00", "128.00"}, {"pro", "25.00", "238.00"}};
        for (String[] level : levels) {
            JsonObject data = new JsonObject();
            data.addProperty("selectable", true);
            data.add("recurringMonthSku", sku(level[0] + "_month", level[1], level[1]));
            data.add("recurringYearSku", sku(level[0] + "_year", level[2],
                    String.format(Locale.ROOT, "%.2f", Double.parseDouble(level[2]) / 12)));
            skus.add(level[0], data);
        }
        JsonObject tier = new JsonObject();
        tier.addProperty("currentPaymentType", "NONE");
        JsonObject result = new JsonObject();
        result.add("tierData", tier);
        result.add("skuData", skus);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", Http.GSON.toJson(result));
        reply.addProperty("resultCode", 0);
        reply.addProperty("resultMessage", "");
        return reply;
    }

    /**
     * The membership offered on the upgrade dialogs (the offer page's and the win-back's): the store's yearly renewing
     * plan as their plus level's year sku, its real price in fen; no incentive, as the store holds no promotion.
     */
    private static JsonObject membership() {
        Object[] plan = ScannerAppHandler.planOf("SCANNER_VIP_12mon_RE_100003");
        int fen = (int) Math.round((Double) plan[3] * 100);
        JsonObject realPrice = new JsonObject();
        realPrice.addProperty("alipay", fen);
        realPrice.addProperty("wxpay", fen);
        JsonObject yearSku = new JsonObject();
        yearSku.addProperty("skuCode", (String) plan[0]);
        yearSku.addProperty("productName", (String) plan[1]);
        yearSku.addProperty("price", String.format(Locale.ROOT, "%.2f", (Double) plan[3]));
        yearSku.add("realPrice", realPrice);
        yearSku.addProperty("isRecurring", (Boolean) plan[4]);
        yearSku.addProperty("renewalDate", termEnd(plan).toString());
        JsonObject recurring = new JsonObject();
        recurring.add("yearSku", yearSku);
        JsonObject plus = new JsonObject();
        plus.add("recurring", recurring);
        JsonObject skuData = new JsonObject();
        skuData.add("plus", plus);
        JsonObject result = new JsonObject();
        result.add("skuData", skuData);
        result.add("tierData", new JsonObject());
        JsonObject reply = new JsonObject();
        reply.addProperty("result", Http.GSON.toJson(result));
        return reply;
    }

    private static JsonObject sku(String code, String price, String monthly) {
        JsonObject sku = new JsonObject();
        sku.addProperty("skuCode", code);
        sku.addProperty("price", price);
        sku.addProperty("priceAsMonthly", monthly);
        return sku;
    }

    /** The order is paid: its user is on the advanced level until a term from now. */
    static boolean markPaid(Store store, String orderNumber) {
        synchronized (store) {
            Store.Order order = store.orders.get(orderNumber);
            Store.User user = order == null ? null : store.userById(order.userId);
            if (user == null) {
                return false;
            }
            order.status = "PAID";
            Object[] deposit = ScannerAppHandler.rowOf(DEPOSITS, order.productCode);
            Object[] packet = ScannerAppHandler.rowOf(PACKETS, order.productCode);
            if (deposit != null || packet != null) {
                user.balance += deposit != null ? (int) deposit[2] : 0;
                user.voiceSeconds += packet != null ? (int) packet[2] : 0;
                return true;
            }
            user.level = 2;
            user.ocrLeft = Math.max(user.ocrLeft, 500);
            user.npd = termEnd(ScannerAppHandler.planOf(order.productCode)).toString();
            return true;
        }
    }

    /** The day that a plan's term (its row's term, MONTHLY or ANNUALLY, times its count) ends, from today. */
    static LocalDate termEnd(Object[] plan) {
        return LocalDate.now().plusMonths(("ANNUALLY".equals(plan[2]) ? 12 : 1) * (Integer) plan[5]);
    }

    private static JsonObject reply(String code, Store.Order order, String payType) {
        JsonObject reply = new JsonObject();
        if (code != null) {
            reply.addProperty("code", code);
        }
        if (order != null) {
            reply.add("order", order(order, payType));
        }
        return reply;
    }

    private static JsonObject order(Store.Order order, String payType) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", order.orderId);
        json.addProperty("userId", order.userId);
        json.addProperty("orderNumber", order.orderNumber);
        json.addProperty("title", order.title);
        json.addProperty("quantity", 1);
        json.addProperty("totalPrice", order.totalPrice);
        json.addProperty("chargedPrice", order.totalPrice);
        json.addProperty("currency", "CNY");
        json.addProperty("displayCurrency", "CNY");
        json.addProperty("createdTime", order.createdTime);
        json.addProperty("modifiedTime", order.createdTime);
        json.addProperty("status", order.status);
        if (payType != null) {
            json.addProperty("payType", payType);
            json.addProperty("payTypeDisplay", payType);
        }
        return json;
    }
}

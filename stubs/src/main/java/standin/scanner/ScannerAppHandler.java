// Part of the stand-in for the scanner service, which can't be had here: the scanner's own calls under
// /third/scanner/ (the user's info and quotas, offers and plans, recognition). Recognition is a plain stand-in: no
// recognition engine runs here, so a page is answered with one line that tells what was read (the picture's size),
// in the service's format, and each recognition uses one of the user's recognitions left. An ID photo is the portrait
// scaled and cut to the size asked; no engine here finds the person or puts in the background colour.
package standin.scanner;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class ScannerAppHandler implements HttpHandler {

    /**
     * The plans: code, name, term (the app's TERM), price (yuan), recurring, months or years of the term. A code is
     * in the app's shape, five parts: the membership type (SCANNER_VIP), the term's length, RE for a renewing plan
     * (ONCE for a plan bought once) and the plan's number.
     */
    private static final Object[][] PLANS = {
            {"SCANNER_VIP_1mon_RE_100001", "Premium, one month", "MONTHLY", 15.0, true, 1},
            {"SCANNER_VIP_3mon_ONCE_100002", "Premium, three months", "MONTHLY", 38.0, false, 3},
            {"SCANNER_VIP_12mon_RE_100003", "Premium, one year", "ANNUALLY", 128.0, true, 1},
    };

    /**
     * The renewal plans that the service offers a user on the advanced level, besides the plans above: the codes
     * that the app lists to such a user (ScannerViewModel's scannerSkuCodes), each renewing by the month, its
     * months the last column.
     */
    private static final Object[][] ADVANCED_PLANS = {
            {"SCANNER_VIP_RE_815110303202", "Premium renewal, one month", "MONTHLY", 15.0, true, 1},
            {"SCANNER_VIP_RE_815131203202", "Premium renewal, three months", "MONTHLY", 40.0, true, 3},
            {"SCANNER_VIP_12mon_RE_317142303202", "Premium renewal, one year", "MONTHLY", 128.0, true, 12},
    };

    private final Store store;

    ScannerAppHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        Store.User user = store.user(http.token());
        switch (http.path.startsWith("/third/scanner/scanner/") ? http.path.substring("/third/scanner/scanner/".length()) : "") {
            case "app/userInfo/get":
                http.send(200, userInfo(user));
                return;
            case "app/userOfferRecord/get": {
                JsonObject reply = Http.common(0, "");
                reply.addProperty("userId", user.userId);
                reply.addProperty("freeUsed", user.freeUsed);
                reply.addProperty("firstDiscount", user.firstDiscount);
                reply.addProperty("androidFreeTrail", user.freeUsed == 0 ? 1 : 0);
                reply.addProperty("androidFirstDiscount", user.firstDiscount);
                http.send(200, reply);
                return;
            }
            case "app/memberSkuList":
            case "app/memberSkuListV3":
                http.send(200, plans(user));
                return;
            case "app/ocr":
                http.send(200, recognize(user, http.json()));
                return;
            case "app/removeHandwriting":
                http.send(200, removeHandwriting(user, http.json()));
                return;
            case "app/ocrTableAsync":
                http.send(200, readTable(http.json()));
                return;
            case "app/getOcrTableStatus": {
                JsonObject reply = Http.common(0, "");
                reply.addProperty("ocrTableStatus", store.files.containsKey("table:" + guid(http.json()))
                        ? "OCR_TABLE_SUCCESS" : "OCR_TABLE_FAILED");
                http.send(200, reply);
                return;
            }
            case "app/deleteOcrTable":
                store.files.remove("table:" + guid(http.json()));
                http.send(200, Http.common(0, ""));
                return;
            case "generateIdPhoto": {
                // the portrait cut to the size asked: no engine here finds the person or changes the background
                JsonObject request = http.json();
                Store.Stored portrait = store.files.get(request.has("file") ? request.get("file").getAsString() : "");
                BufferedImage picture = portrait == null ? null : ImageIO.read(new ByteArrayInputStream(portrait.bytes));
                if (picture == null) {
                    http.send(200, Http.common(18002, "no such picture"));
                    return;
                }
                Store.Stored made = idPhoto(picture, request.get("widthPx").getAsInt(), request.get("heightPx").getAsInt());
                store.files.put(made.guid, made);
                // both versions are addresses of the photo made, as the edit page shows and saves them
                String address = "https://" + http.exchange.getRequestHeaders().getFirst("Host")
                        + "/third/scanner-file/scanner/download?guid=" + made.guid;
                JsonObject data = new JsonObject();
                data.addProperty("idPhotosWithWaterMark", address);
                data.addProperty("idPhotosWithoutWaterMark", address);
                synchronized (store) {
                    user.idPhotos.add(savedIdPhoto(made.guid, address, request));
                }
                JsonObject reply = Http.common(0, "");
                reply.add("data", data);
                http.send(200, reply);
                return;
            }
            case "getSavedIdPhotos": {
                JsonObject data = new JsonObject();
                synchronized (store) {
                    data.add("idPhoto", Http.GSON.toJsonTree(user.idPhotos));
                }
                JsonObject reply = Http.common(0, "");
                reply.add("data", data);
                http.send(200, reply);
                return;
            }
            case "removeIdPhoto": {
                String id = http.json().get("id").getAsString();
                boolean removed;
                synchronized (store) {
                    removed = user.idPhotos.removeIf(photo -> photo.get("id").getAsString().equals(id));
                }
                http.send(200, removed ? Http.common(0, "") : Http.common(404, "no such photo"));
                return;
            }
            case "getConvertStatus":
            case "getResidue":
                http.send(200, FilesHandler.convertStatus(store, http));
                return;
            case "app/convertedFiles":
                http.send(200, convertedFiles(http.json()));
                return;
            case "app/convertFailedFiles": {
                // a conversion is done at once here (FilesHandler), so none has failed
                JsonObject reply = Http.common(0, "");
                reply.add("convertFailedFile", new JsonArray());
                http.send(200, reply);
                return;
            }
            default:
                http.notFound();
        }
    }

    /**
     * The conversions held (FilesHandler keeps each as "guid:type"), newest first, a page of them: the request's
     * pagination gives the page's size and where it starts (its pageBreak, 0 for the first); the answer's pageBreak is
     * where the next page starts, 0 after the last.
     */
    private JsonObject convertedFiles(JsonObject request) {
        JsonObject pagination = request.has("pagination") ? request.getAsJsonObject("pagination") : new JsonObject();
        int size = pagination.has("pageSize") ? pagination.get("pageSize").getAsInt() : 20;
        int from = pagination.has("pageBreak") ? pagination.get("pageBreak").getAsInt() : 0;
        JsonArray files = new JsonArray();
        synchronized (store) {
            for (java.util.Map.Entry<String, Store.Stored> entry : store.files.entrySet()) {
                String converted = entry.getValue().guid + ":";
                if (entry.getKey().startsWith(converted)) {
                    JsonObject file = new JsonObject();
                    file.addProperty("guid", entry.getValue().guid);
                    file.addProperty("convertedTime", entry.getValue().made);
                    file.addProperty("fileName", entry.getValue().name);
                    file.addProperty("fileSize", entry.getValue().bytes.length);
                    file.addProperty("convertedType", Integer.parseInt(entry.getKey().substring(converted.length())));
                    file.addProperty("status", 0);
                    files.add(file);
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = files.size() - 1 - from; i >= 0 && page.size() < size; i--) {
            page.add(files.get(i));
        }
        JsonObject next = new JsonObject();
        next.addProperty("pageSize", size);
        next.addProperty("pageBreak", from + page.size() < files.size() ? from + page.size() : 0);
        JsonObject reply = Http.common(0, "");
        reply.add("convertedFile", page);
        reply.add("pagination", next);
        return reply;
    }

    /** The record of an ID photo made: its size's names from the sizes served (ConfigServer), its address and size. */
    private static JsonObject savedIdPhoto(String id, String address, JsonObject request) {
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("idPhotoUrl", address);
        for (JsonElement size : com.google.gson.JsonParser.parseString(ConfigServer.ID_PHOTO_SIZES).getAsJsonArray()) {
            if (request.has("specId") && size.getAsJsonObject().get("specId").equals(request.get("specId"))) {
                photo.add("specName", size.getAsJsonObject().get("specName"));
                photo.add("specNameEn", size.getAsJsonObject().get("specNameEn"));
            }
        }
        photo.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        photo.add("widthPx", request.get("widthPx"));
        photo.add("heightPx", request.get("heightPx"));
        return photo;
    }

    /** The picture scaled to cover width x height and cut to it about its centre, as a JPEG. */
    private static Store.Stored idPhoto(BufferedImage picture, int width, int height) throws IOException {
        BufferedImage photo = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        double scale = Math.max(width / (double) picture.getWidth(), height / (double) picture.getHeight());
        int w = (int) Math.ceil(picture.getWidth() * scale);
        int h = (int) Math.ceil(picture.getHeight() * scale);
        Graphics2D g = photo.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", out);
        Store.Stored made = new Store.Stored();
        made.guid = UUID.randomUUID().toString();
        made.name = made.guid + ".jpg";
        made.bytes = out.toByteArray();
        return made;
    }

    static JsonObject userInfo(Store.User user) {
        JsonObject reply = Http.GSON.toJsonTree(user).getAsJsonObject();
        reply.remove("balance");
        reply.remove("mobile");
        for (java.util.Map.Entry<String, JsonElement> entry : Http.common(0, "").entrySet()) {
            reply.add(entry.getKey(), entry.getValue());
        }
        return reply;
    }

    static JsonObject plan(Object[] row) {
        JsonObject sku = new JsonObject();
        sku.addProperty("productCode", (String) row[0]);
        sku.addProperty("productName", (String) row[1]);
        sku.addProperty("productNameEn", (String) row[1]);
        sku.addProperty("term", (String) row[2]);
        sku.addProperty("price", (Double) row[3]);
        sku.addProperty("recurring", (Boolean) row[4]);
        sku.addProperty("productValue", (Integer) row[5]);
        // a recurring plan renews when its term, from today, ends
        sku.addProperty("renewalDate", WalletHandler.termEnd(row).toString());
        JsonObject real = new JsonObject();
        real.addProperty("alipay", (Double) row[3]);
        real.addProperty("wxpay", (Double) row[3]);
        sku.add("realPrice", real);
        return sku;
    }

    static Object[] planOf(String code) {
        Object[] plan = rowOf(PLANS, code);
        return plan != null ? plan : rowOf(ADVANCED_PLANS, code);
    }

    /** The row of a table whose first column is the code, or null. */
    static Object[] rowOf(Object[][] rows, String code) {
        for (Object[] row : rows) {
            if (row[0].equals(code)) {
                return row;
            }
        }
        return null;
    }

    /** The plans offered to the user: the advanced level's renewal plans too for a user on that level. */
    private static JsonObject plans(Store.User user) {
        JsonArray skus = new JsonArray();
        for (Object[] row : PLANS) {
            skus.add(plan(row));
        }
        if (user.level == 2) {
            for (Object[] row : ADVANCED_PLANS) {
                skus.add(plan(row));
            }
        }
        skus.get(skus.size() - 1).getAsJsonObject().addProperty("defaultSelected", true);
        JsonObject reply = Http.common(0, "");
        reply.add("skuDetails", skus);
        reply.add("originalSkuDetails", skus.deepCopy());
        return reply;
    }

    /**
     * The card reader (a JPEG posted as the body), a plain stand-in: its XML answer holds one item, a name field
     * that tells what was read.
     */
    static void readCard(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(http.body));
        if (picture == null) {
            http.send(400, "text/xml; charset=utf-8", new byte[0]);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><card><item fldType=\"name\" x=\"0\" y=\"0\" w=\""
                + picture.getWidth() + "\" h=\"" + picture.getHeight() + "\" orient=\"0\"><t w=\"100\">Card read: "
                + picture.getWidth() + " x " + picture.getHeight() + " pixels</t></item></card>";
        http.send(200, "text/xml; charset=utf-8", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String guid(JsonObject request) {
        return request.has("guid") ? request.get("guid").getAsString() : "";
    }

    private static String describe(JsonObject request) {
        try {
            byte[] image = Base64.getMimeDecoder().decode(request.get("image").getAsString());
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            return picture == null ? "" : picture.getWidth() + " x " + picture.getHeight() + " pixels";
        } catch (RuntimeException | IOException e) {
            return "";
        }
    }

    /** Handwriting removal, a plain stand-in: the picture is handed back as it came; one use of the user's left. */
    private JsonObject removeHandwriting(Store.User user, JsonObject request) {
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        synchronized (store) {
            status.addProperty("code", user.removeHandwritingLeft > 0 ? 8200 : 1511);
            if (user.removeHandwritingLeft > 0) {
                user.removeHandwritingLeft--;
                JsonObject data = new JsonObject();
                data.add("result", request.get("image"));
                data.addProperty("leftTimes", user.removeHandwritingLeft);
                reply.add("data", data);
            }
        }
        reply.add("status", status);
        return reply;
    }

    /** Table recognition, a plain stand-in: the table is one cell that tells what was read; fetched as Excel. */
    private JsonObject readTable(JsonObject request) throws IOException {
        String text = describe(request);
        if (text.isEmpty()) {
            return Http.common(18002, "no picture");
        }
        Store.Stored table = new Store.Stored();
        table.guid = guid(request);
        table.name = table.guid + ".xlsx";
        table.text = "Table read: " + text;
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook()) {
            book.createSheet().createRow(0).createCell(0).setCellValue(table.text);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            book.write(out);
            table.bytes = out.toByteArray();
        }
        store.files.put("table:" + table.guid, table);
        return Http.common(0, "");
    }

    /** One recognition: the user's count goes down by one; none left, and the service refuses. */
    private JsonObject recognize(Store.User user, JsonObject request) {
        synchronized (store) {
            if (user.ocrLeft <= 0) {
                JsonObject refused = Http.common(1, "no recognitions left");
                refused.addProperty("ocrLeft", 0);
                return refused;
            }
            user.ocrLeft--;
        }
        String text = describe(request);
        text = text.isEmpty() ? "" : "Page read: " + text;
        JsonObject result = new JsonObject();
        JsonArray words = new JsonArray();
        if (!text.isEmpty()) {
            JsonObject line = new JsonObject();
            line.addProperty("words", text);
            words.add(line);
        }
        result.addProperty("words_result_num", words.size());
        result.add("words_result", words);
        JsonObject reply = Http.common(0, "");
        reply.addProperty("ocrLeft", user.ocrLeft);
        reply.addProperty("ocrResult", Http.GSON.toJson(result));
        return reply;
    }
}

// Part of the stand-in for the scanner service, which can't be had here: files (/third/scanner-file/): uploads kept
// by guid, files shared out of the app (their review passes: none can be had here), notes saved from the scanner
// (their size taken off the user's quota), downloads of them, and PDF to Word or Excel, a plain stand-in: the
// converted file holds the PDF's text, a paragraph (or a row) a line, written with Apache POI; it is done at once.
package standin.scanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class FilesHandler implements HttpHandler {

    private static final int WORD = 1;
    private static final int EXCEL = 2;

    private final Store store;

    FilesHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        String path = http.path;
        if (path.endsWith("/uploaded/single")) {
            Store.Stored file = new Store.Stored();
            byte[] guid = http.part("guid");
            byte[] name = http.part("fileName");
            byte[] service = http.part("serviceData");
            JsonObject data = service == null ? new JsonObject()
                    : JsonParser.parseString(new String(service, StandardCharsets.UTF_8)).getAsJsonObject();
            file.guid = guid != null ? new String(guid, StandardCharsets.UTF_8)
                    : data.has("guid") ? data.get("guid").getAsString() : UUID.randomUUID().toString();
            file.name = name != null ? new String(name, StandardCharsets.UTF_8)
                    : data.has("name") ? data.get("name").getAsString() : file.guid;
            file.bytes = http.part("file");
            if (file.bytes == null) {
                http.send(400, Http.common(18002, "no file"));
                return;
            }
            store.files.put(file.guid, file);
            JsonObject reply = data.deepCopy();
            reply.addProperty("guid", file.guid);
            reply.addProperty("key", file.guid);
            reply.addProperty("name", file.name);
            reply.addProperty("size", file.bytes.length);
            reply.addProperty("code", 0);
            reply.addProperty("message", "");
            http.send(200, reply);
        } else if (path.endsWith("/scanner/note/upload")) {
            // a note saved from the scanner: kept with its files; its size comes off the user's quota
            byte[] data = http.part("noteData");
            JsonObject note = data == null ? new JsonObject()
                    : JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            Store.User user = store.user(http.token());
            Store.Stored kept = new Store.Stored();
            kept.guid = note.has("guid") && !note.get("guid").isJsonNull() ? note.get("guid").getAsString() : UUID.randomUUID().toString();
            kept.name = note.has("title") && !note.get("title").isJsonNull() ? note.get("title").getAsString() : "";
            kept.text = note.has("content") && !note.get("content").isJsonNull() ? note.get("content").getAsString() : "";
            kept.bytes = http.body;
            JsonObject reply = Http.common(0, "");
            synchronized (store) {
                store.files.put("note:" + kept.guid, kept);
                user.quotaLeft = Math.max(0, user.quotaLeft - kept.bytes.length);
                reply.addProperty("updateSequenceNum", store.ids.incrementAndGet());
                reply.addProperty("quotaLeft", user.quotaLeft);
            }
            reply.addProperty("noteGuid", kept.guid);
            http.send(200, reply);
        } else if (path.endsWith("/scanner/app/share")) {
            // a share's review, before files leave the app: no review can be had here, so the files are kept and
            // pass, under the id that the share goes on with
            byte[] data = http.part("shareData");
            Store.Stored shared = new Store.Stored();
            shared.guid = String.valueOf(store.ids.incrementAndGet());
            shared.name = data == null ? "" : new String(data, StandardCharsets.UTF_8);
            shared.bytes = http.body;
            store.files.put("share:" + shared.guid, shared);
            JsonObject reply = new JsonObject();
            reply.addProperty("sharedResult", 1);
            reply.addProperty("sharedId", Long.parseLong(shared.guid));
            http.send(200, reply);
        } else if (path.endsWith("/convert/single")) {
            JsonObject request = http.json();
            String guid = request.has("guid") ? request.get("guid").getAsString() : "";
            int type = request.has("convertedType") ? request.get("convertedType").getAsInt() : WORD;
            Store.Stored pdf = store.files.get(guid);
            JsonObject reply = new JsonObject();
            if (pdf == null) {
                reply.addProperty("status", 18002);
                http.send(200, reply);
                return;
            }
            Store.Stored converted = convert(pdf, type);
            store.files.put(guid + ":" + type, converted);
            reply.addProperty("guid", guid);
            reply.addProperty("fileName", converted.name);
            reply.addProperty("fileSize", converted.bytes.length);
            reply.addProperty("status", 0);
            reply.addProperty("convertedTime", converted.made);
            http.send(200, reply);
        } else if (path.endsWith("/scanner/download") || path.endsWith("/scanner/downloadOcrExcel")
                || path.endsWith("/scanner/downloadStore")) {
            String guid = http.param("guid", "");
            Store.Stored file = store.files.get(path.endsWith("Excel") ? "table:" + guid : guid + ":" + http.param("convertedType", ""));
            if (file == null) {
                file = store.files.get(guid);
            }
            if (file == null) {
                http.send(404, Http.common(404, "no such file"));
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-.*") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
            byte[] bytes = Arrays.copyOfRange(file.bytes, Math.min(from, file.bytes.length), file.bytes.length);
            http.send(from > 0 ? 206 : 200, "application/octet-stream", bytes);
        } else {
            http.notFound();
        }
    }

    /** A conversion is done at once: its status, or the conversions left (getResidue). */
    static JsonObject convertStatus(Store store, Http http) {
        JsonObject request = http.json();
        String key = (request.has("guid") ? request.get("guid").getAsString() : "") + ":"
                + (request.has("convertedType") ? request.get("convertedType").getAsString() : "");
        Store.Stored converted = store.files.get(key);
        JsonObject reply = Http.common(0, "");
        reply.addProperty("times", 10);
        reply.addProperty("flow", 200L * 1024 * 1024);
        reply.addProperty("status", converted == null ? 3 : 0);
        reply.addProperty("percentage", converted == null ? 0.0 : 100.0);
        if (converted != null) {
            reply.addProperty("fileName", converted.name);
            reply.addProperty("fileSize", converted.bytes.length);
        }
        return reply;
    }

    private static Store.Stored convert(Store.Stored pdf, int type) throws IOException {
        String text = "";
        try {
            PdfReader reader = new PdfReader(pdf.bytes);
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            StringBuilder pages = new StringBuilder();
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                pages.append(extractor.getTextFromPage(page)).append('\n');
            }
            text = pages.toString();
            reader.close();
        } catch (IOException | RuntimeException e) {
            // not a PDF that can be read: an empty document
        }
        String base = pdf.name.endsWith(".pdf") ? pdf.name.substring(0, pdf.name.length() - 4) : pdf.name;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Store.Stored converted = new Store.Stored();
        if (type == EXCEL) {
            try (XSSFWorkbook book = new XSSFWorkbook()) {
                XSSFSheet sheet = book.createSheet();
                int row = 0;
                for (String line : text.split("\n")) {
                    sheet.createRow(row++).createCell(0).setCellValue(line);
                }
                book.write(out);
            }
            converted.name = base + ".xlsx";
        } else {
            try (XWPFDocument document = new XWPFDocument()) {
                for (String line : text.split("\n")) {
                    document.createParagraph().createRun().setText(line);
                }
                document.write(out);
            }
            converted.name = base + ".docx";
        }
        converted.guid = pdf.guid;
        converted.bytes = out.toByteArray();
        converted.text = text;
        return converted;
    }
}

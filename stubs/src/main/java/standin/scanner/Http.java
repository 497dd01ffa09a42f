// Part of the stand-in for the scanner service (HTTP/JSON), which can't be had here: the helpers that its handlers
// share to read a request and answer it in the service's formats.
package standin.scanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/** One request as the handlers read it, and the ways they answer it. */
final class Http {

    static final Gson GSON = new Gson();

    final HttpExchange exchange;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final byte[] body;

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The caller's token: the scanner's calls send it as "auth", the wallet's as "auth-token". */
    String token() {
        String auth = exchange.getRequestHeaders().getFirst("auth");
        if (auth == null) {
            auth = exchange.getRequestHeaders().getFirst("auth-token");
        }
        return auth == null ? "" : auth;
    }

    String param(String name, String fallback) {
        String value = params.get(name);
        return value == null ? fallback : value;
    }

    JsonObject json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    /** The bytes of the multipart part of the given name, or null. */
    byte[] part(String name) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = "--" + type.substring(at + 9).replace("\"", "");
        int from = 0;
        while ((from = text.indexOf(mark, from)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", from);
            if (headersEnd < 0) {
                return null;
            }
            String headers = text.substring(from, headersEnd);
            int next = text.indexOf(mark, headersEnd);
            if (next < 0) {
                return null;
            }
            if (headers.contains("name=\"" + name + "\"")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                return out.toByteArray();
            }
            from = next;
        }
        return null;
    }

    /** The service's usual success header: {"commonResponse": {"status": 0, "msg": "", "protoStatus": ""}}. */
    static JsonObject common(int status, String msg) {
        JsonObject common = new JsonObject();
        common.addProperty("status", status);
        common.addProperty("msg", msg);
        common.addProperty("protoStatus", "");
        JsonObject reply = new JsonObject();
        reply.add("commonResponse", common);
        return reply;
    }

    /** The AI services' header: {"status": {"code": code, "msg": ""}}. */
    static JsonObject status(int code) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", "");
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        return reply;
    }

    void send(int code, Object reply) throws IOException {
        send(code, "application/json; charset=utf-8",
                (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Server-sent events: each object as one "data:" event, then the stream ends. */
    void sendEvents(Iterable<?> events) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (Object event : events) {
                out.write(("data: " + GSON.toJson(event) + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    void notFound() throws IOException {
        send(404, common(404, "no such call on the stand-in: " + path));
    }
}

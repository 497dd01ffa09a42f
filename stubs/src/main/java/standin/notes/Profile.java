// Stands for the notes service's public profile calls, which can't be had here: each account's nickname, introduction,
// avatar and background, asked for and changed with the account's token (the header "auth"); discovery's users are
// named by it (standin.scanner.DiscoveryHandler). The official backgrounds are plain one-colour placeholder pictures.
package standin.notes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Routes: GET /third/profile/public/restful/public-user-profile ({"userProfile": {...}}, the nickname at first the
 * account's name) and POST of the same path (the fields whose isXSet is true are kept; an empty nickname is refused
 * with 400, which the client shows as an invalid nickname); GET .../official-public-background-image-urls, without a
 * token ({"backgroundImageUrl": [URL, ...]}, the official backgrounds that a home page's is chosen from); POST
 * /files/common-services/uploaded/single (a picture, the multipart's "file", with the account's token:
 * {"publicAccessUrl": URL}) and GET of that URL, the picture, as the official backgrounds are served.
 */
public final class Profile {

    /** Each account's profile as it was last changed. */
    private static final Map<NoteStore, JSONObject> PROFILES = new HashMap<>();
    /** The pictures uploaded for a profile, by the name of their public URL. */
    private static final Map<String, byte[]> PICTURES = new HashMap<>();
    /** The names of the official backgrounds, served among the pictures. */
    private static final String[] WALLPAPERS = {"wallpaper-1.png", "wallpaper-2.png", "wallpaper-3.png"};

    static {
        for (int i = 0; i < WALLPAPERS.length; i++) {
            BufferedImage picture = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            Graphics2D paint = picture.createGraphics();
            paint.setColor(Color.getHSBColor(i / (float) WALLPAPERS.length, 0.4f, 0.9f));
            paint.fillRect(0, 0, 64, 32);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PICTURES.put(WALLPAPERS[i], png.toByteArray());
        }
    }

    private Profile() {
    }

    static void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            if (exchange.getRequestURI().getPath().endsWith("/official-public-background-image-urls")) {
                JSONArray urls = new JSONArray();
                for (String name : WALLPAPERS) {
                    urls.put(publicUrl(exchange, name));
                }
                reply.put("backgroundImageUrl", urls);
                send(exchange, status, reply);
                return;
            }
            synchronized (NotesService.class) {
                NoteStore store = NotesService.checkToken(exchange.getRequestHeaders().getFirst("auth"));
                JSONObject profile = PROFILES.computeIfAbsent(store, Profile::first);
                if (!exchange.getRequestURI().getPath().endsWith("/public-user-profile")) {
                    status = 404;
                } else if (exchange.getRequestMethod().equals("GET")) {
                    reply.put("userProfile", profile);
                } else {
                    JSONObject change = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    String nickname = change.optString("nickname", "").trim();
                    if (change.optBoolean("isNicknameSet") && nickname.isEmpty()) {
                        status = 400;
                    } else {
                        for (String field : new String[] {"nickname", "introduction", "avatarUrl", "backgroundImageUrl"}) {
                            if (change.optBoolean("is" + Character.toUpperCase(field.charAt(0)) + field.substring(1) + "Set")) {
                                profile.put(field, change.optString(field, ""));
                            }
                        }
                        reply.put("userProfile", profile);
                    }
                }
            }
        } catch (ThriftCall.Fault e) {
            status = 401;
        } catch (JSONException e) {
            status = 400;
        }
        send(exchange, status, reply);
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The public URL of a picture served here. */
    private static String publicUrl(HttpExchange exchange, String name) {
        return "https://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/files/common-services/public/" + name;
    }

    /**
     * The public profile of the account with that user id, or of the token's account when the id is 0, as discovery
     * names its users; null for no such account.
     */
    public static String of(String token, int userId) {
        synchronized (NotesService.class) {
            NoteStore store;
            try {
                store = userId != 0 ? NotesService.account(userId) : NotesService.checkToken(token);
            } catch (ThriftCall.Fault e) {
                return null;
            }
            return store == null ? null : PROFILES.computeIfAbsent(store, Profile::first).toString();
        }
    }

    static void file(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json; charset=utf-8";
        synchronized (NotesService.class) {
            if (path.endsWith("/uploaded/single")) {
                try {
                    NotesService.checkToken(exchange.getRequestHeaders().getFirst("auth"));
                } catch (ThriftCall.Fault e) {
                    exchange.sendResponseHeaders(401, -1);
                    exchange.close();
                    return;
                }
                // the part named "file": its bytes run from the blank line after its headers to the next boundary
                String text = new String(body, StandardCharsets.ISO_8859_1);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
                int part = text.indexOf("name=\"file\"");
                int from = text.indexOf("\r\n\r\n", part) + 4;
                String name = java.util.UUID.randomUUID() + ".png";
                PICTURES.put(name, java.util.Arrays.copyOfRange(body, from, text.indexOf(boundary, from)));
                reply = ("{\"publicAccessUrl\":\"" + publicUrl(exchange, name) + "\"}").getBytes(StandardCharsets.UTF_8);
            } else {
                reply = PICTURES.get(path.substring(path.lastIndexOf('/') + 1));
                type = "image/png";
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** A new account's profile: its id, its name as the nickname, nothing else set. */
    private static JSONObject first(NoteStore store) {
        try {
            return new JSONObject().put("userId", store.userId).put("nickname", store.name).put("introduction", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

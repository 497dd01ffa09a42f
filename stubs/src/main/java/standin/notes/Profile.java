// Stands for the notes service's public profile calls, which can't be had here: each account's nickname, introduction,
// avatar and background, asked for and changed with the account's token (the header "auth").
package standin.notes;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Routes: GET /third/profile/public/restful/public-user-profile ({"userProfile": {...}}, the nickname at first the
 * account's name) and POST of the same path (the fields whose isXSet is true are kept; an empty nickname is refused
 * with 400, which the client shows as an invalid nickname).
 */
final class Profile {

    /** Each account's profile as it was last changed. */
    private static final Map<NoteStore, JSONObject> PROFILES = new HashMap<>();

    private Profile() {
    }

    static void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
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
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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

// Part of the stand-in for the scanner service, which can't be had here: note sharing (/third/share/) and
// discovery's lists (/third/discovery/), made from the notes shared for the public through the stand-in, newest first;
// a user's own page (blog-user/homepage) lists that user's.
package standin.scanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class DiscoveryHandler implements HttpHandler {

    private static final String TAG = "Shared";
    private static final String TAG_DESCRIPTION = "Notes that users share for the public";

    private final Store store;

    DiscoveryHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        String path = http.path;
        if (path.equals("/third/share/note/v1/shareForPublic")) {
            http.send(200, share(http));
        } else if (path.equals("/third/share/note/stopSharing") || path.equals("/third/share/note/batchStopSharing")) {
            boolean removed;
            synchronized (store) {
                removed = store.shared.removeIf(note -> note.noteGuid.equals(http.param("guid", "")));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", removed ? "200" : "404");
            http.send(200, reply);
        } else if (path.endsWith("/public/tag/hot") || path.endsWith("/public/tag/more")) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", 1);
            tag.addProperty("name", TAG);
            JsonArray tags = new JsonArray();
            tags.add(tag);
            JsonObject reply = new JsonObject();
            reply.add("hotTagDetail", tags);
            http.send(200, reply);
        } else if (path.endsWith("/list/notes/rec") || path.endsWith("/public/tag/note")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("name", TAG);
            if (path.endsWith("/public/tag/note")) {
                reply.addProperty("description", TAG_DESCRIPTION); // the tag's page heads its notes with it
            }
            reply.add("blogNote", page(http.param(path.endsWith("rec") ? "lastNoteGuid" : "lastId", ""), null, reply));
            http.send(200, reply);
        } else if (path.endsWith("/public/subject/homepage")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("name", TAG);
            reply.add("subjectNoteSnapshots", page(http.param("lastSubjectBlogNoteId", ""), null, reply));
            http.send(200, reply);
        } else if (path.endsWith("/public/blog-user/homepage")) {
            // a user's own page: the profile and the notes that user shared; userId 0 (or none) is the caller, whose
            // token comes as "auth" or in the "auth" cookie
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String token = http.token().isEmpty() && cookie != null ? cookie.replaceFirst(".*\\bauth=([^;]*).*", "$1") : http.token();
            int asked = Integer.parseInt(http.param("userId", "0"));
            int userId = asked == 0 ? store.user(token).userId : asked;
            JsonObject reply = new JsonObject();
            JsonArray notes = page(http.param("lastNoteGuid", ""), null, reply, userId);
            JsonObject blogUser = new JsonObject();
            blogUser.addProperty("userId", userId);
            blogUser.addProperty("nickname", "User " + userId);
            synchronized (store) {
                blogUser.addProperty("publishCounter", store.shared.stream().filter(note -> note.userId == userId).count());
            }
            blogUser.addProperty("savedCounter", 0);
            reply.add("blogUser", blogUser);
            reply.add("blogNote", notes);
            http.send(200, reply);
        } else if (path.endsWith("/public/search/blog-notes")) {
            JsonObject reply = new JsonObject();
            reply.add("hitBlogNote", page(http.param("lastId", ""), http.param("keyword", ""), reply));
            reply.addProperty("hasMore", reply.get("hasMoreNote").getAsBoolean());
            http.send(200, reply);
        } else {
            http.notFound();
        }
    }

    private JsonObject share(Http http) {
        String guid = http.param("noteGuid", "");
        Store.User user = store.user(http.param("authToken", http.token()));
        Store.SharedNote note = null;
        synchronized (store) {
            for (Store.SharedNote held : store.shared) {
                if (held.noteGuid.equals(guid)) {
                    note = held;
                }
            }
            if (note == null && !guid.isEmpty()) {
                note = new Store.SharedNote();
                note.noteGuid = guid;
                note.userId = user.userId;
                note.shareKey = UUID.randomUUID().toString().substring(0, 8);
                String[] found = ScannerService.sNoteLookup == null ? null : ScannerService.sNoteLookup.apply(guid);
                note.title = found != null ? found[0] : "Note " + guid;
                note.summary = found != null && found.length > 1 ? found[1] : "";
                store.shared.add(0, note);
            }
        }
        JsonObject reply = new JsonObject();
        JsonObject content = new JsonObject();
        if (note == null) {
            reply.addProperty("code", "400");
            reply.addProperty("message", "no note given");
            return reply;
        }
        reply.addProperty("code", "200");
        content.addProperty("status", "1");
        content.addProperty("title", note.title);
        content.addProperty("summary", note.summary);
        content.addProperty("targetUrl", "http://" + http.exchange.getLocalAddress().getHostString() + ":"
                + http.exchange.getLocalAddress().getPort() + "/third/share/note/s/" + note.shareKey);
        reply.add("content", content);
        return reply;
    }

    /** Ten of the held notes after the one named by last (guid or id), matching keyword if any. */
    private JsonArray page(String last, String keyword, JsonObject reply) {
        return page(last, keyword, reply, 0);
    }

    /** Ten of the held notes after the one named by last, matching keyword if any, of that user only unless 0. */
    private JsonArray page(String last, String keyword, JsonObject reply, int userId) {
        List<Store.SharedNote> notes;
        synchronized (store) {
            notes = new ArrayList<>(store.shared);
        }
        JsonArray page = new JsonArray();
        boolean started = last.isEmpty() || last.equals("0");
        boolean more = false;
        for (int i = 0; i < notes.size(); i++) {
            Store.SharedNote note = notes.get(i);
            String text = (note.title + " " + note.summary).toLowerCase(Locale.ROOT);
            if (keyword != null && !text.contains(keyword.toLowerCase(Locale.ROOT)) || userId != 0 && note.userId != userId) {
                continue;
            }
            if (!started) {
                started = note.noteGuid.equals(last) || String.valueOf(i + 1).equals(last);
                continue;
            }
            if (page.size() == 10) {
                more = true;
                break;
            }
            JsonObject item = new JsonObject();
            item.addProperty("blogNoteId", i + 1);
            item.addProperty("subjectBlogNoteId", i + 1);
            item.addProperty("id", i + 1);
            item.addProperty("noteGuid", note.noteGuid);
            item.addProperty("title", note.title);
            item.addProperty("description", note.summary);
            item.addProperty("noteType", "NOTE");
            item.addProperty("auditStatus", "PASS");
            item.addProperty("userId", note.userId);
            item.addProperty("userNickname", "User " + note.userId);
            item.addProperty("publishTime", note.publishTime);
            item.addProperty("isInDiscovery", true);
            item.addProperty("discoveryCategory", TAG);
            page.add(item);
        }
        reply.addProperty("hasMoreNote", more);
        return page;
    }
}

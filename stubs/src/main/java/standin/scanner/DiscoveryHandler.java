// Part of the stand-in for the scanner service, which can't be had here: note sharing (/third/share/) and
// discovery's lists (/third/discovery/), made from the notes shared for the public through the stand-in, newest first;
// a user's own page (blog-user/homepage) lists that user's, with the page's share. Users are the notes service's
// accounts, each named by its public profile (standin.notes.Profile); a published note's page (/everhub/note/GUID)
// and its likes, and a note's preview (/everhub/preview/GUID), which publishes it; whether a note is published, its
// unpublish, and whether a user has published none yet (blog-note/exists, blog-note/unpublish, blog-user/freshman).
package standin.scanner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.notes.Profile;

public final class DiscoveryHandler implements HttpHandler {

    private static final String TAG = "Shared";
    private static final String TAG_DESCRIPTION = "Notes that users share for the public";
    /** The handler the stand-in installed, which also serves the note pages on the notes service's address. */
    private static volatile DiscoveryHandler sInstalled;

    private final Store store;
    /** The users who like each published note, by its guid. */
    private final Map<String, Set<Integer>> likes = new HashMap<>();

    DiscoveryHandler(Store store) {
        this.store = store;
        sInstalled = this;
    }

    /** Discovery's page of a published note (/everhub/note/GUID): its title, author and body, and the note for the app. */
    public static void notePage(HttpExchange exchange) throws IOException {
        sInstalled.page(new Http(exchange));
    }

    /** A note's preview (/everhub/preview/GUID), and its publish when posted. */
    public static void previewPage(HttpExchange exchange) throws IOException {
        sInstalled.preview(new Http(exchange));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        String path = http.path;
        if (path.equals("/third/share/note/v1/shareForPublic")) {
            http.send(200, share(http));
        } else if (path.equals("/third/share/note/stopSharing") || path.equals("/third/share/note/batchStopSharing")
                || path.endsWith("/public/blog-note/unpublish")) {
            // a note shared for the public is the one published: stopping either takes it off discovery's lists;
            // discovery's unpublish is its author's only
            String guid = http.param("guid", http.param("noteGuid", ""));
            int caller = path.endsWith("/unpublish") ? userId(http.token()) : 0;
            JsonObject reply = new JsonObject();
            if (caller != 0 && count(note -> note.noteGuid.equals(guid) && note.userId != caller) > 0) {
                reply.addProperty("code", "403");
                reply.addProperty("message", "only the note's author can unpublish it");
                http.send(403, reply);
                return;
            }
            boolean removed;
            synchronized (store) {
                removed = store.shared.removeIf(note -> note.noteGuid.equals(guid));
            }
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
        } else if (path.endsWith("/public/blog-note/like") || path.endsWith("/public/blog-note/unlike")) {
            JsonObject viewer = profile(http.token(), 0);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", viewer == null ? "401" : "200");
            synchronized (store) {
                Set<Integer> users = likes.computeIfAbsent(http.param("noteGuid", ""), guid -> new HashSet<>());
                if (viewer != null && path.endsWith("/like")) {
                    users.add(viewer.get("userId").getAsInt());
                } else if (viewer != null) {
                    users.remove(viewer.get("userId").getAsInt());
                }
            }
            http.send(viewer == null ? 401 : 200, reply);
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
            JsonObject blogUser = profile(token, Integer.parseInt(http.param("userId", "0")));
            if (blogUser == null) {
                http.notFound();
                return;
            }
            int userId = blogUser.get("userId").getAsInt();
            JsonObject reply = new JsonObject();
            JsonArray notes = page(http.param("lastNoteGuid", ""), null, reply, userId);
            blogUser.addProperty("publishCounter", count(note -> note.userId == userId));
            blogUser.addProperty("savedCounter", 0);
            reply.add("blogUser", blogUser);
            reply.add("blogNote", notes);
            // the page's share: the user's name and introduction, and the app's link to the page
            JsonObject share = new JsonObject();
            share.add("title", blogUser.get("nickname"));
            share.add("summary", blogUser.get("introduction"));
            share.addProperty("targetUrl", "scannable://openDiscoveryHomePage?userID=" + userId);
            reply.add("shareInfo", share);
            http.send(200, reply);
        } else if (path.endsWith("/public/blog-note/exists")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("exists", count(note -> note.noteGuid.equals(http.param("noteGuid", ""))) > 0);
            http.send(200, reply);
        } else if (path.endsWith("/public/blog-user/freshman")) {
            // a user who has published nothing yet
            int userId = userId(http.token());
            JsonObject reply = new JsonObject();
            reply.addProperty("isFreshman", count(note -> note.userId == userId) == 0);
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

    /** How many of the held notes are such. */
    private long count(Predicate<Store.SharedNote> such) {
        synchronized (store) {
            return store.shared.stream().filter(such).count();
        }
    }

    private JsonObject share(Http http) {
        String guid = http.param("noteGuid", "");
        String token = http.param("authToken", http.token());
        Store.SharedNote note = guid.isEmpty() ? null : held(guid, () -> userId(token));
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
        content.addProperty("targetUrl", link(http, note));
        reply.add("content", content);
        return reply;
    }

    /** The held note of that guid, or one added now for the user that owner gives. */
    private Store.SharedNote held(String guid, IntSupplier owner) {
        synchronized (store) {
            for (Store.SharedNote held : store.shared) {
                if (held.noteGuid.equals(guid)) {
                    return held;
                }
            }
            Store.SharedNote note = new Store.SharedNote();
            note.noteGuid = guid;
            note.userId = owner.getAsInt();
            note.shareKey = UUID.randomUUID().toString().substring(0, 8);
            String[] found = ScannerService.sNoteLookup == null ? null : ScannerService.sNoteLookup.apply(guid);
            note.title = found != null ? found[0] : "Note " + guid;
            note.summary = found != null && found.length > 1 ? found[1] : "";
            store.shared.add(0, note);
            return note;
        }
    }

    private static String link(Http http, Store.SharedNote note) {
        return "http://" + http.exchange.getLocalAddress().getHostString() + ":"
                + http.exchange.getLocalAddress().getPort() + "/third/share/note/s/" + note.shareKey;
    }

    /** The public profile of the account with that user id, or of the token's account when the id is 0; null for none. */
    private static JsonObject profile(String token, int userId) {
        String profile = Profile.of(token, userId);
        return profile == null ? null : JsonParser.parseString(profile).getAsJsonObject();
    }

    /** The user of the token: its account's, or for a token of no account the scanner service's own user of it. */
    private int userId(String token) {
        JsonObject user = profile(token, 0);
        return user != null ? user.get("userId").getAsInt() : store.user(token).userId;
    }

    private void page(Http http) throws IOException {
        String guid = http.path.substring(http.path.lastIndexOf('/') + 1);
        Store.SharedNote note = null;
        int id = 0;
        synchronized (store) {
            for (int i = 0; i < store.shared.size() && note == null; i++) {
                note = store.shared.get(i).noteGuid.equals(guid) ? store.shared.get(i) : null;
                id = i + 1;
            }
        }
        if (note == null) {
            http.notFound();
            return;
        }
        JsonObject item = item(note, id);
        JsonObject share = new JsonObject();
        share.addProperty("title", note.title);
        share.addProperty("summary", note.summary);
        share.addProperty("targetUrl", link(http, note));
        item.add("shareInfo", share);
        JsonObject blogNote = new JsonObject();
        blogNote.add("blogNote", item);
        String author = item.has("userNickname") ? item.get("userNickname").getAsString() : "";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(note.title) + "</title></head><body><h1>"
                + escape(note.title) + "</h1><p>" + escape(author) + "</p><div>" + escape(note.summary) + "</div>"
                + "<script>discoveryHandlers.setBlogNoteInfo(" + Http.GSON.toJson(Http.GSON.toJson(blogNote)) + ");</script></body></html>";
        http.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A note's preview before it is published (/everhub/preview/GUID), from the notes service: its title and body, the
     * page telling the app it is mounted, and its publish form; posted, the note is published under its account's user
     * and the page tells the app it succeeded.
     */
    private void preview(Http http) throws IOException {
        String guid = http.path.substring(http.path.lastIndexOf('/') + 1);
        String[] found = ScannerService.sNoteLookup == null ? null : ScannerService.sNoteLookup.apply(guid);
        if (found == null) {
            http.notFound();
            return;
        }
        String html;
        if (http.exchange.getRequestMethod().equals("POST")) {
            held(guid, () -> Integer.parseInt(found[2]));
            html = "<script>discoveryHandlers.processPublishResult(\"SUCCESS\");</script>";
        } else {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(found[0]) + "</title></head><body><h1>"
                    + escape(found[0]) + "</h1><div>" + escape(found[1]) + "</div><form name=\"publishBlogNote\" method=\"post\"></form>"
                    + "<script>discoveryHandlers.previewPageMounted();</script></body></html>";
        }
        http.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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
            page.add(item(note, i + 1));
        }
        reply.addProperty("hasMoreNote", more);
        return page;
    }

    /** A published note as the lists and its page give it, with its author's name and avatar and its likes. */
    private JsonObject item(Store.SharedNote note, int id) {
        JsonObject item = new JsonObject();
        item.addProperty("blogNoteId", id);
        item.addProperty("subjectBlogNoteId", id);
        item.addProperty("id", id);
        item.addProperty("noteGuid", note.noteGuid);
        item.addProperty("title", note.title);
        item.addProperty("description", note.summary);
        item.addProperty("noteType", "NOTE");
        item.addProperty("auditStatus", "PASS");
        item.addProperty("userId", note.userId);
        JsonObject author = profile("", note.userId);
        if (author != null) {
            item.add("userNickname", author.get("nickname"));
            item.add("userAvatarUrl", author.get("avatarUrl"));
        }
        synchronized (store) {
            item.addProperty("likedCounter", likes.getOrDefault(note.noteGuid, Set.of()).size());
        }
        item.addProperty("publishTime", note.publishTime);
        item.addProperty("isInDiscovery", true);
        item.addProperty("discoveryCategory", TAG);
        return item;
    }
}

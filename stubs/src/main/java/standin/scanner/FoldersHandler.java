// Part of the stand-in for the scanner service, which can't be had here: the cloud folders (/third/folder-manager/):
// each user's folders and files as the app pushes them, handed back by pull from a sync time on, and the storage
// they use.
package standin.scanner;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class FoldersHandler implements HttpHandler {

    private static final int SYNC_SUCCESS = 1;

    private final Store store;
    /** By user id: file details by guid, each with the sync time it was pushed at. */
    private final Map<Integer, Map<String, JsonObject>> folders = new LinkedHashMap<>();
    private long clock;

    FoldersHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        Store.User user = store.user(http.token());
        JsonObject reply = new JsonObject();
        reply.add("status", status());
        JsonObject data = new JsonObject();
        synchronized (this) {
            Map<String, JsonObject> held = folders.computeIfAbsent(user.userId, id -> new LinkedHashMap<>());
            if (http.path.endsWith("/v1/push")) {
                long time = clock = Math.max(clock + 1, System.currentTimeMillis());
                JsonArray results = new JsonArray();
                JsonObject request = http.json();
                for (JsonElement element : request.has("fileDetails") ? request.getAsJsonArray("fileDetails") : new JsonArray()) {
                    JsonObject detail = element.getAsJsonObject().deepCopy();
                    detail.addProperty("syncTime", time);
                    held.put(detail.get("guid").getAsString(), detail);
                    JsonObject result = new JsonObject();
                    result.add("guid", detail.get("guid"));
                    result.addProperty("syncStatus", SYNC_SUCCESS);
                    results.add(result);
                }
                data.add("syncResults", results);
                data.addProperty("syncTime", time);
            } else if (http.path.endsWith("/v1/pull")) {
                long since = Long.parseLong(http.param("syncTime", "0"));
                JsonArray details = new JsonArray();
                long last = since;
                for (JsonObject detail : held.values()) {
                    long time = detail.get("syncTime").getAsLong();
                    if (time > since) {
                        JsonObject copy = detail.deepCopy();
                        copy.remove("syncTime");
                        details.add(copy);
                        last = Math.max(last, time);
                    }
                }
                data.add("fileDetails", details);
                data.addProperty("hasNext", false);
                data.addProperty("syncTime", last);
            } else if (http.path.endsWith("/v1/usedCapacity")) {
                long used = 0;
                for (JsonObject detail : held.values()) {
                    boolean deleted = detail.has("deleted") && detail.get("deleted").getAsBoolean();
                    used += !deleted && detail.has("size") && !detail.get("size").isJsonNull() ? detail.get("size").getAsLong() : 0;
                }
                data.addProperty("CapacityUsed", used);
            } else {
                http.notFound();
                return;
            }
        }
        reply.add("data", data);
        http.send(200, reply);
    }

    private static JsonObject status() {
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        status.addProperty("msg", "");
        return status;
    }
}

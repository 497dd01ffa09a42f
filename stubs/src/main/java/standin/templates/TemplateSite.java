// Stands for the template site (app.di.TemplateMenuHelper.getTemplateUrl: a base URL on a host that the code fixes by
// the service's environment), which can't be had here. The template gallery's page and the editor's page (web pages
// that the project does not hold) read it with the user's token: GET BASE/templates, the list of templates
// ([{"guid", "title"}]), and GET BASE/templates/GUID, one template ({"guid", "title", "content"}, its content ENML);
// any other template is 404. install() serves it in the stand-in server (standin.StandInServer); the code names no
// setting for those hosts, so the JVM's proxy setting sends those names to it (standin.scanner.ConfigServer.route), and
// the stand-in's key names them (standin.scanner.Tls).
package standin.templates;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class TemplateSite implements HttpHandler {

    /** The site's names in TemplateMenuHelper.getTemplateUrl, one an environment. */
    public static final List<String> HOSTS = List.of("templates.svc.www.global.example", "templates.svc.stage.global.example",
            "stage.cn.example", "stage-1.cn.example", "stage-2.cn.example", "stage-3.cn.example", "stage-4.cn.example",
            "stage-5.cn.example", "stage-6.cn.example", "stage-7.cn.example", "stage-8.cn.example", "stage-9.cn.example",
            "stage-10.cn.example", "template.svc.app.cn.example");

    /** The templates served, by guid: a title and the ENML of a note made from it. */
    private static final Map<String, String[]> TEMPLATES = new LinkedHashMap<>();

    static {
        TEMPLATES.put("tpl-meeting", new String[]{"Meeting notes",
                "<en-note><h1>Meeting notes</h1><div>Date:</div><div>Attendees:</div><div>Agenda:</div><div>Action items:</div></en-note>"});
        TEMPLATES.put("tpl-todo", new String[]{"To-do list",
                "<en-note><h1>To-do list</h1><div><en-todo checked=\"false\"/>First task</div><div><en-todo checked=\"false\"/>Second task</div></en-note>"});
        TEMPLATES.put("tpl-week", new String[]{"Weekly plan",
                "<en-note><h1>Weekly plan</h1><div>Goals:</div><div>Monday:</div><div>Tuesday:</div><div>Wednesday:</div></en-note>"});
    }

    private TemplateSite() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/templates/?", -1);
        String guid = path.length == 2 ? path[1] : null;
        Object reply;
        if (guid != null && guid.isEmpty()) {
            JsonArray list = new JsonArray();
            TEMPLATES.forEach((id, template) -> list.add(template(id, template, false)));
            reply = list;
        } else {
            reply = guid == null || !TEMPLATES.containsKey(guid) ? null : template(guid, TEMPLATES.get(guid), true);
        }
        byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject template(String guid, String[] template, boolean content) {
        JsonObject json = new JsonObject();
        json.addProperty("guid", guid);
        json.addProperty("title", template[0]);
        if (content) {
            json.addProperty("content", template[1]);
        }
        return json;
    }

    /** Serves the site at the paths of its base URLs (the host alone, or /third/template). */
    public static void install(HttpServer server) {
        server.createContext("/templates", new TemplateSite());
        server.createContext("/third/template/", new TemplateSite());
    }
}

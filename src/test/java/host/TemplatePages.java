// The template parts of the web pages that the project does not hold (ce/uno/android.html, as the editor and as the
// template gallery), which host.ShadowCeEditorPage hands here. The editor's page, set up with templates on
// (EN.setup's templatesEnabled and templatesUrl), has a templates button: a tap asks the app for the template manager
// (activateapp "templatemanager"). The gallery's page reads its init data (noteEditor.getInitData()), lists the
// templates of the template site at its templatesUrl, and a tap on one hands it back to the editor (activateapp "ce",
// applyTemplate with its guid). The editor's page, told to apply that template, reads its content from the site and
// puts it in the note's body.
package host;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

public final class TemplatePages {
    private static final Pattern SETUP = Pattern.compile("templatesEnabled: true,\\s*templatesUrl: (\"[^\"]+\")");
    /** The template site of each page set up with templates on. */
    private static final Map<ShadowWebView, String> SITES = new WeakHashMap<>();
    /** The templates each gallery lists, title to guid. */
    private static final Map<ShadowWebView, Map<String, String>> LISTS = new WeakHashMap<>();

    private TemplatePages() {
    }

    /** The editor's setup script: with templates on, the page keeps its template site. */
    static void setup(ShadowWebView page, String script) throws Exception {
        Matcher setup = SETUP.matcher(script);
        if (setup.find()) {
            synchronized (SITES) {
                SITES.put(page, new JSONArray("[" + setup.group(1) + "]").getString(0));
            }
        }
    }

    /** The page loaded: as the gallery (its bridge gives init data), it lists the site's templates. */
    static void loaded(ShadowWebView page) {
        Object bridge = page.getJavascriptInterface("noteEditor");
        Thread thread = new Thread(() -> {
            try {
                String init = (String) bridge.getClass().getMethod("getInitData").invoke(bridge);
                JSONArray list = new JSONArray(read(new JSONObject(init).getJSONObject("editorPrefs").getString("templatesUrl") + "/templates"));
                Map<String, String> shown = new LinkedHashMap<>();
                for (int i = 0; i < list.length(); i++) {
                    shown.put(list.getJSONObject(i).getString("title"), list.getJSONObject(i).getString("guid"));
                }
                synchronized (LISTS) {
                    LISTS.put(page, shown);
                }
            } catch (NoSuchMethodException e) {
                // the editor's page: no gallery
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "JavaBridge");
        thread.setDaemon(true);
        thread.start();
    }

    /** The editor's command activateapp: a template to apply gives the body of its content; anything else null. */
    static String apply(ShadowWebView page, Object payload) throws Exception {
        JSONArray commands = payload instanceof JSONArray ? (JSONArray) payload : new JSONArray();
        String body = null;
        for (int i = 0; i < commands.length(); i++) {
            if ("applyTemplate".equals(commands.getJSONObject(i).optString("execCommand"))) {
                String site;
                synchronized (SITES) {
                    site = SITES.get(page);
                }
                String guid = commands.getJSONObject(i).getJSONObject("value").getString("guid");
                String content = new JSONObject(read(site + "/templates/" + guid)).getString("content");
                body = content.replaceAll("^[\\s\\S]*<en-note[^>]*>|</en-note>[\\s\\S]*$", "");
            }
        }
        return body;
    }

    /** The user taps the editor page's templates button (there only with templates on). */
    public static void tapTemplates(WebView editor) throws Exception {
        ShadowWebView page = Shadow.extract(editor);
        synchronized (SITES) {
            if (!SITES.containsKey(page)) {
                throw new IllegalStateException("the page shows no templates button");
            }
        }
        event(page, new JSONObject().put("app", "templatemanager").put("version", "1"));
    }

    /** The titles the gallery lists, once its list has come. */
    public static List<String> titles(WebView gallery) {
        synchronized (LISTS) {
            Map<String, String> shown = LISTS.get((ShadowWebView) Shadow.extract(gallery));
            return shown == null ? new ArrayList<>() : new ArrayList<>(shown.keySet());
        }
    }

    /** The user taps a template in the gallery: the page hands it to the editor. */
    public static void pick(WebView gallery, String title) throws Exception {
        ShadowWebView page = Shadow.extract(gallery);
        String guid;
        synchronized (LISTS) {
            guid = LISTS.get(page).get(title);
        }
        JSONObject apply = new JSONObject().put("execCommand", "applyTemplate").put("value", new JSONObject().put("guid", guid));
        event(page, new JSONObject().put("app", "ce").put("version", "1").put("payload", new JSONArray().put(apply)));
    }

    /** The page's message to the app, on the page's thread: its bridge's handleJavascriptEvent("activateapp", json). */
    private static void event(ShadowWebView page, JSONObject json) throws Exception {
        Thread thread = new Thread(() -> ShadowCeEditorPage.call(page, "handleJavascriptEvent", "activateapp", json.toString()), "JavaBridge");
        thread.start();
        thread.join();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

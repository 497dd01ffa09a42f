// The web editor's page (file:///android_asset/ce/uno/android.html, ce/classic/android.html): the project does not
// hold it, and Robolectric's web view runs no JavaScript. Loaded into the host's web view, this stands in for that
// page: the load fires the client's callbacks and the page's call of noteEditor.onWebViewLoaded(); each script
// that the code sends (EN.execCommand / queryCommandValue / queryCommandState / queryCommandEnabled, then its
// noteEditor.* answer and the executor's post script) is answered through the objects the code added with
// addJavascriptInterface, on a thread named JavaBridge as a device does. The page keeps the note's body (the ENML
// it was given, the resources inserted, what a user typed) and answers the content, resources, stats, count and
// dirty state from it (each resource with its reference, the id of its element in the page; a resource updated
// takes the place of the one of its reference); other commands change nothing. type() is the user typing at the end
// of the body; press() a long press on its first resource.
// The page's find looks for each word of its value at the start of a word in the body's lines and answers the lines
// that hold one, each with a box a word found (its top: the line's index times a line's height, as the stand-in lays
// no page out), and the box selected (the first, -1 with none); asked to highlight all, it highlights the words found.
// The web view's user agent names its Chromium version, as a device's system web view does.
// Any page loaded (the note viewer's too) starts and finishes for its URL, as on a device; a script loads no page
// (the view's last loaded URL stays its page's).
package host;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowCeEditorPage extends ShadowWebViewScale {
    private static final Pattern PAGE = Pattern.compile("file:///android_asset/ce/(uno|classic)/android\\.html");
    private static final Pattern EXEC = Pattern.compile("EN\\.execCommand\\('([^']*)'(?:, ([\\s\\S]*))?\\);noteEditor\\.commandExecuted\\((\\d+)\\);");
    private static final Pattern QUERY = Pattern.compile("noteEditor\\.(\\w+)\\((\\d+), EN\\.\\w+\\('([^']*)'(?:, ([\\s\\S]*))?\\)\\);");
    private static final int LINE_HEIGHT = 20;
    private static final String DOCTYPE = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

    private boolean page;
    private boolean userAgent;
    private ExecutorService javaBridge;
    private String body = "";
    private boolean dirty;
    private final Map<String, JSONObject> resources = new LinkedHashMap<>();
    private final List<String> highlighted = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        ServedPage.load(this, url, headers); // a page of the stand-ins, with its script's calls of the app: host.ServedPage
        if (IdPhotoPage.load(this, url)) { // the ID photo site's pages and their scripts: host.IdPhotoPage
            return;
        }
        if (url.startsWith("javascript:") && page) {
            run(Uri.decode(url.substring("javascript:".length())));
            return;
        }
        page = PAGE.matcher(url).matches();
        if (page) {
            body = "";
            dirty = false;
            resources.clear();
        }
        if (url.startsWith("javascript:")) {
            return; // a script loads no page: the view keeps its page's URL, as on a device
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, headers);
        if (page) {
            new Handler(Looper.getMainLooper()).post(() -> bridge().execute(() -> call("onWebViewLoaded")));
            TemplatePages.loaded(this); // the page as the template gallery (host.TemplatePages)
        }
    }

    @Implementation
    protected WebSettings getSettings() {
        WebSettings settings = super.getSettings();
        if (!userAgent) {
            userAgent = true;
            settings.setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/124.0.6367.82 Mobile Safari/537.36");
        }
        return settings;
    }

    @Implementation
    protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (page) {
            run(script);
        }
    }

    /** The user types text at the end of the note's body; the page tells the code that its content changed. */
    public static void type(WebView view, String text) {
        ShadowCeEditorPage shadow = Shadow.extract(view);
        shadow.bridge().execute(() -> {
            String typed = Html.escapeHtml(text);
            shadow.body = shadow.body.endsWith("</div>")
                    ? shadow.body.substring(0, shadow.body.length() - 6) + typed + "</div>" : shadow.body + "<div>" + typed + "</div>";
            shadow.dirty = true;
            shadow.call("handleJavascriptEvent", "contentChanged", "{\"module\":\"rte\",\"isEmpty\":false,\"version\":\"1\"}");
        });
    }

    /** The user long-presses the body's first picture or file: the page asks the app for its options. */
    public static void press(WebView view) {
        press(view, 0);
    }

    /** The same on the body's resource of that index. */
    public static void press(WebView view, int index) {
        ShadowCeEditorPage shadow = Shadow.extract(view);
        shadow.bridge().execute(() -> shadow.call("handleJavascriptEvent", "showOptions",
                new ArrayList<>(shadow.resources.values()).get(index).toString()));
    }

    /** The body's text as the page shows it. */
    public static String text(WebView view) {
        return Html.fromHtml(((ShadowCeEditorPage) Shadow.extract(view)).body, 0).toString().trim();
    }

    /** The words that the page highlights. */
    public static List<String> highlighted(WebView view) {
        return ((ShadowCeEditorPage) Shadow.extract(view)).highlighted;
    }

    /** The executor's script: try{COMMAND}catch(ex){console.error(ex);};POST_SCRIPT; */
    private void run(String script) {
        String end = "}catch(ex){console.error(ex);};";
        int at = script.lastIndexOf(end);
        String command = at < 0 ? script : script.substring(script.startsWith("try{") ? 4 : 0, at);
        String post = at < 0 ? "" : script.substring(at + end.length());
        bridge().execute(() -> answer(command, post));
    }

    private void answer(String command, String post) {
        try {
            TemplatePages.setup(this, command); // the page's template site (host.TemplatePages)
            Matcher exec = EXEC.matcher(command);
            Matcher query = QUERY.matcher(command);
            if (exec.matches()) {
                execute(exec.group(1), argument(exec.group(2)));
                call("commandExecuted", Integer.parseInt(exec.group(3)));
            } else if (query.matches()) {
                int id = Integer.parseInt(query.group(2));
                if (query.group(1).equals("sendData")) {
                    call("sendData", id, value(query.group(3), argument(query.group(4))));
                } else {
                    call(query.group(1), id, false);
                }
            }
        } catch (Exception e) {
            // the script's catch: console.error(ex), and the post script still runs
            e.printStackTrace();
        }
        if (post.startsWith("noteEditor.onReady()")) {
            call("onReady");
        }
    }

    private void execute(String command, Object data) throws Exception {
        if (command.equals("rte.content")) {
            JSONObject content = (JSONObject) data;
            String given = content.optString("content");
            Matcher note = Pattern.compile("<en-note[^>]*>([\\s\\S]*)</en-note>").matcher(given);
            body = note.find() ? note.group(1) : given.contains("<en-note") ? "" : given;
            JSONObject kept = content.optJSONObject("resources");
            for (Iterator<String> hash = kept != null ? kept.keys() : new JSONObject().keys(); hash.hasNext(); ) {
                JSONObject resource = kept.getJSONObject(hash.next());
                resources.put(resource.getString("hash"), resource.put("reference", "en-media-" + resources.size()));
            }
            dirty = false;
        } else if (command.equals("find") && "clear".equals(((JSONObject) data).optString("value"))) {
            highlighted.clear();
        } else if (command.equals("activateapp")) {
            String template = TemplatePages.apply(this, data); // a template picked in the gallery (host.TemplatePages)
            if (template != null) {
                body = template;
                dirty = true;
                call("handleJavascriptEvent", "contentChanged", "{\"module\":\"rte\",\"isEmpty\":false,\"version\":\"1\"}");
            }
        } else if (command.equals("resources")) {
            JSONArray actions = (JSONArray) data;
            for (int i = 0; i < actions.length(); i++) {
                JSONObject resource = actions.getJSONObject(i);
                String action = (String) resource.remove("action");
                String hash = resource.getString("hash");
                String media = "<en-media hash=\"" + hash + "\" type=\"" + resource.getString("mime") + "\"/>";
                if ("delete".equals(action)) {
                    resources.remove(hash);
                    body = body.replace(media, "");
                } else if ("update".equals(action)) { // the resource of that reference replaced in its place
                    String reference = resource.getString("reference");
                    for (JSONObject old : new ArrayList<>(resources.values())) {
                        if (reference.equals(old.optString("reference"))) {
                            resources.remove(old.getString("hash"));
                            body = body.replaceAll("<en-media[^>]*hash=\"" + old.getString("hash") + "\"[^>]*/>", Matcher.quoteReplacement(media));
                        }
                    }
                    resources.put(hash, resource);
                } else {
                    if (!resources.containsKey(hash)) {
                        body += "<div>" + media + "</div>";
                    }
                    resources.put(hash, resource.put("reference", resource.optString("reference", "en-media-" + resources.size())));
                }
                dirty = true;
            }
        }
    }

    private String value(String command, Object data) throws Exception {
        String text = Html.fromHtml(body, 0).toString().trim();
        if (command.equals("rte.content")) {
            if (data instanceof JSONObject && ((JSONObject) data).optBoolean("resetChangesState")) {
                dirty = false;
            }
            return "{\"success\":true,\"value\":" + JSONObject.quote(DOCTYPE + "<en-note>" + body + "</en-note>") + "}";
        } else if (command.equals("resources")) {
            return new JSONArray(resources.values()).toString();
        } else if (command.equals("stats")) {
            return "{\"todo\":0,\"link\":0,\"table\":0,\"isDirty\":" + dirty + ",\"isEmpty\":" + (text.isEmpty() && resources.isEmpty())
                    + ",\"firstLine\":" + JSONObject.quote(text.split("\n")[0]) + "}";
        } else if (command.equals("count")) {
            return "{\"words\":" + (text.isEmpty() ? 0 : text.split("\\s+").length) + ",\"charsWithSpaces\":" + text.length()
                    + ",\"charsWithoutSpaces\":" + text.replaceAll("\\s", "").length() + ",\"lines\":" + text.split("\n").length
                    + ",\"paragraphs\":" + text.split("\n").length + "}";
        } else if (command.equals("find")) {
            JSONObject find = (JSONObject) data;
            String value = find.getString("value").trim();
            Pattern word = Pattern.compile("(?<![\\p{L}\\p{N}])(" + Arrays.stream(value.split("\\s+"))
                    .map(Pattern::quote).collect(Collectors.joining("|")) + ")", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            JSONArray items = new JSONArray();
            int limit = find.optInt("limit", Integer.MAX_VALUE), boxes = 0;
            highlighted.clear();
            String[] lines = text.split("\n");
            for (int line = 0; !value.isEmpty() && line < lines.length; line++) {
                JSONArray found = new JSONArray();
                for (Matcher at = word.matcher(lines[line]); boxes < limit && at.find(); boxes++) {
                    found.put(new JSONObject().put("top", line * LINE_HEIGHT));
                    if ("all".equals(find.optString("highlight"))) {
                        highlighted.add(at.group());
                    }
                }
                if (found.length() > 0) {
                    items.put(found);
                }
            }
            return new JSONObject().put("items", items).put("index", boxes > 0 ? 0 : -1).toString();
        }
        return null;
    }

    private static Object argument(String text) throws Exception {
        return text == null ? null : new JSONTokener(text).nextValue();
    }

    private void call(String name, Object... args) {
        call(this, name, args);
    }

    /** Calls the method of that name on the object the code added for the page as "noteEditor" (host's page stand-ins). */
    static void call(ShadowWebView page, String name, Object... args) {
        Object target = page.getJavascriptInterface("noteEditor");
        for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.invoke(target, args);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    private synchronized ExecutorService bridge() {
        if (javaBridge == null) {
            javaBridge = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "JavaBridge");
                thread.setDaemon(true);
                return thread;
            });
        }
        return javaBridge;
    }
}

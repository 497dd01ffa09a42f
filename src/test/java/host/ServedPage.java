// A page that the stand-in services serve on this machine (such as discovery's note page, /everhub/note/GUID):
// Robolectric's web view neither fetches a page nor runs its script. ShadowCeEditorPage, the one web view shadow, hands
// each such load here: the page is fetched, and each call that its script makes of an object the code added with
// addJavascriptInterface (NAME.method(arguments), literal JSON values) is made on a thread named JavaBridge, as a
// device's web view does. A script that the code sends to run one of the page's actions (discoveryBridge.exec('NAME'))
// posts the page's form of that name, with the same calls made from its answer. text() is the page's text as it shows.
package host;

import android.text.Html;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONTokener;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

public final class ServedPage {
    private static final Pattern SERVED = Pattern.compile("https?://127\\.0\\.0\\.1:\\d+/.*");
    private static final Pattern SCRIPT = Pattern.compile("<script>([\\s\\S]*?)</script>");
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(");
    private static final Pattern ACTION = Pattern.compile("discoveryBridge\\.exec\\('(\\w+)'");
    /** The page each web view shows: its URL and its text. */
    private static final Map<ShadowWebView, String[]> PAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private ServedPage() {
    }

    /** The web view loads url: a page of the stand-ins is fetched and its script's calls of the app's objects made. */
    static void load(ShadowWebView view, String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            // a script sent to the page shown; one that runs an action of the page's (discoveryBridge.exec('NAME', ...))
            // submits the page's form of that name, and the answer's calls are made
            Matcher action = ACTION.matcher(url);
            String[] shown = PAGES.get(view);
            if (action.find() && shown != null && shown[1].contains("<form name=\"" + action.group(1) + "\" method=\"post\">")) {
                fetch(view, shown[0], null, true);
            }
            return;
        }
        PAGES.remove(view);
        if (SERVED.matcher(url).matches()) {
            fetch(view, url, headers, false);
        }
    }

    private static void fetch(ShadowWebView view, String url, Map<String, String> headers, boolean post) {
        Thread javaBridge = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (headers != null) {
                    headers.forEach(connection::setRequestProperty);
                }
                if (post) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.getOutputStream().close();
                }
                String page;
                try (InputStream in = connection.getInputStream()) {
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                if (!post) {
                    PAGES.put(view, new String[] {url, page});
                }
                Matcher script = SCRIPT.matcher(page);
                while (script.find()) {
                    run(view, script.group(1));
                }
            } catch (Exception e) {
                // a page that can't be had shows nothing, as on a device
            }
        }, "JavaBridge");
        javaBridge.setDaemon(true);
        javaBridge.start();
    }

    /** The text of the page that the web view shows, once it is there (null before). */
    public static String text(WebView webView) {
        String[] page = PAGES.get((ShadowWebView) Shadow.extract(webView));
        return page == null ? null : Html.fromHtml(SCRIPT.matcher(page[1]).replaceAll(""), 0).toString().trim();
    }

    private static void run(ShadowWebView view, String script) throws Exception {
        Matcher call = CALL.matcher(script);
        while (call.find()) {
            Object target = view.getJavascriptInterface(call.group(1));
            if (target == null) {
                continue;
            }
            JSONTokener tokens = new JSONTokener(script.substring(call.end()));
            List<Object> args = new ArrayList<>();
            if (tokens.nextClean() != ')') {
                tokens.back();
                do {
                    args.add(tokens.nextValue());
                } while (tokens.nextClean() == ',');
            }
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(call.group(2)) && method.getParameterCount() == args.size()) {
                    method.setAccessible(true);
                    method.invoke(target, args.toArray());
                }
            }
        }
    }
}

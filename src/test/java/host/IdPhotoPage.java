// The ID photo site's pages (the channel's /id-photo/search, all-spec, custom-spec, spec-detail and edit): an outside
// site's pages, which the project does not hold and whose script alone asks the app for the camera or the album and
// saves the photo made; Robolectric's web view runs no script. ShadowCeEditorPage, the one web view shadow, hands
// these pages' loads and scripts to this plain stand-in. Loaded, a page fires the client's load callbacks and tells
// the app that it is ready through the object the code added as "noteEditor" (handleJavascriptEvent: searchPageReady,
// specPageReady, editPageReady), on a thread named JavaBridge as a device does. It takes the app's commands
// (EN.execCommand): specPageSetup shows the size of that id (the site's sizes: standin.scanner.ConfigServer), and
// editPageSetup the photo made (and the user's level); continueExport goes on with the save. tap() is a user's tap
// on a page's button: on a size's page the album or the camera (launchAlbum / launchCamera with the size), on the
// edit page save (saveSuccessful with the photo, the watermarked one for a free user); shows() whether the page
// shows that button yet (the app has set the page up with its size or its photo), as a user waits to see it.
package host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

public final class IdPhotoPage {
    private static final Pattern SITE = Pattern.compile("https://static\\.[^/]+/id-photo/([\\w-]+)([?#].*)?");
    private static final Pattern EXEC = Pattern.compile("EN\\.execCommand\\('(\\w+)', ?([\\s\\S]*)\\);");
    private static final Map<ShadowWebView, IdPhotoPage> PAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private final ShadowWebView view;
    private final String name;
    private final ExecutorService javaBridge = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "JavaBridge");
        thread.setDaemon(true);
        return thread;
    });
    private volatile JSONObject size;
    private volatile JSONObject photo;
    private int level;

    private IdPhotoPage(ShadowWebView view, String name) {
        this.view = view;
        this.name = name;
    }

    /**
     * The web view loads url: a script for an ID photo page is answered here (true); one of the site's pages is
     * started (false: the web view goes on to load it, and the page then tells the app it is ready).
     */
    static boolean load(ShadowWebView view, String url) {
        IdPhotoPage shown = PAGES.get(view);
        if (url.startsWith("javascript:")) {
            if (shown != null) {
                String script = Uri.decode(url.substring("javascript:".length()));
                shown.javaBridge.execute(() -> shown.answer(script));
            }
            return shown != null;
        }
        Matcher site = SITE.matcher(url);
        PAGES.remove(view);
        if (site.matches()) {
            IdPhotoPage page = new IdPhotoPage(view, site.group(1));
            PAGES.put(view, page);
            view.performSuccessfulPageLoadClientCallbacks();
            String ready = page.name.equals("spec-detail") ? "specPageReady" : page.name.equals("edit") ? "editPageReady"
                    : page.name.equals("search") ? "searchPageReady" : null;
            if (ready != null) {
                new Handler(Looper.getMainLooper()).post(() -> page.javaBridge.execute(() -> page.event(ready, "")));
            }
        }
        return false;
    }

    /** Whether the page shows the button: album and camera on a size's page set up with its size, save on the edit page with its photo. */
    public static boolean shows(WebView webView, String button) {
        IdPhotoPage page = PAGES.get((ShadowWebView) Shadow.extract(webView));
        return page != null && (page.name.equals("spec-detail") && (button.equals("album") || button.equals("camera"))
                ? page.size != null : page.name.equals("edit") && button.equals("save") && page.photo != null);
    }

    /** A user taps the page's button: "album" or "camera" on a size's page, "save" on the edit page. */
    public static void tap(WebView webView, String button) {
        IdPhotoPage page = PAGES.get((ShadowWebView) Shadow.extract(webView));
        if (page == null) {
            throw new IllegalStateException("no ID photo page in this web view");
        }
        page.javaBridge.execute(() -> page.tap(button));
    }

    private void tap(String button) {
        if (name.equals("spec-detail") && (button.equals("album") || button.equals("camera"))) {
            event(button.equals("album") ? "launchAlbum" : "launchCamera", size == null ? "" : size.toString());
        } else if (name.equals("edit") && button.equals("save") && photo != null) {
            save();
        } else {
            throw new IllegalStateException("no " + button + " button on the " + name + " page");
        }
    }

    private void answer(String script) {
        Matcher exec = EXEC.matcher(script);
        try {
            if (!exec.matches()) {
                return;
            }
            String command = exec.group(1);
            if (command.equals("specPageSetup")) {
                int id = new JSONObject(exec.group(2)).getInt("specId");
                JSONArray sizes = new JSONArray(standin.scanner.ConfigServer.ID_PHOTO_SIZES);
                for (int i = 0; i < sizes.length(); i++) {
                    if (sizes.getJSONObject(i).getInt("specId") == id) {
                        size = sizes.getJSONObject(i);
                    }
                }
            } else if (command.equals("editPageSetup") && !exec.group(2).trim().isEmpty()) {
                JSONObject info = new JSONObject(exec.group(2));
                level = info.optInt("level", 1);
                if (info.has("file")) {
                    photo = info.getJSONObject("file");
                }
            } else if (command.equals("continueExport") && photo != null) {
                save();
            }
        } catch (Exception e) {
            // the page's script fails on what it can't read, and the page stays as it is
            e.printStackTrace();
        }
    }

    /** The page saves the photo made and hands it to the app: the watermarked one for a free user (level 1). */
    private void save() {
        try {
            JSONObject saved = new JSONObject()
                    .put("id", photo.getString("file"))
                    .put("idPhotoUrl", photo.getString(level > 1 ? "idPhotosWithoutWaterMark" : "idPhotosWithWaterMark"))
                    .put("specName", photo.optString("specName"))
                    .put("specNameEn", photo.optString("specNameEn"))
                    .put("widthPx", photo.optInt("widthPx"))
                    .put("heightPx", photo.optInt("heightPx"))
                    .put("timestamp", String.valueOf(System.currentTimeMillis()));
            event("saveSuccessful", saved.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The page's event, handed to the object the code added as "noteEditor". */
    private void event(String name, String info) {
        ShadowCeEditorPage.call(view, "handleJavascriptEvent", name, info);
    }
}

/*
 * Exposes methods that the notebook web page calls from JavaScript. Each method turns a JSON
 * string into a model object with Gson and passes it to the hosting activity to save a note, add
 * resources, change the close icon, or show or configure sharing. getUserInfo works the other way,
 * giving the page a session token and app identifiers as JSON. Every method catches and logs its
 * own errors, so nothing thrown reaches the page.
 */
package js.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evernote.client.EvernoteSession;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.officialnotebook.model.ResourceAmount;
import com.evernote.officialnotebook.model.ShareIconVisibility;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.google.gson.Gson;

import org.json.JSONObject;

import logging2.TagLogger;
import model.TypedModel;

/**
 * JavaScript bridge for the official notebook web page.
 */
public class NotebookJsBridge {

    private static final TagLogger LOG = TagLogger.forClass(NotebookJsBridge.class);

    /**
     * Host activity that receives every parsed request; each handler checks it for null before
     * use.
     */
    private OfficialNotebookWebActivity activity;
    private Gson gson = new Gson();

    public NotebookJsBridge(OfficialNotebookWebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Keys are only put after all three values are fetched, so if any lookup throws, the page
        // receives "{}".
        JSONObject json = new JSONObject();
        try {
            String authToken =
                    ServiceLocator.accountManager().getActiveAccount().getSessionClient().getAuthenticationToken();

            // Exchanges the account's authentication token for a session token, and the page
            // receives that session token rather than the original.
            String token = ServiceLocator.accountManager().getActiveAccount().getSessionClient()
                    .getUserStoreClient().createSessionAuthenticationToken(authToken);
            String appKey = EvernoteSession.getConsumerKey();
            String deviceId = AppHelper.getAndroidId();
            json.put("token", token);
            json.put("consumerKey", appKey);
            json.put("deviceIdentifier", deviceId);

        } catch (Exception e) {
            LOG.debug("getUserInfo::exception: " + e);
        }
        return json.toString();
    }

    /**
     * WebView invokes these methods on its own background thread, not the main thread, so the
     * activity calls below start on that thread.
     */
    @JavascriptInterface
    public void saveNote(String params) {
        // A null or empty string is logged and ignored instead of being handed to Gson.
        if (TextUtils.isEmpty(params)) {
            LOG.debug("saveNote:: params is empty.");
            return;
        }

        try {
            NoteInfo noteInfo = gson.fromJson(params, NoteInfo.class);
            // The null check also covers fromJson yielding null for input that holds no JSON
            // value.
            if (noteInfo != null && activity != null) {
                activity.saveNote(noteInfo);
            }
        } catch (Exception e) {
            // Malformed JSON and activity failures both end here and are only logged, so the page
            // gets no error back.
            LOG.debug("saveNote::exception: " + e);
        }
    }

    @JavascriptInterface
    public void setNavigationIconType(String params) {
        if (TextHelper.isEmpty(params)) {
            LOG.debug("setNavigationIconType:: params is empty.");
            return;
        }

        try {
            TypedModel typedModel = gson.fromJson(params, TypedModel.class);
            if (typedModel != null && activity != null) {
                // typeCode is passed through unchanged; what it selects is decided by the
                // activity.
                activity.setCloseIcon(typedModel.typeCode);
            }
        } catch (Exception e) {
            LOG.debug("setNavigationIconType::exception: " + e);
        }
    }

    @JavascriptInterface
    public void setNoteResource(String params) {
        if (TextHelper.isEmpty(params)) {
            LOG.debug("setNoteResource:: params is empty.");
            return;
        }

        try {
            Resource resource = gson.fromJson(params, Resource.class);
            if (resource != null && activity != null) {
                activity.addResource(resource);
            }
        } catch (Exception e) {
            LOG.debug("setNoteResource::exception: " + e);
        }
    }

    @JavascriptInterface
    public void setNoteResourceAmount(String params) {
        if (TextHelper.isEmpty(params)) {
            LOG.debug("setNoteResourceAmount:: params is empty.");
            return;
        }

        try {
            ResourceAmount resourceAmount = gson.fromJson(params, ResourceAmount.class);
            if (resourceAmount != null && activity != null) {
                // Only the count field of the parsed object is forwarded.
                activity.notifyResourcesAdded(resourceAmount.resourceAmount);
            }
        } catch (Exception e) {
            LOG.debug("setNoteResourceAmount::exception: " + e);
        }
    }

    @JavascriptInterface
    public void setShareIconVisibility(String params) {
        if (TextHelper.isEmpty(params)) {
            LOG.debug("setShareIconVisibility:: params is empty.");
            return;
        }

        try {
            ShareIconVisibility shareIconVisibility = gson.fromJson(params, ShareIconVisibility.class);
            if (shareIconVisibility != null && activity != null) {
                activity.setShareVisible(shareIconVisibility.visibility);
            }
        } catch (Exception e) {
            LOG.debug("setShareIconVisibility::exception: " + e);
        }
    }

    @JavascriptInterface
    public void setShareInfo(String params) {
        if (TextHelper.isEmpty(params)) {
            LOG.debug("setShareInfo:: params is empty.");
            return;
        }

        try {
            ShareInfo shareInfo = gson.fromJson(params, ShareInfo.class);
            if (shareInfo != null && activity != null) {
                activity.showShareDialog(shareInfo);
            }
        } catch (Exception e) {
            LOG.debug("setShareInfo::exception: " + e);
        }
    }
}

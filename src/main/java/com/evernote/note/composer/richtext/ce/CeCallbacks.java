/*
 * Lists the hooks the web bridge calls into its host: typed and JSON editor notifications, focus,
 * link, style and resize changes, and three queries for paste policy, note content and the editor
 * version.
 */
package com.evernote.note.composer.richtext.ce;

import androidx.annotation.NonNull;

import com.evernote.android.ce.event.CeEvent;

import org.json.JSONException;
import org.json.JSONObject;

public interface CeCallbacks {
    void beforeInitialize();
    void onCeEvent(@NonNull CeEvent event);

    void onDecrypt(JSONObject data) throws JSONException;
    void onFocusChanged2(boolean focus, boolean showInput);
    void onOpenLink2(final JSONObject data) throws JSONException;
    void onLinkInsertResult(final JSONObject result);
    void onOpenExternalLink(JSONObject data) throws JSONException;
    void onResourcesChanged2(JSONObject resources);
    void onShowOptions(final JSONObject data) throws JSONException;
    void onStyleChanged(JSONObject data) throws JSONException;
    void onWebViewResized();

    /**
     * Read when a paste request asks for plain text; plain paste happens only if this also returns
     * true.
     */
    boolean canPastePlain();
    /**
     * The bridge calls this on an IO scheduler thread during initialization, not on the main
     * thread.
     */
    String getContent();
    void setCEVersion(String version);
}

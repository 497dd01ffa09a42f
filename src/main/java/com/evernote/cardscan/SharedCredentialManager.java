/*
 * Keeps one OAuth credential per service in SharedPreferences, as JSON under a key from
 * serviceNames, and keeps it in step with the server through CredentialService.
 * setCredentialWithCallback stores a credential locally at once and uploads it on a background
 * thread. When that upload succeeds, the server's answer replaces the local copy.
 * syncLinkedInCredential calls the server on the caller's thread and then decides whether the
 * local or the server copy wins.
 */
package com.evernote.cardscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import logging2.TagLogger;
import result.AuthInfo;

public class SharedCredentialManager {

    public interface CredentialCallback {
        void onCredential(OAuthCredential credential);
    }

    private Context context;

    private SharedPreferences prefs;

    /**
     * Preference keys for the supported service ids; any other id maps to null.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, String> serviceNames = new HashMap<>();

    private CredentialService service;

    static {
        serviceNames.put(3, "Facebook");
        serviceNames.put(4, "LinkedIn");
    }

    public SharedCredentialManager(Context context, SharedPreferences prefs, CredentialService service) {
        this.context = context;
        this.prefs = prefs;
        this.service = service;
    }

    /**
     * Returns null when the server has none; a found credential is marked ServerOrigin, and server
     * exceptions pass to the caller.
     */
    private OAuthCredential fetchServerCredential(short serviceId) throws Exception {
        OAuthCredential credential = null;
        api.rpc.OAuthCredential thriftCredential = service.getServerCredential(serviceId);
        if (thriftCredential != null) {
            credential = new OAuthCredential(thriftCredential.getAccessToken(), new Date(thriftCredential.getExpires()), new Date(thriftCredential
                    .getRefreshAfter()), thriftCredential.getOAuthVersion(), thriftCredential.getScope(), OAuthCredential.Origin.ServerOrigin);
        }
        return credential;
    }

    /**
     * A stored text that fails to parse is logged and reads as absent.
     */
    private OAuthCredential loadLocalCredential(short serviceId) {
        OAuthCredential credential = null;
        String serialized = prefs.getString(serviceNames.get((int) serviceId), null);
        if (serialized != null) {
            credential = new OAuthCredential();
            try {
                JSONObject jsonObj = new JSONObject(serialized);
                credential.fromJson(jsonObj);
            } catch (Exception e) {
                TagLogger.error(e, "Could not parse JSON String");
                credential = null;
            }
        }
        return credential;
    }

    /**
     * Null removes the entry. If building the JSON fails, the old entry stays. apply commits
     * without waiting for the disk write.
     */
    private void saveLocalCredential(short serviceId, OAuthCredential credential) {
        SharedPreferences.Editor editor = prefs.edit();
        String name = serviceNames.get((int) serviceId);
        if (credential == null) {
            editor.remove(name);
        } else {
            try {
                JSONObject jsonObj = credential.toJson();
                editor.putString(name, jsonObj.toString());
            } catch (Exception e) {
                TagLogger.error(e, "Could not create JSONObject");
            }
        }
        editor.apply();
    }

    /**
     * Any failure, including a server error, is logged and yields null, so callers treat null as
     * no upload.
     */
    private OAuthCredential uploadCredential(short serviceId, OAuthCredential credential) {
        api.rpc.OAuthCredential thriftCredential = null;
        OAuthCredential remoteCredential = null;
        try {
            thriftCredential = credential.toServiceCredential(serviceId);
            thriftCredential = service.exchangeCredential(thriftCredential);
        } catch (Exception e) {
            TagLogger.error(e, "setOAuthCredential throws ");
            thriftCredential = null;
        }
        if (thriftCredential != null) {
            remoteCredential = new OAuthCredential(thriftCredential, OAuthCredential.Origin.ServerOrigin);
        }
        return remoteCredential;
    }

    public OAuthCredential getCredential(short serviceId) {
        OAuthCredential credential = loadLocalCredential(serviceId);
        return credential == null || !credential.revoked ? credential : null;
    }

    public void setCredential(short serviceId, OAuthCredential credential) {
        setCredentialWithCallback(serviceId, credential, null);
    }

    /**
     * Null clears the local entry and a revoked credential is stored as is; neither reaches the
     * server or the callback.
     */
    public void setCredentialWithCallback(final short serviceId, final OAuthCredential credential, final CredentialCallback callback) {
        if (credential == null) {
            saveLocalCredential(serviceId, null);
            return;
        }
        if (credential.revoked) {
            saveLocalCredential(serviceId, credential);
            return;
        }
        // The local copy gets LocalOrigin and a refresh-after time one hour ahead (3600 * 1000
        // ms), which makes syncLinkedInCredential upload it later if the upload below fails.
        final OAuthCredential localCredential = new OAuthCredential(credential.accessToken, credential.expirationDate,
                                                                    new Date(System.currentTimeMillis() + 3600 * 1000), credential.oAuthVersion,
                                                                    credential.scope, OAuthCredential.Origin.LocalOrigin);
        saveLocalCredential(serviceId, localCredential);
        // The method returns before this thread ends. The callback runs on this thread and
        // receives the server version, or the local copy if the upload failed. The broadcast with
        // the service id goes out only after a successful upload.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthCredential remoteCredential = uploadCredential(serviceId, credential);
                if (remoteCredential != null) {
                    saveLocalCredential(serviceId, remoteCredential);
                }
                if (callback != null) {
                    callback.onCredential(remoteCredential != null ? remoteCredential : localCredential);
                }
                if (remoteCredential != null) {
                    Intent intent = new Intent("com.evernote.cardscan.SharedCredentialManager.UPLOADED_SHARED_CREDENTIAL");
                    intent.putExtra("UPLOADED_SHARED_CREDENTIAL_SERVICE_ID", serviceId);
                    context.sendBroadcast(intent, null);
                }
            }
        }).start();
    }

    public void syncLinkedInCredential() {
        short serviceId = 4;
        OAuthCredential remoteCredential = null, localCredential = loadLocalCredential(serviceId);
        Date now = new Date();
        boolean serverAccess = false;
        // The server is not asked when the local copy is not LocalOrigin, not revoked, and neither
        // its refresh time nor its expiry has passed; then no branch below changes anything.
        if (localCredential == null || localCredential.refreshAfterDate == null || localCredential.refreshAfterDate.before(now) ||
            localCredential.origin == OAuthCredential.Origin.LocalOrigin || localCredential.expirationDate.before(now) || localCredential.revoked) {
            try {
                remoteCredential = fetchServerCredential(serviceId);
                serverAccess = true;
            } catch (AuthInfo e) {
                // AuthInfo is taken to mean the server holds no credential, so it counts as a
                // server answer; other failures leave serverAccess false.
                TagLogger.info("no shared LinkedIn token exist in the server");
                serverAccess = true;
            } catch (Exception e) {
                TagLogger.error(e, "getOAuthCredential throws");
            }
        }
        // A local-only credential wins when the server has none or the server's copy expires
        // earlier; it is uploaded and the server's answer replaces it.
        if (localCredential != null && localCredential.origin == OAuthCredential.Origin.LocalOrigin &&
            (remoteCredential == null || remoteCredential.expirationDate.before(localCredential.expirationDate))) {
            OAuthCredential newRemoteCredential = uploadCredential(serviceId, localCredential);
            if (newRemoteCredential != null) {
                saveLocalCredential(serviceId, newRemoteCredential);
            }
        } else if (remoteCredential != null) {
            // An expired server copy removes the local one. Otherwise the server copy is saved,
            // unless the local copy is revoked with the same token and expiry, so that revocation
            // survives.
            if (remoteCredential.expirationDate.before(now)) {
                saveLocalCredential(serviceId, null);
            } else if (localCredential == null || !localCredential.revoked ||
                       !localCredential.accessToken.equals(remoteCredential.accessToken) ||
                       !localCredential.expirationDate.equals(remoteCredential.expirationDate)) {
                saveLocalCredential(serviceId, remoteCredential);
            }
        } else if (serverAccess && remoteCredential == null && localCredential != null &&
                   localCredential.origin == OAuthCredential.Origin.ServerOrigin) {
            // The server answered with nothing, so a local copy that came from the server is
            // removed; one of UnknownOrigin is kept.
            saveLocalCredential(serviceId, null);
        }
    }
}

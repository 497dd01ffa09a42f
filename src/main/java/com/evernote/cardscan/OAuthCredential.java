/*
 * Holds one OAuth credential with its expiry, optional refresh-after time, version, scope, source
 * and revoked flag. It converts to and from a JSON object, where toJson and fromJson share key
 * names, and to and from the api.rpc.OAuthCredential exchanged with the server. Origin tells a
 * locally made value from one that came from the server, and JSON stores it by its integer value.
 */
package com.evernote.cardscan;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthCredential {
    @Override
    public String toString() {
        return "{ token=" + (this.accessToken == null ? "null" : ("\"" + this.accessToken + "\"")) + ", expirationDate=" +
               (this.expirationDate == null ? "null" : this.expirationDate.toString()) + ", refreshAfterDate=" +
               (this.refreshAfterDate == null ? "null" : this.refreshAfterDate.toString()) + ", oAuthVersion=" + this.oAuthVersion + ", scope=" +
               (this.scope == null ? "null" : ("\"" + this.scope + "\"")) + ", origin=" + this.origin.name() + ", hasRevoked=" + this.revoked + " }";
    }

    public Date expirationDate;

    public Date refreshAfterDate;

    public short oAuthVersion;

    public String scope;

    public String accessToken;

    public Origin origin = Origin.UnknownOrigin;

    public boolean revoked = false;

    public OAuthCredential() {
    }

    public OAuthCredential(String accessToken, Date expirationDate, short oAuthVersion, String scope, Origin origin) {
        this(accessToken, expirationDate, null, oAuthVersion, scope, origin);
    }

    /**
     * Server expiry and refresh times are epoch milliseconds turned into Dates; the refresh date
     * is always created, even from a server value of 0.
     */
    public OAuthCredential(api.rpc.OAuthCredential credential, Origin origin) {
        this(credential.getAccessToken(), new Date(credential.getExpires()), new Date(credential.getRefreshAfter()), credential.getOAuthVersion(),
             credential.getScope(), origin);
    }

    public OAuthCredential(String accessToken, Date expirationDate, Date refreshAfterDate, short oAuthVersion, String scope, Origin origin) {
        this.accessToken = accessToken;
        this.expirationDate = expirationDate;
        this.refreshAfterDate = refreshAfterDate;
        this.oAuthVersion = oAuthVersion;
        this.scope = scope;
        this.origin = origin;
    }

    /**
     * Requires expirationDate to be set; refreshAfterDate is written only when present.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("token", accessToken);
        jsonObj.put("expirationDate", expirationDate.getTime());
        if (refreshAfterDate != null) {
            jsonObj.put("refreshAfterDate", refreshAfterDate.getTime());
        }
        jsonObj.put("oAuthVersion", oAuthVersion);
        jsonObj.put("scope", scope);
        jsonObj.put("origin", origin.getValue());
        jsonObj.put("hasRevoked", revoked);
        return jsonObj;
    }

    /**
     * Sends version 2 whatever oAuthVersion holds, and sends neither the refresh date, the origin
     * nor the revoked flag; requires expirationDate to be set.
     */
    public api.rpc.OAuthCredential toServiceCredential(short serviceId) {
        api.rpc.OAuthCredential thriftCredential = new api.rpc.OAuthCredential();
        thriftCredential.setServiceId(serviceId);
        thriftCredential.setOAuthVersion((short) 2);
        thriftCredential.setScope(scope);
        thriftCredential.setAccessToken(accessToken);
        thriftCredential.setExpires(expirationDate.getTime());
        return thriftCredential;
    }

    /**
     * Overwrites only the fields whose keys are present, so absent keys keep their current values.
     * A refreshAfterDate of 0 counts as absent. An origin number matching no Origin becomes
     * UnknownOrigin.
     */
    public void fromJson(JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("token")) {
            this.accessToken = jsonObj.getString("token");
        }
        if (jsonObj.has("expirationDate")) {
            this.expirationDate = new Date(jsonObj.getLong("expirationDate"));
        }
        if (jsonObj.has("refreshAfterDate")) {
            long time = jsonObj.getLong("refreshAfterDate");
            if (time != 0) {
                this.refreshAfterDate = new Date(time);
            }
        }
        if (jsonObj.has("oAuthVersion")) {
            this.oAuthVersion = (short) jsonObj.getInt("oAuthVersion");
        }
        if (jsonObj.has("scope")) {
            this.scope = jsonObj.getString("scope");
        }
        if (jsonObj.has("origin")) {
            this.origin = Origin.valueOf(jsonObj.getInt("origin"));
        }
        if (jsonObj.has("hasRevoked")) {
            this.revoked = jsonObj.getBoolean("hasRevoked");
        }
    }

    public enum Origin {
        UnknownOrigin(0), LocalOrigin(1), ServerOrigin(2);

        private final int value;

        private Origin(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks up by numeric value rather than by name; an unmatched number such as 5 gives
         * UnknownOrigin.
         */
        public static Origin valueOf(int value) {
            for (Origin origin : Origin.values()) {
                if (origin.getValue() == value) {
                    return origin;
                }
            }
            return Origin.UnknownOrigin;
        }
    }
}

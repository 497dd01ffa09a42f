/*
 * Process-wide singleton that hands an auth token for a named service to a NoteComposerListener,
 * caching one AuthInfo per ServiceType. getAuthToken resolves the service name, then either clears
 * the cache entry or reuses a cached token. For the one service the enum defines, it reads the
 * token from the account. cacheAuthInfo records either that token or an error, and returnAuthInfo
 * logs the outcome and passes the AuthInfo to the listener.
 */
package com.evernote.note.composer;

import android.app.Activity;

import com.evernote.client.Account2;
import com.evernote.util.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

import org.json.JSONObject;

public enum AuthManager {
	INSTANCE;

    protected static final TagLogger LOGGER = TagLogger.forTag(AuthManager.class.getSimpleName());

    private Map<ServiceType, AuthInfo> mAuthTokenCache = new HashMap<>();

    /**
     * Reuses the service's existing entry when present; a non-null token clears any earlier error,
     * otherwise the error replaces the token.
     */
    protected AuthInfo cacheAuthInfo(ServiceType service, String authToken, AuthError error, String errorMessage) {
    	AuthInfo info = mAuthTokenCache.get(service);
    	if (info == null) {
    		info = new AuthInfo(service);
    		mAuthTokenCache.put(service, info);
    	}
    	if (authToken != null) {
    		info.setToken(authToken);
    	} else {
    		info.setError(error, errorMessage);
    	}
    	return info;
    }

    public void getAuthToken(Activity activity, Account2 account, String serviceName, boolean forceReauth,
                             boolean refresh, NoteComposerListener listener) {
        if (activity == null || serviceName == null) {
            LOGGER.warn("getAuthToken - activity or serviceName are null; aborting");
            return;
        }

        ServiceType service = ServiceType.fromString(serviceName);
    	if (service == null) {
            LOGGER.warn("getAuthToken - Service is null; aborting");
            return;
        }

        // Either flag discards the cached entry so the token is read again; an entry holding only
        // an error is not reused either.
        if (forceReauth || refresh) {
            mAuthTokenCache.remove(service);
        } else if (mAuthTokenCache.containsKey(service)) {
        	AuthInfo info = mAuthTokenCache.get(service);
            if (info.getToken() != null) {
                LOGGER.debug("Found cached auth token");
                returnAuthInfo(info, listener);
                return;
            }
        }

        // ServiceType defines only this constant, so every resolved service reaches here; a null
        // account token is cached as NO_AUTH, and the listener still receives an AuthInfo with
        // error code 2001.
        if (service == ServiceType.EVERNOTE) {
        	String token = account.getAccountInfo().getAuthToken();
            AuthError error = null;
            if (token == null) {
                error = AuthError.NO_AUTH;
            }
        	AuthInfo info = cacheAuthInfo(service, token, error, null);
        	returnAuthInfo(info, listener);
        }
    }

    protected void returnAuthInfo(AuthInfo info, NoteComposerListener listener) {
        if (info.getToken() == null) {
            LOGGER.debug("Failed to get auth token for service");
        } else {
            LOGGER.debug("Got auth token for service");
        }
        listener.onComposerEvent(info);
    }

    /**
     * Each code is what toJson writes as errorCode when no token is held.
     */
    private enum AuthError {
    	NO_AUTH(2001), INVALID_AUTH(2002), NETWORK_ERROR(2003), UNKNOWN(2004);
    	
    	private int code;
    	
    	private AuthError(int code) {
    		this.code = code;
    	}
    	
    	public int getCode() {
    		return code;
    	}
    }

    public static class AuthInfo {

        private ServiceType service;
        
        private String token;
        		
		private long lastRefreshed;
		
		private AuthError error;
		private String errorMessage;
		
		public AuthInfo(final ServiceType type) {
			service = type;
		}
		
    	public String getToken() {
    		return token;
    	}

    	public void setToken(String token) {
    		this.token = token;
    		this.error = null;
    		this.errorMessage = null;
    		// Both setters stamp lastRefreshed with the current wall-clock time in milliseconds
    		// and leave exactly one of token or error set.
    		this.lastRefreshed = System.currentTimeMillis();
    	}

    	public void setError(AuthError error, String errorMessage) {
    		this.error = error;
    		this.errorMessage = errorMessage;
    		this.token = null;
    		this.lastRefreshed = System.currentTimeMillis();
    	}

		/**
		 * Writes the service name and refresh time, then either the token or the error code and
		 * message, never both.
		 */
		public JSONObject toJson() {
			JsonBuilder builder = JsonBuilder.builder()
					.put("service", service.toString())
					.put("lastRefreshed", lastRefreshed);
    		if (token != null) {
    			builder.put("token", token);
    		} else {
                builder.put("errorCode", error.getCode());
    			builder.put("errorMessage",  errorMessage);
    		}
    		return builder.build();
		}
    }
}

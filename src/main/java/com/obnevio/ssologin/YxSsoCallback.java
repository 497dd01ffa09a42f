package com.obnevio.ssologin;

/**
 * Gets the result of a single sign-on request: the auth code (empty on failure) and the result
 * code, 0 for success.
 */
public interface YxSsoCallback {

    void callback(String authCode, int errCode);
}

/*
 * Receives the LoginInfo produced when an identity lookup finishes or fails.
 */
package auth2;

import api.auth.LoginInfo;

public interface LoginStatusCallback {
    void onResult(LoginInfo loginInfo);
}

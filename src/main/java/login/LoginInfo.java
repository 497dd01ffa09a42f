package login;

import android.text.TextUtils;

/**
 * Identifies one login: a user name on a service host. Used as a map key for usage sessions.
 * Only username and host are stored with a session, so equality and hash code follow those two;
 * a login read back from storage (port 0) then matches the live one (port null).
 */
public class LoginInfo {
    private final boolean secure;
    private final String username;
    private final String password;
    private final String host;
    private final String path;
    private final String query;
    private final Integer port;

    public LoginInfo(boolean secure, String username, String password, String host, String path, String query,
                     Integer port) {
        this.secure = secure;
        this.username = username;
        this.password = password;
        this.host = host;
        this.path = path;
        this.query = query;
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public String getHost() {
        return host;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginInfo)) {
            return false;
        }
        LoginInfo other = (LoginInfo) o;
        return TextUtils.equals(username, other.username)
                && TextUtils.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        int result = username != null ? username.hashCode() : 0;
        result = 31 * result + (host != null ? host.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LoginInfo{username=" + username + ", host=" + host + "}";
    }
}

// Stands for the notes service's account pages (registration, password reset), which can't be had here: the form
// calls that the sign-in screens make before an account is signed in.
package standin.notes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Routes: GET /RegistrationUrls.action (the client version and the form's submit URL), POST /Registration.action
 * (a new account by address or name, or by mobile number with the one-time code sent to it, /third/auth/v1/otp/, which
 * the scanner stand-in keeps), POST /ResetPassword.action
 * (a reset link for an account, recorded, not mailed), POST /SetupUser.action (the set-up of the account signed in with the
 * token given: its full name, address and password), the web sign-in /Login.action and the change of password
 * behind it, /ChangePassword.action (HTML forms).
 */
final class Registration {

    /** The web pages' signed-in sessions (the cookie web=...). */
    private static final Map<String, NoteStore> WEB_SESSIONS = new LinkedHashMap<>();

    private Registration() {
    }

    /** Answers the call if its path is one of these pages; false if it is not. */
    static boolean answer(HttpExchange exchange, String path) throws IOException {
        JSONObject answer;
        try {
            switch (path) {
                case "/RegistrationUrls.action":
                    exchange.getRequestBody().readAllBytes();
                    answer = new JSONObject().put("version", "1").put("captcha", "/Captcha.action")
                            .put("submit", "/Registration.action");
                    break;
                case "/Registration.action":
                    answer = register(form(exchange));
                    break;
                case "/ResetPassword.action":
                    answer = resetPassword(form(exchange));
                    break;
                case "/SetupUser.action":
                    answer = setupUser(form(exchange));
                    break;
                case "/Login.action":
                case "/ChangePassword.action":
                    page(exchange, path);
                    return true;
                default:
                    return false;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
        return true;
    }

    private static JSONObject register(Map<String, String> form) throws JSONException {
        String name = form.getOrDefault("username", form.get("email"));
        String password = form.get("password");
        synchronized (NotesService.class) {
            if (name == null || password == null || password.length() < 6) {
                return failure("registrationAction.password.invalid", "password");
            }
            if (NotesService.find(name) != null) {
                return failure("registrationAction.email.conflict", "email");
            }
            // the code sent to the number is the scanner stand-in's (PhoneHandler)
            if (form.get("mobile") != null && !standin.scanner.PhoneHandler.takeCode(form.get("mobile"), form.get("verifyCode"))) {
                return failure("otp.intergrity.check", "verifyCode");
            }
            // the service's own addresses sign in by the name before them as well (NotesService.find)
            NotesService.addAccount(name.replaceFirst("@example\\.com$", ""), password);
        }
        return new JSONObject().put("success", true);
    }

    private static JSONObject resetPassword(Map<String, String> form) throws JSONException {
        // an address comes with an empty user name beside it (AccountInputValidator)
        String name = form.getOrDefault("username", "").isEmpty() ? form.get("email") : form.get("username");
        synchronized (NotesService.class) {
            if (NotesService.find(name) == null) {
                return failure("resetPasswordAction.username.notFound", "username");
            }
        }
        System.out.println("notes stand-in: password reset link for " + name);
        return new JSONObject().put("success", true);
    }

    /** The account of the setupToken (its authentication token) takes the full name, address and password given. */
    private static JSONObject setupUser(Map<String, String> form) throws JSONException {
        String email = form.get("email");
        String password = form.get("password");
        synchronized (NotesService.class) {
            NoteStore store;
            try {
                store = NotesService.checkToken(form.get("setupToken"));
            } catch (ThriftCall.Fault e) {
                return failure("setupUserAction.setupToken.invalid", "setupToken");
            }
            if (password == null || password.length() < 6) {
                return failure("setupUserAction.password.invalid", "password");
            }
            if (email != null && !email.matches("[^@\\s]+@[^@\\s]+")) {
                return failure("setupUserAction.email.invalid", "email");
            }
            NoteStore owner = email == null ? null : NotesService.find(email);
            if (owner != null && owner != store) {
                return failure("setupUserAction.email.conflict", "email");
            }
            store.password = password;
            NotesService.setUp(store, form.get("fullName"), email);
        }
        return new JSONObject().put("success", true);
    }

    /**
     * The web sign-in (GET: the form for the name given, POST: the account's password checked, then on to the page
     * named by targetUrl) and the change of password behind it (GET: the form, POST: the new password, typed twice, set
     * for the account signed in on this page).
     */
    private static void page(HttpExchange exchange, String path) throws IOException {
        Map<String, String> form = exchange.getRequestMethod().equals("POST") ? form(exchange)
                : query(exchange.getRequestURI().getRawQuery());
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        NoteStore signedIn = cookie == null ? null : WEB_SESSIONS.get(cookie.replaceFirst(".*web=([^;]*).*", "$1"));
        String message = "";
        synchronized (NotesService.class) {
            if (path.equals("/Login.action") && form.containsKey("password")) {
                NoteStore store = NotesService.find(form.get("username"));
                if (store != null && store.password.equals(form.get("password"))) {
                    String session = UUID.randomUUID().toString();
                    WEB_SESSIONS.put(session, store);
                    exchange.getResponseHeaders().add("Set-Cookie", "web=" + session + "; Path=/");
                    exchange.getResponseHeaders().add("Location", form.getOrDefault("targetUrl", "/"));
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                message = "<p class=\"error\">Incorrect username or password.</p>";
            } else if (path.equals("/ChangePassword.action") && signedIn == null) {
                exchange.getResponseHeaders().add("Location", "/Login.action?targetUrl=%2FChangePassword.action");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            } else if (path.equals("/ChangePassword.action") && form.containsKey("newPassword")) {
                String password = form.get("newPassword");
                if (password.length() < 6 || !password.equals(form.get("confirmPassword"))) {
                    message = "<p class=\"error\">The passwords must match and have at least 6 characters.</p>";
                } else {
                    signedIn.password = password;
                    message = "<p class=\"done\">Your password has been changed.</p>";
                }
            }
        }
        String html = path.equals("/Login.action")
                ? "<form method=\"post\" action=\"/Login.action\">" + message
                    + "<input name=\"username\" value=\"" + escape(form.getOrDefault("username", "")) + "\">"
                    + "<input name=\"password\" type=\"password\">"
                    + "<input name=\"targetUrl\" type=\"hidden\" value=\"" + escape(form.getOrDefault("targetUrl", "/")) + "\">"
                    + "<button type=\"submit\">Sign in</button></form>"
                : "<form method=\"post\" action=\"/ChangePassword.action\">" + message
                    + "<input name=\"newPassword\" type=\"password\"><input name=\"confirmPassword\" type=\"password\">"
                    + "<button type=\"submit\">Change password</button></form>";
        byte[] reply = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static JSONObject failure(String code, String field) throws JSONException {
        return new JSONObject().put("success", false)
                .put("errors", new JSONArray().put(new JSONObject().put("code", code).put("field-name", field)));
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return query(body(exchange));
    }
}

// Stands for the notes service's account pages (registration, password reset), which can't be had here: the form
// calls that the sign-in screens make before an account is signed in.
package standin.notes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Routes: GET /RegistrationUrls.action (the client version and the form's submit URL), POST /Registration.action
 * (a new account by address or name, or by mobile number with the one-time code sent to it, /third/auth/v1/otp/, which
 * the scanner stand-in keeps), POST /ResetPassword.action
 * (a reset link for an account, recorded, not mailed).
 */
final class Registration {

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
        String name = form.getOrDefault("username", form.get("email"));
        synchronized (NotesService.class) {
            if (NotesService.find(name) == null) {
                return failure("resetPasswordAction.username.notFound", "username");
            }
        }
        System.out.println("notes stand-in: password reset link for " + name);
        return new JSONObject().put("success", true);
    }

    private static JSONObject failure(String code, String field) throws JSONException {
        return new JSONObject().put("success", false)
                .put("errors", new JSONArray().put(new JSONObject().put("code", code).put("field-name", field)));
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}

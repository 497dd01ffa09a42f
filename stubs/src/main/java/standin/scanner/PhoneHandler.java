// Part of the stand-in for the scanner service, which can't be had here: the phone binding calls and the password
// reset by a code sent to the account's number. No text message can be sent here: the code "sent" is written to the
// log (standard output), and binding or the reset takes that code.
package standin.scanner;

import java.io.IOException;
import java.security.SecureRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class PhoneHandler implements HttpHandler {

    private static volatile Store sStore;
    private final SecureRandom random = new SecureRandom();
    private final Store store;

    PhoneHandler(Store store) {
        this.store = store;
        sStore = store;
    }

    /** Takes back the code sent to the number (the notes service's sign-up by number asks it): true if it is that code. */
    public static boolean takeCode(String phone, String code) {
        Store store = sStore;
        synchronized (store) {
            boolean right = code != null && code.equals(store.codes.get(phone));
            if (right) {
                store.codes.remove(phone);
            }
            return right;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        if (http.path.equals("/CheckUsername.action")) {
            String name = http.param("username", "");
            boolean taken;
            synchronized (store) {
                taken = store.users.values().stream().anyMatch(user -> name.equals(user.mobile));
            }
            http.send(!name.matches("[A-Za-z0-9._+-]{1,64}") ? 400 : taken ? 409 : 200, new JsonObject());
            return;
        }
        JsonObject request = http.json();
        // the phone sign-up page sends its number under "email" (MobileCreateFragment), a password reset names it "username"
        String phone = request.has("phoneNumber") ? request.get("phoneNumber").getAsString()
                : request.has("email") ? request.get("email").getAsString()
                : request.has("username") ? request.get("username").getAsString() : "";
        String sent = request.has("code") ? request.get("code").getAsString() : "";
        JsonObject reply = new JsonObject();
        if (http.path.endsWith("/otp/send")) {
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (store) {
                store.codes.put(phone, code);
            }
            System.out.println("stand-in scanner service: the code sent to " + phone + " is " + code);
            reply.addProperty("success", true);
            reply.addProperty("sessionId", Integer.toHexString(phone.hashCode()));
        } else if (http.path.endsWith("/otp/bindMobile")) {
            String token = request.has("authToken") ? request.get("authToken").getAsString() : http.token();
            boolean right;
            synchronized (store) {
                right = store.codes.containsKey(phone) && store.codes.get(phone).equals(request.has("code") ? request.get("code").getAsString() : "");
                if (right) {
                    store.codes.remove(phone);
                    store.user(token).mobile = phone;
                }
            }
            reply = right ? reply : failure("otp.code.invalid");
            reply.addProperty("success", right);
        } else if (http.path.endsWith("/password/preReset") || http.path.endsWith("/password/reset")) {
            // the account named by the number takes its new password once the code sent to it is given back
            boolean right;
            synchronized (store) {
                right = sent.equals(store.codes.get(phone));
                if (right && http.path.endsWith("/reset")) {
                    String password = request.has("password") ? request.get("password").getAsString() : "";
                    if (password.length() < 6) {
                        http.send(200, failure("validation.minlength.valueTooShort"));
                        return;
                    }
                    right = standin.notes.NotesService.resetPassword(phone, password);
                    store.codes.remove(phone);
                }
            }
            if (!right) {
                http.send(200, failure("otp.intergrity.check"));
                return;
            }
            reply.addProperty("success", true);
            reply.addProperty("twoFactor", false);
        } else {
            http.notFound();
            return;
        }
        http.send(200, reply);
    }

    /** The service's failed answer: success false and the error's code. */
    private static JsonObject failure(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.add("errors", errors);
        return reply;
    }

    /** The code last sent to the number, as its phone shows the text message; for a test's own call only. */
    static String sentCode(Store store, String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }
}

// Part of the stand-in for the scanner service, which can't be had here: the phone binding calls. No text message
// can be sent here: the code "sent" is written to the log (standard output), and binding takes that code.
package standin.scanner;

import java.io.IOException;
import java.security.SecureRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class PhoneHandler implements HttpHandler {

    private final SecureRandom random = new SecureRandom();
    private final Store store;

    PhoneHandler(Store store) {
        this.store = store;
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
        String phone = request.has("phoneNumber") ? request.get("phoneNumber").getAsString() : "";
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
            reply.addProperty("success", right);
            if (!right) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "otp.code.invalid");
                JsonArray errors = new JsonArray();
                errors.add(error);
                reply.add("errors", errors);
            }
        } else {
            http.notFound();
            return;
        }
        http.send(200, reply);
    }
}

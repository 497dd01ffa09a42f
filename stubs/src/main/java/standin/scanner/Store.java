// Part of the stand-in for the scanner service, which can't be had here: what it keeps of what it is given, in
// memory for as long as the stand-in runs (users and their quotas, orders, files, shared notes).
package standin.scanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Store {

    /** A user as the service's userInfo/get reports it; a new user is on the free level with the free quotas. */
    static final class User {
        int userId;
        int level = 1;
        int ocrLeft = 10;
        boolean batchOcr;
        int localSaveDays = 7;
        long quotaLimit = 60L * 1024 * 1024;
        long quotaLeft = quotaLimit;
        long noteSizeLimit = 25L * 1024 * 1024;
        String npd = "";
        int freeUsed;
        int firstDiscount = 1;
        int removeHandwritingLimit = 3;
        int removeHandwritingLeft = 3;
        long fileStorageCapacity = 200L * 1024 * 1024;
        long balance;
        long voiceSeconds;
        String mobile = "";
        /** The ID photos made for the user, as getSavedIdPhotos lists them (not part of the user's info). */
        transient final List<com.google.gson.JsonObject> idPhotos = new ArrayList<>();
    }

    /** An order: it stays unpaid unless a test marks it paid (ScannerService.markPaid). */
    static final class Order {
        int orderId;
        int userId;
        String orderNumber;
        String productCode;
        String title;
        int totalPrice;
        String status = "UNPAID";
        long createdTime = System.currentTimeMillis();
    }

    /** A file handed to the service (an upload, a parsed PDF, a converted file), by guid. */
    static final class Stored {
        String guid;
        String name;
        byte[] bytes;
        String text = "";
        /** When it was made (a converted file: when it was converted). */
        long made = System.currentTimeMillis();
    }

    /** A note shared for the public, which discovery lists. */
    static final class SharedNote {
        String noteGuid;
        String title;
        String summary;
        String shareKey;
        int userId;
        long publishTime = System.currentTimeMillis();
    }

    final AtomicInteger ids = new AtomicInteger(1000);
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Stored> files = new LinkedHashMap<>();
    final List<SharedNote> shared = new ArrayList<>();
    final Map<String, String> codes = new LinkedHashMap<>();

    /** The user of a token, made on its first call. */
    synchronized User user(String token) {
        User user = users.get(token);
        if (user == null) {
            user = new User();
            user.userId = ids.incrementAndGet();
            users.put(token, user);
        }
        return user;
    }

    synchronized User userById(int userId) {
        for (User user : users.values()) {
            if (user.userId == userId) {
                return user;
            }
        }
        return null;
    }
}

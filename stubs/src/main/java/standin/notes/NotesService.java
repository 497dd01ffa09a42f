// Stands for the notes service (thrift over HTTP), which can't be had here: the bootstrap and sign-in (user store),
// the utility calls, the note store and its web downloads, in the program's own protocol and data classes.
package standin.notes;

import account3.Note;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import account2.ServiceLevel;
import account3.Accounting;
import account3.PrivilegeLevel;
import account3.SubscriptionInfo;
import account3.User;
import api.auth.AuthErrorCode;
import api.auth.AuthTokenResult;
import api.auth.AuthenticationParameters;
import api.auth.BootstrapInfo;
import api.auth.BootstrapProfile;
import api.auth.BootstrapSettings;
import api.auth.ExpungeUserParam;
import api.auth.GetLoginInfoRequest;
import api.auth.IdentityStatus;
import api.auth.IdentityType;
import api.auth.LoginIdentity;
import api.auth.LoginIdentityInfo;
import api.auth.LoginInfo;
import api.auth.UserUrls;
import api.rpc.TierSelectionDisplayEligibilityRequest;
import api.rpc.TierSelectionDisplayEligibilityResult;
import result.AccountLimitsException;
import result.ErrorCode;

/**
 * Routes: the user store at / and /edam/user, the account pages ({@link Registration}), the profile ({@link Profile}), the utility at /utility, each account's note store at
 * /shard/s1/notestore and its web prefix /shard/s1/ (note/GUID for a note's content, res/GUID for a resource's data).
 * The accounts are those the server is started with (system property standin.accounts, "name:password,...", a
 * business member's "name:password:business"); the default is "tester" with the password "secret", and a member of
 * the business, "colleague" with the password "secret". Each user's accounting gives a free account's monthly upload
 * limit, 60 MB (system property standin.uploadLimit, in bytes, makes it another), ending at the start of next month.
 */
public final class NotesService {

    static final String SHARD = "/shard/s1/";
    private static final Map<String, NoteStore> ACCOUNTS = new LinkedHashMap<>();
    private static final Map<String, NoteStore> TOKENS = new LinkedHashMap<>();
    /** The partial tokens of sign-ins waiting for their second factor, and the code sent for each. */
    private static final Map<String, NoteStore> PENDING = new LinkedHashMap<>();
    private static final Map<String, String> CODES = new LinkedHashMap<>();
    /** The accounts that are members of the business (its id 1): their users are at the business level. */
    private static final java.util.Set<NoteStore> BUSINESS = new java.util.HashSet<>();
    /** The full names that the accounts' users gave themselves (setUserFullName); until then a user's is its name. */
    private static final Map<NoteStore, String> FULL_NAMES = new java.util.HashMap<>();
    /** The addresses that the accounts' users set up (Registration's SetupUser.action); until then a user's is its name's at example.com. */
    private static final Map<NoteStore, String> EMAILS = new java.util.HashMap<>();
    /** When each account was made (its user's created time): one signed up here when it signed up; those the server starts with on 1 March 2020. */
    private static final Map<NoteStore, Long> CREATED = new java.util.HashMap<>();
    private static int nextUserId = 1;
    static String base;

    private NotesService() {
    }

    /** Adds the notes service's routes to the stand-in server. */
    public static void install(HttpServer server) {
        base = (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
        for (String account : System.getProperty("standin.accounts", "tester:secret,colleague:secret:business").split(",")) {
            String[] parts = account.split(":", 3);
            NoteStore store = addAccount(parts[0], parts[1]);
            CREATED.put(store, java.time.Instant.parse("2020-03-01T12:00:00Z").toEpochMilli());
            if (parts.length > 2 && parts[2].equals("business")) {
                BUSINESS.add(store);
            }
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/") || path.equals("/edam/user")) {
                serve(exchange, NotesService::userStore);
            } else if (path.startsWith("/everhub/note/")) {
                standin.scanner.DiscoveryHandler.notePage(exchange); // a note published through the scanner service
            } else if (path.startsWith("/everhub/preview/")) {
                standin.scanner.DiscoveryHandler.previewPage(exchange); // a note's preview, published from there
            } else if (!Registration.answer(exchange, path)) {
                exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.createContext("/utility", exchange -> serve(exchange, NotesService::utility));
        server.createContext("/third/profile/", Profile::answer);
        server.createContext("/files/common-services/", Profile::file);
        server.createContext(SHARD + "notestore", exchange -> serve(exchange, NoteStore::answer));
        server.createContext(SHARD, NotesService::download);
        Catalog.install(server);
    }

    /** An account that signs in with the name (or name@example.com) and password. */
    public static synchronized NoteStore addAccount(String name, String password) {
        NoteStore store = new NoteStore(nextUserId++, name, password);
        ACCOUNTS.put(name, store);
        CREATED.put(store, System.currentTimeMillis());
        return store;
    }

    /** Sets the account's new password (a reset checked by the code sent to its number); false for no such account. */
    public static synchronized boolean resetPassword(String name, String password) {
        NoteStore store = find(name);
        if (store != null) {
            store.password = password;
        }
        return store != null;
    }

    /** A note's title, its text without markup and its account's user id, by its guid in any account; null for none. */
    public static synchronized String[] titleAndSummary(String guid) {
        for (NoteStore store : ACCOUNTS.values()) {
            Note note = store.note(guid);
            if (note != null) {
                return new String[] {note.getTitle(), note.getContent().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()
                        .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"),
                        String.valueOf(store.userId)};
            }
        }
        return null;
    }

    /** The account's note store, as another device of the account reaches it. */
    public static synchronized NoteStore account(String name) {
        return ACCOUNTS.get(name);
    }

    /** The account of that user id, or null. */
    static NoteStore account(int userId) {
        return ACCOUNTS.values().stream().filter(store -> store.userId == userId).findFirst().orElse(null);
    }

    private interface Handler {
        Object answer(ThriftCall call) throws Exception;
    }

    private static void serve(HttpExchange exchange, Handler handler) throws IOException {
        byte[] reply;
        try (InputStream in = exchange.getRequestBody()) {
            ThriftCall call = new ThriftCall(in.readAllBytes());
            try {
                Object value;
                synchronized (NotesService.class) {
                    value = handler.answer(call);
                }
                reply = call.reply(value);
            } catch (ThriftCall.Fault fault) {
                reply = call.fail(fault);
            } catch (UnsupportedOperationException e) {
                reply = call.error(1, "Invalid method name: '" + call.name + "'");
            } catch (Exception e) {
                reply = call.error(6, e.toString());
            }
        } catch (Exception e) {
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/x-thrift");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Object userStore(ThriftCall call) throws Exception {
        switch (call.name) {
            case "checkVersion":
                call.args();
                return true;
            case "getBootstrapInfo":
            case "getYXBootstrapInfo": {
                call.args();
                BootstrapSettings settings = new BootstrapSettings(base.substring(base.indexOf("://") + 3),
                        base, base + "/support", "example.com");
                settings.setCardscanUrl(base + standin.scanner.ScannerService.CARD_READER_PATH);
                List<BootstrapProfile> profiles = new ArrayList<>();
                profiles.add(new BootstrapProfile("stand-in", settings));
                return new BootstrapInfo(profiles);
            }
            case "getLoginInfo": {
                GetLoginInfoRequest request = (GetLoginInfoRequest) call.args(GetLoginInfoRequest.class)[1];
                String name = decode(request.getUsernameOrEmail());
                LoginInfo info = new LoginInfo();
                info.setLoginStatus(find(name) != null ? AuthErrorCode.PASSWORD : AuthErrorCode.NOT_FOUND);
                if (name != null && name.matches("\\+?[0-9]{6,}")) {
                    // a phone number that no account has: the client offers to sign up with it; an account named by its
                    // number is the number's (its password is reset by a code sent to it)
                    LoginIdentity identity = new LoginIdentity();
                    identity.setType(IdentityType.PHONE_NUMBER);
                    identity.setContent(name);
                    identity.setStatus(find(name) == null ? IdentityStatus.NOT_FOUND_PHONE : IdentityStatus.PHONE_NUMBER);
                    LoginIdentityInfo identityInfo = new LoginIdentityInfo();
                    identityInfo.setIdentity(identity);
                    info.setIdentityInfo(identityInfo);
                } else if (find(name) != null) {
                    // the account's identity as it was typed (its name or its address), with the address it has
                    LoginIdentity identity = new LoginIdentity();
                    identity.setType(name.contains("@") ? IdentityType.EMAIL : IdentityType.USERNAME);
                    identity.setContent(name);
                    LoginIdentity email = new LoginIdentity();
                    email.setType(IdentityType.EMAIL);
                    email.setContent(email(find(name)));
                    LoginIdentityInfo identityInfo = new LoginIdentityInfo();
                    identityInfo.setIdentity(identity);
                    identityInfo.setIdentities(new ArrayList<>(List.of(email)));
                    info.setIdentityInfo(identityInfo);
                }
                return info;
            }
            case "authenticateLongSessionV2": {
                AuthenticationParameters params = (AuthenticationParameters) call.args(AuthenticationParameters.class)[1];
                NoteStore store = find(decode(params.getUsernameOrEmail()));
                if (store == null) {
                    throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.INVALID_AUTH, "username"));
                }
                if (!store.password.equals(decode(params.getPassword()))) {
                    throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.INVALID_AUTH, "password"));
                }
                if (store.twoFactor) {
                    // the password is right; the code "sent" to the account's phone is written to the log
                    String partial = "P=s1:U=" + store.userId + ":" + UUID.randomUUID();
                    String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
                    PENDING.put(partial, store);
                    CODES.put(partial, code);
                    System.out.println("notes stand-in: the two-factor code sent to " + store.name + " is " + code);
                    AuthTokenResult result = new AuthTokenResult();
                    result.setCurrentTime(System.currentTimeMillis());
                    result.setExpiration(System.currentTimeMillis() + 10 * 60 * 1000);
                    result.setAuthenticationToken(partial);
                    result.setSecondFactorRequired(true);
                    result.setSecondFactorDeliveryHint("the phone of " + store.name);
                    return result;
                }
                return signedIn(store);
            }
            case "completeTwoFactorAuthentication": {
                Object[] args = call.args();
                NoteStore store = PENDING.get((String) args[1]);
                if (store == null) {
                    throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.AUTH_EXPIRED, "authenticationToken"));
                }
                if (!CODES.get((String) args[1]).equals(args[2])) {
                    throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.INVALID_AUTH, "oneTimeCode"));
                }
                PENDING.remove((String) args[1]);
                CODES.remove((String) args[1]);
                return signedIn(store);
            }
            case "getUser":
                return user(store(call));
            case "authenticateToBusiness": {
                String token = (String) call.args()[1];
                if (!BUSINESS.contains(checkToken(token))) {
                    throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.PERMISSION_DENIED, "business"));
                }
                return session(Sharing.business(), token);
            }
            case "getUserUrls":
                store(call);
                return urls();
            case "expungeUser": {
                // the account of the token is deleted, if the identity confirmed is its own
                Object[] args = call.args(ExpungeUserParam.class);
                NoteStore store = checkToken((String) args[1]);
                if (find(((ExpungeUserParam) args[2]).getIdentity()) != store) {
                    throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.PERMISSION_DENIED, "identity"));
                }
                ACCOUNTS.values().remove(store);
                TOKENS.values().removeIf(store::equals);
                return true;
            }
            case "getSubscriptionInfo": {
                store(call);
                SubscriptionInfo info = new SubscriptionInfo();
                info.setCurrentTime(System.currentTimeMillis());
                info.setCurrentlySubscribed(false);
                info.setSubscriptionRecurring(false);
                info.setSubscriptionPending(false);
                info.setSubscriptionCancellationPending(false);
                info.setServiceLevelsEligibleForPurchase(new java.util.HashSet<>(List.of(ServiceLevel.PLUS, ServiceLevel.PREMIUM)));
                return info;
            }
            default:
                throw new UnsupportedOperationException(call.name);
        }
    }

    private static Object utility(ThriftCall call) throws Exception {
        switch (call.name) {
            case "getPromotionStatus": {
                Object[] args = call.args();
                checkToken((String) args[1]);
                List<Object> promotions = new ArrayList<>();
                for (Object id : (List<?>) args[2]) {
                    // api.rpc.Promotion: promotionId, optedOut, shownCount; never shown here
                    promotions.add(ThriftCall.struct("Promotion", 1, id, 2, false, 3, 0));
                }
                return promotions;
            }
            case "setUserFullName": {
                Object[] args = call.args();
                FULL_NAMES.put(checkToken((String) args[1]), (String) args[2]);
                return null;
            }
            case "sendVerificationEmail":
                // recorded, not mailed
                System.out.println("notes stand-in: verification mail to " + email(store(call)));
                return null;
            case "getTsdEligibility":
                checkToken((String) call.args(TierSelectionDisplayEligibilityRequest.class)[1]);
                return new TierSelectionDisplayEligibilityResult();
            default:
                throw new UnsupportedOperationException(call.name);
        }
    }

    /** A signed-in session of the account: its token, user and URLs. */
    private static AuthTokenResult signedIn(NoteStore store) {
        String token = "S=s1:U=" + store.userId + ":" + UUID.randomUUID();
        TOKENS.put(token, store);
        AuthTokenResult result = new AuthTokenResult();
        result.setCurrentTime(System.currentTimeMillis());
        result.setExpiration(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        result.setAuthenticationToken(token);
        result.setUser(user(store));
        result.setNoteStoreUrl(base + SHARD + "notestore");
        result.setWebApiUrlPrefix(base + SHARD);
        result.setUrls(urls());
        return result;
    }

    /** A session of the account of the token in another note store (a shared notebook's owner's, the business's). */
    static AuthTokenResult session(NoteStore store, String token) throws ThriftCall.Fault {
        AuthTokenResult result = signedIn(checkToken(token));
        TOKENS.put(result.getAuthenticationToken(), store);
        return result;
    }

    /** The code last sent for the account's second factor, as its phone shows it; for a test's own call only. */
    public static synchronized String twoFactorCode(String name) {
        String code = null;
        for (Map.Entry<String, NoteStore> pending : PENDING.entrySet()) {
            code = pending.getValue() == find(name) ? CODES.get(pending.getKey()) : code;
        }
        return code;
    }

    /** The account of the call's token (its first argument), or the service's error for a token it never gave. */
    private static NoteStore store(ThriftCall call) throws Exception {
        return checkToken((String) call.args()[1]);
    }

    static NoteStore checkToken(String token) throws ThriftCall.Fault {
        NoteStore store = TOKENS.get(token);
        if (store == null) {
            throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.INVALID_AUTH, "authenticationToken"));
        }
        return store;
    }

    static NoteStore find(String nameOrEmail) {
        for (Map.Entry<NoteStore, String> email : EMAILS.entrySet()) {
            if (email.getValue().equalsIgnoreCase(nameOrEmail) && ACCOUNTS.containsValue(email.getKey())) {
                return email.getKey();
            }
        }
        return nameOrEmail == null ? null : ACCOUNTS.get(nameOrEmail.replaceFirst("@example\\.com$", ""));
    }

    /** The account's set-up (Registration's SetupUser.action): its user's full name and address, each if given. */
    static void setUp(NoteStore store, String fullName, String email) {
        if (fullName != null) {
            FULL_NAMES.put(store, fullName);
        }
        if (email != null) {
            EMAILS.put(store, email);
        }
    }

    /** The user's address: the one it set up, else its name's at example.com. */
    static String email(NoteStore store) {
        return EMAILS.getOrDefault(store, store.name + "@example.com");
    }

    /** The service's side of XorBase64Encoder: base64, each byte XOR 0x18. */
    private static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        byte[] bytes = Base64.getDecoder().decode(encoded);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 0x18;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static User user(NoteStore store) {
        User user = new User();
        user.setId(store.userId);
        user.setUsername(store.name);
        user.setEmail(email(store));
        user.setName(FULL_NAMES.getOrDefault(store, store.name));
        user.setPrivilege(PrivilegeLevel.NORMAL);
        user.setServiceLevel(BUSINESS.contains(store) ? ServiceLevel.BUSINESS : ServiceLevel.BASIC);
        user.setShardId("s1");
        user.setCreated(CREATED.get(store));
        user.setAccounting(new Accounting());
        user.getAccounting().setUploadLimit(Long.getLong("standin.uploadLimit", 60L << 20));
        user.getAccounting().setUploadLimitEnd(cycleEnd());
        // a personal account may delete itself from the app (the account settings' delete entry); a business one may not
        user.setExpungeAllowed(!BUSINESS.contains(store));
        // the account's address, confirmed when the account was made
        user.setAttributes(new account3.UserAttributes());
        user.getAttributes().setEmailAddressLastConfirmed(CREATED.get(store));
        if (BUSINESS.contains(store)) {
            user.getAccounting().setBusinessId(1);
            account3.BusinessUserInfo business = new account3.BusinessUserInfo();
            business.setBusinessId(1);
            user.setBusinessUserInfo(business);
        }
        return user;
    }

    /** The end of the month's upload cycle: the start of next month, here. */
    static long cycleEnd() {
        return java.time.LocalDate.now().withDayOfMonth(1).plusMonths(1).atStartOfDay(java.time.ZoneId.systemDefault())
                .toInstant().toEpochMilli();
    }

    private static UserUrls urls() {
        UserUrls urls = new UserUrls();
        urls.setNoteStoreUrl(base + SHARD + "notestore");
        urls.setWebApiUrlPrefix(base + SHARD);
        urls.setUserStoreUrl(base + "/edam/user");
        urls.setUtilityUrl(base + "/utility");
        return urls;
    }

    /** GET or POST {web prefix}note/GUID (the note's ENML) and res/GUID (a resource's data), with auth=token. */
    private static void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(SHARD.length());
        byte[] body;
        synchronized (NotesService.class) {
            body = null;
            for (NoteStore store : TOKENS.values()) {
                body = path.startsWith("note/") ? store.content(path.substring(5)) : path.startsWith("res/")
                        ? store.resourceData(path.substring(4)) : null;
                if (body != null) {
                    break;
                }
            }
        }
        exchange.getRequestBody().readAllBytes();
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Finds a reachable bootstrap server and fetches its bootstrap profile information. The
 * constructor builds an ordered list of candidate URLs, either from an explicit URL or from the
 * locale and the override config. getBootstrapInfo connects on first use by trying each candidate
 * until one passes the client version check, then queries the profiles and wraps them with the
 * chosen URL in a BootstrapResult. The connected client, serviceUrl and bootstrapped flag are
 * instance state that later getBootstrapInfo and checkConnection calls reuse. BootstrapResult also
 * offers an asynchronous login-info lookup by email.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.edam.HashUtil;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.XorBase64Encoder;

import api.auth.BootstrapInfo;
import api.auth.BootstrapProfile;
import api.auth.GetLoginInfoRequest;
import api.auth.LoginInfo;
import api.auth.UserStoreClient;
import app.net.http.HttpClients;
import logging2.TagLogger;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Looks up the bootstrap server and the bootstrap profile information.
 */
public class BootstrapSession {
    protected static final TagLogger LOG = TagLogger.forClass(BootstrapSession.class);

    /**
     * Languages for which the China bootstrap server is tried first.
     */
    protected static final Set<String> CHINESE_LANGUAGES = Collections.unmodifiableSet(new HashSet<String>() {{
        // All four locales share the language code "zh", so the set ends up with that one entry,
        // and any Chinese locale (zh_TW, zh_HK and so on) matches.
        add(Locale.TRADITIONAL_CHINESE.getLanguage());
        add(Locale.CHINESE.getLanguage());
        add(Locale.CHINA.getLanguage());
        add(Locale.SIMPLIFIED_CHINESE.getLanguage());
    }});

    protected static long lastBootstrapTime = 0L;

    /**
     * Loaded once in the constructor; a locale or server URL set here wins over the defaults and
     * the constructor arguments.
     */
    protected BootstrapHelper.BootstrapConfig overrides;
    /**
     * Candidates in the order they are tried; the constructor always adds at least one.
     */
    protected ArrayList<String> bootstrapServers = new ArrayList<>();
    protected UserStoreClient client;
    protected String serviceUrl;
    /**
     * 0 selects the default client; a positive value asks HashUtil for a client of that version.
     */
    protected int edamVersion = 0;
    protected String userAgent;
    protected Locale locale;

    protected boolean bootstrapped = false;

    public static class BootstrapResult {
        private String serviceUrl;
        private BootstrapInfo bootstrapInfo;
        private boolean ready;
        private String userName = "";
        private String userEmail = "";

        public BootstrapResult(String serviceUrl, BootstrapInfo bootstrapInfo) {
            this.serviceUrl = serviceUrl;
            this.bootstrapInfo = bootstrapInfo;
            this.ready = false;
        }

        public boolean isReady() {
            return ready;
        }

        /**
         * Nothing runs until the Single is subscribed, on whatever scheduler the caller chooses.
         * It builds a fresh client against the BootstrapManager host rather than this session's
         * serviceUrl, and sends the email through XorBase64Encoder; any failure reaches the
         * subscriber as an error.
         */
        public Single<LoginInfo> checkEmailExists(@NonNull final String email) {
            return Single.fromCallable(new Callable<LoginInfo>() {
                @Override
                public LoginInfo call() throws Exception {
                    File cacheDir = new File(ServiceLocator.file().getRecoDirectory(0));
                    String hostStr = EvernoteService.getServiceScheme() + BootstrapManager.getInstance().getServiceHost() + "/edam/user";
                    LOG.debug("checkEmailExists(): " + hostStr);
                    UserStoreClient client = HashUtil.createUserStoreClient(hostStr, cacheDir);
                    GetLoginInfoRequest request = new GetLoginInfoRequest();
                    String encodedMail = XorBase64Encoder.encodeString(email);
                    request.setUsernameOrEmail(encodedMail);
                    return client.getLoginInfo(request);
                }
            });
        }

        public BootstrapInfo getBootstrapInfo() {
            return bootstrapInfo;
        }

        public String getServiceUrl() {
            return serviceUrl;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserEmail() {
            return userEmail;
        }
    }

    public BootstrapSession() {
        this(null, 0);
    }

    public BootstrapSession(String url, int version) {
        this(url, version, Locale.getDefault());
    }

    public BootstrapSession(String url, int version, Locale locale) {
        bootstrapServers.clear();
        overrides = BootstrapHelper.loadBootstrap();

        if (overrides.getLocale() != null) {
            this.locale = overrides.getLocale();
        } else {
            this.locale = locale;
        }

        // An explicit URL becomes the only candidate, with no fallback servers.
        if (url != null && url.length() != 0) {
            bootstrapServers.add(url);
            LOG.debug("BootstrapSession(): add provided service url (may be null)");
        } else {
            // Chinese languages try the China server first
            if (CHINESE_LANGUAGES.contains(this.locale.getLanguage())) {
                if (!TextUtils.isEmpty(overrides.getChinaServerUrl())) {
                    bootstrapServers.add(overrides.getChinaServerUrl());
                    LOG.debug("BootstrapSession(): add china server url from overrides");
                } else {
                    bootstrapServers.add("https://app.bootstrap.example");
                    LOG.debug("BootstrapSession(): add china bootstrap server");
                }
            }
            // The international server is always the last candidate, so Chinese locales get two
            // tries and all other locales get one.
            if (!TextUtils.isEmpty(overrides.getIntlServerUrl())) {
                bootstrapServers.add(overrides.getIntlServerUrl());
                LOG.debug("BootstrapSession(): add international server url from overrides");
            } else {
                bootstrapServers.add("https://app.bootstrap.example");
                LOG.debug("BootstrapSession(): add international bootstrap server");
            }
        }
        edamVersion = version;
        userAgent = HttpClients.getDefaultUserAgent();
    }

    /**
     * If the cache directory cannot be resolved, the error is logged and null is passed to
     * HashUtil instead.
     */
    private void connectToBootstrapServer() throws Exception {
        File cacheDir = null;
        try {
            cacheDir = new File(ServiceLocator.file().getRecoDirectory(0));
        } catch (Exception e) {
            LOG.error("BaseSession::error" + e.toString());
        }

        int attemptNumber = 0;
        for (String bootstrapUrl : bootstrapServers) {
            attemptNumber++;
            try {
                if (edamVersion > 0) {
                    client = HashUtil.createUserStoreClientForVersion(bootstrapUrl, edamVersion, cacheDir);
                } else {
                    client = HashUtil.createUserStoreClient(bootstrapUrl, cacheDir);
                }
                // An unsupported version is rethrown at once, with no other server tried. Any
                // other error moves on to the next candidate unless this was the last one, whose
                // error then propagates. Example: with two candidates where the first throws, the
                // error is logged and the second is tried.
                ClientVersionChecker.checkForUnsupportedVersion(client, userAgent);
                bootstrapped = true;
                serviceUrl = bootstrapUrl;
                return;
            } catch (ClientVersionChecker.UnsupportedClientVersionException e) {
                throw e;
            } catch (Exception e) {
                if (attemptNumber >= bootstrapServers.size()) {
                    throw e;
                } else {
                    LOG.error("Error contacting bootstrap server=" + bootstrapUrl, e);
                    continue;
                }
            }
        }
    }

    /**
     * True when the bootstrap overrides point at a server of their own instead of the defaults.
     */
    public static boolean isTestEnvironment() {
        // Reloads the config on each call; a non-empty international or China override URL makes
        // this true.
        BootstrapHelper.BootstrapConfig config = BootstrapHelper.loadBootstrap();
        return config != null && (!TextUtils.isEmpty(config.getIntlServerUrl())
                || !TextUtils.isEmpty(config.getChinaServerUrl()));
    }

    /**
     * Skipped in restricted builds. Every exception, the unsupported-version one included, is
     * discarded, so the caller gets no result from this call.
     */
    public void checkConnection() {
        if (Evernote.isRestrictedBuild())
            return;
        try {
            ClientVersionChecker.checkForUnsupportedVersion(client, userAgent);
        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Gets the information about our bootstrap servers
     */
    public BootstrapResult getBootstrapInfo() throws Exception {
        LOG.debug("getBootstrapInfo()");
        final String localeString;
        // Gives "zh-CN" on API 21+ and "zh_CN" otherwise for the China locale, matching the format
        // each path sends.
        if (SystemUtils.isApiLevel21Plus()) {
            localeString = this.locale.toLanguageTag();
        } else {
            localeString = this.locale.toString();
        }
        BootstrapInfo bootstrapInfo = null;
        try {
            // Connects only once per session. Connection errors other than TException propagate
            // out of this method.
            if (!bootstrapped) {
                connectToBootstrapServer();
            }

            LOG.debug("getBootstrapInfo(): locale:" + localeString);
            // The tester option queries with the China locale whatever the session locale is. When
            // exactly two profiles come back, the second moves to the front, so [A, B] becomes [B,
            // A]; any other count is left as returned.
            if (PrefKeys.TestPrefKeys.defaultToChinaProfile.getValue()) {
                LOG.debug("getBoostrapInfo(): test option for defaulting to china profile is on ");
                bootstrapInfo = client.getYXBootstrapInfo(Locale.CHINA.toString());
                if (bootstrapInfo.getProfiles().size() == 2) {
                    LOG.debug("getBoostrapInfo(): profile size is 2, switching order of profiles so china is set to the default");
                    BootstrapProfile p = bootstrapInfo.getProfiles().remove(1);
                    bootstrapInfo.getProfiles().add(0, p);
                }
            } else {
                bootstrapInfo = client.getYXBootstrapInfo(localeString);
            }
        } catch (TException ste) {
            LOG.error("error getting yxbootstrap info", ste);
        }
        // Falls back to the older call when the YX call threw a TException or returned null.
        if (bootstrapInfo == null) {
            try {
                bootstrapInfo = client.getBootstrapInfo(localeString);
            } catch (TException ste2) {
                LOG.error("error getting bootstrap info", ste2);
            }
        }
        // bootstrapInfo may still be null here if both calls failed: then there is no result.
        printBootstrapInfo(bootstrapInfo);
        return bootstrapInfo == null ? null : new BootstrapResult(serviceUrl, bootstrapInfo);
    }

    /**
     * Logs each profile at debug level and tolerates null info or a null profile list.
     */
    public void printBootstrapInfo(BootstrapInfo bootstrapInfo) {
        if (bootstrapInfo == null) {
            return;
        }
        List<BootstrapProfile> profiles = bootstrapInfo.getProfiles();
        if (profiles != null) {
            LOG.debug("printBootstrapInfo(): Starting");
            for (BootstrapProfile p : profiles) {
                LOG.debug("printBootstrapInfo(): " + BootstrapHelper.describeProfile(p));
            }
        } else {
            LOG.debug("printBootstrapInfo(): Profiles are null");
        }
    }
}

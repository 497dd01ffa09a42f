/*
 * Builds and caches OkHttp clients keyed by cache, retry, redirect and timeout settings, and adds
 * helpers for closing responses, classifying retryable failures and reading user-agent strings.
 * The getClient overloads fill in defaults and end in buildClient. buildClient and clearClients
 * are the only users of the cache map, and both are synchronized on the class. Interceptor choices
 * depend on account, policy and build state at build time, so a cached client keeps them until
 * clearClients empties the cache.
 */
package app.net.http;

import androidx.annotation.Nullable;

import com.evernote.PrefKeys;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.obnevio.privacy.PrivacyInterceptor;
import com.obnevio.privacy.PrivacyPolicy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import logging2.TagLogger;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClients {
    protected static final TagLogger LOG = TagLogger.forClass(HttpClients.class);

    protected static String keepAliveDuration = "40000";
    static {
        // Sets this JVM-wide system property once, when the class loads and before any client is
        // built.
        System.setProperty("http.keepAliveDuration", keepAliveDuration);
    }

    private static Interceptor privacyInterceptor = new PrivacyInterceptor();
    private static Interceptor userAgentInterceptor = new UserAgentInterceptor();

    /**
     * Forces every request to the network by rewriting its Cache-Control header. It is added only
     * to clients built with enableCache false.
     */
    private static Interceptor noCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build());
        }
    };

    public static int maxRetries = 2;

    /**
     * The key is the three flags as 0/1 digits followed by the three timeouts. The defaults
     * (false, true, true, 20, 0, 0) give "011" + "20" + "0" + "0" = "011200".
     */
    private static Map<String, OkHttpClient> clientCache = new HashMap<>();

    public static synchronized void clearClients() {
        clientCache.clear();
    }

    /**
     * A null response or null body is skipped, and an exception from close is logged instead of
     * thrown.
     */
    public static void closeResponse(@Nullable Response response) {
        try {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            LOG.error("closeResponse - exception thrown: ", e);
        }
    }

    /**
     * True for an SSL connection-reset message, or for an unexpected-end-of-stream IOException on
     * the error itself or its direct cause.
     */
    public static boolean isRetryableError(Throwable e) {
        return isConnectionReset(e) || isTransientError(e);
    }

    public static String getDefaultUserAgent() {
        return UserAgentInterceptor.getDefaultUserAgent();
    }

    public static String getUserAgent(String apiName) {
        return UserAgentInterceptor.getUserAgent(apiName);
    }

    public static OkHttpClient getClient() {
        return getClient(false, true);
    }

    public static OkHttpClient getClient(boolean enableCache, boolean enableRetries) {
        return getClient(enableCache, enableRetries, true);
    }

    /**
     * Returns a client built with the given properties, a 20 second connect timeout
     * and no read or write timeout.
     *
     * @return an HttpClient tweaked with the provided properties.
     */
    public static OkHttpClient getClient(boolean enableCache, boolean enableRetries, boolean followRedirects) {
        return buildClient(enableCache, enableRetries, followRedirects, 20, 0, 0);
    }

    public static synchronized OkHttpClient buildClient(boolean enableCache,
                                           boolean enableRetries,
                                           boolean followRedirects,
                                           long connectTimeoutSec,
                                           long readTimeoutSec,
                                           long writeTimeoutSec) {
        // create key for this configuration
        String key = (enableCache ? "1" : "0")
                + (enableRetries ? "1" : "0")
                + (followRedirects ? "1" : "0")
                + connectTimeoutSec
                + readTimeoutSec
                + writeTimeoutSec;

        // Only a configuration not yet cached is built. A hit returns the same instance, so
        // callers with equal settings share one client.
        if (!clientCache.containsKey(key)) {
            OkHttpClient.Builder builder;
            // Later clients derive from an arbitrary cached one to share its pool. Interceptors,
            // retries and redirects are reset to the defaults before this configuration is applied.
            if (clientCache.size() == 0) {
                builder = new OkHttpClient.Builder();
            } else {
                // share the settings of an already built client
                builder = clientCache.values().iterator().next().newBuilder();
                builder.interceptors().clear();
                builder.networkInterceptors().clear();
                builder.retryOnConnectionFailure(true);
                builder.followRedirects(true);
            }

            builder.connectTimeout(connectTimeoutSec, TimeUnit.SECONDS);
            builder.readTimeout(readTimeoutSec, TimeUnit.SECONDS);
            builder.writeTimeout(writeTimeoutSec, TimeUnit.SECONDS);

            // Added only when no account is active and the privacy policy is out of date at build
            // time. Because the client is cached, later accepting the policy does not remove the
            // interceptor until clearClients runs.
            if (!ServiceLocator.accountManager().hasActiveAccount() && !PrivacyPolicy.isPrivacyUpToDate()) {
                builder.addInterceptor(privacyInterceptor);
            }

            builder.addNetworkInterceptor(userAgentInterceptor);

            /**
             * Add Stetho interceptor for network debugging.
             */
            try {
                // Loading by reflection needs no compile-time reference to the class. Any failure,
                // including a missing class, is reported and the client is built without it.
                if (ServiceLocator.features().isDebugBuild()) {
                    builder.addNetworkInterceptor((Interceptor) Class.forName(
                            "com.facebook.stetho.okhttp3.StethoInterceptor").newInstance());
                }
            } catch (Throwable e) {
                SystemUtils.reportException(e);
            }

            try {
                // Only internal builds with the test preference set get the localhost interceptor.
                // Errors while reading these flags are reported instead of stopping the build.
                if (ServiceLocator.features().isInternalBuild() && PrefKeys.TestPrefKeys.installLocalhostInterceptor.getValue()) {
                    LOG.warn("Installing interceptor for testing");
                    builder.addInterceptor(TestPreferenceActivity.localhostRedirectInterceptor);
                }
            } catch (Throwable e) {
                SystemUtils.reportException(e);
            }

            if (!enableCache) {
                builder.addNetworkInterceptor(noCacheInterceptor);
            }

            // Each flag can only turn a feature off. The copied builder has already been reset to
            // retries and redirects on, and a fresh builder starts with OkHttp's defaults, which
            // also have both on.
            if (!enableRetries) {
                builder.retryOnConnectionFailure(false);
            }

            if (!followRedirects) {
                builder.followRedirects(false);
            }

            OkHttpClient client = builder.build();
            clientCache.put(key, client);
        }
        return clientCache.get(key);
    }

    /**
     * returns true if the exception is a ConnectionReset error coming from an SSLException
     */
    public static boolean isConnectionReset(Throwable e) {
        // Only SSLException messages count, matched by substring. A null message gives false.
        if (e instanceof SSLException) {
            String message = e.getMessage();
            return message != null
                    && (message.contains("Connection closed by peer") || message.contains("Connection reset by peer"));
        }
        return false;
    }

    public static boolean isTransientError(Throwable e) {
        // Checks the throwable and one level of cause, so an end-of-stream IOException wrapped
        // once is transient but one wrapped twice is not.
        return isUnexpectedEndOfStream(e) || isUnexpectedEndOfStream(e.getCause());
    }

    private static boolean isUnexpectedEndOfStream(Throwable e) {
        // instanceof is false for null, so a missing cause gives false.
        if (e instanceof IOException) {
            String message = e.getMessage();
            return message != null && message.contains("unexpected end of stream");
        }
        return false;
    }
}

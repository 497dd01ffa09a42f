/*
 * Keeps one account's remote session: an auth token with an expiry, the cached user record and the
 * per-account service URLs, plus wrappers for note store, user store, utility and plain HTTP
 * resource calls. Almost every call first gets its token from getAuthenticationToken, which asks
 * the subclass's refreshAuthentication for a new one once the expiry set by setAuthExpired has
 * passed. mUserStoreLock guards the token refresh, the cached user and the URL refresh. Note store
 * calls either use a NoteStoreCache owned by the caller or open one through getSyncConnection and
 * release it in a finally block. In this class the note store, utility and web prefix URLs are
 * filled only by storeUrls, which refreshUrls calls, so calls that build on them need that refresh
 * first.
 */
package com.evernote.client;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.PrefKeys;
import com.evernote.android.edam.HashUtil;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.DateUtil2;
import com.evernote.util.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ClientCall;

import result.AuthInfo;
import result.UserInfo;
import result.AccountLimitsException;

import logging2.TagLogger;

import app.net.http.HttpClients;

import app.notestore.ClientUsageMetrics;
import app.notestore.ContactsQuery;
import app.notestore.NoteCollectionCounts;
import app.notestore.NoteEmailParameters;
import app.notestore.NoteFilter;
import app.notestore.NoteList;
import app.notestore.NoteStoreClient;
import app.notestore.NoteStoreIface;
import app.notestore.NotesMetadataList;
import app.notestore.NotesMetadataResultSpec;
import app.notestore.RelatedQuery;
import app.notestore.RelatedResult;
import app.notestore.RelatedResultSpec;
import app.notestore.SearchSuggestionQuery;
import app.notestore.SearchSuggestionResult;
import app.notestore.SearchSuggestionResultSpec;
import app.notestore.SyncState;
import app.notestore.NoteUsnResult;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.http.HttpRequests;

import account3.Contact;
import account3.Credential;
import account3.LinkedNotebook;
import account3.Note;
import account3.Notebook;
import account3.SubscriptionInfo;
import account3.Tag;
import account3.User;

import api.auth.UserStoreClient;
import api.auth.UserUrls;

import api.rpc.AppFeedback;
import api.rpc.AuditScope;
import api.rpc.ConfigValuesRequest;
import api.rpc.FeatureAvailability;
import api.rpc.MarketingEmailParameters;
import utility.MarketingEmailType;
import api.rpc.OAuthCredential;
import api.rpc.Promotion;
import api.rpc.RelatedContentSourcePreference;
import api.rpc.ResourcesCreateRequest;
import api.rpc.SupportTicket;

import workspace.Workspace;

import okio.BufferedSink;
import okio.Okio;

/**
 * Serializable base class; the subclass supplies refreshAuthentication and getLoggedInAccount, and
 * may override the userInfoUpdated hook and setUserStoreClient.
 */
public abstract class BaseSession implements Serializable {
    /**
     * Subtracted from every expiry in setAuthExpired (5 minutes = 300000 ms), so the token is
     * refreshed before the server would reject it.
     */
    protected static final long REFRESH_AUTH_GRACE_PERIOD = DateUtil2.minutesToMillis(5);

    protected static final TagLogger LOGGER = TagLogger.forTag(BaseSession.class.getSimpleName());
    /**
     * Only key requested from the config service by isWriteEventsToGoogleAnalyticsEnabled, and the
     * key read back from the JSON reply.
     */
    public static final String WRITE_GA_EVENTS = "en.clients.writeEventsToGoogleAnalytics";
    public static final String KOCHAVA_ENABLED = "en.integration.kochava.enabled";

    /**
     * Monitor for token refresh, expiry reads and writes, user fetches and URL refresh. Java
     * monitors are reentrant, so getUser can call getAuthenticationToken, which takes the same
     * lock again.
     */
    protected final Object mUserStoreLock = new Object();

    /**
     * Base URL given to the constructor; it is the user store endpoint unless a separate
     * userStoreUrl is given.
     */
    final protected String mServiceUrl;

    /**
     * Wall-clock epoch millis after which the token counts as expired; 0 forces a refresh on the
     * next token request.
     */
    protected long mAuthExpiry;
    /**
     * Never assigned in this class; getAuthenticationToken returns it as is after any refresh.
     */
    protected String mAuthToken;

    /**
     * These start null and, in this class, are set only by storeUrls. The URL builders append
     * paths such as thm/note/ straight onto mWebPrefixUrl without adding a separator.
     */
    protected String mNoteStoreUrl = null;
    protected String mUserStoreUrl = null;
    protected String mUtilityUrl = null;
    protected String mWebPrefixUrl = null;
    protected String mShardId = null;

    /**
     * Cached result of the last refreshUser; getUser fetches it lazily when null.
     */
    protected User mUser;
    protected UserStoreClient mUserStoreClient;

    protected static long mNextCheckVersionTime = 0;

    /**
     * Taken from HttpClients once in the constructor; sent to the version check and passed to
     * every utility client created.
     */
    protected String mUserAgent;

    /**
     * Running totals in milliseconds, used only for log lines. mTotalResTime sums readResourceData
     * times. mTotalRecoTime sums both recognition and search-text fetch times.
     */
    protected long mTotalResTime = 0;
    protected long mTotalRecoTime = 0;

    /**
     * Filled by storeUrls when the server reply carries a workspace dashboard URL.
     */
    protected String mWorkspaceDashboardUrl;

    /**
     * Same as the two-argument constructor with no separate user store URL, so serviceUrl is used
     * for the user store.
     */
    public BaseSession(@NonNull String serviceUrl) throws TException, ClientVersionChecker.UnsupportedClientVersionException {
        this(serviceUrl, null);
    }

    /**
     * The order matters: the user agent and the user store client must exist before the version
     * check uses both. Any UnsupportedClientVersionException from that check aborts construction.
     */
    public BaseSession(@NonNull String serviceUrl, @Nullable final String userStoreUrl) throws TException, ClientVersionChecker.UnsupportedClientVersionException {
        mServiceUrl = serviceUrl;
        mUserAgent = HttpClients.getDefaultUserAgent();
        // setUserStoreClient is overridable; a subclass override runs here, before the subclass's
        // own field initialisers have run.
        setUserStoreClient(userStoreUrl != null ? userStoreUrl : mServiceUrl);
        ClientVersionChecker.checkForUnsupportedVersion(mUserStoreClient, mUserAgent);
    }

    /**
     * The token is fetched, and refreshed if stale, before the connection is opened, so a failed
     * refresh never opens a connection.
     */
    public <T> T callNoteStore(ClientCall<NoteStoreIface, String, T> call)
            throws Exception {
        return callNoteStore(call, getAuthenticationToken());
    }

    /**
     * Opens a fresh NoteStoreCache for this one call and hands its client and the given token to
     * the callback. The connection is released whether invoke returns or throws.
     */
    public <T> T callNoteStore(ClientCall<NoteStoreIface, String, T> call, String token)
            throws Exception {
        NoteStoreCache ts = null;
        try {
            ts = getSyncConnection();
            return call.invoke(ts.getClient(), token);
        } finally {
            // ts stays null if getSyncConnection itself threw, so release is only called on a
            // connection that was actually obtained.
            if (ts != null) {
                ts.release();
            }
        }
    }

    /**
     * Same as the two-argument form, using the current, possibly refreshed, token.
     */
    public <T> T callUtility(ClientCall<Object, String, T> call)
            throws Exception {
        return callUtility(call, getAuthenticationToken());
    }

    /**
     * Calls HashUtil.createUtilityClient anew on each invocation with mUtilityUrl and the user
     * agent; nothing is pooled or released here.
     */
    public <T> T callUtility(ClientCall<Object, String, T> call, String token)
            throws Exception {
        return call.invoke(HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()), token);
    }

    /**
     * Holds mUserStoreLock for the whole check-refresh-fetch sequence, so concurrent callers see
     * one refresh and one user fetch rather than racing.
     */
    public User getUser()
            throws AccountLimitsException, TException, UserInfo, AuthInfo {
        synchronized (mUserStoreLock) {
            // Same expiry test that getAuthenticationToken applies; checking here makes the
            // refresh happen before refreshUser asks for the token.
            if (needReauthentication()) {
                refreshAuthentication();
            }

            // Fetches only on first use or after the cached user was null; later calls return the
            // cached object until refreshUser runs again.
            if (mUser == null) {
                refreshUser();
            }

            return mUser;
        }
    }

    /**
     * Always replaces mUser with the server's answer, even when that answer is null.
     */
    public User refreshUser()
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        synchronized (mUserStoreLock) {
            mUser = mUserStoreClient.getUser(getAuthenticationToken());
            if (mUser != null) {
                // When the account manager does not know this user id, the user is returned
                // without subscription info and without calling userInfoUpdated.
                if (ServiceLocator.accountManager().getAccountById(mUser.getId()) == null) {
                    return mUser;
                }

                // A second round trip, made only for known accounts; a null reply leaves any
                // subscription info already on the user object unchanged.
                SubscriptionInfo subscriptionInfo = mUserStoreClient.getSubscriptionInfo(getAuthenticationToken());
                if (subscriptionInfo != null) {
                    mUser.setSubscriptionInfo(subscriptionInfo);
                }
                // Runs the subclass hook while mUserStoreLock is still held.
                userInfoUpdated();
            }
            return mUser;
        }
    }

    /**
     * Token is fetched first so that a refresh, if needed, happens before the utility client is
     * built.
     */
    public void confirmEmail()
            throws TException, AccountLimitsException, UserInfo, AuthInfo {
        final String authenticationToken = getAuthenticationToken();
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).confirmEmailAddress(authenticationToken);
    }

    /**
     * Fetch, store and hook run as one unit under mUserStoreLock, so readers that also take the
     * lock never see half-updated URLs.
     */
    public void refreshUrls() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        final UserUrls urls;
        synchronized (mUserStoreLock) {
            urls = mUserStoreClient.getUserUrls(getAuthenticationToken());
            storeUrls(urls);
            userInfoUpdated();
        }
    }

    /**
     * Hook invoked after the user or the service URLs were refreshed, while holding mUserStoreLock.
     */
    protected void userInfoUpdated()
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
    }

    public String getServiceUrl() {
        return mServiceUrl;
    }

    public String getUserStoreUrl() {
        return mUserStoreUrl;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setRelatedContentSourceActivated(String sourceId, boolean value)
            throws UserInfo, AuthInfo, AccountLimitsException, TException {
        final String authenticationToken = getAuthenticationToken();
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).setRelatedContentSourceActivated(authenticationToken, sourceId, value);
    }

    public void emailNote(String guid, List<String> toAddresses, List<String> ccAddresses, String subject, String body)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        NoteEmailParameters nspec = new NoteEmailParameters();
        nspec.setGuid(guid);
        nspec.setToAddresses(toAddresses);
        nspec.setCcAddresses(ccAddresses);
        nspec.setSubject(subject);
        nspec.setMessage(body);

        NoteStoreCache ts = null;
        try {
            ts = getSyncConnection();
            ts.getClient().emailNote(getAuthenticationToken(), nspec);
        } finally {
            if (ts != null) {
                ts.release();
            }
        }
    }

    /**
     * Invalidate expiry of the current authentication token so that the next call will refresh credentials
     */
    public void expireAuthToken() {
        // 0 is earlier than any current time, so needReauthentication returns true on the next
        // check.
        mAuthExpiry = 0;
    }

    /**
     * duration is the token lifetime in ms. For example, 3600000 (one hour) gives an expiry of now
     * + 3600000 - 300000, that is 55 minutes from now. Any duration under 5 minutes puts the
     * expiry in the past, so the next token request refreshes at once.
     */
    protected void setAuthExpired(long duration) {
        LOGGER.debug("setAuthExpired()::duration=" + duration);
        synchronized (mUserStoreLock) {
            mAuthExpiry = System.currentTimeMillis() + duration - REFRESH_AUTH_GRACE_PERIOD;
        }
    }

    protected boolean needReauthentication() {
        synchronized (mUserStoreLock) {
            // A strict comparison: a token whose expiry equals the current millisecond is still
            // used.
            return mAuthExpiry < System.currentTimeMillis();
        }
    }

    /**
     * Called with mUserStoreLock held, from getUser and getAuthenticationToken, whenever the
     * expiry has passed.
     */
    public abstract void refreshAuthentication()
            throws AccountLimitsException, UserInfo, TException, AuthInfo;

    /**
     * Entry point that every call in this class uses to get its token. Refreshing and reading
     * happen under one lock, so a caller never gets a token that another thread is in the middle
     * of replacing.
     */
    public String getAuthenticationToken()
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }
            return mAuthToken;
        }
    }

    protected abstract Account2 getLoggedInAccount();

    public String getNoteStoreUrl() {
        return mNoteStoreUrl;
    }

    /**
     * Any failure resolving the temp directory is logged and cache stays null; that null is passed
     * on to the client factory as is.
     */
    protected void setUserStoreClient(String userStoreUrl)
            throws TTransportException {
        File cache = null;
        try {
            cache = new File(ServiceLocator.file().getTempDirectory());
        } catch (Exception e) {
            LOGGER.error("BaseSession::error" + e.toString());
        }
        mUserStoreClient = HashUtil.createUserStoreClient(userStoreUrl, cache);
    }

    public UserStoreClient getUserStoreClient() {
        return mUserStoreClient;
    }

    /**
     * Buffers the whole thumbnail in memory through readResource, including any retries, and
     * returns the bytes.
     */
    public byte[] getSnippetThumbnail(String guid, int edge)
            throws IOException, AccountLimitsException, UserInfo, TException, AuthInfo {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        readResource(getSnippetThumbnailJpgURL(guid, edge), out);
        return out.toByteArray();
    }

    /**
     * Same as getSnippetThumbnail but for a resource thumbnail; transparent selects the alpha
     * variant of the URL.
     */
    public byte[] getSnippetResourceThumbnail(String guid, int edge, boolean transparent)
            throws IOException, AccountLimitsException, UserInfo, TException, AuthInfo {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        readResource(getSnippetResourceThumbnailURL(guid, edge, transparent), out);
        return out.toByteArray();
    }

    /**
     * For example, guid "abc" and edge 150 give mWebPrefixUrl + "thm/note/abc.jpg?size=150".
     */
    public String getSnippetThumbnailJpgURL(String guid, int edge) {
        return mWebPrefixUrl + "thm/note/" + guid + ".jpg?size=" + edge;
    }

    public String getPrefixUrl() {
        return mWebPrefixUrl;
    }

    /**
     * Returns the same value as getPrefixUrl.
     */
    public String getShardBase() {
        return mWebPrefixUrl;
    }

    /**
     * For example, guid "abc", edge 64, transparent true give prefix +
     * "thm/res/abc?size=64&alpha=true"; with transparent false the "&alpha=true" part is left off.
     */
    public String getSnippetResourceThumbnailURL(String guid, int edge,
                                                 boolean transparent) {
        if (transparent) {
            return mWebPrefixUrl + "thm/res/" + guid + "?size=" + edge + "&alpha=true";
        }
        return mWebPrefixUrl + "thm/res/" + guid + "?size=" + edge;

    }

    /**
     * The render=enml query is part of the URL that readNoteContent downloads.
     */
    public String getNoteContentUrl(String guid) {
        return mWebPrefixUrl + "note/" + guid + "?render=enml";
    }

    public void readNoteContent(String guid, OutputStream out)
            throws IOException, AccountLimitsException, UserInfo, TException, AuthInfo {
        readResource(getNoteContentUrl(guid), out);
    }

    /**
     * For example, linkId "r1" gives prefix + "res/r1"; the Alt variant below gives prefix +
     * "res/r1?alt=1".
     */
    public String getNoteResourceURL(String linkId) {
        return mWebPrefixUrl + "res/" + linkId;
    }

    public String getNoteResourceAltURL(String linkId) {
        return mWebPrefixUrl + "res/" + linkId + "?alt=1";
    }

    /**
     * Times the whole readResource call, including retries, and adds it to mTotalResTime.
     */
    public void readResourceData(String linkId, OutputStream out)
            throws IOException, AccountLimitsException, UserInfo, TException, AuthInfo {
        final long start = System.currentTimeMillis();
        readResource(getNoteResourceURL(linkId), out);
        final long r1 = System.currentTimeMillis() - start;
        mTotalResTime += r1;
        LOGGER.debug("getResourceData(): " + r1 + "ms total=" + mTotalResTime + "ms");
    }

    public void readResourceAltData(String linkId, OutputStream out)
            throws IOException, AccountLimitsException, UserInfo, TException, AuthInfo {
        readResource(getNoteResourceAltURL(linkId), out);
    }

    /**
     * Downloads url into out and returns the number of bytes written. Each attempt rebuilds the
     * request with a token from getAuthenticationToken, so a token that expires during retries is
     * refreshed. out is not reset between attempts.
     */
    public long readResource(String url, OutputStream out)
            throws IOException, AccountLimitsException, UserInfo,
            TException, AuthInfo {

        // Counts failed attempts that isRetryableError accepted. For example, with maxRetries 3,
        // the fourth such failure makes retryCount 4 and throws, so at most maxRetries + 1
        // attempts are made.
        int retryCount = 0;

        while (true) {

            final long start = System.nanoTime();
            // The builder gets the URL and the current token; it is rebuilt on each loop pass.
            final Request.Builder requestBuilder = HttpRequests.createBuilderWithAuth(url, getAuthenticationToken());
            // Asks caches along the way not to serve or keep this response, so the bytes always
            // come from the server.
            requestBuilder.addHeader("Cache-Control", "no-cache, no-store, max-age=0");
            // "x" is not a real validator for either conditional header. The code expects a full
            // body: any non-2xx status, 304 included, is turned into an exception below.
            requestBuilder.addHeader("If-None-Match", "x");
            requestBuilder.addHeader("If-Modified-Since", "x");
            ResponseBody responseEntity = null;
            long totalRead = 0;
            Response response;
            try {

                // Blocking call through the shared HTTP client from ServiceLocator.
                response = ServiceLocator.httpClient().execute(requestBuilder.build()).execute();

                responseEntity = response.body();
                // These TTransportExceptions are caught by the catch below and go through the same
                // retry check as network errors.
                if (!response.isSuccessful()) {
                    throw new TTransportException("HTTP Response code: "
                            + response.code());
                }
                if (responseEntity == null) {
                    throw new TTransportException("Empty response body responseCode=" + response.code());
                }
                // Wraps the caller's stream in an Okio buffer. writeAll streams the body and
                // returns the byte count; flush pushes the buffered tail into out before
                // returning.
                final BufferedSink buffer = Okio.buffer(Okio.sink(out));
                totalRead = buffer.writeAll(responseEntity.source());
                buffer.flush();

                // Converts the nanoTime difference to milliseconds; for example, 250000000 ns /
                // 1000000 = 250 ms.
                final long l2 = (System.nanoTime() - start) / 1000000L;
                LOGGER.info("HTTP Response in " + l2 + "ms, totallen=" + totalRead);
                return totalRead;
            } catch (Exception e) {
                // Logs the URL, the elapsed ms and the bytes read so far on every failed attempt,
                // retryable or not.
                LOGGER.error("Exception getting entity for " + url + "::"
                        + (System.nanoTime() - start) / 1000000L + "ms, total Read: "
                        + totalRead + "::error=", e);

                // retryable failures loop again until the retry limit is exceeded
                if (HttpClients.isRetryableError(e)) {
                    retryCount++;
                    // Once the limit is passed, the last exception is wrapped and thrown; this
                    // exception ends the loop.
                    if (retryCount > HttpClients.maxRetries) {
                        LOGGER.error("connection ended abruptly, but max retries");
                        throw new TTransportException(e);
                    }
                    LOGGER.error("connection ended abruptly, retry");
                    continue;
                } else {
                    // IOExceptions become a TTransportException built from the int type code 3
                    // rather than wrapping e. Other exceptions are wrapped directly.
                    if (e instanceof IOException) {
                        throw new TTransportException(3);
                    } else {
                        throw new TTransportException(e);
                    }
                }
            } finally {
                // Runs on every exit from the try, including continue, so each attempt's body is
                // closed before the next request; closeQuietly takes null when no body was
                // obtained.
                okhttp3.internal.Util.closeQuietly(responseEntity);
            }
        }
    }

    /**
     * Uses the caller's connection and does not release it. The elapsed ms is added to
     * mTotalRecoTime, a total shared with getResourceSearchText.
     */
    public byte[] getResourceRecognition(NoteStoreCache ts, String linkId)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        NoteStoreClient client = ts.getClient();
        final long start = System.currentTimeMillis();
        byte[] reco = client.getResourceRecognition(getAuthenticationToken(), linkId);
        final long r2 = System.currentTimeMillis() - start;
        mTotalRecoTime += r2;
        // The log reads reco.length, so this line assumes the server returned a non-null array.
        LOGGER.debug("getResourceRecognition(): " + r2 + "ms length=" + reco.length + " cumulativeTotal=" + mTotalRecoTime + "ms");

        return reco;
    }

    /**
     * Returns the resource's search text as UTF-8 bytes, capped in characters. Returns an empty
     * array when the server raises AccountLimitsException or memory runs out, and null only if
     * encoding fails.
     */
    public byte[] getResourceSearchText(NoteStoreCache ts, String linkId)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        // Starts empty so that the handled failures below still produce a zero-length array rather
        // than null.
        String ret = "";
        final long start = System.currentTimeMillis();

        NoteStoreClient client = ts.getClient();
        final String authenticationToken = getAuthenticationToken();
        try {
            String text = client.getResourceSearchText(authenticationToken, linkId);
            int size = text.length();
            // The cap is 10485760 characters (10 * 1024 * 1024), not bytes. For example, 15000000
            // chars is logged as 14 MB (integer division) and cut to 10485760 chars; the UTF-8
            // array can still be larger than that.
            if (size > 10485760) {
                text = text.substring(0, 10485760);
                LOGGER.warn("Search text is too big, reducing from " + (size / 1024 / 1024) + " MB to about 10 MB");
            }
            ret = text;
        } catch (AccountLimitsException e) {
            // The AccountLimitsException is swallowed here, and ret stays empty.
            LOGGER.debug("got EDAMUserException, assuming empty string.");
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while fetching or cutting the text is logged and also leaves ret
            // empty.
            LOGGER.error("Couldn't read search text", e);
        }

        byte[] out;
        try {
            // "UTF8" is a charset alias Java accepts. An unsupported name would throw
            // UnsupportedEncodingException, which takes the null return below.
            out = ret.getBytes("UTF8");
        } catch (Exception e) {
            LOGGER.error("getResourceSearchText()::error=", e);
            return null;
        }

        final long r3 = System.currentTimeMillis() - start;
        // Adds to the same total that getResourceRecognition uses, so the log shows the combined
        // time.
        mTotalRecoTime += r3;
        LOGGER.debug("getResourceSearchText(): " + r3 + "ms length=" + out.length + " cumulativeTotal=" + mTotalRecoTime + "ms");

        return out;
    }

    /**
     * Opens a new NoteStoreCache on mNoteStoreUrl; the caller owns it and must call release, as
     * callNoteStore and emailNote do.
     */
    public NoteStoreCache getSyncConnection()
            throws AccountLimitsException, UserInfo, TException {
        File cache = null;
        try {
            cache = new File(ServiceLocator.file().getTempDirectory());
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
        }
        // If the temp directory could not be resolved, cache is null here.
        return new NoteStoreCache(HashUtil.createNoteStoreClient(mNoteStoreUrl, cache));
    }

    /**
     * Same as getSyncConnection but aimed at an explicit note store URL instead of mNoteStoreUrl.
     */
    public NoteStoreCache getSingleNoteSyncConnection(String noteStoreUrl)
            throws AccountLimitsException, UserInfo, TException {
        File cache = null;
        try {
            cache = new File(ServiceLocator.file().getTempDirectory());
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
        }
        return new NoteStoreCache(HashUtil.createNoteStoreClient(noteStoreUrl, cache));
    }

    /**
     * This and the following connection-taking methods use the caller's NoteStoreCache and never
     * release it; the caller does that.
     */
    public SyncState getSyncState(NoteStoreCache ts)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        return ts.getClient().getSyncState(getAuthenticationToken());
    }

    public SyncState getSyncStateWithMetrics(NoteStoreCache ts, ClientUsageMetrics clientMetrics)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        return ts.getClient().getSyncStateWithMetrics(getAuthenticationToken(), clientMetrics);
    }

    /**
     * The four flags go to the server unchanged and pick which parts of the note come back.
     */
    public Note getNote(NoteStoreCache ts, String guid, boolean withContent,
                        boolean withResourcesData, boolean withResourcesRecognition,
                        boolean withResourcesAltData)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().getNote(getAuthenticationToken(), guid, withContent,
                withResourcesData, withResourcesRecognition, withResourcesAltData);
    }

    public Notebook getDefaultNotebook(NoteStoreCache ts)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        return ts.getClient().getDefaultNotebook(getAuthenticationToken());
    }

    public String getDefaultNotebookGuid(NoteStoreCache ts)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        Notebook defaultNotebook = getDefaultNotebook(ts);
        // A null default notebook yields an empty string, never null.
        return defaultNotebook != null ? defaultNotebook.getGuid() : "";
    }

    public Notebook getNotebook(NoteStoreCache ts, String guid)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().getNotebook(getAuthenticationToken(), guid);
    }

    public Tag getTag(NoteStoreCache ts, String guid)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().getTag(getAuthenticationToken(), guid);
    }

    public List<Notebook> listNotebooks(NoteStoreCache ts)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        return ts.getClient().listNotebooks(getAuthenticationToken());
    }

    /**
     * When the test preference delayUploadMs is positive, the thread sleeps that many ms before
     * uploading. SystemClock.sleep ignores interrupts. The token is read after the sleep, so a
     * long delay cannot send a stale one.
     */
    public Note createNote(NoteStoreCache ts, Note note)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        NoteStoreClient client = ts.getClient();
        long time = PrefKeys.TestPrefKeys.delayUploadMs.getValue();
        if (time > 0) {
            LOGGER.warn("Upload delayed through test options by " + time);
            SystemClock.sleep(time);
            LOGGER.warn("... delay finished. ");
        }
        return client.createNote(getAuthenticationToken(), note);
    }

    public Notebook createNotebook(NoteStoreCache ts, Notebook notebook)
            throws TException, AuthInfo, AccountLimitsException, UserInfo {
        return ts.getClient().createNotebook(getAuthenticationToken(), notebook);
    }

    public Tag createTag(NoteStoreCache ts, Tag tag)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().createTag(getAuthenticationToken(), tag);
    }

    /**
     * Workspace creation goes through the utility service rather than the note store connection.
     */
    public Workspace createWorkspace(Workspace workspace)
            throws TException, AccountLimitsException, UserInfo, AuthInfo {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).createWorkspace(getAuthenticationToken(), workspace);
    }

    public int updateTag(NoteStoreCache ts, Tag tag)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().updateTag(getAuthenticationToken(), tag);
    }

    public Workspace updateWorkspace(Workspace workspace)
            throws TException, AccountLimitsException, UserInfo, AuthInfo {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).updateWorkspace(getAuthenticationToken(), workspace);
    }

    public NotebookShareInfo getLinkInfo(LinkedNotebook mLinkedNotebook)
            throws AccountLimitsException, TException, UserInfo, AuthInfo {
        return null;
    }

    public void leaveWorkspace(String workspaceId)
            throws TException, AccountLimitsException, UserInfo, AuthInfo {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).leaveWorkspace(getAuthenticationToken(), workspaceId);
    }

    /**
     * Sends all scopes in one utility request and returns the server's list.
     */
    public List<FeatureAvailability> areFeaturesEnabled(@NonNull List<AuditScope> featureScopes) throws TException, AccountLimitsException, AuthInfo, UserInfo {
        final String authenticationToken = getAuthenticationToken();
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).checkEnabledFeatures(authenticationToken, featureScopes);
    }


    public boolean isFeatureEnabled(@NonNull AuditScope scope) throws TException, AccountLimitsException, AuthInfo, UserInfo {
        // Wraps the one scope in a singleton list and reads availability from the first entry of
        // the reply.
        return areFeaturesEnabled(Collections.singletonList(scope)).get(0).isIsAvailable();
    }

    public boolean isWriteEventsToGoogleAnalyticsEnabled() throws TException, AccountLimitsException, UserInfo, AuthInfo, JSONException {
        return isWriteEventsToGoogleAnalyticsEnabled(true);
    }

    /**
     * Asks the config service for the single key WRITE_GA_EVENTS and parses the JSON reply.
     * optBoolean returns defaultValue when the key is missing or its value is not a boolean or
     * "true"/"false". Malformed JSON throws JSONException. The no-argument overload passes true.
     */
    public boolean isWriteEventsToGoogleAnalyticsEnabled(boolean defaultValue) throws TException, AccountLimitsException, UserInfo, AuthInfo, JSONException {
        final api.rpc.UserStoreClient utilityClient = HashUtil.createUtilityClient(mUtilityUrl, getUserAgent());
        final ConfigValuesRequest request = new ConfigValuesRequest();
        request.addToKeys(WRITE_GA_EVENTS);
        final String config = utilityClient.getConfigValuesAsJSON(getAuthenticationToken(), request);
        final JSONObject jsonObject = new JSONObject(config);
        // For example, {"en.clients.writeEventsToGoogleAnalytics":"false"} gives false, and {}
        // gives defaultValue.
        return jsonObject.optBoolean(WRITE_GA_EVENTS, defaultValue);
    }

    public List<Promotion> getPromotionStatus(List<String> promotionNames) throws TException, UserInfo, AuthInfo, AccountLimitsException {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).getPromotionStatus(getAuthenticationToken(), promotionNames);
    }

    /**
     * This and the other synchronized methods lock on this, not on mUserStoreLock, so they only
     * exclude each other. Inside, getAuthenticationToken then takes mUserStoreLock.
     */
    public synchronized List<Promotion> promotionsShown(List<String> promotionNames) throws TException, UserInfo, AuthInfo, AccountLimitsException {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).promotionsShown(getAuthenticationToken(), promotionNames);
    }

    public Note copyNote(NoteStoreCache noteStoreCache, String srcNoteId, String destNotebookId) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return noteStoreCache.getClient().copyNote(getAuthenticationToken(), srcNoteId, destNotebookId);
    }

    public void moveNotebookToAccount(String notebookId) throws TException, AccountLimitsException, UserInfo, AuthInfo {
        final String authenticationToken = getAuthenticationToken();
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).moveNotebookToAccount(authenticationToken, notebookId);
    }

    public void importNotesFromEnex(String importPath, String notebookGuid, boolean useFileCreated, boolean useFileUpdated, boolean includeTagsFromENEX) throws TException, AccountLimitsException, UserInfo, AuthInfo {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).importNotesFromEnex(getAuthenticationToken(), importPath, notebookGuid, useFileCreated, useFileUpdated, includeTagsFromENEX);
    }

    public OAuthCredential getOAuthCredential(short credentialId) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).getOAuthCredential(getAuthenticationToken(), credentialId);
    }

    public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences() throws UserInfo, AuthInfo, AccountLimitsException, TException {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).getRelatedContentSourcePreferences(getAuthenticationToken());
    }

    public long getUserCardScanningEndDate() throws UserInfo, AuthInfo, AccountLimitsException, TException {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).getUserCardScanningEndDate(getAuthenticationToken());
    }

    public void setUserProfilePhoto(byte[] photo) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).setUserProfilePhoto(getAuthenticationToken(), photo);
    }

    public void setUserFullName(String fullName) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).setUserFullName(getAuthenticationToken(), fullName);
    }

    public void sendVerificationEmail() throws TException, AccountLimitsException, UserInfo, AuthInfo {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).sendVerificationEmail(getAuthenticationToken());
    }

    public void sendUpsellEmail() throws TException, AccountLimitsException, UserInfo, AuthInfo {
        MarketingEmailParameters parameters = new MarketingEmailParameters();
        parameters.setMarketingEmailType(MarketingEmailType.DESKTOP_UPSELL);
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).sendMarketingEmail(getAuthenticationToken(), parameters);
    }

    public void deleteOAuthCredential(short serviceId) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).deleteOAuthCredential(getAuthenticationToken(), serviceId);
    }


    public OAuthCredential getScopedGoogleOAuthCredential(String driveScope) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).getScopedGoogleOAuthCredential(getAuthenticationToken(), driveScope);
    }

    public OAuthCredential setOAuthCredential(OAuthCredential credential) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).setOAuthCredential(getAuthenticationToken(), credential);
    }

    public synchronized void associateOpenIdWithUser(Credential credential) throws TException, UserInfo, AuthInfo, AccountLimitsException {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).associateOpenIDWithUser(getAuthenticationToken(), credential);
    }

    public synchronized void dissociateOpenIdFromUser(Credential credential) throws TException, UserInfo, AuthInfo, AccountLimitsException {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).dissociateOpenIDFromUser(getAuthenticationToken(), credential);
    }

    public void sendAppFeedback(AppFeedback appFeedback) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).sendAppFeedback(getAuthenticationToken(), appFeedback);
    }

    public void fileSupportTicket(SupportTicket ticket) throws TException, AccountLimitsException, UserInfo, AuthInfo {
        HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).fileSupportTicket(getAuthenticationToken(), ticket);
    }

    /**
     * Applies the same test-only upload delay as createNote; the token is read after the sleep.
     */
    public Note updateNote(NoteStoreCache ts, Note note)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        long time = PrefKeys.TestPrefKeys.delayUploadMs.getValue();
        if (time > 0) {
            LOGGER.warn("Upload delayed through test options by " + time);
            SystemClock.sleep(time);
            LOGGER.warn("... delay finished. ");
        }

        return ts.getClient().updateNote(getAuthenticationToken(), note);
    }

    /**
     * Applies the same delay, then calls the note store's conditional update and returns its
     * NoteUsnResult.
     */
    public NoteUsnResult updateNoteIfUsnMatches(NoteStoreCache ts, Note note)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        long time = PrefKeys.TestPrefKeys.delayUploadMs.getValue();
        if (time > 0) {
            LOGGER.warn("Upload delayed through test options by " + time);
            SystemClock.sleep(time);
            LOGGER.warn("... delay finished. ");
        }

        return ts.getClient().updateNoteIfUsnMatches(getAuthenticationToken(), note);
    }

    /**
     * Creates the note through the utility service together with a ResourcesCreateRequest. It does
     * not use a note store connection or the test delay.
     */
    public synchronized Note createNote(Note note, ResourcesCreateRequest request) throws TException, UserInfo, AuthInfo, AccountLimitsException {
        return HashUtil.createUtilityClient(mUtilityUrl, getUserAgent()).createNote(getAuthenticationToken(), note, request);
    }

    /**
     * Soft delete done in three steps: fetch the bare note, mark it inactive with a deletion time,
     * and send it back.
     */
    @Deprecated
    public int deleteNote(NoteStoreCache ts, String guid)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        // All four include flags are false, so only the note's metadata is fetched and sent back.
        Note note = ts.getClient().getNote(getAuthenticationToken(), guid, false, false, false, false);
        note.setActive(false);
        note.setDeleted(new Date().getTime());
        // Goes through updateNote, so the test upload delay applies here too. The result is the
        // update sequence number of the note the server returns.
        return updateNote(ts, note).getUpdateSequenceNum();
    }

    public int expungeNote(NoteStoreCache ts, String guid)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().expungeNote(getAuthenticationToken(), guid);
    }

    public int expungeNotes(NoteStoreCache ts, List<String> guids)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().expungeNotes(getAuthenticationToken(), guids);
    }

    public int expungeTag(NoteStoreCache ts, String guid)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().expungeTag(getAuthenticationToken(), guid);
    }

    public int expungeInactiveNotes(NoteStoreCache ts) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        return ts.getClient().expungeInactiveNotes(getAuthenticationToken());
    }

    public List<Contact> findContacts(NoteStoreCache ts, String query)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        NoteStoreClient tstore = ts.getClient();
        ContactsQuery spec = new ContactsQuery();
        spec.setPrefix(query);
        return tstore.findContacts(getAuthenticationToken(), spec);
    }

    public NoteCollectionCounts findNoteCounts(NoteStoreCache ts,
                                   NoteFilter filter,
                                   boolean withTrash)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        return ts.getClient().findNoteCounts(getAuthenticationToken(), filter, withTrash);
    }

    public NoteList findNotes(NoteStoreCache ts,
                                              NoteFilter filter,
                                              int offset, int maxNotes)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        return ts.getClient().findNotes(getAuthenticationToken(), filter, offset, maxNotes);
    }

    public NotesMetadataList findNotesMetaData(NoteStoreCache ts, NoteFilter filter, int offset, int maxNotes)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        NoteStoreClient nstore = ts.getClient();
        // A freshly built result spec with no fields set is passed to the server.
        NotesMetadataResultSpec sps = new NotesMetadataResultSpec();
        return nstore.findNotesMetadata(getAuthenticationToken(), filter, offset, maxNotes, sps);
    }

    public RelatedResult findRelated(NoteStoreCache ts,
                                                    String spec_type,
                                                    RelatedQuery spec,
                                                    RelatedResultSpec ResultSpec)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        NoteStoreClient tstore = ts.getClient();
        return tstore.findRelated(spec_type, spec, ResultSpec);
    }

    public SearchSuggestionResult findSearchSuggestions(NoteStoreCache ts,
                                                          SearchSuggestionQuery request,
                                                          SearchSuggestionResultSpec options)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        return ts.getClient().findSearchSuggestions(getAuthenticationToken(), request, options);
    }

    /**
     * nsc may be null. In that case a connection is opened here and released in finally; a
     * connection the caller passed in is left open.
     */
    public String shareNote(NoteStoreCache nsc, String noteGuid) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        boolean localNsc = false;
        try {
            if (nsc == null) {
                nsc = getSyncConnection();
                localNsc = true;
            }
            NoteStoreClient nstore = nsc.getClient();
            return nstore.shareNote(getAuthenticationToken(), noteGuid);
        } finally {
            // localNsc ensures this method releases only the connection it opened itself.
            if (localNsc && nsc != null) {
                nsc.release();
            }
        }
    }

    /**
     * Sends this session's token first, then the caller's second argument as is.
     */
    public void stopSharingNote(NoteStoreCache noteStoreCache, String authenticationToken) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        noteStoreCache.getClient().stopSharingNote(getAuthenticationToken(), authenticationToken);
    }

    /**
     * Null is ignored. Only fields that the server marked as set are overwritten, so an absent URL
     * keeps its previous value.
     */
    protected void storeUrls(final UserUrls urls) {
        if (urls == null) {
            return;
        }
        if (urls.isSetNoteStoreUrl()) {
            mNoteStoreUrl = urls.getNoteStoreUrl();
        }
        // Only the stored string changes here; mUserStoreClient is rebuilt only through
        // setUserStoreClient.
        if (urls.isSetUserStoreUrl()) {
            mUserStoreUrl = urls.getUserStoreUrl();
        }
        if (urls.isSetUtilityUrl()) {
            mUtilityUrl = urls.getUtilityUrl();
        }
        if (urls.isSetWebApiUrlPrefix()) {
            mWebPrefixUrl = urls.getWebApiUrlPrefix();
        }
        if (urls.isSetWorkspaceDashboardUrl()) {
            mWorkspaceDashboardUrl = urls.getWorkspaceDashboardUrl();
        }
    }
}

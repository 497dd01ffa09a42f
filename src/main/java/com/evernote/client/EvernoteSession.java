/*
 * Keeps one signed-in user's server session: it logs in, restores a stored account, refreshes
 * tokens and URLs, and hands out child sessions for business, linked-notebook and single-note
 * access. A login constructor picks one credential path from LoginParams; two-step logins stop
 * with only a partial token until completeTwoFactor finishes the job. A restore constructor
 * rebuilds the session from a saved Account2 and reads the User from a serialized file, fetching
 * it only when that file is missing or unreadable. Child sessions are cached in two Hashtables and
 * a single business-session field, each guarded by its own lock object. URLs and profile fields
 * learned from the server are copied back into the account info through userInfoUpdated, which
 * commits once per call.
 */
package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.DebugConfig;
import com.evernote.util.PremiumFeatureGate.PremiumFeature;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SessionTracker;
import com.evernote.util.XorBase64Encoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;

import account3.Accounting;
import account3.BusinessUserInfo;
import account3.LinkedNotebook;
import account3.Notebook;
import account3.SharedNotebook;
import account3.User;

import api.auth.AuthStruct;
import api.auth.AuthTokenResult;
import api.auth.AuthenticationParameters;
import api.auth.UserUrls;

import api.rpc.TierSelectionDisplayEligibilityRequest;
import api.rpc.TierSelectionDisplayEligibilityResult;
import api.rpc.UserStoreClient;

import app.notes.NoteLinkUtils.ParsedNoteLink;

import app.notestore.NoteStoreClient;

import app.scan.ScannableIntentKt;

import logging2.TagLogger;

import model.codes.SharePrivilege;

import msg.rpc.RenameThreadClient;

import solvavan.SolvaVanVerifier;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

/**
 * Adds account-level state to BaseSession: the user id, message-store, web-socket and
 * communication-engine URLs, the two-step login state, and caches of child sessions for business,
 * linked notebooks and shared notes.
 */
public class EvernoteSession extends BaseSession {

    /**
     * The consumer key and secret pairs for each service. getConsumerKey and getConsumerSecret
     * pick between EVERNOTE and OBNEVIO.
     */
    private enum ServiceApp {
        EVERNOTE("EVERNOTE_CONSUMER_KEY", "EVERNOTE_CONSUMER_SECRET"),
        OBNEVIO("OBNEVIO_CONSUMER_KEY", "OBNEVIO_CONSUMER_SECRET"),
        DALTETRO("DALTETRO_CONSUMER_KEY", "DALTETRO_CONSUMER_SECRET");

        private final String consumerKey;
        private final String consumerSecret;

        /**
         * Constructor for each enum item
         * @param consumerKey Consumer key of service
         * @param consumerSecret Consumer secret of service
         */
        ServiceApp(String consumerKey, String consumerSecret) {
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
        }
    }

    protected static final TagLogger LOGGER = TagLogger.forTag(EvernoteSession.class.getSimpleName());

    /**
     * File name joined under CACHE_DIRECTORY to form the path that cacheUserObject writes and
     * getCachedUser reads.
     */
    public static final String CACHE_FILE = "user.dat";

    /**
     * Sub-directory appended to the per-user resource directory by getUserCachePath.
     */
    public static final String CACHE_DIRECTORY = ".usercache";

    // maps the linked notebook guid to its session
    private Hashtable<String, LinkedNoteStoreClient> mLinkedNbSessions = new Hashtable<String, LinkedNoteStoreClient>();
    /**
     * Keyed by whatever string callers pass to getOrCreateSingleSession (a note store URL or
     * service URL) and also by the full share URI in getSingleSessionForPublicNote, so both kinds
     * of key share this one map.
     */
    private Hashtable<String, BaseSession> mLinkedSingleSessions = new Hashtable<String, BaseSession>();
    /**
     * Guards compound get-then-put on mLinkedNbSessions; the Hashtable's own per-call locking does
     * not cover that sequence.
     */
    private final Object mLinkedNBSessionLock = new Object();
    /**
     * Guards lookups and inserts on mLinkedSingleSessions, held across the network calls that
     * build a new entry.
     */
    private final Object mLinkedSingleSessionLock = new Object();

    /**
     * Replaced or cleared by getBusinessSession whenever the user's business id changes or
     * disappears; only read or written under mBusinessSessionLock there.
     */
    private BusinessSession mBusinessSession = null;
    private final Object mBusinessSessionLock = new Object();
    /**
     * True from a login that returned secondFactorRequired until completeTwoFactor succeeds.
     */
    private boolean mIsTwoFactorInProgress = false;
    /**
     * Set when building or refreshing the business session failed with an error
     * SyncService.isSsoRequired accepts; cleared on any later success or when the user has no
     * business.
     */
    private boolean mbNeedsBusinessSSO = false;
    private String mTwoFactorHint = null;
    /**
     * Stays 0 until a successful login, completeTwoFactor or the restore constructor sets it;
     * cache paths and directory lookups use this value.
     */
    protected int mUserId = 0;
    protected String mMessageStoreUrl = null;
    protected String mUserWebSocketUrl;
    protected String mCommunicationEngineUrl;
    /**
     * Looked up from the account manager by mUserId, so it is null until login succeeds and may
     * stay null if the manager has no such account yet; refreshAccount repeats the lookup.
     */
    private Account2 mAccount;

    /**
     * Same as the five-argument constructor with expungeUserAuth false, so a full login or
     * two-step start follows.
     */
    public EvernoteSession(LoginParams loginParams, String host, String consumerKey, String consumerSecret)
            throws AccountLimitsException, UserInfo, TException, AuthInfo,
            ClientVersionChecker.UnsupportedClientVersionException {
        this(loginParams, host, consumerKey, consumerSecret, false);
    }

    /**
     * Authenticates against the user store and fills this session; with expungeUserAuth true it
     * only broadcasts the user id and keeps no token or user.
     */
    public EvernoteSession(LoginParams loginParams, String host, String consumerKey, String consumerSecret, boolean expungeUserAuth)
            throws AccountLimitsException, UserInfo, TException, AuthInfo,
            ClientVersionChecker.UnsupportedClientVersionException {
        super(host);

        // The device id is sent only on the username path; the token paths build their result from
        // the token alone.
        String deviceIdentifier = AppHelper.getAndroidId();
        AuthTokenResult authResult = null;

        LOGGER.debug("EvernoteSession::creation with userid and password");
        // Checked order: username with password or a bobAuthToken first, then wechatAuthToken,
        // yxAuthToken and cmicAuthToken; the first match wins and later fields are ignored.
        if ((loginParams.username != null && loginParams.password != null) || loginParams.bobAuthToken != null) {
            AuthenticationParameters ap = new AuthenticationParameters();

            // When both a bob token and a password are present, the token path wins and the
            // password is not sent; a bob token without a username sets neither credential field.
            if (loginParams.username != null && loginParams.bobAuthToken != null) {
                ap.setUsernameOrEmail(XorBase64Encoder.encodeString(loginParams.username));
                ap.setSsoLoginToken(loginParams.bobAuthToken);
            } else if (loginParams.username != null && loginParams.password != null) {
                ap.setUsernameOrEmail(XorBase64Encoder.encodeString(loginParams.username));
                ap.setPassword(XorBase64Encoder.encodeString(loginParams.password));
            }

            // Both consumer values are supplied by the caller, normally from getConsumerKey and
            // getConsumerSecret.
            ap.setConsumerKey(consumerKey);
            ap.setConsumerSecret(consumerSecret);
            ap.setDeviceIdentifier(deviceIdentifier);
            ap.setDeviceDescription(AppHelper.getDeviceName());
            // Declaring two-step support lets the server answer with secondFactorRequired instead
            // of failing, which the branch below handles.
            ap.setSupportsTwoFactor(true);
            ap.setSupportsBusinessOnlyAccounts(true);

            authResult = mUserStoreClient.authenticateLongSessionV2(ap);
        } else if (loginParams.wechatAuthToken != null) {
            authResult = mUserStoreClient.buildAuthenticationResultByAuthToken(loginParams.wechatAuthToken);
        } else if (loginParams.yxAuthToken != null) {
            authResult = mUserStoreClient.buildAuthenticationResultByAuthToken(loginParams.yxAuthToken);
        } else if (loginParams.cmicAuthToken != null) {
            // The verifier turns the cmic token into a regular auth token plus a two-step flag and
            // hint, which are copied onto the result so the same branches below apply.
            SolvaVanVerifier solvaVanVerifier = new SolvaVanVerifier();
            solvaVanVerifier.handleVerifyToken(loginParams.cmicAuthToken);

            authResult = mUserStoreClient.buildAuthenticationResultByAuthToken(solvaVanVerifier.getAuthToken());
            authResult.setSecondFactorRequired(solvaVanVerifier.getTwoFactorEnabled());
            authResult.setSecondFactorDeliveryHint(solvaVanVerifier.getTwoFactorHint());
        }

        if (expungeUserAuth) {
            // Falls back to -1 when no result or no user is available, so the broadcast always
            // carries an int extra.
            int userId = authResult != null && authResult.getUser() != null ? authResult.getUser().getId() : -1;
            Intent intent = new Intent("com.obnevio.scannable.action.EXPUNGE_USER_AUTH");
            intent.putExtra("expunge_user_auth_user_id_extra", userId);
            Context context = Evernote.getAppContext();
            ScannableIntentKt.sendScannableBroadcast(context, intent);
        } else if (authResult.isSecondFactorRequired()) {
            // Remaining lifetime is the server's expiration minus its current time, so device
            // clock skew does not matter; expiration 900000 and currentTime 600000 gives expiry
            // 300000 ms from now.
            expireAuthAfter(authResult.getExpiration() - authResult.getCurrentTime());
            mIsTwoFactorInProgress = true;
            mTwoFactorHint = authResult.getSecondFactorDeliveryHint();
            mAuthToken = authResult.getAuthenticationToken();
        } else {
            // Full login path; ordering matters because userInfoUpdated reads mUserId and the URL
            // fields set just above it, and cacheUserObject writes under mUserId's directory.
            setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
            mUser = authResult.getUser();

            // storeUrls must run before userInfoUpdated so the new URLs are what get copied into
            // the account info.
            storeUrls(authResult.getUrls());

            mAuthToken = authResult.getAuthenticationToken();
            mUserId = mUser.getId();

            // mAccount must be set before updateUserStoreUrl, which checks the logged-in account's
            // stored user store URL.
            mAccount = ServiceLocator.accountManager().getAccountById(mUserId);

            updateUserStoreUrl(authResult);
            userInfoUpdated();

            if (mUser != null) {
                // User info has changed and object needs to be cached
                LOGGER.debug("first login storing object in cache");
                cacheUserObject();
            }

            // Create a business session just to warm up.
            try {
                // Exceptions are dropped so a failure to reach the business service never aborts
                // the login itself.
                getBusinessSession(Evernote.getAppContext());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Restores a session from saved account data without sending credentials; the passed URLs
     * override nothing the account info supplies except note store, web prefix, web socket and
     * message store.
     */
    public EvernoteSession(String host, Account2 acc, String noteStoreUrl, String webPrefixUrl, String userWebSocketUrl, String messageStoreUrl)
            throws TException, ClientVersionChecker.UnsupportedClientVersionException, AccountLimitsException,
            UserInfo, AuthInfo {
        super(host, acc.getAccountInfo().getUserStoreUrl());
        LOGGER.debug("EvernoteSession::accInfo::from authToken");
        this.mAccount = acc;
        mAuthToken = acc.getAccountInfo().getAuthToken();
        mNoteStoreUrl = noteStoreUrl;
        mUserStoreUrl = acc.getAccountInfo().getUserStoreUrl();
        mUtilityUrl = acc.getAccountInfo().getUtilityApiUrl();
        mWebPrefixUrl = webPrefixUrl;
        mUserWebSocketUrl = userWebSocketUrl;
        mMessageStoreUrl = messageStoreUrl;
        mCommunicationEngineUrl = acc.getAccountInfo().getCommEngineUrl();

        mUserId = acc.getId();
        mWorkspaceDashboardUrl = acc.getAccountInfo().getWorkspaceDashboardUrl();

        // Refreshes URLs from the server when any required stored URL is missing, or when the
        // workspace dashboard URL is missing for an account allowed the WORKSPACES feature.
        if (mUserStoreUrl == null || mUtilityUrl == null || mCommunicationEngineUrl == null
                || (mWorkspaceDashboardUrl == null && ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeature.WORKSPACES, acc))) {
            refreshUrls();
        }

        // Reads the serialized User from disk first; getCachedUser returns null for a missing or
        // corrupt file, which sends control to getUser.
        mUser = getCachedUser(mUserId);
        if (mUser == null) {
            // No cached copy, so fetch it.
            mUser = getUser();
        }
    }

    /**
     * Always false, so base-class reauthentication checks never trigger for this session; the
     * underlying expiry check is still reachable through isTwoFactorAuthTokenExpired.
     */
    @Override
    protected boolean needReauthentication() {
        return false;
    }

    /**
     * Holds mUserStoreLock for the whole exchange so getAuthenticationToken never returns a token
     * from before the refresh while it is in progress; Java monitors are reentrant, so the nested
     * getAuthenticationToken call does not block.
     */
    @Override
    public void refreshAuthentication() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        synchronized (mUserStoreLock) {
            AuthTokenResult authResult = mUserStoreClient.refreshAuthentication(getAuthenticationToken());
            mAuthToken = authResult.getAuthenticationToken();
            setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
            refreshUser();
        }
    }

    /**
     * After the base refresh, a non-null user is written to the disk cache and handed to
     * SyncService.saveUserInfo, so the cache and saved user info follow every refresh.
     */
    @Override
    public User refreshUser() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        super.refreshUser();
        if (mUser != null) {
            LOGGER.debug("storing object in cache");
            cacheUserObject();
            LOGGER.debug("saving user and premium info");
            SyncService.saveUserInfo(this, Evernote.getAppContext(), mUser);
        }
        return mUser;
    }

    @Override
    public String getAuthenticationToken() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        // Same lock as refreshAuthentication, giving callers either the old or the new token but
        // never a read during the swap.
        synchronized (mUserStoreLock) {
            return mAuthToken;
        }
    }

    /**
     * Switches the user store client to the URL from the login result only if no account exists
     * yet or its stored user store URL is empty; otherwise the stored URL is kept.
     */
    private void updateUserStoreUrl(AuthTokenResult authResult) throws TTransportException {
        if (authResult != null && authResult.getUrls() != null && authResult.getUrls().getUserStoreUrl() != null) {
            String userStoreUrl = authResult.getUrls().getUserStoreUrl();
            // Only switch the user store client when the account does not have a user store url yet
            Account2 account = getLoggedInAccount();
            if (account == null || TextUtils.isEmpty(account.getAccountInfo().getUserStoreUrl())) {
                setUserStoreClient(userStoreUrl);
            }
        }
    }

    /**
     * Finishes a two-step login using the partial token kept by the constructor; call only after
     * isTwoFactorInProgress is true, since mAuthToken must hold that partial token.
     */
    public void completeTwoFactor(String code) throws TException, AccountLimitsException, UserInfo, AuthInfo {
        LOGGER.debug("EvernoteSession::completingTwoFactorAuth");

        String deviceIdentifier = AppHelper.getAndroidId();
        // The same device id and name as the first step are sent with the code.
        AuthTokenResult authResult = mUserStoreClient.completeTwoFactorAuthentication(mAuthToken,
                code, deviceIdentifier, AppHelper.getDeviceName());
        // Cleared before the rest of the result is read, so the flag is already false if a later
        // step throws.
        mIsTwoFactorInProgress = false;

        setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());

        // URLs come from the result's note store and web prefix fields rather than storeUrls, and
        // this path does not write the user to the disk cache.
        mUser = authResult.getUser();
        mNoteStoreUrl = authResult.getNoteStoreUrl();
        mWebPrefixUrl = authResult.getWebApiUrlPrefix();

        mAuthToken = authResult.getAuthenticationToken();
        mUserId = mUser.getId();

        // Runs after mUserId is set because userInfoUpdated looks the account up by that id.
        userInfoUpdated();

        // Create a business session just to warm up.
        try {
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets an absolute expiry time from a relative lifetime, for the two-step path where
     * setAuthExpired is not used.
     */
    private void expireAuthAfter(long expireMillis) {
        mAuthExpiry = System.currentTimeMillis() + expireMillis;
    }

    /**
     * Returns a link which can be used to set up a WebView to show a page based
     * on the business library.
     */
    public String getBusinessLibraryUrl(String layout) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        // Both the token and the redirect path are URI-encoded so the redirect's own query string
        // survives as one parameter; layout "tablet" yields a redirect ending in
        // layout=android_tablet.
        return getServiceUrl() + "/setAuthToken" + "?auth=" + Uri.encode(getAuthenticationToken()) + "&redirect="
                + Uri.encode("/business/BusinessHome.action?embed=true&layout=android_" + layout);
    }

    /**
     * Uses the application context; see the overload for the caching and SSO rules.
     */
    @Nullable
    public BusinessSession getBusinessSession()
            throws TException, AccountLimitsException, UserInfo, AuthInfo,
            ClientVersionChecker.UnsupportedClientVersionException {
        return getBusinessSession(Evernote.getAppContext());
    }

    /**
     * Returns the cached business session, building or refreshing it as needed, or null when the
     * current user has no business id.
     */
    @Nullable
    public BusinessSession getBusinessSession(Context context)
            throws TException, AccountLimitsException, UserInfo, AuthInfo,
            ClientVersionChecker.UnsupportedClientVersionException {

        // getUser is called outside the lock, so the business id checked below is whatever user
        // object this call read.
        User currentUser = getUser();
        BusinessUserInfo bui = currentUser.getBusinessUserInfo();
        synchronized (mBusinessSessionLock) {
            // A user without a business clears both the cached session and the SSO flag.
            if (bui == null || !bui.isSetBusinessId()) {
                mBusinessSession = null;
                mbNeedsBusinessSSO = false;
                return null;
            }
            int businessId = bui.getBusinessId();
            // A cached session for a different business id is dropped and rebuilt below; one for
            // the same id is reused.
            if (mBusinessSession != null && mBusinessSession.getBusinessId() != businessId) {
                // The business has changed, so clear the session.
                mBusinessSession = null;
            }
            try {
                if (mBusinessSession == null) {
                    mBusinessSession = new BusinessSession(context, businessId, this);
                } else {
                    // check & refresh token
                    if (mBusinessSession.needReauthentication()) {
                        mBusinessSession.refreshAuthentication();
                    }
                }
                // Reached only when construction or refresh succeeded, so the SSO flag reflects
                // the most recent attempt.
                mbNeedsBusinessSSO = false;
            } catch (AccountLimitsException e) {
                // Distinguishes an SSO requirement from other limits errors only for logging and
                // the needsBusinessSSO flag; both are rethrown unchanged.
                if (SyncService.isSsoRequired(getLoggedInAccount(), e)) {
                    mbNeedsBusinessSSO = true;
                    LOGGER.error("EvernoteSession::getBusinessSession() failed, no SSO");
                } else {
                    LOGGER.error("getBusinessSession", e);
                }

                throw e;
            }
        }

        return mBusinessSession;
    }

    /**
     * Returns the field set at login, restore or refreshAccount; null when the account manager had
     * no account for the id.
     */
    @Nullable
    @Override
    protected Account2 getLoggedInAccount() {
        return mAccount;
    }

    /**
     * Re-reads the account for mUserId, for use after the account manager has stored a new
     * account.
     */
    public void refreshAccount() {
        mAccount = ServiceLocator.accountManager().getAccountById(mUserId);
    }

    /**
     * Deserializes the User saved by cacheUserObject; returns null when the file is absent, and
     * also when reading fails, after deleting the unreadable file.
     */
    @Nullable
    public static User getCachedUser(int userId) {
        File file = null;
        FileInputStream fileInput = null;
        User user = null;
        try {
            file = getUserObjectFile(userId);
            // A null file means getUserObjectFile could not resolve the cache directory, which is
            // treated the same as no cache.
            if (file != null && file.exists()) {
                LOGGER.debug("getCachedUser:loading from cached file...");
                long start = System.nanoTime();
                fileInput = new FileInputStream(file);
                ObjectInputStream objInput = new ObjectInputStream(fileInput);
                // Catching Throwable below also covers a ClassCastException when the stored object
                // is not a User, and errors from a truncated stream.
                user = (User) objInput.readObject();
                long stop = System.nanoTime();
                LOGGER.debug("getCachedUser:time to de-serialize user obj  = "
                        + (stop - start) / 1000000);
            } else {
                LOGGER.debug("getCachedUser:user obj file does not exist");
            }
        } catch (Throwable e) {
            // The stream is closed before deleting so the file is not held open, and set to null
            // so the finally block does not close it twice.
            LOGGER.error("getCachedUser:could not read user object from cache", e);

            try {
                if (fileInput != null) {
                    fileInput.close();
                    fileInput = null;
                }

                // assume file is bad and delete it
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Throwable t) {
            }
            // Returning here still runs the finally block, where the null stream is skipped.
            return null;
        } finally {
            // Closing the file stream releases the file; the ObjectInputStream wrapper is not
            // closed separately.
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (Throwable t) {
                }
            }
        }
        return user;
    }

    /**
     * store the [User] object to a file in the user's cache directory
     */
    private void cacheUserObject() {
        LOGGER.debug("storeUserObjectInCache:caching user object to disk");
        FileOutputStream fileOutput = null;
        String cachePath = null;

        try {
            // Creates the per-user cache directory if needed, then points cachePath at the file
            // inside it.
            cachePath = getUserCachePath(mUserId);
            File directory = new File(cachePath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            cachePath = cachePath + File.separator + CACHE_FILE;
            LOGGER.debug("storeUserObjectInCache:user cache file path = " + cachePath);

            long start = System.nanoTime();
            fileOutput = new FileOutputStream(cachePath);
            // A 16 KB buffer collects the serialized bytes before they reach the file stream.
            BufferedOutputStream buf = new BufferedOutputStream(fileOutput, 16384);
            ObjectOutputStream objOutput = new ObjectOutputStream(buf);
            objOutput.writeObject(mUser);
            // Flush order is object stream, buffer, then file descriptor sync, so all bytes are on
            // disk before close; skipping the sync could leave a file that getCachedUser later
            // rejects.
            objOutput.flush();
            buf.flush();
            fileOutput.getFD().sync();
            fileOutput.close();
            long stop = System.nanoTime();
            LOGGER.debug("storeUserObjectInCache:time to serialize user obj = "
                    + (stop - start) / 1000000);
        } catch (Throwable e) {
            LOGGER.error("storeUserObjectInCache:", e);

            // On any failure the file is deleted so a partial write is never read back as a User.
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }

                if (cachePath != null) {
                    File f = new File(cachePath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } catch (Throwable e2) {
                LOGGER.error("writeToCache", e2);
            }
        }
    }

    /**
     * Public method for accessing the User#DAT file
     *
     * @param userId id of the user we want the cache of
     * @return the File object for that user, or null if one is not available
     */
    public static File getUserObjectFile(int userId) {
        try {
            return new File(getUserCachePath(userId) + File.separator + CACHE_FILE);
        } catch (Throwable e) {
            // Any failure, including FileNotFoundException from getUserCachePath, yields null,
            // which getCachedUser treats as no cached user.
            LOGGER.error("getUserObjectFile", e);
            return null;
        }
    }

    /**
     * Builds resource directory plus separator plus CACHE_DIRECTORY; the true argument is passed
     * through to the file service unchanged.
     */
    private static String getUserCachePath(int userId) throws FileNotFoundException {
        return ServiceLocator.file().getResourceDirectory(userId, true)
                + File.separator + CACHE_DIRECTORY;
    }

    public String getTwoFactorHint() {
        return mTwoFactorHint;
    }

    /**
     * Uses the base-class expiry check that needReauthentication overrides to false, so callers
     * can still tell whether the partial two-step token has lapsed.
     */
    public boolean isTwoFactorAuthTokenExpired() {
        return super.needReauthentication();
    }

    public boolean isTwoFactorInProgress() {
        return mIsTwoFactorInProgress;
    }

    public boolean needsBusinessSSO() {
        return mbNeedsBusinessSSO;
    }

    /**
     * Calls the base version first, then copies only the URLs the result marks as set; unset ones
     * keep their earlier values, and null urls changes nothing here.
     */
    @Override
    protected void storeUrls(UserUrls urls) {
        super.storeUrls(urls);
        if (urls == null) {
            LOGGER.warn("storeUrls - urls is null; returning now");
            return;
        }

        if (urls.isSetMessageStoreUrl()) {
            mMessageStoreUrl = urls.getMessageStoreUrl();
        }

        if (urls.isSetUserWebSocketUrl()) {
            mUserWebSocketUrl = urls.getUserWebSocketUrl();
        }

        if (urls.isSetCommunicationEngineUrl()) {
            mCommunicationEngineUrl = urls.getCommunicationEngineUrl();
        }
    }

    /**
     * Returns the session for the linked notebook that contains the note with
     * the given guid.
     */
    public LinkedNoteStoreClient getLinkedNotebookSessionWithNote(Context context, String guid)
            throws ClientVersionChecker.UnsupportedClientVersionException, AccountLimitsException, TException,
            UserInfo, AuthInfo {

        // Returns null without an account, since both lookups below go through it.
        Account2 account = getLoggedInAccount();
        if (account == null) {
            LOGGER.warn("getLinkedNotebookSessionWithNote - mAccount is null");
            return null;
        }

        // Two lookups: the note guid gives a notebook guid through the search helper, and that
        // guid gives the LinkedNotebook through the tag provider.
        String linkedNbGuid = account.getSearchHelper().findNotebookGuidForNote(guid);
        LinkedNotebook linkedNotebook = account.getTagProvider().findNote(linkedNbGuid);

        return getLinkedNotebookSession(context, linkedNotebook);
    }

    /**
     * Returns a child session associated with the given linked notebook. This
     * allows access to the NoteStore and authentication results for this
     * notebook.
     */
    public LinkedNoteStoreClient getLinkedNotebookSession(Context context, LinkedNotebook linkedNotebook)
            throws AccountLimitsException, TException, UserInfo, AuthInfo,
            ClientVersionChecker.UnsupportedClientVersionException {

        // Created under mLinkedNBSessionLock, then refreshed outside it under the session's own
        // monitor, so one slow refresh does not block lookups for other notebooks.
        LinkedNoteStoreClient linkedNoteStoreSession;

        synchronized (mLinkedNBSessionLock) {
            // For business linked notebooks, use the business session.
            Accounting accounting = getUser().getAccounting();
            // A linked notebook owned by the user's own business is served by the business session
            // instead of a per-notebook session.
            if (accounting.isSetBusinessId() && accounting.getBusinessId() == linkedNotebook.getBusinessId()) {
              return getBusinessSession(context);
            }

            linkedNoteStoreSession = mLinkedNbSessions.get(linkedNotebook.getGuid());

            // A freshly built session is returned at once without the reauthentication check
            // below.
            if (linkedNoteStoreSession == null) {
                linkedNoteStoreSession = new LinkedNoteStoreClient(context, linkedNotebook, this);
                mLinkedNbSessions.put(linkedNotebook.getGuid(), linkedNoteStoreSession);
                return linkedNoteStoreSession;
            }
        }

        // Locking on the session object makes concurrent callers for the same notebook wait for
        // one refresh instead of each starting their own.
        synchronized (linkedNoteStoreSession) {
            // check & refresh token
            if (linkedNoteStoreSession.needReauthentication()) {
                LOGGER.info("EvernoteSession()::linkedSession Needs Reauthentication" + linkedNotebook.getShareName());

                linkedNoteStoreSession.refreshAuthentication();
            }

            return linkedNoteStoreSession;
        }
    }

    /**
     * Returns the single session for the co-space that the given note is shared in.
     */
    public BaseSession getVelviTraShareNoteSession(String velviTraShareNoteGuid) throws Exception {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        // The helper returns a note store URL for the note; an empty value means the note is not
        // in a shared space, giving null.
        String linkedNbGuid = account.getNoteFilterHelper().getSpaceNoteStoreUrl(velviTraShareNoteGuid);
        if (!TextUtils.isEmpty(linkedNbGuid)) {
            // Passing true skips the note probe in getOrCreateSingleSession, so the cached or new
            // session is returned as is.
            return getOrCreateSingleSession(linkedNbGuid, velviTraShareNoteGuid, true);
        }
        return null;
    }

    public BaseSession getVelviTraShareNoteSessionBySpaceId(String spaceId) throws Exception {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        // Same as getVelviTraShareNoteSession but keyed by space id, with no note guid, so no
        // probe is possible.
        String linkedNbGuid = account.getNoteFilterHelper().getNoteStoreUrlForGuid(spaceId);
        if (!TextUtils.isEmpty(linkedNbGuid)) {
            return getOrCreateSingleSession(linkedNbGuid, null, true);
        }

        return null;
    }

    /**
     * Returns a session for the given note, or, if the note cannot be read
     * through that session, the business session.
     */
    public BaseSession getSingleSession(String linkedNbGuid, String noteGuid) throws Exception {
        // Passing false lets getOrCreateSingleSession probe the note and fall back to the business
        // session.
        return getOrCreateSingleSession(linkedNbGuid, noteGuid, false);
    }

    /**
     * Retrieve publicly shared note
     * @param shareUrl Url from the note share
     * @return <code>SessionNoteClient</code> for retrieving the note from the server
     */
    public BaseSession getSingleSessionForPublicNote(@Nullable PublicNoteUrl shareUrl) throws Exception {
        // A null share URL returns null before any lookup.
        if (shareUrl == null) {
            return null;
        }

        // Attempt to find the session within the cache first
        String keyLocationId = shareUrl.getUri().toString();
        // First check under the lock; the lock is released before getOrCreateSingleSession, which
        // takes the same lock itself.
        synchronized (mLinkedSingleSessionLock) {
            BaseSession session = mLinkedSingleSessions.containsKey(keyLocationId) ? mLinkedSingleSessions.get(keyLocationId) : null;
            if (session != null) {
                return session;
            }
        }

        // The parent session is keyed by the share's note store URL and created without a probe.
        String notestoreUrl = shareUrl.getNotestoreUri().toString();
        BaseSession parentSession = getOrCreateSingleSession(notestoreUrl, shareUrl.getNoteGuid(), true);
        if (parentSession == null) {
            return null;
        }

        Context context = Evernote.getAppContext();
        // Create a new session for the share
        synchronized (mLinkedSingleSessionLock) {
            // Second check under the lock, since another thread may have added the entry while it
            // was released.
            BaseSession linkedNoteSession = mLinkedSingleSessions.get(keyLocationId);
            if (linkedNoteSession == null) {
                ThriftClientHolder<NoteStoreClient> noteStoreCache = null;
                try {
                    noteStoreCache = parentSession.getSyncConnection();
                    // Exchanges the share's note guid and auth key for a note-specific token,
                    // which the new SessionNoteClient uses instead of the account token.
                    AuthTokenResult authTokenResult = noteStoreCache.getClient().authenticateToSharedNote(shareUrl.getNoteGuid(),
                            shareUrl.getAuthKey(), getAuthenticationToken());
                    linkedNoteSession = new SessionNoteClient(context, notestoreUrl, this, authTokenResult.getAuthenticationToken());
                    mLinkedSingleSessions.put(keyLocationId, linkedNoteSession);
                } finally {
                    // The parent's sync connection is released whether or not authentication
                    // succeeded; a failure leaves no map entry.
                    if (noteStoreCache != null) {
                        noteStoreCache.release();
                    }
                }
            }
            return linkedNoteSession;
        }
    }

    /**
     * Returns the cached or new SessionNoteClient for a store key, or null for an empty key or no
     * account; may instead return the business session after a probe.
     */
    private BaseSession getOrCreateSingleSession(String linkedNbGuid, String noteGuid, boolean isVelviTraShare) throws Exception {
        if (TextUtils.isEmpty(linkedNbGuid)) {
            return null;
        }

        BaseSession singleSession;

        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        synchronized (mLinkedSingleSessionLock) {
            // A new SessionNoteClient is cached before the probe, so it stays cached even if the
            // probe throws.
            singleSession = mLinkedSingleSessions.get(linkedNbGuid);
            if (singleSession == null) {
                singleSession = new SessionNoteClient(Evernote.getAppContext(), linkedNbGuid, this);
                mLinkedSingleSessions.put(linkedNbGuid, singleSession);
            }

            // detecting whether the note is in Business or not
            if (!isVelviTraShare && noteGuid != null && account.getAccountInfo().isNoteSyncEnabled()) {
                // The probe fetches the note with every content flag false; it runs only for
                // non-share calls with a note guid and note sync enabled.
                NoteStoreCache thriftClientHolder = null;
                try {
                    thriftClientHolder = singleSession.getSyncConnection();
                    singleSession.getNote(thriftClientHolder, noteGuid, false, false, false, false);
                } catch (AccountLimitsException e) {
                    // An AccountLimitsException from the single-note session means the note is
                    // read through the business session instead; the original exception is
                    // rethrown when no business session exists.
                    singleSession = getBusinessSession(Evernote.getAppContext());
                    if (singleSession == null) {
                        throw e;
                    }

                    NoteStoreCache businessClientHolder = null;
                    try {
                        businessClientHolder = singleSession.getSyncConnection();
                        // The business probe is not caught, so its failure reaches the caller; the
                        // business connection is released in its own finally.
                        singleSession.getNote(businessClientHolder, noteGuid, false, false, false, false);
                    } finally {
                        if (businessClientHolder != null) {
                            businessClientHolder.release();
                        }
                    }
                } finally {
                    // Releases the first connection in all cases, including after the business
                    // fallback.
                    if (null != thriftClientHolder) {
                        thriftClientHolder.release();
                    }
                }
            }
        }

        return singleSession;
    }

    public BaseSession getSingleSessionWithNote(String noteGuid) throws Exception {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        // The helper maps the note guid to a store key; an empty value means no single-note
        // session applies.
        String linkedNbGuid = account.getNoteFilterHelper().getAttachmentStoreUrl(noteGuid);
        if (!TextUtils.isEmpty(linkedNbGuid)) {
            return getOrCreateSingleSession(linkedNbGuid, noteGuid, false);
        }
        return null;
    }

    public BaseSession getSingleSessionWithNoteIfSingleNoteShare(String guid) throws Exception {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        // A parsed link supplies both the service URL used as the cache key and the note guid to
        // probe.
        ParsedNoteLink link = account.getNoteFilterHelper().getAttachmentInfo(guid);
        if (link != null) {
            return getOrCreateSingleSession(link.serviceUrl, link.guid, false);
        } else {
            return null;
        }
    }

    /**
     * Looks up or builds a linked-notebook session from the local database by linked notebook
     * guid.
     */
    public LinkedNoteStoreClient getLinkedNotebookSession(String linkedNbGuid)
            throws Exception {
        if (TextUtils.isEmpty(linkedNbGuid)) {
            // An empty guid throws only when premium is active; otherwise it quietly returns null.
            if (ServiceLocator.features().isPremiumActive()) {
                throw new IllegalArgumentException("Cannot use null to create LinkedNotebookSession. " +
                        "Did you intend to call getSingleSessionWithNoteIfSingleNoteShare() instead? ");
            }

            return null;
        }

        LinkedNoteStoreClient linkedSession;
        synchronized (mLinkedNBSessionLock) {
            // Attempt to find an existing session.
            linkedSession = mLinkedNbSessions.get(linkedNbGuid);
        }

        // A cached session is returned without the reauthentication check the Context overload
        // performs.
        if (linkedSession != null) {
            return linkedSession;
        }

        // Create a new linked session.
        Cursor cursor = null;
        try {
            Context context = Evernote.getAppContext();
            Account2 acc = getLoggedInAccount();
            if (acc == null) {
                LOGGER.warn("getLinkedNotebookSession - mAccount is null");
                return null;
            }

            // Selects the row with the given guid whose sync_mode is not the REVOKED privilege
            // value, so revoked shares produce null.
            cursor = acc.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                    SyncService.LINKED_NOTEBOOK_COLUMNS,
                    "sync_mode!=? AND guid =?",
                    new String[] {String.valueOf(SharePrivilege.REVOKED.getValue()), linkedNbGuid},
                    null);

            // Only the first matching row is used; the Context overload then handles business
            // routing, caching and token refresh.
            if (cursor != null && cursor.moveToFirst()) {
                LinkedNotebook linkedNotebook = SyncService.linkedNotebookFromCursor(cursor);
                return getLinkedNotebookSession(context, linkedNotebook);
            } else {
                return null;
            }
        } finally {
            // Close errors are logged and dropped so they cannot replace the method's result or
            // exception.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                    LOGGER.error(t);
                }
            }
        }
    }

    /**
     * Checks whether a linked notebook with the same shared notebook global id
     * is already linked to the account.
     */
    public boolean isNotebookLinked(LinkedNotebook linkedNotebook)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        // Asks the server for all linked notebooks on each call instead of using local data.
        NoteStoreCache cache = null;
        try {
            cache = getSyncConnection();
            NoteStoreClient client = cache.getClient();
            LOGGER.debug("isNotebookLinked: " + linkedNotebook);

            if (client != null && linkedNotebook != null) {
                // A match requires equal shared notebook global ids; a null id on either side
                // never matches, so such notebooks report false.
                String sharedNotebookGlobalId = linkedNotebook.getSharedNotebookGlobalId();
                for (LinkedNotebook linked : client.listLinkedNotebooks(getAuthenticationToken())) {
                    if (linked != null) {
                        String linkedGlobalId = linked.getSharedNotebookGlobalId();
                        if (linkedGlobalId != null && linkedGlobalId.equals(sharedNotebookGlobalId)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } finally {
            if (cache != null) {
                cache.release();
            }
        }
    }

    /**
     * Links the given shared notebook to the account.
     *
     * @return the created linked notebook, or null without a note store client
     */
    public LinkedNotebook linkSharedNotebook(LinkedNotebook linkedNotebook)
            throws AccountLimitsException, UserInfo, AuthInfo, TException {
        LOGGER.debug("linkSharedNotebook()::" + linkedNotebook.getShareName());

        // A notebook with a positive update sequence number is refused with AccountLimitsException
        // before any connection is opened.
        if (linkedNotebook.getUpdateSequenceNum() > 0) {
            LOGGER.warn("linkSharedNotebook():: USN is higher than 0, can't create linked notebook");
            throw new AccountLimitsException();
        }

        NoteStoreCache cache = null;
        try {
            cache = getSyncConnection();
            NoteStoreClient client = cache.getClient();

            LOGGER.debug("Linking shared notebook: " + linkedNotebook);

            LinkedNotebook result = null;
            // Without a note store client no call is made and null is returned.
            if (client != null) {
                result = client.createLinkedNotebook(getAuthenticationToken(), linkedNotebook);
            }

            return result;
        } finally {
            if (cache != null) {
                cache.release();
            }
        }
    }

    /**
     * Unlinks the linked notebook with the given guid.
     *
     * @param linkedNbGuid guid of the corresponding LinkedNotebook
     * @return the update sequence number from the server, or -1 without a note store client
     */
    public int unlinkLinkedNotebook(String linkedNbGuid)
            throws AuthInfo, AccountLimitsException, UserInfo, TException {
        LOGGER.debug("unlinkLinkedNotebook()::" + linkedNbGuid);

        NoteStoreCache cache = null;
        try {
            cache = getSyncConnection();
            NoteStoreClient client = cache.getClient();

            // The server's update sequence number is returned; -1 means no note store client was
            // available.
            if (client != null) {
                LOGGER.debug("Unlinking shared notebook: " + linkedNbGuid);

                int USN = client.expungeLinkedNotebook(getAuthenticationToken(),
                        linkedNbGuid);

                return USN;
            }
        } finally {
            if (cache != null) {
                cache.release();
            }
        }

        return -1;
    }

    /**
     * Computes a NotebookShareInfo object for the given sharedNotebookKey.
     *
     * @param shardId
     *        The shard of data hosting the shared notebook
     * @param sharedNotebookKey
     *        The key for the shared notebook
     */
    public NotebookShareInfo getLinkedNotebookInfo(String shardId,
                                                   String sharedNotebookKey) throws AccountLimitsException, AuthInfo,
            UserInfo, TException {
        File directory = null;
        try {
            // The directory stays null if it cannot be resolved; the error is logged and the
            // client is still built with a null directory.
            directory = new File(ServiceLocator.file().getRecoDirectory(mUserId));
        } catch (Exception e) {
            LOGGER.error("getLinkedNotebookInfo");
        }

        ThriftClientHolder<NoteStoreClient> noteStoreCache = null;
        try {
            // A one-off client for the given shard, so the shared notebook is read from the shard
            // that hosts it, not the user's own.
            noteStoreCache = new NoteStoreCache(HashUtil.createNoteStoreClient(mServiceUrl, shardId, shardId, null, directory));
            NoteStoreClient linkedSession = noteStoreCache.getClient();
            // The shared-notebook token from this call is used for the two reads below, not the
            // account token.
            AuthTokenResult authRes = linkedSession.authenticateToSharedNotebook(sharedNotebookKey, getAuthenticationToken());

            String authToken = authRes.getAuthenticationToken();
            AuthStruct authStruct = authRes.getPublicUserInfo();
            LinkedNotebook linkedNb = new LinkedNotebook();
            linkedNb.setShardId(shardId);
            linkedNb.setUsername(authStruct.getUsername());

            NotebookShareInfo nsInfo = new NotebookShareInfo(linkedNb);

            // The shared notebook must be read first because its notebook guid is needed for
            // getNotebook.
            SharedNotebook sharedNb = linkedSession.getSharedNotebookByAuth(authToken);
            nsInfo.sharedNotebook = sharedNb;
            nsInfo.ownerUserId = authStruct.getUserId();
            nsInfo.username = authStruct.getUsername();

            LOGGER.debug("getLinkedNotebookInfo()::sharedNotebook: " + sharedNb);

            // The LinkedNotebook is filled in step by step: shard and username from auth, guid and
            // global id from the share, share name from the notebook.
            linkedNb.setGuid(sharedNb.getNotebookGuid());
            linkedNb.setSharedNotebookGlobalId(sharedNb.getGlobalId());

            Notebook notebook = linkedSession.getNotebook(authRes.getAuthenticationToken(),
                    sharedNb.getNotebookGuid());

            nsInfo.notebook = notebook;

            linkedNb.setShareName(notebook.getName());

            LOGGER.debug("getLinkedNotebookInfo(): " + linkedNb);

            return nsInfo;
        } finally {
            if (noteStoreCache != null) {
                noteStoreCache.release();
            }
        }
    }

    /**
     * Retrieves info for the specified public notebook
     *
     * @param username
     *        The publicly visible username for the notebook to retrieve
     * @param uri
     *        The publicly visible uri for the notebook to retrieve
     */
    public Notebook getPublicNotebook(String username, String uri) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        LOGGER.debug("getPublicNotebook()::publicNBUserName=" + username + "::publicNBUri="+uri);

        File directory = null;
        try {
            directory = new File(ServiceLocator.file().getRecoDirectory(mUserId));
        } catch (Exception e) {
            LOGGER.error("getLinkedNotebookInfo");
        }

        ThriftClientHolder<NoteStoreClient> noteStoreCache = null;
        try {
            // The public user info supplies both the shard to connect to and the owner id for
            // getPublicNotebook.
            AuthStruct authStruct = mUserStoreClient.getPublicUserInfo(username);
            String shardId = authStruct.getShardId();

            noteStoreCache = new NoteStoreCache(HashUtil.createNoteStoreClient(mServiceUrl, shardId, shardId, null, directory));
            NoteStoreClient noteStoreClient = noteStoreCache.getClient();
            return noteStoreClient.getPublicNotebook(authStruct.getUserId(), uri);
        } finally {
            if (noteStoreCache != null) {
                noteStoreCache.release();
            }
        }
    }

    /**
     * Performs a lookup based on the EDAM user name for public user view of the
     * data.
     *
     * @param username
     *        username to lookup public user info on
     */
    public AuthStruct getPublicUserInfo(String username) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        // Unlike getPublicNotebook, this goes straight to the user store client with no note store
        // connection.
        return mUserStoreClient.getPublicUserInfo(username);
    }

    /**
     * Sets mShardId from the current user, then copies the session's URLs and profile into the
     * account found by mUserId.
     */
    @Override
    protected void userInfoUpdated() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        User currentUser = getUser();
        mShardId = currentUser.getShardId();
        LOGGER.debug("userInfoUpdated() noteStoreUrl=" + mNoteStoreUrl + " webPrefixUrl=" + mWebPrefixUrl);

        // Looks the account up again rather than using mAccount, so it works during login before
        // mAccount is set.
        Account2 account = ServiceLocator.accountManager().getAccountById(mUserId);
        AppAccountInfo appAccountInfo = account == null ? null : account.getAccountInfo();
        userInfoUpdated(currentUser, appAccountInfo);
    }

    /**
     * Writes URLs and profile fields into the given account info and commits once; returns early
     * if either argument is null or if appAccountInfo.getAccountType() differs from the user id.
     */
    public void userInfoUpdated(@Nullable User user, @Nullable AppAccountInfo appAccountInfo) {
        if (user == null || appAccountInfo == null) {
            LOGGER.warn("userInfoUpdated - either/both User or AccountInfo are null; aborting");
            return;
        }

        if (appAccountInfo.getAccountType() != user.getId()) {
            LOGGER.warn("userInfoUpdated - user id on User and AccountInfo object do not match; aborting");
            return;
        }

        // Computed before the setters below overwrite the stored value; stored 100 and user 200
        // means the broadcast is sent after commit.
        boolean sendProfilePhotoUpdated = appAccountInfo.getPhotoLastUpdated() != user.getPhotoLastUpdated();

        // Store URL's.
        appAccountInfo.setNoteStoreUrl(mNoteStoreUrl, false);
        // Each setter gets false and the single commit below persists them together.
        appAccountInfo.setWebPrefixUrl(mWebPrefixUrl, false);
        appAccountInfo.setUserStoreUrl(mUserStoreUrl, false);
        appAccountInfo.setUtilityApiUrl(mUtilityUrl, false);
        appAccountInfo.setWebSocketUrl(mUserWebSocketUrl, false);
        appAccountInfo.setMessageStoreUrl(mMessageStoreUrl, false);
        appAccountInfo.setCommEngineUrl(mCommunicationEngineUrl, false);
        appAccountInfo.setShardId(mShardId, false);

        // Store remaining user info.
        appAccountInfo.setName(user.getName(), false);
        appAccountInfo.setUsername(user.getUsername(), false);
        appAccountInfo.setPhotoUrl(user.getPhotoUrl(), false);
        appAccountInfo.setPhotoLastUpdated(user.getPhotoLastUpdated(), false);
        appAccountInfo.setEmail(user.getEmail(), false);
        appAccountInfo.setWorkspaceDashboardUrl(mWorkspaceDashboardUrl, false);

        // Unlike the setters above, this one takes no second argument.
        appAccountInfo.setLoginChannels(user.getLoginChannels());

        appAccountInfo.commit();

        // The broadcast follows the commit, so receivers read the already-stored photo data.
        if (sendProfilePhotoUpdated) {
            ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(),
                    new Intent("com.obnevio.scannable.action.USER_SYNC"));
        }
    }

    /**
     * Reads the activation response for the given purchase code and returns it as a string.
     */
    public String readPurchaseCodeAction(String purchaseCode, String email, String partnerId, boolean useSignIn, boolean testActivation) throws IOException, AccountLimitsException, UserInfo, TException, AuthInfo {

        // A null purchase code throws IllegalArgumentException before any request.
        if (purchaseCode == null) {
            throw new IllegalArgumentException("null purchase code");
        }

        // Codes longer than 32 characters are cut to their first 32, and that shortened code is
        // both signed and sent.
        if (purchaseCode.length() > 32) {
            purchaseCode = purchaseCode.substring(0, 32);
        }

        String secret = "PURCHASE_CODE_SECRET";
        String extraCode = "qwertyuiopa";

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // The hashed input is lowercase(code plus username), then the secret, then one extraCode
        // character picked by the user id's last digit (id 1234 takes index 4), then the partner
        // id if any and "preinstall" when useSignIn; the digest is sent as hex.
        String sig = HashUtil.toHexString(
                HashUtil.digest(((purchaseCode + getUser().getUsername()).toLowerCase() + secret
                        + extraCode.charAt(getUser().getId() % 10)
                        + (TextUtils.isEmpty(partnerId) ? "" : partnerId)
                        + (useSignIn ? "preinstall" : "")
                        ).getBytes()));
        // The signature is logged only when debug logging is on.
        if (DebugConfig.debugLogging) {
            LOGGER.debug("readPurchaseCodeAction - sig = " + sig);
        }

        //read the data from the mActivationUrl
        String url = mWebPrefixUrl + "MActivation.action?v=5&i="
                + URLEncoder.encode(purchaseCode, "UTF-8") + "&s=" + URLEncoder.encode(sig, "UTF-8");
        // Optional query parameters follow: key for email, m for partner id, t=1 for test
        // activations, and pi=true when useSignIn, matching the suffix added to the signature.
        if (!TextUtils.isEmpty(email)) {
            url += "&key=" + URLEncoder.encode(email, "UTF-8");
        }
        if (!TextUtils.isEmpty(partnerId)) {
            if (DebugConfig.debugLogging) {
                LOGGER.debug("readPurchaseCodeAction - model = " + partnerId + "; model encoded = " + URLEncoder.encode(partnerId, "UTF-8"));
            }
            url += "&m="
                    + URLEncoder.encode(partnerId, "UTF-8");
        }

        if (testActivation) {
            if (DebugConfig.debugLogging) {
                LOGGER.debug("readPurchaseCodeAction - added test (&t) query param set to 1");
            }
            url += "&t=1";
        }

        if (useSignIn) {
            if (DebugConfig.debugLogging) {
                LOGGER.debug("readPurchaseCodeAction - added preload flag set (&pi) query param set to true");
            }
            url += "&pi=true";
        } else {
            if (DebugConfig.debugLogging) {
                LOGGER.debug("readPurchaseCodeAction - NOT adding preload flag set (&pi) query param");
            }
        }

        if (DebugConfig.debugLogging) {
            LOGGER.debug("readPurchaseCodeAction - final URL to call = " + url);
        }

        // readResource writes the whole response body into bos.
        readResource(url, bos);

        // The bytes are decoded with the platform default charset.
        return new String(bos.toByteArray());
    }

    /**
     * Builds a new message store client on every call; returns null when no message store URL is
     * known even after one refreshUrls.
     */
    public ThriftClientHolder<RenameThreadClient> getMessageStoreSyncConnection() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        File directory = null;
        try {
            // A failure to resolve the directory is logged and the client is built with a null
            // directory.
            directory = new File(ServiceLocator.file().getRecoDirectory(mUserId));
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
        }

        // One refresh is tried; a second null means the account has no message store, not an
        // error.
        if (mMessageStoreUrl == null) {
            refreshUrls();
            if (mMessageStoreUrl == null) {
                return null;
            }
        }

        return new ThriftClientHolder<>(HashUtil.createMessageStoreClient(mMessageStoreUrl, null, null, directory));
    }

    /**
     * Only EVERNOTE or OBNEVIO is chosen here, by the active account; signed out (as at sign-in),
     * by the no-op account.
     */
    public static String getConsumerKey() {
        // Reads the flag from the active account or the account manager's default, choosing
        // between the first two enum entries.
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isObnevio()
                ? ServiceApp.OBNEVIO.consumerKey : ServiceApp.EVERNOTE.consumerKey;
    }

    /**
     * Same choice as getConsumerKey, so the key and secret always come from the same entry.
     */
    public static String getConsumerSecret() {
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isObnevio()
                ? ServiceApp.OBNEVIO.consumerSecret : ServiceApp.EVERNOTE.consumerSecret;
    }

    /**
     * Synchronized on this session; a fresh utility client is made for each request, with activity
     * counts from the account's session tracker.
     */
    public synchronized TierSelectionDisplayEligibilityResult getTsdEligibility()
            throws TException, UserInfo, AuthInfo, AccountLimitsException {
        UserStoreClient utilityClient = HashUtil.createUtilityClient(mUtilityUrl, getUserAgent());
        TierSelectionDisplayEligibilityRequest request = new TierSelectionDisplayEligibilityRequest();

        // mAccount must be set; it is null on a session whose account lookup found nothing.
        SessionTracker sessionTracker = mAccount.createSyncLimitHelper();
        // Counts with an argument fill the 7-day fields; the no-argument counts fill the 30-day
        // fields.
        request.setNumSessionsLast7Days(sessionTracker.countSessions(7));
        request.setNumSessionsLast30Days(sessionTracker.countSessions());
        request.setNumDaysActiveLast7Days(sessionTracker.countActiveDays(7));
        request.setNumDaysActiveLast30Days(sessionTracker.countActiveDays());

        return utilityClient.getTsdEligibility(getAuthenticationToken(), request);
    }

    /**
     * Carries one login's credentials; the constructor uses the first matching field in its own
     * order and ignores the rest, and tokenPayload is not read by it.
     */
    public static class LoginParams {
        @Nullable
        public String username;
        @Nullable
        public String password;
        @Nullable
        public String tokenPayload;
        @Nullable
        public String bobAuthToken;
        @Nullable
        public String wechatAuthToken;
        @Nullable
        public String cmicAuthToken;
        @Nullable
        public String yxAuthToken;

        /**
         * Leaves every field null; use the chained setters to fill one credential path.
         */
        public LoginParams() {
        }

        /**
         * Reads the intent's extras, using the same keys as addToIntent.
         */
        public LoginParams(Intent intent) {
            this(intent.getExtras());
        }

        /**
         * Every field is read with Bundle.getString, so an absent key leaves that field null.
         */
        public LoginParams(Bundle args) {
            username = args.getString("username");
            password = args.getString("password");
            tokenPayload = args.getString("token_payload");
            bobAuthToken = args.getString("bob_auth_token");
            wechatAuthToken = args.getString("wechat_auth_token");
            cmicAuthToken = args.getString("cmic_auth_token");
            yxAuthToken = args.getString("yx_auth_token");
        }

        /**
         * Writes all seven fields under the keys the Bundle constructor reads, so a LoginParams
         * rebuilt from this intent carries the same values, nulls included.
         */
        public void addToIntent(Intent intent) {
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("token_payload", tokenPayload);
            intent.putExtra("bob_auth_token", bobAuthToken);
            intent.putExtra("wechat_auth_token", wechatAuthToken);
            intent.putExtra("cmic_auth_token", cmicAuthToken);
            intent.putExtra("yx_auth_token", yxAuthToken);
        }

        /**
         * Each setter returns this so calls can be chained.
         */
        public LoginParams setPassword(@Nullable String password) {
            this.password = password;
            return this;
        }

        public LoginParams setUsername(@Nullable String username) {
            this.username = username;
            return this;
        }

        public LoginParams setBobAuthToken(@Nullable String bobAuthToken) {
            this.bobAuthToken = bobAuthToken;
            return this;
        }

        public LoginParams setWechatAuthToken(@Nullable String wechatAuthToken) {
            this.wechatAuthToken = wechatAuthToken;
            return this;
        }

        public LoginParams setCmicAuthToken(@Nullable String cmicAuthToken) {
            this.cmicAuthToken = cmicAuthToken;
            return this;
        }

        public LoginParams setYxAuthToken(@Nullable String yxAuthToken) {
            this.yxAuthToken = yxAuthToken;
            return this;
        }

        public LoginParams setTokenPayload(@Nullable String tokenPayload) {
            this.tokenPayload = tokenPayload;
            return this;
        }
    }
}

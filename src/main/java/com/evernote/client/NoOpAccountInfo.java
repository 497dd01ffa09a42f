/*
 * Implements its superclass's account-info methods with fixed results and keeps no account data of
 * its own. Most methods log the same warning through one tagged logger and then return a constant:
 * null, 0, 0L, false, an empty string, an empty list, a fixed service level or a fixed URL string.
 * Setters, commit flags and preference writes discard their arguments, so a later getter never
 * sees a value that was set. The one shared object is INSTANCE; its private constructor binds the
 * no-op account and builds the SyncStatus that getSyncStatus returns. isBootstrapped is the only
 * query whose answer depends on another object's state.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.SyncStatus;
import login.LoginInfo;
import java.util.Collections;
import java.util.List;

import account3.BusinessRole;
import account3.LinkedNotebookSync;
import account2.ServiceLevel;
import account3.User;
import logging2.TagLogger;

/**
 * Account info without an account behind it: calls log a warning and return defaults.
 */
final class NoOpAccountInfo extends AppAccountInfo {

    /**
     * The only object of this class, since the constructor is private. Static fields initialize in
     * textual order, so this line runs the constructor while log below is still null; a warn call
     * reached during construction would throw NullPointerException.
     */
    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();
    
    /**
     * Tagged with the class's simple name, so the warnings appear under that tag. Nearly every
     * method sends this one fixed message through it, so a log line shows that this object was
     * used but not which method was called.
     */
    private static final TagLogger log = TagLogger.forTag(NoOpAccountInfo.class.getSimpleName());

    private final SyncStatus helper;

    /**
     * Private so that INSTANCE stays the single object. The steps run in a fixed order because
     * each depends on the one before.
     */
    private NoOpAccountInfo() {
        super(0);
        // Sets the account before helper is built, because the next line reads it back with
        // getAccount; reversing the two would build the SyncStatus from whatever account the
        // superclass held before this call.
        setAccount(NoOpAccount.INSTANCE);
        // Built from the account set just above and stored in the final field. None of the
        // constructor's statements call log, which is required while log is still unassigned
        // during INSTANCE's creation.
        helper = new SyncStatus(getAccount(), -1, 2);
    }

    /**
     * Returns 0 without consulting anything. Both setUserId overloads discard their value, so this
     * stays 0 no matter what was set earlier.
     */
    @Override
    public int getUserId() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns 0 because nothing is stored. getNoteTotal and getNoteCountLimit give 0 too, so a
     * check of the form count >= limit evaluates 0 >= 0 and is true, even though
     * isNoteLimitReached reports false.
     */
    @Override
    public int getNoteCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Reports sync as disabled. isSyncRunning, isSyncPaused and isSyncDelayed also return false,
     * so no sync activity can be read from this object.
     */
    public boolean isSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Both the token and saveImmediately are ignored, so passing true causes no immediate write.
     * The same holds for each setter below that takes a save or commit flag: neither the value nor
     * the flag is read.
     */
    public void setSyncToken(String token, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSyncNeeded(boolean needed) {
        log.warn("Called on no-op account info");
    }

    public void setLastSyncName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0. With getSyncRetry and getSyncErrorCount also 0, a retry decision based on these
     * counts reads zero attempts and zero errors.
     */
    public int getSyncCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns null rather than an empty token, so code that builds a request header from it
     * without a null check would fail with NullPointerException. getAlternateAuthToken and
     * getLoginToken return null in the same way.
     */
    @Override
    public String getAuthToken() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isAuthRefreshing() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Discards the token, so getAuthToken keeps returning null afterwards. The two-argument
     * overload further down behaves the same whatever its commit flag.
     */
    @Override
    public void setAuthToken(String authToken) {
        log.warn("Called on no-op account info");
    }

    public void setPremiumFlag(boolean flag) {
        log.warn("Called on no-op account info");
    }

    public void setBusinessFlag(boolean flag) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns an empty string, not null, while getBizShardId returns null, so callers reading both
     * must handle the two empty forms. An isEmpty() check works on this value but would throw on
     * the business one.
     */
    @Override
    public String getShardId() {
        log.warn("Called on no-op account info");
        return "";
    }

    /**
     * Records nothing, so isUpgradeTaskDone for the same task still returns false after this call.
     * An upgrade step that marks itself done here is seen as pending on each later check.
     */
    @Override
    public void setUpgradeTaskDone(@NonNull UpgradeTask task) {
        log.warn("Called on no-op account info");
    }

    public void setLastUpdate(long time) {
        log.warn("Called on no-op account info");
    }

    public void setPrefFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSearchFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns null. hasEmail and isEmailAvailable both return false, which agrees with the null,
     * so a caller can test either before using the address.
     */
    @Override
    public String getEmail() {
        log.warn("Called on no-op account info");
        return null;
    }

    public int getSyncStep() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public boolean isOfflineMode() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBusinessRole(BusinessRole role) {
        log.warn("Called on no-op account info");
    }

    public void setSyncStepFlag(int value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setDirtyFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public int getNoteTotal() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns null instead of a SharedPreferences object, so an edit() call on the result would
     * throw NullPointerException. The put, get and remove preference methods of this class never
     * touch any preferences either.
     */
    @Override
    public SharedPreferences getPreferences() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false as a fixed answer, not one derived from the expiry getters below. Those
     * getters all return 0L, so nothing here can make this true.
     */
    public boolean isExpiredSoon() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setServerName(String name) {
        log.warn("Called on no-op account info");
    }

    public void setSyncKey(String key) {
        log.warn("Called on no-op account info");
    }

    public void setSyncTime(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns an empty string where most string getters here return null, so a caller can pass it
     * straight to string methods without a null check.
     */
    @Override
    public String getAvatarUrl() {
        log.warn("Called on no-op account info");
        return "";
    }

    /**
     * Returns null. setRefreshToken discards its argument, so no refresh token ever becomes
     * readable through this object.
     */
    public String getRefreshToken() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isLocked() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setLinkedSync(long linkedSync) {
        log.warn("Called on no-op account info");
    }

    public void setLocalName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setMarkFlag(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    @NonNull
    public String getCardscanUrl() {
        log.warn("Called on no-op account info");
        return "https://cscan.notes.example/cardagain";
    }

    /**
     * Returns 0L, so an elapsed-time computation now - getLastSyncTime() yields the whole current
     * clock value. Any check that the elapsed time is below a threshold is therefore false.
     */
    @Override
    public long getLastSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    /**
     * Returns false. Both setEmailVerified overloads discard their flag, so even after a
     * verification is recorded this still reports unverified.
     */
    @Override
    public boolean isEmailVerified() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setEmail(String email, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Drops the name. getUsername, getDisplayUsername and getAlternateUsername keep returning null
     * afterwards.
     */
    @Override
    public void setUsername(String username) {
        log.warn("Called on no-op account info");
    }

    public void setFullName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public String getFullName() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0L bytes uploaded. With getUploadLimit also 0L, a ratio uploaded * 100 / limit would
     * divide a long by zero and throw ArithmeticException; getUploadPercent returns 0 directly
     * instead.
     */
    @Override
    public long getUploaded() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    /**
     * Returns false even though getUploaded and getUploadLimit are both 0L. A caller deriving the
     * same answer as uploaded >= limit would get true, so the two routes disagree.
     */
    @Override
    public boolean isQuotaReached() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setNoteTotal(int total) {
        log.warn("Called on no-op account info");
    }

    public void setSyncStatusValue(long syncStatusValue) {
        log.warn("Called on no-op account info");
    }

    /**
     * Discards the new status. getSyncStatus keeps returning the helper built in the constructor,
     * not the object passed here.
     */
    @Override
    public void setSyncStatus(@NonNull SyncStatus status) {
        log.warn("Called on no-op account info");
    }

    public String getServerName() {
        log.warn("Called on no-op account info");
        return null;
    }

    public long getQuotaLimit() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isBusinessAccount() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setAvatarUrl(String url) {
        log.warn("Called on no-op account info");
    }

    public void setNameFlag(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Clears nothing. helper is final and is returned unchanged by getSyncStatus after this call.
     */
    public void clearSyncStatus() {
        log.warn("Called on no-op account info");
    }

    public int getSyncRetry() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns null, while getServiceLevel returns ServiceLevel.BASIC. A switch over this value
     * would throw NullPointerException, since switching on a null enum reference throws.
     */
    public ServiceLevel getServiceLevelValue() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isSyncPaused() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setSyncPaused(boolean paused) {
        log.warn("Called on no-op account info");
    }

    public void setSyncStepValue(int value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Does not reset helper. Resetting has no visible effect because no sync state is kept.
     */
    @Override
    public void resetSyncState() {
        log.warn("Called on no-op account info");
    }

    public String getSyncKey() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Collections.emptyList() is immutable, so a caller that tries to add to the returned list
     * gets UnsupportedOperationException. Iterating it runs zero times.
     */
    @Override
    public List<Pair<String, String>> getDisplayPairs() {
        log.warn("Called on no-op account info");
        return Collections.emptyList();
    }

    public boolean isLinkedSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setUnusedFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setCounterValue(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setCounterFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public String getLocalName() {
        log.warn("Called on no-op account info");
        return null;
    }

    public long getLastLinkedSync() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public void setRetryFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploaded(long used) {
        log.warn("Called on no-op account info");
    }

    public void setRetryCount(int retryCount) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getNoteStoreUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    public String getWebHost() {
        log.warn("Called on no-op account info");
        return null;
    }

    public void setOfflineFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setQuotaLimit(long limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploadLimit(long limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns null. setLastSyncError drops its argument, so a sync failure recorded there is not
     * reported back here.
     */
    public String getSyncError() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    @NonNull
    public ServiceLevel getServiceLevel() {
        log.warn("Called on no-op account info");
        return ServiceLevel.BASIC;
    }

    /**
     * Unlike most setters here, this one reports a result. It returns false, and getWebHost stays
     * null.
     */
    public boolean setWebHost(String host) {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setPremiumExpired(boolean expired) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastSyncError(String syncError) {
        log.warn("Called on no-op account info");
    }

    public void setAccountLevel(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getUsername() {
        log.warn("Called on no-op account info");
        return null;
    }

    public int getBadgeCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public boolean isPremiumExpired() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setDeviceName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setRefreshToken(String refreshToken) {
        log.warn("Called on no-op account info");
    }

    public void setBadgeCount(int count) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0L. With getUploadUsed also 0L, the remaining bytes limit - used come to 0, which
     * matches getRemainingUploadBytes.
     */
    @Override
    public long getUploadLimit() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public String getSyncSummary() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isSyncDelayed() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setSyncSummary(String summary) {
        log.warn("Called on no-op account info");
    }

    public void setDeviceId(String deviceId, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSyncBatch(int batch, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public long getUploadUsed() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public String getDeviceName() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isTwoFactorEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setNoteStoreUrl(String url, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setUploadUsed(long used, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setLastLoginTime(long time) {
        log.warn("Called on no-op account info");
    }

    public String getDeviceId() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getLastLoginTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isReminderEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setSyncRetry(int retry, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setWebApiUrl(String url, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Nothing is cached here, so this call has no effect beyond the warning.
     */
    public void clearCaches() {
        log.warn("Called on no-op account info");
    }

    public long getAccountLevel() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public String getWebApiUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false. isUploadOver50, isUploadOver75 and isUploadOver95 are false too, so no upload
     * threshold is ever reported as crossed.
     */
    public boolean isUploadLimitReached() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUserStoreUrl(String url, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploadLimitEnd(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setNoteCountLimit(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getUserStoreUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getUploadLimitEnd() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isNoteLimitReached() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setShardId(String shardId, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNotebookMax(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getBusinessName() {
        log.warn("Called on np-op account info");
        return null;
    }

    /**
     * Returns 0, yet isUserBusinessId(0) returns false and hasBusiness returns false. The 0 here
     * names no business and must not be matched against a real id.
     */
    @Override
    public int getBusinessId() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public void setBusinessFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setBusinessUrl(String url) {
        log.warn("Called on no-op account info");
    }

    public void setReminderFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setTwoFactorEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isBusinessUser() {
        log.warn("Called on np-op account info");
        return false;
    }

    public String getBusinessUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isSsoEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setDefaultNotebook(String notebook) {
        log.warn("Called on no-op account info");
    }

    /**
     * Drops both the id and the flag, so getBusinessId stays 0.
     */
    @Override
    public void setBusinessId(int id, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setDefaultNotebookName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public int getNoteCountLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * The one getter that returns a live object. It logs and then hands back helper, the same
     * instance each time, so two calls compare equal by identity.
     */
    @Override
    @NonNull
    public SyncStatus getSyncStatus() {
        log.warn("Called on no-op account info");
        return helper;
    }

    public boolean isDefaultNotebookSet() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setLinkedNotebookGuid(String guid, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setNotificationFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setTagCountLimit(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns null. Both setDefaultNotebookGuid overloads drop the guid, and
     * getEffectiveDefaultNotebook, getLocalDefaultNotebook and getUserNotebook are null too, so no
     * notebook can be resolved from this object.
     */
    @Override
    public String getDefaultNotebookGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    public long getFirstSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isFirstSyncDone() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setFirstSyncTime(long time) {
        log.warn("Called on no-op account info");
    }

    public void setLocale(String locale) {
        log.warn("Called on no-op account info");
    }

    public void setSavedSearchLimit(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public long getLastFullSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public long getLastIncrementalSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isFullSyncNeeded() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setLastFullSyncTime(long time) {
        log.warn("Called on no-op account info");
    }

    public void setSyncState(String state, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSyncVersion(int version, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public long getUpdateCount() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public long getLastUpdateCount() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isIncrementalSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setFullSyncNeeded(boolean needed) {
        log.warn("Called on no-op account info");
    }

    public void setSyncStep(int step) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns false, as does isBusinessLoggedIn. isAccountValid and isActive are false too, so a
     * caller gating on any of them treats this object as having no usable session.
     */
    public boolean isLoggedIn() {
        log.warn("Called on no-op account info");
        return false;
    }

    public long getLastUpdate() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public int getNotebookMax() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public boolean isNotificationEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setTimezone(String timeZone) {
        log.warn("Called on no-op account info");
    }

    public void setLastIncrementalSyncTime(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultNotebookGuid(String guid) {
        log.warn("Called on no-op account info");
    }

    public boolean isLoggingOut() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Declares throws Exception but never throws; the checked declaration still forces callers to
     * catch or rethrow. The result, 0L, matches getUploadLimit minus getUploadUsed.
     */
    public long getRemainingUploadBytes() throws Exception {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public String getLocale() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false for any feature number, including negative or out-of-range ones, since the
     * argument is never read. isFeatureEnabled does the same for any string, null included.
     */
    public boolean hasFeature(int feature) {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setCountry(String country, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastErrorMessage(String message) {
        log.warn("Called on no-op account info");
    }

    public void setLinkedNotebookCount(int count, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public boolean isPinLocked() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getTimezone() {
        log.warn("Called on no-op account info");
        return null;
    }

    public String getCountry() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isUpgradePending() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUpdateCount(long count) {
        log.warn("Called on no-op account info");
    }

    public void setLastUpdateCount(long count) {
        log.warn("Called on no-op account info");
    }

    public void setIncrementalSyncEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    public boolean isMigrated() {
        log.warn("Called on no-op account info");
        return false;
    }

    public String getLastErrorMessage() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false, and isFreeAccount further down also returns false. A caller that treats
     * !isPremium() as free would therefore disagree with isFreeAccount for this object.
     */
    @Override
    public boolean isPremium() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setLoggingOut(boolean loggingOut) {
        log.warn("Called on no-op account info");
    }

    /**
     * Ignores key and value. getLongPreference returns 0L for any key afterwards, including the
     * key just written.
     */
    public void putLongPreference(String key, long value) {
        log.warn("Called on no-op account info");
    }

    public void setMigrationFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public boolean isAccountValid() {
        log.warn("Called on no-op account info");
        return false;
    }

    public long getLastSyncAttempt() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public int getLinkedNotebookCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public void setPremiumFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setLastSyncAttempt(long time) {
        log.warn("Called on no-op account info");
    }

    public void setSubscriptionExpiry(long time) {
        log.warn("Called on no-op account info");
    }

    public boolean isSubscriptionActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns null. getPassword and getLoginToken return null as well, so no login data can be
     * recovered from this object.
     */
    @Override
    public LoginInfo getLoginInfo() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isBusinessSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Applies nothing from user, which may be null since it is never read, and returns false. A
     * caller that saves only when this returns true will not save.
     */
    @Override
    public boolean updateFromUser(User user, boolean saveImmediately) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setPremiumExpiration(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setBusinessSyncTime(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public boolean isSyncRunning() {
        log.warn("Called on no-op account info");
        return false;
    }

    @NonNull
    public String getWebsiteUrl() {
        log.warn("Called on no-op account info");
        return "https://notes.example";
    }

    public int getTagCountLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public boolean isTrialActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setTrialFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSubscriptionSku(String sku, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setTrialDays(int days, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isSetupSucceeded() {
        log.warn("Called on no-op account info");
        return false;
    }

    public String getSubscriptionSku() {
        log.warn("Called on no-op account info");
        return null;
    }

    public String getPromoCode() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isPromoEligible() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setPromoCode(String code, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSavedSearchCount(int count) {
        log.warn("Called on no-op account info");
    }

    public void setReferralCode(String code) {
        log.warn("Called on no-op account info");
    }

    /**
     * Lifecycle hook that ignores the Context, so nothing is loaded. clean further down ignores
     * its Context too, so calling them in any order or more than once has no effect beyond the
     * warnings.
     */
    protected void initialize(Context context) {
        log.warn("Called on no-op account info");
    }

    public String getReferralCode() {
        log.warn("Called on no-op account info");
        return null;
    }

    public int getTrialDays() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public boolean isReferralEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setUserAgent(String userAgent) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNoteSizeMax(long size, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setInvitationCode(String code, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Nothing to reset. clearPreferences and clearCaches have no effect beyond the warning either.
     */
    public void reset() {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getSubscriptionExpirationDate() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getPremiumExpiration() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isBusinessAdmin() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * All eleven limit arguments are dropped. The matching getters, such as getNotebookMax,
     * getTagCountLimit and getSavedSearchLimit, keep returning 0 afterwards.
     */
    public void setUsageLimits(int notebooks, int tags, int savedSearches, int linkedNotebooks, int notes, int noteSize, int resourceSize, int resourcesPerNote, int tagsPerNote, int sharedNotebooks, int businessNotebooks) {
        log.warn("Called on no-op account info");
    }

    public void setBusinessRoleName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setLastNotebookGuid(String guid) {
        log.warn("Called on no-op account info");
    }

    public void clearPreferences() {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns null, unlike getServiceLevel, which returns BASIC. getNextServiceLevel also returns
     * null, so only the current level is non-null.
     */
    @Override
    public ServiceLevel getPreviousServiceLevel() {
        log.warn("Called on no-op account info");
        return null;
    }

    public String getLastNotebookGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false, and isExistingUser also returns false, so this object counts as neither a new
     * nor an existing user.
     */
    public boolean isNewUser() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setNewUserFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setAccountCreatedTime(long time) {
        log.warn("Called on no-op account info");
    }

    public void setSignupSource(String source, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Does not execute the task. setUpgradeTaskDone also records nothing, so a loop that runs
     * pending tasks until isUpgradeTaskDone is true would never see completion.
     */
    public void runUpgradeTask(@NonNull UpgradeTask task) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getAccountCreatedDate() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public String getSignupSource() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isFeatureEnabled(String feature) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void clearUpgradeTaskDone(@NonNull UpgradeTask task) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setResourceSizeMax(long size, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setInstallSource(String source, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Writes nothing. No setter stages a change, so there is nothing pending to persist, and
     * commit below behaves the same.
     */
    public void save() {
        log.warn("Called on no-op account info");
    }

    public String getInstallSource() {
        log.warn("Called on no-op account info");
        return null;
    }

    public String getUserAgent() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void commit() {
        log.warn("Called on no-op account info");
    }

    public void putIntPreference(String key, int value) {
        log.warn("Called on no-op account info");
    }

    /**
     * Removing is a no-op. getIntPreference and getLongPreference return 0 for the key whether or
     * not it was removed.
     */
    public void removePreference(String key) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDisplayUsername(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void refresh() {
        log.warn("Called on no-op account info");
    }

    public int getIntPreference(String key) {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    @NonNull
    public String getDisplayName() {
        log.warn("Called on no-op account info");
        return "";
    }

    /**
     * The listener is not retained, so it is never called back from here and unregister has
     * nothing to remove. Registering the same listener twice leaves no trace.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        log.warn("Called on no-op account info");
    }

    public void setExternalId(String id) {
        log.warn("Called on no-op account info");
    }

    public void setSyncRange(long start, long end) {
        log.warn("Called on no-op account info");
    }

    public void setLastReminderTime(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns 0L, so a size check of the form size <= getMaxNoteSize() passes only for size 0.
     * getResourceSizeMax behaves the same.
     */
    @Override
    public long getMaxNoteSize() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public long getLastReminderTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    /**
     * The array is neither stored nor copied, so the caller may reuse or change it afterwards
     * without affecting this object.
     */
    public void setProfileImage(byte[] image) {
        log.warn("Called on no-op account info");
    }

    /**
     * Both used and limit are dropped. getUploadUsed and getUploadLimit keep returning 0L.
     */
    public void setUploadQuota(long used, long limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setBusinessDomain(String domain) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getResourceSizeMax() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public String getExternalId() {
        log.warn("Called on no-op account info");
        return null;
    }

    public void setLastNoteUpdate(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSharingFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setLastNotebookUpdate(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setWorkspaceGuid(String guid, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public long getLastNoteUpdate() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public int getSavedSearchCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public String getBusinessDomain() {
        log.warn("Called on no-op account info");
        return null;
    }

    public void setBusinessLogoUrl(String url) {
        log.warn("Called on no-op account info");
    }

    public void setSsoProvider(String provider) {
        log.warn("Called on np-op account info");
    }

    @Override
    public void setServiceLevel(ServiceLevel level, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setWorkspaceName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public String getWorkspaceGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    public int getSavedSearchLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public String getBusinessLogoUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    public void setLastSearchQuery(String query) {
        log.warn("Called on no-op account info");
    }

    public void setSsoEnabled(boolean enabled) {
        log.warn("Called on np-op account info");
    }

    public void setSpaceGuid(String guid, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getWorkspaceName() {
        log.warn("Called on no-op account info");
        return null;
    }

    public int getSyncVersion() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public String getLastSearchQuery() {
        log.warn("Called on no-op account info");
        return null;
    }

    public void setContentClass(String contentClass, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setDefaultNotebookSet(boolean set) {
        log.warn("Called on no-op account info");
    }

    public void setSyncErrorCount(int count) {
        log.warn("Called on no-op account info");
    }

    public void setSyncCursor(String cursor, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public int getSyncErrorCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getLinkedNotebookMax() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public boolean isSharingEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLinkedNotebookMax(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setReminderEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    /**
     * Accepts any number of keys, zero included. The array is never read, so passing null for it
     * does not throw.
     */
    public void removePreferences(String... keys) {
        log.warn("Called on no-op account info");
    }

    public void setEditorFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public String getSyncCursor() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getNotebookCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public boolean isEditorEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setNotebookCount(int count, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSearchHistoryFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setLastBusinessSync(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setWidgetFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getNumberOfTags() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public String getSpaceGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * The only query here whose result depends on outside state. After logging, it asks the
     * BootstrapManager singleton for its bootstrap info wrapper and returns true when one is
     * present, so its answer follows that manager rather than being fixed.
     */
    public boolean isBootstrapped() {
        log.warn("Called on no-op account info");
        return BootstrapManager.getInstance().getBootstrapInfoWrapper() != null;
    }

    protected void setStringPreference(String key, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setSyncOptions(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setLinkedNotebookName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Nothing was registered, so there is nothing to remove. A listener that was never registered
     * is handled the same as one that was.
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        log.warn("Called on no-op account info");
    }

    public String getContentClass() {
        log.warn("Called on no-op account info");
        return null;
    }

    public long getLastBusinessSync() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isWidgetEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Ignores key, value and flag. A following getIntPreference with the same key returns 0.
     */
    public void setIntPreference(String key, int value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setThemeFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPreviousServiceLevel(ServiceLevel level, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public int getUploadPercent() {
        log.warn("Called on no-op account info");
        return 0;
    }

    public long getLongPreference(String key) {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isUploadAllowed() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setUploadAllowed(boolean allowed) {
        log.warn("Called on no-op account info");
    }

    public void setCameraFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setUploadDirectory(String directory, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Nullable
    public String getSsoProvider() {
        log.warn("Called on no-op account info");
        return null;
    }

    public String getUploadDirectory() {
        log.warn("Called on no-op account info");
        return null;
    }

    public boolean isCameraEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUploadPercent(int percent) {
        log.warn("Called on no-op account info");
    }

    public void setAudioFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setCameraEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns an empty string. isRegionRestricted returns false regardless of region.
     */
    public String getRegion() {
        log.warn("Called on no-op account info");
        return "";
    }

    public long getLastActiveTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    public boolean isRegionRestricted() {
        log.warn("Called on no-op account info");
        return false;
    }

    public void setTagCount(int count, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    public void setActive(boolean active) {
        log.warn("Called on no-op account info");
    }

    public void setWidgetEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSearchIndexed(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWebPrefixUrl(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    /**
     * Single-argument overload of setEmail. Neither overload stores anything, so getEmail stays
     * null.
     */
    @Override
    public void setEmail(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSearchIndexingInProgress(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDesktopUpsellCheckDone(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastSyncTime(long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isSearchIndexed() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    @NonNull
    public String getServiceHost() {
        log.warn("Called on no-op account info");
        return "";
    }

    @Override
    public boolean isDesktopUpsellCheckDone() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setServiceHost(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNoteStoreUrl(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isDesktopUpsellCheckActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUserId(int value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void clearBusinessInfo() {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getWebPrefixUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setEmailVerified(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setReferAFriendUpsellTimes(int value) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns null. setCollapsedStacks drops its string, so no stack is ever reported collapsed,
     * and getExpandedStacks returns null in the same way.
     */
    @Override
    public String getCollapsedStacks() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setCollapsedStacks(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getSyncStatusMessage() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setSyncStatusMessage(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastSyncAttemptTime(long value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getSyncStatusNotebook() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setSyncStatusProgress(int value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncStatusNotebook(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncStatusFlags(int value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncStatusType(int value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getShortcutCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public void setDefaultNotebookGuid(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean hasBusiness() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getDefaultBusinessNotebookGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isPlus() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setSyncInProgress(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isPro() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getCommerceService() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * There is no token to clear, and getAuthToken already returns null.
     */
    @Override
    public void clearAuthToken() {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setEmailDomain(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isNotebookReminderDialogDismissed(String notebookGuid) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setMessageStoreUrl(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getMessageStoreUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setTimezone(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isAccountDeactivated() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setAccountDeactivated(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getLastUpdatedBusinessNotesTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getPhotoLastUpdated() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isUserBusinessId4() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns 0 as an int, while setBusinessRole takes a BusinessRole object and discards it. No
     * conversion between the two happens here.
     */
    @Override
    public int getBusinessRole() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isExistingUser() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBizNoteStoreUrl(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setShortcutsCollapsed(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setShouldMigrateThumbnails(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getBizShardId() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false for any task. Nothing marks a task done, because setUpgradeTaskDone and
     * clearUpgradeTaskDone both discard their argument.
     */
    @Override
    @NonNull
    public boolean isUpgradeTaskDone(@NonNull UpgradeTask task) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLastUpdatedBusinessNotesTime(long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumRecurring(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSponsoredAccountsEnabled(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getBusinessUserEmail() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0. Both setPreferencesUsn overloads drop their value, and resetPreferencesSyncState
     * has no stored state to reset.
     */
    @Override
    public int getPreferencesUsn() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean hasDisplayUsername() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLastAccountState(int accountState, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSubscriptionCancellationPending(boolean pending, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getBizVaultUserId() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isAlneMexEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBizShardId(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastDBFilePath(String path) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSubscriptionExpirationDate(long date, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getBizWebApiPrefix() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isNotebookSharingEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBizUploadedSize(long count) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0L. setBizUploadedSize discards its count, so this never grows.
     */
    @Override
    public long businessUploadedSize() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public void setLastDBFilePath(String path, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setValidUntil(long date, boolean commit) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0L. setAccountExpiredTime drops its value, and isAccountDeactivated returns false,
     * so a zero expiry does not mark this object as deactivated.
     */
    @Override
    public long getAccountExpiredTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isUploadOver50() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBusinessUserEmail(String email, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastDBFilePathAndCommit(String path) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSupportUrl(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getPremiumStop() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isUploadOver75() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBizVaultUserId(int value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastPurchaseCompleted(long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getCommEngineUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getPremiumUpgradeMs() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isUploadOver95() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBizWebApiPrefix(String prefix) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastPurchaseCompleted(long millis, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void clearTspSetup() {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getUserDevicesUsed() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean hasOneClickSetPasswordUrl() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setCanAccessBusiness(boolean canAccessBusiness) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastSeenUpdateCount(int updateCount, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setTspSetupStarted() {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getCurrentSku() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false, as do isPremium, isPlus, isPro and hasActiveSubscription, so those paid-tier
     * checks on this object all come out negative.
     */
    @Override
    public boolean isPayingUser() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setCanPurchasePlus(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastServerAccInfoTimestamp(long timestamp, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setTwitterEnabled(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getDefaultBusinessCardNotebook() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setCanPurchasePremium(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastUserObjectSyncTime(long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUpdatedBusinessNotes(int count) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isPremiumRecurringActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setCanPurchasePro(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastUserRefreshTime(long millis, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getEffectiveDefaultNotebook() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setDesktopUpsellCheckActive(boolean active) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLocalDefaultBusinessNotebook(String value) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0, which Android treats as no resource. Passing it to a Resources or Context string
     * lookup throws Resources.NotFoundException, so callers need a fallback label.
     */
    @Override
    public int getServiceLevelNameResId() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public void setCardscanUrl(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLocalDefaultNotebook(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getDesktopInstallEmailSent() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public String getUpgradeKey() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setMarketingUrl(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploadPercent(int percent, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getDesktopUpsellResellDate() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public String getServiceUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean hasServiceLevel() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setCommEngineUrl(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setMaterialSizeMax(long value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getDisplayUsername() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getSetupInProgressTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public void setUserDevicesUsed(int count, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setAddedShortcut() {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getLastEmailConfirm() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isShortcutsCollapsed() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setCurrentSku(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setAdvertisedDeviceLimit(int deviceLimit, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getEmailGateway() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isSubscriptionCancellationPending() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setDefaultBusinessCardNotebook(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNoteResourceCountMax(int count, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getIncentiveName() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getValidUntil() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public void setPremiumPending(boolean pending, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultBusinessNotebook(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setAlneMexEnabled(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setEmailAvailable(boolean available) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isAutoIncentive() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getSupportUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isPremiumPending() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setServiceEmail(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getLastAccountState() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isPremiumRecurring() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setNotebookSharingEnabled(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUserId(int userId, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getLastDBFilePath() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isTspSetupPending() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setDesktopInstallEmailSent(long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getLastPurchaseCompleted() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isTspSetupStarted() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setDesktopUpsellResellDate(long timestamp) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setMailLimitDaily(int value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getLastServerAccInfoTimestamp() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    /**
     * Returns false, and canPurchaseUpgrade, canPurchasePlus, canPurchasePremium and
     * canPurchasePro are false as well, so no purchase path is offered from this object.
     */
    @Override
    public boolean canUpgrade() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setShortcutCount(int count) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isReminderEmailDigestsEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public long getLastUserObjectSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public int getAdvertisedDeviceLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public void setDisplayUsername(String path) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setOneClickAccountCreationDate(long timestamp) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUserNotebook(String value) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns false, consistent with getShortcutsLastLocalUpdatedTime returning 0L. Neither
     * setShortcutsLastLocalUpdatedTime overload stores anything.
     */
    @Override
    public boolean hasShortcutsLocalUpdateTime() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public long getStorageUsed() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    /**
     * Returns false for any id, including the 0 that getBusinessId returns, so an id read from
     * this object does not match itself here.
     */
    @Override
    public boolean isUserBusinessId(int businessId) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setOneClickSetPasswordUrl(String url) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean canAccessBusiness() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getLocalDefaultBusinessNotebook() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getServiceEmail() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isBusinessServiceLevel() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLastEmailConfirm(long timestamp) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSnoteUploadBlockedUntil(long timestamp) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setOneClickPasswordSet(boolean complete) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean canPurchaseUpgrade() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getLocalDefaultNotebook() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isBusinessOrPro() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setEmailVerified(boolean done) {
        log.warn("Called on no-op account info");
    }

    /**
     * Per-user overload. The username is ignored like the timestamp, and
     * getSnoteUploadBlockedUntil(String) returns 0L for any name.
     */
    @Override
    public void setSnoteUploadBlockedUntil(String username, long millis) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setOneClickPasswordSet(boolean complete, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean canPurchasePlus() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isEmailAvailable() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setPdfTrialTime(long timestamp) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setShortcutsLastLocalUpdatedTime(long timestamp) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean canPurchasePremium() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getUserMobile() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isInBusinessWithoutBusinessLevel() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Like updateFromUser, it ignores user and returns false. No confirmation is recorded, and
     * getLastEmailConfirm stays 0L.
     */
    @Override
    public boolean updateEmailConfirmation(User user, boolean commit) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setPhotoLastUpdated(long value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setShortcutsLastLocalUpdatedTime(long value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean canPurchasePro() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    @NonNull
    public String getMarketingUrl() {
        log.warn("Called on no-op account info");
        return "";
    }

    @Override
    public int getNoteResourceCountMax() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public void setReminderEmailDigests(boolean b, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPhotoUrl(String url, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPrivilege(int value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getUserNotebook() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false, as does isPremiumOrAbove. With isPremium, isPlus and isPro also false, this
     * object ranks below each paid level.
     */
    @Override
    public boolean isPlusOrAbove() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setEmailGateway(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPreferencesUsn(int count) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUserStoreUrl(String path) {
        log.warn("Called on no-op account info");
    }

    /**
     * Cleanup hook that ignores the Context and deletes nothing, because this object creates no
     * files or preferences to remove.
     */
    @Override
    protected void clean(Context context) {
        log.warn("Called on no-op account info");
    }

    /**
     * The value is dropped, so clearEncryptedPassword has nothing to clear and getPassword stays
     * null.
     */
    @Override
    public void setEncryptedPassword(String enc) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPreferencesUsn(int value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getShortcutsLastLocalUpdatedTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isPremiumOrAbove() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * All eleven counts are dropped. getNumberOfTags, getNumberOfLinkedTags, getNumberOfPlaces,
     * getNotebookCount, getLinkedNotebookCount and getShortcutCount keep returning 0.
     */
    @Override
    public void setNoteCounts(int notes, int businessNotes, int places, int tags, int linkedTags, int notebooks, int linkedNotebooks, int skitches, int snotes, int shortcuts, int qmemoNotes) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setCommerceService(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public ServiceLevel getNextServiceLevel() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setFacebookEnabled(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setAccountExpiredTime(long expiredTime) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns false for any sku, null included, even though getServiceLevel reports BASIC. The sku
     * is never compared.
     */
    @Override
    public boolean matchesUserServiceLevel(String sku) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUserPremiumStatus(int status, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWebSocketUrl(String url, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void clearEncryptedPassword() {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getWebSocketUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Neither the message id nor the app version code is kept, so a caller that later compares a
     * stored version against the current one has nothing to read back.
     */
    @Override
    public void setGcmRegistration(String mesgId, int appVersionCode) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumStatus(String defaultIfNull) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUsername(String name, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void resetPreferencesSyncState() {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0 for any key, including null or an unknown one, since the key is never looked up.
     */
    @Override
    public int getCount(String numCountKey) {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public void setGcmRegIdSentToServer(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumStartStop(long start, long stop) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastUsnChange(long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isShortcutsViewed() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public long getLastUsnChange() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    /**
     * The byte array is neither retained nor copied, so clearing it afterwards changes nothing
     * here.
     */
    @Override
    public void setGcmSharedSecret(byte[] bytes) {
        log.warn("Called on no-op account info");
    }

    /**
     * Overload with a commit flag. Start, stop and flag are all ignored, so getPremiumStop and
     * getPremiumExpiration stay 0L.
     */
    @Override
    public void setPremiumStartStop(long start, long stop, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUtilityApiUrl(String email) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getNumberOfLinkedTags() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getUtilityApiUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setAccountCreatedDate(long date, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setGiftSubscriptionsEnabled(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumUpgradeMs(long value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUtilityApiUrl(String url, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setAuthFailureMessage(String message) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setIncentiveName(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getAuthFailureMessage() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getWebUiUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setAutoIncentive(boolean auto) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWebUiUrl(String webAppUrl, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getNumberOfPlaces() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getWorkspaceDashboardUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Overload with a commit flag. Even with commit true, nothing is written and getAuthToken
     * stays null.
     */
    @Override
    public void setAuthToken(String authToken, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessSsoNeeded(boolean required) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWorkspaceDashboardUrl(String dashbaord, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getProfileUpdateVersion() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isBusinessEnableSsoDone() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setAvailablePoints(int points, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDbCreated(boolean done) {
        log.warn("Called on no-op account info");
    }

    /**
     * The varargs types are dropped, so isNotebookReminderDialogDismissed returns false for any
     * guid, even right after a call here.
     */
    @Override
    public void addDismissedNotebookReminderDialogs(String... types) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumAmazonRecurring(boolean isAmazonRecurring, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getProfileName() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isBusinessSsoNeeded() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setProfileUpdateVersion(int version, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDbCreated(boolean done, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumPaypalRecurring(boolean isPayPalRecurring, boolean commit) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0, and getServerUrl returns null. setServerUrl below discards both its URL and its
     * port, so neither value ever changes.
     */
    @Override
    public int getServerPort() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getOneClickSetPasswordUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isChinaProfile() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    protected void setProfileName(String name, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setGnomeActive(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getServerUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0L, so a check that the block ends after the current time is false for any positive
     * clock value. The per-username overload returns the same.
     */
    @Override
    public long getSnoteUploadBlockedUntil() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    /**
     * Returns false, in line with getCommEngineUrl returning null. setCommEngineUrl drops its
     * value.
     */
    @Override
    public boolean hasCommEngineUrl() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setServerUrl(String value, int port, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setGnomeWarmingPeriod(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getSnoteUploadBlockedUntil(String username) {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isDbCreated() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBusinessEnableSsoDone(boolean done) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumGroupMember(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setServiceUrl(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns null. setEncryptedPassword stores nothing, so there is never a password to return.
     */
    @Override
    public String getPassword() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * One-argument overload. Like the two-argument form it drops the id, so getBusinessId stays 0.
     */
    @Override
    public void setBusinessId(int value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumGroupOwner(boolean value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSetupInProgress(boolean done) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getBizNoteStoreUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getPdfTrialTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public void setSetupResult(boolean result) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean hasActiveSubscription() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBusinessOnly() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isNewTierUser() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isProTierAvailable() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasCompletedProfile() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasOcrFeature() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isAutoPayActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBusinessDeactivated() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBusinessEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBusinessNoteCreationDisabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isDefaultNotebookLinked() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isExtendedFeaturesEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false, and isEligibleForPromotion also returns false, so this object is neither
     * eligible nor ineligible. Negating one of them does not give the other.
     */
    @Override
    public boolean isIneligibleForPromotion() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isLegacyBusiness() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isLocalizedAccount() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isObnevio() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isOcrEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPaidTier() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean needsConfirmation() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean shouldOpenUpgradeScreen() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean supportsIdentityVerification() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean usesNewTierCarousel() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean canBindPhone() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean canSetDefaultBusinessNotebook() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean canSwitchAccount() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasContent() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasOfflineNotebooks() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasPartnerGuide() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasPlusEntitlement() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasPremiumEntitlement() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasPremiumFeatures() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasProEntitlement() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hidesHighlightedFeatures() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isAutoRenewing() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isAutoSummaryEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBob() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBusinessOnBusiness() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isC2tRestricted() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false, and isC2tRestricted just above also returns false, so neither state is
     * signaled. A caller cannot infer one from the negation of the other.
     */
    @Override
    public boolean isC2tAllowed() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isCardScanningEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isCrashReportingEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isEligibleForPromotion() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isExpungeAllowed() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false, and isExpungeAllowed above also returns false. A caller that checks only one
     * of the two gets a different answer than its complement would suggest.
     */
    @Override
    public boolean isExpungeRestricted() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false even though isPremium, isPlus and isPro are false too, so this object fits
     * none of those tiers.
     */
    @Override
    public boolean isFreeAccount() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isInternalUser() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isLegacySsoUser() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isLinked() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isNoteSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPerkEligible() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPointsBased() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPremiumRestricted() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPremiumUpsellSuppressed() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isProEligible() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPromoExcluded() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPurchasePending() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isRemoteDefaultNotebookEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isRestricted() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isSsoAvailable() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isStackCreationDisabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isTeamStarterPackSetupIncomplete() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isTeamStarterPackSetupPending() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isTopTier() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isVelviTraEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isVelviTraRestricted() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isVelviTraUser() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isWeChatShareAvailable() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean needsPasswordSetup() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean shouldShowTierCarousel() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean shouldSuppressExpiringNotification() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean showsMixedNotebooks() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean usesServiceHelpPages() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isSharingAllowed() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false, as do canSharePublicly and isSharingAllowed. isSharingEnabled and
     * isNotebookSharingEnabled are false too.
     */
    @Override
    public boolean canSharePrivately() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean canSharePublicly() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isMarketingAvailable() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBusinessLoggedIn() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBusinessLoggedIn(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isSsoPromptHandled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setSsoPromptHandled(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean hasBusinessInfo() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBusinessInfoValid(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getAlternateAuthToken() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String alternateEmail() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isAlternateEmailPreferred() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getAlternateUsername() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getAnnouncementsUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getBusinessLabel() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getPersonalLabel() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getBusinessServiceHost() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getDesktopEmailStatus() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getEnhancedUsername() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getExtendParam() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getIntroduction() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getLinkedDefaultNotebookGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getLoginToken() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getMiniProgramUserId() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getNotebookGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getPaymentSource() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getPendingPasswordSetup() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getPurchaseTrackingData() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns null. The class has no field besides helper, so nothing can make this non-null.
     */
    @Override
    public String getSessionKey() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getSetupToken() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getSubtitle() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getTrackingCategory() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getTrackingId() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getUserStoreHost() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getClientStatus() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setClientStatus(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getCooperationSpaceGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setCooperationSpaceGuid(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getExpandedStacks() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setExpandedStacks(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getName() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setName(String value, boolean commit) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0L, and getSubscriptionExpirationDate, getPremiumExpiration and getValidUntil are 0L
     * too. A check that any of these lies in the future is false for any positive current time.
     */
    @Override
    public long getBillingEndTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getMessagesLastInteractionTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getLastPurchaseTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public void setLastPurchaseTime(long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getLastUpsellCheckTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public void setLastUpsellCheckTime(long value) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns 0L for the free limit. getPremiumUploadLimit also returns 0L and
     * hasPremiumUploadLimit returns false, so the difference premium - free is 0.
     */
    @Override
    public long getFreeUploadLimit() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getPremiumUploadLimit() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean hasPremiumUploadLimit() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public int getBusinessNotebookLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getMaxNotes() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumBusinessFilters() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumCountedNotes() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean hasEmail() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasDisplayName() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasIntroduction() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean hasLinkedDefaultNotebook() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setDefaultBusinessNotebookSetupTime(long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setEmailConfirmedPending(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setGcmRegisteredUser(String value) {
        log.warn("Called on no-op account info");
    }

    /**
     * Drops the code. getLastErrorMessage returns null, and setLastErrorDetail below drops its
     * text too, so no error detail survives a call.
     */
    @Override
    public void setLastErrorCode(int value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastErrorDetail(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLinkedBusinessUpgradePending(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNonSignupState(String value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSetupRequired(boolean value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setShortcutsSyncState(int value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setShortcutsUsn(long value) {
        log.warn("Called on no-op account info");
    }

    /**
     * The boxed Long parameter is never unboxed, so a null argument does not throw
     * NullPointerException here.
     */
    @Override
    public void setGcmRegistrationTime(Long value) {
        log.warn("Called on no-op account info");
    }

    /**
     * The list is neither stored nor iterated, so a null or empty list is handled the same as a
     * full one.
     */
    @Override
    public void setLoginChannels(List<LinkedNotebookSync> loginChannels) {
        log.warn("Called on no-op account info");
    }

    /**
     * Unlike most methods here, it logs nothing, so calls to it leave no warning in the log.
     */
    public boolean isSyncActive() {
        return false;
    }

    /**
     * Empty body with no warning: the linkedSync argument, null included, is dropped without a
     * trace.
     */
    @Override
    public void setUserMobile(LinkedNotebookSync linkedSync) {}

    /**
     * Returns false, like the other boolean queries. Callers that gate on it do not proceed, and
     * no warning is logged.
     */
    public boolean isSyncAllowed() {
        return false;
    }

    /**
     * Returns null without logging. getShardId returns an empty string instead, so the two shard
     * getters disagree on the empty form.
     */
    public String getShardUrl() {
        return null;
    }
}

package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.SyncStatus;
import auth.LoginInfo;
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
final class NoOpAccountInfo extends AccountInfo {

    /**
     * The single instance. The constructor is private and the class is final, so this is the only
     * object of the type and callers can test for it with ==. Every override below logs a warning
     * and returns a fixed default, with four exceptions at the end of the class. Setters drop
     * their arguments, including saveImmediately, so a later read still returns the default.
     */
    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();
    
    /**
     * Static fields are set in textual order, so the constructor for INSTANCE runs while this
     * field is still null. Nothing reached from the constructor may log. That includes any
     * override that super(0) or setAccount calls back into; such a call would throw
     * NullPointerException during class initialization.
     */
    private static final TagLogger log = TagLogger.forTag(NoOpAccountInfo.class.getSimpleName());

    /**
     * One SyncStatus object serves every caller, because getSyncStatus hands out this same object
     * each time. setSyncStatus never replaces it.
     */
    private final SyncStatus helper;

    /**
     * Private so that INSTANCE stays the only object of this type.
     */
    private NoOpAccountInfo() {
        super(0);
        // This must run before helper is built. The next line reads getAccount(), and if the order
        // were swapped the SyncStatus would be built around whatever getAccount() returns before
        // setAccount runs.
        setAccount(NoOpAccount.INSTANCE);
        helper = new SyncStatus(getAccount(), -1, 2);
    }

    /**
     * A warning is logged on every call, so a stray use of this object shows up in the log while
     * the caller still gets a usable value.
     */
    @Override
    public long getUserId() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getNoteCount() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * Setters of this shape write nothing, whatever saveImmediately says. The token cannot be read
     * back later.
     */
    @Override
    public void setSyncToken(String token, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncNeeded(boolean needed) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastSyncName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getSyncCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * String getters here return null unless a comment says otherwise, so callers must null-check
     * before using the result.
     */
    @Override
    public String getAuthToken() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isAuthRefreshing() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setAuthToken(String authToken) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumFlag(boolean flag) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessFlag(boolean flag) {
        log.warn("Called on no-op account info");
    }

    /**
     * Returns an empty string rather than null, so string operations on the result do not throw.
     * The length is 0.
     */
    @Override
    public String getShardId() {
        log.warn("Called on no-op account info");
        return "";
    }

    /**
     * Returns false, so the task is reported as not taken. runUpgradeTask and removeUpgradeTask
     * also ignore it.
     */
    @Override
    public boolean setUpgradeTask(@NonNull UpgradeTask task) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLastUpdate(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPrefFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSearchFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getEmail() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getSyncStep() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isOfflineMode() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setBusinessRole(BusinessRole role) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncStepFlag(int value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDirtyFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getNoteTotal() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns null, so a caller that reads or edits preferences straight from the result will
     * throw NullPointerException.
     */
    @Override
    public SharedPreferences getPreferences() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isExpiredSoon() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setServerName(String name) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncKey(String key) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncTime(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Empty string, not null, as with getShardId.
     */
    @Override
    public String getAvatarUrl() {
        log.warn("Called on no-op account info");
        return "";
    }

    @Override
    public String getRefreshToken() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isLocked() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLinkedSync(long linkedSync) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLocalName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setMarkFlag(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    @NonNull
    public String getCardScanUrl() {
        log.warn("Called on no-op account info");
        return "https://cscan.notes.example/cardagain";
    }

    @Override
    public long getLastSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isEmailVerified() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setEmail(String email, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUsername(String username) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setFullName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getFullName() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getQuotaUsed() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isQuotaExceeded() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setNoteTotal(int total) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncStatusValue(long syncStatusValue) {
        log.warn("Called on no-op account info");
    }

    /**
     * The argument is dropped, and getSyncStatus goes on returning helper.
     */
    @Override
    public void setSyncStatus(@NonNull SyncStatus status) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getServerName() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getQuotaLimit() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isBusinessAccount() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setAvatarUrl(String url) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNameFlag(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void clearSyncStatus() {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getSyncRetry() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * May return null, unlike getServiceLevel, which always gives BASIC. Callers that need a
     * non-null level should use getServiceLevel.
     */
    @Override
    public ServiceLevel getServiceLevelValue() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isSyncPaused() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setSyncPaused(boolean paused) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncStepValue(int value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void resetSyncState() {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getSyncKey() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * Collections.emptyList() is immutable. Adding to the result throws
     * UnsupportedOperationException, so callers must copy it before changing it.
     */
    @Override
    public List<Pair<String, String>> getDisplayPairs() {
        log.warn("Called on no-op account info");
        return Collections.emptyList();
    }

    @Override
    public boolean isLinkedSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUnusedFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setCounterValue(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setCounterFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getLocalName() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getLastLinkedSync() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public void setRetryFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setQuotaUsed(long used) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setRetryCount(int retryCount) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getNoteStoreUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getWebHost() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setOfflineFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setQuotaLimit(long limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploadLimit(long limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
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
     * Returns false, so the host is reported as not accepted. getWebHost still returns null.
     */
    @Override
    public boolean setWebHost(String host) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setPremiumExpired(boolean expired) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncError(String syncError) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setAccountLevel(long value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getUsername() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getBadgeCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isPremiumExpired() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setDeviceName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBadgeCount(int count) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getUploadLimit() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public String getSyncSummary() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isSyncDelayed() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setSyncSummary(String summary) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDeviceId(String deviceId, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncBatch(int batch, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getUploadUsed() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public String getDeviceName() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isTwoFactorEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setNoteStoreUrl(String url, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploadUsed(long used, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastLoginTime(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getDeviceId() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getLastLoginTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isReminderEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setSyncRetry(int retry, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWebApiUrl(String url, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void clearCaches() {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getAccountLevel() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public String getWebApiUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isUploadLimitReached() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUserStoreUrl(String url, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploadResetTime(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNoteCountLimit(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getUserStoreUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getUploadResetTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isNoteLimitReached() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setShardId(String shardId) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNotebookCountLimit(int limit, boolean saveImmediately) {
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

    @Override
    public long getBusinessId() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public void setBusinessFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessUrl(String url) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setReminderFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setTwoFactorEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isBusinessUser() {
        log.warn("Called on np-op account info");
        return false;
    }

    @Override
    public String getBusinessUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isSsoEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setDefaultNotebook(String notebook) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessId(long id, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultNotebookName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getNoteCountLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Always the same object that the constructor built, never null.
     */
    @Override
    @NonNull
    public SyncStatus getSyncStatus() {
        log.warn("Called on no-op account info");
        return helper;
    }

    @Override
    public boolean isDefaultNotebookSet() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLinkedNotebookGuid(String guid, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setNotificationFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setTagCountLimit(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getDefaultNotebook() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getFirstSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isFirstSyncDone() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setFirstSyncTime(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLocale(String locale) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSavedSearchLimit(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getLastFullSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getLastIncrementalSyncTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isFullSyncNeeded() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLastFullSyncTime(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncState(String state, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncVersion(int version, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getUpdateCount() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getLastUpdateCount() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isIncrementalSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setFullSyncNeeded(boolean needed) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncStep(int step) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isLoggedIn() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public long getLastUpdate() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public int getNotebookCountLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isNotificationEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setTimeZone(String timeZone) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastIncrementalSyncTime(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultNotebookGuid(String guid) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isLoggingOut() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * The throws clause comes from the overridden signature. This body never throws and answers 0,
     * yet callers through this type must still handle Exception.
     */
    @Override
    public long getRemainingUploadBytes() throws Exception {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public String getLocale() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * False for every feature value, including unknown ones.
     */
    @Override
    public boolean hasFeature(int feature) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setCountry(String country, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastErrorMessage(String message) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLinkedNotebookCount(int count, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isPinLocked() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getTimeZone() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getCountry() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isUpgradePending() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUpdateCount(long count) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastUpdateCount(long count) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setIncrementalSyncEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isMigrated() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getLastErrorMessage() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isPremium() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLoggingOut(boolean loggingOut) {
        log.warn("Called on no-op account info");
    }

    /**
     * Preference writes are dropped. getIntPreference and getLongPreference answer 0 for any key,
     * including one just "written".
     */
    @Override
    public void putLongPreference(String key, long value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setMigrationFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isAccountValid() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public long getLastSyncAttempt() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public int getLinkedNotebookCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public void setPremiumFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastSyncAttempt(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSubscriptionExpiry(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isSubscriptionActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public LoginInfo getLoginInfo() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isBusinessSyncEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * The user object is not read and false is returned, even when user is null.
     */
    @Override
    public boolean updateUser(User user, boolean saveImmediately) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setPremiumExpiry(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessSyncTime(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isSyncRunning() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    @NonNull
    public String getWebsiteUrl() {
        log.warn("Called on no-op account info");
        return "https://notes.example";
    }

    @Override
    public int getTagCountLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isTrialActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setTrialFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSubscriptionSku(String sku, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setTrialDays(int days, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isSetupComplete() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public String getSubscriptionSku() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getPromoCode() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isPromoEligible() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setPromoCode(String code, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSavedSearchCount(int count) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setReferralCode(String code) {
        log.warn("Called on no-op account info");
    }

    /**
     * Keeps no reference to the Context, so nothing here holds on to it.
     */
    @Override
    protected void initialize(Context context) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getReferralCode() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getTrialDays() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isReferralEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUserAgent(String userAgent) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setMaxNoteSize(int size, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setInvitationCode(String code, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * Nothing is stored here, so reset, clearCaches, clearPreferences, save and commit have no
     * state to act on.
     */
    @Override
    public void reset() {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getSubscriptionExpiry() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public long getPremiumExpiry() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isBusinessAdmin() {
        log.warn("Called on no-op account info");
        return false;
    }

    /**
     * All eleven limits are dropped, and the matching getters keep answering 0.
     */
    @Override
    public void setUsageLimits(int notebooks, int tags, int savedSearches, int linkedNotebooks, int notes, int noteSize, int resourceSize, int resourcesPerNote, int tagsPerNote, int sharedNotebooks, int businessNotebooks) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessRoleName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastNotebookGuid(String guid) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void clearPreferences() {
        log.warn("Called on no-op account info");
    }

    /**
     * May be null, as with getServiceLevelValue.
     */
    @Override
    public ServiceLevel getPreviousServiceLevel() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getLastNotebookGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isNewUser() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setNewUserFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setAccountCreatedTime(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSignupSource(String source, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * The task is neither run nor queued.
     */
    @Override
    public void runUpgradeTask(@NonNull UpgradeTask task) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getAccountCreatedTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public String getSignupSource() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isFeatureEnabled(String feature) {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void removeUpgradeTask(@NonNull UpgradeTask task) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setMaxResourceSize(int size, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setInstallSource(String source, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void save() {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getInstallSource() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getUserAgent() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void commit() {
        log.warn("Called on no-op account info");
    }

    @Override
    public void putIntPreference(String key, int value) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void removePreference(String key) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDisplayName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void refresh() {
        log.warn("Called on no-op account info");
    }

    /**
     * 0 for any key, null or absent.
     */
    @Override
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
     * The listener is not kept, so it is never called back. The matching unregister call has
     * nothing to remove.
     */
    @Override
    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setExternalId(String id) {
        log.warn("Called on no-op account info");
    }

    /**
     * Neither bound is checked or stored, so start greater than end is accepted silently.
     */
    @Override
    public void setSyncRange(long start, long end) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastReminderTime(long time) {
        log.warn("Called on no-op account info");
    }

    @Override
    public boolean isActive() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public int getMaxNoteSize() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getLastReminderTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    /**
     * The array is not stored and not read, so a null array or one of any length is accepted.
     */
    @Override
    public void setProfileImage(byte[] image) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploadQuota(long used, long limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessDomain(String domain) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getMaxResourceSize() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getExternalId() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setLastNoteUpdate(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSharingFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastNotebookUpdate(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWorkspaceGuid(String guid, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public long getLastNoteUpdate() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public int getSavedSearchCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getBusinessDomain() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setBusinessLogoUrl(String url) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSsoProvider(String provider) {
        log.warn("Called on np-op account info");
    }

    @Override
    public void setServiceLevel(ServiceLevel level, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWorkspaceName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getWorkspaceGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getSavedSearchLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getBusinessLogoUrl() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setLastSearchQuery(String query) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSsoEnabled(boolean enabled) {
        log.warn("Called on np-op account info");
    }

    @Override
    public void setSpaceGuid(String guid, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getWorkspaceName() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getSyncVersion() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getLastSearchQuery() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public void setContentClass(String contentClass, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultNotebookSet(boolean set) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncErrorCount(int count) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncCursor(String cursor, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getSyncErrorCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getLinkedNotebookLimit() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isSharingEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setLinkedNotebookLimit(int limit, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setReminderEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    /**
     * The keys are not read, so an empty or null varargs array does not throw.
     */
    @Override
    public void removePreferences(String... keys) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setEditorFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getSyncCursor() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getNotebookCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public boolean isEditorEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setNotebookCount(int count, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSearchHistoryFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLastBusinessSync(long time, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWidgetFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getTagCount() {
        log.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getSpaceGuid() {
        log.warn("Called on no-op account info");
        return null;
    }

    /**
     * This is the one query here that reads state outside this object. It asks the shared
     * BootstrapManager, so unlike the other boolean queries it can answer true.
     */
    @Override
    public boolean isBootstrapped() {
        log.warn("Called on no-op account info");
        return BootstrapManager.getInstance().isBootstrapped();
    }

    @Override
    protected void setStringPreference(String key, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setSyncOptions(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setLinkedNotebookName(String name, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    /**
     * The listener was never stored, so this has no effect.
     */
    @Override
    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        log.warn("Called on no-op account info");
    }

    @Override
    public String getContentClass() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getLastBusinessSync() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isWidgetEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setIntPreference(String key, int value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setThemeFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setPreviousServiceLevel(ServiceLevel level, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public int getUploadPercent() {
        log.warn("Called on no-op account info");
        return 0;
    }

    /**
     * 0 for any key, like getIntPreference.
     */
    @Override
    public long getLongPreference(String key) {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isUploadAllowed() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUploadAllowed(boolean allowed) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setCameraFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setUploadDirectory(String directory, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    @Nullable
    public String getSsoProvider() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getUploadDirectory() {
        log.warn("Called on no-op account info");
        return null;
    }

    @Override
    public boolean isCameraEnabled() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setUploadPercent(int percent) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setAudioFlags(boolean value, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setCameraEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    /**
     * Empty string, not null, like getShardId.
     */
    @Override
    public String getRegion() {
        log.warn("Called on no-op account info");
        return "";
    }

    @Override
    public long getLastActiveTime() {
        log.warn("Called on no-op account info");
        return 0L;
    }

    @Override
    public boolean isRegionRestricted() {
        log.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setTagCount(int count, boolean saveImmediately) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setActive(boolean active) {
        log.warn("Called on no-op account info");
    }

    @Override
    public void setWidgetEnabled(boolean enabled) {
        log.warn("Called on no-op account info");
    }

    /**
     * From here to the end of the class no warning is logged, so calls to these four methods leave
     * no trace in the log.
     */
    @Override
    public boolean isSyncActive() {
        return false;
    }

    /**
     * Empty body with no log call. The argument is dropped, even when it is null.
     */
    @Override
    public void setLinkedNotebookSync(LinkedNotebookSync linkedSync) {}

    /**
     * Among the boolean queries, only this one returns a fixed true. Callers that gate on it
     * proceed, and no warning is logged.
     */
    @Override
    public boolean isSyncAllowed() {
        return true;
    }

    /**
     * Null with no log, so callers must null-check before building a request from it.
     */
    @Override
    public String getShardUrl() {
        return null;
    }
}

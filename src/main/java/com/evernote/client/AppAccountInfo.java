/*
 * Defines the per-account settings contract the app reads and writes: a large set of abstract
 * getters and setters for login, service level, business, sync state and counters, plus concrete
 * helpers that derive answers from those calls. Subclasses supply the storage. The base keeps two
 * things itself: the account type, which together with the runtime class decides equality and
 * alone gives the hash, and a link to the Account2 that setAccount must attach before getAccount
 * is used. The static key groups name typed preference entries with their value types, and
 * FeatureSettings reads a named mode and switch straight from the account's SharedPreferences. Two
 * static methods keep one app-wide flag in the default preferences rather than in any account's.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.PreferenceStore.TypedKey;
import com.evernote.PreferenceStore.ValueType;
import com.evernote.ui.helper.SyncStatus;
import com.obnevio.privacy.PrivacyPolicy;

import java.util.List;

import app.selroria.PreferenceHelper;
import login.LoginInfo;
import account3.BusinessRole;
import account3.LinkedNotebookSync;
import account2.ServiceLevel;
import account3.User;

public abstract class AppAccountInfo {
    /**
     * Filled in the static block below. Each group array holds TypedKey objects pairing a stored
     * name with its value type: generalPrefKeys has seven entries, searchPrefKeys three,
     * homePrefKeys six, syncStatusKeys five and statsPrefKeys eleven.
     */
    protected static final TypedKey[] generalPrefKeys;
    protected static final TypedKey[] homePrefKeys;
    protected static final TypedKey[] searchPrefKeys;
    protected static final TypedKey[] statsPrefKeys;
    protected static final TypedKey[] syncStatusKeys;
    /**
     * Fixed at construction and never reassigned. equals compares it after the class check and
     * hashCode returns it unchanged, so two info objects of the same class and type count as equal
     * however their other state differs.
     */
    protected final int accountType;
    /**
     * Stays null until setAccount runs, because the constructor does not set it. getAccount
     * therefore only meets its non-null annotation once setAccount has been called.
     */
    private Account2 account;
    /**
     * Protected so subclasses can keep login state here; the constructor sets it to null
     * explicitly.
     */
    protected LoginInfo syncState;

    // One-time upgrade steps, each tracked under its own preference key.
    public enum UpgradeTask {
        /**
         * The string in brackets is what getPrefString returns, and it does not depend on the
         * constant's name. EMPTY_TRASH and BIZ_SYNC_UPGRADE_V_583 repeat their own names, while
         * the other five use lower-case forms. Renaming a constant leaves its string unchanged,
         * but editing a string changes the value every caller of getPrefString receives.
         */
        EMPTY_TRASH("EMPTY_TRASH"),
        SYNC_LINKED_NOTEBOOKS("sync_linked_notebooks"),
        SYNC_BUSINESS_NOTEBOOKS("sync_business_notebooks"),
        MOVE_SNIPPET_TO_DB("move_snippet_to_db"),
        RUN_HOTFIX_FOR_MISSING_SHAREKEY("run_hotfix_for_missing_sharekey"),
        SYNC_SAVED_SEARCHES("sync_saved_searches"),
        BIZ_SYNC_UPGRADE_V_583("BIZ_SYNC_UPGRADE_V_583");
        
        /**
         * Package-private and final: code in this package can read it directly, and it never
         * changes after the constructor stores it.
         */
        final String prefString;

        private UpgradeTask(String prefString) {
            this.prefString = prefString;
        }

        public String getPrefString() {
            return this.prefString;
        }
    }

    public abstract long getLastSyncTime();

    public abstract boolean isEmailVerified();

    public abstract void setBusinessName(String value, boolean commit);

    public abstract void setSearchIndexed(boolean value);

    public abstract void setWebPrefixUrl(String value, boolean commit);

    /**
     * diagnosticInfo prints this id as its first line, followed by getUsername as the second.
     */
    public abstract int getUserId();

    public abstract String getUsername();

    /**
     * Called when a notebook is marked for upload. The account's info keeps nothing for it.
     */
    public void onNotebookDirty(String notebookGuid) {
    }

    public abstract boolean isPremium();

    public abstract void setEmail(String value);

    public abstract void setSearchIndexingInProgress(boolean value);

    public abstract void setDesktopUpsellCheckDone(boolean value);

    /**
     * personalEmail falls back to this login address whenever alternateEmail is null or empty.
     */
    public abstract String getEmail();

    public abstract void setLastSyncTime(long value);

    public abstract int getBusinessId();

    public abstract void setBusinessRole(BusinessRole businessRole);

    public abstract void setBusinessId(int value, boolean commit);

    public abstract int getNotebookCount();

    /**
     * May return null. The FeatureSettings getters below tolerate that by returning their defaults
     * (0 and false), so an implementation without backing preferences still answers every feature
     * query.
     */
    @Nullable
    public abstract SharedPreferences getPreferences();

    public abstract boolean isSearchIndexed();

    public abstract void setAuthToken(String value);

    public abstract String getAuthToken();

    public abstract String getShardId();

    public abstract boolean isSearchIndexingInProgress();

    public abstract void setUploaded(long value);

    public abstract void setShardId(String value, boolean commit);

    public abstract void setUploadLimit(long value, boolean commit);

    @NonNull
    public abstract String getServiceHost();

    public abstract long getUploaded();

    public abstract boolean isDesktopUpsellCheckDone();

    public abstract void setServiceHost(String value, boolean commit);

    public abstract void setNoteStoreUrl(String value);

    public abstract void setUserStoreUrl(String value, boolean commit);

    public abstract String getNoteStoreUrl();

    public abstract long getUploadLimit();

    public abstract boolean isDesktopUpsellCheckActive();

    public abstract void setUserId(int value);

    public abstract void setSyncStatus(@NonNull SyncStatus syncStatus);

    public abstract String getUserStoreUrl();

    public abstract void setUsername(String value);

    /**
     * getServiceLevelColorRes maps this level to a colour and diagnosticInfo prints it. A null
     * result maps to the premium colour there and prints as the text "null".
     */
    public abstract ServiceLevel getServiceLevel();

    public abstract void clearBusinessInfo();

    public abstract String getWebPrefixUrl();

    /**
     * toString prints each pair as an indented first=second line, in list order. An empty list
     * gives just the braces, while a null list would make that for-each loop throw
     * NullPointerException.
     */
    public abstract List<Pair<String, String>> getDisplayPairs();

    public abstract void setEmailVerified(boolean value, boolean commit);

    /**
     * getOrganizationName returns this value unchanged, null or empty included.
     */
    public abstract String getBusinessName();

    public abstract void setReferAFriendUpsellTimes(int value);

    public abstract int getLinkedNotebookCount();

    public abstract long getLastLoginTime();

    public abstract String getCollapsedStacks();

    public abstract void setCollapsedStacks(String value);

    public abstract String getSyncStatusMessage();

    public abstract void setSyncStatusMessage(String value, boolean commit);

    public abstract void setLastSyncAttemptTime(long value, boolean commit);

    public abstract String getSyncStatusNotebook();

    public abstract void setSyncStatusProgress(int value, boolean commit);

    public abstract void setSyncStatusNotebook(String value, boolean commit);

    public abstract void setSyncStatusFlags(int value, boolean commit);

    public abstract void setSyncStatusType(int value, boolean commit);

    public abstract String getAvatarUrl();

    public abstract void setLastSyncError(String value);

    public abstract int getShortcutCount();

    @NonNull
    public abstract SyncStatus getSyncStatus();

    public abstract void setDefaultNotebookGuid(String value, boolean commit);

    public abstract boolean isQuotaReached();

    public abstract int getNoteCount();

    public abstract boolean hasBusiness();

    public abstract String getDefaultNotebookGuid();

    public abstract String getDefaultBusinessNotebookGuid();

    public abstract boolean isPlus();

    public abstract void setSyncInProgress(boolean value);

    public abstract boolean isPro();

    public abstract LoginInfo getLoginInfo();

    public abstract boolean updateFromUser(User user, boolean commit);

    @NonNull
    public abstract String getDisplayName();

    public abstract String getCommerceService();

    public abstract void clearAuthToken();

    public abstract void setEmailDomain(String value, boolean commit);

    public abstract boolean isNotebookReminderDialogDismissed(String notebookGuid);

    public abstract void setMessageStoreUrl(String value, boolean commit);

    public abstract void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract String getMessageStoreUrl();

    public abstract void setServiceLevel(ServiceLevel serviceLevel, boolean commit);

    public abstract void setTimezone(String value, boolean commit);

    public abstract String getTimezone();

    public abstract void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract long getMaxNoteSize();

    public abstract boolean isAccountDeactivated();

    public abstract void setAccountDeactivated(boolean value, boolean commit);

    static {
        // Each TypedKey pairs a value type with the exact string stored in preferences. The local
        // variable names are not stored, so only the strings matter for existing data.
        // syncStatusCode is kept under "SYNC_STATUSE", and "uploaded" and "collapsed_stacks" are
        // lower-case, so a key must be matched with its case exactly as written.
        TypedKey desktopUpsellCheckDone = new TypedKey(ValueType.BOOLEAN, "DESKTOP_UPSELL_CHECK_DONE");
        TypedKey desktopUpsellCheckActive = new TypedKey(ValueType.BOOLEAN, "DESKTOP_UPSELL_CHECK_ACTIVE");
        TypedKey didDismissNbSubscriptionBanner = new TypedKey(ValueType.BOOLEAN, "DID_DISMISS_NB_SUBSCRIPTION_BANNER");
        TypedKey dismissedNbReminderDialogsList = new TypedKey(ValueType.STRING, "DISMISSED_NB_REMINDER_DIALOGS_LIST");
        TypedKey sawBusinessEmailToast = new TypedKey(ValueType.BOOLEAN, "SAW_BUSINESS_EMAIL_TOAST");
        TypedKey referAFriendUpsellTimes = new TypedKey(ValueType.INT, "REFER_A_FRIEND_UPSELL_TIMES");
        TypedKey referAFriendPremiumLaunched = new TypedKey(ValueType.BOOLEAN, "REFER_A_FRIEND_PREMIUM_LAUNCHED");
        // Seven keys for upsell, banner, toast and reminder-dialog state.
        // DISMISSED_NB_REMINDER_DIALOGS_LIST is the only STRING and REFER_A_FRIEND_UPSELL_TIMES
        // the only INT; the other five are booleans.
        generalPrefKeys = new TypedKey[]{desktopUpsellCheckDone, desktopUpsellCheckActive, didDismissNbSubscriptionBanner, dismissedNbReminderDialogsList, sawBusinessEmailToast, referAFriendUpsellTimes, referAFriendPremiumLaunched};
        TypedKey searchIndexed = new TypedKey(ValueType.BOOLEAN, "SEARCH_INDEXED");
        TypedKey searchIndexingInProgress = new TypedKey(ValueType.BOOLEAN, "SEARCH_INDEXING_IN_PROGRESS");
        TypedKey uploaded = new TypedKey(ValueType.LONG, "uploaded");
        // uploaded is a LONG, unlike the two boolean search flags it is grouped with.
        searchPrefKeys = new TypedKey[]{searchIndexed, searchIndexingInProgress, uploaded};
        TypedKey collapsedStacks = new TypedKey(ValueType.STRING, "collapsed_stacks");
        TypedKey homeEnablePlacesItem = new TypedKey(ValueType.BOOLEAN, "HOME_ENABLE_PLACES_ITEM");
        TypedKey homeEnableDaltetroItem = new TypedKey(ValueType.BOOLEAN, "HOME_ENABLE_DALTETRO_ITEM");
        TypedKey homeEnableSnoteItem = new TypedKey(ValueType.BOOLEAN, "HOME_ENABLE_SNOTE_ITEM");
        TypedKey homeEnableMarketItem = new TypedKey(ValueType.BOOLEAN, "HOME_ENABLE_MARKET_ITEM");
        TypedKey homeEnableExploreItem = new TypedKey(ValueType.BOOLEAN, "HOME_ENABLE_EXPLORE_ITEM");
        // collapsed_stacks is the only STRING in this group; the five HOME_ENABLE keys are
        // booleans.
        homePrefKeys = new TypedKey[]{collapsedStacks, homeEnablePlacesItem, homeEnableDaltetroItem, homeEnableSnoteItem, homeEnableMarketItem, homeEnableExploreItem};
        TypedKey syncStatusMsg = new TypedKey(ValueType.STRING, "SYNC_STATUS_MSG");
        TypedKey syncStatusProgress = new TypedKey(ValueType.INT, "SYNC_STATUS_PROGRESS");
        TypedKey syncStatusCode = new TypedKey(ValueType.INT, "SYNC_STATUSE");
        TypedKey syncStatusFlags = new TypedKey(ValueType.INT, "SYNC_STATUS_FLAGS");
        TypedKey syncStatusNotebook = new TypedKey(ValueType.STRING, "SYNC_STATUS_NOTEBOOK");
        // Message and notebook are STRING keys; progress, the status code and the flags are INT
        // keys.
        syncStatusKeys = new TypedKey[]{syncStatusMsg, syncStatusProgress, syncStatusCode, syncStatusFlags, syncStatusNotebook};
        TypedKey numberOfNotes = new TypedKey(ValueType.INT, "NUMBER_OF_NOTES");
        TypedKey numberOfTags = new TypedKey(ValueType.INT, "NUMBER_OF_TAGS");
        TypedKey numberOfLinkedTags = new TypedKey(ValueType.INT, "NUMBER_OF_LINKED_TAGS");
        TypedKey numberOfNotebooks = new TypedKey(ValueType.INT, "NUMBER_OF_NOTEBOOKS");
        TypedKey numberOfLinkedNotebooks = new TypedKey(ValueType.INT, "NUMBER_OF_LINKED_NOTEBOOKS");
        TypedKey numberOfPlaces = new TypedKey(ValueType.INT, "NUMBER_OF_PLACES");
        TypedKey numberOfSkitches = new TypedKey(ValueType.INT, "NUMBER_OF_SKITCHES");
        TypedKey numberOfBusinessNotes = new TypedKey(ValueType.INT, "NUMBER_OF_BUSINESS_NOTES");
        TypedKey updatedBusinessNotes = new TypedKey(ValueType.INT, "UPDATED_BUSINESS_NOTES");
        TypedKey numberOfShortcuts = new TypedKey(ValueType.INT, "NUMBER_OF_SHORTCUTS");
        TypedKey lastUpdatedBusinessNotesTime = new TypedKey(ValueType.LONG, "LAST_UPDATED_BUSINESS_NOTES_TIME");
        // Ten INT counters followed by one LONG time, LAST_UPDATED_BUSINESS_NOTES_TIME, which is
        // the last entry.
        statsPrefKeys = new TypedKey[]{numberOfNotes, numberOfTags, numberOfLinkedTags, numberOfNotebooks, numberOfLinkedNotebooks, numberOfPlaces, numberOfSkitches, numberOfBusinessNotes, updatedBusinessNotes, numberOfShortcuts, lastUpdatedBusinessNotesTime};
    }

    /**
     * Final, so subclasses cannot report a type other than the one that equals and hashCode use.
     */
    public final int getAccountType() {
        return this.accountType;
    }

    /**
     * Package-private, so only classes in com.evernote.client can subclass this. The account is
     * not attached here and must be set through setAccount afterwards.
     */
    AppAccountInfo(int type) {
        this.syncState = null;
        this.accountType = type;
    }

    /**
     * Appends ".pref" to the decimal form of the type: type 3 gives "3.pref" and type -1 gives
     * "-1.pref". It is static and keeps no state, so the same type always yields the same name.
     */
    public static String prefFileName(int accountType) {
        return accountType + ".pref";
    }

    /**
     * Equal only when the other object has exactly the same runtime class and the same account
     * type. Because getClass is used rather than instanceof, an instance never equals one of a
     * parent or sibling class, even with the same type. The null check comes before getClass, so
     * equals(null) returns false instead of throwing.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        if (this.accountType != ((AppAccountInfo) object).accountType) {
            return false;
        }
        return true;
    }

    /**
     * Returning the type keeps the equals contract: equal objects share the type and hence the
     * hash. Objects of different subclasses with the same type share a hash but stay unequal.
     */
    @Override
    public int hashCode() {
        return this.accountType;
    }

    /**
     * Final and package-private: only this package can attach the account, and subclasses cannot
     * change how it is stored. A later call replaces the earlier link.
     */
    final void setAccount(@NonNull Account2 account) {
        this.account = account;
    }

    /**
     * Returns whatever setAccount stored last, with no fallback, so setAccount must run first.
     */
    @NonNull
    public final Account2 getAccount() {
        return this.account;
    }

    /**
     * A purchase of this SKU still has to be sent to the service while the account is not yet on
     * the service level the SKU buys.
     */
    public boolean shouldSyncPurchase(String sku) {
        // A plain negation of matchesUserServiceLevel. If the implementation reports that the sku
        // matches the current level, no sync is needed and this returns false; any other answer
        // gives true. The sku, null included, is passed through unchecked.
        return !matchesUserServiceLevel(sku);
    }

    /**
     * The organization the account belongs to: its business name, null for a personal account.
     */
    public String getOrganizationName() {
        // Delegates with no transformation, so any rule about which accounts have a name lives in
        // getBusinessName.
        return getBusinessName();
    }

    /**
     * The websocket connection is offered only to an account for which the service gave a
     * websocket URL.
     */
    public boolean isWebSocketEnabled() {
        // TextUtils.isEmpty is true for both null and "", so an unset URL and an empty one both
        // turn the feature off. A URL made only of spaces has a non-zero length and counts as set.
        return !android.text.TextUtils.isEmpty(getWebSocketUrl());
    }

    /**
     * A second address of the user besides the login email, or null.
     */
    public abstract String alternateEmail();

    /**
     * Whether the user chose to be shown under the alternate address rather than the login email.
     */
    public abstract boolean isAlternateEmailPreferred();

    /**
     * Uses the same test as isWebSocketEnabled: null or "" means no alternate address, and
     * personalEmail relies on this to fall back to the login email.
     */
    public boolean hasAlternateEmail() {
        return !android.text.TextUtils.isEmpty(alternateEmail());
    }

    /**
     * The account is on a paid level, any level above basic.
     */
    public boolean isUpgraded() {
        // Returns the deprecated isPayingUser answer unchanged, giving callers a name that is not
        // deprecated.
        return isPayingUser();
    }

    /**
     * A premium period the service granted without a purchase: the account is on a paid level,
     * has no active subscription, and the period has not ended yet.
     */
    public boolean hasActiveTrial() {
        // The three checks run left to right and stop at the first false, so getPremiumStop is
        // read only for a paying account without a subscription. The stop is compared with
        // System.currentTimeMillis, so it must be in epoch milliseconds, and the test is strict.
        // Example: a paying account with no subscription and a stop of now + 86,400,000 (one day
        // ahead) gives true; a stop of 0, or exactly now, gives false.
        return isPayingUser() && !hasActiveSubscription() && getPremiumStop() > System.currentTimeMillis();
    }

    /**
     * The address of the user's personal side: the second address when the user has one, else
     * the login email.
     */
    public String personalEmail() {
        // alternateEmail is called twice, once inside hasAlternateEmail and once for the result.
        // Example: with an empty alternate address the login email from getEmail is returned; with
        // a non-empty one that address is returned and getEmail is never called.
        return hasAlternateEmail() ? alternateEmail() : getEmail();
    }

    /**
     * Checks the service for a newer version of the open note while it is being edited.
     */
    @NonNull
    public FeatureSettings getLowMemorySettings() {
        // Wraps the current preferences under the prefix LOW_MEMORY_SETTINGS, so its values come
        // from LOW_MEMORY_SETTINGS_MODE and LOW_MEMORY_SETTINGS_ENABLED. A new wrapper is made on
        // each call, and it reads the preferences only when queried, so it reflects the latest
        // stored values. This getter only reads the account's preferences.
        return new FeatureSettings(getPreferences(), "LOW_MEMORY_SETTINGS");
    }

    /**
     * Checks the service for a newer version of the note being viewed.
     */
    @NonNull
    public FeatureSettings getSyncSettings() {
        // Same pattern with the prefix SYNC_SETTINGS: the mode comes from SYNC_SETTINGS_MODE and
        // the switch from SYNC_SETTINGS_ENABLED. It only reads the account's preferences.
        return new FeatureSettings(getPreferences(), "SYNC_SETTINGS");
    }

    /**
     * Offers the actions of note links in the note list.
     */
    @NonNull
    public FeatureSettings getNoteLinkSettings() {
        // Same pattern with the prefix NOTE_LINK_SETTINGS, reading NOTE_LINK_SETTINGS_MODE and
        // NOTE_LINK_SETTINGS_ENABLED.
        return new FeatureSettings(getPreferences(), "NOTE_LINK_SETTINGS");
    }

    /**
     * The notebooks' subscription prompts are not shown again once the user has unsubscribed
     * from them.
     */
    public void unsubscribeNotebooks(String[] notebookGuids) {
        // Passes the array itself as the varargs of addDismissedNotebookReminderDialogs, so the
        // implementation receives this same array object. A null array is passed on as null rather
        // than being wrapped.
        addDismissedNotebookReminderDialogs(notebookGuids);
    }

    /**
     * One feature setting of the account as stored in its preferences: "<name>_MODE" (an int,
     * 0 when unset) and "<name>_ENABLED" (false when unset). An account without preferences (the
     * no-op one) has the feature off.
     */
    public static final class FeatureSettings {
        /**
         * May be null; both getters check it before every read.
         */
        private final SharedPreferences prefs;
        /**
         * Key prefix; the getters append "_MODE" or "_ENABLED" to it at each call.
         */
        private final String name;

        /**
         * Package-private, so only this package builds wrappers. It stores the two references
         * without reading anything.
         */
        FeatureSettings(SharedPreferences prefs, String name) {
            this.prefs = prefs;
            this.name = name;
        }

        /**
         * Reads at call time with 0 as the default, so an unset key and a missing preferences
         * object both give 0. SharedPreferences.getInt throws ClassCastException if a non-int
         * value is stored under that key.
         */
        public int getMode() {
            return prefs == null ? 0 : prefs.getInt(name + "_MODE", 0);
        }

        /**
         * The && stops before touching prefs when it is null and gives false; otherwise an unset
         * key also gives false.
         */
        public boolean isEnabled() {
            return prefs != null && prefs.getBoolean(name + "_ENABLED", false);
        }
    }

    /**
     * A few lines about the account for support: ids, user name, service, level and shard.
     */
    public String diagnosticInfo() {
        // Lines are joined with "\n", not with the platform separator that toString uses. Each
        // getter's value goes in through string concatenation, so a null value appears as the text
        // "null". Example for a business account with id 12: the fifth line reads "business: true
        // (12)".
        return "userId: " + getUserId()
                + "\nusername: " + getUsername()
                + "\nservice: " + getServiceHost()
                + "\nlevel: " + getServiceLevel()
                + "\nbusiness: " + isBusinessUser() + " (" + getBusinessId() + ")"
                + "\nshard: " + getShardId();
    }

    /**
     * The user still has to accept the privacy terms for this account: the agreement flag of its
     * account type (the plain one for domestic profiles, the "_en" one otherwise) is unset, or the
     * configured terms version is newer than the agreed one.
     */
    public boolean isPrivacyPending() {
        // The key depends only on the profile kind, not on the account type, so every account of
        // the same kind reads the same flag. The default false means a flag that was never written
        // counts as not agreed.
        boolean agreed = PreferenceHelper.INSTANCE.getBoolean(
                isChinaProfile() ? "sp_privacy_policy_is_agree" : "sp_privacy_policy_is_agree_en", false);
        // When not agreed, the || short-circuits and PrivacyPolicy.isPrivacyChanged is not called;
        // only an agreed user reaches the version check.
        return !agreed || PrivacyPolicy.isPrivacyChanged();
    }

    /**
     * The colour of the account's tier: basic and plus have their own, premium and the levels
     * above it share the premium colour.
     */
    @ColorRes
    public int getServiceLevelColorRes() {
        // The level is compared by reference against the two named levels, and anything else falls
        // through to the premium colour. Example: BASIC gives tier_basic and PLUS gives tier_plus,
        // while a null level, like premium, gives tier_premium.
        ServiceLevel level = getServiceLevel();
        if (level == ServiceLevel.BASIC) {
            return R.color.tier_basic;
        } else if (level == ServiceLevel.PLUS) {
            return R.color.tier_plus;
        }
        return R.color.tier_premium;
    }

    /**
     * The status bar takes the tier colour, as the tier screens' headers do.
     */
    @ColorRes
    public int getStatusBarColorRes() {
        // Pure delegation, so any change to the tier mapping changes the status bar colour too.
        return getServiceLevelColorRes();
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The platform line separator is read on each call. With an empty pair list the result is
        // just the opening line and the closing brace. Example with one pair ("userId", "5"):
        // three lines, "AppAccountInfo {", "  userId=5" and "}".
        String newline = System.getProperty("line.separator");
        sb.append("AppAccountInfo {");
        sb.append(newline);
        for (Pair<String, String> pair : getDisplayPairs()) {
            sb.append("  ");
            sb.append(pair.first);
            sb.append("=");
            sb.append(pair.second);
            sb.append(newline);
        }
        sb.append("}");
        return sb.toString();
    }

    // Implemented by AccountInfo.

    public abstract long getLastUpdatedBusinessNotesTime();

    public abstract long getPhotoLastUpdated();

    public abstract boolean isUserBusinessId4();

    public abstract int getBusinessRole();

    public abstract boolean isExistingUser();

    public abstract void setBizNoteStoreUrl(String value);

    public abstract void setShortcutsCollapsed(boolean value);

    public abstract void setShouldMigrateThumbnails(boolean value);

    public abstract String getBizShardId();

    /**
     * Takes one of the UpgradeTask constants; setUpgradeTaskDone and clearUpgradeTaskDone take the
     * same non-null type.
     */
    public abstract boolean isUpgradeTaskDone(@NonNull UpgradeTask task);

    public abstract void setLastUpdatedBusinessNotesTime(long value);

    public abstract void setPremiumRecurring(boolean value, boolean commit);

    public abstract void setSponsoredAccountsEnabled(boolean value, boolean commit);

    public abstract String getBusinessUserEmail();

    public abstract int getPreferencesUsn();

    public abstract boolean hasDisplayUsername();

    public abstract void setLastAccountState(int accountState, boolean commit);

    public abstract void setSubscriptionCancellationPending(boolean pending, boolean commit);

    public abstract int getBizVaultUserId();

    public abstract boolean isAlneMexEnabled();

    public abstract void setBizShardId(String value);

    public abstract void setLastDBFilePath(String path);

    public abstract void setSubscriptionExpirationDate(long date, boolean commit);

    public abstract String getBizWebApiPrefix();

    public abstract boolean isNotebookSharingEnabled();

    public abstract void setBizUploadedSize(long count);

    /**
     * The business upload size, as last stored by setBizUploadedSize.
     */
    public abstract long businessUploadedSize();

    public abstract void setLastDBFilePath(String path, boolean commit);

    public abstract void setValidUntil(long date, boolean commit);

    public abstract @NonNull String getCardscanUrl();

    public abstract long getAccountExpiredTime();

    public abstract boolean isUploadOver50();

    public abstract void setBusinessUserEmail(String email, boolean commit);

    public abstract void setLastDBFilePathAndCommit(String path);

    public abstract void setSupportUrl(String value, boolean commit);

    /**
     * hasActiveTrial compares this with System.currentTimeMillis, so implementations must return
     * epoch milliseconds; 0 or any past value makes the trial inactive.
     */
    public abstract long getPremiumStop();

    public abstract boolean isUploadOver75();

    public abstract void setBizVaultUserId(int value);

    public abstract void setLastPurchaseCompleted(long value);

    public abstract String getCommEngineUrl();

    public abstract long getPremiumUpgradeMs();

    public abstract boolean isUploadOver95();

    public abstract void setBizWebApiPrefix(String prefix);

    public abstract void setLastPurchaseCompleted(long millis, boolean commit);

    public abstract void clearTspSetup();

    public abstract int getUserDevicesUsed();

    public abstract ServiceLevel getPreviousServiceLevel();

    public abstract boolean hasOneClickSetPasswordUrl();

    public abstract void setCanAccessBusiness(boolean canAccessBusiness);

    public abstract void setLastSeenUpdateCount(int updateCount, boolean commit);

    public abstract void setTspSetupStarted();

    public abstract String getCurrentSku();

    /**
     * isUpgraded and hasActiveTrial both still rely on this, so an implementation's answer here
     * drives both despite the deprecation.
     */
    @Deprecated
    public abstract boolean isPayingUser();

    public abstract void setCanPurchasePlus(boolean value, boolean commit);

    public abstract void setLastServerAccInfoTimestamp(long timestamp, boolean commit);

    public abstract void setTwitterEnabled(boolean value, boolean commit);

    public abstract String getDefaultBusinessCardNotebook();

    public abstract long getResourceSizeMax();

    public abstract void setCanPurchasePremium(boolean value, boolean commit);

    public abstract void setLastUserObjectSyncTime(long value);

    public abstract void setUpdatedBusinessNotes(int count);

    public abstract boolean isPremiumRecurringActive();

    public abstract void setCanPurchasePro(boolean value, boolean commit);

    public abstract void setLastUserRefreshTime(long millis, boolean commit);

    public abstract void setUploadLimitEnd(long millis, boolean commit);

    public abstract String getEffectiveDefaultNotebook();

    public abstract void setDesktopUpsellCheckActive(boolean active);

    public abstract void setLocalDefaultBusinessNotebook(String value);

    public abstract int getServiceLevelNameResId();

    public abstract void setCardscanUrl(String value, boolean commit);

    public abstract void setLocalDefaultNotebook(String value);

    public abstract void setUploadPercent(int percent);

    public abstract long getDesktopInstallEmailSent();

    public abstract String getUpgradeKey();

    public abstract void setMarketingUrl(String value, boolean commit);

    public abstract void setUploadPercent(int percent, boolean commit);

    public abstract long getDesktopUpsellResellDate();

    public abstract String getServiceUrl();

    public abstract boolean hasServiceLevel();

    public abstract void setCommEngineUrl(String value, boolean commit);

    public abstract void setMaterialSizeMax(long value, boolean commit);

    public abstract String getDisplayUsername();

    public abstract long getSetupInProgressTime();

    public abstract boolean isSetupSucceeded();

    public abstract void setUserDevicesUsed(int count, boolean commit);

    public abstract void setAddedShortcut();

    public abstract long getLastEmailConfirm();

    public abstract boolean isShortcutsCollapsed();

    public abstract void setCurrentSku(String value, boolean commit);

    public abstract void setPremiumExpiration(long time, boolean commit);

    public abstract void setAdvertisedDeviceLimit(int deviceLimit, boolean commit);

    public abstract String getEmailGateway();

    public abstract long getSubscriptionExpirationDate();

    public abstract boolean isSubscriptionCancellationPending();

    public abstract void setDefaultBusinessCardNotebook(String value);

    public abstract void setNoteResourceCountMax(int count, boolean commit);

    public abstract void setEmail(String email, boolean commit);

    public abstract String getIncentiveName();

    public abstract long getValidUntil();

    public abstract void setPremiumPending(boolean pending, boolean commit);

    public abstract void setDefaultBusinessNotebook(String value);

    public abstract void setAlneMexEnabled(boolean value, boolean commit);

    public abstract void setEmailAvailable(boolean available);

    public abstract boolean isAutoIncentive();

    public abstract String getSupportUrl();

    public abstract boolean isPremiumPending();

    public abstract void setDefaultNotebookGuid(String value);

    public abstract void setNoteSizeMax(long value, boolean commit);

    public abstract void setServiceEmail(String value, boolean commit);

    public abstract int getLastAccountState();

    public abstract boolean isPremiumRecurring();

    public abstract void setNotebookSharingEnabled(boolean value, boolean commit);

    public abstract void setUserId(int userId, boolean commit);

    public abstract String getLastDBFilePath();

    public abstract long getUploadLimitEnd();

    public abstract boolean isTspSetupPending();

    public abstract void setDesktopInstallEmailSent(long value);

    public abstract void setLinkedNotebookMax(int count, boolean commit);

    public abstract long getLastPurchaseCompleted();

    public abstract boolean isTspSetupStarted();

    public abstract void setDesktopUpsellResellDate(long timestamp);

    public abstract void setNoteStoreUrl(String noteStoreUrl, boolean commit);

    public abstract void setMailLimitDaily(int value, boolean commit);

    public abstract long getLastServerAccInfoTimestamp();

    public abstract boolean canUpgrade();

    public abstract void setShortcutCount(int count);

    public abstract void setUserMobile(LinkedNotebookSync loginChannel);

    public abstract boolean isReminderEmailDigestsEnabled();

    public abstract long getLastUserObjectSyncTime();

    public abstract int getAdvertisedDeviceLimit();

    /**
     * diagnosticInfo prints this flag next to getBusinessId on its business line.
     */
    public abstract boolean isBusinessUser();

    public abstract void setDisplayUsername(String path);

    public abstract void setOneClickAccountCreationDate(long timestamp);

    public abstract void setUserNotebook(String value);

    public abstract boolean hasShortcutsLocalUpdateTime();

    /**
     * Declared to throw any checked Exception, so every caller must catch it or declare it in
     * turn.
     */
    public abstract long getStorageUsed() throws Exception;

    public abstract boolean isUserBusinessId(int businessId);

    public abstract void setDisplayUsername(String path, boolean commit);

    public abstract void setOneClickSetPasswordUrl(String url);

    public abstract void setNotebookMax(int count, boolean commit);

    public abstract boolean canAccessBusiness();

    public abstract String getLocalDefaultBusinessNotebook();

    public abstract String getServiceEmail();

    public abstract boolean isBusinessServiceLevel();

    public abstract void setLastEmailConfirm(long timestamp);

    public abstract void setSnoteUploadBlockedUntil(long timestamp);

    public abstract void setOneClickPasswordSet(boolean complete);

    public abstract boolean canPurchaseUpgrade();

    public abstract String getLocalDefaultNotebook();

    public abstract boolean isBusinessOrPro();

    public abstract void setEmailVerified(boolean done);

    public abstract void setSnoteUploadBlockedUntil(String username, long millis);

    public abstract void setOneClickPasswordSet(boolean complete, boolean commit);

    public abstract boolean canPurchasePlus();

    public abstract int getLinkedNotebookMax();

    public abstract boolean isEmailAvailable();

    public abstract void setPdfTrialTime(long timestamp);

    public abstract void setShortcutsLastLocalUpdatedTime(long timestamp);

    public abstract boolean canPurchasePremium();

    public abstract String getUserMobile();

    public abstract boolean isInBusinessWithoutBusinessLevel();

    public abstract boolean updateEmailConfirmation(User user, boolean commit);

    public abstract void setPhotoLastUpdated(long value, boolean commit);

    public abstract void setShortcutsLastLocalUpdatedTime(long value, boolean commit);

    public abstract boolean canPurchasePro();

    public abstract @NonNull String getMarketingUrl();

    public abstract int getNoteResourceCountMax();

    public abstract void setReminderEmailDigests(boolean b, boolean commit);

    public abstract void setPhotoUrl(String url, boolean commit);

    public abstract void setPrivilege(int value, boolean commit);

    public abstract String getUserNotebook();

    public abstract boolean isPlusOrAbove();

    public abstract void setEmailGateway(String value, boolean commit);

    public abstract void setPreferencesUsn(int count);

    public abstract void setUserStoreUrl(String path);

    protected abstract void clean(Context context);

    public abstract int getNotebookMax();

    @Deprecated
    public abstract void setEncryptedPassword(String enc);

    public abstract void setPreferencesUsn(int value, boolean commit);

    public abstract long getPremiumExpiration();

    public abstract long getShortcutsLastLocalUpdatedTime();

    public abstract boolean isPremiumOrAbove();

    public abstract void setNoteCounts(int notes, int businessNotes, int places, int tags, int linkedTags, int notebooks, int linkedNotebooks, int skitches, int snotes, int shortcuts, int qmemoNotes);

    public abstract void setCommerceService(String value, boolean commit);

    public abstract void setTimezone(String timezone);

    public abstract ServiceLevel getNextServiceLevel();

    public abstract void setFacebookEnabled(boolean value, boolean commit);

    public abstract void setAccountExpiredTime(long expiredTime);

    public abstract void clearUpgradeTaskDone(@NonNull UpgradeTask task);

    /**
     * shouldSyncPurchase returns the opposite of this, so true here means a purchase of that sku
     * is not sent again.
     */
    public abstract boolean matchesUserServiceLevel(String sku);

    public abstract void setUpgradeTaskDone(@NonNull UpgradeTask task);

    public abstract void setUserPremiumStatus(int status, boolean commit);

    public abstract void setWebSocketUrl(String url, boolean commit);

    public abstract void clearEncryptedPassword();

    /**
     * isWebSocketEnabled treats null and "" alike as having no URL.
     */
    public abstract String getWebSocketUrl();

    public abstract void commit();

    public abstract void setGcmRegistration(String mesgId, int appVersionCode);

    public abstract void setPremiumStatus(String defaultIfNull);

    public abstract void setUsername(String name, boolean commit);

    public abstract void resetPreferencesSyncState();

    public abstract int getCount(String numCountKey);

    public abstract void setGcmRegIdSentToServer(String value);

    public abstract void setPremiumStartStop(long start, long stop);

    public abstract void setLastUsnChange(long value);

    public abstract boolean isShortcutsViewed();

    public abstract long getLastUsnChange();

    public abstract void setGcmSharedSecret(byte[] bytes);

    public abstract void setPremiumStartStop(long start, long stop, boolean commit);

    public abstract void setUtilityApiUrl(String email);

    public abstract int getNumberOfLinkedTags();

    public abstract String getUtilityApiUrl();

    public abstract void setAccountCreatedDate(long date, boolean commit);

    public abstract void setGiftSubscriptionsEnabled(boolean value, boolean commit);

    public abstract void setPremiumUpgradeMs(long value, boolean commit);

    public abstract void setUtilityApiUrl(String url, boolean commit);

    public abstract long getAccountCreatedDate();

    public abstract void setAuthFailureMessage(String message);

    public abstract void setIncentiveName(String value);

    public abstract void setPreviousServiceLevel(ServiceLevel level, boolean commit);

    public abstract String getAuthFailureMessage();

    public abstract String getWebUiUrl();

    public abstract void setAutoIncentive(boolean auto);

    public abstract void setWebUiUrl(String webAppUrl, boolean commit);

    public abstract int getNumberOfPlaces();

    public abstract String getWorkspaceDashboardUrl();

    public abstract void setAuthToken(String authToken, boolean commit);

    public abstract void setBusinessSsoNeeded(boolean required);

    public abstract void setWorkspaceDashboardUrl(String dashbaord, boolean commit);

    public abstract int getProfileUpdateVersion();

    public abstract boolean isBusinessEnableSsoDone();

    public abstract void setAvailablePoints(int points, boolean commit);

    public abstract void setDbCreated(boolean done);

    /**
     * unsubscribeNotebooks hands its notebook GUID array straight to this method, and that array
     * may be null.
     */
    public abstract void addDismissedNotebookReminderDialogs(String... types);

    public abstract void setPremiumAmazonRecurring(boolean isAmazonRecurring, boolean commit);

    public abstract String getProfileName();

    public abstract int getNumberOfTags();

    public abstract boolean isBusinessSsoNeeded();

    public abstract void setProfileUpdateVersion(int version, boolean commit);

    public abstract void setDbCreated(boolean done, boolean commit);

    public abstract void setResourceSizeMax(long value, boolean commit);

    public abstract void setPremiumPaypalRecurring(boolean isPayPalRecurring, boolean commit);

    public abstract int getServerPort();

    public abstract String getOneClickSetPasswordUrl();

    /**
     * Selects which agreement key isPrivacyPending reads: true picks "sp_privacy_policy_is_agree"
     * and false picks the "_en" key.
     */
    public abstract boolean isChinaProfile();

    protected abstract void setProfileName(String name, boolean commit);

    public abstract void setGnomeActive(boolean value, boolean commit);

    public abstract String getServerUrl();

    public abstract long getSnoteUploadBlockedUntil();

    public abstract boolean hasCommEngineUrl();

    public abstract void setServerUrl(String value, int port, boolean commit);

    public abstract void setGnomeWarmingPeriod(boolean value, boolean commit);

    public abstract long getSnoteUploadBlockedUntil(String username);

    public abstract boolean isDbCreated();

    public abstract void setBusinessEnableSsoDone(boolean done);

    public abstract void setPremiumGroupMember(boolean value, boolean commit);

    public abstract void setServiceUrl(String value, boolean commit);

    public abstract String getPassword();

    public abstract void setBusinessId(int value);

    public abstract void setPremiumGroupOwner(boolean value, boolean commit);

    public abstract void setSetupInProgress(boolean done);

    public abstract String getBizNoteStoreUrl();

    public abstract long getPdfTrialTime();

    public abstract void setSetupResult(boolean result);

    /**
     * hasActiveTrial requires this to be false before it looks at the premium stop time.
     */
    public abstract boolean hasActiveSubscription();

    public abstract boolean isHeaderVisible();

    public abstract boolean isBusinessOnly();

    public abstract boolean isNewTierUser();

    public abstract boolean isProTierAvailable();

    public abstract boolean hasCompletedProfile();

    public abstract boolean hasOcrFeature();

    public abstract boolean isAutoPayActive();

    public abstract boolean isBusinessDeactivated();

    public abstract boolean isBusinessEnabled();

    public abstract boolean isBusinessNoteCreationDisabled();

    public abstract boolean isDefaultNotebookLinked();

    public abstract boolean isExtendedFeaturesEnabled();

    public abstract boolean isIneligibleForPromotion();

    public abstract boolean isLegacyBusiness();

    public abstract boolean isLocalizedAccount();

    public abstract boolean isObnevio();

    public abstract boolean isOcrEnabled();

    public abstract boolean isPaidTier();

    public abstract boolean needsConfirmation();

    public abstract boolean shouldOpenUpgradeScreen();

    public abstract boolean supportsIdentityVerification();

    public abstract boolean usesNewTierCarousel();

    public abstract boolean canBindPhone();

    public abstract boolean canSetDefaultBusinessNotebook();

    public abstract boolean canSwitchAccount();

    public abstract boolean hasContent();

    public abstract boolean hasOfflineNotebooks();

    public abstract boolean hasPartnerGuide();

    public abstract boolean hasPlusEntitlement();

    public abstract boolean hasPremiumEntitlement();

    public abstract boolean hasPremiumFeatures();

    public abstract boolean hasProEntitlement();

    public abstract boolean hidesHighlightedFeatures();

    public abstract boolean isActive();

    public abstract boolean isAutoRenewing();

    public abstract boolean isAutoSummaryEnabled();

    public abstract boolean isBob();

    public abstract boolean isBusinessOnBusiness();

    public abstract boolean isC2tRestricted();

    /**
     * Whether an account under the c2t restriction may still use it.
     */
    public abstract boolean isC2tAllowed();

    public abstract boolean isCardScanningEnabled();

    public abstract boolean isCrashReportingEnabled();

    public abstract boolean isEligibleForPromotion();

    public abstract boolean isExpungeAllowed();

    public abstract boolean isExpungeRestricted();

    public abstract boolean isFreeAccount();

    public abstract boolean isInternalUser();

    public abstract boolean isLegacySsoUser();

    public abstract boolean isLinked();

    public abstract boolean isNoteSyncEnabled();

    public abstract boolean isPerkEligible();

    public abstract boolean isPointsBased();

    public abstract boolean isPremiumRestricted();

    public abstract boolean isPremiumUpsellSuppressed();

    public abstract boolean isProEligible();

    public abstract boolean isPromoExcluded();

    public abstract boolean isPurchasePending();

    public abstract boolean isRemoteDefaultNotebookEnabled();

    public abstract boolean isRestricted();

    public abstract boolean isSsoAvailable();

    public abstract boolean isStackCreationDisabled();

    public abstract boolean isTeamStarterPackSetupIncomplete();

    public abstract boolean isTeamStarterPackSetupPending();

    public abstract boolean isTopTier();

    public abstract boolean isVelviTraEnabled();

    /**
     * True when the account's shard cannot join co-spaces, although co-spaces are enabled.
     */
    public abstract boolean isVelviTraRestricted();

    public abstract boolean isVelviTraUser();

    public abstract boolean isWeChatShareAvailable();

    public abstract boolean needsPasswordSetup();

    public abstract boolean shouldShowTierCarousel();

    public abstract boolean shouldSuppressExpiringNotification();

    public abstract boolean showsMixedNotebooks();

    public abstract boolean usesServiceHelpPages();

    public abstract boolean isSharingAllowed();

    public abstract boolean canSharePrivately();

    public abstract boolean canSharePublicly();

    public abstract boolean isMarketingAvailable();

    public abstract boolean isBusinessLoggedIn();

    public abstract void setBusinessLoggedIn(boolean value);

    public abstract boolean isSsoPromptHandled();

    public abstract void setSsoPromptHandled(boolean value);

    public abstract boolean hasBusinessInfo();

    public abstract void setBusinessInfoValid(boolean value);

    public abstract String getAlternateAuthToken();

    public abstract String getAlternateUsername();

    public abstract String getAnnouncementsUrl();

    public abstract String getBusinessLabel();

    public abstract String getPersonalLabel();

    public abstract String getBusinessServiceHost();

    public abstract String getDesktopEmailStatus();

    public abstract String getEnhancedUsername();

    public abstract String getExtendParam();

    public abstract String getIntroduction();

    public abstract String getLinkedDefaultNotebookGuid();

    public abstract String getLoginToken();

    public abstract String getMiniProgramUserId();

    public abstract String getNotebookGuid();

    public abstract String getPaymentSource();

    public abstract String getPendingPasswordSetup();

    public abstract String getPurchaseTrackingData();

    public abstract String getSessionKey();

    public abstract String getSetupToken();

    public abstract String getSubtitle();

    public abstract String getTrackingCategory();

    public abstract String getTrackingId();

    public abstract String getUserStoreHost();

    public abstract String getWorkspaceName();

    public abstract String getClientStatus();

    public abstract void setClientStatus(String value);

    public abstract String getCooperationSpaceGuid();

    public abstract void setCooperationSpaceGuid(String value);

    public abstract String getExpandedStacks();

    public abstract void setExpandedStacks(String value);

    public abstract String getName();

    public abstract void setName(String value, boolean commit);

    public abstract long getBillingEndTime();

    public abstract long getMessagesLastInteractionTime();

    public abstract long getLastPurchaseTime();

    public abstract void setLastPurchaseTime(long value);

    public abstract long getLastUpsellCheckTime();

    public abstract void setLastUpsellCheckTime(long value);

    public abstract long getFreeUploadLimit();

    public abstract long getPremiumUploadLimit();

    public abstract boolean hasPremiumUploadLimit();

    public abstract void resetSyncState();

    public abstract int getBusinessNotebookLimit();

    public abstract int getMaxNotes();

    public abstract int getNumBusinessFilters();

    public abstract int getNumCountedNotes();

    public abstract boolean hasEmail();

    public abstract boolean hasDisplayName();

    public abstract boolean hasIntroduction();

    public abstract boolean hasLinkedDefaultNotebook();

    public abstract void setDefaultBusinessNotebookSetupTime(long value);

    public abstract void setEmailConfirmedPending(boolean value);

    public abstract void setGcmRegisteredUser(String value);

    public abstract void setLastErrorCode(int value);

    public abstract void setLastErrorDetail(String value);

    public abstract void setLastErrorMessage(String value);

    public abstract void setLinkedBusinessUpgradePending(boolean value);

    public abstract void setNonSignupState(String value);

    public abstract void setSetupRequired(boolean value);

    public abstract void setShortcutsSyncState(int value);

    public abstract void setShortcutsUsn(long value);

    public abstract void setUpdateCount(long value);

    public abstract void setGcmRegistrationTime(Long value);

    public abstract void setLoginChannels(List<LinkedNotebookSync> loginChannels);

    /**
     * Reads the app's default preferences, not this account's, so the flag is shared by every
     * account; it is false when never set.
     */
    public static boolean isProQuotaReachedDialogShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", false);
    }

    /**
     * Writes with apply, which updates the in-memory value at once and saves to disk in the
     * background, so a later read in the same process already sees the new value. The context
     * comes from Evernote.getAppContext rather than from a parameter.
     */
    public static void setProQuotaReachedDialogShown(boolean newValue) {
        PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext())
                .edit().putBoolean(
                "PREF_PRO_QUOTA_REACHED_DLG_SHOWN", newValue).apply();
    }
}

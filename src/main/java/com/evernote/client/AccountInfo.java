/*
 * Keeps one account's settings in six Android SharedPreferences files whose names begin with the
 * account's accountType: the main account file, plus sync-state, common-sync, upsell, counts and
 * UI-settings files. The constructor opens all six and moves keys out of an older single-file
 * layout whenever the stored schema version is not 1. It then registers itself as change listener
 * on each file, so every change is relayed to the listeners kept in changeListeners. Most members
 * are one-key getters and setters: setters with a commit flag stage their value on a shared editor
 * that commit() or commitSyncState() later applies, while others apply a fresh editor at once.
 * Derived answers (service-level checks, upgrade eligibility, storage used, sync status, the auth
 * token) are built from these keys, and clean() wipes every file when the account goes away.
 */
package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.billing.InternalSKUs;
import com.evernote.messages.GcmUnregistrar;
import com.evernote.provider.ProviderUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.util.CollectionUtils;
import com.evernote.util.CookieHelper;
import com.evernote.util.DateUtil2;
import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import app.diagnostics2.DebugTrace;
import logging2.TagLogger;
import sku.SkuNames;
import database.cursor.AbstractQueryBuilder;
import database.cursor.CursorMapper;
import account2.AccountKt;
import account3.Accounting;
import account3.BusinessRole;
import account3.LinkedNotebookSync;
import account2.ServiceLevel;
import account3.User;
import account3.UserAttributes;
import login.LoginInfo;
import encoding.Base64Util;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens to its own six preference files so that one set of external listeners can follow all of
 * them through registerOnSharedPreferenceChangeListener.
 */
class AccountInfo extends AppAccountInfo implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected static final TagLogger logger = TagLogger.forTag(AccountInfo.class.getSimpleName());
	/**
	 * Opened once in the constructor and kept for the object's life.
	 */
	private SharedPreferences accountPrefs;
	/**
	 * One editor shared by every setter that takes a commit flag: a value put with commit false
	 * waits here until the next commit() or any other apply() on this editor, which then writes
	 * everything staged so far, including values staged by unrelated setters.
	 */
	private SharedPreferences.Editor accountEditor;

	/**
	 * Holds the SYNC_STATUS* keys, the sync times, the last sync error and the in-progress flag.
	 */
	private SharedPreferences syncStatePrefs;
	/**
	 * Same staging scheme as accountEditor, but for the sync-state file; commitSyncState() applies
	 * it, together with every value staged before.
	 */
	private SharedPreferences.Editor syncStateEditor;

	/**
	 * No editor is kept for these four files; each write to them opens a fresh edit() and applies
	 * it at once.
	 */
	private SharedPreferences commonSyncPrefs;
	private SharedPreferences upsellPrefs;
	private SharedPreferences countsPrefs;
	private SharedPreferences uiSettingsPrefs;

	private final Context appContext;

	/**
	 * Filled from the "username" key on the first getUsername() call and replaced by setUsername;
	 * while no name is stored it stays null and the key is read again on each call.
	 */
	private String cachedUsername;

	/**
	 * In-memory copy of the sync status, built lazily by getSyncStatus from the sync-state keys
	 * and replaced by setSyncStatus.
	 */
	private SyncStatus syncStatus;

	/**
	 * Extra name/value pairs appended after the fixed entries in getDisplayPairs, and therefore in
	 * toString.
	 */
	private HashMap<String, String> extraProperties = new HashMap<String, String>();

	/**
	 * Listeners that receive every change from the six files; each read or write of this set
	 * synchronizes on the set itself.
	 */
	private final Set<SharedPreferences.OnSharedPreferenceChangeListener> changeListeners = new HashSet<>();

	/**
	 * Rejects any userId of 0 or less before touching storage. The six files are opened first,
	 * because migration copies into five of them. Migration and the login-date write both happen
	 * before this object registers as listener on the files.
	 */
	AccountInfo(Context context, int userId) {
		super(userId);
		logger.debug("creating new AccountInfo()::userId:" + userId);
		if (userId <= 0) {
			throw new IllegalArgumentException("user id cannot be 0");
		}

		//accountPrefs
		String fileName = AppAccountInfo.prefFileName(accountType);
		// The main file is wrapped in AccountSharedPreferences together with this object and the
		// RxJava io scheduler; the other five files are the plain Android preferences.
		accountPrefs = new AccountSharedPreferences(this, context.getSharedPreferences(fileName, Context.MODE_PRIVATE), Schedulers.io());
		accountEditor = accountPrefs.edit();

		//sync state prefs
		syncStatePrefs = context.getSharedPreferences(prefFileName("sync_state"), Context.MODE_PRIVATE);
		syncStateEditor = syncStatePrefs.edit();

		//common sync prefs
		commonSyncPrefs = context.getSharedPreferences(prefFileName("common_sync"), Context.MODE_PRIVATE);

		//upsell prefs
		upsellPrefs = context.getSharedPreferences(prefFileName("upsell"), Context.MODE_PRIVATE);

		//counts prefs
		countsPrefs = context.getSharedPreferences(prefFileName("counts"), Context.MODE_PRIVATE);
		uiSettingsPrefs = context.getSharedPreferences(prefFileName("ui_settings"), Context.MODE_PRIVATE);

		appContext = context;

		//update schema of SharedPreferences 
		if (accountPrefs.getInt("PrefVersion", 0) != 1) {
			// An absent PrefVersion reads as 0, so a brand-new account and an account laid out
			// before version 1 both go through migratePreferences, which ends by storing 1.
			migratePreferences();
		}

		//set login date
		if (accountPrefs.getLong("loginDate", 0) == 0) {
			// An absent key and a stored 0 both mean no login date yet; the current time is stored
			// and applied at once, together with anything already staged on accountEditor.
			setLoginDate(System.currentTimeMillis(), true);
		}

		// Registered on all six files so onSharedPreferenceChanged relays a change from any of
		// them; clean() unregisters from the same six.
		accountPrefs.registerOnSharedPreferenceChangeListener(this);
		syncStatePrefs.registerOnSharedPreferenceChangeListener(this);
		commonSyncPrefs.registerOnSharedPreferenceChangeListener(this);
		upsellPrefs.registerOnSharedPreferenceChangeListener(this);
		countsPrefs.registerOnSharedPreferenceChangeListener(this);
		uiSettingsPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Maps the int stored under key to a ServiceLevel and never returns null. An empty key gives
	 * BASIC. An absent key reads as BASIC's own value and so also gives BASIC. A stored int that
	 * findByValue does not recognise is reported through SystemUtils.reportException and falls
	 * back to BASIC. Example: SERVICE_LEVEL never written gives BASIC with no report.
	 */
	@NonNull
	private ServiceLevel getServiceLevelPref(String key) {
		if (TextUtils.isEmpty(key)) {
			logger.warn("getServiceLevelPref - key is empty; returning " +
					"ServiceLevel.BASIC");

			return ServiceLevel.BASIC;
		}

		ServiceLevel serviceLevel = ServiceLevel.findByValue(
				accountPrefs.getInt(key, ServiceLevel.BASIC.getValue()));


		if (serviceLevel == null) {
			logger.warn("getServiceLevelPref - found a null service level; " +
					"logging exception and returning ServiceLevel.BASIC");

			SystemUtils.reportException(new Throwable(
					"getServiceLevelPref - for key = " + key +
							" found null ServiceLevel"));

			return ServiceLevel.BASIC;
		} else {
			return serviceLevel;
		}
	}

	/**
	 * The five SYNC_STATUS* keys hold the persisted form of SyncStatus; getSyncStatus reads them
	 * through these helpers with their defaults: progress -1, type 2, flags 0, an empty message
	 * and a null notebook.
	 */
	@Override
	public String getSyncStatusNotebook() {
		return syncStatePrefs.getString("SYNC_STATUS_NOTEBOOK", null);
	}

	private int getSyncStatusFlags() {
		return syncStatePrefs.getInt("SYNC_STATUS_FLAGS", 0);
	}

	private int getSyncStatusType() {
		// setSyncStatusType writes this same key, so the two spellings must change together or the
		// stored type is lost.
		return syncStatePrefs.getInt("SYNC_STATUSE", 2);
	}

	@Override
	public String getSyncStatusMessage() {
		return syncStatePrefs.getString("SYNC_STATUS_MSG", "");
	}

	private int getSyncStatusProgress() {
		return syncStatePrefs.getInt("SYNC_STATUS_PROGRESS", -1);
	}

	/**
	 * Each sync-status setter stages its value on the shared syncStateEditor; with commit false
	 * nothing is written until a later commitSyncState(), which then writes every staged
	 * sync-state value together.
	 */
	@Override
	public void setSyncStatusNotebook(String notebook, boolean commit) {
		syncStateEditor.putString("SYNC_STATUS_NOTEBOOK", notebook);
		if (commit) {
			commitSyncState();
		}
	}

	@Override
	public void setSyncStatusFlags(int flags, boolean commit) {
		syncStateEditor.putInt("SYNC_STATUS_FLAGS", flags);
		if (commit) {
			commitSyncState();
		}
	}

	@Override
	public void setSyncStatusType(int type, boolean commit) {
		syncStateEditor.putInt("SYNC_STATUSE", type);
		if (commit) {
			commitSyncState();
		}
	}

	@Override
	public void setSyncStatusMessage(String message, boolean commit) {
		syncStateEditor.putString("SYNC_STATUS_MSG", message);
		if (commit) {
			commitSyncState();
		}
	}

	@Override
	public void setSyncStatusProgress(int progress, boolean commit) {
		syncStateEditor.putInt("SYNC_STATUS_PROGRESS", progress);
		if (commit) {
			commitSyncState();
		}
	}

	/**
	 * Performs the following operations:
	 * <ul>
	 * <li>Moves preferences from the account specific preference object to their category specific preference objects.</li>
	 * <li>Sets the logged-in date in the account specific preference object if it is missing.</li>
	 * <li>Sets the current preference schema version in the account specific preference object.</li>
	 * </ul>
	 */
	private void migratePreferences() {
		// Local editors are used for every file here instead of the shared fields, and all
		// removals from the main file collect on this one editor until the final apply.
		SharedPreferences.Editor accountEditor = accountPrefs.edit();
		Map<String, ?> accountPrefsMap = accountPrefs.getAll();

		// An empty map means nothing to move, so only the version is stored. No loginDate is
		// written in this branch; the constructor's check right after migration stores it.
		if (accountPrefsMap == null || accountPrefsMap.size() == 0) {
			// if the account preferences are empty (new user) just set the schema version and return
			accountEditor.putInt("PrefVersion", 1).apply();
			return;
		}

		//migrate sync state prefs
		SharedPreferences.Editor syncStateEditor = syncStatePrefs.edit();
		// Each sync-status key found in the main file is copied to the sync-state editor and its
		// removal from the main file is staged; absent keys are skipped. The destination is
		// applied right after the loop, while the removals wait for the apply at the end of the
		// method.
		for (PreferenceStore.TypedKey key : syncStatusKeys) {
			if (copyPreference(accountPrefs, syncStateEditor, key)) {
				accountEditor.remove(key.name);
			}
		}
		syncStateEditor.apply();

		//migrate upsell prefs
		SharedPreferences.Editor upsellEditor = upsellPrefs.edit();
		// Keys in generalPrefKeys move to the upsell file, with the same copy-then-stage-removal
		// steps.
		for (PreferenceStore.TypedKey key : generalPrefKeys) {
			if (copyPreference(accountPrefs, upsellEditor, key)) {
				accountEditor.remove(key.name);
			}
		}
		upsellEditor.apply();

		//migrate counts prefs
		SharedPreferences.Editor countsEditor = countsPrefs.edit();
		// Keys in statsPrefKeys move to the counts file.
		for (PreferenceStore.TypedKey key : statsPrefKeys) {
			if (copyPreference(accountPrefs, countsEditor, key)) {
				accountEditor.remove(key.name);
			}
		}
		countsEditor.apply();

		//migrate sync prefs
		SharedPreferences.Editor commonSyncEditor = commonSyncPrefs.edit();
		// Keys in searchPrefKeys move to the common-sync file.
		for (PreferenceStore.TypedKey key : searchPrefKeys) {
			if (copyPreference(accountPrefs, commonSyncEditor, key)) {
				accountEditor.remove(key.name);
			}
		}
		commonSyncEditor.apply();

		// migrate UI settings prefs
		SharedPreferences.Editor uiSettingsEditor = uiSettingsPrefs.edit();
		// Keys in homePrefKeys move to the UI-settings file.
		for (PreferenceStore.TypedKey key : homePrefKeys) {
			if(copyPreference(accountPrefs, uiSettingsEditor, key)) {
				accountEditor.remove(key.name);
			}
		}
		uiSettingsEditor.apply();

		//set login date to now for existing users
		if (accountPrefs.getLong("loginDate", 0) == 0) {
			// Accounts that already had data but no login date get the current time here.
			accountEditor.putLong("loginDate", System.currentTimeMillis());
		}

		// The version goes out in the same apply as the removals and the login date, so the next
		// construction skips migration.
		accountEditor.putInt("PrefVersion", 1);
		accountEditor.apply();
	}


	/**
	 * Copies the value of a preference to another of the same type.
	 *
	 * @param src  The source preferences.
	 * @param dest The destination editor.
	 * @param pref The name and type of the pref to copy.
	 * @return true if the preference was copied; otherwise, false.
	 */
	private boolean copyPreference(SharedPreferences src, SharedPreferences.Editor dest,
								   PreferenceStore.TypedKey pref) {
		// The getters' default arguments never take effect, because the key is known to exist at
		// this point. The TypedKey's type must match how the value was stored, since a
		// SharedPreferences getter of another type throws ClassCastException. Any present key
		// returns true, and the caller then stages its removal from the source.
		if (!src.contains(pref.name)) {
			return false;
		}
		switch (pref.type) {
			case BOOLEAN:
				dest.putBoolean(pref.name, src.getBoolean(pref.name, false));
				break;
			case INT:
				dest.putInt(pref.name, src.getInt(pref.name, 0));
				break;
			case LONG:
				dest.putLong(pref.name, src.getLong(pref.name, 0));
				break;
			case FLOAT:
				dest.putFloat(pref.name, src.getFloat(pref.name, 0));
				break;
			case STRING:
				dest.putString(pref.name, src.getString(pref.name, null));
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Kept only in memory, never in a preferences file, so every new instance starts with false.
	 */
	private boolean searchIndexingInProgress;

	/**
	 * Example: accountType 5 and keyName "counts" give "5_counts.pref". The main account file is
	 * named through AppAccountInfo.prefFileName instead.
	 */
	private String prefFileName(String keyName) {
		return accountType + "_" + keyName + ".pref";
	}

	public long getCurrentStorageUsed() {
		// -1 when nothing was stored; getStorageUsed falls back to this value when the notebook
		// sum yields no row.
		return accountPrefs.getLong("SyncState.currentStorageUsed", -1);
	}

	@Override
	public long getLastUpdatedBusinessNotesTime() {
		return countsPrefs.getLong("LAST_UPDATED_BUSINESS_NOTES_TIME", 0);
	}

	@Override
	public long getPhotoLastUpdated() {
		return accountPrefs.getLong("photo_last_updated", 0);
	}

	@Override
	public boolean isUserBusinessId4() {
		// Compares the stored business id with the fixed value 4 through isUserBusinessId.
		return isUserBusinessId(4);
	}

	@Override
	public void setBusinessName(String value, boolean commit) {
		accountEditor.putString("BUSINESS_NAME", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setSearchIndexingInProgress(boolean value) {
		searchIndexingInProgress = value;
		onSharedPreferenceChanged(commonSyncPrefs, "SEARCH_INDEXING_IN_PROGRESS");
	}

	@Override
	public void setShardId(String value, boolean commit) {
		accountEditor.putString("shardid", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public int getBusinessRole() {
		return accountPrefs.getInt("BUSINESS_ROLE", BusinessRole.NORMAL.getValue());
	}

	@Override
	public String getAvatarUrl() {
		return accountPrefs.getString("photo_url", null);
	}

	@Override
	public boolean isExistingUser() {
		long login = getLastLoginTime();
		long created = getAccountCreatedDate();
		logger.debug("isExistingUser(): login:" + login + " created:" + created);
		return login - created >= DateUtil2.minutesToMillis(10);
	}

	@Override
	public void setBizNoteStoreUrl(String value) {
		accountEditor.putString("BIZ_NOTE_STORE_URL", value);
		commit();
	}

	@Override
	public void setShortcutsCollapsed(boolean value) {
		accountEditor.putBoolean("IS_SHORTCUTS_COLLAPSED", value).apply();
	}

	@Override
	public void setShouldMigrateThumbnails(boolean value) {
		if (value) {
			accountPrefs.edit().putBoolean("SHOULD_MIGRATE_THUMBNAILS", true).apply();
		} else {
			accountPrefs.edit().remove("SHOULD_MIGRATE_THUMBNAILS").apply();
		}
	}

	@Override
	public String getBizShardId() {
		return accountPrefs.getString("BIZ_SHARD_ID", null);
	}

	@Override
	public boolean isUpgradeTaskDone(@NonNull UpgradeTask task) {
		return accountPrefs.getBoolean(task.prefString, false);
	}

	@Override
	public void setLastUpdatedBusinessNotesTime(long value) {
		// Writes through a fresh counts editor, independent of anything staged on accountEditor.
		countsPrefs.edit().putLong("LAST_UPDATED_BUSINESS_NOTES_TIME", value).apply();
	}

	@Override
	public void setPremiumRecurring(boolean value, boolean commit) {
		accountEditor.putBoolean("premium_recurring", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setSponsoredAccountsEnabled(boolean value, boolean commit) {
		accountEditor.putBoolean("BootstrapSponsoredAccountsEnabled", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public String getBusinessUserEmail() {
		return accountPrefs.getString("BUSINESS_USER_EMAIL", null);
	}

	@Override
	public int getPreferencesUsn() {
		return accountPrefs.getInt("PREFERENCES_USN", -1);
	}

	@Override
	public boolean hasDisplayUsername() {
		return accountPrefs.getString("displayusername", null) != null;
	}

	@Override
	public void setBusinessRole(BusinessRole role) {
		accountEditor.putInt("BUSINESS_ROLE", role.getValue());
	}

	@Override
	public void setLastAccountState(int accountState, boolean commit) {
		accountEditor.putInt("last_account_state", accountState);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setSubscriptionCancellationPending(boolean pending, boolean commit) {
		accountEditor.putBoolean("SUBSCRIPTION_CANCELLATION_PENDING", pending);
		if (commit) {
			commit();
		}
	}

	@Override
	public int getBizVaultUserId() {
		return accountPrefs.getInt("BIZ_VAULT_USER_ID", 0);
	}

	@Override
	public SharedPreferences getPreferences() {
		return accountPrefs;
	}

	@Override
	public boolean isAlneMexEnabled() {
		return accountPrefs.getBoolean("BootstrapAlneMexEnabled", true);
	}

	@Override
	public void setBizShardId(String value) {
		accountEditor.putString("BIZ_SHARD_ID", value);
		commit();
	}

	@Override
	public void setLastDBFilePath(String path) {
		setLastDBFilePath(path, true);
	}

	@Override
	public void setSubscriptionExpirationDate(long date, boolean commit) {
		accountEditor.putLong("SUBSCRIPTION_EXPIRATION_DATE", date);
		if (commit) {
			commit();
		}
	}

	@Override
	public String getBizWebApiPrefix() {
		return accountPrefs.getString("BIZ_WEB_API_PREFIX", null);
	}

	@Override
	public String getCommerceService() {
		return accountPrefs.getString("commerce_service", "");
	}

	@Override
	public boolean isNotebookSharingEnabled() {
		return accountPrefs.getBoolean("BootstrapNotebookSharingEnabled", true);
	}

	@Override
	public void setBizUploadedSize(long count) {
		accountEditor.putLong("BIZ_UPLOADED_SIZE", count);
		commit();
	}

	@Override
	public long businessUploadedSize() {
		return accountPrefs.getLong("BIZ_UPLOADED_SIZE", 0);
	}

	@Override
	public void setLastDBFilePath(String path, boolean commit) {
		logger.debug("setLastDBFilePath " + path + " " + SystemUtils.getStackTraceString(8));
		DebugTrace.logWarning("setLastDBFilePath " +path + " " + SystemUtils.getStackTraceStringChecked(6, true));
        accountEditor.putString("LAST_DB_FILEPATH", path);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setValidUntil(long date, boolean commit) {
		accountEditor.putLong("VALID_UNTIL", date);
		if (commit) {
			commit();
		}
	}

	@Override
	@NonNull
	public String getCardscanUrl() {
		return accountPrefs.getString("BootstrapCardscanUrl", "https://cscan.notesapp.example/cardagain");
	}

	@Override
	public long getAccountExpiredTime() {
		return accountPrefs.getLong("account_expired_time", -1);
	}

	@Override
	public boolean isUploadOver50() {
		return accountPrefs.getBoolean("upload_over_50", false);
	}

	@Override
	public void setBusinessUserEmail(String email, boolean commit) {
		accountEditor.putString("BUSINESS_USER_EMAIL", email);
		if (commit) {
			commit();
		}
	}

    @Override
    public void setLastDBFilePathAndCommit(String path) {
        logger.debug("setLastDBFilePathAndCommit " + path + " " + SystemUtils.getStackTraceString(8));
        DebugTrace.logWarning("setLastDBFilePathAndCommit " + path + " " + SystemUtils.getStackTraceStringChecked(6, true));
        accountEditor.putString("LAST_DB_FILEPATH", path);
        accountEditor.commit();
    }

	@Override
	public void setSupportUrl(String value, boolean commit) {
		accountEditor.putString("BootstrapSupportUrl", value);
		if (commit) {
			commit();
		}
	}

    @Override
    public String getCollapsedStacks() {
        return uiSettingsPrefs.getString("collapsed_stacks", null);
    }

    @Override
	public long getPremiumStop() {
		return accountPrefs.getLong("premium_stop", -1);
	}

	@Override
	public boolean isUploadOver75() {
		return accountPrefs.getBoolean("upload_over_75", false);
	}

	@Override
	public void setBizVaultUserId(int value) {
		accountEditor.putInt("BIZ_VAULT_USER_ID", value);
		commit();
	}

	@Override
	public void setLastPurchaseCompleted(long value) {
		setLastPurchaseCompleted(value, true);
	}

	@Override
	public void setSyncStatus(@NonNull SyncStatus status) {
		if (TextUtils.isEmpty(status.getStatusMsg())) {
			status = status.copy(status.getAccount(),
					status.getProgress(),
					status.getStatus(),
					status.getLowMemory(),
					getSyncStatus().getStatusMsg(),
					status.getNotebookName());
		}
		this.syncStatus = status;
		setSyncStatusMessage(status.getStatusMsg(), false);
		setSyncStatusProgress(status.getProgress(), false);
		setSyncStatusType(status.getStatus(), false);
		setSyncStatusNotebook(status.getNotebookName(), false);
		setSyncStatusFlags(status.getLowMemory() ? 1 : 0, true);
	}

	public boolean isFacebookEnabled() {
		return accountPrefs.getBoolean("BootstrapFacebookEnabled", true);
	}

	@Override
	public String getCommEngineUrl() {
		return accountPrefs.getString("AcctInfoCommEngineUrl", null);
	}

	@Override
	public long getPremiumUpgradeMs() {
		return accountPrefs.getLong("PREMIUM_UPGRADE_MS", -1);
	}

	@Override
	public boolean isUploadOver95() {
		return accountPrefs.getBoolean("upload_over_95", false);
	}

	@Override
	public void setBizWebApiPrefix(String prefix) {
		accountEditor.putString("BIZ_WEB_API_PREFIX", prefix);
		commit();
	}

	@Override
	public void setLastPurchaseCompleted(long millis, boolean commit) {
		accountEditor.putLong("last_purchase_completed", millis);
		if (commit) {
			commit();
		}
	}

	@Override
	public void clearTspSetup() {
		accountEditor.remove("tsp_setup_pending");
		accountEditor.remove("tsp_setup_started");
		commit();
	}

	public boolean isGiftSubscriptionsEnabled() {
		return accountPrefs.getBoolean("BootstrapGiftSubscriptionsEnabled", true);
	}

	@Override
	public int getUserDevicesUsed() {
		return accountPrefs.getInt("USER_DEVICES_USED", 0);
	}

	@Override
	public ServiceLevel getPreviousServiceLevel() {
		return getServiceLevelPref("previous_service_level");
	}

	@Override
	public boolean hasOneClickSetPasswordUrl() {
		return accountPrefs.contains("ONE_CLICK_SET_PASSWORD_URL");
	}

	@Override
	public void setCanAccessBusiness(boolean canAccessBusiness) {
		accountEditor.putBoolean("CAN_ACCESS_BUSINESS", canAccessBusiness).apply();
	}

	@Override
	public void setLastSeenUpdateCount(int updateCount, boolean commit) {
		accountEditor.putInt("LAST_SEEN_UPDATE_COUNT", updateCount);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setTspSetupStarted() {
		accountEditor.putBoolean("tsp_setup_started", true);
		commit();
	}

	public boolean isSponsoredAccountsEnabled() {
		return accountPrefs.getBoolean("BootstrapSponsoredAccountsEnabled", true);
	}

	@Override
	public String getCurrentSku() {
		return accountPrefs.getString("current_sku", null);
	}

    @Override
	public List<Pair<String, String>> getDisplayPairs() {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		list.add(Pair.create("BootstrapProfileName", getProfileName()));
		list.add(Pair.create("BootstrapProfileUpdateVersion", Integer.toString(getProfileUpdateVersion())));
		list.add(Pair.create("BootstrapServerUrl", getServerUrl()));
		list.add(Pair.create("BootstrapServerPort", Integer.toString(getServerPort())));
		list.add(Pair.create("BootstrapServiceHost", getServiceHost()));
		list.add(Pair.create("BootstrapServiceUrl", getServiceUrl()));
		list.add(Pair.create("AcctInfoNoteStoreUrl", getNoteStoreUrl()));
		list.add(Pair.create("AcctInfoUserStoreUrl", getUserStoreUrl()));
		list.add(Pair.create("AcctInfoUtilityApiUrl", getUtilityApiUrl()));
		list.add(Pair.create("AcctInfoWebPrefixUrl", getWebPrefixUrl()));
		list.add(Pair.create("BootstrapSupportUrl", getSupportUrl()));
		list.add(Pair.create("BootstrapMarketingUrl", getMarketingUrl()));
		list.add(Pair.create("BootstrapEmailGateway", getEmailGateway()));
		list.add(Pair.create("BootstrapFacebookEnabled", Boolean.toString(isFacebookEnabled())));
		list.add(Pair.create("BootstrapTwitterEnabled", Boolean.toString(isTwitterEnabled())));
		list.add(Pair.create("BootstrapAlneMexEnabled", Boolean.toString(isAlneMexEnabled())));
		list.add(Pair.create("BootstrapNotebookSharingEnabled", Boolean.toString(isNotebookSharingEnabled())));
		list.add(Pair.create("BootstrapGiftSubscriptionsEnabled", Boolean.toString(isGiftSubscriptionsEnabled())));
		list.add(Pair.create("BootstrapSponsoredAccountsEnabled", Boolean.toString(isSponsoredAccountsEnabled())));

		Set<String> keys = extraProperties.keySet();
		if (keys != null) {
			for (String key : keys) {
				list.add(Pair.create(key, extraProperties.get(key)));
			}
		}

		return list;
	}

	@Override
	@Deprecated
	public boolean isPayingUser() {
		return AccountKt.isPayingUser(getAccount());
	}

	@Override
	public void setCanPurchasePlus(boolean value, boolean commit) {
		accountEditor.putBoolean("can_purchase_plus", value);
		if(commit) {
			commit();
		}
	}

	@Override
	public void setLastServerAccInfoTimestamp(long timestamp, boolean commit) {
		accountEditor.putLong("Last_server_acc_info_timestamp", timestamp);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setTwitterEnabled(boolean value, boolean commit) {
		accountEditor.putBoolean("BootstrapTwitterEnabled", value);
		if (commit) {
			commit();
		}
	}

	public boolean isTwitterEnabled() {
		return accountPrefs.getBoolean("BootstrapTwitterEnabled", true);
	}

	@Override
	public String getDefaultBusinessCardNotebook() {
		return accountPrefs.getString("DEFAULT_BUSINESS_CARD_NB", null);
	}

	@Override
	public long getResourceSizeMax() {
		return accountPrefs.getLong("RESOURCE_SIZE_MAX", Long.MAX_VALUE);
	}

	@Override
	public void setCanPurchasePremium(boolean value, boolean commit) {
		accountEditor.putBoolean("can_purchase_premium", value);
		if(commit) {
			commit();
		}
	}

	@Override
	public void setLastUserObjectSyncTime(long value) {
		accountPrefs.edit().putLong("LAST_USER_OBJECT_SYNC_TIME", value).apply();
	}

	@Override
	public void setUpdatedBusinessNotes(int count) {
		countsPrefs.edit().putInt("UPDATED_BUSINESS_NOTES", count).apply();
	}

	/**
	 * Applies every value staged on syncStateEditor, whichever setter staged it.
	 */
	public void commitSyncState() {
		syncStateEditor.apply();
	}

	@Override
	public String getDefaultBusinessNotebookGuid() {
		return accountPrefs.getString("DEFAULT_BUSINESS_NB", getUserNotebook());
	}

	@Override
	public String getServiceHost() {
		return accountPrefs.getString("BootstrapServiceHost", null);
	}

	@Override
	public boolean isPremiumRecurringActive() {
		return isPremiumRecurring() && !"CANCELLATION_PENDING".equals(getPremiumStatus()) && !"CANCELED".equals(getPremiumStatus());
	}

	@Override
	public void setCanPurchasePro(boolean value, boolean commit) {
		accountEditor.putBoolean("can_purchase_pro", value);
		if(commit) {
			commit();
		}
	}

	@Override
	public void setLastUserRefreshTime(long millis, boolean commit) {
		accountEditor.putLong("last_user_refresh_time", millis);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setUploadLimitEnd(long millis, boolean commit) {
		accountEditor.putLong("upload_limit_end", millis);
		if (commit) {
			commit();
		}
	}

	public void setLastEmailConfirm(long millis, boolean commit) {
		accountEditor.putLong("last_email_confirm", millis);
		if (commit) {
			commit();
		}
	}

	@Override
	public String getEffectiveDefaultNotebook() {
		if (isBusinessServiceLevel()) {
			return getDefaultBusinessNotebookGuid();
		} else {
			return getDefaultNotebookGuid();
		}
	}

	@Override
	@NonNull
	public ServiceLevel getServiceLevel() {
		return getServiceLevelPref("SERVICE_LEVEL");
	}

	@Override
	public boolean isNotebookReminderDialogDismissed(String type) {
		String typesStr = upsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "");
		if (!TextUtils.isEmpty(typesStr)) {
			String[] types = typesStr.split(",");
			for (String s : types) {
				if (s.equals(type)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setDesktopUpsellCheckActive(boolean active) {
		upsellPrefs.edit().putBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", active).apply();
	}

	@Override
	public void setLocalDefaultBusinessNotebook(String value) {
		accountPrefs.edit().putString("LOCAL_DEFAULT_BUSINESS_NB", value).apply();
	}

	@Override
	public void setUploadLimit(long value, boolean commit) {
		accountEditor.putLong("upload_limit", value);
		if (commit) {
			commit();
		}
	}

	/**
	 * Called by the constructor with commit true when no login date exists yet.
	 */
	public void setLoginDate(long value, boolean commit) {
		accountEditor.putLong("loginDate", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public String getDefaultNotebookGuid() {
		return accountPrefs.getString("default_notebook", null);
	}

	@Override
	public int getServiceLevelNameResId() {
		ServiceLevel level = getServiceLevel();
		if (level == ServiceLevel.BASIC) {
			return R.string.account_basic;
		} else if (level == ServiceLevel.PLUS) {
			return R.string.account_plus;
		} else if (level == ServiceLevel.PRO) {
			return R.string.account_pro;
		} else {
			return R.string.account_premium;
		}
	}

	@Override
	public boolean isSearchIndexed() {
		return commonSyncPrefs.getBoolean("SEARCH_INDEXED", false);
	}

	@Override
	public void setCardscanUrl(String value, boolean commit) {
		accountEditor.putString("BootstrapCardscanUrl", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setLocalDefaultNotebook(String value) {
		accountPrefs.edit().putString("local_default_notebook", value).apply();
	}

	@Override
	public void setUploadPercent(int percent) {
		setUploadPercent(percent, true);
	}

	@Override
	public long getDesktopInstallEmailSent() {
		return upsellPrefs.getLong("DESKTOP_INSTALL_EMAIL_SENT", -1);
	}

	@Override
	public String getUpgradeKey() {
		ServiceLevel level = getServiceLevel();
		switch (level) {
			case PRO:
				return "upgrade_pro";
			case PREMIUM:
				return "upgrade_premium";
			case PLUS:
				return "upgrade_plus";
			default:
				return "upgrade_basic";
		}
	}

	@Override
	public boolean isSearchIndexingInProgress() {
		return searchIndexingInProgress;
	}

	@Override
	public void setCollapsedStacks(String shortcut) {
		uiSettingsPrefs.edit().putString("collapsed_stacks", shortcut).apply();
	}

	@Override
	public void setMarketingUrl(String value, boolean commit) {
		accountEditor.putString("BootstrapMarketingUrl", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public synchronized void setUploadPercent(int percent, boolean commit) {
		SharedPreferences.Editor editor = accountEditor;
		if (percent > 95) {
			editor.putBoolean("upload_over_95", true);
			editor.remove("upload_over_50")
					.remove("upload_over_75");
		} else if (percent > 75) {
			editor.putBoolean("upload_over_75", true);
			editor.remove("upload_over_50")
					.remove("upload_over_95");
		} else if (percent > 50) {
			editor.putBoolean("upload_over_50", true);
			editor.remove("upload_over_75")
					.remove("upload_over_95");
		} else {
			editor.remove("upload_over_95")
					.remove("upload_over_50")
					.remove("upload_over_75");
		}
		if (commit) {
			commit();
		}
	}

	@Override
	public long getDesktopUpsellResellDate() {
		return upsellPrefs.getLong("DESKTOP_UPSELL_RESELL_DATE", -1);
	}

	@Override
	public String getServiceUrl() {
		return accountPrefs.getString("BootstrapServiceUrl", null);
	}

	@Override
	public boolean hasServiceLevel() {
		return accountPrefs.contains("SERVICE_LEVEL");
	}

	@Override
	public void setCommEngineUrl(String value, boolean commit) {
		accountEditor.putString("AcctInfoCommEngineUrl", value);
		if(commit) {
			commit();
		}
	}

	@Override
	public void setMaterialSizeMax(long value, boolean commit) {
		accountEditor.putLong("MATERIAL_SIZE_MAX", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setUploaded(long value) {
		commonSyncPrefs.edit().putLong("uploaded", value).apply();
	}

	@Override
	public String getDisplayUsername() {
		String username = accountPrefs.getString("displayusername", null);
		if (TextUtils.isEmpty(username)) {
			return getEmail();
		}
		return username;
	}

	@Override
	public long getSetupInProgressTime() {
		return accountPrefs.getLong("SETUP_IN_PROGRESS", 0);
	}

	@Override
	public boolean isSetupSucceeded() {
		return accountPrefs.getBoolean("SETUP_RESULT", false);
	}

	@Override
	public void setUserDevicesUsed(int count, boolean commit) {
		accountEditor.putInt("USER_DEVICES_USED", count);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setMessageStoreUrl(String value, boolean commit) {
		accountEditor.putString("AcctInfoMessageStoreUrl", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setAddedShortcut() {
		accountPrefs.edit().putBoolean("ADDED_SHORTCUT", true).apply();
	}

	@Override
	public long getLastEmailConfirm() {
		return accountPrefs.getLong("last_email_confirm", -1);
	}

	@Override
	public String getShardId() {
		return accountPrefs.getString("shardid", null);
	}

	@Override
	public boolean isShortcutsCollapsed() {
		return accountPrefs.getBoolean("IS_SHORTCUTS_COLLAPSED", false);
	}

	@Override
	public void setCurrentSku(String value, boolean commit) {
		accountEditor.putString("current_sku", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setPremiumExpiration(long time, boolean commit) {
		accountEditor.putLong("premium_expiration", time);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setAdvertisedDeviceLimit(int deviceLimit, boolean commit) {
		accountEditor.putInt("USER_ADVERTISED_DEVICE_LIMIT", deviceLimit);
		if (commit) {
			commit();
		}
	}

	@Override
	public String getEmailGateway() {
		String emailGateway = accountPrefs.getString("BootstrapEmailGateway", null);
		if (emailGateway == null) {
			String serviceUrl = getServiceUrl();
			if (serviceUrl != null) {
				if (serviceUrl.contains("stage.notesapp.example")) {
					emailGateway = "stage.notesapp.example";
				} else if (serviceUrl.contains("www.notesapp.example")) {
					emailGateway = "m.notesapp.example";
				}
			}
		}
		return emailGateway;
	}

	@Override
	public long getSubscriptionExpirationDate() {
		return accountPrefs.getLong("SUBSCRIPTION_EXPIRATION_DATE", -1);
	}

	@Override
	public boolean isSubscriptionCancellationPending() {
		return accountPrefs.getBoolean("SUBSCRIPTION_CANCELLATION_PENDING", false);
	}

	@Override
	public void setDefaultBusinessCardNotebook(String value) {
		accountPrefs.edit().putString("DEFAULT_BUSINESS_CARD_NB", value).apply();
	}

	@Override
	public void setNoteResourceCountMax(int count, boolean commit) {
		accountEditor.putInt("USER_NOTE_RESOURCE_COUNT_MAX", count);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setEmail(String email, boolean commit) {
		accountEditor.putString("email", email);
		if (commit) {
			commit();
		}
	}

	@Override
	public String getIncentiveName() {
		return accountPrefs.getString("incentive_name", "");
	}

	@Override
	public long getValidUntil() {
		return accountPrefs.getLong("VALID_UNTIL", Long.MAX_VALUE);
	}

	@Override
	public void setPremiumPending(boolean pending, boolean commit) {
		accountEditor.putBoolean("premium_pending", pending);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setDefaultBusinessNotebook(String value) {
		accountPrefs.edit().putString("DEFAULT_BUSINESS_NB", value).apply();
	}

	@Override
	public void setAlneMexEnabled(boolean value, boolean commit) {
		accountEditor.putBoolean("BootstrapAlneMexEnabled", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setEmailAvailable(boolean available) {
		accountPrefs.edit().putBoolean("email_available", available).apply();
	}

	@Override
	public boolean isAutoIncentive() {
		return accountPrefs.getBoolean("is_autoincentive", false);
	}

	@Override
	public String getSupportUrl() {
		return accountPrefs.getString("BootstrapSupportUrl", "https://help.notesapp.example");
	}

	@Override
	public boolean isPremiumPending() {
		return accountPrefs.getBoolean("premium_pending", false);
	}

	@Override
	public void setDefaultNotebookGuid(String value) {
		setDefaultNotebookGuid(value, true);
	}

	@Override
	public void setNoteSizeMax(long value, boolean commit) {
		accountEditor.putLong("NOTE_SIZE_MAX", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setServiceEmail(String value, boolean commit) {
		accountEditor.putString("evernote_email", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public int getLastAccountState() {
		return accountPrefs.getInt("last_account_state", 0);
	}

	@Override
	@NonNull
	public SyncStatus getSyncStatus() {
		if (syncStatus == null) {
			synchronized (this) {
				if (syncStatus == null) {
					this.syncStatus = new SyncStatus(getAccount(),
							getSyncStatusProgress(),
							getSyncStatusType(),
							getSyncStatusFlags() == 1,
							getSyncStatusMessage(),
							getSyncStatusNotebook());
				}
			}
		}
		return syncStatus;
	}

	@Override
	public boolean isPremiumRecurring() {
		return accountPrefs.getBoolean("premium_recurring", false);
	}

	@Override
	public void setDefaultNotebookGuid(String nb, boolean commit) {
		accountEditor.putString("default_notebook", nb);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setNotebookSharingEnabled(boolean value, boolean commit) {
		accountEditor.putBoolean("BootstrapNotebookSharingEnabled", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setUserId(int userId, boolean commit) {
		accountEditor.putInt("userid", userId);
		if (commit) {
			commit();
		}
	}

	@Override
	public String getLastDBFilePath() {
		return accountPrefs.getString("LAST_DB_FILEPATH", null);
	}

	@Override
	public long getUploadLimitEnd() {
		return accountPrefs.getLong("upload_limit_end", 0);
	}

	@Override
	public boolean isTspSetupPending() {
		return accountPrefs.getBoolean("tsp_setup_pending", false);
	}

	@Override
	public void setDesktopInstallEmailSent(long value) {
		upsellPrefs.edit().putLong("DESKTOP_INSTALL_EMAIL_SENT", value).apply();
	}

	@Override
	public void setNoteStoreUrl(String value) {
		setNoteStoreUrl(value, true);
	}

	@Override
	public void setLinkedNotebookMax(int count, boolean commit) {
		accountEditor.putInt("USER_LINKED_NOTEBOOK_MAX", count);
		if (commit) {
			commit();
		}
	}

	@Override
	public long getLastPurchaseCompleted() {
		return accountPrefs.getLong("last_purchase_completed", 0);
	}

	@Override
	public long getUploadLimit() {
		return accountPrefs.getLong("upload_limit", 0);
	}

	@Override
	public boolean isTspSetupStarted() {
		return accountPrefs.getBoolean("tsp_setup_started", false);
	}

	@Override
	public void setDesktopUpsellResellDate(long timestamp) {
		upsellPrefs.edit().putLong("DESKTOP_UPSELL_RESELL_DATE", timestamp).apply();
	}

	@Override
	public void setNoteStoreUrl(String noteStoreUrl, boolean commit) {
		accountEditor.putString("AcctInfoNoteStoreUrl", noteStoreUrl);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setMailLimitDaily(int value, boolean commit) {
		accountEditor.putInt("USER_MAIL_LIMIT_DAILY", value);
		if(commit) {
			commit();
		}
	}

	@Override
	public long getLastServerAccInfoTimestamp() {
		return accountPrefs.getLong("Last_server_acc_info_timestamp", 0);
	}

	@Override
	public long getUploaded() {
		return commonSyncPrefs.getLong("uploaded", 0);
	}

	@Override
	public boolean canUpgrade() {
		return isChinaProfile() ? !isBusinessOrPro() : !isPremiumOrAbove();
	}

	@Override
	public void setDesktopUpsellCheckDone(boolean done) {
		upsellPrefs.edit().putBoolean("DESKTOP_UPSELL_CHECK_DONE", done).apply();
	}

	@Override
	public void setShortcutCount(int count) {
		countsPrefs.edit().putInt("NUMBER_OF_SHORTCUTS", count).apply();
	}

	@Override
	public void setUserMobile(LinkedNotebookSync loginChannel) {
		logger.debug("setUserMobile: loginChannel=" + loginChannel);
		if(loginChannel == null) {
			return;
		}
		logger.debug("setUserMobile: getPhoneNumber=" + loginChannel.getPhoneNumber());
		accountEditor.putString("USER_BINDED_MOBILE", loginChannel.getPhoneNumber());
		commit();
	}

	@Override
	public boolean isReminderEmailDigestsEnabled() {
		return accountPrefs.getBoolean("reminder_email_digests", false);
	}

	@Override
	public long getLastUserObjectSyncTime() {
		return accountPrefs.getLong("LAST_USER_OBJECT_SYNC_TIME", 0);
	}

	@Override
	public int getAdvertisedDeviceLimit() {
		return accountPrefs.getInt("USER_ADVERTISED_DEVICE_LIMIT", Integer.MAX_VALUE);
	}

	@Override
	public boolean isBusinessUser() {
		return isBusinessServiceLevel() || getBusinessId() > 0;
	}

	@Override
	public void setDisplayUsername(String path) {
		setDisplayUsername(path, true);
	}

	@Override
	public void setOneClickAccountCreationDate(long timestamp) {
		accountPrefs.edit().putLong("ONE_CLICK_ACCOUNT_CREATION_DATE", timestamp).apply();
	}

	@Override
	public void setUserNotebook(String value) {
		accountPrefs.edit().putString("USER_NOTEBOOK", value).apply();
	}

	@Override
	public boolean hasShortcutsLocalUpdateTime() {
		return getShortcutsLastLocalUpdatedTime() > 0;
	}

	@WorkerThread
	@Override
	public long getStorageUsed() throws Exception {
		AppHelper.assertNotMainThread();

		final int knownUpdateCount = getLastSeenUpdateCount();

		if(knownUpdateCount == -1 || UsnStore.getUsn(getAccount()) < knownUpdateCount) {
			return -1;
		}

		long size = AbstractQueryBuilder.from("notebooks")
				.setProjection("SUM(size)")
				.run(getAccount().getDatabaseHelper().getWritableDatabase())
				.first(CursorMapper.LONG_MAPPER)
				.orElse(-1L);
		if(size == -1) {
			size = getCurrentStorageUsed();
		}

		return size;
	}

	@Override
	public String getEmail() {
		return accountPrefs.getString("email", null);
	}

	@Override
	public boolean isUserBusinessId(int businessId) {
		int userBusinessId = accountPrefs.getInt("BUSINESS_ID", 0);
		logger.debug("isUserBusinessId()::businessId=" + businessId + "::userBusinessId=" + userBusinessId);
		if(userBusinessId == 0) {
			return false;
		}

		if(userBusinessId == businessId) {
			return true;
		}
		return false;
	}

	@Override
	public void setDisplayUsername(String path, boolean commit) {
		accountEditor.putString("displayusername", path);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setOneClickSetPasswordUrl(String url) {
		accountPrefs.edit().putString("ONE_CLICK_SET_PASSWORD_URL", url).apply();
	}

	@Override
	public void setNotebookMax(int count, boolean commit) {
		accountEditor.putInt("USER_NOTEBOOK_MAX", count);
		if (commit) {
			commit();
		}
	}

	@Override
	public boolean canAccessBusiness() {
		return isBusinessServiceLevel() || (isBusinessUser() && accountPrefs.getBoolean("CAN_ACCESS_BUSINESS", true));
	}

	@Override
	public String getLocalDefaultBusinessNotebook() {
		return accountPrefs.getString("LOCAL_DEFAULT_BUSINESS_NB", null);
	}

	@Override
	public String getServiceEmail() {
		return accountPrefs.getString("evernote_email", null);
	}

	@Override
	public boolean isBusinessServiceLevel() {
		return getServiceLevel() == ServiceLevel.BUSINESS;
	}

	@Override
	public void setLastEmailConfirm(long timestamp) {
		setLastEmailConfirm(timestamp, true);
	}

	@Override
	public void setSnoteUploadBlockedUntil(long timestamp) {
		setSnoteUploadBlockedUntil(getUsername(), timestamp);
	}

	@Override
	public void setOneClickPasswordSet(boolean complete) {
		setOneClickPasswordSet(complete, true);
	}

	@Override
	public boolean canPurchaseUpgrade() {
		if (isChinaProfile()) {
			return canPurchasePro() || canPurchasePremium() || canPurchasePlus();
		} else {
			return (isPremium() && canPurchasePremium()) || (isPlus() && canPurchasePlus());
		}
	}

	@Override
	public String getLocalDefaultNotebook() {
		return accountPrefs.getString("local_default_notebook", null);
	}

	@Override
	public boolean isBusinessOrPro() {
		return isBusinessUser() || isPro();
	}

	@Override
	public void setEmailVerified(boolean done) {
		setEmailVerified(done, true);
	}

	@Override
	public void setSnoteUploadBlockedUntil(String username, long millis) {
		accountPrefs.edit().putLong("snote_upload_blocked_until_" + username, millis).apply();
	}

	@Override
	public void setOneClickPasswordSet(boolean complete, boolean commit) {
		if (!complete && getOneClickSetPasswordUrl() != null) {
			accountEditor.remove("ONE_CLICK_SET_PASSWORD_URL");
			if (commit) {
				commit();
			}
		}
	}

	@Override
	public boolean canPurchasePlus() {
		return accountPrefs.getBoolean("can_purchase_plus", false);
	}

	@Override
	public long getLastLoginTime() {
		return accountPrefs.getLong("loginDate", 0);
	}

	@Override
	public int getLinkedNotebookMax() {
		return accountPrefs.getInt("USER_LINKED_NOTEBOOK_MAX", Integer.MAX_VALUE);
	}

	@Override
	public boolean isEmailAvailable() {
		return accountPrefs.getBoolean("email_available", true) || !isChinaProfile();
	}

	@Override
	public void setEmailVerified(boolean done, boolean commit) {
		accountEditor.putBoolean("email_verified", done);
		if (!done) {
			accountEditor.putLong("last_email_confirm", 0);
		}
		if (commit) {
			commit();
		}
	}

	@Override
	public void setPdfTrialTime(long timestamp) {
		String key = AppHelper.getPdfTrialId();
		accountPrefs.edit().putLong(key, timestamp).apply();
	}

	@Override
	public void setShortcutsLastLocalUpdatedTime(long timestamp) {
		setShortcutsLastLocalUpdatedTime(timestamp, true);
	}

	@Override
	public boolean canPurchasePremium() {
		return accountPrefs.getBoolean("can_purchase_premium", false);
	}

	@Override
	public  synchronized LoginInfo getLoginInfo() {
		if (syncState != null) {
			return syncState;
		}

		try {
			String servicehost = this.getServiceHost();
			String user = this.getUsername();
			logger.debug("LoginInfo create: user=" + user + " servicehost=" + servicehost);
			syncState = new LoginInfo(false, user, null, servicehost, null, null, null);
			return syncState;
		} catch (Exception e) {
			logger.error("exception getLoginInfo:", e);
		}
		return null;
	}

	@Override
	public String getUserMobile() {
		return accountPrefs.getString("USER_BINDED_MOBILE", null);
	}

	@Override
	public boolean isInBusinessWithoutBusinessLevel() {
		return !isBusinessServiceLevel() && getBusinessId() > 0;
	}

	@Override
	public boolean updateEmailConfirmation(User user, boolean commit) {
		if (user != null) {
			UserAttributes attributes = user.getAttributes();
			if (attributes != null) {
				if (attributes.isSetEmailAddressLastConfirmed()) {
					setEmailVerified(true, commit);
					setLastEmailConfirm(attributes.getEmailAddressLastConfirmed(), commit);
				} else {
					setEmailVerified(false, commit);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void setPhotoLastUpdated(long value, boolean commit) {
		accountEditor.putLong("photo_last_updated", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setShortcutsLastLocalUpdatedTime(long value, boolean commit) {
		accountEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public boolean canPurchasePro() {
		return accountPrefs.getBoolean("can_purchase_pro", false);
	}

	@Override
	@NonNull
	public String getMarketingUrl() {
		String url = accountPrefs.getString("BootstrapMarketingUrl", "https://notesapp.example");
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return "https://notesapp.example";
	}

	@Override
	public int getNoteResourceCountMax() {
		if (isBusinessServiceLevel()) {
			return 1000;
		}
		return accountPrefs.getInt("USER_NOTE_RESOURCE_COUNT_MAX", 1000);
	}

	@Override
	public boolean isPlus() {
		return getServiceLevel() == ServiceLevel.PLUS;
	}

	@Override
	public void setReminderEmailDigests(boolean b, boolean commit) {
		accountEditor.putBoolean("reminder_email_digests", b);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setPhotoUrl(String url, boolean commit) {
		accountEditor.putString("photo_url", url);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setPrivilege(int value, boolean commit) {
		accountEditor.putInt("privalege", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public boolean isDesktopUpsellCheckActive() {
		return upsellPrefs.getBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", false);
	}

	@Override
	public String getMessageStoreUrl() {
		return accountPrefs.getString("AcctInfoMessageStoreUrl", null);
	}

	@Override
	public String getUserNotebook() {
		return accountPrefs.getString("USER_NOTEBOOK", null);
	}

	@Override
	public boolean isPlusOrAbove() {
		return isPlus() || isPremiumOrAbove();
	}

	@Override
	public void setEmailGateway(String value, boolean commit) {
		accountEditor.putString("BootstrapEmailGateway", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setPreferencesUsn(int count) {
		setPreferencesUsn(count, true);
	}

	@Override
	public void setUserStoreUrl(String path) {
		setUserStoreUrl(path, true);
	}

	@Override
	protected synchronized void clean(Context context) {
		logger.debug("clean - accountType = " + accountType);
		// delete files from the account's sdcard directory
		ProviderUtils.clearEvernoteSDcardDir2(getAccount());

		// The database path is read here, before the preferences that hold it are cleared further
		// down.
		try {
			//manually delete database
			if(!TextUtils.isEmpty(getLastDBFilePath())) {
				FileUtils2.deleteFileOrDirectory(getLastDBFilePath());
			}
			getAccount().clearDatabaseHelper();
		} catch (Throwable t) {
			logger.error("clean - failed to manually delete database", t);
		}

		//clear stats
		getAccount().getStatsHelper().clearDatabase();

		// clear the account prefs
		accountEditor.clear();
		// Clears the main file through the shared editor; the other five files are cleared through
		// fresh editors.
		accountEditor.apply();

		//clear other prefs
		syncStatePrefs.edit().clear().apply();
		upsellPrefs.edit().clear().apply();
		countsPrefs.edit().clear().apply();
		commonSyncPrefs.edit().clear().apply();
		uiSettingsPrefs.edit().clear().apply();

		// remove the shared pref listener
		accountPrefs.unregisterOnSharedPreferenceChangeListener(this);
		syncStatePrefs.unregisterOnSharedPreferenceChangeListener(this);
		upsellPrefs.unregisterOnSharedPreferenceChangeListener(this);
		countsPrefs.unregisterOnSharedPreferenceChangeListener(this);
		commonSyncPrefs.unregisterOnSharedPreferenceChangeListener(this);
		uiSettingsPrefs.unregisterOnSharedPreferenceChangeListener(this);

		try {
			// Deleting the user directory comes last; an error here is logged without its
			// exception.
			ServiceLocator.file().deleteUserDirectory(accountType);
		} catch (Throwable t) {
			logger.error("clean - failed to delete user directory for " + accountType);
		}
	}

	@Override
	public String getDisplayName() {
		if (hasDisplayUsername()) {
			return getDisplayUsername();
		}
		return getEmail();
	}

	@Override
	public int getNotebookMax() {
		return accountPrefs.getInt("USER_NOTEBOOK_MAX", 250);
	}

	@Override
	public boolean isPremium() {
		return getServiceLevel() == ServiceLevel.PREMIUM;
	}

	@Override
	@Deprecated
	public void setEncryptedPassword(String enc) {
		accountPrefs.edit().putString("encrypted_password", enc).apply();
	}

	@Override
	public void setPreferencesUsn(int value, boolean commit) {
		accountEditor.putInt("PREFERENCES_USN", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setUserStoreUrl(String url, boolean commit) {
		accountEditor.putString("AcctInfoUserStoreUrl", url);
		if (commit) {
			commit();
		}
	}

	@Override
	public void clearAuthToken() {
		logger.debug("clearAuthToken");
		setAuthToken("");
		ServiceLocator.accountManager().onAuthTokenCleared(getAccount());
		ServiceLocator.accountManager().notifyAccountUpdated(getAccount());
	}

	@Override
	public long getPremiumExpiration() {
		return accountPrefs.getLong("premium_expiration", 0);
	}

	@Override
	public long getShortcutsLastLocalUpdatedTime() {
		return accountPrefs.getLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", -1);
	}

	@Override
	public boolean isPremiumOrAbove() {
		return isPremium() || isBusinessUser() || isPro();
	}

	@Override
	public void setNoteCounts(int notes, int businessNotes, int places, int tags, int linkedTags,
							  int notebooks, int linkedNotebooks, int skitches, int snotes,
							  int shortcuts, int qmemoNotes) {
		SharedPreferences.Editor editor = countsPrefs.edit();
		if (notes != -1) {
			editor.putInt("NUMBER_OF_NOTES", notes);
		}
		if (businessNotes != -1) {
			editor.putInt("NUMBER_OF_BUSINESS_NOTES", businessNotes);
		}
		if (places != -1) {
			editor.putInt("NUMBER_OF_PLACES", places);
		}
		if (tags != -1) {
			editor.putInt("NUMBER_OF_TAGS", tags);
		}
		if (linkedTags != -1) {
			editor.putInt("NUMBER_OF_LINKED_TAGS", linkedTags);
		}
		if (notebooks != -1) {
			editor.putInt("NUMBER_OF_NOTEBOOKS", notebooks);
		}
		if (linkedNotebooks != -1) {
			editor.putInt("NUMBER_OF_LINKED_NOTEBOOKS", linkedNotebooks);
		}
		if (skitches != -1) {
			editor.putInt("NUMBER_OF_SKITCHES", skitches);
		}
		if (snotes != -1) {
			editor.putInt("NUMBER_OF_SNOTES", snotes);
		}
		if (shortcuts != -1) {
			editor.putInt("NUMBER_OF_SHORTCUTS", shortcuts);
		}
		if (qmemoNotes != -1) {
			editor.putInt("NUMBER_OF_QMEMO_NOTES", qmemoNotes);
		}
		editor.apply();
	}

	@Override
	public void setCommerceService(String value, boolean commit) {
		accountEditor.putString("commerce_service", value);
		if(commit) {
			commit();
		}
	}

	@Override
	public void setTimezone(String timezone) {
		setTimezone(timezone, true);
	}

	@Override
	public void clearBusinessInfo() {
		accountEditor.remove("BIZ_NOTE_STORE_URL")
				.remove("BIZ_SHARD_ID")
				.remove("BIZ_WEB_API_PREFIX")
				.remove("BIZ_VAULT_USER_ID");
		commit();
	}

	@Override
	public ServiceLevel getNextServiceLevel() {
        ServiceLevel target = ServiceLevel.findByValue(getServiceLevel().getValue() + 1);
        if (isChinaProfile() && target == ServiceLevel.BUSINESS) {
            return ServiceLevel.PRO;
        }
		return target;
	}

	@Override
	public String getUserStoreUrl() {
		return accountPrefs.getString("AcctInfoUserStoreUrl", null);
	}

	@Override
	public boolean isPro() {
		return getServiceLevel() == ServiceLevel.PRO;
	}

	@Override
	public void setFacebookEnabled(boolean value, boolean commit) {
		accountEditor.putBoolean("BootstrapFacebookEnabled", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setAccountExpiredTime(long expiredTime) {
		accountEditor.putLong("account_expired_time", expiredTime).apply();
	}

	@Override
	public void setTimezone(String timeZone, boolean commit) {
		accountEditor.putString("timezone", timeZone);
		if (commit) {
			commit();
		}
	}

	@Override
	public void clearUpgradeTaskDone(@NonNull UpgradeTask task) {
		accountPrefs.edit().remove(task.prefString).apply();
	}

	@Override
	public long getMaxNoteSize() {
		return accountPrefs.getLong("NOTE_SIZE_MAX", Long.MAX_VALUE);
	}

	@Override
	public String getTimezone() {
		return accountPrefs.getString("timezone", null);
	}

	@Override
	public boolean matchesUserServiceLevel(String sku) {
		if (sku == null) {
			logger.debug("matchesUserServiceLevel: SKU is null! This should not happen");
		}
		final String skuEnumName;
		if (CollectionUtils.containsObject(sku, InternalSKUs.ALL_SKUS)) {
			skuEnumName = sku;
		} else if (SkuNames.isInternalSku(sku)) {
			skuEnumName = SkuNames.toEnumName(sku);
		} else {
			skuEnumName = getAccount().getBillingUtil().getInternalSku(sku);
		}

		if (skuEnumName == null) {
			return false;
		}

		logger.debug("Account already upgraded to serviceLevel:" + getServiceLevel() + " sku:" + sku);
		switch (getServiceLevel()) {
			case PREMIUM:
				return "premium_1mon".equals(skuEnumName) || "premium_1year".equals(skuEnumName) || isBusinessUser();
			case PLUS:
				return "plus_1mon".equals(skuEnumName) || "plus_1year".equals(skuEnumName);
		}
		return false;
	}

	@Override
	public void setUpgradeTaskDone(@NonNull UpgradeTask task) {
		accountPrefs.edit().putBoolean(task.prefString, true).apply();
	}

	@Override
	public void setUserPremiumStatus(int status, boolean commit) {
		accountEditor.putInt("user_premium_status", status);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setWebSocketUrl(String url, boolean commit) {
		accountEditor.putString("AcctInfoWebSocketUrl", url);
		if (commit) {
			commit();
		}
	}

	@Override
	public void clearEncryptedPassword() {
		accountPrefs.edit().remove("encrypted_password").apply();
	}

	@Override
	public String getNoteStoreUrl() {
		return accountPrefs.getString("AcctInfoNoteStoreUrl", null);
	}

	@Override
	public String getWebSocketUrl() {
		return accountPrefs.getString("AcctInfoWebSocketUrl", null);
	}

	@Override
	public void commit() {
		accountEditor.apply();
	}

	@Override
	public void setGcmRegistration(String mesgId, int appVersionCode) {
		accountPrefs.edit()
				.putInt("GCM_APP_VERSION", appVersionCode)
				.putString("MESSAGING_GCM_ID", mesgId)
				.apply();
	}

	@Override
	public void setPremiumStatus(String defaultIfNull) {
		if (!TextUtils.isEmpty(defaultIfNull)) {
			accountEditor.putString("premium_status", defaultIfNull);
		}
	}

	@Override
	public void setUsername(String name, boolean commit) {
		syncState = null;
		this.cachedUsername = name;
		logger.debug("setUsername(): " + name + " / " + accountType);
		accountEditor.putString("username", name);
		if (commit) {
			commit();
		}
	}

	@Override
	public void resetPreferencesSyncState() {
		accountEditor.remove("PREFERENCES_USN").remove("SHORTCUTS_LAST_LOCAL_UPDATED_TIME").apply();
	}

	@Override
	public int getCount(String numCountKey) {
		return countsPrefs.getInt(numCountKey, -1);
	}

	@Override
	@NonNull
	public String getUsername() {
		if (cachedUsername == null) {
			cachedUsername = accountPrefs.getString("username", null);
			logger.debug("getUsername()::" + cachedUsername + " / " + accountType);
		}
		return cachedUsername;
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		synchronized (changeListeners) {
			if ( !changeListeners.contains(listener) ) {
				changeListeners.add(listener);
			}
		}
	}

	@Override
	public void setGcmRegIdSentToServer(String value) {
		accountPrefs.edit().putString("GCM_REG_ID_SENT_TO_SERVER", value).apply();
	}

	@Override
	public void setPremiumStartStop(long start, long stop) {
		setPremiumStartStop(start, stop, true);
	}

	@Override
	public void setLastUsnChange(long value) {
		accountPrefs.edit().putLong("LAST_USN_CHANGE", value).apply();

	}

	@Override
	public boolean isShortcutsViewed() {
		return accountPrefs.getBoolean("SHORTCUTS_VIEWED", false);
	}

	@Override
	public int getLinkedNotebookCount() {
		return countsPrefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", -1);
	}

	@Override
	public long getLastUsnChange() {
		return accountPrefs.getLong("LAST_USN_CHANGE", 0L);
	}

	@Override
	public void setGcmSharedSecret(byte[] bytes) {
		accountPrefs.edit().putString("GCM_SHARED_SECRET", bytes == null ? null : Base64Util.encodeToString(bytes, 2)).apply();
	}

	@Override
	public void setPremiumStartStop(long start, long stop, boolean commit) {
		if (start != -1) {
			accountEditor.putLong("premium_start", start);
		}
		if (stop != -1) {
			accountEditor.putLong("premium_stop", stop);
		}
		if (commit) {
			commit();
		}
	}

	@Override
	public void setUtilityApiUrl(String email) {
		setUtilityApiUrl(email, true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		synchronized (changeListeners) {
			for ( SharedPreferences.OnSharedPreferenceChangeListener l : changeListeners ) {
				l.onSharedPreferenceChanged(sharedPreferences, key);
			}

			if ( "NUMBER_OF_NOTES".equals(key) || "NUMBER_OF_NOTEBOOKS".equals(key) ) {
				Tracker.onCountsChanged();
			}
		}
	}

	@Override
	public int getNumberOfLinkedTags() {
		return countsPrefs.getInt("NUMBER_OF_LINKED_TAGS", -1);
	}

	@Override
	public String getUtilityApiUrl() {
		return accountPrefs.getString("AcctInfoUtilityApiUrl", null);
	}

	@Override
	public void setAccountCreatedDate(long date, boolean commit) {
		accountEditor.putLong("account_created_date", date);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setGiftSubscriptionsEnabled(boolean value, boolean commit) {
		accountEditor.putBoolean("BootstrapGiftSubscriptionsEnabled", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setPremiumUpgradeMs(long value, boolean commit) {
		accountEditor.putLong("PREMIUM_UPGRADE_MS", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setUtilityApiUrl(String url, boolean commit) {
		accountEditor.putString("AcctInfoUtilityApiUrl", url);
		if (commit) {
			commit();
		}
	}

	@Override
	public long getAccountCreatedDate() {
		return accountPrefs.getLong("account_created_date", -1);
	}

	@Override
	public int getNotebookCount() {
		return countsPrefs.getInt("NUMBER_OF_NOTEBOOKS", -1);
	}

	@Override
	public String getWebPrefixUrl() {
		return accountPrefs.getString("AcctInfoWebPrefixUrl", null);
	}

	@Override
	public void setAuthFailureMessage(String message) {
		accountPrefs.edit().putString("AUTH_FAILURE_MSG", message).apply();
	}

	@Override
	public void setIncentiveName(String value) {
		if(!TextUtils.isEmpty(value)) {
			accountEditor.putString("incentive_name", value);
		}
	}

	@Override
	public void setPreviousServiceLevel(ServiceLevel level, boolean commit) {
		if (level != null) {
			accountEditor.putInt("previous_service_level", level.getValue());
		}
		if (commit) {
			commit();
		}
	}

	@Override
	public void setWebPrefixUrl(String prefix, boolean commit) {
		accountEditor.putString("AcctInfoWebPrefixUrl", prefix);
		if (commit) {
			commit();
		}
	}

	@Override
	public String getAuthFailureMessage() {
		return accountPrefs.getString("AUTH_FAILURE_MSG", null);
	}

	@Override
	public int getNoteCount() {
		return countsPrefs.getInt("NUMBER_OF_NOTES", -1);
	}

	@Override
	public String getWebUiUrl() {
		return accountPrefs.getString("BootstrapWebUiUrl", null);
	}

	@Override
	public void setAuthToken(String authToken) {
		setAuthToken(authToken, true);
	}

	@Override
	public void setAutoIncentive(boolean auto) {
		accountEditor.putBoolean("is_autoincentive", auto);
	}

	@Override
	public void setWebUiUrl(String webAppUrl, boolean commit) {
		// The cached LoginInfo is dropped here as well, so the next getLoginInfo call builds a new
		// one.
		syncState = null;
		accountEditor.putString("BootstrapWebUiUrl", webAppUrl);
		if (commit) {
			commit();
		}
	}

	@Nullable
	@Override
	public String getAuthToken() {
		// Reads encrypted_authtoken and Base64-decodes it into a UTF-8 string, then passes that
		// string and the current username to PreferenceStore.encrypt2. Returns null when nothing
		// is stored, when decoding throws (the error is logged), or when encrypt2 yields null or
		// no bytes. The debug line records only lengths, never the token.
		String username = getUsername();
		StringBuilder builder = new StringBuilder();
		builder.append("getAuthToken()");
		String encodedToken = null;
		String decodedAuthToken = null;
		String decryptedAuthToken = null;

		try {
			encodedToken = accountPrefs.getString("encrypted_authtoken", null);
			builder.append("::authToken:").append(encodedToken != null ? Integer.valueOf(encodedToken.length()) : null);

			if (encodedToken != null) {
				decodedAuthToken = new String(Base64Util.decode(encodedToken), "UTF-8");
			}
		} catch (Exception ex) {
			logger.error("getAuthToken()::" + ex.toString(), ex);
		}

		builder.append("::decodedAuthtoken:").append(decodedAuthToken != null ? Integer.valueOf(decodedAuthToken.length()) : null);

		if (decodedAuthToken != null) {
			byte[] decrypted = PreferenceStore.encrypt2(decodedAuthToken, username);
			builder.append("::decryptedAuthToken:").append(decrypted != null ? Integer.valueOf(decrypted.length) : null);
			if (decrypted != null && decrypted.length > 0) {
				decryptedAuthToken = new String(decrypted);
			}
		}

		logger.debug(builder.toString());
		return decryptedAuthToken;
	}

	@Override
	public int getNumberOfPlaces() {
		return countsPrefs.getInt("NUMBER_OF_PLACES", -1);
	}

	@Override
	public String getWorkspaceDashboardUrl() {
		return accountPrefs.getString("WORKSPACE_DASHBOARD_URL", null);
	}

	@Override
	public void setAuthToken(String authToken, boolean commit) {
		// The old token is read before the new one is staged, so the comparison below sees the
		// previous value.
		logger.debug("setAuthToken()::" + (authToken != null ? Integer.valueOf(authToken.length()) : null));
		String username = getUsername();
		String oldAuthToken = getAuthToken();
		String encodedToken = null;
		// A non-null token is passed with the current username to PreferenceStore.xorEncrypt and
		// the result is Base64-encoded; a null token, or a null result, stores null.
		if (authToken != null) {
			byte[] encrypted = PreferenceStore.xorEncrypt(authToken, username);
			if (encrypted != null) {
				encodedToken = Base64Util.encodeToString(encrypted);
			}
		}
		accountEditor.putString("encrypted_authtoken", encodedToken);
		if (commit) {
			commit();
		}
		// Unless BootstrapManager reports isChina(), push registration is dropped when the token
		// is cleared or changes, and a non-empty token also clears any stored auth failure
		// message.
		if (!BootstrapManager.getInstance().isChina()) {
			if (TextUtils.isEmpty(authToken)) {
				// Unregister GCM when signing out.
				GcmUnregistrar.getInstance().unregisterGcm(getAccount());
			} else {
				if(!TextUtils.equals(oldAuthToken, authToken)) {
					// The auth token changed, so unregister GCM.
					GcmUnregistrar.getInstance().unregisterGcm(getAccount());
				}
				setAuthFailureMessage(null);
			}
		}

		// An empty or null token removes all cookies, whatever the bootstrap.
		if (TextUtils.isEmpty(authToken)) {
			CookieHelper.removeAllCookies("AccountInfo/setAuthToken");
		}
	}

	@Override
	public void setBusinessSsoNeeded(boolean required) {
		// The flag, together with anything staged on accountEditor, is applied before the local
		// broadcast is sent.
		accountEditor.putBoolean("BUSINESS_SSO_NEEDED", required).apply();

		// Notify any user change listeners.

		Intent ssoStateUpdatedIntent = new Intent("com.obnevio.scannable.action.ACTION_SSO_STATE_UPDATED");
		logger.debug("Send ACTION_SSO_STATE_UPDATED broadcast");
		LocalBroadcastManager.getInstance(Evernote.getAppContext()).sendBroadcast(ssoStateUpdatedIntent);
	}

	@Override
	public void setReferAFriendUpsellTimes(int count) {
		accountPrefs.edit().putInt("REFER_A_FRIEND_UPSELL_TIMES", count).apply();
	}

	@Override
	public void setWorkspaceDashboardUrl(String dashbaord, boolean commit) {
		accountEditor.putString("WORKSPACE_DASHBOARD_URL", dashbaord);
		if (commit) {
			commit();
		}
	}

	@Override
	public int getProfileUpdateVersion() {
		return accountPrefs.getInt("BootstrapProfileUpdateVersion", 0);
	}

	@Override
	public int getShortcutCount() {
		return countsPrefs.getInt("NUMBER_OF_SHORTCUTS", -1);
	}

	@Override
	public boolean isBusinessEnableSsoDone() {
		return isBusinessUser() && accountPrefs.getBoolean("BUSINESS_ENABLE_SSO_DONE", false);
	}

	@Override
	public void setAvailablePoints(int points, boolean commit) {
		accountEditor.putInt("available_points", points);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setDbCreated(boolean done) {
		setDbCreated(done, true);
	}

	@Override
	public void addDismissedNotebookReminderDialogs(String... types) {
		StringBuilder sb = new StringBuilder();
		if (types != null) {
			final int size = types.length;
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(types[i]);
			}
		}

		String typesStr = sb.toString();
		if (!TextUtils.isEmpty(typesStr)) {
			String original = upsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "");
			if (!TextUtils.isEmpty(original)) {
				typesStr = original + "," + typesStr;
			}
			upsellPrefs.edit().putString("DISMISSED_NB_REMINDER_DIALOGS_LIST", typesStr).apply();
		}
	}

	@Override
	public void setPremiumAmazonRecurring(boolean isAmazonRecurring, boolean commit) {
		accountEditor.putBoolean("premium_amazon_recurring", isAmazonRecurring);
		if (commit){
			commit();
		}
	}

	@Override
	public String toString() {
		// Lists the same rows as getDisplayPairs, one per line, using the platform line separator.
		StringBuilder builder = new StringBuilder();
		String nl = System.getProperty("line.separator");
		builder.append("AccountInfo {").append(nl);
		List<Pair<String, String>> list = getDisplayPairs();
		for ( Pair<String, String> p : list ) {
			builder.append("  ").append(p.first).append("=").append(p.second).append(nl);
		}
		builder.append("}");
		return builder.toString();
	}

	@Override
	public String getProfileName() {
		return accountPrefs.getString("BootstrapProfileName", null);
	}

	@Override
	public int getNumberOfTags() {
		return countsPrefs.getInt("NUMBER_OF_TAGS", -1);
	}

	@Override
	public boolean isBusinessSsoNeeded() {
		// The stored flag only counts for a business user; for any other account this is false.
		return isBusinessUser() && accountPrefs.getBoolean("BUSINESS_SSO_NEEDED", false);
	}

	@Override
	public void setProfileUpdateVersion(int version, boolean commit) {
		accountEditor.putInt("BootstrapProfileUpdateVersion", version);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setDbCreated(boolean done, boolean commit) {
		accountEditor.putBoolean("DB_CREATED", done);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setResourceSizeMax(long value, boolean commit) {
		accountEditor.putLong("RESOURCE_SIZE_MAX", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setPremiumPaypalRecurring(boolean isPayPalRecurring, boolean commit) {
		accountEditor.putBoolean("premium_paypal_recurring", isPayPalRecurring);
		if (commit) {
			commit();
		}
	}

    public String getPremiumStatus() {
        return accountPrefs.getString("premium_status", "");
    }

    @Override
	public int getServerPort() {
		return accountPrefs.getInt("BootstrapServerPort", 0);
	}

	@Override
	public String getOneClickSetPasswordUrl() {
		return accountPrefs.getString("ONE_CLICK_SET_PASSWORD_URL", null);
	}

	@Override
	public boolean isChinaProfile() {
		// Case-insensitive match of the profile name against one fixed name; no stored profile
		// gives false.
		return "Evernote-China".equalsIgnoreCase(getProfileName());
	}

	@Override
	protected void setProfileName(String name, boolean commit) {
		accountEditor.putString("BootstrapProfileName", name);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setGnomeActive(boolean value, boolean commit) {
		accountEditor.putBoolean("GNOME_ACTIVE", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setServiceHost(String host, boolean commit) {
		syncState = null;
		accountEditor.putString("BootstrapServiceHost", host);
		if (commit) {
			commit();
		}
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// A null listener is ignored.
		if ( listener == null ) {
			return;
		}
		try {
			synchronized (changeListeners) {
				changeListeners.remove(listener);
			}
		} catch (Exception ex) {
			//swallow
		}
	}

	@Override
	public String getServerUrl() {
		return accountPrefs.getString("BootstrapServerUrl", null);
	}

	@Override
	public long getSnoteUploadBlockedUntil() {
		return getSnoteUploadBlockedUntil(getUsername());
	}

	@Override
	public boolean hasCommEngineUrl() {
		return accountPrefs != null && !TextUtils.isEmpty(accountPrefs.getString("AcctInfoCommEngineUrl", null));
	}

	@Override
	public void setServerUrl(String value, int port, boolean commit) {
		accountEditor.putString("BootstrapServerUrl", value);
		accountEditor.putInt("BootstrapServerPort", port);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setGnomeWarmingPeriod(boolean value, boolean commit) {
		accountEditor.putBoolean("IS_GNOME_WARMING_PERIOD", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setServiceLevel(ServiceLevel serviceLevel, boolean commit) {
		// Stores the level's int value, which getServiceLevel maps back through findByValue; a
		// null level throws.
		accountEditor.putInt("SERVICE_LEVEL", serviceLevel.getValue());
		if (commit) {
			commit();
		}
	}

	@Override
	public int getBusinessId() {
		return accountPrefs.getInt("BUSINESS_ID", 0);
	}

	@Override
	public long getSnoteUploadBlockedUntil(String username) {
		return accountPrefs.getLong("snote_upload_blocked_until_" + username, 0);
	}

	@Override
	public boolean isDbCreated() {
		// The flag alone is not enough: a database path must be stored too.
		return accountPrefs.getBoolean("DB_CREATED", false) && getLastDBFilePath() != null;
	}

	@Override
	public void setBusinessEnableSsoDone(boolean done) {
		accountEditor.putBoolean("BUSINESS_ENABLE_SSO_DONE", done).apply();
	}

	@Override
	public void setPremiumGroupMember(boolean value, boolean commit) {
		accountEditor.putBoolean("premium_group_member", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setServiceUrl(String value, boolean commit) {
		accountEditor.putString("BootstrapServiceUrl", value);
		if (commit) {
			commit();
		}
	}

	@Override
	@Nullable
	public String getBusinessName() {
		return accountPrefs.getString("BUSINESS_NAME", null);
	}

	@Override
	public String getPassword() {
		String username = getUsername();
		String decryptedAuthToken = null;
		try {
			String encryptedPassword = accountPrefs.getString("encrypted_password", null);
			if (encryptedPassword != null) {
				decryptedAuthToken = new String(Base64Util.decode(encryptedPassword), "UTF-8");
			}

		} catch (UnsupportedEncodingException e) {
			logger.error(e.toString(), e);
		}
		if (decryptedAuthToken != null) {
			byte[] password = PreferenceStore.encrypt2(decryptedAuthToken, username);
			decryptedAuthToken = new String(password);
		}
		return decryptedAuthToken;
	}

	@Override
	public boolean isDesktopUpsellCheckDone() {
		return upsellPrefs.getBoolean("DESKTOP_UPSELL_CHECK_DONE", false);
	}

	@Override
	public void setBusinessId(int value) {
		setBusinessId(value, true);
	}

	@Override
	public void setPremiumGroupOwner(boolean value, boolean commit) {
		accountEditor.putBoolean("premium_group_owner", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setSetupInProgress(boolean done) {
		// True stores the current time; false removes the key, so getSetupInProgressTime returns
		// 0.
		if (done) {
			accountPrefs.edit().putLong("SETUP_IN_PROGRESS", new Date().getTime()).apply();
		} else {
			accountPrefs.edit().remove("SETUP_IN_PROGRESS").apply();
		}
	}

	public int getLastSeenUpdateCount() {
		// -1 until an update count is stored; getStorageUsed then returns -1.
		return accountPrefs.getInt("LAST_SEEN_UPDATE_COUNT", -1);
	}

	@Override
	public String getBizNoteStoreUrl() {
		return accountPrefs.getString("BIZ_NOTE_STORE_URL", null);
	}

	@Override
	public long getPdfTrialTime() {
		// The key comes from AppHelper.getPdfTrialId, and -1 means no trial time is stored.
		String key = AppHelper.getPdfTrialId();
		return accountPrefs.getLong(key, -1);
	}

	@Override
	public boolean isEmailVerified() {
		return accountPrefs.getBoolean("email_verified", false);
	}

	@Override
	public void setBusinessId(int id, boolean commit) {
		accountEditor.putInt("BUSINESS_ID", id);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setSearchIndexed(boolean done) {
        commonSyncPrefs.edit().putBoolean("SEARCH_INDEXED", done).apply();
	}

	@Override
	public void setSetupResult(boolean result) {
		// False removes the key instead of storing false; isSetupSucceeded then reads its default.
		if (result) {
			accountPrefs.edit().putBoolean("SETUP_RESULT", true).apply();
		} else {
			accountPrefs.edit().remove("SETUP_RESULT").apply();
		}
	}

	/**
	 * The id stored by setUserId; until one is stored, the id this object was created for.
	 */
	@Override
	public int getUserId() {
		return accountPrefs.getInt("userid", accountType);
	}

	@Override
	public void setUserId(int value) {
		setUserId(value, true);
	}

	@Override
	public void setUsername(String value) {
		setUsername(value, true);
	}

	@Override
	public void setEmail(String value) {
		setEmail(value, true);
	}

	/**
	 * Keeps what the preferences hold of a fresh User: its service level, its business, its month's
	 * upload limit and that limit's end, whether it may delete itself and the confirmation of its
	 * e-mail address. A null user changes nothing and returns false.
	 */
	@Override
	public boolean updateFromUser(User user, boolean commit) {
		if (user == null) {
			return false;
		}
		// Every value is staged with commit false, including the ones updateEmailConfirmation
		// writes, so with commit true a single apply writes them all. Fields the user or its
		// accounting leave unset keep their stored values.
		if (user.isSetServiceLevel()) {
			setServiceLevel(user.getServiceLevel(), false);
		}
		Accounting accounting = user.getAccounting();
		if (accounting != null && accounting.isSetBusinessId()) {
			setBusinessId(accounting.getBusinessId(), false);
		}
		if (accounting != null && accounting.isSetUploadLimit()) {
			setUploadLimit(accounting.getUploadLimit(), false);
		}
		if (accounting != null && accounting.isSetUploadLimitEnd()) {
			setUploadLimitEnd(accounting.getUploadLimitEnd(), false);
		}
		if (user.isSetExpungeAllowed()) {
			accountEditor.putBoolean("EXPUNGE_ALLOWED", user.isExpungeAllowed());
		}
		updateEmailConfirmation(user, false);
		if (commit) {
			commit();
		}
		return true;
	}

	/**
	 * The sync times, the last error and the in-progress flag live with the sync status in the
	 * sync_state preferences.
	 */
	@Override
	public long getLastSyncTime() {
		return syncStatePrefs.getLong("LAST_SYNC_TIME", 0);
	}

	@Override
	public void setLastSyncTime(long value) {
		// Applies syncStateEditor at once, so any sync-status values staged with commit false go
		// out with it; setLastSyncError and setSyncInProgress do the same.
		syncStateEditor.putLong("LAST_SYNC_TIME", value);
		commitSyncState();
	}

	@Override
	public void setLastSyncAttemptTime(long value, boolean commit) {
		// With commit false the time waits on syncStateEditor until the next commitSyncState().
		syncStateEditor.putLong("LAST_SYNC_ATTEMPT_TIME", value);
		if (commit) {
			commitSyncState();
		}
	}

	@Override
	public void setLastSyncError(String value) {
		syncStateEditor.putString("LAST_SYNC_ERROR", value);
		commitSyncState();
	}

	@Override
	public void setSyncInProgress(boolean value) {
		syncStateEditor.putBoolean("SYNC_IN_PROGRESS", value);
		commitSyncState();
	}

	/**
	 * True once a business id is stored, whatever the service level.
	 */
	@Override
	public boolean hasBusiness() {
		// Unlike isUserBusinessId, no particular id is required.
		return getBusinessId() > 0;
	}

	@Override
	public boolean isAccountDeactivated() {
		return accountPrefs.getBoolean("ACCOUNT_DEACTIVATED", false);
	}

	@Override
	public void setAccountDeactivated(boolean value, boolean commit) {
		accountEditor.putBoolean("ACCOUNT_DEACTIVATED", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public void setEmailDomain(String value, boolean commit) {
		accountEditor.putString("BootstrapEmailDomain", value);
		if (commit) {
			commit();
		}
	}

	/**
	 * True when a known upload limit has been used up. An unknown limit (0 or less) never counts
	 * as reached.
	 */
	@Override
	public boolean isQuotaReached() {
		// Example: a limit of 100 with 100 uploaded gives true, since the test is >=, while 99
		// uploaded gives false.
		long limit = getUploadLimit();
		return limit > 0 && getUploaded() >= limit;
	}

	@Override
	public boolean hasActiveSubscription() {
		// An absent key reads as false here and in most of the flag getters that follow; the
		// sharing and marketing getters further down default to true.
		return accountPrefs.getBoolean("HAS_ACTIVE_SUBSCRIPTION", false);
	}

	@Override
	public boolean isHeaderVisible() {
		return accountPrefs.getBoolean("HEADER_VISIBLE", false);
	}

	@Override
	public boolean isBusinessOnly() {
		return accountPrefs.getBoolean("BUSINESS_ONLY", false);
	}

	@Override
	public boolean isNewTierUser() {
		return accountPrefs.getBoolean("NEW_TIER_USER", false);
	}

	@Override
	public boolean isProTierAvailable() {
		return accountPrefs.getBoolean("PRO_TIER_AVAILABLE", false);
	}

	@Override
	public boolean hasCompletedProfile() {
		return accountPrefs.getBoolean("HAS_COMPLETED_PROFILE", false);
	}

	@Override
	public boolean hasOcrFeature() {
		return accountPrefs.getBoolean("HAS_OCR_FEATURE", false);
	}

	@Override
	public boolean isAutoPayActive() {
		return accountPrefs.getBoolean("AUTO_PAY_ACTIVE", false);
	}

	@Override
	public boolean isBusinessDeactivated() {
		return accountPrefs.getBoolean("BUSINESS_DEACTIVATED", false);
	}

	@Override
	public boolean isBusinessEnabled() {
		return accountPrefs.getBoolean("BUSINESS_ENABLED", false);
	}

	@Override
	public boolean isBusinessNoteCreationDisabled() {
		return accountPrefs.getBoolean("BUSINESS_NOTE_CREATION_DISABLED", false);
	}

	@Override
	public boolean isDefaultNotebookLinked() {
		return accountPrefs.getBoolean("DEFAULT_NOTEBOOK_LINKED", false);
	}

	@Override
	public boolean isExtendedFeaturesEnabled() {
		return accountPrefs.getBoolean("EXTENDED_FEATURES_ENABLED", false);
	}

	@Override
	public boolean isIneligibleForPromotion() {
		return accountPrefs.getBoolean("INELIGIBLE_FOR_PROMOTION", false);
	}

	@Override
	public boolean isLegacyBusiness() {
		return accountPrefs.getBoolean("LEGACY_BUSINESS", false);
	}

	@Override
	public boolean isLocalizedAccount() {
		return accountPrefs.getBoolean("LOCALIZED_ACCOUNT", false);
	}

	@Override
	public boolean isObnevio() {
		return accountPrefs.getBoolean("OBNEVIO", false);
	}

	@Override
	public boolean isOcrEnabled() {
		return accountPrefs.getBoolean("OCR_ENABLED", false);
	}

	@Override
	public boolean isPaidTier() {
		return accountPrefs.getBoolean("PAID_TIER", false);
	}

	@Override
	public boolean needsConfirmation() {
		// A verified address only asks for its periodic confirmation; an unverified one for verification.
		return isEmailVerified();
	}

	@Override
	public boolean shouldOpenUpgradeScreen() {
		return accountPrefs.getBoolean("SHOULD_OPEN_UPGRADE_SCREEN", false);
	}

	@Override
	public boolean supportsIdentityVerification() {
		return accountPrefs.getBoolean("SUPPORTS_IDENTITY_VERIFICATION", false);
	}

	@Override
	public boolean usesNewTierCarousel() {
		return accountPrefs.getBoolean("USES_NEW_TIER_CAROUSEL", false);
	}

	@Override
	public boolean canBindPhone() {
		return accountPrefs.getBoolean("CAN_BIND_PHONE", false);
	}

	@Override
	public boolean canSetDefaultBusinessNotebook() {
		return accountPrefs.getBoolean("CAN_SET_DEFAULT_BUSINESS_NOTEBOOK", false);
	}

	@Override
	public boolean canSwitchAccount() {
		return accountPrefs.getBoolean("CAN_SWITCH_ACCOUNT", false);
	}

	@Override
	public boolean hasContent() {
		return accountPrefs.getBoolean("HAS_CONTENT", false);
	}

	@Override
	public boolean hasOfflineNotebooks() {
		return accountPrefs.getBoolean("HAS_OFFLINE_NOTEBOOKS", false);
	}

	@Override
	public boolean hasPartnerGuide() {
		return accountPrefs.getBoolean("HAS_PARTNER_GUIDE", false);
	}

	@Override
	public boolean hasPlusEntitlement() {
		return accountPrefs.getBoolean("HAS_PLUS_ENTITLEMENT", false);
	}

	@Override
	public boolean hasPremiumEntitlement() {
		return accountPrefs.getBoolean("HAS_PREMIUM_ENTITLEMENT", false);
	}

	@Override
	public boolean hasPremiumFeatures() {
		return accountPrefs.getBoolean("HAS_PREMIUM_FEATURES", false);
	}

	@Override
	public boolean hasProEntitlement() {
		return accountPrefs.getBoolean("HAS_PRO_ENTITLEMENT", false);
	}

	@Override
	public boolean hidesHighlightedFeatures() {
		return accountPrefs.getBoolean("HIDES_HIGHLIGHTED_FEATURES", false);
	}

	@Override
	public boolean isActive() {
		// the info of a signed-in account: it holds the user's token (nothing stores an "active" flag)
		return !TextUtils.isEmpty(getAuthToken()) || !TextUtils.isEmpty(getLoginToken());
	}

	@Override
	public boolean isAutoRenewing() {
		return accountPrefs.getBoolean("AUTO_RENEWING", false);
	}

	@Override
	public boolean isAutoSummaryEnabled() {
		return accountPrefs.getBoolean("AUTO_SUMMARY_ENABLED", false);
	}

	@Override
	public boolean isBob() {
		return accountPrefs.getBoolean("BOB", false);
	}

	@Override
	public boolean isBusinessOnBusiness() {
		return accountPrefs.getBoolean("BUSINESS_ON_BUSINESS", false);
	}

	@Override
	public boolean isC2tRestricted() {
		return accountPrefs.getBoolean("C2T_RESTRICTED", false);
	}

	@Override
	public boolean isC2tAllowed() {
		return accountPrefs.getBoolean("C2T_ALLOWED", false);
	}

	@Override
	public boolean isCardScanningEnabled() {
		return accountPrefs.getBoolean("CARD_SCANNING_ENABLED", false);
	}

	@Override
	public boolean isCrashReportingEnabled() {
		return accountPrefs.getBoolean("CRASH_REPORTING_ENABLED", false);
	}

	@Override
	public boolean isEligibleForPromotion() {
		return accountPrefs.getBoolean("ELIGIBLE_FOR_PROMOTION", false);
	}

	@Override
	public boolean isExpungeAllowed() {
		// updateFromUser writes this key whenever the user carries the value.
		return accountPrefs.getBoolean("EXPUNGE_ALLOWED", false);
	}

	@Override
	public boolean isExpungeRestricted() {
		return accountPrefs.getBoolean("EXPUNGE_RESTRICTED", false);
	}

	@Override
	public boolean isFreeAccount() {
		return accountPrefs.getBoolean("FREE_ACCOUNT", false);
	}

	@Override
	public boolean isInternalUser() {
		return accountPrefs.getBoolean("INTERNAL_USER", false);
	}

	@Override
	public boolean isLegacySsoUser() {
		return accountPrefs.getBoolean("LEGACY_SSO_USER", false);
	}

	@Override
	public boolean isLinked() {
		return accountPrefs.getBoolean("LINKED", false);
	}

	@Override
	public boolean isNoteSyncEnabled() {
		return accountPrefs.getBoolean("NOTE_SYNC_ENABLED", false);
	}

	@Override
	public boolean isPerkEligible() {
		return accountPrefs.getBoolean("PERK_ELIGIBLE", false);
	}

	@Override
	public boolean isPointsBased() {
		return accountPrefs.getBoolean("POINTS_BASED", false);
	}

	@Override
	public boolean isPremiumRestricted() {
		return accountPrefs.getBoolean("PREMIUM_RESTRICTED", false);
	}

	@Override
	public boolean isPremiumUpsellSuppressed() {
		return accountPrefs.getBoolean("PREMIUM_UPSELL_SUPPRESSED", false);
	}

	@Override
	public boolean isProEligible() {
		return accountPrefs.getBoolean("PRO_ELIGIBLE", false);
	}

	@Override
	public boolean isPromoExcluded() {
		return accountPrefs.getBoolean("PROMO_EXCLUDED", false);
	}

	@Override
	public boolean isPurchasePending() {
		return accountPrefs.getBoolean("PURCHASE_PENDING", false);
	}

	@Override
	public boolean isRemoteDefaultNotebookEnabled() {
		return accountPrefs.getBoolean("REMOTE_DEFAULT_NOTEBOOK_ENABLED", false);
	}

	@Override
	public boolean isRestricted() {
		return accountPrefs.getBoolean("RESTRICTED", false);
	}

	@Override
	public boolean isSsoAvailable() {
		return accountPrefs.getBoolean("SSO_AVAILABLE", false);
	}

	@Override
	public boolean isStackCreationDisabled() {
		return accountPrefs.getBoolean("STACK_CREATION_DISABLED", false);
	}

	@Override
	public boolean isTeamStarterPackSetupIncomplete() {
		return accountPrefs.getBoolean("TEAM_STARTER_PACK_SETUP_INCOMPLETE", false);
	}

	@Override
	public boolean isTeamStarterPackSetupPending() {
		return accountPrefs.getBoolean("TEAM_STARTER_PACK_SETUP_PENDING", false);
	}

	@Override
	public boolean isTopTier() {
		return accountPrefs.getBoolean("TOP_TIER", false);
	}

	@Override
	public boolean isVelviTraEnabled() {
		return accountPrefs.getBoolean("VELVI_TRA_ENABLED", false);
	}

	@Override
	public boolean isVelviTraRestricted() {
		return accountPrefs.getBoolean("VELVI_TRA_RESTRICTED", false);
	}

	@Override
	public boolean isVelviTraUser() {
		return accountPrefs.getBoolean("VELVI_TRA_USER", false);
	}

	@Override
	public boolean isWeChatShareAvailable() {
		return accountPrefs.getBoolean("WE_CHAT_SHARE_AVAILABLE", false);
	}

	@Override
	public boolean needsPasswordSetup() {
		return accountPrefs.getBoolean("NEEDS_PASSWORD_SETUP", false);
	}

	@Override
	public boolean shouldShowTierCarousel() {
		return accountPrefs.getBoolean("SHOULD_SHOW_TIER_CAROUSEL", false);
	}

	@Override
	public boolean shouldSuppressExpiringNotification() {
		return accountPrefs.getBoolean("SHOULD_SUPPRESS_EXPIRING_NOTIFICATION", false);
	}

	@Override
	public boolean showsMixedNotebooks() {
		return accountPrefs.getBoolean("SHOWS_MIXED_NOTEBOOKS", false);
	}

	@Override
	public boolean usesServiceHelpPages() {
		return accountPrefs.getBoolean("USES_SERVICE_HELP_PAGES", false);
	}

	@Override
	public boolean isSharingAllowed() {
		return accountPrefs.getBoolean("SHARING_ALLOWED", true);
	}

	@Override
	public boolean canSharePrivately() {
		return accountPrefs.getBoolean("CAN_SHARE_PRIVATELY", true);
	}

	@Override
	public boolean canSharePublicly() {
		return accountPrefs.getBoolean("CAN_SHARE_PUBLICLY", true);
	}

	@Override
	public boolean isMarketingAvailable() {
		return accountPrefs.getBoolean("MARKETING_AVAILABLE", true);
	}

	@Override
	public boolean isBusinessLoggedIn() {
		return accountPrefs.getBoolean("BUSINESS_LOGGED_IN", false);
	}

	@Override
	public void setBusinessLoggedIn(boolean value) {
		// Written through a fresh editor, separate from accountEditor's staged values.
		accountPrefs.edit().putBoolean("BUSINESS_LOGGED_IN", value).apply();
	}

	@Override
	public boolean isSsoPromptHandled() {
		return accountPrefs.getBoolean("SSO_PROMPT_HANDLED", false);
	}

	@Override
	public void setSsoPromptHandled(boolean value) {
		accountPrefs.edit().putBoolean("SSO_PROMPT_HANDLED", value).apply();
	}

	@Override
	public boolean hasBusinessInfo() {
		return accountPrefs.getBoolean("BUSINESS_INFO_VALID", false);
	}

	@Override
	public void setBusinessInfoValid(boolean value) {
		accountPrefs.edit().putBoolean("BUSINESS_INFO_VALID", value).apply();
	}

	@Override
	public String getAlternateAuthToken() {
		// Read as stored, without the Base64 and PreferenceStore steps that getAuthToken applies.
		return accountPrefs.getString("ALTERNATE_AUTH_TOKEN", null);
	}

	@Override
	public String alternateEmail() {
		return accountPrefs.getString("ALTERNATE_EMAIL", null);
	}

	@Override
	public boolean isAlternateEmailPreferred() {
		return accountPrefs.getBoolean("ALTERNATE_EMAIL_PREFERRED", false);
	}

	@Override
	public String getAlternateUsername() {
		return accountPrefs.getString("ALTERNATE_USERNAME", null);
	}

	@Override
	public String getAnnouncementsUrl() {
		return accountPrefs.getString("ANNOUNCEMENTS_URL", null);
	}

	@Override
	public String getBusinessLabel() {
		return accountPrefs.getString("BUSINESS_LABEL", null);
	}

	@Override
	public String getPersonalLabel() {
		return accountPrefs.getString("PERSONAL_LABEL", null);
	}

	@Override
	public String getBusinessServiceHost() {
		return accountPrefs.getString("BUSINESS_SERVICE_HOST", null);
	}

	@Override
	public String getDesktopEmailStatus() {
		return accountPrefs.getString("DESKTOP_EMAIL_STATUS", null);
	}

	@Override
	public String getEnhancedUsername() {
		return accountPrefs.getString("ENHANCED_USERNAME", null);
	}

	@Override
	public String getExtendParam() {
		return accountPrefs.getString("EXTEND_PARAM", null);
	}

	@Override
	public String getIntroduction() {
		return accountPrefs.getString("INTRODUCTION", null);
	}

	@Override
	public String getLinkedDefaultNotebookGuid() {
		return accountPrefs.getString("LINKED_DEFAULT_NOTEBOOK_GUID", null);
	}

	@Override
	public String getLoginToken() {
		// Read as stored; isActive accepts it in place of an auth token.
		return accountPrefs.getString("LOGIN_TOKEN", null);
	}

	@Override
	public String getMiniProgramUserId() {
		return accountPrefs.getString("MINI_PROGRAM_USER_ID", null);
	}

	@Override
	public String getNotebookGuid() {
		return accountPrefs.getString("NOTEBOOK_GUID", null);
	}

	@Override
	public String getPaymentSource() {
		return accountPrefs.getString("PAYMENT_SOURCE", null);
	}

	@Override
	public String getPendingPasswordSetup() {
		return accountPrefs.getString("PENDING_PASSWORD_SETUP", null);
	}

	@Override
	public String getPurchaseTrackingData() {
		return accountPrefs.getString("PURCHASE_TRACKING_DATA", null);
	}

	@Override
	public String getSessionKey() {
		return accountPrefs.getString("SESSION_KEY", null);
	}

	@Override
	public String getSetupToken() {
		// the set-up is the signed-in account's own: the service knows it by its authentication token
		return getAuthToken();
	}

	@Override
	public String getSubtitle() {
		return accountPrefs.getString("SUBTITLE", null);
	}

	@Override
	public String getTrackingCategory() {
		return accountPrefs.getString("TRACKING_CATEGORY", null);
	}

	@Override
	public String getTrackingId() {
		return accountPrefs.getString("TRACKING_ID", null);
	}

	@Override
	public String getUserStoreHost() {
		return accountPrefs.getString("USER_STORE_HOST", null);
	}

	@Override
	public String getWorkspaceName() {
		return accountPrefs.getString("WORKSPACE_NAME", null);
	}

	@Override
	public String getClientStatus() {
		return accountPrefs.getString("CLIENT_STATUS", null);
	}

	@Override
	public void setClientStatus(String value) {
		accountPrefs.edit().putString("CLIENT_STATUS", value).apply();
	}

	@Override
	public String getCooperationSpaceGuid() {
		return accountPrefs.getString("COOPERATION_SPACE_GUID", null);
	}

	@Override
	public void setCooperationSpaceGuid(String value) {
		accountPrefs.edit().putString("COOPERATION_SPACE_GUID", value).apply();
	}

	@Override
	public String getExpandedStacks() {
		return accountPrefs.getString("EXPANDED_STACKS", null);
	}

	@Override
	public void setExpandedStacks(String value) {
		accountPrefs.edit().putString("EXPANDED_STACKS", value).apply();
	}

	@Override
	public String getName() {
		return accountPrefs.getString("NAME", null);
	}

	@Override
	public void setName(String value, boolean commit) {
		accountEditor.putString("NAME", value);
		if (commit) {
			commit();
		}
	}

	@Override
	public long getBillingEndTime() {
		// Has no key of its own: it returns the upload limit end.
		return getUploadLimitEnd();
	}

	@Override
	public long getMessagesLastInteractionTime() {
		return accountPrefs.getLong("MESSAGES_LAST_INTERACTION_TIME", 0);
	}

	@Override
	public long getLastPurchaseTime() {
		return accountPrefs.getLong("LAST_PURCHASE_TIME", 0);
	}

	@Override
	public void setLastPurchaseTime(long value) {
		accountPrefs.edit().putLong("LAST_PURCHASE_TIME", value).apply();
	}

	@Override
	public long getLastUpsellCheckTime() {
		return accountPrefs.getLong("LAST_UPSELL_CHECK_TIME", 0);
	}

	@Override
	public void setLastUpsellCheckTime(long value) {
		accountPrefs.edit().putLong("LAST_UPSELL_CHECK_TIME", value).apply();
	}

	@Override
	public long getFreeUploadLimit() {
		// An unset limit reads as Long.MAX_VALUE, so it compares above any upload amount.
		return accountPrefs.getLong("FREE_UPLOAD_LIMIT", Long.MAX_VALUE);
	}

	/**
	 * Unless stored for the account, the premium level's upload limit as the account limits cache
	 * last kept it (its default when never fetched).
	 */
	@Override
	public long getPremiumUploadLimit() {
		// The default argument is evaluated before the lookup, so the account limits cache is
		// loaded on every call, whether or not a value is stored.
		return accountPrefs.getLong("PREMIUM_UPLOAD_LIMIT", PreferenceStore.AccountLimitsCache.loadLimits(Evernote.getAppContext(),
				PreferenceStore.AccountLimitsCache.getPrefKey(ServiceLevel.PREMIUM)).getUploadLimit());
	}

	@Override
	public boolean hasPremiumUploadLimit() {
		// Tells whether a per-account value exists, as opposed to the cached premium default.
		return accountPrefs.contains("PREMIUM_UPLOAD_LIMIT");
	}

	/**
	 * Empties the sync-state prefs file, as clean() does.
	 */
	@Override
	public void resetSyncState() {
		syncStatePrefs.edit().clear().apply();
	}

	@Override
	public int getBusinessNotebookLimit() {
		return accountPrefs.getInt("BUSINESS_NOTEBOOK_LIMIT", Integer.MAX_VALUE);
	}

	@Override
	public int getMaxNotes() {
		return accountPrefs.getInt("MAX_NOTES", Integer.MAX_VALUE);
	}

	@Override
	public int getNumBusinessFilters() {
		// -1 when never counted.
		return countsPrefs.getInt("NUMBER_OF_BUSINESS_FILTERS", -1);
	}

	@Override
	public int getNumCountedNotes() {
		return countsPrefs.getInt("NUMBER_OF_COUNTED_NOTES", -1);
	}

	@Override
	public boolean hasEmail() {
		return !TextUtils.isEmpty(getEmail());
	}

	@Override
	public boolean hasDisplayName() {
		// getDisplayName falls back to the email, so this is true when either a display name or an
		// email is stored.
		return !TextUtils.isEmpty(getDisplayName());
	}

	@Override
	public boolean hasIntroduction() {
		return !TextUtils.isEmpty(getIntroduction());
	}

	@Override
	public boolean hasLinkedDefaultNotebook() {
		return !TextUtils.isEmpty(getLinkedDefaultNotebookGuid());
	}

	@Override
	public void setDefaultBusinessNotebookSetupTime(long value) {
		accountPrefs.edit().putLong("DEFAULT_BUSINESS_NOTEBOOK_SETUP_TIME", value).apply();
	}

	@Override
	public void setEmailConfirmedPending(boolean value) {
		accountPrefs.edit().putBoolean("EMAIL_CONFIRMED_PENDING", value).apply();
	}

	@Override
	public void setGcmRegisteredUser(String value) {
		accountPrefs.edit().putString("GCM_REGISTERED_USER", value).apply();
	}

	@Override
	public void setLastErrorCode(int value) {
		accountPrefs.edit().putInt("LAST_ERROR_CODE", value).apply();
	}

	@Override
	public void setLastErrorDetail(String value) {
		accountPrefs.edit().putString("LAST_ERROR_DETAIL", value).apply();
	}

	@Override
	public void setLastErrorMessage(String value) {
		accountPrefs.edit().putString("LAST_ERROR_MESSAGE", value).apply();
	}

	@Override
	public void setLinkedBusinessUpgradePending(boolean value) {
		accountPrefs.edit().putBoolean("LINKED_BUSINESS_UPGRADE_PENDING", value).apply();
	}

	@Override
	public void setNonSignupState(String value) {
		accountPrefs.edit().putString("NON_SIGNUP_STATE", value).apply();
	}

	@Override
	public void setSetupRequired(boolean value) {
		accountPrefs.edit().putBoolean("SETUP_REQUIRED", value).apply();
	}

	@Override
	public void setShortcutsSyncState(int value) {
		accountPrefs.edit().putInt("SHORTCUTS_SYNC_STATE", value).apply();
	}

	@Override
	public void setShortcutsUsn(long value) {
		accountPrefs.edit().putLong("SHORTCUTS_USN", value).apply();
	}

	@Override
	public void setUpdateCount(long value) {
		accountPrefs.edit().putLong("UPDATE_COUNT", value).apply();
	}

	@Override
	public void setGcmRegistrationTime(Long value) {
		// A null time removes the key instead of storing a value.
		if (value == null) {
			accountPrefs.edit().remove("GCM_REGISTRATION_TIME").apply();
		} else {
			accountPrefs.edit().putLong("GCM_REGISTRATION_TIME", value).apply();
		}
	}

	@Override
	public void setLoginChannels(List<LinkedNotebookSync> loginChannels) {
		// Each channel with a non-empty phone number goes through setUserMobile, which commits on
		// every call, so the last such channel's number is the one kept. Example: two channels
		// with numbers leave the second number stored.
		if (loginChannels == null) {
			return;
		}
		for (LinkedNotebookSync loginChannel : loginChannels) {
			if (loginChannel != null && !TextUtils.isEmpty(loginChannel.getPhoneNumber())) {
				setUserMobile(loginChannel);
			}
		}
	}

}

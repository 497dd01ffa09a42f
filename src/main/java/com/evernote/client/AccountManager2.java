package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import app.scan.ScannableIntentKt;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.storage.StorageHelper2;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.util.CollectionUtils;
import com.evernote.util.CookieHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.IterableSparseArray;
import com.evernote.util.NoteFileStore;
import com.jakewharton.rxrelay2.Relay;

import app.account.AccountsHelper;
import app.account.ReminderScheduler;
import app.account.StorageMigrator;
import account2.AccountIntentKt;
import accountpicker.AccountListener;
import app.component.ComponentFinder;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging2.TagLogger;
import notifications.NotificationChannelManager;
import app.push.PushTags;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.util.IteratorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of all known accounts.
 */
public class AccountManager2 {

  protected static final TagLogger LOG = TagLogger.forClass(AccountManager2.class);

  private final Context context;
  private final IterableSparseArray<Account2> accounts;
  private final Relay<AppAccountChangedEvent> accountChanges;
  private final Relay<Account2> accountUpdates;
  /**
   * Zero means no active account. addAccount2 rejects ids of zero or below, so no real account is
   * ever stored under this key.
   */
  private int activeUserId = 0;
  private final StorageHelper2 accountStorage;
  private final account2.AccountManager2 accountHelper;
  private final NotificationChannelManager accountListener;
  private final NoteFileStore userPaths;
  private final CookieHelper tracer;

  public AccountManager2(Context context, StorageHelper2 accountStorage, account2.AccountManager2 accountHelper,
      NotificationChannelManager accountListener, NoteFileStore userPaths, CookieHelper tracer) {
    this.context = context;
    this.accounts = new IterableSparseArray<>();
    // Both relays are serialized, so accept calls from different threads are delivered one at a
    // time.
    this.accountChanges = com.jakewharton.rxrelay2.PublishRelay.<AppAccountChangedEvent>create().toSerialized();
    this.accountUpdates = com.jakewharton.rxrelay2.PublishRelay.<Account2>create().toSerialized();

    this.accountStorage = accountStorage;
    this.accountHelper = accountHelper;
    this.accountListener = accountListener;
    this.userPaths = userPaths;
    this.tracer = tracer;

    // Must run last. initAccounts reaches registerAccount and setActiveAccount, which use every
    // field assigned above.
    initAccounts();
  }

  private void initAccounts() {
    // Populate account list and figure out the active account to start with.
    String userIds = PrefKeys.prefUseridList.getValue();
    LOG.debug("AccountManager()::userIds=" + userIds);
    // An empty id list means there are no stored accounts yet, so the single-account preferences
    // are checked for an account to upgrade.
    if (TextUtils.isEmpty(userIds)) {
      // We need to upgrade legacy db file to account manager.
      try {
        Account2 account = upgradeLegacyAccount();
        if (account != null) {
          // registerAccount persists the id and activates the account itself. Returning here also
          // skips the system account registration and storage migration below.
          registerAccount(account, createAccountComponent(account));
          return;
        }
      } catch (Exception e) {
        LOG.error("AppAccountManager()::upgradeToAccountManager()::error=", e);
      }
    } else {
      // The list may end with a comma, as written by removeAccount2. split drops the trailing
      // empty element, and the isEmpty check skips any inner empty ones. A non-numeric entry makes
      // Integer.valueOf throw out of the constructor.
      String[] ids = userIds.split(",");
      if (ids.length > 0) {
        // Add all stored accounts.
        for (String id : ids) {
          if (!TextUtils.isEmpty(id)) {
            final Account2 account = createAccount(Integer.valueOf(id));
            // addAccount2 rather than registerAccount, because these ids are already persisted and
            // must load even if canAddAccount would refuse them.
            addAccount2(account, createAccountComponent(account));
          }
        }
      }
    }
    LOG.debug("AccountManager()::count=" + accounts.size());

    // if there is at least one account
    if (accounts.size() > 0) {
      Account2 activeAccount = null;
      // verify userId, if its in the accounts list, this is an active user id
      int activeId = PrefKeys.prefActiveUserid.getValue();
      if (activeId != 0) {
        activeAccount = getAccountById(activeId);
      }
      // if the active account could not be determined, default back to the first account
      if (activeAccount == null) {
        // first() takes the entry with the lowest key. Under the key ordering noted in
        // NonLegacyAccountIterator, that can be a legacy business counterpart.
        setActiveAccount(accounts.first());
      } else {
        setActiveAccount(activeAccount);
      }
      // System accounts are added only when none of type "com.evernote" exist, so existing entries
      // are not duplicated.
      if (CollectionUtils.isEmptyArray(AccountsHelper.getInstance().getAccountNames("com.evernote"))) {
        // no accounts of this type are registered yet, so register them all.
        AccountsHelper.getInstance().addAccounts(accounts);
      }
      StorageMigrator.getInstance().migrateToExternalStorage(context, accounts);
    }
  }

  private boolean isLegacyBusinessAccount(@Nullable Account2 account) {
    AppAccountInfo appAccountInfo = account == null ? null : account.getAccountInfo();
    return appAccountInfo != null && appAccountInfo.isLegacyBusiness();
  }

  /**
   * Clear cached states when accounts are added/removed.
   * The cache must be cleared while sync'ed.
   */
  private synchronized void clearCachedState() {
    accountState = null;
  }

  /**
   * Makes the given account the active one and notifies observers about the change.
   */
  private synchronized Account2 setActiveUser2(final Account2 account, boolean showBadge) {
    // A null account is replaced by NoOpAccount, so listeners and the rest of this method never
    // see null.
    final Account2 activeAccount = (account == null) ? NoOpAccount.INSTANCE : account;
    final int newUserId = AccountUtils.getAccountKey(activeAccount);
    final int oldUserId = AccountUtils.getAccountKey(getActiveOrDefault());
    // Re-selecting the current account does nothing but log: no event, no preference write, no
    // storage preparation.
    if (oldUserId != newUserId) {
      // Updated before the event is sent, so observers calling getActiveAccount already see the
      // new account.
      activeUserId = newUserId;

      if (activeAccount == NoOpAccount.INSTANCE) {
        // Clearing the stored id makes the next initAccounts fall back to the first account.
        PrefKeys.prefActiveUserid.clear();
      } else {
        PrefKeys.prefActiveUserid.setValue(newUserId);
        accountStorage.prepareStorage(activeAccount, accounts);
      }
      tracer.setAuthCookie("setActiveUser()", activeAccount).subscribe();
      LOG.debug("setActiveUser() - oldUserId " + oldUserId);
      // Notify observers about the change.
      accountChanges.accept(new AppAccountChangedEvent(activeAccount, showBadge));

      // update biz tag
      AppAccountInfo accountInfo = activeAccount.getAccountInfo();
      if (accountInfo.isBusinessUser()) {
        PushTags.updateBusinessTag(activeAccount);
      }

      return activeAccount;
    } else {
      LOG.info("setActiveUser() - nothing has changed");
    }
    return activeAccount;
  }

  /**
   * Picks the first non-legacy account whose user id differs from the active one. With none left,
   * NoOpAccount is activated and the stored active id is cleared.
   */
  private synchronized void reselectDefaultAccount() {
    Account2 newAccount = NoOpAccount.INSTANCE;
    Account2 activeAccount = getActiveAccount();
    for (Account2 account : getAccounts(true)) {
      if (activeAccount == null || activeAccount.getId() != account.getId()) {
        newAccount = account;
        break;
      }
    }
    setActiveAccount(newAccount);
  }

  /**
   * Moves the data of a legacy single-account install from the shared preferences and the old data directory
   * into a new account.
   *
   * @return the upgraded account, or null if there was no legacy account.
   */
  private synchronized Account2 upgradeLegacyAccount() {
    LOG.debug("upgradeToAccountManager()::start");
    // If there is an old db file we will transfer the contents to a database under the new system.
    // Create account.
    SharedPreferences preferences = PreferenceStore.getPreferences(context);
    int userId = preferences.getInt("userid", 0);
    String username = preferences.getString("username", null);
    // A legacy install is recognised only when both a positive "userid" and a non-empty "username"
    // exist.
    if (userId > 0 && !TextUtils.isEmpty(username)) {
      LOG.debug("upgradeToAccountManager()::found=" + userId + "::username" + username);
      AppAccountInfo ai = createAccount(userId).getAccountInfo();
      if (preferences.getString("PIN_SECRET", null) == null) {
        // the default password for the encrypted DB is the EN username
        preferences.edit().putString("PIN_SECRET", preferences.getString("username", null)).apply();
      }
      ai.setEncryptedPassword(preferences.getString("encrypted_password", null));
      ai.setProfileUpdateVersion(preferences.getInt("BootstrapProfileUpdateVersion", 0), false);
      ai.setProfileName(preferences.getString("BootstrapProfileName", ""), false);
      ai.setServerUrl(preferences.getString("BootstrapServerUrl", ""), preferences.getInt("BootstrapServerPort", 0), false);
      ai.setDefaultNotebookGuid(preferences.getString("default_notebook", ""), false);
      ai.setDisplayUsername(preferences.getString("displayusername", ""), false);
      ai.setEmailGateway(preferences.getString("BootstrapEmailGateway", ""), false);
      ai.setNoteCounts(preferences.getInt("NUMBER_OF_NOTES", 0),
          preferences.getInt("NUMBER_OF_BUSINESS_NOTES", 0),
          preferences.getInt("NUMBER_OF_PLACES", 0),
          preferences.getInt("NUMBER_OF_TAGS", 0),
          preferences.getInt("NUMBER_OF_LINKED_TAGS", 0),
          preferences.getInt("NUMBER_OF_NOTEBOOKS", 0),
          preferences.getInt("NUMBER_OF_LINKED_NOTEBOOKS", 0),
          preferences.getInt("NUMBER_OF_SKITCHES", 0),
          preferences.getInt("NUMBER_OF_SNOTES", 0),
          preferences.getInt("NUMBER_OF_SHORTCUTS", 0),
          preferences.getInt("NUMBER_OF_QMEMO_NOTES", 0));
      ai.setFacebookEnabled(preferences.getBoolean("BootstrapFacebookEnabled", false), false);
      ai.setGiftSubscriptionsEnabled(preferences.getBoolean("BootstrapGiftSubscriptionsEnabled", false), false);
      ai.setPremiumAmazonRecurring(preferences.getBoolean("premium_amazon_recurring", false), false);
      ai.setDbCreated(preferences.getBoolean("DB_CREATED", false), false);
      ai.setPremiumGroupMember(preferences.getBoolean("premium_group_member", false), false);
      ai.setPremiumGroupOwner(preferences.getBoolean("premium_group_owner", false), false);
      ai.setPremiumPaypalRecurring(preferences.getBoolean("premium_paypal_recurring", false), false);
      ai.setPremiumRecurring(preferences.getBoolean("premium_recurring", false), false);
      ai.setPremiumStatus(preferences.getString("premium_status", null));
      ai.setLastAccountState(preferences.getInt("last_account_state", 0), false);
      ai.setLastDBFilePath(preferences.getString("LAST_DB_FILEPATH", null), false);
      ai.setLastPurchaseCompleted(preferences.getLong("last_purchase_completed", 0), false);
      ai.setLastServerAccInfoTimestamp(preferences.getLong("Last_server_acc_info_timestamp", 0), false);
      ai.setLastUserRefreshTime(preferences.getLong("last_user_refresh_time", 0), false);
      ai.setMarketingUrl(preferences.getString("BootstrapMarketingUrl", null), false);
      ai.setPremiumExpiration(preferences.getLong("premium_expiration", 0), false);
      ai.setNotebookSharingEnabled(preferences.getBoolean("BootstrapNotebookSharingEnabled", false), false);
      ai.setAlneMexEnabled(preferences.getBoolean("BootstrapAlneMexEnabled", false), false);
      ai.setNoteStoreUrl(preferences.getString("AcctInfoNoteStoreUrl", null));
      ai.setUserStoreUrl(preferences.getString("AcctInfoUserStoreUrl", null));
      ai.setUtilityApiUrl(preferences.getString("AcctInfoUtilityApiUrl", null));
      ai.setPremiumStartStop(preferences.getLong("premium_start", -1), preferences.getLong("premium_stop", -1), false);
      ai.setPremiumUpgradeMs(preferences.getLong("PREMIUM_UPGRADE_MS", -1), false);
      ai.setServiceHost(preferences.getString("BootstrapServiceHost", null), false);
      ai.setWebUiUrl(preferences.getString("BootstrapWebUiUrl", null), false);
      ai.setServiceUrl(preferences.getString("BootstrapServiceUrl", null), false);
      ai.setShardId(preferences.getString("shardid", ""), false);
      ai.setSponsoredAccountsEnabled(preferences.getBoolean("BootstrapSponsoredAccountsEnabled", false), false);
      ai.setSupportUrl(preferences.getString("BootstrapSupportUrl", null), false);
      SyncStatus syncStatus = new SyncStatus(
          ai.getAccount(),
          preferences.getInt("SYNC_STATUS_PROGRESS", 0),
          preferences.getInt("SYNC_STATUSE", 0),
          (preferences.getInt("SYNC_STATUS_FLAGS", 0) & 1) == 1,
          preferences.getString("SYNC_STATUS_MSG", null));
      ai.setSyncStatus(syncStatus);
      ai.setTwitterEnabled(preferences.getBoolean("BootstrapTwitterEnabled", false), false);
      ai.setUploadLimitEnd(preferences.getLong("upload_limit_end", 0), false);
      ai.setUploadLimit(preferences.getLong("upload_limit", 0), false);
      ai.setEmail(preferences.getString("email", null), false);
      ai.setServiceEmail(preferences.getString("evernote_email", null), false);
      ai.setUserId(userId, false);
      ai.setUsername(preferences.getString("username", null), false);
      ai.setPrivilege(preferences.getInt("privalege", 0), false);
      ai.setWebPrefixUrl(preferences.getString("AcctInfoWebPrefixUrl", null), false);
      ai.setSearchIndexed(preferences.getBoolean("SEARCH_INDEXED", false));
      ai.setUploaded(preferences.getLong("uploaded", 0));
      ai.setCollapsedStacks(preferences.getString("collapsed_stacks", ""));
      // Called once, after every field above has been set.
      ai.commit();

      // A failure here is logged, but the account is still returned. "userid" then stays in the
      // preferences, because its removal is the last step.
      try {
        String rootDir = userPaths.getSearchIndexDirectory();
        final String userDirPath = userPaths.getResourceDirectory(userId, false);
        File userDir = new File(userDirPath);
        if (!userDir.exists() && !userDir.mkdirs()) {
          LOG.error("Couldn't create user data dir");
        }
        String dbFilePath = preferences.getString("LAST_DB_FILEPATH", null);
        // Keeps the part of the old path after rootDir and its separator. Example: rootDir
        // "/data/x" and "/data/x/db/u.db" give substring(0 + 1 + 7) = "db/u.db", so the result is
        // userDirPath + "/db/u.db".
        String newDbPath = userDirPath + "/" + dbFilePath.substring(dbFilePath.indexOf(rootDir)
            + 1 + rootDir.length());
        LOG.debug("upgradeToAccountManager()::dbFilePath=" + dbFilePath + "::newDbPath=" + newDbPath);
        FileUtils2.moveFile2(new File(preferences.getString("LAST_DB_FILEPATH", null)), new File(newDbPath));
        ai.setLastDBFilePath(newDbPath);
        // If there is an search index directory, transfer it.
        File searchDir = new File(rootDir + "/notes");
        if (searchDir.exists()) {
          FileUtils2.moveFile2(searchDir, new File(userDirPath + "/notes"));
        }
        searchDir = new File(rootDir + "/linked");
        if (searchDir.exists()) {
          FileUtils2.moveFile2(searchDir, new File(userDirPath + "/linked"));
        }
        searchDir = new File(rootDir + "/unsaved_notes");
        if (searchDir.exists()) {
          FileUtils2.moveFile2(searchDir, new File(userDirPath + "/unsaved_notes"));
        }
        // If there is an map thumbnail database, transfer it
        File mapDb = new File(rootDir + "/mapthumbdb");
        if (mapDb.exists()) {
          FileUtils2.moveFile2(mapDb, new File(userDirPath + "/mapthumbdb"));
        }

        // only clear after everything else is migrated
        preferences.edit().remove("userid").apply();
      } catch (Exception e) {
        LOG.error("upgradeToAccountManager()::error=", e);
      }
      return ai.getAccount();
    }
    return null;
  }

  private synchronized void addAccount2(@NonNull final Account2 account, @NonNull final AccountListener accountListener) {
    final int userId = account.getId();
    LOG.debug("addAccount():mUserId=" + userId);
    // Ids must be positive. Negative keys belong to legacy business counterparts, and zero means
    // no active account.
    if (userId <= 0) {
      throw new IllegalArgumentException();
    } else if (accounts.containsKey(userId)) {
      // A duplicate id is only logged; put then replaces the stored account.
      LOG.error("addAccount()::user id already present -- shouldn't happen??");
    }
    accounts.put(userId, account);

    // Here accountListener is the parameter. The field of the same name is reached through
    // this.accountListener.
    accountHelper.addAccount(account, accountListener);
    this.accountListener.createAccountChannels(context, account);

    // If need to, create a legacy account for business.
    if (isLegacyBusinessAccount(account)) {
      AccountSessionDelegate b = new AccountSessionDelegate(account, false);
      // The counterpart sits under the negated id. removeAccount2 and hasOtherAccounts depend on
      // this pairing.
      accounts.put(-userId, b);
      accountHelper.addAccount(b, accountListener);
      this.accountListener.createAccountChannels(context, b);
      LOG.debug("addAccount(): added legacy business account=" + -userId);
    }

    // Every add or remove must clear the cache, or getAccountState keeps returning outdated lists
    // and flags.
    clearCachedState();
  }

  /**
   * Built lazily and reused until clearCachedState. The lists are unmodifiable snapshots, not live
   * views.
   */
  private synchronized AccountState getAccountState() {
    if (accountState == null) {
      AccountState accountState = new AccountState();
      for (final Account2 account : getAccounts(false)) {
        // Accounts whose isExpired() is true count as business, all others as personal. Legacy
        // counterparts are included.
        if (account.isExpired()) {
          accountState.hasBusiness = true;
        } else {
          accountState.hasPersonal = true;
        }
      }
      accountState.allAccounts = Collections.unmodifiableList(IteratorUtils.toList(getAccounts(false).iterator()));
      accountState.primaryAccounts = Collections.unmodifiableList(IteratorUtils.toList(getAccounts(true).iterator()));
      this.accountState = accountState;
    }
    return accountState;
  }

  private static final class AccountState {
    boolean hasPersonal;
    boolean hasBusiness;
    List<Account2> allAccounts;
    List<Account2> primaryAccounts;
  }

  private AccountState accountState;

  @Nullable
  public synchronized Account2 getActiveAccount() {
    return accounts.get(activeUserId);
  }

  /**
   * Collects the accounts that are ready to sync.
   *
   * @return the current list
   */
  @NonNull
  private List<Account2> getPendingAccounts() {
    List<Account2> pendingAccounts = new ArrayList<>();
    for (Account2 account : accounts) {
      if (account.isSyncReady()) {
        pendingAccounts.add(account);
      }
    }
    return pendingAccounts;
  }

  /**
   * Determines whether this device contains both personal and business accounts.
   */
  public synchronized boolean hasPersonalAndBusiness() {
    AccountState accountState = getAccountState();
    return accountState.hasPersonal && accountState.hasBusiness;
  }

  /**
   * Determines whether this device contains a business account.
   */
  public synchronized boolean hasBusinessAccount() {
    return getAccountState().hasBusiness;
  }

  /**
   * Determines whether this device contains only 0 or 1 personal/non-business accounts.
   */
  public boolean hasAtMostOneAccount() {
    // Test override: always reports at most one account.
    if (PrefKeys.TestPrefKeys.overrideLoginMultiAccountRestrictions.getValue()) {
      return true;
    }

    List<Account2> pendingAccounts = getPendingAccounts();
    int accountCount = pendingAccounts.size();
    if (accountCount == 0) {
      return true;
    } else if (accountCount > 1) {
      return false;
    } else {
      // only one account, but we can't add it if it's a legacy business account
      return !isLegacyBusinessAccount(pendingAccounts.get(0));
    }
  }

  /**
   * Determines whether this app contains an active account
   *
   * @return true if there is an active account, false otherwise
   */
  public synchronized boolean hasActiveAccount() {
    return getActiveAccount() != null;
  }

  /**
   * A websocket is opened only for an active account that is signed in with valid credentials,
   * since the connection authenticates with them.
   */
  public synchronized boolean canConnectWebSocket() {
    Account2 account = getActiveAccount();
    return account != null && account.isSyncReady();
  }

  /**
   * Scanned documents are synced to the cloud only while an account is signed in (CloudSyncService
   * refuses to start otherwise), so their sync state is shown only then.
   */
  public synchronized boolean isCloudSyncEnabled() {
    return hasActiveAccount();
  }

  /**
   * Returns the number of accounts held by this manager, legacy business accounts included.
   */
  public int getAccountCount() {
    return accounts.size();
  }

  public Observable<AppAccountChangedEvent> getAccountChanges() {
    return accountChanges.observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged();
  }

  public Observable<Account2> getAccountUpdates() {
    return accountUpdates;
  }

  /**
   * Adds data pertaining to the current user account to an existing intent
   *
   * @param intent  the intent to which to add the data
   * @param account the account
   * @return the modified intent
   */
  public Intent putAccountIntentExtra(@Nullable Intent intent, @Nullable Account2 account) {
    // A null intent is returned as null and never created.
    return intent == null ? null : AccountIntentKt.putAccount(intent, account);
  }

  /**
   * Adds data pertaining to a given user account to an existing Bundle
   *
   * @param bundle  the bundle to which to add the data
   * @param account the account
   * @return the modified bundle
   */
  public Bundle putAccountBundleExtra(@Nullable Bundle bundle, @Nullable Account2 account) {
    if (bundle == null) {
      return null;
    }
    AccountIntentKt.putAccount(bundle, account);
    return bundle;
  }

  /**
   * Adds data pertaining to a given user account to an existing Bundle
   *
   * @param bundle  the bundle to which to add the data
   * @param account the account
   * @return the modified bundle
   */
  public PersistableBundleCompat putAccountPrefsExtra(@Nullable PersistableBundleCompat bundle, @Nullable Account2 account) {
    if (bundle != null) {
      if (account != null) {
        bundle.putInt("EXTRA_ACCOUNT_ID", AccountUtils.getAccountKey(account));
      } else {
        // With a null account the id is removed, so getAccountFromPrefs on this bundle returns
        // null.
        bundle.remove("EXTRA_ACCOUNT_ID");
      }
    }
    return bundle;
  }

  public void reset() {
    // Cleared first, so initAccounts picks the active account from preferences again.
    activeUserId = 0;
    accounts.clear();
    initAccounts();
  }

  /***
   * Removes an account together with its legacy business account.
   *
   * @param userId   id of the account to remove
   * @param wipeData Whether the user specifically meant to wipe the user data. If this is true, the
   *                 account data associated with this account's userId will also be removed
   */
  public synchronized void removeAccount2(int userId, boolean wipeData) {
    LOG.debug("removeAccount()::userId=" + userId + ", wipeData = " + wipeData);
    // A negative id names a legacy counterpart. It is mapped to its owning account, so both
    // entries are removed together.
    if (userId < 0) {
      userId = Math.abs(userId);
    }

    Account2 account = accounts.get(userId);
    if (account == null) {
      LOG.debug("removeAccount():: Account doesn't exist.");
      return;
    }

    // switch to new account
    if (getActiveAccount() != null && getActiveAccount().getId() == account.getId()) {
      reselectDefaultAccount();
    }

    account.resetAuthValid();

    // remove legacy business account
    Account2 b = accounts.get(-userId);
    if (b != null) {
      b.resetAuthValid();
      accountListener.deleteAccountChannels(context, b);
      accountHelper.removeAccount(b);
    }

    accountListener.deleteAccountChannels(context, account);
    if (wipeData) {
      LOG.debug("removeAccount():: !!!! cleaning userId=" + userId + " !!!! ");
      account.getAccountInfo().clean(context);
    }

    accountHelper.removeAccount(account);
    AccountsHelper.getInstance().removeAccount(userId);

    accounts.remove(userId);
    accounts.remove(-userId);

    clearCachedState();

    // Only non-legacy ids are written, each followed by a comma. Example: ids 5 and 9 give "5,9,".
    // With none left the list is empty, and the next start tries the legacy upgrade again.
    StringBuilder ids = new StringBuilder("");
    for (Account2 account2 : getAccounts(true)) {
      int id = account2.getId();
      ids.append(id).append(",");
    }
    PrefKeys.prefUseridList.setValue(ids.toString());
    LOG.debug("removeAccount()::new active account=" + getActiveAccount());
  }

  /**
   * Sends the intent as the app's broadcast, with the account added to its extras.
   */
  public void sendBroadcast(@NonNull Intent intent, @Nullable Account2 account) {
    putAccountIntentExtra(intent, account);
    ScannableIntentKt.sendScannableBroadcast(context, intent);
  }

  synchronized void notifyAccountUpdated(@NonNull final Account2 account) {
    accountUpdates.accept(account);
  }

  /**
   * The account was signed out (its auth token cleared), so the web views lose its auth cookie.
   */
  void onAuthTokenCleared(@NonNull final Account2 account) {
    LOG.debug("onAuthTokenCleared() - userId " + account.getId());
    CookieHelper.removeAllCookies("onAuthTokenCleared()");
  }

  /**
   * Makes the given account the active one.
   */
  public synchronized Account2 setActiveAccount(final Account2 account) {
    return setActiveUser2(account, true);
  }

  synchronized void reselectIfActive(@NonNull Account2 account) {
    // if we just removed the active account, we need to reselect.
    Account2 activeAccount = getActiveAccount();
    // Without another account the active one is kept.
    if (activeAccount != null && activeAccount.getId() == account.getId() && hasOtherAccounts()) {
      reselectDefaultAccount();
    }
  }

  /**
   * Switches the active account to the account opposite the current active account's context
   */
  @Deprecated
  public void switchToOtherContext() {
    final Account2 initalUser = getActiveAccount();
    if (initalUser == null) {
      LOG.error("switchUserContext - no active account");
    } else {
      final int nUserId = AccountUtils.getAccountKey(initalUser);
      final int len = accounts.size();
      final int startAt = accounts.indexOfKey(nUserId);
      if (startAt < 0) {
        LOG.error("switchUserContext - userId " + nUserId + " not found");
      } else {
        // isExpired() is treated as the business context, as in getAccountState.
        final boolean isBusiness = initalUser.isExpired();
        Account2 otherContextAccount = null;
        // Circular scan starting just after the active entry, visiting every other entry once.
        // Example: len 3, startAt 2 checks n = 0 then 1.
        for (int i = 1, n = startAt + 1; i < len; ++i, ++n) {
          n %= len;
          final Account2 jAccount = accounts.valueAt(n);
          if (jAccount != null && jAccount.isExpired() != isBusiness) {
            otherContextAccount = jAccount;
            break;
          }
        }
        if (otherContextAccount == null) {
          LOG.error("switchUserContext - account with different context not found");
        } else {
          setActiveAccount(otherContextAccount);
        }
      }
    }
  }

  public synchronized void registerAccount(@NonNull Account2 account, @NonNull AccountListener accountListener) {
    if (!canAddAccount(account)) {
      // Thrown whenever canAddAccount refuses. Nothing has been stored at that point.
      throw new IllegalArgumentException("Accounts = " + accounts.size() + ", legacy business account = " + isLegacyBusinessAccount(account) +
          ", business context = "
          + account.isExpired());
    }
    addAccount2(account, accountListener);
    // The system holds a signed-in account as the start registers those present then, so its sync
    // runs by itself as the stored choice says.
    AccountsHelper.getInstance().addAccounts(Collections.singletonList(account));
    if (ReminderScheduler.getInstance().getSavedAutoSync(context)) {
      ReminderScheduler.getInstance().enableAutoSync(context);
    }
    PrefKeys.StringPref prefUseridList = PrefKeys.prefUseridList;
    String ids = prefUseridList.getValue();
    // Appends to the persisted list, adding a comma only if the list is not empty.
    if (!TextUtils.isEmpty(ids)) {
      ids += ",";
    }
    ids += String.valueOf(account.getId());
    prefUseridList.setValue(ids);
    // If this is a legacy business account, switch to its business counterpart.
    if (isLegacyBusinessAccount(account)) {
      // Activates the business counterpart stored under the negated id by addAccount2.
      account = getAccountById(-account.getId());
    }
    if (account != null) {
      setActiveAccount(account);
    } else {
      LOG.error("Account shouldn't be null at this stage");
    }
  }

  /**
   * The first account is always allowed. A second is allowed only if it is not a legacy business
   * account and its isExpired() differs from the existing one. A third never is. Legacy
   * counterparts count toward the size, so an existing legacy business account (two entries)
   * blocks any addition.
   */
  public boolean canAddAccount(@NonNull Account2 account) {
    if (PrefKeys.TestPrefKeys.overrideLoginMultiAccountRestrictions.getValue()) {
      return true;
    }
    int accountSize = accounts.size();
    return accountSize == 0 ||
        accountSize <= 1 &&
            !isLegacyBusinessAccount(account) &&
            account.isExpired() != accounts.first().isExpired();
  }

  /**
   * True while one of the held accounts is syncing or waiting to sync, so its database is in use.
   */
  public synchronized boolean isInUse() {
    for (Account2 account : accounts) {
      if (SyncService.isSyncInProgress(account)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when no further account fits: two are held already (see canAddAccount), unless the test
   * preference lifts the restriction.
   */
  public synchronized boolean isAtAccountLimit() {
    if (PrefKeys.TestPrefKeys.overrideLoginMultiAccountRestrictions.getValue()) {
      return false;
    }
    return accounts.size() >= 2;
  }

  /**
   * Clears the persisted state of the given user id, unless an account with that id is held by this manager.
   */
  public synchronized void clearInvalidAccountState2(int userId) {
    // Only ids not held here are cleared. A held account's stored data is left alone.
    Account2 account = accounts.get(userId);
    if (account != null) {
      LOG.debug("clearInvalidAccountState():: Account exists in manager, meaning it's persisted data is valid. Not clearing.");
    } else {
      // A throwaway account is built only to reach its stored data. It is never added to this
      // manager.
      AppAccountInfo appAccountInfo = createAccount(userId).getAccountInfo();
      appAccountInfo.clean(context);
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public Account2 createAccount(int userId) {
    AppAccountInfo accountInfo = new AccountInfo(context, userId);
    UserAccountBase account = new UserAccountBase(accountInfo);
    // Links info and account both ways. createAccount callers rely on
    // getAccountInfo().getAccount() returning this account.
    accountInfo.setAccount(account);
    return account;
  }

  /**
   * Returns the held account of the user id, or a new one (not added to this manager) when none is held.
   */
  @NonNull
  public synchronized Account2 getOrCreateAccount(int userId) {
    Account2 account = accounts.get(userId);
    return account != null ? account : createAccount(userId);
  }

  @NonNull
  public AccountListener createAccountComponent(@NonNull Account2 account) {
    return ComponentFinder.INSTANCE.getFromContext(context, AccountComponentProvider.class).getBuilder()
        .setAccount(account)
        .build();
  }

  @NonNull
  public synchronized Account2 getActiveOrDefault() {
    Account2 account = getActiveAccount();
    return account == null ? NoOpAccount.INSTANCE : account;
  }

  @Nullable
  public synchronized Account2 getAccountById(int userId) {
    return accounts.size() > 0 ? accounts.get(userId) : null;
  }

  @Nullable
  public Account2 getAccountFromIntent(@Nullable Intent intent) {
    return intent == null ? null : (Account2) AccountIntentKt.getAccount(intent, accountHelper);
  }

  @Nullable
  public Account2 getAccountFromBundle(@Nullable Bundle extras) {
    if (extras != null && extras.containsKey("EXTRA_ACCOUNT_ID")) {
      return (Account2) AccountIntentKt.getAccount(extras, accountHelper);
    } else {
      // Without the id extra, lookup falls back to AccountUtils.
      return AccountUtils.getAccountFromBundle(extras);
    }
  }

  @Nullable
  public Account2 getAccountFromPrefs(@Nullable PersistableBundleCompat bundle) {
    final Account2 accountVal;
    if ((bundle != null) && bundle.containsKey("EXTRA_ACCOUNT_ID")) {
      // A missing id reads as 0, and getAccountById(0) finds nothing, since addAccount2 never
      // stores key 0.
      int userId = bundle.getInt("EXTRA_ACCOUNT_ID", 0);
      accountVal = getAccountById(userId);
    } else {
      accountVal = null;
    }
    return accountVal;
  }

  @NonNull
  public Account2 getAccountOrActive(@Nullable Intent intent) {
    Account2 account = getAccountFromIntent(intent);
    return account == null ? getActiveOrDefault() : account;
  }

  public synchronized Iterable<Account2> getAllAccounts() {
    return getAccounts(true);
  }

  /**
   * Neither result is a copy. Iterating either one sees later changes to the account map.
   */
  public synchronized Iterable<Account2> getAccounts(boolean excludeLegacy) {
    if (excludeLegacy) {
      return new Iterable<Account2>() {
        @NonNull
        @Override
        public Iterator<Account2> iterator() {
          return new NonLegacyAccountIterator();
        }
      };
    } else {
      return accounts;
    }
  }

  @NonNull
  public synchronized List<Account2> getAccountList(boolean excludeLegacy) {
    AccountState accountState = getAccountState();
    return excludeLegacy ? accountState.primaryAccounts : accountState.allAccounts;
  }

  private final class NonLegacyAccountIterator implements Iterator<Account2> {
    int index = 0;

    /**
     * Skips the leading negative keys, so only primary accounts are returned.
     */
    NonLegacyAccountIterator() {
      // legacy business accounts have negative keys and sort first
      for (; index < accounts.size() && accounts.keyAt(index) < 0; index++) {
        ;
      }
    }

    @Override
    public boolean hasNext() {
      return index < accounts.size();
    }

    @Override
    public Account2 next() {
      Account2 value = accounts.valueAt(index);
      index++;
      return value;
    }
  }

  @NonNull
  public synchronized Account2 getCurrentAccount() {
    // first, try the primary account of the account helper.
    Account2 expectedAccount = (Account2) accountHelper.getPrimaryAccount();
    return expectedAccount != null ? expectedAccount : getActiveOrDefault();
  }

  public Account2 getNextAccount2(Account2 account) {
    // Sort accounts
    List<Account2> accountList = new ArrayList<>(getAccountList(false));
    Collections.sort(accountList, AccountUtils.ACCOUNT_COMPARATOR);
    int inputIndex = Collections.binarySearch(accountList, account, AccountUtils.ACCOUNT_COMPARATOR);
    if (inputIndex < 0) {
      LOG.error("getNextAccount(): inputIndex=" + inputIndex);
      // An unknown account maps to -1, so the next account wraps to index 0. Example: with 3
      // accounts, index 2 also gives (2 + 1) % 3 = 0.
      inputIndex = -1;
    }
    Account2 nextAccount = NoOpAccount.INSTANCE;
    if (!accountList.isEmpty()) {
      nextAccount = accountList.get((inputIndex + 1) % accountList.size());
    }
    return nextAccount;
  }

  public synchronized boolean hasAccounts() {
    return accounts.size() > 0;
  }

  public boolean hasAccountsPendingSetup() {
    Iterable<Account2> allAccounts = getAllAccounts();
    for (Account2 a : allAccounts) {
      AppAccountInfo ai = a.getAccountInfo();
      // An account with no note store URL counts as pending setup. Legacy counterparts are not
      // checked.
      if (TextUtils.isEmpty(ai.getNoteStoreUrl())) {
        return true;
      }
    }
    return false;
  }

  public boolean isDifferentAccountIntent(@Nullable Intent intent, @Nullable Account2 account) {
    boolean equal = false;
    if (intent != null && account != null) {
      int intentUserId = intent.getIntExtra("EXTRA_ACCOUNT_ID", 0);
      // Returns true only when the intent carries a nonzero id that differs from the account's
      // key. A missing id never counts as different.
      if (intentUserId != 0 && AccountUtils.getAccountKey(account) != intentUserId) {
        equal = true;
      }
    }
    return equal;
  }

  /**
   * Determines whether this device contains multiple accounts
   */
  public synchronized boolean hasMultipleAccounts() {
    return accounts.size() > 1;
  }

  public boolean hasOtherAccounts() {
    int nAccounts = accounts.size();
    // A pair of keys k and -k is one account plus its legacy counterpart, so it counts as one.
    // Example: keys -5 and 5 give false, keys 3 and 5 give true.
    return nAccounts > 2 || (nAccounts == 2 && (accounts.keyAt(0) != -accounts.keyAt(1)));
  }
}

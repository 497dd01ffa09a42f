package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.SystemUtils;
import logging2.TagLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A helper class for managing system accounts.
 */
public class AccountsHelper {

  private static final TagLogger logger = TagLogger.forClass(AccountsHelper.class);

  private static AccountsHelper instance;

  private final Context appContext;

  private final AccountManager accountManager;

  /**
   * private constructor for AccountHelper
   */
  private AccountsHelper() {
    appContext = Evernote.getAppContext();
    accountManager = AccountManager.get(appContext);
  }

  public static synchronized AccountsHelper getInstance() {
    if (instance == null) {
      instance = new AccountsHelper();
    }

    return instance;
  }

  /**
   * Adds username as a system account of type "com.obnevio.scannable", storing the user id with it.
   */
  public void addAccount(int account_id, String username) {
    Account account = null;
    try {
      // Account rejects an empty name or type, so on failure the error is only logged and nothing
      // is added.
      account = new Account(username, "com.obnevio.scannable");
    } catch (Exception e) {
      logger.info("username is " + username + ", AccountsHelper.addAccount() Exception Msg " + e.getMessage());
      e.printStackTrace();
    }
    if (account == null) {
      return;
    }
    //note: only use account_id as user-data
    Bundle userdata = new Bundle();
    userdata.putString("userId", String.valueOf(account_id));

    try {
      accountManager.addAccountExplicitly(account, "", userdata);
    } catch (SecurityException e) {
      // The last number in the message is taken as the offending uid
      final PackageManager pm = appContext.getPackageManager();
      // Every run of digits is scanned and the last one wins. With no digits at all, offendingUid
      // stays -1.
      final Matcher matcher = Pattern.compile("[0-9]+").matcher(e.getMessage());
      int offendingUid = -1;
      while (matcher.find()) {
        final String str = matcher.group();
        if (str != null) {
          offendingUid = Integer.parseInt(str.trim());
        }
      }
      final String[] offendingPackageNames = pm.getPackagesForUid(offendingUid);
      String offendingPakcageName = null;
      if (offendingPackageNames != null && offendingPackageNames.length > 0) {
        // When several packages share the uid, the last one listed is reported.
        for (String name : offendingPackageNames) {
          offendingPakcageName = name;
        }
      }
      final StringBuilder sb = new StringBuilder();
      if (offendingPakcageName != null) {
        sb.append("my uid = ").append(appContext.getApplicationInfo().uid).append(", offending uid = ").append(offendingUid).append(" offending pkg = ").append(offendingPakcageName);
      } else {
        sb.append("my uid = ").append(appContext.getApplicationInfo().uid).append(", offending uid = ").append(offendingUid).append(" offending pkg not found!");
      }
      sb.append("\ncontext is ").append(appContext.getClass().getName());
      // The original exception is wrapped and reported, not rethrown, so addAccount never fails to
      // its caller here.
      final SecurityException se = new SecurityException(sb.toString(), e);
      SystemUtils.reportException(se);
    }
  }

  /**
   * Returns the first account's name, if exists
   *
   * @param accountType The account type to consider. Optional. Null or empty returns all accounts
   * @return The user account name or an empty string if there is none
   */
  public String getAccountName(String accountType) {
    String accountNames[] = getAccountNames(accountType);
    // A null result from a failed lookup and an empty list both give "".
    if (accountNames != null && accountNames.length > 0) {
      return accountNames[0];
    }
    return "";
  }

  /**
   * Returns the names of the system accounts.
   *
   * @param accountType The account type to consider. Optional. Null or empty returns all accounts
   * @return The account names or null if something went wrong
   */
  @Nullable
  public String[] getAccountNames(String accountType) {
    String result[] = null;
    try {
      Account[] accounts;
      if (!TextUtils.isEmpty(accountType))
        accounts = accountManager.getAccountsByType(accountType);
      else
        accounts = accountManager.getAccounts();
      // Accounts with empty names are skipped without closing the gap, so trailing slots stay
      // null. The array length always equals the account count.
      result = new String[accounts.length];
      int i = 0;
      for (Account account : accounts) {
        if (!TextUtils.isEmpty(account.name))
          result[i++] = account.name;
      }
    } catch (Exception thr) {
      logger.warn("getAccountNames - exception thrown: ", thr);
    }
    return result;
  }


  /**
   * Add all accounts to the system account manager, named by the first non-empty name of each user.
   *
   * @param user_account_list List of all Authenticated accounts
   */
  public void addAccounts(Iterable<? extends Account2> user_account_list) {
    for (AppAccountInfo user : AccountUtils.toUserInfos(user_account_list)) {
      // Starts as a single space so that the name passed on is never empty, even when every user
      // field is blank.
      String accountName = " ";
      // Names are tried in this order: username, name, email, phone.
      if (!TextUtils.isEmpty(user.getUsername())) {
        accountName = user.getUsername();
      } else if (!TextUtils.isEmpty(user.getName())) {
        accountName = user.getName();
      } else if (!TextUtils.isEmpty(user.getEmail())) {
        accountName = user.getEmail();
      } else if (!TextUtils.isEmpty(user.getUserMobile())) {
        accountName = user.getUserMobile();
      }
      addAccount(user.getUserId(), accountName);
    }
  }

  /**
   * Remove all account from system account manager, that associate with this id.
   */
  public void removeAccount(int account_id) {
    try {
      Account[] accounts = accountManager.getAccountsByType("com.obnevio.scannable");
      // Every account with a matching id is removed, not just the first. Removal is started with
      // no callback, so completion is not awaited.
      for (Account account : accounts) {
        String user_id = accountManager.getUserData(account, "userId");
        if (user_id != null) {
          try {
            if (Integer.parseInt(user_id) == account_id) {
              accountManager.removeAccount(account, null, null);
            }
          } catch (NumberFormatException nfe) {
            // not number. Skip.
          }
        }
      }
    } catch (Exception e) {
      logger.warn("removeAccount - exception thrown: ", e);
    }
  }
}

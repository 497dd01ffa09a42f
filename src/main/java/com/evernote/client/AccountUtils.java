/*
 * Static helpers over the accounts held by ServiceLocator.accountManager(): resolving an account
 * from bundle extras, switching between same-id accounts returned by getAccounts(false), building
 * sort keys, orderings and labels, and validating emails and passwords. getAccountFromBundle tries
 * the USER_ID extras first and falls back to the widget extras. Both paths then hand off to
 * getBusinessAccount or getLinkedAccount, which scan getAccounts(false) for another account with
 * the same id. Several lookups are synchronized on the class, so they do not interleave with
 * closeAllDatabases.
 */
package com.evernote.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.util.ServiceLocator;
import app.component.ComponentFinder;
import io.reactivex.functions.Function;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class AccountUtils {
  protected static final TagLogger LOG = TagLogger.forClass(AccountUtils.class);

  private static String EMAIL_REGEX = "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*"
      + "+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})";
  private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);


  /**
   * The class is static-only; the constructor throws, so even reflective instantiation fails.
   */
  private AccountUtils() {
    throw new UnsupportedOperationException();
  }

  public static List<AppAccountInfo> getUserInfos() {
    return toUserInfos(ServiceLocator.accountManager().getAllAccounts());
  }

  /**
   * Each account's database is closed separately and failures are only logged, so one failing
   * close does not stop the rest.
   */
  public static synchronized void closeAllDatabases() {
    for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
      try {
        account.getDatabaseHelper().close();
      } catch (Exception exception) {
        LOG.error("Error while closing all DBs", exception);
      }
    }
  }

  /**
   * Transfer the account information of the given source intent to the target intent.
   *
   * @param source The source intent the account information will be copied from
   * @param target The target intent the account information will be copied to
   */
  public static void transferAccount(@Nullable Intent source, @Nullable Intent target) {
      // Reads the account from source through the account manager and writes it into target; how a
      // null intent is handled depends on those two calls.
      ServiceLocator.accountManager().putAccountIntentExtra(target, ServiceLocator.accountManager().getAccountFromIntent(source));
  }

  @Nullable
  static Account2 getAccountFromBundle(@Nullable final Bundle intent) {
    // A null bundle yields null without consulting the account manager.
    if (intent == null) {
      return null;
    }

    Account2 account = null;

    // User-id extras take precedence; widget extras are read only when no account was resolved
    // from them.
    account = getAccountFromUserId(intent);
    if (account == null) {
      account = getAccountFromWidgetBundle(intent);
    }

    return account;
  }

  @Nullable
  private static Account2 getAccountFromUserId(@NonNull final Bundle intent) {
    if (!intent.containsKey("USER_ID")) {
      return null;
    }

    final Account2 account = ServiceLocator.accountManager().getAccountById(intent.getInt(
        "USER_ID", 0));
    if (account == null) {
      return null;
    }

    // BUSINESS_CONTEXT is honoured only for accounts whose info has a business: true selects
    // getBusinessAccount and false selects getLinkedAccount. Any other account is returned as
    // looked up.
    if (account.getAccountInfo().hasBusiness() && intent.containsKey("BUSINESS_CONTEXT")) {
      if (intent.getBoolean("BUSINESS_CONTEXT", false)) {
        return getBusinessAccount(account);
      } else {
        return getLinkedAccount(account);
      }
    } else {
      return account;
    }
  }

  @Nullable
  private static Account2 getAccountFromWidgetBundle(@NonNull final Bundle widgetInfo) {
    if (!widgetInfo.containsKey("WIDGET_USER_ID")) {
      return null;
    }

    final Account2 account = ServiceLocator.accountManager().getAccountById(widgetInfo.getInt(
        "WIDGET_USER_ID", 0));
    if (account == null) {
      return null;
    }

    // Widget context 1 selects the linked account and 2 the business account; any other value, or
    // a missing key, returns the account as looked up.
    if (account.getAccountInfo().hasBusiness() && widgetInfo
        .containsKey("WIDGET_USER_CONTEXT")) {
      final int context = widgetInfo.getInt("WIDGET_USER_CONTEXT", 0);

      if (context == 1) {
        return getLinkedAccount(account);
      } else if (context == 2) {
        return getBusinessAccount(account);
      }
    }
    return account;
  }

  /**
   * Returns the first account from getAccounts(false) whose isExpired() is true, or null when none
   * is.
   */
  @Nullable
  public static synchronized Account2 getPrimaryAccount() {
      for (Account2 account : ServiceLocator.accountManager().getAccounts(false)) {
        if (account.isExpired()) {
          return account;
        }
      }
      return null;
  }

  /**
   * A null account, or one whose isExpired() is true, is returned unchanged. An account without a
   * business gives null. Otherwise a same-id account with isExpired() true is preferred, falling
   * back to the given account.
   */
  @Nullable
  public static synchronized Account2 getBusinessAccount(@Nullable Account2 account) {
    if (account == null || account.isExpired()) {
      return account;
    }

    if (!account.getAccountInfo().hasBusiness()) {
      return null;
    }

    for (Account2 other : ServiceLocator.accountManager().getAccounts(false)) {
      if (other.getId() == account.getId() && other.isExpired()) {
        return other;
      }
    }
    return account;
  }

  /**
   * Mirrors getBusinessAccount, keyed on isActive(): an active account is returned as is, and
   * otherwise a same-id active account is searched for.
   */
  @Nullable
  public static synchronized Account2 getLinkedAccount(@Nullable Account2 account) {
    if (account == null || account.isActive()) {
      return account;
    }

    if (!account.getAccountInfo().hasBusiness()) {
      return null;
    }
    for (Account2 other : ServiceLocator.accountManager().getAccounts(false)) {
      if (other.getId() == account.getId() && other.isActive()) {
        return other;
      }
    }
    return account;
  }

  /**
   * Returns a unique account key based on a given account (active and business).
   */
  public static int getAccountKey(Account2 account) {
    // Example: id 7 that is active with a business gives -7, id 7 in any other state gives 7, and
    // null gives 0. The two states of one id differ in sign, so they never collide unless the id
    // is 0.
    if (account == null) {
      return 0;
    } else if (account.isActive() && account.getAccountInfo().hasBusiness()) {
      // -X = active account and business account
      return -account.getId();
    } else {
      // X = active account and/or normal account
      return account.getId();
    }
  }

  /**
   * Returns whether the given account was synced in the last 7 days.
   */
  public static boolean wasSyncedRecently(Account2 account) {
    // Seven days is 604,800,000 ms; a sync exactly that long ago does not count as recent.
    return System.currentTimeMillis() - account.getAccountInfo().getLastSyncTime()
        < TimeUnit.DAYS.toMillis(7);
  }

  public static boolean isValidEmail(String str) {
    // Both patterns must match the whole string, not just a part of it.
    return Patterns.EMAIL_ADDRESS.matcher(str).matches() && EMAIL_PATTERN.matcher(str).matches();
  }

  @NonNull
  public static List<AppAccountInfo> toUserInfos(@Nullable Iterable<? extends Account2> accounts) {
    // A null iterable produces an empty, mutable list rather than null.
    final List<AppAccountInfo> infos = new ArrayList<>();
    if (accounts != null) {
      for (Account2 account : accounts) {
        infos.add(account.getAccountInfo());
      }
    }
    return infos;
  }

  /**
   * Orders by id ascending. For two unequal accounts with the same id, the first argument sorts
   * after when its isExpired() is true. Example: ids 3 and 5 give -1, and of two id-4 accounts the
   * isExpired() one goes last.
   */
  public static final Comparator<Account2> ACCOUNT_COMPARATOR = new Comparator<Account2>() {
    @Override
    public int compare(Account2 account1, Account2 account2) {
      if (account1.equals(account2)) {
        return 0;
      } else {
        final int id1 = account1.getId();
        final int id2 = account2.getId();
        if (id1 == id2) {
          return account1.isExpired() ? 1 : -1;
        } else {
          return id1 >= id2 ? 1 : -1;
        }
      }
    }
  };

  public static final Function<Account2, String> ACCOUNT_LABEL = new Function<Account2, String>() {
    @Override
    public String apply(Account2 account) throws Exception {
      // isExpired() chooses between the business label and the personal label.
      final boolean business = account.isExpired();
      final AppAccountInfo info = account.getAccountInfo();
      return business ? info.getBusinessLabel() : info.getPersonalLabel();
    }
  };

  /**
   * Returns null when the password is acceptable, otherwise a message. Null gives the common
   * error. Sign-up with fewer than 6 trimmed characters gives the minimum-length message, and more
   * than 64 gives the maximum-length message. Anything else must be 6 to 64 characters from the
   * allowed set. Example: sign-up with "abc" gives the 6-character message, sign-in with "abc"
   * returns null, and "pass word" fails the set and gives the common error.
   */
  public static String getPasswordError(Activity activity, String password, boolean isSignUp) {
    String upgradebuttontextenabled = activity.getString(R.string.upgradebuttontextenabled);
    String errorPasswordLength = activity.getString(R.string.error_password_length);
    String commonError = upgradebuttontextenabled + " " + errorPasswordLength;

    String trimmed;
    if (password == null) {
      return commonError;
    } else {
      // Because of trimming, leading and trailing whitespace is ignored by every length check and
      // by the pattern.
      trimmed = password.trim();
    }

    final PluralFormatter pf = ComponentFinder.INSTANCE.getFromContext(activity, PluralFormatterProvider.class).getFormatter();
    if (isSignUp && (TextUtils.isEmpty(trimmed) || trimmed.length() < 6)) {
      return pf.format(R.plurals.password_must_be_N_characters, "N",
          Integer.toString(6));
    } else {
      if (trimmed.length() > 64) {
        return pf.format(R.plurals.password_must_be_fewer_than_N_characters, "N",
            Integer.toString(64));
      } else {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$");
        final boolean validPassword = pattern.matcher(trimmed).matches();

        String err;
        if (validPassword) {
          err = null;
        } else {
          if (!isSignUp && (TextUtils.isEmpty(trimmed) || trimmed.length() < 6)) {
            err = null;
          } else {
            err = commonError;
          }
        }
        return err;
      }
    }
  }
}

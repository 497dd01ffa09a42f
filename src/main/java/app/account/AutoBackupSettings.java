/*
 * Copies the active account's email into a private "androidAutoBackup" preferences file under
 * LAST_USER_EMAIL, where LastUserStore reads it back. An AccountChangeListener is built with the
 * lazily initialised singleton and listens to the account's preference changes. It moves its
 * registration whenever the account manager emits a change and pushes each watched key through a
 * LastUserStore.Editor, which writes only when the value differs from what is stored.
 * notifyWatchedKeys runs the same copy on demand.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import logging2.TagLogger;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

public class AutoBackupSettings {

  protected static final TagLogger logger = TagLogger.forClass(AutoBackupSettings.class);

  private static final boolean enabled = SystemUtils.isApiLevel23Plus();

  /**
   * Only "email" is watched; a key added here also needs a matching case in writeKey, or it is
   * silently skipped.
   */
  protected static final List<String> watchedKeys = Collections.unmodifiableList(Collections.singletonList(
          "email"
  ));

  private final Context context = Evernote.getAppContext();

  private final LastUserStore accountsHelper = new LastUserStore();

  private final AccountChangeListener accountChangeListener = new AccountChangeListener();

  protected AutoBackupSettings() {
  }

  /**
   * The holder class defers construction, and with it the listener's subscription to account
   * changes, until the first call.
   */
  public synchronized static AutoBackupSettings getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public LastUserStore getAccountsHelper() {
    return accountsHelper;
  }

  public SharedPreferences getPreferences() {
    return openPreferences(Context.MODE_PRIVATE);
  }

  protected SharedPreferences openPreferences(int flags) {
    return context.getSharedPreferences("androidAutoBackup", flags);
  }

  public void notifyWatchedKeys() {
    accountChangeListener.notifyKeys(watchedKeys);
  }

  public final class LastUserStore {

    LastUserStore() {

    }

    public Editor newEditor() {
      return new Editor();
    }

    public String getLastUserEmail() {
      return getPreferences().getString("LAST_USER_EMAIL", null);
    }

    public class Editor {

      /**
       * The preferences editor is opened when this Editor is constructed, so all puts on one
       * Editor go out in a single apply.
       */
      private final SharedPreferences.Editor editor = getPreferences().edit();

      private boolean dirty;

      @SuppressLint("CommitPrefEdits")
      protected Editor() {

      }

      /**
       * Compares against the value already stored, not against earlier puts: with "a" stored,
       * putEmail("a") leaves dirty false, while putEmail("b") stages "b" and sets dirty.
       */
      public Editor putEmail(String email) {
        if (!TextUtils.equals(email, getLastUserEmail())) {
          editor.putString("LAST_USER_EMAIL", email);
          dirty = true;
        }
        return this;
      }

      /**
       * When no put changed anything, nothing is written at all.
       */
      public void apply() {
        if (dirty) {
          editor.apply();
        }
      }
    }
  }

  private final class AccountChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private volatile Account2 account;

    public AccountChangeListener() {
      setAccount(ServiceLocator.accountManager().getActiveOrDefault());

      ServiceLocator.accountManager().getAccountChanges().subscribe(new Consumer<AppAccountChangedEvent>() {
        @Override
        public void accept(AppAccountChangedEvent appAccountChangedEvent) throws Exception {
          // Unregisters from the previous account first, so later preference edits on that account
          // no longer rewrite the stored email.
          Account2 previousAccount = account;
          if (previousAccount != null) {
            previousAccount.getAccountInfo().unregisterOnSharedPreferenceChangeListener(AccountChangeListener.this);
          }

          setAccount(appAccountChangedEvent.getCurrentAccount());

          // Recopies every watched key at once, because the new account's values may differ from
          // those stored for the old one.
          notifyKeys(watchedKeys);
        }
      });
    }

    private synchronized void setAccount(@NonNull Account2 account) {
      this.account = !account.isInvalidated() ? null : account;

      if (this.account != null) {
        this.account.getAccountInfo().registerOnSharedPreferenceChangeListener(this);
      }
    }

    /**
     * Keys with no case fall through without effect, and an empty or null email is not written, so
     * this path never clears a stored email.
     */
    private void writeKey(final LastUserStore.Editor editor, String key) {
      switch (key) {
        case "email": {
          final String email = account.getAccountInfo().getEmail();
          if (!TextUtils.isEmpty(email)) {
            editor.putEmail(email);
          }
          break;
        }
      }
    }

    protected void notifyKeys(List<String> changedKeys) {
      // Returns before opening an editor when there is nothing to write or no current account.
      if (changedKeys == null || changedKeys.isEmpty() || account == null) {
        return;
      }

      final LastUserStore.Editor editor = getAccountsHelper().newEditor();

      for (String key : changedKeys) {
        writeKey(editor, key);
      }

      editor.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Filters the change to watched keys, so edits to unrelated account preferences cause no
      // write.
      for (int i = 0; i < watchedKeys.size(); ++i) {
        final String watchedKey = watchedKeys.get(i);
        if (watchedKey.equals(key)) {
          notifyKeys(Collections.singletonList(key));
        }
      }
    }
  }

  private static final class InstanceHolder {
    @SuppressLint("StaticFieldLeak")
    protected final static AutoBackupSettings INSTANCE = new AutoBackupSettings();
  }
}

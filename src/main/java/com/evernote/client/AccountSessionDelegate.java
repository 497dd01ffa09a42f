/*
 * Adapts an existing Account2 into a UserAccountBase subclass. Each create* factory that the base
 * account calls to build a component returns the object already held by the wrapped account, so
 * both objects share one database helper, preference source, caches and DAOs instead of building
 * second copies. The constructor hands the wrapped account's info to the base constructor, and
 * resetAuthValid is forwarded as well, so auth-state resets act on the wrapped account.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.billing.BillingUtil;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.util.SessionTracker;
import com.evernote.util.ShortcutUtil;
import com.evernote.provider.NoteFileCache;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.database.dao.UsnStateStore;
import com.evernote.database.dao.WorkspaceDao2;
import app.syvotro.SyvoTroManager;
import app.identity.IdentityProvider;
import app.db.AccountDatabase;
import app.db.NotebookSharing;
import app.db.WriteHelper;
import app.download.DownloadStats;
import recipient.cache.RecipientCacheHelper;

import java.io.IOException;

/**
 * Holds no state apart from the wrapped account; the refreshAvatar flag only reaches the base
 * constructor.
 */
final class AccountSessionDelegate extends UserAccountBase {
    private final Account2 account;

    /**
     * The account info is read from the wrapped account before the base constructor runs, so
     * account must already expose its info at this point.
     */
    AccountSessionDelegate(@NonNull Account2 account, boolean refreshAvatar) {
        super(account.getAccountInfo(), refreshAvatar);
        this.account = account;
    }

    /**
     * Reads the wrapped account's info on each call instead of returning the value that
     * UserAccountBase stored at construction.
     */
    @Override
    @NonNull
    protected AppAccountInfo createAccountInfo() {
        return this.account.getAccountInfo();
    }

    @Override
    protected MessagingPreferences createSyncHelper() {
        return this.account.getSyncHelper();
    }

    @Override
    protected AvatarImageFetcher createAvatarImageFetcher() {
        return this.account.getAvatarImageFetcher();
    }

    @Override
    protected BillingUtil createBillingUtil() {
        return this.account.getBillingUtil();
    }

    /**
     * Replaces the base version, which asks AccountDatabaseHelper for a helper bound to this
     * object, so database access goes through the wrapped account's helper instead.
     */
    @Override
    @NonNull
    protected SQLiteOpenHelper createDatabaseHelper() throws IOException {
        return this.account.getDatabaseHelper();
    }

    @Override
    @NonNull
    protected AccountDatabase createAccountFacade() {
        return this.account.getAccountFacade();
    }

    @Override
    protected DownloadStats createSyncStateHelper() {
        return this.account.getDownloadStats();
    }

    @Override
    @NonNull
    protected NoteFileCache createNoteProvider() {
        return this.account.getNoteProvider();
    }

    @Override
    protected IdentityProvider createShortcutHelper() {
        return this.account.getShortcutHelper();
    }

    @Override
    @NonNull
    protected SyvoTroManager createLinkedNotebookHelper() {
        return this.account.getLinkedNotebookHelper();
    }

    @Override
    @NonNull
    protected NoteHelper createSearchHelper() {
        return this.account.getSearchHelper();
    }

    @Override
    @NonNull
    protected NoteQueryHelper createTagProvider() {
        return this.account.getTagProvider();
    }

    @Override
    @NonNull
    protected RecipientCacheHelper createStatsHelper() {
        return this.account.getStatsHelper();
    }

    @Override
    @NonNull
    protected SearchHelper createSavedSearchProvider() {
        return this.account.getSavedSearchProvider();
    }

    @Override
    protected SessionTracker createSyncLimitHelper() {
        return this.account.getSyncLimitHelper();
    }

    @Override
    @NonNull
    protected NotebookSharing createNotebookSharing() {
        return this.account.getSyncFilterHelper();
    }

    @Override
    protected ShortcutUtil createShortcutUtils() {
        return this.account.getSessionStateHelper();
    }

    @Override
    protected SingleNoteShareClient createSingleNoteShareClient() {
        return this.account.getNoteFilterHelper();
    }

    @Override
    protected UsnStateStore createNoteDao() {
        return this.account.getNoteDao();
    }

    @Override
    protected WorkspaceDao2 createNotebookDao() {
        return this.account.getNotebookDao();
    }

    @Override
    @NonNull
    protected WriteHelper createSyncClock() {
        return this.account.getSyncClock();
    }

    /**
     * Replaces the base store named after this object's id, so the wrapped account decides which
     * preferences are used.
     */
    @Override
    @NonNull
    protected SharedPreferences createPreferences() {
        return this.account.createPreferences();
    }

    /**
     * Forwards to the wrapped account so that its auth state is reset, not this delegate's.
     */
    @Override
    void resetAuthValid() {
        this.account.resetAuthValid();
    }
}

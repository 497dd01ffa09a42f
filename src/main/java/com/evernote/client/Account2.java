/*
 * Holds one signed-in user's per-account components and builds each on first use. Every helper
 * field is a Kotlin lazy whose initializer calls a protected create method, so each component is
 * made once per account object. Subclasses change a component by overriding its factory, and they
 * must supply the preferences, the database helper and the account info themselves. The SQLite
 * helper is kept outside the lazies: getDatabaseHelper creates it under databaseLock only while
 * isInvalidated() is true, resetAuthValid clears that flag under the same lock, and
 * clearDatabaseHelper drops the cached helper so the next call builds a new one. Small nested
 * classes bind the account to one task each, such as writing note fields, counting contacts or
 * copying linked tags, and are created anew on every call.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import account3.LinkedNotebook;
import io.reactivex.Single;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.db.AccountDatabase;
import app.db.NotebookSharing;
import app.db.WriteHelper;
import app.download.DownloadExecutor;
import app.download.DownloadStats;
import app.identity.IdentityProvider;
import app.syvotro.SyvoTroManager;
import account2.ServiceLevel;
import com.evernote.billing.BillingUtil;
import com.evernote.database.dao.AccountUsnStateStore;
import com.evernote.database.dao.UsnStateStore;
import com.evernote.database.dao.WorkspaceDao;
import com.evernote.database.dao.WorkspaceDao2;
import com.evernote.provider.NoteFileCache;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.SearchHelper;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.provider.TagUtil;
import com.evernote.thrift.TException;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.MemorySessionStore;
import com.evernote.util.SessionTracker;
import com.evernote.util.ShortcutUtil;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import service.ServiceInfo;
import plans.ServiceLevelKt;
import recipient.cache.RecipientCacheHelper;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Class that contains the strong references to all components for a user.
 */
public abstract class Account2 implements account2.Account2 {
    /**
     * Identity of the account together with legacyBusinessContext; hashCode uses only these two,
     * and equals uses them plus the runtime class.
     */
    private final int userId;
    private final boolean legacyBusinessContext;
    /**
     * Set by the constructor and only ever cleared afterwards, by resetAuthValid. isInvalidated
     * returns it, and both getDatabaseHelper and isSyncReady require it to be true. It is volatile
     * so the unlocked read in isInvalidated sees a reset made on another thread.
     */
    private volatile boolean authValid;
    /**
     * Null until first use and again after clearDatabaseHelper. getDatabaseHelper reads it once
     * without the lock, and volatile makes a helper stored under databaseLock fully visible to
     * that fast path.
     */
    private volatile SQLiteOpenHelper databaseHelper;
    /**
     * The one monitor shared by getDatabaseHelper's creation step, clearDatabaseHelper and
     * resetAuthValid, so those three never interleave.
     */
    private final Object databaseLock = new Object();

    /**
     * Kotlin's lazy(initializer) uses synchronized mode, so each initializer below runs at most
     * once even when several threads reach it first, and an initializer that throws is tried again
     * on the next getValue. Because the factories run here rather than in the constructor, an
     * override in a subclass can use that subclass's own fields.
     */
    private final Lazy<AppAccountInfo> appAccountInfo = LazyKt.lazy(new Function0<AppAccountInfo>() {
        @Override
        public AppAccountInfo invoke() {
            return createAccountInfo();
        }
    });
    private final Lazy<RecipientCacheHelper> recipientCacheHelper = LazyKt.lazy(new Function0<RecipientCacheHelper>() {
        @Override
        public RecipientCacheHelper invoke() {
            return createStatsHelper();
        }
    });
    private final Lazy<AccountDatabase> accountFacade = LazyKt.lazy(new Function0<AccountDatabase>() {
        @Override
        public AccountDatabase invoke() {
            return createAccountFacade();
        }
    });
    private final Lazy<NoteQueryHelper> noteQueryHelper = LazyKt.lazy(new Function0<NoteQueryHelper>() {
        @Override
        public NoteQueryHelper invoke() {
            return createTagProvider();
        }
    });
    private final Lazy<SearchHelper> searchHelper = LazyKt.lazy(new Function0<SearchHelper>() {
        @Override
        public SearchHelper invoke() {
            return createSavedSearchProvider();
        }
    });
    private final Lazy<WriteHelper> writeHelper = LazyKt.lazy(new Function0<WriteHelper>() {
        @Override
        public WriteHelper invoke() {
            return createSyncClock();
        }
    });
    private final Lazy<NoteFileCache> noteFileCache = LazyKt.lazy(new Function0<NoteFileCache>() {
        @Override
        public NoteFileCache invoke() {
            return createNoteProvider();
        }
    });
    private final Lazy<SyvoTroManager> syvoTroManager = LazyKt.lazy(new Function0<SyvoTroManager>() {
        @Override
        public SyvoTroManager invoke() {
            return createLinkedNotebookHelper();
        }
    });
    private final Lazy<NoteHelper> noteHelper = LazyKt.lazy(new Function0<NoteHelper>() {
        @Override
        public NoteHelper invoke() {
            return createSearchHelper();
        }
    });
    private final Lazy<NotebookUtil> notebookUtil = LazyKt.lazy(new Function0<NotebookUtil>() {
        @Override
        public NotebookUtil invoke() {
            return createNotebookProvider();
        }
    });
    private final Lazy<TagUtil> tagUtil = LazyKt.lazy(new Function0<TagUtil>() {
        @Override
        public TagUtil invoke() {
            return createResourceProvider();
        }
    });
    private final Lazy<NotebookSharing> notebookSharing = LazyKt.lazy(new Function0<NotebookSharing>() {
        @Override
        public NotebookSharing invoke() {
            return createNotebookSharing();
        }
    });
    private final Lazy<MessagingPreferences> messagingPreferences = LazyKt.lazy(new Function0<MessagingPreferences>() {
        @Override
        public MessagingPreferences invoke() {
            return createSyncHelper();
        }
    });
    private final Lazy<ShortcutUtil> shortcutUtils = LazyKt.lazy(new Function0<ShortcutUtil>() {
        @Override
        public ShortcutUtil invoke() {
            return createShortcutUtils();
        }
    });
    private final Lazy<ShortcutCache> shortcutCache = LazyKt.lazy(new Function0<ShortcutCache>() {
        @Override
        public ShortcutCache invoke() {
            // The query is deferred: the Callable runs only when ShortcutCache invokes it. It goes
            // through the NoteQueryHelper from getTagProvider with no selection and is ordered by
            // the shortcut_order column.
            return new ShortcutCache(new Callable<Cursor>() {
                @Override
                public Cursor call() {
                    return getTagProvider().query(ScannableUris.Shortcuts.shortcutsUri, ShortcutCache.PROJECTION, null,
                            null, "shortcut_order");
                }
            });
        }
    });
    private final Lazy<SingleNoteShareClient> singleNoteShareClient = LazyKt.lazy(new Function0<SingleNoteShareClient>() {
        @Override
        public SingleNoteShareClient invoke() {
            return createSingleNoteShareClient();
        }
    });
    private final Lazy<IdentityProvider> identityProvider = LazyKt.lazy(new Function0<IdentityProvider>() {
        @Override
        public IdentityProvider invoke() {
            return createShortcutHelper();
        }
    });
    private final Lazy<BillingUtil> billingUtil = LazyKt.lazy(new Function0<BillingUtil>() {
        @Override
        public BillingUtil invoke() {
            return createBillingUtil();
        }
    });
    private final Lazy<SessionTracker> sessionTracker = LazyKt.lazy(new Function0<SessionTracker>() {
        @Override
        public SessionTracker invoke() {
            return createSyncLimitHelper();
        }
    });
    private final Lazy<DownloadStats> downloadStats = LazyKt.lazy(new Function0<DownloadStats>() {
        @Override
        public DownloadStats invoke() {
            return createSyncStateHelper();
        }
    });
    private final Lazy<DownloadExecutor> downloadExecutor = LazyKt.lazy(new Function0<DownloadExecutor>() {
        @Override
        public DownloadExecutor invoke() {
            return createDownloader();
        }
    });
    private final Lazy<AvatarImageFetcher> avatarImageFetcher = LazyKt.lazy(new Function0<AvatarImageFetcher>() {
        @Override
        public AvatarImageFetcher invoke() {
            return createAvatarImageFetcher();
        }
    });
    private final Lazy<WorkspaceDao2> workspaceDao2 = LazyKt.lazy(new Function0<WorkspaceDao2>() {
        @Override
        public WorkspaceDao2 invoke() {
            return createNotebookDao();
        }
    });
    private final Lazy<UsnStateStore> usnStateStore = LazyKt.lazy(new Function0<UsnStateStore>() {
        @Override
        public UsnStateStore invoke() {
            return createNoteDao();
        }
    });
    private final Lazy<ServiceInfo> serviceInfo = LazyKt.lazy(new Function0<ServiceInfo>() {
        @Override
        public ServiceInfo invoke() {
            // Built once from the host and URL that the account info reports at first use; later
            // calls return this same object, so later changes to those two values are not picked
            // up.
            return new AppServiceInfo(getAccountInfo().getServiceHost(), getAccountInfo().getServiceUrl());
        }
    });

    /**
     * valid seeds authValid, and nothing in this class sets it back to true, so an account
     * constructed with false can never open its database.
     */
    Account2(int userId, boolean legacyBusinessContext, boolean valid) {
        this.userId = userId;
        this.legacyBusinessContext = legacyBusinessContext;
        this.authValid = valid;
    }

    @NonNull
    public final MessagingPreferences getSyncHelper() {
        return messagingPreferences.getValue();
    }

    /**
     * Each factory below is called only from its matching lazy initializer, so once per account.
     * Most bind the new component to this account; createStatsHelper instead takes
     * RecipientCacheHelper.getInstance().
     */
    protected MessagingPreferences createSyncHelper() {
        return new MessagingPreferences(this);
    }

    protected DownloadExecutor createDownloader() {
        return new DownloadExecutor(this);
    }

    protected AvatarImageFetcher createAvatarImageFetcher() {
        return AvatarImageFetcher.create(this);
    }

    protected BillingUtil createBillingUtil() {
        return BillingUtil.create(this);
    }

    @NonNull
    protected AccountDatabase createAccountFacade() {
        return AccountDatabase.forAccount(this);
    }

    protected DownloadStats createSyncStateHelper() {
        return DownloadStats.forAccount(this);
    }

    @NonNull
    protected NoteFileCache createNoteProvider() {
        return NoteFileCache.forAccount(this);
    }

    /**
     * A subclass supplies the account's own preferences file. getLocalSettings calls this on every
     * use instead of caching the result.
     */
    @NonNull
    protected abstract SharedPreferences createPreferences();

    protected IdentityProvider createShortcutHelper() {
        return IdentityProvider.forAccount(this);
    }

    /**
     * Called only from getDatabaseHelper while it holds databaseLock. An IOException thrown here
     * leaves the cached helper null, so the next call tries again.
     */
    @NonNull
    protected abstract SQLiteOpenHelper createDatabaseHelper() throws IOException;

    @NonNull
    protected SyvoTroManager createLinkedNotebookHelper() {
        return SyvoTroManager.forAccount(this);
    }

    @NonNull
    protected NoteHelper createSearchHelper() {
        return NoteHelper.Factory.create(this);
    }

    @NonNull
    protected NotebookUtil createNotebookProvider() {
        return NotebookUtil.forAccount(this);
    }

    @NonNull
    protected NoteQueryHelper createTagProvider() {
        return NoteQueryHelper.forAccount(this);
    }

    @NonNull
    protected RecipientCacheHelper createStatsHelper() {
        return RecipientCacheHelper.getInstance();
    }

    @NonNull
    protected SearchHelper createSavedSearchProvider() {
        return SearchHelper.create(this);
    }

    protected SessionTracker createSyncLimitHelper() {
        return new SessionTracker(new MemorySessionStore(this));
    }

    @NonNull
    protected NotebookSharing createNotebookSharing() {
        return NotebookSharing.forAccount(this);
    }

    protected ShortcutUtil createShortcutUtils() {
        return ShortcutUtil.getShortcutUtil(this);
    }

    protected SingleNoteShareClient createSingleNoteShareClient() {
        return SingleNoteShareClient.forAccount(this);
    }

    protected UsnStateStore createNoteDao() {
        return new AccountUsnStateStore(this);
    }

    @NonNull
    protected TagUtil createResourceProvider() {
        return TagUtil.forAccount(this);
    }

    /**
     * Resolved once through the appAccountInfo lazy, so the business flags, tokens, limits and
     * username read by this class all come from the one object this returns.
     */
    @NonNull
    protected abstract AppAccountInfo createAccountInfo();

    protected WorkspaceDao2 createNotebookDao() {
        return new WorkspaceDao(this);
    }

    @NonNull
    protected WriteHelper createSyncClock() {
        return WriteHelper.create(this, ServiceLocator.clock());
    }

    public final void clearDatabaseHelper() {
        // Taking databaseLock keeps this from racing with a creation in getDatabaseHelper. The
        // dropped helper is not closed here, and the next getDatabaseHelper call creates a new one
        // as long as authValid still holds.
        synchronized (getDatabaseLock()) {
            this.databaseHelper = null;
        }
    }

    public final EvernoteSession getSessionClient() throws ClientVersionChecker.UnsupportedClientVersionException, AccountLimitsException, UserInfo, TException, AuthInfo {
        return EvernoteService.getSessionForAccount(this);
    }

    @Override
    public boolean isActive() {
        // Active means not expired; isExpired decides which deactivation flags count.
        return !isExpired();
    }

    @Override
    public ServiceInfo getComponent() {
        return serviceInfo.getValue();
    }

    @Override
    public int getId() {
        return userId;
    }

    /**
     * True for the account of a user who is part of a business.
     */
    @Override
    public boolean isBusiness() {
        return getAccountInfo().isBusinessUser();
    }

    /**
     * The personal side of a user: the account is not a business one.
     */
    public boolean isPersonal() {
        return !isBusiness();
    }

    @Override
    public ServiceLevel getLevel() {
        // Converts the service level held in the account info through
        // ServiceLevelKt.toSubscriptionLevel. Nothing is cached, so a changed level shows on the
        // next call.
        return ServiceLevelKt.toSubscriptionLevel(getAccountInfo().getServiceLevel());
    }

    public boolean isBusinessDeactivated() {
        return getAccountInfo().isBusinessDeactivated();
    }

    @NonNull
    public final AvatarImageFetcher getAvatarImageFetcher() {
        return avatarImageFetcher.getValue();
    }

    public final BillingUtil getBillingUtil() {
        return billingUtil.getValue();
    }

    @NonNull
    public final DownloadStats getDownloadStats() {
        return downloadStats.getValue();
    }

    /**
     * Runs this account's resource, file and image downloads.
     */
    @NonNull
    public final DownloadExecutor getDownloader() {
        return downloadExecutor.getValue();
    }

    /**
     * True for the business side of a legacy business user, which is a separate account object.
     */
    public boolean isBusinessContext() {
        // Fixed at construction, unlike isBusiness, which reads the account info.
        return legacyBusinessContext;
    }

    /**
     * Co-spaces are enabled for the account but its shard cannot join them.
     */
    public boolean isVelviTraRestricted() {
        return getAccountInfo().isVelviTraRestricted();
    }

    /**
     * Whether the account may use c2t although it is under the c2t restriction.
     */
    public boolean isC2tAllowed() {
        return getAccountInfo().isC2tAllowed();
    }

    /**
     * The account has a workspace when the service gave it a workspace name.
     */
    public boolean hasWorkspace() {
        // Null and empty names both count as no workspace, since TextUtils.isEmpty treats them
        // alike.
        return !TextUtils.isEmpty(getAccountInfo().getWorkspaceName());
    }

    public String getAuthToken() {
        // Only null throws IllegalStateException; an empty string is returned as it is, unlike
        // isSyncReady, which treats an empty token as missing.
        if (getAccountInfo().getAuthToken() == null) {
            throw new IllegalStateException("Authentication token is not available");
        }

        return getAccountInfo().getAuthToken();
    }

    @NonNull
    public final SQLiteOpenHelper getDatabaseHelper() throws IOException {
        // Double-checked locking: the volatile field is read once without the lock, and only a
        // null result takes databaseLock and checks again, so concurrent first callers create just
        // one helper.
        SQLiteOpenHelper helper = this.databaseHelper;
        if (helper == null) {
            synchronized (getDatabaseLock()) {
                helper = this.databaseHelper;
                if (helper == null) {
                    // Creation requires isInvalidated(), which returns authValid. After
                    // resetAuthValid no new helper is made and callers get an IOException, but a
                    // helper that is already cached is still returned by the unlocked path above.
                    if (isInvalidated()) {
                        helper = createDatabaseHelper();
                        this.databaseHelper = helper;
                    } else {
                        throw new IOException("Cannot open a new database after an account has been invalidated.");
                    }
                }
            }
        }

        return helper;
    }

    @NonNull
    public final AccountDatabase getAccountFacade() {
        return accountFacade.getValue();
    }

    @NonNull
    public final NoteFileCache getNoteProvider() {
        return noteFileCache.getValue();
    }

    @NonNull
    public final SyvoTroManager getLinkedNotebookHelper() {
        return syvoTroManager.getValue();
    }

    @NonNull
    public final NoteQueryHelper getTagProvider() {
        return noteQueryHelper.getValue();
    }

    @NonNull
    public final RecipientCacheHelper getStatsHelper() {
        return recipientCacheHelper.getValue();
    }

    @NonNull
    public final SearchHelper getSavedSearchProvider() {
        return searchHelper.getValue();
    }

    /**
     * Package-private accessor for databaseLock; holding it excludes the creation step in
     * getDatabaseHelper, clearDatabaseHelper and resetAuthValid.
     */
    final Object getDatabaseLock() {
        return databaseLock;
    }

    @NonNull
    public final WriteHelper getSyncClock() {
        return writeHelper.getValue();
    }

    @NonNull
    public final IdentityProvider getShortcutHelper() {
        return identityProvider.getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means two different subclasses with the same user id and flag are not
        // equal, which an instanceof check would allow.
        if (o == null || getClass() != o.getClass()) return false;

        Account2 account2 = (Account2)o;

        // Two objects for one user id differ here when one of them is the legacy business context,
        // so they stay distinct in equality-based collections.
        if (legacyBusinessContext != account2.legacyBusinessContext) return false;
        return userId == account2.userId;
    }

    @NonNull
    public final SessionTracker getSyncLimitHelper() {
        return sessionTracker.getValue();
    }

    @NonNull
    public AppAccountInfo getAccountInfo() {
        return appAccountInfo.getValue();
    }

    @Override
    public int hashCode() {
        // Matches equals: for example, userId 7 with the business context gives 31*7+1 = 218, and
        // 217 without it.
        return 31 * userId + (legacyBusinessContext ? 1 : 0);
    }

    @NonNull
    public final NotebookSharing getSyncFilterHelper() {
        return notebookSharing.getValue();
    }

    @NonNull
    public final ShortcutUtil getSessionStateHelper() {
        return shortcutUtils.getValue();
    }

    /**
     * The account's shortcuts, cached by "<type>_<identifier>" key.
     */
    @NonNull
    public final ShortcutCache shortcuts() {
        return shortcutCache.getValue();
    }

    /**
     * The settings kept for this account on this device (its own preferences file).
     */
    @NonNull
    public final PrefsFile getLocalSettings() {
        // A new wrapper is made on every call around whatever createPreferences returns; calling
        // reset on it clears that whole file.
        return new PrefsFile(createPreferences());
    }

    /**
     * The state of the account's screens, as AccountInfo keeps it in "<user id>_ui_settings.pref".
     */
    @NonNull
    public final PrefsFile getUiState() {
        // For example, account id 42 opens 42_ui_settings.pref, private to the app. The file is
        // looked up again on each call.
        return new PrefsFile(Evernote.getAppContext().getSharedPreferences(getId() + "_ui_settings.pref", Context.MODE_PRIVATE));
    }

    /**
     * Loads the account's linked notebooks by guid.
     */
    @NonNull
    public final LinkedNotebookLoader getLinkedNotebookLoader() {
        return new LinkedNotebookLoader(this);
    }

    public static final class LinkedNotebookLoader {
        private final Account2 account;

        LinkedNotebookLoader(Account2 account) {
            this.account = account;
        }

        /**
         * The linked notebook's row; the Single fails when there is none.
         */
        public Single<LinkedNotebook> load(String linkedNotebookGuid) {
            // The guid is captured now, but the lookup runs only when the Single is subscribed, on
            // the subscriber's thread.
            return Single.fromCallable(() -> account.getNotebookProvider().getSharedNotebook(linkedNotebookGuid));
        }
    }

    /**
     * One preferences file of the account, emptied as a whole on logout.
     */
    public static final class PrefsFile {
        private final SharedPreferences prefs;

        PrefsFile(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void reset() {
            // apply empties the in-memory preferences at once and writes the file in the
            // background, so reset returns before the disk write ends.
            prefs.edit().clear().apply();
        }

        public void clear() {
            reset();
        }
    }

    @NonNull
    public final SingleNoteShareClient getNoteFilterHelper() {
        return singleNoteShareClient.getValue();
    }

    @NonNull
    public final UsnStateStore getNoteDao() {
        return usnStateStore.getValue();
    }

    @NonNull
    public final TagUtil getResourceProvider() {
        return tagUtil.getValue();
    }

    @NonNull
    public final WorkspaceDao2 getNotebookDao() {
        return workspaceDao2.getValue();
    }

    public String toString() {
        // Calls getAccountInfo, so printing an account forces its account info to be created.
        return "Account{" +
                "mUserId=" + userId +
                ", username=" + getAccountInfo().getUsername() +
                ", class=" + getClass().getSimpleName() +
                ", mLegacyBusinessContext=" + legacyBusinessContext +
                '}';
    }

    void resetAuthValid() {
        // Holding databaseLock orders this against the check-and-create in getDatabaseHelper:
        // either that call finishes creating first, or it sees false and throws.
        synchronized (getDatabaseLock()) {
            this.authValid = false;
        }
    }

    public boolean isExpired() {
        final AppAccountInfo info = getAccountInfo();
        // && binds tighter than ||, so the account is expired when it is deactivated, or, only for
        // a legacy business context, when its business is deactivated. A personal account whose
        // business is deactivated is not expired by this rule.
        return info.isAccountDeactivated() || legacyBusinessContext && info.isBusinessDeactivated();
    }

    public final boolean isSyncReady() {
        AppAccountInfo info = getAccountInfo();
        // Needs authValid true, a non-empty username, and at least one non-empty token of either
        // kind. For example, a set username, an empty auth token and a set login token give true.
        return this.isInvalidated() && !TextUtils.isEmpty(info.getUsername()) && (!TextUtils.isEmpty(info.getAuthToken()) || !TextUtils.isEmpty(info.getLoginToken()));
    }

    public boolean isInvalidated() {
        return this.authValid;
    }

    @NonNull
    public final NotebookUtil getNotebookProvider() {
        return notebookUtil.getValue();
    }

    @NonNull
    public final NoteHelper getSearchHelper() {
        return noteHelper.getValue();
    }

    /**
     * The note-row helper, which also knows where a note's files are kept.
     */
    @NonNull
    public final NoteHelper fileHelper() {
        // Returns the same lazily made NoteHelper instance as getSearchHelper.
        return getSearchHelper();
    }

    /**
     * Brings the users of a note into the local store, so a lock holder or editor can be named.
     */
    @NonNull
    public final UserSync getUserSync() {
        // A new helper on every call; like the other nested helpers, it holds only the account
        // reference.
        return new UserSync(this);
    }

    /**
     * Writes single fields of the account's notes.
     */
    @NonNull
    public final NoteUpdater getNoteUpdater() {
        return new NoteUpdater(this);
    }

    /**
     * Downloads single notes of the account from the service.
     */
    @NonNull
    public final NoteFetcher noteFetcher() {
        return new NoteFetcher(this);
    }

    /**
     * Notes may carry attachments when the service allows the account at least one resource per
     * note.
     */
    public boolean isAttachmentsSupported() {
        // A maximum of zero, or any negative value, gives false.
        return getAccountInfo().getNoteResourceCountMax() > 0;
    }

    /**
     * The account's contacts (business) and conversations (personal).
     */
    @NonNull
    public final Contacts contacts() {
        return new Contacts(this);
    }

    /**
     * The account's stored settings.
     */
    @NonNull
    public final Settings getSettings() {
        return new Settings(this);
    }

    /**
     * Builds the intents of the account's screens.
     */
    @NonNull
    public final Intents intents() {
        return new Intents(this);
    }

    /**
     * Saved searches of a business account search its business notebooks too (the linked search,
     * filter 9), as the search screen does for business accounts.
     */
    public boolean hasNotebookSearch() {
        return isBusiness();
    }

    /**
     * Keeps the rows around a note in step when it moves between linked notebooks.
     */
    @NonNull
    public final LinkedNotesHelper getLinkedNotesHelper() {
        return new LinkedNotesHelper(this);
    }

    /**
     * Turns notebook invitations into what the service needs to join them.
     */
    @NonNull
    public final SharingHelper sharingHelper() {
        return new SharingHelper(this);
    }

    public static final class UserSync {
        private final Account2 account;

        UserSync(Account2 account) {
            this.account = account;
        }

        /**
         * A business note's users are the business's users, so their profiles are synced (at most
         * once an hour, as UserProfileManager allows). Other notes have no user list to sync.
         */
        public void syncNoteUsers(String noteGuid, boolean isLinked, boolean isBusiness) throws Exception {
            if (isBusiness) {
                // Exceptions from the profile sync propagate to the caller; when isBusiness is
                // false, nothing runs.
                UserProfileManager.getInstance().syncUserProfiles(account);
            }
        }
    }

    public static final class NoteUpdater {
        private final Account2 account;
        /**
         * Fields are collected here and written in a single update by commit.
         */
        private final ContentValues values = new ContentValues();
        private String noteGuid;

        NoteUpdater(Account2 account) {
            this.account = account;
        }

        /**
         * The viewer's record that the note was viewed: its last_viewed (notes or, with a linked notebook's guid,
         * linked_notes), for the recent notes; its title and the rest of its row stay.
         */
        public NoteUpdater updateTitle(String linkedNotebookGuid, String noteGuid) {
            // The write is subscribed at once and not awaited, so it may still be running when
            // this returns. The values gathered for commit are left untouched.
            account.getSyncClock().updateLastViewed2(linkedNotebookGuid, noteGuid).subscribe();
            return this;
        }

        /**
         * Writes the collected fields to the note's row (linked_notes for a linked note), marked
         * dirty so sync uploads them.
         */
        public void commit() {
            // Without a target guid or any collected field there is nothing to write, so the dirty
            // flag and timestamp are not added in that case.
            if (noteGuid == null || values.size() == 0) {
                return;
            }
            // Picks the table: linked notes are updated in linked_notes, all others in notes,
            // matched by guid.
            boolean isLinked = account.getSearchHelper().isLinkedNote(noteGuid);
            values.put("dirty", true);
            // Epoch milliseconds taken at commit time.
            values.put("updated", System.currentTimeMillis());
            account.getSyncClock().update(isLinked ? ScannableUris.LinkedNotes.linkedNotesUri : ScannableUris.Notes.notesUri,
                    values, "guid=?", new String[]{noteGuid});
        }
    }

    public static final class NoteFetcher {
        private final Account2 account;

        NoteFetcher(Account2 account) {
            this.account = account;
        }

        /**
         * Downloads the note into the local store, a linked note through its linked notebook.
         */
        public boolean fetchNote(Context context, String noteGuid, String notebookGuid, boolean isLinked) {
            // A linked note goes through downloadLinkedNote; any other note goes through syncNote
            // with false as its second argument. The boolean returned is whatever the provider
            // reports.
            return isLinked ? account.getNoteProvider().downloadLinkedNote(noteGuid)
                    : account.getNoteProvider().syncNote(noteGuid, false);
        }
    }

    public static final class Contacts {
        private final Account2 account;

        Contacts(Account2 account) {
            this.account = account;
        }

        /**
         * Business: the users of the business known here. Personal: the message threads.
         */
        public int getContactCount(boolean business) {
            // The business count takes only user_profile rows flagged same_business=1; the
            // personal count takes every message_threads row.
            String sql = business ? "SELECT COUNT(*) FROM user_profile WHERE same_business=1"
                    : "SELECT COUNT(*) FROM message_threads";
            Cursor cursor = null;
            try {
                cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, null);
                // A null cursor or an empty result yields 0.
                return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } catch (IOException e) {
                // A database that cannot be opened, for instance after resetAuthValid, counts as
                // zero contacts instead of failing.
                return 0;
            } finally {
                // Closed on every path, including the returns above.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static final class Settings {
        private final Account2 account;

        Settings(Account2 account) {
            this.account = account;
        }

        /**
         * The notebook the service keeps for the user inside the business, a linked notebook.
         */
        public StringPref getNotebookGuidPref() {
            // The value is read from the account info when this is called and is not tracked
            // afterwards.
            return new StringPref(account.getAccountInfo().getUserNotebook());
        }
    }

    public static final class StringPref {
        private final String value;

        StringPref(String value) {
            this.value = value;
        }

        public String getValueOr(String defaultValue) {
            // Null and empty both fall back: a value of "" with default "x" gives "x".
            return TextUtils.isEmpty(value) ? defaultValue : value;
        }
    }

    public static final class Intents {
        private final Account2 account;

        Intents(Account2 account) {
            this.account = account;
        }

        /**
         * The note list of the deleted notes: the business ones (filter 15) or the personal ones
         * (filter 14).
         */
        public Intent getTrashIntent(boolean business) {
            return account.getNotebookProvider().createFilterIntent(business);
        }
    }

    public static final class LinkedNotesHelper {
        private final Account2 account;

        LinkedNotesHelper(Account2 account) {
            this.account = account;
        }

        /**
         * Linked tags belong to one linked notebook: the note's tags are added to the target
         * linked notebook, where it does not have them yet.
         */
        public void moveToLinkedNotebook(String noteGuid, String linkedNotebookGuid) throws IOException {
            // Each tag of the note is copied as a new row whose linked_notebook_guid is the
            // target. GROUP BY guid keeps one source row per tag guid even when the tag already
            // has rows in several notebooks, and OR IGNORE drops any copy that would break a
            // unique constraint. The source rows stay in place, and an IOException from opening
            // the database reaches the caller.
            account.getDatabaseHelper().getWritableDatabase().execSQL(
                    "INSERT OR IGNORE INTO linked_tags_table (guid, parent_guid, name, usn, dirty, linked_notebook_guid) "
                            + "SELECT guid, parent_guid, name, usn, dirty, ? FROM linked_tags_table "
                            + "WHERE guid IN (SELECT tag_guid FROM linked_note_tag WHERE note_guid=?) GROUP BY guid",
                    new Object[]{linkedNotebookGuid, noteGuid});
        }
    }

    public static final class SharingHelper {
        private final Account2 account;

        SharingHelper(Account2 account) {
            this.account = account;
        }

        /**
         * The shard the shared notebook of the invitation is looked up on: the account's own.
         */
        public String getShareKey(String inviteCode) {
            return account.getAccountInfo().getShardId();
        }
    }
}

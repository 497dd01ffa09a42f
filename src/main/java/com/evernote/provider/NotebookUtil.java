/*
 * Gives one account access to its notebooks in the local database: names, note counts, sizes,
 * sharing, offline state, workspace links, name checks, and the intents and dialogs built around
 * notebooks. forAccount picks the implementation: a private database-backed subclass bound to a
 * single account, or one shared no-op instance that logs a warning and returns neutral values. The
 * abstract base also holds a few concrete helpers that use only abstract methods and three
 * overridable account hooks, so they work with either implementation. The database subclass reads
 * and writes through the account's content provider, its sync clock, raw SQLite handles and
 * ProviderQueries builders. It keeps an LRU cache of share-count Singles per notebook guid, which
 * removeNotebookFromCache clears. Note-count and size updates read, change and write the row
 * between UpdateGuidFetcher lock2 and unlock calls on the same guid.
 */
package com.evernote.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.client.MessagesModule;
import com.evernote.client.EvernoteService;
import com.evernote.client.NotebookFlags;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileManager;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardDialog;
import com.evernote.messages.CardViewProvider;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.messages.PromoCardView;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.ActivityIntentBuilder;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BaseCursorList2;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.notebook.NotebookListDao;
import com.evernote.ui.notebook.NotebookSession;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.DialogHelper;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidFetcher;
import com.evernote.util.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.diagnostics2.BreadcrumbWriter;
import model.codes.NotificationLevel;
import model.codes.SharePrivilege;
import database.cursor.CursorMapper;
import database.cursor.CursorReader;
import database.cursor.QueryResult;
import account3.Contact;
import account3.ContactType;
import account3.LinkedNotebook;
import account3.NotebookRestrictions;
import account2.ServiceLevel;
import account3.UserIdentity;
import account3.UserIdentityType;
import exceptions.NotebookNotFoundException;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import app.sync.model.NotebookCursorMapper;
import app.sync.model.NotebookModel;
import app.notestore.Invitation;
import app.notestore.Membership;
import app.notestore.SharingInfo;
import paywall2.PayWallDiscountManager;
import ranking.Ranker;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import notebook.NotebookMapper;
import notebook.RemoteNotebook;
import io.reactivex.android.schedulers.AndroidSchedulers;
import rxdb.DatabaseTransformers;
import rxdb.RankTransformers;
import app.scan.ScannableIntentKt;
import io.reactivex.schedulers.Schedulers;
import database.clause.EqualityCondition;
import database.clause.SqlClause;
import app.db.ContentWriter;
import com.evernote.R;

/**
 * Callers get instances only through forAccount, so every method here is either overridden by the
 * no-op instance or by DatabaseNotebookUtil. Linked notebooks appear under two identifiers: the
 * remote_notebooks or linked notebook row's guid column and its notebook_guid column. Each method
 * picks one of them in its selection, so check the column before passing a guid from elsewhere.
 * Some methods block on the calling thread, and others return Rx sources that query when
 * subscribed.
 */
public abstract class NotebookUtil {

    /**
     * Static logger shared by the base class, both subclasses and DefaultNotebookUpdate, so all
     * their messages carry this class's simple name as the tag.
     */
    protected static final TagLogger LOG = TagLogger.forTag(NotebookUtil.class.getSimpleName());

    /**
     * Matches a single character that is a control character, a line separator or a paragraph
     * separator. generateUniqueName replaces each match with a space on the NAME_INVALID path; for
     * example a tab inside "A<tab>B" becomes "A B". Ordinary space separators (Zs) are not
     * matched, so spaces inside a name are kept.
     */
    private static final Pattern CONTROL_CHARS_PATTERN = Pattern.compile("" +
            "(" +
            "[\\p{Cc}" + //Control chars
            "\\p{Zl}" + //Unicode line separators
            "\\p{Zp}" + //Unicode paragraph separators
            "]" +
            ")"
    );

    /**
     * Stateless, so one instance serves every account that forAccount does not bind to the
     * database. Its methods return null, false, 0, empty collections, empty Maybe or Observable
     * sources, or already completed Completables. Except where noted, each method first logs a
     * warning so that unexpected use can be seen in the log. Callers that dereference a returned
     * object must handle the null cases here.
     */
    private static final NotebookUtil NO_OP_UTIL = new NotebookUtil() {
        @Override
        public NotebookListDao.NotebookListResult findNotebookByName(String lowerCaseName, int onlyAppCount, boolean allowSingle) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean isStackDirty(String stackGuid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByNameOrCreate(String lowerCaseName, int onlyAppCount, boolean allowSingle) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        // Returns a Single with a value rather than an empty source, because a Single must emit
        // once; subscribers see FALSE, the same value the database version uses when no row
        // matches.
        @Override
        public Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return Single.just(Boolean.FALSE);
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByNameWithFlags(String lowerCaseName, int onlyAppCount, boolean allowSingle, boolean onlyAppCreatableNbs) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean isNotebookLinkedDirty(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByNameAndType(String lowerCaseName, int onlyAppCount) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean existsRemoteNotebook(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public String getNotebookGuidByName(String name, boolean isBusiness) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public LinkedNotebook getSharedNotebook(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        @Nullable
        public NotebookShareInfo getLinkedNotebookInfo(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean markNotebookDirty(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        // An empty Maybe means getLinkedNotebookInfo in the base contract would get null from
        // blockingGet, matching the "not found" result of the database version.
        @Override
        public Maybe<NotebookShareInfo> queryLinkedNotebookInfos(SQLiteDatabase db, String linkedNotebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public String generateUniqueName(String title, NameValidationResult.NameError nameError, boolean isBusinessNotebook) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public int countNotes(String notebookGuid, boolean isLinked, boolean activeOnly) {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public boolean isNotebookReferenced(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public NotebookModel getNotebookModel(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Observable<Float> getSyncProgress(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public NotebookRecord getNotebookInfo(String guid) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public void refreshNoteCount2(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
        }

        @Override
        public NotebookRecord getNotebookDirtyInfo(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Completable removeWorkspaceAssociation(String oldNotebookGuid, String newNotebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return Completable.complete();
        }

        @Override
        public NotebookInfo getLocalNotebook(String guid) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        // Emits zero, so a caller reading the Single's value as an updated-row count sees that
        // nothing changed.
        @Override
        public Single markNotebookDeleted(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return Single.just(0);
        }

        @Override
        public String getNotebookName(@NonNull String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public void updateNoteCount(String notebookGuid, boolean isLinked, boolean increment, int count) {
            LOG.warn("Called on no-op notebook util");
        }

        @Override
        @NonNull
        public List<Contact> getShareRecipients(String guid) {
            LOG.warn("Called on no-op notebook util");
            return Collections.emptyList();
        }

        @Override
        public void setOffline(String notebookGuid, boolean isLinked, boolean offline) {
            LOG.warn("Called on no-op notebook util");
        }

        @Override
        public ShareStatus getSharedStatus(String guid) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public void setNotebookOrder(String notebookGuid, boolean isLinked, long order) {
            LOG.warn("Called on no-op notebook util");
        }

        @Override
        @NonNull
        public List<Integer> getSharedUserIds(String nbGuid) {
            LOG.warn("Called on no-op notebook util");
            return Collections.emptyList();
        }

        @Override
        public Completable setWorkspaceDirty(String notebookGuid, boolean dirty) {
            LOG.warn("Called on no-op notebook util");
            return Completable.complete();
        }

        @Override
        public long getNotebookSize(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return 0L;
        }

        @Override
        public boolean hasStackedNotebooks(String stack, boolean isBusiness) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public int countSharedUsers(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public boolean moveNotebookGuid(String oldGuid, String newGuid) throws IOException {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Observable<String> getOfflineNotebookGuids(boolean includeBusiness, boolean onlyInCurrentBusiness) {
            LOG.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public void updateOfflineStatus(String guid, boolean isLinked, boolean wasActive, boolean isActive) {
            LOG.warn("Called on no-op notebook util");
        }

        @Override
        public String getLinkedNotebookGuid(String guid) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public int adjustNotebookSize(String guid, long adjustBy) {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public int getOwnedSharedNotebookCount() {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Completable updateWorkspaceAssociation(String notebookGuid, String workspaceGuid, boolean dirty) {
            LOG.warn("Called on no-op notebook util");
            return Completable.complete();
        }

        @Override
        public int getNotebookCount() {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public int getBusinessNotebookCount() {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public NotebookListDao.NotebookListItem populateLinkedItem(Cursor cursor, NotebookListDao.NotebookListItem item, boolean isBusiness) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public NotebookListDao.NotebookListResult getNotebookDetails(int onlyAppCount, boolean allowPersonalNotebook, boolean filterPersonalNb, boolean onlyAppCreatableNbs) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public int getNotebookCountByType(boolean filterPersonalNb) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Map<Integer, AvatarEntry> getNotebookAvatars(Context context, String nbGuid, boolean isBusiness) {
            LOG.warn("Called on no-op notebook util");
            return Collections.emptyMap();
        }

        @Override
        public Maybe<RemoteNotebook> getRemoteNotebook(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public Observable<RemoteNotebook> getBusinessNotebooks() {
            LOG.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public String getRemoteGuid(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        // Unlike its siblings this method logs nothing and just returns an empty Observable.
        @Override
        public Observable<RemoteNotebook> getDuplicateRemoteNotebooks(String notebookGuid) {
            return Observable.empty();
        }

        @Override
        public Maybe<RemoteNotebook> getRemoteNotebooksForNotebook(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public Dialog createOfflineUpsellDialog(Activity activity, String tag) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public NotebookAccess getNotebookBusinessInfo(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public String normalizeName(String name) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Observable<String> getNotebookStack(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public void closeResult(NotebookListDao.NotebookListResult result, String source) {
            LOG.warn("Called on no-op notebook util");
        }

        // Builds a fresh empty result instead of null so the NonNull contract holds; closeResult
        // on such a result has no cursor to close.
        @Override
        @NonNull
        public NotebookListDao.NotebookListResult getNotebookByType(int onlyAppCount, String startsWith, String exclude) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return new NotebookListDao.NotebookListResult();
        }

        @Override
        public int countNotebooksWithoutWorkspace() {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Dialog createDeleteNotebookDialog(String notebookGuid, String notebookName, EvernoteFragment fragment, EvernoteFragmentActivity activity) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        // Returns the default restrictions rather than null, so getNotebookIntent can still
        // convert them to flags with NotebookFlags.toFlags.
        @Override
        public NotebookRestrictions getNotebookPermissions(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return NotebookFlags.defaultRestrictions();
        }

        // A result with a null error reads as valid, but guid and intent stay null because nothing
        // is inserted.
        @Override
        @NonNull
        public NameValidationResult validateNotebookName(String name, boolean isBusinessNotebook) {
            LOG.warn("Called on no-op notebook util");
            return new NameValidationResult();
        }

        // -1 is also what the database version returns when no remote_notebooks row matches, so
        // callers see one "unknown" value for both cases.
        @Override
        public int getLinkedUpdateCount(@NonNull String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return -1;
        }

        // Delegates to validateNotebookName, which never sets an error here, so no unique-name
        // retry happens and the result's name stays null.
        @Override
        @NonNull
        public NameValidationResult makeUniqueNotebookName(String name, boolean isBusinessNotebook) {
            LOG.warn("Called on no-op notebook util");
            return validateNotebookName(name, isBusinessNotebook);
        }

        @Override
        public int getNotebookUsn(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public boolean isNoteInNotebook(String noteGuid, String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Intent createLinkedNotebookIntent(String guid, String name, int restrictions, boolean publishedToBusiness) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean nameExists(String name, boolean checkRemote, boolean remoteOnly) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Intent createFilterIntent(boolean filterLinked) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean isNameTaken(String name, boolean checkRemote, boolean remoteOnly, boolean allowDuplicate) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Intent createLinkedIntent(String guid, String name, int restrictions) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        // Emits zero, so share-count badges show no recipients instead of waiting on a Single that
        // never emits.
        @Override
        public Single<Integer> getShareCountCached(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return Single.just(0);
        }

        @Override
        public Intent createNotebookIntent(String guid, String name) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Observable<Account2> getAccountNotebookRole(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public Intent createStackIntent(String stackName, boolean isBusinessStack) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Map<String, Integer> getAllShareCounts() {
            LOG.warn("Called on no-op notebook util");
            return Collections.emptyMap();
        }

        // Warns through the caller's logger rather than LOG, so the message appears under the
        // caller's tag.
        @Override
        public void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, TagLogger logger, @Nullable String notebookGuid) {
            logger.warn("Called on no-op notebook util");
        }

        @Override
        public Maybe<String> getWorkspaceGuids(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public void removeNotebookFromCache(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
        }

        @Override
        public NotebookListDao.NotebookListItem populateListItem(Cursor cursor, NotebookListDao.NotebookListItem item, boolean isBusiness) {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean hasBusinessId(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public NotebookListDao.NotebookListResult getNotebookByTypeOrDefault(int onlyAppCount, boolean allowSingle) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean isBusinessNotebook(String nbGuid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public NotebookListDao.NotebookListResult getNotebookByTypeFull(int onlyAppCount, boolean allowPersonalNotebook, boolean filterPersonalNb, boolean onlyAppCreatableNbs) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean isNotebookUnsharedOrNever(String guid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public int getNotebookTotal() throws Exception {
            LOG.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        @NonNull
        public boolean hasSharedRemote(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public List<RemoteNotebook> getNotebooksNeedingCatchUp() {
            LOG.warn("Called on no-op notebook util");
            return Collections.emptyList();
        }

        @Override
        public boolean isNotebookOffline2(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public List<String> getBusinessStacks() throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean isNotebookPublished(String notebookGuid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Observable<String> getGuidObservable() {
            LOG.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public boolean isNotebookWritable(String notebookGuid) throws NotebookNotFoundException {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Observable<String> getNameObservable() {
            LOG.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public boolean isNotebookRevoked(String guid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByNameType(String lowerCaseName, int onlyAppCount) throws Exception {
            LOG.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean isShareNameDirty(String guid) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean hasNote(String noteGuid, String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util");
            return false;
        }
    };

    /**
     * Selects by account.isInvalidated(): when it returns true a new database-backed instance
     * bound to this account is built on every call; otherwise the shared NO_OP_UTIL is returned.
     * Separate calls therefore get separate instances, each with its own share-count cache.
     */
    public static NotebookUtil forAccount(@NonNull Account2 account) {
        return account.isInvalidated() ? new DatabaseNotebookUtil(account) : NO_OP_UTIL;
    }

    public abstract NotebookListDao.NotebookListResult findNotebookByName(String lowerCaseName, int onlyAppCount, boolean allowSingle) throws Exception;

    public abstract boolean isStackDirty(String stackGuid);

    public abstract NotebookListDao.NotebookListResult findNotebookByNameOrCreate(String lowerCaseName, int onlyAppCount, boolean allowSingle) throws Exception;

    public abstract Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid);

    public abstract NotebookListDao.NotebookListResult findNotebookByNameWithFlags(String lowerCaseName, int onlyAppCount, boolean allowSingle, boolean onlyAppCreatableNbs) throws Exception;

    public abstract boolean isNotebookLinkedDirty(String notebookGuid, boolean isLinked);

    public abstract NotebookListDao.NotebookListResult findNotebookByNameAndType(String lowerCaseName, int onlyAppCount) throws Exception;

    public abstract boolean existsRemoteNotebook(String notebookGuid);

    public abstract String getNotebookGuidByName(String name, boolean isBusiness);

    public abstract LinkedNotebook getSharedNotebook(String notebookGuid);

    /**
     * True when the linked notebook is shared by this account's own user.
     */
    public boolean isOwnedNotebook(String linkedNotebookGuid) {
        // getSharedNotebook in the database version skips rows whose sync_mode is REVOKED, so a
        // revoked notebook is reported as not owned. The username comparison is exact and
        // case-sensitive, and the no-op instance returns false because it finds no notebook.
        LinkedNotebook notebook = getSharedNotebook(linkedNotebookGuid);
        return notebook != null && notebook.getUsername() != null
                && notebook.getUsername().equals(getAccountUsername());
    }

    /**
     * True when the linked notebook was joined through a share, not as a public notebook.
     */
    public boolean isSharedNotebook(String linkedNotebookGuid) {
        LinkedNotebook notebook = getSharedNotebook(linkedNotebookGuid);
        // Same lookup as isOwnedNotebook: a revoked or unknown linked notebook gives false.
        return notebook != null && notebook.getSharedNotebookGlobalId() != null;
    }

    /**
     * True when the linked notebook is known here and was shared into this account by another
     * user.
     */
    public boolean isFromOtherAccount(String linkedNotebookGuid) {
        // Queries the linked notebook twice, once directly and once inside isOwnedNotebook. A null
        // username on the row also counts as "from another account" once the row exists.
        return getSharedNotebook(linkedNotebookGuid) != null && !isOwnedNotebook(linkedNotebookGuid);
    }

    /**
     * The notebook that notes go to: the given one when it may be written, else the account's
     * default notebook.
     */
    public String getNotebookIdFor(String notebookGuid, boolean writable) {
        // The fallback comes from getDefaultNotebookGuid, which is null in the no-op instance, so
        // an unwritable notebook then yields null.
        return writable ? notebookGuid : getDefaultNotebookGuid();
    }

    /**
     * The note list intent of a notebook, named from the local tables: a linked notebook takes its
     * share name and its permissions as restriction flags.
     */
    public Intent getNotebookIntent(String notebookGuid, boolean isLinked) {
        // Example: a linked notebook's name comes from remote_notebooks.share_name and its flags
        // from the permissions column through getNotebookPermissions. A personal notebook's name
        // comes from notebooks.name. In the database version both intent builders also write the
        // current time as the notebook's nb_order.
        String name = getNotebookName(notebookGuid, isLinked);
        if (isLinked) {
            return createLinkedIntent(notebookGuid, name, NotebookFlags.toFlags(getNotebookPermissions(notebookGuid)));
        }
        return createNotebookIntent(notebookGuid, name);
    }

    /**
     * One-time check of a linked note's notebook: true once its linked notebook row is known
     * here.
     */
    public boolean checkLinkedNotebook(String linkedNotebookGuid) {
        // Revoked rows are excluded by the query, so a linked notebook whose share was revoked
        // stays unchecked.
        return getSharedNotebook(linkedNotebookGuid) != null;
    }

    /**
     * The account's notebook preferences.
     */
    @NonNull
    public NotebookPrefs getPrefs() {
        // With no owner account (the no-op instance) the preferences are null, so
        // NotebookPrefs.getValue returns whatever default the caller passes.
        Account2 account = getOwnerAccount();
        return new NotebookPrefs(account == null ? null : account.getAccountInfo().getPreferences());
    }

    /**
     * Makes the notebook the account's default notebook on the service; execute() sends it.
     */
    @NonNull
    public DefaultNotebookUpdate setDefaultNotebook(String notebookGuid) {
        // Only builds the command object; nothing reaches the service until execute() is called on
        // it.
        return new DefaultNotebookUpdate(this, notebookGuid);
    }

    /**
     * The name of the notebook that holds the notes kept only on this device, as stored in the
     * account's preferences ("local_note_mode").
     */
    public static final class NotebookPrefs {
        @Nullable
        private final android.content.SharedPreferences prefs;

        NotebookPrefs(@Nullable android.content.SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * Example: with prefs null, getValue("x") returns "x"; otherwise the stored string under
         * the key, or "x" when that key is absent.
         */
        public String getValue(String defaultValue) {
            return prefs == null ? defaultValue : prefs.getString("local_note_mode", defaultValue);
        }
    }

    /**
     * Small command holding the util and the target guid; execute() may be called more than once,
     * and each call starts its own thread.
     */
    public static final class DefaultNotebookUpdate {
        private final NotebookUtil notebookUtil;
        private final String notebookGuid;

        DefaultNotebookUpdate(NotebookUtil notebookUtil, String notebookGuid) {
            this.notebookUtil = notebookUtil;
            this.notebookGuid = notebookGuid;
        }

        /**
         * On a worker thread: reads the notebook from the service (through its linked notebook
         * when it is one), marks it the default and writes it back. Failures are logged.
         */
        public void execute() {
            // Returns at once for the no-op instance, whose owner account is null, so nothing is
            // sent and no thread starts.
            final Account2 account = notebookUtil.getOwnerAccount();
            if (account == null) {
                LOG.warn("setDefaultNotebook called without an account");
                return;
            }
            // The caller gets no result or callback; success or failure is only visible in the
            // log.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Linked versus personal is decided by whether a non-revoked linked
                        // notebook row exists, so a revoked linked notebook is handled as a
                        // personal one.
                        boolean isLinked = notebookUtil.getSharedNotebook(notebookGuid) != null;
                        NotebookSession session = new NotebookSession(Evernote.getAppContext(), account, notebookGuid, isLinked);
                        account3.Notebook notebook = session.getNotebook();
                        notebook.setDefaultNotebook(true);
                        // The notebook is fetched and changed in place with only the default flag
                        // set, then written back whole through the same session.
                        session.applyNotebookChanges(notebook);
                    } catch (Exception e) {
                        LOG.error("setDefaultNotebook failed", e);
                    }
                }
            }).start();
        }
    }

    /**
     * The account whose tables this works on; null for the no-op instance.
     */
    @Nullable
    protected Account2 getOwnerAccount() {
        // Base hooks return null; DatabaseNotebookUtil overrides all three to read from its
        // account, so the concrete helpers above degrade to "not found" answers on the no-op
        // instance.
        return null;
    }

    @Nullable
    protected String getAccountUsername() {
        return null;
    }

    @Nullable
    protected String getDefaultNotebookGuid() {
        return null;
    }

    @Nullable
    public abstract NotebookShareInfo getLinkedNotebookInfo(String notebookGuid);

    public abstract boolean markNotebookDirty(String guid, boolean isLinked);

    public abstract Maybe<NotebookShareInfo> queryLinkedNotebookInfos(SQLiteDatabase db, String linkedNotebookGuid);

    public abstract String generateUniqueName(String title, NameValidationResult.NameError nameError, boolean isBusinessNotebook);

    public abstract int countNotes(@Nullable String notebookGuid, boolean isLinked, boolean activeOnly);

    public abstract boolean isNotebookReferenced(String guid, boolean isLinked);

    public abstract NotebookModel getNotebookModel(String guid, boolean isLinked);

    public abstract Observable<Float> getSyncProgress(String notebookGuid, boolean isLinked);

    public abstract NotebookRecord getNotebookInfo(String guid);

    public abstract void refreshNoteCount2(String notebookGuid, boolean isLinked);

    public abstract NotebookRecord getNotebookDirtyInfo(String guid, boolean isLinked);

    public abstract Completable removeWorkspaceAssociation(String oldNotebookGuid, String newNotebookGuid);

    public abstract NotebookInfo getLocalNotebook(String guid);

    public abstract Single markNotebookDeleted(String notebookGuid);

    @Nullable
    public abstract String getNotebookName(@NonNull String notebookGuid, boolean isLinked);

    public abstract void updateNoteCount(String notebookGuid, boolean isLinked, boolean increment, int count);

    @NonNull
    public abstract List<Contact> getShareRecipients(String guid);

    public abstract void setOffline(String notebookGuid, boolean isLinked, boolean offline);

    public abstract ShareStatus getSharedStatus(String guid);

    public abstract void setNotebookOrder(String notebookGuid, boolean isLinked, long order);

    @NonNull
    public abstract List<Integer> getSharedUserIds(String nbGuid);

    public abstract Completable setWorkspaceDirty(String notebookGuid, boolean dirty);

    public abstract long getNotebookSize(String notebookGuid, boolean isLinked);

    public abstract boolean hasStackedNotebooks(String stack, boolean isBusiness);

    public abstract int countSharedUsers(String notebookGuid);

    @WorkerThread
    public abstract boolean moveNotebookGuid(String oldGuid, String newGuid) throws IOException;

    public abstract Observable<String> getOfflineNotebookGuids(boolean includeBusiness, boolean onlyInCurrentBusiness);

    public abstract void updateOfflineStatus(String guid, boolean isLinked, boolean wasActive, boolean isActive);

    public abstract String getLinkedNotebookGuid(String guid);

    public abstract int adjustNotebookSize(String guid, long adjustBy);

    public abstract int getOwnedSharedNotebookCount();

    public abstract Completable updateWorkspaceAssociation(String notebookGuid, String workspaceGuid, boolean dirty);

    public abstract int getNotebookCount();

    public abstract int getBusinessNotebookCount();

    public abstract NotebookListDao.NotebookListItem populateLinkedItem(Cursor cursor, NotebookListDao.NotebookListItem item, boolean isBusiness);

    public abstract NotebookListDao.NotebookListResult getNotebookDetails(int onlyAppCount, boolean allowPersonalNotebook, boolean filterPersonalNb, boolean onlyAppCreatableNbs) throws Exception;

    public abstract int getNotebookCountByType(boolean filterPersonalNb) throws Exception;

    public abstract Map<Integer, AvatarEntry> getNotebookAvatars(Context context, String nbGuid, boolean isBusiness);

    public abstract Maybe<RemoteNotebook> getRemoteNotebook(String notebookGuid);

    public abstract Observable<RemoteNotebook> getBusinessNotebooks();

    public abstract String getRemoteGuid(String notebookGuid);

    public abstract Observable<RemoteNotebook> getDuplicateRemoteNotebooks(String notebookGuid);

    public abstract Maybe<RemoteNotebook> getRemoteNotebooksForNotebook(String notebookGuid);

    public abstract Dialog createOfflineUpsellDialog(Activity activity, String tag);

    public abstract NotebookAccess getNotebookBusinessInfo(String notebookGuid);

    public abstract String normalizeName(String name);

    public abstract Observable<String> getNotebookStack(String notebookGuid, boolean isLinked);

    public abstract void closeResult(NotebookListDao.NotebookListResult result, String source);

    @NonNull
    public abstract NotebookListDao.NotebookListResult getNotebookByType(int onlyAppCount, String startsWith, String exclude) throws Exception;

    public abstract int countNotebooksWithoutWorkspace();

    public abstract Dialog createDeleteNotebookDialog(String notebookGuid, String notebookName, EvernoteFragment fragment, EvernoteFragmentActivity activity);

    public abstract NotebookRestrictions getNotebookPermissions(String notebookGuid);

    @NonNull
    public abstract NameValidationResult validateNotebookName(String name, boolean isBusinessNotebook);

    public abstract int getLinkedUpdateCount(@NonNull String notebookGuid);

    @NonNull
    public abstract NameValidationResult makeUniqueNotebookName(String name, boolean isBusinessNotebook);

    public abstract int getNotebookUsn(String guid, boolean isLinked);

    public abstract boolean isNoteInNotebook(String noteGuid, String notebookGuid, boolean isLinked);

    public abstract Intent createLinkedNotebookIntent(String guid, String name, int restrictions, boolean publishedToBusiness);

    public abstract boolean nameExists(String name, boolean checkRemote, boolean remoteOnly);

    public abstract Intent createFilterIntent(boolean filterLinked);

    public abstract boolean isNameTaken(String name, boolean checkRemote, boolean remoteOnly, boolean allowDuplicate);

    public abstract Intent createLinkedIntent(String guid, String name, int restrictions);

    public abstract Single<Integer> getShareCountCached(String notebookGuid, boolean isLinked);

    public abstract Intent createNotebookIntent(String guid, String name);

    public abstract Observable<Account2> getAccountNotebookRole(String notebookGuid);

    public abstract Intent createStackIntent(String stackName, boolean isBusinessStack);

    public abstract Map<String, Integer> getAllShareCounts();

    public abstract void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, TagLogger logger, @Nullable String notebookGuid);

    public abstract Maybe<String> getWorkspaceGuids(String notebookGuid);

    /**
     * Guid of the workspace the notebook belongs to, or null when it is in none. Blocks on the
     * query, so call it off the main thread.
     */
    @Nullable
    public String getWorkspaceGuid(String notebookGuid) {
        // blockingGet on an empty Maybe returns null, so "no workspace row" and the no-op instance
        // both give null. Blocks while the database version runs its query.
        return getWorkspaceGuids(notebookGuid).blockingGet();
    }

    /**
     * True when the notebook belongs to a workspace. The association is kept per notebook guid,
     * personal or linked alike.
     */
    public boolean isInWorkspace(String notebookGuid, boolean isLinked) {
        // The no-op instance has no workspace rows, so this is false there.
        return getWorkspaceGuid(notebookGuid) != null;
    }

    /**
     * True when the account holds the notebook: a linked notebook in remote_notebooks, a personal
     * one in notebooks.
     */
    public boolean notebookExists(String guid, boolean isLinked) {
        // Linked notebooks are looked up by remote_notebooks.guid, personal ones through
        // getLocalNotebook, which also returns null for a null guid.
        return isLinked ? existsRemoteNotebook(guid) : getLocalNotebook(guid) != null;
    }

    @WorkerThread
    public abstract void removeNotebookFromCache(String notebookGuid);

    public abstract NotebookListDao.NotebookListItem populateListItem(Cursor cursor, NotebookListDao.NotebookListItem item, boolean isBusiness);

    public abstract boolean hasBusinessId(String notebookGuid);

    public abstract NotebookListDao.NotebookListResult getNotebookByTypeOrDefault(int onlyAppCount, boolean allowSingle) throws Exception;

    public abstract boolean isBusinessNotebook(String nbGuid);

    public abstract NotebookListDao.NotebookListResult getNotebookByTypeFull(int onlyAppCount, boolean allowPersonalNotebook, boolean filterPersonalNb, boolean onlyAppCreatableNbs) throws Exception;

    public abstract boolean isNotebookUnsharedOrNever(String guid);

    public abstract int getNotebookTotal() throws Exception;

    public abstract boolean hasSharedRemote(String notebookGuid);

    public abstract List<RemoteNotebook> getNotebooksNeedingCatchUp();

    public abstract boolean isNotebookOffline2(String guid, boolean isLinked);

    public abstract List<String> getBusinessStacks() throws Exception;

    public abstract boolean isNotebookPublished(String notebookGuid);

    public abstract Observable<String> getGuidObservable();

    @WorkerThread
    public abstract boolean isNotebookWritable(String notebookGuid) throws NotebookNotFoundException;

    public abstract Observable<String> getNameObservable();

    public abstract boolean isNotebookRevoked(String guid);

    public abstract NotebookListDao.NotebookListResult findNotebookByNameType(String lowerCaseName, int onlyAppCount) throws Exception;

    public abstract boolean isShareNameDirty(String guid);

    /** True when the note is already stored in the notebook (linked_notes when isLinked). */
    public abstract boolean hasNote(String noteGuid, String notebookGuid, boolean isLinked);

    /**
     * Database-backed implementation bound to one account for its lifetime. Reads go through
     * ProviderQueries, the account's content provider (getTagProvider) or raw SQLite; most writes
     * go through the account's sync clock, but a few update SQLite directly. Methods that catch
     * exceptions log them and return a neutral value, while others let them propagate, so check
     * each method before relying on either.
     */
    private static final class DatabaseNotebookUtil extends NotebookUtil {
        /**
         * Holds at most 250 cached share-count Singles, keyed by cacheKey(guid); every access is
         * synchronized on the cache itself, and the least recently used entry is dropped once the
         * limit is passed.
         */
        private final LruCache<String, Single<Integer>> countCache = new LruCache<>(250);
        private final Account2 account;
        /**
         * Delegate for the list, filter, count and size queries that this class only forwards to.
         */
        private final NotebookListDao notebookHelper;

        @Override
        protected String getAccountUsername() {
            // Read from account info at each call, so later changes to the account are seen.
            return account.getAccountInfo().getUsername();
        }

        @Override
        protected Account2 getOwnerAccount() {
            return account;
        }

        @Override
        protected String getDefaultNotebookGuid() {
            return account.getAccountInfo().getDefaultNotebookGuid();
        }

        /**
         * Counts active notes only. The -1 default is returned when the count query yields no row,
         * and refreshNoteCount2 treats any negative value as a failure and skips the write. Linked
         * notes are matched on linked_notes.notebook_guid here, while countNotes matches
         * linked_notebook_guid.
         */
        private int countNotesInNotebook2(String notebookGuid, boolean isLinked) {
            Integer defaultCount = -1;
            if (!isLinked) {
                return ProviderQueries.tableQuery("notes")
                        .setProjection("count(*)")
                        .setSelection("notebook_guid=? AND is_active=?")
                        .setSelectionArgs(notebookGuid, String.valueOf(1))
                        .buildFor(account)
                        .first(CursorMapper.INTEGER_MAPPER)
                        .orElse(defaultCount);
            }
            return ProviderQueries.tableQuery("linked_notes")
                    .setProjection("count(*)")
                    .setSelection("notebook_guid=? AND is_active=?")
                    .setSelectionArgs(notebookGuid, String.valueOf(1))
                    .buildFor(account)
                    .first(CursorMapper.INTEGER_MAPPER)
                    .orElse(defaultCount);
        }

        /**
         * Propagates IOException from the helper, so callers either declare it or catch it as a
         * generic Exception.
         */
        private SQLiteDatabase getWritableDatabase2() throws IOException {
            return account.getDatabaseHelper().getWritableDatabase();
        }

        /**
         * Uses the same lock as getShareCountCached, so an eviction cannot interleave with a
         * lookup-and-put of the same key.
         */
        private void evictCache(String notebookGuid) {
            String key = cacheKey(notebookGuid);
            synchronized (countCache) {
                countCache.remove(key);
            }
        }

        // Counts notebooks with the given name; a single match is tolerated when allowDuplicate is set.
        private boolean hasMatchingNotebook(String name, boolean allowDuplicate, boolean remote, boolean includeBusiness) {
            // Both the column and the argument are lowercased, so the match ignores case: "Work"
            // finds a row named "work". The remote branch matches share_name and, when
            // includeBusiness is false, adds a fixed "business_id IS NULL" clause that has no
            // arguments of its own.
            ProviderQueries.TableQueryBuilder builder = ProviderQueries.newTableQuery();
            if (remote) {
                SqlClause nameClause = EqualityCondition.of("lower(share_name)", name.toLowerCase());
                SqlClause clause = !includeBusiness ? EqualityCondition.combine(nameClause, new SqlClause() {
                    @Override
                    public Collection<String> args() {
                        return Collections.emptyList();
                    }

                    @Override
                    public String selection() {
                        return "business_id IS NULL ";
                    }
                }) : nameClause;
                builder.setSource("remote_notebooks").setProjection("guid").where(clause);
            } else {
                builder.setSource("notebooks").setProjection("guid")
                        .where(EqualityCondition.of("lower(name)", name.toLowerCase()));
            }
            // Two rows are enough to decide both cases: more than 0 without allowDuplicate, more
            // than 1 with it. Example: one row named "work" gives true for allowDuplicate false
            // and false for allowDuplicate true.
            return builder.setLimit(2).buildFor(account).count() > (allowDuplicate ? 1 : 0);
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByName(String lowerCaseName, int onlyAppCount, boolean allowSingle) throws Exception {
            // Forwards to the DAO; onlyAppCount and allowSingle are passed as given.
            return notebookHelper.filterBusinessNotebooks(lowerCaseName, onlyAppCount, allowSingle);
        }

        @Override
        public boolean isStackDirty(String stackGuid) {
            // Reads stack_dirty of the linked notebook row whose guid equals the argument; false
            // when no row matches.
            return ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                    .setProjection("stack_dirty")
                    .whereEquals("guid", stackGuid)
                    .buildFor(account)
                    .first(CursorMapper.BOOLEAN_MAPPER)
                    .orElse(Boolean.FALSE);
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByNameOrCreate(String lowerCaseName, int onlyAppCount, boolean allowSingle) throws Exception {
            // Same as findNotebookByNameWithFlags with onlyAppCreatableNbs false.
            return findNotebookByNameWithFlags(lowerCaseName, onlyAppCount, allowSingle, false);
        }

        @Override
        public Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid) {
            // Matches on notebook_guid, and first(FALSE) makes the Single emit false when no row
            // exists instead of failing.
            return ProviderQueries.tableQuery("remote_notebooks")
                    .setProjection("workspace_association_dirty")
                    .setSelection("notebook_guid=?")
                    .setSelectionArgs(notebookGuid)
                    .execute(account, CursorMapper.BOOLEAN_MAPPER)
                    .first(Boolean.FALSE);
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByNameWithFlags(String lowerCaseName, int onlyAppCount, boolean allowSingle, boolean onlyAppCreatableNbs) throws Exception {
            return notebookHelper.filterNotebooks(lowerCaseName, onlyAppCount, allowSingle, onlyAppCreatableNbs);
        }

        @Override
        public boolean isNotebookLinkedDirty(String notebookGuid, boolean isLinked) {
            // Only linked notebooks can be true. The guid is mapped to the row's notebook_guid,
            // then the account's linked notebook loader is asked for it. A successful load gives
            // true, and any error gives false. Blocks the calling thread until the load finishes.
            if (isLinked) {
                String linkedGuid = getLinkedNotebookGuid(notebookGuid);
                if (linkedGuid != null) {
                    return account.getLinkedNotebookLoader().load(linkedGuid)
                            .map(result -> Boolean.TRUE)
                            .onErrorReturn(throwable -> Boolean.FALSE)
                            .blockingGet();
                }
            }
            return false;
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByNameAndType(String lowerCaseName, int onlyAppCount) throws Exception {
            return notebookHelper.filterPersonalNotebooks(lowerCaseName, onlyAppCount);
        }

        @Override
        public boolean existsRemoteNotebook(String notebookGuid) {
            return ProviderQueries.tableQuery("remote_notebooks")
                    .setProjection("guid")
                    .whereEquals("guid", notebookGuid)
                    .buildFor(account)
                    .count() > 0;
        }

        @Override
        public String getNotebookGuidByName(String name, boolean isBusiness) {
            // An empty or null name returns null without a query. Unlike hasMatchingNotebook this
            // comparison is exact and case-sensitive. The business branch searches every
            // remote_notebooks row by share_name, not only rows of the account's business, and the
            // first matching row wins when several share a name.
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            String guid = null;
            Cursor cursor = null;
            try {
                cursor = account.getDatabaseHelper().getWritableDatabase().rawQuery(isBusiness
                        ? "SELECT guid AS query FROM remote_notebooks WHERE share_name = ?"
                        : "SELECT guid AS query FROM notebooks WHERE name = ?", new String[]{name});
                if (cursor != null && cursor.moveToFirst()) {
                    guid = cursor.getString(0);
                }
            } catch (Exception e) {
                // Query failures are logged and give null, the same value as "no match".
                LOG.error("exception while querying", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return guid;
        }

        @Override
        public LinkedNotebook getSharedNotebook(String notebookGuid) {
            // The guid goes through the search helper's resolveGuid before the query;
            // queryLinkedNotebook then returns null for a null result, a missing row or a revoked
            // row.
            return queryLinkedNotebook(account.getSearchHelper().resolveGuid(notebookGuid));
        }

        @Override
        @Nullable
        public NotebookShareInfo getLinkedNotebookInfo(String guid) {
            try {
                // Blocks on the Maybe: an empty result gives null, and a failure to open the
                // database is logged and also gives null.
                return queryLinkedNotebookInfos(getWritableDatabase2(), guid).blockingGet();
            } catch (Exception e) {
                LOG.error("getLocalLinkedNotebookLinkInfo", e);
                return null;
            }
        }

        @Override
        public boolean markNotebookDirty(String guid, boolean isLinked) {
            // Linked notebooks are updated through the linked notebook URI and personal ones
            // through the notebooks URI, both matched by guid. True only when at least one row
            // changed; errors are logged and give false.
            try {
                ContentValues values = new ContentValues();
                if (isLinked) {
                    values.put("dirty", Boolean.TRUE);
                    return account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                            "guid=?", new String[]{guid}) > 0;
                }
                values.put("dirty", Boolean.TRUE);
                return account.getSyncClock().update(ScannableUris.Notebooks.notebooksUri, values,
                        "guid=?", new String[]{guid}) > 0;
            } catch (Exception e) {
                LOG.error("Failed to mark notebook dirty guid: " + guid, e);
                return false;
            }
        }

        @Override
        public Maybe<NotebookShareInfo> queryLinkedNotebookInfos(SQLiteDatabase db, String guid) {
            // The db argument only chooses the scheduler the query subscribes on; the query itself
            // runs through the account. Only the first matching row is emitted, and any error is
            // logged and turned into an empty Maybe.
            return ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                    .setProjection(SyncService.LINKED_NOTEBOOK_COLUMNS)
                    .whereEquals("guid", guid)
                    .execute(account, NotebookShareInfo.CONVERTER)
                    .subscribeOn(DatabaseTransformers.forDatabase(db))
                    .firstElement()
                    .onErrorComplete(throwable -> {
                        LOG.error("Exception while querying for notebook name", throwable);
                        return true;
                    });
        }

        @Override
        @NonNull
        public String generateUniqueName(String title, NameValidationResult.NameError nameError, boolean isBusinessNotebook) {
            Context context = Evernote.getAppContext();
            // With no error the title is returned untouched, even if it is empty or too long.
            if (nameError != null) {
                switch (nameError) {
                    case NAME_EMPTY:
                        // An empty title is replaced by the localized default name for an untitled
                        // notebook before the uniqueness loop.
                        title = context.getString(R.string.default_notebook_name_untitled);
                        break;
                    case NAME_INVALID: {
                        // trim() removes ASCII spaces and control characters at the ends;
                        // CONTROL_CHARS_PATTERN then turns the remaining control and separator
                        // characters inside into spaces.
                        String trimmed = title.trim();
                        title = CONTROL_CHARS_PATTERN.matcher(trimmed).replaceAll(" ");
                        break;
                    }
                    // Long and duplicate names keep their text and go straight to truncation and
                    // the uniqueness loop.
                    case NAME_LONG:
                    case NAME_EXISTS:
                        break;
                    default:
                        LOG.error("invalid error or no new title created");
                        return title;
                }

                // Leave room for a "(user name)" sized suffix
                int maxTitleSize = 100 - ("(" + account.getAccountInfo().getUsername() + ")").length();
                // Example: for username "ann" the suffix "(ann)" has 5 characters, so titles are
                // cut to 95 characters, leaving room for a numeric suffix like "(1)" within the
                // 100-character limit checked in validateNotebookName.
                if (title.length() > maxTitleSize) {
                    title = title.substring(0, maxTitleSize);
                }
                String uniqueName = title;
                int i = 1;
                // Appends "(1)", "(2)" and so on to the truncated title until nameExists reports a
                // free name; each round runs at least one query. Example: with "Work" and
                // "Work(1)" taken, the result is "Work(2)". For business notebooks only
                // remote_notebooks share names are checked.
                while (nameExists(uniqueName, true, isBusinessNotebook)) {
                    uniqueName = title + "(" + i + ")";
                    i++;
                }
                return uniqueName;
            }
            return title;
        }

        @Override
        public int countNotes(@Nullable String notebookGuid, boolean isLinked, boolean activeOnly) {
            // A null guid counts as zero without querying.
            if (notebookGuid == null) {
                return 0;
            }

            ProviderQueries.TableQueryBuilder builder = ProviderQueries.newTableQuery();
            // With activeOnly only rows with is_active=1 are counted; without it trashed or
            // inactive notes are included. Linked notes are matched on linked_notebook_guid in
            // both cases.
            if (activeOnly) {
                if (isLinked) {
                    builder.setSource("linked_notes")
                            .setSelection("linked_notebook_guid=? AND is_active=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1));
                } else {
                    builder.setSource("notes")
                            .setSelection("notebook_guid=? AND is_active=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1));
                }
            } else if (isLinked) {
                builder.setSource("linked_notes").whereEquals("linked_notebook_guid", notebookGuid);
            } else {
                builder.setSource("notes").whereEquals("notebook_guid", notebookGuid);
            }
            builder.setProjection("count(*)");
            // 0 when the count query yields no row.
            return builder.buildFor(account).first(CursorMapper.INTEGER_MAPPER).orElse(0);
        }

        @Override
        public boolean isNotebookReferenced(String guid, boolean isLinked) {
            ProviderQueries.TableQueryBuilder builder = ProviderQueries.newTableQuery();
            // Linked notebooks are looked up through remote_notebooks.guid (the guid the notebooks
            // list and the home name them by), personal ones through notebooks.guid. A disk I/O
            // error reads as "not referenced".
            if (isLinked) {
                builder.setSource("remote_notebooks")
                        .setProjection("guid")
                        .whereEquals("guid", guid);
            } else {
                builder.setSource("notebooks")
                        .setProjection("guid")
                        .whereEquals("guid", guid);
            }
            try {
                return builder.buildFor(account).count() > 0;
            } catch (SQLiteDiskIOException e) {
                LOG.error("Query failed", e);
                return false;
            }
        }

        @Override
        public NotebookModel getNotebookModel(String guid, boolean isLinked) {
            // Linked notebooks are matched on remote_notebooks.notebook_guid and personal ones on
            // notebooks.guid. The first row is turned into a model by NotebookCursorMapper with
            // the isLinked flag, and the result is null when no row matches.
            return ProviderQueries.tableQuery(isLinked ? "remote_notebooks" : "notebooks")
                    .whereEquals(isLinked ? "notebook_guid" : "guid", guid)
                    .buildFor(account)
                    .first(new CursorMapper<NotebookModel>() {
                        @Override
                        @NonNull
                        public NotebookModel convert(@NonNull Cursor cursor) {
                            return NotebookCursorMapper.INSTANCE.fromCursor(cursor, isLinked);
                        }
                    })
                    .orNull();
        }

        @Override
        public Observable<Float> getSyncProgress(String notebookGuid, boolean isLinked) {
            // An empty guid reports full progress at once, so the caller's UI completes instead of
            // waiting for events that can never match.
            if (TextUtils.isEmpty(notebookGuid)) {
                LOG.error("notebookGuid is empty");
                return Observable.just(1.0F);
            }

            // The first value is computed on the IO scheduler when the stream is subscribed, not
            // when this method is called.
            Observable<Float> initial = Observable.fromCallable(() -> computeSyncProgress(notebookGuid, isLinked)).subscribeOn(Schedulers.io());

            // Each ContentDone or ResourceDone sync event that names this guid as its notebook or
            // linked notebook triggers a new count. The initial value is emitted first. takeUntil
            // passes on the first value at or above 1.0 and then completes, so a notebook already
            // fully cached emits one value and ends. Values are delivered on the main thread.
            return Observable.merge(
                    SyncService.observeEvents(MessagesModule.ContentDone.class)
                            .filter(event -> notebookGuid.equals(event.getNotebookGuid()) || notebookGuid.equals(event.getLinkedNotebookGuid()))
                            .cast(MessagesModule.class),
                    SyncService.observeEvents(MessagesModule.ResourceDone.class)
                            .filter(event -> notebookGuid.equals(event.getNotebookGuid()) || notebookGuid.equals(event.getLinkedNotebookGuid()))
                            .cast(MessagesModule.class))
                    .map(event -> computeSyncProgress(notebookGuid, isLinked))
                    .startWith(initial)
                    .takeUntil(progress -> progress >= 1.0F)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public NotebookRecord getNotebookInfo(String guid) {
            // Always reads as a personal notebook, so the record is matched on the row's guid
            // column.
            return getNotebookDirtyInfo(guid, false);
        }

        @Override
        public void refreshNoteCount2(String guid, boolean isLinked) {
            // Recounts active notes from scratch instead of adjusting the stored value; a negative
            // count means the query found no row, and nothing is written then.
            int count = countNotesInNotebook2(guid, isLinked);
            if (count < 0) {
                LOG.debug("refreshNoteCount() countNotesInNotebook() failed");
                return;
            }

            try {
                // The write happens between lock2 and unlock on the same guid, the pairing also
                // used by updateNoteCount and adjustNotebookSize for this column.
                UpdateGuidFetcher.getInstance().lock2(guid);
                ContentValues values = new ContentValues();
                if (!isLinked) {
                    values.put("note_count", Integer.valueOf(count));
                    account.getSyncClock().update(ScannableUris.Notebooks.notebooksUri, values, "guid=?", new String[]{guid});
                } else {
                    values.put("note_count", Integer.valueOf(count));
                    account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                            "notebook_guid=?", new String[]{guid});
                }
            } catch (Throwable e) {
                // Any failure, including an error thrown by the lock, is rethrown unchecked; the
                // finally block still tries to unlock and only logs if that fails.
                throw new RuntimeException(e);
            } finally {
                try {
                    UpdateGuidFetcher.getInstance().unlock(guid);
                } catch (Exception e) {
                    LOG.error(e);
                }
            }
        }

        @Override
        public NotebookRecord getNotebookDirtyInfo(String guid, boolean isLinked) {
            Cursor cursor = null;
            try {
                // Both branches query the linked notebook URI; isLinked only picks whether the
                // argument is matched against notebook_guid or guid.
                String selectionCol = isLinked ? "notebook_guid" : "guid";
                cursor = account.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                        NotebookRecord.COLUMNS, selectionCol + "=?", new String[]{guid}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                // Column indexes follow NotebookRecord.COLUMNS: 3 is sync_mode, 9
                // subscription_settings, 11 contact, 12 shard_id, 13 share_key. Values that do not
                // map to a known constant fall back to NONE, so the NonNull fields are always set.
                SharePrivilege syncMode = SharePrivilege.Companion.fromValue(cursor.getInt(3));
                NotificationLevel notificationLevel = NotificationLevel.Companion.fromValue(cursor.getInt(9));
                // userName prefers the contact column and falls back to user_name when contact is
                // empty; localId is fixed at -1 and isLinked at false whatever the argument.
                return new NotebookRecord(cursor.getString(0), cursor.getString(1), -1, false,
                        TextUtils.isEmpty(cursor.getString(11)) ? cursor.getString(2) : cursor.getString(11),
                        syncMode == null ? SharePrivilege.NONE : syncMode,
                        NotebookFlags.toRestrictions(cursor.getInt(4)), cursor.getInt(5),
                        cursor.getString(6), cursor.getInt(7) != 0, cursor.getInt(8),
                        notificationLevel == null ? NotificationLevel.NONE : notificationLevel,
                        cursor.getInt(10), cursor.getString(12), cursor.getString(13));
            } catch (Exception e) {
                // Any error is logged and gives null, the same value as a missing row; the cursor
                // is closed in every case.
                LOG.error("Exception while getting notebook dirty", e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public Completable removeWorkspaceAssociation(String oldNotebookGuid, String newNotebookGuid) {
            // Moves every workspace association from the old notebook guid to the new one; the
            // returned Completable drops the count of changed rows.
            return ContentWriter.forAccount(account)
                    .table("workspaces_to_notebook")
                    .where("notebook_guid=?", oldNotebookGuid)
                    .putString("notebook_guid", newNotebookGuid)
                    .updateAsync()
                    .ignoreElement();
        }

        @Override
        public NotebookInfo getLocalNotebook(String guid) {
            // A null guid returns null without a query.
            if (guid == null) {
                return null;
            }

            Cursor cursor = null;
            NotebookInfo nbInfo = null;
            try {
                cursor = account.getTagProvider().query(ScannableUris.Notebooks.notebooksUri,
                        new String[]{"rowid", "name", "dirty"}, "guid=?", new String[]{guid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    nbInfo = new NotebookInfo();
                    nbInfo.rowId = cursor.getInt(0);
                    nbInfo.name = cursor.getString(1);
                    nbInfo.guid = guid;
                    // Any non-zero dirty value counts as dirty.
                    nbInfo.isDirty = cursor.getInt(2) != 0;
                }
            } catch (Exception e) {
                LOG.error("Exception while getting notebook dirty", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return nbInfo;
        }

        @Override
        public Single markNotebookDeleted(String notebookGuid) {
            // Account info is told about the dirty notebook right away, while the row update that
            // sets deleted and dirty is carried by the returned Single.
            account.getAccountInfo().onNotebookDirty(notebookGuid);
            return ContentWriter.forAccount(account)
                    .table("notebooks")
                    .putInt("deleted", 1)
                    .putInt("dirty", 1)
                    .where("guid=?", notebookGuid)
                    .updateAsync();
        }

        @Override
        public String getNotebookName(@Nullable String notebookGuid, boolean isLinked) {
            // A null guid gives null without a query; linked notebooks use
            // remote_notebooks.share_name by guid, personal ones notebooks.name.
            if (notebookGuid == null) {
                return null;
            }

            ProviderQueries.TableQueryBuilder builder = ProviderQueries.newTableQuery();
            if (isLinked) {
                builder.setSource("remote_notebooks")
                        .setProjection("share_name")
                        .whereEquals("guid", notebookGuid);
            } else {
                builder.setSource("notebooks")
                        .setProjection("name")
                        .whereEquals("guid", notebookGuid);
            }
            return builder.buildFor(account).first(CursorMapper.STRING_MAPPER).orNull();
        }

        @Override
        public void updateNoteCount(String notebookGuid, boolean isLinked, boolean increment, int count) {
            // An empty or null guid is ignored without locking.
            if (TextHelper.isEmpty(notebookGuid)) {
                return;
            }

            try {
                UpdateGuidFetcher.getInstance().lock2(notebookGuid);
                ContentValues values = new ContentValues();
                Cursor cursor = null;
                if (!isLinked) {
                    Uri uri = ScannableUris.Notebooks.notebooksUri;
                    int countInDb;
                    try {
                        cursor = account.getTagProvider().query(uri, new String[]{"note_count"}, "guid=?",
                                new String[]{notebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // A missing row is logged and treated as a stored count of 0 before
                            // the adjustment.
                            countInDb = cursor.getInt(0);
                        } else {
                            LOG.warn("setNoteCount()::Unable to find note count for PERSONAL notebook:" + notebookGuid);
                            countInDb = 0;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Example: stored 7, increment false, count 2 writes 5; increment true writes
                    // 9. The result is written as computed, with no floor at zero.
                    values.put("note_count", Integer.valueOf(increment ? countInDb + count : countInDb - count));
                    account.getSyncClock().update(uri, values, "guid=?", new String[]{notebookGuid});
                } else {
                    Uri uri = ScannableUris.LinkedNotebooks.linkedNotebooksUri;
                    int countInDb;
                    try {
                        // Linked notebooks are read and written by notebook_guid, personal ones by
                        // guid, matching refreshNoteCount2.
                        cursor = account.getTagProvider().query(uri, new String[]{"note_count"}, "notebook_guid=?",
                                new String[]{notebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            countInDb = cursor.getInt(0);
                        } else {
                            LOG.warn("setNoteCount()::Unable to find note count for LINKED notebook:" + notebookGuid);
                            countInDb = 0;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    values.put("note_count", Integer.valueOf(increment ? countInDb + count : countInDb - count));
                    account.getSyncClock().update(uri, values, "notebook_guid=?", new String[]{notebookGuid});
                }
            } catch (Throwable e) {
                // Any failure is rethrown unchecked after the finally block tries to unlock the
                // guid.
                throw new RuntimeException(e);
            } finally {
                try {
                    UpdateGuidFetcher.getInstance().unlock(notebookGuid);
                } catch (Exception e) {
                    LOG.error(e);
                }
            }
        }

        @Override
        @NonNull
        public List<Contact> getShareRecipients(String guid) {
            Cursor shareRecipients = null;
            try {
                // Joins each shared_nb row for the notebook to its user_info row through
                // user_row_id; one Contact is built per joined row.
                shareRecipients = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                        "SELECT user_info.user_id, user_info.name, user_info.email, shared_nb.user_row_id, shared_nb.notebook_guid FROM user_info, shared_nb WHERE user_info.rowid = shared_nb.user_row_id AND shared_nb.notebook_guid=?",
                        new String[]{guid});
                if (shareRecipients == null || !shareRecipients.moveToFirst()) {
                    return Collections.emptyList();
                }

                List<Contact> recipients = new ArrayList<>(shareRecipients.getCount());
                do {
                    Contact contact = new Contact();

                    int userId = shareRecipients.getInt(0);
                    String fullName = shareRecipients.getString(1);
                    String email = shareRecipients.getString(2);

                    // The display name falls back to the email address when user_info has no name.
                    if (fullName != null) {
                        contact.setName(fullName);
                    } else {
                        contact.setName(email);
                    }
                    // A user id of -1 marks an email-only recipient, so the email becomes the
                    // contact id; any other id makes an account-user contact with that numeric id
                    // and a photo URL from UserProfileManager.
                    if (userId == -1) {
                        contact.setType(ContactType.EMAIL);
                        contact.setId(email);
                    } else {
                        contact.setType(ContactType.EVERNOTE);
                        contact.setId(String.valueOf(userId));
                        contact.setPhotoUrl(UserProfileManager.getInstance().getPhotoUrl(account, userId));
                    }

                    recipients.add(contact);
                } while (shareRecipients.moveToNext());

                return recipients;
            } catch (Exception e) {
                // Any error is logged and gives an empty list, the same as a notebook with no
                // recipients.
                LOG.error("Error retrieving shared notebook recipients", e);
                return Collections.emptyList();
            } finally {
                if (shareRecipients != null) {
                    shareRecipients.close();
                }
            }
        }

        @Override
        public void setOffline(String notebookGuid, boolean isLinked, boolean offline) {
            Context context = Evernote.getAppContext();
            ContentValues values = new ContentValues();

            if (isLinked) {
                // Linked notebooks go offline by switching sync_mode between ALL and META rather
                // than using a flag column.
                values.put("sync_mode", Integer.valueOf((offline ? SharePrivilege.ALL : SharePrivilege.META).getValue()));
                // Turning offline off always clears downloaded. Turning it on sets downloaded only
                // when everything is already cached (progress at least 1.0); otherwise the column
                // is left as it was.
                if (!offline) {
                    values.put("downloaded", Boolean.FALSE);
                } else if (computeSyncProgress(notebookGuid, isLinked) >= 1.0F) {
                    values.put("downloaded", Boolean.TRUE);
                }
                account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                        "guid=?", new String[]{notebookGuid});
            } else {
                values.put("offline", Boolean.valueOf(offline));
                if (!offline) {
                    values.put("downloaded", Boolean.FALSE);
                } else if (computeSyncProgress(notebookGuid, isLinked) >= 1.0F) {
                    values.put("downloaded", Boolean.TRUE);
                }
                // Personal notebooks keep the state in the offline column and follow the same
                // downloaded rule as linked ones.
                account.getSyncClock().update(ScannableUris.Notebooks.notebooksUri, values,
                        "guid=?", new String[]{notebookGuid});
            }

            // An event is tracked only when offline is enabled. Both directions post
            // NotebookUpdated and request a sync, whose reason string says which way offline was
            // switched.
            if (offline) {
                ServiceLocator.tracker().trackEvent("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }
            SyncService.sendEvent(new MessagesModule.NotebookUpdated(account), true);
            SyncService.requestSync(context, null, offline ? "enable_offline_sync" : "disable_offline_sync");
        }

        @Override
        public ShareStatus getSharedStatus(String notebookGuid) {
            // A null guid, a missing row or a query error all give NONE.
            if (notebookGuid == null) {
                return ShareStatus.NONE;
            }

            Cursor cursor = null;
            try {
                cursor = account.getTagProvider().query(ScannableUris.Notebooks.notebooksUri,
                        new String[]{"published", "shared_notebook_ids"}, "guid=?", new String[]{notebookGuid}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return ShareStatus.NONE;
                }
                // Published wins over shared: a notebook that is both published and has shared ids
                // reports WORLD. A non-empty shared_notebook_ids gives SHARED, and anything else
                // PRIVATE.
                if (cursor.getInt(0) > 0) {
                    return ShareStatus.WORLD;
                }
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    return ShareStatus.SHARED;
                }
                return ShareStatus.PRIVATE;
            } catch (Exception e) {
                LOG.error("Exception while querying for notebook shared status", e);
                return ShareStatus.NONE;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void setNotebookOrder(String guid, boolean linked, long time) {
            // Writes nb_order straight into SQLite, bypassing the sync clock. Linked notebooks are
            // matched on remote_notebooks.guid. Failures, including a database that cannot be
            // opened, are only logged.
            try {
                SQLiteDatabase db = getWritableDatabase2();
                ContentValues values = new ContentValues();
                if (!linked) {
                    values.put("nb_order", Long.valueOf(time));
                    db.update("notebooks", values, "guid=?", new String[]{guid});
                } else {
                    values.put("nb_order", Long.valueOf(time));
                    db.update("remote_notebooks", values, "guid=?", new String[]{guid});
                }
            } catch (Throwable th) {
                LOG.error(th);
            }
        }

        @Override
        @NonNull
        public List<Integer> getSharedUserIds(String nbGuid) {
            if (nbGuid == null) {
                return Collections.emptyList();
            }

            try {
                // Returns user ids in name order, case-insensitive and collated by locale; the
                // cursor is handed to CursorReader, which builds the list.
                CursorReader read = new CursorReader(getWritableDatabase2()
                        .rawQuery("SELECT user_id FROM shared_nb INNER JOIN user_info ON shared_nb.user_row_id=user_info.rowid" +
                                " WHERE shared_nb.notebook_guid = ? " +
                                " ORDER BY UPPER (name) COLLATE LOCALIZED ASC", new String[]{nbGuid}));
                return read.toList(CursorMapper.INTEGER_MAPPER);
            } catch (Throwable e) {
                LOG.error("getNotebookSharedUsers()", e);
                return Collections.emptyList();
            }
        }

        @Override
        public Completable setWorkspaceDirty(String notebookGuid, boolean dirty) {
            // Matches remote_notebooks on notebook_guid, not guid, and completes without the
            // changed-row count.
            return ContentWriter.forAccount(account)
                    .table("remote_notebooks")
                    .putBoolean("workspace_association_dirty", dirty)
                    .where("notebook_guid=?", notebookGuid)
                    .updateAsync()
                    .ignoreElement();
        }

        @Override
        public long getNotebookSize(String notebookGuid, boolean isLinked) {
            // Forwards to the DAO, which takes the same isLinked flag.
            return notebookHelper.getNotebookSize(notebookGuid, isLinked);
        }

        @Override
        public boolean hasStackedNotebooks(String stack, boolean isBusiness) {
            // Business stacks count only remote notebooks in the account's own business that carry
            // the stack name.
            if (isBusiness) {
                return ProviderQueries.tableQuery("remote_notebooks")
                        .setSelection("business_id=? AND stack=?")
                        .setSelectionArgs(String.valueOf(account.getAccountInfo().getBusinessId()), stack)
                        .buildFor(account)
                        .count() > 0;
            }
            // Otherwise the stack is found in remote notebooks outside the account's business,
            // where IS NOT also matches a null business_id, and failing that in personal
            // notebooks.
            if (ProviderQueries.tableQuery("remote_notebooks")
                    .setSelection("business_id IS NOT ? AND stack=?")
                    .setSelectionArgs(String.valueOf(account.getAccountInfo().getBusinessId()), stack)
                    .buildFor(account)
                    .count() > 0) {
                return true;
            }
            return ProviderQueries.tableQuery("notebooks")
                    .whereEquals("stack", stack)
                    .buildFor(account)
                    .count() > 0;
        }

        @Override
        public int countSharedUsers(String notebookGuid) {
            // A null guid counts as zero. The query leaves out share rows belonging to the
            // account's own user id, so sharing only with oneself counts as 0.
            if (notebookGuid == null) {
                return 0;
            }

            Cursor cur = null;
            int retCount = 0;
            try {
                cur = getWritableDatabase2().rawQuery(
                        "SELECT  count(*) FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE snt.notebook_guid=? AND uit.user_id!=?",
                        new String[]{notebookGuid, Integer.toString(account.getAccountInfo().getUserId())});
                if (cur == null || !cur.moveToFirst()) {
                    return retCount;
                }
                retCount = cur.getInt(0);
            } catch (Exception e) {
                // Failures are logged at info level and give 0.
                LOG.info("Failed to get notebook share count", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return retCount;
        }

        @Override
        public boolean moveNotebookGuid(String oldGuid, String newGuid) throws IOException {
            // Rewrites the guid in several places: remote_notebooks and linked_notes rows by
            // notebook_guid, notebook-type shortcuts by identifier, shortcuts by
            // linked_notebook_guid, and workspace associations through the account's notebook
            // provider. An old-to-new pair is also added to guid_updates with usn 0.
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("notebook_guid", newGuid);
            // Errors from SQLite are not caught, so a failure here stops the later steps.
            db.update("remote_notebooks", values, "notebook_guid=?", new String[]{oldGuid});

            values.clear();
            values.put("notebook_guid", newGuid);
            db.update("linked_notes", values, "notebook_guid=?", new String[]{oldGuid});

            values.clear();
            values.put("identifier", newGuid);
            Uri shortcutsUri = ScannableUris.Shortcuts.shortcutsUri;
            // Only shortcuts whose type is the notebook item type are renamed by identifier; the
            // changed rows from both shortcut updates are summed.
            int updatedRows = account.getSyncClock().update(shortcutsUri, values, "shortcut_type=? AND identifier=?",
                    new String[]{ItemType.NOTEBOOK.getValue(), oldGuid});
            values.clear();
            values.put("linked_notebook_guid", newGuid);
            updatedRows += account.getSyncClock().update(shortcutsUri, values, "linked_notebook_guid=?", new String[]{oldGuid});
            // Blocks until the workspace association move completes.
            account.getNotebookProvider().removeWorkspaceAssociation(oldGuid, newGuid).blockingAwait();

            // Shortcuts are refreshed only when a shortcut row changed, and the return value
            // reports just that, not whether any notebook or note rows moved.
            if (updatedRows > 0) {
                LOG.debug("shortcuts modified due to business notebook...");
                account.shortcuts().refresh(true);
            }

            values.clear();
            values.put("new_guid", newGuid);
            values.put("old_guid", oldGuid);
            values.put("usn", Integer.valueOf(0));
            db.insert("guid_updates", null, values);
            return updatedRows > 0;
        }

        @Override
        public Observable<String> getOfflineNotebookGuids(boolean includeBusiness, boolean onlyInCurrentBusiness) {
            Observable<String> result;

            // includeBusiness chooses the source rather than adding to it: true lists linked
            // notebooks with sync_mode ALL, and false lists personal notebooks with offline=1.
            if (includeBusiness) {
                ProviderQueries.UriQueryBuilder builder = ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                        .setProjection("guid");
                SqlClause clause = EqualityCondition.of("sync_mode", String.valueOf(SharePrivilege.ALL.getValue()));
                // With onlyInCurrentBusiness, a business user gets only rows of the account's own
                // business; for a non-business user the business filter is skipped and only the
                // sync_mode clause applies.
                if (onlyInCurrentBusiness) {
                    builder.where(account.getAccountInfo().isBusinessUser()
                            ? EqualityCondition.combine(clause, EqualityCondition.of("business_id", String.valueOf(account.getAccountInfo().getBusinessId())))
                            : clause);
                } else {
                    // Without it, rows of the account's business are left out; null business ids
                    // are kept by the explicit IS NULL test.
                    builder.setSelection(clause.selection() + " AND  (business_id IS NULL OR business_id != "
                            + String.valueOf(account.getAccountInfo().getBusinessId()) + ")")
                            .setSelectionArgsList(clause.args());
                }
                result = builder.execute(account, CursorMapper.STRING_MAPPER);
            } else {
                result = ProviderQueries.uriQuery(ScannableUris.Notebooks.notebooksUri)
                        .setProjection("guid")
                        .whereEquals("offline", "1")
                        .execute(account, CursorMapper.STRING_MAPPER);
            }

            // Errors are logged and the stream then ends empty, so subscribers never get onError
            // from this method.
            result = result.doOnError(t -> LOG.error("Failed to get offline notebook guids", t)).onErrorResumeNext(Observable.empty());

            return result.subscribeOn(Schedulers.io());
        }

        @Override
        public void updateOfflineStatus(String guid, boolean isLinked, boolean wasActive, boolean isActive) {
            // A null guid is ignored.
            if (guid == null) {
                return;
            }
            // Only a change of state moves the count: becoming active adds 1 and becoming inactive
            // subtracts 1. Example: restoring a note from the trash (false to true) adds 1, and an
            // unchanged state writes nothing.
            if (!wasActive && isActive) {
                updateNoteCount(guid, isLinked, true, 1);
            } else if (wasActive && !isActive) {
                updateNoteCount(guid, isLinked, false, 1);
            }
        }

        @Override
        public String getLinkedNotebookGuid(String guid) {
            // Returns the notebook_guid of the linked notebook row whose guid matches, or null
            // when none does. Query errors are not caught; only errors while closing the cursor
            // are ignored.
            Cursor cursor = null;
            try {
                cursor = account.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                        new String[]{"notebook_guid"}, "guid = ?", new String[]{guid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
                return null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        // closing failures are ignored
                    }
                }
            }
        }

        @Override
        public int adjustNotebookSize(String guid, long adjustBy) {
            // An empty guid returns 0 without locking.
            if (TextHelper.isEmpty(guid)) {
                return 0;
            }

            try {
                UpdateGuidFetcher.getInstance().lock2(guid);
                Uri uri = ScannableUris.Notebooks.notebooksUri;
                // The read and the write run between lock2 and unlock on the guid, like the
                // note-count updates.
                long size = ProviderQueries.uriQuery(uri)
                        .setProjection("size")
                        .whereEquals("guid", guid)
                        .buildFor(account)
                        .first(CursorMapper.LONG_MAPPER)
                        .orElse(-1L);

                // A missing row returns 0 updated rows and leaves the size unchanged.
                if (size == -1L) {
                    LOG.error("Failed to fetch notebook size");
                    return 0;
                }

                ContentValues values = new ContentValues();
                // Example: stored size 1000 with adjustBy -200 writes 800. The result is the
                // number of rows the sync clock updated.
                values.put("size", Long.valueOf(size + adjustBy));
                return account.getSyncClock().update(uri, values, "guid=?", new String[]{guid});
            } finally {
                try {
                    UpdateGuidFetcher.getInstance().unlock(guid);
                } catch (IOException e) {
                    LOG.error(e);
                }
            }
        }

        @Override
        public int getOwnedSharedNotebookCount() {
            long sharedNbCount;
            try {
                // Counts personal notebooks that are not deleted and have any shared_notebook_ids
                // value; errors give -1.
                sharedNbCount = DatabaseUtils.queryNumEntries(getWritableDatabase2(), "notebooks",
                        "deleted = ? AND shared_notebook_ids IS NOT NULL", new String[]{String.valueOf(0)});
            } catch (Exception e) {
                LOG.error("Failed to get owned shared notebook count via sql call");
                return -1;
            }
            return (int) sharedNbCount;
        }

        @Override
        public Completable updateWorkspaceAssociation(String notebookGuid, String workspaceGuid, boolean dirty) {
            // The database handle is taken now, so an IOException becomes an errored Completable;
            // everything else runs when the Completable is subscribed, on the scheduler bound to
            // this database.
            try {
                SQLiteDatabase db = this.account.getDatabaseHelper().getWritableDatabase();
                return Completable.fromAction(() -> {
                    // One transaction covers the existence check, the write and the optional dirty
                    // marks, so they commit together or not at all.
                    db.beginTransaction();
                    try {
                        boolean assocExists = ProviderQueries.tableQuery("workspaces_to_notebook")
                                .setSelection("notebook_guid=?")
                                .setSelectionArgs(notebookGuid)
                                .buildFor(this.account)
                                .count() > 0;

                        ContentWriter contentWriter = ContentWriter.forAccount(this.account)
                                .table("workspaces_to_notebook")
                                .where("notebook_guid=?", notebookGuid)
                                .putString("notebook_guid", notebookGuid)
                                .putString("workspace_guid", workspaceGuid);

                        // An empty workspace guid removes an existing association and does nothing
                        // when there is none; a non-empty one updates the row if it exists,
                        // otherwise inserts it.
                        if (TextUtils.isEmpty(workspaceGuid)) {
                            if (assocExists) {
                                LOG.debug("workspaceGuid is empty for " + notebookGuid + ", deleting association");
                                contentWriter.delete2();
                            }
                        } else if (assocExists) {
                            LOG.debug("updating workspace association of " + notebookGuid + " to " + workspaceGuid);
                            contentWriter.update2();
                        } else {
                            LOG.debug("adding workspace association of " + notebookGuid + " to " + workspaceGuid);
                            contentWriter.insert2();
                        }

                        // When dirty, the remote notebook row (found by getRemoteGuid) is marked
                        // dirty and its workspace_association_dirty flag is set, blocking inside
                        // the transaction until that write completes.
                        if (dirty) {
                            markNotebookDirty(getRemoteGuid(notebookGuid), true);
                            setWorkspaceDirty(notebookGuid, true).blockingAwait();
                        }

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }).subscribeOn(DatabaseTransformers.forDatabase(db));
            } catch (IOException e) {
                LOG.error("Failed to open database in updateWorkspaceAssociation", e);
                return Completable.error(e);
            }
        }

        @Override
        public int getNotebookCount() {
            // Counts personal notebooks that are neither deleted nor the cooperation space; -1
            // when the query fails or yields no row.
            int count = -1;
            try {
                count = ProviderQueries.tableQuery("notebooks")
                        .setProjection("count(*)")
                        .where(EqualityCondition.combine(
                                EqualityCondition.of("deleted", Integer.toString(0)),
                                EqualityCondition.of("is_cooperation_space", Integer.toString(0))))
                        .buildFor(account)
                        .first(CursorMapper.INTEGER_MAPPER)
                        .orElse(-1);
            } catch (Exception e) {
                // a failed query is reported as -1
            }
            return count;
        }

        @Override
        public int getBusinessNotebookCount() {
            try {
                // Forwards to the DAO's business count.
                return notebookHelper.getBusinessCount();
            } catch (Exception e) {
                // a failed query is reported as -1, as in getNotebookCount
                return -1;
            }
        }

        @Override
        public NotebookListDao.NotebookListItem populateLinkedItem(Cursor cursor, NotebookListDao.NotebookListItem item, boolean isBusiness) {
            // Forwards to the DAO, which fills the item from a linked notebook cursor row.
            return notebookHelper.populateLinkedItem(cursor, item, isBusiness);
        }

        protected boolean confirmDeleteNotebook(EvernoteFragmentActivity activity, EvernoteEditText editText, String notebookGuid, EvernoteFragment fragment) {
            // The typed text is trimmed and lowercased and compared with the lowercased localized
            // confirm word; no match returns false, and the dialog then shows its error state.
            if (!editText.getText().toString().trim().toLowerCase().equals(activity.getString(R.string.delete_confirm_word).toLowerCase())) {
                return false;
            }
            // Past this check the method returns true at once; the deletion below runs on a new
            // thread and finishes later.
            Tracker.trackEvent("notebook", "delete_notebook", "confirmed_deleted_notebook", 0L);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Counts all rows the provider returns for the notebooks URI, with no
                    // selection, before anything is changed.
                    Cursor notebookCursor = account.getTagProvider().query(ScannableUris.Notebooks.notebooksUri,
                            new String[]{"guid"}, null, new String[0], null);
                    if (notebookCursor == null) {
                        return;
                    }
                    // The last remaining notebook is never deleted
                    try {
                        if (notebookCursor.getCount() <= 1) {
                            return;
                        }
                    } finally {
                        notebookCursor.close();
                    }

                    // The notebook's name is logged as a breadcrumb before its row is marked
                    // deleted.
                    BreadcrumbWriter.logNotebook("via overflow menu", getNotebookName(notebookGuid, false));
                    Cursor cursor = null;
                    try {
                        // Removes the shortcut of each note in the notebook; a failure is logged
                        // and the deletion still goes on.
                        cursor = account.getTagProvider().query(ScannableUris.Notes.notesUri, new String[]{"guid"},
                                "notebook_guid=?", new String[]{notebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String noteGuid = cursor.getString(cursor.getColumnIndex("guid"));
                                account.getSearchHelper().deleteShortcut(noteGuid, ScannableUris.Notes.notesUri, false, false);
                            } while (cursor.moveToNext());
                        }
                    } catch (Throwable e) {
                        LOG.error("Exception while deleting notebook's notes' shortcuts: " + e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // The notebook row is marked deleted before shortcuts are refreshed and the
                    // two broadcasts go out, so receivers see the new state.
                    markNotebookDeletedLocal(notebookGuid);
                    account.shortcuts().refresh(true);

                    Intent updateIntent = new Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED");
                    ScannableIntentKt.sendScannableBroadcast(activity, updateIntent);

                    Intent deletedIntent = new Intent("com.obnevio.scannable.action.NOTEBOOK_LOCAL_DELETED");
                    deletedIntent.putExtra("notebook_guid", notebookGuid);
                    ScannableIntentKt.sendScannableBroadcast(activity, deletedIntent);

                    // The fragment is checked on this thread and again on the UI thread, since it
                    // can detach in between; the toast shows only when it is still attached.
                    if (fragment.isAttachedToActivity()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment.isAttachedToActivity()) {
                                    ToastUtils.show(R.string.note_moved_to_trash_toast, 0);
                                }
                            }
                        });
                    }
                }
            }).start();
            return true;
        }

        @Override
        public synchronized NotebookListDao.NotebookListResult getNotebookDetails(int onlyAppCount, boolean allowPersonalNotebook, boolean filterPersonalNb, boolean onlyAppCreatableNbs) throws Exception {
            // Synchronized on this instance, so two callers cannot run this DAO query at the same
            // time through the same util.
            return notebookHelper.queryNotebooksWithCounts(onlyAppCount, allowPersonalNotebook, filterPersonalNb, onlyAppCreatableNbs);
        }

        @Override
        public int getNotebookCountByType(boolean filterPersonalNb) throws Exception {
            // Forwards the personal-notebook filter to the DAO's total count.
            return notebookHelper.getTotalCount(filterPersonalNb);
        }

        public int getBusinessIdForNotebook(String nbGuid) {
            try {
                // Looks up business_id by notebook_guid; -1 when no row matches or the query
                // fails. Callers compare the result with 0, so -1 and 0 both mean "no business".
                int businessId = ProviderQueries.tableQuery("remote_notebooks")
                        .setProjection("business_id")
                        .whereEquals("notebook_guid", nbGuid)
                        .buildFor(account)
                        .first(CursorMapper.INTEGER_MAPPER)
                        .orElse(-1);
                LOG.debug("getBusinessId for nbGuid " + nbGuid + " = " + businessId);
                return businessId;
            } catch (Exception e) {
                LOG.error("Failed to fetch business id for " + nbGuid, e);
                return -1;
            }
        }

        @Override
        public Map<Integer, AvatarEntry> getNotebookAvatars(Context context, String nbGuid, boolean isBusiness) {
            // Returns the DAO's recent editors for the notebook, keyed by an integer from the DAO.
            return notebookHelper.getRecentEditors(context, nbGuid, isBusiness);
        }

        @NonNull
        protected String cacheKey(String notebookGuid) {
            // Cache keys share one prefix, so a personal and a linked notebook with the same guid
            // share an entry.
            return "notebook_shares_" + notebookGuid;
        }

        @Override
        public Maybe<RemoteNotebook> getRemoteNotebook(String notebookGuid) {
            // fromCallable runs the query on subscription; orNull's null makes the Maybe complete
            // empty when no row matches remote_notebooks.guid.
            return Maybe.fromCallable(() -> ProviderQueries.tableQuery("remote_notebooks")
                    .setSelection("guid=?")
                    .setSelectionArgs(notebookGuid)
                    .buildFor(account)
                    .first(RemoteNotebook.cursorFactory)
                    .orNull());
        }

        /**
         * Blocking, and may contact the service through NotebookSession. The three sets remove
         * duplicates within each kind but not across kinds. Example: invitations to user 5 and to
         * one email plus a membership of user 5 give {5} and one email, so 2.
         */
        public int countShareRecipients(String notebookGuid, boolean isLinked) {
            HashSet<Integer> userIds = new HashSet<>();
            HashSet<Long> identityIds = new HashSet<>();
            HashSet<String> emails = new HashSet<>();
            collectShareRecipients(notebookGuid, isLinked, userIds, identityIds, emails);
            return userIds.size() + identityIds.size() + emails.size();
        }

        @Override
        public Observable<RemoteNotebook> getBusinessNotebooks() {
            // A business id of 0 means no business, so nothing is queried.
            if (account.getAccountInfo().getBusinessId() == 0) {
                return Observable.empty();
            }
            return ProviderQueries.tableQuery("remote_notebooks")
                    .setSelection("business_id=?")
                    .setSelectionArgs(String.valueOf(account.getAccountInfo().getBusinessId()))
                    .execute(account, RemoteNotebook.cursorFactory);
        }

        @Override
        public String getRemoteGuid(String notebookGuid) {
            // Returns remote_notebooks.guid for a row matched by notebook_guid, the opposite
            // direction of getLinkedNotebookGuid; errors and no match give null.
            try {
                return ProviderQueries.tableQuery("remote_notebooks")
                        .setProjection("guid")
                        .whereEquals("notebook_guid", notebookGuid)
                        .buildFor(account)
                        .first(CursorMapper.STRING_MAPPER)
                        .orNull();
            } catch (Exception e) {
                LOG.error("Failed to get getLinkedNotebookGuid", e);
                return null;
            }
        }

        // Share of notes and resources already available locally, between 0 and 1
        public float computeSyncProgress(String notebookGuid, boolean isLinked) {
            // Both start at 1.0, so if the first query throws the method returns 1/1. Later
            // failures return whatever ratio was reached.
            float cached = 1.0F;
            float total = 1.0F;
            try {
                if (!isLinked) {
                    CursorReader reader = ProviderQueries.tableQuery("notes")
                            .setProjection("count(*)")
                            .setSelection("notebook_guid=? AND is_active=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1))
                            .buildFor(account);
                    CursorMapper<Integer> intMapper = CursorMapper.INTEGER_MAPPER;
                    // total counts active notes plus the resources of those notes. Example: 4
                    // notes with 6 resources give 10.
                    total = reader.first(intMapper).orElse(1).intValue();
                    total += (float) ProviderQueries.tableQuery("resources JOIN notes ON resources.note_guid=notes.guid")
                            .setProjection("count(*)")
                            .setSelection("notes.notebook_guid=? AND notes.is_active=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1))
                            .buildFor(account)
                            .first(intMapper).orElse(0).intValue();
                    // An empty notebook reports full progress instead of dividing by zero.
                    if (total == 0.0F) {
                        return 1.0F;
                    }
                    // Notes count as available when cached or dirty, since a dirty note exists
                    // locally; resources only when cached. Example: 3 such notes and 2 cached
                    // resources out of 10 give 0.5.
                    cached = ProviderQueries.tableQuery("notes")
                            .setProjection("count(*)")
                            .setSelection("notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
                            .buildFor(account)
                            .first(intMapper).orElse(1).intValue();
                    cached += (float) ProviderQueries.tableQuery("resources JOIN notes ON resources.note_guid=notes.guid")
                            .setProjection("count(*)")
                            .setSelection("notes.notebook_guid=? AND notes.is_active=? AND resources.cached=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1), String.valueOf(1))
                            .buildFor(account)
                            .first(intMapper).orElse(0).intValue();
                } else {
                    // The linked branch mirrors the personal one on linked_notes and
                    // linked_resources, matched on linked_notebook_guid.
                    CursorReader reader = ProviderQueries.tableQuery("linked_notes")
                            .setProjection("count(*)")
                            .setSelection("linked_notebook_guid=? AND is_active=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1))
                            .buildFor(account);
                    CursorMapper<Integer> intMapper = CursorMapper.INTEGER_MAPPER;
                    total = reader.first(intMapper).orElse(1).intValue();
                    total += (float) ProviderQueries.tableQuery("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .setProjection("count(*)")
                            .setSelection("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1))
                            .buildFor(account)
                            .first(intMapper).orElse(0).intValue();
                    if (total == 0.0F) {
                        return 1.0F;
                    }
                    cached = ProviderQueries.tableQuery("linked_notes")
                            .setProjection("count(*)")
                            .setSelection("linked_notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
                            .buildFor(account)
                            .first(intMapper).orElse(1).intValue();
                    cached += (float) ProviderQueries.tableQuery("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .setProjection("count(*)")
                            .setSelection("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=? AND linked_resources.cached=?")
                            .setSelectionArgs(notebookGuid, String.valueOf(1), String.valueOf(1))
                            .buildFor(account)
                            .first(intMapper).orElse(0).intValue();
                }
            } catch (Exception e) {
                LOG.error(e);
            }
            return cached / total;
        }

        @Override
        public Observable<RemoteNotebook> getDuplicateRemoteNotebooks(String notebookGuid) {
            // For each remote_notebooks row of the notebook, emits that row first and then the
            // duplicate_remote_notebooks rows with the same notebook_guid but a different guid,
            // mapped by NotebookMapper.
            return ProviderQueries.tableQuery("remote_notebooks")
                    .whereEquals("notebook_guid", notebookGuid)
                    .execute(account, RemoteNotebook.cursorFactory)
                    .flatMap(remoteNotebook -> ProviderQueries.tableQuery("duplicate_remote_notebooks")
                            .setSelection("notebook_guid=? AND guid!=?")
                            .setSelectionArgs(notebookGuid, remoteNotebook.getGuid())
                            .execute(account, new CursorMapper<RemoteNotebook>() {
                                @Override
                                public RemoteNotebook convert(@NonNull Cursor cursor) {
                                    return NotebookMapper.INSTANCE.fromCursor(cursor);
                                }
                            })
                            .startWith(remoteNotebook));
        }

        @Override
        public Maybe<RemoteNotebook> getRemoteNotebooksForNotebook(String notebookGuid) {
            // Emits the first remote_notebooks row matched by notebook_guid, or completes empty.
            return ProviderQueries.tableQuery("remote_notebooks")
                    .setSelection("notebook_guid=?")
                    .setSelectionArgs(notebookGuid)
                    .execute(account, RemoteNotebook.cursorFactory)
                    .firstElement();
        }

        public QueryResult<Integer> getSyncModeQuery(String guid) {
            // sync_mode of the linked notebook row matched by guid; the result is absent when no
            // row exists, which the revoked, offline and unshared checks treat differently.
            return ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                    .setProjection("sync_mode")
                    .whereEquals("guid", guid)
                    .buildFor(account)
                    .first(CursorMapper.INTEGER_MAPPER);
        }

        @Override
        public Dialog createOfflineUpsellDialog(Activity activity, String tag) {
            // The body text depends on network reachability and on whether the tier test disables
            // the middle tier; the no-network text wins over both tier texts.
            boolean noNetworkMode = AppHelper.isNetworkUnreachable(activity);
            // upsellTag, the tag with "_premium" appended, is used for the accept events; the
            // "saw" event below uses the plain tag.
            String upsellTag = tag + "_premium";
            String header = activity.getString(R.string.offline_upsell_header);
            int bodyRes = TiersNoPlusTest.disablePlusTier() ? R.string.offline_upsell_body_premium : R.string.offline_upsell_body_plus_premium;
            PromoCardView card = new PromoCardView(activity, account, R.layout.large_message_card_centered_custom_dialog, header,
                    noNetworkMode ? R.string.offline_upsell_body_no_network : bodyRes,
                    com.evernote.android.multishotcamera.R.drawable.vd_offline_notebook_dialog);
            card.useIconResource();
            card.setIconSize(330, 147);
            CardDialog dialog = new CardDialog(activity, account.getAccountInfo(), card);
            card.setDividerVisible(true);

            if (noNetworkMode) {
                // Offline the card has two actions: index 0 just dismisses, and index 1 dismisses,
                // tracks a reminder event, turns on the offline-notebook reminder notifications
                // and shows a toast. Both return true.
                card.setActions(new CardViewProvider.CardActions() {
                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.dialog_button_got_it);
                            default:
                                return activity.getString(R.string.notebook_card_no_network_retry);
                        }
                    }

                    @Override
                    public boolean handleClick(int index) {
                        switch (index) {
                            case 0:
                                dialog.dismiss();
                                return true;
                            case 1:
                                dialog.dismiss();
                                if (upsellTag != null) {
                                    Tracker.trackUpsellEvent(Tracker.getUpsellCategory(), "accepted_reminder", upsellTag);
                                }
                                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                                ToastUtils.show(R.string.offline_notebooks_remind_later_toast, 1);
                                return true;
                            default:
                                return true;
                        }
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                });
            } else {
                // Online, index 0 dismisses and index 1 opens the tier carousel at the Premium
                // level with offline highlighted. It passes the discount promotion code when one
                // exists, otherwise upsellTag. handleClick returns false for every index.
                card.setActions(new CardViewProvider.CardActions() {
                    @Override
                    public boolean handleClick(int index) {
                        switch (index) {
                            case 0:
                                dialog.dismiss();
                                break;
                            case 1:
                                String discount = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_offline_notebook");
                                Tracker.trackUpsellEvent(Tracker.getUpsellCategory(), "accepted_upsell", upsellTag);
                                dialog.dismiss();
                                Intent intent = NewTierCarouselActivity.newIntent(account, activity, true, ServiceLevel.PREMIUM,
                                        TextUtils.isEmpty(discount) ? upsellTag : discount);
                                NewTierCarouselActivity.putHighlightedFeature(intent, "OFFLINE");
                                activity.startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.action_not_now);
                            case 1:
                                String thanks = activity.getString(R.string.upsell_upgrade_button);
                                // The upgrade button shows the discount paywall text when one is
                                // set, otherwise the plain upgrade label.
                                String discount = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_offline_notebook");
                                return !TextUtils.isEmpty(discount) ? discount : thanks;
                            default:
                                return null;
                        }
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                });
            }

            // The cancel listener does nothing.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });

            // Tracked when the dialog is built, before it is shown.
            Tracker.trackUpsellEvent(Tracker.getUpsellCategory(), "saw_upsell", tag);
            return dialog;
        }

        @Override
        public NotebookAccess getNotebookBusinessInfo(String notebookGuid) {
            // Returns null when no remote_notebooks row has this guid or when anything fails,
            // including the blocking permissions lookup.
            Cursor cursor = null;
            try {
                cursor = getWritableDatabase2().query("remote_notebooks", new String[]{"business_id"},
                        "guid=?", new String[]{notebookGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    NotebookAccess access = new NotebookAccess();
                    int nbBusinessId = cursor.getInt(0);
                    // isBusiness is true only for a non-zero business id equal to the account's; a
                    // zero id never matches, even when the account has none.
                    if (nbBusinessId != 0 && nbBusinessId == account.getAccountInfo().getBusinessId()) {
                        access.isBusiness = true;
                    }
                    access.permissions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(account, notebookGuid).blockingGet();
                    return access;
                }
                return null;
            } catch (Throwable e) {
                LOG.error(e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        @NonNull
        public String normalizeName(String name) {
            // Null or empty names come back unchanged; others go through StringUtils.normalize and
            // then trim.
            if (TextUtils.isEmpty(name)) {
                return name;
            }
            return StringUtils.normalize(name).trim();
        }

        @Override
        public Observable<String> getNotebookStack(String notebookGuid, boolean isLinked) {
            // Selects the stack column by guid in remote_notebooks or notebooks; the Observable
            // emits one value per matching row.
            ProviderQueries.TableQueryBuilder builder = ProviderQueries.newTableQuery();
            if (isLinked) {
                builder.setSource("remote_notebooks").setProjection("stack").setSelection("guid=?");
            } else {
                builder.setSource("notebooks").setProjection("stack").setSelection("guid=?");
            }
            builder.setSelectionArgs(notebookGuid);
            return builder.execute(account, CursorMapper.STRING_MAPPER);
        }

        @Override
        public void closeResult(NotebookListDao.NotebookListResult result, String source) {
            // Null results and null cursors are ignored; errors while closing are logged with the
            // caller's source label.
            if (result != null) {
                Cursor cursor = result.cursor;
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        LOG.error("Closing cursor. Exception thrown from caller = " + source, e);
                    }
                }
            }
        }

        @Override
        @NonNull
        public NotebookListDao.NotebookListResult getNotebookByType(int onlyAppCount, String startsWith, String exclude) throws Exception {
            // Forwards the stack prefix and exclusion arguments to the DAO.
            return notebookHelper.getStackNotebooks(onlyAppCount, startsWith, exclude);
        }

        public boolean hasMatchingNotebookWrapper(String name, boolean includeBusiness, boolean allowDuplicate) {
            // Always a remote check; the argument order differs from hasMatchingNotebook, where
            // allowDuplicate comes before includeBusiness.
            return hasMatchingNotebook(name, allowDuplicate, true, includeBusiness);
        }

        @Override
        public int countNotebooksWithoutWorkspace() {
            // Counts linked notebook rows whose notebook_guid has no row in
            // workspaces_to_notebook; -1 when the count yields no row.
            return ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                    .setProjection("count(*)")
                    .setSelection("NOT EXISTS (SELECT 1 FROM workspaces_to_notebook WHERE notebook_guid = remote_notebooks.notebook_guid ) ")
                    .buildFor(account)
                    .first(CursorMapper.INTEGER_MAPPER)
                    .orElse(-1);
        }

        public LinkedNotebook queryLinkedNotebook(String guid) {
            // A null guid returns null without a query.
            if (guid == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                // Rows with sync_mode REVOKED are excluded, so revoked shares read as missing to
                // every caller of getSharedNotebook.
                cursor = account.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                        SyncService.LINKED_NOTEBOOK_COLUMNS, "guid=? AND sync_mode!=?",
                        new String[]{guid, String.valueOf(SharePrivilege.REVOKED.getValue())}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                return SyncService.linkedNotebookFromCursor(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public Dialog createDeleteNotebookDialog(String notebookGuid, String notebookName, EvernoteFragment fragment, EvernoteFragmentActivity activity) {
            // The confirm word is colored through a font tag and parsed with Html.fromHtml, so the
            // message shows it highlighted.
            int color = activity.getResources().getColor(R.color.v6_green);
            View view = activity.getLayoutInflater().inflate(R.layout.delete_notebook_dialog_message, null);
            TextView messageView = view.findViewById(R.id.notebook_message_text);
            EvernoteEditText confirmText = view.findViewById(R.id.notebook_confirm_text);
            RelativeLayout errorLayout = view.findViewById(R.id.notebook_error_layout);
            String message = String.format(activity.getString(R.string.delete_notebook_type_to_confirm),
                    "<font color=\"" + color + "\">" + activity.getString(R.string.delete_confirm_word) + "</font>");
            messageView.setText(new SpannableString(Html.fromHtml(message)));
            confirmText.setHint(" " + activity.getString(R.string.delete_confirm_word));
            // Focus failures are only logged at debug level; the dialog is still built.
            try {
                AppHelper.focusKeyboardDefault(confirmText);
            } catch (Exception e) {
                LOG.debug("Couldn't set keyboard focus on delete notebook dialog");
            }
            AlertDialog.Builder builder = DialogHelper.createENAlertDialogBuilder(activity)
                    .setTitle(String.format(activity.getString(R.string.delete_notebook_named_title), notebookName));
            builder.setView(view);
            // On dismiss, managed dialog id 99 is removed from the activity, so it is built again
            // next time.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    activity.removeDialog(99);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            // The positive button gets no listener here; a listener set on the builder would close
            // the dialog after any click.
            builder.setPositiveButton(R.string.common_ok_button, null);
            Dialog dialog = builder.create();
            // Built now, so that the button takes a listener of its own: the dialog's would close it after a wrong word too.
            dialog.create();
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // A correct word starts deletion and closes the dialog. A wrong word keeps it
                    // open, shows the error field background and layout, and resets the text
                    // color.
                    if (confirmDeleteNotebook(activity, confirmText, notebookGuid, fragment)) {
                        dialog.dismiss();
                    } else {
                        ViewUtils.setBackgroundSafely(confirmText, activity.getResources().getDrawable(R.drawable.textfield_error_holo_light));
                        errorLayout.setVisibility(View.VISIBLE);
                        confirmText.setTextColor(activity.getResources().getColor(R.color.list_text_color));
                    }
                }
            });
            confirmText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Pressing Enter or the IME done action checks the word the same way as the OK
                    // button. Returning false lets the text view run its default editor action
                    // too.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                        if (confirmDeleteNotebook(activity, confirmText, notebookGuid, fragment)) {
                            dialog.dismiss();
                        } else {
                            ViewUtils.setBackgroundSafely(confirmText, activity.getResources().getDrawable(R.drawable.textfield_error_holo_light));
                            errorLayout.setVisibility(View.VISIBLE);
                            confirmText.setTextColor(activity.getResources().getColor(R.color.list_text_color));
                        }
                    }
                    return false;
                }
            });
            return dialog;
        }

        @Override
        @NonNull
        public NotebookRestrictions getNotebookPermissions(String notebookGuid) {
            // Defaults are returned for an empty guid, a missing row or a query error, so the
            // result is never null.
            NotebookRestrictions restrictions = NotebookFlags.defaultRestrictions();
            if (TextUtils.isEmpty(notebookGuid)) {
                return restrictions;
            }
            Cursor cursor = null;
            try {
                cursor = account.getDatabaseHelper().getWritableDatabase().query("remote_notebooks",
                        new String[]{"permissions"}, "guid=?", new String[]{notebookGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The permissions column holds restriction flags, turned back into an object
                    // by NotebookFlags.toRestrictions.
                    restrictions = NotebookFlags.toRestrictions(cursor.getInt(0));
                }
            } catch (Exception e) {
                LOG.error("Exception while getting notebook permissions", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return restrictions;
        }

        public void markNotebookDeletedLocal(String notebookGuid) {
            // Marks the notebook deleted and dirty and clears its stack directly in SQLite. Errors
            // are logged and not rethrown.
            Cursor cur = null;
            try {
                ContentValues values = new ContentValues();
                values.put("deleted", Boolean.TRUE);
                values.put("dirty", Boolean.TRUE);
                values.put("stack", (String) null);
                int updated = getWritableDatabase2().update("notebooks", values, "guid=?", new String[]{notebookGuid});
                // When the deleted notebook is the cooperation space, the next one is the
                // non-deleted non-cooperation notebook with the lowest usn. If none exists the
                // stored guid stays as it was.
                if (notebookGuid.equals(account.getAccountInfo().getCooperationSpaceGuid())) {
                    cur = getWritableDatabase2().query("notebooks", new String[]{"guid"},
                            "deleted= 0 AND guid != ? AND is_cooperation_space=?",
                            new String[]{notebookGuid, String.valueOf(0)}, null, null, "usn ASC");
                    if (cur != null && cur.moveToFirst()) {
                        String guid = cur.getString(cur.getColumnIndex("guid"));
                        account.getAccountInfo().setCooperationSpaceGuid(guid);
                    }
                }
                // A sync is requested only when a row was actually updated.
                if (updated > 0) {
                    SyncService.requestSync(Evernote.getAppContext(), null,
                            "notebook set to deleted," + BaseCursorList2.class.getName());
                } else {
                    LOG.error("Notebook selected to be deleted could not be found");
                }
            } catch (Throwable e) {
                LOG.error("Exception while setting notebook as deleted: " + e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        @Override
        @NonNull
        public NameValidationResult validateNotebookName(String name, boolean isBusinessNotebook) {
            NameValidationResult result = new NameValidationResult();
            // Checks run in order and stop at the first failure: empty, longer than 100, bad
            // characters, then name taken.
            if (TextUtils.isEmpty(name)) {
                result.error = NameValidationResult.NameError.NAME_EMPTY;
                return result;
            }
            // Example: a 101-character name gives NAME_LONG before the pattern is tried.
            if (name.length() > 100) {
                result.error = NameValidationResult.NameError.NAME_LONG;
                return result;
            }
            // No leading or trailing separators, no control chars, no line or paragraph separators inside
            if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name)
                    .matches()) {
                result.error = NameValidationResult.NameError.NAME_INVALID;
                return result;
            }
            // nameExists uses remote-only lookup for business notebooks, but NAME_EXISTS is
            // reported only for personal notebooks; a taken business share name passes this step.
            if (nameExists(name, true, isBusinessNotebook) && !isBusinessNotebook) {
                result.error = NameValidationResult.NameError.NAME_EXISTS;
                return result;
            }

            // A valid name is not only checked: a new notebook row is built and inserted here, so
            // calling this method creates a notebook.
            ContentValues values;
            String nbGuid;
            Uri uri;
            if (isBusinessNotebook) {
                values = EvernoteService.buildBusinessNotebookValues(name, null, account, false);
                nbGuid = values.getAsString("guid");
                uri = ScannableUris.LinkedNotebooks.linkedNotebooksUri;
            } else {
                values = EvernoteService.buildNotebookValues(name, null, false);
                nbGuid = values.getAsString("guid");
                uri = ScannableUris.Notebooks.notebooksUri;
            }

            // The guid comes from the values the service helper built; a business notebook goes
            // through the linked notebook URI, a personal one through the notebooks URI.
            result.guid = nbGuid;
            account.getSyncClock().insert(uri, values);
            // Counts are refreshed in the background after the insert.
            Evernote.updateCountsInThread(account, true, false, false, false, false, false);
            // The broadcast carries the new guid, the name and the account; it is stored on the
            // result for the caller to send.
            result.intent = new Intent("com.obnevio.scannable.action.NOTEBOOK_RENAMED").putExtra("notebook_guid", nbGuid)
                    .putExtra("notebook_new_name", name);
            ServiceLocator.accountManager().putAccountIntentExtra(result.intent, account);
            return result;
        }

        @Override
        public int getLinkedUpdateCount(@NonNull String notebookGuid) {
            // Matches on notebook_guid; -1 when no row exists.
            return ProviderQueries.tableQuery("remote_notebooks")
                    .setProjection("linked_update_count")
                    .setSelection("notebook_guid=?")
                    .setSelectionArgs(notebookGuid)
                    .buildFor(account)
                    .first(CursorMapper.INTEGER_MAPPER)
                    .orElse(-1);
        }

        public boolean hasMatchingLocalNotebook(String name, boolean allowDuplicate) {
            // Local notebooks only, business rows never considered.
            return hasMatchingNotebook(name, allowDuplicate, false, false);
        }

        @Override
        @NonNull
        public NameValidationResult makeUniqueNotebookName(String name, boolean isBusinessNotebook) {
            // A valid name is created by the first validateNotebookName call and returned with
            // name still null. On any error a unique name is generated and validated again, which
            // creates the notebook when that second check passes.
            NameValidationResult result = validateNotebookName(name, isBusinessNotebook);
            NameValidationResult.NameError error = result.error;
            if (error != null) {
                String uniqueName = generateUniqueName(name, error, isBusinessNotebook);
                result = validateNotebookName(uniqueName, isBusinessNotebook);
                // result.name is set only on this retry path, so callers can tell whether the name
                // they asked for was changed. Example: "Work" taken becomes "Work(1)".
                result.name = uniqueName;
            }
            return result;
        }

        @Override
        public int getNotebookUsn(String guid, boolean isLinked) {
            // usn by guid in remote_notebooks or notebooks; -1 when no row.
            ProviderQueries.TableQueryBuilder builder = ProviderQueries.newTableQuery();
            if (isLinked) {
                builder.setSource("remote_notebooks").setProjection("usn").whereEquals("guid", guid);
            } else {
                builder.setSource("notebooks").setProjection("usn").whereEquals("guid", guid);
            }
            return builder.buildFor(account).first(CursorMapper.INTEGER_MAPPER).orElse(-1);
        }

        @Override
        public boolean isNoteInNotebook(String noteGuid, String notebookGuid, boolean isLinked) {
            // Only active notes count. Unlike hasNote, a query failure is logged and rethrown as
            // an unchecked exception instead of giving false.
            try {
                Cursor cursor = !isLinked
                        ? getWritableDatabase2().query("notes", new String[]{"updated"},
                        "guid =? AND notebook_guid =? AND is_active=?",
                        new String[]{noteGuid, notebookGuid, String.valueOf(1)}, null, null, null)
                        : getWritableDatabase2().query("linked_notes", new String[]{"updated"},
                        "guid=? AND notebook_guid=? AND is_active=?",
                        new String[]{noteGuid, notebookGuid, String.valueOf(1)}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            return true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return false;
            } catch (Throwable e) {
                LOG.error(e);
                throw new RuntimeException(e);
            }
        }

        @Override
        public Intent createLinkedNotebookIntent(String guid, String name, int restrictions, boolean publishedToBusiness) {
            // Same extras as createLinkedIntent plus the business flag, always true, and the
            // published-to-business flag. Building the intent also stamps the notebook's nb_order
            // with the current time.
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", guid);
            intent.putExtra("FILTER_BY", 2);
            intent.putExtra("LINKED_NB", guid);
            intent.putExtra("LINKED_NB_RESTRICTIONS", restrictions);
            intent.putExtra("IS_BUSINESS_NB", true);
            intent.putExtra("IS_BUSINESS_NB_PUBLISHED", publishedToBusiness);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
            intent.setClass(Evernote.getAppContext(), CeNavigation.NoteListResolver.resolveActivityClass());
            setNotebookOrder(guid, true, System.currentTimeMillis());
            return intent;
        }

        public void collectShareRecipients(String notebookGuid, boolean isLinked, @NonNull HashSet<Integer> userIds,
                                           @NonNull HashSet<Long> identityIds, @NonNull HashSet<String> emails) {
            // Adds the notebook's recipients to the caller's three sets; nothing is added when the
            // personal notebook has no shared ids, the session fails, or sharing info is null.
            String lockedGuid = notebookGuid;
            try {
                // The guid is locked before it is resolved through UpdateGuidFetcher. The finally
                // block unlocks the guid that was locked, not the resolved one.
                UpdateGuidFetcher.getInstance().lock2(lockedGuid);
                notebookGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(account, notebookGuid);
                // For a personal notebook the service is called only when the shared_notebook_ids
                // query yields a value.
                if (!isLinked && !ProviderQueries.tableQuery("notebooks")
                        .setProjection("shared_notebook_ids")
                        .whereEquals("guid", notebookGuid)
                        .buildFor(account)
                        .first(CursorMapper.STRING_MAPPER)
                        .isPresent()) {
                    LOG.debug("Notebook is not shared to anyone. Not calling #getNotebookShares");
                    return;
                }

                NotebookSession session = null;
                SharingInfo sharingInfo;
                try {
                    session = new NotebookSession(Evernote.getAppContext(), account, notebookGuid, isLinked);
                    LOG.debug("Notebook is shared. Calling #getNotebookShares to get recipients info");
                    sharingInfo = session.getSharingInfo();
                } catch (Exception e) {
                    LOG.error("Failed to get notebook shares", e);
                    return;
                } finally {
                    // syncNow runs on the session even when getSharingInfo failed.
                    if (session != null) {
                        session.syncNow();
                    }
                }

                if (sharingInfo != null) {
                    List<Invitation> invitations = sharingInfo.getInvitations();
                    if (invitations != null) {
                        for (Invitation invitation : invitations) {
                            UserIdentity recipient = invitation.getRecipientUserIdentity();
                            // Account user ids go to userIds (narrowed from long to int) and email
                            // identities to emails. Other identity types not listed here are
                            // skipped.
                            if (recipient.getType() == UserIdentityType.EVERNOTE_USERID) {
                                userIds.add((int) recipient.getLongIdentifier());
                                continue;
                            }
                            if (recipient.getType() == UserIdentityType.EMAIL) {
                                emails.add(recipient.getStringIdentifier());
                                continue;
                            }
                            // Identity ids are mapped to a local user id through the shortcut
                            // helper when possible, so the same person is not counted twice.
                            if (recipient.getType() == UserIdentityType.IDENTITYID) {
                                long identityId = invitation.getRecipientUserIdentity().getLongIdentifier();
                                int userId = account.getShortcutHelper().getUserIdForIdentity(identityId);
                                // prefer a known local user id over the identity id
                                if (userId > 0) {
                                    userIds.add(userId);
                                    continue;
                                }
                                identityIds.add(identityId);
                            }
                        }
                    }
                    // Members are added as user ids, and the set removes those already invited.
                    List<Membership> memberships = sharingInfo.getMemberships();
                    if (memberships != null) {
                        for (Membership membership : memberships) {
                            userIds.add(membership.getRecipientUserId());
                        }
                    }
                }
            } finally {
                try {
                    UpdateGuidFetcher.getInstance().unlock(lockedGuid);
                } catch (IOException e) {
                    // unlock failures are ignored
                }
            }
        }

        @Override
        public boolean nameExists(String name, boolean checkRemote, boolean remoteOnly) {
            // Duplicates are never allowed here.
            return isNameTaken(name, checkRemote, remoteOnly, false);
        }

        @Override
        public Intent createFilterIntent(boolean filterLinked) {
            // Only the filter type is set; no name, guid or account extra is added.
            int filterBy = filterLinked ? 15 : 14;
            return ActivityIntentBuilder.of(CeNavigation.NoteListResolver.resolveActivityClass())
                    .putExtra("FILTER_BY", filterBy)
                    .getIntent();
        }

        @Override
        public boolean isNameTaken(String name, boolean checkRemote, boolean remoteOnly, boolean allowDuplicate) {
            // remoteOnly searches remote_notebooks with business notebooks included, since the
            // flag is also passed as includeBusiness.
            if (remoteOnly) {
                return hasMatchingNotebookWrapper(name, remoteOnly, allowDuplicate);
            }
            boolean existsLocally = hasMatchingLocalNotebook(name, allowDuplicate);
            // Otherwise local names are checked first. The remote check, which excludes business
            // notebooks, runs only when no local match exists and checkRemote is set. Example:
            // "Work" absent locally but shared into the account gives true.
            return !existsLocally && checkRemote ? hasMatchingNotebookWrapper(name, remoteOnly, allowDuplicate) : existsLocally;
        }

        @Override
        public Intent createLinkedIntent(String guid, String name, int restrictions) {
            // Linked intents carry the restriction flags as given. The account extra is added and
            // the notebook's nb_order stamped with the current time.
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", guid);
            intent.putExtra("FILTER_BY", 2);
            intent.putExtra("LINKED_NB", guid);
            intent.putExtra("LINKED_NB_RESTRICTIONS", restrictions);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
            intent.setClass(Evernote.getAppContext(), CeNavigation.NoteListResolver.resolveActivityClass());
            setNotebookOrder(guid, true, System.currentTimeMillis());
            return intent;
        }

        @Override
        public Single<Integer> getShareCountCached(String notebookGuid, boolean isLinked) {
            // The first call for a key stores a cached Single, which counts recipients once on its
            // first subscription and replays that result afterwards. The key leaves out isLinked,
            // so the flag of the first call sticks until removeNotebookFromCache evicts the entry.
            String key = cacheKey(notebookGuid);
            synchronized (countCache) {
                Single<Integer> cached = countCache.get(key);
                if (cached == null) {
                    cached = Single.fromCallable(() -> countShareRecipients(notebookGuid, isLinked)).cache();
                    countCache.put(key, cached);
                }
                return cached;
            }
        }

        @Override
        public Intent createNotebookIntent(String guid, String name) {
            // Personal intents have no restriction extras; building one also stamps nb_order with
            // the current time.
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", guid);
            intent.putExtra("FILTER_BY", 2);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
            intent.setClass(Evernote.getAppContext(), CeNavigation.NoteListResolver.resolveActivityClass());
            setNotebookOrder(guid, false, System.currentTimeMillis());
            return intent;
        }

        /**
         * Every account is ranked on the IO scheduler, but each check queries this instance's
         * account tables, whichever account is the candidate. A business user with a business gets
         * 1 or -1 depending on the notebook's business id. Otherwise a personal notebook row gives
         * 2, a non-business user with a business and a business notebook gives 1, a linked
         * notebook row gives 1, and anything else -1.
         */
        @Override
        public Observable<Account2> getAccountNotebookRole(String notebookGuid) {
            // Picks the account that ranks highest for the notebook; -1 means no match
            return Observable.fromIterable(ServiceLocator.accountManager().getAllAccounts())
                    .observeOn(Schedulers.io())
                    .compose(RankTransformers.highestRanked(new Ranker<Account2>() {
                        @Override
                        public int apply(Account2 candidate) throws Exception {
                            boolean isBusiness = candidate.getAccountInfo().isBusinessUser();
                            if (isBusiness && candidate.getAccountInfo().hasBusiness()) {
                                return getBusinessIdForNotebook(notebookGuid) > 0 ? 1 : -1;
                            }
                            if (isNotebookReferenced(notebookGuid, false)) {
                                return 2;
                            }
                            if (candidate.getAccountInfo().hasBusiness() && !candidate.getAccountInfo().isBusinessUser()
                                    && getBusinessIdForNotebook(notebookGuid) > 0) {
                                return 1;
                            }
                            if (isNotebookReferenced(notebookGuid, true)) {
                                return 1;
                            }
                            return -1;
                        }
                    }));
        }

        @Override
        public Intent createStackIntent(String stackName, boolean isBusinessStack) {
            // Stack intents carry the stack name as both name and key. No account extra is added
            // and no nb_order is written.
            Intent intent = new Intent();
            intent.putExtra("NAME", stackName);
            intent.putExtra("KEY", stackName);
            intent.putExtra("FILTER_BY", 5);
            intent.putExtra("IS_BUSINESS_STACK", isBusinessStack);
            intent.setClass(Evernote.getAppContext(), CeNavigation.NoteListResolver.resolveActivityClass());
            return intent;
        }

        @Override
        public Map<String, Integer> getAllShareCounts() {
            // Notebooks with no share rows from other users are absent from the map, not mapped to
            // 0. Errors are logged at info level and give whatever was collected.
            Map<String, Integer> counts = new HashMap<>();
            Cursor cursor = null;
            try {
                cursor = getWritableDatabase2().rawQuery(
                        "SELECT  count(*),notebook_guid FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE uit.user_id!=? GROUP BY snt.notebook_guid",
                        new String[]{Integer.toString(account.getAccountInfo().getUserId())});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        counts.put(cursor.getString(1), cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LOG.info("Failed to get all notebook share count", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return counts;
        }

        @Override
        public void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, TagLogger logger, @Nullable String notebookGuid) {
            // The preference is stored and the accept event tracked before the level check, so
            // both happen even when no dialog is shown.
            PreferenceUtils.setPreference(activity, "notebookViewOfflineNotebook", "action.tracker.upgrade_to_premium");
            Tracker.trackAccountEvent(Tracker.getAccountCategory(account.getAccountInfo()), "accepted_upsell",
                    "perm_offline_button_notebooks");
            // The dialog is shown only below Premium. Otherwise an error is logged
            // and nothing is shown.
            if (!account.getAccountInfo().isPremiumOrAbove()) {
                fragment.betterShowDialog(dialogId);
                ServiceLocator.tracker().trackEvent("paywall-enforced", "paywall_type", "offline_notebooks");
            } else {
                logger.error("Offline notebooks upsell should not show for Premium users (ServiceLevel: "
                        + account.getAccountInfo().getServiceLevel() + ")");
            }
        }

        @Override
        public Maybe<String> getWorkspaceGuids(String notebookGuid) {
            // Emits the first workspace_guid for the notebook, or completes empty when it has no
            // association.
            return ProviderQueries.tableQuery("workspaces_to_notebook")
                    .setProjection("workspace_guid")
                    .setSelection("notebook_guid=?")
                    .setSelectionArgs(notebookGuid)
                    .execute(account, CursorMapper.STRING_MAPPER)
                    .firstElement();
        }

        @Override
        public void removeNotebookFromCache(String notebookGuid) {
            // Evicts under the remote guid as well as the given one, since share counts may have
            // been cached under either.
            String remoteGuid = getRemoteGuid(notebookGuid);
            if (!TextUtils.isEmpty(remoteGuid)) {
                evictCache(remoteGuid);
            }
            evictCache(notebookGuid);
        }

        @Override
        public NotebookListDao.NotebookListItem populateListItem(Cursor cursor, NotebookListDao.NotebookListItem item, boolean isBusiness) {
            return notebookHelper.populateItem(cursor, item, isBusiness);
        }

        @Override
        public boolean hasBusinessId(String notebookGuid) {
            // Both -1 (no row or error) and 0 read as false.
            return getBusinessIdForNotebook(notebookGuid) > 0;
        }

        @Override
        public NotebookListDao.NotebookListResult getNotebookByTypeOrDefault(int onlyAppCount, boolean allowSingle) throws Exception {
            // allowSingle is passed as allowPersonalNotebook, and both filters are off.
            return getNotebookByTypeFull(onlyAppCount, allowSingle, false, false);
        }

        @Override
        public boolean isBusinessNotebook(String nbGuid) {
            // Empty guids give false. A null cursor would throw inside the try and also end as
            // false.
            if (TextUtils.isEmpty(nbGuid)) {
                return false;
            }
            Cursor cur = null;
            try {
                cur = account.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri, null,
                        "guid=? AND business_id=?",
                        new String[]{nbGuid, String.valueOf(account.getAccountInfo().getBusinessId())}, null);
                return cur.getCount() > 0;
            } catch (Exception e) {
                LOG.error("Exception while querying for isBusinessNotebook", e);
                return false;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        @Override
        public NotebookListDao.NotebookListResult getNotebookByTypeFull(int onlyAppCount, boolean allowPersonalNotebook, boolean filterPersonalNb, boolean onlyAppCreatableNbs) throws Exception {
            // Forwards to the DAO's plain notebook query.
            return notebookHelper.queryNotebooks(onlyAppCount, allowPersonalNotebook, filterPersonalNb, onlyAppCreatableNbs);
        }

        @Override
        public boolean isNotebookUnsharedOrNever(String guid) {
            // True only for an existing row whose sync_mode is NONE or NEVER; a missing row gives
            // false.
            QueryResult<Integer> mode = getSyncModeQuery(guid);
            return mode.isPresent()
                    && (mode.get().intValue() == SharePrivilege.NONE.getValue() || mode.get().intValue() == SharePrivilege.NEVER.getValue());
        }

        @Override
        public int getNotebookTotal() throws Exception {
            // Same as getNotebookCountByType(false).
            return notebookHelper.getTotalCount(false);
        }

        @Override
        public boolean hasSharedRemote(String notebookGuid) {
            // Matches remote_notebooks.guid; true when the notebook_guid query yields a value.
            return ProviderQueries.tableQuery("remote_notebooks")
                    .setProjection("notebook_guid")
                    .whereEquals("guid", notebookGuid)
                    .buildFor(account)
                    .first(CursorMapper.STRING_MAPPER)
                    .isPresent();
        }

        @Override
        public List<RemoteNotebook> getNotebooksNeedingCatchUp() {
            // Accounts without business enabled get an empty list without querying.
            if (!account.getAccountInfo().isBusinessEnabled()) {
                return Collections.emptyList();
            }
            return ProviderQueries.tableQuery("remote_notebooks")
                    .setSelection("business_id=? AND needs_catch_up=? AND sync_mode!=?")
                    .setSelectionArgs(String.valueOf(account.getAccountInfo().getBusinessId()), String.valueOf(1),
                            String.valueOf(SharePrivilege.REVOKED.getValue()))
                    .buildFor(account)
                    .toList(new CursorMapper<RemoteNotebook>() {
                        @Override
                        @Nullable
                        public RemoteNotebook convert(@NonNull Cursor cursor) {
                            return new RemoteNotebook(cursor);
                        }
                    });
        }

        @Override
        public boolean isNotebookOffline2(String guid, boolean isLinked) {
            // A linked notebook is offline only when its sync_mode is ALL; personal notebooks read
            // the offline column, and a missing row or error gives false.
            if (isLinked) {
                QueryResult<Integer> mode = getSyncModeQuery(guid);
                return mode.isPresent() && mode.get().intValue() == SharePrivilege.ALL.getValue();
            }
            boolean offline = false;
            Cursor cur = null;
            try {
                cur = account.getTagProvider().query(ScannableUris.Notebooks.notebooksUri, new String[]{"offline"},
                        "guid=?", new String[]{guid}, null);
                if (cur != null && cur.moveToFirst()) {
                    offline = cur.getInt(0) != 0;
                }
            } catch (Exception e) {
                LOG.error("isNotebookOffline(): Exception while querying for notebook name", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return offline;
        }

        @Override
        public List<String> getBusinessStacks() throws Exception {
            // Distinct stack names of the account's business notebooks, with null stacks dropped.
            return ProviderQueries.tableQuery("remote_notebooks")
                    .setProjection("stack")
                    .whereEquals("business_id", String.valueOf(account.getAccountInfo().getBusinessId()))
                    .setDistinct()
                    .buildFor(account)
                    .ignoreNulls()
                    .toList(CursorMapper.STRING_MAPPER);
        }

        @Override
        public boolean isNotebookPublished(String notebookGuid) {
            // Empty guids give false. Only a published_to_business value of exactly 1 counts, and
            // errors give false.
            if (TextUtils.isEmpty(notebookGuid)) {
                return false;
            }
            boolean published = false;
            try {
                Cursor cursor = getWritableDatabase2().query("remote_notebooks",
                        new String[]{"published_to_business"}, "guid=?", new String[]{notebookGuid},
                        null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
                            published = true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                LOG.error("Failed to get isNotebookPublished", e);
            }
            return published;
        }

        @Override
        public Observable<String> getGuidObservable() {
            // Asks the DAO for the cooperation space's guid column. An empty string stands for "no
            // DAO" instead of an empty stream.
            NotebookListDao dao = notebookHelper;
            if (dao != null) {
                return dao.getCooperationSpaceGuid("guid");
            }
            return Observable.just("");
        }

        @Override
        public boolean isNotebookWritable(String notebookGuid) throws NotebookNotFoundException {
            boolean writable;
            try {
                // Existence is checked through the account's notebook provider in
                // remote_notebooks, so a personal notebook guid throws NotebookNotFoundException.
                if (!account.getNotebookProvider().existsRemoteNotebook(notebookGuid)) {
                    throw new NotebookNotFoundException("Notebook: " + notebookGuid);
                }
                writable = NotebookFlags.canModifyNotes(
                        (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(account, notebookGuid).blockingGet());
            } catch (Exception e) {
                LOG.error("Exception while checking if notebook is writable", e);
                // The not-found exception is rethrown after logging; any other failure makes the
                // notebook read as not writable.
                if (e instanceof NotebookNotFoundException) {
                    throw (NotebookNotFoundException) e;
                }
                writable = false;
            }
            return writable;
        }

        @Override
        public Observable<String> getNameObservable() {
            // Same as getGuidObservable but for the name column.
            NotebookListDao dao = notebookHelper;
            if (dao != null) {
                return dao.getCooperationSpaceGuid("name");
            }
            return Observable.just("");
        }

        @Override
        public boolean isNotebookRevoked(String guid) {
            // A missing row counts as revoked, because the default is the REVOKED value itself.
            QueryResult<Integer> mode = getSyncModeQuery(guid);
            SharePrivilege revoked = SharePrivilege.REVOKED;
            return mode.orElse(Integer.valueOf(revoked.getValue())).intValue() == revoked.getValue();
        }

        @Override
        public NotebookListDao.NotebookListResult findNotebookByNameType(String lowerCaseName, int onlyAppCount) throws Exception {
            // Business filter with allowSingle fixed to false.
            return notebookHelper.filterBusinessNotebooks(lowerCaseName, onlyAppCount, false);
        }

        @Override
        public boolean isShareNameDirty(String guid) {
            // share_name_dirty of the linked notebook row by guid; false when no row.
            return ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                    .setProjection("share_name_dirty")
                    .whereEquals("guid", guid)
                    .buildFor(account)
                    .first(CursorMapper.BOOLEAN_MAPPER)
                    .orElse(Boolean.FALSE);
        }

        @Override
        public boolean hasNote(String noteGuid, String notebookGuid, boolean isLinked) {
            // Counts regardless of is_active, so notes in the trash still count, unlike
            // isNoteInNotebook.
            return ProviderQueries.tableQuery(isLinked ? "linked_notes" : "notes")
                    .setProjection("count(*)")
                    .setSelection("guid=? AND notebook_guid=?")
                    .setSelectionArgs(noteGuid, notebookGuid)
                    .buildFor(account)
                    .first(CursorMapper.INTEGER_MAPPER)
                    .orElse(0) > 0;
        }

        /**
         * Private, so forAccount is the only way to build one; the DAO is created once per
         * instance for the same account.
         */
        private DatabaseNotebookUtil(@NonNull Account2 account) {
            this.account = account;
            this.notebookHelper = new NotebookListDao(account);
        }
    }

    public enum NotebookType {
        PERSONAL,
        LINKED,
        BUSINESS
    }

    /**
     * Produced by getSharedStatus: NONE for unknown or failed lookups, WORLD when published,
     * SHARED when shared with users, PRIVATE otherwise.
     */
    public enum ShareStatus {
        NONE,
        PRIVATE,
        WORLD,
        SHARED
    }

    /**
     * Filled by getNotebookBusinessInfo; isBusiness stays false unless the notebook belongs to the
     * account's own business.
     */
    public static class NotebookAccess {
        public NotebookRestrictions permissions;
        public boolean isBusiness;
    }

    public static class NotebookRecord {
        /**
         * getNotebookDirtyInfo reads these columns by position, so the order here must stay in
         * step with the indexes used there.
         */
        protected static final String[] COLUMNS = {"share_name", "guid", "user_name", "sync_mode", "permissions",
                "linked_update_count", "notebook_guid", "dirty", "business_id", "subscription_settings", "rowid",
                "contact", "shard_id", "share_key"};

        public final String shareName;
        public final String guid;
        public final int localId;
        public final boolean isLinked;
        public final String userName;
        @NonNull
        public final SharePrivilege syncMode;
        public final NotebookRestrictions permissions;
        public final int linkedUpdateCount;
        public final String notebookGuid;
        public final boolean isDirty;
        public final int businessId;
        @NonNull
        public final NotificationLevel subscriptionSettings;
        public final int rowId;
        public final String shardId;
        public final String shareKey;

        public NotebookRecord(String shareName, String guid, int localId, boolean isLinked, String userName,
                              @NonNull SharePrivilege syncMode, NotebookRestrictions permissions, int linkedUpdateCount,
                              String notebookGuid, boolean isDirty, int businessId,
                              @NonNull NotificationLevel subscriptionSettings, int rowId, String shardId, String shareKey) {
            this.shareName = shareName;
            this.guid = guid;
            this.localId = localId;
            this.isLinked = isLinked;
            this.userName = userName;
            this.syncMode = syncMode;
            this.permissions = permissions;
            this.linkedUpdateCount = linkedUpdateCount;
            this.notebookGuid = notebookGuid;
            this.isDirty = isDirty;
            this.businessId = businessId;
            this.subscriptionSettings = subscriptionSettings;
            this.rowId = rowId;
            this.shardId = shardId;
            this.shareKey = shareKey;
        }
    }

    /**
     * Filled by getLocalNotebook from a personal notebook row; isDirty is true for any non-zero
     * dirty value.
     */
    public static class NotebookInfo {
        public int rowId;
        public boolean isDirty;
        public String name;
        public String guid;
    }

    /**
     * Returned by validateNotebookName and makeUniqueNotebookName. A null error means success, and
     * then guid and intent describe the notebook just inserted.
     */
    public static class NameValidationResult {
        /**
         * Set only when validation succeeded and a notebook row was inserted.
         */
        public String guid;
        /**
         * Set only by makeUniqueNotebookName when it had to generate a different name.
         */
        public String name;
        /**
         * First check that failed, in the order empty, long, invalid, exists; null when all
         * passed.
         */
        public NameError error;
        // broadcast announcing the newly created notebook
        public Intent intent;

        /**
         * generateUniqueName handles each constant: EMPTY becomes a default title, INVALID is
         * cleaned, and LONG and EXISTS are truncated and numbered.
         */
        public enum NameError {
            NAME_EMPTY,
            NAME_LONG,
            NAME_INVALID,
            NAME_EXISTS
        }
    }
}

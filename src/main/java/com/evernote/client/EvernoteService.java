/*
 * Runs account work queued as intents on a job-intent worker. onHandleWork reads the action,
 * resolves the account and dispatches to bootstrap fetch, registration, login, two-factor,
 * reauthentication, logout, note and tag edits, notebook and stack saves, resource export, and
 * cache or search-index control. Results go back as scannable broadcasts whose "status" extra
 * carries the outcome. Authenticated sessions are cached per user id in a static map guarded by
 * the class monitor, and one pending two-factor session is held until completeTwoFactor2 finishes
 * it. Most local edits call waitForSyncStop first to disable sync and wait for it, and
 * startSyncForImport in finally to enable sync and request a new one.
 */
package com.evernote.client;

import static app.scan.ScannableIntentKt.sendScannableBroadcast;
import static app.scan.ScannableIntentKt.sendScannableOrderedBroadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.ScanType;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.util.ScannerStorageHelper;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.room.types.ItemType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.billing.BillingUtil;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.tracker.Tracker;
import result.ErrorCode;
import result.AuthInfo;
import result.UserInfo;
import result.AccountLimitsException;
import account3.Notebook;
import account2.ServiceLevel;
import account3.User;
import api.auth.BootstrapProfile;
import api.auth.UserStoreClient;
import com.evernote.help.TutorialManager;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.messages.GcmUnregistrar;
import com.evernote.messages.MessageManager;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.upsell.UpsellPrefs;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.CacheFileUtil;
import com.obnevio.privacy.PrivacyPolicy;
import com.evernote.util.DateFormatter;
import com.evernote.util.FileUtils2;
import com.evernote.util.NotificationDefaults;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReferralTrackingReceiver;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.scannable.indicator.ScannerServerCheckManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountMaps;
import app.net.http.AppSyncController;
import cleanup.LogoutCleaner;
import com.obnevio.scannable.sync.CloudSyncService;
import app.component.ComponentFinder;
import deeplink.EngineLifecycle;
import database.cursor.CursorMapper;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import favorites.Favorites;
import app.sharing.SharingUriResolver;
import filecache.AccountWatcher;
import filecache.FileCache;
import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;
import kotlin.Pair;
import logging2.TagLogger;
import loginstate.LoginStateHelper;
import note.merge.NoteMerger;
import app.notebook2.NotebookManager;
import model.codes.ShareOwnerType;
import model.codes.SharePrivilege;
import app.notes.SaveNoteDoneIntentBuilder;
import note.location.NoteLocationUpdater;
import app.note.persist.EditLockManager;
import com.evernote.R;
import promotion.PromotionUtils;
import notebook.RemoteNotebook;
import startup.StartupTasks;
import usercache.UserCache;
import userdata.UserDataCleaner;
import widget.BusinessNotebookWidget;
import widget.WidgetPreferences;

/**
 * Job-intent service whose queued work runs through onHandleWork. Other code queues work with
 * enqueueIntent or forwardToService, and the public static helpers can be called directly without
 * the service running.
 */
public class EvernoteService extends EvernoteJobIntentService {

    protected static final TagLogger LOG = TagLogger.forTag(EvernoteService.class.getSimpleName());
    /**
     * Read once when the class loads; when true, login, logout and register log their start and
     * end timestamps.
     */
    private static final boolean verboseLogging = ServiceLocator.features().isVerbose();
    /**
     * Session waiting for a two-factor code. initSessionChecked sets it when the server reports
     * two-factor in progress, and completeTwoFactor2 and getTwoFactorSession read it.
     */
    private static EvernoteSession pendingTwoFactorSession;
    /**
     * Cache of authenticated sessions keyed by user id. Every access happens in a static
     * synchronized method or a block synchronized on EvernoteService.class, so all accesses share
     * one monitor. logOut2 removes the entry for the user who logs out.
     */
    private static Map<Integer, EvernoteSession> sessionsByUserId = new HashMap<>();
    /**
     * Built in onCreate; onResourceExported uses it for the pluralized saved-files toast.
     */
    private PluralFormatter pluralFormatter;

    @Override
    public void onCreate() {
        // Looked up from the app's component graph through this service's context.
        pluralFormatter = ComponentFinder.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate();
    }

    /**
     * Compares strings by their lower-cased forms, so "Work" and "work" compare equal and "apple"
     * sorts before "Banana". updateNoteTags2 both sorts and binary-searches with this comparator,
     * and the search is only correct because both use the same order. A null string throws.
     */
    static Comparator<String> caseInsensitiveOrder = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    };

    /**
     * Runs one queued intent on the worker thread. Each case either acts directly or calls a
     * helper that reports back by broadcast. Cases that edit local rows usually bracket the work
     * with waitForSyncStop and, in finally, startSyncForImport, so sync is enabled again even
     * after a failure.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // With no action there is nothing to dispatch, so the intent is logged and dropped.
        final String action = intent.getAction();
        if (null == action) {
            LOG.warn("Null action received");
            return;
        }

        // Some cases check this bundle for null and send an error broadcast, for example LOG_IN
        // answers with a login error. Other cases read it directly.
        final Bundle extras = intent.getExtras();

        // The account is resolved from the intent before dispatch; the bootstrap and sign-in intents carry none.
        Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
        // Null when the intent names no account. Cases that use accountInfo expect an
        // account-bound intent.
        AppAccountInfo accountInfo = account == null ? null : account.getAccountInfo();
        switch (action) {
            // Sync is suspended for 5000 ms while bootstrap info is fetched. The Maybe is
            // subscribed without a scheduler, so the fetch runs on this worker thread and its
            // result intent is broadcast from here. When the privacy policy is not agreed, the
            // Maybe is empty and nothing is broadcast.
            case "com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO": {
                ServiceLocator.features().suspendSync(5000L);
                String inviteServiceUrl = null;
                String inviteToken = null;
                if (extras != null) {
                    inviteServiceUrl = extras.getString("EXTRA_INVITE_SERVICE_URL", null);
                    inviteToken = extras.getString("EXTRA_INVITE_TOKEN", null);
                }
                getBootstrapInfo2(this, inviteServiceUrl, inviteToken)
                        .subscribe(new Consumer<Pair<BootstrapSession.BootstrapResult, Intent>>() {
                            @Override
                            public void accept(Pair<BootstrapSession.BootstrapResult, Intent> intentIntegerPair) throws Exception {
                                sendScannableBroadcast(EvernoteService.this, intentIntegerPair.getSecond());
                            }
                        });
                break;
            }

            // The base URL is the configured scheme plus the bootstrap service host. An exception
            // while reading the host becomes a GET_REGISTRATION_URLS_RESULT with status 0, and the
            // case ends without fetching.
            case "com.obnevio.scannable.action.GET_REGISTRATION_URLS":
                ServiceLocator.features().suspendSync(5000L);
                String registrationUrls = null;
                try {
                    registrationUrls = getServiceScheme() + BootstrapManager.getInstance().getServiceHost();
                } catch (Exception e) {
                    LOG.error("Bootstrap Profile is null", e);
                    broadcastRegistrationUrlsError();
                    return;
                }
                fetchRegistrationUrls(registrationUrls);
                break;

            // Captcha requests use https here whatever SERVICE_USE_HTTPS says. A missing bundle or
            // a failure to read the host is reported through broadcastCaptchaError.
            case "com.obnevio.scannable.action.GET_CAPTCHA":
                if (extras != null) {
                    String urlBase = null;
                    try {
                        urlBase = "https://" + BootstrapManager.getInstance().getServiceHost();
                    } catch (Exception e) {
                        LOG.error("Bootstrap Profile is null", e);
                        broadcastCaptchaError(e.toString());
                        return;
                    }
                    final String captchaUrl = extras.getString("captcha_url");
                    fetchCaptcha(urlBase, captchaUrl);
                } else {
                    broadcastCaptchaError("bundle is null");
                }
                break;

            // The base URL comes from the "url" extra, or else https plus the bootstrap host. With
            // neither, or with an empty username, the request ends without a result broadcast.
            case "com.obnevio.scannable.action.CHECK_USERNAME":
                if (extras != null) {
                    String baseUrl = extras.getString("url");
                    if (baseUrl == null) {
                        String serverHost = BootstrapManager.getInstance().getServiceHost();
                        if (serverHost == null) {
                            return;
                        }
                        baseUrl = "https://" + serverHost;
                    }
                    final String newUsername = extras.getString("username");

                    if (!TextUtils.isEmpty(newUsername)) {
                        checkUsername(baseUrl, newUsername);
                    }
                }
                break;

            case "com.obnevio.scannable.action.REGISTER":
                ServiceLocator.features().suspendSync(5000L);
                if (extras != null) {
                    String registerUrl = extras.getString("register_url");
                    String name = extras.getString("name");
                    String email = extras.getString("email");
                    String username = extras.getString("username");
                    String password = extras.getString("password");
                    String captcha = extras.getString("captcha");
                    String mobileNumber = extras.getString("mobile_number");
                    String verifyCode = extras.getString("verify_code");
                    boolean autoRegister = extras.getBoolean("auto_register", false);
                    String payload = extras.getString("EXTRA_OPENID_PAYLOAD");
                    String serviceProvider = extras.getString("EXTRA_OPENID_SERVICEPROVIDER");
                    boolean terms = extras.getBoolean("EXTRA_OPENID_TERMS", false);
                    boolean register = extras.getBoolean("EXTRA_OPENID_REGISTER", false);

                    // Failure to build the URL is answered with a register error carrying no
                    // message and no codes, only the email.
                    String userStoreUrl = null;
                    try {
                        userStoreUrl = getServiceScheme() + BootstrapManager.getInstance().getServiceHost();
                    } catch (Exception e) {
                        LOG.error("Bootstrap Profile is null", e);
                        broadcastRegisterError(null, null, email);
                        return;
                    }

                    // Referral parameters stored by the referral receiver are sent with the
                    // registration.
                    final Map<String, String> referralParams = ReferralTrackingReceiver.getStoredReferral(this);
                    // When the OpenID register flag is set, a login with the token payload is
                    // tried first, and a successful login ends the request. On failure or an
                    // exception, registration proceeds with the same payload.
                    if (register) {
                        try {
                            LOG.debug("ACTION_REGISTER: attempt to log in with openId");
                            EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams()
                                    .setTokenPayload(payload);
                            // The reauth extra becomes logIn's relogin flag, which picks
                            // finishReauth2 over finishLogin2 on success. openId is true, so a
                            // failed attempt shows no login error before registration continues.
                            boolean success = logIn(loginParams, true, true, extras.getBoolean("reauth"));
                            if (success) {
                                return;
                            }

                        } catch (Exception e) {
                            LOG.warn("ACTION_REGISTER: failed to authenticate with openId");
                        }
                    }
                    register2(userStoreUrl, registerUrl, name, email, username, password, captcha,
                            referralParams, autoRegister, payload,
                            serviceProvider, terms, register,
                            mobileNumber, verifyCode);
                }
                break;

            // Stops indexing and waits for sync before a login, then announces LOG_IN_PREP_DONE.
            case "com.obnevio.scannable.action.LOG_IN_PREP":
                prepareLogin();
                break;

            // LOG_IN and LOG_IN_OPENID both go through logInOpenId, so logIn gets openId false for
            // either. clear_prefs defaults to true.
            case "com.obnevio.scannable.action.LOG_IN":
                ServiceLocator.features().suspendSync(5000L);
                if (extras != null) {
                    // LoginParams reads its fields from the whole extras bundle.
                    EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams(extras);
                    logInOpenId(loginParams, extras.getBoolean("clear_prefs", true));
                } else {
                    showLoginError(null);
                }
                break;

            // Reauthentication keeps the existing account and uses its stored service URL. The
            // expunge variant below runs the same path with relogin on and only reports errors.
            case "com.obnevio.scannable.action.REAUTHENTICATE":
                ServiceLocator.features().suspendSync(5000L);
                if (extras != null) {
                    EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams(extras);
                    reauthenticate2(extras.getInt("userid"), loginParams, extras.getBoolean("clear_prefs", true));
                }
                break;

            case "com.obnevio.scannable.action.REAUTHENTICATE_FOR_EXPUNGE_USER":
                ServiceLocator.features().suspendSync(5000L);
                if (extras != null) {
                    EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams(extras);
                    reauthenticateInternal(extras.getInt("userid"), loginParams, extras.getBoolean("clear_prefs", true), true);
                }

                break;

            case "com.obnevio.scannable.action.LOG_IN_OPENID":
                ServiceLocator.features().suspendSync(5000L);
                if (extras != null) {
                    EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams(extras);
                    logInOpenId(loginParams, extras.getBoolean("clear_prefs", true));
                } else {
                    LOG.debug("ACTION_LOG_IN_OPENID: failed");
                    showLoginError(null);
                }
                break;

            // Logout needs the account resolved from the intent. EXTRA_BACK_TO_FIRST_PAGE defaults
            // to true and EXTRA_ACCOUNT_CLEAR to false.
            case "com.obnevio.scannable.action.LOG_OUT":
                logOut2(account, intent.getBooleanExtra("EXTRA_BACK_TO_FIRST_PAGE", true),
                        intent.getBooleanExtra("EXTRA_ACCOUNT_CLEAR", false));
                break;

            case "com.obnevio.scannable.action.SETUP_USER":
                setupUser2(accountInfo, extras.getString("name"), extras.getString("email"),
                        extras.getString("password"));
                break;

            // The user id sent here is replaced inside completeTwoFactor2 by the id the server
            // returns for the session's user.
            case "com.obnevio.scannable.action.COMPLETE_TWO_FACTOR":
                ServiceLocator.features().suspendSync(5000L);
                if (extras != null) {
                    String twoFactorCode = extras.getString("two_factor_code");
                    String username = extras.getString("username");
                    boolean isReauth = extras.getBoolean("reauth");
                    int userId = extras.getInt("userid");
                    String payload = extras.getString("token_payload");
                    completeTwoFactor2(twoFactorCode, username, isReauth, userId, payload);
                } else {
                    showLoginError(null);
                }
                break;

            // Tag edits are applied to the current guid of the note. Only when some tag was added
            // or removed are a draft written, the row marked dirty and a save-done broadcast sent.
            // The finally block enables and requests sync even if the update threw.
            case "com.obnevio.scannable.action.UPDATE_NOTE_TAGS":
                waitForSyncStop();
                try {
                    String guid = extras.getString("guid");
                    String linkedNotebookGuid = extras.getString("linked_notebook_guid");
                    List<String> oldTags = extras.getStringArrayList("old_tag_list");
                    if (oldTags == null) {
                        oldTags = Collections.emptyList();
                    }
                    List<String> newTags = extras.getStringArrayList("new_tag_list");
                    if (newTags == null) {
                        newTags = Collections.emptyList();
                    }

                    // Resolves the intent's guid through the guid-updates table so the edit lands
                    // on the current row. When no update is recorded, the same guid comes back.
                    String updatedGuid = findUpdatedGuid(account, guid, 0);
                    boolean updatePerformed = updateNoteTags2(account, updatedGuid, linkedNotebookGuid, oldTags, newTags);
                    // Nothing is written when the lists produced no tag change.
                    if (updatePerformed) {
                        ContentValues cv = new ContentValues();

                        // The draft is written for the resolved guid and is flagged as linked
                        // whenever a linked notebook guid is present.
                        NoteMerger.writeDraftJson(accountInfo.getAccount(), updatedGuid, linkedNotebookGuid != null);

                        // A null linked notebook guid selects the personal notes table. Any other
                        // value selects linked notes.
                        if (linkedNotebookGuid == null) {
                            cv.put("dirty", Boolean.TRUE);
                            account.getSyncClock().update(
                                    ScannableUris.Notes.notesUri,
                                    cv,
                                    "guid=?",
                                    new String[]{updatedGuid});
                        } else {
                            cv.put("dirty", Boolean.TRUE);
                            account.getSyncClock().update(
                                    ScannableUris.LinkedNotes.linkedNotesUri,
                                    cv,
                                    "guid=?",
                                    new String[]{updatedGuid});
                        }
                        sendScannableBroadcast(this, new SaveNoteDoneIntentBuilder()
                                .withNoteGuid(updatedGuid)
                                .withAccount(accountInfo.getAccount())
                                .withTagsChanged(true)
                                .withNoteType(2)
                                .getIntent());
                    }
                } catch (Exception e) {
                    LOG.error("Error in updateNoteTags()=", e);
                } finally {
                    startSyncForImport("Evernote service(3)," + getClass().getName());
                }
                break;

            // Location failures are only logged; sync is still restarted in finally.
            case "com.obnevio.scannable.action.UPDATE_NOTE_LOCATION":
                waitForSyncStop();
                try {
                    NoteLocationUpdater.saveLocationToDatabase(account, extras.getString("guid"), extras.getBoolean("is_linked"),
                            extras.<Position>getParcelable("position"),
                            extras.<Address>getParcelable("address"));
                } catch (Exception e) {
                    LOG.warn("Error in ACTION_UPDATE_NOTE_LOCATION:" + e);
                } finally {
                    startSyncForImport("Evernote service ACTION_UPDATE_NOTE_LOCATION ," + getClass().getName());
                }
                break;

            // Resource lengths may be absent, and downloadResources then measures each resource.
            // An empty URI array exports nothing.
            case "com.obnevio.scannable.action.EXPORT_RESOURCES": {
                String noteGuid = extras.getString("guid");
                boolean isNoteLinked = extras.getBoolean("is_linked");
                String[] uris = extras.getStringArray("resource_uris");
                int[] resourceLengths = extras.getIntArray("resource_lengths");

                if (uris.length > 0) {
                    downloadResources(account, noteGuid, isNoteLinked, uris, resourceLengths);
                }
                break;
            }

            // Moves the note locally and marks it dirty; the server sees the move through the sync
            // started in finally.
            case "com.obnevio.scannable.action.MOVE_NOTE":
                waitForSyncStop();
                try {
                    moveNote2(account, extras.getString("guid"), extras.getString("notebook_guid"),
                            extras.getString("title"), extras.getString("name"));
                } catch (Exception e) {
                    LOG.error("Error in moveNote()=", e);
                } finally {
                    startSyncForImport("Evernote service(4)," + getClass().getName());
                }
                break;

            case "com.obnevio.scannable.action.UPDATE_HEADERS":
                try {
                    updateNoteHeaders(account, intent.getExtras());
                } catch (Exception e) {
                    LOG.error("Error in updateHeaders()=", e);
                } finally {
                    startSyncForImport("Evernote service(5)," + getClass().getName());
                }
                break;

            // A null guid creates a notebook, business or personal according to is_business. A
            // present guid updates that notebook, treated as linked when either is_linked or
            // is_business is set. A null name is rejected before any work.
            case "com.obnevio.scannable.action.SAVE_NOTEBOOK":
                try {
                    String guid = extras.getString("guid");
                    String stack = extras.getString("stack");
                    String name = extras.getString("name");
                    String workspaceGuid = extras.getString("workspace");
                    boolean isBusiness = extras.getBoolean("is_business");
                    boolean linked = extras.getBoolean("is_linked");
                    boolean downloaded = intent.getBooleanExtra("offline", false);
                    if (name == null) {
                        throw new IllegalArgumentException("Name can't be null");
                    }
                    NotebookManager manager = new NotebookManager(account);
                    if (guid == null) {
                        if (isBusiness) {
                            // blockingGet holds this worker until the notebook operation finishes.
                            // Its errors surface as exceptions and are caught below.
                            manager.createBusinessNotebook2(name, stack, downloaded, workspaceGuid, false).blockingGet();
                        } else {
                            manager.createNotebook(name, stack, downloaded).blockingGet();
                        }
                    } else {
                        manager.updateNotebook(guid, name, stack, linked || isBusiness, workspaceGuid).blockingGet();
                    }
                } catch (Exception e) {
                    LOG.error("Error in createNotebook()=", e);
                }
                break;

            // The NOTEBOOK_LOCAL_UPDATED broadcast with the new stack name is sent whatever
            // renameStack returns.
            case "com.obnevio.scannable.action.SAVE_STACK":
                waitForSyncStop();
                try {
                    String oldStack = extras.getString("old_stack");
                    String newStack = extras.getString("new_stack");
                    renameStack(accountInfo, oldStack, newStack);
                    Intent localUpdateIntent = new Intent("com.obnevio.scannable.action.NOTEBOOK_LOCAL_UPDATED");
                    ServiceLocator.accountManager().putAccountIntentExtra(localUpdateIntent, account);
                    localUpdateIntent.putExtra("stack_name", newStack);
                    sendScannableBroadcast(this, localUpdateIntent);
                } catch (Exception e) {
                    LOG.error("Error in ACTION_SAVE_STACK()=", e);
                } finally {
                    startSyncForImport("Evernote service(2)," + getClass().getName());
                }
                break;

            // The tag is expunged on the server first and then locally. An AuthInfo from the
            // server is logged as not found, and local removal continues. TAG_DELETED goes out as
            // an ordered broadcast.
            case "com.obnevio.scannable.action.DELETE_TAG": {
                String tagGuid = extras.getString("tag_guid");
                if (tagGuid == null) {
                    LOG.warn("Delete tag called with no tag guid");
                    return;
                }
                try {
                    waitForSyncStop();
                    EvernoteSession session = getSessionForAccount(account);
                    try {
                        session.expungeTag(session.getSyncConnection(), tagGuid);
                    } catch (AuthInfo e) {
                        LOG.info("Tag not found on server");
                    }
                    account.getResourceProvider().expungeTag(tagGuid);
                    Intent deletedIntent = new Intent("com.obnevio.scannable.action.TAG_DELETED");
                    deletedIntent.putExtra("guid", tagGuid);
                    sendScannableOrderedBroadcast(this, deletedIntent);
                } catch (Exception e) {
                    LOG.error("Error in delete tag", e);
                } finally {
                    startSyncForImport("Evernote service ACTION_DELETE_TAG, " + getClass().getName());
                }
                break;
            }

            // Renames only the local tag; the server receives the change through the sync
            // requested in finally. The done broadcast is sent only when the provider reports that
            // the rename happened.
            case "com.obnevio.scannable.action.RENAME_TAG": {
                String tagGuid = extras.getString("tag_guid");
                String tagName = extras.getString("tag_name");
                if (tagGuid == null || TextUtils.isEmpty(tagName)) {
                    return;
                }
                try {
                    waitForSyncStop();
                    if (account.getResourceProvider().renameTag(tagGuid, tagName)) {
                        Intent renamedIntent = new Intent("com.obnevio.scannable.action.ACTION_TAG_RENAME_DONE");
                        renamedIntent.putExtra("EXTRA_TAG_NAME", tagName);
                        renamedIntent.putExtra("guid", tagGuid);
                        sendScannableOrderedBroadcast(this, renamedIntent);
                    }
                } catch (Exception e) {
                    LOG.error("Error in localRenameTag", e);
                } finally {
                    startSyncForImport("Evernote service ACTION_RENAME_TAG, " + getClass().getName());
                }
                break;
            }

            // The cache cases need an account-bound intent because they use the intent's account.
            case "com.obnevio.scannable.action.CLEAR_CACHE":
                boolean removeThumbnails = intent.getBooleanExtra("EXTRA_REMOVE_THUMBNAILS", false);
                // Thumbnails are removed only when EXTRA_REMOVE_THUMBNAILS is true.
                ProviderUtils.clearCache(getApplicationContext(), accountInfo.getAccount(), removeThumbnails);
                break;

            case "com.obnevio.scannable.action.CLEAR_HTML":
                ProviderUtils.clearAllHtml(accountInfo.getAccount());
                break;

            // The search-index cases pass straight to the SearchIndexManager singleton and do not
            // use the resolved account, except the clear case, which needs it.
            case "com.obnevio.scannable.action.START_SEARCH_INDEXING": {
                boolean isDelayed = intent.getBooleanExtra("EXTRA_DELAY", false);
                boolean isForcedRun = intent.getBooleanExtra("EXTRA_FORCED_RUN", false);
                SearchIndexManager.INSTANCE.startSearchIndex(isDelayed, isForcedRun);
                break;
            }

            case "com.obnevio.scannable.action.STOP_SEARCH_INDEXING":
                SearchIndexManager.INSTANCE.stopSearchIndex();
                break;

            case "com.obnevio.scannable.action.PAUSE_SEARCH_INDEXING":
                SearchIndexManager.INSTANCE.pauseSearchIndexThread();
                break;

            case "com.obnevio.scannable.action.RESUME_SEARCH_INDEXING": {
                SearchIndexManager.INSTANCE.resumeSearchIndexThread(getApplicationContext());
                break;
            }

            case "com.obnevio.scannable.action.ACTION_CLEAR_SEARCH_CACHE":
                SearchIndexManager.INSTANCE.clearSearchIndex(accountInfo.getAccount());
                break;

            case "com.obnevio.scannable.action.RESET_PASSWORD":
                // needs either bootstrap information or a logged in account
                if (extras != null) {
                    // The bootstrap host, prefixed with https, wins over the account's stored
                    // service URL. With neither, the problem goes to exception reporting and no
                    // result is broadcast.
                    String resetPasswordUrl = BootstrapManager.getInstance().getServiceHost();
                    if (resetPasswordUrl != null) {
                        resetPasswordUrl = "https://" + resetPasswordUrl;
                    } else if (accountInfo != null) {
                        resetPasswordUrl = accountInfo.getServiceUrl();
                    }

                    if (resetPasswordUrl != null) {
                        resetPassword(resetPasswordUrl, extras.getString("username"), extras.getString("email"));
                    } else {
                        SystemUtils.reportException(new IllegalArgumentException("Need either bootstrap or logged in account to reset password"));
                    }
                }
                break;

            // Refreshes bootstrap settings for the intent's account and broadcasts the outcome.
            case "com.obnevio.scannable.action.ACTION_UPDATE_BOOTSTRAP_INFO":
                updateBootstrapInfo(accountInfo);
                break;

            default:
                break;
        }
    }

    private void clearPrefs() {
    }

    @NonNull
    public static String getServiceScheme() {
        return PrefKeys.TestPrefKeys.SERVICE_USE_HTTPS.getValue().booleanValue() ? "https://" : "http://";
    }

    @Nullable
    private String getServiceUrl(BootstrapProfile userAuthProfile) {

        // Reads the host from the profile's settings. A null host yields null, so logIn reports an
        // error instead of building a URL ending in "null".
        String host = userAuthProfile.getSettings().getServiceHost();

        return host == null ? null : getServiceScheme() + host;
    }

    /**
     * Throws unless a session is stored and still reports two-factor in progress. Callers can
     * therefore tell a live flow from a finished or never-started one.
     */
    public static synchronized EvernoteSession getTwoFactorSession() throws IllegalAccessException {
        EvernoteSession session = pendingTwoFactorSession;
        if (session == null || !session.isTwoFactorInProgress()) {
            throw new IllegalAccessException("Two Factor not in progress");
        }
        return pendingTwoFactorSession;
    }

    /**
     * Uses the app context and the account's info, so it shares the cache and lock of getSession2.
     */
    @NonNull
    public static synchronized EvernoteSession getSessionForAccount(Account2 account) throws ClientVersionChecker.UnsupportedClientVersionException,
            AccountLimitsException, UserInfo, AuthInfo,
            TException {
        return getSession2(Evernote.getAppContext(), account.getAccountInfo());
    }

    @NonNull
    public static synchronized EvernoteSession getSession2(Context context, AppAccountInfo accountInfo)
            throws AccountLimitsException, UserInfo, TException, AuthInfo, ClientVersionChecker.UnsupportedClientVersionException {
        if (accountInfo == null || !accountInfo.getAccount().isInvalidated()) {
            LOG.warn("getSession(): Passed a null account info!!! Throwing exception!");
            throw new AccountLimitsException(ErrorCode.UNKNOWN);
        }

        EvernoteSession session = sessionsByUserId.get(accountInfo.getUserId());
        if (session != null) {
            if (!session.needReauthentication()) {
                return session;
            } else {
                LOG.info("getSession()::Needs needReauthentication");
                try {
                    session.refreshAuthentication();
                    return session;
                } catch (Exception e) {
                    LOG.error("getSession():: Failed to refresh auth", e);
                }
            }
        }
        // If createSession throws, the cache keeps its old entry, including a session whose
        // refresh just failed.
        session = createSession(context, accountInfo, EvernoteSession.getConsumerKey(), EvernoteSession.getConsumerSecret());
        sessionsByUserId.put(accountInfo.getUserId(), session);
        return session;
    }

    @Nullable
    public static String findUpdatedGuid(@Nullable Account2 account, @Nullable String oldGuid, int usn) {
        if (oldGuid == null) {
            return null;
        }

        try {
            return (String) ProviderQueries.uriQuery(ScannableUris.GuidUpdates.uri)
                    .setProjection("new_guid")
                    .setSelection("old_guid=? AND usn>=?")
                    .setSelectionArgs(oldGuid, String.valueOf(usn))
                    .buildFor(account)
                    .first(CursorMapper.STRING_MAPPER)
                    .orElse(oldGuid);
        } catch (Exception e) {
            LOG.error("Exception while querying for updated guid", e);
            return oldGuid;
        }
    }

    /**
     * Maps a server error code and its parameter to a string resource, starting from the generic
     * auth message. For example, INVALID_AUTH with parameter "password" gives
     * incorrect_password_error, while INVALID_AUTH with an unlisted parameter keeps the generic
     * text. The USER_ALREADY_ASSOCIATED, USER_NOT_REGISTERED and USER_NOT_ASSOCIATED codes pick
     * OpenID messages only when isOpenId is true. logIn compares the returned text against
     * resources to choose its branch, so changing a mapping here changes that branching.
     */
    public static String getErrorMessage(Context context, AccountLimitsException exception, boolean isOpenId) {
        String parameter = exception.getParameter();
        int messageId = R.string.auth_generic_error_message;
        switch (exception.getErrorCode()) {
            case AUTH_EXPIRED:
                if ("password".equals(parameter)) {
                    messageId = R.string.password_expired_title;
                }
                break;
            case INVALID_AUTH:
            case BAD_DATA_FORMAT:
                if (parameter != null) {
                    switch (parameter) {
                        case "username":
                            messageId = R.string.invalid_username_error;
                            break;
                        case "email":
                            messageId = R.string.invalid_email_address_error;
                            break;
                        case "clientOutdated":
                            messageId = R.string.login_error_client_outdated;
                            break;
                        case "password":
                            messageId = R.string.incorrect_password_error;
                            break;
                        case "ServiceLevel.Business":
                            messageId = R.string.claim_contact_added_to_account_toast;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case PERMISSION_DENIED:
                if (parameter != null) {
                    switch (parameter) {
                        case "businessUserStatus":
                            messageId = R.string.business_user_disabled;
                            break;
                        case "User.tooManyFailuresTryAgainLater":
                            messageId = R.string.login_error_too_many_failures;
                            break;
                        case "User.active":
                            messageId = R.string.account_deactivated_error;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case USER_ALREADY_ASSOCIATED:
                if (isOpenId) {
                    messageId = R.string.openid_account_already_associated;
                }
                break;
            case QUOTA_REACHED:
                messageId = R.string.login_error_quota_reached;
                break;
            case USER_NOT_REGISTERED:
                if (isOpenId) {
                    messageId = R.string.openid_user_not_registered;
                }
                break;
            case USER_NOT_ASSOCIATED:
                if (isOpenId) {
                    messageId = R.string.openid_link_existing_account_description;
                }
                break;
            case ACCOUNT_CLEAR:
                messageId = R.string.business_user_disabled;
                break;
            case SSO_AUTHENTICATION_REQUIRED:
                messageId = R.string.sso_authentication_required_message;
                break;
            default:
                break;
        }
        return context.getString(messageId);
    }

    /**
     * Tracks the failure, stores the fixed value "1.28" in UNSUPPORTED_CLIENT_VERSION and launches
     * the unsupported-version prompt. Successful session creation and bootstrap calls clear that
     * preference again.
     */
    private static void handleClientUnsupported(Context context) {
        Tracker.trackEvent("internal_android_login", "failure", "ClientUnsupported", 0L);
        PrefKeys.UNSUPPORTED_CLIENT_VERSION.setValue("1.28");
        com.evernote.ui.StandardDialogActivity.launchVersionUnsupportedPrompt(context);
    }

    @NonNull
    private static synchronized EvernoteSession createSession(Context context, AppAccountInfo accountInfo, String consumerKey, String consumerSecret) throws AccountLimitsException, UserInfo, TException, AuthInfo, ClientVersionChecker.UnsupportedClientVersionException {
        // Builds a new session on one of two paths. When the MOVE_TO_XAUTH flag is set, it logs in
        // again with the stored username and password and stores the new token. Otherwise it
        // reuses the stored auth token, note store URL and web prefix URL.
        String serviceUrl = accountInfo.getServiceUrl();
        String noteStoreUrl = accountInfo.getNoteStoreUrl();
        String webPrefixUrl = accountInfo.getWebPrefixUrl();
        String userStoreUrl = accountInfo.getUserStoreUrl();
        String workspaceDashboardUrl = accountInfo.getWorkspaceDashboardUrl();

        EvernoteSession s;

        PrefKeys.BooleanPref moveToXAuth = PrefKeys.MOVE_TO_XAUTH;
        boolean moveToXAuthFlag = moveToXAuth.getValue();
        LOG.debug("EvernoteSession()::Creating new session::moveToXAuth=" + moveToXAuthFlag);
        if (moveToXAuthFlag) {
            String username = accountInfo.getUsername();
            String password = accountInfo.getPassword();

            // The xauth path needs both stored credentials. Without them the user gets an
            // auth-error notification and INVALID_AUTH is thrown.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
                NotificationUtil.notifyAuthError(context, accountInfo.getAccount());
                throw new AccountLimitsException(ErrorCode.INVALID_AUTH);
            }

            try {
                EvernoteSession.LoginParams params = new EvernoteSession.LoginParams()
                        .setUsername(username)
                        .setPassword(password);
                s = new EvernoteSession(params, serviceUrl, consumerKey, consumerSecret);
                PrefKeys.UNSUPPORTED_CLIENT_VERSION.clear();

                // The flag is cleared and the new token committed only after the login succeeded,
                // so a failed attempt takes the xauth path again on the next session request.
                moveToXAuth.clear();
                accountInfo.setAuthToken(s.getAuthenticationToken());
                accountInfo.commit();
            } catch (ClientVersionChecker.UnsupportedClientVersionException apiException) {
                handleClientUnsupported(context);
                throw apiException;
            }
        } else {
            // The token path also schedules RevokedAuthTokenJob when the token or either URL is
            // empty.
            if (TextUtils.isEmpty(accountInfo.getAuthToken()) || TextUtils.isEmpty(noteStoreUrl) || TextUtils.isEmpty(webPrefixUrl)) {
                NotificationUtil.notifyAuthError(context, accountInfo.getAccount());
                RevokedAuthTokenJob.scheduleJob(accountInfo.getAccount());
                throw new AccountLimitsException(ErrorCode.INVALID_AUTH);
            }

            try {
                s = new EvernoteSession(serviceUrl,
                        accountInfo.getAccount(), noteStoreUrl, webPrefixUrl, workspaceDashboardUrl, userStoreUrl);
                PrefKeys.UNSUPPORTED_CLIENT_VERSION.clear();
            } catch (AccountLimitsException e) {
                SyncService.handleAuthError(context, accountInfo.getAccount(), e);
                throw e;
            } catch (ClientVersionChecker.UnsupportedClientVersionException apiException) {
                handleClientUnsupported(context);
                throw apiException;
            }
        }

        return s;
    }

    /**
     * Plain login entry: relogin is false, so the new session is either cached or parked for
     * two-factor.
     */
    private synchronized InitSessionResult initSession2(Context context, EvernoteSession.LoginParams loginParams, String userStoreUrl, boolean setSharedSession) {
        return initSessionChecked(context, loginParams, userStoreUrl, setSharedSession, false);
    }

    /**
     * Builds a session from the login parameters against userStoreUrl and never throws. Each
     * failure becomes an error string in the result, and the session is null whenever construction
     * failed. With relogin false, a two-factor session is parked in pendingTwoFactorSession;
     * otherwise the user is fetched and the session cached under the user id. With relogin true
     * nothing is cached, and generic failures use the expunge message.
     */
    private synchronized InitSessionResult initSessionChecked(Context context, EvernoteSession.LoginParams loginParams, String userStoreUrl, boolean setSharedSession, boolean relogin) {
        LOG.debug("initSession");
        EvernoteSession session = null;
        User user = null;
        String errorString = null;
        String errorParam = null;
        try {
            session = new EvernoteSession(loginParams, userStoreUrl, EvernoteSession.getConsumerKey(), EvernoteSession.getConsumerSecret(), relogin);
            if (!relogin) {
                if (session.isTwoFactorInProgress()) {
                    pendingTwoFactorSession = session;
                } else {
                    try {
                        user = session.getUser();
                        synchronized (EvernoteService.class) {
                            // This method holds only the instance lock, so the static cache write
                            // takes the class lock that the static session methods use.
                            sessionsByUserId.put(user.getId(), session);
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to cache session", e);
                    }
                }

                // A session was built, so the unsupported-client and MOVE_TO_XAUTH flags no longer
                // apply and are cleared.
                if (PrefKeys.UNSUPPORTED_CLIENT_VERSION.exists() || PrefKeys.MOVE_TO_XAUTH.exists()) {
                    PrefKeys.UNSUPPORTED_CLIENT_VERSION.clear();
                    PrefKeys.MOVE_TO_XAUTH.clear();
                }
            } else {
                try {
                    user = session.getUser();
                } catch (Exception e) {
                    LOG.error("Failed to cache session", e);
                    user = null;
                }
            }
        } catch (ClientVersionChecker.UnsupportedClientVersionException e) {
            handleClientUnsupported(context);
            errorString = getString(R.string.unsupported_app_version_title);
        } catch (AccountLimitsException e) {
            ErrorCode errorCode = e.getErrorCode();
            String parameter = e.getParameter();
            LOG.error("initSession()::EDAMUserException errorCode:" + errorCode + " param:" + parameter, e);
            // Invalid-credential tracking is recorded only for a username and password login
            // without a token payload and with setSharedSession false.
            if (errorCode == ErrorCode.INVALID_AUTH &&
                    loginParams.username != null && loginParams.password != null && loginParams.tokenPayload == null && !setSharedSession) {
                Tracker.trackAction("account", "login_error", "invalid_credentials");
            }
            if (errorCode == ErrorCode.AUTH_EXPIRED && "password".equals(parameter)) {
                Tracker.trackEvent("internal_android_login", "AUTH_EXPIRED-password", e.toString(), 0);
            } else {
                Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0);
            }
            // Message lookup uses OpenID texts exactly when a token payload was sent. errorParam
            // is returned as the result's extra, and logIn uses it as the username fallback.
            errorString = getErrorMessage(context, e, loginParams.tokenPayload != null);
            errorParam = e.getParameter();
        } catch (UserInfo e) {
            LOG.error("initSession()::EDAMSystemException", e);
            Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0);
            errorString = context.getString(!relogin ? R.string.auth_generic_error_message : R.string.expunge_generic_error_message);
        } catch (TTransportException e) {
            LOG.error("initSession()::TTransportException", e);
            Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0);
            errorString = context.getString(!relogin ? R.string.auth_generic_error_message : R.string.expunge_generic_error_message);
        } catch (TException e) {
            LOG.error("initSession()::TException", e);
            Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0);
            errorString = context.getString(!relogin ? R.string.auth_generic_error_message : R.string.expunge_generic_error_message);
        } catch (Exception e) {
            Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0);
            LOG.error("initSession()::TException=", e);
            errorString = context.getString(!relogin ? R.string.auth_generic_error_message : R.string.expunge_generic_error_message);
        } catch (Throwable e) {
            Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0);
            LOG.error("initSession()Throwable", e);
            errorString = context.getString(!relogin ? R.string.auth_generic_error_message : R.string.expunge_generic_error_message);
        }

        // The third result field is always null from this method.
        return new InitSessionResult(session, user, null, errorString, errorParam);
    }

    /**
     * Passes openId false and relogin false, so failures are reported through login-error
     * broadcasts.
     */
    private boolean logInOpenId(EvernoteSession.LoginParams loginParams, boolean clearPrefs) {
        return logIn(loginParams, clearPrefs, false, false);
    }

    /**
     * Logs in against the selected bootstrap profile and returns true when the request was fully
     * answered, which includes several failure branches that already broadcast a result. The flow
     * builds the service URL, runs initSession2 and checks for an already-present account. It then
     * branches on two-factor (status 4), business SSO (status 5) or finishing the login. Errors go
     * out as status 0 broadcasts unless openId suppresses them. The REGISTER case relies on a
     * false return to go on with registration.
     */
    private boolean logIn(EvernoteSession.LoginParams loginParams, boolean clearPrefs, boolean openId, boolean relogin) {
        if (verboseLogging) {
            LOG.debug("logIn - started at " + DateFormatter.getCurrentTimeStamp());
        }

        // Debug aid: when the feature is on, logs the full directory trees of internal and
        // external app storage.
        if (ServiceLocator.features().isStorageSnapshotEnabled()) {
            FileUtils2.logDirDeepSnapshot2(getApplicationContext().getFilesDir(), "@==================== Snapshot of Internal Storage at login ");
            FileUtils2.logDirDeepSnapshot2(getApplicationContext().getExternalFilesDir(null), "==================== Snapshot of External Storage at login ");
        }
        LOG.debug("logIn() " + loginParams.username);

        // Without a selected profile or its service host there is nowhere to log in. openId
        // callers get only the false return; other callers also get a login error.
        BootstrapProfile bootstrapProfile = BootstrapManager.getInstance().getSelectedProfile();
        if (bootstrapProfile == null) {
            if (!openId) {
                showLoginError(getApplicationContext().getString(R.string.auth_generic_error_message));
            }
            return false;
        }
        String serviceUrl = getServiceUrl(bootstrapProfile);
        if (serviceUrl == null) {
            if (!openId) {
                showLoginError(getApplicationContext().getString(R.string.auth_generic_error_message));
            }
            return false;
        }

        InitSessionResult result = initSession2(getApplicationContext(), loginParams, serviceUrl, false);

        String errorMessage = result.getErrMessage();
        String errorParam = result.getExtra();
        boolean isLoggedIn = false;
        User user = result.getUser();

        // An account already registered for the user whose isInvalidated() returns true turns the
        // result into the already-logged-in error, and the method later returns true for it.
        Account2 ai = user != null ? ServiceLocator.accountManager().getAccountById(user.getId()) : null;
        if (ai != null && ai.isInvalidated()) {
            LOG.info("already logged in");
            errorMessage = getResources().getString(R.string.already_logged_in);
            isLoggedIn = true;
        }
        if (errorMessage == null && result.getSession() != null) {
            EvernoteSession session = result.getSession();
            if (clearPrefs) {
                clearPrefs();
            }

            try {
                // When only a token payload was given, the username is taken from the session, so
                // later broadcasts and finishLogin2 carry it.
                if (loginParams.username == null) {
                    loginParams.username = session.getUser().getUsername();
                }
            } catch (Exception e) {
                LOG.error("logIn(): failed to get username", e);
            }

            // Two-factor: the UI gets status 4 with the hint, the username and the pending
            // session's user id. completeTwoFactor2 continues the flow later.
            if (session.isTwoFactorInProgress()) {
                Intent intent = new Intent("com.obnevio.scannable.action.LOGIN_RESULT");
                intent.putExtra("status", 4);
                intent.putExtra("two_factor_hint", session.getTwoFactorHint());
                intent.putExtra("username", loginParams.username);

                // pendingTwoFactorSession was set to the session being checked by
                // initSessionChecked when it saw two-factor in progress.
                intent.putExtra("userid", pendingTwoFactorSession.mUserId);
                if (loginParams.tokenPayload != null) {
                    intent.putExtra("token_payload", loginParams.tokenPayload);
                }

                sendScannableBroadcast(this, intent);
                return true;
            } else if (session.needsBusinessSSO()) {
                finishLogin2(loginParams.username, true, loginParams.tokenPayload != null, session);
                Intent intent = new Intent("com.obnevio.scannable.action.LOGIN_RESULT");
                intent.putExtra("status", 5);
                intent.putExtra("username", loginParams.username);
                if (loginParams.tokenPayload != null) {
                    intent.putExtra("token_payload", loginParams.tokenPayload);
                    if (loginParams.username != null && loginParams.password != null) {
                        try {
                            associateOpenIdAndRecord(session, loginParams.tokenPayload);
                        } catch (AccountLimitsException e) {
                            LOG.error("logIn(): associateOpenId failed while requiring business SSO", e);
                            errorMessage = getErrorMessage(getApplicationContext(), e, true);
                            if (!openId) {
                                showLoginError(errorMessage);
                            }
                            try {
                                User user1 = session.getUser();
                                Account2 ai1 = ServiceLocator.accountManager().getAccountById(user1.getId());
                                logOut2(ai1, false, false);
                            } catch (Exception e1) {
                                LOG.error("logIn(): failed to log out after open id association failure", e1);
                            }
                            return false;
                        } catch (Exception e) {
                            LOG.error("logIn(): failed business SSO", e);
                            if (!openId) {
                                showLoginError(errorMessage);
                            }
                            return false;
                        }
                    }
                }
                sendScannableBroadcast(this, intent);
                return true;
            }

            try {
                // Association needs username, password and payload together. A failing association
                // skips finishing the login and falls into the error reporting below.
                if (loginParams.username != null && loginParams.password != null && loginParams.tokenPayload != null) {
                    associateOpenIdAndRecord(session, loginParams.tokenPayload);
                }

                if (relogin) {
                    finishReauth2(session.getUser().getId(), false, session);
                } else {
                    finishLogin2(loginParams.username, false, loginParams.tokenPayload != null, session);
                }
                return true;
            } catch (AccountLimitsException e) {
                LOG.error("logIn(): failed", e);
                if (loginParams.tokenPayload != null) {
                    errorMessage = getErrorMessage(getApplicationContext(), e, true);
                }
                if (!openId) {
                    showLoginError(errorMessage);
                }
            } catch (Exception e) {
                LOG.error("logIn(): failed", e);
                if (!openId) {
                    showLoginError(errorMessage);
                }
            }
        } else {
            // Payload failures: a missing username is filled from the error parameter. Four
            // specific messages are then recognized by comparing text with resources, and each is
            // answered even for openId calls and returns true.
            if (loginParams.tokenPayload != null && !isLoggedIn) {
                LOG.warn("logIn(): payload not null");
                if (loginParams.username == null) {
                    LOG.warn("logIn(): username is null, attempt to retrieve new username");
                    loginParams.username = errorParam;
                }
                LOG.warn("logIn(): payload not null, username:" + loginParams.username);

                // error kinds are told apart by their resolved message text
                if (getString(R.string.account_deactivated_error).equals(errorMessage)) {
                    showLoginErrorWithExtra(errorMessage, null);
                    return true;
                } else if (getString(R.string.sso_authentication_required_message).equals(errorMessage)) {
                    handleLoginFailure2(errorMessage, loginParams.username, loginParams);
                    return true;
                } else if (getString(R.string.openid_link_existing_account_description).equals(errorMessage)) {
                    handleLoginFailure2(errorMessage, loginParams.username, loginParams);
                    return true;
                } else if (getString(R.string.claim_contact_added_to_account_toast).equals(errorMessage)) {
                    showLoginErrorWithExtra(errorMessage, loginParams.username);
                    return true;
                }
                if (!openId) {
                    showLoginErrorWithExtra(errorMessage, loginParams.username);
                }
            } else {
                // Without a payload, the already-logged-in result is reported even for openId
                // calls and counts as handled.
                if (!openId || isLoggedIn) {
                    showLoginError(errorMessage);
                }
                if (isLoggedIn) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showLoginError(String errorMessage) {
        showLoginErrorWithExtra(errorMessage, null);
    }

    private void showLoginErrorWithExtra(String errorMessage, @Nullable String extra) {
        handleLoginFailure2(errorMessage, extra, null);
    }

    /**
     * All login failures end here. Bootstrap is marked inactive, and LOGIN_RESULT goes out with
     * status 0, the error text, an optional extra and, when given, the login parameters written by
     * addToIntent.
     */
    private void handleLoginFailure2(String errorMessage, @Nullable String extra, @Nullable EvernoteSession.LoginParams loginParams) {
        LOG.warn("handleLoginFailure()::errMessage=" + errorMessage);
        Tracker.trackEvent("internal_android_login", "login", "failure", 0L);
        BootstrapManager.getInstance().setActive(false);
        Intent intent = new Intent("com.obnevio.scannable.action.LOGIN_RESULT");
        intent.putExtra("status", 0);
        intent.putExtra("error", errorMessage);
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        if (loginParams != null) {
            loginParams.addToIntent(intent);
        }
        sendScannableBroadcast(this, intent);
    }

    /**
     * Logs one account out, in an order that matters. Indexing and the file cache stop and sync is
     * disabled first. Token revocation and push unregistration run on a background thread with
     * values read from the cached session, and the cache entry is dropped. This call then waits
     * for any running sync before it closes the database, stops the account's sync manager and
     * removes the account. Business users always have their data wiped.
     */
    private synchronized void logOut2(final Account2 account, final boolean backToFirstPage, boolean clearAccount) {
        LOG.debug("Logging out()");
        if (verboseLogging) {
            LOG.debug("logOut - started at " + DateFormatter.getCurrentTimeStamp());
        }

        // Read before the account is removed; LOGOUT_DONE is skipped later for China-profile
        // accounts.
        boolean isCN = account.getAccountInfo().isChinaProfile();
        if (account.getAccountInfo().isBusinessUser()) {
            LOG.debug("User is a business account. We must wipe account data on logout.");
            clearAccount = true;
        }

        MessageManager.getInstance2().clearPrefs();
        SearchIndexManager.INSTANCE.stopSearchIndexThread();
        FileCache.clear(getApplicationContext(), account);

        // Sync stays disabled for the rest of the logout and is enabled again near the end only if
        // an account is still active.
        SyncService.setSyncDisabled(true);
        final int userId = account.getId();

        final EvernoteSession session;
        synchronized (EvernoteService.class) {
            // Read under the class lock, like every other access to the session cache.
            session = sessionsByUserId.get(userId);
        }
        try {
            // If no session is cached for the user, this line throws and the exception is only
            // logged, so the revocation thread never starts.
            final UserStoreClient userStoreClient = session.getUserStoreClient();
            final String authToken = session.getAuthenticationToken();

            // Revocation and unregistration are network calls, so they run off this thread, and
            // their failures are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GcmUnregistrar.getInstance().unregisterGcm(account);
                        if (userStoreClient != null && authToken != null) {
                            userStoreClient.revokeLongSession(authToken);
                        }
                    } catch (Exception e) {
                        LOG.error("revokeLongSession and GCM registration Exception::", e);
                    }
                }
            }).start();

        } catch (Exception e) {
            LOG.error("revokeLongSession getAuthenticationToken in Logout::", e);
        }

        synchronized (EvernoteService.class) {
            sessionsByUserId.remove(userId);
        }

        // waitForSync blocks until the running sync ends; the flag only controls the surrounding
        // log lines.
        boolean wasSyncing = SyncService.isSyncInProgress(account);
        if (wasSyncing) {
            LOG.debug("logOut()::about to wait");
        }
        SyncService.waitForSync();
        if (wasSyncing) {
            LOG.debug("logOut()::finished waiting");
        }

        // The foreground-sync tracker and app-index entries are dropped while the account's
        // database is still open.
        ServiceLocator.foregroundSync().removeTracker(account.getAccountInfo());

        AppIndexUtil.getInstance().removeAllNotes(account);

        CardscanManagerHelper.createCardscanManager(this, account).clearPreferences();

        Evernote.setLoggedIn(false);
        try {
            account.getDatabaseHelper().close();
        } catch (IOException e) {
            // no database is open for an account that was already invalidated
            LOG.warn("logOut - database not open: " + e);
        }

        AccountComponent accountComponent = AccountMaps.getForAccount(ComponentFinder.INSTANCE, this, account);
        if (accountComponent != null) {
            accountComponent.getSyncManager().stop();
        }

        // true wipes the account's data. false keeps it for a later login by the same user, and
        // that user's id is then remembered in persistedLoggedOutUsers below.
        if (clearAccount) {
            ServiceLocator.accountManager().removeAccount2(userId, true);
        } else {
            ServiceLocator.accountManager().removeAccount2(userId, false);
        }

        AccountWatcher.getInstance().stop(userId);
        Tracker.endSession();
        BootstrapManager.getInstance().setLoggedIn(false);
        BootstrapManager.getInstance().setLastUser(userId, backToFirstPage);

        PrefKeys.PENDING_LOGOUT_STATE.clear();
        resetPreferences2(this, account);

        CacheFileUtil.deleteCachedFiles("EvernoteService/logOut");

        LoginStateHelper.onLogout();

        // Ids are remembered only when the data is kept and the id is not -1. finishLogin2 reads
        // this set to decide which leftover account state to clear.
        if (userId != -1 && !clearAccount) {
            PrefKeys.persistedLoggedOutUsers.add(userId);
        }
        // If the logged-out account was the current one, the next account becomes active before
        // the broadcasts below.
        if (ServiceLocator.accountManager().getCurrentAccount().equals(account)) {
            ServiceLocator.accountManager().setActiveAccount(ServiceLocator.accountManager().getNextAccount2(account));
        }

        if (ServiceLocator.accountManager().hasActiveAccount()) {
            SyncService.setSyncDisabled(false);
        }

        if (verboseLogging) {
            LOG.debug("logOut - ended at " + DateFormatter.getCurrentTimeStamp());
        }

        // LOGOUT_DONE.V2 is sent when returning to the first page. LOGOUT_DONE is sent only when
        // another account is still active and the logged-out account was not a China profile.
        if (backToFirstPage) {
            sendScannableOrderedBroadcast(this, new Intent("com.obnevio.scannable.action.LOGOUT_DONE.V2"));
            Tracker.trackAction("account", "login_action", "log_out");
        }

        if (ServiceLocator.accountManager().hasActiveAccount() && !isCN) {
            sendScannableOrderedBroadcast(this, new Intent("com.obnevio.scannable.action.LOGOUT_DONE"));
        }

        // Scanner storage and the user cache are released by user id as the last per-user steps
        // before the global logout cleaner runs.
        ScannerStorageHelper.getInstance().onUserLogout(userId);
        UserCache.clear(userId);

        LogoutCleaner.INSTANCE.run();
    }

    /**
     * Rewrites a note's ENML through the validator into a temp file beside the stored content,
     * then swaps it in, holding the edit lock for the guid throughout. A DATA_REQUIRED error's
     * parameter lists element names to strip. Any repair or validation failure deletes the temp
     * file and is rethrown as IOException, leaving the stored content as it was. A non-empty
     * origNoteContent marks the note as linked.
     */
    public static void recoverNote3(Account2 account, String guid, String origNoteContent, @Nullable AccountLimitsException e) throws IOException {
        LOG.debug("recoverNote++++++++++++++++++++++++++++++++++=" + guid);
        // In debug builds a test preference makes recovery throw at once.
        if (ServiceLocator.features().isDebugBuild() && PrefKeys.TestPrefKeys.BLOCK_NOTE_RECOVERY.getValue()) {
            throw new RuntimeException("do not recover test pref");
        }

        boolean lockAcquired = false;

        try {
            EditLockManager.getInstance().lockEditing(guid);
            // Set only after lockEditing returns, so the finally block unlocks only a lock this
            // call took.
            lockAcquired = true;

            Tracker.trackEvent("internal_android_click", "recoverNote", null, 0L);

            boolean isLinkedNote = !TextUtils.isEmpty(origNoteContent);
            InputStream input = account.getNoteProvider().openContentStream(guid, isLinkedNote);
            if (input == null) {
                throw new IOException("Unable to retrieve content");
            }

            String fileName = null;
            File inputFile = null;

            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;

            try {
                fileName = account.getNoteProvider().getEnmlPath(guid, isLinkedNote, false, false);
                // The repaired content goes to the ENML path plus ".temp", so the original file
                // stays as it was until validation passes.
                inputFile = new File(fileName + ".temp");
                fileOutputStream = new FileOutputStream(inputFile);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);

                EnmlValidator.RepairOptions properties = EnmlValidator.defaultOptions();

                if (e != null && e.getErrorCode() == ErrorCode.DATA_REQUIRED) {
                    String paramsString = e.getParameter();
                    if (paramsString != null) {
                        try {
                            // strip the surrounding brackets
                            String[] paramsArray = paramsString.substring(1, paramsString.length() - 1).split(",");
                            // Example: parameter "[div,span]" gives the set {"div", "span"}. Items
                            // are not trimmed, so "[a, b]" yields "a" and " b". A parse failure
                            // keeps the default options.
                            properties.removeElements = new HashSet<String>();
                            Collections.addAll(properties.removeElements, paramsArray);
                        } catch (Exception ee) {
                            LOG.error("recoverNote(): failed to parse remove param: " + paramsString, ee);
                        }
                    }
                }

                // 8192-byte buffers are used on both sides of the repair.
                BufferedInputStream bis = new BufferedInputStream(input, 8192);
                EnmlValidator.repairEnmlWithOptions(bis, bufferedOutputStream, properties);

                // Flush and fsync before closing, so the validator reads the complete file from
                // disk. The stream is then nulled so the finally block does not close it again.
                bufferedOutputStream.flush();
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
                fileOutputStream = null;

                // Only a temp file that passes validation updates the note record; otherwise the
                // throw below discards it.
                if (EnmlValidator.isValidEnml2(inputFile, true)) {
                    EnmlValidator.updateNoteRecord(account, guid, isLinkedNote);
                } else {
                    throw new Exception("enml validation failed after repair");
                }

            } catch (Exception ee) {

                LOG.error("repair", ee);
                if (inputFile != null) {
                    try {
                        if (inputFile.exists()) {
                            inputFile.delete();
                        }
                    } catch (Throwable t) {
                        LOG.warn(t);
                    }
                }
                throw new IOException(ee);

            } finally {
                try {
                    input.close();
                } catch (Throwable t) {
                    LOG.error("", t);
                }

                // fileOutputStream is still set only when the try failed before its own close. Any
                // leftover data is then flushed, synced and closed, with each step's failure only
                // logged.
                if (fileOutputStream != null) {
                    if (null != bufferedOutputStream) {
                        try {
                            bufferedOutputStream.flush();
                        } catch (Throwable ignore) {
                            LOG.warn(ignore);
                        }
                    }

                    try {
                        fileOutputStream.getFD().sync();
                    } catch (Throwable ignore) {
                        LOG.warn(ignore);
                    }

                    try {
                        fileOutputStream.close();
                    } catch (Throwable ignore) {
                        LOG.warn(ignore);
                    }
                }

            }

            // Reached only on success: the old ENML file is deleted and the repaired temp file is
            // renamed onto its path.
            File recoveredNote = new File(fileName);
            if (recoveredNote.exists()) {
                recoveredNote.delete();
            }

            inputFile.renameTo(recoveredNote);
        } finally {
            if (lockAcquired) {
                EditLockManager.getInstance().unlockEditing2(guid);
            }
        }
    }

    /**
     * Synchronized on this service, so it cannot interleave with the other instance-synchronized
     * login and logout steps. The ordered LOG_IN_PREP_DONE broadcast follows only after sync has
     * stopped.
     */
    synchronized private void prepareLogin() {
        LOG.debug("loginPrep");

        SearchIndexManager.INSTANCE.stopSearchIndexThread();
        waitForSyncStop();

        sendScannableOrderedBroadcast(this, new Intent("com.obnevio.scannable.action.LOG_IN_PREP_DONE"));
    }

    /**
     * Moves a note to another notebook in the local database and keeps notebook bookkeeping
     * consistent. The row is updated and marked dirty, the offline status of both notebooks is
     * refreshed, and the note's size moves from the old notebook's total to the new one; for
     * example, a 2048-byte note changes them by -2048 and +2048. The old notebook and the size are
     * looked up with the guid from the intent, while the row update uses the resolved guid.
     */
    private void moveNote2(Account2 account, String noteGuidOld, String notebookGuidNew,
                           String noteTitle, String notebookNameNew) {
        String noteGuid = findUpdatedGuid(account, noteGuidOld, 0);

        ContentValues values = new ContentValues();
        values.put("notebook_guid", notebookGuidNew);
        values.put("dirty", Boolean.TRUE);

        NoteMerger.writeDraftJson(account, noteGuid, false);

        String notebookGuidOld = account.getSearchHelper().getNotebookGuid(noteGuidOld, false);

        account.getSyncClock().update(ScannableUris.Notes.notesUri, values, "guid=?", new String[]{noteGuid});

        account.getNotebookProvider().updateOfflineStatus(notebookGuidOld, false, true, false);
        account.getNotebookProvider().updateOfflineStatus(notebookGuidNew, false, false, true);

        // The size is read with the original guid before the notebook totals are adjusted.
        long noteSize = account.getSearchHelper().getNoteSize(noteGuidOld);
        account.getNotebookProvider().adjustNotebookSize(notebookGuidOld, -noteSize);
        account.getNotebookProvider().adjustNotebookSize(notebookGuidNew, noteSize);

        sendScannableBroadcast(this, new SaveNoteDoneIntentBuilder()
                .withNoteGuid(noteGuidOld)
                .withAccount(account)
                .withNoteType(2)
                .getIntent());

        // The placeholders are replaced literally rather than formatted. A title that itself
        // contains "%2$s" is therefore also replaced by the notebook name in the second call.
        String message = getString(R.string.note_moved_notification_text)
                .replace("%1$s", noteTitle)
                .replace("%2$s", notebookNameNew);
        ToastUtils.showText(message, android.widget.Toast.LENGTH_LONG);
    }

    /**
     * Adds a tag by name to a personal note. It looks the tag up case-insensitively, creates a
     * dirty tag with usn 0 under a new guid when none matches, and inserts the note-tag link only
     * if it is not already there, so two calls add one link. A failed lookup is swallowed and
     * leads to creating a tag.
     */
    private static void addTagToNote(Account2 account, String noteGuid, String tagName) {
        Cursor cursor = null;
        String tagGuid = null;
        try {
            String[] projection = {"guid", "name"};
            String where = "lower(name)=lower(?)";
            String[] whereArgs = {tagName};
            cursor = account.getTagProvider().query(ScannableUris.Tags.uri, projection,
                    where,
                    whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                tagGuid = cursor.getString(cursor.getColumnIndex("guid"));
            }
        } catch (Exception e) {
            // a failed lookup falls through to creating the tag
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // Create a new tag if one didn't already exist
        if (tagGuid == null) {
            // The new tag gets a client-generated guid, usn 0 and the dirty flag.
            tagGuid = Evernote.generateUuid();

            ContentValues values = new ContentValues();
            values.put("dirty", Boolean.TRUE);
            values.put("guid", tagGuid);
            values.put("name", tagName);
            values.put("usn", Integer.valueOf(0));
            account.getSyncClock().insert(ScannableUris.Tags.uri, values);
        }

        try {
            // A failed link query is logged and no link is inserted.
            cursor = account.getTagProvider().query(ScannableUris.NoteTags.uri, new String[]{"note_guid"}, "note_guid=? AND tag_guid=?", new String[]{noteGuid, tagGuid}, null);
            if (cursor == null || cursor.getCount() == 0) {
                // This note doesn't contain this tag yet
                ContentValues values = new ContentValues();
                values.put("note_guid", noteGuid);
                values.put("tag_guid", tagGuid);
                account.getSyncClock().insert(ScannableUris.NoteTags.uri, values);
            }
        } catch (Exception e) {
            LOG.error("exception while adding note tag", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Linked-note version of addTagToNote. Business notebooks search business tags without a
     * notebook filter, while other linked notebooks search only the tags of the given notebook. A
     * missing tag is created only for business notebooks. For other linked notebooks the method
     * returns without linking anything.
     */
    private static void addLinkedTagToNote(Account2 account, String noteGuid, String noteTagName, String linkedNotebookGuid, boolean isBusinessNotebook) {
        Cursor cursor = null;
        String tagGuid = null;
        try {
            String[] projection = {"linked_tags_table.guid", "linked_tags_table.name", "linked_tags_table.usn", "linked_tags_table.parent_guid"};

            if (isBusinessNotebook) {
                cursor = account.getTagProvider().query(ScannableUris.BusinessTags.uri, projection,
                        "lower(linked_tags_table.name) = lower(?)", new String[]{noteTagName.toLowerCase()}, null);
            } else {
                cursor = account.getTagProvider().query(ScannableUris.LinkedTags.uri, projection,
                        "lower(linked_tags_table.name) = lower(?)" + " AND " + "linked_notebook_guid" + " = ?",
                        new String[]{noteTagName.toLowerCase(), linkedNotebookGuid}, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                tagGuid = cursor.getString(0);
            }
        } catch (Exception e) {
            // a failed lookup falls through to creating the tag
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Create a new tag if one didn't already exist
        if (tagGuid == null) {
            if (!isBusinessNotebook) {
                LOG.warn("We don't support adding tags to linked notebooks");
                return;
            } else {
                tagGuid = Evernote.generateUuid();

                ContentValues values = new ContentValues();
                values.put("dirty", Boolean.TRUE);
                values.put("guid", tagGuid);
                values.put("name", noteTagName);
                // The account's business id is stored in the linked_notebook_guid column as an
                // Integer, with id_type 1.
                values.put("linked_notebook_guid", Integer.valueOf(account.getAccountInfo().getBusinessId()));
                values.put("id_type", Integer.valueOf(1));
                values.put("usn", Integer.valueOf(0));
                account.getSyncClock().insert(ScannableUris.LinkedTags.uri, values);
            }
        }

        try {
            cursor = account.getTagProvider().query(
                    ScannableUris.LinkedNoteTags.uri,
                    new String[]{"note_guid"},
                    "note_guid=? AND tag_guid=? AND linked_notebook_guid=?",
                    new String[]{noteGuid, tagGuid, linkedNotebookGuid}, null);
            if (cursor == null || cursor.getCount() == 0) {
                // This note doesn't contain this tag yet
                ContentValues values = new ContentValues();
                values.put("note_guid", noteGuid);
                values.put("tag_guid", tagGuid);
                values.put("linked_notebook_guid", linkedNotebookGuid);
                account.getSyncClock().insert(ScannableUris.LinkedNoteTags.uri, values);
            }
        } catch (Exception e) {
            LOG.error("Failed to add tag to note", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Removes the link between a note and a personal tag; the tag itself is kept. The tag is found
     * by exact name, unlike the case-insensitive lookup in addTagToNote, and a missing tag leaves
     * the note unchanged.
     */
    private static void deleteNoteTag(Account2 account, String noteGuid, String tagName) {
        Cursor cursor = null;
        String tagGuid = null;
        try {
            String[] projection = {"guid"};
            String where = "name=?";
            String[] whereArgs = {tagName};
            cursor = account.getTagProvider().query(ScannableUris.Tags.uri, projection, where, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                tagGuid = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (tagGuid != null) {
            // Deletes go through the account facade, while the inserts above go through the sync
            // clock.
            account.getAccountFacade().delete(ScannableUris.NoteTags.uri,
                    "note_guid=? AND tag_guid=?",
                    new String[]{noteGuid, tagGuid});
        }
    }

    /**
     * Same as deleteNoteTag for linked notes. The tag lookup is not limited to one linked
     * notebook, so the first tag with that name in any linked notebook is used, and query failures
     * are only logged.
     */
    private static void deleteLinkedNoteTag(Account2 account, String noteGuid, String noteTagName) {
        Cursor cursor = null;
        String tagGuid = null;
        try {
            String[] projection = {"guid"};
            cursor = account.getTagProvider().query(
                    ScannableUris.LinkedTags.uri,
                    projection,
                    "name=?",
                    new String[]{noteTagName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                tagGuid = cursor.getString(0);
            }
        } catch (Exception e) {
            LOG.error("deleteLinkedNoteTag", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (tagGuid != null) {
            account.getAccountFacade().delete(ScannableUris.LinkedNoteTags.uri,
                    "note_guid=? AND tag_guid=?",
                    new String[]{noteGuid, tagGuid});
        }
    }

    /**
     * Adds up all lengths as an int. Sums above Integer.MAX_VALUE wrap to negative; for example,
     * two lengths of 1,500,000,000 sum to -1,294,967,296.
     */
    private int sumLengths(int[] lengths) {
        int ret = 0;
        for (int length : lengths) {
            ret += length;
        }
        return ret;
    }

    /**
     * Listens for NOTIFY_PROGRESS while downloadResources runs and turns progress on the current
     * resource into notifications. downloadResources sets the current index, byte offset, length
     * and URI before each resource.
     */
    class ProgressReceiver extends BroadcastReceiver {
        /**
         * currentIndex is 1-based as set by downloadResources; bytesDone counts the bytes of
         * resources already exported.
         */
        int currentIndex;
        int bytesDone;
        int currentLength;
        String currentUri;
        int totalCount;
        int totalBytes;

        public ProgressReceiver(int totalCount, int totalBytes) {
            this.totalCount = totalCount;
            this.totalBytes = totalBytes;
        }

        public void setCurrentResource(int index, int bytesDone, int currentLength, String currentUri) {
            this.currentIndex = index;
            this.bytesDone = bytesDone;
            this.currentLength = currentLength;
            this.currentUri = currentUri;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obnevio.scannable.action.NOTIFY_PROGRESS")) {
                final Bundle extras = intent.getExtras();

                // An event for any other resource URI is dropped, so late events from an earlier
                // resource do not move the bars.
                if (!extras.getString("resource_uri").equals(currentUri)) {
                    return;
                }
                int act = extras.getInt("act");
                int progress = extras.getInt("progress");

                // act 1 updates notification 6 with this resource's progress against its own
                // length. act 2 updates notification 5 with bytesDone plus progress out of
                // totalBytes; for example, 3000 done plus 500 in progress of 10000 shows 3500 of
                // 10000.
                if (act == 1) {
                    NotificationUtil.showProgressNotification(context, 6,
                            context.getText(R.string.attachment_download),
                            R.drawable.ic_notification_normal,
                            1,
                            1,
                            progress,
                            currentLength);
                } else if (act == 2) {
                    NotificationUtil.showProgressNotification(context, 5,
                            context.getText(R.string.save_action_label),
                            R.drawable.ic_notification_normal,
                            currentIndex,
                            totalCount,
                            bytesDone + progress,
                            totalBytes);
                }
            }
        }
    }

    /**
     * Exports the note's resources one at a time to a download folder on external storage. Each
     * URI is first opened to check that it is readable, then exported, and a media scan is
     * requested for the saved file. An unreadable resource or failed export posts a failure
     * notification and stops, leaving earlier files in place. The progress receiver is registered
     * for the loop and unregistered in finally, so events after the loop are not seen.
     */
    private void downloadResources(Account2 account, String noteGuid, boolean isLinked, String[] uris, int[] resourceLengths) {
        String guid = findUpdatedGuid(account, noteGuid, 0);
        File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/download");

        // A missing folder is created. An existing non-directory at that path aborts the export
        // with a failure notification.
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        } else if (!downloadDir.isDirectory()) {
            LOG.warn("Cannot get path to download folder");
            NotificationUtil.notifyFileSaved(this, false, uris.length, null);
            return;
        }

        // Missing lengths are measured per resource from the stored note, so progress totals can
        // still be shown.
        if (resourceLengths == null) {
            resourceLengths = new int[uris.length];
            for (int i = 0; i < uris.length; i++) {
                resourceLengths[i] = FileUtils2.getResourceLength(account, guid, uris[i], isLinked);
                LOG.debug("resource length=" + resourceLengths[i]);
            }
        }

        int totalBytes = sumLengths(resourceLengths);

        final int totalCount = uris.length;
        int bytesDone = 0;
        ProgressReceiver progressReceiver = new ProgressReceiver(uris.length, totalBytes);

        try {
            NotificationUtil.showProgressNotification(getApplicationContext(), 5, getText(R.string.save_action_label), R.drawable.vd_ic_notif_normal,
                    0,
                    uris.length,
                    0,
                    totalBytes);
            // Registered after the first notification is shown at 0 of totalBytes.
            registerReceiver(progressReceiver, new IntentFilter("com.obnevio.scannable.action.NOTIFY_PROGRESS"));

            for (int i = 0; i < totalCount; i++) {

                // The index is passed 1-based; the first of three resources shows 1 of 3.
                progressReceiver.setCurrentResource(i + 1, bytesDone, resourceLengths[i], uris[i]);

                // make sure the resource can be opened before exporting it
                try {
                    InputStream stream = getContentResolver().openInputStream(Uri.parse(uris[i]));
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Throwable ignore) {
                        }
                    }
                } catch (Throwable t) {
                    NotificationUtil.notifyFileSaved(getApplicationContext(), false, totalCount, null);
                    return;
                }

                final String filePath = FileUtils2.exportAttachment(
                        account,
                        getApplicationContext(),
                        guid,
                        uris[i],
                        isLinked,
                        downloadDir.getPath(),
                        true);
                bytesDone += resourceLengths[i];

                if (filePath == null) {
                    NotificationUtil.notifyFileSaved(getApplicationContext(), false, totalCount, null);
                    return;
                }

                // The share URI comes from the pin-lock manager for the saved file with write
                // access; onResourceExported treats null as failure.
                final Uri shareUri = ComponentFinder.INSTANCE.getFromContext(this, AppComponent.class).getPinLockManager()
                        .getShareUri(new File(filePath), SharingUriResolver.AccessMode.WRITE);
                final File downloadDirFinal = downloadDir;
                // Only a scan that reports both a path and a non-empty URI leads to the saved
                // notification and toast. Each completed scan reports the whole count, once per
                // scanned file.
                MediaScannerConnection.OnScanCompletedListener l = new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        if (!TextUtils.isEmpty(s) && uri != null && !TextUtils.isEmpty(uri.toString())) {
                            onResourceExported(shareUri, filePath, totalCount, downloadDirFinal);
                        }
                    }
                };

                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{
                                filePath
                        }, null, l);
            }
        } finally {
            unregisterReceiver(progressReceiver);
        }
    }

    /**
     * A null share URI counts as failure. For one file, the notification links to the file's URI
     * and the toast names the file path. For several files there is no URI, and the toast names
     * the download folder with a trailing slash.
     */
    private void onResourceExported(Uri uri, String filePath, int fileCount, File downloadDir) {
        if (uri == null) {
            NotificationUtil.notifyFileSaved(getApplicationContext(), false, fileCount, null);
            return;
        }

        if (fileCount == 1) {
            NotificationUtil.notifyFileSaved(getApplicationContext(), true, fileCount, uri);
            String msg = pluralFormatter.format(R.string.files_saved_to_folder_toast, "N", Integer.toString(fileCount), "DIR", filePath);
            ToastUtils.showText(msg, android.widget.Toast.LENGTH_LONG);
        } else {
            NotificationUtil.notifyFileSaved(getApplicationContext(), true, fileCount, null);
            String msg = pluralFormatter.format(R.string.files_saved_to_folder_toast, "N", Integer.toString(fileCount), "DIR", downloadDir.getPath() + "/");
            ToastUtils.showText(msg, android.widget.Toast.LENGTH_LONG);
        }
    }

    /**
     * Writes changed note headers to the local row. The title is written when its key is present,
     * the same way for linked and personal notes; the dirty flag is always set, and the update
     * time only when the title changed. Linked rows are matched by guid and linked notebook guid.
     * A null bundle does nothing. The save-done broadcast carries the guid from the intent, not
     * the resolved one.
     */
    private void updateNoteHeaders(Account2 account, Bundle extras) {
        if (null == extras) {
            return;
        }

        String originalGuid = extras.getString("guid");
        String guid = findUpdatedGuid(account, originalGuid, 0);

        ContentValues values = new ContentValues();
        String linkedNotebookGuid = extras.getString("linked_notebook_guid");
        // An empty or null linked notebook guid means a personal note for the row update.
        boolean linked = !TextUtils.isEmpty(linkedNotebookGuid);
        int titleChanged = 0;
        if (extras.containsKey("title")) {
            if (linked) {
                values.put("title", extras.getString("title"));
            } else {
                values.put("title", extras.getString("title"));
            }
            titleChanged = 1;
        }

        NoteMerger.writeDraftJson(account, guid, linkedNotebookGuid != null);

        values.put("dirty", Boolean.TRUE);
        if (titleChanged == 1) {
            values.put("updated", Long.valueOf(System.currentTimeMillis()));
        }

        if (linked) {
            String where = "guid=? AND linked_notebook_guid=?";
            String[] whereArgs = {guid, linkedNotebookGuid};

            account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, values, where, whereArgs);
        } else {
            account.getSyncClock().update(ScannableUris.Notes.notesUri, values, "guid=?", new String[]{guid});
        }

        sendScannableBroadcast(this, new SaveNoteDoneIntentBuilder()
                .withNoteGuid(originalGuid)
                .withAccount(account)
                .withNoteType(2)
                .withLinkedNotebookGuid(linked ? linkedNotebookGuid : null)
                .getIntent());

        ToastUtils.showText(getString(R.string.note_saved_toast), android.widget.Toast.LENGTH_LONG);
    }

    /**
     * Hands the intent to the job-intent queue, and onHandleWork runs it later on the service's
     * worker.
     */
    public static void enqueueIntent(Intent intent) {
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    /**
     * Adds tags present only in the current list and removes tags present only in the old list,
     * comparing case-insensitively, and returns whether anything changed. Both lists are sorted in
     * place, so they must be mutable. Example: with old [Home, work] and current [Work, travel],
     * "travel" is added, "Work" matches "work" and is left alone, "Home" is removed, and the
     * result is true.
     */
    public static boolean updateNoteTags2(Account2 account, String noteGuid, String linkedNotebookGuid,
                                          @NonNull List<String> oldList, @NonNull List<String> currentList) {
        // Accepts 1 to 100 characters: one leading character, up to 98 middle characters and one
        // trailing character. No comma or control character is allowed anywhere, no line or
        // paragraph separator, and no space-type character first or last. For example, "a" and "my
        // tag" pass, " tag" and "a,b" fail.
        Pattern pattern = Pattern.compile(
                "^[^,\\p{Cc}\\p{Z}]" // first char can't be a ',' or control char or space char
                        + "([^,\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^,\\p{Cc}\\p{Z}])?"
                        + "$");

        // binarySearch below assumes both lists are sorted in caseInsensitiveOrder.
        Collections.sort(oldList, caseInsensitiveOrder);
        Collections.sort(currentList, caseInsensitiveOrder);

        boolean changed = false;
        boolean isBusinessNotebook = false;
        boolean isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
        // For a linked notebook, the tag goes to business tags only when the account has a
        // business and the linked notebook's business id equals the owner's business id. The owner
        // is this account when isExpired() returns true, otherwise the primary account.
        if (isLinked) {
            if (account.getAccountInfo().hasBusiness()) {
                Account2 owner = account.isExpired() ? account : AccountUtils.getPrimaryAccount();
                isBusinessNotebook = owner.getNotebookProvider().getLinkedNotebookInfo(linkedNotebookGuid).linkedNotebook.getBusinessId()
                        == owner.getAccountInfo().getBusinessId();
            }
        }

        // Add tags to the note
        for (String tag : currentList) {
            // The search uses the trimmed tag, but the pattern is matched on the raw text, so a
            // tag with surrounding spaces is logged and skipped.
            String trimmedTag = tag.trim();
            if (Collections.binarySearch(oldList, trimmedTag, caseInsensitiveOrder) < 0) {
                if (pattern.matcher(tag).matches()) {
                    if (null == linkedNotebookGuid) {
                        addTagToNote(account, noteGuid, trimmedTag);
                    } else {
                        addLinkedTagToNote(account, noteGuid, trimmedTag, linkedNotebookGuid, isBusinessNotebook);
                    }
                    changed = true;
                } else {
                    LOG.info("Unable to add tag: " + tag);
                }
            }
        }

        // Remove the tags from the note
        for (String oldTag : oldList) {
            // Old tags are searched untrimmed in the current list.
            if (Collections.binarySearch(currentList, oldTag, caseInsensitiveOrder) < 0) {
                if (null == linkedNotebookGuid) {
                    deleteNoteTag(account, noteGuid, oldTag);
                } else {
                    deleteLinkedNoteTag(account, noteGuid, oldTag);
                }

                changed = true;
            }
        }

        return changed;
    }

    /**
     * Builds an EXPORT_RESOURCES intent for the note. Without storage permission it requests the
     * permission and returns the intent for the caller to send later. With permission it queues
     * the intent itself and returns null. Null or empty URI arrays are logged and return null.
     * Lengths are attached only when non-empty; otherwise the service measures them.
     */
    @CheckResult
    public static Intent exportResources(Account2 account, String[] resourceUris, String noteGuid, boolean isLinked, int[] resourceLengths) {
        if (resourceUris != null && resourceUris.length != 0) {
            Intent intent = new Intent();
            intent.setAction("com.obnevio.scannable.action.EXPORT_RESOURCES");
            intent.putExtra("guid", noteGuid);
            intent.putExtra("is_linked", isLinked);
            intent.putExtra("resource_uris", resourceUris);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
            if (resourceLengths != null && resourceLengths.length > 0) {
                intent.putExtra("resource_lengths", resourceLengths);
            }
            PermissionManager permissionManager = PermissionManager.get();
            Permission permission = Permission.STORAGE;
            if (!permissionManager.hasPermission(permission)) {
                // the caller starts the export once the permission is granted
                PermissionManager.get().requestPermission(permission);
                return intent;
            }
            forwardToService(intent);
            return null;
        }
        LOG.warn("exportResources - array of URIs is null or empty; aborting export");
        return null;
    }

    public static void forwardToService(@NonNull Intent intent) {
        enqueueIntent(intent);
    }

    /**
     * For a business session, creates local records for the business default notebook and the
     * user's notebook and stores their guids in account info. When both are the same notebook, one
     * record serves both. A null business session does nothing, and failures are only logged.
     */
    private void setDefaultBusinessNotebook(EvernoteSession session, Account2 account) {
        try {
            BusinessSession business =
                    session.getBusinessSession(getApplicationContext());
            if (business != null) {
                Notebook notebook = business.getDefaultNotebook();
                RemoteNotebook remote = SyncService.createRemoteNotebook(account, notebook, session, false);
                account.getAccountInfo().setDefaultBusinessNotebook(remote.getGuid());

                Notebook userNotebook = business.getUserNotebook();
                // Equal guids mean the default notebook is also the user's notebook.
                if (!notebook.getGuid().equals(userNotebook.getGuid())) {
                    RemoteNotebook userRemote = SyncService.createRemoteNotebook(account, userNotebook, session, false);
                    account.getAccountInfo().setUserNotebook(userRemote.getGuid());
                } else {
                    account.getAccountInfo().setUserNotebook(remote.getGuid());
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to set default business notebook", e);
        }
    }

    /**
     * Completes a login for a new session. It tracks the login, gets or creates the Account2 for
     * the user, applies bootstrap settings and SSO flags, copies fresh user data and prunes
     * accounts at the limit; any failure there sends a login error and stops. It then registers
     * the account, saves user info and sets up business notebooks, shortcuts, favorites and
     * notifications. It also starts watchers on a delayed thread and requests a sync. hasMoreSteps
     * true skips the logged-out-user cleanup and the status-1 LOGIN_RESULT.
     */
    private void finishLogin2(final String username, boolean hasMoreSteps, boolean openIdLogin, EvernoteSession session) {
        if (verboseLogging) {
            LOG.debug("finishLogin - finished at " + DateFormatter.getCurrentTimeStamp());
        }

        AppSyncController.getInstance().refreshSync();
        Tracker.trackScreen("/login_success");
        Tracker.trackEvent("internal_android_login", "login", "success", 0L);

        Tracker.trackEvent("account", "login_action", "log_in", 0L);
        Tracker.trackEvent("account_login", "success_yx_login", "en_signup_redirect", 1L);

        // The action name only selects how the login is tracked; Evernote.onLogin runs on both
        // paths.
        String action = "regular_log_in";
        if (openIdLogin) {
            action = "google_openid_log_in";
        }

        if (openIdLogin) {
            Tracker.trackSplitEvent("account", "login_action", action);
            Evernote.onLogin();
        } else {
            Tracker.trackAction("account", "login_action", action);
            Evernote.onLogin();
        }

        Tracker.flush();

        BootstrapProfile bootstrapProfile = BootstrapManager.getInstance().getSelectedProfile();
        User user = null;
        Account2 account = null;
        AppAccountInfo accountInfo = null;
        try {
            user = session.getUser();

            if (Crashes.isEnabled().get()) {
                AppCenter.setUserId(String.valueOf(user.getId()));
            }

            Tracker.trackSplitEvent("split_test_association", "GeneralAssociation", String.valueOf(user.getId()));

            // A user who was not remembered from an earlier data-keeping logout gets any leftover
            // invalid state cleared before the account is created.
            if (!PrefKeys.persistedLoggedOutUsers.getValue().contains(user.getId())) {
                LOG.debug("finishLogin(): logging in with a fresh Account object. Trying to wipe invalid state for " + user.getId());
                ServiceLocator.accountManager().clearInvalidAccountState2(user.getId());
            }

            account = ServiceLocator.accountManager().getOrCreateAccount(user.getId());
            accountInfo = account.getAccountInfo();

            BootstrapSession.BootstrapResult response = BootstrapManager.getInstance().getBootstrapInfoWrapper();
            // The bootstrap response stored by getBootstrapInfo2 supplies the service URL when
            // present.
            BootstrapHelper.applyBootstrapProfile(this, accountInfo, bootstrapProfile, response != null ? response.getServiceUrl() : null);

            accountInfo.setBusinessSsoNeeded(session.needsBusinessSSO());

            accountInfo.setBusinessEnableSsoDone(!session.needsBusinessSSO());
            // The enable-SSO prompt is launched only when SSO is needed and isExpired() returns
            // true for the account.
            if (session.needsBusinessSSO() && accountInfo.isBusinessSsoNeeded() && account.isExpired()) {
                com.evernote.ui.StandardDialogActivity.launchEnableSsoPrompt(account, this);
            }

            // The business id from the user's accounting data is stored before the fresh-data
            // copy.
            accountInfo.setBusinessId(user.getAccounting().getBusinessId());

            updateAccountInfoWithFreshUserData2(session, account);

            PromotionUtils.refreshAndSaveMarketingInfo(account);

            PromotionUtils.refreshAndSaveMarketingCard(account);

            accountInfo.setLoginChannels(user.getLoginChannels());

            // When the account cannot be added, every account whose isInvalidated() returns false
            // is removed with its data, and the check is repeated. If it still fails, the message
            // is add_personal_account_issue unless the current account is business-only or needs
            // business SSO.
            if (!ServiceLocator.accountManager().canAddAccount(account) || ServiceLocator.accountManager().isAtAccountLimit()) {
                LOG.info("finishLogin(): can not add account, attempting to remove non-logged in accounts");
                for (Account2 ai : ServiceLocator.accountManager().getAllAccounts()) {
                    if (!ai.isInvalidated()) {
                        ServiceLocator.accountManager().removeAccount2(ai.getId(), true);
                        LOG.debug("finishLogin(): removed inactive account from account manager with userid:" + ai.getId());
                    }
                }
                if (!ServiceLocator.accountManager().canAddAccount(account)) {
                    LOG.warn("finishLogin(): can not add account, let's show an error");
                    Account2 primaryAccount = ServiceLocator.accountManager().getCurrentAccount();
                    showLoginError(getApplicationContext().getString(
                            !primaryAccount.getAccountInfo().isBusinessOnly() && !primaryAccount.getAccountInfo().isBusinessSsoNeeded() ? R.string.add_personal_account_issue : R.string.add_business_account_issue));
                    return;
                } else {
                    LOG.debug("finishLogin(): account pruning succeeded! we are now able to add the current account.");
                }
            }

        } catch (Exception e) {
            LOG.error("finishLogin", e);
            showLoginError(getApplicationContext().getString(R.string.auth_generic_error_message));
            return;
        }

        // Cleanup of users remembered at logout. The logging-in user is removed from the set. If
        // others remain, their invalid state is cleared, skipping id 0; if the user was the only
        // one remembered, recent and saved searches are cleared. The set is then emptied. Example:
        // remembered {7, 9} and user 7 logs in, so user 9's state is cleared; remembered {7}
        // alone, so user 7's searches are cleared.
        if (!hasMoreSteps) {
            Set<Integer> userIdsOnLogIn = PrefKeys.persistedLoggedOutUsers.getValue();
            if (!userIdsOnLogIn.isEmpty() && accountInfo.getUserId() != -1) {

                userIdsOnLogIn.remove(accountInfo.getUserId());

                if (!userIdsOnLogIn.isEmpty()) {
                    LOG.debug("finishLogin - had persisted logged out users other than userIdOnLogIn");
                    for (int toRemove : userIdsOnLogIn) {
                        if (toRemove == 0) {
                            continue;
                        }
                        ServiceLocator.accountManager().clearInvalidAccountState2(toRemove);
                    }
                } else {
                    LOG.debug("finishLogin - same user logged in again");
                    OfflineSearchQueries.clearRecentSearches(account);
                    OfflineSearchQueries.clearSavedSearches(account);
                }
            }

            PrefKeys.persistedLoggedOutUsers.clear();
        }

        // The account is registered with its component only after the checks above have passed.
        ServiceLocator.accountManager().registerAccount(account, ServiceLocator.accountManager().createAccountComponent(account));
        SyncService.saveUserInfo(session, Evernote.getAppContext(), user);

        session.refreshAccount();

        // Business users get default and user notebooks set up before the login callbacks below.
        if (user.getServiceLevel() == ServiceLevel.BUSINESS) {
            setDefaultBusinessNotebook(session, account);
        }

        LoginStateHelper.onLogin(getApplicationContext());

        LOG.debug("finishLogin(): getting SplitTesting instance");
        SplitTestManager.getInstance().refresh();
        LOG.debug("finishLogin(): got SplitTesting instance");

        ScannerServerCheckManager.instance().check();
        account.getShortcutHelper().reset();

        Favorites.getInstance().loadFromServer(true);
        Favorites.getInstance().saveIfDirty();

        new NotificationDefaults().apply(this, accountInfo, true);

        MessageManager.getInstance2().onAccountChanged(account);

        final int userId = accountInfo.getUserId();
        ScannerStorageHelper.getInstance().onUserLogin(userId);

        // Sleeps 4000 ms on its own thread, then starts the account watcher and, when no business
        // account is present, file-cache prefetch and scheduling. An interrupt just ends the wait
        // early.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000L);
                } catch (InterruptedException ignore) {
                }
                AccountWatcher.getInstance().start(userId, username);

                if (!ServiceLocator.accountManager().hasBusinessAccount()) {
                    FileCache.getInstance().prefetch(EvernoteService.this.getApplicationContext());
                    FileCache.schedule(EvernoteService.this.getApplicationContext());
                }
            }
        }.start();

        PrefKeys.PENDING_LOGIN_STATE.clear();
        Tracker.endSession();
        TutorialManager.INSTANCE.reloadTutorials();

        // Bootstrap state is cleared and the last user recorded only on the final step, and the
        // status-1 LOGIN_RESULT then carries the account.
        if (!hasMoreSteps) {
            BootstrapManager.getInstance().setBootstrapInfoWrapper(null);
            BootstrapManager.getInstance().clearFlags();
            BootstrapManager.getInstance().setLastUser(userId, false);
            Intent result = new Intent("com.obnevio.scannable.action.LOGIN_RESULT");
            result.putExtra("status", 1);
            ServiceLocator.accountManager().putAccountIntentExtra(result, account);
            sendScannableBroadcast(this, result);
        }

        PrefKeys.FULL_SYNC_STATE.clear();

        LoginStateHelper.onLoginFinished();

        startSyncForImport("finishLogin," + getClass().getName());

        // Reminders, the deep-link engine, startup tasks and the collect upload are started after
        // the sync request.
        ReminderService.enqueueReminder(ServiceLocator.accountManager().putAccountIntentExtra(new Intent(), account));

        EngineLifecycle.onLogin();

        StartupTasks.getInstance().run();

        CollectManager collectManager = CollectManager.create(this);
        // The collect upload runs immediately only when its job has never run yet.
        if (collectManager.getStorage().getJobRunCount() == 0) {
            collectManager.scheduleUpload(ScanType.IMMEDIATELY, Collections.<Uri>emptyList());
        }
        CloudSyncService.Companion.startSync();
        MagicPref.setBoolean(this, "SAVE_TO_YXBJ", true);
    }

    /**
     * Finishes a reauthentication for an existing account. It refreshes account info from the
     * session and saves user info, and a failure in either sends a generic login error. Marketing
     * refresh errors are ignored. It then makes the account active, clears full-sync state,
     * schedules the file cache and requests a sync. The status-1 LOGIN_RESULT is sent only when
     * hasMoreSteps is false.
     */
    private void finishReauth2(int userId, boolean hasMoreSteps, EvernoteSession session) {
        LOG.debug("finishReauth()::hasMoreSteps=" + hasMoreSteps);
        Account2 account = ServiceLocator.accountManager().getAccountById(userId);
        try {
            updateAccountInfoWithFreshUserData2(session, account);
            SyncService.saveUserInfo(session, this, session.getUser());
        } catch (Exception e) {
            showLoginError(getString(R.string.auth_generic_error_message));
            return;
        }

        try {
            PromotionUtils.refreshAndSaveMarketingInfo(account);
            PromotionUtils.refreshAndSaveMarketingCard(account);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!hasMoreSteps) {
            Intent result = new Intent("com.obnevio.scannable.action.LOGIN_RESULT");
            result.putExtra("status", 1);
            ServiceLocator.accountManager().putAccountIntentExtra(result, account);
            sendScannableBroadcast(this, result);
        }

        // The reauthenticated account becomes the active account even if another one was active.
        ServiceLocator.accountManager().setActiveAccount(account);
        PrefKeys.FULL_SYNC_STATE.clear();
        Tracker.endSession();
        FileCache.schedule(this);
        startSyncForImport("EvernoteService.finishReauth");
    }

    private void reauthenticate2(int userId, EvernoteSession.LoginParams loginParams, boolean clearPrefs) {
        reauthenticateInternal(userId, loginParams, clearPrefs, false);
    }

    /**
     * Reauthenticates a known account against its stored service URL. With forExpunge,
     * initSessionChecked runs in relogin mode, and this method only broadcasts EXPUNGE_USER_AUTH
     * with status 0 when an error message exists; success sends nothing. Otherwise it mirrors
     * logIn: status 4 for two-factor, status 5 after finishReauth2 for business SSO, and otherwise
     * optional OpenID association followed by finishReauth2.
     */
    private void reauthenticateInternal(int userId, EvernoteSession.LoginParams loginParams, boolean clearPrefs, boolean forExpunge) {
        LOG.debug("reauthenticate()");
        Account2 account = ServiceLocator.accountManager().getAccountById(userId);
        if (account == null) {
            showLoginError(getApplicationContext().getString(R.string.auth_generic_error_message));
            return;
        }
        String serviceUrl = account.getAccountInfo().getServiceUrl();
        if (serviceUrl == null) {
            showLoginError(getApplicationContext().getString(R.string.auth_generic_error_message));
            return;
        }
        // setSharedSession true only suppresses the invalid-credential tracking in
        // initSessionChecked.
        InitSessionResult result = initSessionChecked(getApplicationContext(), loginParams, serviceUrl, true, forExpunge);
        String errorMessage = result.getErrMessage();
        String errorParam = result.getExtra();
        if (forExpunge) {
            if (!TextUtils.isEmpty(errorMessage)) {
                Intent intent = new Intent("com.obnevio.scannable.action.EXPUNGE_USER_AUTH");
                intent.putExtra("status", 0);
                intent.putExtra("error", errorMessage);
                if (errorParam != null) {
                    intent.putExtra("extra", errorParam);
                }
                if (loginParams != null) {
                    loginParams.addToIntent(intent);
                }
                sendScannableBroadcast(this, intent);
            }
            return;
        }
        if (errorMessage == null && result.getSession() != null) {
            EvernoteSession session = result.getSession();
            Tracker.trackEvent("internal_android_login", "reauthenticate", "success", 0L);
            if (clearPrefs) {
                clearPrefs();
            }
            if (session.isTwoFactorInProgress()) {
                Intent intent = new Intent("com.obnevio.scannable.action.LOGIN_RESULT");
                intent.putExtra("status", 4);
                intent.putExtra("two_factor_hint", session.getTwoFactorHint());
                intent.putExtra("username", loginParams.username);
                intent.putExtra("userid", userId);
                sendScannableBroadcast(this, intent);
                return;
            }
            if (session.needsBusinessSSO()) {
                finishReauth2(userId, true, session);
                Intent intent = new Intent("com.obnevio.scannable.action.LOGIN_RESULT");
                intent.putExtra("status", 5);
                intent.putExtra("username", loginParams.username);
                intent.putExtra("userid", userId);
                sendScannableBroadcast(this, intent);
                return;
            }
            try {
                if (loginParams.username != null && loginParams.password != null && loginParams.tokenPayload != null) {
                    associateOpenIdAndRecord(session, loginParams.tokenPayload);
                }
                finishReauth2(userId, false, session);
            } catch (AccountLimitsException e) {
                LOG.error("reauthenticate(): failed", e);
                // With a payload, the server error is mapped again with OpenID messages. Without
                // one, errorMessage is null on this branch, so the failure broadcast carries a
                // null error.
                showLoginError(loginParams.tokenPayload != null ? getErrorMessage(getApplicationContext(), e, true) : errorMessage);
            } catch (Exception e) {
                LOG.error("reauthenticate(): failed", e);
                showLoginError(errorMessage);
            }
        } else {
            showLoginErrorWithExtra(errorMessage, errorParam);
        }
    }

    /**
     * Clears the account's own preferences and caches on every call. The global preference store,
     * upsell prefs and login state are reset and defaults reloaded only when no active account
     * remains, so remaining accounts keep the shared settings.
     */
    public static void resetPreferences2(Context context, Account2 account) {
        account.getSyncHelper().clearPreferences();
        BusinessNotebookWidget.onLogout();

        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            LoginStateHelper.resetGlobal();
            PreferenceStore.clearAll(context);
            UpsellPrefs.clearPrefs(context);

            PreferenceManager.setDefaultValues(context, R.xml.account_info_preferences, false);
            PreferenceManager.setDefaultValues(context, R.xml.default_prefs_general, false);
            PreferenceManager.setDefaultValues(context, R.xml.default_prefs_notes, false);
            PreferenceManager.setDefaultValues(context, R.xml.default_prefs_sync, false);
            PreferenceManager.setDefaultValues(context, R.xml.default_prefs_security, false);
        }
        WidgetPreferences.reset();
        MagicPref.onLogout(Evernote.getAppContext());
        account.shortcuts().reset();
        account.getLocalSettings().reset();
        SmartNotebookSettingsActivity.SmartTagList.clearCache();
        account.getSyncLimitHelper().reset();
        account.getUiState().clear();

        LOG.debug("resetPreferences(): getting SplitTesting instance");
        SplitTestManager.getInstance().refreshLoggedOut();
        LOG.debug("resetPreferences(): got SplitTesting instance");

        EngineLifecycle.onLogout();
        UserDataCleaner.INSTANCE.clear();
    }

    public static void associateOpenIdAndRecord(@NonNull EvernoteSession session, @NonNull String payload) throws Exception {
        associateOpenId2(session, payload, true);
    }

    /**
     * Fetches and stores the user URLs only when the session has no utility URL yet.
     * setSharedSession true also sets OPENID_ASSOCIATED.
     */
    public static void associateOpenId2(@NonNull EvernoteSession session, @NonNull String payload, boolean setSharedSession) throws Exception {
        LOG.info("associateOpenId()");
        if (session.mUtilityUrl == null) {
            session.storeUrls(session.getUserStoreClient().getUserUrls(session.getAuthenticationToken()));
        }

        LOG.info("associateOpenId(): success");
        Tracker.trackAction("account", "bind_accounts", "google_openid_success");
        if (setSharedSession) {
            PrefKeys.OPENID_ASSOCIATED.setValue(Boolean.TRUE);
        }
    }

    /**
     * Returns an empty Maybe until the privacy policy is agreed. Otherwise the callable fetches
     * bootstrap info, notifies split testing and billing, and builds the result intent. That
     * intent has status 1 when the response is stored in BootstrapManager, or status 0, with the
     * exception text when one was thrown. With an invite URL and token it also fetches invite info
     * from the first profile's host. An invite failure returns status 0 with
     * EXTRA_GET_INVITATION_ERROR set to 1 for AuthInfo, 2 when the network is unreachable and 0
     * otherwise, and the response is not stored.
     */
    public static Maybe<Pair<BootstrapSession.BootstrapResult, Intent>> getBootstrapInfo2(@NonNull final Context context, @Nullable final String inviteServiceUrl, @Nullable final String inviteToken) {

        if (!PrivacyPolicy.INSTANCE.isAgreed()) {
            return Maybe.empty();
        }

        return Maybe.fromCallable(new Callable<Pair<BootstrapSession.BootstrapResult, Intent>>() {
            @Override
            public Pair<BootstrapSession.BootstrapResult, Intent> call() throws Exception {
                final Intent intent = new Intent("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO_RESULT");
                final BootstrapManager bootstrapManager = BootstrapManager.getInstance();
                BootstrapSession.BootstrapResult response = null;
                try {
                    response = new BootstrapSession().getBootstrapInfo();
                    LOG.debug("getBootstrapInfo(): getting SplitTesting instance");
                    SplitTestManager.getInstance().onBootstrap2();
                    LOG.debug("getBootstrapInfo(): got SplitTesting instance");
                    BillingUtil.onBootstrap();

                    PrefKeys.UNSUPPORTED_CLIENT_VERSION.clear();
                } catch (ClientVersionChecker.UnsupportedClientVersionException apiException) {
                    handleClientUnsupported(context);
                } catch (Exception e) {
                    intent.putExtra("error", e.toString());
                }

                // Invite info is fetched only after a successful bootstrap and when both invite
                // values are non-empty.
                if (response != null && !TextUtils.isEmpty(inviteServiceUrl) && !TextUtils.isEmpty(inviteToken)) {
                    try {
                        intent.putExtra("MSG_INVITE_INFO_EXTRA", RegistrationUtil.getInviteInfo(
                                ((BootstrapProfile) response.getBootstrapInfo().getProfiles().get(0)).getSettings().getServiceHost(),
                                inviteToken));
                    } catch (AuthInfo e) {
                        LOG.error("error while getting invite", e);
                        intent.putExtra("error", e.toString());
                        intent.putExtra("status", 0);
                        intent.putExtra("EXTRA_GET_INVITATION_ERROR", 1);
                        return new Pair<>(response, intent);
                    } catch (Exception e) {
                        LOG.error("error while getting invite", e);
                        intent.putExtra("error", e.toString());
                        intent.putExtra("status", 0);
                        if (!AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                            intent.putExtra("EXTRA_GET_INVITATION_ERROR", 0);
                        } else {
                            intent.putExtra("EXTRA_GET_INVITATION_ERROR", 2);
                        }
                        return new Pair<>(response, intent);
                    }
                }
                // Storing the response lets finishLogin2 read its service URL later.
                if (response != null) {
                    intent.putExtra("status", 1);

                    bootstrapManager.setBootstrapInfoWrapper(response);
                } else {
                    intent.putExtra("status", 0);
                }

                return new Pair<>(response, intent);
            }
        });
    }

    /**
     * Shared failure reply for GET_REGISTRATION_URLS: status 0 with the generic registration
     * message.
     */
    private void broadcastRegistrationUrlsError() {
        Intent intent = new Intent("com.obnevio.scannable.action.GET_REGISTRATION_URLS_RESULT");
        intent.putExtra("status", 0);
        intent.putExtra("error", getString(R.string.registration_generic_error));
        sendScannableBroadcast(this, intent);
    }

    /**
     * Reads the version, captcha and submit URLs from the JSON reply. A missing key throws and
     * becomes the generic failure broadcast.
     */
    private void fetchRegistrationUrls(@NonNull String urlBase) {
        LOG.debug("getRegistrationUrls()");
        try {
            JSONObject response = RegistrationUtil.getRegistrationUrls(urlBase, ReferralTrackingReceiver.getStoredReferral(getApplicationContext()));

            Intent intent = new Intent("com.obnevio.scannable.action.GET_REGISTRATION_URLS_RESULT");
            intent.putExtra("status", 1);
            intent.putExtra("client_version", response.getString("version"));
            intent.putExtra("captcha_url", response.getString("captcha"));
            intent.putExtra("register_url", response.getString("submit"));
            sendScannableBroadcast(this, intent);
        } catch (Exception e) {
            LOG.error("Error getting registration urls", e);
            broadcastRegistrationUrlsError();
        }
    }

    /**
     * Completes the pending two-factor session with the code, caches it under the server's user
     * id, associates OpenID when a payload is present, and finishes as a login or a
     * reauthentication. Business SSO gets hasMoreSteps true and a status-5 LOGIN_RESULT. Failures
     * fall through to one status-0 login error whose text depends on the exception; for example,
     * INVALID_AUTH with parameter oneTimeCode gives two_factor_code_invalid, and anything unmapped
     * gives the generic auth message.
     */
    public void completeTwoFactor2(String code, String username, boolean isReauth, int userId, @Nullable String payload) {
        int errorCode = 0;
        Context appContext = getApplicationContext();
        try {
            // With no pending session the next call throws NullPointerException, and the last
            // catch turns it into the generic error.
            EvernoteSession session = pendingTwoFactorSession;
            session.completeTwoFactor(code);
            User user = session.getUser();
            // The id from the server replaces the caller's id, so finishReauth2 looks up the
            // account that actually signed in.
            userId = user.getId();
            synchronized (EvernoteService.class) {
                sessionsByUserId.put(user.getId(), session);
            }

            if (payload != null) {
                associateOpenIdAndRecord(session, payload);
            }

            if (session.needsBusinessSSO()) {
                if (isReauth) {
                    finishReauth2(userId, true, session);
                } else {
                    finishLogin2(username, true, payload != null, session);
                }
                Intent intent = new Intent("com.obnevio.scannable.action.LOGIN_RESULT");
                intent.putExtra("status", 5);
                intent.putExtra("username", username);
                sendScannableBroadcast(this, intent);
                return;
            }

            if (isReauth) {
                finishReauth2(userId, false, session);
            } else {
                finishLogin2(username, false, payload != null, session);
            }
            return;

        } catch (TException e) {
            LOG.error("completeTwoFactor()::TException", e);
            Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
        } catch (AccountLimitsException e) {
            LOG.error("completeTwoFactor()::EDAMUserException [errorCode=" +
                    (e.getErrorCode() != null ? e.getErrorCode().name() : "null") +
                    ", param=" + e.getParameter(), e);
            switch (e.getErrorCode()) {
                case AUTH_EXPIRED:
                    if ("authenticationToken".equals(e.getParameter())) {
                        LOG.error("completeTwoFactor::EdamUserException::AuthExpired", e);
                        Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorCode = R.string.two_factor_session_expired;
                    }
                    break;
                case INVALID_AUTH:
                    if ("oneTimeCode".equals(e.getParameter())) {
                        LOG.error("completeTwoFactor::EdamUserException::INVALID_AUTH", e);
                        Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorCode = R.string.two_factor_code_invalid;
                    }
                    break;
                case PERMISSION_DENIED:
                    if ("User.tooManyFailuresTryAgainLater".equals(e.getParameter())) {
                        LOG.error("completeTwoFactor::EdamUserException::PERMISSION_DENIED", e);
                        Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorCode = R.string.two_factor_too_many_failures;
                    }
                    break;
                case USER_ALREADY_ASSOCIATED:
                    errorCode = R.string.openid_account_already_associated;
                    break;
                default:
                    break;
            }
        } catch (UserInfo e) {
            LOG.error("completeTwoFactor::EDAMSystemException", e);
            Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
        } catch (Exception e) {
            LOG.error("completeTwoFactor::EDAMNotFoundException", e);
            Tracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
        }

        // errorCode holds a string resource id, and 0 means no specific message was chosen.
        int messageId = errorCode != 0 ? errorCode : R.string.auth_generic_error_message;
        showLoginError(appContext.getString(messageId));
    }

    /**
     * Replies with status 1 for HTTP 200, status 0 with text from getRegistrationErrorText for any
     * other code, and status 2 with the exception text when the check itself throws. Each reply
     * echoes the username.
     */
    private void checkUsername(String urlBase, String username) {
        try {
            int returnCode = RegistrationUtil.checkUsername(urlBase, username);
            if (returnCode == 200) {

                Intent intent = new Intent("com.obnevio.scannable.action.CHECK_USERNAME_RESULT");
                intent.putExtra("status", 1);
                intent.putExtra("username", username);
                sendScannableBroadcast(this, intent);
            } else {

                Intent intent = new Intent("com.obnevio.scannable.action.CHECK_USERNAME_RESULT");
                intent.putExtra("status", 0);
                String errorText = getRegistrationErrorText(returnCode);
                intent.putExtra("error", errorText);
                intent.putExtra("username", username);
                sendScannableBroadcast(this, intent);
            }
        } catch (Exception e) {

            Intent intent = new Intent("com.obnevio.scannable.action.CHECK_USERNAME_RESULT");
            intent.putExtra("status", 2);
            intent.putExtra("error", e.toString());
            intent.putExtra("username", username);
            sendScannableBroadcast(this, intent);
        }
    }

    /**
     * 409 maps to username taken, 400 to invalid username, 412 to account deactivated, and
     * anything else to the generic failure text.
     */
    private String getRegistrationErrorText(int returnCode) {
        switch (returnCode) {
            case 409:
                return getString(R.string.registration_username_taken);
            case 400:
                return getString(R.string.invalid_username_error);
            case 412:
                return getString(R.string.account_deactivated_error);
            default:
                return getString(R.string.registration_failed_message);
        }
    }

    /**
     * The raw captcha bytes travel in the result intent.
     */
    private void fetchCaptcha(String urlBase, String captchaUrl) {

        try {
            byte[] captcha = RegistrationUtil.getCaptcha(urlBase, captchaUrl);

            Intent intent = new Intent("com.obnevio.scannable.action.GET_CAPTCHA_RESULT");
            intent.putExtra("status", 1);
            intent.putExtra("captcha", captcha);
            sendScannableBroadcast(this, intent);
        } catch (Exception e) {

            broadcastCaptchaError(e.toString());
        }
    }

    private void broadcastCaptchaError(String errorMessage) {
        Intent intent = new Intent("com.obnevio.scannable.action.GET_CAPTCHA_RESULT");
        intent.putExtra("status", 0);
        intent.putExtra("error", errorMessage);
        sendScannableBroadcast(this, intent);
    }

    /**
     * Submits the registration and broadcasts REGISTER_RESULT. On success, bootstrap flags record
     * it, the signup type is tracked and status 1 may carry a set-password URL. On failure, each
     * server error becomes a display line and a short description: lines are joined with newlines
     * for the error extra, descriptions with commas for tracking, and codes kept in order. For
     * example, email and username conflicts give the two messages on separate lines and "email
     * exists,username exists". An openid.associate error with a field-value replaces the email
     * sent back.
     */
    private void register2(String userStoreUrl, String registerUrl, String name, String email, String username, String password,
                           String captcha, Map<String, String> referral, boolean autoRegister, String payload,
                           String serviceProvider, boolean terms, boolean register,
                           String mobileNumber, String verifyCode) {
        if (verboseLogging) {
            LOG.debug("register - started at " + DateFormatter.getCurrentTimeStamp());
        }

        LOG.info("register()");
        try {
            JSONObject response = RegistrationUtil.register(
                    userStoreUrl, registerUrl, name, email, username, password, captcha,
                    referral, autoRegister, payload, serviceProvider, terms, register,
                    mobileNumber, verifyCode);

            if (ServiceLocator.features().isRegistrationLoggingEnabled()) {
                LOG.info("register(): Got " + response);
            }

            // getBoolean throws when success is absent, which sends the request to the exception
            // path.
            boolean success = response.getBoolean("success");

            String setPasswordUrl = null;
            if (response.has("setPasswordUrl")) {
                setPasswordUrl = response.getString("setPasswordUrl");
            }

            // The registration flags are updated as soon as a reply is parsed, before the result
            // is broadcast.
            BootstrapManager.getInstance().setRegisterInProgress(false);
            BootstrapManager.getInstance().setRegisterSucceeded(success);

            if (success) {
                recordSignupSuccess(response);

                Tracker.trackScreen("/registration_success");
                Tracker.trackEvent("internal_android_register", "success", "createUser", 0L);

                if (payload != null) {
                    Tracker.trackSplitEvent("account", "create_account", "google_openid");
                } else {

                    if (autoRegister) {
                        Tracker.trackAction("account", "create_account", "create_account_one_click");
                    } else {
                        Tracker.trackAction("account", "create_account", "regular");
                    }
                }

                Intent intent = new Intent("com.obnevio.scannable.action.REGISTER_RESULT");
                intent.putExtra("status", 1);
                if (setPasswordUrl != null) {
                    intent.putExtra("passwordUrl", setPasswordUrl);
                }

                sendScannableBroadcast(this, intent);

                if (verboseLogging) {
                    LOG.debug("register - finished at " + DateFormatter.getCurrentTimeStamp());
                }
            } else {
                JSONArray errors = response.getJSONArray("errors");
                LOG.debug("register()::server side error=" + errors.toString());

                StringBuilder sb = new StringBuilder();
                StringBuilder sbError = new StringBuilder();

                int len = errors.length();
                String[] errorCodes = new String[len];
                String resultEmail = email;
                for (int i = 0; i < len; i++) {
                    JSONObject error = (JSONObject) errors.get(i);
                    if (i > 0) {
                        sb.append("\n");
                        sbError.append(",");
                    }

                    String errorString = getRegisterErrorString2(error);
                    sb.append(errorString);

                    String errorValue = describeFieldError(error);

                    errorCodes[i] = error.getString("code");

                    if (errorCodes[i] != null) {
                        switch (errorCodes[i]) {
                            case "registrationAction.email.invalid":
                                Tracker.trackAction("account", "registration_error", "invalid_email");
                                break;
                            case "registrationAction.password.invalid":
                                Tracker.trackAction("account", "registration_error", "invalid_password");
                                break;
                            case "registrationAction.email.conflict":
                                Tracker.trackAction("account", "registration_error", "existing_account");
                                break;
                            case "openid.associate":
                                if (error.has("field-value")) {
                                    resultEmail = error.getString("field-value");
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    sbError.append(errorValue);
                    Tracker.trackEvent("internal_android_register", "failure", errorValue, 0L);
                }

                Tracker.trackEvent("internal_android_register", "failureAll", sbError.toString(), 0L);
                broadcastRegisterError(sb.toString(), errorCodes, resultEmail);
            }
        } catch (Exception e) {
            Tracker.trackEvent("internal_android_register", "failure", "createUserEx", 0L);

            LOG.error("error trying to register new user", e);
            Intent intent = new Intent("com.obnevio.scannable.action.REGISTER_RESULT");
            intent.putExtra("status", 0);
            intent.putExtra("error", getString(R.string.registration_generic_error));

            sendScannableBroadcast(this, intent);
        }
    }

    /**
     * Phone or email signup is decided by whether the reply has a phoneNumber key.
     */
    private void recordSignupSuccess(JSONObject response) {
        if (response.has("phoneNumber")) {
            Tracker.trackAction("account_signup", "success_yx_signup", "yx_phone");
        } else {
            Tracker.trackAction("account_signup", "success_yx_signup", "yx_email");
        }
    }

    /**
     * Maps one server error to display text. Validation codes add the field name; for example,
     * validation.maxlength.valueTooLong on field "username" gives "username " followed by the
     * too-long text. A missing sessionId counts as an expired session. A missing field-name or
     * code throws JSONException.
     */
    private String getRegisterErrorString2(JSONObject error) throws JSONException {
        String errorString;
        String field = error.getString("field-name");

        String errorCode = error.getString("code");
        switch (errorCode) {
            case "registrationAction.email.conflict":
                errorString = getString(R.string.account_exists);
                break;
            case "registrationAction.email.invalid":
                errorString = getString(R.string.invalid_email_address_error);
                break;
            case "registrationAction.purchaseCode.invalid":
                errorString = getString(R.string.purchase_code_invalid_error);
                break;
            case "password.too.weak":
                Tracker.trackAction("account_signup", "show_yx_dialog", "password_too_weak");
                errorString = getString(R.string.signup_error_password_too_weak);
                break;
            case "registrationAction.captia":
                errorString = getString(R.string.captcha_incorrect_error);
                break;
            case "registrationAction.username.conflict":
            case "registrationAction.username.conflictNoSuggestions":
                errorString = getString(R.string.registration_username_taken);
                break;
            case "openid.associate":
                errorString = getString(R.string.openid_associate_error);
                break;
            case "openid.conflict":
                errorString = getString(R.string.openid_conflict_error);
                break;
            case "openid.invalid":
                LOG.info("getRegisterErrorString(): openid.invalid - " + SystemUtils.getStackTraceString(3));
                errorString = getString(R.string.registration_generic_error);
                break;
            case "validation.required.valueNotPresent":
                if (!TextUtils.isEmpty(field) && field.equals("sessionId")) {
                    errorString = getString(R.string.register_error_session_expired);
                } else {
                    errorString = getString(R.string.error_required_field_missing) + " " + field;
                }
                break;

            case "registration.email.deactivated":
                errorString = getString(R.string.account_deactivated);
                break;
            case "password.valueDoesNotMatch":
                errorString = getString(R.string.incorrect_password_error);
                break;
            case "otp.intergrity.check":
                Tracker.trackAction("account_signup", "show_yx_dialog", "wrong_verification_code");
                Tracker.trackAction("account_signup", "show_wechat_login_dialog", "wrong_verification_code");
                errorString = getString(R.string.register_error_session_expired);
                break;
            case "validation.maxlength.valueTooLong":
                errorString = field + " " + getString(R.string.validation_value_too_long);
                break;
            case "validation.maxvalue.valueAboveMaximum":
                errorString = field + " " + getString(R.string.above_max);
                break;
            case "validation.minlength.valueTooShort":
                errorString = field + " " + getString(R.string.validation_value_too_short);
                break;
            case "validation.minvalue.valueBelowMinimum":
                errorString = field + " " + getString(R.string.below_min);
                break;
            case "validation.mask.valueDoesNotMatch":
            case "validation.expression.valueFailedExpression":
                errorString = getString(R.string.validation_invalid_value_prefix) + " " + field;
                break;
            default:
                // unrecognized error code
                errorString = getString(R.string.registration_generic_error);
                break;
        }
        return errorString;
    }

    /**
     * Short English description used for tracking; unknown codes pass through unchanged, so
     * "foo.bar" stays "foo.bar".
     */
    private String describeFieldError(JSONObject error) throws JSONException {
        String description;
        String field = error.getString("field-name");

        String errorCode = error.getString("code");
        switch (errorCode) {
            case "registrationAction.email.conflict":
                description = "email exists";
                break;
            case "registrationAction.purchaseCode.invalid":
                description = "purchase code invalid";
                break;
            case "registrationAction.captia":
                description = "captcha invalid";
                break;
            case "registrationAction.username.conflict":
            case "registrationAction.username.conflictNoSuggestions":
                description = "username exists";
                break;
            case "validation.required.valueNotPresent":
                description = field + " missing";
                break;
            case "registration.email.deactivated":
                description = "email deactivated";
                break;
            case "password.valueDoesNotMatch":
                description = "password invalid";
                break;
            case "validation.maxlength.valueTooLong":
                description = field + " tooLong";
                break;
            case "validation.maxvalue.valueAboveMaximum":
                description = field + " " + getString(R.string.above_max);
                break;
            case "validation.minlength.valueTooShort":
                description = field + " tooShort";
                break;
            case "validation.minvalue.valueBelowMinimum":
                description = field + " belowMin";
                break;
            case "validation.mask.valueDoesNotMatch":
            case "validation.expression.valueFailedExpression":
                description = field + " invalid";
                break;
            default:
                // unrecognized error code, just use the one provided by the server
                description = errorCode;
                break;
        }
        return description;
    }

    /**
     * errorCodes and errorMessage may be null, as in the bootstrap-failure call from the REGISTER
     * case.
     */
    private void broadcastRegisterError(String errorMessage, String[] errorCodes, String email) {
        Intent intent = new Intent("com.obnevio.scannable.action.REGISTER_RESULT");
        intent.putExtra("status", 0);
        intent.putExtra("error", errorMessage);
        intent.putExtra("email", email);
        intent.putExtra("errorCodes", errorCodes);

        sendScannableBroadcast(this, intent);
    }

    /**
     * Replies with status 1 on success, status 0 with newline-joined error texts from the server,
     * and status 3 with the reset-failed text when the request or parsing throws. The in-progress
     * flag is cleared only after a reply has been received.
     */
    private void resetPassword(String urlBase, String username, String email) {
        try {
            JSONObject response = RegistrationUtil.resetPassword(urlBase, username, email);
            BootstrapManager.getInstance().setResetPasswordInProgress(false);
            if (response.getBoolean("success")) {
                BootstrapManager.getInstance().setResetPasswordSucceeded(true);
                Intent intent = new Intent("com.obnevio.scannable.action.RESET_PASSWORD_RESULT");
                intent.putExtra("status", 1);
                sendScannableBroadcast(this, intent);
                return;
            }
            BootstrapManager.getInstance().setResetPasswordSucceeded(false);
            JSONArray errors = response.getJSONArray("errors");
            StringBuilder sb = new StringBuilder();
            int len = errors.length();
            for (int i = 0; i < len; i++) {
                JSONObject error = (JSONObject) errors.get(i);
                if (i > 0) {
                    sb.append("\n");
                }
                sb.append(getResetPasswordErrorString(error));
            }
            Intent intent = new Intent("com.obnevio.scannable.action.RESET_PASSWORD_RESULT");
            intent.putExtra("status", 0);
            intent.putExtra("error", sb.toString());
            sendScannableBroadcast(this, intent);
        } catch (Exception e) {
            LOG.error("error resetting password", e);
            Intent intent = new Intent("com.obnevio.scannable.action.RESET_PASSWORD_RESULT");
            intent.putExtra("status", 3);
            intent.putExtra("error", getString(R.string.reset_password_failed));
            sendScannableBroadcast(this, intent);
        }
    }

    /**
     * Tracks each code, then maps it to text; the email and username not-found codes share
     * account_not_found_error.
     */
    private String getResetPasswordErrorString(JSONObject error) throws JSONException {
        String code = error.getString("code");
        Tracker.trackEvent("internal_android_reset_pwd", "failure", code, 0L);
        LOG.warn("reset password error: " + error);
        switch (code) {
            case "forgotPasswordAction.identifier.email":
                return getString(R.string.account_not_found_error);
            case "forgotPasswordAction.deactive.email":
                return getString(R.string.reset_password_account_deactivated_error);
            case "forgotPasswordAction.identifier":
                return getString(R.string.forgot_password_invalid_identifier);
            case "forgotPasswordAction.tooManyTrys":
                return getString(R.string.forgot_password_too_many_attempts);
            case "forgotPasswordAction.deactive.username":
                return getString(R.string.account_deactivated_error);
            case "forgotPasswordAction.identifier.username":
                return getString(R.string.account_not_found_error);
            default:
                return getString(R.string.auth_generic_error_message);
        }
    }

    /**
     * Sends the setup details with the account's setup token. Success sets the result flag, clears
     * in-progress and broadcasts status 1. Any other reply or an exception sets the result to
     * false and broadcasts status 0, adding each error's parameter by position; an error without
     * one leaves a null slot, so [{parameter:"email"}, {}] gives ["email", null].
     */
    private void setupUser2(AppAccountInfo accountInfo, String fullName, String emailAddress, String password) {
        String[] errorCodes = null;
        try {
            accountInfo.setSetupInProgress(true);
            final JSONObject response = RegistrationUtil.setupUser(accountInfo.getSetupToken(), fullName, emailAddress, password);
            if (response != null && response.has("success") && response.getBoolean("success")) {
                accountInfo.setSetupResult(true);
                accountInfo.setSetupInProgress(false);
                Intent intent = new Intent("com.obnevio.scannable.action.SETUP_USER");
                intent.putExtra("status", 1);
                sendScannableBroadcast(this, intent);
                return;
            } else if (response != null && response.has("errors")) {
                final JSONArray errors = response.getJSONArray("errors");
                if (errors != null) {
                    final int len = errors.length();
                    errorCodes = new String[len];
                    for (int i = 0; i < len; i++) {
                        final JSONObject error = (JSONObject) errors.get(i);
                        if (error != null && error.has("parameter")) {
                            errorCodes[i] = error.getString("parameter");
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("setupUser()", e);
        }
        accountInfo.setSetupResult(false);
        accountInfo.setSetupInProgress(false);
        Intent intent = new Intent("com.obnevio.scannable.action.SETUP_USER");
        intent.putExtra("status", 0);
        if (errorCodes != null) {
            intent.putExtra("errorCodes", errorCodes);
        }
        sendScannableBroadcast(this, intent);
    }

    /**
     * Copies the session's store URLs and the user's profile fields into account info, passing
     * false to each setter and calling commit once after all of them. A null account does nothing.
     * When the photo timestamp changed, USER_SYNC is broadcast after the commit.
     */
    private void updateAccountInfoWithFreshUserData2(EvernoteSession session, @Nullable Account2 account) throws AccountLimitsException,
            TException, UserInfo,
            AuthInfo {
        if (account == null) {
            LOG.warn("updateAccountInfoWithFreshUserData()::account is null");
            return;
        }

        User user = session.getUser();
        AppAccountInfo accountInfo = account.getAccountInfo();
        // Compared before the setters overwrite the stored timestamp.
        boolean avatarUpdated = accountInfo.getPhotoLastUpdated() != user.getPhotoLastUpdated();

        accountInfo.setNoteStoreUrl(session.mNoteStoreUrl, false);
        accountInfo.setWebPrefixUrl(session.mWebPrefixUrl, false);
        accountInfo.setUserStoreUrl(session.mUserStoreUrl, false);
        accountInfo.setUtilityApiUrl(session.mUtilityUrl, false);

        accountInfo.setUsername(user.getUsername(), false);
        accountInfo.setPhotoUrl(user.getPhotoUrl(), false);
        accountInfo.setPhotoLastUpdated(user.getPhotoLastUpdated(), false);
        accountInfo.setUserId(user.getId(), false);
        accountInfo.setShardId(user.getShardId(), false);
        accountInfo.setName(user.getName(), false);
        accountInfo.setEmail(user.getEmail(), false);
        accountInfo.setAccountCreatedDate(user.getCreated(), false);
        accountInfo.setAuthToken(session.getAuthenticationToken(), false);
        accountInfo.setPrivilege(user.getPrivilege().getValue(), false);
        // A business level user signs in as the business account (as finishLogin sets its business notebook up).
        accountInfo.setAccountDeactivated(user.getServiceLevel() == ServiceLevel.BUSINESS, false);
        accountInfo.setWorkspaceDashboardUrl(session.mWorkspaceDashboardUrl, false);
        accountInfo.commit();

        CardscanManagerHelper.createCardscanManager(this, account).refreshSocialSearchState();

        if (avatarUpdated) {

            Intent intent = new Intent("com.obnevio.scannable.action.USER_SYNC");
            sendScannableBroadcast(this, intent);
        }
    }

    /**
     * Wraps updateBootstrapInfoInternal and broadcasts on every path: status 1 when updated, and
     * status 0 on an unsupported client or any exception, with the exception text added as error.
     */
    private boolean updateBootstrapInfo(@NonNull AppAccountInfo accountInfo) {
        Intent intent = new Intent("com.obnevio.scannable.action.ACTION_UPDATE_BOOTSTRAP_INFO_RESULT");
        boolean updated;
        try {
            updated = updateBootstrapInfoInternal(accountInfo);
        } catch (Exception e) {
            intent.putExtra("error", e.toString());
            updated = false;
        }
        if (updated) {
            intent.putExtra("status", 1);
        } else {
            intent.putExtra("status", 0);
        }
        sendScannableBroadcast(this, intent);
        return updated;
    }

    private boolean updateBootstrapInfoInternal(@NonNull AppAccountInfo accountInfo) throws Exception {
        try {
            BootstrapHelper.updateBootstrapForAccount(this, accountInfo);
            PrefKeys.UNSUPPORTED_CLIENT_VERSION.clear();
            return true;
        } catch (ClientVersionChecker.UnsupportedClientVersionException apiException) {
            handleClientUnsupported(this);
            return false;
        }
    }

    /**
     * Disables sync, then waits 50 ms at a time while the sync service runs and a sync is in
     * progress, logging every 50th round, roughly every 2.5 seconds. wait releases the class
     * monitor, so other static synchronized methods and the session-cache blocks can run
     * meanwhile. Sync stays disabled on return until startSyncForImport enables it again.
     */
    public static synchronized void waitForSyncStop() {
        SyncService.setSyncDisabled(true);
        LOG.debug("disableAndStopSync(): start wait");
        int waitCount = 0;
        while (SyncService.isServiceRunning() && SyncService.isSyncInProgress()) {
            try {
                EvernoteService.class.wait(50L);
            } catch (InterruptedException e) {
                continue;
            }
            if (waitCount % 50 == 0) {
                LOG.debug("disableAndStopSync(): waiting");
            }
            waitCount++;
        }
        LOG.debug("disableAndStopSync(): done");
    }

    /**
     * The import sync state is cleared before the sync starts, so the new sync does not pick up a
     * stale state. Sync, which waitForSyncStop disabled, is enabled again first.
     */
    public static synchronized void startSyncForImport(String reason) {
        PrefKeys.IMPORT_SYNC_STATE.clear();
        SyncService.setSyncDisabled(false);
        SyncService.requestSync(Evernote.getAppContext(),
                new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP), reason);
    }

    /**
     * Values for a new local personal notebook: a new guid, usn 0, dirty, not deleted or
     * published, with offline and downloaded both taken from the flag.
     */
    public static ContentValues buildNotebookValues(String title, String stack, boolean offline) {
        ContentValues values = new ContentValues();
        values.put("guid", Evernote.generateUuid());
        values.put("name", title);
        values.put("usn", Integer.valueOf(0));
        values.put("dirty", Boolean.TRUE);
        values.put("deleted", Boolean.FALSE);
        values.put("offline", Boolean.valueOf(offline));
        values.put("downloaded", Boolean.valueOf(offline));
        values.put("published", Boolean.FALSE);
        values.put("stack", stack);

        return values;
    }

    /**
     * Values for a new local business notebook row, with separate new guids for the row and its
     * notebook, the account's user, shard and store URLs, and zero counters. sync_mode is put
     * twice; ContentValues keeps the second value, so it ends up ALL when downloaded and META
     * otherwise.
     */
    public static ContentValues buildBusinessNotebookValues(String name, String stack, Account2 account, boolean downloaded) {
        ContentValues notebookValues = new ContentValues();
        notebookValues.put("guid", Evernote.generateUuid());
        notebookValues.put("notebook_guid", Evernote.generateUuid());
        notebookValues.put("share_name", name);
        notebookValues.put("user_name", account.getAccountInfo().getUsername());
        notebookValues.put("linked_update_count", Integer.valueOf(0));
        notebookValues.put("dirty", Boolean.TRUE);
        notebookValues.put("sync_mode", Integer.valueOf(SharePrivilege.META.getValue()));
        notebookValues.put("business_id", Integer.valueOf(account.getAccountInfo().getBusinessId()));
        notebookValues.put("stack", stack);
        notebookValues.put("user_id", Integer.valueOf(account.getAccountInfo().getUserId()));
        notebookValues.put("shard_id", account.getAccountInfo().getShardId());
        notebookValues.put("notestore_url", account.getAccountInfo().getNoteStoreUrl());
        notebookValues.put("web_prefix_url", account.getAccountInfo().getWebPrefixUrl());
        notebookValues.put("uploaded", Integer.valueOf(0));
        // Permissions are the flags of an empty NotebookRestrictions.
        notebookValues.put("permissions", Integer.valueOf(NotebookFlags.toFlags(new account3.NotebookRestrictions())));
        notebookValues.put("usn", Integer.valueOf(0));
        notebookValues.put("sync_mode", Integer.valueOf((downloaded ? SharePrivilege.ALL : SharePrivilege.META).getValue()));
        notebookValues.put("downloaded", Boolean.valueOf(downloaded));
        notebookValues.put("remote_source", Integer.valueOf(ShareOwnerType.BUSINESS.getValue()));
        notebookValues.put("notebook_usn", Integer.valueOf(0));

        return notebookValues;
    }

    /**
     * Renames a stack on notebooks, then renames matching stack shortcuts and refreshes shortcut
     * state and counts. Returns false for an invalid new name, when no notebook had the old stack,
     * or on a NullPointerException. A null new stack skips validation and clears the stack from
     * those notebooks.
     */
    private boolean renameStack(@NonNull AppAccountInfo accountInfo, String oldStack, String newStack) {
        if (newStack != null) {
            // Same 1 to 100 character rule as tag names, except that commas are allowed.
            Pattern pattern = Pattern.compile(
                    "^[^\\p{Cc}\\p{Z}]" // first char can't be a control char or space char
                            + "([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?"
                            + "$");

            if (!pattern.matcher(newStack).matches()) {
                return false;
            }
        }

        ContentValues values = new ContentValues();
        values.put("stack", newStack);
        values.put("dirty", Boolean.TRUE);

        ContentValues linkedNotebookCv = new ContentValues();
        linkedNotebookCv.put("stack", newStack);
        linkedNotebookCv.put("dirty", Boolean.TRUE);
        linkedNotebookCv.put("stack_dirty", Boolean.TRUE);

        try {
            Account2 ai = accountInfo.getAccount();
            // The && short-circuits: when the personal-notebook update changes any row, the
            // linked-notebook update does not run.
            if (ai.getSyncClock().update(ScannableUris.Notebooks.notebooksUri, values, "stack=?", new String[]{oldStack}) <= 0
                    && ai.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, linkedNotebookCv, "stack=?", new String[]{oldStack}) <= 0) {
                return false;
            }

            values.clear();
            values.put("identifier", newStack);
            int result = ai.getSyncClock().update(ScannableUris.Shortcuts.shortcutsUri, values, "shortcut_type=? AND identifier=?",
                    new String[]{ItemType.STACK.getValue(), oldStack});
            // Shortcut state is refreshed and SHORTCUTS_UPDATED broadcast only when a stack
            // shortcut was renamed.
            if (result > 0) {
                LOG.debug("updated stack shortcuts from " + oldStack + " to " + newStack);
                accountInfo.setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                ai.getSessionStateHelper().refreshShortcuts();
                Evernote.updateCountsInThread(ai, false, false, false, false, false, true);
                sendScannableBroadcast(this, new Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED"));
            }
            return true;

        } catch (NullPointerException npe) {
            LOG.error("Cannot rename stack with name: " + oldStack + ", to "
                    + newStack, npe);
            return false;
        }
    }

}

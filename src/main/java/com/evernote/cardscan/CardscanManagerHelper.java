/*
 * Builds per-account card-scanning managers and drives three flows on them: scanning a card
 * picture into a new contact note, authorizing social search for a contact, and refreshing social
 * search after a login broadcast. Each entry point creates a fresh CardScanManager. It is wired
 * with the account's card server URL, its auth token, a per-account preferences file and an
 * anonymous credential service. That service reaches the account's session for the card-scanning
 * end date and for OAuth credentials. The helper keeps no state of its own; the only shared state
 * is the end-date cache inside each credential service instance, guarded by its synchronized
 * getter.
 */
package com.evernote.cardscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import alnemex.ContentClass;

import result.AccountLimitsException;
import result.AuthInfo;
import result.ErrorCode;
import logging2.TagLogger;
import linkedinapi.LinkedInError;
import api.rpc.OAuthCredential;

import java.io.IOException;

public final class CardscanManagerHelper {

    /**
     * Shared by the static methods, the anonymous credential service and the nested receiver, all
     * of which log through it.
     */
    protected static final TagLogger log = TagLogger.forTag(CardscanManagerHelper.class.getSimpleName());

    /**
     * Throwing here makes even reflective instantiation fail; the class is used only through its
     * static members and nested receiver.
     */
    private CardscanManagerHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a {@link CardScanManager} for the given account.
     *
     * @param context context
     * @param account evernote account
     * @return the new manager
     */
    public static CardScanManager createCardscanManager(@NonNull final Context context, final Account2 account) {
        // The preferences are opened through the application context, while the manager itself
        // gets the caller's context. Every call builds a new manager and a new credential service,
        // so the end-date cache below is not shared between managers.
        return new CardScanManager(context, account.getAccountInfo().getCardscanUrl(),
                account.getAccountInfo().getAuthToken(), getCardscanPreferences(Evernote.getAppContext(), account),
                new SyncableCredentialService() {
                    // Time of the last attempted fetch in epoch milliseconds. It is set before the
                    // account check and the server call, so skipped and failed attempts also start
                    // a new 20 second window.
                    private long lastFetchTime;

                    // Last end date the server returned; it keeps its previous value (0 before any
                    // success) when a fetch fails.
                    private long cachedEndDate;

                    @Override
                    public boolean isEnabled() {
                        return account.getAccountInfo().isCardScanningEnabled();
                    }

                    @Override
                    public synchronized long getSyncTime() {
                        // Worked example: a call at 0 ms fetches, one at 15000 ms returns the
                        // cached value since 15000 < 20000, and one at 20000 ms fetches again.
                        // Being synchronized, concurrent callers inside the window get the cached
                        // value instead of each reaching the server.
                        final long now = System.currentTimeMillis();
                        // the end date is fetched from the server at most every 20 seconds
                        if (now - lastFetchTime < 20000) {
                            return cachedEndDate;
                        }

                        lastFetchTime = now;

                        // The server is asked only when isInvalidated() returns true. Otherwise 0
                        // is returned but cachedEndDate is left as it was, so later calls inside
                        // the same window return that older cached value.
                        if (!account.isInvalidated()) {
                            log.error("account not logged in");
                            return 0;
                        }

                        try {
                            cachedEndDate = EvernoteService.getSessionForAccount(account).getUserCardScanningEndDate();
                        } catch (AccountLimitsException e) {
                            // A reached quota is logged as a warning, and other account-limit
                            // errors and any other Throwable as errors. None of them propagates;
                            // the method falls through and returns the cached value.
                            if (e.getErrorCode() == ErrorCode.QUOTA_REACHED) {
                                log.warn("Free business card scanning disabled");
                            } else {
                                log.error("Couldn't fetch card scanning end date", e);
                            }
                        } catch (Throwable e) {
                            log.error("Couldn't fetch card scanning end date", e);
                        }

                        return cachedEndDate;
                    }

                    @Override
                    public void clearCredential(final short oauthService) {
                        // Same account check as the other methods. Failures while deleting are
                        // logged and swallowed, so the caller gets no sign of whether the
                        // credential was removed.
                        if (!account.isInvalidated()) {
                            log.error("account not logged in");
                            return;
                        }
                        try {
                            BaseSession session = EvernoteService.getSessionForAccount(account);
                            session.deleteOAuthCredential(oauthService);

                        } catch (Exception e) {
                            log.error("cannot delete OAuth credential", e);
                        }
                    }

                    @Override
                    public OAuthCredential getServerCredential(short oauthService) {
                        if (!account.isInvalidated()) {
                            log.error("accountInfo not logged in");
                            return null;
                        }
                        try {
                            BaseSession session = EvernoteService.getSessionForAccount(account);
                            // The inner catch separates a missing credential, reported by
                            // getOAuthCredential as AuthInfo, from other failures such as getting
                            // the session. Both end in null; only the log level differs.
                            try {
                                OAuthCredential cred = session.getOAuthCredential(oauthService);
                                return cred;
                            } catch (AuthInfo e) {
                                log.warn("OAuth credential for service " + oauthService + " does not exist");
                                // does not exist
                                return null;
                            }
                        } catch (Exception e) {
                            log.error("cannot get OAuth credential", e);
                            return null;
                        }
                    }

                    @Override
                    public OAuthCredential exchangeCredential(OAuthCredential credential) {

                        if (!account.isInvalidated()) {
                            log.error("account not logged in");
                            return null;
                        }
                        try {
                            // Returns whatever credential setOAuthCredential gives back, or null
                            // when the account check fails or the call throws.
                            return EvernoteService.getSessionForAccount(account).setOAuthCredential(credential);

                        } catch (Exception e) {
                            log.error("cannot set OAuth credential", e);
                            return null;
                        }
                    }
                });
    }

    /**
     * Reads the card picture at the card server and saves the fields it read as a contact note:
     * the exported card ENML goes to the note editor as a note created through an intent, without
     * its screen. A card that can't be read gets the camera's photo-not-added message.
     */
    public static void scanCardIntoNote(@NonNull final Context context, final Account2 account, Uri cardImage) {
        // One manager is created per scan and captured by the callback, which needs it again to
        // export the card file.
        final CardScanManager manager = createCardscanManager(context, account);
        manager.scanCardInBackground(cardImage, new CardScanManager.CardScanCallback() {
            @Override
            public void onCardScanned(ContactNoteData contactData, CardscanManagerError error) {
                try {
                    // A null result is turned into an IOException carrying the error's text, so it
                    // shares the single failure path below: a log entry, then a short toast.
                    if (contactData == null) {
                        throw new IOException(String.valueOf(error));
                    }
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not
                    // an activity; the content class marks the new note as a contact.
                    Intent intent = new Intent("com.obnevio.scannable.action.CREATE_NEW_NOTE")
                            .setClass(context, NewNoteActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("FORCE_NO_UI", true)
                            .putExtra("CONTENT_CLASS", ContentClass.CONTACT.getValue())
                            .putExtra("EXTRA_ENML", new ContactNoteFieldBinder(context, contactData).exportBizcardFile(manager, contactData));
                    // The account extra ties the new note to the account that did the scan.
                    context.startActivity(ServiceLocator.accountManager().putAccountIntentExtra(intent, account));
                } catch (IOException e) {
                    log.error("card not scanned into a note", e);
                    ToastUtils.show(com.evernote.R.string.camera_photo_not_added, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private static SharedPreferences getCardscanPreferences(Context context, Account2 account) {
        // The file name is the account id plus a fixed suffix, so each account keeps its own
        // card-scanning preferences; for example, id 42 gives "42_cardscan_lib.pref".
        String prefsName = account.getId() + "_cardscan_lib.pref";
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void searchSocial(
            @NonNull final Context context,
            @NonNull final Account2 account,
            String contactId,
            final SocialSearchManager.AuthCallback callback) {
        // When the account check fails the method returns without ever calling callback, so
        // callers must not wait on it.
        if (!account.isInvalidated()) {
            log.error("Account not logged in");
            return;
        }
        final CardScanManager manager = createCardscanManager(context, account);
        manager.getSocialSearchManager().authorize(contactId, new SocialSearchManager.AuthCallback() {
            @Override
            public void onAuthResult(final boolean success, final LinkedInError result) {
                // A background refresh starts whether or not authorization succeeded; only then
                // are both values forwarded unchanged to the caller.
                manager.refreshSocialSearchInBackground();
                callback.onAuthResult(success, result);
            }
        });
    }

    /**
     * Reacts only to the login-result broadcast. When the status is 1, the user id maps to a known
     * account and that account is ready to sync, it builds a manager and starts a background
     * social search refresh. A missing status extra defaults to 0 and so never triggers a refresh.
     */
    public static final class CardscanManagerHelperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"com.obnevio.scannable.action.LOGIN_RESULT".equals(intent.getAction())) {
                return;
            }

            int loginResult = intent.getIntExtra("status", 0);

            int userid = intent.getIntExtra("userid", 0);
            Account2 account = ServiceLocator.accountManager().getAccountById(userid);

            if (loginResult == 1 && account != null && account.isSyncReady()) {
                CardScanManager manager = createCardscanManager(context, account);
                manager.refreshSocialSearchInBackground();
            }
        }
    }
}

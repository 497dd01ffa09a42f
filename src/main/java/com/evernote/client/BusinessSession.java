/*
 * Note store client for a business account, built on LinkedNoteStoreClient and tagged with the
 * business id it was created for. refreshAuthentication swaps the wrapped session's token for a
 * business token and stores the business note store, web and utility URLs under mUserStoreLock.
 * Each remote operation borrows a connection from getSyncConnection and releases it in a finally
 * block, so early returns and exceptions still hand it back. Link resolution, notebook creation
 * and unlinking also work on the personal side through mEvernoteSession, either authenticating to
 * shared notebooks or linking and unlinking them. Two test preferences can force an SSO failure or
 * a one-time re-authentication.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.PrefKeys;
import com.evernote.thrift.TException;

import java.util.List;
import java.util.concurrent.TimeUnit;

import account3.LinkedNotebook;
import account3.Notebook;
import account3.RecipientSettings;
import account3.SharedNotebook;
import account3.User;
import api.auth.AuthTokenResult;
import app.notestore.NoteEmailParameters;
import app.notestore.NoteStoreClient;
import logging2.TagLogger;
import result.AccountLimitsException;
import result.AuthInfo;
import result.ErrorCode;
import result.UserInfo;

/**
 * Specialized NoteStoreClient for business users.
 */
public class BusinessSession extends LinkedNoteStoreClient {

    protected static final TagLogger LOGGER = TagLogger.forTag(BusinessSession.class.getSimpleName());

    /**
     * Set once in the constructor and only read for logging and by getBusinessId.
     */
    private int mBusinessId;

    public BusinessSession(Context context, int businessId, final EvernoteSession evernoteSession) throws AccountLimitsException, TException, UserInfo, AuthInfo, ClientVersionChecker.UnsupportedClientVersionException {
        super(context, null, evernoteSession);
        mBusinessId = businessId;
        LOGGER.debug("new BusinessSession::mBusinessId=" + mBusinessId);
    }

    /**
     * Returns null, rather than throwing, when the server has no shared notebook for the auth
     * result, or when a SHARD_UNAVAILABLE error is judged not to be a real outage; otherwise
     * returns share info, with the notebook filled in only when getNotebook is true.
     */
    private NotebookShareInfo fetchLinkInfo(LinkedNotebook linkNotebook, boolean getNotebook) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        NoteStoreCache c = null;
        try {
            // DRDNOTE-24376
            if (PrefKeys.TestPrefKeys.simulateSsoCacheDelay.getValue()) {
                LOGGER.debug("TEST - simulating SSO cache delay. Checking if an SSO failure should be " +
                    "thrown.. (DRDNOTE-24376)");
                long last = PrefKeys.TestPrefKeys.overrideTimestamp;
                long passedTime = System.currentTimeMillis() - last;
                long target = TimeUnit.SECONDS.toMillis(12);
                if (passedTime < target) {
                    LOGGER.debug("TEST - Not yet passed the simulated cache delay. Throwing SSO failure" +
                        " exception.");
                    throw new result.AccountLimitsException(ErrorCode
                        .BUSINESS_SECURITY_LOGIN_REQUIRED);
                }
                LOGGER.debug("TEST - SSO cache delay is past. Proceeding.");
            }

            // The connection taken here is released in the finally block below on every path,
            // including the null returns.
            c = getSyncConnection();
            NoteStoreClient nsc = (NoteStoreClient) c.getClient();

            // The locally known notebook guid lets the shared-notebook authentication be skipped;
            // with no logged-in account the guid is null, so that path always runs.
            String linkNotebookGuid = getLoggedInAccount() != null ? getLoggedInAccount
                    ().getNotebookProvider().getLinkedNotebookGuid(linkNotebook.getGuid()) : null;

            NotebookShareInfo nbInfo = new NotebookShareInfo(linkNotebook);

            // With no local guid, the notebook guid is learned by authenticating to the shared
            // notebook with the wrapped session's token and reading the shared notebook it grants.
            if (linkNotebookGuid == null) {
                AuthTokenResult result;
                try {
                    result = nsc.authenticateToSharedNotebook(linkNotebook
                            .getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());
                } catch (UserInfo e) {

                    // DRDNOTE-25831 Check if this is a shard unavailable exception.
                    // If this were actually due to the shard being down, then a dummy
                    // second request here will result in the same exception. If the LinkedNotebook
                    // is somehow corrupted, then the "guess shard ID from note store URL" logic
                    // will fail to find a URL matching this linked notebook's shard ID, and we
                    // won't consume the exception.
                    if (e.getErrorCode() == ErrorCode.SHARD_UNAVAILABLE &&
                            mNoteStoreUrl != null &&
                            mNoteStoreUrl.contains(linkNotebook.getShardId())) {

                        // A probe call tells an outage from a bad link: only another
                        // SHARD_UNAVAILABLE from getSyncState counts as down. Success, or any
                        // other error, means the shard is reachable.
                        boolean isActuallyDown = false;
                        try {
                            nsc.getSyncState(getAuthenticationToken());
                        } catch(Throwable tt) {
                            if (tt instanceof UserInfo && ((UserInfo) tt)
                                    .getErrorCode() == ErrorCode.SHARD_UNAVAILABLE) {
                                isActuallyDown = true;
                            }
                        }

                        // A real outage rethrows the original error; otherwise the error is logged
                        // and swallowed, and callers receive null.
                        if (isActuallyDown) {
                            LOGGER.error("Shard is actually down, throwing exception");
                            throw e;
                        } else {
                            LOGGER.error("Shard is not actually down, but got SHARD_UNAVAILABLE. This " +
                                            "is a LinkedNotebook corruption issue (DRDNOTE-25831). Consuming " +
                                            "exception. LinkedNotebook will stay in REVOKED state.",
                                    e);
                            return null;
                        }
                    } else {
                        // Errors other than a SHARD_UNAVAILABLE whose shard id appears in the note
                        // store URL propagate unchanged.
                        throw e;
                    }
                }

                SharedNotebook shareNB = nsc.getSharedNotebookByAuth(result.getAuthenticationToken());
                if (shareNB == null) {
                    LOGGER.debug("getLinkInfo()::shareNB == null");
                    return null;
                }
                nbInfo.sharedNotebook = shareNB;
                // This guid replaces the missing local one and is the guid fetched below.
                linkNotebookGuid = shareNB.getNotebookGuid();
            }
            if (getNotebook) {
                // Uses this client's own getAuthenticationToken(), unlike the shared-notebook
                // authentication above, which used the wrapped session's token.
                Notebook nb = nsc.getNotebook(getAuthenticationToken(), linkNotebookGuid);
                nbInfo.notebook = nb;
            }

            return nbInfo;

        } finally {
            if (c != null) {
                c.release();
            }
        }
    }

    @Override
    public boolean needReauthentication() {
        // The flag resets itself, so it forces re-authentication for exactly one call before
        // normal checks resume.
        if(PrefKeys.TestPrefKeys.expireBusinessAuth.getValue()) {
            PrefKeys.TestPrefKeys.expireBusinessAuth.setValue(false);
            return true;
        }

        return super.needReauthentication();
    }

    @Override
    public void refreshAuthentication() throws AccountLimitsException, UserInfo, TException, AuthInfo {
        LOGGER.debug("refreshAuthentication()::mBusinessId=" + mBusinessId);

        AuthTokenResult result = null;
        try {
            // All session fields are replaced inside one lock, so code that also synchronizes on
            // mUserStoreLock never sees a token paired with URLs from another result.
            synchronized (mUserStoreLock) {
                result = mUserStoreClient.authenticateToBusiness(mEvernoteSession.getAuthenticationToken());
                // The lifetime is the server's expiration minus its current time, so device clock
                // skew does not matter; for example, values 600000 apart pass 600000.
                setAuthExpired(result.getExpiration() - result.getCurrentTime());
                mAuthToken = result.getAuthenticationToken();
                mUser = result.getUser();
                mNoteStoreUrl = result.getNoteStoreUrl();
                mWebPrefixUrl = result.getWebApiUrlPrefix();
                mAuthToken = result.getAuthenticationToken();
                String utilityUrl = result.getUrls().getUtilityUrl();
                // When the server sends no utility URL, the web API prefix with "utility" appended
                // is used instead.
                mUtilityUrl = TextUtils.isEmpty(utilityUrl) ? mWebPrefixUrl + "utility" : utilityUrl;
            }
        } catch (AccountLimitsException e) {
            // Either branch only picks the log message; the exception is always rethrown to the
            // caller.
            if(!SyncService.isSsoRequired(getLoggedInAccount(), e)) {
                LOGGER.error("getBusinessSession", e);
            } else {
                LOGGER.error("BusinessSession::refreshAuthentication() failed, no SSO");
            }
            throw e;
        }

    }

    /**
     * Same borrow-and-release connection pattern as the other remote calls; exceptions pass
     * straight through.
     */
    public Notebook getUserNotebook() throws TException, AccountLimitsException, UserInfo, AuthInfo {
        NoteStoreCache c = null;
        try {
            c = getSyncConnection();
            Notebook nb = ((NoteStoreClient) c.getClient()).getUserNotebook(getAuthenticationToken());
            return nb;
        } finally {
            if (c != null) {
                c.release();
            }
        }
    }

    /**
     * May return null, as the annotation allows, so callers must check the result.
     */
    @Nullable
    public Notebook getDefaultNotebook() throws TException, AccountLimitsException, UserInfo, AuthInfo {
        NoteStoreCache c = null;
        try {
            c = getSyncConnection();
            Notebook nb = ((NoteStoreClient) c.getClient()).getDefaultNotebook(getAuthenticationToken());
            return nb;
        } finally {
            if (c != null) {
                c.release();
            }
        }
    }

    @Override
    public NotebookShareInfo getLinkInfo(LinkedNotebook ln) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        return fetchLinkInfo(ln, true);
    }

    /**
     * Creates a non-default notebook in the business account, then links its first share into the
     * personal account so it shows up there.
     */
    public Notebook createNotebookInBusiness(Notebook nb) throws TException, AuthInfo, AccountLimitsException, UserInfo {
        LOGGER.debug("createNotebook()" + nb.getName());
        NoteStoreCache c = null;
        try {
            c = getSyncConnection();
            nb.setDefaultNotebook(false);
            String linkStack = nb.getStack();
            // The stack is cleared before creation and kept in linkStack, so it ends up on the
            // personal link rather than on the business notebook.
            nb.setStackIsSet(false);

            nb = createNotebook(c, nb);
            LOGGER.debug("createNotebook()::created BS NB");
            List<SharedNotebook> snbs = nb.getSharedNotebooks();
            // If the created notebook comes back with no shares, no link is made and the notebook
            // is returned unlinked.
            if (snbs != null && !snbs.isEmpty()) {
                SharedNotebook sn = snbs.get(0);
                LinkedNotebook link = new LinkedNotebook();
                link.setSharedNotebookGlobalId(sn.getGlobalId());
                link.setShareName(nb.getName());
                link.setStack(linkStack);
                // The link points at the business user's username and shard id, which is how the
                // personal account reaches the business notebook.
                User user = getUser();
                LOGGER.debug("createNotebook()::" + user.getUsername() + "::shardId =" + user.getShardId());
                link.setUsername(user.getUsername());
                link.setShardId(user.getShardId());
                mEvernoteSession.linkSharedNotebook(link);
            }
        } finally {
            if (c != null) {
                c.release();
            }
        }
        return nb;
    }

    /**
     * Returns 0 when there is no logged-in account or the personal-side unlink is skipped;
     * otherwise returns whatever mEvernoteSession.unlinkLinkedNotebook returns.
     */
    public int unlinkLinkedNotebook(LinkedNotebook nb) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        LOGGER.debug("Business: unlinkLinkedNotebook()::" + nb.getShareName());

        boolean setRecipient = false;

        Account2 account = getLoggedInAccount();
        if(account == null) {
            LOGGER.warn("null account info");
            return 0;
        }

        // try to unsync on the business side if necessary
        try {
            String notebookGuid = account.getNotebookProvider().getLinkedNotebookGuid(nb.getGuid());
            // The business-side step runs only when a local notebook guid is known; it takes the
            // notebook out of the user's list by setting inMyList to false.
            if (!TextUtils.isEmpty(notebookGuid)) {
                NoteStoreCache c = null;
                try {
                    c = getSyncConnection();
                    RecipientSettings rs = new RecipientSettings();
                    rs.setInMyList(false);
                    ((NoteStoreClient) c.getClient()).setNotebookRecipientSettings(mEvernoteSession.getAuthenticationToken
                            (), notebookGuid, rs);
                } finally {
                    if (c != null) {
                        c.release();
                    }
                }
            }
            setRecipient = true;
        } catch (UserInfo | AccountLimitsException | AuthInfo e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
            setRecipient = true;
        } catch (Exception e) {
            // Any other failure, such as a transport TException, skips the personal-side unlink,
            // so the method returns 0.
            LOGGER.error("unlinkLinkedNotebook()error", e);
        }

        // delete on the personal side
        int ret = 0;
        if (setRecipient) {
            ret = mEvernoteSession.unlinkLinkedNotebook(nb.getGuid());
        }
        return ret;
    }

    /**
     * Sends the note by email through the business note store, using this client's token and the
     * borrowed connection.
     */
    @Override
    public void emailNote(String guid, List<String> toAddresses,
                          List<String> ccAddresses, String subject, String message) throws AccountLimitsException,
            UserInfo, AuthInfo, TException {

        NoteEmailParameters parms = new NoteEmailParameters();
        parms.setGuid(guid);
        parms.setToAddresses(toAddresses);
        parms.setCcAddresses(ccAddresses);
        parms.setSubject(subject);
        parms.setMessage(message);

        NoteStoreCache c = null;
        try {
            c = getSyncConnection();
            ((NoteStoreClient) c.getClient()).emailNote(getAuthenticationToken(), parms);
        } finally {
            if (c != null) {
                c.release();
            }
        }
    }

    public int getBusinessId() {
        return mBusinessId;
    }
}

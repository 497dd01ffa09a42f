/*
 * Renames a message thread on the server from a background thread. doInBackground checks, in
 * order, sync readiness, network, thread id, and whether a name is present; it then trims and
 * validates the name and replaces some characters with underscores. It then calls
 * renameMessageThread through a client holder that is released in finally. The resulting enum,
 * together with any caught exception, is passed to the callback on the main thread.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.ThriftClientHolder;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.AppHelper;

import logging2.TagLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import msg.rpc.RenameThreadClient;
import result.AccountLimitsException;
import result.ErrorCode;

public class RenameThreadAsyncTask extends AsyncTask<Void, Void, RenameThreadAsyncTask.RenameResult> {
    protected static final TagLogger log = TagLogger.forClass(RenameThreadAsyncTask.class);

    Account2 account;
    private long threadId;
    private String threadName;
	private Context context;
	private TaskCallback<RenameResult> callback;
	private Exception error;

    public enum RenameResult {
        SUCCESS,
        REPLACED_INVALID_CHARS,
        ERROR_NOT_LOGGED_IN,
        ERROR_INVALID_NAME,
        ERROR_NO_NETWORK,
        ERROR_INVALID_THREAD,
        ERROR_UNKNOWN,
        ERROR_NO_NAME
    }

	// A name must not start or end with a control character or separator,
	// and must not contain control characters or line/paragraph separators
	private static final Pattern validNamePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,62}[^\\p{Cc}\\p{Z}])?$");
	// Characters that get replaced with '_' before renaming
	private static final Pattern invalidCharPattern = Pattern.compile("[\\['\"\\\\\\<\\>\\]]");


	public RenameThreadAsyncTask(Account2 account, long threadId, String threadName, TaskCallback<RenameResult>callback) {
		this.threadId = threadId;
		this.threadName = threadName;
		this.context = Evernote.getAppContext();
		this.callback = callback;
        this.account = account;
	}

    /**
     * Checks the length in code points and the pattern. The pattern by itself allows 1 to 64 code
     * points: one edge character, up to 62 middle ones, and an optional last edge. For example,
     * "my thread" passes, while "a\nb" fails because a newline is a control character.
     */
    private boolean isValid(String name) {
		if (name == null) {
			return false;
		}
		// Counts a surrogate pair as one, so a name of 64 emoji passes even though length()
		// returns 128.
		final int len = name.codePointCount(0, name.length());
		if (len < 1 || len > 64 || !validNamePattern.matcher(name).matches()) {
			return false;
		}
		return true;
    }

	@Override
	protected RenameResult doInBackground(Void[] params) {
        RenameResult result = RenameResult.SUCCESS;

        if (!account.isSyncReady()) {
            return RenameResult.ERROR_NOT_LOGGED_IN;
        }

        if (AppHelper.isNetworkUnreachable(context)) {
            return RenameResult.ERROR_NO_NETWORK;
        }

        if (threadId < 0) {
            return RenameResult.ERROR_INVALID_THREAD;
        }

		if (threadName == null) {
			return RenameResult.ERROR_NO_NAME;
		}

		// The trimmed value replaces the field, so the name sent to the server is the trimmed one.
		// trim removes only characters up to U+0020, so a trailing no-break space stays and then
		// fails validation.
		threadName = threadName.trim();
		if (threadName.isEmpty()) {
			return RenameResult.ERROR_NO_NAME;
		}

		if (!isValid(threadName)) {
			return RenameResult.ERROR_INVALID_NAME;
		}

		// Replacement happens after validation, so a name like a<b> is accepted and sent as a_b_.
		// On success the result is REPLACED_INVALID_CHARS instead of SUCCESS.
		Matcher m = invalidCharPattern.matcher(threadName);
		if (m.find()) {
			threadName = m.replaceAll("_");
			result = RenameResult.REPLACED_INVALID_CHARS;
		}

		ThriftClientHolder<RenameThreadClient> threadClientHolder = null;
		try {
			threadClientHolder = EvernoteService.getSessionForAccount(account).getMessageStoreSyncConnection();
            threadClientHolder.getClient().renameMessageThread(account.getAccountInfo().getAuthToken(), threadId, threadName);
		} catch (Exception e) {
			log.error("Failed to rename thread", e);
			error = e;
			// The server rejected the name format for the threadName parameter, which is reported
			// the same way as a local validation failure.
			if (e instanceof AccountLimitsException && ((AccountLimitsException) e).getErrorCode() == ErrorCode.BAD_DATA_FORMAT &&
					"threadName".equals(((AccountLimitsException) e).getParameter())) {
				return RenameResult.ERROR_INVALID_NAME;
			} else if (e instanceof TException && AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
				return RenameResult.ERROR_NO_NETWORK;
            } else {
                return RenameResult.ERROR_UNKNOWN;
            }
        } finally {
			// The holder is still null if getting the session or connection threw, so it is
			// released only when it was obtained.
			if (threadClientHolder != null) {
				threadClientHolder.release();
			}
        }

        return result;
    }

	@Override
	protected void onPostExecute(RenameResult result) {
		// With no callback, the result and any error are dropped.
		if (callback == null) {
			return;
		}
		callback.complete(error, result);
	}

}

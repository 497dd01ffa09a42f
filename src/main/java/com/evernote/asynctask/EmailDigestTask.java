/*
 * Saves the user's choice about daily reminder emails to the server on a background thread.
 * doInBackground reads one Boolean, opens a session for the account, updates the time zone, and
 * writes the RECEIVE_REMINDER_EMAIL user setting through the sync connection's note store client.
 * It then zeroes the last user-object sync time and rewrites local preferences from the user. It
 * returns true once the server write succeeds, and false when no parameter is given or an earlier
 * step throws; the connection is released in every case where it was obtained.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.client.ThriftClientHolder;
import com.evernote.util.ReminderUtil;

import app.notestore.NoteStoreClient;
import app.notestore.UserSettingKey;

import account3.ReminderEmailConfig;

import logging2.TagLogger;

public class EmailDigestTask extends AsyncTask<Boolean, Void, Boolean> {

    protected static final TagLogger LOG = TagLogger.forClass(EmailDigestTask.class);

    private Context appContext;

    private AppAccountInfo user;

    protected boolean sendDailyEmail;

    public EmailDigestTask(Context appContext, AppAccountInfo user) {
        // Keeps the application context rather than the one passed in, so the task does not hold
        // on to a shorter-lived context such as an activity.
        this.appContext = appContext.getApplicationContext();
        this.user = user;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // With no value there is nothing to write, so the server is never contacted and the result
        // is false.
        if (params == null || params.length == 0) {
            return false;
        }

        sendDailyEmail = params[0];

        ThriftClientHolder holder = null;
        try {
            LOG.debug("writing: " + sendDailyEmail + " to server");

            EvernoteSession session = EvernoteService.getSession2(appContext, user);
            ReminderUtil.updateTimeZone(user.getAccount(), session);
            holder = session.getSyncConnection();

            NoteStoreClient noteStoreClient = (NoteStoreClient) holder.getClient();
            noteStoreClient.updateUserSetting(
                    session.getAuthenticationToken(),
                    UserSettingKey.RECEIVE_REMINDER_EMAIL,
                    sendDailyEmail ? ReminderEmailConfig.SEND_DAILY_EMAIL.toString() : ReminderEmailConfig.DO_NOT_SEND.toString());

            // A failure while refreshing local preferences is only logged; the result stays true
            // because the server already holds the new setting.
            try {
                user.setLastUserObjectSyncTime(0L);
                SyncService.writePreferencesFromUser(EvernoteService.getSession2(appContext, user));
            } catch (Exception e) {
                LOG.error("failed to write preferences from user: ", e);
            }

            LOG.debug("writing done");
            return true;
        } catch (Exception t) {
            LOG.error("unable to save preference...", t);
        } finally {
            // The holder is still null when getting the session or updating the time zone threw,
            // so there is nothing to release then.
            if (holder != null) {
                holder.release();
            }
        }
        return false;
    }
}

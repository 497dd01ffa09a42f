/*
 * Removes this device's push registration for one account on the server, then clears the account's
 * stored registration id, time and user. The shared instance comes from the application component
 * rather than from a constructor call. The local fields are cleared only after the server call
 * returns normally; any exception is logged and leaves them unchanged.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.common.util.AppInstaller;
import app.component.ComponentFinder;
import logging2.TagLogger;

public class GcmUnregistrar
{
    protected final static TagLogger logger = TagLogger.forTag(GcmUnregistrar.class.getSimpleName());

    public static synchronized GcmUnregistrar getInstance()
    {
        return ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), EvernoteComponent.class).getMessageManager();
    }

    /**
     * Unregisters the GCM registration id from the Evernote server
     * @param account account to unregister
     */
    public void unregisterGcm(final Account2 account)
    {
        Context context = Evernote.getAppContext();
        // Read before the try so the version can be stored with the cleared registration and
        // logged on both the success and failure paths.
        int versionCode = AppInstaller.getInstalledVersionCode(context, AppInstaller.App.EVERNOTE);

        //unregister this RegId in Evernote Server
        try
        {
            EvernoteSession session = EvernoteService.getSession2(context, account.getAccountInfo());
            session.getUserStoreClient().unregisterForSyncPushNotifications(session.getAuthenticationToken());
            // Runs only if the server call above did not throw, so local state is never cleared
            // while the server still holds the registration.
            account.getAccountInfo().setGcmRegistration(null, versionCode);
            account.getAccountInfo().setGcmRegistrationTime(null);
            account.getAccountInfo().setGcmRegisteredUser(null);
            logger.info("Successfully cleared GCM registration from Evernote from server");
        }
        catch (Exception e)
        {
            logger.error("Failed to unregister GCM with Evernote Server", e);
        }
        logger.info("clearing regId on app version " + versionCode);
    }
}

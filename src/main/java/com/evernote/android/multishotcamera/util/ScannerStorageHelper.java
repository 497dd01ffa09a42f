/*
 * Reacts to account changes for the scanner's stored data. On login with a positive user id it
 * reassigns the documents and converts that the DAOs return for 0 to that user, on an io-scheduler
 * thread. It then posts a login event on RxBus and starts cloud sync. Logout only reads the
 * account now active and logs it. One shared instance is created lazily.
 */
package com.evernote.android.multishotcamera.util;

import com.evernote.android.multishotcamera.database.Convert;
import com.evernote.android.multishotcamera.database.Document;
import com.evernote.android.multishotcamera.http.MagicDatabase;
import com.evernote.util.ServiceLocator;
import com.obnevio.scannable.sync.CloudSyncService;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

import io.reactivex.functions.Consumer;

import com.obnevio.rxbus.RxBus;

import logging2.TagLogger;
import io.reactivex.schedulers.Schedulers;

public class ScannerStorageHelper {
    protected static final TagLogger LOGGER = TagLogger.forTag(ScannerStorageHelper.class.getSimpleName());
    public static String RXBUS_SCANNER_USER_LOGIN_SUCCESS = "rxbus_scanner_user_login_success";

    private static ScannerStorageHelper sInstance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ScannerStorageHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ScannerStorageHelper();
        }
        return sInstance;
    }

    /**
     * Returns immediately; the work runs on Schedulers.io().
     */
    public void migrateToUserDataPath(final int userid) {
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Documents are updated before converts. An exception in any step is only logged,
                // and a failure partway leaves the earlier updates in place and skips the RxBus
                // post.
                try {
                    List<Document> list = MagicDatabase.Companion.instance().documentDao().loadAllDocumentsSync(0);
                    for (Document doc : list) {
                        doc.setUserId(userid);
                    }
                    MagicDatabase.Companion.instance().documentDao().update(list);
                    List<Convert> convertList = MagicDatabase.Companion.instance().convertDao().loadAllConverts(0);
                    for (Convert convert : convertList) {
                        convert.setUserId(userid);
                    }
                    MagicDatabase.Companion.instance().convertDao().update(convertList);
                    RxBus.getInstance().post(RXBUS_SCANNER_USER_LOGIN_SUCCESS);
                } catch (Exception e) {
                    LOGGER.error("migrateUserData", e);
                }
                // Always true, even after an exception, so the success consumer below runs and
                // sync starts whatever happened to the migration.
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                LOGGER.info("cloudSync startSync: onUserLogin userid = " + userid + ", time = " + System.currentTimeMillis());
                CloudSyncService.Companion.startSync();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reached only for errors outside the try block, since the callable catches its
                // own exceptions.
                LOGGER.error("migrateUserData error", throwable);
            }
        });
    }
    public void onUserLogin(int userid) {
        LOGGER.debug("onUserLogin: userid = " + userid);
        // Ids of 0 or below trigger no migration.
        if (userid > 0) {
            migrateToUserDataPath(userid);
        }
    }
    public void onUserLogout(int userid) {

        // Only read for the debug log; no stored data changes on logout.
        int newUserId = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserId();
        LOGGER.debug("onUserLogout: userId: " + userid + ", newUserId: " + newUserId);
    }
}

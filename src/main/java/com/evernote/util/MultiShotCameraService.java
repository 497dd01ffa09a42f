/*
 * Supplies the app's account data, preferences, smart tags, tracking and pin-lock hooks to the
 * camera service base class. The `account` field starts as the active or default account and is
 * replaced in `onBind` with the account named by the binding intent. Later calls to the limit,
 * service-level and card-scan methods read that account. Tracking calls and lookups that might
 * fail are wrapped so errors are logged and reported instead of reaching the base class.
 */
package com.evernote.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;

import account2.ServiceLevel;
import app.diagnostics2.DebugTrace;
import logging2.TagLogger;

public class MultiShotCameraService extends MagicCameraAppService {

    protected static final TagLogger logger = TagLogger.forTag(MultiShotCameraService.class.getSimpleName());
    /**
     * This is only the initial value; `onBind` replaces it.
     */
    private Account2 account = ServiceLocator.accountManager().getActiveOrDefault();

    // One handler for all pin lock start/stop calls of this service
    private PinLockHandler pinLockHandler = new PinLockHandler();

    @Override
    protected long getMaxNoteSize() {
        long maxSize = this.account.getAccountInfo().getMaxNoteSize();
        // A size of zero is treated as unset and replaced with a fixed default.
        return maxSize == 0 ? 26214400L : maxSize;
    }

    @Override
    protected boolean hideLinkedIn() {
        return true;
    }

    @Override
    @NonNull
    protected ResultType getPreferredResultType() {
        // `setPreferredResultType` stores `ordinal()`, and that is the value handed to `fromId`
        // here.
        return ResultType.fromId(PrefKeys.cameraResultType.getValue());
    }

    @Override
    protected ServiceLevel getServiceLevel() {
        return this.account.getAccountInfo().getServiceLevel();
    }

    @Override
    protected Bundle getSmartTagNames() {
        Bundle bundle;
        // A null list or any throwable gives an empty Bundle, so the camera gets no smart tags
        // instead of an error.
        try {
            SmartNotebookSettingsActivity.SmartTagList list = SmartNotebookSettingsActivity.SmartTagList.get(this.account);
            if (list != null) {
                bundle = list.toBundle();
            } else {
                bundle = new Bundle();
            }
        } catch (Throwable t) {
            SystemUtils.reportException(t);
            logger.error("Couldn't load smart tag names", t);
            bundle = new Bundle();
        }
        return bundle;
    }

    @Override
    protected boolean isLinkedInSignedIn() {
        // A card-scan manager is created on each call, and any failure counts as false.
        try {
            return CardscanManagerHelper.createCardscanManager(this, this.account).isSocialSearchEnabled();
        } catch (Throwable t) {
            SystemUtils.reportException(t);
            logger.error("Couldn't check if user was signed in to LinkedIn", t);
            return false;
        }
    }

    @Override
    protected boolean isLinkedInTrialActive() {
        try {
            return CardscanManagerHelper.createCardscanManager(this, this.account).isUnlimitedCardScan();
        } catch (Throwable t) {
            SystemUtils.reportException(t);
            logger.error("Couldn't check if user isLinkedInTrialActive", t);
            return false;
        }
    }

    @Override
    protected boolean isPdfCreationAllowed() {
        return ServiceLocator.features().isFeatureAvailable(PremiumFeatureGate.PremiumFeature.CAMERA_PDF_CREATION);
    }

    @Override
    protected boolean isSaveToGalleryEnabled() {
        // False when the preference has never been set.
        return PreferenceStore.getPreferences(Evernote.getAppContext()).getBoolean("SAVE_TO_PHOTO_GALLERY", false);
    }

    @Override
    protected boolean showIncentive() {
        return false;
    }

    @Override
    protected void trackDataWarehouseEvent(String category, String action, String label) {
        try {
            // Tracker failures are logged and not rethrown.
            Tracker.recordDataWarehouse(category, action, label);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected void trackEvent(String category, String action, String label, long value) {
        try {
            Tracker.trackEvent(category, action, label, value);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected void trackPageView(String page) {
        try {
            Tracker.trackPageView(page);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The account is switched before `super.onBind`, so anything the base class calls during
        // binding sees the bound account.
        this.account = ServiceLocator.accountManager().getAccountOrActive(intent);

        DebugTrace.logCameraBind();

        IBinder own = super.onBind(intent);
        // The subscription starts loading the smart tag list for the bound account, and its result
        // is not kept here.
        SmartNotebookSettingsActivity.SmartTagList.load(this.account).subscribe();
        return own;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugTrace.logCameraUnbind();
        return super.onUnbind(intent);
    }

    @Override
    protected void pinLockOnStart(String name) {
        // Start and stop go through the same handler instance under the same name.
        pinLockHandler.onStart(this, name, true);
    }

    @Override
    protected void pinLockOnStop(String name) {
        // The grace period is added after the stop is recorded.
        pinLockHandler.onStop(name, true);

        // add a bonus grace period
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }

    @Override
    protected void setPreferredResultType(@NonNull ResultType preferredResultType) {
        PrefKeys.cameraResultType.setValue(preferredResultType.ordinal());
    }

    @Override
    protected boolean isAutoCaptureEnabled() {
        return true;
    }

}

package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import account2.ServiceLevel;

/**
 * The service the host app runs for the camera (bound by EvernoteAppHelper with this class's name
 * as the action). The host implements the values and actions; this class hands them out through
 * {@link IMagicCameraAppService}.
 */
public abstract class MagicCameraAppService extends Service {

    private final IMagicCameraAppService.Stub mBinder = new IMagicCameraAppService.Stub() {
        @Override
        public int getServiceLevelValue() {
            ServiceLevel level = getServiceLevel();
            return level == null ? ServiceLevel.BASIC.getValue() : level.getValue();
        }

        @Override
        public boolean isLinkedInTrialActive() {
            return MagicCameraAppService.this.isLinkedInTrialActive();
        }

        @Override
        public boolean isLinkedInSignedIn() {
            return MagicCameraAppService.this.isLinkedInSignedIn();
        }

        @Override
        public Bundle getSmartTagNames() {
            return MagicCameraAppService.this.getSmartTagNames();
        }

        @Override
        public boolean isSaveToGalleryEnabled() {
            return MagicCameraAppService.this.isSaveToGalleryEnabled();
        }

        @Override
        public long getMaxNoteSize() {
            return MagicCameraAppService.this.getMaxNoteSize();
        }

        @Override
        public boolean isAutoCaptureEnabled() {
            return MagicCameraAppService.this.isAutoCaptureEnabled();
        }

        @Override
        public int getPreferredResultTypeValue() {
            // Ordinal, as ResultType.fromId reads it back.
            return getPreferredResultType().ordinal();
        }

        @Override
        public void setPreferredResultType(int resultType) {
            MagicCameraAppService.this.setPreferredResultType(ResultType.fromId(resultType));
        }

        @Override
        public boolean isPdfCreationAllowed() {
            return MagicCameraAppService.this.isPdfCreationAllowed();
        }

        @Override
        public boolean hideLinkedIn() {
            return MagicCameraAppService.this.hideLinkedIn();
        }

        @Override
        public boolean showIncentive() {
            return MagicCameraAppService.this.showIncentive();
        }

        @Override
        public void pinLockOnStart(String name) {
            MagicCameraAppService.this.pinLockOnStart(name);
        }

        @Override
        public void pinLockOnStop(String name) {
            MagicCameraAppService.this.pinLockOnStop(name);
        }

        @Override
        public void trackEvent(String category, String action, String label, long value) {
            MagicCameraAppService.this.trackEvent(category, action, label, value);
        }

        @Override
        public void trackDataWarehouseEvent(String category, String action, String label) {
            MagicCameraAppService.this.trackDataWarehouseEvent(category, action, label);
        }

        @Override
        public void trackPageView(String page) {
            MagicCameraAppService.this.trackPageView(page);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    protected abstract ServiceLevel getServiceLevel();

    protected abstract boolean isLinkedInTrialActive();

    protected abstract boolean isLinkedInSignedIn();

    protected abstract Bundle getSmartTagNames();

    protected abstract boolean isSaveToGalleryEnabled();

    protected abstract long getMaxNoteSize();

    protected abstract boolean isAutoCaptureEnabled();

    @NonNull
    protected abstract ResultType getPreferredResultType();

    protected abstract void setPreferredResultType(@NonNull ResultType preferredResultType);

    protected abstract boolean isPdfCreationAllowed();

    protected abstract boolean hideLinkedIn();

    protected abstract boolean showIncentive();

    protected abstract void pinLockOnStart(String name);

    protected abstract void pinLockOnStop(String name);

    protected abstract void trackEvent(String category, String action, String label, long value);

    protected abstract void trackDataWarehouseEvent(String category, String action, String label);

    protected abstract void trackPageView(String page);
}

/*
 * Connects an activity to the app's camera service and answers account and feature questions
 * (service level, note size limit, LinkedIn state, PDF, gallery and auto-capture settings) from
 * the live binder when it is bound, or else from a cached snapshot. The constructor restores
 * state, registers for activity lifecycle events, registers a service-level broadcast receiver and
 * starts binding. Lifecycle callbacks then bind on each start of that activity, unbind on each
 * stop, and unregister on destroy. On each connection a PrefetchedCache snapshot is filled from
 * the binder, stored both per instance and in a static field, and saved into the instance state so
 * answers survive process restarts and stopped periods. Connecting and disconnecting flags let an
 * unbind requested while a bind is still pending be deferred until the connection arrives.
 */
package com.evernote.android.multishotcamera.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.IMagicCameraAppService;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.ServiceLevelReceiver;
import com.evernote.android.permission.PermissionManager;

import account2.ServiceLevel;

import intents.extras.IntentExtrasCopier;

import logging2.TagLogger;

public class EvernoteAppHelper {

    /**
     * Bundle key for the service level; onSaveInstanceState writes it and the constructor reads it
     * back, so both sides must use this same constant.
     */
    private static final String KEY_SERVICE_LEVEL = "KEY_SERVICE_LEVEL";

    /**
     * Bundle key for the locally set LinkedIn trial flag, saved and restored the same way as the
     * service level.
     */
    private static final String KEY_LINKED_IN_TRIAL_ACTIVE = "KEY_LINKED_IN_TRIAL_ACTIVE";

    /**
     * Bundle key for the parcelled PrefetchedCache snapshot.
     */
    private static final String KEY_CACHE = "KEY_CACHE";

    /**
     * Snapshot of the values read from the service, parcelable so it can be kept in the instance state.
     */
    private static class PrefetchedCache implements Parcelable {

        /**
         * Used when the binder reports a level value that ServiceLevel.findByValue does not
         * recognise, or when the parcel carried no level.
         */
        private static final ServiceLevel DEFAULT_SERVICE_LEVEL = ServiceLevel.BASIC;

        private final ServiceLevel mServiceLevel;
        private final boolean mLinkedInTrialActive;
        private final boolean mLinkedInSignedIn;
        /**
         * Never null after either constructor runs: a null bundle from the binder or a missing one
         * in the parcel becomes an empty Bundle.
         */
        private final Bundle mSmartTagNames;
        private final boolean mSaveToGalleryEnabled;
        private final long mMaxNoteSize;
        private final boolean mAutoCaptureEnabled;
        private final ResultType mResultType;
        private final boolean mPdfCreationAllowed;
        private final boolean mHideLinkedIn;
        private final boolean mShowIncentive;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order and encodings here must match the Parcel constructor exactly, since parcels
         * carry no field names. The service level and smart tag bundle are each preceded by a
         * presence byte (1 or 0), PDF permission is written as a byte, and the other booleans as
         * ints.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (mServiceLevel != null) {
                dest.writeByte((byte) (1));
                dest.writeInt(mServiceLevel.getValue());
            } else {
                dest.writeByte((byte) (0));
            }
            dest.writeInt(mLinkedInTrialActive ? 1 : 0);
            dest.writeInt(mLinkedInSignedIn ? 1 : 0);
            if (mSmartTagNames != null) {
                dest.writeByte((byte) (1));
                dest.writeBundle(mSmartTagNames);
            } else {
                dest.writeByte((byte) (0));
            }
            dest.writeInt(mSaveToGalleryEnabled ? 1 : 0);
            dest.writeLong(mMaxNoteSize);
            dest.writeInt(mAutoCaptureEnabled ? 1 : 0);
            dest.writeInt(mResultType.ordinal());
            dest.writeByte((byte) (mPdfCreationAllowed ? 1 : 0));
            dest.writeInt(mHideLinkedIn ? 1 : 0);
            dest.writeInt(mShowIncentive ? 1 : 0);
        }

        /**
         * Makes one remote call per field; any RemoteException aborts construction, so the caller
         * keeps whatever cache it already had.
         */
        public PrefetchedCache(IMagicCameraAppService binder) throws RemoteException {
            ServiceLevel level = ServiceLevel.findByValue(binder.getServiceLevelValue());
            mServiceLevel = (level == null ? DEFAULT_SERVICE_LEVEL : level);
            mLinkedInTrialActive = binder.isLinkedInTrialActive();
            mLinkedInSignedIn = binder.isLinkedInSignedIn();
            Bundle smartTagNames = binder.getSmartTagNames();
            mSmartTagNames = (smartTagNames == null ? new Bundle() : smartTagNames);
            mSaveToGalleryEnabled = binder.isSaveToGalleryEnabled();
            mMaxNoteSize = binder.getMaxNoteSize();
            mAutoCaptureEnabled = binder.isAutoCaptureEnabled();
            mResultType = ResultType.fromId(binder.getPreferredResultTypeValue());
            mPdfCreationAllowed = binder.isPdfCreationAllowed();
            mHideLinkedIn = binder.hideLinkedIn();
            mShowIncentive = binder.showIncentive();
        }

        /**
         * Reads fields in the same sequence writeToParcel wrote them; a presence byte of 0 yields
         * BASIC for the level and an empty Bundle for the smart tags.
         */
        private PrefetchedCache(Parcel in) {
            if (in.readByte() == 1) {
                mServiceLevel = ServiceLevel.findByValue(in.readInt());
            } else {
                mServiceLevel = DEFAULT_SERVICE_LEVEL;
            }
            mLinkedInTrialActive = (in.readInt() == 1);
            mLinkedInSignedIn = (in.readInt() == 1);
            if (in.readByte() == 1) {
                mSmartTagNames = in.readBundle(getClass().getClassLoader());
            } else {
                mSmartTagNames = new Bundle();
            }
            mSaveToGalleryEnabled = (in.readInt() == 1);
            mMaxNoteSize = in.readLong();
            mAutoCaptureEnabled = (in.readInt() == 1);
            mResultType = ResultType.fromId(in.readInt());
            mPdfCreationAllowed = (in.readByte() == 1);
            mHideLinkedIn = (in.readInt() == 1);
            mShowIncentive = (in.readInt() == 1);
        }

        /**
         * Required by the Parcelable contract so Bundle.getParcelable in the helper's constructor
         * can rebuild the snapshot.
         */
        public static final Parcelable.Creator<PrefetchedCache> CREATOR
                = new Parcelable.Creator<PrefetchedCache>() {
            @Override
            public PrefetchedCache createFromParcel(Parcel in) {
                return new PrefetchedCache(in);
            }

            @Override
            public PrefetchedCache[] newArray(int size) {
                return new PrefetchedCache[size];
            }
        };
    }

    /**
     * Receives service-level changes and binder connection changes; the helper's own receiver also
     * uses this interface internally, ignoring connection events.
     */
    public interface Callback {
        void onServiceLevelChanged(@NonNull ServiceLevel newLevel, @Nullable ServiceLevel oldLevel);
        void onServiceConnectionChanged(boolean connected);
    }

    protected final Activity mActivity;
    protected final Callback mCallback;

    /**
     * Current service level; starts from saved state or the constructor argument and is replaced
     * by each broadcast or each new connection.
     */
    protected ServiceLevel mServiceLevel;
    protected ServiceLevelReceiver mServiceLevelReceiver;

    /**
     * True from the bindService call until onServiceConnected runs; blocks a second bind and makes
     * unbindService defer instead of unbinding.
     */
    private boolean mEvernoteAppServiceConnecting;
    /**
     * Set when unbindService is called during a pending bind; onServiceConnected checks it and
     * unbinds right away instead of prefetching.
     */
    private boolean mEvernoteAppServiceDisconnecting;
    /**
     * Live binder, non-null only while bound; every getter checks it before falling back to
     * mCache.
     */
    private IMagicCameraAppService mEvernoteAppService;
    private PrefetchedCache mCache;
    /**
     * Local override set by setLinkedInTrialActive; when true it makes both LinkedIn checks return
     * true without asking the service.
     */
    private boolean mLinkedInTrialActive;

    // Last prefetched values, shared across instances as a fallback
    private static PrefetchedCache prefetchedCache;

    public EvernoteAppHelper(@NonNull Activity activity, Bundle savedInstanceState) {
        this(activity, null, ServiceLevel.BASIC, savedInstanceState);
    }

    public EvernoteAppHelper(@NonNull Activity activity, @Nullable Callback callback,
                             @NonNull ServiceLevel serviceLevel, @Nullable Bundle savedInstanceState) {
        mActivity = activity;
        mCallback = callback;

        // Restored values take priority; the serviceLevel argument is used only when the bundle is
        // absent or has no level.
        if (savedInstanceState != null) {
            mCache = savedInstanceState.getParcelable(KEY_CACHE);
            mServiceLevel = (ServiceLevel) savedInstanceState.getSerializable(KEY_SERVICE_LEVEL);
            mLinkedInTrialActive = savedInstanceState.getBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, false);
        }

        if (mServiceLevel == null) {
            mServiceLevel = serviceLevel;
        }

        // With no snapshot in the bundle, the last snapshot taken by any instance is used, so
        // isInitialized can be true before this instance connects.
        if (mCache == null) {
            // Use static fallback value in case there is a restore without onSaveInstanceState.
            mCache = prefetchedCache;
        }

        TagLogger.debug("Created with serviceLevel %s", mServiceLevel);

        // Registered on the whole application, so the callbacks filter by mActivity;
        // onActivityDestroyed removes them again.
        mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        registerReceiver(mServiceLevel);

        // The later onActivityStarted call also calls bindService, but the connecting flag or an
        // already bound service stops a second bind.
        bindService("init");
    }

    /**
     * Get the maximum note size.
     */
    public long getMaxNoteSize() {
        // Same pattern as the other getters: ask the bound service, log a RemoteException and fall
        // through to the cached snapshot, then to a fixed default.
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.getMaxNoteSize();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        // With neither service nor cache the limit is Long.MAX_VALUE / 2 (4611686018427387903),
        // effectively unlimited yet leaving room to add another value of that size without
        // exceeding Long.MAX_VALUE.
        return mCache != null ? mCache.mMaxNoteSize : Long.MAX_VALUE / 2;
    }

    public ResultType getPreferredResultType() {
        if (mEvernoteAppService != null) {
            try {
                return ResultType.fromId(mEvernoteAppService.getPreferredResultTypeValue());
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        // ResultType.DEFAULT is the fallback when nothing has been prefetched or restored.
        return mCache != null ? mCache.mResultType : ResultType.DEFAULT;
    }

    /**
     * Returns the stored level only; unlike the other getters it never calls the service, and is
     * kept current by broadcasts and by each connection.
     */
    public ServiceLevel getServiceLevel() {
        return mServiceLevel;
    }

    /**
     * Get a bundle with the smart tag names.
     */
    public Bundle getSmartTagNames() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.getSmartTagNames();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        // Returns null only when there is no cache; a cache always holds a non-null, possibly
        // empty, bundle.
        return mCache != null ? mCache.mSmartTagNames : null;
    }

    public TrackingHelper getTrackingHelper() {
        // Passes the current binder, which is null while unbound.
        return TrackingHelper.instance(this, mEvernoteAppService);
    }

    /**
     * Check if LinkedIn should be hidden.
     */
    public boolean hideLinkedIn() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.hideLinkedIn();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        return mCache != null && mCache.mHideLinkedIn;
    }

    /**
     * Check if auto capture is enabled.
     */
    public boolean isAutoCaptureEnabled() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isAutoCaptureEnabled();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        // Unlike the other boolean fallbacks, this defaults to true when no snapshot exists.
        return mCache == null || mCache.mAutoCaptureEnabled;
    }

    /**
     * Check if business card creation is allowed to the current user.
     */
    public boolean isBusinessCardAllowed() {
        // Either a paid level or the LinkedIn trial (live, cached, or set locally) unlocks
        // business cards.
        return isPremium() || isLinkedInTrialActive();
    }

    /**
     * Check if values from the service were prefetched or restored.
     */
    public boolean isInitialized() {
        return mCache != null;
    }

    /**
     * Check if the current user is signed in to LinkedIn.
     */
    public boolean isLinkedInSignedIn() {
        // The local trial override counts as signed in, so the service is not asked in that case.
        if (mLinkedInTrialActive) {
            return true;
        }
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isLinkedInSignedIn();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        return mCache != null && mCache.mLinkedInSignedIn;
    }

    /**
     * Check if LinkedIn trial is active in the {@code EvernoteAppService} or if it was activated locally overwritten
     * by {@code setLinkedInTrialActive(true)}.
     *
     * @return {@code true} If we're currently using the trial.
     * @see {@code setLinkedInTrialActive(boolean)}.
     */
    public boolean isLinkedInTrialActive() {
        // The local flag wins; otherwise the live service, then the cache, answer. Setting the
        // flag back to false restores the service's answer.
        if (mLinkedInTrialActive) {
            return true;
        }

        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isLinkedInTrialActive();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        return mCache != null && mCache.mLinkedInTrialActive;
    }

    /**
     * Check if PDF creation is allowed to the current user.
     */
    public boolean isPdfCreationAllowed() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isPdfCreationAllowed();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        return mCache != null && mCache.mPdfCreationAllowed;
    }

    /**
     * Checks based on the current {@link ServiceLevel} of the user if they have a premium account.
     *
     * @return {@code true} If the current {@link ServiceLevel} is either {@link ServiceLevel#PREMIUM},
     * {@link ServiceLevel#BUSINESS} or {@link ServiceLevel#PRO}.
     */
    public boolean isPremium() {
        // Uses only the stored level, so after a restore without connection this reflects the
        // saved or default level.
        return ServiceLevel.PREMIUM == mServiceLevel
                || ServiceLevel.BUSINESS == mServiceLevel
                || ServiceLevel.PRO == mServiceLevel;
    }

    /**
     * Check if saving to the gallery is enabled.
     */
    public boolean isSaveToGalleryEnabled() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isSaveToGalleryEnabled();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        return mCache != null && mCache.mSaveToGalleryEnabled;
    }

    /**
     * Stores the new level on the calling thread right away, but posts the callback to the UI
     * thread since broadcasts and binder callbacks may arrive elsewhere.
     */
    protected void onNewServiceLevel(@NonNull final ServiceLevel newServiceLevel, @Nullable final ServiceLevel oldServiceLevel) {
        TagLogger.debug("onNewServiceLevel %s, old %s", newServiceLevel, oldServiceLevel);
        mServiceLevel = newServiceLevel;

        if (mCallback != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onServiceLevelChanged(newServiceLevel, oldServiceLevel);
                }
            });
        }
    }

    /**
     * Writes the snapshot, level and local trial flag under the keys the constructor reads; absent
     * cache or level are simply not written.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mCache != null) {
            outState.putParcelable(KEY_CACHE, mCache);
        }
        if (mServiceLevel != null) {
            outState.putSerializable(KEY_SERVICE_LEVEL, mServiceLevel);
        }
        outState.putBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, mLinkedInTrialActive);
    }

    /**
     * Does nothing if a receiver is already registered, so the constructor and every
     * onActivityStarted can call it repeatedly. The receiver starts from currentLevel and forwards
     * changes to onNewServiceLevel.
     */
    protected void registerReceiver(ServiceLevel currentLevel) {
        if (mServiceLevelReceiver == null) {
            mServiceLevelReceiver = new ServiceLevelReceiver(currentLevel, new Callback() {
                @Override
                public void onServiceLevelChanged(@NonNull ServiceLevel newLevel, @Nullable ServiceLevel oldLevel) {
                    onNewServiceLevel(newLevel, oldLevel);
                }

                @Override
                public void onServiceConnectionChanged(boolean connected) {

                }
            });

            IntentFilter filter = new IntentFilter(
                    "com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED");
            // From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery
            // to broadcasts from this app and the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(mServiceLevelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(mServiceLevelReceiver, filter);
            }

            TagLogger.debug("Receiver registered");
        }
    }

    /**
     * Set to {@code true} to enable LinkedIn (trial) locally.
     * <p/>
     * This won't be saved to the {@code EvernoteAppService}.
     *
     * @param enabled {@code true} if the trial is enabled
     */
    public void setLinkedInTrialActive(boolean enabled) {
        // Local only and kept through onSaveInstanceState, but never sent to the service.
        mLinkedInTrialActive = enabled;
    }

    public void setPreferredResultType(ResultType type) {
        // Silently ignored when the type is null or no service is bound; the cached snapshot is
        // not updated either.
        if (type != null && mEvernoteAppService != null) {
            try {
                mEvernoteAppService.setPreferredResultType(type.ordinal());
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
    }

    public boolean showIncentive() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.showIncentive();
            } catch (RemoteException e) {
                TagLogger.error(e);
            }
        }
        // Falls back to false when neither the service nor a snapshot is available.
        return mCache != null && mCache.mShowIncentive;
    }

    /**
     * Clearing the field lets registerReceiver register a fresh receiver on the next start.
     */
    protected void unregisterReceiver() {
        if (mServiceLevelReceiver != null) {
            mActivity.unregisterReceiver(mServiceLevelReceiver);
            mServiceLevelReceiver = null;
            TagLogger.debug("Receiver unregistered");
        }
    }

    /**
     * Binder callbacks from bindService; connection success drives the prefetch and the
     * deferred-unbind handling.
     */
    protected final ServiceConnection mEvernoteAppServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TagLogger.debug("Service connected");

            // Clearing the flag first is required: the deferred unbindService call below would
            // otherwise only set the disconnecting flag again.
            mEvernoteAppServiceConnecting = false;
            mEvernoteAppService = IMagicCameraAppService.Stub.asInterface(service);

            TrackingHelper.instance(EvernoteAppHelper.this, mEvernoteAppService);
            try {
                // pinLockOnStart and the permission listener are set up before the deferred-unbind
                // check, so both branches end balanced: the unbind path calls pinLockOnStop and
                // removes the listener.
                mEvernoteAppService.pinLockOnStart(mActivity.getLocalClassName());
            } catch (RemoteException e) {
                TagLogger.error(e);
            }

            PermissionManager.get().addListener(getTrackingHelper().mPermissionTracker);

            // An unbind was requested while binding; the flag is cleared before calling
            // unbindService because that method skips the real unbind while the flag is set.
            if (mEvernoteAppServiceDisconnecting) {
                mEvernoteAppServiceDisconnecting = false;

                unbindService();
            } else {
                try {
                    // Refreshes the snapshot and shares it through the static fallback so later
                    // instances without saved state start initialized.
                    mCache = new PrefetchedCache(mEvernoteAppService);
                    prefetchedCache = mCache;

                    // Called on every connection, even if the level did not change, so the
                    // callback always hears the service's current level.
                    onNewServiceLevel(mCache.mServiceLevel, mServiceLevel);

                    getTrackingHelper().consumeEvents(mEvernoteAppService);

                    if (mCallback != null) {
                        mCallback.onServiceConnectionChanged(true);
                    }
                } catch (RemoteException e) {
                    TagLogger.error(e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TagLogger.debug("Service disconnected");
            if (mCallback != null) {
                mCallback.onServiceConnectionChanged(false);
            }
        }
    };

    /**
     * The from argument is only used in the debug log. Binding happens only when no bind is
     * pending and no service is bound.
     */
    protected void bindService(String from) {
        TagLogger.debug("called from " + from + ": mEvernoteAppServiceConnecting = " + mEvernoteAppServiceConnecting
                + ", mEvernoteAppService = " + mEvernoteAppService);
        // A new start cancels any unbind still deferred for a pending bind.
        mEvernoteAppServiceDisconnecting = false;
        if (!mEvernoteAppServiceConnecting && mEvernoteAppService == null) {
            mEvernoteAppServiceConnecting = true;

            // The action is the service class name and setPackage limits resolution to this app,
            // making the intent explicit.
            Intent intent = new Intent(MagicCameraAppService.class.getName());
            // Explicit intent targeting this app's package
            intent.setPackage(mActivity.getPackageName());
            // Copies extras from the activity's launch intent onto the bind intent.
            IntentExtrasCopier.from(mActivity)
                .copyExtras(mActivity.getIntent(), intent);

            // BIND_AUTO_CREATE creates the service if it is not already running.
            mActivity.bindService(intent, mEvernoteAppServiceConnection, Context.BIND_AUTO_CREATE);
            TagLogger.debug("Service start connection");
        }
    }

    protected void unbindService() {
        // While a bind is pending there is no binder yet, so the unbind is recorded and carried
        // out in onServiceConnected.
        if (mEvernoteAppServiceConnecting) {
            mEvernoteAppServiceDisconnecting = true;
        } else if (!mEvernoteAppServiceDisconnecting && mEvernoteAppService != null) {
            try {
                mEvernoteAppService.pinLockOnStop(mActivity.getLocalClassName());
            } catch (RemoteException e) {
                TagLogger.error(e);
            }

            // Undoes the listener and pin lock set up in onServiceConnected before dropping the
            // binder.
            PermissionManager.get().removeListener(getTrackingHelper().mPermissionTracker);
            mActivity.unbindService(mEvernoteAppServiceConnection);
            TagLogger.debug("Service stop connection");

            // Clearing the binder sends later getter calls to the cache and lets the next
            // bindService start a new bind.
            mEvernoteAppService = null;
            TrackingHelper.instance(EvernoteAppHelper.this, null);
        }
    }

    /**
     * Ties binding to the activity's visible lifetime: bind on start, unbind on stop, tear down on
     * destroy.
     */
    protected final Application.ActivityLifecycleCallbacks mLifecycleCallbacks
            = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // no-op
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The callbacks fire for every activity in the application, so only the owning
            // activity is acted on.
            if (activity.equals(mActivity)) {
                registerReceiver(mServiceLevel);
                bindService("onActivityStarted");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // no-op
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // no-op
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only unbinds; the receiver stays registered until the activity is destroyed.
            if (activity.equals(mActivity)) {
                unbindService();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // no-op
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Unregistering the lifecycle callbacks here keeps the application from holding this
            // helper, and through it the activity, after destruction.
            if (activity.equals(mActivity)) {
                unregisterReceiver();
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };
}

/*
 * Holds, as a process-wide singleton, the last bootstrap result, which of its profiles is
 * selected, and a set of login and registration state flags that UI code reads and writes.
 * setBootstrapInfoWrapper stores a result, resets the selection to index 0 and pushes the selected
 * profile to eventRelay. getProfilesObservable exposes that relay, which replays the latest
 * profile to each new subscriber. The profile-derived queries, such as getServiceHost, isChina and
 * the login-visibility checks, all go through getSelectedProfile, which returns null whenever the
 * result, its info or its profile list is missing or empty. Most flag accessors are synchronized
 * on the instance, while the wrapper, selected index, needsSetup, showSettings and tab visibility
 * are accessed without the lock.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.util.SparseBooleanArray;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.util.LocaleUtil;

import api.auth.BootstrapInfo;
import api.auth.BootstrapProfile;
import api.auth.BootstrapSettings;

import app.scan.ScannableIntentKt;

import logging2.TagLogger;

import java.util.List;
import io.reactivex.schedulers.Schedulers;

/**
 * This is the bootstrap information manager
 * It encapsulates the logic around selecting bootstrap profiles and exposes
 * current setup to the UI components.
 */
public final class BootstrapManager {

    protected static final TagLogger LOG = TagLogger.forTag(BootstrapManager.class.getSimpleName());

    /**
     * Null until setBootstrapInfoWrapper is called; while it is null, every profile query returns
     * null or its fallback.
     */
    private BootstrapSession.BootstrapResult bootstrapWrapper;

    /**
     * Not bounds-checked when set; getSelectedProfile falls back to index 0 when it is past the
     * end of the list.
     */
    private int selectedIndex;

    private boolean initialized = false;

    private boolean readyFlag = false;
    private boolean updatingFlag = false;
    private boolean syncedFlag = false;
    private boolean refreshFlag = false;
    private boolean loggedInFlag = false;
    private boolean upgradeFlag = false;
    private boolean needsSetup = false;
    private boolean showSettings = false;
    private boolean registerInProgressFlag = false;
    private boolean registerSucceededFlag = false;
    private boolean resetPasswordInProgressFlag = false;
    private boolean resetPasswordSucceededFlag = false;

    /**
     * The user who logged in or out last, and whether the landing screen should go back to its
     * first page for them.
     */
    private int lastUserId = 0;
    /**
     * Written together with lastUserId in setLastUser, under the instance lock.
     */
    private boolean backToFirstPage = false;


    /**
     * Tabs never passed to setTabVisible read as not visible, since SparseBooleanArray.get
     * defaults to false.
     */
    private SparseBooleanArray visibleTabs = new SparseBooleanArray();

    private boolean activeFlag = false;

    /**
     * A BehaviorRelay keeps the most recent profile and hands it to each new subscriber;
     * serializing it lets accept be called from different threads.
     */
    private final com.jakewharton.rxrelay2.Relay<BootstrapProfile> eventRelay =
            com.jakewharton.rxrelay2.BehaviorRelay.<BootstrapProfile>create().toSerialized();

    private static final class SingletonHolder {
        /**
         * Created on the first call to getInstance through the holder-class idiom, without
         * explicit locking.
         */
        private static final BootstrapManager INSTANCE = new BootstrapManager();
    }

    public static BootstrapManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setBootstrapInfoWrapper(BootstrapSession.BootstrapResult wrapper) {
        LOG.debug("setLastBootstrapInfoWrapper(): " + wrapper);
        bootstrapWrapper = wrapper;
        // Every new result starts from the first profile. This may send a selection-changed
        // broadcast, and it does nothing at all while the googleLoginUnderGoint preference is set.
        selectBootstrapProfile(0);
        BootstrapProfile profile = getSelectedProfile();
        // Nothing is emitted when no profile can be selected, so subscribers keep seeing the
        // previous profile.
        if (profile != null) {
            eventRelay.accept(profile);
        }
    }

    public synchronized void setReady(boolean ready) {
        this.readyFlag = ready;
    }

    public void setNeedsSetup(boolean needsSetup) {
        this.needsSetup = needsSetup;
    }

    public synchronized void setSynced(boolean synced) {
        this.syncedFlag = synced;
    }

    public synchronized void setRefresh(boolean refreshed) {
        this.refreshFlag = refreshed;
    }

    public synchronized void setLoggedIn(boolean loggedIn) {
        this.loggedInFlag = loggedIn;
    }

    public synchronized void setUpgrade(boolean upgrade) {
        this.upgradeFlag = upgrade;
    }

    public synchronized void setRegisterInProgress(boolean inProgress) {
        this.registerInProgressFlag = inProgress;
    }

    public synchronized void setRegisterSucceeded(boolean succeeded) {
        this.registerSucceededFlag = succeeded;
    }

    public synchronized void setResetPasswordInProgress(boolean inProgress) {
        this.resetPasswordInProgressFlag = inProgress;
    }

    public synchronized void setResetPasswordSucceeded(boolean succeeded) {
        this.resetPasswordSucceededFlag = succeeded;
    }

    public synchronized void setLastUser(int userId, boolean backToFirstPage) {
        this.lastUserId = userId;
        this.backToFirstPage = backToFirstPage;
    }

    public synchronized boolean isRegisterInProgress() {
        return registerInProgressFlag;
    }

    public synchronized boolean isRegisterSucceeded() {
        return registerSucceededFlag;
    }

    public synchronized boolean isResetPasswordInProgress() {
        return resetPasswordInProgressFlag;
    }

    public synchronized boolean isResetPasswordSucceeded() {
        return resetPasswordSucceededFlag;
    }

    public synchronized int getLastUserId() {
        return lastUserId;
    }

    public synchronized boolean isBackToFirstPage() {
        return backToFirstPage;
    }

    public void setTabVisible(int tabId, boolean visible) {
        visibleTabs.put(tabId, visible);
    }

    public synchronized boolean isActive() {
        return activeFlag;
    }

    /**
     * Clears only the four sync and login flags; reset clears these and several more.
     */
    public synchronized void clearFlags() {
        syncedFlag = false;
        refreshFlag = false;
        loggedInFlag = false;
        upgradeFlag = false;
    }

    public synchronized boolean isUpgrade() {
        return upgradeFlag;
    }

    /**
     * Selects the first bootstrap profile if bootstrap profiles are known.
     *
     * @return true if we should carry on with login procedure.
     */
    public boolean ensureBootstrapProfile() {
        // While the googleLoginUnderGoint preference is set, no profile is selected and the login
        // should not carry on.
        if (PrefKeys.googleLoginUnderGoint.getValue()) {
            return false;
        }

        try {
            BootstrapSession.BootstrapResult wrapper = getInstance().getBootstrapInfoWrapper();
            if (wrapper != null
                    && wrapper.getBootstrapInfo() != null
                    && wrapper.getBootstrapInfo().getProfiles() != null) {
                // Goes through the singleton, which is this same instance because the constructor
                // is private.
                getInstance().selectBootstrapProfile(0);
            }
            // Returns true even when no profiles are known yet; only an exception stops the login.
            return true;
        } catch (Exception ex) {
            LOG.error("Error setting bootstrap profile", ex);
            return false;
        }
    }

    public BootstrapSession.BootstrapResult getBootstrapInfoWrapper() {
        return bootstrapWrapper;
    }

    public synchronized boolean isRefresh() {
        return refreshFlag;
    }

    /**
     * Each link in the chain from result to info to profile list is checked for null and logged,
     * so callers get null rather than an exception.
     */
    public BootstrapProfile getSelectedProfile() {
        BootstrapSession.BootstrapResult wrapper = getBootstrapInfoWrapper();
        if (wrapper == null) {
            LOG.debug("getSelectedBootstrapProfile :: wrapper is null");
            return null;
        }

        BootstrapInfo info = wrapper.getBootstrapInfo();
        if (info == null) {
            LOG.debug("getSelectedBootstrapProfile :: wrapper.getBootstrapInfo() is null");
            return null;
        }

        List<BootstrapProfile> profiles = info.getProfiles();
        if (profiles == null) {
            LOG.debug("getSelectedBootstrapProfile :: info.getProfiles() is null");
            return null;
        }

        int targetIndex;
        BootstrapProfile selectedBootstrapProfile;
        // With several profiles the stored index is used; for example, index 5 with 3 profiles
        // falls back to profile 0. With exactly one profile the stored index is ignored.
        if (profiles.size() > 1) {
            targetIndex = getSelectedIndex();
            if (targetIndex >= profiles.size()) {
                targetIndex = 0;
            }
            selectedBootstrapProfile = info.getProfiles().get(targetIndex);

        } else {
            if (profiles.isEmpty()) {
                LOG.debug("getSelectedBootstrapProfile :: info.getProfiles() is empty");
                return null;
            }
            targetIndex = 0;
            selectedBootstrapProfile = info.getProfiles().get(targetIndex);
        }

        LOG.debug("getSelectedBootstrapProfile :: selected profile is "
                + BootstrapHelper.describeProfile(selectedBootstrapProfile));
        return selectedBootstrapProfile;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getServiceHost() {
        BootstrapProfile profile = getSelectedProfile();
        if (profile != null) {
            BootstrapSettings settings = profile.getSettings();
            if (settings != null) {
                return settings.getServiceHost();
            }
        }
        return null;
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    public boolean isTabVisible(int tabId) {
        return visibleTabs.get(tabId);
    }

    /**
     * True only when the Evernote login is hidden and the Obnevio login is shown.
     */
    public boolean isObnevioLogin() {
        BootstrapProfile profile = getSelectedProfile();
        BootstrapSettings settings = profile == null ? null : profile.getSettings();
        // No profile or no settings gives false, the same as in isEnLoginOnly.
        if (settings == null) {
            return false;
        }
        return !settings.isIsShowENLogin() && settings.isIsShowYXLogin();
    }

    public boolean isEnLoginOnly() {
        BootstrapProfile profile = getSelectedProfile();
        BootstrapSettings settings = profile == null ? null : profile.getSettings();
        if (settings == null) {
            return false;
        }
        return settings.isIsShowENLogin() && !settings.isIsShowENRegister();
    }

    public synchronized boolean isReady() {
        return readyFlag;
    }

    public boolean isNeedsSetup() {
        return needsSetup;
    }

    public synchronized boolean isSynced() {
        return syncedFlag;
    }

    public synchronized boolean isLoggedIn() {
        return loggedInFlag;
    }

    /**
     * @return true if profile called "Evernote-China" has been chosen; without a chosen profile, falls back to the locale check
     */
    public boolean isChina() {
        BootstrapProfile profile = this.getSelectedProfile();
        if (profile == null) {
            return LocaleUtil.isChinese();
        }
        return "Evernote-China".equals(profile.getName());
    }

    /**
     * @return true if bootstrap profile not yet chosen, or if profile called "Evernote-China" has been chosen
     */
    public boolean isChinaOrDefault() {
        BootstrapProfile profile = this.getSelectedProfile();
        if (profile == null) {
            return true;
        }
        return "Evernote-China".equals(profile.getName());
    }

    public io.reactivex.Observable<BootstrapProfile> getProfilesObservable() {
        // When no result is stored yet, starts a bootstrap fetch on the io scheduler and ignores
        // its outcome. The relay emits only when setBootstrapInfoWrapper stores a result with a
        // selectable profile.
        if (getBootstrapInfoWrapper() == null) {
            EvernoteService.getBootstrapInfo2(Evernote.getAppContext(), null, null)
                    .subscribeOn(Schedulers.io()).subscribe();
        }
        return eventRelay.hide();
    }

    /**
     * Leaves the registration and password-reset flags, the last user, tab visibility,
     * showSettings, the stored result and the selected index untouched.
     */
    public synchronized void reset() {
        LOG.debug("reset()");
        updatingFlag = false;
        readyFlag = false;
        syncedFlag = false;
        refreshFlag = false;
        loggedInFlag = false;
        upgradeFlag = false;
        initialized = false;
        needsSetup = false;
        activeFlag = false;
    }

    public void selectBootstrapProfile(int index) {
        if (PrefKeys.googleLoginUnderGoint.getValue()) {
            return;
        }
        LOG.debug("selectBootstrapProfile(): select:" + index);
        // The broadcast goes out only when the index actually changes; for example, selecting 0
        // twice broadcasts at most once.
        boolean doBroadcast = this.selectedIndex != index;
        this.selectedIndex = index;
        if (doBroadcast) {
            ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.scannable.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        }
    }

    public synchronized void setUpdating(boolean updating) {
        updatingFlag = updating;
    }

    public synchronized void setActive(boolean active) {
        activeFlag = active;
    }

    public void setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private BootstrapManager() {
    }
}

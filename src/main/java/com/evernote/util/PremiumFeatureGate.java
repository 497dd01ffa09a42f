/*
 * Declares one contract that covers several kinds of query: checks for a PremiumFeature value,
 * checks scoped to an account, a context or a permission, premium and trial state with an
 * expiration time, build-type flags, and test and debug switches. It contains only abstract
 * declarations, so the implementing class decides every result, default and null case. Callers
 * choose the method by scope: no argument, an Account2, a Context, or a feature plus an optional
 * account.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;

import app.collect.CollectEntryResult;

public interface PremiumFeatureGate {

  /**
   * These are the keys taken by isFeatureAvailable, isFeatureBlocked, isFeatureAllowedForAccount,
   * isFeatureAllowedForAllAccounts and shouldShowUpsell, so a new constant reaches all of those
   * methods.
   */
  enum PremiumFeature {
    VIDEO_CAPTURE,
    CAMERA,
    DALTETRO,
    MULTISHOT_CAMERA,
    PAGE_CAMERA,
    TYPE_AHEAD_SEARCH,
    POST_IT,
    NEW_DRAWER,
    BUSINESS_CARD_CAMERA,
    OFFLINE_NOTEBOOK,
    CONTEXT,
    DOCUMENT_PDF_SEARCH,
    PDF_ANNOTATION,
    PRICING_DEBUG_LOGGING,
    RENAME_THREADS,
    AUTO_CAPTURE,
    LOCATION,
    RICH_LINKS,
    COLLECT,
    IN_NOTE_SEARCH,
    SMART_LOCK_SAVE,
    APP_INDEXING,
    CAMERA_PDF_CREATION,  // PDF creation with camera shots.
    PUBLIC_LINKS,
    FINGERPRINT,
    WORKSPACES,
    RTE_SYNC_V2,
    PLUS_TIER,
  }

  boolean isEnabled();

  boolean isEnabledForAccount(Account2 account);

  boolean isEnabledInContext(Context context);

  boolean canUseOnDevice(Context context);

  boolean canUseWithPermission(Context context, String permission);

  boolean isFeatureAvailable(PremiumFeature feature);

  boolean isReady();

  boolean isTrialActive();

  boolean isPremiumActive();

  /**
   * Sets the active flag and the expiration time together, whereas setExpirationTime below takes
   * only the time.
   */
  void setPremiumState(boolean active, long expirationTime);

  boolean isExpired();

  boolean isUpgradeable();

  boolean isFeatureBlocked(PremiumFeature feature);

  boolean isDowngraded();

  boolean isPending();

  void setExpirationTime(long newExpirationTime);

  boolean isFeatureAllowedForAccount(PremiumFeature feature, @Nullable Account2 account);

  /**
   * True when at least one account exists and every account has the feature allowed.
   */
  boolean isFeatureAllowedForAllAccounts(PremiumFeature feature);

  boolean isRefreshing();

  boolean isFeatureVisible(Context context);

  boolean isSyncing();

  boolean isPromoted(Context context);

  boolean shouldShowUpsell(Context context, PremiumFeature feature, @Nullable Account2 account);

  @Nullable CollectEntryResult getCurrentPlan();

  boolean isEligible(Account2 account);

  boolean isChromebook();

  boolean isOffline();

  // Build flags: what kind of build this is (logger.ReleaseType), and what follows from it.

  boolean isInternalBuild();

  boolean isDevBuild();

  boolean isCiBuild();

  boolean isAutomationBuild();

  boolean isTestBuild();

  boolean isBetaBuild();

  boolean isBeta();

  boolean isPreReleaseBuild();

  boolean isPublicBuild();

  boolean isReleaseBuild();

  boolean isDebugBuild();

  boolean isDebug();

  boolean isDebugEnabled();

  boolean isDebugLoggingEnabled();

  boolean isVerboseLoggingEnabled();

  boolean isLoggingEnabled();

  boolean areTestPrefsEnabled();

  boolean isEmulatorKeyboardEnabled();

  // Internal-build switches and device capabilities.

  boolean isFailFast();

  boolean isTestOverridesEnabled();

  boolean isMemoryLoggingEnabled();

  boolean isOtpCodeVisible();

  boolean isRootCheckEnabled();

  boolean isNewEditorEnabled();

  void ensureLoaded();

  boolean isCameraAvailable(Context context);

  boolean isSnapshotEnabled(Context context);

  boolean isPostItSupported(Context context);

  boolean isVoiceNoteAvailable(Context context);

  // Test and debug switches named by their callers.

  /** Holds sync back for the given time, so that a network or auth action does not compete with it. */
  void suspendSync(long millis);

  boolean shouldRethrowErrors();

  boolean shouldLogBackgroundTasksExtra();

  boolean shouldNotifyBackgroundTasksExtra();

  boolean isVerbose();

  boolean isUpdateReminderDisabled();

  boolean isUpdatePromptDisabled();

  boolean isTestOptionsEnabled();

  boolean isTablesDisabled();

  boolean isSyncErrorCheckDisabled();

  boolean isStrictThreadCheck();

  boolean isStorageSnapshotEnabled();

  boolean isStorageMigrationDisabled();

  boolean isSsoEnabled();

  boolean isShortCrashThrottleEnabled();

  boolean isSharedStorageLocked();

  boolean isLegacyStorageLocked();

  boolean isInternalStorageOnly();

  boolean isScannableEnabled();

  boolean isSaveImageDisabled();

  boolean isRegistrationLoggingEnabled();

  boolean isPriviNixEnabled();

  boolean isPrefValidationEnabled();

  /**
   * Both notification checks take an Account2, so the answer can differ from one account to
   * another.
   */
  boolean isOnboardingNotificationsDisabled(Account2 account);

  boolean isInactiveNotificationDisabled(Account2 account);

  boolean isFindLoggingEnabled();

  boolean isDeviceOverrideEnabled();

  boolean isDevelopmentBuild();

  boolean isDebuggable();

  boolean isDebugCheckEnabled();

  boolean isContentLoggingEnabled();

  boolean isClipboardLoggingEnabled();

  boolean allowSensitiveLogging();

  boolean isCeCommandsEnabled();

  /**
   * The mainProcess flag lets callers ask about the main process and about other processes
   * separately.
   */
  boolean isCameraEnabled(boolean mainProcess);

  boolean isCollectEnabled();

  boolean isCollectAvailable();

  /**
   * Returns a possibly null CollectEntryResult, the same type that getCurrentPlan returns.
   */
  @Nullable
  CollectEntryResult getCollectSession();
}

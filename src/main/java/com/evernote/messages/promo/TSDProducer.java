/*
 * Decides whether to show the tier selection dialog to a basic-tier user, and records the server's
 * eligibility answer and whether the dialog was shown. updateStatus, run as a background update,
 * fetches an eligibility result from the service, caches it in mResult and persists it through
 * TsdStorage together with the session number at which it last changed, then returns its time to
 * live. wantToShowInternal reads the cached result (loading it via refreshFields when needed),
 * works on a copy of its timing phases and weighs them against first-launch progress and the
 * triggering origin. When it answers true it installs a dialog callback that tracks the display,
 * reports the promotions as shown and sets the stored shown flag. Writing a new result clears that
 * flag again.
 */
package com.evernote.messages.promo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.PromoManager;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.analytics.Placement;

import account2.ServiceLevel;

import promotion.PromotionUtils;

import api.rpc.Promotion;
import api.rpc.TierSelectionDisplayEligibilityResult;
import api.rpc.TierSelectionDisplayType;
import api.rpc.TierSelectionVariant;
import api.rpc.TsdPhase;

import logging2.TagLogger;

import app.comm.CommEngineManager;

public class TSDProducer extends PromotionsProducer {

    protected static final TagLogger LOGGER = TagLogger.forClass(TSDProducer.class);
    private static final String TSD_OVERRIDE_UNSET = "0";
    /**
     * Gates the extra debug logging below; as a non-final static it stays true unless changed at
     * runtime.
     */
    private static boolean DEBUG = true;
    /**
     * Cached eligibility result. It is null until refreshFields or a write fills it, so readers
     * call refreshFields first.
     */
    private TierSelectionDisplayEligibilityResult mResult = null;
    /**
     * Session number at which the cached result last changed; wantToShowInternal treats any later
     * session as first-launch flow finished.
     */
    private long mResultObtainedAtSessionNum = 0L;
    /**
     * Passed to PromotionUtils.promotionsShownAsync when the dialog shows; a failure is logged and
     * reported as an exception, a success is only logged.
     */
    protected PromotionUtils.PromotionsShownCallback mPromotionsShownInterface = new PromotionUtils.PromotionsShownCallback() {
        @Override
        public void onFailure() {
            LOGGER.error("mPromotionsShownInterface/errorReportingPromotionsShown - called");
            SystemUtils.reportException(new Exception("mPromotionsShownInterface/errorReportingPromotionsShown - called"));
        }

        @Override
        public void onSuccess(List<Promotion> promotions) {
            LOGGER.debug("mPromotionsShownInterface/promotionShownSucceeded - called");
        }
    };

    /**
     * Registers this producer under its name with the superclass.
     */
    public TSDProducer() {
        super("TSDProducer");
    }

    /**
     * Maps the account's service level to an analytics category. Every level other than BASIC or
     * PLUS, null included, falls to "upgrade_premium". wantToShowInternal only calls this for
     * BASIC users, so there it yields "upgrade_basic".
     */
    private static String getCategory(AppAccountInfo accountInfo) {
        ServiceLevel serviceLevel = accountInfo.getServiceLevel();
        if (serviceLevel == ServiceLevel.BASIC) {
            return "upgrade_" + "basic";
        } else if (serviceLevel == ServiceLevel.PLUS) {
            return "upgrade_" + "plus";
        } else {
            return "upgrade_" + "premium";
        }
    }

    /**
     * Separate preferences file handed to Tracker.trackEventWithPreferences for the show_TSD and
     * blocked_* events.
     */
    private SharedPreferences getGATrackerSharedPreferences() {
        return PreferenceStore.getPreferencesFile(Evernote.getAppContext(), "GATrackerTSDSharedPreferences");
    }

    /**
     * Prefix is "tgtd_" for TARGETED_UPSELL and "tier_" for any other type, followed by the
     * trigger and the variation's enum name. For example, a REGULAR_TSD with variation
     * FULLSCREEN1BUTTON_DISMISS gives "tier_<trigger>_FULLSCREEN1BUTTON_DISMISS". The variation
     * must be non-null because name() is called on it.
     */
    private String getOfferCode(CardTriggerHandler.Trigger trigger, TierSelectionDisplayType tsdType, TierSelectionVariant variation) {
        return TierSelectionDisplayType.TARGETED_UPSELL.equals(tsdType) ? "tgtd_" + trigger + "_" + variation.name() : "tier_" + trigger + "_" + variation.name();
    }

    /**
     * Reads straight from storage, not from any producer's cached mResult.
     */
    public static TierSelectionDisplayEligibilityResult getTSDEligibilityResult() {
        return TsdStorage.loadEligibilityResult();
    }

    /**
     * One-line debug description in which only the fields that are set are appended; a result with
     * nothing set prints just "shouldShow:false".
     */
    private static String getTierEligibilityResultAsString(TierSelectionDisplayEligibilityResult result) {
        String info = "shouldShow:" + result.isShouldShowTsd();
        if (result.isSetTsdType()) {
            info = info + " tsdType:" + result.getTsdType().getValue();
        }

        if (result.isSetTsdTiming()) {
            info = info + " tsdTimings:" + getTsdTimingString(result.getTsdTiming());
        }

        if (result.isSetTsdVariation()) {
            info = info + " tsdVariation:" + result.getTsdVariation().getValue();
        }

        if (result.isSetTimeToLive()) {
            info = info + " ttl:" + result.getTimeToLive();
        }

        return info;
    }

    /**
     * Renders phases as "{ A, B, }", keeping a trailing comma and the set's iteration order. An
     * empty set gives "{ }", and a phase matching none of the five known ones prints as "null".
     */
    private static String getTsdTimingString(Set<TsdPhase> timings) {
        String res = "{ ";
        Iterator iterator = timings.iterator();

        while (iterator.hasNext()) {
            TsdPhase tsdPhase = (TsdPhase) iterator.next();

            if (tsdPhase.equals(TsdPhase.BEFORE_FLE)) {
                res = res + "BEFORE_FLE, ";
            } else if (tsdPhase.equals(TsdPhase.AFTER_FLE)) {
                res = res + "AFTER_FLE, ";
            } else if (tsdPhase.equals(TsdPhase.IMMEDIATELY)) {
                res = res + "IMMEDIATELY, ";
            } else if (tsdPhase.equals(TsdPhase.NOTE_CLOSE)) {
                res = res + "NOTE_CLOSE, ";
            } else if (tsdPhase.equals(TsdPhase.SUITABLE)) {
                res = res + "SUITABLE, ";
            } else {
                res = res + "null, ";
            }
        }

        res = res + "}";
        return res;
    }

    /**
     * Only BASIC accounts qualify; a null account info also returns false. Both refusals are
     * logged only when verbose logging is on.
     */
    public static boolean isUserEligibleForPromotion(@Nullable AppAccountInfo accountInfo) {
        if (accountInfo == null) {
            if (ServiceLocator.features().isVerboseLoggingEnabled()) {
                LOGGER.debug("isUserEligibleForPromotion(): account info is null, not eligible");
            }

            return false;
        } else if (accountInfo.getServiceLevel() != ServiceLevel.BASIC) {
            if (ServiceLocator.features().isVerboseLoggingEnabled()) {
                LOGGER.debug("isUserEligibleForPromotion(): user is not basic, not eligible");
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Synchronized on the producer, like refreshFields, so the cache and the stored session number
     * change together. refreshFields runs first so that mResult is non-null for the comparison
     * below.
     */
    private synchronized void writeTierSelectionDisplayEligibilityResult(Account2 account, TierSelectionDisplayEligibilityResult result) {
        refreshFields();
        long currentSessionNum = account.getSyncLimitHelper().getGlobalSessionCount();
        // A count of 0 is lifted to 1. When no tracker session is active, one more is added,
        // because the user will first meet this result in the next session. For example, count 0
        // outside a session becomes 2.
        if (currentSessionNum == 0L) {
            currentSessionNum = 1L;
        }

        if (!Tracker.isInSession()) {
            ++currentSessionNum;
        }

        // If the dialog was already shown, the result is treated as new, so the session counter
        // restarts from now.
        boolean isResultSame = result.isShouldShowTsd() == mResult.isShouldShowTsd();
        if (TsdStorage.isTsdShown()) {
            isResultSame = false;
        }

        // The shown flag is read above before this synchronous clear. After every write, a
        // non-interactive request is no longer blocked as "already shown".
        TsdStorage.setTsdShown(false, true);
        // The chain compares shouldShow, timing, variation and type, each by set/unset state and
        // then equality. Time to live is not compared, so a change in TTL alone keeps the old
        // session number.
        boolean isResultSame2 = isResultSame && result.isSetTsdTiming() == mResult.isSetTsdTiming() && (!result.isSetTsdTiming() || result.getTsdTiming().equals(mResult.getTsdTiming()));
        boolean isResultSame3 = isResultSame2 && result.isSetTsdVariation() == mResult.isSetTsdVariation() && (!result.isSetTsdVariation() || result.getTsdVariation().equals(mResult.getTsdVariation()));
        boolean isResultSame4 = isResultSame3 && result.isSetTsdType() == mResult.isSetTsdType() && (!result.isSetTsdType() || result.getTsdType().equals(mResult.getTsdType()));
        // Keeping the old number for an unchanged result lets the first-launch-done check in
        // wantToShowInternal count from when this answer first arrived.
        if (!isResultSame4) {
            mResultObtainedAtSessionNum = currentSessionNum;
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): new session count " + currentSessionNum);
        } else {
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): retaining old session count:" + mResultObtainedAtSessionNum + " but current session is:" + currentSessionNum);
        }

        if (DEBUG) {
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): " + getTierEligibilityResultAsString(result));
        }

        // saveEligibilityResult fills missing type, timing and variation into this same object, so
        // the cached mResult matches what was stored.
        TsdStorage.saveEligibilityResult(result, mResultObtainedAtSessionNum);
        mResult = result;
    }

    /**
     * Loads from storage only once. Later calls do nothing while mResult is set, and
     * loadEligibilityResult always builds a fresh object, so mResult is non-null afterwards.
     */
    public synchronized void refreshFields() {
        if (mResult == null) {
            mResult = TsdStorage.loadEligibilityResult();
            mResultObtainedAtSessionNum = TsdStorage.getLaunchCountAtWhichUpdateIsPerformed();
        }
    }

    /**
     * User interaction always tracks. Otherwise only a tag ending in "immediate" does. Every call
     * in wantToShowInternal passes false, so only "blocked_immediate" events are recorded.
     */
    public boolean shouldTrack(@Nullable String blockedTag, boolean isUserInteraction) {
        return isUserInteraction || blockedTag != null && blockedTag.endsWith("immediate");
    }

    /**
     * Returns the server's time to live, or -2 whenever none is available: account not sync-ready,
     * not a basic user, offline, null or TTL-less result, or any exception from the call.
     */
    @Override
    protected long updateStatus(Context context, Account2 account) {
        if (!account.isSyncReady()) {
            return -2L;
        } else if (!isUserEligibleForPromotion(account.getAccountInfo())) {
            return -2L;
        } else if (AppHelper.isNetworkUnreachable(context)) {
            LOGGER.debug("updateStatus(): no connectivity, returning false");
            return -2L;
        } else {
            try {
                // Network call through the account's service session; any exception it throws is
                // caught below and turned into -2.
                TierSelectionDisplayEligibilityResult result = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo()).getTsdEligibility();
                if (result == null) {
                    return -2L;
                } else {
                    // The result is persisted before it is acted on, so the cache reflects it even
                    // when the TTL is missing.
                    writeTierSelectionDisplayEligibilityResult(account, result);
                    if (result.isShouldShowTsd()) {
                        // Resetting the dialog card to NOT_SHOWN lifts the COMPLETE block checked
                        // in wantToShowInternal, allowing a positive answer to be shown again.
                        MessageManager.getInstance2().setState(MessageCards.DialogType.TIER_SELECTION_DIALOG, MessageCards.CardState.NOT_SHOWN);
                    }

                    // Tracking only happens when a TTL is present. Because the write above
                    // defaults missing timings to SUITABLE, the set is read after defaults were
                    // applied. IMMEDIATELY wins over SUITABLE, and with neither no event is sent.
                    if (result.isSetTimeToLive()) {
                        Set<TsdPhase> timings = result.getTsdTiming();
                        if (timings != null) {
                            if (timings.contains(TsdPhase.IMMEDIATELY)) {
                                Tracker.trackEventWithPreferences(this.getGATrackerSharedPreferences(), "upgrade_" + "basic", "show_TSD", "immediate");
                            } else if (timings.contains(TsdPhase.SUITABLE)) {
                                Tracker.trackEventWithPreferences(this.getGATrackerSharedPreferences(), "upgrade_" + "basic", "show_TSD", "suitable");
                            }
                        } else {
                            Tracker.trackEventWithPreferences(this.getGATrackerSharedPreferences(), "upgrade_" + "basic", "show_TSD", "empty_timings");
                        }

                        return result.getTimeToLive();
                    } else {
                        return -2L;
                    }
                }
            } catch (Exception e) {
                LOGGER.error("updateStatus(): Error occurred.", e);
                return -2L;
            }
        }
    }

    /**
     * Runs a chain of gates in which the first failure returns false, then picks a timing. On a
     * true answer it leaves mCallback set so the dialog display can be recorded.
     */
    @Override
    public boolean wantToShowInternal(Context context, Account2 account, CardTriggerHandler.Trigger originTrigger, boolean fromUserInteraction) {
        if (!isUserEligibleForPromotion(account.getAccountInfo())) {
            LOGGER.debug("wantToShowInternal(): null account info or not a basic user, returning false");
            return false;
        } else {
            final String category = getCategory(account.getAccountInfo());
            // On test or internal builds only, the "pricing_event_enabled" preference, which
            // defaults to true, can switch the dialog off.
            if ((ServiceLocator.features().isTestBuild() || ServiceLocator.features().isInternalBuild()) && !PreferenceStore.getBoolean2("pricing_event_enabled", true)) {
                if (DEBUG) {
                    LOGGER.debug("wantToShowInternal(): Pricing Event disabled as per pricing event setting. Not showing TSD.");
                }

                return false;
            } else if (CommEngineManager.getInstance().isShowingPlacement(Placement.FULLSCREEN)) {
                LOGGER.debug("wantToShowInternal - CommEngine is showing FULLSCREEN placement; not showing TSD");
                return false;
            } else {
                // The timing set is copied because the steps below add and remove phases; editing
                // the cached set directly would change mResult for later calls.
                this.refreshFields();
                Set<TsdPhase> storedTimings = this.mResult.getTsdTiming();
                Set<TsdPhase> timings = storedTimings == null ? null : new HashSet<TsdPhase>(storedTimings);
                // Null or empty timings end at the final else branch with false.
                if (timings != null && !timings.isEmpty()) {
                    long currentSessionNum = account.getSyncLimitHelper().getGlobalSessionCount();
                    if (DEBUG) {
                        LOGGER.debug("wantToShowInternal(): ***** ORIGIN:" + originTrigger.name() + " with " + getTierEligibilityResultAsString(this.mResult) + " on session #" + currentSessionNum);
                    }

                    boolean isFLEDone = false;
                    // The first-launch flow counts as done when the use-case card stacks are done,
                    // or when at least one session has passed since the result was obtained. For
                    // example, a result obtained in session 3 is done in session 4 but not in
                    // session 3.
                    if (InspirationalCards.areUseCaseCardStacksDone() || mResultObtainedAtSessionNum + 1L <= currentSessionNum) {
                        isFLEDone = true;
                    }

                    Tutorial tutorial = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);
                    // In progress only when not done, the first-launch tutorial exists and is
                    // unfinished, and the app is still initializing.
                    boolean isFLEInProgress = !isFLEDone && tutorial != null && !tutorial.isFinished() && Evernote.isInitializing();
                    // Once the app is initialized and a later session has begun, AFTER_FLE also
                    // enables SUITABLE, so suitable triggers below can launch the dialog.
                    if (!Evernote.isInitializing() && timings.contains(TsdPhase.AFTER_FLE) && this.mResultObtainedAtSessionNum + 1L <= currentSessionNum) {
                        if (DEBUG) {
                            LOGGER.debug("wantToShowInternal(): 2nd or greater launch for AFTER_FLE control users or existing users, will launch TSD at suitable time.");
                        }

                        TsdPhase suitable = TsdPhase.SUITABLE;
                        if (!timings.contains(suitable)) {
                            timings.add(suitable);
                        }
                    }

                    // The blocked tag is fixed before the timings are reconciled, preferring
                    // IMMEDIATELY; with neither phase the tag is null and nothing is tracked.
                    String blockedMessage;
                    if (timings.contains(TsdPhase.IMMEDIATELY)) {
                        blockedMessage = "blocked_immediate";
                    } else if (timings.contains(TsdPhase.SUITABLE)) {
                        blockedMessage = "blocked_suitable";
                    } else {
                        blockedMessage = null;
                    }

                    // The early exits below record a blocked event only through shouldTrack, which
                    // here means only for the "blocked_immediate" tag; the server saying not to
                    // show is never tracked.
                    if (Evernote.isCrashedRecently()) {
                        if (DEBUG) {
                            LOGGER.debug("wantToShowInternal(): App has crashed recently, not a good time to show the TSD.");
                        }

                        if (this.shouldTrack(blockedMessage, false)) {
                            Tracker.trackEventWithPreferences(this.getGATrackerSharedPreferences(), category, blockedMessage, "crash");
                        }

                        return false;
                    } else if (AppHelper.isNetworkUnreachable(context)) {
                        LOGGER.debug("wantToShowInternal(): no connectivity, returning false");
                        if (this.shouldTrack(blockedMessage, false)) {
                            Tracker.trackEventWithPreferences(this.getGATrackerSharedPreferences(), category, blockedMessage, "offline");
                        }

                        return false;
                    } else if (!this.mResult.isShouldShowTsd()) {
                        if (DEBUG) {
                            LOGGER.debug("wantToShowInternal(): Not showing the TSD as instructed by the API.");
                        }

                        return false;
                    } else if (!fromUserInteraction && TsdStorage.isTsdShown()) {
                        if (DEBUG) {
                            LOGGER.debug("wantToShowInternal(): Not showing the TSD as it has already been shown.");
                        }

                        if (this.shouldTrack(blockedMessage, false)) {
                            Tracker.trackEventWithPreferences(this.getGATrackerSharedPreferences(), category, blockedMessage, "already_shown");
                        }

                        return false;
                    } else {
                        MessageCards.CardState tsdState = MessageManager.getInstance2().getState(MessageCards.DialogType.TIER_SELECTION_DIALOG);
                        if (tsdState.equals(MessageCards.CardState.COMPLETE)) {
                            if (DEBUG) {
                                LOGGER.debug("wantToShowInternal(): Not showing the TSD as TSD has already been shown for the current Eligibility Result.");
                            }

                            if (this.shouldTrack(blockedMessage, false)) {
                                Tracker.trackEventWithPreferences(this.getGATrackerSharedPreferences(), category, blockedMessage, "tsd_marked_complete");
                            }

                            return false;
                        } else {
                            // A recent notification tap or deep link only holds back non-immediate
                            // timings.
                            if (!timings.contains(TsdPhase.IMMEDIATELY)) {
                                if (Evernote.isNotificationRecent()) {
                                    if (DEBUG) {
                                        LOGGER.debug("wantToShowInternal(): A notification was tapped recently, let's not interrupt the user's flow.");
                                    }

                                    return false;
                                }

                                if (Evernote.isDeepLinkRecent()) {
                                    if (DEBUG) {
                                        LOGGER.debug("wantToShowInternal(): App was deep linked recently, let's not interrupt the user's flow.");
                                    }

                                    return false;
                                }
                            }

                            boolean hasLaunchedTSD = false;
                            // Captured before any removal, so the launch decision below still
                            // honours BEFORE_FLE even if it is removed from the set.
                            boolean isBeforeFLEPhase = timings.contains(TsdPhase.BEFORE_FLE);
                            // For example, {SUITABLE, IMMEDIATELY} becomes {IMMEDIATELY}.
                            if (timings.contains(TsdPhase.SUITABLE) && timings.contains(TsdPhase.IMMEDIATELY)) {
                                timings.remove(TsdPhase.SUITABLE);
                                if (DEBUG) {
                                    LOGGER.debug("Timings contain SUITABLE & IMMEDIATELY, remove SUITABLE as IMMEDIATELY is a stronger condition.");
                                }
                            }

                            // With BEFORE_FLE and SUITABLE, a flow in progress drops SUITABLE and
                            // a finished flow drops BEFORE_FLE. If the flow is neither in progress
                            // nor done, both phases stay.
                            if (isBeforeFLEPhase) {
                                if (timings.contains(TsdPhase.SUITABLE)) {
                                    if (isFLEInProgress) {
                                        timings.remove(TsdPhase.SUITABLE);
                                        if (DEBUG) {
                                            LOGGER.debug("Timings contain BEFORE_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.");
                                        }
                                    } else if (isFLEDone) {
                                        timings.remove(TsdPhase.BEFORE_FLE);
                                        if (DEBUG) {
                                            LOGGER.debug("Timings contain BEFORE_FLE & SUITABLE, client is done for FLE, remove BEFORE_FLE, however, BEFORE_FLE may still activate a stronger condition.");
                                        }
                                    }
                                } else if (timings.contains(TsdPhase.IMMEDIATELY)) {
                                    timings.remove(TsdPhase.BEFORE_FLE);
                                    if (DEBUG) {
                                        LOGGER.debug("Timings contain BEFORE_FLE & IMMEDIATELY, remove BEFORE_FLE as IMMEDIATELY is a stronger condition.");
                                    }
                                }
                            }

                            // With AFTER_FLE, the flow state decides which phase survives. For
                            // example, {AFTER_FLE, IMMEDIATELY} becomes {AFTER_FLE} while the flow
                            // is unfinished, which then falls to the trigger switch, and
                            // {IMMEDIATELY} once it is done.
                            if (timings.contains(TsdPhase.AFTER_FLE)) {
                                if (timings.contains(TsdPhase.SUITABLE)) {
                                    if (isFLEDone) {
                                        timings.remove(TsdPhase.AFTER_FLE);
                                        if (DEBUG) {
                                            LOGGER.debug("Timings contain AFTER_FLE & SUITABLE, client is done for FLE, remove AFTER_FLE.");
                                        }
                                    } else {
                                        timings.remove(TsdPhase.SUITABLE);
                                        if (DEBUG) {
                                            LOGGER.debug("Timings contain AFTER_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.");
                                        }
                                    }
                                } else if (timings.contains(TsdPhase.IMMEDIATELY)) {
                                    if (isFLEDone) {
                                        timings.remove(TsdPhase.AFTER_FLE);
                                        if (DEBUG) {
                                            LOGGER.debug("Timings contain AFTER_FLE & IMMEDIATELY, client is done with FLE, remove AFTER_FLE.");
                                        }
                                    } else {
                                        timings.remove(TsdPhase.IMMEDIATELY);
                                        if (DEBUG) {
                                            LOGGER.debug("Timings contain AFTER_FLE & IMMEDIATELY, client isn't done with FLE, remove IMMEDIATELY.");
                                        }
                                    }
                                }
                            }

                            // IMMEDIATELY, or a BEFORE_FLE seen before reconciliation, launches
                            // only while a tracker session is active, whatever the trigger.
                            if (timings.contains(TsdPhase.IMMEDIATELY)) {
                                hasLaunchedTSD = Tracker.isInSession();
                                if (hasLaunchedTSD && DEBUG) {
                                    LOGGER.debug("Timings contains IMMEDIATELY, and client is in a session, launching.");
                                }
                            } else if (isBeforeFLEPhase) {
                                hasLaunchedTSD = Tracker.isInSession();
                                if (hasLaunchedTSD && DEBUG) {
                                    LOGGER.debug("Timings contained BEFORE_FLE, and this condition is now treated similar to IMMEDIATELY, launching.");
                                }
                            } else {
                                // In this branch the trigger decides. NOTE_DONE with NOTE_CLOSE
                                // sets true and then falls through; the fall-through can only set
                                // true, never reset it, so NOTE_CLOSE launches even before the
                                // flow is done. Main, other and activity-result triggers need a
                                // finished flow plus SUITABLE or AFTER_FLE. Any trigger not listed
                                // stays false.
                                switch (originTrigger) {
                                    case NOTE_DONE:
                                        if (timings.contains(TsdPhase.NOTE_CLOSE)) {
                                            hasLaunchedTSD = true;
                                        }
                                        // falls through to the suitable-time check
                                    case MAIN_ACTIVITY:
                                    case OTHER:
                                    case ACTIVITY_RESULT:
                                        if (!isFLEDone) {
                                            LOGGER.debug("wantToShowInternal(): Inspirational cards not done or first launch flow not done, not a suitable time to show TSD.");
                                        } else {
                                            LOGGER.debug("wantToShowInternal(): Inspirational cards done. So we wanna show after FLE or on suitable");
                                            if (timings.contains(TsdPhase.SUITABLE) || timings.contains(TsdPhase.AFTER_FLE)) {
                                                hasLaunchedTSD = true;
                                            }
                                        }
                                        break;
                                    case BEFORE_FLE:
                                        if (isBeforeFLEPhase) {
                                            hasLaunchedTSD = true;
                                        }
                                        break;
                                    // For example, timings {AFTER_FLE} with the flow unfinished
                                    // give false, and with it finished give true.
                                    case AFTER_FLE:
                                        if (timings.contains(TsdPhase.AFTER_FLE) || timings.contains(TsdPhase.SUITABLE)) {
                                            hasLaunchedTSD = isFLEDone;
                                        } else {
                                            hasLaunchedTSD = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // Unused promotions override every earlier decision, including the
                            // immediate ones.
                            if (PromoManager.getInstance(context).getUnusedPromos(account).size() > 0) {
                                if (DEBUG) {
                                    LOGGER.debug("wantToShowInternal - has unused promos; setting shouldShow to false");
                                }

                                hasLaunchedTSD = false;
                            }

                            if (!hasLaunchedTSD) {
                                if (DEBUG) {
                                    LOGGER.debug("wantToShowInternal(): Inappropriate timing to show TSD. Current: " + originTrigger.name() + " Timings: " + getTsdTimingString(timings));
                                }

                                return false;
                            } else {
                                // Two offer codes are built: one from the server's variation and
                                // one from the variation resolved by NewTierCarouselActivity. They
                                // differ only when that resolution changes the variation, and the
                                // resolved code is the one reported.
                                TierSelectionVariant tsdVariation = this.mResult.getTsdVariation();
                                final TierSelectionDisplayType tsdType = this.mResult.getTsdType();
                                String originalOfferCode = this.getOfferCode(originTrigger, tsdType, tsdVariation);
                                final String resolvedOfferCode = this.getOfferCode(originTrigger, tsdType, NewTierCarouselActivity.resolveVariation(account.getAccountInfo(), tsdVariation, originalOfferCode));
                                if (DEBUG) {
                                    if (originalOfferCode.equals(resolvedOfferCode)) {
                                        LOGGER.debug("wantToShowInternal(): Offer code:" + resolvedOfferCode + " category:" + category);
                                    } else {
                                        LOGGER.debug("wantToShowInternal(): Original offer code:" + originalOfferCode + " Offer code:" + resolvedOfferCode + " category:" + category);
                                    }
                                }

                                // Stored in the superclass field and run when the dialog appears.
                                // It tracks "saw_tsd" with the resolved code plus
                                // "_sequential_carousel", reports the targeted-upsell or
                                // tier-display keys according to the type, and sets the shown flag
                                // with an asynchronous apply. The next eligibility write clears
                                // that flag.
                                this.mCallback = new PromotionsProducer.DialogCallback() {
                                    @Override
                                    public void onDialogShown() {
                                        String sequentialOfferCode = resolvedOfferCode + "_" + "sequential_carousel";
                                        LOGGER.debug("wantToShowInternal/onDialogShown - reporting offer code = " + sequentialOfferCode);
                                        Tracker.trackEvent(category, "saw_tsd", sequentialOfferCode);
                                        if (TierSelectionDisplayType.TARGETED_UPSELL.equals(tsdType)) {
                                            PromotionUtils.promotionsShownAsync(account, PromotionUtils.getTargetUpsellKeys(), mPromotionsShownInterface);
                                        } else {
                                            PromotionUtils.promotionsShownAsync(account, PromotionUtils.getTierDisplayKeys(), mPromotionsShownInterface);
                                        }

                                        TsdStorage.setTsdShown(true, false);
                                    }
                                };

                                LOGGER.debug("wantToShowInternal(): attempting to launch NewTierCarouselActivity");
                                return true;
                            }
                        }
                    }
                } else {
                    if (DEBUG) {
                        LOGGER.debug("wantToShowInternal(): No timings available.");
                    }

                    return false;
                }
            }
        }
    }

    /**
     * Returns true unconditionally, opting this producer in to updates from the background task.
     */
    @Override
    public boolean shouldUpdateFromBackgroundTask() {
        return true;
    }

    /**
     * Persists the eligibility result and the shown flag in the "PREF_TSD_PRODUCER" preferences
     * file. Enums are stored as their integer values and timings as a set of integer strings. The
     * static synchronized methods serialize access on this class.
     */
    public static class TsdStorage {
        protected static final TagLogger logger = TagLogger.forTag(TsdStorage.class.getSimpleName());
        /**
         * Used when writing the flag; isTsdShown reads the same key through an identical literal.
         */
        static private final String TSD_IS_SHOWN = "TSD_IS_SHOWN";

        /**
         * Missing keys give shouldShow false, leave type and variation unset (-1 is the absent
         * marker) and leave timing unset when the set is empty. TTL is always set, to 0 if absent,
         * so a loaded result always reports a TTL.
         */
        public static synchronized TierSelectionDisplayEligibilityResult loadEligibilityResult() {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());
            TierSelectionDisplayEligibilityResult eligibilityResult = new TierSelectionDisplayEligibilityResult();
            eligibilityResult.setShouldShowTsd(prefs.getBoolean("TSD_SHOULD_SHOW", false));
            int tsdType = prefs.getInt("TSD_TYPE", -1);
            if (tsdType != -1) {
                eligibilityResult.setTsdType(TierSelectionDisplayType.findByValue(tsdType));
            }

            Set<String> timingStringSet = prefs.getStringSet("TSD_TIMING", new HashSet());
            if (timingStringSet != null && !timingStringSet.isEmpty()) {
                Set<TsdPhase> timingSet = new HashSet();

                String value;
                // Each stored string is parsed as an integer and mapped back to a phase; a
                // non-numeric entry makes Integer.valueOf throw.
                for (Iterator iterator = timingStringSet.iterator(); iterator.hasNext(); timingSet.add(TsdPhase.findByValue(Integer.valueOf(value)))) {
                    value = (String) iterator.next();
                }

                eligibilityResult.setTsdTiming(timingSet);
            }

            int tsdVariation = prefs.getInt("TSD_VARIATION", -1);
            if (tsdVariation != -1) {
                eligibilityResult.setTsdVariation(TierSelectionVariant.findByValue(tsdVariation));
            }

            eligibilityResult.setTimeToLive(prefs.getLong("TSD_TTL", 0L));
            return eligibilityResult;
        }

        /**
         * Session number saved with the last result, or 0 if no result was ever saved.
         */
        public static synchronized long getLaunchCountAtWhichUpdateIsPerformed() {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());
            return prefs.getLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", 0L);
        }

        public static SharedPreferences getPreferences(Context context) {
            return PreferenceStore.getPreferencesFile(context, "PREF_TSD_PRODUCER");
        }

        public static synchronized boolean isTsdShown() {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());
            return prefs.getBoolean("TSD_IS_SHOWN", false);
        }

        /**
         * With commit true the write is synchronous. A failed commit throws on internal builds and
         * is otherwise reported. With commit false it is applied asynchronously and no failure is
         * seen.
         */
        public static synchronized void setTsdShown(boolean shown, boolean commit) {
            SharedPreferences.Editor editor = getPreferences(Evernote.getAppContext()).edit();
            editor.putBoolean(TSD_IS_SHOWN, shown);
            if (commit) {
                if (!editor.commit()) {
                    RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                    if (ServiceLocator.features().isInternalBuild()) {
                        throw e;
                    }

                    SystemUtils.reportException(e);
                }
            } else {
                editor.apply();
            }

        }

        /**
         * Mutates the given result by filling defaults before storing: REGULAR_TSD type, a timing
         * set of just SUITABLE, and FULLSCREEN1BUTTON_DISMISS variation. An unset TTL removes the
         * key, so a later load reads 0.
         */
        public static synchronized void saveEligibilityResult(TierSelectionDisplayEligibilityResult result, long currentSessionNum) {
            SharedPreferences prefs = getPreferences(Evernote.getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", currentSessionNum);
            editor.putBoolean("TSD_SHOULD_SHOW", result.isShouldShowTsd());
            if (!result.isSetTsdType()) {
                result.setTsdType(TierSelectionDisplayType.REGULAR_TSD);
            }

            int typeValue = result.getTsdType().getValue();
            editor.putInt("TSD_TYPE", typeValue);
            if (!result.isSetTsdTiming()) {
                Set<TsdPhase> tsdTiming = new HashSet();
                tsdTiming.add(TsdPhase.SUITABLE);
                result.setTsdTiming(tsdTiming);
            }

            Set<TsdPhase> timings = result.getTsdTiming();
            Set<String> stringTimings = new HashSet();
            Iterator iterator = timings.iterator();

            while (iterator.hasNext()) {
                TsdPhase tsdPhase = (TsdPhase) iterator.next();
                stringTimings.add(Integer.toString(tsdPhase.getValue()));
            }

            editor.putStringSet("TSD_TIMING", stringTimings);
            if (!result.isSetTsdVariation()) {
                result.setTsdVariation(TierSelectionVariant.FULLSCREEN1BUTTON_DISMISS);
            }

            int variationValue = result.getTsdVariation().getValue();
            editor.putInt("TSD_VARIATION", variationValue);
            if (result.isSetTimeToLive()) {
                editor.putLong("TSD_TTL", result.getTimeToLive());
            } else {
                editor.remove("TSD_TTL");
            }

            // Commit is synchronous, so a load right after this call sees the new values. A
            // failure throws on internal builds and is otherwise only reported.
            if (!editor.commit()) {
                RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                if (ServiceLocator.features().isInternalBuild()) {
                    throw e;
                }

                SystemUtils.reportException(e);
            }

        }
    }
}

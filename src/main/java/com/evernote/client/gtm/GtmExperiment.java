/*
 * Lists remote experiments and feature flags, each keyed by the string id that getId, toString and
 * getSplitTestAction return. A constant built with a test class hands it to getBaseTest, which
 * creates one instance by reflection on first call and keeps it on the constant, so all callers
 * share that object. Every overloaded constructor funnels into the five-argument one, filling
 * defaults: no test class, no version-code bucketing, not Firebase, not pre-registration. The test
 * classes pass their own constant to their superclass and to TestGroups lookups, which ties each
 * class to one entry here.
 */
package com.evernote.client.gtm;

import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.BaseExperimentTest;
import com.evernote.client.gtm.tests.BillingPresentationExperiment;
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.client.gtm.tests.CollectValuePropsTest;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.client.gtm.tests.FreeTrialGlobalExperiment;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.gtm.tests.InkSharedBufferTest;
import com.evernote.client.gtm.tests.NoMaybeLaterExperiment;
import com.evernote.client.gtm.tests.NoteChoiceScreenTest;
import com.evernote.client.gtm.tests.OfflineNotebookCopyTest;
import com.evernote.client.gtm.tests.OfflineNotebookDialogVisual;
import com.evernote.client.gtm.tests.OfflineNotebookImageTest;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.client.gtm.tests.PremiumEducationReminderTest;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegValuePropCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.gtm.tests.RteSyncTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.gtm.tests.UpgradeIconColorTest;
import com.evernote.client.gtm.tests.UpgradeInTopDrawerTest;

import logging2.TagLogger;

public enum GtmExperiment {

    /**
     * Passing the int 1 selects the int overload, which marks the entry as a Firebase test; every
     * entry from here through OFFLINE_NOTEBOOKS passes 1.
     */
    FREE_TRIALS_WITH_BASIC("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", FreeTrialPlacementWithBasicExperiment.class, 1),
      BILLING_PRESENTATION("DRDNOTE_27022_BillingPresentation", BillingPresentationExperiment.class, 1),
            FREE_TRIALS_GLOBAL("DRDNOTE_27015_FreeTrialGlobal", FreeTrialGlobalExperiment.class, 1),
           HVA_CAROUSEL("DRDNOTE_29043_HvaCarousel", HvaCarouselExperiment.class, 1),
           FORMATTING_BAR_EXPERIMENT("DRDNOTE_28351_NewFormattingBar", FormattingBarExperiment.class, 1),
    SKITTLE_EXPERIMENT_GROUPS("DRDNOTE_28759_SkittleExperimentGroup", SkittleExperimentGroups.class, 1),
    NO_MAYBE_LATER_EXPERIMENT("DRDNOTE_28308_NoMaybeLater", NoMaybeLaterExperiment.class, 1),
    COLLECT_BACKWARDS_SCANNING_EXPERIMENT("DRDNOTE_28338_BackwardsScan", CollectBackwardsScanningExperiment.class, 1),
    AUTOFILL_EXPERIMENT("DRDNOTE_28241_Autofill", AutofillTest.class, 1),
    /**
     * The trailing true marks a pre-registration test, so getSplitTestAction prefixes its id with
     * a plus sign; the four REGISTRATION_ entries further down do the same.
     */
    REGISTRATION_ALLOCATION_TIMEOUT("DRDNOTE_26668_RegAllocationTimeout", RegAllocationTimeoutExperiment.class, 1, true),
    PREMIUM_EDUCATION_REMINDER("DRDNOTE_27121_PremiumEducationReminder", PremiumEducationReminderTest.class, 1),
    PREMIUM_EDUCATION_POST_CONVERSION("DRDNOTE_27120_PremiumEducationPostConversion", PremiumEducationPostConversionTest.class, 1),
    COLLECT_TEST("DRDNOTE_26451_AndroidCollect_v2", CollectTest.class, 1),
    QUOTA_CHOICE_SCREEN("DRDNOTE_26173_QuotaChoiceScreen_v2", QuotaChoiceScreenTest.class, 1),
    NOTE_CHOICE_SCREEN("DRDNOTE_26213_NoteChoiceScreen_v2", NoteChoiceScreenTest.class, 1),
    OFFLINE_NOTEBOOKS_COPY("DRDNOTE_26568_OfflineNotebookCopy", OfflineNotebookCopyTest.class, 1),
    OFFLINE_NOTEBOOKS_IMAGES("DRDNOTE_26567_OfflineNotebookImages", OfflineNotebookImageTest.class, 1),
    OFFLINE_NOTEBOOKS_DIALOG_VISUAL("DRDNOTE_26566_OfflineNotebookDialogVisual", OfflineNotebookDialogVisual.class, 1),
    REGISTRATION_REASSURE_COPY("DRDNOTE_26556_RegReassureCopy", RegReassureCopyTest.class, 1, true),
    REGISTRATION_VALUE_PROPS_COPY("DRDNOTE_26557_RegValuePropCopy", RegValuePropCopyTest.class, 1, true),
    REGISTRATION_IMAGES("DRDNOTE_26558_RegImages", RegImagesTest.class, 1, true),
    REGISTRATION_VISUAL_CLEANUP("DRDNOTE_26555_RegVisualCleanup", RegVisualCleanupTest.class, 1, true),
    TIERS_SINGLE_VIEW_TRANSITION("DRDNOTE_26477_TiersSingleViewTransition", TiersSingleViewTransitionTest.class, 1),
    TIERS_NO_PLUS("DRDNOTE_26559_TiersNoPlus", TiersNoPlusTest.class, 1),
    TIERS_DEVICE_FEATURE_HIGHLIGHT("DRDNOTE_26476_TiersDeviceFeatureHighlight", TiersDeviceFeatureHighlightTest.class, 1),
    TIERS_VISUAL_CHANGES("DRDNOTE_26475_TiersVisualChanges", TiersVisualChangesTest.class, 1),
    TIERS_PRICE_CTA("DRDNOTE_26473_TiersPriceCTA", TiersPriceCtaTest.class, 1),
    COLLECT_IMAGE_TYPE_COPY("DRDNOTE_26627_CollectImageTypeCopy", CollectImageTypeCopyTest.class, 1),
    COLLECT_VALUE_PROPS("DRDNOTE_26626_CollectValueProps", CollectValuePropsTest.class, 1),
    FIRST_NOTE_REMINDER_EXPERIMENT("DRDNOTE_26360_FLEReminder", FirstNoteReminderTest.class, 1),
    UPGRADE_ICON_COLOR("DRDNOTE_25982_PermUpgradeColor", UpgradeIconColorTest.class, 1),
    UPGRADE_IN_TOP_DRAWER("DRDNOTE_25983_PermUpgradeTopDrawer", UpgradeInTopDrawerTest.class, 1),
    OFFLINE_NOTEBOOKS("DRDNOTE_24611_v2", OfflineNotebooksTest.class, 1),
    /**
     * With only an id and a class this entry gets useFirebase 0, so it is not a Firebase test and
     * isV2Test returns true for it.
     */
    IAP_VS_WEB_BILLING("conv_drd_webBilling_DRDNOTE-19975_v1", InAppVsWebBillingTest.class),
    /**
     * The boolean literal picks the boolean overload, not the int one, so true here turns on
     * version-code bucketing rather than Firebase; this is the only entry that sets it, and it
     * also counts as a V2 test.
     */
    APP_RATER_TEST("flag_drd_appRater_DRDNOTE-19940", AppRaterTest.class, true),

    //The names of the following entries map to Google Tag Manager conditions
    //that resolve to various features/experiments.
    DUMMY_FOR_REGRESSION("regression"),
    PURCHASE_ELIGIBILITY("PlusToPremium"),
    FEATURE_CUSTOM_FONTS("feature_custom_fonts"),
    FEATURE_CE("feature_ce"),
    FEATURE_APP_INDEX("feature_app_index"),
    APP_INDEX_SERVICE_PERIOD("app_index_service_period"),
    TEALIUM_ENABLED("tealium_enabled"),

    /**
     * RTE_SYNC_V2 and INK_SHARED_BUFFER_ENABLED pass 1 and are Firebase tests, while
     * ENGINE_CONTROLLER between them uses the two-argument form and is a V2 test.
     */
    RTE_SYNC_V2("DRDNOTE_27394_rte_sync_v2", RteSyncTest.class, 1),
    ENGINE_CONTROLLER("flag_drd_commEngine_DRDNOTE-20204", EngineControllerTest.class),
    INK_SHARED_BUFFER_ENABLED("DRDNOTE_26749", InkSharedBufferTest.class, 1),

    PLUS_ENABLED("plus_enabled"),
    APP_VERSION_THRESHOLD("app_version_threshold"),
    INACTIVITY_SYNC_TIMEOUT("inactivity_sync_timeout_days"),

    DYNAMIC_FOREGROUND_SYNC_ENABLED("dynamic_foreground_sync_enabled");

    /**
     * Used here only by getBaseTest to report reflection failures.
     */
    protected static final TagLogger LOGGER = TagLogger.forTag(GtmExperiment.class.getSimpleName());

    private final String mId;
    private final Class<? extends BaseExperimentTest> mTestClass;
    /**
     * Not final: filled lazily by getBaseTest and then reused; it stays null for entries without a
     * test class or when creation fails.
     */
    private BaseExperimentTest<?> mTest;
    /**
     * Set only through the boolean three-argument constructor and read back by
     * useVersionCodeInBucketCalculation().
     */
    private final boolean mUseVersionCodeInBucketCalculation;
    /**
     * True only when the constructor got useFirebase == 1; any other int, including the 0 passed
     * by the shorter constructors, leaves it false.
     */
    private final boolean mIsFireBaseTest;
    private final boolean mIsPreRegistrationTest;

    GtmExperiment(String id) {
        this(id, null);
    }

    GtmExperiment(String id, Class<? extends BaseExperimentTest> testClass) {
        this(id, testClass, false);
    }

    GtmExperiment(String id, Class<? extends BaseExperimentTest> testClass, boolean useVersionCodeInBucketCalculation) {
        this(id, testClass, useVersionCodeInBucketCalculation, 0, false);
    }

    /**
     * Takes the Firebase choice as an int, which keeps a three-argument call apart from the
     * boolean overload above.
     */
    GtmExperiment(String id, Class<? extends BaseExperimentTest> testClass, int useFirebase) {
        this(id, testClass, false, useFirebase, false);
    }

    GtmExperiment(String id, Class<? extends BaseExperimentTest> testClass, int useFirebase, boolean isPreRegistration) {
        this(id, testClass, false, useFirebase, isPreRegistration);
    }

    /**
     * Only stores values and creates no test object; instantiation waits until getBaseTest is
     * called.
     */
    GtmExperiment(String id, Class<? extends BaseExperimentTest> testClass, boolean useVersionCodeInBucketCalculation, int useFirebase, boolean isPreRegistration) {
        mId = id;
        mTestClass = testClass;
        mUseVersionCodeInBucketCalculation = useVersionCodeInBucketCalculation;
        mIsFireBaseTest = useFirebase == 1;
        mIsPreRegistrationTest = isPreRegistration;
    }

    /**
     * Instantiates the test class through its public no-argument constructor on first call and
     * caches it on this constant. If reflection throws, the error is logged, null is returned, and
     * mTest stays null, so the next call tries again.
     */
    public BaseExperimentTest getBaseTest() {
        if (mTest == null && mTestClass != null) {
            try {
                mTest = mTestClass.newInstance();
            } catch (Exception e) {
                LOGGER.error("getBaseTest - failed to create object for " + mTestClass, e);
            }
        }

        return mTest;
    }

    public String getId() {
        return mId;
    }

    /**
     * Pre-registration entries get a leading plus sign: an entry with id X and isPreRegistration
     * true returns +X; all others return the id unchanged.
     */
    public String getSplitTestAction() {
        if (mIsPreRegistrationTest) {
            return "+" + mId;
        } else {
            return mId;
        }
    }

    public boolean isFirebaseTest() {
        return mIsFireBaseTest;
    }

    /**
     * True for entries that have a test class and are not Firebase tests; in the list above that
     * is IAP_VS_WEB_BILLING, APP_RATER_TEST and ENGINE_CONTROLLER.
     */
    public boolean isV2Test() {
        return mTestClass != null && !mIsFireBaseTest;
    }

    /**
     * Returns the id instead of the constant name, so string concatenation and log output show the
     * id; use name() for the Java name.
     */
    @Override
    public String toString() {
        return mId;
    }

    public boolean useVersionCodeInBucketCalculation() {
        return mUseVersionCodeInBucketCalculation;
    }
}

/*
 * Decides, once per process, whether billing is forced onto the web, using the IAP_VS_WEB_BILLING
 * experiment. isForceWebBillingEnabled reads the enabled group on its first call, stores the
 * answer in a static Boolean and returns that stored value on every later call, so a later group
 * change is not seen. All devices are included and BILLING_CONTROL is the default.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

import logging2.TagLogger;

public class InAppVsWebBillingTest extends BaseExperimentTest<InAppVsWebBillingTest.InAppVsWebBillingGroup> {

    protected static final TagLogger LOGGER = TagLogger.forClass(InAppVsWebBillingTest.class);

    /**
     * Null means not yet computed; after the first isForceWebBillingEnabled call it holds true or
     * false, and nothing in this class clears it.
     */
    private static Boolean sForceWebBillingEnabled = null;

    public InAppVsWebBillingTest() {
        super(GtmExperiment.IAP_VS_WEB_BILLING, InAppVsWebBillingGroup.class);
    }

    /**
     * @return if force web billing is enabled. Running this method caches the result for the entire session
     */
    public static boolean isForceWebBillingEnabled() {
        if (sForceWebBillingEnabled != null) {
            if (DEBUG) {
                LOGGER.debug("isForceWebBillingEnabled - returning cached value = " + sForceWebBillingEnabled);
            }
            return sForceWebBillingEnabled;
        }

        InAppVsWebBillingGroup enabledGroup = (InAppVsWebBillingGroup) TestGroups.getEnabledGroup(GtmExperiment.IAP_VS_WEB_BILLING);

        // A missing group is cached as false, so web billing stays off and TestGroups is not asked
        // again.
        if(enabledGroup == null) {
            if (DEBUG) {
                LOGGER.warn("isForceWebBillingEnabled - getEnabledTestGroup returned null; setting sForceWebBillingEnabled to false and returning");
            }
            return (sForceWebBillingEnabled = false);
        }

        if (DEBUG) {
            LOGGER.debug("isForceWebBillingEnabled - enabled test name = " + enabledGroup.name());
        }

        // Caches and returns true only for WEB_BILLING; BILLING_CONTROL caches false.
        return (sForceWebBillingEnabled = InAppVsWebBillingGroup.WEB_BILLING.equals(enabledGroup));
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public InAppVsWebBillingGroup getDefaultGroup() {
        return InAppVsWebBillingGroup.BILLING_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum InAppVsWebBillingGroup implements TestGroup {
        BILLING_CONTROL ("A_control"),
        WEB_BILLING ("B_webbilling");

        public String mGroupName;

        InAppVsWebBillingGroup(String test) {
            mGroupName = test;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}

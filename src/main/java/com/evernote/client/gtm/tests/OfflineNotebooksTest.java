/*
 * Answers which of four offline notebook prompts applies, based on the device's group in
 * OFFLINE_NOTEBOOKS, with CONTROL as the fallback and every device enrolled. The empty-state and
 * after-creation checks also exclude paying accounts, but the create-dialog check does not.
 */
package com.evernote.client.gtm.tests;

import com.evernote.Evernote;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;
import logging2.TagLogger;

public class OfflineNotebooksTest extends BaseExperimentTest<OfflineNotebooksTest.OfflineNotebooksGroup> {

    protected static final TagLogger LOGGER = TagLogger.forTag(OfflineNotebooksTest.class.getSimpleName());
    private static final boolean DEBUG = !Evernote.isRestrictedBuild();

    public OfflineNotebooksTest() {
        super(GtmExperiment.OFFLINE_NOTEBOOKS, OfflineNotebooksGroup.class);
    }

    private static OfflineNotebooksGroup getEnabledGroup() {
        return (OfflineNotebooksGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.OFFLINE_NOTEBOOKS);
    }

    public static boolean isControl() {
        // Calling equals on the constant means a null group gives false instead of throwing.
        return OfflineNotebooksGroup.CONTROL.equals(getEnabledGroup());
    }

    public static boolean isPromptAfterCreation() {
        // Group membership alone is not enough: a paying account in D_after_creation still gets
        // false here.
        return OfflineNotebooksGroup.PROMPT_AFTER_CREATION.equals(getEnabledGroup()) && !isPayingCurrentAccount();
    }

    public static boolean isShowOnCreateDialog() {
        // Unlike the empty-state and after-creation checks, this check does not filter out paying
        // accounts.
        return OfflineNotebooksGroup.ON_CREATE_DIALOG.equals(getEnabledGroup());
    }

    public static boolean isShowOnEmptyState() {
        // Returns true only for a non-paying account in C_empty_state.
        return OfflineNotebooksGroup.ON_EMPTY_STATE.equals(getEnabledGroup()) && !isPayingCurrentAccount();
    }

    @Override
    public OfflineNotebooksGroup getDefaultGroup() {
        return OfflineNotebooksGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum OfflineNotebooksGroup implements TestGroup {
        CONTROL("A_control_holdout"),
        ON_CREATE_DIALOG("B_create_dialog"),
        ON_EMPTY_STATE("C_empty_state"),
        PROMPT_AFTER_CREATION("D_after_creation");

        public String mGroupName;

        OfflineNotebooksGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}

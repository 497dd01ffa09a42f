/*
 * Supplies the title and body string resources for the offline notebook prompt from the device's
 * group in OFFLINE_NOTEBOOKS_COPY, falling back to A_Control and enrolling every device. Each
 * group carries four ids: a normal title and body, plus a premium variant of each. The static
 * getters choose the premium pair whenever TiersNoPlusTest.disablePlusTier() is true.
 */
package com.evernote.client.gtm.tests;

import com.evernote.R;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class OfflineNotebookCopyTest extends BaseExperimentTest<OfflineNotebookCopyTest.OfflineNotebookCopyGroup> {

    public OfflineNotebookCopyTest() {
        super(GtmExperiment.OFFLINE_NOTEBOOKS_COPY, OfflineNotebookCopyGroup.class);
    }

    public static int getBodyId() {
        // The group is looked up inside each branch, after the tier check. For example, B_SIMPLE
        // with the Plus tier disabled gives simple_copy_body_premium instead of simple_copy_body.
        return TiersNoPlusTest.disablePlusTier() ? getEnabledGroup().getBodyCopyPremium() : getEnabledGroup().getBodyId();
    }

    public static OfflineNotebookCopyGroup getEnabledGroup() {
        return (OfflineNotebookCopyGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.OFFLINE_NOTEBOOKS_COPY);
    }

    public static int getTitleId() {
        return TiersNoPlusTest.disablePlusTier() ? getEnabledGroup().getTitleCopyPremium() : getEnabledGroup().getTitleId();
    }

    public static boolean isNotebookNameGroup() {
        // Only D_NOTEBOOK_NAME uses the *_name title and body strings, so callers can test for
        // that group separately.
        return getEnabledGroup() == OfflineNotebookCopyGroup.D_NOTEBOOK_NAME;
    }

    @Override
    public OfflineNotebookCopyGroup getDefaultGroup() {
        return OfflineNotebookCopyGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum OfflineNotebookCopyGroup implements TestGroup {
        /**
         * In A_CONTROL only the title changes in the premium case, to top_dialog_header_title;
         * offline_notebook_body is used in both cases.
         */
        A_CONTROL("A_Control", R.string.offline_notebook_title, R.string.top_dialog_header_title, R.string.offline_notebook_body, R.string.offline_notebook_body),
        B_SIMPLE("B_Simple", R.string.simple_copy_title, R.string.simple_copy_title, R.string.simple_copy_body, R.string.simple_copy_body_premium),
        C_EMOTIONAL("C_Emotional", R.string.emotional_copy_title, R.string.emotional_copy_title, R.string.emotional_copy_body, R.string.emotional_copy_body_premium),
        D_NOTEBOOK_NAME("D_NotebookName", R.string.emotional_copy_title_name, R.string.emotional_copy_title_name, R.string.emotional_copy_body_name, R.string.emotional_copy_body_premium);

        private final String mGroupName;
        private final int mTitle;
        private final int mBody;
        private final int mTitleCopyPremium;
        private final int mBodyCopyPremium;

        /**
         * Arguments come in the order title, premium title, body, premium body, which differs from
         * the field order, so every new constant must follow this order.
         */
        OfflineNotebookCopyGroup(String groupName, int title, int titleCopyPremium, int body, int bodyCopyPremium) {
            mGroupName = groupName;
            mTitle = title;
            mBody = body;
            mTitleCopyPremium = titleCopyPremium;
            mBodyCopyPremium = bodyCopyPremium;
        }

        public int getBodyCopyPremium() {
            return mBodyCopyPremium;
        }

        public int getBodyId() {
            return mBody;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getTitleCopyPremium() {
            return mTitleCopyPremium;
        }

        public int getTitleId() {
            return mTitle;
        }
    }
}

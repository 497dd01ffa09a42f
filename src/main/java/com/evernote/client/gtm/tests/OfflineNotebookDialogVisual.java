/*
 * Picks which of three layouts the offline notebook dialog uses, based on the device's group in
 * OFFLINE_NOTEBOOKS_DIALOG_VISUAL, with A_Control as the fallback and every device enrolled.
 * OfflineNotebookImageTest also reads isControlGroup to choose its image, so these two experiments
 * combine.
 */
package com.evernote.client.gtm.tests;

import com.evernote.R;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class OfflineNotebookDialogVisual extends BaseExperimentTest<OfflineNotebookDialogVisual.OfflineNotebookDialogVisualGroup> {

    public OfflineNotebookDialogVisual() {
        super(GtmExperiment.OFFLINE_NOTEBOOKS_DIALOG_VISUAL, OfflineNotebookDialogVisualGroup.class);
    }

    public static OfflineNotebookDialogVisualGroup getEnabledGroup() {
        return (OfflineNotebookDialogVisualGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.OFFLINE_NOTEBOOKS_DIALOG_VISUAL);
    }

    public static int getLayoutId() {
        // Maps the group straight to its layout resource. For example, C_VISUAL gets
        // fragment_dialog_offline_notebook_visual.
        return getEnabledGroup().getLayout();
    }

    public static boolean isControlGroup() {
        // Also true when the default group applies, because getDefaultGroup returns A_CONTROL.
        return getEnabledGroup() == OfflineNotebookDialogVisualGroup.A_CONTROL;
    }

    @Override
    public OfflineNotebookDialogVisualGroup getDefaultGroup() {
        return OfflineNotebookDialogVisualGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum OfflineNotebookDialogVisualGroup implements TestGroup {
        A_CONTROL("A_Control", R.layout.fragment_dialog_offline_notebook_control),
        B_SYSTEM("B_System", R.layout.fragment_dialog_offline_notebook_system),
        C_VISUAL("C_Visual", R.layout.fragment_dialog_offline_notebook_visual);

        private final String mGroupName;
        private final int mLayout;

        OfflineNotebookDialogVisualGroup(String group, int layout) {
            mGroupName = group;
            mLayout = layout;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getLayout() {
            return mLayout;
        }
    }
}

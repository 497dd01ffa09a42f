/*
 * Chooses the drawable for the offline notebook dialog from two experiments.
 * OFFLINE_NOTEBOOKS_IMAGES decides between control and the devices image. Within control, the
 * dialog-visual group and the Plus-tier flag choose among four images. A_Control is the default,
 * and every device is enrolled.
 */
package com.evernote.client.gtm.tests;

import com.evernote.R;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class OfflineNotebookImageTest extends BaseExperimentTest<OfflineNotebookImageTest.OfflineNotebookImageGroup> {

    public OfflineNotebookImageTest() {
        super(GtmExperiment.OFFLINE_NOTEBOOKS_IMAGES, OfflineNotebookImageGroup.class);
    }

    /**
     * B_DEVICES always gets the devices image. In A_CONTROL, the dialog-visual control group gets
     * an _offline image and the other dialog groups get the plain one, each with a _plus_test
     * variant when Plus is disabled. For example, image A_CONTROL with dialog B_SYSTEM and Plus
     * disabled gives offline_notebook_dialog_image_plus_test.
     */
    public static int getDrawableId() {
        if (isControlGroup()) {
            if (OfflineNotebookDialogVisual.isControlGroup()) {
                return TiersNoPlusTest.disablePlusTier() ? R.drawable.offline_notebook_dialog_image_offline_plus_test : R.drawable.offline_notebook_dialog_image_offline;

            } else {
                return TiersNoPlusTest.disablePlusTier() ? R.drawable.offline_notebook_dialog_image_plus_test : R.drawable.offline_notebook_dialog_image;
            }
        } else {
            return R.drawable.offline_communication_dialog_image_offline_devices;
        }
    }

    public static OfflineNotebookImageGroup getEnabledGroup() {
        return (OfflineNotebookImageGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.OFFLINE_NOTEBOOKS_IMAGES);
    }

    public static boolean isControlGroup() {
        return getEnabledGroup() == OfflineNotebookImageGroup.A_CONTROL;
    }

    @Override
    public OfflineNotebookImageGroup getDefaultGroup() {
        return OfflineNotebookImageGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum OfflineNotebookImageGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_DEVICES("B_Devices");

        private final String mGroupName;

        OfflineNotebookImageGroup(String group) {
            mGroupName = group;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}

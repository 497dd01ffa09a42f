/*
 * Picks the title and body string resources for the collect value-proposition screen from the
 * group enabled for COLLECT_VALUE_PROPS. Only devices whose collect group has collect enabled
 * join, and the default is A_COLLECT_SAVE. Callers use the two static getters, and each of them
 * looks the group up again on every call.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.StringRes;
import com.evernote.R;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class CollectValuePropsTest extends BaseExperimentTest<CollectValuePropsTest.CollectValuePropsGroup> {
    public CollectValuePropsTest() {
        super(GtmExperiment.COLLECT_VALUE_PROPS, CollectValuePropsGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return CollectTest.getCollectTestGroup().isCollectEnabled();
    }

    @Override
    public CollectValuePropsGroup getDefaultGroup() {
        return CollectValuePropsGroup.A_COLLECT_SAVE;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * Returns the current group's title resource; under D_FIND_COLLECT, for example, it is
     * collect_value_prop_find_title.
     */
    public static int getTitleResId() {
        return ((CollectValuePropsGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.COLLECT_VALUE_PROPS)).getTitleResId();
    }

    /**
     * Returns the current group's body resource; only A_COLLECT_SAVE has its own body, and the
     * other three share collect_value_prop_shared_body.
     */
    public static int getBodyResId() {
        return ((CollectValuePropsGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.COLLECT_VALUE_PROPS)).getBodyResId();
    }

    public enum CollectValuePropsGroup implements TestGroup {
        /**
         * A and C share the collect title and differ only in body; B, C and D share the body and
         * differ only in title.
         */
        A_COLLECT_SAVE("A_CollectSave", R.string.collect_value_prop_collect_title, R.string.collect_value_prop_collect_body),
        B_SAVE_COLLECT("B_SaveCollect", R.string.collect_value_prop_save_title, R.string.collect_value_prop_shared_body),
        C_COLLECT_COLLECT("C_CollectCollect", R.string.collect_value_prop_collect_title, R.string.collect_value_prop_shared_body),
        D_FIND_COLLECT("D_FindCollect", R.string.collect_value_prop_find_title, R.string.collect_value_prop_shared_body);

        private final String mGroupName;
        private final int mTitleResId;
        private final int mBodyResId;

        CollectValuePropsGroup(String name, @StringRes int titleResId, @StringRes int bodyResId) {
            mGroupName = name;
            mTitleResId = titleResId;
            mBodyResId = bodyResId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getBodyResId() {
            return mBodyResId;
        }
    }
}

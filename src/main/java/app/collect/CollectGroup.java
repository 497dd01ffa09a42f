package app.collect;

public enum CollectGroup {

    A_CONTROL("A_Control"),
    B_COLLECT("B_Collect"),
    ;

    /**
     * Returns the mixed-case group name, which differs from the constant's name().
     */
    public String getGroupName() {
        return mGroupName;
    }

    private final String mGroupName;

    CollectGroup(String groupName) {
        mGroupName = groupName;
    }
}

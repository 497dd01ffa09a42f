package com.obnevio.discoveryinxiang.model;

/**
 * Posted on the bus when a shared-notes page opens, so that the other open pages finish and only
 * one stays in the back stack. mActivityPageType names the page that posted it (0 tags, 1 search,
 * 2 topic list, 3 note aggregation, 4 home page); a page keeps itself open only for its own type.
 */
public class EverhubKeepSingleActivityEvent {

    public final int mActivityPageType;

    public EverhubKeepSingleActivityEvent(int activityPageType) {
        this.mActivityPageType = activityPageType;
    }
}

package com.evernote.taskdata.model;

import com.obnevio.scannable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists every account has, which the user can't rename or delete. The inbox guid is the one
 * of the default list row the task table is created with.
 */
public enum FixedTaskList {
    INBOX("default", R.string.task_inbox),
    TODAY("today", R.string.task_today);

    public final String guid;
    public final int titleRes;

    FixedTaskList(String guid, int titleRes) {
        this.guid = guid;
        this.titleRes = titleRes;
    }

    public static List<String> getFixedListGuidExcludeInbox() {
        List<String> guids = new ArrayList<>();
        for (FixedTaskList list : values()) {
            if (list != INBOX) {
                guids.add(list.guid);
            }
        }
        return guids;
    }
}

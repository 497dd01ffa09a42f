package com.evernote.taskdata.model;

/**
 * A task list the user made (a task table row with data_type 1). Such a list can be picked,
 * renamed and deleted, unlike the fixed lists.
 */
public class DeletionCallback {

    public String guid;
    public String title;

    public DeletionCallback(String guid, String title) {
        this.guid = guid;
        this.title = title;
    }
}

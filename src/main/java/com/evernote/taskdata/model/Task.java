package com.evernote.taskdata.model;

/**
 * One row of the task table with data_type 0. Times are in milliseconds; zero or less means unset.
 */
public class Task {

    public String guid;
    public String title;
    public String taskListId;
    public String taskListTitle;
    public long dueTime;
    public long reminderTime;
    public int taskState;
}

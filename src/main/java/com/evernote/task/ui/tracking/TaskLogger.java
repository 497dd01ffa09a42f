package com.evernote.task.ui.tracking;

/**
 * Held by the task screens for their logging; the screens call nothing on it yet.
 */
public class TaskLogger {
}

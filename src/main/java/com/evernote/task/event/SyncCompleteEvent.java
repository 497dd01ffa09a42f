package com.evernote.task.event;

/**
 * Posted on the RxBus when the task data changed, so task screens reload.
 */
public class SyncCompleteEvent {
}

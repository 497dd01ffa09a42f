/*
 * Runs ReminderAsyncTask.moveReminder on a background thread, using the owner's context, account,
 * note guid and secondary guid together with the move arguments captured at construction. The
 * result goes back through the owner's callback on the main thread. Any exception from the move is
 * stored in error and passed to complete. A cancelled task calls cancel instead.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;

class ReminderAsyncTask$5 extends AsyncTask<Void, Void, Void> {
    Exception error;
    final ReminderAsyncTask owner;
    final ReminderAsyncTask.MoveDirection direction;
    final boolean syncNeeded;
    final boolean sendBroadcast;
    final long taskDate;
    final String noteGuidForMove;
    final long dueDate;

    /**
     * The parameters map onto the fields by position: swapNoteGuid becomes noteGuidForMove and
     * swapTaskDate becomes dueDate, and doInBackground passes them back to moveReminder in that
     * same order.
     */
    ReminderAsyncTask$5(ReminderAsyncTask task, ReminderAsyncTask.MoveDirection moveDirection, boolean doSync, boolean sendUpdateBroadcast, long targetTaskDate, String swapNoteGuid, long swapTaskDate) {
        super();
        this.owner = task;
        this.direction = moveDirection;
        this.syncNeeded = doSync;
        this.sendBroadcast = sendUpdateBroadcast;
        this.taskDate = targetTaskDate;
        this.noteGuidForMove = swapNoteGuid;
        this.dueDate = swapTaskDate;
    }

    @Override
    protected void onCancelled() {
        this.owner.callback.cancel();
    }

    @Override
    protected Void doInBackground(Void... voidArray) {
        try {
            ReminderAsyncTask.moveReminder(this.owner.context, this.owner.account, this.owner.noteGuid, this.owner.secondaryGuid, this.direction, this.syncNeeded, this.sendBroadcast, this.taskDate, this.noteGuidForMove, this.dueDate);
        }
        catch (Exception e) {
            // The exception is kept rather than rethrown, so onPostExecute still runs and reports
            // the failure through complete.
            this.error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        this.owner.callback.complete(this.error, null);
    }
}

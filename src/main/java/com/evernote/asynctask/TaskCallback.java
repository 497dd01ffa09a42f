/*
 * Receives a task's outcome: an exception and result on completion, or a cancel.
 */
package com.evernote.asynctask;

public interface TaskCallback<Result> {

    public void complete(Exception ex, Result result);

    public void cancel();
}

package com.evernote.asynctask;

/**
 * A task that produces a result and reports it through {@link TaskCallback}.
 *
 * @param <Result>
 */
public interface Task<Result> extends TaskCallback<Result> {

    /**
     * This is where the task does its work.
     *
     * @return
     * @throws Exception
     */
    public Result call() throws Exception;
}

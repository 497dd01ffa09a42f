/*
 * Keeps a process-wide queue of SyncTask objects mirrored in SyncTaskStore preferences. loadTasks
 * rebuilds the set on first use: it reads each stored string, derives a class name from its key
 * and calls that class's (JSONObject, String) constructor, deleting entries that fail. runTasks
 * runs each queued task and dequeues successes and tasks that reached 24 tries. It re-enqueues the
 * rest so their stored state is saved again.
 */
package com.evernote.sync;

import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.SyncTaskStore;
import com.evernote.util.SystemUtils;
import logging2.TagLogger;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTaskManager
{
	protected static final TagLogger logger = TagLogger.forTag(SyncTaskManager.class.getSimpleName());

	/**
	 * Null until loadTasks runs; after that a concurrent set, so runTasks can add and remove
	 * entries while iterating it.
	 */
	private static Set<SyncTask> syncTasks = null;


	/**
	 * Set.add ignores a task already present, but the task is still saved again through
	 * SyncTaskStore.
	 */
	public static void enqueue(SyncTask syncTask)
    {
		loadTasks();
        syncTasks.add(syncTask);
        SyncTaskStore.saveSyncTask2(Evernote.getAppContext(), syncTask);
    }

	/**
	 * Takes the text before the first underscore. Example: "a.b.Task_7" gives "a.b.Task"; a key
	 * without '_' is returned whole.
	 */
	private static String getTaskClassName (String taskId) {
		String className = taskId;
		int index = taskId.indexOf('_');
		if(index == -1) {
			return className;
		}
		return taskId.substring(0, index);
	}

	private static void loadTasks () {
		// Loads only once per process; later calls reuse the set.
		if(syncTasks != null) {
			return;
		}
		syncTasks = Collections.newSetFromMap(new ConcurrentHashMap<SyncTask, Boolean>());

		SharedPreferences preferences = SyncTaskStore.getSyncTaskPreferences(Evernote.getAppContext());

		Map<String, ?> pairs = preferences.getAll();
		Iterator<String> it = pairs.keySet().iterator();
		logger.debug("initSyncTasks(): Starting... ");
		while (it.hasNext())
		{
			String taskId = it.next();
			Object rawValue = pairs.get(taskId);
			// Values that are not strings are skipped and stay in storage.
			if (!(rawValue instanceof String))
			{
				continue;
			}
			String value = (String) rawValue;
			String className = getTaskClassName(taskId);
			try
			{
				// Call the constructor
				SyncTask syncInfo = (SyncTask) Class.forName(className)
						.getConstructor(JSONObject.class, String.class)
						.newInstance(new JSONObject(value), taskId);
				syncTasks.add(syncInfo);
				logger.debug("initSyncTasks(): Initialized SyncTask " + syncInfo.getStringId());
			} catch (ClassNotFoundException e)
			{
				logger.error("initSyncTasks(): Class likely removed - Failed to find class: " + className, e);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(taskId).apply();
			} catch (NoSuchMethodException e)
			{
				logger.error("initSyncTasks(): Failed to find the constructor for class: " + className, e);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(taskId).apply();
			} catch (JSONException e)
			{
				logger.error("initSyncTasks(): Failed to parse the JSON for class: " + className, e);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(taskId).apply();
			} catch (Exception e)
			{
				logger.error("initSyncTasks(): Other exception for class: " + className, e);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(taskId).apply();
			}
		}
	}

	private static void dequeue(SyncTask syncTask)
    {
		loadTasks();
        syncTasks.remove(syncTask);
        SyncTaskStore.removeSyncTask2(Evernote.getAppContext(), syncTask);
    }

	/**
	 * Any throwable from runTask counts as a failure, so one task cannot stop the loop.
	 */
	private static boolean runSingleTask(SyncTask task)
	{
		boolean runResult;
		try
		{
			runResult = task.runTask();
		} catch (Throwable t)
		{
			logger.error("runSyncTaskInternal(): SyncTask has failed. " + task.getStringId(), t);
			runResult = false;
		}
		return runResult;
	}

	public static void runTasks ()
	{
		loadTasks();

		for(SyncTask task : syncTasks)
		{
			if(runSingleTask(task))
			{
				logger.debug("runSyncTasks(): SyncTask " + task.getStringId() + " has succeeded.");
				dequeue(task);
			}
			else if(task.getTimesTried() >= 24)
			{
				String retryMsg = "runSyncTasks(): SyncTask " + task.getStringId() + " has exceeded max tries. Destroying...";
				logger.debug(retryMsg);
				SystemUtils.reportException(new Exception(retryMsg));
				dequeue(task);
			}
			else
			{
				logger.debug("runSyncTasks(): SyncTask " + task.getStringId() + " has failed. Scheduling retry.");
				// The set already holds the task, so this mainly re-saves its state through
				// SyncTaskStore.
				enqueue(task);
			}
		}
	}
}

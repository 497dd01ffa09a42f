/*
 * Edits the reminder fields of one note, either a personal note or a linked one. The presence of
 * secondaryGuid selects the linked notes table over the notes table. Each public instance method
 * starts an AsyncTask that builds ContentValues, calls NoteMerger.writeDraftJson, writes the row
 * through account.getSyncClock().update, and then calls notifyUpdate to request a sync or send a
 * broadcast if asked. Every outcome reaches the shared callback: complete(error, null) after the
 * work, or cancel when the task is cancelled. The static markReminderComplete and moveReminder do
 * their work synchronously on the caller's thread and let exceptions escape to the caller.
 */
package com.evernote.asynctask;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ToastUtils;

import app.scan.ScannableIntentKt;
import app.notes.SaveNoteDoneIntentBuilder;
import com.evernote.publicinterface.ScannableUris;
import logging2.TagLogger;
import model.codes.NotificationLevel;
import note.merge.NoteMerger;

import java.util.Calendar;
import java.util.Date;

public class ReminderAsyncTask {
	protected static final TagLogger log = TagLogger.forClass(ReminderAsyncTask.class);
	protected Context context;
	protected Account2 account;
	protected String noteGuid;
	protected String secondaryGuid;
	/**
	 * Receives complete or cancel from every task this object starts; the constructor rejects
	 * null, so the callbacks below can call it without a check.
	 */
	protected TaskCallback callback;
	/**
	 * Set only by setDueDate to the number of linked notebook rows whose notifications were
	 * switched back on; it is written in doInBackground and read in onPostExecute to decide
	 * whether to show a toast.
	 */
	protected int updatedCount;

	public enum MoveDirection {
		TOP,
		UP,
		DOWN,
		BOTTOM
	}

	public ReminderAsyncTask(final Context context, final Account2 account, final String noteGuid, final String secondaryGuid, final TaskCallback callback) {
		// secondaryGuid is allowed to be null; null is what routes every write here to the
		// personal notes table.
		if (callback == null || context == null || account == null || noteGuid == null) {
			throw new IllegalArgumentException();
		}
		this.context = context;
		this.account = account;
		this.noteGuid = noteGuid;
		this.secondaryGuid = secondaryGuid;
		this.callback = callback;
		this.updatedCount = 0;
	}

	/**
	 * When taskTodayIfPastDue is true, the given dueDate is ignored: the due date is cleared and
	 * task_date is set to the time of this call. Otherwise task_due_date gets the normalized date.
	 * In both cases the completion date is cleared, so the reminder becomes open again.
	 */
	@SuppressLint("StaticFieldLeak")
	public void setDueDate(final long dueDate, final boolean doSync, final boolean sendUpdateBroadcast,
			final boolean taskTodayIfPastDue) {
		try {
			// Normalize date passed in by adding 0 for seconds and milliseconds
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dueDate);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// For example, a dueDate of 10:15:42.789 is stored as 10:15:00.000 on the same day.
			final long normalizedDate = cal.getTimeInMillis();

			// Captured on the calling thread before the task starts, so task_date reflects when
			// setDueDate was called, not when the background work runs.
			final Date now = new Date();

			new AsyncTask<Void, Void, Void>() {
				Exception error = null;

				@Override
				protected void onCancelled() {
					callback.cancel();
				}

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						ContentValues newValues = new ContentValues();
						if (secondaryGuid != null) {
							if (taskTodayIfPastDue) {
								// The (Integer) cast picks the put(String, Integer) overload, so a
								// null value is stored for the column.
								newValues.put("task_due_date", (Integer) null);
								newValues.put("task_date", now.getTime());
							} else {
								newValues.put("task_due_date", normalizedDate);
							}
							newValues.put("task_complete_date", (Integer) null);
							newValues.put("dirty", String.valueOf(1));
						} else {
							if (taskTodayIfPastDue) {
								newValues.put("task_due_date", (Integer) null);
								newValues.put("task_date", now.getTime());
							} else {
								newValues.put("task_due_date", normalizedDate);
							}
							newValues.put("task_complete_date", (Integer) null);
							newValues.put("dirty", String.valueOf(1));
						}
						NoteMerger.writeDraftJson(account, noteGuid, secondaryGuid != null);
						if (secondaryGuid != null) {
							if (account != null) {
								account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, newValues, "guid=?", new String[]{noteGuid});
							}

							/*
							 Turn on notifications for the linked notebook if they were switched off
							 */
							newValues.clear();
							newValues.put("subscription_settings", Integer.valueOf(NotificationLevel.NOTIFICATION.getValue()));
							newValues.put("are_subscription_settings_dirty", Integer.valueOf(1));

							// Matches the linked notebook only while its subscription level equals
							// NONE, so notebooks already at another level are left alone and are
							// not counted in updatedCount.
							String whereStr = "guid=? AND subscription_settings=" +
									NotificationLevel.NONE.getValue();

							updatedCount = account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, newValues, whereStr, new String[]{secondaryGuid});

						} else {
							account.getSyncClock().update(ScannableUris.Notes.notesUri, newValues, "guid=?", new String[]{noteGuid});
						}
						notifyUpdate(context, account, doSync, sendUpdateBroadcast, noteGuid);
					} catch (Exception e) {
						error = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The toast appears only when at least one notebook was switched from NONE;
					// any exception from showing it is swallowed so that complete is still
					// reached.
					if (updatedCount > 0) {
						try {
							ToastUtils.show(R.string.notes_removed_from_notification, Toast.LENGTH_SHORT);
						} catch (Exception ignored) {
						}
					}
					callback.complete(error, null);
				}
			}.execute();
		} catch (Exception e) {
			// Covers failures while preparing or starting the task, and reports them through the
			// same complete call the task would use.
			this.callback.complete(e, null);
		}
	}

	/**
	 * Delegates the database work to markReminderComplete on a background thread; exceptions are
	 * handed to complete.
	 */
	public void completeReminder(final boolean doSync, final boolean sendUpdateBroadcast) {
		log.debug("completeReminder()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast);
		try {
			new AsyncTask<Void, Void, Void>() {
				Exception error = null;

				@Override
				protected void onCancelled() {
					callback.cancel();
				}

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						markReminderComplete(context, account, noteGuid, secondaryGuid, doSync, sendUpdateBroadcast);
					} catch (Exception e) {
						error = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					callback.complete(error, null);
				}
			}.execute();
		} catch (Exception e) {
			this.callback.complete(e, null);
		}
	}

	public void removeReminder(final boolean doSync, final boolean sendUpdateBroadcast) {
		removeReminderDetails(doSync, sendUpdateBroadcast, false);
	}

	/**
	 * With nullValues true, only the due and completion dates are cleared (putNull) and task_date
	 * is kept. With false, task_date is cleared as well. removeReminder passes false. After the
	 * write, any shown reminder notification for the note is dismissed.
	 */
	public void removeReminderDetails(final boolean doSync, final boolean sendUpdateBroadcast,
			final boolean nullValues) {
		try {
			new AsyncTask<Void, Void, Void>() {
				Exception error = null;

				@Override
				protected void onCancelled() {
					callback.cancel();
				}

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						ContentValues newValues = new ContentValues();
						if (secondaryGuid != null) {
							if (nullValues) {
								newValues.putNull("task_due_date");
								newValues.putNull("task_complete_date");
							} else {
								newValues.put("task_due_date", (Integer) null);
								newValues.put("task_date", (Integer) null);
								newValues.put("task_complete_date", (Integer) null);
							}
							newValues.put("dirty", String.valueOf(1));
						} else {
							if (nullValues) {
								newValues.putNull("task_due_date");
								newValues.putNull("task_complete_date");
							} else {
								newValues.put("task_due_date", (Integer) null);
								newValues.put("task_date", (Integer) null);
								newValues.put("task_complete_date", (Integer) null);
							}
							newValues.put("dirty", String.valueOf(1));
						}
						NoteMerger.writeDraftJson(account, noteGuid, secondaryGuid != null);
						if (secondaryGuid != null) {
							account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, newValues, "guid=?", new String[]{noteGuid});
						} else {
							account.getSyncClock().update(ScannableUris.Notes.notesUri, newValues, "guid=?", new String[]{noteGuid});
						}
						notifyUpdate(context, account, doSync, sendUpdateBroadcast, noteGuid);
						NotificationUtil.dismissReminder(account, noteGuid, secondaryGuid, null);
					} catch (Exception e) {
						error = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					callback.complete(error, null);
				}
			}.execute();
		} catch (Exception e) {
			this.callback.complete(e, null);
		}
	}

	/**
	 * Clears only task_complete_date, leaving task_date and the due date as they were, and
	 * dismisses the note's reminder notification.
	 */
	public void undoReminderDone(final boolean doSync, final boolean sendUpdateBroadcast) {
		log.debug("undoReminderDone()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast);
		try {
			new AsyncTask<Void, Void, Void>() {
				Exception error = null;

				@Override
				protected void onCancelled() {
					callback.cancel();
				}

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						ContentValues newValues = new ContentValues();
						if (secondaryGuid != null) {
							newValues.put("task_complete_date", (Integer) null);
							newValues.put("dirty", String.valueOf(1));
						} else {
							newValues.put("task_complete_date", (Integer) null);
							newValues.put("dirty", String.valueOf(1));
						}
						NoteMerger.writeDraftJson(account, noteGuid, secondaryGuid != null);
						if (secondaryGuid != null) {
							account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, newValues, "guid=?", new String[]{noteGuid});
						} else {
							account.getSyncClock().update(ScannableUris.Notes.notesUri, newValues, "guid=?", new String[]{noteGuid});
						}
						notifyUpdate(context, account, doSync, sendUpdateBroadcast, noteGuid);
						NotificationUtil.dismissReminder(account, noteGuid, secondaryGuid, null);
					} catch (Exception e) {
						error = e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					callback.complete(error, null);
				}
			}.execute();
		} catch (Exception e) {
			this.callback.complete(e, null);
		}
	}

	/**
	 * Stamps task_complete_date with the current time in milliseconds, writes the row, notifies,
	 * then dismisses the notification. Nothing is caught here; callers such as completeReminder
	 * catch and report failures.
	 */
	public static void markReminderComplete(Context context, Account2 account, String noteGuid, String secondaryGuid, boolean doSync, boolean sendUpdateBroadcast) {
		ContentValues newValues = new ContentValues();
		Date completeDate = new Date();
		NoteMerger.writeDraftJson(account, noteGuid, secondaryGuid != null);
		if (secondaryGuid != null) {
			newValues.put("task_complete_date", completeDate.getTime());
			newValues.put("dirty", String.valueOf(1));
		} else {
			newValues.put("task_complete_date", completeDate.getTime());
			newValues.put("dirty", String.valueOf(1));
		}
		if (secondaryGuid != null) {
			account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, newValues, "guid=?", new String[]{noteGuid});
		} else {
			account.getSyncClock().update(ScannableUris.Notes.notesUri, newValues, "guid=?", new String[]{noteGuid});
		}
		notifyUpdate(context, account, doSync, sendUpdateBroadcast, noteGuid);
		NotificationUtil.dismissReminder(account, noteGuid, secondaryGuid, null);
	}

	/**
	 * UP and DOWN swap dates between two notes: with targetTaskDate 100 and swapTaskDate 200, the
	 * row for noteGuid gets task_date 200 and the row for swapNoteGuid gets 100. TOP and BOTTOM
	 * set only noteGuid's task_date to swapTaskDate and ignore targetTaskDate and swapNoteGuid. A
	 * null direction changes no rows but still reaches notifyUpdate.
	 */
	public static void moveReminder(final Context context, @NonNull final Account2 account, final String noteGuid,
			final String secondaryGuid, MoveDirection direction, final boolean doSync,
			final boolean sendUpdateBroadcast, final long targetTaskDate, final String swapNoteGuid,
			final long swapTaskDate) {
		if (direction == MoveDirection.UP || direction == MoveDirection.DOWN) {
			// The guid check applies only to the swap directions, since TOP and BOTTOM never read
			// swapNoteGuid.
			if (TextUtils.isEmpty(swapNoteGuid)) {
				throw new IllegalArgumentException("swapNoteGuid is null or empty");
			}
			ContentValues newValues = new ContentValues();
			// Pass 0 writes noteGuid and pass 1 writes swapNoteGuid; each pass records a draft and
			// updates its own row.
			for (int i = 0; i < 2; i++) {
				Long taskDate = null;
				String guid = null;
				if (i == 0) {
					taskDate = swapTaskDate;
					guid = noteGuid;
				} else {
					taskDate = targetTaskDate;
					guid = swapNoteGuid;
				}
				NoteMerger.writeDraftJson(account, guid, secondaryGuid != null);
				if (secondaryGuid != null) {
					newValues.put("task_date", taskDate);
					newValues.put("dirty", String.valueOf(1));
					account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, newValues, "guid=?", new String[]{guid});
				} else {
					newValues.put("task_date", taskDate);
					newValues.put("dirty", String.valueOf(1));
					account.getSyncClock().update(ScannableUris.Notes.notesUri, newValues, "guid=?", new String[]{guid});
				}
				// The one ContentValues object is reused across both passes, so it is emptied
				// after each update.
				newValues.clear();
			}
		} else if (direction == MoveDirection.BOTTOM || direction == MoveDirection.TOP) {
			ContentValues newValues = new ContentValues();
			NoteMerger.writeDraftJson(account, noteGuid, secondaryGuid != null);
			if (secondaryGuid != null) {
				newValues.put("task_date", swapTaskDate);
				newValues.put("dirty", String.valueOf(1));
				account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, newValues, "guid=?", new String[]{noteGuid});
			} else {
				newValues.put("task_date", swapTaskDate);
				newValues.put("dirty", String.valueOf(1));
				account.getSyncClock().update(ScannableUris.Notes.notesUri, newValues, "guid=?", new String[]{noteGuid});
			}
		}
		// Only noteGuid is named in the broadcast, even when a second note's date was changed in
		// the swap.
		notifyUpdate(context, account, doSync, sendUpdateBroadcast, noteGuid);
	}

	/**
	 * The sync request uses the application context rather than the given one. The broadcast
	 * intent carries the account, the guid, note type 2 and a reminder-changed flag. Each of the
	 * two actions runs only when its flag is true.
	 */
	protected static void notifyUpdate(Context context, Account2 account, boolean doSync, boolean sendUpdateBroadcast,
			String noteGuid) {
		if (doSync) {
			SyncService.requestSync(Evernote.getAppContext(), null, "updateSync," + ReminderAsyncTask.class.getName());
		}
		if (sendUpdateBroadcast) {
			Intent intent = new SaveNoteDoneIntentBuilder().withAccount(account).withNoteGuid(noteGuid).withNoteType(
					2).withReminderChanged(true).getIntent();
			ScannableIntentKt.sendScannableBroadcast(context, intent);
		}
	}

}

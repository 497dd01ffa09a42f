package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.ScannableUris;
import logging2.TagLogger;

public class UsnStore {

	/**
	 * Logger implementation
	 */
	protected static final TagLogger logger = TagLogger.forClass(UsnStore.class);

	/**
	 * Return the latest business usn
	 *
	 * @return the latest business usn
	 */
	public static int getBusinessUsn(@NonNull Account2 account) {

		Cursor c = null;
		try {
			// Reads a single column from the sync state. If there is no row or the cursor is null,
			// the value falls back to 0.
			c = account.getTagProvider().query(ScannableUris.SyncState.uri, new String[] { "business_usn" }, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} finally {
			// The cursor is closed even when the value is returned from inside the try block.
			if (c != null)
				c.close();
		}
		return 0;
	}

	/**
	 * Return the latest msg max event id
	 *
	 * @return the latest msg max event id
	 */
	public static long getMsgMaxEventId(@NonNull Account2 account) {

		Cursor c = null;
		try {
			c = account.getTagProvider().query(ScannableUris.SyncState.uri, new String[] { "msg_max_event_id" }, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			if (c != null)
				c.close();
		}
		return 0;
	}

	/**
	 * Return the latest usn
	 *
	 * @return the latest usn
	 */
	public static int getUsn(@NonNull Account2 account) {
		Cursor c = null;
		try {
			c = account.getTagProvider().query(ScannableUris.SyncState.uri, new String[] { "usn" }, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} finally {
			if (c != null)
				c.close();
		}
		return 0;
	}

	/**
	 * Set the latest business usn
	 *
	 * @param lastUpdateCount the business usn
	 */
	public static void setBusinessUsn(@NonNull Account2 account, int lastUpdateCount) throws Exception {

		logger.debug("SETTING THE BUSINESS USN IN DB TO: " + lastUpdateCount);

		ContentValues row = new ContentValues();
		row.put("business_usn", lastUpdateCount);
		// The null selection updates every sync state row. Writes go through the sync clock, while
		// reads use the tag provider.
		account.getSyncClock().update(ScannableUris.SyncState.uri, row, null, null);

		// Record when the sync state was last updated.
		final long time = System.currentTimeMillis();
		// This runs only after the update succeeds, so a failed write leaves the last sync time
		// unchanged.
		account.getAccountInfo().setLastSyncTime(time);
	}

	/**
	 * Set the latest usn
	 *
	 * @param usn the usn
	 */
	public static void setUsn(@NonNull Account2 account, int usn) throws Exception {

		logger.debug("SETTING THE USN IN DB TO: " + usn);

		ContentValues row = new ContentValues();
		row.put("usn", usn);
		account.getSyncClock().update(ScannableUris.SyncState.uri, row, null, null);

		// Record when the sync state was last updated.
		final long time = System.currentTimeMillis();
		account.getAccountInfo().setLastSyncTime(time);
	}

}

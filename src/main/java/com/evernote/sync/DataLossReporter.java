/*
 * Records sync failures that carry certain server error codes. For a known note, it upserts a row
 * in the data_loss_reports table keyed by the note guid and updates the note's flags. It then logs
 * a trace event and, on a new thread, builds a description of the note (linked flag, content
 * class, resource mime types) before passing the exception to SystemUtils.reportException. Rows
 * written here are read by UpsyncFailureDialogActivity and flagged do_not_prompt_user by
 * SendDataLossLogActivity.
 */
package com.evernote.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.provider.ProviderQueries;
import com.evernote.util.SystemUtils;
import database.cursor.CursorMapper;
import app.db.ContentWriter;
import app.diagnostics2.DebugTrace;
import result.AccountLimitsException;
import result.ErrorCode;
import logging2.TagLogger;

import java.util.List;

public class DataLossReporter {
	protected static final TagLogger logger = TagLogger.forClass(DataLossReporter.class);

	/**
	 * Deletes every data_loss_reports row whose guid matches; a guid with no row leaves the table
	 * unchanged.
	 */
	public static void deleteReport(@NonNull Account2 account, String noteGuid)
	{
		ContentWriter.forAccount(account).table("data_loss_reports")
				.where("guid=?", noteGuid)
				.deleteQuietly();
	}

	/**
	 * Counts rows with this guid; upsertErrorReport uses the result to choose an update over an
	 * insert.
	 */
	private static boolean hasReport(String noteGuid, Account2 account2)
	{
		return ProviderQueries.tableQuery("data_loss_reports")
				.setProjection("guid")
				.whereEquals("guid", noteGuid)
				.buildFor(account2).count() > 0;
	}

	/**
	 * Form without a note: with a null guid, no row is written and no note description is traced;
	 * only the event log and the exception report happen.
	 */
	public static void reportException (
			@NonNull Account2 account,
			String logPrefix,
			AccountLimitsException e,
			long lastUpdated
	) {
		reportExceptionDetails(account, logPrefix, e, lastUpdated, null, false, null);
	}

	public static void reportExceptionDetails(
			@NonNull Account2 account,
			final String logPrefix,
			final AccountLimitsException e,
			final long lastUpdated,
			@Nullable final String noteGuid,
			final boolean isLinked,
			String extraInfo
	) {
		try {
			ErrorCode errorCode = e.getErrorCode();
			final String parameter = e.getParameter();
			// Only these five codes count as data loss; any other code returns without logging or
			// reporting anything.
			if(errorCode == ErrorCode.BAD_DATA_FORMAT || errorCode == ErrorCode.DATA_CONFLICT || errorCode == ErrorCode.LIMIT_REACHED
					|| errorCode == ErrorCode.DATA_REQUIRED || errorCode == ErrorCode.ENML_VALIDATION) {

				// Without a guid there is no row key, so the table and the note flags are skipped,
				// but the exception is still reported.
				if (noteGuid != null) {
					upsertErrorReport(account, errorCode, parameter, noteGuid);
					account.getSearchHelper().updateNoteFlags(noteGuid, isLinked, 64, 0);
				}
				DebugTrace.logEvent(logPrefix + ":: server error = " + errorCode + ", " + parameter + " note updated = " + lastUpdated + " isLinked = " + isLinked);
				// The resource query and the report run off the caller's thread; the thread
				// captures account, e and the final parameters.
				new Thread(){
					@Override
					public void run()
					{
						try {
							if(noteGuid != null) {
								StringBuilder builder = new StringBuilder();
								builder.append("Note[isLinked=")
										.append(isLinked)
										.append(",contentClass=")
										.append(account.getSearchHelper().getContentClass(noteGuid, isLinked));
								// A failing mime query drops only the resMimes part, and the outer
								// "Note[...]" text is still closed and logged. Example: two mimes
								// give "resMimes[image/png,application/pdf,]", with a trailing
								// comma.
								try {
									List<String> resMimes = ProviderQueries.tableQuery(isLinked ? "linked_resources" : "resources")
											.setProjection("mime")
											.whereEquals("note_guid", noteGuid)
											.buildFor(account)
											.toList(CursorMapper.STRING_MAPPER);

									if(resMimes != null && !resMimes.isEmpty()) {
										builder.append(",resMimes[");
										for(String mime : resMimes) {
											builder.append(mime)
													.append(",");
										}
										builder.append("]");
									}
								} catch(Throwable throwable) {
									logger.error("failed to fetch resource mimes");
								}
								builder.append("]");
								DebugTrace.logEvent(builder.toString());
							}
							SystemUtils.reportException(e);
						} catch(Throwable throwable) {
							logger.error("failed to report exception");
							SystemUtils.reportException(e);
						}
					}
				}.start();
			}
		} catch(Throwable throwable) {
             logger.error("failed logging exception", throwable);
        }
	}


	/**
	 * Both paths set error_code and param; guid is added only for an insert, because the update
	 * selects by it. The existence check and the write are separate operations.
	 */
	private static void upsertErrorReport (@NonNull Account2 account2, ErrorCode errorCode, String param, String noteGuid) {
		ContentWriter writer = ContentWriter.forAccount(account2).table("data_loss_reports")
				.putInt("error_code", errorCode.getValue())
				.putString("param", param);
		if (hasReport(noteGuid, account2))
		{
			writer.where("guid=?", noteGuid)
					.updateQuietly();
		}
		else
		{
			writer.putString("guid", noteGuid).insertQuietly();
		}
	}
}

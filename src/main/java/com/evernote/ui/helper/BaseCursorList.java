/*
 * Wraps a database Cursor as a positional list for the UI. Each typed getter moves the cursor to a
 * row and reads one column under a shared lock, and any failure becomes a default value (0 or
 * null) instead of an exception. The row count, emptiness and closed checks accept a missing or
 * closed cursor and report zero rows and closed. release and close drop the cursor, the context
 * and the change listener, so later getters fall back to their defaults. Subclasses supply the
 * cursor and override the per-row accessors, which return null here. Date columns are formatted by
 * an optional formatter, or else as relative dates.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.DateUtil2;

import java.io.Closeable;
import java.io.IOException;
import java.util.Calendar;

import logging2.TagLogger;

public abstract class BaseCursorList implements Closeable {

	protected static final TagLogger LOGGER = TagLogger.forClass(BaseCursorList.class);
	protected Cursor cursor;
	protected final Account2 account;
	/**
	 * Guards the move-then-read pair in each getter and in closeCursor, so another thread cannot
	 * move or close the cursor between moveToPosition and the column read.
	 */
	protected final Object lock = new Object();

    protected Calendar calendar = Calendar.getInstance();
    /**
     * Taken from the application context at construction, used for date formatting, and cleared by
     * release.
     */
    protected Context context = Evernote.getAppContext();

    private DateUtil2.DateFormatter dateFormatter;

    protected CursorChangeListener changeListener;

	public BaseCursorList(@NonNull Account2 account) {
		this.account = account;
	}

	/**
	 * A null list counts as empty, and so does a released or closed list, because getCount returns
	 * 0 when the cursor is unset or closed.
	 */
	public static boolean isNullOrEmpty(BaseCursorList list) {
		return list == null || list.isEmpty();
	}

	/**
	 * A list whose cursor was never set, or was nulled by closeCursor, counts as closed because
	 * isClosed returns true for a null cursor.
	 */
	public static boolean isNullOrClosed(BaseCursorList list) {
		return list == null || list.isClosed();
	}

	/**
	 * Any failure, such as an out-of-range position, a bad column index, or a null or closed
	 * cursor, is logged and yields 0. A real stored zero cannot be told apart from a failed read.
	 */
	public int getInt(int position, int columnIndex) {
		int i = 0;
		try {
			synchronized (lock) {
				cursor.moveToPosition(position);
				i = cursor.getInt(columnIndex);
			}
		} catch (Exception e) {
			LOGGER.error("getInt()::error=", e);
		}
		return i;
	}

	/**
	 * Follows the same move-and-read pattern as getInt, with 0 as the failure value.
	 */
	public long getLong(int position, int columnIndex) {
		long l = 0;
		try {
			synchronized (lock) {
				cursor.moveToPosition(position);
				l = cursor.getLong(columnIndex);
			}
		} catch (Exception e) {
			LOGGER.error("getLong()::error=", e);
		}
		return l;
	}

	/**
	 * Unlike getInt and getLong, this checks isNull first, so it can tell SQL NULL from zero. Both
	 * a NULL column and a failed read return null.
	 */
	@Nullable
	public Double getNullableDouble(int position, int columnIndex) {
		try {
			synchronized (lock) {
				cursor.moveToPosition(position);
				return cursor.isNull(columnIndex) ? null : cursor.getDouble(columnIndex);
			}
		} catch (Exception e) {
			LOGGER.error("getNullableDouble()::error=", e);
		}

		return null;
	}

	/**
	 * Failures are swallowed without logging and give null, the same result as a NULL column.
	 */
	public String getString(int position, int columnIndex) {
		String s = null;
		try {
			synchronized (lock) {
				cursor.moveToPosition(position);
				s = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Like getString, this returns null both for a NULL column and for any failure, and logs
	 * nothing.
	 */
	public byte[] getBlob(int position, int columnIndex) {
		byte[] s = null;
		try {
			synchronized (lock) {
				cursor.moveToPosition(position);
				s = cursor.getBlob(columnIndex);
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Returns 0 instead of throwing when the cursor is unset or closed; isEmpty and isNullOrEmpty
	 * rely on this.
	 */
	public int getCount() {
		try {
			if (null != cursor && !cursor.isClosed()) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			LOGGER.error("getCount()::error", e);
		}
		return 0;
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}
	
	/**
	 * Closes the cursor first, then drops the context and change listener. The separate listener
	 * field is left as it is.
	 */
	public void release() {
		closeCursor();
		if (null != context) {
			context = null;
		}
		changeListener = null;
	}

	@Override
	public void close() {
        release();
	}

	/**
	 * Closes under the lock so it cannot interleave with a getter's move and read. Nulling the
	 * field afterwards makes later isClosed calls return true through the null check.
	 */
	public void closeCursor() {
		synchronized (lock) {
			try {
				if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Any exception from the cursor is ignored, and the list is reported as closed.
	 */
	public boolean isClosed() {
		try {
			if (null != cursor) {
				return cursor.isClosed();
			}
		} catch (Exception e) {
        }
		return true;
	}

	/**
	 * Reads the column as a long timestamp inside the lock, then formats it outside the lock. It
	 * uses the formatter from setDateFormatter when one is set; otherwise it logs at info level
	 * and formats a relative date. Any failure returns null.
	 */
	public String getDateString(int position, int columnIndex) {
        try {
			long date;
			synchronized (lock) {
				cursor.moveToPosition(position);
				date = cursor.getLong(columnIndex);
			}
			if(dateFormatter == null) {
                LOGGER.info("!!! You should create date-time strategy for list of items");
                return DateUtil2.formatRelativeDate(context, date);
            } else {
				return dateFormatter.format3(context, date);
            }
		} catch (Exception e) {
			LOGGER.error("getDateString::", e);
			return null;
		}
	}

	public interface CursorChangeListener {
		void onCursorChanged(BaseCursorList target);
		void onCursorClosed(BaseCursorList target);
	}

	public abstract static class BaseGroupItem implements Comparable<BaseGroupItem> {

	}

	public void setDateFormatter(@NonNull DateUtil2.DateFormatter formatter) {
        this.dateFormatter = formatter;
    }

    public String getTitle(int position) {
		return null;
	}

	public String getName(int position) {
		return null;
	}

	/**
	 * Subclasses give the guid through either name; by default this reads getGuidAt.
	 */
	public String getGuid(int position) {
		return getGuidAt(position);
	}

	/**
	 * Returns null by default, so getGuid is also null unless a subclass overrides one of the two.
	 */
	public String getGuidAt(int position) {
		return null;
	}

	public String getText(int position, int columnIndex) {
		return getString(position, columnIndex);
	}

	public String getSubtitle(int position) {
		return null;
	}

	public void setChangeListener(CursorChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Told when the list regroups its data, and when the next chunk of a chunked query is read.
	 */
	public interface Listener {
		void onAdapterDataChanged(BaseCursorList list);

		void onNextChunk2(BaseCursorList list);
	}

	/**
	 * Set by setListener. Unlike changeListener, release does not clear it.
	 */
	protected Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}

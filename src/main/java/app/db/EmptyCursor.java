/*
 * Supplies fixed values for a cursor with no data: every numeric getter returns zero, getString
 * returns null and isNull returns false.
 */
package app.db;

import android.database.AbstractCursor;

/** Convenience class for creating an empty Cursor
 */
public abstract class EmptyCursor extends AbstractCursor {
    /**
     * Subclasses must still supply getCount and getColumnNames.
     */
    @Override
    public boolean isNull(int index) { return false; }

    @Override
    public double getDouble(int index) { return 0; }

    @Override
    public float getFloat(int index) { return 0; }

    @Override
    public int getInt(int index) { return 0; }

    @Override
    public long getLong(int index) { return 0; }

    @Override
    public short getShort(int index) { return 0; }

    @Override
    public String getString(int index) { return null; }
}

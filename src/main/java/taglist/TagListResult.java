package taglist;

import android.database.Cursor;

import androidx.annotation.Nullable;

/**
 * The result of a tag query: the kind of query, the open cursor over the tags (the caller closes
 * it through close()) with its row count, and whether the rows are sorted by name.
 */
public class TagListResult {

    private final int queryType;
    private int count;
    @Nullable
    private Cursor cursor;
    private boolean nameSorted;

    /**
     * @param queryType which query made the result: 1 tags of the business, 2 all tags, 3 a search
     */
    public TagListResult(int queryType) {
        this.queryType = queryType;
    }

    public int getQueryType() {
        return queryType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Nullable
    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(@Nullable Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean isNameSorted() {
        return nameSorted;
    }

    public void setNameSorted(boolean nameSorted) {
        this.nameSorted = nameSorted;
    }

    public void close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}

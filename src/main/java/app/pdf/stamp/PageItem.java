package app.pdf.stamp;

import android.graphics.RectF;

/**
 * An area of one page of the document: a snippet to copy onto a summary page.
 */
public class PageItem {
    private final RectF rect;
    private final int pageIndex;

    public PageItem(RectF rect, int pageIndex) {
        this.rect = rect;
        this.pageIndex = pageIndex;
    }

    /**
     * The area, in page coordinates.
     */
    public RectF getRect() {
        return rect;
    }

    /**
     * The area on its page; the same rectangle as getRect.
     */
    public RectF getBounds() {
        return rect;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}

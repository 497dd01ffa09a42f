/*
 * Keeps one PageUpdater for each notebook page that falls inside the scrolled viewport.
 * layoutPages reads the scroll position from the controller and clamps it. It then works out the
 * first and last visible page indices, keeps updaters that are still on screen, and gets new ones
 * from a small recycle pool or by loading them through the notebook controller. The new list is
 * published with its origin and per-page step under a lock on the visible list. Touch lookups,
 * page offsets and copyLayout read that published state, and setActivePage reports changes of
 * current page back to the controller.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Point;

import app.ink.InkException;
import app.notebook.NotebookController;
import app.notebook.PageInfo;
import app.notebook.PageResource;
import com.evernote.eninkcontrol.InkControlListener;
import com.evernote.eninkcontrol.model.DocumentModel;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class PageViewManager {
    /**
     * Supplies scroll offsets, page layout and visibility, and is told when the current page
     * changes.
     */
    private PageViewController view;
    private NotebookController pageSource;
    /**
     * After layoutPages this is one of visiblePages whenever any page is visible.
     */
    private PageUpdater activePage;
    /**
     * Ordered by page index; lookups use a page index minus firstIndex as the position in this
     * list.
     */
    List<PageUpdater> visiblePages = new ArrayList<PageUpdater>();
    /**
     * Pages that left the screen, oldest first, held for reuse when they scroll back into view.
     */
    List<PageUpdater> recycledPages = new ArrayList<PageUpdater>();

    /**
     * -1 in both means no layout has run since construction or reset.
     */
    int firstIndex = -1;
    int lastIndex = -1;  // inclusive
    /**
     * Scrolled position of page firstIndex; pageStep is the offset from one visible page to the
     * next, either (0, page length) or (page length, 0).
     */
    Point origin = new Point();
    Point pageStep = new Point();

    public PageViewManager(PageViewController controller) {
        view = controller;
        // The document is read once here, so pageSource stays the same object for this manager's
        // lifetime.
        pageSource = controller.getInkView().getDocument();
    }

    public void release() {

    }

    private void recyclePage(PageUpdater page) {
        synchronized (visiblePages) {
            // Dropping the oldest entry once more than three are held keeps the pool at four pages
            // at most.
            if (recycledPages.size() > 3) {
                recycledPages.remove(0);
            }
            recycledPages.add(page);
        }
    }

    // synchronized access to visiblePages
    private List<PageUpdater> snapshotVisiblePages() {
        synchronized (visiblePages) {
            // The copy lets callers iterate while layoutPages swaps or edits the list.
            return new ArrayList<PageUpdater>(visiblePages);
        }
    }

    /**
     * Because visiblePages is left empty, the next layoutPages call rebuilds the whole visible
     * range from scratch.
     */
    public void reset() {
        activePage = null;
        visiblePages.clear();
        recycledPages.clear();
        firstIndex = lastIndex = -1;
        origin.set(0, 0);
    }

    // Creates a page from modelResource, loading resources from pageSource, and reusing recycled pages when possible.
    private PageUpdater obtainPage(PageResource modelResource) {
        // A recycled page is matched by resource id and only has its page index refreshed;
        // otherwise the page is loaded. The result is null when loading returns null, and callers
        // skip nulls.
        PageUpdater page = takeRecycledPage(modelResource.getId());

        if (page != null) {
            page.model.setPageIndex(modelResource.getKind());
            return page;
        } else {
            DocumentModel model = pageSource.loadPage(view.documentId, modelResource.getId(), modelResource.getKind());
            if (model != null) {
                page = new PageUpdater(model, view.documentId, view, true);
            }
        }
        return page;
    }

    /**
     * Pages are laid out along one axis, with the notebook rect's height or width as the page
     * length, against the view height or width. Scroll offsets are zero or negative as content
     * moves past; positive values are capped. Example: page length 1000, view 1500, scrollY -2500
     * and five pages give startIndex 2, endIndex 3 and origin y -500.
     */
    public void layoutPages() {
        int totalOffset, visibleOffset, pageSize, pageWidth, viewportHeight, startIndex, endIndex;
        int stepX, stepY;

        List<PageResource> pages = pageSource.getPages();
        totalOffset = view.scrollX;
        visibleOffset = view.scrollY;
        if (view.isHorizontalLayout()) {
            PageLayout pageLayout = view.getPageState();
            pageSize = pageLayout.notebookRect.height();
            pageWidth = pageLayout.viewHeight;
            if (pageSize <= 0) {
                return;
            }
            viewportHeight = view.viewportHeight;
            // Scrolling before the first page is capped at the viewport height.
            if (visibleOffset > viewportHeight) {
                view.scrollY = visibleOffset = viewportHeight;
            }

            int scrollExtent = pageSize * pages.size();

            // True when the end of the last page comes before the end of the view, which leaves a
            // gap after the content.
            if (visibleOffset + scrollExtent < pageWidth)
            {
                // Maybe we don't have pages yet. Add one page.
                if (pages.size() == 0)
                {
                    pageSource.addPageAt(pages.size(), false);
                    return;
                }

                if (view.visible && visiblePages.size() > 0 && lastIndex == (pages.size() - 1))
                {
                    // The last page is visible; add a new page unless it has a background.
                    if (!visiblePages.get(visiblePages.size() - 1).model.hasBackground())
                    {
                        // Returns without laying out the current pages after appending one.
                        pageSource.addPageAt(pages.size(), false);
                        return;
                    }
                }

                // Example: three pages of 1000 in a 1500 view set scrollY to -1500, so the last
                // page ends at the bottom edge. Content shorter than the view goes back to 0.
                if (scrollExtent > pageWidth) {
                    view.scrollY = visibleOffset = pageWidth - scrollExtent;
                } else {
                    view.scrollY = visibleOffset = 0;
                }
            }
            // The number of page lengths scrolled past, e.g. 2.5 for scrollY -2500 and page length
            // 1000.
            view.zoom = -(float) visibleOffset / pageSize;

            startIndex = Math.max(-visibleOffset / pageSize, 0);
            // Index of the page holding the last visible pixel, limited to the last page. Example:
            // (2500 + 1499) / 1000 = 3.
            endIndex = Math.max(Math.min((-visibleOffset + pageWidth - 1) / pageSize, pages.size() - 1), 0);

            // Now the position of page startIndex: -2500 + 2 * 1000 = -500.
            visibleOffset += startIndex * pageSize;
            stepX = 0;
            stepY = pageSize;

        } else if (!view.isVerticalLayout()) {
            return;
        } else {
            PageLayout pageLayout = view.getPageState();
            pageSize = pageLayout.notebookRect.width();
            pageWidth = pageLayout.viewWidth;
            if (pageSize <= 0) {
                return;
            }
            if (totalOffset > 0) {
                // Unlike the other axis, the offset is limited to 0 here rather than to the
                // viewport size.
                view.scrollX = totalOffset = 0;
            }

            int scrollExtent = pageSize * pages.size();

            if (totalOffset + scrollExtent < pageWidth)
            {
                // Maybe we don't have pages yet. Add one page.
                if (pages.size() == 0)
                {
                    pageSource.addPageAt(pages.size(), false);
                    return;
                }

                if (view.visible && visiblePages.size() > 0 && lastIndex == (pages.size() - 1))
                {
                    // The last page is visible; add a new page unless it has a background.
                    if (!visiblePages.get(visiblePages.size() - 1).model.hasBackground())
                    {
                        pageSource.addPageAt(pages.size(), false);
                        return;
                    }
                }

                if (scrollExtent > pageWidth) {
                    view.scrollX = totalOffset = pageWidth - scrollExtent;
                }
            }
            view.zoom = -(float) totalOffset / pageSize;

            startIndex = Math.max(-totalOffset / pageSize, 0);
            endIndex = Math.max(Math.min((-totalOffset + pageWidth - 1) / pageSize, pages.size() - 1), 0);

            totalOffset += startIndex * pageSize;
            stepX = pageSize;
            stepY = 0;
        }

        List<PageUpdater> renderedPages;
        // Three cases: first fill, an unchanged range where only the origin moves, or a shifted
        // range where the lists are merged.
        if (visiblePages.isEmpty()) {
            // start
            renderedPages = new ArrayList<PageUpdater>();
            for (int index = startIndex; index <= endIndex; index++) {
                PageUpdater page = obtainPage(pages.get(index));
                if (page != null) {
                    renderedPages.add(page);
                }
            }
            synchronized (visiblePages) {
                origin.set(totalOffset, visibleOffset);
                pageStep.set(stepX, stepY);
                visiblePages = renderedPages;
                firstIndex = startIndex;
                lastIndex = endIndex;
            }
        } else if (firstIndex == startIndex && lastIndex == endIndex) {
            // no change to visible pages
            synchronized (visiblePages) {
                origin.set(totalOffset, visibleOffset);
                pageStep.set(stepX, stepY);
            }
        } else {
            // update
            renderedPages = new ArrayList<PageUpdater>();
            int index = startIndex;
            // New pages before the old first index, stopping at endIndex + 1 when the ranges don't
            // overlap. Example: old 2..4 and new 3..5 load nothing here, reuse 3 and 4, load 5
            // below, and recycle 2.
            for (; index < Math.min(firstIndex, endIndex + 1); index++) {
                PageUpdater page = obtainPage(pages.get(index));
                if (page != null) {
                    renderedPages.add(page);
                }
            }
            for (; index <= Math.min(endIndex, lastIndex); index++) {
                // Overlapping pages keep their existing updater, found at position index -
                // firstIndex of the old list.
                renderedPages.add(visiblePages.get(index - firstIndex));
            }
            for (; index <= endIndex; index++) {
                PageUpdater page = obtainPage(pages.get(index));
                if (page != null) {
                    renderedPages.add(page);
                }
            }
            // recycle old visible pages after constructing the new page list
            for (index = firstIndex; index <= lastIndex; index++) {
                if (index < startIndex || index > endIndex) {
                    PageUpdater page = visiblePages.get(index - firstIndex);
                    // Pages leaving the range are rendered as not visible before going into the
                    // pool.
                    setPageVisible(page, false);
                    recyclePage(page);
                }
            }

            // apply the new list (synchronously)
            synchronized (visiblePages) {
                origin.set(totalOffset, visibleOffset);
                pageStep.set(stepX, stepY);
                visiblePages = renderedPages;
                firstIndex = startIndex;
                lastIndex = endIndex;
            }
        }

        // Ensure activePage is on screen; activate page zero if not
        if (activePage == null || !visiblePages.contains(activePage)) {
            if (!visiblePages.isEmpty()) {
                setActivePage(visiblePages.get(0));
            } else if (activePage != null) {
                setActivePage(null);
            }
        }
    }

    private void scrollToIndex(int pageNo) {
        // Negative numbers become page 0, and numbers past the last page are ignored.
        if (pageNo < 0) pageNo = 0;
        List<PageResource> pages = pageSource.getPages();
        if (pageNo >= pages.size()) {
            return;
        }

        // In single-page mode the one visible page is swapped directly. Page identity is checked
        // by comparing the model name with the resource id.
        if (!view.isScrollable()) {
            PageResource pageNoModel = pages.get(pageNo);
            PageUpdater page = visiblePages.isEmpty() ? null : visiblePages.get(0);
            if (page != null && page.model.getName().equals(pageNoModel.getId())) {
                return; // already on the right page
            }
            // create the new PageView
            PageUpdater newPage = obtainPage(pageNoModel);
            if (newPage == null) {
                return;
            }
            synchronized (visiblePages) {
                visiblePages.clear();
                visiblePages.add(newPage);
            }
            setActivePage(newPage);
            // The old page is hidden only after the new one has become active.
            setPageVisible(page, false);
            return;
        }

        if (pageNo == 0 && view.scrollX == view.viewportWidth && view.scrollY == view.viewportHeight) {
            // first page
            layoutPages();
            return;
        }

        // Scrolling happens only for pages outside the current range. The offset puts the page at
        // the leading edge, e.g. page 3 with length 1000 gives -3000.
        if (pageNo < firstIndex || pageNo > lastIndex) {
            // page is not visible

            if (view.isHorizontalLayout()) {
                PageLayout pageLayout = view.getPageState();
                view.scrollTo2(view.scrollX, -pageLayout.notebookRect.height() * pageNo);
            } else if (view.isVerticalLayout()) {
                PageLayout pageLayout = view.getPageState();
                view.scrollTo2(-pageLayout.notebookRect.width() * pageNo, view.scrollY);
            }
        }
    }

    // Fetches a recycled page, removes it from the list (so that another caller can't also acquire it), and returns
    // it.
    private PageUpdater takeRecycledPage(String modelName) {
        synchronized (visiblePages) {
            // Removing and then returning or breaking right away ends the for-each loop, so the
            // removal can't disturb the iteration.
            for (PageUpdater page : recycledPages) {
                if (modelName.equals(page.model.getName())) {
                    if (recycledPages.remove(page)) {
                        return page;
                    }
                    break;
                }
            }
        }

        return null;
    }

    private void setPageVisible(PageUpdater page, boolean visible) {
        // Null pages and pages whose model is not saved are skipped. updateAllPages passes its
        // sync flag through as the visibility argument.
        if (page != null && page.model.isSaved()) {
            pageSource.renderPage(page, true, visible);
        }
    }

    public PageUpdater getActivePage() {
        return activePage;
    }

    /**
     * Subtracts the scroll offset and divides by the page length; e.g. y 700 with scrollY -2500
     * and length 1000 gives page 3. Integer division truncates toward zero, so offsets -999..-1
     * map to page 0. Throws in non-scrolling layouts.
     */
    public PageUpdater getPageForTouch(int x, int y) {
        int pageIndex;
        if (view.isHorizontalLayout()) {
            PageLayout pageLayout = view.getPageState();
            int pageHeight = pageLayout.notebookRect.height();
            int offset = y - view.scrollY;
            pageIndex = offset / pageHeight;

        } else if (view.isVerticalLayout()) {
            PageLayout pageLayout = view.getPageState();
            int pageWidth = pageLayout.notebookRect.width();
            int offset = x - view.scrollX;
            pageIndex = offset / pageWidth;

        } else {
            throw new RuntimeException("VPMgr: getIndexedViewedPageForTouch() Not implemented for no scrolling yet");
        }

        // Touches outside the visible range return null; a hit stamps its page number on the
        // updater.
        if (pageIndex >= firstIndex && (pageIndex - firstIndex) < visiblePages.size()) {
            PageUpdater page = visiblePages.get(pageIndex - firstIndex);
            page.pageNo = pageIndex;
            return page;
        }
        return null;
    }

    /**
     * Counts how many pages can show at once, plus one; it is not the document's page count.
     * Example: a view of 1500 with pages of 1000 gives 1 + 1499 / 1000 = 2, so the result is 3.
     */
    public int getPageCount() {
        if (!view.isScrollable()) {
            return 1;
        }
        if (view.isHorizontalLayout()) {
            PageLayout pageLayout = view.getPageState();
            int pageSize = pageLayout.notebookRect.height();
            int visiblePageCount = 1 + (pageLayout.viewHeight-1) / pageSize;
            return visiblePageCount + 1;
        } else if (view.isVerticalLayout()) {
            PageLayout pageLayout = view.getPageState();
            int pageWidth = pageLayout.notebookRect.width();
            int visiblePageCount = 1 + (pageLayout.viewWidth-1) / pageWidth;
            return visiblePageCount + 1;
        } else {
            return 1;
        }
    }

    /**
     * Get the offset of the page from the left or top of the scrollable surface.
     */
    void getPageOffset(PageUpdater pageUpdater, Point offset) {
        int pageIndex = visiblePages.indexOf(pageUpdater);
        if (pageIndex < 0) {
            offset.set(0, 0);
        } else {
            offset.set(origin.x + (pageIndex * pageStep.x), origin.y + (pageIndex * pageStep.y));
        }
    }

    /**
     * Copy layout information into the provided outputs.
     *
     * @param out_pageList   the List<PageUpdater> of currently viewed pages
     * @param out_origin     the origin of the first visible page
     * @param out_pageOffset the scrolling step from one page to the next
     */
    public void copyLayout(List<PageUpdater> out_pageList, Point out_origin, Point out_pageOffset) {
        // The field is read once with no lock taken, so the copy comes from a single list even if
        // layoutPages replaces it. Null point outputs are skipped.
        List<PageUpdater> copy = visiblePages;
        out_pageList.clear();
        out_pageList.addAll(copy);
        if (out_origin != null)
            out_origin.set(origin.x, origin.y);
        if (out_pageOffset != null)
            out_pageOffset.set(pageStep.x, pageStep.y);
    }

    /**
     * Activates a page that is already visible and notifies the controller.
     */
    public boolean setActivePage(PageUpdater page) {
        if (!visiblePages.contains(page)) {
            return false;
        }
        if (page != activePage) {
            view.setCurrentPage(page);
            activePage = page;
            view.updatePageData();
            return true;
        }
        return false;
    }

    public void setActivePageForTouch2(int x, int y) {
        if (view.isHorizontalLayout()) {
            PageLayout pageLayout = view.getPageState();
            int pageHeight = pageLayout.notebookRect.height();
            int offset = y - view.scrollY;
            // Negative offsets become page 0 before firstIndex is subtracted. Touches outside the
            // visible range are ignored instead of returning a result.
            int pageIndex = Math.max(offset / pageHeight, 0) - firstIndex;

            if (pageIndex >= 0 && pageIndex < visiblePages.size()) {
                setActivePage(visiblePages.get(pageIndex));
            }
        } else if (view.isVerticalLayout()) {
            PageLayout pageLayout = view.getPageState();
            int pageWidth = pageLayout.notebookRect.width();
            int offset = x - view.scrollX;
            int pageIndex = Math.max(offset / pageWidth, 0) - firstIndex;
            if (pageIndex >= 0 && pageIndex < visiblePages.size()) {
                setActivePage(visiblePages.get(pageIndex));
            }
        } else {
            throw new RuntimeException("VPMgr: setActivePageForTouch() Not implemented for no scrolling yet");
        }
    }

    /**
     * Refused while drawing. The tag must equal the current notebook's timestamp; a missing
     * notebook, a mismatch or any exception asks the controller to restart and returns false.
     * Otherwise it scrolls to the editing page, using its kind as the index.
     */
    public boolean resetCurrentPage2(long tag) {
        if (view.isDrawing()) {
            return false;
        }

        try {
            PageInfo notebook = pageSource.getCurrentNotebook();
            if (notebook == null || notebook.getTimestamp() != tag) {
                view.reportReason(InkControlListener.CloseReason.ReasonRestart);
                return false;
            }
            PageResource editingPage = pageSource.getEditingPage2();
            if (editingPage != null) {
                scrollToIndex(editingPage.getKind());
            }
        } catch (Exception ex) {
            TagLogger.verbose(ex, "============= resetCurrentPage(): exception: ");
            view.inkView.reportError(new InkException("resetCurrentPage():", false, ex));
            view.reportReason(InkControlListener.CloseReason.ReasonRestart);
            return false;
        }

        return true;
    }

    // Iterates over currently visible pages and re-renders them.
    public void updateAllPages(boolean sync) {
        List<PageUpdater> pages = snapshotVisiblePages();
        for (PageUpdater page : pages) {
            setPageVisible(page, sync);
        }
    }
}

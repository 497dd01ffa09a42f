/*
 * Tracks the notebooks and pages held by a PageDataStore, and which notebook and page are being
 * edited, and tells registered listeners about changes. refreshCurrent is the main entry. It
 * reloads notebook records from the store and keeps the current notebook if its id still exists,
 * otherwise it takes the first. It sets ready when the store returned a list, then calls
 * setCurrentNotebook, which loads that notebook's pages and picks the editing page. Most methods
 * do nothing, or return false, null or -1, until ready is true. Change type 6 in notifyListeners
 * resets everything to the not-ready state.
 */
package app.notebook;

import android.content.Context;

import app.graphics.DebugLog;
import app.ink.InkViewHost;
import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.model.BackgroundType;
import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotebookController {
    public interface Listener {
        void onPageChanged(long guid, int changeType);

        void onNotebookRefreshed();
    }

    InkControlHost view;

    /**
     * Guarded by synchronizing on the set itself. add, remove and both notify loops take that
     * lock.
     */
    Set<Listener> listeners = new HashSet<Listener>();
    /**
     * Set by refreshCurrent to whether the store returned a notebook list, and cleared by change
     * type 6.
     */
    boolean ready = false;
    List<PageInfo> notebooks = null;
    private PageInfo currentNotebook;
    PageDataStore store = null;
    private List<PageResource> pages;
    Context context = null;
    BackgroundType settings = BackgroundType.createDefault();
    private PageResource editingPage;

    public NotebookController(InkControlHost view, PageDataStore store) {
        this.view = view;
        this.store = store;
    }

    private boolean insertPage(PageInfo notebook, int index, String paperName, boolean addToDatabase) {
        if (this.ready && notebook != null) {
            // Width comes from getScale and height from getType, matching how Notebook maps those
            // getters.
            PUSizeF size = new PUSizeF(notebook.getScale(), notebook.getType());
            DocumentModel noteBook = DocumentModel.create(size);
            noteBook.setPageIndex(index);

            // getTimestamp serves as the notebook id in the store, and the store's answer is
            // returned as the insert result.
            return store.checkPageData(notebook.getTimestamp(), noteBook, index, paperName,
                    addToDatabase);
        }
        return false;
    }

    private boolean setEditingPage(PageResource currentPage2) {
        // Selecting the page already being edited returns false with no side effects.
        if (!this.ready || currentPage2 == editingPage || this.currentNotebook == null) {
            return false;
        }

        // The page must be in the loaded list; contains compares with equals.
        if (this.pages == null || !this.pages.contains(currentPage2)) {
            return false;
        }

        if (currentPage2 == null) {
            return false;
        }

        String oldPageId = (editingPage == null)? null : editingPage.getId();
        editingPage = currentPage2;
        String newPageId = (editingPage == null)? null :editingPage.getId();

        // Calls store.deleteResource for the new page id in the current notebook, before listeners
        // are told.
        if (newPageId != null) {
            store.deleteResource(currentNotebook, newPageId);
        }

        // Listeners are told only when the page id actually changes. Going from no page to "a"
        // notifies; moving from "a" to a different page object that also has id "a" does not.
        if (((newPageId == null || oldPageId == null) && newPageId != oldPageId)
                || !newPageId.equals(oldPageId)) {
            notifyChanged();
        }
        return true;
    }

    /**
     * Returns -1 when there is no page list or no id, defaultValue when the id is not found, and
     * otherwise the position of the first match.
     */
    private int indexOfPage(String pageId, int defaultValue) {
        if (this.pages == null || pageId == null) {
            return -1;
        } else {
            int index = 0;
            for (PageResource page : this.pages) {
                if (pageId.equals(page.getId())) {
                    return index;
                }
                index++;
            }
            return defaultValue;
        }
    }

    private void reloadNotebooks() {
        refreshCurrent();
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
                listeners.add(listener);
        }
    }

    public void renderPage(PageUpdater page, boolean forceCurrentPage, boolean doThumbnail) {
        store.refreshPage(page, forceCurrentPage, doThumbnail);
        // The page view is disabled after the store refreshes it.
        page.setEnabled(false);
    }

    /**
     * Creates a record with the view's default page size, adds it to the list and inserts one page
     * at index 0 using the default paper. If that insert fails, the list is reloaded, but the new
     * notebook is still returned.
     */
    public PageInfo createNewNotebook2() {
        if (!this.ready) {
            return null;
        } else {
            PageInfo notebook = store.createRecord("UNKNOWN FROM ANDROID", view.getDefaultPageSize(), false);
            if (notebook != null) {
                notebooks.add(notebook);
                if (!insertPage(notebook, 0, settings.getDisplayName(), true)) {
                    TagLogger.verbose("============= createNewNotebook(): addEmptyPageIntoPad failed");
                    refreshCurrent();
                }
                return notebook;
            } else {
                return null;
            }
        }
    }

    public PageInfo getCurrentNotebook() {
        return !this.ready ? null : this.currentNotebook;
    }

    public long getCurrentNotebookId() {
        return this.ready && this.currentNotebook != null ? this.currentNotebook.getTimestamp() : -1L;
    }

    public List<PageResource> getPages() {
        return this.pages;
    }

    public int getPageCount() {
        return this.pages == null ? 0 : this.pages.size();
    }

    public PageResource getEditingPage2() {
        if (this.ready && this.pages != null) {
            return editingPage;
        } else {
            // Throws rather than returning null when not ready or when no pages are loaded. A null
            // editing page can still come back when the notebook has no pages.
            throw new RuntimeException(" getEditingPage() - not available");
        }
    }

    public PageInfo findNotebook(long guid) {
        // The current notebook is checked first, then the list, matching getTimestamp against the
        // id.
        if (this.currentNotebook != null && this.currentNotebook.getTimestamp() == guid) {
            return this.currentNotebook;
        } else {
            if (this.notebooks != null) {
                for (PageInfo notebook : this.notebooks) {
                    if (notebook.getTimestamp() == guid) {
                        return notebook;
                    }
                }
            }

            return null;
        }
    }

    public void addPageAt(int index, boolean edited) {
        if (this.currentNotebook != null) {
            String paperName;
            // Takes the paper of the page before the insert point. For example, index 2 with 5
            // pages uses pages.get(1).getPath(). Index 0, no page list, or an index past the end
            // uses the default paper.
            if (index > 0 && this.pages != null && this.pages.size() >= index) {
                PageResource newPage = this.pages.get(index - 1);
                paperName = newPage.getPath();
            } else {
                paperName = settings.getDisplayName();
            }
            // edited is passed on as addToDatabase, and the insert result is dropped.
            this.insertPage(this.currentNotebook, index, paperName, edited);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public DocumentModel loadPage(long padId, String pageName, int pageIndex) {
        DocumentModel page = this.store.loadPageModel(padId, pageName);
        // The index is applied only for a non-negative index and a loaded model.
        if (pageIndex >= 0 && page != null) {
            page.setPageIndex(pageIndex);
        }

        return page;
    }

    void notifyChanged() {
        synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onNotebookRefreshed();
                }
        }
    }

    public void notifyListeners(long padId, int changeType) {
        // Type 6 clears all state and ready. Types 2, 3 and 5 reload from the store. Other types
        // only reach listeners. In every case, onPageChanged follows.
        if (changeType == 6) {
            this.notebooks = null;
            this.ready = false;
            this.currentNotebook = null;
            this.pages = null;
            editingPage = null;
        } else if (changeType == 2 || changeType == 3 || changeType == 5) {
            this.refreshCurrent();
        }

        synchronized (this.listeners) {
                for (Listener listener : this.listeners) {
                    listener.onPageChanged(padId, changeType);
                }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (this.listeners) {
                // Loops until remove returns false. A HashSet holds each listener once, so at most
                // one removal happens.
                while (this.listeners.remove(listener)) {
                }
        }
    }

    /**
     * Synchronized on the controller, as resizePaper is, which calls it while holding that lock.
     */
    public synchronized void refreshCurrent() {
        List<PageInfo> notebooks = store.listRecords();
        PageInfo currentNotebook = this.currentNotebook;
        PageInfo newCurrent = null;
        if (currentNotebook != null && notebooks != null) {
            long guid = currentNotebook.getTimestamp();
            for (PageInfo notebook : notebooks) {
                // The scan keeps going after a match, so with duplicate ids the last matching
                // record becomes current.
                if (notebook.getTimestamp() == guid) {
                    newCurrent = notebook;
                }
            }
        }

        // Falls back to the first record when the old current one is gone or there was none.
        if (newCurrent == null && notebooks != null && !notebooks.isEmpty()) {
            newCurrent = notebooks.get(0);
        }

        this.notebooks = notebooks;
        // ready must be set before setCurrentNotebook, which does nothing while not ready.
        this.ready = this.notebooks != null;
        this.setCurrentNotebook(newCurrent);
        // Outside single mode, an empty store gets one new notebook.
        if (this.ready && !store.isSingleMode() && this.notebooks.isEmpty()) {
            this.createNewNotebook2();
        }

    }

    public synchronized boolean resizePaper(int newWidth, int newHeight) {
        // A size below 50 in either dimension is refused.
        if (newWidth < 50 || newHeight < 50) {
            return false;
        }

        InkViewHost inkView = view.getToolSettings();
        if (inkView == null) {
            return false;
        } else if (inkView.isScrolling() || inkView.canScroll(false)) {
            return false;
        } else {
            inkView.refreshLayout();

            List<PageResource> pages2 = getPages();

            for (PageResource resource : pages2) {
                // Every page must report isDirty; for NotebookPage that is its blank flag, so one
                // page without it blocks the resize.
                if (!resource.isDirty()) {
                    return false;
                }
            }

            ArrayList<PageUpdater> views = new ArrayList<PageUpdater>();
            inkView.layoutPages(views, null, null);
            for (PageUpdater page : views) {
                // Every laid-out page that has a model must have a background.
                if (page.model != null && !page.model.hasBackground()) {
                    return false;
                }
            }

            PageLayout layout = inkView.getPageState();
            if (layout == null) {
                return false;
            }

            // The host applies the new size. The store is reopened, the list reloaded and the zoom
            // reset only when that succeeds.
            if (!view.dispatchPageTap(newWidth, newHeight, layout, false)) {
                return false;
            } else {
                store.open();
                refreshCurrent();
                inkView.resetZoom();
                return true;
            }
        }
    }

    public boolean selectPageById(String id) {
        // Returns false when nothing is loaded, when the id is already the editing page, or when
        // the id is unknown. Otherwise setEditingPage decides.
        if (!this.ready || this.currentNotebook == null || this.pages == null) {
            return false;
        } else if (editingPage != null && editingPage.getId().equals(id)) {
            return false;
        } else {
            int index = this.indexOfPage(id, -1);
            if (index < 0) {
                return false;
            } else {
                PageResource newEditingPage = this.pages.get(index);
                return setEditingPage(newEditingPage);
            }
        }
    }

    public boolean setCurrentNotebook(PageInfo notebook) {
        // Returns true without doing anything while not ready.
        if (!this.ready) {
            return true;
        } else if (notebook == null) {
            this.currentNotebook = null;
            this.pages = null;
            editingPage = null;
            return true;
        } else {
            try {
                // Pages are listed by the notebook id before currentNotebook is set, so a failure
                // here leaves both cleared.
                this.pages = this.store.listResourceRecords(notebook.getTimestamp(), true);
                this.currentNotebook = notebook;
                PageResource newEditingPage;
                if (this.pages.size() == 0) {
                    newEditingPage = null;
                    editingPage = null;
                } else {
                    // getName is read as the id of the page to open. An unknown id falls back to
                    // index 0 through indexOfPage's default.
                    String pageId = notebook.getName();

                    int index;
                    if (pageId == null) {
                        index = 0;
                    } else {
                        index = this.indexOfPage(pageId, 0);
                    }

                    if (index < 0) {
                        index = 0;
                    }
                    newEditingPage = this.pages.get(index);
                }
                // With no pages, editingPage is already null, so this call returns false and does
                // not notify.
                setEditingPage(newEditingPage);
                return true;
            } catch (Exception e) {
                // On failure, pages and the current notebook are cleared, but editingPage keeps
                // its old value.
                TagLogger.verbose(e, "============= setCurrentlyEditingNotebook(): exception");
                this.pages = null;
                this.currentNotebook = null;
                return false;
            }
        }
    }

    public void loadMetadata() {
        // Works on the controller the host returns, storing the host's context there and reloading
        // once if that controller is not ready.
        NotebookController document = view.getDocument();
        document.context = view.getContext();
        if (!document.isReady()) {
            document.reloadNotebooks();
        }

        if (!document.isReady()) {
            DebugLog.log("NotebooksController", "Notebooks metadata load is failed");
        }
    }
}

/*
 * Holds a notebook's metadata and its ordered list of NotebookPage objects, and reads and writes
 * them as a PlistDict tree. loadFrom replaces the stored fields and rebuilds the page list from
 * the "pages" array. toData writes the same keys back and leaves out the array when there are no
 * pages. The PageInfo getters map onto fields under other names: getName gives the current page
 * id, getTimestamp the id seed, getScale the width and getType the height. addPage and
 * reindexPages keep each page's index equal to its list position.
 */
package app.notebook;

import bplist.BplistArray;
import bplist.JsonNode;
import bplist.PlistDict;

import java.util.ArrayList;
import java.util.List;

public class Notebook extends PageInfo {
    private static String NAME_KEY = "name";
    private static String VERSION_KEY = "version";
    private static String CURR_PAGE_KEY = "currPage";
    private static String WIDTH_KEY = "width";
    private static String HEIGHT_KEY = "height";
    private static String PAGES_KEY = "pages";

    /**
     * loadFrom and toData neither read nor write this field. It starts at 1, and it is the value
     * getTimestamp returns.
     */
    long idSeed = 1L;
    int version = 0;
    String name = "OneNote";
    int width = 0;
    int height = 0;
    String currentPageId;

    private List<NotebookPage> pages = new ArrayList<NotebookPage>();

    public Notebook() {
    }

    @Override
    public String getName() {
        return this.currentPageId;
    }

    @Override
    public int getType() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return this.idSeed;
    }

    @Override
    public int getScale() {
        return width;
    }

    public void loadFrom(JsonNode json) {
        PlistDict dict = (PlistDict)json;

        version = dict.getInt(VERSION_KEY);
        name = dict.getString(NAME_KEY);
        width = dict.getInt(WIDTH_KEY);
        height = dict.getInt(HEIGHT_KEY);
        currentPageId = dict.getString(CURR_PAGE_KEY);

        // Clearing first means a missing "pages" key leaves the notebook with no pages rather than
        // with the old ones.
        pages.clear();
        {
            BplistArray pages1 = (BplistArray)dict.getNodeOrDefault(PAGES_KEY, null);
            if (pages1 != null) {
                for (JsonNode data : pages1) {
                    NotebookPage page = new NotebookPage((PlistDict)data);
                    pages.add(page);
                }
            }
        }// end pages
    }

    public JsonNode toData() {
        PlistDict dict = new PlistDict();
        dict.putInt(VERSION_KEY, version);
        dict.putString(NAME_KEY, name);
        dict.putString(CURR_PAGE_KEY, currentPageId);
        dict.putInt(WIDTH_KEY, width);
        dict.putInt(HEIGHT_KEY, height);

        // An empty list writes no "pages" key, and loadFrom reads that back as an empty list, so
        // the round trip holds.
        if (!pages.isEmpty()) {
            BplistArray pages1 = new BplistArray();
            for (NotebookPage page : pages) {
                pages1.add(page.toData());
            }
            dict.putNode(PAGES_KEY, pages1);
        }
        return dict;
    }

    // PAGES
    public NotebookPage findPage(String id) {
        for (NotebookPage page : pages) {
            // A null id throws NullPointerException at the first page. With no pages, the method
            // returns null.
            if (id.equals(page.getId())) {
                return page;
            }
        }
        return null;
    }

    public List<NotebookPage> getPages() {
        return pages;
    }

    /**
     * The flag is not used. The result is a new list, so adding to or removing from it leaves the
     * notebook's list alone, although the page objects are shared.
     */
    public ArrayList<PageResource> copyPages(boolean fromDeleteRequest) {
        return new ArrayList<PageResource>(pages);
    }

    public void addPage(int index, NotebookPage page, boolean makeCurrent) {
        // Any out-of-range index appends. With 3 pages, an index of -1, 3 or 7 puts the page at
        // position 3.
        if (index < 0 || index >= pages.size()) {
            index = pages.size();
        }
        pages.add(index, page);

        if (makeCurrent) {
            this.currentPageId = page.getId();
        }

        // Renumbers every page after the insert, so pages at and after the insert point move up by
        // one.
        reindexPages();
    }

    public boolean isEmpty() {
        return pages.isEmpty();
    }

    public void reindexPages() {
        int i = 0;
        for (NotebookPage page : pages) {
            page.setPageIndex(i);
            i++;
        }
    }

    /**
     * Field initializers run first, then loadFrom overwrites the stored fields.
     */
    public Notebook(PlistDict json) {
        loadFrom(json);
    }
}

/*
 * Supplies list rows that each show one PDF page thumbnail, its 1-based page number and a
 * highlight for the selected page. Rows cover either every page of the document given to
 * setDocument, or, when usePageList is on, an explicit list that maps each row position to a page
 * index. getView reuses or inflates the row layout, clears any old thumbnail, binds the new one
 * through one shared bitmap cache when thumbnails are enabled, then sets the label and background.
 * getCount reads the page count cached by setDocument, so in full-document mode rows exist only
 * after a document is set.
 */
package pdf.thumbnail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.pdf.views.PDFThumbnailView;
import com.evernote.skitchkit.R;

import java.util.List;

import pdfcache.PdfBitmapCache;

import pageproducer.PageProducer;

public class PdfThumbnailAdapter extends BaseAdapter {

    private final Context context;

    /**
     * A single cache, created with the adapter, that is handed to every row's thumbnail view.
     */
    private PdfBitmapCache thumbnailCache;

    private boolean usePageList;
    /**
     * Zero-based page indices, one per row in page-list mode; it is not read in full-document
     * mode.
     */
    private List<Integer> pageList;

    private boolean thumbnailsEnabled;

    private PageProducer document;
    /**
     * Cached by setDocument and used as the row count in full-document mode.
     */
    private int pageCount;
    /**
     * A page index, not a row position, that gets the black highlight.
     */
    private int selectedPage;

    public PdfThumbnailAdapter(Context context) {
        this.context = context;
        thumbnailCache = new PdfBitmapCache(context);
        thumbnailsEnabled = true;
    }

    /**
     * Rows whose layout has no thumbnail view are left alone.
     */
    private void resetThumbnail(View v) {
        PDFThumbnailView thumb = v.findViewById(android.R.id.background);
        if (thumb == null) {
            return;
        }
        thumb.clearImage();
    }

    public Context getContext() {
        return context;
    }

    public List<Integer> getPageList() {
        return pageList;
    }

    public PageProducer getDocument() {
        return document;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    @Override
    public int getCount() {
        // In page-list mode a null list gives zero rows.
        if (usePageList) {
            if (pageList == null) {
                return 0;
            }
            return pageList.size();
        } else {
            return pageCount;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item objects or stable ids; callers work with positions only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.skchk_pdf_page_preview, parent, false);
        }

        // Runs before binding and even when thumbnails are disabled, so a recycled view never
        // keeps the bitmap of the row it showed before.
        resetThumbnail(view);

        if (thumbnailsEnabled) {
            bindThumbnail(view, position);
        }

        // From here on, position is a page index. For example, with pageList [4, 7, 9], row 1
        // becomes page 7, is labelled 8, and is highlighted only if selectedPage is 7.
        if (usePageList) {
            position = pageList.get(position);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(String
                .valueOf(position + 1));

        View content = view.findViewById(android.R.id.content);
        if (position == selectedPage) {
            content.setBackgroundColor(context.getResources().getColor(
                    android.R.color.black)); // Mark as current
        } else {
            content.setBackgroundColor(context.getResources().getColor(
                    android.R.color.transparent));
        }

        // The tag holds the content view that carries the background colour.
        view.setTag(content);
        return view;
    }

    public boolean isUsePageList() {
        return usePageList;
    }

    public boolean isThumbnailsEnabled() {
        return thumbnailsEnabled;
    }

    /**
     * Takes a row position and maps it through the page list itself, so callers pass the same
     * position they would pass to getView.
     */
    public void bindThumbnail(View view, int position) {
        if (usePageList)
            position = pageList.get(position);
        PDFThumbnailView thumb = view.findViewById(android.R.id.background);
        if (thumb == null) {
            return;
        }
        thumb.setCache(thumbnailCache);
        thumb.setPage(document, position);
    }

    public void setUsePageList(boolean usePageList) {
        this.usePageList = usePageList;
    }

    public void setPageList(List<Integer> pageList) {
        this.pageList = pageList;
    }

    public void setThumbnailsEnabled(boolean thumbnailsEnabled) {
        this.thumbnailsEnabled = thumbnailsEnabled;
    }

    /**
     * Caches the page count once. getCount depends on that cached value, so changing the document
     * has to go through this method.
     */
    public void setDocument(PageProducer document) throws Exception {
        this.document = document;

        pageCount = document.getPageCount();
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

}

/*
 * Thumbnail list for a PDF that also carries a multipage markup document. Each page producer gets
 * a fresh ThumbnailAdapter, and the stored document is handed to whichever adapter exists, so the
 * two setters work in either order.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.views.DaltetroPDFThumbnailView;

import thumbnails.ThumbnailAdapter;
import pageproducer.PageProducer;

public class SkitchedPDFThumbnailListView extends DaltetroPDFThumbnailView {

    private DaltetroMultipageDomDocument multipageDoc;

    public SkitchedPDFThumbnailListView(Context context) {
        super(context);
    }

    public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the document for adapters created later, and also pushes it into the current adapter
     * if there is one.
     */
    public void setMultipageDoc(DaltetroMultipageDomDocument multipageDoc) {
        this.multipageDoc = multipageDoc;
        ThumbnailAdapter thumbnailAdapter = (ThumbnailAdapter)this.getAdapter();
        if (thumbnailAdapter != null) {
            thumbnailAdapter.setMultipageDocument(multipageDoc);
        }
    }

    @Override
    public void setPdfProducer(PageProducer pdfProducer) throws Exception {
        ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(this.getContext());
        thumbnailAdapter.setPdfProducer(pdfProducer);

        if(this.multipageDoc != null){
            thumbnailAdapter.setMultipageDocument(this.multipageDoc);
        }

        this.setAdapter(thumbnailAdapter);
    }
}

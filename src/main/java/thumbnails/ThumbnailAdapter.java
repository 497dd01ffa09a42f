package thumbnails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.views.pdf.SkitchedPDFThumbnailView;

import pdf.thumbnail.PdfThumbnailAdapter;
import pageproducer.PageProducer;

/**
 * Page thumbnails of an annotated PDF: each page's annotations are drawn over its thumbnail.
 */
public class ThumbnailAdapter extends PdfThumbnailAdapter {

    private DaltetroMultipageDomDocument multipageDocument;

    public ThumbnailAdapter(Context context) {
        super(context);
    }

    public void setPdfProducer(PageProducer pdfProducer) throws Exception {
        setDocument(pdfProducer);
    }

    public void setMultipageDocument(DaltetroMultipageDomDocument multipageDocument) {
        this.multipageDocument = multipageDocument;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View result = super.getView(position, view, parent);
        View thumb = result.findViewById(android.R.id.background);
        if (thumb instanceof SkitchedPDFThumbnailView && multipageDocument != null) {
            int page = isUsePageList() ? getPageList().get(position) : position;
            // Documents number their pages from 1.
            ((SkitchedPDFThumbnailView) thumb).setDocument(multipageDocument.getPage(page + 1));
        }
        return result;
    }
}

package producer;

import pageproducer.PageProducerCallback;

import pdfcache.CacheEntry;

/**
 * A page producer's callback that takes each loaded page as the bitmap of that page.
 */
public interface RenderListener extends PageProducerCallback {
    void setPageBitmap(int pageNumber, CacheEntry bitmap);

    void onPageRendered(CacheEntry bitmap);

    void onRenderFinished();

    @Override
    default void onPageLoaded(int page, CacheEntry entry) {
        setPageBitmap(page, entry);
        onPageRendered(entry);
    }

    @Override
    default void onDocumentLoaded() {
    }
}

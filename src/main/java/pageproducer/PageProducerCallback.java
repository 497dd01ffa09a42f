package pageproducer;

import pdfcache.CacheEntry;

/**
 * Told by a PageProducer when its document and its pages are loaded; called on the main thread.
 */
public interface PageProducerCallback {
    void onDocumentLoaded();

    void onPageLoaded(int page, CacheEntry entry);
}

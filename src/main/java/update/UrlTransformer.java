package update;

/**
 * Rewrites the store URL found for an app before it is opened; an empty or null result falls back to
 * the direct download.
 */
public interface UrlTransformer {

    String transform(String url);
}

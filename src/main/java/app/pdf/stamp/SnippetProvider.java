/*
 * Contract for producing the page items that describe a page's snippets.
 */
package app.pdf.stamp;

import java.util.List;

public interface SnippetProvider {
    List<PageItem> getSnippets();
}

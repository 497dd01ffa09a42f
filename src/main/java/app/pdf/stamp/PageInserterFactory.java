/*
 * Supplies the snippet page inserter as the PageInserter implementation.
 */
package app.pdf.stamp;

public class PageInserterFactory {
    public PageInserter createInserter() {
        return new SnippetPageInserter();
    }
}

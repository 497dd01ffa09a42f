/*
 * Wraps a page name for page-view tracking; toString gives "Page: " followed by the name.
 */
package app.daltetro;

public class PageView2 {
    private String pageName;

    public PageView2(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public String toString() {
        return "Page: " + pageName;
    }
}

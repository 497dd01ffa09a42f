package app.pdf.stamp;

import java.util.ArrayList;
import java.util.List;

/**
 * The snippets that go onto one inserted summary page.
 */
public class FlatPosition {
    private List<PageItem> items = new ArrayList<PageItem>();

    public FlatPosition() {
    }

    public FlatPosition(List<PageItem> items) {
        this.items = items;
    }

    public List<PageItem> getItems() {
        return items;
    }

    public void setItems(List<PageItem> items) {
        this.items = items;
    }
}

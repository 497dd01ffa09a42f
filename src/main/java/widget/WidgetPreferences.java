package widget;

import com.evernote.widget.WidgetThumbnailCache;

/**
 * What the home-screen widgets keep between draws; reset on logout.
 */
public final class WidgetPreferences {

    private WidgetPreferences() {
    }

    public static void reset() {
        WidgetThumbnailCache.clear();
    }
}

/*
 * Contract for a host of the ink view, extending InkView with page navigation and page size, zoom
 * and scrolling, undo and redo, saving and dirty state, selection, key handling, and switches for
 * ink input and page color.
 */
package app.ink;

import android.view.KeyEvent;

import com.evernote.eninkcontrol.InkView;
import com.evernote.eninkcontrol.model.PUSizeF;

public interface InkViewHost extends InkView {
     void deselectAll();

    void setPageIndex(int pageIndex);
    int getPageIndex();

    PUSizeF getPageSize();
    int getPageCount2();

    void setZoomMode(int zoomMode);
    int getZoomMode();

    boolean isScrolling();
    boolean isAnnotating();

    boolean isEditable();

    void detach();

    void undo();
    void redo();

    float getZoom();
    boolean setZoom(float newZoom);

    float getMinZoom();

    void scrollTo(int x, int y);

    void save();

    boolean isDirty();

    boolean onKeyDown(int keyCode, KeyEvent event);
    void setInkEnabled(boolean enabled);

    void setPageColor(int color);
}

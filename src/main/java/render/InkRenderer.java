package render;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageViewController;

/**
 * The surface that draws the ink pages of a PageViewController. A view implements it; the
 * controller asks it for frames and tells it which page region changed.
 */
public interface InkRenderer {

    /**
     * Called once, when the controller is built; the renderer draws that controller's pages.
     */
    void setController(PageViewController controller);

    /**
     * A region of the pages changed and has to be drawn again; null means everything.
     */
    void onRegionInvalidated(PURectF dirty);

    /**
     * Asks for one new frame.
     */
    void requestRender();

    /**
     * 1 draws continuously, 0 only on request (the values of GLSurfaceView's render modes).
     */
    void setRenderMode(int renderMode);

    void onPause();

    void onResume();
}

package app.canvas.menu;

import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;

/* Called when a container within a CanvasConfigMenu is either opened or closed */

public interface OpenCloseListener {
    /**
     * Each callback receives the container whose open state just changed.
     */
    void onContainerOpened(CanvasConfigCollapsibleContainer container);
    void onContainerClosed(CanvasConfigCollapsibleContainer  container);
}

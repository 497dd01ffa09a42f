/*
 * Sets the calls that CanvasConfigMenu makes on each container through its list: state,
 * visibility, listeners and model binding.
 */
package app.canvas.menu;

import app.canvas.CanvasModel;

public interface CanvasConfigView {
    void resetState();

    void activate();

    void applyState();

    void refreshState();

    void deactivate();

    void setOpenCloseListener(OpenCloseListener openCloseListener);

    void setStateChangedListener(ToolStateListener toolStateListener);

    void setViewState(CanvasModel canvasModel);

    void show();
}

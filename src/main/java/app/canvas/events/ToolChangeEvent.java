package app.canvas.events;

import daltetro.style.ToolType;

/**
 * Sent to the canvas model's observers when the selected tool changes.
 */
public class ToolChangeEvent {
    public ToolType newTool;
    public ToolType oldTool;
}

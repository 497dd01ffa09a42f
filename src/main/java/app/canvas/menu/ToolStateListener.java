package app.canvas.menu;

/**
 * Told by the tool menus when the user changes the tool, its colour or its size.
 */
public interface ToolStateListener {
    void applyToActiveNode();

    void reportToolChanged();

    void applyColorToActiveNode();
}

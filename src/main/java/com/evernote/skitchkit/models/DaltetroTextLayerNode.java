package com.evernote.skitchkit.models;

/**
 * A node that lives on the text layer and carries a text.
 */
public interface DaltetroTextLayerNode extends DaltetroDomNode {
    public String getText();

    public void setText(String text);
}

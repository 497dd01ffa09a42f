package com.evernote.skitchkit.models;

import java.io.Serializable;

/**
 * DOM object that defines the font of a text node: a family name and a size in document units.
 */
public class DaltetroDomFont implements Serializable {
    private String family;
    private float size;

    public DaltetroDomFont() {}

    public DaltetroDomFont(DaltetroDomFont font) {
        this.family = font.family;
        this.size = font.size;
    }

    public String getFamily() {
        return family;
    }

    public float getSize() {
        return size;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setSize(float size) {
        this.size = size;
    }
}

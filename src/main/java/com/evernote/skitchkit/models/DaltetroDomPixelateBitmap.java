package com.evernote.skitchkit.models;

/**
 * The bitmap a pixelate operation places over part of the background. Its type "Pixelation" lets
 * the eraser remove it and lets it be engrained into the background on export.
 */
public class DaltetroDomPixelateBitmap extends DaltetroDomBitmapImpl {

    public static final String TYPE = "Pixelation";

    public DaltetroDomPixelateBitmap() {
        super();
        type = TYPE;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}

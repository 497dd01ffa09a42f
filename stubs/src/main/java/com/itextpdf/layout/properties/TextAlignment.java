// Stands for iText 7's com.itextpdf.layout.properties.TextAlignment (iText may not be used here: its
// licence).
package com.itextpdf.layout.properties;

public enum TextAlignment {
    LEFT, CENTER, RIGHT, JUSTIFIED, JUSTIFIED_ALL
}

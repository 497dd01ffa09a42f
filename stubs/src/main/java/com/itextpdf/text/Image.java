// Stands for iText 5's com.itextpdf.text.Image (iText may not be used here: its licence): hands on to
// OpenPDF's com.lowagie.text.Image.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends Rectangle {
    final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        super(image.getLeft(), image.getBottom(), image.getRight(), image.getTop());
        this.image = image;
    }

    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public com.lowagie.text.Image toOpenPdfImage() {
        return image;
    }

    public float getScaledWidth() {
        return image.getScaledWidth();
    }

    public float getScaledHeight() {
        return image.getScaledHeight();
    }

    @Override
    public void setBackgroundColor(BaseColor backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        image.setBackgroundColor(backgroundColor == null ? null : backgroundColor.toAwt());
    }

    public void scalePercent(float percent) {
        image.scalePercent(percent);
    }

    public void scaleAbsolute(float newWidth, float newHeight) {
        image.scaleAbsolute(newWidth, newHeight);
    }

    public void scaleToFit(float fitWidth, float fitHeight) {
        image.scaleToFit(fitWidth, fitHeight);
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        image.setAbsolutePosition(absoluteX, absoluteY);
    }
}
